package call.recorder.callrecorder.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import call.recorder.automatic.acr.R;

/**
 * Opens outside pages from the app: store pages, the app's web and Facebook pages, the share
 * sheet, the feedback mail and Play's subscription management.
 */
public class AppLauncher {

    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String SUBSCRIPTIONS = "https://play.google.com/store/account/subscriptions?package=";
    private static final String WEBSITE_URL = "https://www.callrecorder.example/";
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.example/callrecorder";
    private static final String FEEDBACK_ADDRESS = "support@mail.example";

    private AppLauncher() {
    }

    /** Opens the store page of the package: in the store app, else in the browser. */
    public static void openAppInMarket(Context context, String packageName) {
        if (context == null) {
            return;
        }
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(context, WEB_DETAILS + packageName);
        }
    }

    /**
     * Opens the installed app, else its store page. Throws ActivityNotFoundException when neither
     * can be shown.
     */
    public static void launchApp(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + packageName));
        }
        activity.startActivity(launch);
    }

    /** Opens the address in the browser; nothing happens when no app can show it. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openWebsite(Activity activity) {
        openUrl(activity, WEBSITE_URL);
    }

    public static void openFacebookPage(Activity activity) {
        openUrl(activity, FACEBOOK_PAGE_URL);
    }

    /** Shares a short text with the app's store link. */
    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, WEB_DETAILS + context.getPackageName()));
        try {
            start(context, Intent.createChooser(send, context.getString(R.string.share_app_title)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Writes a feedback mail to support with the given text (e.g. a device description). */
    public static void sendFeedback(Context context, String body) {
        if (context == null) {
            return;
        }
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_ADDRESS});
        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + CommonUtils.getVersionName(context));
        mail.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body + "\n");
        try {
            start(context, mail);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens Play's subscription management for this app. */
    public static void openSubscriptionPage(Activity activity) {
        if (activity == null) {
            return;
        }
        openUrl(activity, SUBSCRIPTIONS + activity.getPackageName());
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
