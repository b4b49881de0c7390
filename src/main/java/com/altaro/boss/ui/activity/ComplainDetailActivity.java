/*
 * Shows the detail screen for one review: readIntent takes the "id" extra, setupViews wires the
 * back button, and loadComplain fetches the record. The success callback stores the record in
 * complainInfo and only then calls showComplain to fill the views, so showComplain runs only after
 * a fetched record is in place. A missing id or a failed request shows a toast and ends the
 * activity. Each image URL becomes a thumbnail that opens ImagePreviewActivity at that picture's
 * index.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.DetailCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

public class ComplainDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * -1 means "no id": it is both the default passed to getInt and the value readIntent tests.
	 */
	private int complainId = -1;
	DisplaySettings complainInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_score_detail);
		readIntent();

	}

	private void readIntent() {
		Bundle extras = getIntent().getExtras();
		// With no extras at all the id stays -1, which leads to the failure toast and finish
		// below.
		complainId = extras != null ? extras.getInt("id", -1) : -1;
		if (complainId != -1) {
			setupViews();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	private void setupViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		loadComplain();
	}

	public void showComplain() {
		TextView shopName = (TextView) findViewById(R.id.tv_shop_name);
		TextView nickname = (TextView) findViewById(R.id.tv_name);
		EmojiMTextView content = (EmojiMTextView) findViewById(R.id.tv_content);
		TextView time = (TextView) findViewById(R.id.tv_time);
		MyRatingBar rating = (MyRatingBar) findViewById(R.id.rb_score);
		TextView scoreText = (TextView) findViewById(R.id.tv_score);
		final LinearLayout pics = (LinearLayout) findViewById(R.id.ll_pic);

		shopName.setText(complainInfo.getShopName());
		nickname.setText(complainInfo.getScorerStr());
		content.setEmojiText(complainInfo.getContent());
		time.setText(AppUtils.formatTime(complainInfo.getScoreTime()));
		rating.setRating((float) complainInfo.getScore());
		// The "" prefix turns the float into text, so a score of 4 shows as "4.0".
		scoreText.setText("" + (float) complainInfo.getScore());

		// The strip is hidden and cleared first, so a null or empty image list leaves nothing on
		// screen; it is made visible only when at least one URL exists.
		pics.setVisibility(View.GONE);
		pics.removeAllViews();
		if (complainInfo.getImageList() == null || complainInfo.getImageList().length <= 0) {

		} else {
			pics.setVisibility(View.VISIBLE);
			// The full list is built before any thumbnail, so every click handler can pass all
			// pictures and have the preview start at its own position.
			final ArrayList<PicItem> picItems = new ArrayList<PicItem>();
			for (int i = 0; i < complainInfo.getImageList().length; i++) {
				PicItem item = new PicItem();
				item.setUrl(complainInfo.getImageList()[i]);
				picItems.add(item);
			}

			for (int i = 0; i < complainInfo.getImageList().length; i++) {
				final String picUrl = complainInfo.getImageList()[i];
				PicItem item = new PicItem();
				item.setUrl(picUrl);
				// Copied into a final local so the anonymous listener captures this iteration's
				// index rather than the loop variable.
				final int position = i;
					SimpleDraweeView picImage = (SimpleDraweeView) getLayoutInflater().inflate(
							R.layout.include_detail_pic, null);
					// Each thumbnail is 100×75 dp with 5 dp margins on the left and right,
					// converted to pixels for the current screen density.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							AppUtils.dip2px(this, 100.0F), AppUtils.dip2px(
									this, 75.0F));
					layoutParams.setMargins(AppUtils.dip2px(this, 5.0F), 0,
							AppUtils.dip2px(this, 5.0F), 0);
					picImage.setLayoutParams(layoutParams);
					FrescoHelper.setImage(picImage, FrescoHelper.resolvePath(picUrl));
					picImage.setTag(picUrl);
					picImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ComplainDetailActivity.this, ImagePreviewActivity.class);
							intent.putExtra("pic", picItems);
							intent.putExtra("position", position);
							startActivity(intent);
						}

					});
					pics.addView(picImage);

			}
		}
	}

	public void loadComplain() {
		showLoading();
		// All three callbacks call hideLoading(0) first, so the indicator started by showLoading
		// is dismissed whichever way the request ends.
		BossApi.getInstance().getReviewDetail(this, complainId ,new DetailCallback() {
			@Override
			public void onSuccess(DisplaySettings info, String msg) {
				hideLoading(0);
				complainInfo = info;
				showComplain();
			}

			@Override
			public void onFailure(String msg) {
				hideLoading(0);
				ToastUtils.showText(msg);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				String message = error.getMessage();
				if (message != null) {
					// Shows the text after the first colon, so "NoConnectionError: timeout"
					// becomes " timeout"; with no colon, indexOf gives -1 and substring(0) keeps
					// the whole message. A null message shows no toast, but the screen still
					// closes.
					ToastUtils.showText(message.substring(message.indexOf(":") + 1));
				}
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return "ComplainDetailActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		}
	}
}
