/*
 * A Switch that tints its thumb and track with multiply colour filters each time setChecked is
 * called. The thumb keeps one colour, and the track uses that colour when checked and a second
 * colour when unchecked. Below API 16 nothing is tinted.
 */
package com.calldorado.android.ui.Resources;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import com.calldorado.android.DebugLog;

	public class CustomizedSwitch extends Switch {

		public CustomizedSwitch(Context c, AttributeSet as, int i)
		{
			super(c, as, i);
		}
		@Override
		public void setChecked(boolean checked)
		{
			super.setChecked(checked);
			changeColor(checked);
		}
		
		private void changeColor(boolean checked)
		{
	         DebugLog.log("CustomizedSwitch", "changeColor");
	    	 int colorThumb, colorTrackOn, colorTrackOff;
	         // getThumbDrawable and getTrackDrawable exist only from API 16, so older versions
	         // keep the default look.
	         if (Build.VERSION.SDK_INT >= 16) { // 16 is jelly_bean
		        	// thumb
		        	colorThumb = Color.parseColor("#EAF1BA");
		        	
		        	// track that is turned off = thumb moved to the left
		        	colorTrackOff = Color.parseColor("#F2CC27");
		        	
		        	// track that is turned on = thumb moved to the right
		        	colorTrackOn = colorThumb;
		        	
		    		// corresponding track
		    		try {
		    			if (checked) {
			    			this.getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
			    			this.getTrackDrawable().setColorFilter(colorTrackOn, PorterDuff.Mode.MULTIPLY);
		    	    	} else {
			    			this.getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
			    			this.getTrackDrawable().setColorFilter(colorTrackOff, PorterDuff.Mode.MULTIPLY);
		    	    	}
		    		} catch (NullPointerException ex){
		    			ex.printStackTrace();
		    		}

	         }
		}
	}
