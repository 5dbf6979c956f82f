package call.recorder.callrecorder.external.views.quicksidebarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import call.recorder.automatic.acr.R;

/**
 * Shows the letter chosen on a QuickSideBarView in a round bubble, at the height of that letter.
 * It should sit beside the side bar with the same top, so the heights match.
 */
public class QuickSideBarTipsView extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String letter = "";
    private float centerY = -1;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickSideBarView, defStyleAttr, 0);
        bubblePaint.setColor(a.getColor(R.styleable.QuickSideBarView_sidebarBackgroundColor, getResources().getColor(R.color.colorPrimary)));
        textPaint.setColor(a.getColor(R.styleable.QuickSideBarView_sidebarTextColor, getResources().getColor(R.color.white)));
        textPaint.setTextSize(a.getDimension(R.styleable.QuickSideBarView_sidebarTextSize, 28 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        radius = 30 * density;
    }

    /**
     * Shows the letter with its bubble centred at y; the bubble is kept inside the view.
     *
     * @param position index of the letter in the side bar (not needed for drawing)
     */
    public void showLetter(String letter, int position, float y) {
        this.letter = letter != null ? letter : "";
        this.centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letter.length() == 0 || centerY < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = Math.max(radius, Math.min(centerY, getHeight() - radius));
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(letter, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
