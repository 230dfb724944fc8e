/*
 * Single-method cancellation contract; the flag says whether work that is already running may be
 * interrupted.
 */
package com.mivorio.dev497520.app454834;

public interface Cancellable {
    boolean cancel(boolean mayInterrupt);
}
