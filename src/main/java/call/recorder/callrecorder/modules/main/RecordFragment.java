/*
 * Gates the record button through a chain of checks: an active subscription, then a logged-in user
 * id, then runtime permissions, then an optional dial-tips dialog, and finally a call to the
 * service number. Subscription state comes from BillingHelper through onPurchasesUpdated, which
 * writes or clears the MmkvPrefs subscription keys that the click handler and the banner read.
 * Permission results go from onRequestPermissionsResult through PermissionHelper2 into
 * onPermissionsGranted or onPermissionsDenied. Those log analytics and, on permanent denial, set
 * flags that send later clicks to app settings instead of the system prompt. Most state shared
 * between these paths lives in MmkvPrefs keys rather than in fields.
 */
package call.recorder.callrecorder.modules.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.BillingHelper;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.floatview.AdManager;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.event.PurchaseUpdateSucceedEvent;
import call.recorder.callrecorder.modules.guide.BootGuideActivity;
import call.recorder.callrecorder.modules.guide.MergeOutgoingTipsActivity;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.network.ServiceAccountManager;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.PermissionHelper2;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.cipher.CipherHelper;
import com.cipher.CipherUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends Fragment implements BillingHelper.BillingListener, PermissionHelper2.PermissionCallback {

    private ImageView btnCall;
    private BillingHelper billingHelper;
    /**
     * Set true when any purchase in a non-empty update matches one of the four known product ids.
     * It is set false only when the update list is null or empty, so a non-empty list with no
     * match leaves the previous value.
     */
    private boolean subscribed;
    /**
     * Product id of the last matching purchase in the most recent update; stays empty until a
     * match is seen.
     */
    private String subsProductId = "";
    /**
     * Last matching Purchase, kept so its order id, token and time can be stored and uploaded
     * after the loop.
     */
    private Purchase purchase;
    private RelativeLayout subsTipsLayout;
    private LottieAnimationView animationView;
    private LinearLayout whatLayout;
    private TextView tvWhat;

    public RecordFragment() {
    }

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onPrepareOptionsMenu, which
        // both clear the menu so this page shows no items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, container, false);
        btnCall = rootView.findViewById(R.id.btn_call);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click ever hides the gesture-guide animation and stores the flag, so
                // onCreateView will not play the guide again.
                if (!MmkvPrefs.get("pref_is_dial_btn_clicked", false)) {
                    MmkvPrefs.put("pref_is_dial_btn_clicked", true);
                    if (animationView != null) {
                        animationView.setVisibility(View.GONE);
                    }
                }
                // The flag is written before this check, so the guide is dismissed even if the
                // fragment is already detached.
                if (getActivity() == null) return;
                AnalyticsLogger.logEvent(getActivity(), "record_button_click");

                // An empty subscription content key means no matching purchase was recorded by
                // onPurchasesUpdated, so the user is sent to the subscription screen tagged as a
                // passive entry.
                if (TextUtils.isEmpty((MmkvPrefs.get("pref_crp_subs_content", "")))) {
                    AnalyticsLogger.logEvent(getActivity(), "subs_record_button_click");
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    intent.putExtra("from", "passive");
                    startActivity(intent);
                } else {
                    // Login is required next; the uid stored here is also what dialServiceNumber
                    // encrypts into its analytics event.
                    if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                        AnalyticsLogger.logEvent(getActivity(), "click_dial_login_show");
                        DurationFormatter.startLogin(getActivity());
                    } else {
                        if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.allPermissions)) {
                            AnalyticsLogger.logEvent(getActivity(), "grant_to_record_click_inapp");
                            // These flags are set only in onPermissionsDenied after a permanent
                            // denial. If either is set, the user is sent to the app settings
                            // screen instead of being asked again.
                            boolean storageDenied = MmkvPrefs.get("boolean_storage_denied", false);
                            boolean callDenied = MmkvPrefs.get("boolean_call_denied", false);
                            if (storageDenied || callDenied) {
                                PermissionHelper2.openAppSettings(getActivity());
                            } else {
                                // Request code 103 is the only code onPermissionsGranted acts on.
                                PermissionHelper2.requestPermissions(RecordFragment.this, 103, PermissionGroups.allPermissions);
                                // Chooses which prompt event to log from the grant state read
                                // here. If only phone is held, storage is being asked for. If only
                                // storage is held, phone is being asked for. Any other case counts
                                // as asking for both.
                                if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions)
                                        && (PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions))) {
                                    AnalyticsLogger.logEvent(getActivity(), "permission_storage_show_in");
                                } else if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)
                                        && (PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions))) {
                                    AnalyticsLogger.logEvent(getActivity(), "permission_phone_show_in");
                                } else {
                                    AnalyticsLogger.logEvent(getActivity(), "permission_record_show_in");
                                }
                            }
                        } else {
                            // The tips counter allows the dialog at most three times from this
                            // path. Counts 0 and 1 show it and increment. At count 2 the show flag
                            // is turned off, the count becomes 3, and the dialog shows once more.
                            // Later clicks dial directly. The dialog's checkbox can turn it off
                            // sooner.
                            if (MmkvPrefs.get("pref_is_dial_tips_show", true)) {
                                if (MmkvPrefs.get("pref_dial_tips_show_times", 0) == 2) {
                                    MmkvPrefs.put("pref_is_dial_tips_show", false);
                                }
                                MmkvPrefs.put("pref_dial_tips_show_times", MmkvPrefs.get("pref_dial_tips_show_times", 0) + 1);
                                showDialTipsDialog();
                            } else {
                                dialServiceNumber();
                            }
                        }
                    }
                }
            }
        });
        subsTipsLayout = rootView.findViewById(R.id.subs_tips_layout);
        subsTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getActivity(), "subs_banner_button_click");
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                startActivity(intent);
            }
        });

        // The banner starts hidden in the layout and is shown only for non-subscribers.
        // onPurchasesUpdated hides it again when a subscription is found.
        if (TextUtils.isEmpty((MmkvPrefs.get("pref_crp_subs_content", "")))) {
            subsTipsLayout.setVisibility(View.VISIBLE);
        }

        // Passes this fragment as the listener, so purchase results come back through
        // onPurchasesUpdated. The helper is released in onDestroy.
        billingHelper = new BillingHelper(getActivity(), this);
        animationView = rootView.findViewById(R.id.lottie_animation_view);

        // Plays the gesture guide only until the record button has been clicked once, matching the
        // flag written in the click handler.
        if (!MmkvPrefs.get("pref_is_dial_btn_clicked", false)) {
            animationView.setAnimation("dial_gesture_guide.json");
            animationView.setImageAssetsFolder("dial_gesture_guide_images");
            animationView.playAnimation();
            animationView.setVisibility(View.VISIBLE);
        }

        tvWhat = rootView.findViewById(R.id.tv_what);
        // Replaces the paint flags with underline only, then turns anti-aliasing back on.
        tvWhat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvWhat.getPaint().setAntiAlias(true);

        whatLayout = rootView.findViewById(R.id.what_layout);
        whatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), BootGuideActivity.class);
                intent.putExtra("from", "howtouse");
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks guard against onDestroy running without onCreateView having set these
        // fields.
        if (billingHelper != null) billingHelper.release();
        if (animationView != null) {
            animationView.removeAllAnimatorListeners();
            animationView.cancelAnimation();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper2 splits the result into granted and denied lists and calls back
        // onPermissionsGranted and onPermissionsDenied on this fragment.
        PermissionHelper2.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (getActivity() == null) return;

        if (requestCode == 103) {
            // Storage is checked with PermissionHelper's own group, not PermissionGroups, before
            // existing recordings are migrated.
            if (PermissionHelper.hasPermissions(getActivity(), PermissionHelper.storagePermissions)) {
                StoragePaths.migrateStorage(getActivity());
            }

            // With every permission now held, this runs the same three-show tips counting as the
            // click handler. If the tips are turned off, nothing is dialed; the user must click
            // again.
            if (PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.allPermissions)) {
                AnalyticsLogger.logEvent(getActivity(), "permission_record_got_in");
                if (MmkvPrefs.get("pref_is_dial_tips_show", true)) {
                    if (MmkvPrefs.get("pref_dial_tips_show_times", 0) == 2) {
                        MmkvPrefs.put("pref_is_dial_tips_show", false);
                    }
                    MmkvPrefs.put("pref_dial_tips_show_times", MmkvPrefs.get("pref_dial_tips_show_times", 0) + 1);
                    showDialTipsDialog();
                }
            } else {
                // Each group's first entry stands for the whole group when checking what was
                // granted in this request. The event fires only if the whole group is now held.
                if (perms.contains(PermissionGroups.storagePermissions[0])
                        && PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions)) {
                    AnalyticsLogger.logEvent(getActivity(), "permission_storage_got_in");
                }

                if (perms.contains(PermissionGroups.phonePermissions[0])
                        && PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)) {
                    AnalyticsLogger.logEvent(getActivity(), "permission_phone_got_in");
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (getActivity() == null) return;

        // If both groups are still missing, one combined failure is logged. Otherwise at most one
        // group-specific failure is logged, and storage is checked first.
        if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions)
                && !PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)) {
            AnalyticsLogger.logEvent(getActivity(), "permission_record_failed_in");
        } else {
            if (perms.contains(PermissionGroups.storagePermissions[0])
                    && !PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions)) {
                AnalyticsLogger.logEvent(getActivity(), "permission_storage_failed_in");
            } else if (perms.contains(PermissionGroups.phonePermissions[0])
                    && !PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)) {
                AnalyticsLogger.logEvent(getActivity(), "permission_phone_failed_in");
            }
        }

        // After a permanent denial, each still-missing group gets its sticky flag, which the click
        // handler reads to route to app settings. Failure events may be logged a second time here.
        if (PermissionHelper2.somePermissionPermanentlyDenied(this, perms)) {
            if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions)) {
                MmkvPrefs.put("boolean_storage_denied", true);
                AnalyticsLogger.logEvent(getActivity(), "permission_storage_failed_in");
            }

            if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)) {
                MmkvPrefs.put("boolean_call_denied", true);
                AnalyticsLogger.logEvent(getActivity(), "permission_phone_failed_in");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) return;
        // Request code 16061 logs each permission group now held. The combined event fires only
        // when every permission is present.
        if (requestCode == 16061) {
            if (PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.storagePermissions)) {
                AnalyticsLogger.logEvent(getActivity(), "permission_storage_got_in");
            }
            if (PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)) {
                AnalyticsLogger.logEvent(getActivity(), "permission_phone_got_in");
            }
            if (PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.allPermissions)) {
                AnalyticsLogger.logEvent(getActivity(), "permission_record_got_in");
            }
        } else if (requestCode == 1000) {
            // Request code 1000 shows the floating view only when both overlay and call checks
            // pass after returning.
            if (AdManager.isOverlayAllowed(getActivity())
                    && DurationFormatter.isCallAllowed((Context) getActivity())) {
                AdManager.getInstance(getActivity()).showFloatView(getActivity());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onBillingError(int responseCode) {
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Only the first SKU of each purchase is compared, and a purchase with no SKUs gives an
        // empty id that matches nothing. Each match overwrites the previous one and is
        // acknowledged, so with several matches the last one in list order wins.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase p : purchases) {
                String productId = "";
                ArrayList<String> sku = p.getSkus();
                if (sku.size() > 0) {
                    productId = sku.get(0);
                }
                if (productId.equals("crp_1_week")
                        || productId.equals("crp_1_year")
                        || productId.equals("acr_1_week")
                        || productId.equals("acr_one_week206")) {
                    subscribed = true;
                    subsProductId = productId;
                    purchase = p;
                    billingHelper.acknowledgePurchase(p);
                }
            }

        } else {
            subscribed = false;
        }

        final FragmentActivity activity = getActivity();

        // The fields above are already updated when the fragment is detached, but no prefs are
        // written and nothing else happens.
        if (activity == null) return;

        AdConfig.setMergeUser(activity, subscribed);

        if (subscribed) {
            // Storing the product id makes the click handler and the banner check treat the user
            // as subscribed on later views.
            MmkvPrefs.put("pref_crp_subs_content", subsProductId);

            //上传订阅信息至服务器

            if (purchase != null) {
                MmkvPrefs.put("pref_subs_order_id", purchase.getOrderId());
                MmkvPrefs.put("pref_subs_product_id", subsProductId);
                MmkvPrefs.put("pref_subs_purchase_token", purchase.getPurchaseToken());
                MmkvPrefs.put("pref_subs_purchase_time", purchase.getPurchaseTime());
                // The order data is saved locally before the upload; dialServiceNumber later reads
                // the stored order id.
                ServiceAccountManager.getInstance(activity).uploadSubsInfo2(purchase, "open_app");
            }

            EventBus.getDefault().post(new PurchaseUpdateSucceedEvent());
            if (subsTipsLayout != null) subsTipsLayout.setVisibility(View.GONE);
            AnalyticsLogger.logEvent(activity, "merge_subs_active");

            // This tracker runs once per install state through PreferenceStore. Only the yearly
            // and acr_one_week206 products log an event; other matches set the flag silently.
            if (!(boolean) PreferenceStore.getValue(activity, "pref_is_subs_tracker_done", false)) {
                PreferenceStore.putValue(activity, "pref_is_subs_tracker_done", true);
                if (subsProductId.equals("crp_1_year")) {
                    AnalyticsLogger.logEvent(activity, "subs_yearly_succeed");
                } else if (subsProductId.equals("acr_one_week206")) {
                    AnalyticsLogger.logEvent(activity, "subs_1week_succeed");
                }
            }

            // The guide opens whenever its PreferenceStore flag is false. This method never sets
            // that flag, so it may open on every matching update until something else sets it.
            if (!(boolean) PreferenceStore.getValue(activity, "pref_is_show_guide_page", false)) {
                Intent intent = new Intent(activity, BootGuideActivity.class);
                intent.putExtra("from", "guide");
                startActivity(intent);
            }
        } else {//没有订阅item
            // Without a subscription, every stored subscription key is reset. An empty content key
            // sends the next record click to the subscription screen.
            MmkvPrefs.put("pref_crp_subs_content", "");
            //清空本地保存的订阅信息
            MmkvPrefs.put("pref_subs_order_id", "");
            MmkvPrefs.put("pref_subs_product_id", "");
            MmkvPrefs.put("pref_subs_purchase_token", "");
            MmkvPrefs.put("pref_subs_purchase_time", 0L);

        }

        // Runs on both branches, after the prefs have been updated.
        DurationFormatter.refreshState(activity);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing here, and again in onPrepareOptionsMenu, removes any items added by the host
        // activity or by super.
        menu.clear();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a bottom-aligned, full-width dialog whose confirm text shows the service number. The
     * stored local number is used when present, otherwise ApiConfig's default number. Window
     * attributes are changed after show().
     */
    private void showDialTipsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.BottomDialogStyle);
        View layout = View.inflate(getActivity(), R.layout.dial_check_dialog_layout, null);
        dialog.setView(layout);

        ImageView ivClose = layout.findViewById(R.id.iv_close);
        TextView tvSubmit = layout.findViewById(R.id.tv_submit);
        CheckBox checkBox = layout.findViewById(R.id.cb_selected);
        String serviceNum = MmkvPrefs.get("pref_local_service_num", ApiConfig.servicePhoneNumber);
        tvSubmit.setText(getResources().getString(R.string.text_call) + " " + serviceNum);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Ticking the checkbox before either button turns the tips off, so later clicks
                // dial directly.
                if (checkBox != null && checkBox.isChecked()) {
                    MmkvPrefs.put("pref_is_dial_tips_show", false);
                }

                // The first confirm ever opens the outgoing-merge tips screen instead of dialing.
                // Only later confirms call the service number.
                if (!MmkvPrefs.get("pref_is_outgoing_merge_tips_show", false)) {
                    MmkvPrefs.put("pref_is_outgoing_merge_tips_show", true);
                    startActivity(new Intent(getActivity(), MergeOutgoingTipsActivity.class));
                } else {
                    dialServiceNumber();
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (checkBox != null && checkBox.isChecked()) {
                    MmkvPrefs.put("pref_is_dial_tips_show", false);
                }
            }
        });
    }

    /**
     * Logs an analytics event with an encrypted identifier, then dials the service number and
     * increments a dial counter; does nothing when detached.
     */
    private void dialServiceNumber() {
        if (getActivity() != null) {
            String uid = MmkvPrefs.get("pref_login_uid", "");
            String orderId = MmkvPrefs.get("pref_subs_order_id", "");
            //根据orderId和uid上传自定义日志
            Bundle b = new Bundle();
            if (!TextUtils.isEmpty(orderId)) {
                // The order id is split on literal dots, and the second piece is used. For example
                // "X.Y.Z" gives "Y", so the description is encrypt(uid) + "." + encrypt("Y"). An
                // empty order id or one without a dot gives encrypt(uid) + "." instead.
                String[] s = orderId.split("\\.");
                if (s.length > 1) {
                    b.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + "." + CipherHelper.encrypt(s[1], CipherUtils.getCipherKeyFromJNI()));

                    // The timestamp is the current epoch time in milliseconds, sent as a string,
                    // and it is added in every branch.
                    b.putString("timestamp", System.currentTimeMillis() + "");
                } else {
                    b.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                    b.putString("timestamp", System.currentTimeMillis() + "");
                }

            } else {
                b.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                b.putString("timestamp", System.currentTimeMillis() + "");
            }

            AnalyticsLogger.logEvent(getActivity(), "click_dial_button_call", b);

            // Dials the same number shown in the tips dialog: the stored local number, otherwise
            // ApiConfig's default.
            DurationFormatter.dialNumber(MmkvPrefs.get("pref_local_service_num", ApiConfig.servicePhoneNumber), getActivity());
            MmkvPrefs.put("pref_dial_service_num_times", MmkvPrefs.get("pref_dial_service_num_times", 0) + 1);
        }

    }
}
