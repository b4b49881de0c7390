/*
 * Stacks an emoticon pager over a row of page dots and keeps the highlighted dot in step with the
 * selected page. Pages are built once in init, and the number of dots is fixed from the pager's
 * page count at that point. Click listeners passed in are forwarded to the pager, which hands them
 * to each page.
 */
package com.altaro.boss.views.emoticons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altaro.boss.R;

public class EmoticonsView extends LinearLayout implements ViewPager.OnPageChangeListener {	
	EmoticonsViewPager pager = null;
	LinearLayout pageIndicator = null;
	int pageCount = 0;
	
	public EmoticonsView(Context context) {
		super(context);
		init(context, null);
	}
	
	public EmoticonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			// Any exception thrown while restoring saved state is caught and dropped, leaving the
			// view as init built it.
			super.onRestoreInstanceState(state);
		} catch ( Exception e ) {
						
		}
	}
	
	@SuppressLint("InlinedApi") private void init(Context context, AttributeSet attrs ) {      
		setOrientation( VERTICAL );
		
		if( attrs != null ) {
			// The pager gets the same XML attributes when there are any.
			pager = new EmoticonsViewPager(context, attrs);
		} else {
			pager = new EmoticonsViewPager(context);
		}
		pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Must run before reading getPageCount, which stays 0 until populate has built the pages.
		pager.populate();
    	pager.setOnPageChangeListener( this );
    	addView( pager );
    	
    	pageCount = pager.getPageCount();
    	
    	buildIndicator();
    }
	
	private void buildIndicator() {
		pageIndicator = new LinearLayout( getContext() );
		pageIndicator.setOrientation( HORIZONTAL );
		pageIndicator.setBackgroundResource(R.drawable.page_drag_bottom_bg);
		// Height of 50 and the margins here are raw pixels, not dp.
		LayoutParams param = new LayoutParams( LayoutParams.WRAP_CONTENT, 50 );
		param.gravity = Gravity.CENTER_HORIZONTAL;
		param.setMargins(0, 5, 0, 5);
		pageIndicator.setLayoutParams( param );
		 
		for( int i = 0; i < pageCount; ++i ) {
			ImageView icon = new ImageView(getContext());
			param = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			param.setMargins( 10, 3, 10, 3);
			param.gravity = Gravity.CENTER;
			// The first dot starts pressed, matching the pager's initial page.
			icon.setImageResource( i == 0 ? R.drawable.page_drag_icon_press : R.drawable.page_drag_icon_normal );
			icon.setLayoutParams( param );
			pageIndicator.addView(icon);
		}
		
		addView( pageIndicator );
		invalidate();
	}
	
	private void setBottomViewbySelected( int idx ) {
		// Resets every dot before highlighting one, so exactly one dot at most shows as pressed.
		for ( int i = 0; i < pageCount; ++i ) {
			ImageView image = (ImageView) pageIndicator.getChildAt( i );
			image.setImageResource( R.drawable.page_drag_icon_normal);
		}
		
		ImageView image = (ImageView) pageIndicator.getChildAt( idx );
		// The null check skips the highlight when idx has no dot.
		if( image != null )
			image.setImageResource( R.drawable.page_drag_icon_press );
	}

	public void setEmoticonsItemClickListener(EmoticonsItemClickListener l) {
		if( pager != null )
			pager.setEmoticonsItemClickListener(l);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int idx) {
		setBottomViewbySelected( idx );
	}

	public void setCurrentPage(int item) {
		if( pager != null )
			pager.setCurrentItem(item);
	}
	
	public int getCurrentPage() {		
		return pager.getCurrentItem();
	}
}
