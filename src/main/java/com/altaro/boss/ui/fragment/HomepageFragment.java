/*
 * Builds and runs a home screen that filters all its content by a city code. It shows four listing
 * sections (work items, masters, shops, orders), a looping image carousel, a vertical text-ad
 * ticker, two ad grids and one banner slot above and below each section. Loading starts from
 * lazyLoad or updateViewState and goes through ApiLoader.loadHomePage. Its callback fills the
 * adapters, ad pagers and banners, then measures each list's height on a posted runnable. Those
 * heights and the banner visibilities feed the scroll math that highlights a top tab and scrolls
 * to a section when a tab is tapped. The host must be MainActivity, which the code casts to
 * throughout.
 */
package com.altaro.boss.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.NoticeCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.activity.FindMasterActivity;
import com.altaro.boss.ui.activity.FindOrderActivity;
import com.altaro.boss.ui.activity.FindShopActivity;
import com.altaro.boss.ui.activity.FindWorkActivity;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.OrderDetailActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.ui.adapter.AdBannerAdapter;
import com.altaro.boss.ui.adapter.AdGridAdapter;
import com.altaro.boss.ui.adapter.MasterListAdapter;
import com.altaro.boss.ui.adapter.OrderListAdapter;
import com.altaro.boss.ui.adapter.ShopListAdapter;
import com.altaro.boss.ui.adapter.WorkListAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.directionalviewpager.DirectionalViewPager;
import com.altaro.boss.views.nestedobservablescrollView.NestedObservableScrollView;
import com.altaro.boss.views.nestedobservablescrollView.ScrollCallbacks;
import com.altaro.boss.views.nestedobservablescrollView.ScrollState;
import com.altaro.boss.views.verticalslideview.VerticalSlideBottomScroll;
import com.altaro.boss.views.verticalslideview.VerticalSlideLayout;
import com.altaro.boss.views.verticalslideview.VerticalSlideTopScroll;

import java.util.ArrayList;

public class HomepageFragment extends BaseFragment implements OnClickListener {

    /**
     * The single shared instance handed out by getInstance. onCreateView keeps rootView in an
     * instance field, so the same inflated view tree lives as long as this object does.
     */
    private static HomepageFragment sInstance;
    VerticalSlideTopScroll topScroll;
    VerticalSlideBottomScroll bottomScroll;
    NestedObservableScrollView contentScroll;

    RelativeLayout tabWork;
    RelativeLayout tabRenovation;
    RelativeLayout tabMaterials;
    RelativeLayout tabOrder;

    RelativeLayout workMoreLayout;
    RelativeLayout masterMoreLayout;
    RelativeLayout shopMoreLayout;
    RelativeLayout orderMoreLayout;
    TextView workMoreText;
    TextView masterMoreText;
    TextView shopMoreText;
    TextView orderMoreText;

    LinearLayout workTopAd;
    LinearLayout masterTopAd;
    LinearLayout shopTopAd;
    LinearLayout orderTopAd;
    ImageView workTopAdImage;
    ImageView masterTopAdImage;
    ImageView shopTopAdImage;
    ImageView orderTopAdImage;

    LinearLayout workBottomAd;
    LinearLayout masterBottomAd;
    LinearLayout shopBottomAd;
    LinearLayout orderBottomAd;
    ImageView workBottomAdImage;
    ImageView masterBottomAdImage;
    ImageView shopBottomAdImage;
    ImageView orderBottomAdImage;
    ImageView moveToTopButton;

    /**
     * Pixel heights of a section's top banner and its in-list bottom banner: screen width times
     * 5/16 plus 10dp. A value of 0 means not yet computed, and the scroll and tab code recompute
     * it in that case. Example: width 1080 gives 1080*5/16 = 337 with integer division, then 10dp
     * is added.
     */
    int topAdHeight;
    int bottomAdHeight;


    private PopupWindow menuPopup;
    private LinearLayout menuContainer;
    private View rootView;
    private RelativeLayout loadingLayout;
    private View headerView;

    private RelativeLayout textAdLayout;
    private VerticalSlideLayout slideLayout;

    WorkListAdapter workAdapter;
    ListView workList;
    /**
     * Measured pixel height of the work list, set by a posted runnable after each load. It stays 0
     * until the first measurement, so tab boundaries computed before then leave this list out. The
     * other list height fields follow the same rule.
     */
    int workListHeight;
    MasterListAdapter masterAdapter;
    ListView masterList;
    int masterListHeight;
    ShopListAdapter shopAdapter;
    ListView shopList;
    int shopListHeight;
    OrderListAdapter orderAdapter;
    ListView orderList;
    int orderListHeight;

    MyGridView secondAdGrid;
    AdBannerAdapter secondAdAdapter;

    MyGridView thirdAdGrid;
    AdGridAdapter thirdAdAdapter;

    MyViewPager topAdPager;
    LinearLayout topAdDotContainer;
    DirectionalViewPager textAdPager;

    /**
     * City code sent with each home page request. The literal is only a starting value: initViews
     * replaces it with MainActivity.getCurrentCityCode(), and setCityCode can change it before the
     * next load.
     */
    String cityCode = "350200";

    /**
     * Pages of the top carousel. With exactly two ads this holds four views, each ad twice, while
     * topAdDots always holds one dot per ad.
     */
    ArrayList<View> topAdViews = new ArrayList<View>();
    ArrayList<View> topAdDots = new ArrayList<View>();
    /**
     * True while the carousel wraps around; showTopAds sets it false only for a single ad, and an
     * empty ad list leaves it unchanged. It starts true, so onAdScrollIdle can act before any ads
     * arrive.
     */
    boolean topAdLooping = true;

    ArrayList<View> textAdViews = new ArrayList<View>();
    boolean textAdLooping = true;

    /**
     * Becomes true only after a successful load has been rendered into an attached fragment. Every
     * failure path sets it back to false so that updateViewState tries again.
     */
    boolean dataLoaded = false;

    /**
     * Mirrors whether the slide layout is expanded, as set by the slide listener. updateViewState
     * uses it to bring MainActivity's top bar back in line when the view is handed out again.
     */
    boolean topPanelShown = true;
    /**
     * Set when lazyLoad runs before the view or activity exists; the next updateViewState clears
     * it and loads once.
     */
    boolean pendingRefresh = false;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls
     * until releaseInstance clears it.
     */
    public static HomepageFragment getInstance() {
        if (sInstance == null) {
            sInstance = new HomepageFragment();
        }
        return sInstance;
    }

    /**
     * Drops the shared reference so the next getInstance builds a fresh fragment with its own
     * views; calling it again has no further effect.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and wires the view tree only on the first call; later calls return the same
     * rootView. Before it is returned again it must be removed from its old parent, because
     * Android refuses to add a View that already has one. Both paths end in updateViewState, so
     * the top bar and the data load are reconciled each time the view is handed out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
            initViews(rootView, inflater);
            updateViewState();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            updateViewState();
        }
        return rootView;
    }

    /**
     * Looks up every view, attaches adapters and listeners, sizes the eight banner slots and
     * selects the first tab. It runs once per rootView. The slide listener and the scroll
     * callbacks registered here are the only writers of topPanelShown and of the scroll-driven tab
     * selection.
     */
    private void initViews(View rootView, LayoutInflater inflater) {
        AppUtils.getScreenHeight(getActivity());

        moveToTopButton = (ImageView) rootView.findViewById(R.id.iv_move_to_top);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);

