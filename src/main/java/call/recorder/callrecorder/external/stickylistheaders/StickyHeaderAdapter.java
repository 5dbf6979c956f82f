package call.recorder.callrecorder.external.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyListHeadersListView: besides the rows it gives each row's section header.
 * Consecutive rows with the same header id share one header.
 */
public interface StickyHeaderAdapter extends ListAdapter {
    /**
     * The header view of the section the row at this position belongs to; convertView is an
     * earlier header view to reuse, or null.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Id of the section of this row; rows of one section have the same id.
     */
    long getHeaderId(int position);
}
