package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Replacement for the dialog library's message dialog, on the AppCompat AlertDialog: a title, a
 * message, and positive and negative buttons whose callbacks get the dialog and the button pressed.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private int title;
        private int content;
        private int positiveText;
        private int negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder content(int content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(int negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder onNegative(SingleButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            // content, positiveText and negativeText must all be set here, since getString(0)
            // throws; the library leaves out content or a button that was never given text.
            dialog.setMessage(context.getString(content));
            // Both callbacks are called unchecked, so pressing a button with no callback set
            // throws, while the library skips a missing callback.
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onPositive.onClick(dialog, DialogAction.POSITIVE);
                }
            });
            dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onNegative.onClick(dialog, DialogAction.NEGATIVE);
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
