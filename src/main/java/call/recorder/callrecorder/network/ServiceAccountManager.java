/*
 * Talks to the subscription backend over OkHttp in three ways: it posts a Play purchase, binds the
 * stored order to the signed-in phone account, and fetches the account status. Each public call
 * reads login and order values from MmkvPrefs and signs its request with MD5 digests that mix in a
 * key supplied by JNI. The blocking HTTP call runs on the RxJava IO scheduler, and the parsed JSON
 * is handled on the main thread. An upload whose subscription uid comes back as "-1" chains into
 * the bind call. A failed upload or bind re-enters itself through retry helpers that share
 * per-instance counters, and results leave as analytics events, EventBus events and preference
 * writes.
 */
package call.recorder.callrecorder.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.ServiceUserInfo;
import call.recorder.callrecorder.dao.entity.ServiceUserInfos;
import call.recorder.callrecorder.dao.entity.SubscriptionInfoForAcr;
import call.recorder.callrecorder.dao.entity.SubscriptionInfosForAcr;
import call.recorder.callrecorder.modules.event.LoginApiFailedEvent;
import call.recorder.callrecorder.modules.event.LoginApiSucceedEvent;
import call.recorder.callrecorder.modules.event.UpdateUserInfoEvent;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.SslTrustManager;
import call.recorder.callrecorder.util.SystemInfoReporter;

import com.android.billingclient.api.Purchase;
import com.cipher.CipherHelper;
import com.cipher.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * A process-wide singleton whose only state is the application context and the two retry counters.
 * The retry helpers and the counter resets run only inside consumers that observe on the main
 * thread, so the counters are changed on that thread alone and are shared by every call in flight.
 */
