// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.debugDialogItems.DebugPagerAdapter:
// the four tabs of DebugMain: the ads and server pages, and pages that open the waterfall editor and
// the ad debug dialog. getCurrentFragment is the page last shown.
package com.calldorado.android.ui.debugDialogItems;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calldorado.android.ui.DebugDialog;
import com.calldorado.android.ui.debugDialogItems.debugFragments.AdsCalldoradoFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.ServerCalldoradoFragment;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;

public class DebugPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Ads", "Server", "Waterfall", "Ad queue"};

    private static Fragment currentFragment;

    public DebugPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public static Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AdsCalldoradoFragment.newInstance();
            case 1:
                return ServerCalldoradoFragment.newInstance();
            default:
                return LauncherFragment.newInstance(position);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /** A page with one button: open the waterfall editor (page 2) or the ad debug dialog (page 3). */
    public static class LauncherFragment extends Fragment {

        static LauncherFragment newInstance(int page) {
            LauncherFragment fragment = new LauncherFragment();
            Bundle args = new Bundle();
            args.putInt("page", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final int page = getArguments() != null ? getArguments().getInt("page") : 2;
            ViewGroup layout = DebugDialogHelper.createContainer(inflater.getContext());
            LinearLayout column = new LinearLayout(inflater.getContext());
            Button open = new Button(inflater.getContext());
            open.setText("Open " + TITLES[page]);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (page == 2) {
                        startActivity(new Intent(getActivity(), WaterfallActivity.class));
                    } else {
                        new DebugDialog(getActivity()).show();
                    }
                }
            });
            column.addView(open);
            layout.addView(column);
            return layout;
        }
    }
}
