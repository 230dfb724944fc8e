/*
 * Minimal contract for something that can report whether it is active and can be stopped.
 */
package com.mivorio.dev497520.app454834;

public interface Playable {
    boolean isActive();

    void stop();
}