public class ServiceAccountManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile ServiceAccountManager instance;
    /**
     * Holds the application context; each public method refills it from CallRecorderApplication if
     * it is null before doing any work.
     */
    private Context context;
    /**
     * Number of re-uploads made since the last successful upload or since retries ran out; it
     * stays between 0 and 3.
     */
    private int uploadRetryCount = 0;
    /**
     * Number of bind retries made since the last successful bind or since retries ran out; it
     * stays between 0 and 3.
     */
    private int bindRetryCount = 0;

    private ServiceAccountManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context wins and later arguments are ignored. Storing
     * getApplicationContext keeps a passed-in Activity from being held by the singleton.
     */
    public static ServiceAccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceAccountManager.class) {
                if (instance == null) {
                    instance = new ServiceAccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Posts one purchase to subscribeUrl. It returns without logging or retrying when the purchase
     * is null, no context is available or the network is down. The source string is only handed on
     * to the retry and to bindOrderInfo2.
     */
    public void uploadSubsInfo2(final Purchase purchase, final String source) {
        if (purchase == null) {
            return;
        }
        if (this.context == null) {
            this.context = CallRecorderApplication.getInstance();
        }
        if (this.context == null) {
            AppLog.logErrorMessage("uploadSubsInfo() -------->  mContext = " + this.context);
            return;
        }

        if (!CommonUtils.isNetworkAvailable(this.context)) {
            return;
        }

        AnalyticsLogger.logEvent(context, "start_upload_order");

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> observableEmitter) throws Exception {
                // Only the first SKU is sent as productId; a purchase with no SKUs sends an empty
                // string.
                ArrayList<String> skusList = purchase.getSkus();
                String productId = "";
                if (skusList.size() > 0) {
                    productId = skusList.get(0);
                }

                String timestamp = System.currentTimeMillis() + "";
                // Randkey is md5 of "1" plus the timestamp plus the JNI key, and the "1" matches
                // the Uid header sent below. For example, a timestamp of "5000" gives "15000"
                // before the key is appended and hashed.
                String randKey = "1" + timestamp;
                randKey = DurationFormatter.md5(randKey + CipherUtils.getCipherKeyFromJNI());

                // The fields are concatenated with no separator in a fixed order, so reordering
                // them or adding one changes the digest sent as md5.
                String verifyMsg = DurationFormatter.md5(purchase.getOrderId() + context.getPackageName() + productId + purchase.getPurchaseTime() + purchase.getPurchaseToken()
                        + CipherUtils.getCipherKeyFromJNI());
                final FormBody.Builder builder = new FormBody.Builder();
                builder.add("packageName", context.getPackageName());
                builder.add("orderId", purchase.getOrderId());
                builder.add("productId", productId);
                builder.add("purchaseToken", purchase.getPurchaseToken());
                builder.add("puchaseTime", String.valueOf(purchase.getPurchaseTime()));
                builder.add("md5", verifyMsg);
                FormBody requestBody = builder.build();

                final Request request = new Request.Builder()
                        .url(ApiConfig.subscribeUrl)
                        .post(requestBody)
                        .addHeader("Uid", "1")
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey)
                        .build();

                // A new pool and client are built for every request, so nothing is shared between
                // calls: at most 20 idle connections kept for 20 minutes, with 30 s connect and
                // read timeouts.
                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder()
                        .connectionPool(connectionPool)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS);

                OkHttpClient okHttpClient = httpBuilder.retryOnConnectionFailure(true).build();

                // The call blocks, and it runs on the IO thread because of the subscribeOn below;
                // an IOException from it reaches the error consumer.
                observableEmitter.onNext(okHttpClient.newCall(request).execute());
            }
        }).map(new Function<Response, SubscriptionInfosForAcr>() {
            @Override
            public SubscriptionInfosForAcr apply(Response response) throws Exception {
                // Non-2xx responses and empty bodies return null. RxJava 2 does not emit a null
                // from map but signals a NullPointerException, so these cases end in the error
                // consumer with type -1 and a retry. body.string() reads and closes the body.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String jsonStr = body.string();
                        AppLog.logErrorMessage("uploadSubsInfo jsonStr = " + jsonStr);
                        return new Gson().fromJson(jsonStr, SubscriptionInfosForAcr.class);
                    }
                }
                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<SubscriptionInfosForAcr>() {
            @Override
            public void accept(SubscriptionInfosForAcr subscriptionInfosForAcr) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubscriptionInfosForAcr>() {
            @Override
            public void accept(SubscriptionInfosForAcr subscriptionInfosForAcr) throws Exception {
                if (context == null) {
                    return;
                }

                // Ret is compared as a string. A success resets the counter, so a later failure
                // again gets the full three retries.
                if (subscriptionInfosForAcr != null && "200".equals(subscriptionInfosForAcr.getRet())) {
                    uploadRetryCount = 0;

                    Bundle param = new Bundle();
                    String uid = MmkvPrefs.get("pref_login_uid", "");
                    String orderId = MmkvPrefs.get("pref_subs_order_id", "");

                    // The description is the encrypted uid plus the encrypted second dot-separated
                    // segment of the stored order id. For example, "a.b.c" gives enc(uid) + "." +
                    // enc("b"), while an id with no dot, or an empty one, gives enc(uid) + ".".
                    // The same scheme repeats in the failure paths and in the bind check.
                    if (!TextUtils.isEmpty(orderId)) {
                        String[] split = orderId.split("\\.");
                        if (split.length > 1) {
                            param.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + "."
                                    + CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI()));
                            param.putString("timestamp", System.currentTimeMillis() + "");
                        } else {
                            param.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                            param.putString("timestamp", System.currentTimeMillis() + "");
                        }
                    } else {
                        param.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                        param.putString("timestamp", System.currentTimeMillis() + "");
                    }

                    AnalyticsLogger.logEvent(context, "upload_order_succeed", param);

                    // The subscription is read from data.subscription_info; a missing data object
                    // leaves it null, so no bind follows.
                    JsonObject jsonObject = subscriptionInfosForAcr.getData();
                    SubscriptionInfoForAcr subscriptionInfo = null;
                    if (jsonObject != null) {
                        Gson gson = new Gson();
                        subscriptionInfo = gson.fromJson(jsonObject.get("subscription_info"), SubscriptionInfoForAcr.class);
                    }
                    AppLog.logDebug("subInfo = " + (subscriptionInfo != null ? subscriptionInfo.uid : null));

                    // A uid of "-1" starts a bind with the same source, which runs its own counter
                    // and events.
                    if (subscriptionInfo != null && "-1".equals(subscriptionInfo.uid)) {
                        bindOrderInfo2(source);
                    }
                } else {
                    Bundle params = new Bundle();

                    // Ret is turned into the analytics failure type: "432" gives 432, while a
                    // non-numeric ret or a null result gives 0.
                    int errorCode;
                    if (subscriptionInfosForAcr != null) {
                        try {
                            errorCode = Integer.valueOf(subscriptionInfosForAcr.getRet());
                        } catch (Exception e) {
                            errorCode = 0;
                            e.printStackTrace();
                        }
                    } else {
                        errorCode = 0;
                    }

                    params.putInt("key_failed_type", errorCode);

                    String uid = MmkvPrefs.get("pref_login_uid", "");
                    String orderId = MmkvPrefs.get("pref_subs_order_id", "");
                    if (!TextUtils.isEmpty(orderId)) {
                        String[] split = orderId.split("\\.");
                        if (split.length > 1) {
                            params.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + "."
                                    + CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI()));
                            params.putString("timestamp", System.currentTimeMillis() + "");
                        } else {
                            params.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                            params.putString("timestamp", System.currentTimeMillis() + "");
                        }
                    } else {
                        params.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                        params.putString("timestamp", System.currentTimeMillis() + "");
                    }

                    // Empty throwable fields keep the same keys as the exception path, so both
                    // failure sources log the same shape.
                    params.putString("throwable_error", "");
                    params.putString("throwable_msg", "");
                    AnalyticsLogger.logEvent(context, "upload_order_failed", params);

                    // Only a non-null result is retried here; a null result is logged and then
                    // dropped.
                    if (subscriptionInfosForAcr != null && !"200".equals(subscriptionInfosForAcr.getRet())) {
                        retryUploadSubsInfo(purchase, source);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (context == null) {
                    return;
                }

                Bundle params = new Bundle();
                // Type -1 marks failures that arrive as exceptions (network errors, HTTP errors,
                // the null from the mapper), as distinct from server ret codes.
                params.putInt("key_failed_type", -1);

                String uid = MmkvPrefs.get("pref_login_uid", "");
                String orderId = MmkvPrefs.get("pref_subs_order_id", "");
                if (!TextUtils.isEmpty(orderId)) {
                    String[] split = orderId.split("\\.");
                    if (split.length > 1) {
                        params.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI())
                                + "." + CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI()));
                        params.putString("timestamp", System.currentTimeMillis() + "");
                    } else {
                        params.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                        params.putString("timestamp", System.currentTimeMillis() + "");
                    }
                } else {
                    params.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                    params.putString("timestamp", System.currentTimeMillis() + "");
                }

                if (throwable != null) {
                    String error = throwable.toString();
                    String msg = throwable.getMessage();

                    // The error text and the message are each cut to their first 100 characters; a
                    // 250-character message keeps characters 0–99.
                    if (!TextUtils.isEmpty(error) && error.length() > 100) {
                        error = error.substring(0, 100);
                    }
                    if (!TextUtils.isEmpty(msg) && msg.length() > 100) {
                        msg = msg.substring(0, 100);
                    }

                    params.putString("throwable_error", error);
                    params.putString("throwable_msg", msg);
                }

                AnalyticsLogger.logEvent(context, "upload_order_failed", params);

                // Every exception path retries, limited by uploadRetryCount.
                retryUploadSubsInfo(purchase, source);
            }
        });
    }

    /**
     * Binds the stored order to the account area + number through logInUrl. The source picks which
     * analytics names are logged, and the caller waiting on sign-in receives a LoginApi success or
     * failure event.
     */
    public void bindOrderInfo2(final String source) {
        if (this.context == null) {
            this.context = CallRecorderApplication.getInstance();
        }
        if (this.context == null) {
            AppLog.logErrorMessage("bindOrderInfo() -------->  mContext = " + this.context);
            return;
        }

        // The sign-in screen waits for a LoginApi event, so every early return answers with one.
        if (!CommonUtils.isNetworkAvailable(this.context)) {
            EventBus.getDefault().post(new LoginApiFailedEvent());
            return;
        }

        // All three values must be present, yet pref_login_uid is only checked for presence; the
        // server sees area + number as the uid.
        final String area = MmkvPrefs.get("pref_login_area", "");
        final String number = MmkvPrefs.get("pref_login_number", "");
        final String uid = MmkvPrefs.get("pref_login_uid", "");
        if (TextUtils.isEmpty(uid)) {
            //没有进行过登录操作
            EventBus.getDefault().post(new LoginApiFailedEvent());
            return;
        }
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(number)) {
            EventBus.getDefault().post(new LoginApiFailedEvent());
            return;
        }

        logBindStart(source);

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> observableEmitter) throws Exception {
                // Purchase data comes from prefs rather than from a Purchase object; nothing
                // stored sends "" for the strings and 0 for the time.
                String orderId = MmkvPrefs.get("pref_subs_order_id", "");
                String productId = MmkvPrefs.get("pref_subs_product_id", "");
                String purchaseToken = MmkvPrefs.get("pref_subs_purchase_token", "");
                long puchaseTime = MmkvPrefs.get("pref_subs_purchase_time", 0L);

                String timestamp = System.currentTimeMillis() + "";
                // Randkey is md5 of area + number + timestamp + key, the same prefix as the Uid
                // header. For example, area "86", number "123" and timestamp "5000" give
                // "861235000" before the key.
                String randKey = area + number + timestamp;
                randKey = DurationFormatter.md5(randKey + CipherUtils.getCipherKeyFromJNI());

                // The area appears both first and again just before the number, and this exact
                // order is what gets hashed.
                String verifyMsg = DurationFormatter.md5(area + orderId + context.getPackageName() + productId + puchaseTime + purchaseToken +
                        area + number + CipherUtils.getCipherKeyFromJNI());

                final FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                // The uid field and the Uid header both carry area + number, concatenated without
                // a separator.
                builder.add("uid", area + number);
                builder.add("packageName", context.getPackageName());
                builder.add("orderId", orderId);
                builder.add("productId", productId);
                builder.add("purchaseToken", purchaseToken);
                builder.add("puchaseTime", String.valueOf(puchaseTime));
                builder.add("md5", verifyMsg);
                FormBody requestBody = builder.build();

                final Request request = new Request.Builder()
                        .url(ApiConfig.logInUrl)
                        .post(requestBody)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey)
                        .build();

                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder()
                        .connectionPool(connectionPool)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS);

                OkHttpClient okHttpClient = httpBuilder.retryOnConnectionFailure(true).build();

                observableEmitter.onNext(okHttpClient.newCall(request).execute());
            }
        }).map(new Function<Response, ServiceUserInfos>() {
            @Override
            public ServiceUserInfos apply(Response response) throws Exception {
                // Apart from the null guard, this mapper behaves like the upload mapper: a null
                // return becomes an error in RxJava 2.
                if (response == null) {
                    return null;
                }
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String jsonStr = body.string();
                        AppLog.logErrorMessage("bindOrderInfo jsonStr : " + jsonStr);
                        return new Gson().fromJson(jsonStr, ServiceUserInfos.class);
                    }
                }
                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<ServiceUserInfos>() {
            @Override
            public void accept(ServiceUserInfos serviceUserInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServiceUserInfos>() {
            @Override
            public void accept(ServiceUserInfos serviceUserInfos) throws Exception {
                AppLog.logErrorMessage("bindOrderInfo() success  ServiceUserInfos : " + serviceUserInfos);
                if (context == null) {
                    return;
                }

                // A null result is logged as type -2 and ends without a retry.
                if (serviceUserInfos == null) {
                    logBindFailed(source, -2);
                    return;
                }

                String code = serviceUserInfos.getRet();
                // The success event is posted before the subscription's validity is checked, so
                // sign-in completes even when valid is false. An invalid subscription is only
                // recorded in analytics and through SystemInfoReporter with -3.
                if ("200".equals(code)) {
                    EventBus.getDefault().post(new LoginApiSucceedEvent());
                    bindRetryCount = 0;
                    logBindSuccess(source);

                    JsonObject resultData = serviceUserInfos.getResult();

                    Gson gson = new Gson();
                    ServiceUserInfo serviceUserInfo = gson.fromJson(resultData, ServiceUserInfo.class);

                    if (!serviceUserInfo.valid) {
                        // Here the encrypted uid is area + number, whereas the upload path
                        // encrypts the stored pref_login_uid.
                        String uid = area + number;
                        String orderId = MmkvPrefs.get("pref_subs_order_id", "");
                        Bundle param = new Bundle();
                        if (!TextUtils.isEmpty(orderId)) {
                            String[] split = orderId.split("\\.");
                            if (split.length > 1) {
                                param.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + "."
                                        + CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI()));
                                param.putString("timestamp", System.currentTimeMillis() + "");
                            } else {
                                param.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                                param.putString("timestamp", System.currentTimeMillis() + "");
                            }
                        } else {
                            param.putString("description", CipherHelper.encrypt(uid, CipherUtils.getCipherKeyFromJNI()) + ".");
                            param.putString("timestamp", System.currentTimeMillis() + "");
                        }

                        AnalyticsLogger.logEvent(context, "bind_num_failed_sub_invalid", param);
                        SystemInfoReporter.reportSystemInfo(area, -3, serviceUserInfos.getMsg());
                    }
                } else if ("601".equals(code)) {
                    logBindFailed(source, 601);
                    retryBindOrderInfo(source);
                } else if ("432".equals(code)) {
                    logBindFailed(source, 432);
                    retryBindOrderInfo(source);
                } else if ("410".equals(code)) {
                    logBindFailed(source, 410);
                    retryBindOrderInfo(source);
                } else if ("423".equals(code)) {
                    logBindFailed(source, 423);
                    retryBindOrderInfo(source);
                } else if ("10105".equals(code)) {
                    logBindFailed(source, 10105);
                    retryBindOrderInfo(source);
                } else {
                    logBindFailed(source, -1);
                    retryBindOrderInfo(source);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.logErrorMessage("bindOrderInfo()  failed : " + (throwable != null ? throwable.toString() : null));
                if (context == null) {
                    return;
                }

                // Exceptions log type -1, report -1 with the throwable text, then retry.
                logBindFailed(source, -1);

                SystemInfoReporter.reportSystemInfo(area, -1, throwable != null ? throwable.toString() : null);
                retryBindOrderInfo(source);
            }
        });
    }

    /**
     * Tracing repeated failures, the counter goes 0→1→2→3, so the original post plus three retries
     * makes four posts. The fourth failure resets the counter to 0 and notifies no one. Each retry
     * re-checks the network and signs a fresh timestamp.
     */
    private void retryUploadSubsInfo(Purchase purchase, String source) {
        if (uploadRetryCount < 3) {
            uploadRetryCount += 1;
            uploadSubsInfo2(purchase, source);
        } else {
            uploadRetryCount = 0;
        }
    }

    /**
     * Same limit as the upload retry. Once three retries are used up, the counter resets and
     * LoginApiFailedEvent is posted, which is the single failure event the waiting screen gets for
     * server or network errors.
     */
    private void retryBindOrderInfo(String source) {
        if (bindRetryCount < 3) {
            bindRetryCount += 1;
            bindOrderInfo2(source);
        } else {
            bindRetryCount = 0;
            EventBus.getDefault().post(new LoginApiFailedEvent());
        }
    }

    /**
     * Maps "open_app", "sub" and "login" to start events; any other source logs nothing.
     */
    private void logBindStart(String source) {
        switch (source) {
            case "open_app":
                AnalyticsLogger.logEvent(context, "start_bind_into_app");
                break;
            case "sub":
                AnalyticsLogger.logEvent(context, "start_bind_sub");
                break;
            case "login":
                AnalyticsLogger.logEvent(context, "start_bind_num_api");
                break;
            default:
                break;
        }
    }

    private void logBindSuccess(String source) {
        switch (source) {
            case "open_app":
                AnalyticsLogger.logEvent(context, "bind_phone_num_success_into_app");
                break;
            case "sub":
                AnalyticsLogger.logEvent(context, "bind_phone_num_success_sub");
                break;
            case "login":
                AnalyticsLogger.logEvent(context, "bind_num_succeed");
                break;
            default:
                break;
        }
    }

    /**
     * The type is the server code, -1 for other codes and exceptions, or -2 for a null result.
     */
    private void logBindFailed(String source, int type) {
        Bundle params = new Bundle();
        params.putInt("type", type);
        switch (source) {
            case "open_app":
                AnalyticsLogger.logEvent(context, "bind_phone_num_failed_into_app", params);
                break;
            case "sub":
                AnalyticsLogger.logEvent(context, "bind_phone_num_failed_sub", params);
                break;
            case "login":
                AnalyticsLogger.logEvent(context, "bind_num_failed", params);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the account state. It returns silently when prerequisites are missing, and it
     * neither retries nor posts any event on failure.
     */
    public void getUserInfo() {
        if (this.context == null) {
            this.context = CallRecorderApplication.getInstance();
        }
        if (this.context == null) {
            AppLog.logErrorMessage("getUserInfoApi() -------->  mContext = " + this.context);
            return;
        }

        if (!CommonUtils.isNetworkAvailable(this.context)) {
            return;
        }

        final String area = MmkvPrefs.get("pref_login_area", "");
        final String number = MmkvPrefs.get("pref_login_number", "");
        final String uid = MmkvPrefs.get("pref_login_uid", "");
        if (TextUtils.isEmpty(uid)) {
            //没有进行过登录操作
            return;
        }
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(number)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> observableEmitter) throws Exception {

                String timestamp = System.currentTimeMillis() + "";
                String randKey = area + number + timestamp;
                randKey = DurationFormatter.md5(randKey + CipherUtils.getCipherKeyFromJNI());

                // The body digest covers only area + number + key; the timestamp enters only
                // through Randkey.
                String verifyMsg = DurationFormatter.md5(area + number + CipherUtils.getCipherKeyFromJNI());

                final FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                // The number goes in a separate "num" field, while the header still joins area and
                // number.
                builder.add("num", number);
                builder.add("md5", verifyMsg);
                FormBody requestBody = builder.build();

                final Request request = new Request.Builder()
                        .url(ApiConfig.userInfoUrl)
                        .post(requestBody)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey)
                        .build();

                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder()
                        .connectionPool(connectionPool)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS);

                OkHttpClient okHttpClient = httpBuilder.retryOnConnectionFailure(true).build();
                observableEmitter.onNext(okHttpClient.newCall(request).execute());

            }
        }).map(new Function<Response, ServiceUserInfos>() {
            @Override
            public ServiceUserInfos apply(Response response) throws Exception {
                if (response == null) {
                    return null;
                }
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String jsonStr = body.string();
                        AppLog.logErrorMessage("getUserInfoApi jsonStr : " + jsonStr);
                        return new Gson().fromJson(jsonStr, ServiceUserInfos.class);
                    }
                }
                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<ServiceUserInfos>() {
            @Override
            public void accept(ServiceUserInfos serviceUserInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServiceUserInfos>() {
            @Override
            public void accept(ServiceUserInfos serviceUserInfos) throws Exception {
                AppLog.logErrorMessage("getUserInfoApi() success  ServiceUserInfos : " + serviceUserInfos);
                if (serviceUserInfos == null) {
                    return;
                }

                String code = serviceUserInfos.getRet();
                // Only ret "200" is acted on; other codes are logged above and ignored.
                if ("200".equals(code)) {

                    JsonObject resultData = serviceUserInfos.getResult();

                    Gson gson = new Gson();
                    ServiceUserInfo serviceUserInfo = gson.fromJson(resultData, ServiceUserInfo.class);
                    if (serviceUserInfo != null) {
                        // A non-zero status clears the stored account data
                        if (serviceUserInfo.status != 0) {
                            MmkvPrefs.put("pref_login_uid", "");
                            MmkvPrefs.put("pref_login_area", "");
                            MmkvPrefs.put("pref_login_number", "");
                        }
                        // Validity is stored and UpdateUserInfoEvent is posted even when the
                        // status has just cleared the login keys, so listeners see both changes
                        // together.
                        MmkvPrefs.put("pref_subs_sstatus", serviceUserInfo.valid);
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only logged; the context check ends the handler either way.
                AppLog.logErrorMessage("getUserInfoApi()  failed : " + (throwable != null ? throwable.toString() : null));
                if (context == null) {
                    return;
                }
            }
        });
    }

}
