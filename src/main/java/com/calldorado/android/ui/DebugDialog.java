/*
 * Builds an in-code debug dialog that shows ad-loading and client-configuration state and lets the
 * user change a few debug settings. onCreate assembles the whole view tree, fills static rows from
 * ClientConfig, and binds serviceConnection to AdLoadingService. When that binding connects, the
 * service's counters are written into the status views, the ad buffer is drawn by refreshAdQueue,
 * and the dialog registers itself with the service through setDebugDialog. After that, refresh()
 * redraws the queue only while the connected flag is set, and showAd rewrites the displayed-ad
 * row. The Ok button makes its own short-lived binding to push a timeout, and dismiss releases the
 * binding made in onCreate.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;

import com.calldorado.android.ad.AdData;
import java.util.List;
import com.calldorado.android.CalldoradoApplication;
import core.DialogDrawables;
import com.calldorado.android.DebugLog;
import core.Refreshable;
import core.RippleHelper;

import com.calldorado.android.ClientConfig;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdLoadingService;

/**
 * Implementing Refreshable lets any holder of this dialog as a Refreshable ask it to redraw its ad
 * queue through refresh().
 */
public class DebugDialog extends Dialog implements Refreshable {
    private static final String TAG = DebugDialog.class.getSimpleName();

    /**
     * Holds the Activity given to the constructor; onCreate builds most views with it, and its
     * null checks decide whether dp-based paddings become pixels or fall back to 0.
     */
    private final Context context;

    /**
     * contentLayout is the scrolling body that every section is added to; queueLayout is thrown
     * away and rebuilt on each refreshAdQueue call; adInfoLayout holds the displayed-ad title and
     * adInfoView.
     */
    private LinearLayout contentLayout, queueLayout, adInfoLayout;

    /**
     * The status views below are created in onCreate and overwritten from the service connection
     * callbacks, so they only show real counters once a binding has connected.
     */
    private TextView startCmdView;

    private TextView activeWaterfallsView;

    private TextView bufferSizeView;

    private TextView adInfoView;

    public DebugDialog(final Activity context) {
        super(context);

        this.context = context;
    }

    /*
     * Draw the AdQueue and its ads with TextViews
     */
    private void refreshAdQueue() {
        // Does nothing until serviceConnection has stored the service instance, so an early
        // refresh leaves the screen unchanged.
        if (adLoadingService != null) {
            /*
             * AdQueue layout
             */
            if (queueLayout != null) {
                // Removing the previous queue view first makes each call replace the queue section
                // instead of stacking another copy under it.
                contentLayout.removeView(queueLayout);
                contentLayout.invalidate();
            }

            queueLayout = new LinearLayout(getContext());
            queueLayout.setOrientation(LinearLayout.VERTICAL);

            // The size printed below and the items drawn come from the same list instance, so both
            // reflect the same state; an empty buffer shows a length of 0 and no item rows.
            List<AdData> adBuffer = adLoadingService.getAdBuffer();

            TextView bufferLengthView = new TextView(getContext());
            bufferLengthView.setTextColor(Color.BLACK);
            bufferLengthView
                    .setText("\n\r---------------------------------------"
                            + "\n\r"
                            + "\nAd queue buffer length is = " + adBuffer.size() + "\n");
            DebugLog.log(TAG, "Ad queue buffer length is = " + adBuffer.size());
            queueLayout.addView(bufferLengthView);

            // One TextView is added per buffered ad, in list order; describe is called twice per
            // item, once for the view and once for the log.
            Iterator<AdData> iterator = adBuffer.iterator();
            while (iterator.hasNext()) {
                AdData nextAdData = iterator.next();

                TextView adBufferItem = new TextView(getContext());
                adBufferItem.setText("Ad buffer item = " + nextAdData.describe(getContext())
                        + "\n\n\r---------------------------------------"
                        + "\n\r\n");
                DebugLog.log(TAG, "Ad buffer item = " + nextAdData.describe(getContext()));
                adBufferItem.setTextColor(Color.BLACK);

                queueLayout.addView(adBufferItem);
            }

            // The new queue view is appended at the end of contentLayout, after queueTextView, so
            // the queue is always the last section.
            contentLayout.addView(queueLayout);
            contentLayout.invalidate();
        }
    }

