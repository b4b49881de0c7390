/*
 * Draws an on/off switch by sliding a frame-sized window over a wider strip bitmap and cutting the
 * result to a mask's shape. The field checked holds the state, and offset holds a temporary shift
 * of the window; each redraw reads both. A drag released past half way flips the state directly. A
 * plain tap reaches onClick through the base view's click handling, and onClick steps offset
 * toward the far end on the UI thread before flipping the state. Both paths end with offset back
 * at 0 and the listener notified.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altaro.boss.R;

/**
 * 开关
 * 
 *
 */
public class Switch extends View implements View.OnClickListener {
	/**
	 * Width difference between the strip and the frame, which is how far the window can slide.
	 */
	private int maxOffset; 
	private Bitmap bottomBitmap;	
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap btnPressedBitmap;
	private float moveX = 0;
	private boolean checked = false;
	private float pressX = 0;
	private Rect frameRect = null;
	private Rect bottomRect = null;
	/**
	 * Shift of the window from the rest position of the current state, within
	 * -maxOffset..maxOffset. Drags and the tap animation keep it positive when unchecked and
	 * negative when checked.
	 */
	private int offset = 0;
	private Paint maskPaint = null;
	private OnSwitchChangeListener listener = null;
	private boolean dragged = false;
	private boolean touchEnabled = true;
	
	public Switch(Context context) {
		this(context, null);
	}
	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init() {
		bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
		btnPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_pressed);
		frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
		setOnClickListener(this);
		
		// Returning false lets every event go on to onTouchEvent.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		maxOffset = bottomBitmap.getWidth() - frameBitmap.getWidth();
		frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
		bottomRect = new Rect();
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setAlpha(255);
		// DST_IN keeps the layer's pixels only where the mask is opaque, which cuts the strip and
		// frame to the mask's shape.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints; the view always takes the frame bitmap's size.
		setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Checked samples the left part of the strip and unchecked the right part. Example with a
		// strip 100 wide and a frame 60 wide (maxOffset 40): checked at rest samples x 0..60, and
		// dragged by -10 it samples 10..70. Unchecked at rest samples 40..100, and dragged by +10
		// it samples 30..90.
		if (offset < 0 || (offset == 0 && checked)) {
			/**
			 * OFF状态
			 */
			if (bottomRect != null) {
				bottomRect.set(-offset, 0, frameBitmap.getWidth() - offset, frameBitmap.getHeight());
			}
		} else if (offset > 0 || (offset == 0 && !checked)) {
			/**
			 * ON状态
			 */
			if (bottomRect != null) {
				bottomRect.set(maxOffset - offset, 0, bottomBitmap.getWidth() - offset, frameBitmap.getHeight());
			}
		}
		
		// A separate layer confines the mask's DST_IN to this view's pixels instead of the whole
		// canvas.
		final int save = canvas.saveLayer(new RectF(frameRect), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(bottomBitmap, bottomRect, frameRect, null);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		// The button image is sampled with the same rectangle, so it moves with the strip.
		canvas.drawBitmap(btnPressedBitmap, bottomRect, frameRect, null);
		canvas.restoreToCount(save);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// During the tap animation the view is also disabled, so the base handler takes touches
		// without firing a click.
		if(!touchEnabled){
			 return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressX = event.getX();
			dragged = false;
			invalidate();
			// Passing DOWN to the base view lets a later UP count as a click.
			ret = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			offset = (int) (moveX - pressX);
			// A drag toward the side the switch already rests on pins offset at 0 and marks the
			// gesture as a drag, so its release is not taken as a tap.
			if ((checked && offset > 0) || (!checked && offset < 0)) {
				dragged = true;
				offset = 0;
			}
			if (Math.abs(offset) > maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			/**
			 * 判断是否是点击
			 * 消除 AACTION_DOWN与MOVE事件，并激发click事件
			 */
			if (Math.abs(offset) > 0 && Math.abs(offset) < (maxOffset / 2)) {
				offset = 0;
				invalidate();
				break;
			}
			
			// Past half way, the state flips here. Offset returns to 0 because the new checked
			// value alone now places the window.
			if (Math.abs(offset) > (maxOffset / 2) && Math.abs(offset) <= maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
				checked = !checked;
				if (listener != null) {
					listener.onChanged(checked);
				}
				invalidate();
				offset = 0;
				break;
			}	
			
			// A drag pinned at 0 ends without a click; only a plain tap falls through to the base
			// handler.
			if (offset == 0 && dragged) {
				offset = 0;
				dragged = false;
				break;
			}
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_CANCEL:
			// Falls through to the default branch, which redraws and hands the event to the base
			// view.
			offset = 0;
			dragged = false;
		default:
			invalidate();
			ret = super.onTouchEvent(event);
			break;
		}
		return ret;
	}

	public void setOnChangeListener(OnSwitchChangeListener l) {
		listener = l;
	}
	
	/**
	 * Offset is set and then reset around invalidate, which only schedules a redraw. The next draw
	 * therefore sees offset 0 with the new state, and no listener is called.
	 */
	public void setFlag(boolean on){
		checked = on;
		if(on){
			offset = maxOffset;
			invalidate();
			offset = 0;
		}else{
			offset = -maxOffset;
			invalidate();
			offset = 0;
		}
	}
	
	public boolean getFlag(){
		return checked;
	}
	
	@Override
	public void onClick(View v) {
		// Touch and the enabled state stay off until the animation ends, so no drag or second tap
		// can change offset midway.
		touchEnabled = false;
		setEnabled(false);
		// Checked slides toward -maxOffset and unchecked toward +maxOffset, the same directions a
		// drag may take.
		int targetOffset = checked ? -maxOffset : maxOffset;
		if (targetOffset < 0) {
			postDelayed(new Runnable() {
				final int toff = targetOffset;
				@Override
				public void run() {
					if (offset > toff) {
						// Moves in steps of maxOffset/5 every 20 ms, with the last step shortened
						// to land exactly on the target. With maxOffset 42 the offset goes 0, -8,
						// -16, -24, -32, -40, -42, and the next run flips the state.
						if (offset - toff >= maxOffset / 5) {
							offset = offset - maxOffset / 5;
						} else {
							offset = offset - (offset - toff);
						}
						invalidate();
						postDelayed(this, 20);
					} else {
						checked = !checked;
						if (listener != null) {
							listener.onChanged(checked);
						}
						offset = 0;
						setEnabled(true);
						touchEnabled = true;
					}
				}
				
			}, 20);
		} else if (targetOffset > 0) {
			postDelayed(new Runnable() {
				final int toff = targetOffset;
				@Override
				public void run() {
					// Mirrors the branch above, counting up toward +maxOffset.
					if (offset < toff) {
						if (toff - offset >= maxOffset / 5) {
							offset = offset + maxOffset / 5;
						} else {
							offset = offset + (toff - offset);
						}
						invalidate();
						postDelayed(this, 20);
					} else {
						checked = !checked;
						if (listener != null) {
							listener.onChanged(checked);
						}
						offset = 0;
						setEnabled(true);
						touchEnabled = true;
					}
				}
				
			}, 20);
		}
	}
	
	public interface OnSwitchChangeListener {
		public void onChanged(boolean on);
	}
}
