/*
 * Shows the signed-in user's own shop as a list. The list header holds a picture carousel, a
 * product thumbnail grid, shop details and status panels, and the rows below it are paged reviews.
 * onCreateView and lazyLoad read the CompanyInfo from the hosting MyShopActivity and hand it to
 * bindShopData. bindShopData fills the header, checks the favourite state and loads the first page
 * of reviews. Footer pulls then call loadMoreReplies with pageIndex, which the review callbacks
 * advance. setPictures, the pager adapter and the auto-play methods share picViews, dotViews and
 * picLoop, and the casts mean the host must be a MyShopActivity.
 */
package com.altaro.boss.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.BankCallback;
import com.altaro.boss.api.callback.ExistsFlagListener;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.adapter.ShopScoreAdapter;
import com.altaro.boss.ui.adapter.ThumbnailGridAdapter;
import com.altaro.boss.ui.activity.AddShopFirstActivity;
import com.altaro.boss.ui.activity.ImagePreviewActivity;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.MapForRouteActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.ui.activity.ScoreDetailActivity;
import com.altaro.boss.ui.activity.ShopProductActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.MyRatingBar;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * Header-plus-list screen for the owner's shop. It handles its own button clicks and the footer
 * pull that loads more reviews.
 */
public class MyShopFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener
{

	/**
	 * Process-wide single fragment. getInstance creates it on first use, and releaseInstance drops
	 * it so the next getInstance builds a fresh one.
	 */
	private static MyShopFragment instance;

	public static MyShopFragment getInstance()
	{
		if (instance == null)
		{
			instance = new MyShopFragment();
		}
		return instance;
	}

	public static void releaseInstance()
	{
		if (instance != null)
		{
			instance = null;
		}
	}

	/**
	 * Inflated once in initHeader and added as the list header. bindShopData fills most of its
	 * child views.
	 */
	View headerView;
	ListView replyList;
	ShopScoreAdapter replyAdapter;

	MyViewPager picPager;

	MyGridView productGrid;
	ThumbnailGridAdapter productAdapter;

	PullToRefreshView refreshView;

	/**
	 * Pages of the picture carousel, rebuilt on each setPictures call. With two pictures it holds
	 * four views, because each picture gets a copy.
	 */
	ArrayList<View> picViews = new ArrayList<View>();
	/**
	 * One indicator per distinct picture, not per page, so with two pictures there are two dots
	 * but four pages.
	 */
	ArrayList<View> dotViews = new ArrayList<View>();
	LinearLayout dotLayout;
	/**
	 * When true, the adapter reports a hundred times the real page count and startAutoPlay goes
	 * ahead. It is cleared only when there is a single picture.
	 */
	boolean picLoop = true;

	RelativeLayout adLayout;
	MyViewPager adPager;

	/**
	 * Next review page to request. bindShopData resets it to 1, and each callback that receives a
	 * full page increments it.
	 */
	int pageIndex = 1;

	boolean favored = false;

	/**
	 * Holds the id returned by the collected check. A non-zero value is what marks the shop as
	 * favoured.
	 */
	int favStatus = 0;

	CompanyInfo shop;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private View rootView;

