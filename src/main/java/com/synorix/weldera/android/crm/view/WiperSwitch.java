/*
 * A toggle switch drawn from three bitmaps: an on or off track chosen by nowStatus, and a slider
 * drawn over it. Touch events feed nowX and onSlip, and onDraw uses them to place the slider,
 * centred on the finger while dragging and at one end of the track at rest. The state follows
 * whether the finger is past half the track width. On release the slider snaps to an end and the
 * listener is told the new state.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.synorix.weldera.R;

public class WiperSwitch extends View implements View.OnTouchListener { 
	 /**
	  * The on/off state; it picks the track bitmap and the slider's resting end.
	  */
	 private boolean nowStatus = false; 
	 private Bitmap bg_on;
	 private Bitmap bg_off;
	 private Bitmap slipper_btn;
	 /**
	  * The finger's x while dragging; onDraw reads it only while onSlip is true.
	  */
	 private float nowX;
	 private boolean onSlip = false;
	 private float downX;
	 private OnChangedListener listener;
	 /**
	  * Public height of the off bitmap, set in init.
	  */
	 public int viewheight; 
	 
	 
	  public WiperSwitch(Context context) {
		  super(context); 
		  init(); 
	  } 
	  public WiperSwitch(Context context, AttributeSet attrs) { 
	  super(context, attrs); 
	  init(); 
	 } 
	  
	 public void init() { 
		 bg_on = BitmapFactory.decodeResource(getResources(),R.drawable.toggleon1);
		 bg_off = BitmapFactory.decodeResource(getResources(),R.drawable.toggleoff1);
		 slipper_btn = BitmapFactory.decodeResource(getResources(),R.drawable.toggleround1); 
		 setOnTouchListener(this);
		 // Needs the bitmaps decoded above, so it must stay after the decodes.
		 viewheight = bg_off.getHeight();
	 } 
	 protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 Matrix matrix = new Matrix(); 
		 Paint paint = new Paint(); 
		 float x; 
		 if (nowStatus) {
			 canvas.drawBitmap(bg_on, matrix, paint); 
		 } else {
			 canvas.drawBitmap(bg_off, matrix, paint);
		 } 
		 // Example: track 100 px and slider 40 px: nowX = 30 gives x = 10, and nowX = 120 gives
		 // 80, which is then clamped to 60.
		 if (onSlip) {
			 if (nowX >= bg_on.getWidth())
				x = bg_on.getWidth()-slipper_btn.getWidth()/2;
			 else
				x = nowX - slipper_btn.getWidth() / 2; 
		 } else {
			if (nowStatus)
				 x = bg_on.getWidth()-slipper_btn.getWidth();
			 else 
				 x = 0 ;
		 } 
		 // keep the slider inside the track
		 if (x < 0) {
			 x = 0; 
			 // Each clamp also reports the current status to the listener, so a drag pinned at
			 // either end calls it on every redraw.
			 if (listener != null)
				 listener.OnChanged(this, nowStatus); 
		 } else if (x > bg_on.getWidth() - slipper_btn.getWidth()) { 
			 x = bg_on.getWidth() - slipper_btn.getWidth(); 
			 if (listener != null)
				 listener.OnChanged(this, nowStatus); 
		 }
		 canvas.drawBitmap(slipper_btn,x,0,paint);
	} 
	 public boolean onTouch(View v, MotionEvent event) {
		 switch (event.getAction()) { 
		 case MotionEvent.ACTION_DOWN: 
			 // A down outside the off bitmap returns false, so the view gets no further events
			 // from that gesture.
			 if (event.getX() > bg_off.getWidth()
					 || event.getY() > bg_off.getHeight()
					  )
						 return false; 
			 onSlip = true; 
			 downX = event.getX();
			 nowX = downX; 
			 break;
		 case MotionEvent.ACTION_MOVE: 
			 nowX = event.getX(); 
			 // The state flips live at half the track width, e.g. 100 / 2 = 50 px.
			 if (nowX >= bg_on.getWidth()/2) 
			 { 
				 nowStatus = true;
			 }
			 else
			 {
				 nowStatus = false;
			 }
			 break;
		 case MotionEvent.ACTION_UP: 
			 onSlip = false; 
			// Release snaps to whichever half the finger is in, moving nowX to the matching end.
			if (event.getX() >= (bg_on.getWidth() / 2)) 
			{
				 nowStatus = true; 
				 nowX = bg_on.getWidth() - slipper_btn.getWidth(); 
			} else
			{ 
				nowStatus = false; 
				nowX = 0; 
			} 
			if (listener != null) 
				 listener.OnChanged(this, nowStatus); 
			break;
		 default:
		 break; 
		 }
			invalidate();
			// Returning true claims the gesture so that the moves and the up arrive here, and
			// invalidate redraws after each event.
			return true;
	 }
	 /**
	  * Sets the state without redrawing or notifying the listener; nowX is ignored until the next
	  * drag, so the change shows on the next draw.
	  */
	 public void setChecked(boolean checked) {
	     if (checked) {
	     	nowX = bg_off.getWidth();
	     } else {
	     	nowX = 0;
	     }
	     nowStatus = checked;
	 }
	 public void setListener(OnChangedListener listener) {
		 this.listener = listener; 
	 }
	 public interface OnChangedListener {
	 	public abstract void OnChanged(WiperSwitch switchview01,boolean status); 
	 } 
}
