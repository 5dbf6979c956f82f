/*
 * Radio-button list for choosing a duration in seconds, with the options read from the
 * invalid_duration_array resource and the current choice read from the
 * pref_invalid_record_duration preference. selectDuration records a new choice and opens a warning
 * dialog. Confirming stores the value and posts a RefreshUIEvent on the default EventBus, while
 * any dismissal rereads the stored value, so an unconfirmed choice does not last. Rows are matched
 * by duration value, not position, and nothing in this class calls notifyDataSetChanged, so the
 * caller redraws the list after a selection.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.event.RefreshUIEvent;

import org.greenrobot.eventbus.EventBus;

public class InvalidDurationAdapter extends BaseAdapter {

    private int[] durations;
    /**
     * Holds a duration value, not an index; with nothing stored it is 0, and then no row is
     * checked unless the array contains 0.
     */
    private int selectedDuration = 0;
    private Context context;
    private Activity activity;

    public InvalidDurationAdapter(Activity activity) {
        this.activity = activity;
        // Resources and preferences use the application context, while the activity is kept
        // because the dialog builder needs an activity's themed window context.
        this.context = activity.getApplicationContext();
        durations = context.getResources().getIntArray(R.array.invalid_duration_array);
        // The cast requires the stored value to be an Integer.
        selectedDuration = (int) PreferenceStore.getValue(context, "pref_invalid_record_duration", 0);
    }

    @Override
    public int getCount() {
        return durations != null ? durations.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return (durations != null) ? durations[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout_ attributes are not applied.
            convertView = View.inflate(context, R.layout.setting_radiobutton_item, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title_tv);
            holder.radioButton = convertView.findViewById(R.id.rb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An entry of 10 shows as "10 Seconds"; the unit text is fixed English rather than a
        // string resource.
        holder.titleView.setText(durations[position] + " Seconds");

        // Both states are set because a recycled row may still carry the previous row's check.
        if (selectedDuration == durations[position]) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        return convertView;
    }

    // A changed selection is only stored after the user confirms the warning dialog.
    public void selectDuration(int position) {
        // Picking the value already selected does nothing. With 5 stored and 10 picked,
        // selectedDuration becomes 10 and the dialog opens; cancelling sets it back to 5 through
        // the dismiss listener.
        if(durations[position] != selectedDuration) {
            selectedDuration = durations[position];
            showWarningDialog();
        }
    }

    private void showWarningDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.warning_tip_dialog, null);

        TextView titleView = contentView.findViewById(R.id.title_tv);
        titleView.setText(context.getString(R.string.warning));
        TextView desView = contentView.findViewById(R.id.des_tv);
        // The chosen seconds fill the format argument of the warning string.
        desView.setText(context.getString(R.string.st_invalid_warning_tip,selectedDuration));

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(contentView).create();
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the event is posted, so a subscriber that reads the preference
                // sees the new value.
                PreferenceStore.putValue(context,"pref_invalid_record_duration",selectedDuration);

                RefreshUIEvent event = new RefreshUIEvent();
                event.setInvalidDuration(selectedDuration);
                EventBus.getDefault().post(event);

                // Dialog.cancel also dismisses, so the dismiss listener runs here too and rereads
                // the value just stored, leaving selectedDuration unchanged.
                dialog.cancel();
            }
        });
        // Restore the stored value, so a cancelled choice is dropped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                selectedDuration = (int) PreferenceStore.getValue(context, "pref_invalid_record_duration", 0);
            }
        });
        dialog.show();
    }

    private class ViewHolder {
        TextView titleView;
        RadioButton radioButton;
    }
}
