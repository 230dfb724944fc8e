package com.mivorio.dev497520.app454834;

/**
 * Holds the single SingletonToken instance.
 *
 * Static class members are initialized the first time that class is loaded,
 * once and only once.
 */
final class SingletonTokenHolder {
    /**
     * Final and static, so every reader shares this one instance for as long as the class stays
     * loaded.
     */
    public static final SingletonToken token = new SingletonToken((byte) 0);
}
