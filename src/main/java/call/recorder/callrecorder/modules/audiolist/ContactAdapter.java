/*
 * List adapter that shows contacts as rows of name and phone number. setContacts copies the given
 * entries into the adapter's own list and notifies the list view, which then calls getView for the
 * visible rows. getView reuses recycled rows through a holder stored in the view's tag, so the
 * view lookups run once per row view.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.ContactObject;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setContacts copies into it instead of keeping the caller's list, so
     * later changes to that list only show after setContacts is called again.
     */
    private List<ContactObject> contacts = new ArrayList<>();

    public ContactAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts != null ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its tag; only a freshly inflated row needs
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edit_filteration_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactObject object = contacts.get(position);
        // A contact with an empty name shows its number on both lines instead of leaving the name
        // line blank.
        if (TextUtils.isEmpty(object.contactName)) {
            holder.nameView.setText(object.contactPhone);
        } else {
            holder.nameView.setText(object.contactName);
        }
        holder.phoneView.setText(object.contactPhone);
        return convertView;
    }

    public void setContacts(List<ContactObject> contactObjects) {
        // A null list is ignored and the current rows stay, whereas an empty list clears them.
        if (contactObjects == null) {
            return;
        }
        if (this.contacts == null) {
            contacts = new ArrayList<>();
        }
        this.contacts.clear();
        this.contacts.addAll(contactObjects);
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView nameView;
        TextView phoneView;
    }
}
