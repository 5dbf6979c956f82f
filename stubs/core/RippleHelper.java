// Stand-in for the caller-ID SDK's missing core.RippleHelper: a ripple of the given colour over a
// view's current background.
package core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

public class RippleHelper {

    public void applyRipple(Context context, View view, int color) {
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), view.getBackground(), null));
    }
}
