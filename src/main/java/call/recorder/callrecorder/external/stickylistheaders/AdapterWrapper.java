package call.recorder.callrecorder.external.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps a StickyHeaderAdapter for the list: every row comes back as a WrapperView, with the
 * section header shown above each row that starts a section.
 */
class AdapterWrapper extends BaseAdapter {
    final StickyHeaderAdapter delegate;
    private final Context context;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    AdapterWrapper(Context context, StickyHeaderAdapter delegate) {
        this.context = context;
        this.delegate = delegate;
        delegate.registerDataSetObserver(observer);
    }

    void release() {
        delegate.unregisterDataSetObserver(observer);
    }

    /**
     * True when the row at this position is the first of its section.
     */
    boolean startsSection(int position) {
        return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.isEnabled(position);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(context);
        View item = delegate.getView(position, wrapper.item, parent);
        View header = null;
        if (startsSection(position)) {
            header = delegate.getHeaderView(position, wrapper.header, wrapper);
        }
        wrapper.update(item, header);
        return wrapper;
    }
}
