package z;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import y.b_2;

/**
 * Replacement for the permission library's request: a() makes one; c(listener), b(deniedMessage),
 * d(permissions); e() asks Android, through PermissionActivity, for those not yet granted.
 */
public class a_2 {

    static a_2 pending;

    private final Context context = PermissionProvider.context;
    private b_2 listener;
    private String deniedMessage;
    private String[] permissions;

    public static a_2 a() {
        return new a_2();
    }

    public a_2 c(b_2 listener) {
        this.listener = listener;
        return this;
    }

    public a_2 b(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public a_2 d(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void e() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            listener.a();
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
            listener.a();
        } else {
            Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            listener.b(denied);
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
