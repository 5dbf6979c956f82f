/*
 * Carries one flag, canScrollable, which starts true unless a sender clears it.
 */
package call.recorder.callrecorder.modules.event;

/**
 * 视图页是否可滑动
 */
public class ScrollableViewPagerEvent {
    public boolean canScrollable = true;
}
