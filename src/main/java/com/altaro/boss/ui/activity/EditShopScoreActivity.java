/*
 * Lets a user edit an existing shop review (rating, text and a row of picture tiles), prefilled
 * from a DisplaySettings passed in the intent under "info". Tiles in the scrolling row are kept in
 * picViews in step with the PicItem entries in pics, with an optional trailing add tile that opens
 * a camera or album chooser. New pictures arrive through onActivityResult, are cropped in place
 * and turned into tiles by addPicView. Submitting runs uploadPics, which walks pics in order and
 * uploads each entry lacking a remote url one at a time through callbacks, then joins all remote
 * urls with commas for submitScoreRequest. The submitting flag and the disabled inputs block a
 * second submit until an error callback resets them or success finishes the screen.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.ContentResolver;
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
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Only the two top-bar icons use this class as their click listener; picture tiles and dialog
 * buttons have their own anonymous listeners.
 */
public class EditShopScoreActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout picLayout;
	private MyRatingBar ratingBar;
	private EmojiEditText contentEdit;
	/**
	 * Tiles in display order. The tile at each index below pics.size() shows the pics entry at
	 * that index, and an add tile, when present, sits after them, which is why the delete handlers
	 * remove the same position from both lists.
	 */
	ArrayList<View> picViews = new ArrayList<View>();
	private HorizontalScrollView picScroll;
	/**
	 * Holds both pictures loaded from the review and pictures added locally; takePhoto appends an
	 * entry before the camera returns, and onActivityResult removes it again if no file was
	 * written.
	 */
	private ArrayList<PicItem> pics = new ArrayList<PicItem>();
	/**
	 * Set once by loadShopInfo; supplies the prefilled rating, text and image list and the id sent
	 * with the review.
	 */
	DisplaySettings shopInfo;
	/**
	 * Set when a submit starts and cleared only by the upload and request error callbacks.
	 */
	boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_shop_score);
		setInterceptTouch(false);
		loadShopInfo();
	}

	/**
	 * Without a DisplaySettings under the "info" extra the screen shows a loading-failure toast
	 * and finishes, so initViews only runs with shopInfo set.
	 */
	private void loadShopInfo() {
		Bundle bundle = this.getIntent().getExtras();
		shopInfo = null;
		if (bundle != null && bundle.getSerializable("info") != null) {
			shopInfo = (DisplaySettings) bundle.getSerializable("info");
		}
		if (shopInfo != null) {
			initViews();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			this.finish();
		}
	}

	private void initViews() {
		// The right icon triggers submit in onClick; further down, String.replace swaps every "%"
		// in the shop-name template for the shop name.
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

		((EmojiMTextView) findViewById(R.id.tv_shop_name))
				.setEmojiText(getString(R.string.tips_score_name).replace("%",
						shopInfo.getShopName()));
		picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);

		ratingBar = (MyRatingBar) findViewById(R.id.rb_score);

		contentEdit = (EmojiEditText) findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher counts untrimmed characters while onClick checks the trimmed text,
				// so fifteen spaces enable the icon but still fail with the not-enough toast. With
				// 10 characters typed, the counter shows 15 - 10 = 5.
				TextView lestTv = (TextView) findViewById(R.id.tv_content_least_num);
				String str = contentEdit.getText().toString();
				if (str.length() >= 15) {
					findViewById(R.id.rl_top_right_icon).setEnabled(true);
					lestTv.setVisibility(View.GONE);
				} else {
					findViewById(R.id.rl_top_right_icon).setEnabled(false);
					lestTv.setVisibility(View.VISIBLE);
					lestTv.setText(getString(R.string.tips_content_least_num)
							.replace("%", ""
									+ (15 - str
											.length())));
				}
			}
		});
		// A fractional score is shown here, but submitScore later truncates the rating to an int.
		ratingBar.setRating((float) shopInfo.getScore());
		contentEdit.setText(shopInfo.getContent());
		contentEdit.setSelection(shopInfo.getContent().toString().length());
		TextView lestTv = (TextView) findViewById(R.id.tv_content_least_num);

		// Repeats the watcher's counter logic for the prefilled text; for example, 12 prefilled
		// characters show 3.
		String lengthStr = contentEdit.getText().toString();
		if (lengthStr.length() >= 15) {
			lestTv.setVisibility(View.GONE);
		} else {
			lestTv.setVisibility(View.VISIBLE);
			lestTv.setText(getString(R.string.tips_content_least_num).replace(
					"%",
					""
							+ (15 - lengthStr
									.length())));
		}
		refreshPicViews();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "EditShopScoreActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {
			// A rating of 0 counts as no rating and gets its own toast before the length check.
			if (ratingBar.getRating() != 0) {
				if (contentEdit.getText().toString().trim().length() >= 15) {
					if (!submitting) {
						// The inputs stay disabled after a successful submit because the screen
						// finishes. Only the error callbacks enable them again.
						ratingBar.setEnabled(false);
						contentEdit.setEnabled(false);
						submitting = true;
						// submitting is set on both paths. A submit without pictures
						// goes straight to the request.
						if (pics.size() > 0) {
							// Submits always start the upload chain at index 0 with isCropped
							// false.
							uploadPics(0, false);
						} else {
							submitScore("");
						}
					}
				} else {
					ToastUtils.showResId(R.string.toast_reply_not_enough);
				}
			} else {
				ToastUtils.showResId(R.string.toast_no_score);
			}
		}
	}

	/**
	 * Builds one tile per path from getImageList and appends a PicItem for each. pics and picViews
	 * are never cleared here, and only initViews calls this.
	 */
	private void refreshPicViews() {
		picLayout.removeAllViews();
		// A null image list is treated as empty, so only the add tile is built.
		String[] items = shopInfo.getImageList();
		if (items == null) {
			items = new String[0];
		}
		for (int i = 0; i < items.length; i++) {
			final PicItem picItem = new PicItem();
			// Loaded pictures get only the url from the list here; no local path is set for them.
			picItem.setUrl(items[i]);
			pics.add(picItem);
			final RelativeLayout item = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(EditShopScoreActivity.this, 80),
					AppUtils.dpToPx(EditShopScoreActivity.this, 80));
			params.setMargins(AppUtils.dpToPx(EditShopScoreActivity.this, 5),
					0, AppUtils.dpToPx(EditShopScoreActivity.this, 5), 0);
			item.setLayoutParams(params);
			SimpleDraweeView img = (SimpleDraweeView) item
					.findViewById(R.id.sdv_pic);
			ImageView imgMinus = (ImageView) item
					.findViewById(R.id.iv_minus_pic);
			item.setTag(picItem);
			// The stored path is shown prefixed with ApiConfig.getToken().
			ImageLoaderHelper.displayImage(img,
					ApiConfig.getToken() + items[i]);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = item.getTag();
					if (obj != null && obj instanceof PicItem) {
						PicItem info = (PicItem) obj;
						int position = -1;
						// The loop doesn't stop at the first match, so with duplicate urls or
						// paths the last match wins; the remote url is compared before the local
						// path.
						for (int i = 0; i < pics.size(); i++) {
							String remoteUrl = info.getRemoteUrl();
							String filePath = info.getPath();
							if (remoteUrl != null
									&& remoteUrl.equals(pics.get(i).remoteUrl)) {
								position = i;
							} else if (filePath != null
									&& filePath.equals(pics.get(i).path)) {
								position = i;
							}
						}
						Intent intent = new Intent(EditShopScoreActivity.this,
								ImagePreviewActivity.class);
						// The preview receives the whole pics list, plus a position only when a
						// match was found.
						intent.putExtra("pic", pics);
						if (position != -1)
							intent.putExtra("position", position);
						startActivity(intent);
					}
				}
			});
			// 已经上传的,允许删除
			imgMinus.setVisibility(View.VISIBLE);
			imgMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = item.getTag();
					if (obj != null && obj instanceof PicItem) {
						PicItem info = (PicItem) obj;
						int position = -1;
						for (int i = 0; i < pics.size(); i++) {
							String remoteUrl = info.getRemoteUrl();
							String filePath = info.getPath();
							if (remoteUrl != null
									&& remoteUrl
											.equals(pics.get(i).remoteUrl)) {
								position = i;
							} else if (filePath != null
									&& filePath.equals(pics.get(i).path)) {
								position = i;
							}
						}
						// Removing the same index from picViews and pics relies on both lists
						// being in step; refreshAddButton then rebuilds the row from the remaining
						// tiles.
						if (position != -1) {
							picViews.remove(position);
							AppUtils.deleteFile(pics.remove(position).path);
							refreshAddButton();
							// 上传数量等于上限-1时补充一个添加视图
							int count = ApiConfig.retryCount;
							// With retryCount 3, deleting one of three pictures leaves 2 = 3 - 1;
							// the full row had no add tile, so one is appended. Below that size an
							// add tile already exists. An empty row is left to refreshAddButton,
							// which builds an add tile when picViews is empty.
							if (pics.size() == count - 1 && pics.size() != 0) {
								addPicView(null);
							}
						}
					}
				}
			});
			picLayout.addView(item);
			picViews.add(item);
		}
		// 上传数量小于上限时添加添加视图
		int retryCount = ApiConfig.retryCount;
		// No add tile is built when the loaded list already holds retryCount pictures or more.
		if (items.length < retryCount) {
			final RelativeLayout add = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(EditShopScoreActivity.this, 80),
					AppUtils.dpToPx(EditShopScoreActivity.this, 80));
			params.setMargins(AppUtils.dpToPx(EditShopScoreActivity.this, 5),
					0, AppUtils.dpToPx(EditShopScoreActivity.this, 5), 0);
			add.setLayoutParams(params);
			SimpleDraweeView addImage = (SimpleDraweeView) add
					.findViewById(R.id.sdv_pic);
			// The "add" tag is how addPicView recognises the tile it may turn into a picture.
			add.setTag("add");
			addImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicSourceDialog();
				}
			});
			picLayout.addView(add);
			picViews.add(add);
		}
	}

	/**
	 * 刷新添加按钮位置
	 */
	private void refreshAddButton() {
		// ll_pic is the same container as picLayout. The delete handlers only drop a tile from the
		// lists, so clearing the container and re-adding picViews is what removes it from the
		// screen.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pic);
		ll.removeAllViews();
		if (picViews.size() > 0) {
			attachPicViews();
		} else {
			// With no tiles left, an add tile is created and recorded in picViews so the row never
			// ends up empty.
			final RelativeLayout add = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(EditShopScoreActivity.this, 80),
					AppUtils.dpToPx(EditShopScoreActivity.this, 80));
			params.setMargins(AppUtils.dpToPx(EditShopScoreActivity.this, 5),
					0, AppUtils.dpToPx(EditShopScoreActivity.this, 5), 0);
			add.setLayoutParams(params);
			SimpleDraweeView addImage = (SimpleDraweeView) add
					.findViewById(R.id.sdv_pic);
			add.setTag("add");
			addImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicSourceDialog();
				}
			});
			picLayout.addView(add);
			picViews.add(add);
		}
	}

	/**
	 * Adds tiles in list order, keeping the add tile rightmost; callers clear the container first,
	 * since a view that already has a parent can't be added again.
	 */
	public void attachPicViews() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pic);
		for (int i = 0; i < picViews.size(); i++) {
			ll.addView(picViews.get(i));
		}
	}

	/**
	 * With a PicItem, turns the trailing add tile into a tile for that local file, then appends a
	 * fresh add tile while pics is under retryCount; with null it only appends. Callers add the
	 * item to pics first, so with retryCount 3 the third picture leaves no new add tile. If the
	 * last tile isn't tagged "add", the picture gets no tile.
	 */
	private void addPicView(final PicItem picItem) {
		if (picItem != null) {
			// 获得最后个view
			final RelativeLayout item = (RelativeLayout) picViews
					.get(picViews.size() - 1);
			SimpleDraweeView img = (SimpleDraweeView) item
					.findViewById(R.id.sdv_pic);
			ImageView imgMinus = (ImageView) item
					.findViewById(R.id.iv_minus_pic);
			if ("add".equals(item.getTag())) {
				ImageLoaderHelper.displayImage(img,
						"file://" + picItem.getPath());
				item.setTag(picItem);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object obj = item.getTag();
						if (obj != null && obj instanceof PicItem) {
							PicItem info = (PicItem) obj;
							int position = -1;
							for (int i = 0; i < pics.size(); i++) {
								// Only the path is compared here, as these entries come from local
								// files.
								if (info.getPath().equals(pics.get(i).path)) {
									position = i;
								}
							}
							Intent intent = new Intent(
									EditShopScoreActivity.this,
									ImagePreviewActivity.class);
							intent.putExtra("pic", pics);
							if (position != -1)
								intent.putExtra("position", position);
							startActivity(intent);
						}
					}
				});
				// 已经上传的 或已经添加的,允许删除
				item.findViewById(R.id.iv_minus_pic).setVisibility(
						View.VISIBLE);
				imgMinus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object obj = item.getTag();
						if (obj != null && obj instanceof PicItem) {
							PicItem info = (PicItem) obj;
							int position = -1;
							for (int i = 0; i < pics.size(); i++) {
								if (info.getPath()
										.equals(pics.get(i).path)) {
									position = i;
								}
							}
							if (position != -1) {
								picViews.remove(position);
								AppUtils.deleteFile(pics.remove(position).path);
								refreshAddButton();
								// 上传数量等于上限-1时补充一个添加视图
								int count = ApiConfig.retryCount;
								if (pics.size() == count - 1
										&& pics.size() != 0) {
									addPicView(null);
								}
							}
						}
					}
				});
			}
		}
		if (pics.size() < ApiConfig.retryCount) {
			final RelativeLayout add = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(EditShopScoreActivity.this, 80),
					AppUtils.dpToPx(EditShopScoreActivity.this, 80));
			params.setMargins(AppUtils.dpToPx(EditShopScoreActivity.this, 5),
					0, AppUtils.dpToPx(EditShopScoreActivity.this, 5), 0);
			add.setLayoutParams(params);
			add.setTag("add");
			// Unlike the add tiles built elsewhere, this one listens on the whole tile rather than
			// its image view.
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicSourceDialog();
				}
			});
			picLayout.addView(add);
			picViews.add(add);
		}
		// Posting the scroll lets it run after the new tile is laid out, bringing the rightmost
		// tile into view.
		picScroll.post(new Runnable() {
			public void run() {
				picScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Each button starts its source and dismisses the dialog; the picture itself comes back
	 * through onActivityResult.
	 */
	public void showPicSourceDialog() {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic,
				null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(lp);
		dialogWindow.setAttributes(lp);
		Button cameraBtn = (Button) view.findViewById(R.id.btn_camera);
		Button ablumBtn = (Button) view.findViewById(R.id.btn_album);
		cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.dismiss();
			}
		});
		ablumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromAlbum();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The entry is appended before the camera starts because onActivityResult takes the last entry
	 * of pics as the photo's target.
	 */
	public void takePhoto() {
		PicItem picItem = new PicItem();
		picItem.setFilePath(AppUtils.createImageFile(this).getPath());
		pics.add(picItem);
		AppUtils.startCamera(this, picItem.getPath(), AppUtils.REQUEST_TAKE_PHOTO);
	}

	public void pickFromAlbum() {
		AppUtils.startAlbum(this, AppUtils.REQUEST_PICK_ALBUM);
	}

	/**
	 * A cancelled photo is detected by fileExists, not by resultCode, and its placeholder entry is
	 * then removed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppUtils.REQUEST_PICK_ALBUM) {
			if (data != null) {
				Uri srcUri = data.getData();
				try {
					ContentResolver resolver = getContentResolver();
					// The album picture is copied into a new file from createImageFile, which
					// cropping and upload then use; the stream is closed in finally even when the
					// copy fails.
					InputStream is = resolver.openInputStream(srcUri);
					String path;
					try {
						path = AppUtils.createImageFile(this).getPath();
						AppUtils.saveStream(is, path);
					} finally {
						is.close();
					}
					final PicItem picItem = new PicItem();
					picItem.setFilePath(path);
					// Crops in place, writing over the copied file; a failure here throws before
					// pics.add, so pics stays untouched.
					AppUtils.cropImage(picItem.getPath(), picItem.getPath(),
							100);
					pics.add(picItem);
					// The tile is built 300 ms later through picScroll, and pics already holds the
					// entry by then.
					picScroll.postDelayed(new Runnable() {
						@Override
						public void run() {
							addPicView(picItem);
						}
					}, 300);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == AppUtils.REQUEST_TAKE_PHOTO) {
			try {
				// Takes the entry takePhoto appended.
				final PicItem picItem = pics.get(pics.size() - 1);
				if (AppUtils.fileExists(picItem.getPath())) {
					AppUtils.cropImage(picItem.getPath(), picItem.getPath(),
							100);
					picScroll.postDelayed(new Runnable() {
						@Override
						public void run() {
							addPicView(picItem);
						}
					}, 300);
				} else {
					pics.remove(pics.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				// With pics empty, get(-1) above throws and lands here, and the isEmpty check
				// keeps the removal from throwing again.
				if (!pics.isEmpty()) {
					pics.remove(pics.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		} else if (requestCode == AppUtils.REQUEST_CROP) {

		}
	}

	/**
	 * Skips entries that already have a non-empty remote url, uploads the first one without, and
	 * uploadPic's success calls this again with the next index. For [remote A, local B, remote C]
	 * from 0: A is skipped, B is uploaded, then index 2 skips C, finds it last and submits A, B's
	 * new url and C, comma-joined.
	 */
	public void uploadPics(final int index, final boolean isCropped) {
		if (index >= pics.size()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < pics.size(); i++) {
				if (i != pics.size() - 1) {
					// The last url is appended without a comma, so two urls u1 and u2 give
					// "u1,u2".
					sb.append(pics.get(i).getRemoteUrl()).append(",");
				} else {
					sb.append(pics.get(i).getRemoteUrl());
				}
			}
			submitScore(sb.toString());
		} else {
			int tempIndex = index;
			// 跳过已上传的图片，全部已上传时直接提交
			while (tempIndex < pics.size() && pics.get(tempIndex).getRemoteUrl() != null
					&& !pics.get(tempIndex).getRemoteUrl().equals("")) {
				if (tempIndex == pics.size() - 1) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < pics.size(); i++) {
						if (i != pics.size() - 1) {
							sb.append(pics.get(i).getRemoteUrl()).append(",");
						} else {
							sb.append(pics.get(i).getRemoteUrl());
						}
					}
					submitScore(sb.toString());
					// Moving past the end stops the loop and keeps the upload below from running
					// after the submit.
					tempIndex++;
				} else {
					tempIndex++;
					continue;
				}
			}
			if (tempIndex <= pics.size() - 1) {
				uploadPic(tempIndex, isCropped, pics.get(tempIndex).path);
			}
		}
	}

	/**
	 * The listener's filePath is compared with the requested path: a match stores the url and
	 * continues with the next index, a mismatch uploads the same index again with its current
	 * path. isCropped is passed along unchanged.
	 */
	public void uploadPic(final int index, final boolean isCropped,
			final String path) {
		showProgress();
		UploadManager.getInstance().upload(this, path, isCropped,
				new UploadManager.UploadListener() {
					@Override
					public void onSuccess(String filePath, String response,
							String url) {
						if (filePath != null && filePath.equals(path)) {
							// The uploaded url is stored as the picture's remote url.
							pics.get(index).setUrl(url);
							uploadPics(index + 1, isCropped);
						} else {
							uploadPic(index, isCropped, pics.get(index).path);
						}
					}

					@Override
					public void onError(String filePath, String desc) {
						// An upload error resets the submit state without a toast.
						setLoading(0);
						ratingBar.setEnabled(true);
						contentEdit.setEnabled(true);
						submitting = false;
					}
				});
	}

	/**
	 * The cast truncates the float rating, so 4.5 is sent as 4; the content is sent untrimmed.
	 */
	public void submitScore(String info) {
		submitScoreRequest((int) ratingBar.getRating(), contentEdit.getText()
				.toString(), info);
	}

	public void submitScoreRequest(int ratio, String content, final String image) {
		showProgress();
		BossApi.getInstance().saveReview(
				EditShopScoreActivity.this, shopInfo.getId(), -1,
				ratio, content, image, new ReviewDetailCoreListener() {
					@Override
					public void onSuccess(int result, String msg) {
						// Success finishes the screen, so the disabled inputs and the submitting
						// flag are left as they are.
						setLoading(0);
						AppUtils.notifySubmitSuccess(EditShopScoreActivity.this);
						finish();
					}

					@Override
					public void onFailure(String code) {
						setLoading(0);
						ratingBar.setEnabled(true);
						contentEdit.setEnabled(true);
						submitting = false;
						ToastUtils.showText(code);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setLoading(0);
						ratingBar.setEnabled(true);
						contentEdit.setEnabled(true);
						submitting = false;
						// The toast shows the text after the first colon: "x: timeout" gives "
						// timeout" with its leading space, and with no colon indexOf returns -1,
						// so the whole message shows.
						ToastUtils.showText(error.getMessage().substring(
								error.getMessage().indexOf(":") + 1));
					}
				});
	}
}
