/*
 * Draws its image clipped to a shape chosen by a styled attribute: a circle with an optional
 * border (0), a rounded rectangle stretched to the view (1), a center-cropped rounded rectangle
 * (3), or a resource bitmap drawn 1:1 over the view bounds (2). Each image setter turns its
 * content into a Bitmap. updateDrawing wraps that bitmap in a BitmapShader, and the shader's local
 * matrix scales and places it for the current size. onDraw then fills the shape with that shader.
 * setEnableCustomSetting(false) makes the view draw and accept settings like a plain ImageView.
 */
package call.recorder.callrecorder.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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

import call.recorder.automatic.acr.R;

public class CustomImageView extends ImageView {
	/**
	 * ARGB_8888 has an alpha channel, so drawables converted by toBitmap keep transparency.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private int borderColor;
	private boolean borderOverlay;
	private int borderWidth;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * Radius of the image circle, derived from borderRect in updateDrawing.
	 */
	private float circleRadius;
	private boolean initialized;
	/**
	 * Set when updateDrawing runs before initialize, so that initialize repeats the call once.
	 */
	private boolean pendingSetup;

	private BitmapShader shader;
	private Bitmap bitmap;
	private Bitmap drawableBitmap;
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private ColorFilter colorFilter;
	private final RectF borderRect = new RectF();
	private final RectF viewRect = new RectF();
	private RectF roundRect = new RectF();

	/**
	 * Radius of the border stroke's center line: half the shorter view side minus half the border
	 * width, so the stroke's outer edge touches the view edge.
	 */
	private float borderRadius;
	/**
	 * onDraw and updateDrawing switch on this value and have no case for values other than 0 to 3,
	 * so such values draw nothing.
	 */
	private int shapeType = 0;
	private Rect bitmapRect = new Rect();
	private int cornerRadius;
	/**
	 * This is -1 when the attribute is absent, which leaves shape 2 with no bitmap to draw.
	 */
	private int imageResId;

	/**
	 * When false, drawing, scale type and view-bounds calls go straight to ImageView, and
	 * updateDrawing does nothing.
	 */
	private boolean enableCustomSetting = true;

