package com.gun0912.tedpermission.normal;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/** Part of the permission library's replacement: a transparent screen that asks Android and reports back to TedPermission. */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TedPermission.pending.done();
        finish();
    }
}
