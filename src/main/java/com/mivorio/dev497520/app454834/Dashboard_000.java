/*
 * Shows a list screen whose rows come from an ItemListAdapter and whose taps launch the activity
 * class named at the same index of the activity_000_classes array. onCreate sets up the action
 * bar, loads a downsampled background image and hands the root layout to ActivityHelper. The
 * lifecycle callbacks forward to matching ActivityHelper methods. The adapter is attached in
 * onResume and released in onDestroy. The options menu adds a share provider ahead of the default
 * menu, and dialog id 0 opens the about dialog.
 */
package com.mivorio.dev497520.app454834;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockListActivity implements ClassListProvider
{
   /**
    * Static, so one helper is shared by every instance; it is only consulted on the non-home
    * branch of onCreate, for the "list" style.
    */
   private static ActionBarHelper2 styleHelper = new ActionBarHelper2();
   private ImageView backgroundImageView;
   /**
    * -1 means the theme id is not yet resolved; onCreate fills it once on the non-home branch and
    * onStart passes the stored value to updateTheme.
    */
   int actionBarIndex = -1;

   /**
    * These private flags start true and are not reassigned in this class, so onCreate takes the
    * home-screen branch, attaches the root view and shows the share menu.
    */
   private boolean homeScreen = true;
   private boolean useRootView = true;
   private boolean showShareMenu = true;
   private ItemListAdapter adapter = null;

   public static Intent createIntent(Context context)
   {
      Intent i = new Intent(context, Dashboard_000.class);
      // FLAG_ACTIVITY_CLEAR_TOP makes the launch finish any activities above an existing dashboard
      // in the task rather than stacking a second one.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      return i;
   }

   @Override
   public String[] getClassNamesArray(Context context)
   {
      // Returns the same array that onListItemClick indexes by row position.
      return context.getResources().getStringArray(R.array.activity_000_classes);
   }

   public int getClassNamesArrayResId()
   {
      return R.array.activity_000_classes;
   }

   @Override
   public void onBackPressed()
   {
      // Runs before super, because the default super.onBackPressed finishes the activity.
      ActivityHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.dashboard_000_layout);

      // The slide transition is only applied on API 10 and lower.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
         overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null)
      {
         if (homeScreen)
         {
            ActionBarHelper.setup(actionBar, true, false);
            ActionBarHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            // Disabling the home button leaves the top-level screen with no up navigation.
            actionBar.setHomeButtonEnabled(false);
         }
         else
         {
            if (actionBarIndex == -1)
               actionBarIndex = ActionBarHelper.getThemeId(this);

            ActionBarHelper.setup(actionBar, false, styleHelper.lookup(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarIndex);
         }
      }

      backgroundImageView = (ImageView)findViewById(R.id.background_image);
      if (backgroundImageView != null)
      {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
         {
            // TextureSizeUtil's limits are static and shared across the app; a value of zero or
            // less means they have not been measured.
            boolean canCheckMaxTextureSize = TextureSizeUtil.maxWidth > 0 && TextureSizeUtil.maxHeight > 0;

            // Measure the max texture size once if it is not known yet
            if (!canCheckMaxTextureSize)
            {
               ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
               // Added only while the limits are unset, so once they are known later instances
               // skip this view.
               if (contentView != null)
                  contentView.addView(new MaxTextureSizeView(this));
            }
         }
         else
         {
            // No access to canvas.getMaximumBitmapWidth on older APIs, use 1024 x 1024
            TextureSizeUtil.maxWidth = 1024;
            TextureSizeUtil.maxHeight = 1024;
         }

         final ImageView imageView = backgroundImageView;
         final Resources res = getResources();

         if (imageView != null)
         {
            // First pass with inJustDecodeBounds reads only the image dimensions into options
            // without allocating pixels, so calculateSampleSize can pick a sample for a fixed 1024
            // x 1024 target; an inSampleSize of 2 decodes a 2048 x 2048 image as 1024 x 1024.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, R.drawable.dashboard_000_background_image, options);
            options.inSampleSize = TextureSizeUtil.calculateSampleSize(options, 1024, 1024);

            // Must be reset before the second decode, otherwise it again returns no bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.dashboard_000_background_image, options);

            // A failed decode leaves the image view with whatever drawable the layout gave it.
            if (bitmap != null)
            {
               imageView.setImageBitmap(bitmap);
            }
         }
      }

      // Created here and used by onResume and onDestroy, which assume it is non-null.
      adapter = new ItemListAdapter(this);
      setListAdapter(adapter);

      if (useRootView)
         ActivityHelper.onCreate(this, (LinearLayout) findViewById(R.id.RootView));

      ViewHelper.setup(this);
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;

      switch (id)
      {
         case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;

         default:
            // Any other id goes to the default implementation, which returns null.
            dialog = super.onCreateDialog(id);
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater menuInflater = getSupportMenuInflater();

      if (showShareMenu)
      {
         // Inflated before the default menu, so these items are added first.
         menuInflater.inflate(R.menu.dashboard_options_menu, menu);

         MenuItem item = menu.findItem(R.id.share);
         if (item != null)
         {
            ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
            if (shareActionProvider != null)
            {
               // The provider gets a history file name and then the share intent, through two
               // overloads of the same method.
               shareActionProvider.a("share_history.xml");
               shareActionProvider.a(ShareIntentFactory.createShareIntent(this));
            }
         }
      }

      menuInflater.inflate(R.menu.default_options_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      ActivityHelper.onDestroy(this);
      super.onDestroy();

      // After ActivityHelper and super, the adapter is released and the background image cleared
      // so the view no longer holds the decoded bitmap.
      adapter.release();

      if (backgroundImageView != null)
      {
         backgroundImageView.setImageDrawable(null);
         //noinspection deprecation
         backgroundImageView.setBackgroundDrawable(null);
         backgroundImageView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      String[] titles = getResources().getStringArray(R.array.activity_000_titles);
      String[] classes = getResources().getStringArray(R.array.activity_000_classes);
      String title = titles[position];

      // Titles and classes are parallel arrays by position; with 4 classes, a tap on row 4
      // launches nothing but still reaches super.
      if (position < classes.length)
      {
         String activityClass = classes[position];
         ActivityLauncher.launchActivity(this, activityClass, title);
      }

      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      item.getItemId();

      // ActionBarHelper gets the item first; super only runs when it returns false.
      return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      ActivityHelper.onPause(this);
      super.onPause();
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Attached after super.onResume and before ActivityHelper so the adapter is live by the time
      // the helper runs.
      adapter.attach(this);
      ActivityHelper.onResume(this);
   }

   @Override
   protected void onStart()
   {
      super.onStart();

      // On the home screen the stored theme is not applied.
      if (!homeScreen)
         ActionBarHelper.updateTheme(getSupportActionBar(), actionBarIndex);

      ActivityHelper.onStart(this);
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      ActivityHelper.onStop(this);
   }
}
