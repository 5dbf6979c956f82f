/*
 * An ImageView that, while custom setting is enabled, paints its image through a BitmapShader as a
 * circle with an optional ring border, a rounded rectangle, or inside the alpha mask of a
 * configured drawable. Each image setter turns the image into a bitmap and calls updateShader.
 * updateShader rebuilds the paints, shader matrix and shape geometry for the current view size, so
 * onDraw only has to paint the prepared shapes. An update asked for before initialize has run is
 * held in pendingSetup and replayed there. With custom setting disabled, drawing, scale type and
 * adjustViewBounds behave as in ImageView.
 */
package com.welveren.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import call.recorder.callrecorder.R;

public class CustomImageView extends ImageView {
    /**
     * Values of the shape attribute read in the three-argument constructor; onDraw and
     * updateShader switch on them, and any other value draws nothing.
     */
    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_ROUND_RECT = 1;
    private static final int SHAPE_DRAWABLE = 2;
    private static final int SHAPE_ROUND_RECT_TOP = 3;

    private final RectF borderRect = new RectF();
    private final Paint borderPaint = new Paint();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    /**
     * When false, the circle and SHAPE_ROUND_RECT_TOP shapes shrink the image area by borderWidth
     * on every side so the border does not cover the image.
     */
    private boolean borderOverlay;
    /**
     * updateShader only records pendingSetup until initialize sets isReady; initialize then runs
     * the deferred update once.
     */
    private boolean isReady;
    private boolean pendingSetup;
    /**
     * When false, updateShader returns at once and onDraw, getScaleType, setScaleType and
     * setAdjustViewBounds defer to ImageView.
     */
    private boolean customSettingEnabled = true;
    private int shapeType;
    private int cornerRadius;
    /**
     * -1 means no mask drawable; only SHAPE_DRAWABLE reads it.
     */
    private int drawableResId;
    private Bitmap drawableBitmap;
    private RectF roundRect = new RectF();
    private Rect srcRect = new Rect();
    private float radius;
    /**
     * Centre-line radius of the border stroke, (min(height, width) - borderWidth) / 2, so a stroke
     * of borderWidth stays inside the view.
     */
    private float borderRadius;
    private BitmapShader shader;
    private Bitmap bitmap;
    private int bitmapHeight;
    private int bitmapWidth;
    private final Paint imagePaint = new Paint();
    private int borderColor = -16777216;
    private int borderWidth = 0;
    private ColorFilter colorFilter;
    /**
     * The three-argument constructor changes this to CENTER_CROP for the circle and
     * SHAPE_ROUND_RECT_TOP, matching how their matrices scale to cover and centre.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    /**
     * Config for rasterizing non-bitmap drawables in toBitmap. ARGB_8888 keeps the alpha channel.
     */
    private static final Bitmap.Config bitmapConfig;

    static {
        bitmapConfig = Bitmap.Config.ARGB_8888;
    }

    public CustomImageView(Context context) {
        super(context);
        initialize();
    }

    public CustomImageView(final Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // attribute indices within R.styleable.CustomImageView: 1 shape type, 0 corner radius, 2 shape drawable
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyle, 0);
        shapeType = typeArray.getInt(1, 0);
        cornerRadius = typeArray.getDimensionPixelSize(0, 1);
        // -1 is the "no drawable" marker that updateShader checks.
        drawableResId = typeArray.getResourceId(2, -1);

        if (shapeType == SHAPE_ROUND_RECT_TOP || shapeType == SHAPE_CIRCLE)
            this.scaleType = ScaleType.CENTER_CROP;

        typeArray.recycle();
        initialize();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public void setEnableCustomSetting(boolean enable) {
        customSettingEnabled = enable;
        // Re-enabling rebuilds from the stored bitmap; disabling makes this call a no-op and
        // onDraw falls back to ImageView.
        updateShader();
        invalidate();
    }

