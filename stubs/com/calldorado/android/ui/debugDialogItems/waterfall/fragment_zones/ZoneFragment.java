// Stand-in for the caller-ID SDK's missing page of the waterfall editor
// (com.calldorado.android.ui.debugDialogItems.waterfall.fragment_zones.ZoneFragment): one zone's
// waterfall in a RecyclerListAdapter; rows are reordered by dragging their handle and removed by
// swiping. Edits change the zone itself, which WaterfallActivity saves on pause.
package com.calldorado.android.ui.debugDialogItems.waterfall.fragment_zones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.ui.debugDialogItems.waterfall.DragStarter;
import com.calldorado.android.ui.debugDialogItems.waterfall.RecyclerListAdapter;
import com.calldorado.data.AdZone;
import com.calldorado.data.WaterfallItemList;

public class ZoneFragment extends Fragment implements DragStarter {

    private AdZone zone;
    private ItemTouchHelper touchHelper;

    public static ZoneFragment newInstance() {
        return new ZoneFragment();
    }

    public void setZone(AdZone zone) {
        this.zone = zone;
    }

    public AdZone getZone() {
        return zone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        final RecyclerListAdapter adapter = new RecyclerListAdapter(inflater.getContext(),
                zone != null ? zone.getWaterfall() : new WaterfallItemList(), this);
        list.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                adapter.removeItem(holder.getAdapterPosition());
            }
        });
        touchHelper.attachToRecyclerView(list);
        return list;
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        if (touchHelper != null) {
            touchHelper.startDrag(holder);
        }
    }
}
