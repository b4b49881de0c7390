package com.altaro.boss.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.utils.ToastUtils;

/**
 * 详情页面
 *
 */
public class DetailWebViewActivity extends BaseActivity implements View.OnClickListener{
	String openUrl;
	String title;
	
	WebView webView;
	ProgressBar progressBar;
	/**
	 * 浏览器处理类
	 */
	WebChromeClient chromeClient = new WebChromeClient(){
		
		/**
		 * 控制台输出
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks each console message as handled, so WebView does not pass it on
			// to its default logging.
			return true;
		}

		/**
		 * 关闭当前窗口
		 */
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			DetailWebViewActivity.this.closePage();
		}

		/**
		 * 加载进度发生改变时更新view
		 * 根据进度更新LoadingView
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden. From 1 to 99 it is made visible and updated, and a
			// progress of 0 changes nothing.
			if(newProgress ==100){
				progressBar.setVisibility(View.INVISIBLE);
			} else if(newProgress>0){
				if(progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE){
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		}
		
	};
	
	/**
	 * 浏览器处理类
	 */
	WebViewClient webViewClient = new WebViewClient(){
		
		/**
		 * 在点击页面中的超链接时触发 
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("intent://")){
				return true;
			}  else {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Network images are blocked from page start and unblocked in onPageFinished, so the
			// text appears before any images load.
			webView.getSettings().setBlockNetworkImage(true);
			super.onPageStarted(view, url, favicon);				// 加载页面的服务
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.getSettings().setBlockNetworkImage(false);		// 显示网页图片
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts any load that hits an SSL error, with no prompt to the user.
			handler.cancel();
		}
		/**
		 * 接收到网页加载错误时做处理 
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Loading an empty URL replaces the failed content, and hiding the view leaves only
			// the toast. The WebView stays gone until the activity is recreated.
			webView.loadUrl("");  // 清空页面内容
			webView.setVisibility(View.GONE);//隐藏原有的webview
			
			//显示错误消息
			ToastUtils.showResId(R.string.toast_loading_failed);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.activity_detail_webview);
		this.initData();
	}

	private void initData(){
		// 获取传入的参数
		Bundle bl = this.getIntent().getExtras();
		// With no extras, both fields stay null, and initViews then closes the page.
		this.openUrl = bl != null?bl.getString("openurl"):null;
		this.title = bl != null?bl.getString("title"):null;
		
		initViews();
		
	}

	private void initViews(){
		this.findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		
		// 全屏显示而不隐藏状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    if(title != null){
			((TextView) this.findViewById(R.id.tv_top_title)).setText(title);
	    }
	    
		webView = (WebView) findViewById(R.id.WV_WebView_Content);
		
	    progressBar = (ProgressBar) findViewById(R.id.PB_WebView_Progress);
	    
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		//通过js打开网页
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 加载页面优先级
		webView.getSettings().setLoadWithOverviewMode(true);
		//设置是否启用插件，包括一些第三方插件
		if(Build.VERSION.SDK_INT>=8){
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		//外部下载
		webView.setDownloadListener(new ExternalDownloadListener());
		// 开启DOM
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// 其他设置
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);// 开启javascript支持
		// With caching off and the cache cleared, every open fetches the page fresh from the
		// network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);									// 清除缓存

		webView.clearFormData(); 									// 清除表单
		webView.requestFocusFromTouch(); 							// 获取焦点
		
		// A null URL closes the page at once, after showing the loading-failed toast.
		if(openUrl == null){
			ToastUtils.showResId(R.string.toast_loading_failed);
			this.closePage();
		}else{
			// 加载页面内容
			webView.getSettings().setBlockNetworkImage(true);			// 页面不显示图片
			// Images are blocked here as well as in onPageStarted, so the first load also starts
			// without them.
			webView.loadUrl(openUrl);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null URL is saved, which is the key onRestoreInstanceState reads back.
		if(openUrl!=null){
			outState.putString("openurl", this.openUrl);
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has already built the WebView, so the restored URL is loaded a
		// second time over the one from the intent.
		openUrl = savedInstanceState.getString("openurl");
		webView.getSettings().setBlockNetworkImage(true);			// 页面不显示图片
		webView.loadUrl(openUrl);
    }
	
	/**
	 * closePage is shared by the back icon, the back key, window.close from the page and the
	 * missing-URL path. It clears and stops the WebView before finishing.
	 */
	private void closePage(){
		webView.clearView();
		webView.stopLoading();
		this.finish();
	}
	@Override
	protected void handleMessage(Message msg) {
		//no use 

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.rl_top_left_icon){
			this.closePage();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key first goes back in the WebView history and closes the page only when no
		// history is left. In both cases the key event counts as consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				this.closePage();
			}
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * 外部下载
	 */
	private class ExternalDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are passed as an ACTION_VIEW intent to another app. If no app can handle
			// it, the loading-failed toast is shown.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ToastUtils.showResId(R.string.toast_loading_failed);
			}
		}
		
	}

	@Override
	public void onRefresh() {
		//no use
	}
	
	@Override
	protected String getPageName() {
		return "DetailWebViewActivity";
	}
	
	@Override
	protected void onResume() {
		if (webView != null && Build.VERSION.SDK_INT >= 11) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			// WebView.onPause exists only from SDK 11, so older versions reload the page instead.
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onPause();
			} else {
				webView.reload();
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(webView!=null){
			// The WebView is stopped, stripped of child views and destroyed before super.onDestroy
			// runs.
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		
		super.onDestroy();
	}
	
}
