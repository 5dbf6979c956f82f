package call.recorder.callrecorder.external.pinnedlistview;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a PinnedHeaderListView over a sorted list of items in sections (see SectionItems).
 * Subclasses give the items, the section titles and the row views; each row shows its section
 * title through bindSectionHeader when it starts a section. The adapter is also the list's
 * OnScrollListener, which moves the pinned header.
 *
 * @param <T> item type
 */
public abstract class PinnedSectionAdapter<T> extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private SectionIndexer sectionIndexer;
    private int headerBackgroundColor = Color.WHITE;
    private int headerTextColor = Color.BLACK;

    /**
     * Title of the section with this index.
     */
    public abstract CharSequence getSectionTitle(int sectionIndex);

    /**
     * Whether the item matches a search text (for a subclass that searches its items).
     */
    public abstract boolean matchesFilter(T item, CharSequence constraint);

    /**
     * All items, sorted to match the section indexer.
     */
    public abstract ArrayList<T> getContacts();

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    public void setHeaderBackgroundColor(int color) {
        headerBackgroundColor = color;
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
    }

    private List<T> currentItems() {
        List<T> contacts = getContacts();
        return contacts != null ? contacts : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return currentItems().size();
    }

    @Override
    public T getItem(int position) {
        return currentItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer != null ? sectionIndexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : -1;
    }

    /**
     * Shows the section title in headerView when the row starts its section (else hides it), and
     * dividerView (may be null) unless the row is the last of its section.
     */
    public void bindSectionHeader(TextView headerView, View dividerView, int position) {
        int section = getSectionForPosition(position);
        if (section >= 0 && getPositionForSection(section) == position) {
            headerView.setText(getSectionTitle(section));
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        if (dividerView != null) {
            int nextSectionPosition = getPositionForSection(section + 1);
            if (nextSectionPosition == -1) {
                nextSectionPosition = getCount();
            }
            dividerView.setVisibility(section >= 0 && nextSectionPosition - 1 == position ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (sectionIndexer == null || getCount() == 0 || position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        if (section < 0) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * The pinned header is a TextView: it gets the section title and the header colours, faded by
     * alpha.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = (TextView) header;
        int section = getSectionForPosition(position);
        textView.setText(section >= 0 ? getSectionTitle(section) : "");
        textView.setBackgroundColor(Color.argb(alpha * Color.alpha(headerBackgroundColor) / 255,
                Color.red(headerBackgroundColor), Color.green(headerBackgroundColor), Color.blue(headerBackgroundColor)));
        textView.setTextColor(Color.argb(alpha * Color.alpha(headerTextColor) / 255,
                Color.red(headerTextColor), Color.green(headerTextColor), Color.blue(headerTextColor)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