    private void initialize() {
        // Calls super directly, bypassing this class's setScaleType check.
        super.setScaleType(scaleType);
        isReady = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return customSettingEnabled ? scaleType : super.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // While custom setting is on, any scale type other than the one picked at construction
        // throws; the same type is passed through.
        if (scaleType != this.scaleType && customSettingEnabled) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[] { scaleType }));
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds && customSettingEnabled) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        } else {
            super.setAdjustViewBounds(adjustViewBounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!customSettingEnabled) {
            super.onDraw(canvas);
            return;
        } else {
            Drawable drawable = getDrawable();
            if (drawable == null)
                return;

            switch (shapeType) {
                case SHAPE_CIRCLE : {
                    // getWidth() / 2 is integer division, so an odd width such as 101 centres at
                    // 50.
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, imagePaint);
                    // Only the circle shape draws a border; the rounded shapes ignore borderWidth
                    // here.
                    if(borderWidth != 0)
                        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
                } break;
                case SHAPE_ROUND_RECT :
                    // Both rounded types draw the same call; they differ only in the roundRect
                    // size that updateShader leaves behind.
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, imagePaint);
                    break;
                case SHAPE_ROUND_RECT_TOP :
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, imagePaint);
                    break;
                case SHAPE_DRAWABLE :
                    if(drawableBitmap != null)
                        canvas.drawBitmap(drawableBitmap, srcRect, srcRect, imagePaint);
                    break;
                default:break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(w, h, oldw, oldh);
       // Every shape's geometry depends on getWidth and getHeight, so a resize must rebuild it.
       updateShader();
    }

    public int getBorderColor() {
       return borderColor;
    }

    public void setBorderColor(int borderColor) {
       if (borderColor == this.borderColor)
          return;

       this.borderColor = borderColor;
       // A colour change needs no new geometry, so only the paint is updated and the view redrawn.
       borderPaint.setColor(this.borderColor);
       invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
    	setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public int getBorderWidth() {
       return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if(borderWidth == this.borderWidth)
            return;

        this.borderWidth = borderWidth;
        // Width changes the insets and radii, so the full rebuild is needed.
        updateShader();
    }

    public void setBorderOverlay(boolean borderOverlay) {
       if (borderOverlay == this.borderOverlay)
          return;

       this.borderOverlay = borderOverlay;
       updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
       super.setImageBitmap(bm);
       bitmap = bm;
       updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
       super.setImageDrawable(drawable);
       // The shader needs a Bitmap; toBitmap converts the drawable and returns null when there is
       // none.
       bitmap = toBitmap(drawable);
       updateShader();
    }

    @Override
    public void setImageResource(int resId) {
       super.setImageResource(resId);
       // Reads getDrawable after super so it uses the drawable that ImageView resolved from the
       // resource.
       bitmap = toBitmap(getDrawable());
       updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
       super.setImageURI(uri);
       bitmap = toBitmap(getDrawable());
       updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
       // Compares references, so passing the same filter instance again skips the redraw; the
       // filter applies to imagePaint only, not the border.
       if (cf == colorFilter)
          return;

       colorFilter = cf;
       imagePaint.setColorFilter(colorFilter);
       invalidate();
    }

    /**
     * Returns a BitmapDrawable's own bitmap and rasterizes anything else. ColorDrawable and any
     * drawable without an intrinsic size get a 2x2 bitmap. On OutOfMemoryError it returns null, which
     * updateShader treats as no image.
     */
    private Bitmap toBitmap(Drawable drawable) {
       if (drawable == null)
          return null;
       else if (drawable instanceof BitmapDrawable)
          return ((BitmapDrawable) drawable).getBitmap();

       try {
          Bitmap bitmap;
          // A 2x2 bitmap is enough here because the shader matrix later scales it up to fill the
          // shape.
          if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
             bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
          else
             bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
          Canvas canvas = new Canvas(bitmap);
          // Bounds match the whole canvas so the drawable fills the bitmap.
          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
          return bitmap;
       } catch (OutOfMemoryError e) {
          return null;
       }
    }

    private void updateShader() {
        if(!customSettingEnabled) return;

       if (!isReady)
          pendingSetup = true;
       else {
          // Without a bitmap the previous shader and geometry stay and no redraw is requested.
          if(bitmap == null)
             return;

          // CLAMP repeats edge pixels wherever the scaled bitmap does not reach the shape's edge.
          shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
          imagePaint.setAntiAlias(true);
          imagePaint.setShader(shader);
          borderPaint.setStyle(Paint.Style.STROKE);
          borderPaint.setAntiAlias(true);
          borderPaint.setColor(borderColor);
          borderPaint.setStrokeWidth(borderWidth);

          bitmapHeight = bitmap.getHeight();
          bitmapWidth = bitmap.getWidth();

          viewRect.set(0, 0, getWidth(), getHeight());
          borderRadius = Math.min((viewRect.height() - borderWidth) / 2,
                                  (viewRect.width() - borderWidth) / 2);

          switch (shapeType) {
              case SHAPE_CIRCLE : {
                  borderRect.set(viewRect);
                  // Example: 100x100 view with border 4 gives borderRect 4..96, so radius 46;
                  // borderRadius is (100 - 4) / 2 = 48, and the stroke spans 46 to 50 from the
                  // centre, meeting the image edge exactly.
                  if (!borderOverlay)
                   borderRect.inset(borderWidth, borderWidth);
                  radius = Math.min(borderRect.height() / 2, borderRect.width() / 2);
                  updateCircleMatrix();
              } break;
              case SHAPE_ROUND_RECT : {
                  // Covers the whole view; updateRectMatrix then stretches the bitmap to it.
                  roundRect = new RectF(0, 0, getWidth(), getHeight());
                  imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                  updateRectMatrix();
              } break;
              case SHAPE_ROUND_RECT_TOP : {
                  borderRect.set(viewRect);
                  if (!borderOverlay)
                      borderRect.inset(borderWidth, borderWidth);
                  radius = Math.min(borderRect.height() / 2, borderRect.width() / 2);
                  updateRoundRectMatrix();
              } break;
              case SHAPE_DRAWABLE : {
                  srcRect = new Rect(0, 0, getWidth(), getHeight());
                  if(drawableResId != -1) {
                      Drawable drawable = getResources().getDrawable(drawableResId);
                      if(drawable != null) {
                          // SRC_IN with opaque black turns every visible pixel black while keeping
                          // its alpha, and extractAlpha keeps only that alpha as the mask.
                          drawable.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
                          Bitmap sourceBitmap = renderDrawable(drawable);
                          // If rendering returns null because no size is known yet, the previous
                          // mask stays.
                          if (sourceBitmap != null)
                              drawableBitmap = sourceBitmap.extractAlpha();
                      }
                  }
              }break;
          }

          invalidate();
       }
    }

    private void updateCircleMatrix() {
       float scale;
       float dx = 0;
       float dy = 0;

       shaderMatrix.set(null);

       // Compares aspect ratios by cross-multiplying. Example: bitmap 200x100 in a 100x100 rect
       // gives 20000 > 10000, so scale = 1, dx = (100 - 200) / 2 = -50, and the middle 100 pixels
       // show.
       if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
          scale = borderRect.height() / (float) bitmapHeight;
          dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
       } else {
          scale = borderRect.width() / (float) bitmapWidth;
          dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
       }

       shaderMatrix.setScale(scale, scale);
       // Offsets are rounded to whole pixels, then moved by the rect's left and top because
       // borderRect may be inset.
       shaderMatrix.postTranslate((int) (dx + 0.5f) + borderRect.left, (int) (dy + 0.5f) + borderRect.top);
       shader.setLocalMatrix(shaderMatrix);
    }

    private void updateRoundRectMatrix() {
       float scale;
       float dx = 0;
       float dy = 0;

       shaderMatrix.set(null);

       if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
          scale = borderRect.height() / (float) bitmapHeight;
          dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
       } else {
          scale = borderRect.width() / (float) bitmapWidth;
          dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
       }

       shaderMatrix.setScale(scale, scale);
       // Unlike the circle, no inset offset is added, so the image and the rect sit at the
       // top-left corner.
       shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
       // Example: 100x100 view with border 4 and no overlay gives roundRect 0..92 on each axis.
       roundRect = new RectF(0, 0, borderRect.width(), borderRect.height());
       shader.setLocalMatrix(shaderMatrix);
    }

    private void updateRectMatrix() {
       float scaleX = 1;
       float scaleY = 1;
       float dx = 0;
       float dy = 0;

       shaderMatrix.set(null);

       // Each axis is scaled separately, so the bitmap fills roundRect exactly without keeping its
       // aspect ratio; a 50x100 bitmap in a 100x100 rect gets scaleX 2 and scaleY 1. dx and dy
       // stay 0, so the translate adds nothing.
       if(roundRect.width() != bitmapWidth)
           scaleX = roundRect.width() / bitmapWidth;

       if(roundRect.height() != bitmapHeight)
           scaleY = roundRect.height() / bitmapHeight;

       shaderMatrix.setScale(scaleX, scaleY);
       shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
       shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Renders at intrinsic size, or at the view size when the drawable has none, and uses
     * ARGB_8888 unless the drawable reports OPAQUE, so that transparency survives. Returns null
     * when no positive size is known yet.
     */
    private Bitmap renderDrawable(Drawable drawable)
    {
        if(drawable == null) return null;

        // Falls back to the view size; before layout that is 0, and the method returns null.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (width <= 0 || height <= 0) return null;

        Bitmap bitmap = null;
        {
            // An opaque drawable needs no alpha channel, so it gets the smaller RGB_565 format.
            bitmap = Bitmap.createBitmap(width, height,
                                                    drawable.getOpacity() != PixelFormat.OPAQUE ?
                                                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
           Canvas canvas = new Canvas(bitmap);
           drawable.setBounds(0, 0, width, height);
           drawable.draw(canvas);
        }

        return bitmap;
    }

}
