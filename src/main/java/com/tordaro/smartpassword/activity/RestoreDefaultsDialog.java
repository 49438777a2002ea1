/*
 * Confirmation screen for restoring defaults. OK overwrites a fixed set of keys in the default
 * shared preferences with default values and then closes the screen. Cancel closes it with no
 * change. onCreate marks the window secure, inflates the layout and wires both buttons to onClick.
 * Each onResume logs a view event to Firebase Analytics.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.R;

import app.util.Logger;

public class RestoreDefaultsDialog extends Activity implements View.OnClickListener {
	final static String LOG_TAG = "RestoreDefaultsDialog";
    
	SharedPreferences preferences;
	
	int colorTitle, colorContent;
	
	private Button okButton, cancelButton;
	
	private FirebaseAnalytics analytics;
	
	String kind;
	
    /**
     * Writes six keys through a single editor; keys not listed here keep their current values.
     * commit is synchronous, so the values are stored before onClick calls finish. Any exception
     * skips the success toast and only prints the stack trace.
     */
    private void resetPreferences() {
    	Logger.logInfo(LOG_TAG, "SmartPassword", "clearAllAppUsageData()");

    	try {   	
    		SharedPreferences.Editor editor = preferences.edit();

    		editor.putString("PREFERENCE_SORT", "S1");
    		editor.putString("PREFERENCE_DATE_FORMAT", "0");
    		editor.putBoolean("PREFERENCE_SIMPLE_VIEW", true);
    		editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
    		editor.putBoolean("PREFERENCE_AUTO_BACKUP", true);
    		// Resets the stored date to 0L; the other values are strings and booleans written in
    		// the same commit.
    		editor.putLong("PREFERENCE_DO_NOT_OPEN_DATE", 0L);

    		editor.commit();
    		
    		Toast.makeText(getBaseContext(), getString(R.string.toast_complete_successfully), Toast.LENGTH_LONG).show();
    			
    	} catch(Exception e){
    		e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnOk:
                // The reset runs before finish, so the toast is shown as the screen closes.
                resetPreferences();
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onCreate()");
		super.onCreate(savedInstanceState);
		
		analytics = FirebaseAnalytics.getInstance(this);
		
		try {
			// FLAG_SECURE stops screenshots and screen recording of this window and blanks it in
			// the recent-apps view.
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Called after setFlags but before setContentView, because feature requests are rejected
		// once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.restore_defaults_dialog);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		kind = getIntent().getStringExtra("kind");

        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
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

		Logger.logInfo(LOG_TAG, "SmartPassword", "preferenceColorTitle get: " + colorTitle);
		Logger.logInfo(LOG_TAG, "SmartPassword", "preferenceColorContent get: " + colorContent);
		
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#RestoreDefaultsDialog");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RestoreDefaultsDialog");
		// Runs on every resume, so coming back to this screen logs another view event.
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	@Override
	protected void onStop() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onStop()");
		super.onStop();
	}
}
