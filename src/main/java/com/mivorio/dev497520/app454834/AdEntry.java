/*
 * Holds one entry's name, url, image url, description and item list; every string starts empty and
 * the list starts empty, never null.
 */
package com.mivorio.dev497520.app454834;

import java.util.ArrayList;
import java.util.List;

final class AdEntry {
	final AdEntrySource outer;
	String name;
	String url;
	String imageUrl;
	String description;
	List items;

	private AdEntry(AdEntrySource owner) {
		outer = owner;
		name = "";
		url = "";
		imageUrl = "";
		description = "";
		items = new ArrayList();
	}

	AdEntry(AdEntrySource owner, byte b) {
		this(owner);
	}
}
