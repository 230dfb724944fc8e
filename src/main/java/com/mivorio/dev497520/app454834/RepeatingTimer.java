/*
 * Runs a task repeatedly on the creating thread's Handler, every 500 ms by default. Each TimerTick
 * runs the task and reposts itself until stop removes it.
 */
package com.mivorio.dev497520.app454834;

import android.os.Handler;

public final class RepeatingTimer {
    Handler handler;
    int intervalMs;
    Runnable task;
    Runnable tick;
    private boolean running;

    public RepeatingTimer(Runnable task) {
        this.intervalMs = 500;
        if (task != null) {
            this.task = task;
            this.tick = new TimerTick(this);
        }
        this.handler = new Handler();
    }

    public final void start() {
        // The running flag stops a second start from launching a duplicate tick chain; stop
        // removes the pending tick and allows a later restart.
        if (!this.running) {
            this.handler.postDelayed(this.tick, (long) this.intervalMs);
            this.running = true;
        }
    }

    public final void stop() {
        this.handler.removeCallbacks(this.tick);
        this.running = false;
    }
}
