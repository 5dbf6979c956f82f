package call.recorder.callrecorder.external.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows are grouped in sections with a header each (see StickyHeaderAdapter). The
 * header of the section at the top stays pinned to the top edge while its rows scroll under it,
 * and the next section's header pushes it away. Positions in listeners and in setItemChecked
 * count the header views added with addHeaderView, as in a ListView.
 */
public class StickyListHeadersListView extends ListView {
    private AdapterWrapper wrapper;
    /** The pinned header, drawn over the list; it is not a child of the list. */
    private View stickyHeader;
    private long stickyHeaderId = Long.MIN_VALUE;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
        stickyHeader = null;
        stickyHeaderId = Long.MIN_VALUE;
        if (adapter instanceof StickyHeaderAdapter) {
            wrapper = new AdapterWrapper(getContext(), (StickyHeaderAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wrapper == null || getChildCount() == 0) {
            return;
        }
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= wrapper.getCount()) {
            // Header views of the list (or its footers) are at the top.
            return;
        }
        View first = getChildAt(0);
        if (first instanceof WrapperView && ((WrapperView) first).hasHeader() && first.getTop() >= getPaddingTop()) {
            // The row's own header is fully in view, nothing to pin.
            return;
        }
        View header = getStickyHeader(position);
        int headerHeight = header.getMeasuredHeight();
        int top = getPaddingTop();
        // The next section's header pushes the pinned one up as it reaches it.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= top + headerHeight) {
                break;
            }
            if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
                top = child.getTop() - headerHeight;
                break;
            }
        }
        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The header of the row's section, bound, measured and laid out for drawing at the top.
     */
    private View getStickyHeader(int position) {
        long headerId = wrapper.delegate.getHeaderId(position);
        if (stickyHeader == null || headerId != stickyHeaderId || stickyHeader.isLayoutRequested()) {
            stickyHeader = wrapper.delegate.getHeaderView(position, stickyHeader, this);
            stickyHeaderId = headerId;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = stickyHeader.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
        }
        return stickyHeader;
    }
}
