package com.mivorio.dev497520.app454834;

/**
 * Holds the single SingletonTokenB instance.
 *
 * Static class members are initialized the first time that class is loaded,
 * once and only once.
 */
final class SingletonTokenHolderB {
    public static final SingletonTokenB token = new SingletonTokenB((byte) 0);
}
