package com.mivorio.dev497520.app454834;

/**
 * Stand-in for the outside house-ad feed that owns AdEntry records. It loads nothing.
 */
final class AdEntrySource {
}
