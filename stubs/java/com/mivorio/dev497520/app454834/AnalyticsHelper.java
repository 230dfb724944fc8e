package com.mivorio.dev497520.app454834;

/**
 * Stand-in for the outside analytics SDK. The about dialog only asks for the instance (and uses
 * nothing of it); nothing is collected.
 */
final class AnalyticsHelper {
    private static final AnalyticsHelper instance = new AnalyticsHelper();

    static Object getInstance() {
        return instance;
    }
}
