/*
 * Hosts a debug screen: a ViewPager with four pages, each mirrored by an action bar tab, with tab
 * and page selection kept in step both ways. displayAd sends an ad description to the page on
 * screen when that page is the ads fragment. Other code can read the static isResumed flag.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdData;
import com.calldorado.android.ui.debugDialogItems.debugFragments.AdsCalldoradoFragment;

public class DebugMain extends FragmentActivity {

	/**
	 * Log lines from this activity are tagged with the ads fragment's class name.
	 */
	private static final String TAG = AdsCalldoradoFragment.class
			.getSimpleName();

	private ViewPager viewPager;
	private DebugPagerAdapter pagerAdapter;
	/**
	 * Set true in onResume and cleared only in onStop, so it stays true while the activity is
	 * paused but still visible.
	 */
	public static boolean isResumed;
	public static boolean isDebugEnabled;

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The pager needs a view id before fragments are attached. View.generateViewId exists from
		// API 17, and DebugDialogHelper supplies ids on older versions.
		viewPager = new ViewPager(this);
		if(android.os.Build.VERSION.SDK_INT < 17){
			viewPager.setId(DebugDialogHelper.createViewId());
		}else{
			viewPager.setId(View.generateViewId());
		}

		pagerAdapter = new DebugPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping to a page selects its tab. onTabSelected then sets the same current
				// item, which ends the loop.
				DebugMain.this.getActionBar().setSelectedNavigationItem(
						position);
			}

		});

		setupTabs();
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rl.addView(viewPager);
		setContentView(rl);

		DebugMain.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void setupTabs() {
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}
		};
		// Add 4 tabs, specifying the tab's text and TabListener
		for (int i = 0; i < 4; i++) {
			actionBar.addTab(actionBar
					.newTab()
					.setText(pagerAdapter.getPageTitle(i))
					.setTabListener(tabListener));
		}
	}

	/**
	 * A null ad is shown as "No ad". The text reaches the screen only when the current fragment is
	 * an AdsCalldoradoFragment; otherwise it is only logged.
	 */
	public final void displayAd(AdData adData) {

		String adString = null;
		if (adData == null) {
			adString = "No ad";
		} else {
			adString = adData.describe(this);
		}
		DebugLog.log(TAG, "adString = " + String.valueOf(adString));
		if (pagerAdapter != null) {
			DebugLog.log(TAG, "collectionPagerAdapter is not null");
			Fragment fragment = DebugPagerAdapter
					.getCurrentFragment();
			if (fragment instanceof AdsCalldoradoFragment) {
				DebugLog.log(TAG, "Is instance of AdsCalldoradoFragment");
				((AdsCalldoradoFragment) fragment).updateAdResult(adString);
			}

		}
	}
}
