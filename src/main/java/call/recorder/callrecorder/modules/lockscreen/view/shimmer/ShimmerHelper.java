package call.recorder.callrecorder.modules.lockscreen.view.shimmer;

import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import call.recorder.automatic.acr.R;

/**
 * The shimmer of a text view: paints its text with a linear gradient (primary colour, a band of
 * reflection colour, primary colour) moved by gradientX while shimmering is on.
 */
public class ShimmerHelper {

    /**
     * Hears when the view is laid out and can be animated.
     */
    public interface AnimationSetupCallback {
        void onSetupAnimation(View target);
    }

    private static final int DEFAULT_REFLECTION_COLOR = 0xFFFFFFFF;

    private final View view;
    private final Paint paint;
    private float gradientX;
    private LinearGradient linearGradient;
    private final Matrix linearGradientMatrix = new Matrix();
    private int primaryColor;
    private int reflectionColor;
    private boolean isShimmering;
    private boolean isSetUp;
    private AnimationSetupCallback callback;

    public ShimmerHelper(View view, Paint paint, AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;
        reflectionColor = DEFAULT_REFLECTION_COLOR;
        if (attributeSet != null) {
            TypedArray a = view.getContext().obtainStyledAttributes(attributeSet, R.styleable.ShimmerView, 0, 0);
            try {
                reflectionColor = a.getColor(R.styleable.ShimmerView_reflectionColor, DEFAULT_REFLECTION_COLOR);
            } finally {
                a.recycle();
            }
        }
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public boolean isShimmering() {
        return isShimmering;
    }

    public void setShimmering(boolean isShimmering) {
        this.isShimmering = isShimmering;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.callback = callback;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (isSetUp) {
            resetLinearGradient();
        }
    }

    public int getReflectionColor() {
        return reflectionColor;
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (isSetUp) {
            resetLinearGradient();
        }
    }

    private void resetLinearGradient() {
        // The band is as wide as the view and starts one width to the left; onDraw moves it by
        // twice gradientX, so a gradientX running from 0 to the width sweeps it across the text.
        linearGradient = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
    }

    /**
     * Called by the view when its size changes.
     */
    public void onSizeChanged() {
        resetLinearGradient();
        if (!isSetUp) {
            isSetUp = true;
            if (callback != null) {
                callback.onSetupAnimation(view);
            }
        }
    }

    /**
     * Called by the view before it draws its text: moves the gradient while shimmering, else
     * draws plain text.
     */
    public void onDraw() {
        if (isShimmering) {
            if (paint.getShader() == null) {
                paint.setShader(linearGradient);
            }
            linearGradientMatrix.setTranslate(2 * gradientX, 0);
            if (linearGradient != null) {
                linearGradient.setLocalMatrix(linearGradientMatrix);
            }
        } else {
            paint.setShader(null);
        }
    }
}
