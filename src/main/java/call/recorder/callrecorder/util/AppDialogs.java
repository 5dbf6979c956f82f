/*
 * Shows one-time informational dialogs: a usage warning, and after an update either a subscription
 * tip, a release-notes screen or a "what's new" dialog. Whether each one appears is gated by a
 * boolean preference in PreferenceStore that defaults to true and is set to false once the dialog
 * has been handled. showUpdateSummary picks its branch from AdConfig and DurationFormatter checks
 * and reads release notes from an asset file. startActivityWithLog is the shared way these dialogs
 * launch activities.
 */
package call.recorder.callrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.settings.MergeReleaseNoteActivity;

import com.safedk.android.utils.Logger;

public class AppDialogs {

    /**
     * Show notice dialog to make sure user understand app usage
     */
    public static void showUsageWarningDialog(final Context context) {
        // Defaults to true, so the warning appears until the flag is first cleared.
        Boolean enabled = (Boolean)PreferenceStore.getValue(context, "is_show_warning_alert_dialog", true);
        if (!enabled) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.use_app_alert_dialog, null);

        TextView okTv = (TextView)view.findViewById(R.id.ok);
        TextView privacyTv = (TextView)view.findViewById(R.id.privacy);
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());

        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The flag is cleared on any dismissal (OK tap, back press or outside touch), not only on
        // OK, so the warning is shown once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceStore.putValue(context, "is_show_warning_alert_dialog", false);
            }
        });

    }

    public static void showUpdateSummary(final Activity activity) {
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        // Same once-only pattern as the usage warning, under a separate key.
        Boolean enabled = (Boolean)PreferenceStore.getValue(context, "pref_show_update_summary", true);
        if (!enabled) {
            return;
        }

        PackageInfo info;
        try {
            // A lookup failure leaves info null, which later suppresses every dialog here while
            // the preference is still cleared at the end.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        // This branch returns before the preference is cleared, so the subscription tip is offered
        // again on every call while these conditions hold.
        if (AdConfig.isSplashAdAllowed(activity) && !AdConfig.isMergeUser(activity)) {
            showSubscriptionTip(activity, info);

            return;
        }

        // Merge users get a separate notes asset; the same check later routes them to a full
        // activity instead of a dialog.
        String fileName = "release.log";
        if (DurationFormatter.isMergeUser(activity)) {
            fileName = "android10_release.log";
        }
        String content = CommonUtils.readAssetFile(context, fileName);

        if (info != null) {
            if (DurationFormatter.isMergeUser(activity)) {
                Intent intent = new Intent(activity, MergeReleaseNoteActivity.class);
                // NEW_TASK is set even though an Activity starts it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", content);
                startActivityWithLog(activity, intent);
            } else {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.whats_new_tip_dlg, null);

                TextView okTv = (TextView) view.findViewById(R.id.ok);
                TextView titleTv = (TextView) view.findViewById(R.id.title);
                TextView contentTv = (TextView) view.findViewById(R.id.desc);

                // The version name from PackageInfo fills the placeholder in the title string.
                titleTv.setText(activity.getString(R.string.update_version_summary_title, info.versionName));
                contentTv.setText(content);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();

                okTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }

        // Reached by both the activity and dialog paths and when info is null, so the summary is
        // treated as shown even if nothing appeared.
        PreferenceStore.putValue(context, "pref_show_update_summary", false);
    }

    private static void showSubscriptionTip(final Activity activity, PackageInfo info) {
        // Without package info there is no version for the title, so no tip is shown.
        if (info == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.subscription_tip_dlg, null);

        TextView okTv = (TextView) view.findViewById(R.id.ok);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        TextView emailTv = (TextView) view.findViewById(R.id.tv_email);

        titleTv.setText(activity.getString(R.string.update_version_summary_title, info.versionName));

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        emailTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismisses before opening the subscription page so the dialog is not left behind
                // that page.
                dialog.dismiss();
                AppLauncher.openSubscriptionPage(activity);
            }
        });
    }

    /** Starts the activity after logging the call; ignores a null intent. */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
