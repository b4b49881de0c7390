/*
 * Shows a list of topics under a header that holds a weather web page, up to three prize rows and
 * a column of banner ads, and sends taps to other screens. Only one instance is handed out through
 * getInstance, and onCreateView inflates the layout once and reuses that root view later. Each
 * refresh first shows topics cached in TopicDao, then loadTopics fetches the list from the server,
 * replaces the cache and chains into loadPrizes, whose result fills the prize and ad sections.
 * When lazyLoad runs before the view exists it sets pendingRefresh, which refreshTopics later
 * reads.
 */
package com.altaro.boss.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ClientCallback;
import com.altaro.boss.api.callback.TopicListCallback;
import com.altaro.boss.topic.TopicDao;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.model.Topic;
import com.altaro.boss.ui.activity.ActivityDetailActivity;
import com.altaro.boss.ui.activity.ActivityListActivity;
import com.altaro.boss.ui.activity.DetailWebViewActivity;
import com.altaro.boss.ui.activity.InviteRegActivity;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MyGoldActivity;
import com.altaro.boss.ui.activity.PostActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.activity.TaskListActivity;
import com.altaro.boss.ui.adapter.TopicAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Topic fragment
 */
@SuppressWarnings("deprecation")
public class TopicFragment extends BaseFragment implements View.OnClickListener {
	
	private static TopicFragment instance;
	
	/**
	 * Creates the fragment on the first call and returns that same object on every later call
	 * until clearInstance drops it.
	 */
	public static TopicFragment getInstance() {
		if (instance == null) {
			instance = new TopicFragment();
		}
		return instance;
	}
	
	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * Kept across onCreateView calls so the inflated view, header, adapter and WebView survive
	 * when the fragment's view is recreated.
	 */
	private View rootView;
	
	TopicAdapter adapter;
	ListView topicList;
	
	View headerView;
	WebView webView;
	LinearLayout prizeLayout;
	LinearLayout adLayout;
	LinearLayout adContentLayout;
	
	// Rows of prizes
	RelativeLayout firstPrizeLayout;
	RelativeLayout secondPrizeLayout;
	RelativeLayout thirdPrizeLayout;
	ArrayList<RelativeLayout> prizeLayouts = new ArrayList<RelativeLayout>();
	ImageView firstPrizeImage;
	ImageView secondPrizeImage;
	ImageView thirdPrizeImage;
	ArrayList<ImageView> prizeImages = new ArrayList<ImageView>();
	TextView firstProgressTip;
	TextView secondProgressTip;
	TextView thirdProgressTip;
	ArrayList<TextView> progressTips = new ArrayList<TextView>();
	ProgressBar firstProgressBar;
	ProgressBar secondProgressBar;
	ProgressBar thirdProgressBar;
	ArrayList<ProgressBar> progressBars = new ArrayList<ProgressBar>();
	TextView firstPrizeTitle;
	TextView secondPrizeTitle;
	TextView thirdPrizeTitle;
	ArrayList<TextView> prizeTitles = new ArrayList<TextView>();

	private RelativeLayout loadingLayout;

	/**
	 * Set by lazyLoad when it runs before the view or activity is ready; refreshTopics clears it
	 * when it acts on it.
	 */
	boolean pendingRefresh = false;
	
	/**
	 * URL now loaded in the header WebView. reloadWebView compares against it to skip reloading
	 * the same page, and onSaveInstanceState stores it.
	 */
	String loadedUrl;
	/**
	 * Set by setOpenUrl and passed to SignedUrlBuilder.topicWeather and topicWeathers in the same
	 * position as the city code used on the first load.
	 */
	String openUrl;
	
	/*
	 * Method For Initialize Fragment
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
	 * Method For Initialize View Of Fragment
	 */
    @SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	// A second onCreateView reuses the existing root view. It must first be removed from its
    	// old parent, because a view can have only one parent and adding it again would throw.
    	if (rootView != null) {
    		
    		ViewGroup parent = (ViewGroup) rootView.getParent();
    		if (parent != null) {
    			parent.removeView(rootView);
    		}
    		
    		refreshTopics();
    		
		} else {
    	
	        rootView = inflater.inflate(R.layout.fragment_topic, container, false);
	        
	        initViews(rootView, inflater);
	        
			refreshTopics();
			
		}