	/**
	 * The root view is kept across view re-creation. Both branches call loadShop, so the shop data
	 * is rebound every time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView != null)
		{
			// A view can have only one parent, so the kept root is detached from its old container
			// before the framework attaches it to the new one.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
			{
				parent.removeView(rootView);
			}
			loadShop();
		}
		else
		{
			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			rootView = inflater.inflate(R.layout.fragment_my_shop, container, false);
			initViews(rootView, inflater);
			loadShop();
		}
		return rootView;
	}

	private void initViews(View rootView, LayoutInflater inflater)
	{
		rootView.findViewById(R.id.btn_add).setOnClickListener(this);

		rootView.findViewById(R.id.btn_preview_shop).setOnClickListener(this);

		rootView.findViewById(R.id.btn_preview_shop2).setOnClickListener(this);

		rootView.findViewById(R.id.btn_shop_manage).setOnClickListener(this);

		refreshView = (PullToRefreshView) rootView.findViewById(R.id.ptrv_refresh);

		// Both pulls start disabled. Load-more is enabled only after a review page shows that more
		// may exist.
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		refreshView.setOnFooterRefreshListener(this);

		replyAdapter = new ShopScoreAdapter(getActivity());

		replyList = (ListView) rootView.findViewById(R.id.list_reply);
		// The header is added before setAdapter, because on older platform versions ListView
		// rejects headers added after an adapter is set.
		initHeader(inflater);
		replyList.setAdapter(replyAdapter);
	}

	private void initHeader(LayoutInflater inflater)
	{
		// Inflated without a parent, so the cast below depends on rl_pic sitting inside a
		// LinearLayout within header_shop itself.
		headerView = inflater.inflate(R.layout.header_shop, null);

		picPager = (MyViewPager) headerView.findViewById(R.id.pager_pic);

		RelativeLayout picLayout = (RelativeLayout) headerView.findViewById(R.id.rl_pic);
		int screenWidth = AppUtils.getScreenWidth(getActivity());

		LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) picLayout.getLayoutParams();
		picParams.width = screenWidth;
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 1080
		// * 425 / 640 = 717 (717.19 truncated).
		picParams.height = picParams.width * 425 / 640;
		picLayout.setLayoutParams(picParams);

		replyList.addHeaderView(headerView);
		replyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// 点击头部时没有对应的评论
				if (position < 1)
				{
					return;
				}

				// The header occupies list position 0, so adapter items are offset by one: list
				// position 3 is adapter item 2.
				DisplaySettings item = replyAdapter.getItems().get(position - 1);

				Intent viewScoreDetail = new Intent(getActivity(), ScoreDetailActivity.class);
				viewScoreDetail.putExtra("id", item.getId());
				viewScoreDetail.putExtra("cancontrol", true);
				// The numeric author id is turned into a string by concatenation so it can be
				// compared with the signed-in id. A match sends type 2, anything else sends 1.
				viewScoreDetail.putExtra("type", ("" + item.getUserId()).equals(SignedUrlBuilder.getUserId()) ? 2 : 1);
				startActivity(viewScoreDetail);
			}
		});

		adLayout = (RelativeLayout) headerView.findViewById(R.id.rl_ad);
		adPager = (MyViewPager) headerView.findViewById(R.id.pager_ad);

		int screenWidth2 = AppUtils.getScreenWidth(getActivity());

		RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
		adParams.width = screenWidth2;
		// The ad pager is sized at 5/16 of the screen width: 1080 * 5 / 16 = 337 (337.5
		// truncated).
		adParams.height = screenWidth2 * 5 / 16;
		adPager.setLayoutParams(adParams);

		productGrid = (MyGridView) headerView.findViewById(R.id.grid_product);
		productAdapter = new ThumbnailGridAdapter(getActivity());
		productGrid.setAdapter(productAdapter);

		productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The shop is read at tap time, so the grid shows whatever the latest bindShopData
				// stored. Taps are ignored when there are no goods images.
				if (shop.getGoodsImageList() != null && shop.getGoodsImageList().length > 0)
				{
					ArrayList<PicItem> pics = new ArrayList<PicItem>();
					String links = shop.getGoodsLink();
					// Comma-separated links match the goods images by index. An image without a
					// matching entry keeps an unset link.
					String[] allLinks = new String[] {};
					if (links != null)
					{
						// String.split drops trailing empty strings, so "a,," yields one entry and
						// the images after the first get no link.
						allLinks = links.split(",");
					}

					for (int i = 0; i < shop.getGoodsImageList().length; i++)
					{
						PicItem item = new PicItem();
						item.setUrl(shop.getGoodsImageList()[i]);

						if (allLinks.length > i)
						{
							item.setLink(allLinks[i]);
						}

						pics.add(item);
					}
					Intent viewProduct = new Intent(getActivity(), ShopProductActivity.class);
					viewProduct.putExtra("productpics", pics);
					startActivity(viewProduct);
				}
			}
		});

		headerView.findViewById(R.id.rl_view_all).setOnClickListener(this);
	}

	/**
	 * Called on every load. All status panels are reset first so that one call never leaves a
	 * panel from an earlier state showing.
	 */
	private void bindShopData()
	{
		rootView.findViewById(R.id.rl_tips).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.ll_no_shop).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_shop_is_verify).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_shop_verify_failed).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_shop_closed).setVisibility(View.GONE);

		// An id of -1 means there is no shop. Only the "no shop" panel is shown, and the header
		// is left as it was.
		if (shop.getId() == -1)
		{
			rootView.findViewById(R.id.ll_no_shop).setVisibility(View.VISIBLE);
		}
		else
		{
			// The checked status is compared with ApiConfig constants. The tips bar is hidden only
			// when the checked shop's status equals secondIndex. A check status matching none of
			// the four branches leaves every panel hidden and the tips visible.
			if (shop.getCheckStatus() == ApiConfig.rankThree)// 商家 已审核
			{
				if (shop.getStatus() == ApiConfig.secondIndex)
				{
					rootView.findViewById(R.id.rl_tips).setVisibility(View.GONE);
				}
				else if (shop.getStatus() == ApiConfig.firstIndex)// 已关闭
				{
					rootView.findViewById(R.id.ll_shop_closed).setVisibility(View.VISIBLE);
				}
			}
			else if (shop.getCheckStatus() == ApiConfig.scopeMine)
			{
				rootView.findViewById(R.id.ll_shop_verify_failed).setVisibility(View.VISIBLE);
			}
			else if (shop.getCheckStatus() == ApiConfig.rankOne)
			{
				rootView.findViewById(R.id.ll_shop_verify_failed).setVisibility(View.VISIBLE);
			}
			else if (shop.getCheckStatus() == ApiConfig.shopStatusPending)// 商家 审核中
			{
				rootView.findViewById(R.id.ll_shop_is_verify).setVisibility(View.VISIBLE);
			}

			// 设置顶部图片
			RelativeLayout picLayout = (RelativeLayout) headerView.findViewById(R.id.rl_pic);

			ArrayList<PicItem> picInfos = new ArrayList<PicItem>();

			// The picture order is fixed: the shop main picture first, then the licence picture,
			// then the photos.
			if (shop.getShopMainImageBak() != null && !shop.getShopMainImageBak().equals(""))
			{
				PicItem rabitPic = new PicItem();
				rabitPic.setUrl(shop.getShopMainImageBak());
				rabitPic.setLink(shop.getShopMainLink());
				picInfos.add(rabitPic);
			}

			// The licence picture gets no link, so a tap on it in the carousel does nothing.
			if (shop.getLicenceImageBak() != null && !shop.getLicenceImageBak().equals(""))
			{
				PicItem applicationIdPic = new PicItem();
				applicationIdPic.setUrl(shop.getLicenceImageBak());
				picInfos.add(applicationIdPic);
			}

			if (shop.getPhotos() != null && shop.getPhotos().length > 0)
			{
				// 逗号分隔的值按顺序对应每张图片
				String links = shop.getShopImageLink();
				String[] allLinks = new String[] {};
				if (links != null)
				{
					// As with the goods links, entries are matched to photos by index: photos past
					// the last non-empty link keep no link.
					allLinks = links.split(",");
				}

				for (int i = 0; i < shop.getPhotos().length; i++)
				{
					PicItem item = new PicItem();
					item.setUrl(shop.getPhotos()[i]);

					if (allLinks.length > i)
					{
						item.setLink(allLinks[i]);
					}
					picInfos.add(item);
				}
			}

			// Visibility is decided here and set again inside setPictures. An empty list hides the
			// carousel block entirely.
			if (picInfos.size() > 0)
			{
				picLayout.setVisibility(View.VISIBLE);
				setPictures(picInfos);
			}
			else
			{
				picLayout.setVisibility(View.GONE);
			}

			// 设置底部分段布局
			headerView.findViewById(R.id.ll_report).setVisibility(View.GONE);
			headerView.findViewById(R.id.ll_reply_top).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.rl_new_reply).setVisibility(View.GONE);
			headerView.findViewById(R.id.rl_manage_reply).setVisibility(View.VISIBLE);

			// 设置头部信息

			// 标题
			((TextView) headerView.findViewById(R.id.tv_shop_name)).setText(shop.getShopNameBak());

			// 评分显示
			MyRatingBar ratingBar = (MyRatingBar) headerView.findViewById(R.id.rb_score);
			TextView tvScore = (TextView) headerView.findViewById(R.id.tv_score);
			// The score arrives as a string. A null or empty value shows a zero rating and the
			// text "0.0" rather than parsing an empty string.
			if (shop.getScoreNum() != null && !shop.getScoreNum().equals(""))
			{
				ratingBar.setRating(AppUtils.toFloat(shop.getScoreNum()));
				tvScore.setText(shop.getScoreNum());
			}
			else
			{
				ratingBar.setRating(0);
				tvScore.setText("0.0");
			}
			((TextView) headerView.findViewById(R.id.tv_score_count)).setText(getString(R.string.boss_shop_score_count)
			        .replace("%", shop.getScorePersons() + ""));
			// 显示存在的标记
			if (shop.isVerified())
			{
				headerView.findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
			}
			else
			{
				headerView.findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
			}
			if (shop.isEnterpriseVerified())
			{
				headerView.findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
			}
			else
			{
				headerView.findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
			}
			// Status 0 hides the deposit panel, 1 styles it green and 2 styles it orange. Any
			// other value leaves the panel as the previous bind left it.
			if (shop.getOwner().getDepositStatus() == 0)
			{
				// 未缴纳
				headerView.findViewById(R.id.ll_deposit).setVisibility(View.GONE);
			}
			else if (shop.getOwner().getDepositStatus() == 1)
			{
				// 已缴纳
				headerView.findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
				((ImageView) headerView.findViewById(R.id.iv_deposit))
				        .setImageResource(R.drawable.boss_icon_deposit_green);
				TextView tvDeposit = ((TextView) headerView.findViewById(R.id.tv_deposit));
				tvDeposit.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
				// The formatted amount is followed by the currency-unit string resource.
				tvDeposit.setText(AppUtils.formatMoney(shop.getOwner().getDepositAmount()) + getString(R.string.boss_yuan));
			}
			else if (shop.getOwner().getDepositStatus() == 2)
			{
				// 已缴纳
				headerView.findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
				((ImageView) headerView.findViewById(R.id.iv_deposit))
				        .setImageResource(R.drawable.boss_icon_deposit_orange);
				TextView tvDeposit = ((TextView) headerView.findViewById(R.id.tv_deposit));
				tvDeposit.setTextColor(getResources().getColor(R.color.boss_orange_text2));
				tvDeposit.setText(AppUtils.formatMoney(shop.getOwner().getDepositAmount()) + getString(R.string.boss_yuan));
			}

			// 设置商家地址
			((TextView) headerView.findViewById(R.id.tv_shop_address)).setText(shop.getShopDetailAddrBak());
			headerView.findViewById(R.id.ll_shop_address).setOnClickListener(this);

			((TextView) headerView.findViewById(R.id.tv_shop_tel)).setText(shop.getShopTelBak());
			headerView.findViewById(R.id.ll_shop_tel).setOnClickListener(this);

			((EmojiMTextView) headerView.findViewById(R.id.tv_shop_detail)).setEmojiText(shop.getShopDetailBak());

			TextView tvQuantity = (TextView) headerView.findViewById(R.id.tv_read_num);
			// The read count is shown only when the logged-in user's id equals shop.getUserId(),
			// and only if the read count is not -1.
			if (SignedUrlBuilder.getUserId() != null && SignedUrlBuilder.getUserId().equals(shop.getUserId() + ""))
			{
				if (shop.getReadTimes() != -1)
				{
					tvQuantity.setVisibility(View.VISIBLE);
					tvQuantity.setText(getString(R.string.tips_read_num2) + shop.getReadTimes());
				}
				else
				{
					tvQuantity.setVisibility(View.GONE);
				}
			}
			else
			{
				tvQuantity.setVisibility(View.GONE);
			}

			headerView.findViewById(R.id.btn_manage_reply).setOnClickListener(this);

			headerView.findViewById(R.id.rl_fav).setOnClickListener(this);

			headerView.findViewById(R.id.btn_goto_report).setOnClickListener(this);
			headerView.findViewById(R.id.btn_goto_publish).setOnClickListener(this);

			// The favourite icon is refreshed only for a signed-in user. Otherwise it keeps its
			// current drawable.
			if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals(""))
			{
				checkFavor(shop.getId());
			}

			// 加载评论数据
			pageIndex = 1;// 恢复分页初始值
			// The first page always asks for 10 items, the same size onFooterRefresh uses, so the
			// full-page test in both callbacks agrees.
			loadReplies(pageIndex, 10);

			// 加载商品数据
			ArrayList<String> urls = new ArrayList<String>();
			if (shop.getGoodsImageList() != null)
			{
				for (int i = 0; i < shop.getGoodsImageList().length; i++)
				{
					urls.add(shop.getGoodsImageList()[i]);
				}
			}

			// An empty list hides the product section through setProducts.
			setProducts(urls);
		}

	}

	/**
	 * A null or empty list hides the product section. Otherwise the adapter gets the image URLs
	 * and redraws.
	 */
	public void setProducts(ArrayList<String> pictures)
	{
		if (pictures != null && pictures.size() > 0)
		{
			headerView.findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
			productAdapter.setItems(pictures);
			productAdapter.notifyDataSetChanged();
		}
		else
		{
			headerView.findViewById(R.id.ll_product).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one ImageView per picture, each showing the token-prefixed URL. Taps open the
	 * picture's link unless it is null or "0". A looping adapter, the dot indicator and the page
	 * listener are then attached.
	 */
	private void setPictures(final ArrayList<PicItem> pictures)
	{
		RelativeLayout picLayout = (RelativeLayout) headerView.findViewById(R.id.rl_pic);
		picPager = (MyViewPager) headerView.findViewById(R.id.pager_pic);
		dotLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);
		if (pictures.size() > 0)
		{
			picLoop = true;
			picLayout.setVisibility(View.VISIBLE);
			// Clearing first keeps pages from an earlier bind out of the new adapter.
			picViews.clear();
			for (int i = 0; i < pictures.size(); i++)
			{
				ImageView itemImage = new ImageView(App.getContext());
				itemImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				        LinearLayout.LayoutParams.MATCH_PARENT));

				ImageLoaderHelper.displayImage(itemImage, ApiConfig.getToken()
				        + pictures.get(i).getUrl());

				itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				final int index = i;
				itemImage.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// A null link or "0" means the picture has no link, so the tap does
						// nothing.
						if (pictures.get(index).getLink() != null
						        && !pictures.get(index).getLink().equals("0"))
						{
							AppUtils.openLink(getActivity(), pictures.get(index).getLink());
						}
					}
				});
				picViews.add(itemImage);
			}
			// One picture turns looping off, so the pager has one page and auto-play does not
			// start. Two pictures get a second set of views, appended in the same order.
			if (pictures.size() == 1)
			{
				picLoop = false;
			}
			else if (pictures.size() == 2)
			{
				// 只有两张时再添加一份图片
				for (int i = 0; i < pictures.size(); i++)
				{
					// The copies open the preview screen with the whole list and their index
					// instead of following the picture link. With two pictures, a tap on page 2 or
					// 3 behaves differently from a tap on page 0 or 1.
					ImageView itemImage = new ImageView(App.getContext());
					itemImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					        LinearLayout.LayoutParams.MATCH_PARENT));

					ImageLoaderHelper.displayImage(itemImage, ApiConfig.getToken()
					        + pictures.get(i).getUrl());

					itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

					final int index = i;
					itemImage.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent viewImages = new Intent(getActivity(), ImagePreviewActivity.class);
							viewImages.putExtra("pic", pictures);
							viewImages.putExtra("position", index);
							startActivity(viewImages);

						}
					});
					picViews.add(itemImage);

				}
			}
			picPager.setAdapter(new PagerAdapter()
			{

				@Override
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}

				@Override
				public int getCount()
				{
					// Looping multiplies the count: three pictures give 300 pages, so swiping
					// rarely reaches either end.
					return picLoop ? picViews.size() * 100 : picViews.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object)
				{
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position)
				{
					// Many pages map to the same view: with three views, position 151 shows view
					// 1.
					int i = position % picViews.size();

					if (i < 0)
					{
						i = i + picViews.size();
					}

					View addView = picViews.get(i);

					// 如果有父View，先移除
					ViewParent parent = addView.getParent();
					// destroyItem leaves views attached, so a view reused at a new position is
					// first removed from wherever it still sits. Adding a view that already has a
					// parent would throw.
					if (parent != null)
					{
						ViewGroup vp = (ViewGroup) parent;
						vp.removeView(addView);
					}

					container.addView(addView);

					return addView;
				}

			});

			if (picLoop)
			{
				// Starting in the middle lets the user swipe both ways. Three views start at 150
				// (150 % 3 = 0), and two pictures with four views start at 200 (200 % 4 = 0), so
				// the first picture shows.
				picPager.setCurrentItem(picViews.size() * 50);
			}

			dotLayout.removeAllViews();
			dotViews.clear();
			// The first dot starts selected. Every other dot gets a 5dp left margin, and all dots
			// are 8dp square.
			for (int i = 0; i < pictures.size(); i++)
			{
				ImageView imageView = new ImageView(App.getContext());
				if (i == 0)
				{
					imageView.setImageResource(R.drawable.boss_pager_dot);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dip2px(App.getContext(), 8.0F),
					        AppUtils.dip2px(App.getContext(), 8.0F)));
					imageView.setSelected(true);
				}
				else
				{
					imageView.setImageResource(R.drawable.boss_pager_dot);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dip2px(App.getContext(), 8.0F),
					        AppUtils.dip2px(App.getContext(), 8.0F));
					params.setMargins(AppUtils.dip2px(App.getContext(), 5.0F), 0, 0, 0);
					imageView.setLayoutParams(params);
				}
				dotViews.add(imageView);
				dotLayout.addView(imageView);
			}

			// With one picture the dot row keeps its layout-defined visibility.
			if (pictures.size() > 1)
			{
				dotLayout.setVisibility(View.VISIBLE);
			}
			picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageSelected(int position)
				{
					for (int i = 0; i < dotViews.size(); i++)
					{
						// Dots use the picture count, not the view count. With two pictures,
						// position 203 selects dot 203 % 2 = 1, and view 203 % 4 = 3 is the copy
						// of picture 1, so dot and image agree.
						if ((position % pictures.size()) == i)
						{
							dotViews.get(i).setSelected(true);
						}
						else
						{
							dotViews.get(i).setSelected(false);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{
					// The states match ViewPager's idle (0), dragging (1) and settling (2)
					// constants.
					switch (arg0)
					{
					case 0:
						// 滚动闲置时,启用自动播放
						startAutoPlay();
						break;
					case 1:
						// 滚动时,禁止自动播放
						stopAutoPlay();
						break;
					case 2: // 界面切换

						break;
					}
				}
			});

			startAutoPlay();
		}
		else
		{
			picLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when looping is off or the fragment is detached (null activity). Otherwise it
	 * calls postDelayedRefresh on the host activity.
	 */
	public void startAutoPlay()
	{
		if (picLoop)
		{
			MyShopActivity activity = (MyShopActivity) getActivity();
			if (activity != null)
			{
				activity.postDelayedRefresh();
			}
		}
	}

	/**
	 * Unlike startAutoPlay, this does not check picLoop. It only needs an attached activity, on
	 * which it calls postScoreRefresh.
	 */
	public void stopAutoPlay()
	{
		MyShopActivity activity = (MyShopActivity) getActivity();
		if (activity != null)
		{
			activity.postScoreRefresh();
		}
	}

	/**
	 * Advances one page and wraps from the last page to 0: with a count of 300, page 299 goes to
	 * 0. It does nothing until an adapter with pages and at least one dot exist.
	 */
	public void nextPicture()
	{
		if (picPager != null && picPager.getAdapter() != null && picPager.getAdapter().getCount() > 0
		        && dotViews != null
		        && dotViews.size() > 0)
		{
			if (picPager.getCurrentItem() == picPager.getAdapter().getCount() - 1)
			{
				picPager.setCurrentItem(0);
			}
			else
			{
				picPager.setCurrentItem(picPager.getCurrentItem() + 1);
			}
		}
	}

	/**
	 * A null shop from the activity leaves the views untouched. A host that is not a
	 * MyShopActivity makes the cast throw.
	 */
	public void loadShop()
	{
		shop = ((MyShopActivity) getActivity()).getShop();
		if (shop != null)
		{
			bindShopData();
		}
	}

	@Override
	public void onVisible()
	{
		stopAutoPlay();
	}

	boolean firstShow = true;

	/**
	 * Rebinds from the activity only after the view exists, because bindShopData reads views
	 * through rootView and headerView.
	 */
	@Override
	public void lazyLoad()
	{
		super.lazyLoad();
		if (rootView != null && getActivity() != null)
		{
			shop = ((MyShopActivity) getActivity()).getShop();
			bindShopData();
		}
	}

	@Override
	protected String getPageName()
	{
		return "MyShopFragment";
	}

	/**
	 * Dispatches on the clicked view id. Both preview buttons only hide the tips bar, and the
	 * telephone entry sends signed-out users to the login screen instead of dialling.
	 */
	@Override
	public void onClick(View arg0)
	{
		if (arg0.getId() == R.id.btn_add)
		{
			startActivity(new Intent(getActivity(), AddShopFirstActivity.class));
		}
		else if (arg0.getId() == R.id.btn_preview_shop)
		{
			rootView.findViewById(R.id.rl_tips).setVisibility(View.GONE);
		}
		else if (arg0.getId() == R.id.btn_preview_shop2)
		{
			rootView.findViewById(R.id.rl_tips).setVisibility(View.GONE);
		}
		else if (arg0.getId() == R.id.btn_shop_manage)
		{
			((MyShopActivity) getActivity()).showShopManageTab();
		}
		else if (arg0.getId() == R.id.ll_shop_address)
		{
			Intent viewLoc = new Intent(getActivity(), MapForRouteActivity.class);
			viewLoc.putExtra("addr", shop.getShopAddrBak());
			viewLoc.putExtra("detailaddr", shop.getShopDetailAddrBak());
			// Map coordinates are passed only when latBak and lngBak are both non-empty.
			if (shop.getLatBak() != null && !shop.getLatBak().equals("")
			        && shop.getLngBak() != null && !shop.getLngBak().equals(""))
			{
				viewLoc.putExtra("loc", new LatLng(AppUtils.toDouble(shop.getLatBak()), AppUtils
				        .toDouble(shop.getLngBak())));
			}
			startActivity(viewLoc);
		}
		else if (arg0.getId() == R.id.ll_shop_tel)
		{
			if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals(""))
			{
				AppUtils.callPhone(getActivity(), shop.getShopTelBak(), true);
			}
			else
			{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
		else if (arg0.getId() == R.id.btn_manage_reply)
		{
			((MyShopActivity) getActivity()).showScoreTab(false);
		}
	}

	/**
	 * Asks the server whether this shop is collected. The callback stores the returned id, sets
	 * favored from whether it is non-zero, and swaps the favourite icon to match.
	 */
	public void checkFavor(int articleId)
	{
		BossApi3.getInstance().checkShopCollected(getActivity(), articleId, new ExistsFlagListener()
		{

			@Override
			public void onFlagLoaded(int favoId, String json)
			{
				favStatus = favoId;

				if (favoId != 0)
				{
					favored = true;
					((ImageView) headerView.findViewById(R.id.iv_fav))
					        .setImageResource(R.drawable.boss_icon_fav_yes);
				}
				else
				{
					favored = false;
					((ImageView) headerView.findViewById(R.id.iv_fav))
					        .setImageResource(R.drawable.boss_icon_fav2);
				}
			}

			@Override
			public void onFailure(String reason)
			{
				handleRequestFailed(0);
				ToastUtils.showText(reason);
			}
		}, createErrorListener());
	}

	/**
	 * 加载评论
	 */
	private void loadReplies(int pageIndex, final int pageSize)
	{

		// Load-more is switched off before the request, so no footer pull can start until this
		// page's size is known.
		dismissLoading();

		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);

		BossApi.getInstance().getShopReviewList(getActivity(), shop.getId(), pageIndex, pageSize,
		        new BankCallback()
		        {
			        @Override
			        public void onBanksLoaded(ArrayList<DisplaySettings> banks, String json)
			        {
				        handleRequestFailed(0);

				        replyAdapter.setItems(banks);
				        replyAdapter.notifyDataSetChanged();

				        if (banks.size() >= pageSize)
				        {
					        // The qualified name is needed because the pageIndex parameter shadows
					        // the field.
					        MyShopFragment.this.pageIndex++;
					        refreshView.setEnablePullLoadMoreDataStatus(true);
				        }
				        else
				        {
					        refreshView.setEnablePullLoadMoreDataStatus(false);
				        }

				        stopRefresh();
			        }

			        @Override
			        public void onFailure(String erroInfo)
			        {
				        handleRequestFailed(0);
				        ToastUtils.showText(erroInfo);
				        stopRefresh();
			        }
		        }, new Response.ErrorListener()
		        {
			        @Override
			        public void onErrorResponse(VolleyError arg0)
			        {
				        handleRequestFailed(0);
				        // Shows the error text after the first colon. Without a colon indexOf
				        // returns -1, so the whole message is shown, and "Error: timeout" shows "
				        // timeout" with its leading space.
				        ToastUtils.showText(arg0.getMessage().substring(arg0.getMessage()
				                .indexOf(":") + 1));
				        stopRefresh();
			        }
		        });
	}

	/**
	 * 加载更多评论
	 */
	private void loadMoreReplies(int pageIndex, final int pageSize)
	{

		BossApi.getInstance().getShopReviewList(getActivity(), shop.getId(), pageIndex, pageSize,
		        new BankCallback()
		        {
			        @Override
			        public void onBanksLoaded(ArrayList<DisplaySettings> banks, String json)
			        {
				        handleRequestFailed(0);

				        replyAdapter.mergeItems(banks);
				        replyAdapter.notifyDataSetChanged();

				        // After a merge, unless the field is still 1, the list scrolls down 600
				        // pixels over one second, starting 1.3 seconds later, so the new rows come
				        // into view.
				        if (MyShopFragment.this.pageIndex != 1)
				        {
					        replyList.postDelayed(new Runnable()
					        {
						        @Override
						        public void run()
						        {
							        replyList.smoothScrollBy(600, 1000);
						        }
					        }, 1300);
				        }
				        if (banks.size() >= pageSize)
				        {
					        MyShopFragment.this.pageIndex++;
					        refreshView.setEnablePullLoadMoreDataStatus(true);
				        }
				        else
				        {
					        refreshView.setEnablePullLoadMoreDataStatus(false);
				        }

				        stopRefresh();
			        }

			        @Override
			        public void onFailure(String erroInfo)
			        {
				        handleRequestFailed(0);
				        ToastUtils.showText(erroInfo);
				        stopRefresh();
			        }
		        }, new Response.ErrorListener()
		        {
			        @Override
			        public void onErrorResponse(VolleyError arg0)
			        {
				        handleRequestFailed(0);
				        ToastUtils.showText(arg0.getMessage().substring(arg0.getMessage()
				                .indexOf(":") + 1));
				        stopRefresh();
			        }
		        });
	}

	/**
	 * Requests the page number held in the field, with the same page size of 10 as the first load.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		loadMoreReplies(pageIndex, 10);
	}

	/**
	 * The null check allows calls before initViews has created the refresh view. Otherwise it
	 * calls completeRefresh on the refresh view with 1000.
	 */
	private void stopRefresh()
	{
		if (refreshView != null)
		{
			refreshView.completeRefresh(1000);
		}
	}

	/**
	 * Only valid after onCreateView has set rootView.
	 */
	public void hideTips()
	{
		rootView.findViewById(R.id.rl_tips).setVisibility(View.GONE);
	}

	ArrayList<View> extraViews = new ArrayList<View>();

}