    /**
     * Set true by either connection's onServiceConnected and false by onServiceDisconnected;
     * refresh() uses it to decide whether to redraw the queue.
     */
    private boolean boundToAdLoadingService = false;

    /**
     * Holds the result of bindService from onCreate, so dismiss only unbinds serviceConnection
     * when that bind was accepted; it is reset after unbinding so a second dismiss does not unbind
     * again.
     */
    private boolean adLoadingServiceBindRequested = false;

    /**
     * Written only by serviceConnection; the Ok button's callback uses its own local variable and
     * leaves this field unchanged.
     */
    private AdLoadingService adLoadingService;

    /*
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DebugLog.log(TAG, "binding to AdLoadingService to set debug ad info");
            // Cast the IBinder to get the AdLoadingService instance
            boundToAdLoadingService = true;
            // The cast relies on the service returning its LocalBinder, which gives direct access
            // to the running service object.
            adLoadingService = ((AdLoadingService.LocalBinder) service).getService();
            // The queue is drawn before the counters are read; both come from the same service
            // instance at nearly the same moment.
            refreshAdQueue();

            int startCmdId = adLoadingService.getStartCmdId();
            int activeWaterfalls = adLoadingService.getActiveWaterfallCount();
            int bufferSize = adLoadingService.getBufferSize();

            startCmdView.setText("start cmd id = " + startCmdId);
            activeWaterfallsView.setText("Active waterfalls = " + activeWaterfalls);
            bufferSizeView.setText("Buffersize = " + bufferSize);

            activeWaterfallsView.invalidate();
            bufferSizeView.invalidate();
            startCmdView.invalidate();

            // Registers this dialog with the service so the service holds a reference to it after
            // the connection is made.
            adLoadingService.setDebugDialog(DebugDialog.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With the flag false, refresh() skips refreshAdQueue until the service connects again.
            boundToAdLoadingService = false;
            DebugLog.log(TAG, "unbinding from AdLoadingService");
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsWrapContent = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Android requires window features to be requested before content is set, which is why
        // setContentView is called only at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(DialogDrawables.getWindowBackground(context));

        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(scrollParams);
        ll.setBackgroundColor(Color.WHITE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView customtext = new TextView(context);
        customtext.setText("Debug Dialog");
        customtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        customtext.setTextColor(XMLAttributes.getInstance(context).getTitleTextColor());
        customtext.setBackgroundColor(XMLAttributes.getInstance(context).getTitleBackgroundColor());

        // Padding is left 20dp, top 20dp, right 0, bottom 16dp, each converted to pixels and
        // rounded up; at density 2.625, 20dp is 52.5 and becomes 53px, and 16dp is 42px.
        customtext.setPadding(context != null ? (int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context
                        .getResources().getDisplayMetrics())) : 0, context != null ? (int) Math
                .ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        context.getResources().getDisplayMetrics())) : 0, 0,
                context != null ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources()
                                .getDisplayMetrics())) : 0);

        layout.addView(customtext);
        ll.addView(layout, listParams);

        //Scrollview START
        ScrollView scroll = new ScrollView(context);
        LinearLayout.LayoutParams scrollParmaseTest = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 2);
        scrollParmaseTest.topMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0;
        scrollParmaseTest.bottomMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0;

        // Fill-viewport stretches the content to the scroll view's height when the content is
        // shorter than it.
        scroll.setFillViewport(true);
        scroll.setLayoutParams(scrollParmaseTest);
        scroll.setPadding(context != null ? (int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context
                        .getResources().getDisplayMetrics())) : 0, 0, context != null ? (int) Math
                .ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        context.getResources().getDisplayMetrics())) : 0, 0);

        // Declared final because the checkbox listener and the Ok button callbacks all read or
        // write this same config object.
        final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);

        /**
         * CheckBox layout
         */
        LinearLayout checkBoxLayout = new LinearLayout(context);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView forceNoFillText = new TextView(context);
        forceNoFillText.setText("Force nofill");
        forceNoFillText.setTextColor(Color.BLACK);
        startCmdView = new TextView(context);
        startCmdView.setText("Start cmd id = " + 0);
        startCmdView.setTextColor(Color.BLACK);

