/*
 * Shows the signed-in phone number and subscription status read from MMKV preferences, and lets
 * the user log out or deactivate the account. Either action opens a confirmation dialog, then
 * sends a signed form POST on an RxJava io thread. The JSON reply is parsed with Gson and handled
 * on the main thread. A reply with ret "200" and status 1 signs out of Firebase, blanks the stored
 * login uid, area and number, posts an EventBus success event and closes the screen. A loading
 * state disables both action views from the start of a request until its reply or error is
 * handled, and an EventBus listener refreshes the subscription label.
 */
package call.recorder.callrecorder.modules.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.DeactivateInfo;
import call.recorder.callrecorder.dao.entity.DeactivateInfos;
import call.recorder.callrecorder.dao.entity.LogoutInfo;
import call.recorder.callrecorder.dao.entity.LogoutInfos;
import call.recorder.callrecorder.modules.event.DeactivateSuccessEvent;
import call.recorder.callrecorder.modules.event.LogoutSuccessEvent;
import call.recorder.callrecorder.modules.event.UpdateUserInfoEvent;
import call.recorder.callrecorder.network.ApiConfig;

import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.PhoneNumberHelper;
import call.recorder.callrecorder.util.AnalyticsLogger;

import com.cipher.CipherUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for both the logout row and the deactivate button, and onClick tells
 * them apart by view id.
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private View numberItem;
    private View subsStatusItem;
    private View logoutItem;
    private TextView numberTitle;
    private TextView subsStatusTitle;
    private TextView logoutTitle;
    private TextView numberValue;
    private TextView subsStatusValue;
    /**
     * Area code and number are loaded once in onCreate from preferences, as empty strings when
     * absent, and both confirmation dialogs reuse them as the request identity.
     */
    private String loginArea;
    private String loginNumber;
    private TextView deactivateButton;

    /**
     * Shown while a logout or deactivate request is running; only setLoadingState and
     * clearLoadingState change it.
     */
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and the findViewById calls below, which all
        // look up views inside it.
        setContentView(R.layout.activity_user_info);
        setupToolbar();
        // Registered early so UpdateUserInfoEvent posts update the subscription label while the
        // screen exists; unregisterEventBus in onDestroy undoes it.
        registerEventBus();

        // All three rows use one item layout with tv_title, tv_value_right, iv_logo and iv_choose
        // children, so each row is set up by showing or hiding those children; the number row
        // shows only its title and right-side value.
        numberItem = findViewById(R.id.item_number);
        numberTitle = numberItem.findViewById(R.id.tv_title);
        numberTitle.setText(getResources().getString(R.string.text_logout_num_title));
        numberValue = numberItem.findViewById(R.id.tv_value_right);
        View logo = numberItem.findViewById(R.id.iv_logo);
        logo.setVisibility(View.GONE);
        View choose = numberItem.findViewById(R.id.iv_choose);
        choose.setVisibility(View.GONE);
        numberValue.setVisibility(View.VISIBLE);

        subsStatusItem = findViewById(R.id.item_subs_status);
        subsStatusTitle = subsStatusItem.findViewById(R.id.tv_title);
        subsStatusTitle.setText(getResources().getString(R.string.text_logout_subs_status_title));
        subsStatusValue = subsStatusItem.findViewById(R.id.tv_value_right);
        // The flag defaults to false, so a missing preference shows the inactive text.
        boolean isSubs = MmkvPrefs.get("pref_subs_sstatus", false);
        if (isSubs) {
            subsStatusValue.setText(getResources().getString(R.string.text_active));
        } else {
            subsStatusValue.setText(getResources().getString(R.string.text_deactive));
        }
        View subsLogo = subsStatusItem.findViewById(R.id.iv_logo);
        subsLogo.setVisibility(View.GONE);
        View chooseS = subsStatusItem.findViewById(R.id.iv_choose);
        chooseS.setVisibility(View.GONE);
        subsStatusValue.setVisibility(View.VISIBLE);

        logoutItem = findViewById(R.id.item_logout);
        logoutTitle = logoutItem.findViewById(R.id.tv_title);
        View logoutLogo = logoutItem.findViewById(R.id.iv_logo);
        logoutLogo.setVisibility(View.GONE);
        View logoutChoose = logoutItem.findViewById(R.id.iv_choose);
        // Only the logout row keeps its iv_choose indicator and gets a click listener; the number
        // and status rows only display values.
        logoutChoose.setVisibility(View.VISIBLE);
        logoutTitle.setText(getResources().getString(R.string.text_logout_title));
        logoutItem.setOnClickListener(this);

        deactivateButton = findViewById(R.id.tv_deactivate);
        deactivateButton.setOnClickListener(this);

        // Missing preferences fall back to empty strings, which go unchanged into formatNumber
        // here and later into both network requests.
        loginArea = MmkvPrefs.get("pref_login_area", "");
        loginNumber = MmkvPrefs.get("pref_login_number", "");
        String format = PhoneNumberHelper.formatNumber(loginNumber, loginArea);
        numberValue.setText(format);

        loadingBar = findViewById(R.id.loading_pb);
        // Starts with the bar hidden and both action views clickable.
        clearLoadingState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the bus stops holding and delivering to this
        // activity once it is destroyed.
        unregisterEventBus();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Clears the built-in title so only the custom toolbar_title TextView shows the heading.
        toolbar.setTitle("");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.mine_logout_merge));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow finishes with result code 11 and an Intent with no extras,
                // for the calling activity to read.
                setResult(11, new Intent());
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The logout row and the deactivate button both arrive here; any other view id is ignored.
        int vid = v.getId();
        if (vid == R.id.item_logout) {
            showLogoutDialog();
        } else if (vid == R.id.tv_deactivate) {
            showDeactivateDialog();
        }
    }

    private void showLogoutDialog() {
        // Logs that the dialog was shown; logout_success is logged separately, only after the
        // server confirms.
        AnalyticsLogger.logEvent(this, "logout_show");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.logout_dialog, null);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView ok = dialogView.findViewById(R.id.ok);
        // The dialog uses a custom view with its own cancel and ok TextViews instead of builder
        // buttons, so each handler must dismiss the dialog itself.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Uses the area and number fields captured in onCreate, not a fresh read of
                // preferences.
                logout(loginArea, loginNumber);
            }
        });
    }

    private void showDeactivateDialog() {
        AnalyticsLogger.logEvent(this, "deactivate_account_show");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.deactivate_account_dialog, null);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView ok = dialogView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Follows the same path as logout except for the endpoint, parsed types, analytics
                // name, toast text and posted event.
                deactivateAccount(loginArea, loginNumber);
            }
        });
    }

    /**
     * setLoadingState runs first, on the calling main thread. Both subscriber consumers below
     * clear it again on every path, including the status 1 path just before it finishes the
     * activity.
     */
    private void logout(String area, String phoneNumber) {
        setLoadingState();
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // Request signatures are derived from the native cipher key
                String timestamp = System.currentTimeMillis() + "";
                // With area "44", number "7700" and timestamp "1000", Randkey hashes "4477001000"
                // followed by the cipher key, so it changes with the clock. md5 hashes "44447700"
                // plus the key, so it stays the same for a given login.
                String randkey = DurationFormatter.md5(area + phoneNumber + timestamp + CipherUtils.getCipherKeyFromJNI());
                String md5 = DurationFormatter.md5(area + area + phoneNumber + CipherUtils.getCipherKeyFromJNI());

                // The uid form field and the Uid header both carry area joined to number, "447700"
                // in the example above.
                FormBody formBody = new FormBody.Builder()
                        .add("area", area)
                        .add("uid", area + phoneNumber)
                        .add("md5", md5)
                        .build();

                Request request = new Request.Builder()
                        .url(ApiConfig.logOutUrl)
                        .post(formBody)
                        .addHeader("Uid", area + phoneNumber)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randkey)
                        .build();

                // Each request builds its own pool and client: up to 20 idle connections kept for
                // 20 minutes, 30-second connect and read timeouts, and OkHttp retrying on
                // connection failure.
                ConnectionPool pool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);

                OkHttpClient okHttpClient = new OkHttpClient()
                        .newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                // execute blocks the thread. That works here because subscribeOn(Schedulers.io())
                // below runs this whole create block on an io thread. An IOException thrown here
                // reaches the Throwable consumer.
                Response response = okHttpClient.newCall(request).execute();
                emitter.onNext(response);
            }
        }).map(new Function<Response, LogoutInfos>() {
            @Override
            public LogoutInfos apply(Response response) throws Exception {
                // Still on the io thread, because this map comes before the first observeOn.
                AppLog.logErrorMessage("logout:  ---> user info apply: " + (response != null ? response.toString() : null));
                // RxJava 2 turns a null returned from map into a NullPointerException. So a
                // non-2xx status or a missing body ends in the Throwable consumer, as does a Gson
                // parse failure.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // string() reads the whole body into memory, and OkHttp allows the body to
                        // be consumed only once.
                        String detailText = body.string();
                        AppLog.logErrorMessage("logout:  ---> user info apply: " + detailText);
                        Gson gson = new Gson();
                        LogoutInfos infos = gson.fromJson(detailText, LogoutInfos.class);
                        return infos;
                    }
                } else {
                    response.close();
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<LogoutInfos>() {
            // Empty hook, so each value reaches the subscriber unchanged.
            @Override
            public void accept(LogoutInfos logoutInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LogoutInfos>() {
            // Runs on the main thread because of the observeOn before subscribe, so it may update
            // views and finish the activity.
            @Override
            public void accept(LogoutInfos logoutInfos) throws Exception {
                AppLog.logErrorMessage("logout: ---> user info accept2: " + (logoutInfos != null ? logoutInfos.toString() : null));
                // ret is compared as the string "200". Any other value only clears the loading
                // state, leaving the stored login intact and the screen open.
                if (logoutInfos != null && logoutInfos.getRet().equals("200")) {
                    JsonObject result = logoutInfos.getResult();
                    Gson gson = new Gson();
                    // The nested result object is parsed a second time, into LogoutInfo, to read
                    // its status field.
                    LogoutInfo info = gson.fromJson(result, LogoutInfo.class);
                    // Loading is cleared before the status check, so the screen becomes usable
                    // again when ret is 200 but status is not 1.
                    clearLoadingState();
                    if (info.status==1){
                        if (FirebaseAuth.getInstance()!=null){
                            FirebaseAuth.getInstance().signOut();
                        }
                        // Blank strings mark the user as logged out rather than removed keys;
                        // onCreate's empty-string defaults read them back the same way.
                        MmkvPrefs.put("pref_login_uid", "");
                        MmkvPrefs.put("pref_login_area", "");
                        MmkvPrefs.put("pref_login_number", "");
                        AnalyticsLogger.logEvent(UserInfoActivity.this, "logout_success");
                        ToastCompat.makeText(UserInfoActivity.this, getResources().getString(R.string.text_logout_succeed), 0).show();
                        // Posted before finish so other subscribers can react; this activity stays
                        // registered until onDestroy runs.
                        EventBus.getDefault().post(new LogoutSuccessEvent());
                        finish();
                    }
                } else {
                    clearLoadingState();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Handles failures from execute, parse errors, and the null result from map, and
                // clears the loading state each time.
                AppLog.logErrorMessage("logout: Throwable: " + (throwable != null ? throwable.getMessage() : null));
                clearLoadingState();
            }
        });
    }

    /**
     * The signature, form fields, headers and client settings match logout exactly, so a change to
     * request signing must be made in both methods.
     */
    private void deactivateAccount(String area, String phoneNumber) {
        setLoadingState();
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // Request signatures are derived from the native cipher key
                String timestamp = System.currentTimeMillis() + "";
                String randkey = DurationFormatter.md5(area + phoneNumber + timestamp + CipherUtils.getCipherKeyFromJNI());
                String md5 = DurationFormatter.md5(area + area + phoneNumber + CipherUtils.getCipherKeyFromJNI());

                FormBody formBody = new FormBody.Builder()
                        .add("area", area)
                        .add("uid", area + phoneNumber)
                        .add("md5", md5)
                        .build();

                Request request = new Request.Builder()
                        .url(ApiConfig.deactivateAccountUrl)
                        .post(formBody)
                        .addHeader("Uid", area + phoneNumber)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randkey)
                        .build();

                ConnectionPool pool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);

                OkHttpClient okHttpClient = new OkHttpClient()
                        .newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                emitter.onNext(response);
            }
        }).map(new Function<Response, DeactivateInfos>() {
            @Override
            public DeactivateInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("deactivateAccountApi:  ---> user info apply: " + (response != null ? response.toString() : null));
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String detailText = body.string();
                        AppLog.logErrorMessage("deactivateAccountApi:  ---> user info apply: " + detailText);
                        Gson gson = new Gson();
                        DeactivateInfos infos = gson.fromJson(detailText, DeactivateInfos.class);
                        return infos;
                    }
                } else {
                    response.close();
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<DeactivateInfos>() {
            @Override
            public void accept(DeactivateInfos deactivateInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeactivateInfos>() {
            @Override
            public void accept(DeactivateInfos deactivateInfos) throws Exception {
                AppLog.logErrorMessage("deactivateAccountApi: ---> user info accept2: " + (deactivateInfos != null ? deactivateInfos.toString() : null));
                // Same rule as logout: any ret other than "200" only clears the loading state.
                if (deactivateInfos != null && deactivateInfos.getRet().equals("200")) {
                    JsonObject result = deactivateInfos.getResult();
                    Gson gson = new Gson();
                    DeactivateInfo info = gson.fromJson(result, DeactivateInfo.class);
                    clearLoadingState();
                    // A status other than 1 leaves the account data in place and the screen open,
                    // with loading already cleared above.
                    if (info.status==1){
                        if (FirebaseAuth.getInstance()!=null){
                            FirebaseAuth.getInstance().signOut();
                        }
                        MmkvPrefs.put("pref_login_uid", "");
                        MmkvPrefs.put("pref_login_area", "");
                        MmkvPrefs.put("pref_login_number", "");
                        AnalyticsLogger.logEvent(UserInfoActivity.this, "deactivate_account_success");
                        ToastCompat.makeText(UserInfoActivity.this, getResources().getString(R.string.text_deactivate_succeed), 0).show();
                        // Posts DeactivateSuccessEvent rather than LogoutSuccessEvent, so
                        // listeners can tell account removal from a plain logout, even though
                        // local state is cleared the same way.
                        EventBus.getDefault().post(new DeactivateSuccessEvent());
                        finish();
                    }
                } else {
                    clearLoadingState();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Handles failures from execute, parse errors, and the null result from map, then
                // re-enables the action views.
                AppLog.logErrorMessage("deactivateAccountApi: Throwable: " + (throwable != null ? throwable.getMessage() : null));
                clearLoadingState();
            }
        });
    }

    /**
     * Disabling clicks on both action views stops a second logout or deactivate request from
     * starting through them while one is running.
     */
    private void setLoadingState() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (logoutItem != null) {
            logoutItem.setClickable(false);
        }
        if (deactivateButton != null) {
            deactivateButton.setClickable(false);
        }
    }

    /**
     * Undoes setLoadingState; called at the end of onCreate and from every consumer of the two
     * requests.
     */
    private void clearLoadingState() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (logoutItem != null) {
            logoutItem.setClickable(true);
        }
        if (deactivateButton != null) {
            deactivateButton.setClickable(true);
        }
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // Checked first so calling this without a prior registration does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread for each UpdateUserInfoEvent. It re-reads the flag from
     * preferences instead of the event, with the same false default as onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // Skips the update if the label view has not been assigned.
        if (subsStatusValue!=null){
            boolean isSubs = MmkvPrefs.get("pref_subs_sstatus", false);
            if (isSubs) {
                subsStatusValue.setText(getResources().getString(R.string.text_active));
            } else {
                subsStatusValue.setText(getResources().getString(R.string.text_deactive));
            }
        }
    }
}
