package com.mivorio.dev497520.app454834;

/**
 * A request to load one icon and deliver it to a target.
 */
final class IconRequest {
    public int iconId;
    public IconTarget target;
    final IconLoader owner;

    private IconRequest(IconLoader owner) {
        this.owner = owner;
    }

    /**
     * The byte argument only selects this overload and is ignored.
     */
    IconRequest(IconLoader owner, byte b) {
        this(owner);
    }
}