        final CheckBox checkBox = new CheckBox(context);
        // The checkbox starts from the stored value, and each toggle writes to the config at once;
        // nothing is saved or restored on dismiss.
        checkBox.setChecked(clientConfig.isForceNoFill());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clientConfig.setForceNoFill(isChecked);
            }
        });

        checkBoxLayout.addView(forceNoFillText);
        checkBoxLayout.addView(checkBox);
        checkBoxLayout.addView(startCmdView);

        activeWaterfallsView = new TextView(context);
        activeWaterfallsView.setText("Active wazerfalls");
        activeWaterfallsView.setTextColor(Color.BLACK);
        bufferSizeView = new TextView(context);
        bufferSizeView.setText("Buffersize");
        bufferSizeView.setTextColor(Color.BLACK);


        /**
         * Aftercall creation info
         */
        TextView aftercallCreationInfo = new TextView(context);
        // The aftercall creation time and load type are read once here and are not updated while
        // the dialog stays open.
        aftercallCreationInfo
                .setText("Aftercall created at = " + clientConfig.getAftercallCreatedAt() + "\nLoad type = " + clientConfig.getAftercallLoadType());
        aftercallCreationInfo.setTextColor(Color.BLACK);

        /*
         * Aftercall timeout layout
         */
        LinearLayout aftercallTimeoutLayout = new LinearLayout(context);
        aftercallTimeoutLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Width 0 with weight 1 makes the three children of this row share its width equally, one
        // third each.
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

        TextView timeoutText = new TextView(context);
        timeoutText.setText("Set timeout in seconds: ");
        timeoutText.setTextColor(Color.BLACK);

        final EditText timeoutEditText = new EditText(getContext());
        timeoutEditText.setHint("(0=default)");
        timeoutEditText.setTextColor(Color.BLACK);
        // The signed number input type allows a leading minus sign, so negative values can reach
        // the parse below.
        timeoutEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        Button okButton = new Button(getContext());
        okButton.setText("Ok");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; other text is parsed as a long, so "-5" is
                // accepted, while "12.5" or a value beyond the long range throws and the click is
                // ignored without changing anything.
                String time = timeoutEditText.getText().toString();

                if (!TextUtils.isEmpty(time)) {

                    long timeout;
                    try {
                        timeout = Long.valueOf(time);
                    } catch (NumberFormatException e) {
                        // Ignore input that is not a whole number
                        return;
                    }
                    // The value is stored in the config first, because the service callback below
                    // reads it back from clientConfig rather than from the local variable.
                    clientConfig.setDebugAdTimeout(timeout);

                    DebugLog.log(TAG, "time = " + time);

                    Intent intent = new Intent(getContext(), AdLoadingService.class);
                    // Each click creates a new anonymous connection and binding; the connection
                    // unbinds itself as soon as it has pushed the timeout and refreshed the
                    // counters.
                    getContext().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName className, IBinder service) {
                            DebugLog.log(TAG, "binding to AdLoadingService to set debug time");
                            DebugLog.log(TAG, "clientConfig.getDebugAdTimeout() = " + clientConfig.getDebugAdTimeout());

                            // Cast the IBinder to get the AdLoadingService instance
                            boundToAdLoadingService = true;
                            // This local variable shadows the field, so this short-lived binding
                            // never replaces the service reference that refreshAdQueue uses.
                            AdLoadingService adLoadingService = ((AdLoadingService.LocalBinder) service).getService();

                            adLoadingService.setDebugAdTimeout(clientConfig.getDebugAdTimeout());
                            // The toast shows the text exactly as typed, so input "007" is
                            // reported as "007" while the stored timeout is 7.
                            Toast.makeText(getContext(), "Debug time updated = " + time, Toast.LENGTH_SHORT).show();

                            int startCmdId = adLoadingService.getStartCmdId();
                            int
                                    activeWaterfalls = adLoadingService.getActiveWaterfallCount();
                            int bufferSize = adLoadingService.getBufferSize();

                            startCmdView.setText("start cmd id = " + startCmdId);
                            activeWaterfallsView.setText("Active waterfalls = " + activeWaterfalls);
                            bufferSizeView.setText("Buffersize = " + bufferSize);

                            activeWaterfallsView.invalidate();
                            bufferSizeView.invalidate();
                            startCmdView.invalidate();

                            // Here this is the anonymous connection, so only the binding made by
                            // this click is released; the dialog's own serviceConnection binding
                            // stays in place.
                            getContext().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName arg0) {
                            boundToAdLoadingService = false;
                            DebugLog.log(TAG, "unbinding from AdLoadingService");
                        }
                    }, Context.BIND_AUTO_CREATE);
                }
            }
        });

        aftercallTimeoutLayout.addView(timeoutText, timeParams);
        aftercallTimeoutLayout.addView(timeoutEditText, timeParams);
        aftercallTimeoutLayout.addView(okButton, timeParams);

        /*
         * Ad Info Layout
         */
        adInfoLayout = new LinearLayout(context);
        adInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView adInfoTitle = new TextView(context);
        adInfoTitle.setText("Displayed ad info = ");
        adInfoTitle.setTextColor(Color.BLACK);
        adInfoLayout.addView(adInfoTitle);


        TextView referrerTextView = new TextView(getContext());
        referrerTextView.setTextColor(Color.BLACK);
        referrerTextView.setText("Referrer = " + clientConfig.getReferrer());

        TextView purchaseTextView = new TextView(context);
        purchaseTextView.setTextColor(Color.BLACK);
        // Premium status is shown as the inverse of the ads-enabled flag, so ads enabled reads as
        // "Is premium = false".
        purchaseTextView.setText("Is premium = " +
                !clientConfig.isAdsEnabled() +
                "\n" +
                "Owned itens = " + clientConfig.getOwnedItems() +
                "\nActive subs = " + clientConfig.getActiveSubscriptions() +
                "\nSku from app = " + clientConfig.getAppSku() +
                "\nSku from cdo = " + clientConfig.getServerSku());

        TextView targetSdkTextView = new TextView(context);
        targetSdkTextView.setTextColor(Color.BLACK);
        // getTargetSdk yields 0 when the package lookup fails, so a target of 0 means the value
        // could not be read.
        int targetSdk = getTargetSdk();
        targetSdkTextView.setText("Target SDK = " + targetSdk);

        TextView showAdsForLibs = new TextView(context);
        showAdsForLibs.setTextColor(Color.BLACK);

        // A fixed comma-separated string; replacing each comma with a newline puts one entry per
        // line in the view.
        String libs = "com.google.android.gms:play-services-ads:11.0.4,com.facebook.android:audience-network-sdk:4.23.0,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:5.0.8,com.flurry.android:ads:7.2.3";
        libs = libs.replace(",", "\n");
        showAdsForLibs.setText(libs);

        // Starts empty and is filled only when showAd is called.
        adInfoView = new TextView(context);
        adInfoView.setTextColor(Color.BLACK);
        adInfoLayout.addView(adInfoView);


        // Left empty; it acts as the anchor after which refreshAdQueue appends the queue section.
        TextView queueTextView = new TextView(context);
        queueTextView.setTextColor(Color.BLACK);

        // This order fixes the on-screen order of the sections, with each pair separated by a
        // fresh spacer view.
        contentLayout.addView(targetSdkTextView);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(checkBoxLayout);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(referrerTextView);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(activeWaterfallsView);
        contentLayout.addView(bufferSizeView);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(aftercallCreationInfo);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(aftercallTimeoutLayout);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(purchaseTextView);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(showAdsForLibs);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(adInfoLayout);
        contentLayout.addView(makeSpacer(context));
        contentLayout.addView(queueTextView);

        DebugLog.log(TAG, clientConfig.toString());


        scroll.addView(contentLayout);
        ll.addView(scroll, paramsWrapContent);


        // Holds the single exit button row below the scroll view.
        final LinearLayout li = new LinearLayout(context);

        LinearLayout.LayoutParams paramsExample = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        Button exit = new Button(context);
        exit.setText(android.R.string.ok);
        exit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        exit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        exit.setTextColor(XMLAttributes.getInstance(context).getButtonTextColor());
        exit.setBackgroundColor(XMLAttributes.getInstance(context).getButtonBackgroundColor());
        exit.setClickable(true);

        // Tints the button background while it is pressed and clears the tint on release or
        // cancel; returning false lets the event continue, so the click listener below still runs
        // and dismisses the dialog.
        exit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((Button) v).getBackground().setColorFilter(0xaaffffff,
                                PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((Button) v).getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        // Adds 10dp of top and bottom padding and a 40dp minimum height; at density 3.0 that is
        // 30px of padding each and a 120px minimum height.
        exit.setPadding(0, context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0, 0, context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0);
        exit.setMinHeight(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics())) : 0);
        // On Lollipop and later, the button sits in a FrameLayout painted with the button colour
        // and RippleHelper.applyRipple is given the ripple colour; on older versions, a drawable
        // from DialogDrawables is used as the background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout fm = new FrameLayout(context);
            fm.setBackgroundColor(XMLAttributes.getInstance(context).getButtonBackgroundColor());
            fm.addView(exit);
            li.addView(fm, layoutParams);
            new RippleHelper().applyRipple(context, exit, XMLAttributes.getInstance(context).getRippleColor());
        } else {
            exit.setBackgroundDrawable(DialogDrawables.getButtonBackground(context));
            li.addView(exit, layoutParams);

        }

        ll.addView(li, paramsExample);


        // Binding is requested only after the status views have been assigned, because
        // onServiceConnected writes to them.
        Intent intent = new Intent(getContext(), AdLoadingService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, and the returned flag
        // is kept so dismiss knows whether there is a binding to release.
        adLoadingServiceBindRequested = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The root layout is set last, after all views are built and after requestWindowFeature
        // has been called.
        setContentView(ll);

    }

    /**
     * Returns a new view on each call, because one View can have only one parent and contentLayout
     * uses several spacers.
     */
    private View makeSpacer(Context context) {

        TextView spaceText = new TextView(context);
        spaceText.setText("\n\r---------------------------------------" +
                "\n\r");
        spaceText.setTextColor(Color.BLACK);

        return spaceText;
    }

    /**
     * A null ad shows "No ad"; any other value shows its describe text. adInfoView is created in
     * onCreate, so this method expects onCreate to have run first.
     */
    public void showAd(AdData adData) {
        if (adData == null) {
            adInfoView.setText("No ad");
        } else {
            adInfoView.setText(adData.describe(getContext()));
        }
        adInfoLayout.invalidate();
    }

    @Override
    public void dismiss() {
        // Only serviceConnection is unbound here, and only while its binding from onCreate is held.
        DebugLog.log(TAG, "dismiss, boundToAdLoadingService = " + boundToAdLoadingService);
        //Unbind service.
        if (adLoadingServiceBindRequested) {
            // Releases the binding made in onCreate; the bindings made by the Ok button are
            // released by their own callbacks instead.
            getContext().unbindService(serviceConnection);
            adLoadingServiceBindRequested = false;
        }

        // The parent dismiss runs after unbinding, so the dialog is closed only once the service
        // binding is released.
        super.dismiss();
    }

    @Override
    public void refresh() {
        // The flag is false before the first connection and after a disconnect, and in both cases
        // the current queue view is left as it is.
        if (boundToAdLoadingService) {
            refreshAdQueue();
        }
    }

    /**
     * Looks up this app's own ApplicationInfo with flags 0; if the package is not found, it prints
     * the stack trace and returns 0.
     */
    private int getTargetSdk() {
        final PackageManager pm = this.getContext().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(this.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (ai != null) ? ai.targetSdkVersion : 0;
    }

}
