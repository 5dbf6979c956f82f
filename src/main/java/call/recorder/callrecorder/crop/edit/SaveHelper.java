package call.recorder.callrecorder.crop.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import call.recorder.automatic.acr.R;

/**
 * The editor's dialogs: leaving with an unsaved selection, and naming the part to save.
 */
public class SaveHelper {

    /**
     * Discard closes the activity; cancel stays.
     */
    public void showDiscardDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.crop_discard_title)
                .setMessage(R.string.crop_discard_message)
                .setPositiveButton(R.string.crop_discard_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.crop_cancel_button, null)
                .show();
    }

    /**
     * Asks for a name, filled in with defaultName. Save puts the name, as entered (it may be
     * empty), in reply.obj and sends reply; cancel sends nothing.
     */
    public void showSaveDialog(Activity activity, String defaultName, final Message reply) {
        View view = LayoutInflater.from(activity).inflate(R.layout.crop_save_dialog, null);
        final EditText nameText = (EditText) view.findViewById(R.id.et_crop_save_name);
        if (defaultName != null) {
            nameText.setText(defaultName);
            nameText.setSelection(nameText.getText().length());
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.crop_save_title)
                .setView(view)
                .setPositiveButton(R.string.crop_save_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reply.obj = nameText.getText().toString();
                        reply.sendToTarget();
                    }
                })
                .setNegativeButton(R.string.crop_cancel_button, null)
                .show();
    }
}
