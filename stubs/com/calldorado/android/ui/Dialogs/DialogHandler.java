// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.Dialogs.DialogHandler: the
// callbacks of the caller window's dialogs and the "block caller" confirmation.
package com.calldorado.android.ui.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import localization.LocalizedStrings;

import com.calldorado.util.DisplayUtils;

public final class DialogHandler {

    public interface SMSCallback {
        void onSmsChosen(String message);

        void onCancel();
    }

    public interface ReminderCallback {
        /** @param reminderTime when to remind, in ms since the epoch */
        void onReminderSet(long reminderTime);

        void onCancel();
    }

    public interface BlockCallback {
        void onSubmit();

        void onCancel();
    }

    private DialogHandler() {
    }

    /**
     * Asks whether to block the caller {@code name}. With {@code overlay} the dialog is shown as a
     * system overlay (for callers outside an activity, like the caller window).
     */
    public static AlertDialog showBlockDialog(Context context, String name, final BlockCallback callback,
                                              DialogInterface.OnDismissListener dismissListener, boolean overlay) {
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(strings.blockDialogTitle)
                .setMessage(String.format(strings.blockDialogMessage, name))
                .setPositiveButton(strings.blockText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onSubmit();
                    }
                })
                .setNegativeButton(strings.cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .create();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        if (overlay && dialog.getWindow() != null) {
            dialog.getWindow().setType(DisplayUtils.getOverlayWindowType());
        }
        dialog.show();
        return dialog;
    }
}
