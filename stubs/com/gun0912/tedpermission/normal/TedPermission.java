package com.gun0912.tedpermission.normal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import com.gun0912.tedpermission.PermissionListener;

/**
 * Replacement for the permission library's request: check() asks Android, through
 * PermissionActivity, for the permissions not yet granted.
 */
public class TedPermission {

    static TedPermission pending;

    private final Context context = PermissionProvider.context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions;

    public static TedPermission create() {
        return new TedPermission();
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Called by PermissionActivity once Android has answered. */
    void done() {
        pending = null;
        List<String> denied = missing();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            // Shows deniedMessage only as a Toast, unlike TedPermission, whose dialog can open the
            // app settings.
            Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            listener.onPermissionDenied(denied);
        }
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
