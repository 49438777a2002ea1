/*
 * Runs a Reprint fingerprint check while the screen is in front and takes the result through its
 * own AuthenticationListener callbacks. preferences and messageText are set in onCreate, which
 * runs before onResume starts authentication, so both callbacks can use them. onResume and onPause
 * pair up: each resume starts one listen, and each pause cancels it.
 */
package com.tordaro.smartpassword.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;

import app.util.Logger;

/**
 * Logs in with a fingerprint. Authentication starts on every resume; success does what the
 * password login of IntroActivity does, failure only shows a message, and cancel closes the
 * screen.
 */
public class FingerPrintDialogActivity extends AppCompatActivity implements View.OnClickListener, AuthenticationListener {
    private static final String TAG = FingerPrintDialogActivity.class.getSimpleName();

    SharedPreferences preferences;

    TextView messageText;
    Button cancelButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Cancelled at once so that no result reaches the screen being closed. onPause,
                // which follows finish, cancels again.
                Reprint.cancelAuthentication();
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(int moduleTag) {
        Logger.logInfo(TAG, "SmartPassword", "Fingerprint onSuccess");

        // Epoch millis of this login, committed before MainActivity starts.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("PREFERENCE_MASTER_KEY_LOGIN_TIME", System.currentTimeMillis());
        editor.commit();

        startActivity(new Intent(FingerPrintDialogActivity.this, MainActivity.class));
        // finish removes this screen, so going back from MainActivity does not return to the
        // fingerprint prompt.
        finish();
    }

    @Override
    public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
        Logger.logInfo(TAG, "SmartPassword", "Fingerprint onFailure : " + failureReason + ", " + errorMessage);

        // The failure reason, fatal flag and error text are only logged; the user always sees the
        // same fixed string.
        messageText.setText(getString(R.string.text_fingerprint_failed));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "SmartPassword", "onCreate");

        super.onCreate(savedInstanceState);

        try {
            // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview. If
            // setting it throws, the stack trace is printed and the screen still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.fingerprint_dialog_activity);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        messageText = findViewById(R.id.textMessage);

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG, "SmartPassword", " onResume");

        // Started in onResume rather than onCreate, so returning to the screen after onPause
        // cancelled the listen starts a new one.
        Reprint.authenticate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo(TAG, "SmartPassword", " onPause");

        // Cancelled on every pause so the sensor is not held while another screen is in front.
        Reprint.cancelAuthentication();
    }
}
