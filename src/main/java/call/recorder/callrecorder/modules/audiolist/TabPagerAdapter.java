/*
 * Pager adapter that serves the given fragments and gives each of the first five positions a fixed
 * tab title from string resources. Titles are tied to position, not to the fragment, so the
 * fragment list must be ordered to match them.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import call.recorder.automatic.acr.R;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private Context context;

    public TabPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        // Stored without copying; null is allowed and gives a count of 0.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null && !fragments.isEmpty() ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.inbox_tab_title);
            case 1:
                return context.getString(R.string.incall_tab_title);
            case 2:
                return context.getString(R.string.outcall_tab_title);
            case 3:
                return context.getString(R.string.favorite_tab_title);
            case 4:
                return context.getString(R.string.cropped_tab_title);
            default:
                // Any position past 4 gets an empty title.
                return "";
        }
    }
}
