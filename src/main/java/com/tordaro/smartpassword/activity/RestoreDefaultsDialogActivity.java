/*
 * A confirmation dialog for resetting app settings: confirming writes fixed default values for a
 * set of preference keys and closes the dialog, while cancelling just closes it. Before the layout
 * is set, it turns on the secure window flag, which blocks screenshots, unless the stored
 * Google-member flag is true, and removes the title bar. Both buttons share one click handler.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.smartpassword.R;

import app.util.Logger;
import util.LogUtil;

//앱설정 초기화
public class RestoreDefaultsDialogActivity extends Activity implements OnClickListener  {

	/**
	 * The default shared preferences, assigned in onCreate and later read by restoreDefaults, so
	 * it is set before any button can be clicked.
	 */
	SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "onCreate()");
		super.onCreate(savedInstanceState);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// A failure while reading the flag is only logged, so the window stays without the secure
		// flag and the dialog still opens.
		try {
			boolean preferenceGoogleMember = sharedPreferences.getBoolean("PREFERENCE_GOOGLE_MEMBER", false);
			Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "preferenceGoogleMember : " + preferenceGoogleMember);

			//구글멤버가 아니면 화면 캡처 방지
			if (!preferenceGoogleMember)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		} catch (Exception e) {
			LogUtil.error("RestoreDefaultsDialog", "SmartPassword", e);
		}

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_restore_defaults_dialog);

		//Preferences
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		//앱설정 초기화 다이얼로그
		Button button_confirm = (Button) findViewById(R.id.button_confirm);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);

		button_confirm.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
	}// onCreate

	@Override
	protected void onPause() {
		Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "onResume()");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "onStop()");
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// Clicks from views with any other ID are ignored.
		switch (view.getId()) {
		case R.id.button_confirm:
			restoreDefaults();
			
			// finish runs even if the reset failed, because restoreDefaults catches its own
			// exceptions.
			finish();	//activity 종료
			
			break;
		case R.id.button_cancel:
			finish();
			
			break;
		}
	}

	//앱설정 초기화
	private void restoreDefaults() {
		Logger.logDebug("RestoreDefaultsDialog", "SmartPassword", "clearAllAppUsageData()");

		try {
			// Only the keys written here are reset; all other preferences keep their current
			// values.
			SharedPreferences.Editor editor;
			editor = sharedPreferences.edit();	//내 패스워드 초기화면 정렬
			editor.putString("PREFERENCE_SORT", "S1");

			editor.putString("PREFERENCE_DATE_FORMAT", "0");		//날짜 포맷
			editor.putBoolean("PREFERENCE_SIMPLE_VIEW", true);		//간편보기

			editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
			editor.putBoolean("PREFERENCE_AUTO_BACKUP", true);	//자동백업

			editor.putLong("PREFERENCE_DO_NOT_OPEN_DATE", 0L);

			// apply saves asynchronously, so the toast can appear before the disk write finishes.
			editor.apply();

			Toast.makeText(getBaseContext(), getString(R.string.activity_setting_message_7), Toast.LENGTH_LONG
					).show();

		} catch (Exception e) {
			// If an exception is thrown before apply, none of the edits are saved.
			LogUtil.error("RestoreDefaultsDialog", "SmartPassword", e);
		}
	}//restoreDefaults()


}//class RestoreDefaultsDialogActivity 종료
