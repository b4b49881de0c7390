/*
 * Shows the detail page for one listed worker, loaded by the integer id in the "personid" extra,
 * and wires up its contact, favorite, share, report and publish actions. onCreate sets up sharing
 * and the fixed views, then loadFromIntent calls loadDetail. On success, the callback stores the
 * first returned ProductInfo in master and calls bindMaster, showAdImages, showOtherMasters and
 * showPromotions in that order. The click listeners that read master are registered only in
 * bindMaster, so they cannot fire before master is set. The ad pager advances itself through the
 * base class message queue: code 1002 means advance and reschedule, and 1003 cancels the pending
 * advance.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CancelFavoriteCallback;
import com.altaro.boss.api.callback.PermissionCallback;
import com.altaro.boss.api.callback.PriceCallback;
import com.altaro.boss.api.callback.ProjectCallback;
import com.altaro.boss.api.callback.RegionCallback;
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.api.callback.SettingsCallback;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.ImageGridAdapter;
import com.altaro.boss.ui.adapter.RecommendAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.nestedobservablescrollView.NestedObservableScrollView;
import com.altaro.boss.views.nestedobservablescrollView.ScrollCallbacks;
import com.altaro.boss.views.nestedobservablescrollView.ScrollState;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

/**
 * Acts as the click listener for every view it registers through setOnClickListener(this). onClick
 * picks the action by comparing the view id against each known id in turn.
 */
