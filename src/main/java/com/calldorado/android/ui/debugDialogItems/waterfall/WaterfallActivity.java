/*
 * Debug screen for editing ad zones. It loads the zone list from the app's AdConfig, shows one
 * ZoneFragment page per zone in a ViewPager, and writes the list to the "calldorado.banners"
 * preferences under "adZones" whenever the activity pauses. The pager adapter holds the same
 * AdZoneList object that the add and remove menu actions change and that onPause serializes, so
 * every edit goes through that one list. Adding offers only zone names not already present;
 * removing drops every zone with the chosen name.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.ad.AdConfig;
import com.calldorado.android.ad.AdZoneType;
import com.calldorado.android.ui.debugDialogItems.waterfall.fragment_zones.ZoneFragment;
import com.calldorado.data.AdZone;
import com.calldorado.data.AdZoneList;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WaterfallActivity extends AppCompatActivity {
    private AdZonePagerAdapter adZonePagerAdapter;
    private static final String TAG = "WaterfallActivity";
    private ViewPager viewPager;

    /**
     * Gives each AdZone object a stable item id and reports every page as changed, so after
     * setZones the pager rebuilds its pages and finds fragments by zone rather than by position.
     */
    public static final class AdZonePagerAdapter extends FragmentPagerAdapter {
        private AdZoneList zones;
        private Context context;
        /**
         * Keys on object identity, so two zones with equal contents still get different ids; ids
         * count up from 0 and are not reused.
         */
        private final Map<AdZone, Long> itemIds = new IdentityHashMap<AdZone, Long>();
        private long nextItemId;

        public AdZonePagerAdapter(Context context, FragmentManager fragmentManager, AdZoneList zones) {
            super(fragmentManager);
            // A null or empty list gets one default zone. When a non-null list is passed in, the
            // zone is added to that list object itself.
            if (zones == null || zones.isEmpty()) {
                if (zones == null) {
                    zones = new AdZoneList();
                }
                zones.add(new AdZone(AdZoneType.getName(2)));
            }
            DebugLog.log(TAG, "Loading this adZoneList = ".concat(String.valueOf(zones.toString())));
            this.zones = zones;
            this.context = context;
        }

        @Override
        public final int getCount() {
            return this.zones.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.zones.get(position).getName();
        }

        public final AdZoneList getZones() {
            return this.zones;
        }

        public final void setZones(AdZoneList zones) {
            this.zones = zones;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags and looks up its fragments by this id. For example, zones
            // A, B and C get ids 0, 1 and 2; after B is removed, C sits at position 1 but keeps id
            // 2, so it is not given B's old fragment.
            AdZone zone = this.zones.get(position);
            Long itemId = itemIds.get(zone);
            if (itemId == null) {
                itemId = nextItemId++;
                itemIds.put(zone, itemId);
            }
            return itemId;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every existing page as gone on each
            // notifyDataSetChanged and instantiate it again.
            return POSITION_NONE;
        }

        @Override
        public final Fragment getItem(int position) {
            // Only called when the FragmentManager holds no fragment tagged with this position's
            // item id.
            ZoneFragment zoneFragment = ZoneFragment.newInstance();
            zoneFragment.setZone(this.zones.get(position));
            return zoneFragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waterfall);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        AdConfig adConfig;
        adConfig = CalldoradoApplication.getInstance(this).getAdConfig();

        viewPager = (ViewPager) findViewById(R.id.activity_waterfall_vp);
        // getAdZoneList may return null or an empty list; the adapter constructor handles both
        // cases.
        adZonePagerAdapter = new AdZonePagerAdapter(this, getSupportFragmentManager(), adConfig.getAdZoneList());
        viewPager.setAdapter(adZonePagerAdapter);
    }

    @Override
    protected void onPause() {
        AdZoneList adZoneList = adZonePagerAdapter.getZones();
        DebugLog.log(TAG, "Saving this adZoneList = ".concat(String.valueOf(adZoneList.toString())));

        // commit writes synchronously, so the serialized list is stored before the pause
        // completes.
        SharedPreferences.Editor edit = getSharedPreferences("calldorado.banners", 0).edit();
        edit.putString("adZones", String.valueOf(AdZoneList.serialize(this, adZoneList)));
        edit.commit();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.waterfall_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_zone) {
            // These are the candidate names. For example, if the zones are named
            // AdZoneType.getName(2) and "aftercall_enter_interstitial", removeAll leaves the other
            // four to choose from.
            final List zoneNames = new ArrayList();
            zoneNames.add(AdZoneType.getName(2));
            zoneNames.add(AdZoneType.getName(3));
            zoneNames.add("aftercall_enter_interstitial");
            zoneNames.add("aftercall_exit_interstitial");
            zoneNames.add("settings_enter_interstitial");
            zoneNames.add("settings_exit_interstitial");

            List usedZones = new ArrayList();
            for (AdZone name : this.adZonePagerAdapter.getZones()) {
                usedZones.add(name.getName());
            }
            zoneNames.removeAll(usedZones);

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view1 = getLayoutInflater().inflate(R.layout.list, null);
            dialog.setView(view1);
            dialog.setTitle("Add zone");
            final ListView listView = (ListView) view1.findViewById(R.id.listView1);
            listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, zoneNames));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                    AdZoneList zones = adZonePagerAdapter.getZones();
                    zones.add(new AdZone((String) zoneNames.get(position)));
                    adZonePagerAdapter.setZones(zones);
                    // Passing the size, which is one past the last index, makes ViewPager clamp to
                    // the last page, so the pager jumps to the zone just added.
                    viewPager.setCurrentItem(adZonePagerAdapter.zones.size());
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        } else if (id != R.id.action_remove_zone) {
            return super.onOptionsItemSelected(item);
        } else {
            // The names are listed as they appear, so zones that share a name show up more than
            // once.
            final List zoneNames = new ArrayList();
            for (AdZone name : this.adZonePagerAdapter.getZones()) {
                zoneNames.add(name.getName());
            }
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = getLayoutInflater().inflate(R.layout.list, null);
            dialog.setView(view);
            dialog.setTitle("Remove zone");
            final ListView listView = (ListView) view.findViewById(R.id.listView1);
            listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, zoneNames));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                    AdZoneList zones = adZonePagerAdapter.getZones();
                    String zoneName = (String) zoneNames.get(position);
                    AdZoneList removalZones = new AdZoneList();
                    // An empty name matches nothing; the list is left unchanged, but the adapter
                    // is still refreshed below.
                    if (!(zoneName == null || TextUtils.isEmpty(zoneName))) {
                        Iterator it = zones.iterator();
                        while (it.hasNext()) {
                            AdZone zone = (AdZone) it.next();
                            if (zoneName.equals(zone.getName())) {
                                removalZones.add(zone);
                            }
                        }
                    }
                    // Matches are collected first and removed afterwards, so the list is not
                    // changed while the iterator is walking it.
                    zones.removeAll(removalZones);
                    // The same list object is passed back only to trigger notifyDataSetChanged,
                    // which rebuilds every page.
                    adZonePagerAdapter.setZones(zones);
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
    }
}
