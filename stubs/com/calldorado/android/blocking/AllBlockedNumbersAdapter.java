// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.AllBlockedNumbersAdapter:
// rows of blocked numbers (name if any, "+prefix number") for the blocked-numbers screen.
package com.calldorado.android.blocking;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.XMLAttributes;
import com.calldorado.util.DisplayUtils;

import java.util.List;

public class AllBlockedNumbersAdapter extends BaseAdapter {

    private final Context context;
    private final List<BlockObject> blocked;

    public AllBlockedNumbersAdapter(Context context, List<BlockObject> blocked) {
        this.context = context;
        this.blocked = blocked;
    }

    @Override
    public int getCount() {
        return blocked.size();
    }

    @Override
    public BlockObject getItem(int position) {
        return blocked.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getSidePaddingDp(), context);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setBackgroundColor(XMLAttributes.getInstance(context).getCardColor());
            TextView name = new TextView(context);
            name.setTypeface(null, Typeface.BOLD);
            name.setTextSize(18);
            name.setTextColor(XMLAttributes.getInstance(context).getTextColor());
            TextView number = new TextView(context);
            number.setTextColor(XMLAttributes.getInstance(context).getTextColor());
            row.addView(name);
            row.addView(number);
        }
        BlockObject item = getItem(position);
        TextView name = (TextView) row.getChildAt(0);
        TextView number = (TextView) row.getChildAt(1);
        name.setText(item.getName());
        name.setVisibility(TextUtils.isEmpty(item.getName()) ? View.GONE : View.VISIBLE);
        number.setText(TextUtils.isEmpty(item.getPrefix()) ? item.getNumber() : "+" + item.getPrefix() + " " + item.getNumber());
        return row;
    }
}
