/*
 * Shows the app settings screen built from a preference XML resource, refreshes its switches and
 * lists from stored values each time it resumes, and reacts to setting changes while it is
 * visible. onCreatePreferences loads the screen and keeps the application context, the default
 * SharedPreferences and the analytics instance that onResume later uses. onResume registers the
 * fragment as a change listener and onPause removes it, so changes are handled only while the
 * fragment is resumed. A change to the status-bar integration key or the inverse-color key posts
 * the notification again, and the options menu offers a single share entry.
 */
package app.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.SmartAppsActivity;

import java.util.Map;

import app.util.AppLauncher;
import app.util.Logger;
import app.util.MiscUtils;
import app.util.NotificationHelper;

/**
 * Fragment to display the Application Settings screen.
 */

public class AppSettingsFragment extends PreferenceFragmentCompat implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	SharedPreferences preferences;
	private FirebaseAnalytics analytics;
	Context context = null;

	private void updateStatusbarShortcut(SharedPreferences sharedPreference) {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "updateStatusbarShortcut() DANA0930");

		// List preferences store their value as a string, so the mode is parsed here, and "0" is
		// used when the key is unset; a stored value that is not a number makes parseInt throw
		// NumberFormatException.
		int integrationMode = Integer.parseInt(sharedPreference.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
		NotificationHelper.sendNotification(getActivity(), integrationMode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items added by the host activity, so the menu holds only the
		// share entry with id 1008, which onOptionsItemSelected handles.
		menu.clear();
		menu.add(0, 1008, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
	}


	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		// This must run before onResume calls findPreference, because those lookups need the keys
		// defined in this resource.
		addPreferencesFromResource(R.xml.app_settings);

		setHasOptionsMenu(true);

		context = getActivity().getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		analytics = FirebaseAnalytics.getInstance(context);
	}


	@Override
	public void onDestroy() {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "onDestroy()");
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For id 3 the activity is started and control still falls through to super, whose result
		// is returned; for id 1008 the event is consumed by returning true.
		switch (item.getItemId()) {
			case 3:
				Intent intent = new Intent(getActivity(), SmartAppsActivity.class);
				startActivity(intent);
				break;
			case 1008: {	// 공유
				AppLauncher.shareApp(getActivity());
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause() {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "onPause()");

		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "onResume()");
		super.onResume();

		// The casts throw ClassCastException under any other host activity; catching it lets the
		// rest of onResume still register the listener and sync values.
		try {
			((MainActivity) getActivity()).selectDrawerTitle(5);
			((MainActivity) getActivity()).setNavigationItemChecked(9);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// 처음 접근 시 시작 부분
		try {
			// Only keys that exist in storage are visited, so a widget whose key was never saved
			// keeps its XML default. If findPreference returns null for a key, the exception it
			// causes is caught below and the remaining entries are skipped.
			Map<String, ?> entries = preferences.getAll();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Logger.logInfo("AppSettingsFragment", "SmartPassword", "onResume() - preferenceEntry.getKey() : " + entry.getKey());
				Logger.logInfo("AppSettingsFragment", "SmartPassword", "onResume() - preferenceEntry.getValue() : " + entry.getValue());

				if (entry.getKey().equals("PREFERENCE_AUTO_BACKUP")) {
					SwitchPreferenceCompat switchPref = findPreference("PREFERENCE_AUTO_BACKUP");
					// Comparing the string form means any stored value other than "true" unchecks
					// the switch.
					if (entry.getValue().toString().equals("true")) {
						switchPref.setChecked(true);
					} else {
						switchPref.setChecked(false);
					}
				}
				if (entry.getKey().equals("PREFERENCE_SIMPLE_VIEW")) {
					SwitchPreferenceCompat switchPref = findPreference("PREFERENCE_SIMPLE_VIEW");
					if (entry.getValue().toString().equals("true")) {
						switchPref.setChecked(true);
					} else {
						switchPref.setChecked(false);
					}
				}
				if (entry.getKey().equals("PREFERENCE_SORT")) {
					ListPreference listPref = findPreference("PREFERENCE_SORT");
					listPref.setValue(entry.getValue().toString());
				}
				if (entry.getKey().equals("PREFERENCE_STATUSBAR_INTEGRATION")) {
					ListPreference listPref = findPreference("PREFERENCE_STATUSBAR_INTEGRATION");
					listPref.setValue(entry.getValue().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs on every resume, so each return to the screen logs another view event.
		Bundle params = new Bundle();
		params.putString("item_id", "SmartPassword");
		params.putString("item_name", "SmartPassword#" + "AppSettingsFragment");
		params.putString("content_type", "AppSettingsFragment");
		analytics.logEvent("view_item", params);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(getClass().getSimpleName(), "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	// Handle preference changes

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "onSharedPreferenceChanged() - key : " + key);
		// This method only hears changes made between onResume and onPause, because the listener
		// is registered and unregistered in those two methods.
		if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(key)
		 || "PREFERENCE_STATUSBAR_INTEGRATION".equals(key)
		 || "PREFERENCE_INVERSE_VIEW_COLOR".equals(key)) {
			// Call the function for the statusbar shortcuts
			updateStatusbarShortcut(sharedPreferences);
		}
	}

	@Override
	public void onStart() {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.logInfo("AppSettingsFragment", "SmartPassword", "onStop()");
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

}