        slideLayout = (VerticalSlideLayout) rootView.findViewById(R.id.layout);
        // When the slide layout expands, the top bar is shown and the move-to-top button hidden;
        // on collapse the reverse happens. Both handlers cast the host to MainActivity, so any
        // other host would throw ClassCastException.
        slideLayout.setOnShowListener(new VerticalSlideLayout.SlideListener() {

            @Override
            public void onExpand() {
                // 显示顶部悬浮框
                ((MainActivity) getActivity()).animateTopBar(true);
                topPanelShown = true;
                moveToTopButton.setVisibility(View.GONE);
            }

            @Override
            public void onCollapse() {
                // 关闭顶部悬浮框
                ((MainActivity) getActivity()).animateTopBar(false);
                topPanelShown = false;
                moveToTopButton.setVisibility(View.VISIBLE);
            }
        });

        moveToTopButton.setOnClickListener(this);

        rootView.findViewById(R.id.rl_find_work).setOnClickListener(this);
        rootView.findViewById(R.id.rl_find_master).setOnClickListener(this);
        rootView.findViewById(R.id.rl_find_materials).setOnClickListener(this);
        rootView.findViewById(R.id.rl_find_order).setOnClickListener(this);

        initHeader(rootView);

        workAdapter = new WorkListAdapter(getActivity());
        workList = (ListView) rootView.findViewById(R.id.list_work);
        workList.setAdapter(workAdapter);
        // The row position is used directly as the index into the adapter's items, which matches
        // as long as the list has no header views. The work id goes to the detail screen under the
        // "workid" extra.
        workList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkItem w = workAdapter.getItems().get(position);
                Intent it = new Intent(getActivity(), WorkDetailActivity.class);
                it.putExtra("workid", w.getWorkId());
                getActivity().startActivity(it);
            }
        });
        // The reserve button inside a row opens the same detail screen as tapping the row. It uses
        // the item passed by the adapter instead of a position lookup.
        workAdapter.setListener(new WorkListAdapter.OnReserveClickListener() {

            @Override
            public void onReserve(WorkItem item, int position) {
                Intent it = new Intent(getActivity(), WorkDetailActivity.class);
                it.putExtra("workid", item.getWorkId());
                getActivity().startActivity(it);
            }
        });
        workMoreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_work_more);
        workMoreLayout.setOnClickListener(this);
        workMoreText = (TextView) rootView.findViewById(R.id.tv_work_more);

        masterAdapter = new MasterListAdapter(getActivity());
        masterList = (ListView) rootView.findViewById(R.id.list_master);
        masterList.setAdapter(masterAdapter);
        masterList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductInfo m = masterAdapter.getItems().get(position);
                Intent it = new Intent(getActivity(), MasterDetailActivity.class);
                it.putExtra("personid", m.getId());
                getActivity().startActivity(it);
            }
        });

        // Like the row click above, the contract button opens the master detail screen with the
        // item's id under "personid".
        masterAdapter.setOnContractClickListener(new MasterListAdapter.OnContractClickListener() {
            @Override
            public void onContractClick(ProductInfo item, int position) {
                Intent it = new Intent(getActivity(), MasterDetailActivity.class);
                it.putExtra("personid", item.getId());
                getActivity().startActivity(it);
            }
        });

        masterMoreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_master_more);
        masterMoreLayout.setOnClickListener(this);
        masterMoreText = (TextView) rootView.findViewById(R.id.tv_master_more);

        shopAdapter = new ShopListAdapter(getActivity());
        shopList = (ListView) rootView.findViewById(R.id.list_shop);
        shopList.setAdapter(shopAdapter);
        // Shop rows and their enter-shop button both open the shop detail screen with the id under
        // "shopid"; the row uses its position as the item index.
        shopList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyInfo c = shopAdapter.getItems().get(position);
                Intent it = new Intent(getActivity(), ShopDetailActivity.class);
                it.putExtra("shopid", c.getId());
                getActivity().startActivity(it);
            }
        });
        shopAdapter.setListener(new ShopListAdapter.OnEnterShopClickListener() {

            @Override
            public void onEnterShop(CompanyInfo item, int position) {
                Intent it = new Intent(getActivity(), ShopDetailActivity.class);
                it.putExtra("shopid", item.getId());
                getActivity().startActivity(it);
            }
        });
        shopMoreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shop_more);
        shopMoreLayout.setOnClickListener(this);
        shopMoreText = (TextView) rootView.findViewById(R.id.tv_shop_more);

        orderAdapter = new OrderListAdapter(getActivity());
        orderList = (ListView) rootView.findViewById(R.id.list_order);
        orderList.setAdapter(orderAdapter);
        // Order rows and their negotiate button both open the order detail screen with the order
        // id under "orderid".
        orderList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderInfo2 o = orderAdapter.getItems().get(position);
                Intent it = new Intent(getActivity(), OrderDetailActivity.class);
                it.putExtra("orderid", o.getOrderId());
                getActivity().startActivity(it);
            }
        });
        orderAdapter.setListener(new OrderListAdapter.OnNegotiateClickListener() {

            @Override
            public void onNegotiate(OrderInfo2 item, int position) {
                Intent it = new Intent(getActivity(), OrderDetailActivity.class);
                it.putExtra("orderid", item.getOrderId());
                getActivity().startActivity(it);
            }
        });
        orderMoreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_more);
        orderMoreLayout.setOnClickListener(this);
        orderMoreText = (TextView) rootView.findViewById(R.id.tv_order_more);

        textAdPager = (DirectionalViewPager) rootView.findViewById(R.id.pager_text_ad);
        // The text-ad pager pages along the vertical axis rather than the horizontal one.
        textAdPager.setOrientation(DirectionalViewPager.VERTICAL);

        secondAdGrid = (MyGridView) rootView.findViewById(R.id.grid_second_ad);
        secondAdAdapter = new AdBannerAdapter(getActivity());
        secondAdGrid.setAdapter(secondAdAdapter);
        // A tapped grid cell opens that ad's link through AppUtils.handleAdLink. The bounds check
        // skips any position at or past the end of the adapter's items, e.g. position 3 when three
        // ads (indices 0 to 2) are held.
        secondAdGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<AdInfo> ads = secondAdAdapter.getItems();
                if (position <= ads.size() - 1) {
                    AppUtils.handleAdLink(getActivity(), ads.get(position).getLink());
                }
            }
        });


        thirdAdGrid = (MyGridView) rootView.findViewById(R.id.grid_third_ad);
        thirdAdAdapter = new AdGridAdapter(getActivity());
        thirdAdGrid.setAdapter(thirdAdAdapter);
        // Same bounds check as the second grid. With an empty list, size - 1 is -1, so no tap
        // matches.
        thirdAdGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<AdInfo> ads = thirdAdAdapter.getItems();
                if (position <= ads.size() - 1) {
                    AppUtils.handleAdLink(getActivity(), ads.get(position).getLink());
                }
            }
        });
        topScroll = (VerticalSlideTopScroll) rootView.findViewById(R.id.sl_top);
        // State saving is turned off on the scroll views and both pagers, so the framework neither
        // stores nor restores their positions. Since rootView is kept across onCreateView calls,
        // these views keep their live state instead.
        topScroll.setSaveEnabled(false);
        bottomScroll = (VerticalSlideBottomScroll) rootView.findViewById(R.id.sl_bottom);
        // Nested scrolling is disabled on the bottom and inner scroll views, so they do not
        // dispatch nested scroll events to their parents; setNeedCatchTouchEvent(false) is set on
        // both as well.
        bottomScroll.setNeedCatchTouchEvent(false);
        bottomScroll.setNestedScrollingEnabled(false);
        bottomScroll.setSaveEnabled(false);
        contentScroll = (NestedObservableScrollView) rootView.findViewById(R.id.scroll_content);
        contentScroll.setNeedCatchTouchEvent(false);
        contentScroll.setNestedScrollingEnabled(false);
        contentScroll.setSaveEnabled(false);

        topAdPager = (MyViewPager) rootView.findViewById(R.id.pager_top_ad);
        topAdPager.setSaveEnabled(false);
        textAdPager = (DirectionalViewPager) rootView.findViewById(R.id.pager_text_ad);
        textAdPager.setSaveEnabled(false);

        // Once the slide layout reports that it is initialised, the inner scroll view gets a fixed
        // height: the layout's measured height minus 64dp. Example: 1800 px measured, with 64dp
        // equal to 192 px, gives 1608 px.
        slideLayout.setOnInitCompleteListener(new VerticalSlideLayout.OnInitCompleteListener() {

            @Override
            public void onInitComplete() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
                lp.height = slideLayout.getMeasuredHeight() - AppUtils.dip2px(getActivity(), 64);
                contentScroll.setLayoutParams(lp);
            }
        });

        // Runs on every scroll of the inner content. Dragging the bottom part back up to the top
        // part is allowed only when the content is scrolled fully up (scrollY 0). At any other
        // offset the drag stays with the content.
        contentScroll.setScrollViewCallbacks(new ScrollCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean first, boolean dragging) {
                if (scrollY == 0) {
                    // 允许滑动顶部
                    bottomScroll.setAllowDragTop(true);
                } else {
                    // 不允许滑动顶部
                    bottomScroll.setAllowDragTop(false);
                }

                // The heights can still be 0 if this fires before initViews has sized the banners,
                // so they are recomputed here with the same formula.
                if (topAdHeight == 0) {
                    topAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                }

                if (bottomAdHeight == 0) {
                    bottomAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                }
                int topAdH = topAdHeight; // 置顶广告的高
                int listAdH = bottomAdHeight; // 列表内广告的高
                int moreH = AppUtils.dip2px(getActivity(), 35); // 更多按钮的高

                // The three running totals are cumulative section ends in the order work, master,
                // order. The first stops after the work section, the second adds the master
                // section, and the third adds the order section. Each section counts its top
                // banner if visible, its measured list height, its "more" row (35dp) if visible
                // and its bottom banner if visible.
                int workScrollHeight = 0; // 工长区域的结束位置
                int shopScrollHeight = 0; // 装修区域的结束位置
                int masterScrollHeight = 0; // 订单区域的结束位置
                int orderScrollHeight = 0;

                if (workTopAd.getVisibility() == View.VISIBLE) {
                    workScrollHeight += topAdH;
                    shopScrollHeight += topAdH;
                    masterScrollHeight += topAdH;
                }
                workScrollHeight += workListHeight;
                shopScrollHeight += workListHeight;
                masterScrollHeight += workListHeight;
                if (workMoreLayout.getVisibility() == View.VISIBLE) {
                    workScrollHeight += moreH;
                    shopScrollHeight += moreH;
                    masterScrollHeight += moreH;
                }

                if (workBottomAd.getVisibility() == View.VISIBLE) {
                    workScrollHeight += listAdH;
                    shopScrollHeight += listAdH;
                    masterScrollHeight += listAdH;
                }
                if (masterTopAd.getVisibility() == View.VISIBLE) {
                    shopScrollHeight += topAdH;
                    masterScrollHeight += topAdH;
                }
                shopScrollHeight += masterListHeight;
                masterScrollHeight += masterListHeight;
                if (masterMoreLayout.getVisibility() == View.VISIBLE) {
                    shopScrollHeight += moreH;
                    masterScrollHeight += moreH;
                }
                if (masterBottomAd.getVisibility() == View.VISIBLE) {
                    shopScrollHeight += listAdH;
                    masterScrollHeight += listAdH;
                }
                if (orderTopAd.getVisibility() == View.VISIBLE) {
                    masterScrollHeight += topAdH;
                }
                masterScrollHeight += orderListHeight;
                if (orderMoreLayout.getVisibility() == View.VISIBLE) {
                    masterScrollHeight += moreH;
                }
                if (orderBottomAd.getVisibility() == View.VISIBLE) {
                    masterScrollHeight += listAdH;
                }
                // The offset picks the tab: below the first total is tab 0, below the second is
                // tab 1, below the third is tab 2, and anything further is tab 3. Example: work
                // top banner 367, work list 900, more row 105 and no work bottom banner give 1372,
                // so scrollY 1400 selects tab 1 when the second total is larger.
                if (scrollY < workScrollHeight) {
                    selectTab(0);
                } else if (scrollY >= workScrollHeight && scrollY < shopScrollHeight) {
                    selectTab(1);
                } else if (scrollY >= shopScrollHeight && scrollY < masterScrollHeight) {
                    selectTab(2);
                } else if (scrollY >= masterScrollHeight){
                    selectTab(3);
                }
            }

            // Up, cancel and down events need no handling; only scroll offsets drive the tabs.
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

            @Override
            public void onDownMotionEvent() {

            }
        });
        // The four top tabs scroll the content instead of opening screens. tabWork, tabRenovation,
        // tabOrder and tabMaterials match selectTab indices 0, 1, 2 and 3.
        tabWork = (RelativeLayout) rootView.findViewById(R.id.rl_top_tab_find_work);
        tabWork.setOnClickListener(this);
        tabRenovation = (RelativeLayout) rootView.findViewById(R.id.rl_top_tab_find_renovation);
        tabRenovation.setOnClickListener(this);
        tabMaterials = (RelativeLayout) rootView.findViewById(R.id.rl_top_tab_find_materials);
        tabMaterials.setOnClickListener(this);
        tabOrder = (RelativeLayout) rootView.findViewById(R.id.rl_top_tab_find_order);
        tabOrder.setOnClickListener(this);
        rootView.findViewById(R.id.rl_top_tab_menu).setOnClickListener(this);

        workTopAd = (LinearLayout) rootView.findViewById(R.id.ll_work_top_ad);
        masterTopAd = (LinearLayout) rootView.findViewById(R.id.ll_master_top_ad);
        shopTopAd = (LinearLayout) rootView.findViewById(R.id.ll_shop_top_ad);
        orderTopAd = (LinearLayout) rootView.findViewById(R.id.ll_order_top_ad);

        workTopAdImage = (ImageView) rootView.findViewById(R.id.iv_work_top_ad);
        masterTopAdImage = (ImageView) rootView.findViewById(R.id.iv_master_top_ad);
        shopTopAdImage = (ImageView) rootView.findViewById(R.id.iv_shop_top_ad);
        orderTopAdImage = (ImageView) rootView.findViewById(R.id.iv_order_top_ad);


        workBottomAd = (LinearLayout) rootView.findViewById(R.id.ll_work_bottom_ad);
        masterBottomAd = (LinearLayout) rootView.findViewById(R.id.ll_master_bottom_ad);
        shopBottomAd = (LinearLayout) rootView.findViewById(R.id.ll_shop_bottom_ad);
        orderBottomAd = (LinearLayout) rootView.findViewById(R.id.ll_order_bottom_ad);

        workBottomAdImage = (ImageView) rootView.findViewById(R.id.iv_work_bottom_ad);
        masterBottomAdImage = (ImageView) rootView.findViewById(R.id.iv_master_bottom_ad);
        shopBottomAdImage = (ImageView) rootView.findViewById(R.id.iv_shop_bottom_ad);
        orderBottomAdImage = (ImageView) rootView.findViewById(R.id.iv_order_bottom_ad);

        AppUtils.getScreenHeight(getActivity());
        int screenWidth = AppUtils.getScreenWidth(getActivity());
        // The same formula as the lazy recompute in the scroll code, so both places produce
        // identical heights for the same screen width.
        topAdHeight = (screenWidth * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
        bottomAdHeight = (screenWidth * 5 / 16) + AppUtils.dip2px(getActivity(), 10);

        // All eight banner containers are forced to full screen width and to the shared top or
        // bottom height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) workTopAd.getLayoutParams();
        lp.width = screenWidth;
        lp.height = topAdHeight;
        workTopAd.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) workBottomAd.getLayoutParams();
        lp2.width = screenWidth;
        lp2.height = bottomAdHeight;
        workBottomAd.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) masterTopAd.getLayoutParams();
        lp3.width = screenWidth;
        lp3.height = topAdHeight;
        masterTopAd.setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) masterBottomAd.getLayoutParams();
        lp4.width = screenWidth;
        lp4.height = bottomAdHeight;
        masterBottomAd.setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) orderTopAd.getLayoutParams();
        lp5.width = screenWidth;
        lp5.height = topAdHeight;
        orderTopAd.setLayoutParams(lp5);

        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) orderBottomAd.getLayoutParams();
        lp6.width = screenWidth;
        lp6.height = bottomAdHeight;
        orderBottomAd.setLayoutParams(lp6);

        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) shopTopAd.getLayoutParams();
        lp7.width = screenWidth;
        lp7.height = topAdHeight;
        shopTopAd.setLayoutParams(lp7);

        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) shopBottomAd.getLayoutParams();
        lp8.width = screenWidth;
        // The shop bottom banner alone is 10dp shorter, which leaves exactly screenWidth*5/16.
        lp8.height = bottomAdHeight - AppUtils.dip2px(getActivity(), 10);
        shopBottomAd.setLayoutParams(lp8);


        // 初始化页面选中状态
        selectTab(0);

        // 初始化城市码
        cityCode = ((MainActivity) getActivity()).getCurrentCityCode();
    }

    /**
     * Sizes the header to the screen width at a 720:310 aspect ratio. Example: width 1080 gives
     * 1080*310/720 = 465 px. Multiplying before the integer division keeps the fraction from being
     * lost.
     */
    private void initHeader(View rootView) {
        headerView = rootView.findViewById(R.id.rl_header);
        int screenWidth = AppUtils.getScreenWidth(getActivity());
        int imageMaxWidth = 720;
        int imageHeight = 310;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth * imageHeight / imageMaxWidth;
        headerView.setLayoutParams(lp);

        topAdPager = (MyViewPager) rootView.findViewById(R.id.pager_top_ad);
    }

    /**
     * Rebuilds the top carousel from the given ads. It creates one ImageView per ad, a pager
     * adapter that wraps around when looping, one dot per ad and a page listener that moves the
     * selected dot. An empty list hides the whole block. The list must not be null, since size()
     * is called on it first.
     */
    private void showTopAds(final ArrayList<AdInfo> ads) {
        RelativeLayout topAdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top_ad);
        if (topAdPager == null) {
            topAdPager = (MyViewPager) rootView.findViewById(R.id.pager_top_ad);
        }
        topAdDotContainer = (LinearLayout) rootView.findViewById(R.id.ll_dot);
        if (ads.size() > 0) {
            topAdLooping = true;
            topAdLayout.setVisibility(View.VISIBLE);
            topAdViews.clear();
            for (int i = 0; i < ads.size(); i++) {
                // Each page's click listener reads its ad through a captured index, so it keeps
                // pointing at the same ad however often the view is reused. The image URL is the
                // token from ApiConfig followed by the ad's image path.
                ImageView imageAd = new ImageView(App.getContext());
                imageAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ImageLoaderHelper.displayImage(imageAd, ApiConfig.getToken() + ads.get(i).getImagePath());
                imageAd.setTag(ads.get(i));
                final int position = i;
                imageAd.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.handleAdLink(getActivity(), ads.get(position).getLink());
                    }
                });
                imageAd.setScaleType(ImageView.ScaleType.CENTER_CROP);
                topAdViews.add(imageAd);
            }
            // One ad turns looping off, so the pager holds a single fixed page. With two ads the
            // views are built twice. ViewPager keeps a page on each side of the current one, and
            // with only two views both neighbours would be the same View, which can sit in only
            // one parent at a time. Four views give distinct neighbours.
            if (ads.size() == 1) {
                topAdLooping = false;
            } else if (ads.size() == 2) {
                // 只有两个广告时再复制一份
                for (int i = 0; i < ads.size(); i++) {
                    ImageView imageAd = new ImageView(App.getContext());
                    imageAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ImageLoaderHelper.displayImage(imageAd, ApiConfig.getToken() + ads.get(i).getImagePath());
                    imageAd.setTag(ads.get(i));
                    final int position = i;
                    imageAd.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.handleAdLink(getActivity(), ads.get(position).getLink());
                        }
                    });
                    imageAd.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    topAdViews.add(imageAd);
                }
            }

            // When looping, the page count is 100 times the view count so the user can swipe for a
            // long time in either direction; 3 views give 300 pages.
            topAdPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return topAdLooping ? topAdViews.size() * 100 : topAdViews.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                // destroyItem is left empty. Views stay in the container until instantiateItem
                // needs them again and first detaches them from their current parent.
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {

                }

                // Maps a pager position to a view by modulo. Example: with 4 views, position 202
                // gives 202 % 4 = 2. The sign fix matters only for a negative position, where
                // Java's % is negative: -1 % 4 is -1, corrected to 3.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // 取得模MAX后的position，以实现重复显示
                    int repeatPosition = position % topAdViews.size();
                    // 负数取模后补正
                    repeatPosition = repeatPosition < 0 ? repeatPosition + topAdViews.size() : repeatPosition;
                    View v = topAdViews.get(repeatPosition);
                    ViewParent p = v.getParent();
                    if (p != null) {
                        ViewGroup vg = (ViewGroup) p;
                        vg.removeView(v);
                    }
                    container.addView(v);
                    return v;
                }
            });

            // Starting at size*50, the middle of the size*100 range, leaves about 50 rounds of
            // pages on each side. Example: 3 views start at page 150, and 150 % 3 = 0 shows the
            // first ad.
            if (topAdLooping) {
                topAdPager.setCurrentItem(topAdViews.size() * 50);
            }

            // 显示viewpager指示器
            topAdDotContainer.removeAllViews();
            topAdDots.clear();
            // Dots are built per real ad, not per page view, so two ads give two dots even though
            // four views exist. The first dot starts selected and has no left margin; the rest are
            // 8dp squares with a 5dp gap.
            for (int i = 0; i < ads.size(); i++) {
                ImageView dot = new ImageView(App.getContext());
                if (i == 0) {
                    dot.setImageResource(R.drawable.boss_pager_dot);
                    dot.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dip2px(App.getContext(), 8), AppUtils.dip2px(App.getContext(), 8)));
                    dot.setSelected(true);
                } else {
                    dot.setImageResource(R.drawable.boss_pager_dot);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(App.getContext(), 8), AppUtils.dip2px(App.getContext(), 8));
                    lp.setMargins(AppUtils.dip2px(App.getContext(), 5), 0, 0, 0);
                    dot.setLayoutParams(lp);
                }
                topAdDots.add(dot);
                topAdDotContainer.addView(dot);
            }
            // The dot row is made visible only for more than one ad. With a single ad this code
            // leaves it as the layout set it.
            if (ads.size() > 1) {
                topAdDotContainer.setVisibility(View.VISIBLE);
            }

            topAdPager.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Selects the dot for pos % ads.size(). This also holds in the duplicated two-ad
                // case: view index pos % 4 holds ad (pos % 4) % 2, which equals pos % 2. Example:
                // page 203 shows view 3, a copy of ad 1, and dot 1 is selected.
                @Override
                public void onPageSelected(int pos) {
                    for (int i = 0; i < topAdDots.size(); i++) {
                        if (pos % ads.size() == i) {
                            topAdDots.get(i).setSelected(true);
                        } else {
                            topAdDots.get(i).setSelected(false);
                        }
                    }
                }

                // Idle and dragging states are forwarded to onAdScrollIdle and onAdScrollDragging;
                // settling is ignored.
                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            onAdScrollIdle();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            onAdScrollDragging();
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });

            // Called once after setup so the activity hears of an idle carousel even before any
            // user scroll.
            onAdScrollIdle();

        } else {
            topAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from both pagers' idle state, after each pager is built and from updateViewState.
     * While either pager loops and the fragment is attached, it calls
     * MainActivity.scheduleRefresh. It does nothing only when both flags are false, which happens
     * when each pager was last given exactly one ad.
     */
    public void onAdScrollIdle() {
        if (topAdLooping || textAdLooping) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.scheduleRefresh();
            }
        }
    }

    /**
     * Called when either pager starts a drag and from onVisible. It calls MainActivity.sendRefresh
     * when attached and does nothing when the fragment is detached.
     */
    public void onAdScrollDragging() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.sendRefresh();
        }
    }

    /**
     * Advances the carousel by one page. It acts only when looping, when an adapter with pages
     * exists and when dots were built. At the last page (count - 1) it jumps back to page 0
     * instead of running past the end. Example: 3 views give 300 pages, and page 299 moves to 0.
     */
    public void scrollTopAdNext() {
        if (topAdLooping && topAdPager != null && topAdPager.getAdapter() != null && topAdPager.getAdapter().getCount() > 0
                && topAdDots != null && topAdDots.size() > 0) {
            if (topAdPager.getCurrentItem() == topAdPager.getAdapter().getCount() - 1) {
                topAdPager.setCurrentItem(0);
            } else {
                topAdPager.setCurrentItem(topAdPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Mirrors showTopAds for the text ticker. It inflates one row per ad showing the title,
     * duplicates the rows when there are exactly two, and installs a looping adapter with the same
     * idle and drag forwarding. It has no dots and no page-selection handling. It needs an
     * attached activity for the inflater.
     */
    private void showTextAds(final ArrayList<AdInfo> ads) {
        textAdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_text_ad);
        if (textAdPager == null) {
            textAdPager = (DirectionalViewPager) rootView.findViewById(R.id.pager_text_ad);
        }
        if (ads.size() > 0) {
            textAdLooping = true;
            textAdLayout.setVisibility(View.VISIBLE);
            textAdViews.clear();
            for (int i = 0; i < ads.size(); i++) {
                // Rows are inflated with a null parent, so the pager container becomes their
                // parent only in instantiateItem.
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_pager_text_ad, null);
                TextView pagerText = (TextView) v.findViewById(R.id.tv_content);
                pagerText.setText(ads.get(i).getTitle());
                pagerText.setTag(ads.get(i));
                final int position = i;
                pagerText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.handleAdLink(getActivity(), ads.get(position).getLink());
                    }
                });
                ImageView iv_new = (ImageView) v.findViewById(R.id.iv_tip_new);

                textAdViews.add(v);
            }
            // Same two-ad duplication as the image carousel, for the same reason about
            // neighbouring pages.
            if (ads.size() == 1) {
                textAdLooping = false;
            } else if (ads.size() == 2) {
                for (int i = 0; i < ads.size(); i++) {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.item_pager_text_ad, null);
                    TextView pagerText = (TextView) v.findViewById(R.id.tv_content);
                    pagerText.setText(ads.get(i).getTitle());
                    pagerText.setTag(ads.get(i));
                    final int position = i;
                    pagerText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.handleAdLink(getActivity(), ads.get(position).getLink());
                        }
                    });
                    ImageView iv_new = (ImageView) v.findViewById(R.id.iv_tip_new);

                    textAdViews.add(v);
                }
            }
            // Page count and position mapping match the image carousel: size*100 pages when
            // looping, then modulo into textAdViews with the same negative fix.
            textAdPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return textAdLooping ? textAdViews.size() * 100 : textAdViews.size();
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
                    // 取得模MAX后的position，以实现重复显示
                    int repeatPosition = position % textAdViews.size();
                    // 负数取模后补正
                    repeatPosition = repeatPosition < 0 ? repeatPosition + textAdViews.size() : repeatPosition;
                    View v = textAdViews.get(repeatPosition);
                    ViewParent p = v.getParent();
                    if (p != null) {
                        ViewGroup vg = (ViewGroup) p;
                        vg.removeView(v);
                    }
                    container.addView(v);
                    return v;
                }
            });

            // Starts mid-range like the carousel; when not looping the pager stays at page 0.
            if (textAdLooping) {
                textAdPager.setCurrentItem(textAdViews.size() * 50);
            }
            textAdPager.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            onAdScrollIdle();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            onAdScrollDragging();
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });
            // Reported as idle once after setup, as for the carousel.
            onAdScrollIdle();
        } else {
            textAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the ticker one page, wrapping from the last page to 0, only when looping and the
     * adapter has pages. Unlike scrollTopAdNext it does not check any dot list.
     */
    public void scrollTextAdNext() {
        if (textAdLooping && textAdPager != null && textAdPager.getAdapter() != null && textAdPager.getAdapter().getCount() > 0) {
            if (textAdPager.getCurrentItem() == textAdPager.getAdapter().getCount() - 1) {
                textAdPager.setCurrentItem(0);
            } else {
                textAdPager.setCurrentItem(textAdPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Reconciles the view with state kept across reattachments. onAdScrollIdle runs first.
     * MainActivity's top bar is then animated only if its visibility disagrees with topPanelShown,
     * so a matching bar is not animated again. Finally, a deferred request from lazyLoad takes
     * priority, loading once and clearing the flag.
     */
    public void updateViewState() {
        onAdScrollIdle();
        if (topPanelShown) {
            if (getActivity() != null) {
                MainActivity a = (MainActivity) getActivity();
                if (a.topBar.getVisibility() != View.VISIBLE) {
                    a.animateTopBar(true);
                }
            }
        } else {
            if (getActivity() != null) {
                MainActivity a = (MainActivity) getActivity();
                if (a.topBar.getVisibility() == View.VISIBLE) {
                    a.animateTopBar(false);
                }
            }
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            loadHomepageData();
        } else {
            // dataLoaded starts false, so creating the view makes the first load for the
            // activity's city; a failed or unattached load leaves it false for the next try.
            if (!dataLoaded) {
                loadHomepageData();
            }
        }
    }

    /**
     * Calls onAdScrollDragging, so becoming visible has the same effect as the user starting to
     * drag an ad pager: a call to MainActivity.sendRefresh.
     */
    @Override
    public void onVisible() {
        onAdScrollDragging();
    }

    /**
     * Dispatches every click registered in initViews by view id. The four find buttons and the
     * four "more" rows open the matching search screen, passing the activity's province, city and
     * district codes as the "first", "second" and "third" extras. The top tabs scroll the content,
     * and the menu tab opens the popup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_find_work) {
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindWorkActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        } else if (v.getId() == R.id.rl_find_master) {
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindMasterActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        } else if (v.getId() == R.id.rl_find_materials) {
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindShopActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        } else if (v.getId() == R.id.rl_find_order) {
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindOrderActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        }

        else if (v.getId() == R.id.rl_top_tab_find_work) {
            // Scroll calls are posted to the content view, so they run on a later turn of the UI
            // thread rather than inside the click. Scrolling to 0 lets the scroll callback select
            // tab 0.
            contentScroll.post(new Runnable() {
                @Override
                public void run() {
                    contentScroll.scrollTo(0, 0);
                }
            });
        } else if (v.getId() == R.id.rl_top_tab_find_renovation) {
            // Scrolls one pixel past the end of the work section. That is the first total the
            // scroll callback compares against, so the callback lands in the range for tab 1.
            // Heights still at 0 are recomputed first.
            contentScroll.post(new Runnable() {
                @Override
                public void run() {
                    if (topAdHeight == 0) {
                        topAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                    }
                    if (bottomAdHeight == 0) {
                        bottomAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                    }
                    int topAdH = topAdHeight; // 置顶广告的高
                    int listAdH = bottomAdHeight; // 列表内广告的高
                    int moreH = AppUtils.dip2px(getActivity(), 35); // 更多按钮的高


                    int workScrollHeight = 0; // 滚动到装修列表上缘

                    if (workTopAd.getVisibility() == View.VISIBLE) {
                        workScrollHeight += topAdH;
                    }
                    workScrollHeight += workListHeight;
                    if (workMoreLayout.getVisibility() == View.VISIBLE) {
                        workScrollHeight += moreH;
                    }
                    if (workBottomAd.getVisibility() == View.VISIBLE) {
                        workScrollHeight += listAdH;
                    }
                    contentScroll.scrollTo(0, workScrollHeight + 1);
                }
            });
        } else if (v.getId() == R.id.rl_top_tab_find_order) {
            // Scrolls to the end of the work and master sections plus one pixel, where the scroll
            // callback selects tab 2 (tabOrder). Example: work 1372 and master 1500 give
            // scrollTo(0, 2873).
            contentScroll.post(new Runnable() {
                @Override
                public void run() {
                    if (topAdHeight == 0) {
                        topAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                    }
                    if (bottomAdHeight == 0) {
                        bottomAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                    }
                    int topAdH = topAdHeight; // 置顶广告的高
                    int listAdH = bottomAdHeight; // 列表内广告的高
                    int moreH = AppUtils.dip2px(getActivity(), 35); // 更多按钮的高


                    int shopScrollHeight = 0; // 滚动到订单列表上缘

                    if (workTopAd.getVisibility() == View.VISIBLE) {
                        shopScrollHeight += topAdH;
                    }
                    shopScrollHeight += workListHeight;
                    if (workMoreLayout.getVisibility() == View.VISIBLE) {
                        shopScrollHeight += moreH;
                    }
                    if (workBottomAd.getVisibility() == View.VISIBLE) {
                        shopScrollHeight += listAdH;
                    }
                    if (masterTopAd.getVisibility() == View.VISIBLE) {
                        shopScrollHeight += topAdH;
                    }
                    shopScrollHeight += masterListHeight;
                    if (masterMoreLayout.getVisibility() == View.VISIBLE) {
                        shopScrollHeight += moreH;
                    }
                    if (masterBottomAd.getVisibility() == View.VISIBLE) {
                        shopScrollHeight += listAdH;
                    }
                    contentScroll.scrollTo(0, shopScrollHeight + 1);
                }
            });
        } else if (v.getId() == R.id.rl_top_tab_find_materials) {
            // Scrolls past the work, master and order sections, where the scroll callback selects
            // tab 3 (tabMaterials). This sum repeats the callback's third total term for term, so
            // the two stay in step only if both are edited together.
            contentScroll.post(new Runnable() {
                @Override
                public void run() {
                    if (topAdHeight == 0) {
                        topAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                    }
                    if (bottomAdHeight == 0) {
                        bottomAdHeight = (AppUtils.getScreenWidth(getActivity()) * 5 / 16) + AppUtils.dip2px(getActivity(), 10);
                    }
                    int topAdH = topAdHeight; // 置顶广告的高
                    int listAdH = bottomAdHeight; // 列表内广告的高
                    int moreH = AppUtils.dip2px(getActivity(), 35); // 更多按钮的高


                    int masterScrollHeight = 0; // 滚动到商家列表上缘

                    if (workTopAd.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += topAdH;
                    }
                    masterScrollHeight += workListHeight;
                    if (workMoreLayout.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += moreH;
                    }
                    if (workBottomAd.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += listAdH;
                    }
                    if (masterTopAd.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += topAdH;
                    }
                    masterScrollHeight += masterListHeight;
                    if (masterMoreLayout.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += moreH;
                    }
                    if (masterBottomAd.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += listAdH;
                    }
                    if (orderTopAd.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += topAdH;
                    }
                    masterScrollHeight += orderListHeight;
                    if (orderMoreLayout.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += moreH;
                    }
                    if (orderBottomAd.getVisibility() == View.VISIBLE) {
                        masterScrollHeight += listAdH;
                    }
                    contentScroll.scrollTo(0, masterScrollHeight + 1);
                }
            });
        }


        else if (v.getId() == R.id.rl_top_tab_menu) {
            // The menu tab passes itself as the popup anchor, and the move-to-top button resets
            // the slide layout and both scroll views.
            showMoreMenu(v);
        } else if (v.getId() == R.id.iv_move_to_top) {
            scrollToTop();

        } else if (v.getId() == R.id.rl_work_more) {
            // 跳转到查询工长界面
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindWorkActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        } else if (v.getId() == R.id.rl_master_more) {
            // 跳转到查询设计界面
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindMasterActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        } else if (v.getId() == R.id.rl_shop_more) {
            // 跳转到查询商家界面
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindShopActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        } else if (v.getId() == R.id.rl_order_more) {
            // 跳转到查询订单界面
            MainActivity a = (MainActivity) getActivity();
            Intent it = new Intent(a, FindOrderActivity.class);
            it.putExtra("first", a.provinceCode);
            it.putExtra("second", a.cityCode);
            it.putExtra("third", a.districtCode);
            a.startActivity(it);
        }
    }

    /**
     * Resets the whole screen: the slide layout is settled with settleBottom, and the top and
     * inner scroll views are moved to 0. Each call is posted to its own view, so all three run in
     * posting order on the UI thread.
     */
    public void scrollToTop() {
        slideLayout.post(new Runnable() {
            @Override
            public void run() {
                slideLayout.settleBottom();
            }
        });
        topScroll.post(new Runnable() {
            @Override
            public void run() {
                topScroll.scrollTo(0, 0);
            }
        });
        contentScroll.post(new Runnable() {
            @Override
            public void run() {
                contentScroll.scrollTo(0, 0);
            }
        });
    }

    /**
     * Marks exactly one top tab as selected. Index 0 is tabWork, 1 tabRenovation, 2 tabOrder and 3
     * tabMaterials. Any other index leaves the current selection unchanged.
     */
    public void selectTab(int index) {
        if (index == 0) {
            tabWork.setSelected(true);
            tabRenovation.setSelected(false);
            tabOrder.setSelected(false);
            tabMaterials.setSelected(false);
        } else if (index == 1) {
            tabWork.setSelected(false);
            tabRenovation.setSelected(true);
            tabOrder.setSelected(false);
            tabMaterials.setSelected(false);
        } else if (index == 2) {
            tabWork.setSelected(false);
            tabRenovation.setSelected(false);
            tabOrder.setSelected(true);
            tabMaterials.setSelected(false);
        } else if (index == 3) {
            tabWork.setSelected(false);
            tabRenovation.setSelected(false);
            tabOrder.setSelected(false);
            tabMaterials.setSelected(true);
        }
    }

    /**
     * Loads at once when the view and activity exist. Otherwise it records pendingRefresh, so the
     * next updateViewState, run from onCreateView, performs the load.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (rootView != null && getActivity() != null) {
            loadHomepageData();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    protected String getPageName() {
        return "HomepageFragment";
    }

    /**
     * Shows the loading overlay and requests all home page content for cityCode in one call. A
     * success without an attached activity, a failure callback and a network error all leave
     * dataLoaded false so updateViewState retries; only a rendered success sets it true. Every
     * outcome hides the overlay. rootView must exist, since showLoading touches loadingLayout.
     */
    public void loadHomepageData() {
        showLoading();
        ApiLoader.getInstance().loadHomePage(
                getActivity(),
                cityCode,
                new NoticeCallback() {
                    @Override
                    public void onNoticeLoaded(
                            ArrayList<WorkItem> works,
                            ArrayList<ProductInfo> masters,
                            ArrayList<CompanyInfo> shops,
                            ArrayList<OrderInfo2> orders,
                            ArrayList<AdInfo> topAds,
                            ArrayList<AdInfo> textAds,
                            ArrayList<AdInfo> secondAds,
                            ArrayList<AdInfo> thirdAds,
                            ArrayList<AdInfo> workTopAds,
                            ArrayList<AdInfo> workBottomAds,
                            ArrayList<AdInfo> masterTopAds,
                            ArrayList<AdInfo> masterBottomAds,
                            ArrayList<AdInfo> shopTopAds,
                            ArrayList<AdInfo> shopBottomAds,
                            ArrayList<AdInfo> orderTopAds,
                            ArrayList<AdInfo> orderBottomAds,
                            String cityName) {
                        hideLoading();
                        // Rendering needs an attached activity, because showTextAds inflates
                        // through it and the later casts to MainActivity rely on it.
                        if (getActivity() != null) {
                            // 显示置顶广告位与文字广告位
                            showTopAds(topAds);
                            showTextAds(textAds);

                            // 显示工长数据
                            workAdapter.setItems(works);
                            workAdapter.notifyDataSetChanged();
                            // The list height is read in a posted runnable on a later turn of the
                            // UI thread, not inline after notifyDataSetChanged. Until it runs, the
                            // scroll math uses the previous height, which is 0 after the first
                            // load.
                            workList.post(new Runnable() {
                                @Override
                                public void run() {
                                    workListHeight = AppUtils.getListViewHeight(workList);
                                }
                            });
                            // The "more" row shows only when the section has items; hiding it also
                            // removes its 35dp from the tab boundaries.
                            if (works.size() > 0) {
                                workMoreLayout.setVisibility(View.VISIBLE);
                                workMoreText.setText(R.string.tips_view_more);
                            } else {
                                workMoreLayout.setVisibility(View.GONE);
                            }

                            // 显示设计数据
                            masterAdapter.setItems(masters);
                            masterAdapter.notifyDataSetChanged();
                            masterList.post(new Runnable() {
                                @Override
                                public void run() {
                                    masterListHeight = AppUtils.getListViewHeight(masterList);
                                }
                            });
                            if (masters.size() > 0) {
                                masterMoreLayout.setVisibility(View.VISIBLE);
                                masterMoreText.setText(R.string.tips_view_more);
                            } else {
                                masterMoreLayout.setVisibility(View.GONE);
                            }

                            // 显示商家数据
                            shopAdapter.setItems(shops);
                            shopAdapter.notifyDataSetChanged();
                            shopList.post(new Runnable() {
                                @Override
                                public void run() {
                                    shopListHeight = AppUtils.getListViewHeight(shopList);
                                }
                            });
                            if (shops.size() > 0) {
                                shopMoreLayout.setVisibility(View.VISIBLE);
                                shopMoreText.setText(R.string.tips_view_more);
                            } else {
                                shopMoreLayout.setVisibility(View.GONE);
                            }


                            // 显示订单数据
                            orderAdapter.setItems(orders);
                            orderAdapter.notifyDataSetChanged();
                            orderList.post(new Runnable() {
                                @Override
                                public void run() {
                                    orderListHeight = AppUtils.getListViewHeight(orderList);
                                }
                            });
                            if (orders.size() > 0) {
                                orderMoreLayout.setVisibility(View.VISIBLE);
                                orderMoreText.setText(R.string.tips_view_more);
                            } else {
                                orderMoreLayout.setVisibility(View.GONE);
                            }

                            // Banners come last, and their visibility also feeds the tab
                            // boundaries. dataLoaded becomes true only after everything above has
                            // been applied.
                            showBannerAds(workTopAds, workBottomAds, masterTopAds, masterBottomAds, shopTopAds, shopBottomAds, orderTopAds, orderBottomAds);
                            dataLoaded = true;
                        } else {
                            // 填写当前未取到数据
                            dataLoaded = false;
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        dataLoaded = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();

                        // Shows the error text after the first colon. Example:
                        // "java.net.UnknownHostException: Unable to resolve host" becomes " Unable
                        // to resolve host", keeping the leading space. Without a colon, indexOf
                        // gives -1 and the whole text is shown; a null message shows nothing.
                        String message = error.getMessage();
                        if (message != null) {
                            ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                        }
                        dataLoaded = false;
                    }
                }
        );
    }

    /**
     * Only stores the code and triggers no reload, so the new city takes effect on the next
     * loadHomepageData call.
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Fills the eight banner slots above and below the four sections. Each slot shows only the
     * first ad of its list and opens that ad's link on tap. A null or empty list hides the slot,
     * which also removes its height from the tab boundaries. Image paths go through
     * FrescoHelper.resolvePath, unlike the carousel's token prefix.
     */
    public void showBannerAds(
            final ArrayList<AdInfo> workTopAds,
            final ArrayList<AdInfo> workBottomAds,
            final ArrayList<AdInfo> masterTopAds,
            final ArrayList<AdInfo> masterBottomAds,
            final ArrayList<AdInfo> shopTopAds,
            final ArrayList<AdInfo> shopBottomAds,
            final ArrayList<AdInfo> orderTopAds,
            final ArrayList<AdInfo> orderBottomAds) {
        if (workTopAds != null && workTopAds.size() > 0) {
            workTopAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(workTopAdImage, FrescoHelper.resolvePath(workTopAds.get(0).getImagePath()));
            // The listener reads index 0 of the captured list at tap time. Each call with a
            // non-empty list replaces the listener, so a tap opens the ad from the latest such
            // call for that slot.
            workTopAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), workTopAds.get(0).getLink());
                }
            });
        } else {
            workTopAd.setVisibility(View.GONE);
        }
        if (workBottomAds != null && workBottomAds.size() > 0) {
            workBottomAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(workBottomAdImage, FrescoHelper.resolvePath(workBottomAds.get(0).getImagePath()));
            workBottomAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), workBottomAds.get(0).getLink());
                }
            });
        } else {
            workBottomAd.setVisibility(View.GONE);
        }



        if (masterTopAds != null && masterTopAds.size() > 0) {
            masterTopAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(masterTopAdImage, FrescoHelper.resolvePath(masterTopAds.get(0).getImagePath()));
            masterTopAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), masterTopAds.get(0).getLink());
                }
            });
        } else {
            masterTopAd.setVisibility(View.GONE);
        }
        if (masterBottomAds != null && masterBottomAds.size() > 0) {
            masterBottomAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(masterBottomAdImage, FrescoHelper.resolvePath(masterBottomAds.get(0).getImagePath()));
            masterBottomAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), masterBottomAds.get(0).getLink());
                }
            });
        } else {
            masterBottomAd.setVisibility(View.GONE);
        }


        if (shopTopAds != null && shopTopAds.size() > 0) {
            shopTopAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(shopTopAdImage, FrescoHelper.resolvePath(shopTopAds.get(0).getImagePath()));
            shopTopAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), shopTopAds.get(0).getLink());
                }
            });
        } else {
            shopTopAd.setVisibility(View.GONE);
        }
        if (shopBottomAds != null && shopBottomAds.size() > 0) {
            shopBottomAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(shopBottomAdImage, FrescoHelper.resolvePath(shopBottomAds.get(0).getImagePath()));
            shopBottomAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), shopBottomAds.get(0).getLink());
                }
            });
        } else {
            shopBottomAd.setVisibility(View.GONE);
        }

        if (orderTopAds != null && orderTopAds.size() > 0) {
            orderTopAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(orderTopAdImage, FrescoHelper.resolvePath(orderTopAds.get(0).getImagePath()));
            orderTopAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), orderTopAds.get(0).getLink());
                }
            });
        } else {
            orderTopAd.setVisibility(View.GONE);
        }
        if (orderBottomAds != null && orderBottomAds.size() > 0) {
            orderBottomAd.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(orderBottomAdImage, FrescoHelper.resolvePath(orderBottomAds.get(0).getImagePath()));
            orderBottomAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleAdLink(getActivity(), orderBottomAds.get(0).getLink());
                }
            });
        } else {
            orderBottomAd.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the popup once and reuses it. Its content holds three rows separated by 1dp dividers:
     * message centre, copy link and share. Each row dismisses the popup before acting.
     */
    private void showMoreMenu(View view) {
        if (menuPopup == null) {
            // 从下方弹出
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (menuContainer == null) {
                menuContainer = (LinearLayout) inflater.inflate(R.layout.popup_menu, null);
                // 消息中心
                LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView iconView = (ImageView) item.findViewById(R.id.iv_icon);
                TextView contentView = (TextView) item.findViewById(R.id.tv_content);
                iconView.setImageResource(R.drawable.boss_icon_tab_msg);
                contentView.setText(R.string.boss_message);
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        // A null or empty user id counts as signed out and opens the login screen
                        // instead of the message centre.
                        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                            // 跳转到登录页
                            Intent it = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(it);
                        } else {
                            // 跳转到消息中心
                            Intent it = new Intent(getActivity(), MessageCenterActivity.class);
                            getActivity().startActivity(it);
                        }
                    }
                });
                menuContainer.addView(item);

                // 分割线
                View v = new View(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.height = AppUtils.dip2px(getActivity(), 1);
                v.setLayoutParams(lp);
                v.setBackgroundResource(R.color.boss_black_text);
                menuContainer.addView(v);

                // 复制链接
                item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_menu, null);
                iconView = (ImageView) item.findViewById(R.id.iv_icon);
                contentView = (TextView) item.findViewById(R.id.tv_content);
                iconView.setImageResource(R.drawable.boss_icon_tab_copy);
                contentView.setText(R.string.boss_copy_link);
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        // Below API 11 only the android.text clipboard exists, so that class is
                        // used there and android.content.ClipboardManager is used otherwise; both
                        // copy ApiConfig.rootUrl. Any exception shows the copy-error toast instead
                        // of the success toast.
                        try {
                            if (Build.VERSION.SDK_INT < 11) {
                                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cm.setText(ApiConfig.rootUrl);
                            } else {
                                android.content.ClipboardManager cm = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cm.setText(ApiConfig.rootUrl);
                            }
                            ToastUtils.showResId(R.string.toast_copy_complete);

                        } catch (Exception e) {
                            ToastUtils.showResId(R.string.toast_copy_error);
                        }
                    }
                });
                menuContainer.addView(item);

                // 分割线
                View v2 = new View(getActivity());
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.height = AppUtils.dip2px(getActivity(), 1);
                v2.setLayoutParams(lp2);
                v2.setBackgroundResource(R.color.boss_black_text);
                menuContainer.addView(v2);

                // 分享给好友
                item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_menu, null);
                iconView = (ImageView) item.findViewById(R.id.iv_icon);
                contentView = (TextView) item.findViewById(R.id.tv_content);
                iconView.setImageResource(R.drawable.boss_icon_tab_share);
                contentView.setText(R.string.boss_share_to_friend);
                // Sharing is left to MainActivity.shareApp, called after the popup is dismissed.
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        ((MainActivity) getActivity()).shareApp();
                    }
                });
                menuContainer.addView(item);

            }
            // The popup is 150dp wide and as tall as its content. It is created only once, so
            // these sizes are not recalculated on later openings.
            menuPopup = new PopupWindow(menuContainer);

            getResources().getDisplayMetrics();
            menuPopup.setWidth(AppUtils.dip2px(getActivity(), 150));
            menuPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // These settings are reapplied on every opening. Focusable plus outside-touchable lets a
        // tap outside close the popup. A background drawable is set because older PopupWindow
        // versions dismiss on an outside touch only when one is present. The popup drops below its
        // anchor, lifted by 15 px.
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.showAsDropDown(view, 0, -15);
        menuPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Shows the overlay at once; hideLoading hides it only after a delay.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay one second (1000 ms) after the call, through a runnable posted to the
     * overlay itself.
     */
    private void hideLoading() {
        loadingLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);

    }
}
