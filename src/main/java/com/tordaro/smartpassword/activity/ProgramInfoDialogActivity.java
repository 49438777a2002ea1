/*
 * Shows an information dialog with FLAG_SECURE set on its window, which closes when the cancel
 * text or the footer layout is tapped, or when Back is pressed. onCreate inflates the layout and
 * wires both views to the shared onClick, onResume reports an analytics view event each time the
 * screen comes back, and the other lifecycle callbacks only log.
 */
package com.tordaro.smartpassword.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.R;

import app.util.Logger;

public class ProgramInfoDialogActivity extends AppCompatActivity implements View.OnClickListener
{
    TextView messageText;
    TextView cancelText;
    LinearLayout footer;

    SharedPreferences prefs;

    private FirebaseAnalytics analytics;

    @Override
    public void onClick(View v) {
        // The footer and the cancel text are two tap targets for the same close action; no result
        // is set, so a caller gets RESULT_CANCELED.
        switch (v.getId())
        {
            case R.id.linearFooter:
            case R.id.textCancel:
                finish();
                break;
        }
    }

    /**
     * Tag used by every Logger call in this class.
     */
    private static final String TAG = ProgramInfoDialogActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstance) {

        Logger.logInfo(TAG, "SmartPassword", "onCreate");

        super.onCreate(savedInstance);

        analytics = FirebaseAnalytics.getInstance(this);

        try {
            // 스크린샷과 화면 녹화를 차단한다.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.program_info_dialog_activity);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.messageText = (TextView) findViewById(R.id.textMessage);

        cancelText = (TextView) findViewById(R.id.textCancel);
        cancelText.setOnClickListener(this);
        footer = (LinearLayout) findViewById(R.id.linearFooter);
        footer.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "SmartPassword", " onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo(TAG, "SmartPassword", " onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.logInfo(TAG, "SmartPassword", " onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG, "SmartPassword", " onResume");

        // Logs a VIEW_ITEM analytics event naming this screen on every resume, including returns
        // from the background.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#ProgramInfoDialogActivity");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ProgramInfoDialogActivity");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logInfo(TAG, "SmartPassword", " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(TAG, "SmartPassword", " onStop");
    }

    /**
     * Back only finishes this activity, the same as the close targets.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
