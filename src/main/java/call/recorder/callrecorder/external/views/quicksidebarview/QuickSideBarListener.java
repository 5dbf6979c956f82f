package call.recorder.callrecorder.external.views.quicksidebarview;

/**
 * Receives touches on a QuickSideBarView.
 */
public interface QuickSideBarListener {
    /**
     * The finger moved onto another letter.
     *
     * @param letter   the letter under the finger
     * @param position its index in the side bar's letters
     * @param y        the vertical centre of that letter, in the side bar's coordinates
     */
    void onLetterChanged(String letter, int position, float y);

    /**
     * True when a touch on the side bar starts, false when it ends.
     */
    void onTouchStateChanged(boolean touching);
}
