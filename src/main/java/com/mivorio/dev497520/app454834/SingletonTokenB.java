package com.mivorio.dev497520.app454834;

/**
 * Token object whose single instance is held by SingletonTokenHolderB.
 */
public final class SingletonTokenB {
    private SingletonTokenB() { }

    SingletonTokenB(byte b) {
        this();
    }
}
