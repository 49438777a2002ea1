/*
 * Shows the backup guide layout and closes itself when its button is tapped. onCreate wires the
 * button to this activity's onClick, which switches on the view id.
 */
package com.tordaro.smartpassword.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.smartpassword.R;

import app.util.Logger;

/**
 * Dialog-style guide to the backup screen. Its button closes it.
 */
public class BackupGuideDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag passed to Logger so its lines name this class.
     */
    private static final String TAG = BackupGuideDialogActivity.class.getSimpleName();

    Button closeButton;

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.btnGuideClose:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "SmartPassword", "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_guide_dialog_activity);

        closeButton = findViewById(R.id.btnGuideClose);
        closeButton.setOnClickListener(this);
    }
}
