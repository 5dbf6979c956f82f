// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.debugDialogItems.waterfall.ItemEditor:
// the edits a drag-and-swipe helper makes to the waterfall list.
package com.calldorado.android.ui.debugDialogItems.waterfall;

public interface ItemEditor {
    void removeItem(int index);

    void moveItem(int from, int to);
}