	private ImageView.ScaleType scaleType = ScaleType.FIT_CENTER;
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		borderColor = Color.BLACK;
		borderWidth = 0;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomImageView, defStyle, 0);
		// Unset attributes give shape 0, a corner radius of 1 pixel and no image resource.
		shapeType = a.getInt(2, 0);
		cornerRadius = a.getDimensionPixelSize(1, 1);
		imageResId = a.getResourceId(0, -1);
		// Shapes 0 and 3 fix the scale type to CENTER_CROP; the other shapes keep FIT_CENTER.
		if (shapeType == 3 || shapeType == 0){
			scaleType = ScaleType.CENTER_CROP;
		}
		a.recycle();
		initialize();
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * This only invalidates; the shader is rebuilt at the next size or image change.
	 */
	public void setEnableCustomSetting(boolean flag){
		enableCustomSetting = flag;
		invalidate();
	}

	/**
	 * Applies the fixed scale type and marks the view ready, then runs any updateDrawing that was
	 * deferred.
	 */
	private void initialize() {
		super.setScaleType(scaleType);
		initialized = true;
		if (pendingSetup) {
			updateDrawing();
			pendingSetup = false;
		}
	}

	/**
	 * @return the scale type
	 */
	public ScaleType getScaleType() {
		if (enableCustomSetting)
			return scaleType;
		else
			return super.getScaleType();
	}

	/**
	 * It's not supported to set different scale types.
	 *
	 * @param scaleType
	 *            the scale type
	 * @throws IllegalArgumentException
	 */
	public void setScaleType(ScaleType scaleType) {
		// With custom drawing on, only the scale type fixed in the constructor is accepted; with
		// it off, any type is passed to ImageView.
		if (scaleType != this.scaleType && enableCustomSetting) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}else{
			super.setScaleType(scaleType);
		}

	}

	public void setAdjustViewBounds(boolean adjustViewBounds) {
		if (adjustViewBounds && enableCustomSetting) {
			throw new IllegalArgumentException("adjustViewBounds not supported.");
		}else{
			super.setAdjustViewBounds(adjustViewBounds);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!enableCustomSetting){
			super.onDraw(canvas);
			return;
		}
		if(getDrawable() == null){
			return;
		}
		switch (shapeType) {
		case 0:
			// The centers use integer division, so an odd width puts the center half a pixel left
			// of the middle.
			canvas.drawCircle(
					getWidth() / 2,
					getHeight() / 2,
					circleRadius, imagePaint);
			// The border is stroked after the image, so it is drawn on top of it.
			if (borderWidth != 0) {
				canvas.drawCircle(getWidth() / 2,
						getHeight() / 2, borderRadius, borderPaint);
			}
			break;
		case 1:
		case 3:
			// Shapes 1 and 3 share this call; they differ only in the matrix and roundRect that
			// updateDrawing built for them.
			canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius,
					imagePaint);
			break;
		case 2:
			if (drawableBitmap != null)
				canvas.drawBitmap(drawableBitmap, bitmapRect, bitmapRect,
						imagePaint);
			break;
		}


	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateDrawing();
	}

	/**
	 * Return the color of the border.
	 *
	 * @return The color of the border.
	 */
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * Set the color of the border.
	 *
	 * @param borderColor
	 * 		The color of the border.
	 */
	public void setBorderColor(int borderColor) {
		// Only the paint color changes, so a redraw is enough and the shader is kept.
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public void setBorderColorResource(int borderColorRes) {
		setBorderColor(getContext().getResources().getColor(borderColorRes));
	}

	/**
	 * Return the width of the border.
	 *
	 * @return The width of the border.
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Set the width of the border.
	 *
	 * @param borderWidth
	 * 		The width of the border.
	 */
	public void setBorderWidth(int borderWidth) {
		// The width affects the inset and both radii, so the whole drawing setup is rebuilt.
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		updateDrawing();
	}

	/**
	 * Set whether the border should be draw above the drawable.
	 *
	 * @param borderOverlay
	 * 		The border's overlay mode.
	 */
	public void setBorderOverlay(boolean borderOverlay) {
		if (borderOverlay == this.borderOverlay) {
			return;
		}

		this.borderOverlay = borderOverlay;
		updateDrawing();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		updateDrawing();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		updateDrawing();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The resource and URI setters convert the drawable that ImageView loaded, so every setter
		// feeds the same bitmap path.
		bitmap = toBitmap(getDrawable());
		updateDrawing();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = toBitmap(getDrawable());
		updateDrawing();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Filters are compared by reference, so an equal but distinct filter object still replaces
		// the current one.
		if (cf == this.colorFilter) {
			return;
		}

		this.colorFilter = cf;
		imagePaint.setColorFilter(this.colorFilter);
		invalidate();
	}

	/**
	 * A BitmapDrawable yields its own bitmap, and a ColorDrawable becomes a 2x2 bitmap that the
	 * CLAMP shader spreads as one flat color. Other drawables are drawn at their intrinsic size. A
	 * null drawable or running out of memory returns null, and updateDrawing then leaves the
	 * previous setup in place.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
						BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The early returns run in order: with custom drawing off nothing happens; before initialize
	 * the call is only recorded; without a bitmap nothing changes.
	 */
	private void updateDrawing() {
		if (!enableCustomSetting)
			return;
		if (!initialized) {
			pendingSetup = true;
			return;
		}

		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(this.borderColor);
		borderPaint.setStrokeWidth(this.borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0f, 0f, (float) getWidth(), (float) getHeight());

		// For a 100x80 view with a 4 px border, this gives min(76/2, 96/2) = 38; the stroke spans
		// 36 to 40, so its outer edge meets the shorter side.
		borderRadius = Math.min((viewRect.height() - this.borderWidth) / 2,
				(viewRect.width() - this.borderWidth) / 2);
		switch (shapeType) {
		case 0:
			borderRect.set(viewRect);
			// Without overlay, the image circle shrinks inside the border: a 100x100 view with a 4
			// px border gives a 92x92 rect and a radius of 46.
			if (!this.borderOverlay) {
				borderRect.inset(this.borderWidth, this.borderWidth);
			}

			circleRadius = Math.min(borderRect.height(),
					borderRect.width()) / 2;
			updateCircleMatrix();
			break;
		case 1:
			roundRect = new RectF(0, 0, getWidth(), getHeight());
			imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			updateRectMatrix();
			break;
		case 2:
			// The source and destination rects are both the view bounds, so the bitmap is drawn
			// unscaled from its top-left corner.
			bitmapRect = new Rect(0, 0, getWidth(), getHeight());
			if (imageResId != -1){
				Drawable drawable = getResources().getDrawable(imageResId);
				if (drawable != null){
					drawable.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
					drawableBitmap = drawToBitmap(drawable);
				}
			}
			break;
		case 3:
			borderRect.set(viewRect);
			if (!this.borderOverlay) {
				borderRect.inset(this.borderWidth, this.borderWidth);
			}

			circleRadius = Math.min(borderRect.height(),
					borderRect.width()) / 2;
			updateRoundRectMatrix();
			break;
		}

		invalidate();
	}

	/**
	 * Center-crop: the bitmap is scaled so that both sides cover borderRect, and the overflow is
	 * centered. For a 200x100 bitmap in a 100x100 rect, 200*100 > 100*100, so scale = 1 and dx =
	 * (100 - 200) * 0.5 = -50, cropping 50 px on each side.
	 */
	private void updateCircleMatrix() {
		float dx = 0f;
		float dy = 0f;
		float scale;

		shaderMatrix.set(null);

		if (bitmapWidth * borderRect.height() > borderRect.width()
				* bitmapHeight) {
			scale = (borderRect.height() / (float) bitmapHeight);
			dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = (borderRect.width() / (float) bitmapWidth);
			dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// Each offset gets 0.5 added and is then truncated toward zero before borderRect's corner
		// is added.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderRect.left,
				(int) (dy + 0.5f) + borderRect.top);

		shader.setLocalMatrix(shaderMatrix);
	}

	/**
	 * Uses the same center-crop scaling as updateCircleMatrix, but without borderRect's corner
	 * offset, and sizes roundRect to borderRect's width and height at the origin.
	 */
	private void updateRoundRectMatrix() {
		float dx = 0f;
		float dy = 0f;
		float scale;

		shaderMatrix.set(null);

		if (bitmapWidth * borderRect.height() > borderRect.width()
				* bitmapHeight) {
			scale = (borderRect.height() / (float) bitmapHeight);
			dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = (borderRect.width() / (float) bitmapWidth);
			dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		roundRect = new RectF(0, 0, borderRect.width(), borderRect.height());
		shader.setLocalMatrix(shaderMatrix);
	}

	/**
	 * Stretches each axis on its own to fill roundRect: a 100x100 bitmap in a 300x150 rect gets
	 * scaleX 3 and scaleY 1.5. dx and dy stay 0, so the translation is zero.
	 */
	private void updateRectMatrix() {
		float dx = 0f;
		float dy = 0f;
		float scaleX = 1;
		float scaleY = 1;

		shaderMatrix.set(null);
		if (roundRect.width() != bitmapWidth) {
			scaleX = roundRect.width() / (float) bitmapWidth;
		}

		if (roundRect.height() != bitmapHeight) {
			scaleY = roundRect.height() / (float) bitmapHeight;
		}

		shaderMatrix.setScale(scaleX, scaleY);
		shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		shader.setLocalMatrix(shaderMatrix);
	}

	/**
	 * Unlike toBitmap, this picks RGB_565 for opaque drawables, using half the memory per pixel,
	 * and ARGB_8888 for all others.
	 */
	private Bitmap drawToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
