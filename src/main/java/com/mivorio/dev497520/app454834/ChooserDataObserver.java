package com.mivorio.dev497520.app454834;

import android.database.DataSetObserver;

/**
 * {@link android.database.DataSetObserver} that passes data set changes on to an {@link ActivityChooserView}.
 */
final class ChooserDataObserver extends DataSetObserver {

	final ActivityChooserView view;

	ChooserDataObserver(ActivityChooserView view) {
		this.view = view;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		// Calls super first; only onChanged is forwarded, and invalidations are not.
		view.handleDataSetChanged();
	}
}
