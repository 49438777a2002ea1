/*
 * Cancels the restore confirmation dialog opened by ItemClickListener, so no restore task starts.
 */
package app.backup;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final ItemClickListener itemClickListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    CancelListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
