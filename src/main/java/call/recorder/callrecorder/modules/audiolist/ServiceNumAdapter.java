/*
 * Lists service numbers, one row per entry, showing its region, a formatted number and a flag
 * text, and marks the entry whose number matches the selected phone. setItems copies the caller's
 * list into the adapter's own list and redraws. setSelectedPhone stores the number used for the
 * marker but does not redraw by itself, so the marker changes on the next bind. Row views are
 * recycled through a holder stored in the view's tag.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfo;
import call.recorder.callrecorder.util.PhoneNumberHelper;

import java.util.ArrayList;

public class ServiceNumAdapter extends
        BaseAdapter {

    /**
     * Stays null until the first setItems call, so getCount returns 0 and getItem returns null
     * before that.
     */
    private ArrayList<ServiceNumsInfo> items;
    private LayoutInflater inflater;
    private Context context;
    private String selectedPhone;
    
    public ServiceNumAdapter(Context context) {
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    }
    
    /**
     * 设置当前服务号的拨号数字
     * @param num
     */
    public void setSelectedPhone(String num) {
    	selectedPhone = num;
    }
    
    /**
     * The adapter's list is created on first use and then cleared and refilled; a null argument
     * leaves it empty rather than keeping old entries.
     */
    public void setItems(ArrayList<ServiceNumsInfo> items) {
    	if (this.items == null) {
    		this.items = new ArrayList<ServiceNumsInfo>();
    	}
    	this.items.clear();
    	if (items != null) {
    		this.items.addAll(items);
    	}
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceNumHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.service_num_list_item, parent, false);
            holder = new ServiceNumHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.num_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.logoView = (TextView) convertView.findViewById(R.id.tv_logo);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        } else {
            holder = (ServiceNumHolder) convertView.getTag();
        }
        
        // The flag field is shown as plain text in the logo view.
        ServiceNumsInfo info =  items.get(position);
        holder.titleView.setText(info.region);
        holder.contentView.setText(PhoneNumberHelper.formatServiceNumber(info));
        holder.logoView.setText(info.flag);
        // Stored numbers lack the plus sign, so "+" is added before comparing: phone_number 44
        // matches a selected phone of +44. A null selected phone matches nothing.
        if (("+"+info.phone_number).equals(selectedPhone)) {
        	holder.statusIcon.setVisibility(View.VISIBLE);
        }else {
        	// INVISIBLE keeps the icon's space so text in marked and unmarked rows stays aligned.
        	holder.statusIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ServiceNumHolder {
        RelativeLayout layout;
        TextView titleView;
        TextView contentView;
        TextView logoView;
        ImageView statusIcon;
    }

}
