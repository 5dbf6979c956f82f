/*
 * Attaches a touch listener that runs a long-click callback once a finger has stayed down for a
 * given delay without moving far. A Runnable is posted on the caller's Handler at touch-down and
 * removed again on large movement, lift or cancel, so it runs only for a held, mostly still press.
 */
package call.recorder.callrecorder.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class LongPressHelper {

    public static void setLongPressListener(final Handler mHandler, final View v, final long delay, final View.OnLongClickListener onLongClickListener) {
        v.setOnTouchListener(new View.OnTouchListener() {
            // Threshold in raw view pixels, compared per axis against the touch-down point.
            private int touchSlop = 50;
            private int downX;
            private int downY;
            // The same Runnable instance is posted and removed, so removeCallbacks can find it.
            private Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (onLongClickListener != null) {
                        onLongClickListener.onLongClick(v);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int action = ev.getAction();
                switch(action) {
                    case MotionEvent.ACTION_DOWN: //手指按下，发送延时消息，监控是否长按的动作
                        // Removes any pending post first so a repeated down does not queue two
                        // long presses.
                        mHandler.removeCallbacks(longPressRunnable);
                        downX = x;
                        downY = y;
                        mHandler.postDelayed(longPressRunnable, delay);
                        break;
                    case MotionEvent.ACTION_MOVE: //手指移动处理
                        // E.g. down at (100,100) and move to (160,110): the x change of 60 exceeds
                        // 50, so the long press is cancelled even though y moved only 10.
                        if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop) {
                            //移动距离超过touchSlop就删除长按动作的回调，防止移动触发长按事件
                            mHandler.removeCallbacks(longPressRunnable);
                        }
                        break;
                    // Lifting or cancelling before the delay removes the pending Runnable, so no
                    // long click fires.
                    case MotionEvent.ACTION_UP: //手指松开
                    case MotionEvent.ACTION_CANCEL:
                        //长按在规定时间之内松开手指，则删除长按回调事件，此时会运行单击回调
                        mHandler.removeCallbacks(longPressRunnable);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's own handling, so the view must
                // consume the down itself for later move and up events to reach this listener.
                return false;
            }});
    }
}
