package com.mivorio.dev497520.app454834;

/** The holder that CacheRefreshRunnable refreshes: its owner is cleared, then reloaded. */
final class RadioHost {
    final Owner owner;

    RadioHost(Owner owner) {
        this.owner = owner;
    }

    interface Owner {
        void clear();

        void reload();
    }
}
