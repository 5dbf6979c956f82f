// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.ClearSearchListener:
// the clear button of the country dialog's search field.
package com.calldorado.android.blocking;

import android.view.View;

public class ClearSearchListener implements View.OnClickListener {

    private final BlockSelectCountryDialog dialog;

    public ClearSearchListener(BlockSelectCountryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.searchField.setText("");
    }
}
