// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.views.SvgFontView: an icon
// drawn as text. The SDK's icon font is not here, so each glyph code the SDK uses is shown as a
// Unicode symbol of the same meaning; setSize is in dp, setDrawAsCircle puts it on a circle.
package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class SvgFontView extends TextView {

    private static final Map<String, String> SYMBOLS = new HashMap<>();

    static {
        SYMBOLS.put("\ue902", "\uD83D\uDD07"); // mute
        SYMBOLS.put("\ue904", "\u23F0");       // remind
        SYMBOLS.put("\ue905", "\u26A0");       // spam
        SYMBOLS.put("\ue906", "\u2709");       // sms
        SYMBOLS.put("\ue907", "\u2605");       // native ad
        SYMBOLS.put("\ue908", "\u270E");       // quick sms
        SYMBOLS.put("\ue909", "\u2709");       // message
        SYMBOLS.put("\ue911", "?");            // unknown caller
        SYMBOLS.put("\ue913", "\u270E");       // edit contact
        SYMBOLS.put("\ue91d", "+");            // save contact
        SYMBOLS.put("\ue914", "\u2699");       // settings
        SYMBOLS.put("\ue91e", "\u260E");       // phone
        SYMBOLS.put("\ue923", "\u2302");       // business
        SYMBOLS.put("\ue927", "\u2715");       // clear
        SYMBOLS.put("\ue92b", "\u21AA");       // share
        SYMBOLS.put("\ue92e", "\u2315");       // search
        SYMBOLS.put("\ue931", "\u25D6");       // caller window handle
        SYMBOLS.put("\ue936", "\u2298");       // block
    }

    private String icon;
    private boolean drawAsCircle;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SvgFontView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        circlePaint.setColor(Color.TRANSPARENT);
    }

    public SvgFontView(Context context, String icon) {
        this(context);
        setIcon(icon);
    }

    /** The glyph code of the SDK's icon font. */
    public void setIcon(String icon) {
        this.icon = icon;
        String symbol = SYMBOLS.get(icon);
        setText(symbol != null ? symbol : icon);
    }

    public String getIcon() {
        return icon;
    }

    public void setColor(int color) {
        setTextColor(color);
    }

    /** The icon's size in dp. */
    public void setSize(int dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp * 0.75f);
    }

    /** Draws the icon on a filled circle of its background colour. */
    public void setDrawAsCircle(boolean drawAsCircle) {
        this.drawAsCircle = drawAsCircle;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        if (drawAsCircle) {
            circlePaint.setColor(color);
            invalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawAsCircle) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        }
        super.onDraw(canvas);
    }
}
