package call.recorder.callrecorder.external.views.quicksidebarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import call.recorder.automatic.acr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical index of letters beside a list. Touching or sliding over it reports the letter under
 * the finger to its QuickSideBarListener.
 */
public class QuickSideBarView extends View {
    private QuickSideBarListener listener;
    private List<String> letters = new ArrayList<>(Arrays.asList("#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int textColor;
    private final int textColorChoose;
    private final float textSize;
    private final float textSizeChoose;
    private final float itemHeight;
    private final int touchBackgroundColor;

    /** Top of the first letter; the letters are centred vertically in the view. */
    private float itemStartY;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickSideBarView, defStyleAttr, 0);
        textColor = a.getColor(R.styleable.QuickSideBarView_sidebarTextColor, getResources().getColor(R.color.text_color_des));
        textColorChoose = a.getColor(R.styleable.QuickSideBarView_sidebarTextColorChoose, getResources().getColor(R.color.colorPrimary));
        textSize = a.getDimension(R.styleable.QuickSideBarView_sidebarTextSize, 12 * scaled);
        textSizeChoose = a.getDimension(R.styleable.QuickSideBarView_sidebarTextSizeChoose, 14 * scaled);
        itemHeight = a.getDimension(R.styleable.QuickSideBarView_sidebarItemHeight, 16 * density);
        touchBackgroundColor = a.getColor(R.styleable.QuickSideBarView_sidebarBackgroundColor, 0);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnQuickSideBarTouchListener(QuickSideBarListener listener) {
        this.listener = listener;
    }

    public void setLetters(List<String> letters) {
        this.letters = letters != null ? letters : new ArrayList<String>();
        choose = -1;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (textSizeChoose * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * letters.size()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemStartY = (getHeight() - itemHeight * letters.size()) / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? textColorChoose : textColor);
            paint.setTextSize(chosen ? textSizeChoose : textSize);
            paint.setFakeBoldText(chosen);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = itemStartY + itemHeight * i + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(letters.get(i), x, baseline, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int index = (int) ((event.getY() - itemStartY) / itemHeight);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchBackgroundColor != 0) {
                    setBackgroundColor(touchBackgroundColor);
                }
                if (listener != null) {
                    listener.onTouchStateChanged(true);
                }
                // fall through: the letter under the finger is reported on down too
            case MotionEvent.ACTION_MOVE:
                if (index != choose && index >= 0 && index < letters.size()) {
                    choose = index;
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(index), index, itemStartY + itemHeight * index + itemHeight / 2f);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchBackgroundColor != 0) {
                    setBackgroundColor(0);
                }
                choose = -1;
                if (listener != null) {
                    listener.onTouchStateChanged(false);
                }
                invalidate();
                break;
        }
        return true;
    }
}
