/*
 * A draggable floating control that sits in its own window, shows whether local recording is on
 * and posts a LocalRecordEvent when tapped. Touch events move the window params with the finger,
 * clamped to the screen. On release the view snaps to the top, right or bottom edge picked from
 * where it ended, and hintParams are placed beside it. Its icon, text and background follow
 * LocalRecordStartEvent and LocalRecordStopEvent, which arrive through EventBus while the view is
 * attached. setWindowParams must be called before show() or any drag, since every move writes into
 * those params.
 */
package call.recorder.callrecorder.external.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.SettingsKeys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalRecordFloatView extends FrameLayout {
    // Edge the floating view is docked to
    private static final int POSITION_TOP = 3;
    private static final int POSITION_RIGHT = 6;
    private static final int POSITION_BOTTOM = 9;

    private Context context;

    /**
     * Copied once from the inflated layout params of ll_main, so these are the declared sizes, not
     * measured ones.
     */
    public int width;
    public int height;

    private AdManager hfv;

    private WindowManager windowManager;
    /**
     * Params of this view's window, set through setWindowParams; dragging and edge snapping change
     * their x and y in place.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Obtained from hfv.getLayoutParams(1); only their x and y are written here, to sit beside the
     * docked view.
     */
    private WindowManager.LayoutParams hintParams;

    private View containerView;
    private ImageView iconView;
    private TextView msgView;

    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from the raw position so the view
     * keeps the same grab offset while dragged.
     */
    private float downX;
    private float downY;
    /**
     * Screen position of the latest event, with rawY shifted up by the status bar height to match
     * window coordinates.
     */
    private float rawX;
    private float rawY;

    private int position = POSITION_RIGHT;
    private boolean portrait = true;
    private boolean canMove = true;
    /**
     * Set once a move passes the 20px threshold and kept until the next ACTION_DOWN, so a drag
     * that returns near its start still does not count as a click.
     */
    private boolean moved = false;
    private boolean touching = false;
    private boolean locked = false;

    private static boolean sFirst = true;

    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int bottomY;

    public LocalRecordFloatView(Context context) {
        super(context);
        this.context = context;
        hfv = AdManager.getInstance(context);
        windowManager = hfv.getWindowManager();
        hintParams = hfv.getLayoutParams(1);
        LayoutInflater.from(this.context).inflate(R.layout.local_record_float_view_main, this);
        containerView = findViewById(R.id.ll_main);
        width = containerView.getLayoutParams().width;
        height = containerView.getLayoutParams().height;
        iconView = findViewById(R.id.iv_icon1);
        msgView = findViewById(R.id.tv_msg);
        iconView.setVisibility(View.VISIBLE);
        // The recordSoundKey preference, default true, picks the first look: false gives the stop
        // icon with restart text, as onLocalRecordStopEvent does; true matches
        // onLocalRecordStartEvent.
        if (!((Boolean) PreferenceStore.getValue(context, SettingsKeys.recordSoundKey, true))) {
            if (iconView != null && msgView != null && null != containerView) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_white));
                msgView.setText(getResources().getString(R.string.text_restart_recording));
                containerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_local_record_float_stop));
            }
        } else {
            if (iconView != null && msgView != null && null != containerView) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_restart_white));
                msgView.setText(getResources().getString(R.string.text_stop_recording));
                containerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_local_record_float));
            }
        }

        // Cached screen size used by clamping, snapping and edge choice; it is read again on each
        // orientation change.
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);
        centerX = (screenWidth - DensityUtils.dpToPx(context, 56f)) / 2;
        bottomY = screenHeight - DensityUtils.dpToPx(this.context, 156f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so the bus does not keep the view after it leaves the
        // window; the isRegistered checks make repeated attach or detach calls harmless.
        registerEventBus();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }


    public void setWindowParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }

    /**
     * Puts the view on screen with the params given to setWindowParams, unless it is there.
     */
    public void show() {
        if (getParent() == null) {
            windowManager.addView(this, windowParams);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY() - DensityUtils.getStatusBarHeight(context);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                canMove = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (locked) {
                    hfv.hide();
                } else {
                    // The edge is chosen from the final x and y before the click test, so a tap
                    // also snaps the view to its edge again.
                    calculatePosition();
                    // A movement of more than 20px counts as a drag, otherwise as a click
                    if (moved || downY - event.getY() > 20f || downY - event.getY() < -20f
                            || downX - event.getX() > 20f || downX - event.getX() < -20f) {
                        downY = 0;
                        downX = 0;
                    } else {
                        // A tap only posts LocalRecordEvent; the icon changes later, when a start
                        // or stop event comes back through the bus.
                        EventBus.getDefault().post(new LocalRecordEvent());
                    }
                    updatePositionToEdge();
                    updateHintPosition();
                }
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - event.getY() > 20f || downY - event.getY() < -20f
                        || downX - event.getX() > 20f || downX - event.getX() < -20f) {
                    moved = true;
                    // canMove is reset to true on every ACTION_DOWN and is not cleared anywhere in
                    // this class.
                    if (canMove) {
                        moveView();
                    }
                }
                break;
        }
        return true;
    }

    private void moveView() {
        // With the finger at raw (500, 800), grabbed 40px and 30px into the view, the window goes
        // to (460, 770) before clamping.
        windowParams.x = (int) (rawX - downX);
        windowParams.y = (int) (rawY - downY);
        clampPosition();
        // The layout update targets hfv.getView() rather than this, so the window that moves is
        // the one hfv holds.
        updateView(hfv.getView(), windowParams);
    }

    private void updateView(View view, WindowManager.LayoutParams params) {
        if (view != null && params != null) {
            try {
                // If updateViewLayout throws, the view is added with the same params and laid out
                // again; an exception from addView is not caught here.
                windowManager.updateViewLayout(view, params);
            } catch (Exception e) {
                windowManager.addView(view, params);
                windowManager.updateViewLayout(view, params);
            }
        }
    }

    /**
     * Places hintParams to the right of the view, level with its top edge at TOP, its vertical
     * middle at RIGHT and its bottom edge at BOTTOM. It only writes the params; nothing here
     * passes them to the window manager.
     */
    private void updateHintPosition() {
        switch (position) {
            case POSITION_TOP:
                hintParams.x = windowParams.x + containerView.getWidth();
                hintParams.y = windowParams.y;
                break;
            case POSITION_RIGHT:
                hintParams.x = windowParams.x + containerView.getWidth();
                hintParams.y = windowParams.y + containerView.getHeight() / 2;
                break;
            case POSITION_BOTTOM:
                hintParams.x = windowParams.x + containerView.getWidth();
                hintParams.y = windowParams.y + containerView.getHeight();
                break;
        }
    }

    /**
     * Keeps the view fully on screen using measured sizes: x within 0 to screenWidth minus width,
     * y within 0 to screenHeight minus height. With a 1080px screen and a 200px view, x 950
     * becomes 880 and x -15 becomes 0.
     */
    private void clampPosition() {
        if (windowParams.x >= screenWidth - containerView.getWidth()) {
            windowParams.x = screenWidth - containerView.getWidth();
        } else if (windowParams.x < 0) {
            windowParams.x = 0;
        }
        if (windowParams.y > screenHeight - containerView.getHeight()) {
            windowParams.y = screenHeight - containerView.getHeight();
        } else if (windowParams.y < 0) {
            windowParams.y = 0;
        }
    }

    /**
     * Moves only the axis of the chosen edge: TOP sets y to 0, BOTTOM puts y at screenHeight minus
     * the view height, RIGHT puts x at screenWidth minus the view width. The other axis stays
     * where the drag left it, and nothing happens while hfv has no view.
     */
    public void updatePositionToEdge() {
        if (hfv.getView() == null) {
            return;
        }
        switch (position) {
            case POSITION_TOP:
                windowParams.y = 0;
                break;
            case POSITION_RIGHT:
                windowParams.x = (screenWidth - containerView.getWidth());
                break;
            case POSITION_BOTTOM:
                windowParams.y = screenHeight - containerView.getHeight();
                break;
        }
        updateView(hfv.getView(), windowParams);
    }

    /**
     * Picks an edge only when x is past the middle of the screen; otherwise position keeps its
     * last value. Portrait splits at 1/7 and 4/5 of the height, so for 1920px, y below 274 is TOP,
     * 274 to 1536 is RIGHT and above 1536 is BOTTOM. Landscape uses 1/5 and 5/7, which gives 216
     * and 771 for 1080px.
     */
    private void calculatePosition() {
        int x = windowParams.x;
        int y = windowParams.y;
        if (portrait) {
            if (x > screenWidth / 2) {
                if (y < screenHeight / 7) {
                    position = POSITION_TOP;
                } else if (y >= screenHeight / 7 && y <= screenHeight * 4 / 5) {
                    position = POSITION_RIGHT;
                } else {
                    position = POSITION_BOTTOM;
                }
            }
        } else {
            if (x > screenWidth / 2) {
                if (y < screenHeight / 5) {
                    position = POSITION_TOP;
                } else if (y >= screenHeight / 5 && y <= screenHeight * 5 / 7) {
                    position = POSITION_RIGHT;
                } else {
                    position = POSITION_BOTTOM;
                }
            }
        }
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig == null) {
            return;
        }
        try {
            // Both orientations read the screen size again; any other orientation value skips that
            // and only resets the placement below.
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE: {
                    portrait = false;
                    screenWidth = DensityUtils.getScreenWidth(context);
                    screenHeight = DensityUtils.getScreenHeight(context);
                    centerX = (screenWidth - DensityUtils.dpToPx(context, 56f)) / 2;
                    bottomY = screenHeight - DensityUtils.dpToPx(context, 156f);
                }
                break;
                case Configuration.ORIENTATION_PORTRAIT: {
                    portrait = true;
                    screenWidth = DensityUtils.getScreenWidth(context);
                    screenHeight = DensityUtils.getScreenHeight(context);
                    centerX = (screenWidth - DensityUtils.dpToPx(context, 56f)) / 2;
                    bottomY = screenHeight - DensityUtils.dpToPx(context, 156f);
                }
                break;
            }
            // After rotation the view returns to the right edge at three quarters of the new
            // height, less the navigation bar: a 1920px height with a 126px bar gives y 1314.
            position = POSITION_RIGHT;
            windowParams.y = screenHeight * 3 / 4 - DensityUtils.getNavigationBarHeight(context);
            updatePositionToEdge();
            updateHintPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Shows the recording look, with the restart icon, the stop text and the normal background, on
     * the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalRecordStartEvent(LocalRecordStartEvent localRecordStartEvent) {
        if (iconView != null && msgView != null && null != containerView) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_restart_white));
            msgView.setText(getResources().getString(R.string.text_stop_recording));
            containerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_local_record_float));
        }
    }

    /**
     * Shows the stopped look with the stop icon, the restart text and the stop background, the
     * same as the constructor when recordSoundKey is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalRecordStopEvent(LocalRecordStopEvent localRecordStopEvent) {
        if (iconView != null && msgView != null && null != containerView) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_white));
            msgView.setText(getResources().getString(R.string.text_restart_recording));
            containerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_local_record_float_stop));
        }
    }

}