public class MasterDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the "personid" extra, or -1 when the extras or that key are missing. It is reused for
     * the detail reload, favorites, reports, the score list and the call record.
     */
    int personId;

    /**
     * Stays null until the first successful loadDetail callback, and is replaced on every reload.
     * bindMaster, the share builders and most onClick branches read it without a null check.
     */
    ProductInfo master;

    /**
     * Holds one inflated picture view per non-empty image path. loadPics replaces this list on
     * each bind.
     */
    ArrayList<SimpleDraweeView> picViews;

    /**
     * Screen width minus 20dp, used as the width of every detail picture, whose height is then
     * scaled to match. For example, if 20dp comes to 60px on a 1080px-wide screen, each picture is
     * 1020px wide.
     */
    int contentWidth;

    ListView otherListView;
    RecommendAdapter otherAdapter;

    MyGridView promotionGrid;
    ImageGridAdapter promotionAdapter;

    RelativeLayout adLayout;
    MyViewPager adPager;

    NestedObservableScrollView scrollView;

    ImageView moveToTopButton;

    private PopupWindow menuPopup;
    private LinearLayout menuLayout;

    /**
     * Passed whole to the image preview screen. Its order matches the order of the picture views,
     * because loadPics skips empty paths for both lists alike.
     */
    private ArrayList<PicItem> picItems = new ArrayList<>();

    /**
     * Decides what the favorite button does: true calls removeFav and false calls addFav. It is
     * set by checkFav, addFav and removeFav from server results.
     */
    boolean favorited = false;
    /**
     * Stores the raw code from the last checkFav result. Nothing else in this class reads it.
     */
    int favStatus = 0;

    /**
     * One share controller is kept per activity instance. onDestroy clears the listeners
     * registered on its config.
     */
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    /**
     * Holds the ad pager's real pages. With two ads it holds four views, because showAdImages adds
     * a second copy of each.
     */
    ArrayList<View> adViews = new ArrayList<>();
    /**
     * True when the pager shows a long virtual page range and advances on its own. showAdImages
     * sets it false for a single ad.
     */
    boolean adLoop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initShare and initViews, because both look views up by id.
        setContentLayout(R.layout.activity_master_detail);
        AppUtils.setTransparentStatusBar(this);

        // Computed once here. Each picture load in loadPics reads this value when its image
        // arrives.
        contentWidth = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 20);

        // initViews runs before loadFromIntent because the load callback fills adapters and views
        // created there. loadFromIntent comes last because it may call finish().
        initShare();
        initViews();
        loadFromIntent();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_score_layout).setOnClickListener(this);

        scrollView = (NestedObservableScrollView) findViewById(R.id.scroll);
        // Turns off the scroll view's own touch catching and nested scrolling, so the list and
        // grid inside it do not start separate scrolls.
        scrollView.setNeedCatchTouchEvent(false);
        scrollView.setNestedScrollingEnabled(false);

        // Stops the framework from saving and restoring this view's state. A recreated activity
        // therefore starts at the top instead of restoring an old scroll offset.
        scrollView.setSaveEnabled(false);

        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);

        scrollView.setScrollViewCallbacks(new ScrollCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The threshold is in raw scroll pixels. At scrollY 401 the back-to-top button
                // appears, and at 400 or less it is hidden.
                if (scrollY > 400) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        otherAdapter = new RecommendAdapter(this);
        otherListView = (ListView) findViewById(R.id.list_other);
        // The list sits inside the scroll view, so its height is set explicitly from its rows. It
        // is sized once here while empty, and again in showOtherMasters after items are set.
        otherListView.setAdapter(otherAdapter);
        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens another instance of this page. Its "personid" extra is the item's id.
                ProductInfo item = otherAdapter.getItems().get(position);
                // Starting this activity for the tapped entry keeps the current page on the back
                // stack.
                Intent intent = new Intent(MasterDetailActivity.this, MasterDetailActivity.class);
                intent.putExtra("personid", item.getId());
                startActivity(intent);
            }
        });

        AppUtils.setListViewHeight(otherListView);

        promotionGrid = (MyGridView) findViewById(R.id.grid_promotion);
        promotionAdapter = new ImageGridAdapter(this);
        promotionGrid.setAdapter(promotionAdapter);
        promotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Promotion items are opened through AppUtils.openUrl with each item's own URL.
                UserProfile item = promotionAdapter.getItems().get(position);
                AppUtils.openUrl(MasterDetailActivity.this, item.getUrl());
            }
        });

        adLayout = (RelativeLayout) findViewById(R.id.rl_ad);
        adPager = (MyViewPager) findViewById(R.id.pager_ad);

        int screenWidth = AppUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
        layoutParams.width = screenWidth;
        // Gives the ad strip a 16:5 aspect at full screen width. Integer division rounds down: a
        // 1080px screen gives 1080 * 5 / 16 = 337px.
        layoutParams.height = screenWidth * 5 / 16;
        adPager.setLayoutParams(layoutParams);
    }

    private void loadFromIntent() {
        Bundle bundle = this.getIntent().getExtras();
        // A missing bundle and a missing key both give -1, which the next check treats as invalid.
        personId = bundle != null ? bundle.getInt("personid", -1) : -1;

        if (personId != -1) {
            // The detail load and the publish-button check run independently; neither waits for
            // the other.
            loadDetail();
            checkPublishButton();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            // Without a valid id there is nothing to load, so the page closes right after the
            // toast.
            finish();
        }
    }

    /**
     * Called only from the loadDetail success callback, after master is assigned. It runs again on
     * each refresh, and each setOnClickListener call replaces the earlier listener instead of
     * adding another.
     */
    public void bindMaster() {
        findViewById(R.id.rl_overflow).setOnClickListener(this);

        LinearLayout phoneLayut = (LinearLayout) findViewById(R.id.ll_phone_reservation);
        phoneLayut.setOnClickListener(this);
        // Status 2 is the only value that enables contact. Any other status greys out both
        // reservation buttons, and their click branches return early.
        if (master.getStatus() != 2) {
            phoneLayut.setBackgroundResource(R.drawable.boss_button_bg_gray);
        } else {
            phoneLayut.setBackgroundResource(R.drawable.boss_button_bg_orange);
        }

        LinearLayout orderLayout = (LinearLayout) findViewById(R.id.ll_reservation_immediately);
        orderLayout.setOnClickListener(this);
        if (master.getStatus() != 2) {
            orderLayout.setBackgroundResource(R.drawable.boss_button_bg_gray);
        } else {
            orderLayout.setBackgroundResource(R.drawable.boss_button_bg_blue);
        }

        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_fav).setOnClickListener(this);
        findViewById(R.id.rl_more).setOnClickListener(this);
        findViewById(R.id.btn_goto_report).setOnClickListener(this);
        findViewById(R.id.btn_goto_publish).setOnClickListener(this);

        findViewById(R.id.rl_action_homepage).setOnClickListener(this);
        findViewById(R.id.rl_action_phone).setOnClickListener(this);
        findViewById(R.id.rl_action_message).setOnClickListener(this);

        // The head image path goes through FrescoHelper.resolvePath before Fresco loads it.
        FrescoHelper.setImage((SimpleDraweeView) findViewById(R.id.sdv_head), FrescoHelper.resolvePath(master.getHeadImage()));

        ((TextView) findViewById(R.id.tv_name)).setText(master.getName());

        TextView workAges = (TextView) findViewById(R.id.tv_work_ages);
        // A work age of -1 hides the label.
        if (master.getWorkAges() == -1) {
            workAges.setVisibility(View.GONE);
        } else {
            workAges.setVisibility(View.VISIBLE);
            // String.replace swaps every literal '%' in the template for the number, so a work age
            // of 5 puts "5" wherever '%' appears.
            workAges.setText(getString(R.string.tips_work_ages).replace("%", master.getWorkAges() + ""));
        }

        TextView personIdText = (TextView) findViewById(R.id.tv_person_id);
        // A creator of -1 hides the id line. Otherwise the line is the tip text followed directly
        // by the creator number.
        if (master.getCreator() == -1) {
            personIdText.setVisibility(View.GONE);
        } else {
            personIdText.setVisibility(View.VISIBLE);
            personIdText.setText(getString(R.string.tips_person_id) + master.getCreator());
        }


        if (master.isPerson()) {
            findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
        }

        if (master.isEnterprise()) {
            findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
        }

        // Deposit status 0 hides the block, 1 styles it green and 2 styles it orange, with the
        // formatted amount followed by the currency string. Any other status leaves the block as
        // the layout or a previous bind left it.
        if (master.getAccount().getDepositStatus() == 0) {
            findViewById(R.id.ll_deposit).setVisibility(View.GONE);
        } else if (master.getAccount().getDepositStatus() == 1) {
            // Status 1 and status 2 differ only in background, icon and text color; the amount
            // text is built the same way in both.
            findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
            ((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_green);
            TextView tvDeposit = (TextView) findViewById(R.id.tv_deposit);
            tvDeposit.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
            tvDeposit.setText(AppUtils.formatMoney(master.getAccount().getDepositAmount()) + getString(R.string.boss_yuan));
        } else if (master.getAccount().getDepositStatus() == 2) {
            findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
            ((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_orange);
            TextView tvDeposit = (TextView) findViewById(R.id.tv_deposit);
            tvDeposit.setTextColor(getResources().getColor(R.color.boss_orange_text2));
            tvDeposit.setText(AppUtils.formatMoney(master.getAccount().getDepositAmount()) + getString(R.string.boss_yuan));
        }

        ((TextView) findViewById(R.id.tv_reservation_num)).setText(master.getCallTimes() + "");

        ((TextView) findViewById(R.id.tv_read_num)).setText(master.getReadTimes() + "");

        TextView tvScoreQuality = (TextView) findViewById(R.id.tv_score_quality);
        // An average of -1 or 0 is shown as "-" rather than as a number. The attitude and on-time
        // scores below follow the same rule.
        if (master.getQualityAvg() == -1 || master.getQualityAvg() == 0) {
            tvScoreQuality.setText("-");
        } else {
            tvScoreQuality.setText(master.getQualityAvg() + "");
        }

        TextView tvScoreAttitude = (TextView) findViewById(R.id.tv_score_attitude);
        if (master.getAttitudeAvg() == -1 || master.getAttitudeAvg() == 0) {
            tvScoreAttitude.setText("-");
        } else {
            tvScoreAttitude.setText(master.getAttitudeAvg() + "");
        }

        TextView tvScoreOntime = (TextView) findViewById(R.id.tv_score_ontime);
        if (master.getOntimeAvg() == -1 || master.getOntimeAvg() == 0) {
            tvScoreOntime.setText("-");
        } else {
            tvScoreOntime.setText(master.getOntimeAvg() + "");
        }

        ((TextView) findViewById(R.id.tv_title)).setText(master.getTitle());
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.boss_publish_time) + AppUtils.formatDate(master.getCreatedAt()));

        // The phone and message actions, with their dividers, appear only for status 2, matching
        // the reservation buttons above.
        if (master.getStatus() != 2) {
            // Both dividers are hidden together with the two actions, so the remaining homepage
            // action is not left flanked by stray dividers.
            findViewById(R.id.v_action_divider_first).setVisibility(View.GONE);
            findViewById(R.id.v_action_divider_second).setVisibility(View.GONE);
            findViewById(R.id.rl_action_phone).setVisibility(View.GONE);
            findViewById(R.id.rl_action_message).setVisibility(View.GONE);
        } else {
            findViewById(R.id.v_action_divider_first).setVisibility(View.VISIBLE);
            findViewById(R.id.v_action_divider_second).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_action_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_action_message).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tv_work_range)).setText(master.getWorkTypesName());

        LinearLayout otherLayout = (LinearLayout) findViewById(R.id.ll_other_works);
        TextView tvOtherWorks = (TextView) findViewById(R.id.tv_other_works);
        // A null or empty value hides the whole "other works" row, not just its text.
        if (master.getOtherWorks() == null || master.getOtherWorks().equals("")) {
            otherLayout.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.VISIBLE);
            tvOtherWorks.setText(master.getOtherWorks());
        }

        ((TextView) findViewById(R.id.tv_service_range)).setText(master.getWorkXzqhMcs());

        ((TextView) findViewById(R.id.tv_residential_address)).setText((master.getAddress() == null ? "" : master.getAddress()) + (master.getAddrDesc() == null ? "" : master.getAddrDesc()));
        // The address text above joins getAddress and getAddrDesc with no separator, and a null
        // part becomes "". Tapping the row opens the map screen in onClick.
        findViewById(R.id.rl_residential_address).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_master_detail)).setText(master.getPersonDetail());

        // The pictures are rebuilt from master's image list on every bind.
        loadPics();

        // The favorite state is only fetched for a logged-in user. Otherwise favorited keeps its
        // current value and the icon is not changed here.
        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
            checkFav(personId);
        }
    }

    /**
     * Builds the ad pages from the ads list and starts automatic advancing. A null or empty list
     * hides the whole ad area instead.
     */
    private void showAdImages(final ArrayList<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            // Reset on each call, because an earlier call with a single ad may have left it false.
            adLoop = true;
            adLayout.setVisibility(View.VISIBLE);
            // Cleared so that a reload replaces the pages instead of adding to them.
            adViews.clear();

            for (int i = 0; i < ads.size(); i++) {
                ImageView imageView = new ImageView(App.getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The image address is ApiConfig.getToken() concatenated directly with the ad's
                // image path.
                ImageLoaderHelper.displayImage(imageView, ApiConfig.getToken() + ads.get(i).getImagePath());
                imageView.setTag(ads.get(i));

                // Copied into a final local so that each click listener opens the link of its own
                // ad.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openUrl(MasterDetailActivity.this, ads.get(finalI).getLinkUrl());
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adViews.add(imageView);
            }

            // One ad gives a single page with no virtual range and no auto-advance. Three or more
            // ads use exactly one view each.
            if (ads.size() == 1) {
                adLoop = false;
            } else if (ads.size() == 2) {
                // with only two pages the looping pager needs a second copy of each view
                for (int i = 0; i < ads.size(); i++) {
                    ImageView imageView = new ImageView(App.getContext());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageLoaderHelper.displayImage(imageView, ApiConfig.getToken() + ads.get(i).getImagePath());
                    imageView.setTag(ads.get(i));

                    final int finalI = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openUrl(MasterDetailActivity.this, ads.get(finalI).getLinkUrl());
                        }
                    });
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    adViews.add(imageView);
                }
            }

            adPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    // Each real page is repeated 100 times so the user can swipe for a long time
                    // in either direction. For example, 3 ads give 300 positions, 2 ads (4 views)
                    // give 400, and 1 ad gives 1.
                    return adLoop ? adViews.size() * 100 : adViews.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {

                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Maps a virtual position to a real view index: position 152 with 3 views
                    // gives 152 % 3 = 2.
                    position %= adViews.size();
                    // Java's % keeps the sign of the dividend, so this turns a negative remainder
                    // into a valid index: -1 % 3 is -1, which becomes 2.
                    if (position < 0)
                        position = adViews.size() + position;

                    View imageView = adViews.get(position);
                    // Each real view serves many virtual positions, so it is detached from
                    // wherever it currently sits first. ViewGroup.addView throws if the child
                    // already has a parent.
                    ViewParent parent = imageView.getParent();
                    if (parent != null) {
                        ViewGroup group = (ViewGroup) parent;
                        group.removeView(imageView);
                    }

                    container.addView(imageView);

                    return imageView;
                }
            });

            // Starts in the middle of the range, on the first ad. With 3 ads, item 150 maps to 150
            // % 3 = 0 and leaves 150 pages of room in each direction; with 2 ads it is item 200 of
            // 400.
            if (adLoop)
                adPager.setCurrentItem(adViews.size() * 50);

            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging cancels the pending automatic advance, and returning to idle
                    // schedules a new one. The timer therefore restarts after each manual swipe.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            cancelAdAdvance();
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            scheduleAdAdvance();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Queues the first automatic advance. scheduleAdAdvance only does so when adLoop is
            // true.
            scheduleAdAdvance();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts message 1002 after 4000 ms through the base class queue. handleMessage turns it into
     * one page advance and queues the next one.
     */
    public void scheduleAdAdvance() {
        if (adLoop) {
            sendDelayedMessage(1002, 4000);
        }
    }

    /**
     * Posts 1003 instead of removing 1002 directly. The removal then happens in handleMessage, in
     * order with the other queued messages.
     */
    public void cancelAdAdvance() {
        sendEmptyMessage(1003);
    }

    /**
     * Steps the pager forward by one page and wraps to page 0 at the last virtual position. With 3
     * ads the count is 300, so position 299 goes to 0.
     */
    public void advanceAd() {
        if (adLoop && adPager != null && adPager.getAdapter() != null && adPager.getAdapter().getCount() > 0) {
            if (adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1) {
                adPager.setCurrentItem(0);
            } else {
                adPager.setCurrentItem(adPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Repeats loadFromIntent's path using the personId already parsed, so the extras are not read
     * again.
     */
    @Override
    public void onRefresh() {
        if (personId != -1) {
            loadDetail();
            checkPublishButton();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * Rebuilds the picture column from master's image array. A null array hides the column.
     */
    private void loadPics() {
        if (master.getListImage() != null) {
            LinearLayout pics = (LinearLayout) findViewById(R.id.ll_pic);
            pics.setVisibility(View.VISIBLE);
            // Old picture views are removed so that a refresh does not stack a second set below
            // the first.
            pics.removeAllViews();

            picViews = new ArrayList<SimpleDraweeView>();
            // A new list replaces the old one. The click listeners read this field when clicked,
            // not when created, so they always pass the current list.
            picItems = new ArrayList<>();
            for (int i = 0; i < master.getListImage().length; i++) {
                String data = master.getListImage()[i];
                // Null or empty paths add neither a PicItem nor a view, which keeps the indexes of
                // the two lists in step.
                if (data == null || data.equals(""))
                    continue;

                PicItem item = new PicItem();
                item.setUrl(data);
                picItems.add(item);

                final SimpleDraweeView picView = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.include_detail_pic, null);
                FrescoHelper.setImageWithListener(picView, FrescoHelper.resolvePath(data), new BaseControllerListener() {

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        setImageLayout(id, (ImageInfo) imageInfo, anim);
                    }

                    public void setImageLayout(final String id, final ImageInfo imageInfo, Animatable anim) {
                        if (imageInfo != null) {
                            // Scales the height to keep the image's aspect ratio at contentWidth.
                            // An 800x600 image with contentWidth 1020 gets 600 * 1020 / 800 =
                            // 765px. The multiplication comes first, so integer division loses
                            // little.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, imageInfo.getHeight() * contentWidth / imageInfo.getWidth());
                            // Adds 5dp above and below each picture; the sides have no margin.
                            params.setMargins(0, AppUtils.dp2px(MasterDetailActivity.this, 5), 0, AppUtils.dp2px(MasterDetailActivity.this, 5));
                            picView.setLayoutParams(params);
                        }
                    }
                });

                picView.setTag(data);
                // Read after the add, so this is the index of the item just added. For example,
                // the third non-empty path gets 2 even if an empty path was skipped before it.
                final int fixIndex = picItems.size() - 1;
                picView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MasterDetailActivity.this, ImagePreviewActivity.class);
                        // The preview screen receives the full list and the tapped index, so it
                        // can page through every picture.
                        intent.putExtra("pic", picItems);
                        intent.putExtra("position", fixIndex);
                        startActivity(intent);
                    }
                });

                pics.addView(picView);

                picViews.add(picView);
            }
        } else {
            ((LinearLayout) findViewById(R.id.ll_pic)).setVisibility(View.GONE);
        }
    }

    public void showOtherMasters(ArrayList<ProductInfo> masters) {
        // A null or empty list hides the whole "other" section.
        if (masters != null && masters.size() > 0) {
            findViewById(R.id.ll_other).setVisibility(View.VISIBLE);

            otherAdapter.setItems(masters);
            otherAdapter.notifyDataSetChanged();
            // The height recalculation is posted so that it runs on a later pass, after the list
            // has handled notifyDataSetChanged.
            otherListView.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setListViewHeight(otherListView);
                }
            });
        } else {
            findViewById(R.id.ll_other).setVisibility(View.GONE);
        }
    }

    public void showPromotions(ArrayList<UserProfile> promotions) {
        // A null or empty list hides the promotion section.
        if (promotions != null && promotions.size() > 0) {
            findViewById(R.id.ll_promotion).setVisibility(View.VISIBLE);

            promotionAdapter.setItems(promotions);
            promotionAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.ll_promotion).setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Any other queued 1002 is removed before advancing, so at most one advance is pending.
        // The reschedule does not check adLoop; advanceAd does nothing when adLoop is false.
        if (msg.what == 1002) {
            removeMessage(1002);
            advanceAd();
            sendDelayedMessage(1002, 4000);
        } else if (msg.what == 1003) {
            // Handles 1003 from cancelAdAdvance by dropping the pending advance. Nothing new is
            // scheduled until the pager becomes idle again.
            removeMessage(1002);
        }
    }

    @Override
    protected String getPageName() {
        return MasterDetailActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id, and only views registered in initViews or
        // bindMaster reach this method.
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.iv_move_to_top) {
            scrollView.smoothScrollTo(0, 0);
        } else if (v.getId() == R.id.rl_overflow) {
            showMenu(v);
        } else if (v.getId() == R.id.rl_fav) {
            // Favoriting needs a logged-in user. Without one, the login screen opens and no
            // favorite request is sent.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                if (favorited) {
                    // Removal sends ApiConfig.stateNormal as the status argument of
                    // cancelFavorite.
                    removeFav(personId, ApiConfig.stateNormal);
                } else {
                    addFav(personId);
                }
            }
        } else if (v.getId() == R.id.rl_share) {
            share();
        } else if (v.getId() == R.id.rl_residential_address) {
            Intent intent = new Intent(this, MapForRouteActivity.class);
            intent.putExtra("addr", master.getAddress());
            intent.putExtra("detailaddr", master.getAddrDesc());
            // The "loc" extra is added only when both coordinate strings are non-null and
            // non-empty. Each string is parsed through AppUtils.parseCoordinate into a LatLng.
            if (master.getLatitude() != null && !master.getLatitude().equals("") & master.getLongitude() != null && !master.getLongitude().equals(""))
                intent.putExtra("loc", new LatLng(AppUtils.parseCoordinate(master.getLatitude()), AppUtils.parseCoordinate(master.getLongitude())));
            startActivity(intent);
        } else if (v.getId() == R.id.rl_more) {
            Intent intent = new Intent(this, FindMasterActivity.class);
            // Looks up master's area code in the local region table, then at most one parent more,
            // to fill the three region levels passed to the search screen.
            Region2 region = XzqhDao.getInstance(this).queryByDm(master.getAreaCode());
            String first = "";
            String second = "";
            String third = "";
            // A parent code of "-1" marks a top-level region. A top-level region fills first and
            // second with its own code. A second-level region puts its parent's code in first and
            // its own code in second and third. Deeper regions take first from r1.getParentCode().
            if (region.getParentCode().equals("-1")) {
                first = region.getCode();
                second = region.getCode();
                third = "";
            } else {
                Region2 r1 = XzqhDao.getInstance(this).queryByDm(region.getParentCode());
                if (r1.getParentCode().equals("-1")) {
                    first = r1.getCode();
                    second = region.getCode();
                    third = region.getCode();
                } else {
                    first = r1.getParentCode();
                    second = r1.getCode();
                    third = region.getCode();
                }
            }
            intent.putExtra("first", first);
            intent.putExtra("second", second);
            intent.putExtra("third", third);
            startActivity(intent);
            // This detail page closes after opening the search, so back navigation skips it.
            finish();
        } else if (v.getId() == R.id.ll_phone_reservation) {
            // The same status-2 gate as the button backgrounds. This check and the login check
            // repeat in every contact branch below.
            if (master.getStatus() != 2)
                return;

            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                reserveByPhone(personId);
            }
        } else if (v.getId() == R.id.ll_reservation_immediately) {
            if (master.getStatus() != 2)
                return;

            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                // The chat screen gets the creator id as the other party, along with master's name
                // and phone.
                Intent intent = new Intent(this, ChattingActivity.class);
                intent.putExtra("otherid", master.getCreator());
                intent.putExtra("othername", master.getName());
                intent.putExtra("othertel", master.getPhone());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_goto_report) {
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                // Reports are filed against personId with ApiConfig.stateNormal as the type. The
                // overflow menu's report item sends the same extras.
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("id", personId);
                intent.putExtra("type", ApiConfig.stateNormal);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_goto_publish) {
            // Publishing does not check login here; gotoPublish asks the server for the add limit
            // first.
            gotoPublish();
        } else if (v.getId() == R.id.rl_action_homepage) {
            AppUtils.goHome(this);
        } else if (v.getId() == R.id.rl_action_phone) {
            if (master.getStatus() != 2)
                return;

            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                reserveByPhone(personId);
            }
        } else if (v.getId() == R.id.rl_action_message) {
            if (master.getStatus() != 2)
                return;

            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Intent intent = new Intent(this, ChattingActivity.class);
                intent.putExtra("otherid", master.getCreator());
                intent.putExtra("othername", master.getName());
                intent.putExtra("othertel", master.getPhone());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rl_score_layout) {
            // The score list needs only personId and is registered in initViews, so it works
            // before master is loaded.
            Intent intent = new Intent(this, MasterScoreListActivity.class);
            intent.putExtra("personid", personId);
            startActivity(intent);
        }
    }

    private void loadDetail() {
        // The progress indicator shown here is dismissed in all three callbacks below.
        showProgress();

        // Only personId varies between calls; it is passed as a string in the first position, and
        // every other argument is a constant.
        BossApi.getInstance().fetchResumeList(
                this,
                personId + "",
                "",
                -1.0,
                -1.0,
                "",
                "",
                "",
                "",
                "",
                "",
                1,
                1,
                new RouteCallback() {
                    @Override
                    public void onRoutesLoaded(
                            ArrayList<ProductInfo> products,
                            ArrayList<AdInfo> ads,
                            ArrayList<ProductInfo> others,
                            ArrayList<UserProfile> promotions,
                            String debugMsg
                    ) {
                        dismissProgress(0);

                        // The detail is taken from index 0 of products, and the other lists fill
                        // the sections below it.
                        master = products.get(0);
                        // bindMaster runs before the other sections, because it assigns the click
                        // listeners that read master.
                        bindMaster();

                        showAdImages(ads);
                        showOtherMasters(others);
                        showPromotions(promotions);
                    }

                    @Override
                    public void onFailure(String info) {
                        dismissProgress(0);
                        ToastUtils.showText(info);
                        // A failed load closes the page, since no view here works without master.
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress(0);
                        // Shows the text after the first ':' of the error message. For example,
                        // "NetworkError: timeout" becomes " timeout", and a message with no colon
                        // has indexOf -1, so all of it is shown.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        finish();
                    }
                });
    }

    /**
     * Records a contact of the given type for an entry. Both callbacks are empty, so the result
     * never reaches the user. reserveByPhone calls it with type 1 before dialing.
     */
    public void sendComment(int id, int type) {
        BossApi.getInstance().submitResumeCall(this, id, type, new PermissionCallback() {

            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailure(String info) {
            }
        }, getRequestTag());
    }

    /**
     * Sends a favorite request for the id. Only on success is favorited set and the icon switched
     * to the filled state.
     */
    public void addFav(int id) {
        BossApi3.getInstance().collectResume(this, id, new PriceCallback() {
            @Override
            public void onSuccess(String message) {
                // The flag and the icon change together, so the next tap on the favorite button
                // calls removeFav.
                favorited = true;
                ((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
            }

            @Override
            public void onFailure(String info) {
                dismissProgress(0);
                ToastUtils.showText(info);
            }
        }, getRequestTag());
    }

    /**
     * Asks the server whether the entry is a favorite. Any non-zero code counts as favorited and 0
     * as not favorited.
     */
    public void checkFav(int id) {
        BossApi3.getInstance().checkResumeCollected(this, id, new RegionCallback() {
            @Override
            public void onRegionResult(int code, String message) {
                favStatus = code;
                if (code != 0) {
                    // A code of, say, 1 or 2 sets the filled icon; only 0 shows the empty one.
                    favorited = true;
                    ((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
                } else {
                    favorited = false;
                    ((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav2);
                }
            }

            @Override
            public void onFailure(String info) {
                dismissProgress(0);
                ToastUtils.showText(info);
            }
        }, getRequestTag());
    }

    /**
     * Removes the favorite with the given status, showing progress until either callback dismisses
     * it.
     */
    public void removeFav(int id, int status) {
        showProgress();
        BossApi3.getInstance().cancelFavorite(this, id, status, new CancelFavoriteCallback() {
            @Override
            public void onSuccess(String message) {
                dismissProgress(0);
                // On success the flag resets, so the next tap calls addFav again.
                favorited = false;
                ((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav2);
            }

            @Override
            public void onFailure(String info) {
                dismissProgress(0);
                ToastUtils.showText(info);
            }
        }, getRequestTag());
    }

    /**
     * Configures the share controller once per activity, before any share call. It turns off the
     * default share location and registers the single sign-on handlers whose results
     * onActivityResult forwards.
     */
    private void initShare() {
        socialService.getConfig().setDefaultShareLocation(false);

        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());

        // Each platform's handler is built with its own app id and key, and addToSocialSDK
        // registers it with the share library.
        initQqShare();
        initWeixinShare();
    }

    private void initWeixinShare() {
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // Registers a second Weixin handler with setToCircle(true), so the circle target is
        // handled separately from direct chat sharing.
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void initQqShare() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // QQ and QZone each get their own handler, built with the same id and key.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Refreshes the share content from master, then opens the share panel. It is reachable from
     * the share button and from the overflow menu.
     */
    public void share() {
        // Runs first so that every platform receives the current entry's title, text, image and
        // link.
        setShareContent();

        socialService.getConfig().closeToast();

        // Sets the order of the platforms in the share panel.
        socialService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);

        // The SMS and copy-link entries are custom platforms whose click handlers act directly,
        // instead of posting through the library.
        addSmsPlatform();
        addCopyPlatform();

        socialService.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA arg0, int resultCode, SocializeEntity arg2) {
                // Results for direct Weixin sharing produce no toast. For the others, 200 means
                // success, 40000 means canceled, and any other code shows a failure toast; 500,
                // for example, appears as "error code : 500".
                if (arg0.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (resultCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else if (resultCode != 40000) {
                        ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + resultCode);
                    } else {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    }
                }
            }
        });
    }

    /**
     * Adds an SMS entry that opens the system messaging app with prepared text, without sending
     * anything itself.
     */
    public void addSmsPlatform() {
        CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                String shareTitle = master.getTitle();
                String shareUrl = ApiConfig.imageOUrl + master.getId();

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                // The body is the title, the entry link (ApiConfig.imageOUrl followed by master's
                // id) and the app tag, separated by two spaces each.
                sendIntent.putExtra("sms_body", shareTitle + "  " + shareUrl + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        socialService.getConfig().addCustomPlatform(smsPlatform);
    }

    /**
     * Adds a copy-link entry that puts the entry link on the clipboard.
     */
    public void addCopyPlatform() {
        CustomPlatform smsPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        smsPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    // android.content.ClipboardManager exists only from API 11, so older devices
                    // use the deprecated android.text class. Any exception shows the copy-error
                    // toast instead of crashing.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) MasterDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(ApiConfig.imageOUrl + master.getId());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) MasterDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(ApiConfig.imageOUrl + master.getId());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        socialService.getConfig().addCustomPlatform(smsPlatform);
    }

    /**
     * Builds one content object per platform from master's title, detail text, link and image, and
     * registers each with the share controller.
     */
    private void setShareContent() {
        String shareTitle = master.getTitle();
        String shareMsg = master.getPersonDetail();
        // Texts longer than 200 characters are cut to 199 plus "...". A 250-character detail
        // becomes 202 characters, while one of exactly 200 is kept whole.
        if (shareMsg.length() > 200) {
            StringBuilder builder = new StringBuilder(shareMsg);
            builder.setLength(199);
            shareMsg = builder.append("...").toString();
        }
        // The link is ApiConfig.imageOUrl followed directly by master's id, the same link the SMS
        // and copy entries use.
        String shareUrl = ApiConfig.imageOUrl + master.getId();

        // The default share image is replaced by the entry's own image when getFirstImage is
        // non-empty.
        UMImage shareImage = new UMImage(this, ApiConfig.spreadCodeLogoUrl);

        if (master.getFirstImage() != null && !master.getFirstImage().equals("")) {
            shareImage = new UMImage(this, FrescoHelper.resolvePath(master.getFirstImage()));
        }
        // The target link is set on the image too, so platforms that open the image lead to the
        // entry.
        shareImage.setTargetUrl(shareUrl);

        socialService.setShareContent(shareMsg);
        if (shareImage != null) {
            socialService.setShareImage(shareImage);
        }

        // The Sina and Tencent Weibo texts also carry the app tag and the link in the body. The
        // other platforms get the link only as the target URL.
        SinaShareContent sina = new SinaShareContent();
        sina.setTitle(shareTitle);
        sina.setShareContent(shareMsg + "  " + getString(R.string.boss_at_app) + "  " + shareUrl);
        sina.setShareImage(shareImage);
        sina.setTargetUrl(shareUrl);
        socialService.setShareMedia(sina);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(shareTitle);
        weixinContent.setShareContent(shareMsg);
        weixinContent.setShareMedia(shareImage);
        weixinContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(weixinContent);

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareMsg);
        circleMedia.setShareMedia(shareImage);
        circleMedia.setTargetUrl(shareUrl);
        socialService.setShareMedia(circleMedia);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(shareTitle);
        qzone.setShareContent(shareMsg);
        qzone.setShareMedia(shareImage);
        qzone.setTargetUrl(shareUrl);
        socialService.setShareMedia(qzone);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareContent(shareMsg);
        qqShareContent.setShareMedia(shareImage);
        qqShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(qqShareContent);

        TencentWbShareContent tencentContent = new TencentWbShareContent();
        tencentContent.setTitle(shareTitle);
        tencentContent.setShareContent(shareMsg + "  " + getString(R.string.boss_at_app) + "  " + shareUrl);
        tencentContent.setTargetUrl(shareUrl);
        tencentContent.setShareMedia(shareImage);
        socialService.setShareMedia(tencentContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from platform sign-in screens go to the SSO handler registered for that request
        // code, so a sign-in started by a share can finish.
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners on the share controller's config when the activity is destroyed.
        socialService.getConfig().cleanListeners();
    }

    /**
     * Builds the overflow popup on first use and reuses it. It has five items: messages (needs
     * login), home, copy link, share and report (needs login), separated by 1dp dividers.
     */
    private void showMenu(View view) {
        if (menuPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // This check sits inside the popup check, so the menu items are inflated and added
            // only once.
            if (menuLayout == null) {
                menuLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_menu, null);

                LinearLayout layoutItem0 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconItem0 = (ImageView) layoutItem0.findViewById(R.id.iv_icon);
                TextView titleItem0 = (TextView) layoutItem0.findViewById(R.id.tv_content);
                iconItem0.setImageResource(R.drawable.boss_icon_tab_msg);
                titleItem0.setText(R.string.boss_message);
                layoutItem0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each menu item dismisses the popup before acting, so the popup does not
                        // stay over the screen that opens next.
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                            Intent loginIntent = new Intent(MasterDetailActivity.this, LoginActivity.class);
                            MasterDetailActivity.this.startActivity(loginIntent);
                        } else {
                            Intent messageIntent = new Intent(MasterDetailActivity.this, MessageCenterActivity.class);
                            MasterDetailActivity.this.startActivity(messageIntent);
                        }
                    }
                });

                menuLayout.addView(layoutItem0);

                View firstDivider = new View(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Dividers are 1dp tall and span the full menu width; the next three are built the
                // same way.
                dividerParams.height = AppUtils.dp2px(this, 1);
                firstDivider.setLayoutParams(dividerParams);
                firstDivider.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(firstDivider);

                LinearLayout layoutItem1 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconItem1 = (ImageView) layoutItem1.findViewById(R.id.iv_icon);
                TextView titleItem1 = (TextView) layoutItem1.findViewById(R.id.tv_content);
                iconItem1.setImageResource(R.drawable.boss_icon_tab_home);
                titleItem1.setText(R.string.boss_homepage);
                layoutItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        AppUtils.goHome(MasterDetailActivity.this);
                    }
                });

                menuLayout.addView(layoutItem1);

                View secondDivider = new View(this);
                LinearLayout.LayoutParams dividerParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dividerParams1.height = AppUtils.dp2px(this, 1);
                secondDivider.setLayoutParams(dividerParams1);
                secondDivider.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(secondDivider);

                LinearLayout layoutItem2 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconItem2 = (ImageView) layoutItem2.findViewById(R.id.iv_icon);
                TextView titleItem2 = (TextView) layoutItem2.findViewById(R.id.tv_content);
                iconItem2.setImageResource(R.drawable.boss_icon_tab_copy);
                titleItem2.setText(R.string.boss_copy_link);
                layoutItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        // Does the same copy as the share panel's copy-link entry, with the same
                        // check for API level 11.
                        try {
                            if (Build.VERSION.SDK_INT < 11) {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) MasterDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(ApiConfig.imageOUrl + master.getId());
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) MasterDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(ApiConfig.imageOUrl + master.getId());
                            }
                            ToastUtils.showResId(R.string.toast_copy_complete);
                        } catch (Exception e) {
                            ToastUtils.showResId(R.string.toast_copy_error);
                        }
                    }
                });

                menuLayout.addView(layoutItem2);

                View thirdDivider = new View(this);
                LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dividerParams2.height = AppUtils.dp2px(this, 1);
                thirdDivider.setLayoutParams(dividerParams2);
                thirdDivider.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(thirdDivider);

                LinearLayout layoutItem3 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconItem3 = (ImageView) layoutItem3.findViewById(R.id.iv_icon);
                TextView titleItem3 = (TextView) layoutItem3.findViewById(R.id.tv_content);
                iconItem3.setImageResource(R.drawable.boss_icon_tab_share);
                titleItem3.setText(R.string.boss_share_to_friend);
                layoutItem3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        // Opens the same share panel as the share button, with content rebuilt by
                        // share().
                        share();
                    }
                });

                menuLayout.addView(layoutItem3);

                View fourthDivider = new View(this);
                LinearLayout.LayoutParams dividerParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dividerParams3.height = AppUtils.dp2px(this, 1);
                fourthDivider.setLayoutParams(dividerParams3);
                fourthDivider.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(fourthDivider);

                LinearLayout layoutItem4 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconItem4 = (ImageView) layoutItem4.findViewById(R.id.iv_icon);
                TextView titleItem4 = (TextView) layoutItem4.findViewById(R.id.tv_content);
                iconItem4.setImageResource(R.drawable.boss_icon_tab_report);
                titleItem4.setText(R.string.boss_report);
                layoutItem4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(MasterDetailActivity.this, LoginActivity.class);
                            MasterDetailActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(MasterDetailActivity.this, ReportActivity.class);
                            // Sends the same extras as the report button in onClick.
                            intent.putExtra("id", personId);
                            intent.putExtra("type", ApiConfig.stateNormal);
                            startActivity(intent);
                        }
                    }
                });

                menuLayout.addView(layoutItem4);
            }

            menuPopup = new PopupWindow(menuLayout);
            getResources().getDisplayMetrics();

            // The menu is a fixed 150dp wide, and its height wraps its items.
            menuPopup.setWidth(AppUtils.dp2px(this, 150));
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focusable, outside-touchable and a background drawable are set together so that a touch
        // outside or the back key dismisses the popup. On older platform versions, outside
        // dismissal works only when a background is set.
        menuPopup.setFocusable(true);

        menuPopup.setOutsideTouchable(true);

        menuPopup.setBackgroundDrawable(new BitmapDrawable());

        // Anchored directly below the overflow view, with no offset.
        menuPopup.showAsDropDown(view, 0, 0);

        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Asks the server for the publish limit and chooses the next screen from the two counts it
     * returns. It also syncs the publish button's visibility with the same rule as
     * checkPublishButton.
     */
    public void gotoPublish() {
        showProgress();

        BossApi.getInstance().requestResumeAddLimit(this, new ProjectCallback() {
            @Override
            public void onProjectResult(int needPay, int times, String message) {
                dismissProgress(0);

                // When needPay is below times, the publish screen opens; otherwise the completion
                // screen opens. With needPay 2 and times 3 the publish screen opens, and with 3
                // and 3 the completion screen opens and the button is hidden.
                if (needPay < times) {
                    Intent intent = new Intent(MasterDetailActivity.this, PublishCardActivity.class);
                    startActivity(intent);
                    findViewById(R.id.btn_goto_publish).setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(MasterDetailActivity.this, PublishResumeCompleteActivity.class);
                    // The completion screen gets id -1 along with both counts, under the keys
                    // "addtimes" and "limit".
                    intent.putExtra("id", -1);
                    intent.putExtra("addtimes", needPay);
                    intent.putExtra("limit", times);
                    startActivity(intent);
                    findViewById(R.id.btn_goto_publish).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissProgress(0);
                ToastUtils.showText(message);
            }
        }, getRequestTag());
    }

    /**
     * Requests the phone number for an entry. The callback used decides between dialing at once
     * and first showing a limit dialog.
     */
    public void reserveByPhone(int id) {
        showProgress();
        BossApi.getInstance().requestResumePhone(this, id, new SettingsCallback() {
            @Override
            public void onSettingLoaded(String phone, String message) {
                dismissProgress(0);
                // The call is recorded with type 1 before dialing, and only on this direct path;
                // the dialog path does not record it.
                sendComment(personId, 1);
                AppUtils.dialPhone(MasterDetailActivity.this, phone, true);
            }

            @Override
            public void onSettingSaved(String phone, String message) {
                dismissProgress(0);
                // The returned message becomes the dialog's text, and the number is dialed only if
                // the user confirms.
                showLimitDialog(phone, message);
            }

            @Override
            public void onFailure(String info) {
                dismissProgress(0);
                ToastUtils.showText(info);
            }
        }, getRequestTag());
    }

    /**
     * Builds a dialog that shows limitedPhone as its text and dials phone when the confirm button
     * is pressed.
     */
    private void showLimitDialog(final String phone, final String limitedPhone) {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View layout = getLayoutInflater().inflate(R.layout.dialog_tel_records_limit, null);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the dialog to 80% of the display width: 1080px gives 864px.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        // Touching outside closes the dialog without dialing.
        dialog.setCanceledOnTouchOutside(true);

        ((TextView) layout.findViewById(R.id.tv_content)).setText(limitedPhone);
        ((Button) layout.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dialPhone(MasterDetailActivity.this, phone, true);
                dialog.dismiss();
            }
        });

        // Confirming dials the number and then dismisses the dialog.
        dialog.show();
    }

    /**
     * Shows the publish button when needPay is below times and hides it otherwise, using the same
     * rule as gotoPublish. It runs only for a logged-in user.
     */
    public void checkPublishButton() {
        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
            BossApi.getInstance().requestResumeAddLimit(this, new ProjectCallback() {
                @Override
                public void onProjectResult(int needPay, int times, String message) {
                    if (needPay < times) {
                        findViewById(R.id.btn_goto_publish).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_goto_publish).setVisibility(View.GONE);
                    }
                }

                // On failure nothing changes, so the button keeps whatever visibility it already
                // had.
                @Override
                public void onFailure(String message) {
                }
            }, getRequestTag());
        }
    }
}
