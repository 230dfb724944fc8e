/*
 * Declares a single availability check that implementing types answer with a boolean.
 */
package com.mivorio.dev497520.app454834;

public interface Checkable {
   boolean isAvailable();
}
