/*
 * Drives the detail screen for one purchase order: it reads an "orderid" extra, fetches the order
 * through BossApi, and fills the page. The same request returns an ad banner, a list of other
 * orders and a promotion grid, which are bound in that sequence. Most click handlers read the
 * order field, which only the load callback sets, so the action bar and buttons are wired up only
 * once it has arrived. Contact actions check sign-in, the order's status and the phone-visibility
 * rules before they call or open a chat. Favorites go through BossApi3, the auto-scrolling ad
 * pager runs on messages 1002 and 1003, and sharing goes through the Umeng social service with two
 * custom SMS and copy-link entries.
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
import com.altaro.boss.api.callback.LanguageCallback;
import com.altaro.boss.api.callback.LocationCallback;
import com.altaro.boss.api.callback.LogCallback;
import com.altaro.boss.api.callback.MaterialCallback;
import com.altaro.boss.api.callback.StockCallback;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.ImageGridAdapter;
import com.altaro.boss.ui.adapter.RecommendItemAdapter;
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
 * Also serves as the click listener for every fixed button on the page; onClick branches on the
 * view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Id taken from the launching intent; -1 means none was supplied, and both loadIntentData and
     * onRefresh then close the screen instead of requesting.
     */
    int orderId;
    NestedObservableScrollView scrollView;
    /**
     * Set only in the success callback of loadOrderDetail, and read by bindOrderDetail, onClick,
     * sharing and copy-link, so those paths assume a load has already succeeded.
     */
    OrderInfo2 order;
    ImageView moveToTopButton;

    RecommendItemAdapter otherOrderAdapter;
    ListView otherOrderList;
    ImageGridAdapter promotionAdapter;
    MyGridView promotionGrid;
    /**
     * Holds the non-empty picture URLs of the current order in display order; the preview screen
     * receives this whole list plus an index into it.
     */
    private ArrayList<PicItem> picList = new ArrayList<PicItem>();
    ArrayList<SimpleDraweeView> picViews;
    /**
     * Target width in pixels for each detail picture: screen width minus 20dp, set in onCreate
     * before any image loads because resizeImage divides by the decoded width and multiplies by
     * this value.
     */
    int picWidth;

    /**
     * Picks the action on the favorite button: true removes the favorite, false adds it; updated
     * by queryFavorite, addFavorite and removeFavorite.
     */
    boolean favorited = false;
    /**
     * Last raw result from the favorite check; any non-zero value is treated as favorited.
     */
    int favResult = 0;

    /**
     * One social service instance for this screen, configured once in initShareConfig and again on
     * every share() call.
     */
    private final UMSocialService umengService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    RelativeLayout adContainer;
    MyViewPager adPager;
    ArrayList<View> adViews = new ArrayList<View>();
    /**
     * When true the ad pager reports a count 100 times the real number of views and auto-advances;
     * showAdBanner sets it to false for a single ad, which also stops startAdAutoScroll from
     * posting messages.
     */
    boolean adLoopEnabled = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order: picWidth is needed once images decode, the share service before
        // any share, and the views and adapters before loadIntentData starts the request whose
        // callbacks fill them.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_detail);
        AppUtils.initStatusBar(this);
        // Example: on a 1080px-wide screen with 20dp equal to 60px, picWidth is 1020.
        picWidth = AppUtils.getScreenWidth(this)- AppUtils.dp2px(this,20);
        initShareConfig();
        initViews();
        loadIntentData();

    }



    /**
     * Looks up and wires the views that exist before data arrives: back button, scroll-to-top, the
     * other-orders list, the promotion grid and the ad pager's size.
     */
    private void initViews(){

        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        scrollView = (NestedObservableScrollView) findViewById(R.id.scroll);
        // Touch catching and nested scrolling are turned off here, and state saving too, so the
        // scroll position is not restored when the activity is recreated.
        scrollView.setNeedCatchTouchEvent(false);
        scrollView.setNestedScrollingEnabled(false);
        scrollView.setSaveEnabled(false);
        moveToTopButton = ((ImageView)findViewById(R.id.iv_move_to_top));
        moveToTopButton.setOnClickListener(this);
        scrollView.setScrollViewCallbacks(new ScrollCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The scroll-to-top button is shown only beyond 400 pixels of vertical scroll and
                // hidden again at or above the top.
                if(scrollY > 400){
                    moveToTopButton.setVisibility(View.VISIBLE);
                }else{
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

        otherOrderAdapter = new RecommendItemAdapter(this);
        otherOrderList = (ListView) findViewById(R.id.list_other);
        otherOrderList.setAdapter(otherOrderAdapter);
        // Tapping another order opens a fresh instance of this same activity with that order's id
        // under the "orderid" key that loadIntentData reads.
        otherOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderInfo2 orderInfo = otherOrderAdapter.getItems().get(position);
                Intent intent = new Intent(OrderDetailActivity.this,OrderDetailActivity.class);
                intent.putExtra("orderid",orderInfo.getId());
                startActivity(intent);
            }
        });
        // The list sits inside a scroll view, so its height is set explicitly; showOtherOrders
        // sets it again once items exist.
        AppUtils.setListViewHeight(otherOrderList);

        promotionGrid = (MyGridView) findViewById(R.id.grid_promotion);
        promotionAdapter = new ImageGridAdapter(this);
        promotionGrid.setAdapter(promotionAdapter);
        // Each grid cell is backed by a UserProfile from the adapter's current items, looked up by
        // the tapped position.
        promotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfile user = promotionAdapter.getItems().get(position);
                // The promotion's url is what gets opened.
                AppUtils.openUrl(OrderDetailActivity.this,user.getUrl());
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.rl_ad);
        adPager = (MyViewPager) findViewById(R.id.pager_ad);

        // Sizes the ad pager to the full screen width with a 16:5 aspect ratio.
        int width = AppUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
        params.width = width;
        // Integer math: a 1080px-wide screen gives 1080 * 5 / 16 = 337 pixels of height, the
        // fraction being dropped.
        params.height = width * 5 / 16;
        adPager.setLayoutParams(params);
    }
    /**
     * Missing extras and a missing key both give -1, which shows a loading-failed toast and closes
     * the screen before any request is made.
     */
    private void loadIntentData(){
        Bundle bundle = getIntent().getExtras();
        // getInt returns the default -1 when the key is absent, so only an explicit integer id
        // starts loading.
        orderId = bundle!=null?bundle.getInt("orderid",-1):-1;
        if(orderId != -1){
            loadOrderDetail();
        }else{
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * Binds the loaded order to the page and registers the listeners that depend on it, so it must
     * run only after order is set.
     */
    public void bindOrderDetail(){
        findViewById(R.id.rl_overflow).setOnClickListener(this);
        LinearLayout reservationButton = (LinearLayout) findViewById(R.id.ll_phone_reservation);
        reservationButton.setOnClickListener(this);
        // Status 4 turns both contact buttons gray here and hides the phone and message actions
        // below; onClick then ignores taps on those buttons for the same status.
        if(order.getStatus() == 4){
            reservationButton.setBackgroundResource(R.drawable.boss_button_bg_gray);
        }else{
            reservationButton.setBackgroundResource(R.drawable.boss_button_bg_orange);
        }
        TextView reservationText = (TextView) findViewById(R.id.tv_phone_reservation);
        reservationText.setText(R.string.boss_phone_reservation);

        TextView actionPhoneText = (TextView) findViewById(R.id.tv_action_phone);
        actionPhoneText.setText(R.string.boss_phone_reservation);

        // 联系方式仅对已认证用户可见
        if(!order.isPhonePublic() && !UserDao.getInstance(this).loadUser().isAuthenticated()){
            // This label swap matches the click rule in onClick: a private phone number is only
            // usable by an authenticated user, otherwise the auth dialog opens.
            reservationText.setText(R.string.button_only_auth_visible);
            actionPhoneText.setText(R.string.boss_auth_visible);
        }

        LinearLayout msgButton = (LinearLayout) findViewById(R.id.ll_reservation_immediately);
        msgButton.setOnClickListener(this);
        if(order.getStatus() == 4){
            msgButton.setBackgroundResource(R.drawable.boss_button_bg_gray);
        }else{
            msgButton.setBackgroundResource(R.drawable.boss_button_bg_blue);
        }

        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_fav).setOnClickListener(this);
        findViewById(R.id.rl_more).setOnClickListener(this);


        findViewById(R.id.btn_goto_report).setOnClickListener(this);
        findViewById(R.id.btn_goto_publish).setOnClickListener(this);
        findViewById(R.id.rl_action_homepage).setOnClickListener(this);
        findViewById(R.id.rl_action_phone).setOnClickListener(this);
        findViewById(R.id.rl_action_message).setOnClickListener(this);

        // The two dividers hide together with the phone and message actions, so the action bar
        // keeps only the homepage item for status 4.
        if(order.getStatus() == 4){
            findViewById(R.id.v_action_divider_first).setVisibility(View.GONE);
            findViewById(R.id.v_action_divider_second).setVisibility(View.GONE);
            findViewById(R.id.rl_action_phone).setVisibility(View.GONE);
            findViewById(R.id.rl_action_message).setVisibility(View.GONE);
        }else{
            findViewById(R.id.v_action_divider_first).setVisibility(View.VISIBLE);
            findViewById(R.id.v_action_divider_second).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_action_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_action_message).setVisibility(View.VISIBLE);
        }

        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.tips_purchase)+order.getTitle());

        // Each badge is shown only when its matching auth flag on the order is true.
        if(order.isPersonAuth()){
            findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
        }

        if(order.isEnterpriseAuth()){
            findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
        }

        // Deposit status 0 hides the box, 1 shows it in green and 2 in orange, both with the
        // formatted amount plus the yuan label; any other value leaves the box as the layout
        // defines it.
        if(order.getDeposit().getStatus() == 0){
            findViewById(R.id.ll_deposit).setVisibility(View.GONE);
        }else if(order.getDeposit().getStatus() == 1){
            findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
            ((ImageView)findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_green);
            TextView depositText = (TextView)findViewById(R.id.tv_deposit);
            depositText.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
            depositText.setText(AppUtils.formatMoney(order.getDeposit().getAmount())+getString(R.string.boss_yuan));
        }else if(order.getDeposit().getStatus() == 2){
            findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
            ((ImageView)findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_orange);
            TextView depositText = (TextView)findViewById(R.id.tv_deposit);
            depositText.setTextColor(getResources().getColor(R.color.boss_orange_text2));
            depositText.setText(AppUtils.formatMoney(order.getDeposit().getAmount())+getString(R.string.boss_yuan));
        }
        ((TextView)findViewById(R.id.tv_time)).setText(getString(R.string.boss_publish_time)+AppUtils.formatTime(order.getPublishTime()));
        // The head picture path goes through FrescoHelper.resolvePath before display, the same
        // path used for the detail and cover pictures.
        FrescoHelper.setImage((SimpleDraweeView) findViewById(R.id.sdv_head), FrescoHelper.resolvePath(order.getHeadPic()));
        ((TextView)findViewById(R.id.tv_name)).setText(order.getContacts());
        ((TextView)findViewById(R.id.tv_reservation_num)).setText(""+order.getReservationCount());
        ((TextView)findViewById(R.id.tv_read_num)).setText(""+order.getReadCount());
        ((TextView)findViewById(R.id.tv_order_tag)).setText(order.getTag());
        ((TextView)findViewById(R.id.tv_goods_num)).setText(""+((order.getGoodsNum()==-1)?0:order.getGoodsNum())+((order.getUnit()!=null)?order.getUnit():""));
        ((TextView)findViewById(R.id.tv_contract_place)).setText( ""+((order.getAddr()==null)?"":order.getAddr())+
                                                                  ((order.getDetailAddr()==null)?"":order.getDetailAddr()) );
        // The address row opens the route map; onClick passes the address strings and, when both
        // coordinates are non-empty, a LatLng built from them.
        findViewById(R.id.rl_contract_place).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_order_detail)).setText(order.getContent());
        // Pictures are rebuilt from the order's pics string on every bind; see showPictures.
        showPictures();
        // The favorite state is only queried for a signed-in user; otherwise the icon keeps its
        // layout default and favorited stays as it was.
        if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals(""))
            queryFavorite(orderId);
    }

    /**
     * Builds one ImageView per ad, drops the list of views from any earlier call, and installs a
     * fresh pager adapter. A null or empty list hides the banner.
     */
    private void showAdBanner(ArrayList<AdInfo> ads){
        if(ads != null && ads.size() > 0){
            adLoopEnabled = true;
            adContainer.setVisibility(View.VISIBLE);
            adViews.clear();
            for(int i = 0;i < ads.size();i++){
                ImageView adImage = new ImageView(App.getInstance());
                adImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageLoaderHelper.displayImage(adImage, ApiConfig.getToken() + ads.get(i).getImageUrl());
                adImage.setTag(ads.get(i));
                final int pos = i;
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openUrl(OrderDetailActivity.this, ads.get(pos).getLinkUrl());
                    }
                });
                adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adViews.add(adImage);
            }
            if(ads.size() == 1){
                adLoopEnabled = false;
            }else if(ads.size() == 2){
                // 只有两张时再添加一组，保证循环滚动时视图够用
                for(int i = 0;i < ads.size();i++){
                    // Second copy of the two ads, giving four views. With only two views,
                    // positions p-1 and p+1 both map to the same view, and one view cannot sit at
                    // two pages at once.
                    ImageView adImage = new ImageView(App.getInstance());
                    adImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageLoaderHelper.displayImage(adImage, ApiConfig.getToken() + ads.get(i).getImageUrl());
                    adImage.setTag(ads.get(i));
                    final int pos = i;
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openUrl(OrderDetailActivity.this, ads.get(pos).getLinkUrl());
                        }
                    });
                    adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    adViews.add(adImage);
                }
            }
            // The adapter never destroys pages; instantiateItem instead detaches a reused view
            // from its old parent before adding it, so each view is attached at most once.
            adPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // Example: three ads in loop mode report 300 pages; a single ad reports
                    // exactly 1, so it cannot be swiped.
                    return adLoopEnabled ? adViews.size() * 100 : adViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Maps the virtual page back to a real view. Example: with 3 views, page 151
                    // gives 151 % 3 = 1, the second ad.
                    int realPos = position % adViews.size();
                    // A negative remainder is shifted into range, so the index always lies between
                    // 0 and size - 1.
                    realPos = realPos < 0?realPos + adViews.size():realPos;
                    View view = adViews.get(realPos);
                    // Needed because a recycled view may still be attached to the pager from
                    // another position; addView on a view with a parent throws.
                    ViewParent parent = view.getParent();
                    if(parent != null) {
                        ((ViewGroup) parent).removeView(view);
                    }
                    container.addView(view);
                    return view;
                }
            });
            // Starts in the middle of the virtual range so the user can swipe both ways. Example:
            // 3 views start at page 150, and 150 % 3 = 0 shows the first ad.
            if(adLoopEnabled){
                adPager.setCurrentItem(adViews.size() * 50);
            }

            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging cancels the pending auto-advance, and going idle schedules a new
                    // one 4 seconds later, so the banner never jumps while the user is swiping.
                    switch (state){
                        case ViewPager.SCROLL_STATE_IDLE:
                            startAdAutoScroll();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            stopAdAutoScroll();
                            break;
                    }
                }
            });
            // Starts the first 4-second timer; for a single ad startAdAutoScroll does nothing
            // because looping is off.
            startAdAutoScroll();
        }else{
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Posts message 1002 after 4000 ms; handleMessage then advances the pager and re-posts it,
     * forming the repeating timer.
     */
    public void startAdAutoScroll(){
        if(adLoopEnabled)
            sendDelayedMessage(1002, 4000);
    }

    /**
     * Message 1003 makes handleMessage drop any queued 1002, which stops the chain until
     * startAdAutoScroll runs again.
     */
    public void stopAdAutoScroll(){
        sendEmptyMessage(1003);
    }



    /**
     * Advances one page, wrapping from the last virtual page back to page 0; the guards skip the
     * move when looping is off or no adapter with pages is set.
     */
    public void scrollAdToNext(){
        if(adLoopEnabled && adPager != null && adPager.getAdapter() != null && adPager.getAdapter().getCount() > 0){
            // Example: with 300 virtual pages, being on page 299 sets page 0; any lower page moves
            // to the next one.
            if(adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1)
                adPager.setCurrentItem(0);
            else
                adPager.setCurrentItem(adPager.getCurrentItem() + 1);
        }
    }

    /**
     * Reloads with the same id; a missing id gets the same toast-and-close handling as in
     * loadIntentData.
     */
    @Override
    public void onRefresh() {
        if(orderId != -1){
            loadOrderDetail();
        }else{
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * Dialog telling the user that authentication is required, shown when a private phone number
     * is requested by an unauthenticated user.
     */
    public void showAuthDialog(){
        final Dialog dialog = new Dialog(OrderDetailActivity.this, R.style.MainDialog);
        View mainLayout = getLayoutInflater().inflate(R.layout.dialog_goto_auth,null);
        dialog.setContentView(mainLayout);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 80% of the display width: 1080 pixels gives 864.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        ImageView closeIcon = (ImageView) mainLayout.findViewById(R.id.iv_close);
        Button gotoConfirm = (Button) mainLayout.findViewById(R.id.btn_confirm);
        // The confirm button goes to login when no user id is set and to the auth management
        // screen otherwise; the dialog closes in both cases.
        gotoConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")){
                    Intent intent = new Intent(OrderDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(OrderDetailActivity.this, AuthManageActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Splits the comma-separated pics string into one drawee view per non-empty entry, stacked in
     * the picture container; a null or empty string hides the container.
     */
    private void showPictures(){
        if( order.getPics() != null && !order.getPics().equals("")){
            ((LinearLayout)findViewById(R.id.ll_pic)).setVisibility(View.VISIBLE);
            LinearLayout picLayout = (LinearLayout)findViewById(R.id.ll_pic);
            picLayout.removeAllViews();
            picViews = new ArrayList<SimpleDraweeView>();
            picList = new ArrayList<>();
            // Empty pieces from doubled or trailing commas are skipped below, so list positions
            // and split indexes can differ.
            String[] pics = order.getPics().split(",");
            for (int i = 0; i < pics.length; i++) {
                String url = pics[i];
                if (url != null && !url.equals("")) {
                    PicItem pic = new PicItem();
                    pic.setUrl(url);
                    picList.add(pic);
                    final SimpleDraweeView picView;
                    picView = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.include_detail_pic,null);
                    // Views start at the inflated layout size and are resized only once Fresco
                    // reports the final image with its real dimensions.
                    FrescoHelper.setImageWithListener(picView, FrescoHelper.resolvePath(url), new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            resizeImage(id, (ImageInfo) imageInfo, animatable);
                        }

                        // Scales the view to picWidth while keeping the image's aspect ratio, with
                        // 5dp above and below; a null info leaves the view unchanged.
                        public void resizeImage(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo == null) {
                                return;
                            }
                            // Integer math: an 800x600 image with picWidth 1020 gets a height of
                            // 600 * 1020 / 800 = 765.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, imageInfo.getHeight() * picWidth / imageInfo.getWidth());
                            params.setMargins(0, AppUtils.dp2px(OrderDetailActivity.this, 5), 0, AppUtils.dp2px(OrderDetailActivity.this, 5));
                            picView.setLayoutParams(params);
                        }
                    });
                    picView.setTag(url);
                    // The index is taken in picList, not in the split array: for "a.jpg,,b.jpg"
                    // the second picture gets index 1.
                    final int pos = picList.size() - 1;
                    // Opens the preview with the whole list and this picture's index, so the
                    // preview can page through all of the order's images.
                    picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDetailActivity.this, ImagePreviewActivity.class);
                            intent.putExtra("pic", picList);
                            intent.putExtra("position", pos);
                            startActivity(intent);
                        }
                    });
                    picLayout.addView(picView);
                    picViews.add(picView);
                }
            }

        }else{
            ((LinearLayout)findViewById(R.id.ll_pic)).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the other-orders section only for a non-empty list and hides it for null or empty
     * input.
     */
    public void showOtherOrders(ArrayList<OrderInfo2> otherOrders){
        if(otherOrders != null && otherOrders.size() > 0){
            findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
            otherOrderAdapter.setItems(otherOrders);
            otherOrderAdapter.notifyDataSetChanged();
            // The height is recomputed on a later pass of the UI queue, after the adapter change
            // has been posted, so the new row count is counted.
            otherOrderList.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setListViewHeight(otherOrderList);
                }
            });
        }else{
            findViewById(R.id.ll_other).setVisibility(View.GONE);
        }
    }

    /**
     * Same show-or-hide rule as showOtherOrders; the grid needs no height pass.
     */
    public void showPromotions(ArrayList<UserProfile> promotions){
        if(promotions != null && promotions.size() > 0){
            findViewById(R.id.ll_promotion).setVisibility(View.VISIBLE);
            promotionAdapter.setItems(promotions);
            promotionAdapter.notifyDataSetChanged();
        }else{
            findViewById(R.id.ll_promotion).setVisibility(View.GONE);
        }
    }

    /**
     * Timer loop for the ad banner: 1002 advances and re-arms, 1003 cancels.
     */
    @Override
    protected void handleMessage(Message msg) {
        if(msg.what == 1002) {
            // Clears any other queued 1002 first, so several start calls still leave only one
            // pending tick after each advance.
            removeMessages(1002);
            scrollAdToNext();
            // Re-arms unconditionally; scrollAdToNext itself does nothing when looping is off.
            sendDelayedMessage(1002, 4000);
        }else if(msg.what == 1003){
            removeMessages(1002);
        }
    }

    @Override
    protected String getPageName() {
        return "OrderDetailActivity";
    }

    @Override
    public void onClick(View v) {
         // The login check used by several branches counts a null or empty user id from
         // SignedUrlBuilder as signed out, and sends the user to LoginActivity.
         if(v.getId()==R.id.rl_top_left_icon){
               finish();
         }else if(v.getId() == R.id.iv_move_to_top){
            scrollView.smoothScrollTo(0, 0);
        }else if(v.getId() == R.id.rl_overflow) {
            showMoreMenu(v);
        }else if(v.getId() == R.id.rl_fav) {
            // Signed-in users toggle by the cached favorited flag rather than querying the server
            // again.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                // The removal passes ApiConfig.stateFailed as its type argument, the same constant
                // the report screen receives.
                if (favorited)
                    removeFavorite(orderId, ApiConfig.stateFailed);
                else
                    addFavorite(orderId);
            }
         }else if(v.getId() == R.id.rl_share) {
            share();
         }else if(v.getId() == R.id.rl_contract_place) {
            // The map screen receives the raw address strings; the location extra is added only
            // when both coordinate strings are non-empty.
            Intent intent = new Intent(this,MapForRouteActivity.class);
            intent.putExtra("addr",order.getAddr());
            intent.putExtra("detailaddr",order.getDetailAddr());
            if(order.getLatitude()!=null&&!order.getLatitude().equals("")&&order.getLongitude()!=null&&!order.getLongitude().equals(""))
                intent.putExtra("loc",new LatLng(AppUtils.parseDouble(order.getLatitude()),AppUtils.parseDouble(order.getLongitude())));
            startActivity(intent);
         }else if(v.getId() == R.id.rl_more) {
            // Opens the order search filtered by this order's region, then closes this screen.
            Intent intent = new Intent(this, FindOrderActivity.class);
            // A parent code of "-1" marks a top-level region. A top-level region fills first and
            // second with its own code and leaves third empty. A region directly under a top level
            // uses the parent code as first and its own code as second and third.
            Region2 region3 = XzqhDao.getInstance(this).queryByDm(order.getRegionDm());
            String first, second, third;
            // Third case, when the parent also has a parent: first takes the grandparent code from
            // region2.getParentDm(), second the parent code and third the region's own code,
            // covering three levels.
            if (region3.getParentDm().equals("-1")) {
                second = first = region3.getCode();
                third = "";
            } else {
            Region2 region2 = XzqhDao.getInstance(this).queryByDm(region3.getParentDm());
                if (region2.getParentDm().equals("-1")) {
                    second = third = region3.getCode();
                    first = region2.getCode();
                } else {
                    first = region2.getParentDm();
                    second = region2.getCode();
                    third = region3.getCode();
                }
            }

            intent.putExtra("first", first);
            intent.putExtra("second", second);
            intent.putExtra("third", third);
            startActivity(intent);
            // This screen finishes after launching the search, so going back does not return to
            // this order.
            finish();
         }else if(v.getId() == R.id.ll_phone_reservation){
            // Status 4 makes the phone button do nothing. Otherwise a signed-in user may call when
            // the number is public or the user is authenticated, and the auth dialog appears in
            // the remaining case.
            if (order.getStatus() != 4) {
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Each successful call path first reports a reservation of type 1, then dials
                    // the order's phone number.
                    if (!order.isPhonePublic()) {
                        if (!UserDao.getInstance(this).loadUser().isAuthenticated()) {
                            showAuthDialog();
                        } else {
                            submitReservation(orderId, 1);
                            AppUtils.callPhone(this, order.getTel(), true);
                        }
                    } else {
                        submitReservation(orderId, 1);
                        AppUtils.callPhone(this, order.getTel(), true);
                    }
                }
            }
         }else if(v.getId() == R.id.ll_reservation_immediately) {
            // Opens a chat with the order's owner, passing the owner id, contact name and phone;
            // status 4 and a signed-out user get the same treatment as for the phone button.
            if (order.getStatus() != 4) {
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OrderDetailActivity.this, ChattingActivity.class);
                    intent.putExtra("otherid", order.getUserId());
                    intent.putExtra("othername", order.getContacts());
                    intent.putExtra("othertel", order.getTel());
                    startActivity(intent);
                }
            }
        }else if(v.getId() == R.id.btn_goto_report) {
            // Reporting needs a signed-in user; the report screen gets the order id and
            // ApiConfig.stateFailed as the type.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("id", orderId);
                intent.putExtra("type", ApiConfig.stateFailed);
                startActivity(intent);
            }
         }else if(v.getId() == R.id.btn_goto_publish ) {
            publishOrder();
        }else if(v.getId() == R.id.rl_action_homepage) {
            AppUtils.gotoHomepage(this);
        }else if(v.getId() == R.id.rl_action_phone) {
            // Same call rules as the phone reservation button above, for the action bar's phone
            // item.
            if (order.getStatus() != 4) {
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!order.isPhonePublic()) {
                        if (!UserDao.getInstance(this).loadUser().isAuthenticated()) {
                            showAuthDialog();
                        } else {
                            submitReservation(orderId, 1);
                            AppUtils.callPhone(this, order.getTel(), true);
                        }
                    } else {
                        submitReservation(orderId, 1);
                        AppUtils.callPhone(this, order.getTel(), true);
                    }
                }
            }
        }else if(v.getId() == R.id.rl_action_message) {
            // Same chat rules as the message button above, for the action bar's message item.
            if (order.getStatus() != 4) {
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OrderDetailActivity.this, ChattingActivity.class);
                    intent.putExtra("otherid", order.getUserId());
                    intent.putExtra("othername", order.getContacts());
                    intent.putExtra("othertel", order.getTel());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Requests the order with a loading indicator; success binds everything in order, while any
     * failure shows a message and closes the screen.
     */
    private void loadOrderDetail(){
        showLoading();
        BossApi.getInstance().requestOrderDetail(this, orderId, new StockCallback() {
            @Override
            public void onStockLoaded(OrderInfo2 orderInfo,ArrayList<AdInfo> ads, ArrayList<OrderInfo2> otherOrders, ArrayList<UserProfile> promotions, String message) {
                dismissLoading(0);
                // Must come before bindOrderDetail, which reads every field from this object.
                order = orderInfo;
                bindOrderDetail();
                showAdBanner(ads);
                showOtherOrders(otherOrders);
                showPromotions(promotions);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                // Shows the error text after its first colon: "Timeout: no reply" becomes " no
                // reply", and a message with no colon is shown whole because indexOf gives -1 and
                // substring(0) keeps everything.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
                finish();
            }
        });
    }

    /**
     * Reports the contact to the server with no feedback: both callbacks are empty, so the dial
     * that follows does not wait for the result.
     */
    public void submitReservation(int orderId,int type){
        BossApi.getInstance().submitOrderCall(this, orderId, type, new LanguageCallback() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }, getRequestTag());
    }

    /**
     * On success marks the order as favorited and switches the icon; a failure only toasts,
     * leaving the flag unchanged.
     */
    public void addFavorite(int orderId){
        BossApi3.getInstance().collectOrder(this, orderId, new LocationCallback() {
            @Override
            public void onSuccess(String message) {
                favorited = true;
                ((ImageView)findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
            }
        }, getRequestTag());
    }

    /**
     * Syncs the favorite flag and icon with the server; any non-zero result counts as favorited
     * and 0 does not.
     */
    public void queryFavorite(int orderId){
        BossApi3.getInstance().checkOrderCollected(this, orderId, new MaterialCallback() {
            @Override
            public void onMaterialResult(int result, String msg) {
                // The raw result is kept in favResult apart from the boolean.
                favResult = result;
                if(result != 0){
                    favorited = true;
                    ((ImageView)findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
                }else {
                    favorited = false;
                    ((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav2);
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
            }
        }, getRequestTag());
    }

    /**
     * Unlike adding, removal shows a loading indicator, dismissed by both callbacks.
     */
    public void removeFavorite(int orderId, int type){
        showLoading();
        BossApi3.getInstance().cancelFavorite(this, orderId, type, new CancelFavoriteCallback() {
            @Override
            public void onSuccess(String msg) {
                dismissLoading(0);
                favorited = false;
                ((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav2);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
            }
        }, getRequestTag());
    }

    //================================= UM分享代码 =================================

    private void initShareConfig() {
        // 是否在分享时添加定位位置信息，默认关闭
        umengService.getConfig().setDefaultShareLocation(false);
        // 配置新浪sso的微博来源
        umengService.getConfig().setSsoHandler(new SinaSsoHandler());
        umengService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        // 配置腾讯微博sso
        umengService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 配置qq和qq空间的appId和appKey,并添加qq、qq空间到平台列表
        addQQPlatform();
        // 配置微信的appId和appSecret,并添加微信、微信朋友圈到平台列表
        addWXPlatform();
    }

    /**
     * Registers two WeChat handlers from the same app id and secret: the first for chats, the
     * second with setToCircle(true) for the moments feed.
     */
    private void addWXPlatform() {
        // 添加微信、微信朋友圈到平台列表
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";

        // addToSocialSDK enables each platform in the share panel that openShare shows.
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * Registers QQ and Qzone handlers that share one app id and key.
     */
    private void addQQPlatform() {
        //添加qq、qq空间到平台列表
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Rebuilds the share content from the current order on every call, fixes the panel order, adds
     * the two custom entries and opens the panel.
     */
    public void share() {
        // 配置分享平台的通用内容
        buildShareContent();
        // The library's own toasts are turned off; onComplete below shows the app's toasts
        // instead.
        umengService.getConfig().closeToast();
        // The six built-in platforms appear in this order, with WeChat moments first.
        umengService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        // The custom entries are appended after the built-in ones.
        addSmsPlatform();
        addCopyLinkPlatform();
        // The listener receives a result code once each share attempt finishes.
        umengService.openShare(this, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Results from the WeChat chat platform show no toast. For others, code 200 shows
                // success, 40000 shows canceled, and any other code shows failed with the code
                // appended.
                if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (eCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else if (eCode == 40000) {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    } else {
                        ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + eCode);
                    }
                }
            }

        });
    }

    /**
     * Custom panel entry that opens the SMS app with the order title, its share URL and the app
     * tag already filled in.
     */
    public void addSmsPlatform() {
        // 添加短信
        CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG",
                getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        // The same icon is used for the grayed state.
        smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context,
                                SocializeEntity socialize_entity,
                                SocializeListeners.SnsPostListener snsPostListener) {
                String text = getString(R.string.tips_purchase)+order.getTitle();
                String url = ApiConfig.imageDUrl + order.getId();

                // An "smsto:" URI with no number lets the user pick the recipient in the messaging
                // app; the body travels in the "sms_body" extra.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", text +"  " + url+"  "+getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        umengService.getConfig().addCustomPlatform(smsPlatform);
    }

    /**
     * Custom panel entry that puts the order's share URL on the clipboard, the same action as the
     * copy item in the overflow menu.
     */
    public void addCopyLinkPlatform() {
        // 添加复制链接
        CustomPlatform copyLinkPlatform = new CustomPlatform("SHARE_LINK",
                getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        copyLinkPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        copyLinkPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context,
                                SocializeEntity socialize_entity,
                                SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    // Before Honeycomb only android.text.ClipboardManager exists; from API 11 on,
                    // the android.content version is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager)
                                getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.imageDUrl + order.getId());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager)
                                getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.imageDUrl + order.getId());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        umengService.getConfig().addCustomPlatform(copyLinkPlatform);
    }

    /**
     * Fills the general and per-platform share content from the current order; share() calls it
     * each time.
     */
    private void buildShareContent() {
        //获取分享内容
        String shareTitle = getString(R.string.tips_purchase)+order.getTitle();
        String shareContent = order.getContent();
        // Long text is cut: 250 characters keep the first 199 and gain "...", giving 202, while
        // text of exactly 200 characters is left whole.
        if(shareContent.length() > 200){
            StringBuilder shareCBuilder = new StringBuilder(shareContent);
            shareCBuilder.setLength(199);
            shareCBuilder.append("...");
            shareContent = shareCBuilder.toString();
        }
        // The share link is ApiConfig.imageDUrl followed by the order id; an id of 123 appends
        // "123".
        String shareUrl = ApiConfig.imageDUrl + order.getId();
        // The default image is the spread-code logo, replaced below by the order's cover picture
        // when one is set.
        UMImage shareImage = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        //如果信息中有图片则使用信息中的图片，否则使用默认图
        if(order.getCoverPic() != null && !order.getCoverPic().equals("")){
            shareImage = new UMImage(this, FrescoHelper.resolvePath(order.getCoverPic()));
        }
        // Tapping the shared image opens the order's share URL.
        shareImage.setTargetUrl(shareUrl);

        // 配置分享平台的通用内容
        umengService.setShareContent(shareContent);
        if (shareImage != null) {
            umengService.setShareImage(shareImage);
        }

        // 配置需要分享的相关平台
        // 配置新浪微博的分享内容
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(shareTitle);
        // Sina and Tencent Weibo posts carry the app tag and URL inside the text itself; the other
        // platforms get the link only through setTargetUrl.
        sinaContent.setShareContent(shareContent + "  "+getString(R.string.boss_at_app)+"  " +shareUrl);
        sinaContent.setShareImage(shareImage);
        sinaContent.setTargetUrl(shareUrl);
        umengService.setShareMedia(sinaContent);

        // 配置微信的好友分享内容
        WeiXinShareContent weiXinContent = new WeiXinShareContent();
        weiXinContent.setTitle(shareTitle);
        weiXinContent.setShareContent(shareContent);
        weiXinContent.setShareMedia(shareImage);
        weiXinContent.setTargetUrl(shareUrl);
        umengService.setShareMedia(weiXinContent);

        // 配置微信的朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareContent);
        circleMedia.setShareMedia(shareImage);
        circleMedia.setTargetUrl(shareUrl);
        umengService.setShareMedia(circleMedia);

        // 配置qq空间的通用内容
        QZoneShareContent qzoneContent = new QZoneShareContent();
        qzoneContent.setTitle(shareTitle);
        qzoneContent.setShareContent(shareContent);
        qzoneContent.setShareMedia(shareImage);
        qzoneContent.setTargetUrl(shareUrl);
        umengService.setShareMedia(qzoneContent);

        // 配置qq的通用内容
        QQShareContent qqContent = new QQShareContent();
        qqContent.setTitle(shareTitle);
        qqContent.setShareContent(shareContent);
        qqContent.setShareMedia(shareImage);
        qqContent.setTargetUrl(shareUrl);
        umengService.setShareMedia(qqContent);

        // 配置腾讯微博的通用内容
        TencentWbShareContent tencentContent = new TencentWbShareContent();
        tencentContent.setTitle(shareTitle);
        tencentContent.setShareContent(shareContent + "  "+getString(R.string.boss_at_app)+"  " + shareUrl);
        tencentContent.setTargetUrl(shareUrl);
        tencentContent.setShareMedia(shareImage);
        umengService.setShareMedia(tencentContent);
    }

    /**
     * Hands the result of a single sign-on flow to the social handler registered for that request
     * code, so a share that needed a login can finish; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Releases the social service's listeners when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        umengService.getConfig().cleanListeners();
    }

    /**
     * Created once on first use and reused; moreMenuLayout holds the item views and is built only
     * once as well.
     */
    private PopupWindow moreMenuPopup;
    private LinearLayout moreMenuLayout;

    /**
     * Shows the overflow menu under the tapped view. The first call builds items for messages,
     * homepage, copy link, share and report.
     */
    private void showMoreMenu(View view){
        // Everything inside runs only on the first call; later calls reuse the popup and just show
        // it again.
        if(moreMenuPopup == null){
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(moreMenuLayout == null) {
                moreMenuLayout = (LinearLayout) inflater.inflate(R.layout.popup_menu, null);
                LinearLayout menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconImage = (ImageView) menuItem.findViewById(R.id.iv_icon);
                TextView itemLabel = (TextView) menuItem.findViewById(R.id.tv_content);
                iconImage.setImageResource(R.drawable.boss_icon_tab_msg);
                itemLabel.setText(R.string.boss_message);
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(moreMenuPopup != null)
                            moreMenuPopup.dismiss();
                        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(OrderDetailActivity.this, MessageCenterActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                moreMenuLayout.addView(menuItem);

                // Dividers are 1dp lines in the black text color.
                View divider = new View(this);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.height = AppUtils.dp2px(this,1f);
                divider.setLayoutParams(params1);
                divider.setBackgroundResource(R.color.boss_black_text);
                moreMenuLayout.addView(divider);
                // This divider is added only after the homepage item, so it sits between homepage
                // and copy link rather than after messages.
                View divider1 = new View(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.height = AppUtils.dp2px(this,1f);
                divider1.setLayoutParams(params2);
                divider1.setBackgroundResource(R.color.boss_black_text);

                menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                iconImage = (ImageView) menuItem.findViewById(R.id.iv_icon);
                itemLabel = (TextView) menuItem.findViewById(R.id.tv_content);
                iconImage.setImageResource(R.drawable.boss_icon_tab_home);
                itemLabel.setText(R.string.boss_homepage);
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(moreMenuPopup != null)
                            moreMenuPopup.dismiss();
                        AppUtils.gotoHomepage(OrderDetailActivity.this);
                    }
                });
                moreMenuLayout.addView(menuItem);
                moreMenuLayout.addView(divider1);

                menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                iconImage = (ImageView) menuItem.findViewById(R.id.iv_icon);
                itemLabel = (TextView) menuItem.findViewById(R.id.tv_content);
                iconImage.setImageResource(R.drawable.boss_icon_tab_copy);
                itemLabel.setText(R.string.boss_copy_link);
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(moreMenuPopup != null)
                            moreMenuPopup.dismiss();
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                android.text.ClipboardManager cmb = (android.text.ClipboardManager)
                                        getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(ApiConfig.imageDUrl + order.getId());
                            } else {
                                android.content.ClipboardManager cmb = (android.content.ClipboardManager)
                                        getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(ApiConfig.imageDUrl + order.getId());
                            }
                            ToastUtils.showResId(R.string.toast_copy_complete);
                        } catch (Exception e) {
                            ToastUtils.showResId(R.string.toast_copy_error);
                        }
                    }
                });
                moreMenuLayout.addView(menuItem);

                View divider3 = new View(this);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params4.height = AppUtils.dp2px(this,1f);
                divider3.setLayoutParams(params4);
                divider3.setBackgroundResource(R.color.boss_black_text);
                moreMenuLayout.addView(divider3);
                menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                iconImage = (ImageView) menuItem.findViewById(R.id.iv_icon);
                itemLabel = (TextView) menuItem.findViewById(R.id.tv_content);
                iconImage.setImageResource(R.drawable.boss_icon_tab_share);
                itemLabel.setText(R.string.boss_share_to_friend);
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(moreMenuPopup != null)
                            moreMenuPopup.dismiss();
                        share();
                    }
                });
                moreMenuLayout.addView(menuItem);

                View divider4 = new View(this);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params6.height = AppUtils.dp2px(this,1f);
                divider4.setLayoutParams(params6);
                divider4.setBackgroundResource(R.color.boss_black_text);
                moreMenuLayout.addView(divider4);
                menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                iconImage = (ImageView) menuItem.findViewById(R.id.iv_icon);
                itemLabel = (TextView) menuItem.findViewById(R.id.tv_content);
                iconImage.setImageResource(R.drawable.boss_icon_tab_report);
                itemLabel.setText(R.string.boss_report);
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(moreMenuPopup != null)
                            moreMenuPopup.dismiss();
                        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(OrderDetailActivity.this, ReportActivity.class);
                            intent.putExtra("id", orderId);
                            intent.putExtra("type", ApiConfig.stateFailed);
                            startActivity(intent);
                        }
                    }
                });
                moreMenuLayout.addView(menuItem);

            }
            // Width is fixed at 150dp and height wraps to the items.
            moreMenuPopup  = new PopupWindow(moreMenuLayout);
            this.getResources().getDisplayMetrics();
            int width = AppUtils.dp2px(this, 150);
            moreMenuPopup.setWidth(width);
            moreMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable and outside-touchable with a background drawable set, so a tap outside or the
        // back key closes the popup.
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setOutsideTouchable(true);


        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        moreMenuPopup.showAsDropDown(view,0,0);
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss(){

            }
        });
    }

    //检查发布权
    public void publishOrder(){
        // Asks the server how many orders this user has published and what the limit is, then
        // picks the screen from the answer.
        showLoading();
        BossApi.getInstance().getOrderAddLimit(this, new LogCallback() {
            @Override
            public void onLogResult(int addtimes, int limit, String message) {
                dismissLoading(0);
                Intent intent2;
                // Below the limit the first publish step opens. Otherwise the complete screen
                // opens with id -1 and both counts: 3 published with a limit of 3 goes there.
                if (addtimes < limit) {
                    intent2 = new Intent(OrderDetailActivity.this, PublishOrderFirstActivity.class);
                    startActivity(intent2);
                }else {
                    intent2 = new Intent(OrderDetailActivity.this,PublishOrderCompleteActivity.class);
                    intent2.putExtra("id",-1);
                    intent2.putExtra("addtimes",addtimes);
                    intent2.putExtra("limit",limit);
                    startActivity(intent2);
                }
                dismissLoading(0);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading(0);
                ToastUtils.showText(message);
            }
        },getRequestTag());
    }


}
