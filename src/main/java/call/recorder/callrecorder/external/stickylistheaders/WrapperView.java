package call.recorder.callrecorder.external.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One list row: the adapter's row view, with its section header above it when the row starts a
 * section. Its tag reads through to the row view's tag, so an adapter handed this view back as
 * convertView finds its own view holder.
 */
class WrapperView extends LinearLayout {
    View item;
    View header;

    WrapperView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Puts the row view in place, and the header (or none) above it.
     */
    void update(View item, View header) {
        if (this.item != item) {
            if (this.item != null) {
                removeView(this.item);
            }
            detachFromParent(item);
            addView(item);
            this.item = item;
        }
        if (header != null) {
            if (this.header != header) {
                if (this.header != null) {
                    removeView(this.header);
                }
                detachFromParent(header);
                addView(header, 0);
                this.header = header;
            }
            // A tap on the header is taken by it, so it does not count as a tap on the row.
            header.setClickable(true);
            header.setVisibility(VISIBLE);
        } else if (this.header != null) {
            // Kept hidden for reuse when this row starts a section again.
            this.header.setVisibility(GONE);
        }
    }

    boolean hasHeader() {
        return header != null && header.getVisibility() == VISIBLE;
    }

    int getHeaderHeight() {
        return hasHeader() ? header.getMeasuredHeight() : 0;
    }

    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public Object getTag() {
        Object tag = super.getTag();
        return tag == null && item != null ? item.getTag() : tag;
    }
}
