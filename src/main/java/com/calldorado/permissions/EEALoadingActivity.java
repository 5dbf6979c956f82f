/*
 * Shows a loading screen, built entirely in code, while the SDK initializes, and hands off to the
 * DynamicOptIn activity once the shared client config reports that initialization has finished.
 * onCreate either forwards at once or builds the view tree. onResume then starts a Timer with two
 * tasks. One polls the config flags, calling Calldorado.initialize, forwarding, or finishing. The
 * other advances a percentage and switches between the spinner group and the retry/error group
 * according to network availability. onPause cancels the Timer, so polling only runs while the
 * activity is in the foreground, and updateViewState is the single place that swaps the two view
 * groups.
 */
package com.calldorado.permissions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.SpannableHelper;
import com.calldorado.util.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EEALoadingActivity extends Activity {

    public static final String TAG = "EEALoadingActivity";

    /**
     * Fetched in onCreate and read by both timer tasks and the retry click; its isSdkInitialized,
     * isOptInCompleted and isOptInRequired flags decide every branch in this class.
     */
    ClientConfig config;
    TextView percentText;
    /**
     * Percentage shown in percentText: reset to 0 on each onResume and raised by 10 per
     * uiUpdaterTask tick, but held at 99 so the spinner never shows 100%.
     */
    int timerCounter = 0;
    /**
     * Created in onResume and cancelled and nulled in onPause; a fresh instance is needed each
     * resume because a cancelled java.util.Timer rejects new schedules.
     */
    Timer timer;
    private TextView messageText;
    private TextView errorText;
    /**
     * spinnerLayout (with messageText) and retryLayout (with errorText) are the two groups
     * updateViewState toggles; each group is shown only while the other is hidden.
     */
    private RelativeLayout spinnerLayout;
    private RelativeLayout retryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = CalldoradoApplication.getInstance(EEALoadingActivity.this).getClientConfig();
        // The opt-in loading flag is cleared on creation, and onResume clears it again before
        // polling starts.
        config.setOptInLoadingState(false);
        DebugLog.log(TAG, "Started from " + getIntent().getStringExtra("from"));
        DebugLog.log(TAG, "onCreate()");

        // If initialization already finished, the layout is never built; the return stops the view
        // code from running on an activity that startDynamicOptIn has just finished.
        if (config.isSdkInitialized()) {
            startDynamicOptIn("onCreate()");
            return;
        }

        try {
            // Sizes are given in dp and converted to pixels; on a screen with density 2.0 the
            // values 32, 48 and 72 dp become 64, 96 and 144 px.
            final int paddingNormal = DisplayUtils.dpToPx(32, EEALoadingActivity.this);
            final int paddingLarge = DisplayUtils.dpToPx(48, EEALoadingActivity.this);
            final int logoSize = DisplayUtils.dpToPx(72, EEALoadingActivity.this);

            //overall container for rest of views
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            final ScrollView scrollView = new ScrollView(EEALoadingActivity.this);
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams entirelyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout entirelyLayout = new LinearLayout(EEALoadingActivity.this);

            entirelyLayout.setOrientation(LinearLayout.VERTICAL);
            entirelyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Vertical padding is doubled, so the content starts 64 dp below the top edge and ends
            // 64 dp above the bottom.
            entirelyLayout.setPadding(paddingNormal, paddingNormal * 2, paddingNormal, paddingNormal * 2);
            scrollView.addView(entirelyLayout, entirelyLayoutParams);
            setContentView(scrollView);

            //Logo on top
            byte[] logoBytes = XMLAttributes.getInstance(EEALoadingActivity.this).getLogo();
            // If the bytes cannot be decoded, decodeByteArray yields null and the scaling call
            // below throws, which the catch at the end turns into finish().
            Bitmap bitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);

            // Scaled to a logoSize square without keeping the aspect ratio; FIT_XY then fills the
            // square ImageView with it.
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, logoSize, logoSize, true);

            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
            logoParams.gravity = Gravity.CENTER_HORIZONTAL;

            ImageView imageView = new ImageView(EEALoadingActivity.this);
            imageView.setImageBitmap(thumbnail);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            entirelyLayout.addView(imageView, logoParams);

            //Divider
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(logoSize * 2, 2);
            dividerParams.gravity = Gravity.CENTER_HORIZONTAL;
            dividerParams.topMargin = paddingNormal;
            View divider = new View(EEALoadingActivity.this);
            divider.setBackgroundColor(Color.GRAY);
            entirelyLayout.addView(divider, dividerParams);

            //Description
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.topMargin = paddingLarge;
            TextView description = new TextView(EEALoadingActivity.this);
            description.setTextSize(16);
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.CENTER_HORIZONTAL);
            description.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

            // useAlternateTexts picks between two string sets here, for the link text and for the
            // loading message, so all three texts switch together.
            if (config.useAlternateTexts()) {
                description.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).loadingDescriptionAlt);
            } else {
                description.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).loadingDescription);
            }

            entirelyLayout.addView(description, descriptionParams);

            //Description link
            LinearLayout.LayoutParams descriptionLinkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            descriptionLinkParams.topMargin = paddingNormal;
            SpannableHelper helper = new SpannableHelper(EEALoadingActivity.this);

            TextView descriptionLink = new TextView(EEALoadingActivity.this);
            descriptionLink.setTextSize(18);
            descriptionLink.setTextColor(Color.BLACK);
            descriptionLink.setGravity(Gravity.CENTER_HORIZONTAL);
            descriptionLink.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            String linkaccept;
            String link;

            if (config.useAlternateTexts()) {
                linkaccept = LocalizedStrings.getInstance(EEALoadingActivity.this).linkAcceptTextAlt;
                link = LocalizedStrings.getInstance(EEALoadingActivity.this).linkTextAlt;
            } else {
                linkaccept = LocalizedStrings.getInstance(EEALoadingActivity.this).linkAcceptText;
                link = LocalizedStrings.getInstance(EEALoadingActivity.this).linkText;
            }

            // buildLinkText combines the accept text and the link text into a CharSequence with
            // spans; BufferType.SPANNABLE below keeps those spans when the text is set.
            final CharSequence descriptionLinkString = helper.buildLinkText(null,
                    linkaccept,
                    link,
                    SpannableHelper.LinkType.DEFAULT);


            descriptionLink.setText(descriptionLinkString, TextView.BufferType.SPANNABLE);
            entirelyLayout.addView(descriptionLink, descriptionLinkParams);

            //Spinner with percentage
            spinnerLayout = new RelativeLayout(EEALoadingActivity.this);

            RelativeLayout.LayoutParams spinnerViewLayoutParams = new RelativeLayout.LayoutParams(logoSize, logoSize);
            spinnerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The default spinner layout is inflated first and replaced by the white variant when
            // the full loading screen is off, matching the dark background set further down.
            LinearLayout spinnerview = (LinearLayout)
                    View.inflate(EEALoadingActivity.this, R.layout.spinner, null);

            if (!CalldoradoApplication.getInstance(EEALoadingActivity.this).useFullLoadingScreen()) {
                spinnerview = (LinearLayout)
                        View.inflate(EEALoadingActivity.this, R.layout.spinner_white, null);
            }
            spinnerLayout.addView(spinnerview, spinnerViewLayoutParams);

            percentText = new TextView(EEALoadingActivity.this);
            percentText.setText(timerCounter + "%");
            percentText.setTextSize(12);
            percentText.setTextColor(Color.BLACK);
            percentText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            RelativeLayout.LayoutParams percentTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            percentTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // percentText has not been measured yet, so getHeight() returns 0 and this margin
            // comes to half of paddingLarge.
            percentTextParams.topMargin = paddingLarge / 2 - percentText.getHeight() / 2;

            spinnerLayout.addView(percentText, percentTextParams);

            LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            spinnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            spinnerLayoutParams.topMargin = paddingLarge;
            // The screen starts in the network-available state, with the spinner showing and the
            // retry group hidden; the network check at the end of onCreate corrects this when
            // offline.
            spinnerLayout.setVisibility(View.VISIBLE);
            entirelyLayout.addView(spinnerLayout, spinnerLayoutParams);

            //Message
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            messageParams.topMargin = paddingNormal / 2;
            messageText = new TextView(EEALoadingActivity.this);
            messageText.setTextSize(14);
            messageText.setTextColor(Color.BLACK);
            messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            messageText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
            if (config.useAlternateTexts()) {
                messageText.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).loadingMessageAlt);
            } else {
                messageText.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).loadingMessage);
            }
            messageText.setVisibility(View.VISIBLE);
            entirelyLayout.addView(messageText, messageParams);

            //Retry button
            Button retryButton = new Button(EEALoadingActivity.this);
            retryButton.setBackgroundColor(Color.LTGRAY);
            retryButton.setTextColor(Color.BLACK);
            retryButton.setPadding(paddingNormal / 2, paddingNormal / 4, paddingNormal / 2, paddingNormal / 4);
            retryButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            retryButton.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).tryAgainButtonText);

            // Acts only when there is network and a launch context. If init has finished
            // meanwhile, it forwards at once. Otherwise it starts initialize and returns to the
            // spinner view, and the polling task forwards later once the config reports
            // initialization.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this) &&
                            CalldoradoPermissionHandler.getLaunchContext() != null) {
                        if (config.isSdkInitialized()) {
                            DebugLog.log(TAG, "Starting dynamic opt-in from try again");
                            startDynamicOptIn("try again button");
                        } else {
                            DebugLog.log(TAG, "Finishing from try again");
                            Calldorado.initialize(CalldoradoPermissionHandler.getLaunchContext(), (Bundle) null);
                            updateViewState(true);
                        }
                    } else {
                        DebugLog.log(TAG, "No network available");
                    }
                }
            });

            // Starts hidden; updateViewState(false) reveals it together with the retry button.
            errorText = new TextView(EEALoadingActivity.this);
            errorText.setTextSize(14);
            errorText.setTextColor(Color.RED);
            errorText.setGravity(Gravity.CENTER_HORIZONTAL);
            errorText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
            errorText.setText("Error connecting, please check your internet connection and try again.");
            errorText.setVisibility(View.GONE);

            retryLayout = new RelativeLayout(EEALoadingActivity.this);
            // The retry button reuses the centered params of percentText, and retryLayout reuses
            // spinnerLayoutParams, so the button appears where the spinner was.
            retryLayout.addView(retryButton, percentTextParams);
            retryLayout.setVisibility(View.GONE);
            entirelyLayout.addView(retryLayout, spinnerLayoutParams);
            entirelyLayout.addView(errorText, messageParams);

            //Bottom text
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            bottomParams.topMargin = paddingLarge;
            TextView bottomText = new TextView(EEALoadingActivity.this);
            bottomText.setTextSize(14);
            bottomText.setTextColor(Color.BLACK);
            bottomText.setGravity(Gravity.CENTER_HORIZONTAL);
            bottomText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
            bottomText.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).footerText);
            entirelyLayout.addView(bottomText, bottomParams);

            // Compact mode: logo and divider are removed from layout with GONE, while the texts
            // use INVISIBLE so they keep their space. Text turns white over a translucent black
            // background, where 0x88 is the alpha byte of the ARGB color.
            if (!CalldoradoApplication.getInstance(EEALoadingActivity.this).useFullLoadingScreen()) {
                imageView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                description.setVisibility(View.INVISIBLE);
                descriptionLink.setVisibility(View.INVISIBLE);
                bottomText.setVisibility(View.INVISIBLE);

                percentText.setTextColor(Color.WHITE);
                messageText.setTextColor(Color.WHITE);
                errorText.setTextColor(Color.WHITE);

                messageText.setText(LocalizedStrings.getInstance(EEALoadingActivity.this).loadingMessageAlt);
                scrollView.setBackgroundColor(Color.parseColor("#88000000"));
            }
            // Without network at creation, the retry button and error text show immediately
            // instead of the spinner.
            if (!DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                updateViewState(false);
            }

        } catch (Exception e) {
            DebugLog.log(TAG, "Finishing from onCreate catch");
            e.printStackTrace();
            // Any exception while building the screen ends the activity rather than leaving a
            // half-built layout.
            finish();
        }
    }


    /**
     * Passes the caller's name in the "from" extra and finishes this activity, so going back from
     * DynamicOptIn does not return to the loading screen.
     */
    private void startDynamicOptIn(String from) {
        DebugLog.log(TAG, "Starting dynamic opt-in from " + from);
        Intent intent = new Intent(EEALoadingActivity.this, DynamicOptIn.class);
        intent.putExtra("from", "startingDynamicOptIn() in " + EEALoadingActivity.class.getSimpleName());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log(TAG, "onResume()");

        // Init may have completed while the activity was paused, so the same forward check as in
        // onCreate runs on every resume.
        if (config.isSdkInitialized()) {
            startDynamicOptIn("onResume()");
            return;
        }

        config.setOptInLoadingState(false);
        timer = new Timer();
        timerCounter = 0;
        // The percentage restarts at 0% on each resume, since onPause throws away the previous
        // timer.
        percentText.setText(timerCounter + "%");

        // Polls the SDK initialization and opt-in state while the network is available
        final TimerTask backgroundTask = new TimerTask() {
            @Override
            public void run() {

                // Ticks without network do nothing here; the error view is shown by uiUpdaterTask
                // instead.
                if (!DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                    DebugLog.log(TAG, "backgroundInitializerTask running, No network, returning");
                    return;
                }

                try {
                    if (!config.isSdkInitialized()) {
                        DebugLog.log(TAG, "backgroundInitializerTask running, sdkIsInitialized false");

                        if (config.isSdkInitialized()) {
                            DebugLog.log(TAG, "checkForFailure timerTask canceled, initFailed");

                            if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                                startDynamicOptIn("checkForFailure()");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateViewState(false);
                                    }
                                });
                            }
                        } else {
                            // While the SDK is not initialized and the network is up, each
                            // 2-second tick calls initialize again with the launch context.
                            if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                                Calldorado.initialize(CalldoradoPermissionHandler.getLaunchContext(), (Bundle) null);
                            } else {
                                DebugLog.log(TAG, "checkForFailure CDO not started yet and no network available");
                            }
                        }

                    } else if (config.isOptInCompleted() || !config.isOptInRequired()) {
                        DebugLog.log(TAG, "backgroundInitializerTask canceled, optin ready");
                        // Cancels only this task; uiUpdaterTask keeps running until onPause
                        // cancels the whole timer.
                        this.cancel();
                        finish();

                        if (!config.isOptInRequired()) {
                            Calldorado.initialize(CalldoradoPermissionHandler.getLaunchContext(), (Bundle) null);
                        }

                    } else {

                        // Init done but opt-in still required and not completed: with network,
                        // control passes to DynamicOptIn.
                        if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                            startDynamicOptIn("timer1");
                        } else {
                            DebugLog.log(TAG, "backgroundInitializerTask running");
                            if (config.isSdkInitialized()) {
                                DebugLog.log(TAG, "checkForFailure timerTask canceled, initFailed");
                                if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                                    startDynamicOptIn("checkForFailure()");
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateViewState(false);
                                        }
                                    });
                                }
                            } else {
                                if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                                    Calldorado.initialize(CalldoradoPermissionHandler.getLaunchContext(), (Bundle) null);
                                } else {
                                    DebugLog.log(TAG, "checkForFailure CDO not started yet and no network available");
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    DebugLog.log(TAG, "backgroundInitializerTask canceled, exception " + e.getMessage());
                    e.printStackTrace();
                    // On an exception the whole timer is cancelled, stopping the percentage
                    // updates too, before the activity finishes.
                    timer.cancel();
                    finish();
                }
            }
        };

        // Advances the percentage shown inside the spinner, capped at 99
        final TimerTask uiUpdaterTask = new TimerTask() {
            @Override
            public void run() {
                EEALoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DisplayUtils.isNetworkAvailable(EEALoadingActivity.this)) {
                            updateViewState(true);
                            // Ticks one to nine show 10% to 90%; the tenth gives 100, which is set
                            // back to 99 and then stays there on every later tick.
                            timerCounter += 10;

                            if (timerCounter >= 100) {
                                timerCounter = 99;
                            }
                            // Only ticks that see the network reach this line; without network the
                            // counter stays where it was.
                            DebugLog.log(TAG, "uiUpdaterTask running, timerCounter = " + timerCounter);

                            if (null != percentText) {
                                percentText.setText(timerCounter + "%");
                            }
                        } else {
                            updateViewState(false);
                            DebugLog.log(TAG, "uiUpdaterTask running, No network, returning");
                        }
                    }
                });
            }
        };

        // Polling starts after 3 s and repeats every 2 s, while the percentage starts after 1 s
        // and repeats every second, so it shows about 30% when the first poll runs.
        timer.schedule(backgroundTask, 3 * 1000, 2 * 1000);
        timer.schedule(uiUpdaterTask, 1000, 1000);
    }

    @Override
    protected void onPause() {
        DebugLog.log(TAG, "onPause()");
        // cancel stops both tasks, purge drops them from the task queue, and nulling the field
        // lets the next onResume build a fresh timer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            System.gc();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Before closing, back press reports an empty permission result with no permissions and no
        // grant codes to CalldoradoPermissionHandler.
        CalldoradoPermissionHandler.handlePermissionResult(new String[]{}, new int[]{});
        super.onBackPressed();
    }

    /**
     * true shows the spinner and message and hides the retry group; false does the reverse. It
     * touches views, so callers on the Timer thread go through runOnUiThread.
     */
    private void updateViewState(boolean networkAvailable) {
        if (networkAvailable) {
            errorText.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            spinnerLayout.setVisibility(View.VISIBLE);
        } else {
            retryLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            spinnerLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        }
    }
}
