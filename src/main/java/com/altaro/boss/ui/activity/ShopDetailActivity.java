/*
 * Shows one shop's detail page, built as a review list whose header view holds the shop's
 * pictures, facts, badges and grids. loadFromIntent reads the "shopid" extra and loadShop fetches
 * the shop record, ads and promoter profiles. Its callback stores the record in shopInfo, which
 * nearly every later handler reads, and calls bindShopInfo, which fills the header and starts
 * paged review loading. Two auto-rotating banners run on delayed messages 1000 to 1003 that
 * handleMessage turns into page steps. The overflow menu and the report dialogs lead to sharing,
 * copying the link, reporting and error reports that end in submitShopError. Many actions first
 * check SignedUrlBuilder.getUserId() for a non-empty id and open LoginActivity otherwise.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.AddFavoriteCallback;
import com.altaro.boss.api.callback.BankCallback;
import com.altaro.boss.api.callback.CancelFavoriteCallback;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.ExistsFlagListener;
import com.altaro.boss.api.callback.QuickRatingCallback;
import com.altaro.boss.api.callback.ReviewOperationListener;
import com.altaro.boss.api.callback.ReviewSubmitListener;
import com.altaro.boss.api.callback.WarehouseCallback;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.ImageGridAdapter;
import com.altaro.boss.ui.adapter.PhotoGridAdapter;
import com.altaro.boss.ui.adapter.ShopScoreAdapter;
import com.altaro.boss.ui.adapter.ThumbnailGridAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.MyListView;
import com.altaro.boss.views.MyRatingBar;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.PullToRefreshView;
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
 * @description 商铺首页
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Both pull directions are switched off here and in loadReplies, so further review pages come
     * from the list's scroll listener; this view's footer-refresh callback and completeRefresh are
     * still wired up.
     */
    PullToRefreshView refreshView;
    /**
     * Holds the review rows shown under the header; loadReplies replaces its items with page 1 and
     * loadMoreReplies merges each later page into them.
     */
    ShopScoreAdapter replyAdapter;

    /**
     * Row 0 is headerView and the last two rows are the no-item footer and the load-more footer,
     * so review positions run from 1 to the item count.
     */
    MyListView replyList;
    View headerView;
    View loadMoreFooter; // 加载更多控件
    View noItemFooter; // 无数据控件

    RelativeLayout noItemContent; // 无数据控件内容布局
    LinearLayout loadMoreContent; // 加载更多控件内容布局
    LinearLayout noContentView; // 没有数据提示布局
    LinearLayout noInternetView; // 没有网络提示布局

    /**
     * -1 means the launching intent had no "shopid" extra; loadFromIntent and onRefresh both close
     * the page in that case instead of loading.
     */
    int shopId; // 商铺ID

    ImageView moveToTopButton; // 置顶按钮

    MyViewPager adPager;
    RelativeLayout adLayout; // 广告条控件
    MyViewPager picPager; // 图片轮播控件
    LinearLayout picDotLayout;
    MyGridView otherShopGrid;
    MyGridView promotionGrid;  //旗下推广人图片
    MyGridView productGrid;  //旗下产品图片
    PhotoGridAdapter otherShopAdapter; // 周边商铺适配器
    ImageGridAdapter promotionAdapter;  //旗下推广人适配器
    ThumbnailGridAdapter productAdapter;  //旗下产品适配器

    CompanyInfo shopInfo; // 商铺信息

    /**
     * Pages of the picture pager; showPicBanner rebuilds this list each time, and for exactly two
     * pictures it holds four views, the originals followed by copies.
     */
    ArrayList<View> picViews = new ArrayList<View>();
    /**
     * One indicator per picture (never per copied view), so the selected dot is found from the
     * page position modulo the picture count.
     */
    ArrayList<View> picDots = new ArrayList<View>();
    ArrayList<View> adViews = new ArrayList<View>();

    /**
     * Blocks a second page request while one is running: set before every request, cleared 300 ms
     * after a successful page or right away on failure.
     */
    boolean isLoading = false; // 用以判断是否正在加载
    /**
     * Decides both the pager's page count (100 rounds or one) and whether the 4000 ms timer
     * reschedules; showPicBanner sets it false for a single picture.
     */
    boolean isPicLooping = true; // 判断图片banner是否要自动滚动
    boolean isAdLooping = true; // 判断广告是否要自动滚动
    /**
     * Next review page to request. It starts at 1, is reset to 1 by bindShopInfo, and grows by one
     * only after a page that came back full.
     */
    int pageIndex = 1; // 页索引

    /**
     * One share controller serves setupShare, buildShareContent and openShareDialog; onDestroy
     * clears its listeners when the page goes away.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    /**
     * Chooses the favourite button's action: true sends cancelFavorite, false sends addFavorite.
     * The add, cancel and check callbacks keep it in step with the star icon.
     */
    boolean isFavorite = false; // 判断是否已关注商铺
    /**
     * Raw flag from the last checkShopCollected answer; any non-zero value counts as already
     * followed.
     */
    int favoriteState = 0; // 判断对应关注的状况

    private final int requestCodeName = 1; // 商铺错误打开控制页面的请求代码
    private final int requestCodeDebugRemark = 2; // 其他错误打开控制页面的请求代码

    private final int requestCodeLocation = 1000; // 位置选择代码
    /**
     * Built once on the first overflow tap and reused afterwards, together with menuLayout and its
     * six rows.
     */
    private PopupWindow menuPopup;
    private LinearLayout menuLayout;

    /**
     * setupShare runs before the views exist because it only configures the share controller;
     * initViews must finish before loadFromIntent, since the load callbacks write into the header
     * and list views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_shop_detail);

        AppUtils.initStatusBar(this);

        setupShare();

        initViews();
        loadFromIntent();
    }

    /**
     * A missing bundle and a missing key both give -1, which shows the load-failed toast and
     * closes the page without any request.
     */
    private void loadFromIntent() {
        Bundle extras = getIntent().getExtras();
        shopId = (extras == null ? -1 : extras.getInt("shopid", -1));

        if (shopId != -1) {
            loadShop(shopId);
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * The bottom action bar and the title-bar buttons all route through this class's onClick, so
     * each new clickable id needs a matching branch there.
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_overflow).setOnClickListener(this);
        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);

        findViewById(R.id.rl_action_homepage).setOnClickListener(this);
        findViewById(R.id.rl_action_phone).setOnClickListener(this);
        findViewById(R.id.rl_action_message).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnFooterRefreshListener(this);

        replyAdapter = new ShopScoreAdapter(this);
        replyList = (MyListView)findViewById(R.id.list_reply);

        initHeader();

        // Scroll events do two jobs: toggling the back-to-top button and starting the next review
        // page when the load-more footer comes into view.
        replyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // headerView.getTop() goes negative as the header scrolls off-screen; once more
                // than 400 px of it are above the list top, the back-to-top button appears, and it
                // hides again when the list returns.
                if (headerView.getTop() < -400) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }

                // getCount() includes the header and both footers, so the last position is the
                // load-more footer. The next page is requested only if that footer is showing (the
                // previous page was full) and no request is running; for example, after a full
                // first page pageIndex is 2 and page 2 of 10 is fetched.
                if (replyList.getLastVisiblePosition() == replyList.getCount() - 1) {
                    if (loadMoreContent.getVisibility() == View.VISIBLE)
                        if (!isLoading) {
                            loadMoreReplies(pageIndex, 10);
                        }
                }
            }
        });

        // The adapter is set only after initHeader has added the header and footers, which older
        // platform versions require for ListView.
        replyList.setAdapter(replyAdapter);
    }

    /**
     * Inflates the header and the two footers with no parent and attaches them to replyList, then
     * wires the pager sizes and the three grids. Both footers start with their content hidden
     * until a load result decides what to show.
     */
    private void initHeader() {
        headerView = getLayoutInflater().inflate(R.layout.header_shop, null);

        loadMoreFooter = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        loadMoreContent = (LinearLayout) loadMoreFooter.findViewById(R.id.ll_footer_content);
        loadMoreContent.setVisibility(View.GONE);

        noItemFooter = getLayoutInflater().inflate(R.layout.footer_no_item, null);
        noItemContent = (RelativeLayout) noItemFooter.findViewById(R.id.rl_footer_content);
        noItemContent.setVisibility(View.GONE);
        noContentView = (LinearLayout) noItemFooter.findViewById(R.id.ll_no_content);
        noInternetView = (LinearLayout) noItemFooter.findViewById(R.id.ll_no_internet);

        picPager = (MyViewPager) headerView.findViewById(R.id.pager_pic);
        RelativeLayout rl = (RelativeLayout) headerView.findViewById(R.id.rl_pic);
        // The picture area takes the full screen width and a 640:425 height; for a 1080 px wide
        // screen that is 1080 * 425 / 640 = 717 px after integer division.
        int screenWidth = AppUtils.getScreenWidth(this);
        LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
        picParams.width = screenWidth;
        picParams.height = picParams.width * 425 / 640;
        rl.setLayoutParams(picParams);

        // Footer order matters for the scroll listener: the load-more footer is added last, so it
        // is the row at getCount() - 1.
        replyList.addHeaderView(headerView);
        replyList.addFooterView(noItemFooter);
        replyList.addFooterView(loadMoreFooter);

        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and positions above the item count are footers, so only
                // 1 to size() are reviews; when the list holds just one review the click does
                // nothing.
                if(replyAdapter.getItems().size()>1 && position >= 1 && position <= replyAdapter.getItems().size()) {
                    // List positions include the header view, so position - 1 is the index into
                    // the adapter's items. getId() is sent as the "id" extra, and the detail
                    // page is opened without control rights.
                    DisplaySettings displaySettings = replyAdapter.getItems().get(position - 1);
                    Intent intent = new Intent(ShopDetailActivity.this, ScoreDetailActivity.class);
                    int id2 = displaySettings.getId();
                    intent.putExtra("id", id2);
                    intent.putExtra("cancontrol", false);
                    startActivity(intent);
                }
            }
        });

        adLayout = (RelativeLayout) headerView.findViewById(R.id.rl_ad);
        adPager = (MyViewPager) headerView.findViewById(R.id.pager_ad);
        // The ad pager is full width with a 16:5 height; a 1080 px screen gives 1080 * 5 / 16 =
        // 337 px.
        int screenWidth2 = AppUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
        adParams.width = screenWidth2;
        adParams.height = adParams.width * 5 / 16;
        adPager.setLayoutParams(adParams);

        otherShopGrid = (MyGridView) headerView.findViewById(R.id.grid_other);
        otherShopAdapter = new PhotoGridAdapter(this);
        otherShopGrid.setAdapter(otherShopAdapter);
        otherShopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyInfo info = otherShopAdapter.getItems().get(position);
                // Opens another instance of this same page for the tapped nearby shop, passing
                // getId() as its "shopid" extra.
                int shopId2 = info.getId();
                Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
                intent.putExtra("shopid", shopId2);
                startActivity(intent);
            }
        });
        // The "more" row and the "view all" row below both route to onClick, which needs shopInfo
        // already loaded.
        headerView.findViewById(R.id.rl_more).setOnClickListener(this);

        promotionGrid = (MyGridView) headerView.findViewById(R.id.grid_promotion);
        promotionAdapter = new ImageGridAdapter(this);
        promotionGrid.setAdapter(promotionAdapter);
        promotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfile info = promotionAdapter.getItems().get(position);
                // getUrl() is handed to openUrl as the destination of the tapped promoter.
                String url = info.getUrl();
                AppUtils.openUrl(ShopDetailActivity.this, url);
            }
        });

        productGrid = (MyGridView) headerView.findViewById(R.id.grid_product);
        productAdapter = new ThumbnailGridAdapter(this);
        productGrid.setAdapter(productAdapter);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Products are the goods image paths, each paired by index with a link from the
                // comma-separated getGoodsLink(). Images beyond the number of links carry no link.
                // Nothing opens when there are no goods images.
                if(shopInfo.getGoodsImageList() != null && shopInfo.getGoodsImageList().length>0) {
                    ArrayList<PicItem> pics = new ArrayList<PicItem>();
                    String links = shopInfo.getGoodsLink();
                    String[] allLinks = new String[0];
                    if(links != null) {
                        allLinks = links.split(",");
                    }
                    for(int i=0; i<shopInfo.getGoodsImageList().length; i++) {
                        PicItem pic = new PicItem();
                        pic.setUrl(shopInfo.getGoodsImageList()[i]);
                        if(allLinks.length > i) {
                            pic.setLink(allLinks[i]);
                        }
                        pics.add(pic);
                    }
                    Intent intent = new Intent(ShopDetailActivity.this, ShopProductActivity.class);
                    intent.putExtra("productpics", pics);
                    startActivity(intent);
                }
            }
        });
        headerView.findViewById(R.id.rl_view_all).setOnClickListener(this);
    }

    /**
     * Requires shopInfo from a successful loadShop; it is run again on every onRefresh and
     * rewrites the whole header from the new record.
     */
    private void bindShopInfo() {
        RelativeLayout rl = (RelativeLayout) headerView.findViewById(R.id.rl_pic);
        ArrayList<PicItem> picItems = new ArrayList<PicItem>();
        // Banner order is fixed: first the getShopMainImage() picture, linked to
        // getShopMainLink(); then the getLicenceImage() picture, which has no link; then every
        // photo. Empty strings are skipped, and no pictures at all hides the banner area.
        if (shopInfo.getShopMainImage() != null && !shopInfo.getShopMainImage().equals("")) {
            PicItem picItem = new PicItem();
            picItem.setUrl(shopInfo.getShopMainImage());
            picItem.setLink(shopInfo.getShopMainLink());
            picItems.add(picItem);
        }
        if (shopInfo.getLicenceImage() != null && !shopInfo.getLicenceImage().equals("")) {
            PicItem picItem = new PicItem();
            picItem.setUrl(shopInfo.getLicenceImage());
            picItems.add(picItem);
        }
        if (shopInfo.getPhotos() != null && shopInfo.getPhotos().length > 0) {
            // Photo links come from the comma-separated getShopImageLink() and are paired with
            // photos by index. With fewer links than photos, the later photos get none.
            // String.split also drops trailing empty entries, so "a,," yields only "a".
            String links = shopInfo.getShopImageLink();
            String[] allLinks = new String[0];
            if (links != null) {
                allLinks = links.split(",");
            }
            for (int i = 0; i < shopInfo.getPhotos().length; i++) {
                PicItem picItem = new PicItem();
                picItem.setUrl(shopInfo.getPhotos()[i]);
                if (allLinks.length > i) {
                    picItem.setLink(allLinks[i]);
                }
                picItems.add(picItem);
            }
        }
        if (picItems.size() > 0) {
            rl.setVisibility(View.VISIBLE);
            showPicBanner(picItems);
        } else {
            rl.setVisibility(View.GONE);
        }

        TextView tv = (TextView) headerView.findViewById(R.id.tv_shop_name);
        tv.setText(shopInfo.getName());

        // The rating bar receives the float parsed by AppUtils.toFloat while the label keeps the
        // server's own text, so "4.5" shows four and a half stars and the literal "4.5".
        MyRatingBar rb = (MyRatingBar) headerView.findViewById(R.id.rb_score);
        TextView tv2 = (TextView) headerView.findViewById(R.id.tv_score);
        // The scoreNum text is parsed into the star rating and also shown verbatim. A null or
        // empty scoreNum shows zero stars and "0.0".
        if (shopInfo.getScoreNum() != null && !shopInfo.getScoreNum().equals("")) {
            rb.setRating(AppUtils.toFloat(shopInfo.getScoreNum()));
            tv2.setText(shopInfo.getScoreNum());
        } else {
            rb.setRating(0f);
            tv2.setText("0.0");
        }
        tv2 = (TextView) headerView.findViewById(R.id.tv_score_count);
        // Every "%" in the resource text is replaced by the number of scorers, so a text of "%
        // ratings" with 12 scorers reads "12 ratings".
        tv2.setText(getString(R.string.boss_shop_score_count).replace("%", "" + shopInfo.getScorePersons()));
        // The personal and enterprise badges are shown or hidden independently, so a shop can show
        // both, one or neither.
        if(shopInfo.isVerified()) {
            headerView.findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
        }else {
            headerView.findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
        }
        if(shopInfo.isEnterpriseVerified()) {
            headerView.findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
        }else {
            headerView.findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
        }

        // Deposit state 0 hides the badge, 1 shows it in green and 2 in orange with the formatted
        // amount plus the currency word; any other value leaves the badge as the layout or an
        // earlier bind left it. getOwner() must be non-null here.
        if(shopInfo.getOwner().getDepositState() == 0) {
            headerView.findViewById(R.id.ll_deposit).setVisibility(View.GONE);
        }else if(shopInfo.getOwner().getDepositState() == 1) {
            headerView.findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
            ImageView imageView = (ImageView) headerView.findViewById(R.id.iv_deposit);
            imageView.setImageResource(R.drawable.boss_icon_deposit_green);
            TextView tv6 = (TextView) headerView.findViewById(R.id.tv_deposit);
            tv6.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
            tv6.setText(AppUtils.formatMoney(shopInfo.getOwner().getDepositAmount()) + getString(R.string.boss_yuan));
        }else if(shopInfo.getOwner().getDepositState() == 2) {
            headerView.findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
            ImageView imageView = (ImageView) headerView.findViewById(R.id.iv_deposit);
            imageView.setImageResource(R.drawable.boss_icon_deposit_orange);
            TextView tv6 = (TextView) headerView.findViewById(R.id.tv_deposit);
            tv6.setTextColor(getResources().getColor(R.color.boss_orange_text2));
            tv6.setText(AppUtils.formatMoney(shopInfo.getOwner().getDepositAmount()) + getString(R.string.boss_yuan));
        }

        tv2 = (TextView) headerView.findViewById(R.id.tv_shop_address);
        // A null address shows as an empty line rather than the text "null".
        String shopAddr = shopInfo.getAddress() == null?"":shopInfo.getAddress();
        tv2.setText(shopAddr);
        // The address row opens the route map and the phone row logs a call and dials, both
        // handled in onClick.
        headerView.findViewById(R.id.ll_shop_address).setOnClickListener(this);

        tv2 = (TextView) headerView.findViewById(R.id.tv_shop_tel);
        String shopTel = shopInfo.getShopTel();
        tv2.setText(shopTel);
        headerView.findViewById(R.id.ll_shop_tel).setOnClickListener(this);

        EmojiMTextView tv3 = (EmojiMTextView) headerView.findViewById(R.id.tv_shop_detail);
        String shopDetail = shopInfo.getShopDetail();

        // The description goes through setEmojiText rather than setText, so emoji codes in the
        // text are rendered by the custom view.
        tv3.setEmojiText(shopDetail);

        TextView tv4 = (TextView) headerView.findViewById(R.id.tv_read_num);
        // The read count is shown only to the owner, whose user id equals getUserId() as text. A
        // read count of -1 hides it even for the owner.
        if(SignedUrlBuilder.getUserId() != null&&SignedUrlBuilder.getUserId().equals(""+shopInfo.getUserId())) {
            if(shopInfo.getReadTimes() != -1) {
                tv4.setVisibility(View.VISIBLE);
                tv4.setText(getString(R.string.tips_read_num2) + shopInfo.getReadTimes());
            }else {
                tv4.setVisibility(View.GONE);
            }
        }else {
            tv4.setVisibility(View.GONE);
        }

        // These header buttons are wired here rather than in initHeader, so they only respond
        // after the first successful load.
        headerView.findViewById(R.id.btn_reply).setOnClickListener(this);
        headerView.findViewById(R.id.rl_fav).setOnClickListener(this);
        headerView.findViewById(R.id.btn_goto_report).setOnClickListener(this);
        headerView.findViewById(R.id.btn_goto_publish).setOnClickListener(this);

        // Logged-out users skip the favourite check, so the star keeps its layout default until
        // they log in and reload.
        if(SignedUrlBuilder.getUserId() != null&&!SignedUrlBuilder.getUserId().equals("")) {
            checkFavorite(shopId);
        }

        // Binding resets paging, so onRefresh also restarts the reply list at page 1 with pages of
        // 10.
        pageIndex = 1;
        loadReplies(pageIndex, 10);
    }

    /**
     * Rebuilds the picture pager from scratch: views, adapter, dots and page listener are all
     * replaced, so calling it again after a refresh does not keep old pages.
     */
    private void showPicBanner(final ArrayList<PicItem> pics) {
        RelativeLayout rl = (RelativeLayout) headerView.findViewById(R.id.rl_pic);
        picPager = (MyViewPager) headerView.findViewById(R.id.pager_pic);
        picDotLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);

        if (pics.size() > 0) {
            // Looping is switched back on first and only turned off below for a single picture, so
            // a refresh that adds pictures restarts the auto-scroll.
            isPicLooping = true;

            rl.setVisibility(View.VISIBLE);

            picViews.clear();
            for (int i = 0; i < pics.size(); i++) {
                // Views are created with the application context rather than the activity,
                // matching the ad banner and the dots.
                ImageView iv = new ImageView(App.getApp());
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The image address is ApiConfig.getToken() followed by the item's path, the same
                // form the ad banner uses.
                ImageLoaderHelper.displayImage(iv, ApiConfig.getToken() + pics.get(i).getUrl());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int position = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null link or the value "0" means the picture opens nothing; any other
                        // link is passed to openUrl.
                        if (pics.get(position).getLink() != null) {
                            if(!pics.get(position).getLink().equals("0")) {
                                String link = pics.get(position).getLink();
                                AppUtils.openUrl(ShopDetailActivity.this, link);
                            }
                        }
                    }
                });
                picViews.add(iv);
            }
            // A single picture turns off looping so the pager holds one page and the timer never
            // reschedules. With two pictures the pager would need the same view on both sides of
            // the current page, so four views are built; the copies open the full-screen preview
            // at their index instead of following a link.
            if (pics.size() == 1) {
                isPicLooping = false;
            } else if (pics.size() == 2) {
                for (int i = 0; i < pics.size(); i++) {
                    ImageView iv = new ImageView(App.getApp());
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ImageLoaderHelper.displayImage(iv, ApiConfig.getToken() + pics.get(i).getUrl());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    final int position = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShopDetailActivity.this, ImagePreviewActivity.class);
                            intent.putExtra("pic", pics);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    });
                    picViews.add(iv);
                }
            }

            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // While looping the pager reports 100 rounds of views; with 3 pictures that is
                    // 300 pages, with two pictures (4 views) 400 pages.
                    if (isPicLooping)
                        return picViews.size() * 100;
                    else
                        return picViews.size();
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
                    // Maps any page number onto a view; with 4 views page 203 uses view 3. The
                    // negative branch keeps the index in range should Java's % return a negative
                    // remainder.
                    int p = position % picViews.size();
                    if (p < 0) {
                        p = p + picViews.size();
                    }
                    View v = picViews.get(p);
                    // A reused view may still be attached at another page position, and a view can
                    // have only one parent, so it is removed from there before being added.
                    ViewParent vp = v.getParent();
                    if (vp != null) {
                        ViewGroup parent = (ViewGroup) vp;
                        parent.removeView(v);
                    }
                    container.addView(v);
                    return v;
                }
            };

            picPager.setAdapter(pagerAdapter);
            // Starting at the middle round lets the user swipe both ways; with 3 pictures the
            // start page is 150, and 150 % 3 = 0 shows the first picture.
            if (isPicLooping)
                picPager.setCurrentItem(picViews.size() * 50);

            // Dots are rebuilt with the pictures: the first is selected and each later one has a 5
            // dp left margin, all 8 dp square.
            picDotLayout.removeAllViews();
            picDots.clear();
            for (int i = 0; i < pics.size(); i++) {
                ImageView iv = new ImageView(App.getApp());
                if(i == 0) {
                    iv.setImageResource(R.drawable.boss_pager_dot);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dip2px(App.getApp(),8),AppUtils.dip2px(App.getApp(),8)));
                    iv.setSelected(true);
                }else {
                    iv.setImageResource(R.drawable.boss_pager_dot);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(App.getApp(),8),AppUtils.dip2px(App.getApp(),8));
                    lp.setMargins(AppUtils.dip2px(App.getApp(),5),0,0,0);
                    iv.setLayoutParams(lp);
                }
                picDots.add(iv);
                picDotLayout.addView(iv);
            }

            // The dot row is only made visible for two or more pictures, since one picture needs
            // no indicator.
            if (pics.size() > 1)
                picDotLayout.setVisibility(View.VISIBLE);

            picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < picDots.size(); i++) {
                        if ((position % pics.size()) == i) {
                            picDots.get(i).setSelected(true);
                        } else {
                            picDots.get(i).setSelected(false);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 0 (idle) restarts the 4000 ms timer and state 1 (dragging) stops it,
                    // so the banner never advances under the user's finger; state 2 (settling)
                    // changes nothing.
                    switch (state) {
                        case 0: {
                            schedulePicScroll();
                            break;
                        }
                        case 1: {
                            stopPicScroll();
                            break;
                        }
                    }
                }
            });
            // Starts rotation at once; schedulePicScroll itself does nothing when looping is off.
            schedulePicScroll();
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * Queues message 1000 after 4000 ms; handleMessage answers it with scrollPicNext and queues
     * the next one, forming the rotation chain.
     */
    public void schedulePicScroll() {
        if (isPicLooping)
            sendMessageDelayed(1000, 4000);
    }

    /**
     * Message 1001 makes handleMessage call removeMessage(1000), ending the picture chain until
     * the next schedule call.
     */
    public void stopPicScroll() {
        sendMessage(1001);
    }

    /**
     * Advances one page, or jumps back to page 0 from the last page. The checks let timer ticks
     * that arrive before any banner is built, or after a one-picture banner, do nothing.
     */
    public void scrollPicNext() {
        if (isPicLooping)
            if (picPager != null)
                if (picPager.getAdapter() != null)
                    if (picPager.getAdapter().getCount() > 0)
                        if (picDots != null && picDots.size() > 0)
                            if (picPager.getCurrentItem() == picPager.getAdapter().getCount() - 1) {
                                picPager.setCurrentItem(0);
                            } else {
                                picPager.setCurrentItem(picPager.getCurrentItem() + 1);
                            }
    }

    /**
     * Builds the ad pager the same way as the picture pager, minus the dots; each view carries its
     * AdInfo as a tag so the shared click handler opens that ad's link. A null or empty list hides
     * the ad area.
     */
    private void showAdBanner(final ArrayList<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            isAdLooping = true;

            adLayout.setVisibility(View.VISIBLE);

            adViews.clear();
            for (int i = 0; i < ads.size(); i++) {
                ImageView iv = new ImageView(App.getApp());
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ImageLoaderHelper.displayImage(iv, ApiConfig.getToken() + ads.get(i).getImageUrl());
                iv.setTag(ads.get(i));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdInfo adInfo = (AdInfo) v.getTag();
                        String link = adInfo.getLink();
                        AppUtils.openUrl(ShopDetailActivity.this, link);
                    }
                });
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adViews.add(iv);
            }
            // Same one/two split as the picture banner, except the two copies also open their ad's
            // link.
            if (ads.size() == 1) {
                isAdLooping = false;
            } else if (ads.size() == 2) {
                for (int i = 0; i < ads.size(); i++) {
                    ImageView iv = new ImageView(App.getApp());
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ImageLoaderHelper.displayImage(iv, ApiConfig.getToken() + ads.get(i).getImageUrl());
                    iv.setTag(ads.get(i));
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdInfo adInfo = (AdInfo) v.getTag();
                            String link = adInfo.getLink();
                            AppUtils.openUrl(ShopDetailActivity.this, link);
                        }
                    });
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    adViews.add(iv);
                }
            }

            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    if (isAdLooping)
                        return adViews.size() * 100;
                    else
                        return adViews.size();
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
                    int p = position % adViews.size();
                    if (p < 0) {
                        p = p + adViews.size();
                    }
                    View v = adViews.get(p);
                    ViewParent vp = v.getParent();
                    if (vp != null) {
                        ViewGroup parent = (ViewGroup) vp;
                        parent.removeView(v);
                    }
                    container.addView(v);
                    return v;
                }
            };

            adPager.setAdapter(pagerAdapter);
            // With 2 ads the view list holds 4 copies, so the start page is 4 * 50 = 200, which
            // maps to view 0.
            if (isAdLooping)
                adPager.setCurrentItem(adViews.size() * 50);

            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // No indicator dots exist for ads, so page selection needs no work.
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case 0: {
                            scheduleAdScroll();
                            break;
                        }
                        case 1: {
                            stopAdScroll();
                            break;
                        }
                    }
                }
            });
            scheduleAdScroll();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same timer pattern as the pictures with its own pair of messages, 1002 to step and 1003 to
     * stop, so the two banners are started and stopped independently.
     */
    public void scheduleAdScroll() {
        if (isAdLooping)
            sendMessageDelayed(1002, 4000);
    }

    public void stopAdScroll() {
        sendMessage(1003);
    }

    public void scrollAdNext() {
        // 当banner允许滚动并且banner不为空时，使banner滚动到下一个
        if (isAdLooping)
            if (adPager != null)
                if (adPager.getAdapter() != null)
                    if (adPager.getAdapter().getCount() > 0)
                        if (adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1) {
                            adPager.setCurrentItem(0);
                        } else {
                            adPager.setCurrentItem(adPager.getCurrentItem() + 1);
                        }
    }

    /**
     * A null or empty list hides the whole promoter block; otherwise the adapter gets the new list
     * and redraws.
     */
    public void showPromotions(ArrayList<UserProfile> profiles){
        if(profiles != null && profiles.size()>0) {
            headerView.findViewById(R.id.ll_promotion).setVisibility(View.VISIBLE);
            promotionAdapter.setItems(profiles);
            promotionAdapter.notifyDataSetChanged();
        }else {
            headerView.findViewById(R.id.ll_promotion).setVisibility(View.GONE);
        }
    }

    /**
     * Fed from the goods image array in loadShop's callback; an empty list hides the product
     * block.
     */
    public void showProducts(ArrayList<String> pics) {
        if(pics != null && pics.size()>0) {
            headerView.findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
            productAdapter.setItems(pics);
            productAdapter.notifyDataSetChanged();
        }else {
            headerView.findViewById(R.id.ll_product).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the whole shop rather than only the reviews; bindShopInfo then resets pageIndex to 1
     * and reloads the first review page.
     */
    @Override
    public void onRefresh() {
        if (shopId != -1) {
            loadShop(shopId);
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * 1000 and 1002 clear any queued copy of themselves, advance their banner and queue the next
     * step after 4000 ms, so one message at a time drives each banner. 1001 and 1003 only clear
     * the queued step, which halts that banner.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 1000) {
            removeMessage(1000);
            scrollPicNext();
            sendMessageDelayed(1000, 4000);
        } else if (msg.what == 1001) {
            removeMessage(1000);
        } else if (msg.what == 1002) {
            removeMessage(1002);
            scrollAdNext();
            sendMessageDelayed(1002, 4000);
        } else if (msg.what == 1003) {
            removeMessage(1002);
        }
    }

    @Override
    protected String getPageName() {
        return "ShopDetailActivity";
    }

    @Override
    public void onClick(View v) {
        // Every branch after the back and overflow buttons reads shopInfo, so these ids only work
        // once loadShop has delivered a record.
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.iv_move_to_top) {
            // The jump is posted rather than run directly so it runs after any pending layout pass
            // of the list.
            replyList.post(new Runnable() {
                @Override
                public void run() {
                    replyList.setSelection(0);
                }
            });
        } else if (v.getId() == R.id.rl_overflow) {
            showMenu(v);
        } else if (v.getId() == R.id.rl_fav) {
            // Logged-in users toggle between follow and unfollow based on isFavorite;
            // cancelFavorite is passed ApiConfig.stateDone as its type.
            if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                if (isFavorite) {
                    cancelFavorite(shopId, ApiConfig.stateDone);
                } else {
                    addFavorite(shopId);
                }
            }else {
                startActivity(new Intent(ShopDetailActivity.this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.rl_more) {
            Intent intent = new Intent(ShopDetailActivity.this, FindShopActivity.class);
            // Walks the region tree upward from getXzqhDm(), where a parent code of "-1" marks a
            // top-level region. Top level: first and second are its own code, third is empty.
            // Second level: first is the parent, second and third are its own code. Third level:
            // first is the grandparent, second the parent, third its own code.
            Region2 region2 = XzqhDao.getInstance(this).queryByDm(shopInfo.getXzqhDm());
            String first = "";
            String second = "";
            String third = "";
            if(region2.getParentCode().equals("-1")) {
                first = region2.getCode();
                second = region2.getCode();
                third = "";
            }else {
                // Looks up the parent of the shop's region so the three-level search filter can be
                // filled from the top level down.
                Region2 region21 = XzqhDao.getInstance(this).queryByDm(region2.getParentCode());
                if(region21.getParentCode().equals("-1")) {
                    first = region21.getCode();
                    second = region2.getCode();
                    third = region2.getCode();
                }else {
                    first = region21.getParentCode();
                    second = region21.getCode();
                    third = region2.getCode();
                }
            }
            intent.putExtra("first", first);
            intent.putExtra("second", second);
            intent.putExtra("third", third);
            startActivity(intent);
            // This page closes after the shop search opens, so going back from the search skips
            // this shop.
            finish();
        } else if (v.getId() == R.id.rl_view_all) {
            // Same pairing rule as the product grid click: goods image i gets link i from
            // getGoodsLink() when one exists.
            if(shopInfo.getGoodsImageList() != null && shopInfo.getGoodsImageList().length>0) {
                ArrayList<PicItem> pics = new ArrayList<PicItem>();
                String links = shopInfo.getGoodsLink();
                String[] allLinks = new String[0];
                if(links != null) {
                    allLinks = links.split(",");
                }
                for(int i=0; i<shopInfo.getGoodsImageList().length; i++) {
                    PicItem pic = new PicItem();
                    pic.setUrl(shopInfo.getGoodsImageList()[i]);
                    if(allLinks.length > i) {
                        pic.setLink(allLinks[i]);
                    }
                    pics.add(pic);
                }
                Intent intent = new Intent(ShopDetailActivity.this, ShopProductActivity.class);
                intent.putExtra("productpics", pics);
                startActivity(intent);
            }
        }else if(v.getId() == R.id.ll_shop_address) {
            // The route map receives the short and the detailed address; the "loc" point is added
            // only under the condition below.
            Intent intent = new Intent(ShopDetailActivity.this, MapForRouteActivity.class);
            intent.putExtra("addr", shopInfo.getShopAddr());
            intent.putExtra("detailaddr", shopInfo.getAddress());
            // The map gets a point only when both coordinate strings are non-empty.
            // getLatitude() and getLongitude() are passed in LatLng's (latitude, longitude) order.
            if(shopInfo.getLatitude()!=null&&!shopInfo.getLatitude().equals("")&((shopInfo.getLongitude()!=null)&&!shopInfo.getLongitude().equals(""))) {
                intent.putExtra("loc", new LatLng(AppUtils.toDouble(shopInfo.getLatitude()), AppUtils.toDouble(shopInfo.getLongitude())));
            }
            startActivity(intent);
        }else if(v.getId() == R.id.ll_shop_tel) {
            // A logged-in tap sends a call record (shopId and 1) with results ignored, then dials
            // the shop number; the bottom bar's phone button dials without sending that record.
            if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                submitQuickRating(shopId, 1);
                AppUtils.callPhone(ShopDetailActivity.this, shopInfo.getShopTel(), true);
            }else {
                startActivity(new Intent(ShopDetailActivity.this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.btn_reply) {
            // openScoreActivity first asks the server whether this user may review this shop, and
            // only then opens the score page.
            if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                openScoreActivity(shopId);
            }else {
                startActivity(new Intent(ShopDetailActivity.this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.btn_goto_report) {
            if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                Intent intent = new Intent(ShopDetailActivity.this, ReportShopActivity.class);
                intent.putExtra("id", shopId);
                startActivity(intent);
            }else {
                startActivity(new Intent(ShopDetailActivity.this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.btn_goto_publish) {
            // gotoPublish checks whether the current user already owns a shop before choosing
            // which page to open.
            gotoPublish();
        } else if (v.getId() == R.id.rl_action_homepage) {
            AppUtils.goHomepage(this);
        } else if (v.getId() == R.id.rl_action_phone) {
            if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                AppUtils.callPhone(this, shopInfo.getShopTel(), true);
            }else {
                startActivity(new Intent(ShopDetailActivity.this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.rl_action_message) {
            // Starts a chat with the shop's owner, passing the owner's id, name and the shop phone
            // as extras.
            if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                Intent intent = new Intent(this, ChattingActivity.class);
                intent.putExtra("otherid", shopInfo.getUserId());
                intent.putExtra("othername", shopInfo.getUserName());
                intent.putExtra("othertel", shopInfo.getShopTel());
                startActivity(intent);
            }else {
                startActivity(new Intent(ShopDetailActivity.this, LoginActivity.class));
            }
        }
    }

    /**
     * Shows the loading indicator until the server answers. Any failure or network error shows its
     * message and closes the page, because without shopInfo the page has nothing to show.
     */
    public void loadShop(int code) {
        showLoading();
        BossApi.getInstance().loadShopInfo(this, code, new WarehouseCallback() {
            @Override
            public void onWarehouseLoaded(CompanyInfo info, ArrayList<AdInfo> ads, ArrayList<CompanyInfo> warehouses, ArrayList<UserProfile> warehouseowners, String msg) {
                hideLoading(0);
                // shopInfo must be set before bindShopInfo, which reads it throughout; the goods,
                // ads and promoters are then shown in that order.
                shopInfo = info;
                bindShopInfo();
                ArrayList<String> imgs = new ArrayList<String>();
                // The product grid receives the goods image strings as plain image paths. An empty list
                // hides the whole product section.
                if (info.getGoodsImageList() != null) {
                    for (int i = 0; i < info.getGoodsImageList().length; i++) {
                        imgs.add(info.getGoodsImageList()[i]);
                    }
                }
                showProducts(imgs);
                showAdBanner(ads);
                showPromotions(warehouseowners);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading(0);
                // Only the text after the first colon is shown; a message "Exception: timed out"
                // shows " timed out". With no colon indexOf gives -1, so substring(0) keeps the
                // whole message.
                ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }

    /**
     * Restarts both banner timers when the page returns; each schedule call checks its looping
     * flag first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        schedulePicScroll();
        scheduleAdScroll();
    }

    /**
     * Stops both banner chains while the page is not visible, so the pagers do not keep stepping
     * in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPicScroll();
        stopAdScroll();
    }

    /**
     * Loads a page and replaces the list with it, used for the first page after each bind. It
     * blocks the scroll trigger and the pull gestures while the request runs.
     */
    private void loadReplies(int pageIdx,int pageSize) {
        showLoading();
        isLoading = true;

        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        BossApi.getInstance().getShopReviewList(ShopDetailActivity.this, shopId, pageIdx, pageSize, new BankCallback() {
            @Override
            public void onBanksLoaded(ArrayList<DisplaySettings> banks, String message) {
                hideLoading(0);
                replyAdapter.setItems(banks);
                replyAdapter.notifyDataSetChanged();
                // A full page (for example 10 of 10) means more may exist, so the page index moves
                // on and the load-more footer appears; fewer rows hide the footer and leave the
                // index as is.
                if (banks.size() >= pageSize) {
                    pageIndex++;
                    // The footer appears and the loading flag clears 300 ms later, which gives the
                    // list time to lay out the new rows before the scroll listener may ask for the
                    // next page.
                    loadMoreContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreContent.setVisibility(View.VISIBLE);
                            isLoading = false;
                        }
                    }, 300);
                } else {
                    loadMoreContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreContent.setVisibility(View.GONE);
                            isLoading = false;
                        }
                    }, 300);
                }

                // With no reviews the no-item footer shows its "no content" variant; the network
                // error branch below shows the "no internet" variant instead.
                if (replyAdapter.getCount() <= 0) {
                    noItemContent.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
                if (replyAdapter.getCount() <= 0) {
                    noItemContent.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemContent.setVisibility(View.GONE);
                }
                // On a server-side failure the flag clears at once, so scrolling to the footer
                // again can retry the same page.
                isLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading(0);
                ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                if (replyAdapter.getCount() <= 0) {
                    noItemContent.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    noItemContent.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        });
    }

    /**
     * Appends a further page to the list; pageIndex is passed in by the scroll listener or the
     * footer refresh, and moves on only after a full page. No loading indicator is shown for these
     * pages.
     */
    private void loadMoreReplies(int pageIdx,int pageSize) {
        isLoading = true;
        BossApi.getInstance().getShopReviewList(ShopDetailActivity.this, shopId, pageIdx, pageSize, new BankCallback() {
            @Override
            public void onBanksLoaded(ArrayList<DisplaySettings> banks, String message) {
                hideLoading(0);
                // mergeItems adds the new page to the rows already shown instead of replacing
                // them.
                replyAdapter.mergeItems(banks);
                replyAdapter.notifyDataSetChanged();

                // After a later page arrives the list scrolls 600 px over 1000 ms, starting 1300
                // ms later, to bring the new rows into view.
                if (pageIndex != 1) {
                    replyList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            replyList.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }

                if (banks.size() >= pageSize) {
                    pageIndex++;
                    loadMoreContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreContent.setVisibility(View.VISIBLE);
                            isLoading = false;
                        }
                    }, 300);
                } else {
                    loadMoreContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreContent.setVisibility(View.GONE);
                            isLoading = false;
                        }
                    }, 300);
                }

                if (replyAdapter.getCount() <= 0) {
                    noItemContent.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
                if (replyAdapter.getCount() <= 0) {
                    noItemContent.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemContent.setVisibility(View.GONE);
                }
                // Failures end the footer refresh animation after 1000 ms and clear the loading
                // flag, so the next scroll can try the same page again.
                stopFooterRefresh();
                isLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading(0);
                ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                if (replyAdapter.getCount() <= 0) {
                    noItemContent.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    noItemContent.setVisibility(View.GONE);
                }
                stopFooterRefresh();
                isLoading = false;
            }
        });
    }

    /**
     * Called by the pull-to-refresh footer and requests the current page index in pages of 10, the
     * same size the scroll listener uses.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMoreReplies(pageIndex, 10);
    }

    private void stopFooterRefresh() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * Registers the SSO handlers on the share controller; this only configures it, and content is
     * built later by buildShareContent when the share dialog opens.
     */
    private void setupShare() {
        shareService.getConfig().setDefaultShareLocation(false);
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 添加QQ支持
        addQqPlatform();
        // 添加微信支持
        addWeixinPlatform();
    }

    /**
     * 添加微信平台分享
     */
    private void addWeixinPlatform() {
        // Two handlers with the same credentials are added; the second has setToCircle(true),
        // giving the separate WEIXIN_CIRCLE target.
        UMWXHandler wxHandler = new UMWXHandler(ShopDetailActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(ShopDetailActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * Adds both the QQ and the QZone targets with one shared id and key.
     */
    private void addQqPlatform() {
        UMQQSsoHandler uQQSsoHandler = new UMQQSsoHandler(ShopDetailActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        uQQSsoHandler.addToSocialSDK();
        QZoneSsoHandler uQzoneSsoHandler = new QZoneSsoHandler(ShopDetailActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        uQzoneSsoHandler.addToSocialSDK();
    }

    /**
     * Builds the share content from shopInfo, so it needs a loaded shop. The custom SMS and
     * copy-link platforms are registered each time the dialog opens, after the built-in platform
     * order is set.
     */
    public void openShareDialog() {
        buildShareContent();
        shareService.getConfig().closeToast();
        shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        addSmsPlatform();
        addCopyLinkPlatform();
        shareService.openShare(this, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int statusCode, SocializeEntity entity) {
                // Results for the WEIXIN target give no toast. For others, status 200 shows
                // success, 40000 shows canceled and any other code is shown in the failure text.
                if (media.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (statusCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else {
                        if (statusCode == 40000) {
                            ToastUtils.showText(getString(R.string.toast_share_canceled));
                        } else {
                            ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + statusCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a custom share target that opens the SMS app with no recipient and a prepared message
     * body instead of going through the share SDK.
     */
    public void addSmsPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socialize_entity, SocializeListeners.SnsPostListener snsPostListener) {
                String shopName = shopInfo.getName();
                String shareUrl = ApiConfig.shopShareUrl + shopInfo.getId();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                // The body is the shop name, the share link (share URL plus shop id) and the app
                // signature, each separated by two spaces.
                sendIntent.putExtra("sms_body", shopName + "  " + shareUrl + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Adds a custom share target that copies the shop's share link to the clipboard and reports
     * the outcome in a toast.
     */
    public void addCopyLinkPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socialize_entity, SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    // Same clipboard split by API level as the menu's copy item. The copied link
                    // is the share URL plus getId().
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.shopShareUrl + shopInfo.getId());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.shopShareUrl + shopInfo.getId());
                    }

                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Sets the common text and image plus one content object per platform, all with the shop name
     * as title and the share link as target. getShopDetail() must be non-null here.
     */
    private void buildShareContent(){
        String title = shopInfo.getName();
        String content = shopInfo.getShopDetail();
        // Long descriptions are cut to 199 characters plus "..."; a 250-character text becomes 202
        // characters, while one of exactly 200 is left whole.
        if (content.length() > 200) {
            StringBuilder stringBuilder = new StringBuilder(content.substring(0, 199));
            content = stringBuilder
                    .append("...").toString();
        }

        String url = ApiConfig.shopShareUrl + shopInfo.getId();

        // The share picture defaults to the logo URL and is replaced by the first goods image when
        // goods images exist.
        UMImage image = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        if (shopInfo.getGoodsImageList() != null && shopInfo.getGoodsImageList().length > 0) {
            image = new UMImage(this, FrescoHelper.resolvePath(shopInfo.getGoodsImageList()[0]));
        }
        // The target link is set on the image as well, so tapping the shared picture also opens
        // the shop.
        image.setTargetUrl(url);

        // 通用分享内容
        shareService.setShareContent(content);
        if (image != null)
            shareService.setShareImage(image);

        // Sina and Tencent get the app mention and the link inside the text itself; the other
        // platforms carry the link only as the target URL.
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(title);
        String desc = content + "  " + getString(R.string.boss_at_app) + "  " + url;
        sinaContent.setShareContent(desc);
        sinaContent.setShareImage(image);
        sinaContent.setTargetUrl(url);
        shareService.setShareMedia(sinaContent);

        // 设置微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setShareContent(content);
        weixinContent.setShareMedia(image);
        weixinContent.setTargetUrl(url);
        shareService.setShareMedia(weixinContent);

        // 设置朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        circleMedia.setShareMedia(image);
        circleMedia.setTargetUrl(url);
        shareService.setShareMedia(circleMedia);

        // 设置QQ空间分享内容
        QZoneShareContent qzoneMedia = new QZoneShareContent();
        qzoneMedia.setTitle(title);
        qzoneMedia.setShareContent(content);
        qzoneMedia.setShareMedia(image);
        qzoneMedia.setTargetUrl(url);
        shareService.setShareMedia(qzoneMedia);

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(image);
        qqShareContent.setTargetUrl(url);
        shareService.setShareMedia(qqShareContent);

        // 设置腾讯微博
        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setTitle(title);// 标题
        tencent.setShareContent(content + "  " + getString(R.string.boss_at_app) + "  " + url);// 内容
        tencent.setTargetUrl(url);// url设置
        tencent.setShareMedia(image);// 图片设置
        shareService.setShareMedia(tencent);
    }

    /**
     * Handles the three error-report results, then always forwards the result to any SSO handler
     * registered for the request code, whatever the result. Report results are used only when data
     * is present and the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Every extra from the info-error screen falls back to "" when absent, so
            // submitShopError never receives null for these fields.
            if (requestCode == requestCodeName) {
                String name = (extras == null ? "" :
                        (extras.getString("name") == null ? "" : extras.getString("name")));
                String tag = (extras == null ? "" :
                        (extras.getString("tag") == null ? "" : extras.getString("tag")));
                String tagCode = (extras == null ? "" :
                        (extras.getString("tagcode") == null ? "" : extras.getString("tagcode")));
                String tel = (extras == null ? "" :
                        (extras.getString("tel") == null ? "" : extras.getString("tel")));
                String shopOwner = (extras == null ? "" :
                        (extras.getString("shopowner") == null ? "" : extras.getString("shopowner")));

                String msg = ApiConfig.shopInfoErrorMsg;
                submitShopError(ApiConfig.sourceThree, msg, name, tag, tagCode, tel, shopOwner, "", "", "", "", "");
            } else if (requestCode == requestCodeDebugRemark) {
                String debugremark = (extras == null ? "" :
                        (extras.getString("debugremark") == null ? "" : extras.getString("debugremark")));

                String msg = debugremark;
                submitShopError(ApiConfig.sourceFive, msg, "", "", "", "", "", "", "", "", "", "");
            } else if (requestCode == requestCodeLocation) {
                // extras is read without a null check in this branch. When the picked place has no
                // detail address, street plus street number is used instead.
                ReverseGeoCodeResult.AddressComponent addressComponent = extras.getParcelable("addr");
                String detailAddr = extras.getString("detailaddr");
                if ((detailAddr == null || detailAddr.trim().equals("")) && addressComponent != null) {
                    detailAddr = addressComponent.street + addressComponent.streetNumber;
                }
                LatLng location = extras.getParcelable("loc");
                if (addressComponent != null) {
                    // findRegionId turns the picked province, city and district names into the
                    // deepest matching region code in the local table, or "" if the province is
                    // not found.
                    String cityCode = findRegionId(addressComponent.province, addressComponent.city, addressComponent.district);

                    String msg = ApiConfig.shopLocationErrorMsg;
                    // Argument order is distributor id, region code, "province city district"
                    // text, street, then longitude before latitude, matching submitShopError's
                    // parameter order.
                    submitShopError(ApiConfig.sourceTwo, msg, "", "", "", "",
                            "", cityCode, addressComponent.province + " " + addressComponent.city + " " + addressComponent.district,
                             detailAddr, location.longitude + "", location.latitude + "");
                } else {
                    String msg = ApiConfig.shopLocationErrorMsg;
                    submitShopError(ApiConfig.sourceTwo, msg, "", "", "", "", "", "", "", "", "", "");
                }
            }
        }

        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the share controller's listeners when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareService.getConfig().cleanListeners();
    }

    /**
     * On success the star turns to "followed" and later taps cancel; failures show the server's
     * message and leave the state as it was.
     */
    public void addFavorite(int shopId){
        BossApi3.getInstance().collectShop(ShopDetailActivity.this, shopId, new AddFavoriteCallback(){
            @Override
            public void onSuccess(String msg) {
                isFavorite = true;
                ((ImageView)headerView.findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * Any non-zero flag counts as followed and sets the filled star; zero sets the empty star, so
     * the icon always matches isFavorite after an answer.
     */
    public void checkFavorite(int shopId) {
        BossApi3.getInstance().checkShopCollected(ShopDetailActivity.this, shopId, new ExistsFlagListener(){
            @Override
            public void onFlagLoaded(int flag, String msg) {
                favoriteState = flag;
                if(flag != 0) {
                    isFavorite = true;
                    ImageView imageView = (ImageView)headerView.findViewById(R.id.iv_fav);
                    imageView.setImageResource(R.drawable.boss_icon_fav_yes);
                }else {
                    isFavorite = false;
                    ImageView imageView = (ImageView)headerView.findViewById(R.id.iv_fav);
                    imageView.setImageResource(R.drawable.boss_icon_fav2);
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * Shows the loading indicator until the answer; on success isFavorite becomes false and the
     * empty star returns.
     */
    public void cancelFavorite(int id, int type){
        showLoading();
        BossApi3.getInstance().cancelFavorite(ShopDetailActivity.this, id, type, new CancelFavoriteCallback(){
            @Override
            public void onSuccess(String msg) {
                hideLoading(0);
                isFavorite = false;
                ImageView imageView = (ImageView)headerView.findViewById(R.id.iv_fav);
                imageView.setImageResource(R.drawable.boss_icon_fav2);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * The score page opens only if checkCanReview succeeds; otherwise the server's reason is shown
     * and nothing opens. The whole CompanyInfo is passed as the "info" extra.
     */
    public void openScoreActivity(int id) {
        showLoading();
        BossApi.getInstance().checkCanReview(this, id, new ReviewOperationListener() {
            @Override
            public void onSuccess(String msg) {
                hideLoading(0);
                Intent intent = new Intent(ShopDetailActivity.this, NewShopScoreActivity.class);
                intent.putExtra("info", shopInfo);
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * Sends the report for this shop and its owner's user id; the flag says which kind of report
     * it is (sourceOne to sourceFive in this class), and fields that do not apply are "". Success
     * shows the thank-you dialog.
     */
    public void submitShopError(int flag, String msg, String name
            , String tag, String tagcode, String telphone, String distributorId
            , String pcctcode, String pccttag, String street, String longitude, String latitude) {
        showLoading();
        BossApi.getInstance().submitShopError(ShopDetailActivity.this, shopId, shopInfo.getUserId(), flag, msg
                , name, tag, tagcode, telphone, distributorId, pcctcode
                , pccttag, street, longitude, latitude, new ReviewSubmitListener() {
            @Override
            public void onSuccess(String msg) {
                hideLoading(0);
                showSubmitSuccessDialog();
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * Lists the five kinds of report: closed, duplicate and address go to confirm dialogs, while
     * wrong info and other open a screen whose result comes back through onActivityResult with
     * request code 1 or 2. Each choice dismisses this dialog.
     */
    public void showErrorDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_shop_error, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dialog width is 80% of the display width, e.g. 1080 px becomes 864 px; the report
        // dialogs below use the same sizing.
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout rl_shop_closed = (RelativeLayout) view.findViewById(R.id.rl_shop_closed);
        RelativeLayout rl_shop_address_error = (RelativeLayout) view.findViewById(R.id.rl_shop_address_error);
        RelativeLayout rl_shop_info_error = (RelativeLayout) view.findViewById(R.id.rl_shop_info_error);
        RelativeLayout rl_shop_duplicate_error = (RelativeLayout) view.findViewById(R.id.rl_shop_duplicate_error);
        RelativeLayout rl_other = (RelativeLayout) view.findViewById(R.id.rl_other);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        rl_shop_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClosedDialog();
                dialog.dismiss();
            }
        });

        rl_shop_address_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressErrorDialog();
                dialog.dismiss();
            }
        });

        rl_shop_info_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDetailActivity.this, ShopInfoErrorControlActivity.class);
                startActivityForResult(intent, requestCodeName);
                dialog.dismiss();
            }
        });

        rl_shop_duplicate_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDuplicateDialog();
                dialog.dismiss();
            }
        });

        rl_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDetailActivity.this, ShopOtherErrorControlActivity.class);
                startActivityForResult(intent, requestCodeDebugRemark);
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirming sends a "shop closed" report with flag sourceOne and no other fields; cancel only
     * closes.
     */
    public void showClosedDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_shop_closed, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);

        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = ApiConfig.shopClosedMsg;
                submitShopError(ApiConfig.sourceOne, msg, "", "", "", "", "", "", "", "", "", "");
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirming opens the location picker with the current address and point, and its answer
     * comes back with request code 1000; cancel sends an address report right away without a new
     * location.
     */
    public void showAddressErrorDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_shop_address_error, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        // Touches outside do not close this dialog, so the user must choose between the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDetailActivity.this, MapForLocActivity.class);
                intent.putExtra("addr", shopInfo.getShopAddr());
                intent.putExtra("detailaddr", shopInfo.getAddress());
                if (shopInfo.getLatitude() != null && !shopInfo.getLatitude().equals("") && shopInfo.getLongitude() != null && !shopInfo.getLongitude().equals("")) {
                    intent.putExtra("loc", new LatLng(AppUtils.toDouble(shopInfo.getLatitude()), AppUtils.toDouble(shopInfo.getLongitude())));
                }
                startActivityForResult(intent, requestCodeLocation);

                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = ApiConfig.shopLocationErrorMsg;
                submitShopError(ApiConfig.sourceTwo, msg, "", "", "", "", "", "", "", "", "", "");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirming sends a "duplicate shop" report with flag sourceFour; cancel only closes.
     */
    public void showDuplicateDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_shop_duplicate_error, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);

        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = ApiConfig.shopDuplicateMsg;
                submitShopError(ApiConfig.sourceFour, msg, "", "", "", "", "", "", "", "", "", "");
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shown after any report is accepted; its one button only closes it.
     */
    public void showSubmitSuccessDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_submit_shop_success, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);

        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Walks province, city and district by exact name match and returns the code of the deepest
     * level found. If the province matches but the city does not, the province code comes back; if
     * nothing matches, "". The database queries run on the calling thread between showLoading and
     * hideLoading.
     */
    public String findRegionId(String provinceStr, String cityStr, String districtStr) {
        String cityCode = "";

        showLoading();

        ArrayList<Region2> provinceList = XzqhDao.getInstance(this).queryByRank(1);
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getName().equals(provinceStr)) {
                ArrayList<Region2> cityList = XzqhDao.getInstance(this).queryByParentDm(provinceList.get(i).getCode());
                cityCode = provinceList.get(i).getCode();
                for (int j = 0; j < cityList.size(); j++) {
                    if (cityList.get(j).getName().equals(cityStr)) {
                        ArrayList<Region2> districtList = XzqhDao.getInstance(this).queryByParentDm(cityList.get(j).getCode());
                        cityCode = cityList.get(j).getCode();
                        for (int k = 0; k < districtList.size(); k++) {
                            if (districtList.get(k).getName().equals(districtStr)) {
                                cityCode = districtList.get(k).getCode();
                            }
                        }
                    }
                }
            }
        }

        hideLoading(0);
        return cityCode;
    }

    private void showMenu(View v) {
        // The menu is built only on first use; later taps reuse menuPopup and only re-apply the
        // focus, outside-touch and background settings before showing it.
        if (menuPopup == null) {
            LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            if(menuLayout == null) {
                menuLayout = (LinearLayout)inflater.inflate(R.layout.popup_menu, null);

                // 消息
                LinearLayout ll2 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iv2 = (ImageView)ll2.findViewById(R.id.iv_icon);
                TextView tv2 = (TextView)ll2.findViewById(R.id.tv_content);
                iv2.setImageResource(R.drawable.boss_icon_tab_msg);
                tv2.setText(R.string.boss_message);
                ll2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(ShopDetailActivity.this, MessageCenterActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                menuLayout.addView(ll2);
                // 分割线
                View lineView = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = AppUtils.dip2px(this, 1);
                lineView.setLayoutParams(params);
                lineView.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(lineView);

                // 首页
                LinearLayout ll4 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iv4 = (ImageView)ll4.findViewById(R.id.iv_icon);
                TextView tv4 = (TextView)ll4.findViewById(R.id.tv_content);
                iv4.setImageResource(R.drawable.boss_icon_tab_home);
                tv4.setText(R.string.boss_homepage);
                ll4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        AppUtils.goHomepage(ShopDetailActivity.this);
                    }
                });
                menuLayout.addView(ll4);

                // 分割线
                View lineView3 = new View(this);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params3.height = AppUtils.dip2px(this, 1);
                lineView3.setLayoutParams(params3);
                lineView3.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(lineView3);

                // 复制
                LinearLayout ll7 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iv7 = (ImageView)ll7.findViewById(R.id.iv_icon);
                TextView tv7 = (TextView)ll7.findViewById(R.id.tv_content);
                iv7.setImageResource(R.drawable.boss_icon_tab_copy);
                tv7.setText(R.string.boss_copy_link);
                ll7.setOnClickListener(new View.OnClickListener() {
                    // Each row dismisses the popup first so the menu is gone before another page
                    // or dialog appears.
                    @Override
                    public void onClick(View v) {
                         if (menuPopup != null) {
                            menuPopup.dismiss();
                        }

                        // 复制链接
                        try {
                            if (Build.VERSION.SDK_INT < 11) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(ApiConfig.shopShareUrl + shopInfo.getId());
                            } else {
                                android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(ApiConfig.shopShareUrl + shopInfo.getId());
                            }

                            ToastUtils.showResId(R.string.toast_copy_complete);
                        } catch (Exception e) {
                            ToastUtils.showResId(R.string.toast_copy_error);
                        }
                    }
                });
                menuLayout.addView(ll7);

                // 分割线
                View lineView7 = new View(this);
                LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params7.height = AppUtils.dip2px(this, 1);
                lineView7.setLayoutParams(params7);
                lineView7.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(lineView7);

                // 分享
                LinearLayout ll6 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iv6 = (ImageView)ll6.findViewById(R.id.iv_icon);
                TextView tv6 = (TextView)ll6.findViewById(R.id.tv_content);
                iv6.setImageResource(R.drawable.boss_icon_tab_share);
                tv6.setText(R.string.boss_share_to_friend);
                ll6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        openShareDialog();
                    }
                });
                menuLayout.addView(ll6);

                // 分割线
                View lineView6 = new View(this);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params6.height = AppUtils.dip2px(this, 1);
                lineView6.setLayoutParams(params6);
                lineView6.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(lineView6);

                // 举报
                LinearLayout ll5 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iv5 = (ImageView)ll5.findViewById(R.id.iv_icon);
                TextView tv5 = (TextView)ll5.findViewById(R.id.tv_content);
                iv5.setImageResource(R.drawable.boss_icon_tab_report);
                tv5.setText(R.string.boss_report);
                ll5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(ShopDetailActivity.this, ReportShopActivity.class);
                            intent.putExtra("id", shopId);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                menuLayout.addView(ll5);

                // 分割线
                View lineView5 = new View(this);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params5.height = AppUtils.dip2px(this, 1);
                lineView5.setLayoutParams(params5);
                lineView5.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(lineView5);

                // 纠错
                LinearLayout ll3 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iv3 = (ImageView)ll3.findViewById(R.id.iv_icon);
                TextView tv3 = (TextView)ll3.findViewById(R.id.tv_content);
                iv3.setImageResource(R.drawable.boss_icon_tab_error);
                tv3.setText(R.string.boss_error);
                // Reporting an error requires a logged-in user; logged-out users are sent to login
                // instead of the report dialog.
                ll3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                            showErrorDialog();
                        }else {
                            Intent intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                menuLayout.addView(ll3);
            }
            // The popup is 150 dp wide and as tall as its rows.
            menuPopup = new PopupWindow(menuLayout);

            getResources().getDisplayMetrics();
            menuPopup.setWidth(AppUtils.dip2px(this, 150));
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup close it, together with
        // focusable and outside-touchable.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());

        //点击外面的控件也可以使得PopUpWindow dimiss
        menuPopup.showAsDropDown(v,0,0);

        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Asks the server for the current user's own shop and sends the user either to create one or
     * to manage theirs.
     */
    public void gotoPublish(){
        showLoading();
        BossApi.getInstance().loadMyShopInfo(ShopDetailActivity.this,  new EmailCallback() {
            @Override
            public void onEmailSent(CompanyInfo shopInfo, String msg) {
                hideLoading(0);
                // A getId() of -1 means the current user has no shop yet, so the add-shop flow
                // opens. Otherwise the user's own shop page opens.
                if (shopInfo.getId() == -1) {
                    Intent intent = new Intent(ShopDetailActivity.this, AddShopFirstActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ShopDetailActivity.this, MyShopActivity.class);
                    startActivity(intent);
                }
                hideLoading(0);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * Passes its two arguments straight to submitShopCall; the only caller sends shopId and 1.
     * Both callbacks are empty, so the outcome never changes the page or delays the call that
     * follows.
     */
    public void submitQuickRating(int type, int width) {
        BossApi.getInstance().submitShopCall(ShopDetailActivity.this, type, width, new QuickRatingCallback() {
            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onFailure(String msg) {
            }
        }, getErrorListener());
    }
}