        return rootView;
	}
	
	private void initViews(View view, LayoutInflater inflater) {
		adapter = new TopicAdapter(getActivity());
        
		topicList = (ListView) view.findViewById(R.id.list_topic);
		
		// Init Header
		initHeader();
		
        // The adapter is set after initHeader has added the header, since older Android versions
        // accept header views only before the adapter is set.
        topicList.setAdapter(adapter);
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// The header view takes list position 0, so positions are shifted by the header
				// count: position 1 maps to item 0. A tap on the header itself opens nothing.
				if (arg2 < topicList.getHeaderViewsCount()) {
					return;
				}
				Topic topic = adapter.getItems().get(arg2-topicList.getHeaderViewsCount());
				
				
				// A topic with a null or empty link opens the native post screen with its id,
				// status and notice count. A topic with a link opens that link in the web detail
				// screen.
				if (topic.getLinkUrl() == null || topic.getLinkUrl().equals("")) {
					
					Intent nextIntent = new Intent(getActivity(), PostActivity.class);
					nextIntent.putExtra("title", topic.getTitle());
					nextIntent.putExtra("topicid", topic.getId());
					nextIntent.putExtra("status", topic.getStatus());
					nextIntent.putExtra("noticetimes", topic.getNoticeTimes());
					getActivity().startActivity(nextIntent);
					
				} else {
					
					Intent nextIntent = new Intent(getActivity(), DetailWebViewActivity.class);
					nextIntent.putExtra("openurl", topic.getLinkUrl());
					nextIntent.putExtra("title", topic.getTitle());
					getActivity().startActivity(nextIntent);
					
				}
				
			}
		});
        
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
	}
	
	/**
	 * Returning true from onConsoleMessage swallows the page's console output; the other two
	 * overrides only defer to the base class.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		
		/*
		 * @see android.webkit.WebChromeClient#onConsoleMessage(android.webkit.ConsoleMessage)
		 */
		@Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }
		
		/*
		 * @see android.webkit.WebChromeClient#onCloseWindow(android.webkit.WebView)
		 */
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}
		
		/*
		 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
		
	};

	private void initHeader() {
		
		// Inflated without a parent so it can be attached with addHeaderView at the end of this
		// method.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header_topic, null);
		
		AppUtils.getWindowWidth(getActivity());
		
		webView = (WebView) headerView.findViewById(R.id.WV_WebView_Content);
        
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        webView.getSettings().setLoadWithOverviewMode(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Caching is turned off, and the cache and form data are cleared, so every load fetches
        // the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        
        webView.requestFocusFromTouch();
        
        // The first page is built from the host activity's current city code, so the host must be
        // a MainActivity or the cast throws.
        loadedUrl = SignedUrlBuilder.topicWeather(App.getContext(), ((MainActivity)getActivity()).getCurrentCityCode());
        // Network images stay blocked until webViewClient.onPageFinished clears the flag.
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadUrl(loadedUrl);
        
		prizeLayout = (LinearLayout) headerView.findViewById(R.id.ll_prize_layout);
		adLayout = (LinearLayout) headerView.findViewById(R.id.ll_ad_layout);
		adContentLayout = (LinearLayout) headerView.findViewById(R.id.ll_ad_content);
		
		// Both sections stay hidden until loadPrizes returns data for them.
		prizeLayout.setVisibility(View.GONE);
		adLayout.setVisibility(View.GONE);
		
		headerView.findViewById(R.id.rl_earn_gold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				intent.putExtra("postid", ApiConfig.requestCodeScan);
				getActivity().startActivity(intent);
			}
		});
		
		headerView.findViewById(R.id.rl_cost_gold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityListActivity.class);
				startActivity(intent);
			}
		});
		
		headerView.findViewById(R.id.ll_do_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), TaskListActivity.class);
				getActivity().startActivity(intent);
				
			}
		});
		
		headerView.findViewById(R.id.ll_invite_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A null or empty user id means no one is logged in, so the user is sent to the
				// login screen instead of the invite screen.
				if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), InviteRegActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		headerView.findViewById(R.id.ll_my_gold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Uses the same login check as the invite row, but leads to the gold balance
				// screen.
				if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MyGoldActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		firstPrizeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_topic_prize_first_layout);
		secondPrizeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_topic_prize_second_layout);
		thirdPrizeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_topic_prize_third_layout);
		// The first, second and third views go into parallel lists in the same order, so
		// showPrizes can reach row i's layout, image, title, tip and bar with one index.
		prizeLayouts.add(firstPrizeLayout);
		prizeLayouts.add(secondPrizeLayout);
		prizeLayouts.add(thirdPrizeLayout);
		
		firstPrizeImage = (ImageView) headerView.findViewById(R.id.iv_topic_prize_first_pic);
		secondPrizeImage = (ImageView) headerView.findViewById(R.id.iv_topic_prize_second_pic);
		thirdPrizeImage = (ImageView) headerView.findViewById(R.id.iv_topic_prize_third_pic);
		prizeImages.add(firstPrizeImage);
		prizeImages.add(secondPrizeImage);
		prizeImages.add(thirdPrizeImage);
		
		firstPrizeTitle = (TextView) headerView.findViewById(R.id.tv_topic_prize_first_title);
		secondPrizeTitle = (TextView) headerView.findViewById(R.id.tv_topic_prize_second_title);
		thirdPrizeTitle = (TextView) headerView.findViewById(R.id.tv_topic_prize_third_title);
		prizeTitles.add(firstPrizeTitle);
		prizeTitles.add(secondPrizeTitle);
		prizeTitles.add(thirdPrizeTitle);
		
		LinearLayout.LayoutParams firstP = (LinearLayout.LayoutParams) firstPrizeImage.getLayoutParams();
		// Each prize image is a square one third of the screen width after 28dp is subtracted. For
		// example, on a 1080px screen where 28dp converts to 84px, each side is (1080 - 84) / 3 =
		// 332px.
		firstP.width = (AppUtils.getScreenWidth(App.getContext()) - AppUtils.dip2px(App.getContext(), 28.0F))/3;
		firstP.height = firstP.width;
		firstPrizeImage.setLayoutParams(firstP);
		
		LinearLayout.LayoutParams secondP = (LinearLayout.LayoutParams) secondPrizeImage.getLayoutParams();
		secondP.width = (AppUtils.getScreenWidth(App.getContext()) - AppUtils.dip2px(App.getContext(), 28.0F))/3;
		secondP.height = secondP.width;
		secondPrizeImage.setLayoutParams(secondP);
		
		LinearLayout.LayoutParams thirdP = (LinearLayout.LayoutParams) thirdPrizeImage.getLayoutParams();
		thirdP.width = (AppUtils.getScreenWidth(App.getContext()) - AppUtils.dip2px(App.getContext(), 28.0F))/3;
		thirdP.height = thirdP.width;
		thirdPrizeImage.setLayoutParams(thirdP);
		
		firstProgressTip = (TextView) headerView.findViewById(R.id.tv_topic_prize_first_progress_tip);
		secondProgressTip = (TextView) headerView.findViewById(R.id.tv_topic_prize_second_progress_tip);
		thirdProgressTip = (TextView) headerView.findViewById(R.id.tv_topic_prize_third_progress_tip);
		progressTips.add(firstProgressTip);
		progressTips.add(secondProgressTip);
		progressTips.add(thirdProgressTip);
		
		firstProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_topic_prize_first);
		secondProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_topic_prize_second);
		thirdProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_topic_prize_third);
		progressBars.add(firstProgressBar);
		progressBars.add(secondProgressBar);
		progressBars.add(thirdProgressBar);
		
		// Add to ListView
		topicList.addHeaderView(headerView);
		
	}
	
	private void showPrizes(final ArrayList<ItemInfo> prizes) {
		
		// Null or empty input hides the whole prize section instead.
		if (prizes != null && prizes.size() > 0) {
			
			prizeLayout.setVisibility(View.VISIBLE);
			
			// All rows are first set to INVISIBLE, not GONE, so rows without a prize keep their
			// space and the filled rows keep their positions. For example, two prizes fill rows 0
			// and 1 and leave row 2 blank.
			for (int i = 0; i < prizeLayouts.size(); i++) {
				prizeLayouts.get(i).setVisibility(View.INVISIBLE);
			}

			for (int i = 0; i < prizes.size(); i++) {
				
				prizeLayouts.get(i).setVisibility(View.VISIBLE);
				
				final ItemInfo info = prizes.get(i);
				
				// Bind info here
				ImageLoaderHelper.displayImage(prizeImages.get(i), ImageLoaderHelper.resolvePath(info.getFirstImage()));
				prizeTitles.get(i).setText(info.getTitle());
				// Progress is the share of stageNum already used up. With stageNum 200 and lastNum 50,
				// cur is 150 and percent is 150 * 100 / 200 = 75. Integer division truncates, so
				// 199 of 200 shows 99.
				int cur = info.getStageNum() - info.getLastNum();
				int percent = cur*100/info.getStageNum();
				// The tip is the string resource followed directly by the percent and a sign, so
				// 75 shows as the resource text then "75%".
				progressTips.get(i).setText(App.getContext().getString(R.string.tips_prize_open_progress)+percent+"%");
				progressBars.get(i).setProgress(percent);
				
				// Copied into a final local so the listener captures this row's index; the loop
				// variable cannot be captured by the anonymous class.
				final int position = i;
				prizeLayouts.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Rows 0 and 1 open the detail screen for that prize id and stage number.
						// Row 2 opens the full activity list instead.
						if (position != 2) {
							
							Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
							intent.putExtra("id", info.getId());
							intent.putExtra("stage", info.getNum());
							startActivity(intent);
							
						} else {
							
							Intent intent = new Intent(getActivity(), ActivityListActivity.class);
							startActivity(intent);
							
						}
						
					}
				});
			}
			
		} else {
			
			prizeLayout.setVisibility(View.GONE);
			
		}
		
	}
	
	private void showAds(final ArrayList<AdInfo> ads) {
		
		if (ads != null && ads.size() > 0) {
			
			adLayout.setVisibility(View.VISIBLE);
			
			// Old ad views are removed first, so a repeated load replaces the column instead of
			// appending to it.
			adContentLayout.removeAllViews();
			
			int width = AppUtils.getScreenWidth(App.getContext());
			
			for (int i = 0; i < ads.size(); i++) {
				ImageView iv = new ImageView(App.getContext());
				// Each ad spans the full screen width at a 16:5 ratio. For example, a width of
				// 1080 gives a height of 1080*5/16 = 337px after integer division.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width*5/16);
				// Every ad except the last gets a 10dp bottom margin, so gaps appear only between
				// ads.
				if (i != ads.size() - 1) {
					params.setMargins(0, 0, 0, AppUtils.dip2px(App.getContext(), 10.0F));
				}
				iv.setLayoutParams(params);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// bind here
				ImageLoaderHelper.displayImage(iv, ImageLoaderHelper.resolvePath(ads.get(i).getImageUrl()));
				
				final int p = i;
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent nextIntent = new Intent(getActivity(), DetailWebViewActivity.class);
						nextIntent.putExtra("openurl", ads.get(p).getLinkUrl());
						// A null or empty ad title falls back to the generic detail title string.
						nextIntent.putExtra("title", ads.get(p).getTitle()!=null&&!ads.get(p).getTitle().equals("")?ads.get(p).getTitle():getActivity().getString(R.string.boss_detail));
						getActivity().startActivity(nextIntent);
						
					}
				});
				
				adContentLayout.addView(iv);
			}
			
		} else {
			adLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Does nothing until initViews has created the adapter. With an empty adapter it always loads;
	 * with items already shown it reloads only when pendingRefresh is set. If TopicDao has cached
	 * topics, they are shown at once and the server fetch runs without the loading overlay; with
	 * no cache, the overlay is shown.
	 */
	public void refreshTopics() {
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				ArrayList<Topic> topics = TopicDao.getInstance(getActivity()).loadTopics();
				if (topics != null && topics.size() > 0) {
					adapter.setItems(topics);
					adapter.notifyDataSetChanged();
					loadTopics(false);
				} else {
					loadTopics(true);
				}
			} else {
				// pendingRefresh is cleared only on this branch. With an empty adapter the flag is
				// left as it is.
				if (pendingRefresh) {
					pendingRefresh = false;
					ArrayList<Topic> topics = TopicDao.getInstance(getActivity()).loadTopics();
					if (topics != null && topics.size() > 0) {
						adapter.setItems(topics);
						adapter.notifyDataSetChanged();
						loadTopics(false);
					} else {
						loadTopics(true);
					}
				}
			}
		}
	}
	
	@Override
	public void onVisible() {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void lazyLoad() {
		// If the view and activity are ready, fetch at once with the overlay; otherwise record the
		// request for refreshTopics to pick up when the view is created.
		super.lazyLoad();
		
		// Init View or Load Data
		if (rootView != null && getActivity() != null) {
			loadTopics(true);
		} else {
			pendingRefresh = true;
		}
	}
	
	@Override
	protected String getPageName() {
		return "TopicFragment";
	}
	
	/**
	 * withLoading controls the overlay here and is passed on, so loadPrizes shows the overlay
	 * again only when this call did.
	 */
	public void loadTopics(final boolean withLoading) {

		if (withLoading) {
			showLoading();
		}
		
		BossApi2.getInstance().getTopicList(
			getActivity(),
			new TopicListCallback() {
				
				@Override
				public void onSuccess(ArrayList<Topic> topics, String msg) {
					
					hideLoading();
					
					// The cache is cleared before saving, so it holds only the latest server list.
					TopicDao.getInstance(getActivity()).clear();
					TopicDao.getInstance(getActivity()).saveTopics(topics);
					
					TopicFragment.this.adapter.setItems(topics);
					TopicFragment.this.adapter.notifyDataSetChanged();
					
					// Prizes and ads are requested only after the topic request ends: here on
					// success, and also in both failure callbacks below.
					loadPrizes(withLoading);
					
				}
				
				@Override
				public void onFailure(String errCode) {
					hideLoading();
					ToastUtils.showText(errCode);
					loadPrizes(withLoading);
				}
			}, 
			
			new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					hideLoading();
					// Shows only the text after the first colon of the message, so "Error:
					// timeout" becomes " timeout". With no colon, indexOf gives -1 and the whole
					// message is shown.
					ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
					loadPrizes(withLoading);
				}
			});
		
	}
	
	public void loadPrizes(final boolean withLoading) {

		if (withLoading) {
			showLoading();
		}
		
		BossApi2.getInstance().getHomeBanners(
			getActivity(),
			new ClientCallback() {
				
				@Override
				public void onClientsLoaded(ArrayList<AdInfo> ads, ArrayList<ItemInfo> prizes, String msg) {
					
					// The single response carries both lists; the prize rows are filled before the
					// ads.
					hideLoading();
					
					showPrizes(prizes);
					showAds(ads);
					
				}
				
				@Override
				public void onFailure(String errCode) {
					hideLoading();
					ToastUtils.showText(errCode);
				}
			}, 
			
			new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					hideLoading();
					// Uses the same colon trimming as the topic request. A failure here leaves the
					// prize and ad sections as they were.
					ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
				}
			});
		
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	if (loadedUrl != null) {
	        // Only the URL now loaded is saved, under the key "openurl".
	        outState.putString("openurl", loadedUrl);
    	}
    }
    
    public void setOpenUrl(String url) {
    	this.openUrl = url;
    }
    
    public void reloadWebView() {
    	// Builds the URL from the value given to setOpenUrl and reloads only if it differs from
    	// loadedUrl, so repeated calls with the same value do nothing. Before the header exists,
    	// webView is null and loadedUrl stays unchanged. The WebView is made visible again, which
    	// undoes the hiding done by onReceivedError.
    	String tempUrl = SignedUrlBuilder.topicWeather(App.getContext(), openUrl);
    	
    	if (!tempUrl.equals(loadedUrl)) {
    		
    		if (webView != null) {
    			loadedUrl = SignedUrlBuilder.topicWeather(App.getContext(), openUrl);
                webView.getSettings().setBlockNetworkImage(true);
                webView.loadUrl(loadedUrl);
                webView.setVisibility(View.VISIBLE);
    		}
    		
    	}
    }
	
    WebViewClient webViewClient = new WebViewClient() {
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Links starting with ApiConfig.weathersUrl are not followed inside the header.
			// Instead they open a separate web screen built from openUrl, and the header keeps its
			// page. Other URLs get the default handling.
			if (url.startsWith(ApiConfig.weathersUrl)) {
				
				Intent nextIntent = new Intent(getActivity(), DetailWebViewActivity.class);
				nextIntent.putExtra("openurl", SignedUrlBuilder.topicWeathers(App.getContext(), openUrl));
				nextIntent.putExtra("title", getString(R.string.boss_title_weather));
				startActivity(nextIntent);

				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
			
    	}
    	
    	@Override
    	public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
    		
    		// Defer network images until the page has finished loading
    		webView.getSettings().setBlockNetworkImage(true);
    		super.onPageStarted(arg0, arg1, arg2);
    		
    	}
    	
    	@Override
    	public void onPageFinished(WebView arg0, String arg1) {
    		super.onPageFinished(arg0, arg1);
    		// Lifts the block set when the page started, so images load only after the page is
    		// done.
    		webView.getSettings().setBlockNetworkImage(false);
    	}
    	 
    	
    	/*
    	 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
    	 */
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    		// On any certificate error the load is cancelled, so such pages are never shown.
    		handler.cancel();
    	}
    	
    	/*
    	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
    	 */
    	@Override
    	public void onReceivedError(WebView view, int errorCode,
    			String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
    		// Loads an empty URL to drop the failed page, then hides the WebView and shows a
    		// toast. A later reloadWebView with a new URL makes it visible again.
    		webView.loadUrl("");
    		webView.setVisibility(View.GONE);
    		ToastUtils.showResId(R.string.toast_loading_failed);
    	}
    	
    };
    
    private void showLoading() {
    	loadingLayout.setVisibility(View.VISIBLE);
    }
    
    private void hideLoading() {
    	// The overlay stays up for one more second after a request ends before it is hidden.
    	loadingLayout.postDelayed(new Runnable() {
    		public void run() {
        		loadingLayout.setVisibility(View.GONE);
    		};
		}, 1000);
    }
    
}
