/*
 * Launch screen that shows a logo over a five-page intro pager and then opens MainActivity. On
 * resume it fills XzqhDao from RegionDao when no rank-1 rows exist. Three seconds later it either
 * launches directly, when config 2 is stored, or fades the logo out and hides it. The last page's
 * button and the direct path both send message 0. Its handler stores the version code as config 2,
 * starts MainActivity and closes this screen, so later launches skip the intro.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.altaro.boss.R;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.region.RegionDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.model.Region2;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity{

	ViewPager pager;
	ArrayList<View> pages = new ArrayList<View>();
	/**
	 * Ensures the delayed launch step is scheduled only on the first onResume, not again when the
	 * activity returns to the foreground.
	 */
	boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFitStatusBar(false);
		super.onCreate(savedInstanceState);

		AppUtils.initEnvironment(this);

		setContentLayout(R.layout.activity_splash);

		if( Build.VERSION.SDK_INT >= 16 )
			AppUtils.applyFullScreen(this);

		pager = (ViewPager) findViewById(R.id.vp_content);

		View page1 = getLayoutInflater().inflate(R.layout.item_splash_viewpager, null);
		View page2 = getLayoutInflater().inflate(R.layout.item_splash_viewpager, null);
		View page3 = getLayoutInflater().inflate(R.layout.item_splash_viewpager, null);
		View page4 = getLayoutInflater().inflate(R.layout.item_splash_viewpager, null);
		View page5 = getLayoutInflater().inflate(R.layout.item_splash_viewpager, null);

		ImageView image1 = (ImageView) page1.findViewById(R.id.iv_splash_item);
		ImageView image2 = (ImageView) page2.findViewById(R.id.iv_splash_item);
		ImageView image3 = (ImageView) page3.findViewById(R.id.iv_splash_item);
		ImageView image4 = (ImageView) page4.findViewById(R.id.iv_splash_item);
		ImageView image5 = (ImageView) page5.findViewById(R.id.iv_splash_item);
		// The button exists on every inflated page but is made visible only on the fifth.
		ImageView button = (ImageView) page5.findViewById(R.id.iv_splash_item_btn);

		image1.setImageResource(R.drawable.boss_splash_content_0);
		image2.setImageResource(R.drawable.boss_splash_content_1);
		image3.setImageResource(R.drawable.boss_splash_content_2);
		image4.setImageResource(R.drawable.boss_splash_content_3);
		image5.setImageResource(R.drawable.boss_splash_content_4);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHandlerMessage(0);
			}
		});

		pages.add(page1);
		pages.add(page2);
		pages.add(page3);
		pages.add(page4);
		pages.add(page5);

		// Pages are prebuilt views; instantiateItem attaches the view at that position and returns
		// it as the key, which isViewFromObject matches by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
									Object object) {
				((ViewPager) container).removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pages.get(position);
				((ViewPager) container).addView(view);
				return view;
			}
		});

		// The first dot is selected up front to match the initial page.
		ImageView dot1 = (ImageView) findViewById(R.id.iv_dot1);
		dot1.setSelected(true);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ImageView dot1 = (ImageView) findViewById(R.id.iv_dot1);
				ImageView dot2 = (ImageView) findViewById(R.id.iv_dot2);
				ImageView dot3 = (ImageView) findViewById(R.id.iv_dot3);
				ImageView dot4 = (ImageView) findViewById(R.id.iv_dot4);
				ImageView dot5 = (ImageView) findViewById(R.id.iv_dot5);
				// Each of the five positions selects its own dot and clears the others; for
				// example, position 2 selects only dot3.
				switch( position ){
					case 0:
						dot1.setSelected(true);
						dot2.setSelected(false);
						dot3.setSelected(false);
						dot4.setSelected(false);
						dot5.setSelected(false);
						break;
					case 1:
						dot1.setSelected(false);
						dot2.setSelected(true);
						dot3.setSelected(false);
						dot4.setSelected(false);
						dot5.setSelected(false);
						break;
					case 2:
						dot1.setSelected(false);
						dot2.setSelected(false);
						dot3.setSelected(true);
						dot4.setSelected(false);
						dot5.setSelected(false);
						break;
					case 3:
						dot1.setSelected(false);
						dot2.setSelected(false);
						dot3.setSelected(false);
						dot4.setSelected(true);
						dot5.setSelected(false);
						break;
					case 4:
						dot1.setSelected(false);
						dot2.setSelected(false);
						dot3.setSelected(false);
						dot4.setSelected(false);
						dot5.setSelected(true);
						break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 初始化省市区数据
		if( XzqhDao.getInstance(this).queryByRank(1).size() <= 0 ) {
			ArrayList<Region2> list = new RegionDao(this).getAllRegions();
			XzqhDao.getInstance(this).saveAll(list);
			AppUtils.processDbFile("/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.altaro.boss/xzqh.db");
		}

		// The fade hides the logo when it ends, and it runs only when config 2 is unset, leaving
		// the intro pager to the user.
		final Animation fade = AnimationUtils.loadAnimation(this, R.anim.push_alpha_out);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.iv_splash_logo).setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		// 第一次打开，显示介绍页
		final String config = ConfigStore.getInstance(this).getConfig(2);
		if( !started ) {
			started = true;
			findViewById(R.id.iv_splash_logo).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (config != null) {
						sendHandlerMessage(0);
					} else {
						findViewById(R.id.iv_splash_logo).startAnimation(fade);
					}
				}
			}, 3000L);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {
		switch( msg.what ){
			case 0:
				AppUtils.prepareLaunch(this);
				ConfigStore.getInstance(this).saveConfig(2, "" + AppUtils.getVersionCode(this));
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
		}
	}

	@Override
	protected String getPageName() {
		return SplashActivity.class.getSimpleName();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key-up without reaching super.onKeyUp, so Activity's default back
		// handling there is skipped.
		if( keyCode == KeyEvent.KEYCODE_BACK )
			return true;

		return super.onKeyUp(keyCode, event);
	}
}
