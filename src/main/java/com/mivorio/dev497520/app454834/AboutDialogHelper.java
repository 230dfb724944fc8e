package com.mivorio.dev497520.app454834;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        // Wrapping the context applies the AboutDialog style to both the inflated layout and the
        // dialog builder at the end, so the two share one theme.
        ContextThemeWrapper wrapped = new ContextThemeWrapper(context, R.style.AboutDialog);
        View v = View.inflate(wrapped, R.layout.about_dialog, null);
        TextView widget = (TextView) v.findViewById(R.id.app_version);
        if (widget != null) {
            // The formatted resource goes through Html.fromHtml, so markup in the version string
            // resource renders as styled text rather than literal tags.
            widget.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getAppVersion(context)})));
        }
        widget = (TextView) v.findViewById(R.id.app_developer);
        if (widget != null) {
            // LinkMovementMethod makes the anchor inside the HTML text respond to taps; without it
            // the link would display but not open.
            widget.setMovementMethod(LinkMovementMethod.getInstance());
            widget.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b><a href=\"http://developer.example/profile\">Example Apps Studio</a></b>"})));
            widget.setVisibility(View.VISIBLE);
        }
        widget = (TextView) v.findViewById(R.id.build_version);
        if (widget != null) {
            widget.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
        }
        widget = (TextView) v.findViewById(R.id.copyright);
        if (widget != null) {
            widget.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }
        // One listener instance is shared by both the logo and the banner views below.
        MivorioLinkClickListener clickListener = new MivorioLinkClickListener(context);
        View view = v.findViewById(R.id.about_separator);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        widget = (TextView) v.findViewById(R.id.about_mivorio);
        if (widget != null) {
            widget.setMovementMethod(LinkMovementMethod.getInstance());
            widget.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, new Object[]{"<b><a href=\"http://developer.example/profile\">Mivorio</a></b>"})));
        }
        view = v.findViewById(R.id.mivorio_logo);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        view = v.findViewById(R.id.mivorio_banner);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        widget = (TextView) v.findViewById(R.id.custom_text);
        if (widget != null) {
            widget.setVisibility(View.GONE);
        }
        AnalyticsHelper.getInstance();
        view = v.findViewById(R.id.analytics_notice);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Passing null as the OK listener leaves the button with only its default behaviour of
        // dismissing the dialog.
        return new AlertDialog.Builder(wrapped).setTitle(title).setView(v).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Looks up this package's own versionName; if the package manager throws
     * NameNotFoundException, the empty string is returned instead of the exception.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
    }
}
