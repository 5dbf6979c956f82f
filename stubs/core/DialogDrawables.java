// Stand-in for the caller-ID SDK's missing core.DialogDrawables: backgrounds of the SDK's dialogs.
package core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.calldorado.android.XMLAttributes;
import com.calldorado.util.DisplayUtils;

public final class DialogDrawables {

    private DialogDrawables() {
    }

    /** A white window with rounded corners. */
    public static Drawable getWindowBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtils.dpToPx(4, context));
        return background;
    }

    /** The button colour, lighter while pressed. */
    public static Drawable getButtonBackground(Context context) {
        int color = XMLAttributes.getInstance(context).getButtonBackgroundColor();
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(XMLAttributes.getInstance(context).getRippleColor());
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }
}
