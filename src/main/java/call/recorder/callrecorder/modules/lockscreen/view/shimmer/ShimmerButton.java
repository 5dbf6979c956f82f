/*
 * Draws a standard button whose text shimmers, with the shimmer work handed to a ShimmerHelper
 * built from the button's own Paint and XML attributes. Gradient position, colours and shimmer
 * state are forwarded to the helper. Any change of text colour is copied into the helper's primary
 * colour. Size changes and each draw pass notify the helper first, so it can adjust the shared
 * Paint before the superclass draws the text.
 */
package call.recorder.callrecorder.modules.lockscreen.view.shimmer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with shimmer text
 */
public class ShimmerButton extends Button implements Shimmerable
{
   /**
    * Stays null while the superclass constructor runs, because it is assigned only after super()
    * returns; the overrides below guard for that.
    */
   private ShimmerHelper shimmerHelper;

   public ShimmerButton(Context context)
   {
      this(context, null);
   }

   public ShimmerButton(Context context, AttributeSet attrs)
   {
      this(context, attrs, android.R.attr.buttonStyle);
   }

   public ShimmerButton(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      shimmerHelper = new ShimmerHelper(this, getPaint(), attrs);
      // Seeds the shimmer base colour from the text colour the superclass resolved from attributes
      // and style.
      shimmerHelper.setPrimaryColor(getCurrentTextColor());
   }

   public float getGradientX()
   {
      return shimmerHelper.getGradientX();
   }

   public void setGradientX(float gradientX)
   {
      shimmerHelper.setGradientX(gradientX);
   }

   @Override public void setShimmering(boolean isShimmering)
   {
      shimmerHelper.setShimmering(isShimmering);
   }

   @Override public boolean isShimmering()
   {
      return shimmerHelper.isShimmering();
   }

   @Override public void setAnimationSetupCallback(ShimmerHelper.AnimationSetupCallback callback)
   {
      shimmerHelper.setAnimationSetupCallback(callback);
   }

   public int getPrimaryColor()
   {
      return shimmerHelper.getPrimaryColor();
   }

   public void setPrimaryColor(int primaryColor)
   {
      shimmerHelper.setPrimaryColor(primaryColor);
   }

   public int getReflectionColor()
   {
      return shimmerHelper.getReflectionColor();
   }

   public void setReflectionColor(int reflectionColor)
   {
      shimmerHelper.setReflectionColor(reflectionColor);
   }

   @Override
   public void setTextColor(int color)
   {
      super.setTextColor(color);
      // Keeps the helper's primary colour in step with the new current text colour; the null check
      // covers calls made during superclass construction.
      if (shimmerHelper != null) shimmerHelper.setPrimaryColor(getCurrentTextColor());
   }

   @Override
   public void setTextColor(ColorStateList colors)
   {
      super.setTextColor(colors);
      if (shimmerHelper != null) shimmerHelper.setPrimaryColor(getCurrentTextColor());
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      if (shimmerHelper != null) shimmerHelper.onSizeChanged();
   }

   @Override public void onDraw(Canvas canvas)
   {
      // Runs before super.onDraw so any Paint changes the helper makes apply to the text drawn in
      // this same pass.
      if (shimmerHelper != null) shimmerHelper.onDraw();
      super.onDraw(canvas);
   }
}
