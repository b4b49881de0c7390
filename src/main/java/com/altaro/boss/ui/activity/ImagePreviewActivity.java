/*
 * Shows a swipeable, zoomable gallery of the pictures passed in the launching Intent. onCreate
 * looks up the pager, shows the loading overlay and calls loadPictures, which reads the "pic" list
 * and "position" extras and inflates one page view per picture into pageViews. It also starts each
 * image load with a listener that toggles that page's loading and error overlays. A background
 * thread then posts initPagerAdapter and setCurrentItem to the UI thread, so the adapter is
 * attached only after every page exists. The adapter hands out the prebuilt views rather than
 * creating new ones, and onPageSelected resets the zoom of the page that comes into view.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.views.MyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private MyViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * One inflated page per picture, in the same order as pictures; the adapter and onPageSelected
     * both index into it by pager position.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ArrayList<PicItem> pictures = new ArrayList<>();
    /**
     * Page to open first, taken from the "position" extra and defaulting to 0.
     */
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_image_preview);
        // The pager must be looked up first because the runnable posted by loadPictures and
        // bindListeners both use viewPager.
        initPagesView();
        // The overlay stays up until initPagerAdapter calls hideLoading once the pages are
        // attached.
        showLoading();
        loadPictures();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {

    }

    public void initPagesView() {
        viewPager = (MyViewPager) findViewById(R.id.image_preview_pages);
    }

    /**
     * Must run on the UI thread after loadPictures has filled pageViews, since getCount and
     * instantiateItem read that list directly.
     */
    private void initPagerAdapter() {
        pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The stored page view itself is the key returned by instantiateItem, so identity
                // is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pageView = pageViews.get(position);


                // Adds to viewPager, which is the same object as container because this adapter is
                // set on it; destroyItem removes the view again, which lets it be re-added when
                // the page scrolls back in.
                viewPager.addView(pageView);

                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // 返回此标志，强制ViewPager重新加载视图
                return POSITION_NONE;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        hideLoading(0);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "ImagePreviewActivity";
    }

    public void loadPictures() {

        Intent intent = getIntent();
        // Callers must supply "pic" as an ArrayList of PicItem; size() is read straight away.
        pictures = (ArrayList<PicItem>) intent.getSerializableExtra("pic");
        int size = pictures.size();
        currentPosition = intent.getIntExtra("position", 0);

        View pageView;

        for (int i = 0; i < size; i++) {
            String imagePath = pictures.get(i).localPath;
            String url = pictures.get(i).getUrl();
            String imagePathTemp = "";

            pageView = getLayoutInflater().inflate(R.layout.item_viewpager_image, null);

            if (pageView != null) {
                if (url != null && !url.equals("")) {
                    pageView.setTag(url);
                     if(!url.startsWith("http")) {
                         url = ApiConfig.getToken() + url;
                      }
                    imagePathTemp = url;
                } else {
                    pageView.setTag(imagePath);
                    imagePathTemp = "file://" + imagePath;
                }

                pageViews.add(pageView);
            }

            final PhotoView image = (PhotoView) pageView.findViewById(R.id.image);
            // Allows zooming from 1x up to 8x, with 4x as the middle step.
            image.setMaximumScale(8.0F);
            image.setMediumScale(4.0F);
            image.setMinimumScale(1.0F);

            // 错误提示遮罩
            final View errorView = pageView.findViewById(R.id.init_error_rl);

            final View loadingView = pageView.findViewById(R.id.RL_Loading);

            // Each page gets its own listener bound to its own image, error and loading views, so
            // outcomes never touch other pages.
            ImageLoaderHelper.displayImageWithListener(image, imagePathTemp, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // 隐藏加载gif遮罩
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // 显示错误提示
                    errorView.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 隐藏加载gif遮罩
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // 隐藏错误提示
                    errorView.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // 隐藏加载gif遮罩
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // 显示错误提示
                    errorView.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                }
            });

        }

        // runOnUiThread from this thread queues the runnable, so it runs only after onCreate has
        // finished, including bindListeners; setCurrentItem follows setAdapter so the position is
        // valid.
        new Thread(){
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPagerAdapter();
                        viewPager.setCurrentItem(currentPosition);
                    }
                });
            }
        }.start();
    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(this);
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the zoom so that a page reached again by swiping is shown unzoomed.
        final PhotoView image = (PhotoView) pageViews.get(position).findViewById(R.id.image);
        image.setScale(1.0F);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
            return;
        }
    }
}
