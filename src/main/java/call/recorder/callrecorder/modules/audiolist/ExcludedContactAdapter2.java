/*
 * Binds SpecialContact entries to list rows showing a name, a phone number and an optional
 * checkbox. The adapter keeps its own list, which setContacts refills from the caller's list, and
 * getView reads each entry's flags to decide what the row shows. Row views are recycled through a
 * holder stored in the view's tag, so every field is reset on each bind.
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
import call.recorder.callrecorder.dao.entity.SpecialContact;

import java.util.ArrayList;
import java.util.List;

public class ExcludedContactAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SpecialContact> contacts = new ArrayList<>();

    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public ExcludedContactAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    
    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ExcludedContactHolder holder;
        // A new row is inflated only when there is no recycled view; the holder caches the three
        // child lookups so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.excluded_item_layout, viewGroup, false);
            holder = new ExcludedContactHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.excluded_contact_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.excluded_contact_phone);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.exclude_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ExcludedContactHolder) convertView.getTag();
        }

        SpecialContact entity = contacts.get(i);
        // The checked state is set in both branches so a recycled row never keeps the previous
        // contact's tick, even while the box is hidden.
        if(entity.isShowCheckBox){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(entity.isChecked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(entity.isChecked);
        }
        
        // A contact without a name shows its phone number in both text views, for example an empty
        // contactName with phone 555 shows 555 twice.
        if(TextUtils.isEmpty(entity.contactName)){
            holder.nameView.setText(entity.contactPhone);
        } else {
            holder.nameView.setText(entity.contactName);
        }
        holder.phoneView.setText(entity.contactPhone);

        return convertView;
    }

    /**
     * A null list leaves the current contents alone. Otherwise the entries are copied into the
     * adapter's own list without notifying observers, so the caller triggers notifyDataSetChanged
     * to redraw.
     */
    public void setContacts(List<SpecialContact> contacts) {
        if(contacts == null){
            return;
        }
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    private class ExcludedContactHolder {
        TextView nameView, phoneView;
        CheckBox checkBox;
    }
}
