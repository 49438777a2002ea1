/*
 * Handles a choice in the per-file dialog that BackupFragment opens for a tapped .db row, and
 * holds the fragment and the tapped file name. Choosing restore opens a confirmation whose OK
 * button starts the restore through RestoreListener. The other entry opens PutFileActivity with
 * the file name.
 */
package app.backup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.PutFileActivity;

class ItemClickListener implements DialogInterface.OnClickListener {
    final BackupFragment fragment;
    final String fileName;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the entry index in the adapter built in BackupFragment.onCreate: 0 is the
        // import entry and 1 the put-file entry; any other value does nothing.
        switch (which) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage(R.string.dialog_restore_all_detail).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new RestoreListener(this))
                        .setNegativeButton(android.R.string.cancel, new CancelListener(this));
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.dialog_restore_title);
                alert.setIcon(R.drawable.ic_help_outline_black_48dp);
                alert.show();
                break;
            case 1:
                Intent intent = new Intent(fragment.getActivity(),
                        PutFileActivity.class);
                intent.putExtra("INTENT_FILNE_NAME", fileName);
                fragment.startActivity(intent);
                break;
        }
    }

    ItemClickListener(BackupFragment backupFragment, String fileName) {
        this.fragment = backupFragment;
        this.fileName = fileName;
    }
}
