// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.HeaderBackListener:
// the back arrow of the country dialog's header closes the dialog.
package com.calldorado.android.blocking;

import com.calldorado.android.ui.HeaderView;

public class HeaderBackListener implements HeaderView.IconBackListener {

    private final BlockSelectCountryDialog dialog;

    public HeaderBackListener(BlockSelectCountryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onBackClicked() {
        dialog.dismiss();
    }

    @Override
    public void onIconClicked() {
    }
}
