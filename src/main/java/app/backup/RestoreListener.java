/*
 * When the restore confirmation is accepted, starts a RESTORE task on the fragment for the file
 * name held by the originating ItemClickListener.
 */
package app.backup;

import android.content.DialogInterface;

class RestoreListener implements DialogInterface.OnClickListener {
    final ItemClickListener itemClickListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String fileName = itemClickListener.fileName;
        itemClickListener.fragment.startBackgroundTask("RESTORE", "", fileName);
    }

    RestoreListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
