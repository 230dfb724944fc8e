/*
 * One tick of RepeatingTimer: if a task is present, it runs the task and reposts itself. It reads
 * intervalMs on every tick, so a changed interval applies from the next post.
 */
package com.mivorio.dev497520.app454834;

final class TimerTick implements Runnable {
    final RepeatingTimer timer;

    TimerTick(RepeatingTimer repeatingTimer) {
        this.timer = repeatingTimer;
    }

    @Override
    public final void run() {
        if (this.timer.task != null) {
            this.timer.task.run();
            this.timer.handler.postDelayed(this.timer.tick, (long) this.timer.intervalMs);
        }
    }
}
