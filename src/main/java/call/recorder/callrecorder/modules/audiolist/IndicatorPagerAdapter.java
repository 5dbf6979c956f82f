/*
 * Pager adapter that serves a fixed list of fragments and builds one tab indicator view per page.
 * The page count comes from the fragment list, while titles and icons are looked up by the same
 * position, so the titles array, and the icons array when given, need at least as many entries as
 * there are fragments. createIndicatorView picks a text-only or an icon-and-text layout depending
 * on whether icons were passed.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import call.recorder.automatic.acr.R;

import java.util.LinkedList;

public class IndicatorPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private LinkedList<Fragment> fragments = null;
    private String[] titles;
    private int[] iconIds;

    public IndicatorPagerAdapter(Context context, FragmentManager fm, LinkedList<Fragment> fragments, String[] titles, int[] iconIds) {
        super(fm);
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (fragments == null) {
            this.fragments = new LinkedList<>();
        } else {
            // The caller's list is stored as is, so later changes to it change the pages this
            // adapter reports.
            this.fragments = fragments;
        }
        this.titles = titles;
        this.iconIds = iconIds;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    // Uses the icon layout only when icons were supplied.
    public View createIndicatorView(int position) {
        View view = null;
        if (iconIds == null || iconIds.length == 0) {
            // Inflated with no parent, so the layout_ attributes on the layout's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.record_indicator_item_layout, null);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.indicator_item_layout, null);
            ImageView iconView = view.findViewById(R.id.iv_indicator_item);
            iconView.setImageResource(iconIds[position]);
        }

        // Both layouts must define tv_indicator_item, since the title is set whichever branch ran.
        TextView titleView = view.findViewById(R.id.tv_indicator_item);
        titleView.setText(titles[position]);

        return view;
    }
}
