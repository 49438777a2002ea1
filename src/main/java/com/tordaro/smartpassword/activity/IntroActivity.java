/*
 * Serves as the login screen that guards MainActivity behind a master password and an optional
 * fingerprint prompt. The encrypted key is read from default SharedPreferences. An empty key sends
 * the user to signup. Otherwise, when fingerprint hardware is present and a fingerprint is
 * enrolled, the fingerprint dialog opens automatically if the current time is past the stored
 * do-not-open date. The login button encrypts the typed text with CryptoUtil and compares it to
 * the stored key; on a match it records the login time and starts MainActivity. The floating
 * button resets the do-not-open date to 0 and opens the fingerprint dialog on demand. onResume
 * reloads the key, hides the signup link once a key exists, and logs an analytics view event.
 */
package com.tordaro.smartpassword.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.github.ajalt.reprint.core.Reprint;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.util.AppLauncher;
import app.util.CryptoUtil;
import app.util.Logger;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {
	
	SharedPreferences preferences;
	/**
	 * Cached copy of PREFERENCE_MASTER_KEY, or an empty string when unset. It is reloaded in
	 * onCreate, in onResume and on each login attempt, because signup may have changed it.
	 */
	String masterKey;
	
	EditText passwordEdit;
	Button loginButton;
	TextView signupText;
	
	TextView messageText;
	ImageView visibilityButton;
	
	FloatingActionButton fab;
	
	/**
	 * Time in milliseconds; onCreate opens the fingerprint dialog automatically only while the
	 * current time is later than this value.
	 */
	private long doNotOpenDate;
	
	private FirebaseAnalytics analytics;
	
	CollapsingToolbarLayout toolbarLayout;
	
	/**
	 * True while the password is shown in plain text. onCreate sets it to false to match the
	 * masked field and the "visibility off" icon.
	 */
	boolean passwordVisible; 
	
	/**
	 * Opens signup on top of this screen; this activity is not finished, so it resumes afterwards
	 * and reloads the key.
	 */
	public void openSignup() {
		startActivity(new Intent(IntroActivity.this, SignupDialogActivity.class));
	}
	
	@Override
	public void onClick(final View view) {
		
		switch (view.getId()) {

		case R.id.fab:
			boolean hardwarePresent = Reprint.isHardwarePresent();
			Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint isHardwarePresent : " + hardwarePresent);
			boolean isRegisteredFingerPrint = Reprint.hasFingerprintRegistered();
			Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint hasFingerprintRegistered : " + isRegisteredFingerPrint);
			
			// On-demand fingerprint login needs hardware, an enrolled fingerprint and a non-empty
			// stored key; otherwise a snackbar shows the error.
			if(hardwarePresent && isRegisteredFingerPrint && masterKey.length() > 0) {
				// Storing 0 makes the onCreate test nowDate > doNotOpenDate true for any real
				// clock, so the dialog opens automatically again next time.
				Long saveDate = 0L;
				Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint saveDate : " + saveDate);
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("PREFERENCE_DO_NOT_OPEN_DATE", saveDate);
				editor.commit();
				
				Intent fingerprintIntent = new Intent(IntroActivity.this, FingerPrintDialogActivity.class);
				startActivity(fingerprintIntent);
			} else {
				Snackbar.make(fab, getString(R.string.toast_finger_error_msg), Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
			}
			break;
			
		case R.id.btnVisibility:
			try {
				// Acts on the current state and flips the flag afterwards. A visible password
				// becomes masked with the grey icon; a masked one becomes readable with the
				// highlight colour.
				if(passwordVisible) {
					visibilityButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_black_24dp, null));
					visibilityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					visibilityButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_black_24dp, null));
					visibilityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewCheck));
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				
				// Switching the transformation method can move the cursor, so it is placed back at
				// the end of the text.
				passwordEdit.setSelection(passwordEdit.getText().length());
				passwordVisible = !passwordVisible;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.btnLogin:                            

			masterKey = preferences.getString("PREFERENCE_MASTER_KEY", "");
			int masterKeyLength = masterKey.length();
			
			// A stored key shorter than 4 characters counts as no account: the field is cleared
			// and signup opens. For example, an unset key has length 0 and goes to signup.
			if(masterKeyLength >= 4) {
				String enteredPassword = passwordEdit.getText().toString(); 
					
				try {
					// Login succeeds only when CryptoUtil.encrypt of the typed text equals the
					// stored key, which signup saved encrypted.
					String encryptedPassword = CryptoUtil.encrypt(enteredPassword);
					// Login succeeds only when CryptoUtil.encrypt of the typed text equals the
					// stored key, because signup saved the key in encrypted form.
					if(masterKey.equals(encryptedPassword)) {
						long doNotOpenClosedDate = System.currentTimeMillis();
						SharedPreferences.Editor editor = preferences.edit();
						// Records the time of the successful login in milliseconds. commit writes
						// synchronously before MainActivity starts.
						editor.putLong("PREFERENCE_MASTER_KEY_LOGIN_TIME", doNotOpenClosedDate);
						editor.commit();
						
						Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
						startActivity(mainIntent);
					} else {
						messageText.setText(getString(R.string.text_msg_password_incorrect));
						Snackbar.make(fab, getString(R.string.text_msg_password_incorrect), Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
				
			} else {
				passwordEdit.setText("");
				openSignup();
			}
			break;
			
		case R.id.textSignup: 
			openSignup();
			break;

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		analytics = FirebaseAnalytics.getInstance(this);
		
		try {
			// FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
			getWindow().setFlags(
		            WindowManager.LayoutParams.FLAG_SECURE,
		            WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.intro_activity);

		passwordVisible = false;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		masterKey = preferences.getString("PREFERENCE_MASTER_KEY", "");
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		 
		passwordEdit = (EditText) findViewById(R.id.editPwd);
		// Starts masked, consistent with passwordVisible being false.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		loginButton = (Button) findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(this);
		
		signupText = (TextView) findViewById(R.id.textSignup);
		signupText.setOnClickListener(this);
		
		messageText = (TextView) findViewById(R.id.textMessage);
		
		toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
		toolbarLayout.setTitle(getTitle());
		toolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		toolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		
		visibilityButton = (ImageView) findViewById(R.id.btnVisibility);
		visibilityButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_black_24dp, null));
		visibilityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
		visibilityButton.setOnClickListener(this);
		
		int masterKeyLength = masterKey.length();
		// Any non-empty key qualifies here, while the login button requires at least 4 characters.
		if(masterKeyLength > 0) {
			boolean hardwarePresent = Reprint.isHardwarePresent();
			Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint isHardwarePresent : " + hardwarePresent);
			boolean isRegisteredFingerPrint = Reprint.hasFingerprintRegistered();
			Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint hasFingerprintRegistered : " + isRegisteredFingerPrint);
			if(hardwarePresent && isRegisteredFingerPrint) {
				doNotOpenDate = preferences.getLong("PREFERENCE_DO_NOT_OPEN_DATE", 0L);
				long nowDate = System.currentTimeMillis();
				
				Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint - nowDate:" + nowDate);
				Logger.logInfo("IntroActivity", "SmartPassword", "Fingerprint - preferenceDoNotOpenDate:" + doNotOpenDate);
				
				// For example, a stored 0 (the default or the floating-button reset) is always
				// passed, so the dialog opens; a future timestamp suppresses it until that time.
				if(nowDate > doNotOpenDate) {
					Intent fingerprintIntent = new Intent(IntroActivity.this, FingerPrintDialogActivity.class);
					startActivity(fingerprintIntent);
				}
			}
		} else {
			// With no stored key, the user goes straight to signup.
			openSignup();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles the two menu items shown; any other item falls through to the superclass.
        switch (id) {
            case R.id.action_programinfo:
                startActivity(new Intent(this, ProgramInfoDialogActivity.class));
            	return true;
            case R.id.action_recommendation:
                AppLauncher.shareApp(this);
            	return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onDestroy(){
		Logger.logInfo("IntroActivity", "SmartPassword", "onDestroy()");
		
        super.onDestroy();
    }
	
	@Override
	public void onResume() {
		Logger.logInfo("IntroActivity", "SmartPassword", "onResume()");
		
		super.onResume();
		
		masterKey = preferences.getString("PREFERENCE_MASTER_KEY", "");
		Logger.logDebug("IntroActivity", "SmartPassword", "preferenceMasterKey length : " + masterKey.length());
		
		// Once an account exists the signup link is hidden. Nothing in this class makes it visible
		// again.
		if(masterKey.length() >= 4) {
			signupText.setVisibility(View.GONE);
		}
		
		// Logs a view_item analytics event on every resume, tagged with this screen's name.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#IntroActivity");
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "IntroActivity");
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}
	
	@Override
    public void onStart(){
		Logger.logInfo("IntroActivity", "SmartPassword", "onStart()");
		
        super.onStart();
    }
}
