package com.mivorio.dev497520.app454834;

/**
 * Result of the service's stream title lookup: the title found, and the title to fall back to.
 */
interface StreamFailureHandler {
    void onUrlFailed(String title, String altTitle);
}
