/*
 * Shows the podcast settings screen from an XML preference resource and keeps each list setting's
 * summary showing its chosen entry, while getDefaultPlayMode lets other code read the saved play
 * mode without opening the screen. Summaries are set once in onResume and then refreshed by the
 * change listener, which is registered only between onResume and onPause.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;
	
	/**
	 * Falls back to STREAM when the key is unset; a stored string that is not a PlayerType
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	public static PlayerType getDefaultPlayMode(Context context) {
		PlayerType mode = PlayerType.STREAM;
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPrefs != null) {
			mode = PlayerType.valueOf(sharedPrefs.getString("DEFAULT_PLAY_MODE",
																   PlayerType.STREAM.name()));
		}

		return mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.podcast_prefs);
		
		ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setup(ab, true, false);
			ActionBarHelper.setActionBarTitle(ab, getString(R.string.app_name));
			ab.setHomeButtonEnabled(false);
		}
		
		// The key matches the one getDefaultPlayMode reads, so this list edits the same stored
		// value.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set here rather than in onCreate so the summary is current each time the screen returns
		// to the front.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs != null) {
			sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs != null) {
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only list preferences get their summary replaced by the selected entry's label; other
		// kinds keep theirs.
		Preference p = this.findPreference(key);
		if (p instanceof ListPreference) {
			p.setSummary(((ListPreference)p).getEntry());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		ActivityHelper.onStop(this);
	}
}
