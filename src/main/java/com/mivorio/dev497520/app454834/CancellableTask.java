/*
 * Subtype of Cancellable that declares no methods of its own.
 */
package com.mivorio.dev497520.app454834;

public interface CancellableTask extends Cancellable {
}
