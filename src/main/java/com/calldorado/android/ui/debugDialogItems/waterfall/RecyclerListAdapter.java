/*
 * Binds a WaterfallItemList to RecyclerView rows; each row shows a title, a drag handle and two
 * checkboxes whose changes are written straight into the row's WaterfallItem. Touching the handle
 * passes the row's holder to the DragStarter. removeItem and moveItem change the list in place and
 * then notify the view so the rows animate. The list is held by reference, so checkbox edits,
 * removals and swaps all change the object given to the constructor or to setItems.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calldorado.android.R;
import com.calldorado.data.WaterfallItem;
import com.calldorado.data.WaterfallItemList;

import java.util.Collections;

public class RecyclerListAdapter extends RecyclerView.Adapter implements ItemEditor {
    private Context context;
    WaterfallItemList items;
    final DragStarter dragStarter;

    public RecyclerListAdapter(Context context, WaterfallItemList items, DragStarter dragStarter) {
        this.context = context;
        this.items = items;
        this.dragStarter = dragStarter;
    }

    @Override
    public final void removeItem(int index) {
        // The entry is removed before notifying, so getItemCount already reports the new size when
        // the view asks for it.
        this.items.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public final void moveItem(int from, int to) {
        // Swaps only the two entries; for example, from 1 to 2 exchanges items 1 and 2. The notify
        // call then lets the view animate the row instead of rebinding everything.
        Collections.swap(this.items, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waterfall, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        WaterfallItem item = (WaterfallItem) this.items.get(position);

        itemHolder.title.setText(item.getTitle());
        // Listeners are set again on every bind because holders are recycled between rows; the
        // captured itemHolder always refers to the row currently being bound.
        itemHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // pressing the handle starts dragging the row
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStarter.startDrag(itemHolder);
                }
                // Returning false leaves the touch unconsumed, so the handle's normal touch
                // handling still runs after the drag starts.
                return false;
            }
        });
        itemHolder.getNfCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The position is read with getAdapterPosition when the box is clicked, not taken
                // from the bound position, because a drag may have moved the row since it was
                // bound.
                if(items != null) {
                    ((WaterfallItem) items.get(itemHolder.getAdapterPosition())).setNf(isChecked);
                }
            }
        });

        itemHolder.getTestAdCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(items != null) {
                    ((WaterfallItem) items.get(itemHolder.getAdapterPosition())).setTestAd(isChecked);
                }
            }
        });

        // The new listeners are already attached, so setting the state here can trigger them,
        // which writes the item's own value back into it.
        itemHolder.getTestAdCheckBox().setChecked(item.isTestAd());
        itemHolder.getNfCheckBox().setChecked(item.isNf());
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public final void setItems(WaterfallItemList items) {
        this.items = items;
        // The whole list is replaced, so every row is refreshed instead of sending per-item
        // changes.
        notifyDataSetChanged();
    }

    /**
     * Looks up its views once when the holder is created, so binding only sets values and
     * listeners.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView handleView;
        public final TextView title;

        private CheckBox nfCheckBox;
        private CheckBox testAdCheckBox;


        public ItemViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.text);
            this.handleView = (ImageView) view.findViewById(R.id.handle);
            this.nfCheckBox = (CheckBox) view.findViewById(R.id.item_waterfall_nf_cb);
            this.testAdCheckBox = (CheckBox) view.findViewById(R.id.item_waterfall_test_ad_cb);
        }

        public final CheckBox getNfCheckBox() {
            return nfCheckBox;
        }

        public final CheckBox getTestAdCheckBox() {
            return testAdCheckBox;
        }
    }
}
