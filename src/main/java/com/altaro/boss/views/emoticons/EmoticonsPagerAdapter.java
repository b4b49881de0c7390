/*
 * Serves prebuilt emoticon page grids to a pager, adding and removing the same page views by
 * position and using each page as its own key.
 */
package com.altaro.boss.views.emoticons;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class EmoticonsPagerAdapter extends PagerAdapter {
	ArrayList<EmoticonsPageGrid> pages = null;
	
	public EmoticonsPagerAdapter(ArrayList<EmoticonsPageGrid> pages) {
		this.pages = pages;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pages.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	/**
	 * The page view itself is returned as the key, which isViewFromObject matches by identity.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pages.get(position));
		
        return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returns null, so nothing is saved for restore.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
