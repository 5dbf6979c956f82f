package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calldorado.Calldorado;
import com.calldorado.SdkHost;
import com.calldorado.android.CalldoradoApplication;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;

/** The aftercall screen that opens when a call ends, with its cards (caller, carousel, last call, news). */
@RunWith(RobolectricTestRunner.class)
public class AftercallTest {

    private static final String NUMBER = "+4587654321";

    private Application app;

    @Before
    public void setUp() {
        app = SdkHost.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Calldorado.initialize(app, null);
    }

    /** A call from the number ends; the aftercall opens as the SDK's host starts it. */
    private CallerIdActivity call() {
        SdkHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        SdkHost.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent intent = AppStart.started(CallerIdActivity.class);
        CallerIdActivity aftercall = Robolectric.buildActivity(CallerIdActivity.class, intent).setup().get();
        AppStart.idle();
        return aftercall;
    }

    @Test
    public void aftercallShowsTheCallerAndTheMissedCallThenDropsItsLoadingScreen() {
        ContactsHost.addCall(NUMBER, null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 3600000);
        CallerIdActivity aftercall = call();
        View screen = aftercall.findViewById(android.R.id.content);
        List<String> shown = SdkHost.texts(screen);
        assertTrue(shown.contains("Unknown caller"));
        assertTrue(shown.contains(NUMBER));
        assertTrue(shown.contains("Missed call"));

        View loading = ((ViewGroup) ((ViewGroup) screen).getChildAt(0)).getChildAt(0);
        assertTrue(((ViewGroup) loading).getChildAt(0) instanceof ProgressBar);
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppStart.advance(3500);
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppStart.advance(1000);
        assertEquals(View.GONE, loading.getVisibility());

        SdkHost.tap(screen, "+");
        Intent save = shadowOf(aftercall).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals(NUMBER, save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void newsFeedIsFetchedOnceThenItsCachedItemsShowOnLaterAftercalls() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] body = ("<rss><channel>"
                    + "<item><title>Rain today</title><description>Bring a coat.</description><link>http://news.example/1</link></item>"
                    + "<item><title>Sun tomorrow</title><description>Warm and dry.</description><link>http://news.example/2</link></item>"
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            CalldoradoApplication.getInstance(app).getClientConfig().setNewsFeed(
                    "127.0.0.1:" + server.getAddress().getPort() + "/feed", "Example News");
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

            assertNull(SdkHost.find(call().findViewById(android.R.id.content), "Rain today"));

            CallerIdActivity aftercall = call();
            View screen = aftercall.findViewById(android.R.id.content);
            assertTrue(SdkHost.texts(screen).contains("Sun tomorrow"));
            assertTrue(SdkHost.texts(screen).contains("Example News"));
            SdkHost.tap(screen, "Sun tomorrow");
            assertEquals("http://news.example/2", shadowOf(aftercall).getNextStartedActivity().getDataString());
            Intent event = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals("aftercall_click_news", event.getStringExtra("event"));

            // The two cached items have both been shown: the next aftercall starts again at the first.
            assertTrue(SdkHost.texts(call().findViewById(android.R.id.content)).contains("Rain today"));
        } finally {
            server.stop(0);
        }
    }
}
