/*
 * List adapter for excluded contacts, each row showing a name, a number and a checkbox whose
 * visibility and checked state come from the contact's own flags. getView recycles rows through a
 * holder stored in the view's tag. setContacts replaces the contents in place but does not call
 * notifyDataSetChanged, so the caller has to notify the adapter before the list view redraws.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.ExcludedContact;

import java.util.ArrayList;
import java.util.List;

public class ExcludedContactAdapter extends BaseAdapter {
    private List<ExcludedContact> contacts = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public ExcludedContactAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null guard, and a position outside 0 to getCount() - 1
        // throws IndexOutOfBoundsException.
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.excluded_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.excluded_contact_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.excluded_contact_phone);
            holder.checkBox =  (CheckBox)convertView.findViewById(R.id.exclude_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExcludedContact contact = contacts.get(position);
        // The checked state is set in both branches because a recycled row keeps the previous
        // contact's state; a hidden box still holds the current contact's value.
        if(contact.isShowCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(contact.isChecked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(contact.isChecked);
        }
        // An empty name falls back to the phone number, so the name line is never blank.
        if (TextUtils.isEmpty(contact.contactName)) {
            holder.nameView.setText(contact.contactPhone);
        } else {
            holder.nameView.setText(contact.contactName);
        }
        holder.phoneView.setText(contact.contactPhone);

        return convertView;
    }

    public void setContacts(List<ExcludedContact> contacts) {
        // Null leaves the existing rows in place; otherwise the list is cleared and refilled from
        // the argument.
        if (contacts == null) {
            return;
        }
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    private class ViewHolder {
        TextView nameView;
        TextView phoneView;
        CheckBox checkBox;
    }
}
