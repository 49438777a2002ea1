/*
 * Menu screen of twelve rows, each forwarding to a matching AppLauncher helper. onCreate inflates
 * the layout, looks up every row and registers this activity as the click listener for each one.
 * onClick then picks the helper by the id of the tapped view and passes this activity as the
 * context. Each onResume also logs a view event to Firebase Analytics.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.R;

import app.util.AppLauncher;
import app.util.Logger;

public class SmartAppsActivity extends Activity implements View.OnClickListener {
	final static String LOG_TAG =  "SmartAppsActivity";
	
	/**
	 * The row fields are only used in onCreate to register the click listener; onClick works from
	 * the clicked view's id instead.
	 */
	LinearLayout currencyConverterLayout;
	LinearLayout appManagerLayout;
	LinearLayout fileManagerLayout;
	LinearLayout notesLayout;
	LinearLayout quickSettingsLayout;
	LinearLayout translateLayout;
	LinearLayout smartCalculatorLayout;
	LinearLayout policeSirenLayout;
	LinearLayout passwordManagerLayout;
	LinearLayout soundMeterLayout;
	LinearLayout metalDetectorLayout;
	LinearLayout appShareLayout;

	SharedPreferences preferences;
	
	private FirebaseAnalytics analytics;
	
	@Override
	public void onClick(View v) {
		// Each case passes this activity to AppLauncher as the context. Ids with no case fall to
		// default and do nothing.
		switch (v.getId()) {
			case R.id.linearLinkCurrencyConverter:
				AppLauncher.openCurrencyConverter(this);	
				break;
				
			case R.id.linearLinkAppManager:
				AppLauncher.openUninstaller(this);	
				break;
				
			case R.id.linearLinkFileManager:
				AppLauncher.openFileManager(this);	
				break;
				
			case R.id.linearLinkNotes:
				AppLauncher.openNotepad(this);				
				break;
				
			case R.id.linearLinkQuickSettings:
				AppLauncher.openQuickSettings(this);
				break;
				
			case R.id.linearLinkTranslateFree:
				AppLauncher.openTranslate(this);
				break;
				
			case R.id.linearLinkSmartCalculator:
				AppLauncher.openCalculator(this);
				break;
				
			case R.id.linearLinkPoliceSiren:
				AppLauncher.openPoliceSiren(this);
				break;
				
			case R.id.linearLinkPasswordManager:
				AppLauncher.openSmartPassword(this);
				break;
				
			case R.id.linearLinkSoundMeter:
				AppLauncher.openSoundMeter(this);
				break;
				
			case R.id.linearLinkMetalDetector:
				AppLauncher.openMetalDetector(this);
				break;
				
			// Unlike the other rows, this one calls shareApp rather than an open method.
			case R.id.linearLinkAppShare:
				AppLauncher.shareApp(this);
				break;

			default :
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onCreate");
		super.onCreate(savedInstanceState);
		
        analytics = FirebaseAnalytics.getInstance(this);
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_apps);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		currencyConverterLayout = findViewById(R.id.linearLinkCurrencyConverter);
		appManagerLayout = findViewById(R.id.linearLinkAppManager);
		fileManagerLayout = findViewById(R.id.linearLinkFileManager);
		notesLayout = findViewById(R.id.linearLinkNotes);
		quickSettingsLayout = findViewById(R.id.linearLinkQuickSettings);
		translateLayout = findViewById(R.id.linearLinkTranslateFree);
		smartCalculatorLayout = findViewById(R.id.linearLinkSmartCalculator);
		policeSirenLayout = findViewById(R.id.linearLinkPoliceSiren);
		passwordManagerLayout = findViewById(R.id.linearLinkPasswordManager);
		soundMeterLayout = findViewById(R.id.linearLinkSoundMeter);
		metalDetectorLayout = findViewById(R.id.linearLinkMetalDetector);
		appShareLayout = findViewById(R.id.linearLinkAppShare);
		
		// Without these registrations the rows would never reach onClick, and tapping them would
		// do nothing.
		currencyConverterLayout.setOnClickListener(this);
		appManagerLayout.setOnClickListener(this);
		fileManagerLayout.setOnClickListener(this);
		notesLayout.setOnClickListener(this);
		quickSettingsLayout.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		smartCalculatorLayout.setOnClickListener(this);
		policeSirenLayout.setOnClickListener(this);
		passwordManagerLayout.setOnClickListener(this);
		soundMeterLayout.setOnClickListener(this);
		metalDetectorLayout.setOnClickListener(this);
		appShareLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onResume()");
		super.onResume();
		
		Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#SmartAppsActivity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SmartAppsActivity");
        // Logged on every resume, not only when the screen is first created.
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	@Override
	protected void onStart() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onStop()");
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back just finishes this screen and returns to whatever launched it.
		finish();
	}
	
}
