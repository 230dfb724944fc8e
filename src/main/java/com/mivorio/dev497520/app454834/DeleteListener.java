package com.mivorio.dev497520.app454834;

/**
 * Told by FileDeleteTask whether the file was deleted.
 */
interface DeleteListener {
    void onDeleteResult(boolean success);
}
