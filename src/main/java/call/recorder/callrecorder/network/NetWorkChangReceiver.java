/*
 * Listens for Wi-Fi state and connectivity broadcasts and logs whether a network came up or went
 * down. When a Wi-Fi or mobile network is both connected and available, it also checks
 * DurationFormatter.isMergeUser and whether a login uid is stored in MmkvPrefs. Only when both
 * checks pass does it post a RequestOnLineDataEvent on the default EventBus, so subscribers reload
 * online data.
 */
package call.recorder.callrecorder.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.event.RequestOnLineDataEvent;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DurationFormatter;

import org.greenrobot.eventbus.EventBus;

public class NetWorkChangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 检查wifi状态
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            intent.getIntExtra("wifi_state", 0);
        }
        // 检查网络类型
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //取得联网类型
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // The extra may be absent; then nothing is logged or posted.
            if (info != null) {
                //判断网络是否已经连接
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    // Other network types that connect are neither logged nor trigger a refresh.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        AppLog.logErrorMessage(networkTypeName(info.getType()) + "CONNECTED");
                        if (DurationFormatter.isMergeUser(context)) {
                            //已登录，刷新数据
                            if (!TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
                                // The event carries no data; subscribers decide what to fetch.
                                EventBus.getDefault().post(new RequestOnLineDataEvent());
                            }
                        }
                    }
                } else {
                    // Runs for any network type, so a type networkTypeName does not know logs as
                    // just "DISCONNECTED".
                    AppLog.logErrorMessage(networkTypeName(info.getType()) + "DISCONNECTED");
                }
            }
        }
    }

    /**
     * Returns "" for every type other than mobile or Wi-Fi.
     */
    private String networkTypeName(int type) {
        String name = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            name = "mobile";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            name = "wifi";
        }
        return name;
    }
}
