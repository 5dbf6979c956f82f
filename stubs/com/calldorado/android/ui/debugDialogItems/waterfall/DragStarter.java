// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.debugDialogItems.waterfall.DragStarter:
// starts dragging a row of the waterfall list.
package com.calldorado.android.ui.debugDialogItems.waterfall;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder holder);
}
