/*
 * Replaces a view's click handling with a touch listener that tells a tap from a long press by
 * timing on the caller's Handler. A Runnable posted at touch-down fires the long-click callback
 * after the delay and sets a shared flag. On lift the pending Runnable is removed and the click
 * callback runs only if that flag is unset, then the flag is reset for the next gesture.
 */
package call.recorder.callrecorder.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class TouchClickHelper {
    public static void setClickOrLongPressListener(final Handler handler, final View view, final long delay, final View.OnClickListener onClickListener, final View.OnLongClickListener onLongClickListener) {
        // A one-element array lets the Runnable and the listener both write the flag, which the
        // final-variable rule for anonymous classes would otherwise block.
        final boolean[] isLongPressHappened = {false};
        view.setOnTouchListener(new View.OnTouchListener() {

            // Per-axis limit in view pixels; exceeding it cancels only the long press.
            private int touchSlop = 50;
            private int downX;
            private int downY;

            /** 长按时的Runnable */
            private Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (onLongClickListener != null) {
                        // The flag is set only when a long-click listener exists, so with a null
                        // listener a lift always counts as a click.
                        isLongPressHappened[0] = true;
                        onLongClickListener.onLongClick(view);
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
                        // Clears a still-pending post so two long presses cannot be queued.
                        handler.removeCallbacks(longPressRunnable);
                        downX = x;
                        downY = y;
                        handler.postDelayed(longPressRunnable, delay);
                        break;
                    case MotionEvent.ACTION_MOVE: //手指移动处理
                        // E.g. down at (100,100) and move to (100,170): dy is 70 > 50, so the long
                        // press is cancelled, but lifting afterwards still clicks.
                        if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop) {
                            //移动距离超过touchSlop就删除长按动作的回调，防止移动触发长按事件
                            handler.removeCallbacks(longPressRunnable);
                        }
                        break;
                    case MotionEvent.ACTION_UP: //手指松开
                        //长按在规定时间之内松开手指，则删除长按回调事件，此时会运行单击回调
                        handler.removeCallbacks(longPressRunnable);
                        // After a long press has fired, the same lift produces no click.
                        if (!isLongPressHappened[0] && onClickListener != null) {
                            onClickListener.onClick(view);
                        }
                        // Reset here so the next gesture starts with no long press recorded.
                        isLongPressHappened[0] = false;
                        break;
                    // A cancelled gesture gives neither click nor long press, and the flag is
                    // reset.
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(longPressRunnable);
                        isLongPressHappened[0] = false;
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the view's own click and long-click handling from
                // running, so both callbacks are triggered only from here.
                return true;
            }
        });
    }
}
