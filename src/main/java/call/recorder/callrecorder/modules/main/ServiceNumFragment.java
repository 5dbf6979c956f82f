/*
 * Shows one page of service numbers for a single call direction, incoming or outgoing, and lets
 * the user pick one. The owner creates the page through newInstance, which stores the direction in
 * the arguments. onCreate reads the direction back and loads the saved number for it, and
 * onCreateView builds the list and the header row for the current choice. Data comes in from
 * outside through setServiceNums and setSelectedInfo, which may run before or after the views
 * exist, so both keep their values in fields and touch views only when those views are present.
 * Tapping a row opens a confirmation dialog whose OK button saves the number to MmkvPrefs and
 * updates the list and the header.
 */
package call.recorder.callrecorder.modules.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfo;
import call.recorder.callrecorder.modules.audiolist.ServiceNumAdapter;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServiceNumFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Starts empty and is the same list handed to the adapter in initViews; setServiceNums refills
     * it in place rather than replacing it.
     */
    private ArrayList<ServiceNumsInfo> serviceNums = new ArrayList<>();
    private ServiceNumsInfo selectedInfo;
    /**
     * Null when the fragment was created without arguments; then neither saved number is loaded,
     * and initViews shows the outgoing tip text.
     */
    private ServiceNumActivity.CallDirection pageType;
    private ServiceNumAdapter adapter;

    private ListView listView;
    private TextView logoView;
    private TextView titleView;
    private TextView contentView;
    private ImageView statusView;
    private TextView tipView;
    /**
     * The adapter compares this with each row to mark the selected one; the OK button stores
     * values as '+' plus the raw phone_number.
     */
    private String serviceNum;

    public ServiceNumFragment() {
    }

    public static ServiceNumFragment newInstance(ServiceNumActivity.CallDirection pageType) {
        ServiceNumFragment fragment = new ServiceNumFragment();
        Bundle args = new Bundle();
        args.putSerializable("current_page", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageType = (ServiceNumActivity.CallDirection) args.getSerializable("current_page");
        }
        // Each direction has its own preference key and its own ApiConfig default for when nothing
        // has been saved yet.
        if (pageType == ServiceNumActivity.CallDirection.INCOMING) {
            serviceNum = MmkvPrefs.get("pref_incoming_service_num", ApiConfig.backupServicePhoneNumber);
        } else if (pageType == ServiceNumActivity.CallDirection.OUTGOING) {
            serviceNum = MmkvPrefs.get("pref_outgoing_service_num", ApiConfig.servicePhoneNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_num_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter's items, which are the region-sorted list, so the dialog
        // receives the tapped entry.
        ServiceNumsInfo info = (ServiceNumsInfo) adapter.getItem(i);
        showConfirmDialog(info);
    }

    private void initViews(View view) {
        tipView = view.findViewById(R.id.tv_service_num_tip);
        if (pageType == ServiceNumActivity.CallDirection.INCOMING) {
            tipView.setText(getString(R.string.text_incoming_service_num_tip));
        } else {
            tipView.setText(getString(R.string.text_outgoing_service_num_tip));
        }
        View numView = view.findViewById(R.id.num_layout);
        logoView = numView.findViewById(R.id.tv_logo);
        titleView = numView.findViewById(R.id.tv_title);
        contentView = numView.findViewById(R.id.tv_content);
        statusView = numView.findViewById(R.id.iv_status);
        // setSelectedInfo may have run before the views existed. The raw phone_number set here is
        // replaced by the formatted string when refreshSelected runs at the end of this method.
        if (selectedInfo != null) {
            logoView.setText(selectedInfo.flag);
            titleView.setText(selectedInfo.region);
            contentView.setText(selectedInfo.phone_number);
        }
        listView = view.findViewById(R.id.listview);
        adapter = new ServiceNumAdapter(getActivity());
        adapter.setItems(serviceNums);
        adapter.setSelectedPhone(serviceNum);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshSelected();
    }

    public void setServiceNums(ArrayList<ServiceNumsInfo> serviceNums) {
        if (this.serviceNums == null) {
            this.serviceNums = new ArrayList<>();
        }
        this.serviceNums.clear();
        if (serviceNums != null) {
            this.serviceNums.addAll(serviceNums);
        }
        // Orders rows by the upper-cased first letter of region, and an empty or null region
        // counts as a space, so it sorts ahead of letters. Only on a tie with both regions
        // non-null does a full, case-sensitive compareTo decide. Example: 'brazil' against
        // 'Argentina' gives 'B' - 'A' = 1, so Argentina comes first.
        Collections.sort(this.serviceNums, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareRegions((ServiceNumsInfo) o1, (ServiceNumsInfo) o2);
            }

            public int compareRegions(ServiceNumsInfo n1, ServiceNumsInfo n2) {
                char c1 = TextUtils.isEmpty(n1.region) ? ' ' : n1.region.charAt(0);
                char c2 = TextUtils.isEmpty(n2.region) ? ' ' : n2.region.charAt(0);
                int distance = Character.toUpperCase(c1) - Character.toUpperCase(c2);
                if (distance == 0 && n1.region != null && n2.region != null) {
                    distance = n1.region.compareTo(n2.region);
                }
                return distance;
            }
        });
        // Before onCreateView the adapter is still null; initViews later hands it this list.
        if (adapter != null) {
            adapter.setItems(this.serviceNums);
        }
    }

    public void setSelectedInfo(ServiceNumsInfo info) {
        this.selectedInfo = info;
        refreshSelected();
    }

    private void refreshSelected() {
        if (selectedInfo == null) {
            return;
        }
        // Each view is checked because this can run from setSelectedInfo before onCreateView has
        // found the views.
        if (logoView != null) {
            logoView.setText(selectedInfo.flag);
        }
        if (titleView != null) {
            titleView.setText(selectedInfo.region);
        }
        if (contentView != null) {
            String phoneStr = PhoneNumberHelper.formatServiceNumber(selectedInfo);
            // Only the outgoing page keeps the formatted string in preferences, under its own key
            // next to the raw number.
            if (pageType == ServiceNumActivity.CallDirection.OUTGOING) {
                MmkvPrefs.put("pref_format_outgoing_service_num", phoneStr);
            }
            contentView.setText(phoneStr);
        }
    }

    private void showConfirmDialog(ServiceNumsInfo serviceNumsInfo) {
        if (serviceNumsInfo == null) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.selected_service_num_confirm_dialog, null);
        TextView titleTV = dialogView.findViewById(R.id.title);
        TextView okTV = dialogView.findViewById(R.id.ok);
        TextView cancelTV = dialogView.findViewById(R.id.cancel);
        titleTV.setText(getString(R.string.text_service_num_dlg_title, serviceNumsInfo.region));
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        // A tap outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ServiceNumActivity.CallDirection.OUTGOING == pageType) {
                    // Numbers are stored with a leading '+'. The outgoing choice is written under
                    // two keys and the incoming one under one key.
                    MmkvPrefs.put("pref_outgoing_service_num", "+" + serviceNumsInfo.phone_number);
                    MmkvPrefs.put("pref_local_service_num", "+" + serviceNumsInfo.phone_number);
                } else if (ServiceNumActivity.CallDirection.INCOMING == pageType) {
                    MmkvPrefs.put("pref_incoming_service_num", "+" + serviceNumsInfo.phone_number);
                }
                if (adapter != null) {
                    // Uses the same '+' form as the saved preference, which matches what onCreate
                    // reads back from that key.
                    adapter.setSelectedPhone("+" + serviceNumsInfo.phone_number);
                    adapter.notifyDataSetChanged();
                }
                // Updates the header row; on the outgoing page this also saves the formatted
                // number.
                setSelectedInfo(serviceNumsInfo);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AnalyticsLogger.logEvent(activity, "service_number_changed");
                }
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only while the fragment has a host activity that is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }
}
