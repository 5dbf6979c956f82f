// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.debugDialogItems.DebugDialogHelper:
// building blocks of the debug screens, and sending the client configuration to the SDK's server /
// fetching it. The server exchange is a JSON POST/GET to CalldoradoApplication.serverUrl + "/config"
// off the main thread; the callback hears onStart before and onFinish after, on the main thread.
package com.calldorado.android.ui.debugDialogItems;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.util.DisplayUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class DebugDialogHelper {

    public interface LoadingCallback {
        void onStart();

        void onFinish();
    }

    private DebugDialogHelper() {
    }

    /** A scrolling page with padding, for one child. */
    public static ViewGroup createContainer(Context context) {
        ScrollView scroll = new ScrollView(context);
        int padding = DisplayUtils.dpToPx(16, context);
        scroll.setPadding(padding, padding, padding, padding);
        scroll.setBackgroundColor(Color.WHITE);
        return scroll;
    }

    /** A 1 dp grey line with some space around it. */
    public static View createSeparator(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(1, context));
        int margin = DisplayUtils.dpToPx(8, context);
        params.setMargins(0, margin, 0, margin);
        line.setLayoutParams(params);
        return line;
    }

    public static int createViewId() {
        return View.generateViewId();
    }

    /** Sends the client configuration to the SDK's server; marks it synced when the server accepts it. */
    public static void sendConfig(final Context context, final LoadingCallback callback) {
        final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        exchange(callback, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(config.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    config.setConfigSynced(connection.getResponseCode() == HttpURLConnection.HTTP_OK);
                    connection.disconnect();
                } catch (Exception e) {
                    DebugLog.logError("DebugDialogHelper", "sendConfig failed", e);
                }
            }
        });
    }

    /** Fetches the configuration from the SDK's server; marks it fetched when the server answers. */
    public static void fetchConfig(final Context context, final LoadingCallback callback) {
        final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        exchange(callback, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        in.close();
                        config.setConfigFetched(true);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    DebugLog.logError("DebugDialogHelper", "fetchConfig failed", e);
                }
            }
        });
    }

    private static HttpURLConnection open(String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(CalldoradoApplication.serverUrl + "/config").openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static void exchange(final LoadingCallback callback, final Runnable work) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                work.run();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            }
        }, "cdo-config").start();
    }
}
