/*
 * Lets the user rate the shop passed in the "info" extra, with stars, at least 15 characters of
 * text and optional pictures. Pictures come from the camera or the album into picList, while
 * picViews holds the matching thumbnail views plus a trailing "add" slot; onActivityResult fills
 * the list and addPicture builds the views. Submitting disables the inputs, then uploadPics and
 * uploadPic upload the pictures one by one, each upload callback starting the next. The returned
 * urls are joined with commas for submitComment, and the submitting flag, checked together with
 * uploadTask, makes repeated taps on submit return early.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ReviewDetailCoreListener;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;

import java.io.InputStream;
import java.util.ArrayList;

public class NewShopScoreActivity extends BaseActivity implements OnClickListener {

	private MyRatingBar ratingBar;
	private EmojiEditText contentEdit;
	private HorizontalScrollView picScroll;
	private LinearLayout picLayout;
	/**
	 * Thumbnail views shown in ll_pic. The remove handler treats index p here as the view of
	 * picList entry p, so the two lists must change together.
	 */
	ArrayList<View> picViews = new ArrayList<View>();
	/**
	 * The selected pictures. Each PicItem holds a local file path and, once uploaded, the url the
	 * server returned.
	 */
	private ArrayList<PicItem> picList = new ArrayList<PicItem>();
	CompanyInfo shopInfo;
	ApiRequest uploadTask;
	/**
	 * Set when a picture upload run starts and cleared when that run submits or an upload fails.
	 */
	boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_new_shop_score);
		setInterceptTouch(false);
		loadShopInfo();
	}

	private void loadShopInfo() {
		Bundle b = getIntent().getExtras();
		// Without a CompanyInfo under "info" there is no shop id to review, so the screen shows
		// the loading-failed toast and closes.
		if (b != null && b.getSerializable("info") != null) {
			shopInfo = (CompanyInfo) b.getSerializable("info");
		} else {
			shopInfo = null;
		}
		if (shopInfo != null) {
			initViews();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

		((EmojiMTextView) findViewById(R.id.tv_shop_name)).setEmojiText(getString(R.string.tips_score_name).replace("%", shopInfo.getName()));
		picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		ratingBar = (MyRatingBar) findViewById(R.id.rb_score);
		contentEdit = (EmojiEditText) findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				TextView numberTv = (TextView) findViewById(R.id.tv_content_least_num);
				String content = contentEdit.getText().toString();
				// 15 characters is the minimum: at or above it the submit button is enabled and
				// the counter is hidden; below it the counter shows how many are left, for example
				// 6 after typing 9. This counts untrimmed text, while onClick checks the trimmed
				// length again.
				if (content.length() >= 15) {
					findViewById(R.id.rl_top_right_icon).setEnabled(true);
					numberTv.setVisibility(View.GONE);
				} else {
					findViewById(R.id.rl_top_right_icon).setEnabled(false);
					numberTv.setVisibility(View.VISIBLE);
					numberTv.setText(getString(R.string.tips_content_least_num).replace("%", (15 - content.length()) + ""));
				}
			}
		});
		// The same counter update runs once at startup, because the watcher only fires on later
		// edits. The submit button's state is not set here.
		TextView numberTv = (TextView) findViewById(R.id.tv_content_least_num);
		String content = contentEdit.getText().toString();
		if (content.length() >= 15) {
			numberTv.setVisibility(View.GONE);
		} else {
			numberTv.setVisibility(View.VISIBLE);
			numberTv.setText(getString(R.string.tips_content_least_num).replace("%", (15 - content.length()) + ""));
		}

		refreshPicViews();
	}

	@Override
	public void onRefresh() {}

	@Override
	protected void handleMessage(Message msg) {}

	@Override
	protected String getPageName() {
		return "NewShopScoreActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {
			if (submitting || uploadTask != null) {
				return;
			}
			// A rating of 0 means no star was chosen.
			if (ratingBar.getRating() == 0) {
				ToastUtils.showResId(R.string.toast_no_score);
			} else if (contentEdit.getText().toString().trim().length() < 15) {
				ToastUtils.showResId(R.string.toast_reply_not_enough);
			} else {
				// The inputs stay disabled until a picture upload or submitComment reports a
				// failure.
				ratingBar.setEnabled(false);
				contentEdit.setEnabled(false);
				// With pictures, the upload chain starts at index 0 and reaches submitScore
				// through uploadPics; without pictures, the review is sent with an empty
				// attachment string.
				if (picList.size() > 0) {
					submitting = true;
					uploadPics(0, false);
				} else {
					submitScore("");
				}
			}
		}
	}

	/**
	 * Rebuilds ll_pic from picViews. If picViews is empty, it creates the first "add" slot, 80x80
	 * dp with 5 dp side margins, whose image click opens the pick dialog.
	 */
	private void refreshPicViews() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pic);
		layout.removeAllViews();
		if (picViews.size() > 0) {
			reattachPicViews();
		} else {
			final RelativeLayout po = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dp2px(this, 80), AppUtils.dp2px(this, 80));
			lp.setMargins(AppUtils.dp2px(this, 5), 0, AppUtils.dp2px(this, 5), 0);
			po.setLayoutParams(lp);
			SimpleDraweeView pic = (SimpleDraweeView) po.findViewById(R.id.sdv_pic);
			// The "add" tag marks a slot with no picture yet; addPicture checks this tag before it
			// fills the slot.
			po.setTag("add");
			pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPickDialog();
				}
			});
			picLayout.addView(po);
			picViews.add(po);
		}
	}

	public void reattachPicViews() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pic);
		for (int i = 0; i < picViews.size(); i++) {
			layout.addView(picViews.get(i));
		}
	}

	private void addPicture(final PicItem picItem) {
		if (picItem != null) {
			// The new picture goes into the last view in picViews, which is expected to be the
			// empty "add" slot. A null picItem skips the filling step and only appends a new slot.
			final RelativeLayout po = (RelativeLayout) picViews.get(picViews.size() - 1);
			final SimpleDraweeView pic = (SimpleDraweeView) po.findViewById(R.id.sdv_pic);
			ImageView remove = (ImageView) po.findViewById(R.id.iv_minus_pic);
			if ("add".equals(po.getTag())) {
				ImageLoaderHelper.displayImage(pic, "file://" + picItem.getPath());
				po.setTag(picItem);
				pic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tag = po.getTag();
						if (tag != null && tag instanceof PicItem) {
							PicItem item = (PicItem) tag;
							// Finds this picture's index in picList by comparing paths, and the
							// last match wins. If nothing matches, the preview opens without a
							// position extra.
							int p = -1;
							for (int j = 0; j < picList.size(); j++) {
								if (item.getPath().equals(picList.get(j).path)) {
									p = j;
								}
							}
							Intent it = new Intent(NewShopScoreActivity.this, ImagePreviewActivity.class);
							it.putExtra("pic", picList);
							if (p != -1) {
								it.putExtra("position", p);
							}
							startActivity(it);
						}
					}
				});
				remove.setVisibility(View.VISIBLE);
				remove.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tag = po.getTag();
						if (tag != null && tag instanceof PicItem) {
							PicItem item = (PicItem) tag;
							int p = -1;
							for (int j = 0; j < picList.size(); j++) {
								if (item.getPath().equals(picList.get(j).path)) {
									p = j;
								}
							}
							// Removes the view and the item at the same index, deletes the local
							// file and rebuilds the row. When the count drops to one below the
							// limit, an "add" slot is appended: with a limit of 3, removing one of
							// 3 pictures leaves 2, so addPicture(null) adds a slot again.
							if (p != -1) {
								picViews.remove(p);
								PicItem picItem1 = picList.remove(p);
								AppUtils.deleteFile(picItem1.path);
								refreshPicViews();
								if (picList.size() == ApiConfig.retryCount - 1 && picList.size() != 0) {
									addPicture(null);
								}
							}
						}
					}
				});
			}
		}
		// A new "add" slot is appended only while fewer than ApiConfig.retryCount pictures are
		// held; at the limit, the row ends with the last picture. Here the click handler sits on
		// the slot itself, not on its sdv_pic.
		if (picList.size() < ApiConfig.retryCount) {
			final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dp2px(this, 80), AppUtils.dp2px(this, 80));
			lp.setMargins(AppUtils.dp2px(this, 5), 0, AppUtils.dp2px(this, 5), 0);
			view.setLayoutParams(lp);
			view.setTag("add");
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPickDialog();
				}
			});
			picLayout.addView(view);
			picViews.add(view);
		}

		// Posted so the scroll runs after the new view is laid out, which keeps the newest slot
		// visible at the right end.
		picScroll.post(new Runnable() {

			@Override
			public void run() {
				picScroll.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	public void showPickDialog() {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View contentView = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.BOTTOM);
		// The picker dialog is full display width and anchored at the bottom.
		p.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(p);
		dialogWindow.setAttributes(p);

		Button camera = (Button) contentView.findViewById(R.id.btn_camera);
		Button album = (Button) contentView.findViewById(R.id.btn_album);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCamera();
				dialog.dismiss();
			}
		});
		album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void openCamera() {
		// The PicItem is added before the camera starts, so onActivityResult finds its target path
		// in the last entry. That entry is removed there if no file shows up.
		PicItem pic = new PicItem();
		pic.setPath(AppUtils.createImageFile(this).getPath());
		picList.add(pic);
		AppUtils.startCamera(this, pic.getPath(), AppUtils.REQUEST_CODE_CAMERA);
	}

	public void openAlbum() {
		AppUtils.startAlbum(this, AppUtils.REQUEST_CODE_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppUtils.REQUEST_CODE_ALBUM) {
			if (data != null) {
				// The chosen image is copied into a new app image file, and the stream is closed
				// even if the copy throws. The copy is then compressed in place and added to
				// picList.
				final Uri selectedImg = data.getData();
				try {
					InputStream is = getContentResolver().openInputStream(selectedImg);
					String outpath;
					try {
						outpath = AppUtils.createImageFile(this).getPath();
						AppUtils.saveStream(is, outpath);
					} finally {
						is.close();
					}
					final PicItem picItem = new PicItem();
					picItem.setPath(outpath);
					AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
					picList.add(picItem);
					// addPicture runs 300 ms later through the scroll view's handler on the UI
					// thread.
					picScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addPicture(picItem);
						}
					}, 300);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == AppUtils.REQUEST_CODE_CAMERA) {
			try {
				// The camera was pointed at the path of the last PicItem that openCamera added; if
				// no file exists there, that entry is dropped and an error toast is shown.
				final PicItem picItem = picList.get(picList.size() - 1);
				if (AppUtils.fileExists(picItem.getPath())) {

					AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
					picScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addPicture(picItem);
						}
					}, 300);
				} else {
					picList.remove(picList.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				// The size check keeps the removal from throwing when picList is already empty.
				if (picList.size() > 0) {
					picList.remove(picList.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		} else if (requestCode == AppUtils.REQUEST_CODE_CROP) {}
	}

	/**
	 * Drives the upload chain. An index past the end joins all the urls with commas and submits
	 * them, for example "a,b,c". Otherwise it skips pictures that already have a url and uploads
	 * the first one without, so a retry after a failed upload resumes there. The upload's success
	 * callback calls back with index + 1.
	 */
	public void uploadPics(final int index, final boolean isTestEnvir) {
		if (index >= picList.size()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < picList.size(); i++) {
				if (i != picList.size() - 1) {
					sb.append(picList.get(i).getUrl());
					sb.append(",");
				} else {
					sb.append(picList.get(i).getUrl());
				}
			}
			String pics = sb.toString();
			submitScore(pics);
			submitting = false;
		} else {
			int i = index;
			// skip pictures that already have an uploaded url
			while (i < picList.size() && picList.get(i).getUrl() != null && !picList.get(i).getUrl().equals("")) {
				// If the remaining pictures all have urls, the loop reaches the last one and
				// submits from here, and no upload is started.
				if (i == picList.size() - 1) {
					StringBuilder sb = new StringBuilder();
					for (int j = 0; j < picList.size(); j++) {
						if (j != picList.size() - 1) {
							sb.append(picList.get(j).getUrl());
							sb.append(",");
						} else {
							sb.append(picList.get(j).getUrl());
						}
					}
					String pics = sb.toString();
					submitScore(pics);
					submitting = false;
				}
				i++;
			}
			if (i <= picList.size() - 1) {
				uploadPic(i, isTestEnvir, picList.get(i).path);
			}
		}
	}

	public void uploadPic(final int index, final boolean isTestEnvir, final String picPath) {
		showLoading();
		UploadManager.getInstance().upload(this, picPath, isTestEnvir, new UploadManager.UploadListener() {

			@Override
			public void onSuccess(String filename, String filepath, String url) {
				// A success reported for a different file name uploads the same picture again
				// instead of moving on.
				if (filename != null && filename.equals(picPath)) {
					picList.get(index).setUrl(url);
					uploadPics(index + 1, isTestEnvir);
				} else {
					uploadPic(index, isTestEnvir, picList.get(index).path);
				}
			}

			@Override
			public void onError(String filename, String errInfo) {
				// On failure the inputs are enabled again and submitting is cleared. Urls already
				// stored are kept, so the next submit starts from the first picture that still has
				// none.
				dismissLoading(0);
				submitting = false;
				ratingBar.setEnabled(true);
				contentEdit.setEnabled(true);
				ToastUtils.showText(errInfo == null || "".equals(errInfo) ? getString(R.string.profile_album_upload_error) : errInfo);
			}
		});
	}

	public void submitScore(String pic) {
		// The rating is cast to int, so for example 3.5 stars are sent as 3.
		submitComment((int) ratingBar.getRating(), contentEdit.getText().toString(), pic);
	}

	public void submitComment(int star, String content, String attachUrl) {
		showLoading();
		BossApi.getInstance().saveReview(this, -1, shopInfo.getId(), star, content, attachUrl, new ReviewDetailCoreListener() {

			@Override
			public void onSuccess(int id, String reason) {
				dismissLoading(0);
				// On success, the completion screen is opened with the new review id and this
				// screen finishes.
				AppUtils.onScoreSubmitted(NewShopScoreActivity.this);
				Intent it = new Intent(NewShopScoreActivity.this, ShopScoreCompleteActivity.class);
				it.putExtra("id", id);
				startActivity(it);
				finish();
			}

			@Override
			public void onFailure(String reason) {
				dismissLoading(0);
				ratingBar.setEnabled(true);
				contentEdit.setEnabled(true);
				ToastUtils.showText(reason);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading(0);
				ratingBar.setEnabled(true);
				contentEdit.setEnabled(true);
				String message = error.getMessage();
				if (message != null) {
					// Only the text after the first colon of the Volley message is shown; with no
					// colon, indexOf returns -1 and the whole message is shown.
					ToastUtils.showText(message.substring(message.indexOf(":") + 1));
				}
			}
		});
	}
}
