package call.recorder.callrecorder.modules.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfo;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.util.DurationFormatter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Choosing the service numbers: one ServiceNumFragment page for outgoing calls (feature "0") and
 * one for incoming calls (feature "1"), both fed from the stored service-number list. The screen
 * always finishes with result 11, which the me tab reads to refresh its number row.
 */
public class ServiceNumActivity extends AppCompatActivity {

    /**
     * The call direction a page chooses the number for. It travels in the fragment arguments, so
     * it is Serializable as every enum is.
     */
    public enum CallDirection {
        INCOMING,
        OUTGOING
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ServiceNumFragment outgoingFragment;
    private ServiceNumFragment incomingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_num);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.text_service_num_title));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.service_num_viewpager);
        tabLayout = findViewById(R.id.service_num_tab_layout);

        // A re-created screen gets its pages back from the fragment manager; those are fed again.
        outgoingFragment = keptPage(0);
        if (outgoingFragment == null) {
            outgoingFragment = ServiceNumFragment.newInstance(CallDirection.OUTGOING);
        }
        incomingFragment = keptPage(1);
        if (incomingFragment == null) {
            incomingFragment = ServiceNumFragment.newInstance(CallDirection.INCOMING);
        }

        ArrayList<ServiceNumsInfo> infos = DurationFormatter.getServiceNumsInfos(this);
        outgoingFragment.setServiceNums(withFeature(infos, "0"));
        outgoingFragment.setSelectedInfo(findByNumber(infos, "0",
                MmkvPrefs.get("pref_outgoing_service_num", ApiConfig.servicePhoneNumber)));
        incomingFragment.setServiceNums(withFeature(infos, "1"));
        incomingFragment.setSelectedInfo(findByNumber(infos, "1",
                MmkvPrefs.get("pref_incoming_service_num", ApiConfig.backupServicePhoneNumber)));

        final String[] titles = new String[]{getString(R.string.main_service_num_outgoing), getString(R.string.main_service_num_incoming)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? outgoingFragment : incomingFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        setResult(11);
        super.onBackPressed();
    }

    private ServiceNumFragment keptPage(int position) {
        Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.service_num_viewpager + ":" + position);
        return kept instanceof ServiceNumFragment ? (ServiceNumFragment) kept : null;
    }

    private static ArrayList<ServiceNumsInfo> withFeature(ArrayList<ServiceNumsInfo> infos, String feature) {
        ArrayList<ServiceNumsInfo> result = new ArrayList<>();
        if (infos == null) {
            return result;
        }
        for (ServiceNumsInfo info : infos) {
            if (info != null && TextUtils.equals(feature, info.feature)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The entry whose number is the stored one. Stored numbers carry a leading "+" that
     * phone_number does not.
     */
    private static ServiceNumsInfo findByNumber(ArrayList<ServiceNumsInfo> infos, String feature, String storedNumber) {
        if (infos == null || TextUtils.isEmpty(storedNumber)) {
            return null;
        }
        for (ServiceNumsInfo info : infos) {
            if (info != null && TextUtils.equals(feature, info.feature) && storedNumber.equals("+" + info.phone_number)) {
                return info;
            }
        }
        return null;
    }
}
