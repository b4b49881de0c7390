/*
 * Splits the emoticon name table into pages of twenty and builds one page grid per chunk,
 * resolving each name to a drawable id. It sizes itself to its tallest page. Listeners set after
 * populate are pushed to every page already built.
 */
package com.altaro.boss.views.emoticons;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class EmoticonsViewPager extends ViewPager {
	EmoticonsItemClickListener itemClickListener = null;
	int pageCount = 0;
	ArrayList<EmoticonsPageGrid> pages = new ArrayList<EmoticonsPageGrid>();
	EmoticonsPagerAdapter pagerAdapter = null;
	
	/**
	 * Emoticons per page, not counting the delete key each page appends.
	 */
	int pageSize = 20;
	
	public EmoticonsViewPager(Context context) {
		super(context);
	}
	
	public EmoticonsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setEmoticonsItemClickListener(EmoticonsItemClickListener l) {
		itemClickListener = l;
		// Only pages built by populate exist, and pageCount is 0 before it runs.
		for( int i = 0; i < pageCount; ++i ) {
			pages.get(i).setEmoticonsItemClickListener(itemClickListener);
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMax = 0;
        for( int i = 0; i < getChildCount(); ++i ) {
        	View child = getChildAt(i);
        	// Each page is measured with unlimited height, then the pager takes the tallest result
        	// as its exact height.
        	child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        	
        	int heightChild = child.getMeasuredHeight();
        	if( heightChild > heightMax ) {
        		heightMax = heightChild;
        	}
        }
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightMax, MeasureSpec.EXACTLY));
	}
	
	public void populate() {		
		int emoticonsTotal = EmoticonData.names.length;
		// Ceiling division; for example 45 names give 2 full pages plus 1 partial page, so 3.
		pageCount = ( emoticonsTotal / pageSize) + ( ( emoticonsTotal % pageSize ) > 0 ? 1 : 0 );
		
		for ( int i = 0; i < pageCount; ++i ) {
			// Pages get whatever listener is set at this moment, which is null until
			// setEmoticonsItemClickListener runs.
			EmoticonsPageGrid page = new EmoticonsPageGrid(getContext(), itemClickListener);
			page.setLayoutParams( new ViewGroup.LayoutParams(200, 200));
			
			ArrayList<Integer> list = new ArrayList<Integer>();
			// Covers names from i*pageSize up to the next page's start or the end of the table.
			for( int j = i * pageSize; j < emoticonsTotal && j < ( (i) * pageSize) + pageSize; ++j ) {
				String emoticonName = "e_" + EmoticonData.names[j];
				// getIdentifier returns 0 when no drawable has that name.
				int resId = getContext().getResources().getIdentifier(emoticonName, "drawable", getContext().getPackageName());
				
				list.add( resId );
			}
			// The page's start index makes its click positions global.
			page.setPage(i * pageSize, list);
			pages.add(page);
		}
		
		pagerAdapter = new EmoticonsPagerAdapter(pages);
		setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
	}
	
	public int getPageCount() {
		return pageCount;
	}
}
