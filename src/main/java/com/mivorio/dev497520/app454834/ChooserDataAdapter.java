/*
 * Feeds the activities of a ChooserDataModel into the list of an ActivityChooserView as a chain of
 * rows. The list can hide the model's default activity, caps the activity rows at maxActivities,
 * and can add one footer row at the end. getCount, getItem, getItemViewType and getView all apply
 * the same two rules: shift past the default when it is hidden, and treat the last row as the
 * footer when the footer is on. Each setter that changes one of these flags calls
 * notifyDataSetChanged so the list asks for its counts again. A data model must be set before the
 * list queries it, because getCount reads dataModel directly.
 */
package com.mivorio.dev497520.app454834;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserDataAdapter extends BaseAdapter {

    /**
     * Row type for every position except a trailing footer.
     */
    private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;

    /**
     * Row type given only to the last position, and only while showFooterView is true.
     */
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;

    /**
     * With this cap, Math.min in getCount leaves the activity count unchanged, and
     * measureContentWidth sets it for a while so that it measures every row.
     */
    public static final int MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;

    /**
     * Default cap of four activity rows; the footer row is not counted against it.
     */
    public static final int MAX_ACTIVITY_COUNT_DEFAULT = 4;

    private ChooserDataModel dataModel;

    /**
     * Starts as true through the constructor, so the default activity is listed unless a caller
     * turns it off.
     */
    private boolean showDefaultActivity;

    /**
     * Has an effect only on row 0, and only while showDefaultActivity is also true.
     */
    private boolean highlightFirst;

    private int maxActivities = MAX_ACTIVITY_COUNT_DEFAULT;

    /**
     * When true, getCount adds one row after the capped activity rows.
     */
    private boolean showFooterView;
    
    /**
     * Supplies the context, the shown state, the observer and the previous data model that
     * setDataModel uses.
     */
    final ActivityChooserView chooserView;

	private ChooserDataAdapter(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
        showDefaultActivity = true;
	}

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    ChooserDataAdapter(ActivityChooserView chooserView, byte unused) {
        this(chooserView);
    }

    public final void setDataModel(ChooserDataModel dataModel) {
        // The model being replaced is read from the chooser view's holder, and the observer moves
        // only while the view is shown.
        ChooserDataModel oldDataModel = chooserView.dataModelHolder.dataModel;
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.dataObserver);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.dataObserver);
        }
        // Called even when the new model is null, so the list refreshes right away.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is found by position, so it stays last whatever the capped activity count is.
        if (showFooterView && position == getCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_ACTIVITY;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getCount() {
        int count = 0;
        // Worked example: 6 activities with the default hidden and present gives 5, the cap of 4
        // gives 4, and the footer makes the total 5.
        int activityCount = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            activityCount--;
        }
        count = Math.min(activityCount, maxActivities);
        if (showFooterView) {
            count++;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_FOOTER:
                return null;
            case ITEM_VIEW_TYPE_ACTIVITY:
                // With the default hidden, list position p reads model index p + 1, so model index
                // 0 is never returned; this matches the decrement in getCount.
                if (!showDefaultActivity
                        && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return dataModel.getActivity(position);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_FOOTER:
                // A recycled view is reused as a footer only if it carries id 1, which is set
                // below when a footer is inflated.
                if (convertView == null
                        || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(
                            chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(
                            chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                return convertView;
            case ITEM_VIEW_TYPE_ACTIVITY:
                // A recycled view without the list item id, such as a footer with id 1, is
                // inflated again as an activity row.
                if (convertView == null
                        || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(
                            chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.context.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));
                // Both branches set the activated state, because a recycled row may still be
                // activated from an earlier position.
                if (ActivityChooserView.SUPPORTS_ACTIVATED) {
                    if (showDefaultActivity && position == 0
                            && highlightFirst) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                return convertView;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets whether to show the default activity.
     * 
     * @param showDefaultActivity True to show the default activity.
     * @param highlightDefaultActivity True to highlight the default activity.
     */
    public final void setShowDefaultActivity(boolean showDefaultActivity,
            boolean highlightDefaultActivity) {
        // Notifies only when either flag really changes, so that repeated calls cost nothing.
        if (this.showDefaultActivity != showDefaultActivity
                || this.highlightFirst != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightFirst = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    public final void setMaxActivities(int maxActivities) {
        if (this.maxActivities != maxActivities) {
            this.maxActivities = maxActivities;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    public final void setShowFooterView(boolean showFooterView) {
        if (this.showFooterView != showFooterView) {
            this.showFooterView = showFooterView;
            notifyDataSetChanged();
        }
    }

    public final int getActivityCount() {
        return dataModel.getActivityCount();
    }

    public final int getMaxActivities() {
        return maxActivities;
    }

    public final ChooserDataModel getDataModel() {
        return dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }

    /**
     * Measures and returns the width of the widest activity view.
     * 
     * @return The width of the widest view.
     */
    public final int measureContentWidth() {
        // Lifts the cap so every activity row is measured, reuses one view as convertView in every
        // pass, and then restores the caller's cap; a footer row is measured too when it is on.
        int oldMaxActivities = maxActivities;
        maxActivities = MAX_ACTIVITY_COUNT_UNLIMITED;
        int contentWidth = 0;
        View itemView = null;
        // With UNSPECIFIED specs each row reports its natural width, and the widest one wins.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        maxActivities = oldMaxActivities;
        return contentWidth;
    }
    
}
