package com.mivorio.dev497520.app454834;

/**
 * Token object whose single instance is held by SingletonTokenHolder.
 */
public final class SingletonToken {
    private SingletonToken() { }

    /**
     * Package-private way into the private constructor. The byte argument only selects this
     * overload and is ignored.
     */
    SingletonToken(byte b) {
        this();
    }
}
