/*
 * Shows a list of help entries fetched from the server and opens each one in a web screen. Like
 * the topic screen, one instance is handed out by getInstance, the inflated root view is reused
 * across onCreateView calls, and pendingRefresh carries a lazyLoad request made before the view
 * existed. refresh loads only when the list is empty or a request is pending. loadGuides always
 * shows the loading overlay and fills the adapter from the result.
 */
package com.altaro.boss.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.MenuCallback;
import com.altaro.boss.model.UserGuide;
import com.altaro.boss.ui.adapter.UserGuideAdapter;
import com.altaro.boss.ui.activity.DetailWebViewForUserGuideActivity;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * UserGuide fragment
 */
public class UserGuideFragment extends BaseFragment implements View.OnClickListener {
	
	private static UserGuideFragment instance;
	
	public static UserGuideFragment getInstance() {
		if (instance == null) {
			instance = new UserGuideFragment();
		}
		return instance;
	}
	
	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	private View rootView;
	
	UserGuideAdapter adapter;
	ListView listView;
	private RelativeLayout loadingLayout;

	boolean pendingRefresh = false;
	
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
		
    	// The reused root view must leave its old parent before it is returned, since a view can
    	// have only one parent.
    	if (rootView != null) {
    		
    		ViewGroup parent = (ViewGroup) rootView.getParent();
    		if (parent != null) {
    			parent.removeView(rootView);
    		}
    		
    		refresh();
    		
		} else {
    	
	        rootView = inflater.inflate(R.layout.fragment_user_guide, container, false);
	        
	        initViews(rootView, inflater);
	        
	        refresh();
			
		}

        return rootView;
	}
	
	private void initViews(View view, LayoutInflater inflater) {
		
		adapter = new UserGuideAdapter(getActivity());
		
		listView = (ListView) view.findViewById(R.id.list_user_guide);
		
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// This list has no header, so the tapped position is used directly as the item
				// index.
				UserGuide guide = adapter.getItems().get(arg2);
				Intent nextIntent = new Intent(getActivity(), DetailWebViewForUserGuideActivity.class);
				// The page URL is built from the entry id, and the id is also passed as its own
				// extra.
				nextIntent.putExtra("openurl", SignedUrlBuilder.getHelpItem(getActivity(), guide.getId()));
				nextIntent.putExtra("title", guide.getTitle());
				nextIntent.putExtra("id", guide.getId());
				
				startActivity(nextIntent);
			}
		});
        
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        
	}
	
	public void refresh() {
		// Runs only after initViews. It clears pendingRefresh before loading, so one load handles
		// the pending request.
		if (adapter != null
				&&(adapter.getCount() == 0 || pendingRefresh)) {
			pendingRefresh = false;
			loadGuides();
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
		super.lazyLoad();
		
		// Loads at once when ready; otherwise leaves the request for refresh to handle on the next
		// onCreateView.
		if (rootView != null && getActivity() != null) {
			loadGuides();
		} else {
			pendingRefresh = true;
		}
	}
	
	@Override
	protected String getPageName() {
		return "UserGuideFragment";
	}
	
	public void loadGuides() {
		
		showLoading();
		
		ApiLoader.getInstance().loadHelpList(
			getActivity(),
			1,
			new MenuCallback() {
				
				@Override
				public void onMenuLoaded(ArrayList<UserGuide> guides, String msg) {
					hideLoading();
					UserGuideFragment.this.adapter.setItems(guides);
					UserGuideFragment.this.adapter.notifyDataSetChanged();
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
					// Shows only the text after the first colon of the error message, as on the
					// topic screen.
					ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
				}
			});
		
	}
	
    private void showLoading() {
    	loadingLayout.setVisibility(View.VISIBLE);
    }
    
    private void hideLoading() {
    	// Keeps the overlay visible for one second after the request ends.
    	loadingLayout.postDelayed(new Runnable() {
    		public void run() {
        		loadingLayout.setVisibility(View.GONE);
    		};
		}, 1000);
    }
    
}
