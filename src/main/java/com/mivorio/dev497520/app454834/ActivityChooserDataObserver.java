/*
 * Forwards change and invalidation notices from an observed data set to the view's b, after the
 * base DataSetObserver handling runs.
 */
package com.mivorio.dev497520.app454834;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
	final ActivityChooserView view;
	
	ActivityChooserDataObserver(ActivityChooserView view) {
		this.view = view;
	}
	
	@Override
	public final void onChanged() {
		super.onChanged();
		view.b.notifyDataSetChanged();
	}
	
	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		view.b.notifyDataSetInvalidated();
	}
}
