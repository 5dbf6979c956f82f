package call.recorder.callrecorder.external.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The record button that floats over the call screen: a tap posts FloatWindowClickEvent, a drag
 * moves it, and on release it docks to the nearer side edge. Shown by FloatWindowManager.
 */
public class FloatWindowView extends FrameLayout {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final int touchSlop;

    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public FloatWindowView(Context context, WindowManager windowManager, WindowManager.LayoutParams params) {
        super(context);
        this.windowManager = windowManager;
        this.params = params;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.float_window_view, this);
    }

    /**
     * Makes the view visible again; it must have been added by FloatWindowManager.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    params.x = downX + (int) dx;
                    params.y = clamp(downY + (int) dy, 0, DensityUtils.getScreenHeight(getContext()) - getHeight());
                    updateLayout();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int screenWidth = DensityUtils.getScreenWidth(getContext());
                    params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    updateLayout();
                } else {
                    EventBus.getDefault().post(new FloatWindowClickEvent());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    private void updateLayout() {
        if (getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }
}
