/*
 * Edits the first step of an existing order: goods name, detail, quantity, unit word, up to three
 * categories, and a strip of pictures. onCreate wires the views in initViews, then loadOrderInfo
 * reads the serialized order from the "info" extra and fillOrderInfo copies its fields into the
 * views and builds the picture strip. picList holds the picture items and picViews the strip
 * cells, with an "add" cell at the end while below ApiConfig.defaultLimit; camera and album
 * results and the minus icons change both lists at matching indexes. Submit checks the fields,
 * then goToNextStep writes them back into the same order and sends it with picList to
 * EditOrderSecondActivity. Leaving through the back icon or the back key calls AppUtils.deleteFile
 * on each picture path first.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.unitword.UnitWordDao;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.model.UnitWord;
import com.altaro.boss.ui.adapter.CheckListAdapter;
import com.altaro.boss.ui.adapter.ChooseListAdapter;
import com.altaro.boss.ui.adapter.SelectableListAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 编辑订单第一步
 */
public class EditOrderFirstActivity extends BaseActivity implements
		View.OnClickListener {

	EditText goodsNameEdit;
	EditText goodsDetailEdit;
	TextView typeText;
	/**
	 * Comma-joined names of the committed categories; an empty value means none is chosen, and
	 * submit is refused.
	 */
	StringBuilder typeNames;
	/**
	 * Comma-joined ids of the committed categories, in the same order as typeNames.
	 */
	StringBuilder typeIds;

	ChooseListAdapter firstLevelAdapter;
	CheckListAdapter secondLevelAdapter;

	/**
	 * First-level categories, loaded on the first showTypeDialog call and reused after that.
	 */
	ArrayList<ShopType> typeList;
	/**
	 * Committed category selection; it is replaced only when the type dialog's confirm button is
	 * pressed.
	 */
	ArrayList<ShopType> selectedTypes = new ArrayList<ShopType>();
	/**
	 * Strip cells in display order; picture cells share their index with picList, and the trailing
	 * "add" cell, when present, comes last.
	 */
	ArrayList<View> picViews = new ArrayList<View>();
	OrderInfo2 orderInfo;
	/**
	 * Picture items passed to the preview and to the next step; removals are made here and in
	 * picViews at the same index.
	 */
	private ArrayList<PicItem> picList = new ArrayList<PicItem>();

	private EditText goodsNumEdit;
	TextView unitWordText;
	/**
	 * Chosen unit word; submit is refused while it is null or empty.
	 */
	String unitWord;
	private PopupWindow unitPopup;
	private LinearLayout popupView;
	SelectableListAdapter unitWordAdapter;
	ArrayList<UnitWord> unitWordList = new ArrayList<UnitWord>();

	private HorizontalScrollView picScroll;
	private LinearLayout picContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_publish_order_first);
		// initViews must run before loadOrderInfo, because fillOrderInfo writes into the views and
		// StringBuilders that initViews creates.
		unitWordList = UnitWordDao.getInstance(this).loadUnitWords();
		initViews();
		loadOrderInfo();
	}

	private void loadOrderInfo() {
		Bundle bundle = this.getIntent().getExtras();
		// When there are no extras or no "info" entry, orderInfo stays null, so a toast is shown
		// and the screen closes.
		if (bundle != null) {
			orderInfo = (OrderInfo2) bundle.getSerializable("info");
		}
		if (orderInfo != null) {
			fillOrderInfo();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			this.finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message message) {

	}

	@Override
	protected String getPageName() {

		return "EditOrderFirstActivity";
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		typeNames = new StringBuilder();
		typeIds = new StringBuilder();
		goodsNameEdit = (EditText) findViewById(R.id.et_goods_name);
		goodsDetailEdit = (EditText) findViewById(R.id.et_goods_detail);
		typeText = (TextView) findViewById(R.id.tv_type);
		findViewById(R.id.rl_select_type).setOnClickListener(this);
		firstLevelAdapter = new ChooseListAdapter(EditOrderFirstActivity.this);
		secondLevelAdapter = new CheckListAdapter(EditOrderFirstActivity.this);
		unitWordAdapter = new SelectableListAdapter(
				EditOrderFirstActivity.this);

		findViewById(R.id.rl_goods_num_minus).setOnClickListener(this);
		findViewById(R.id.rl_goods_num_plus).setOnClickListener(this);
		findViewById(R.id.rl_goods_num).setOnClickListener(this);
		goodsNumEdit = (EditText) findViewById(R.id.et_goods_num);
		unitWordText = (TextView) findViewById(R.id.tv_unit_word);
		unitWordText.setOnClickListener(this);

		//如果购买数量输入框内没有输入文字的话，文字自动变为0
		goodsNumEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						// The field is left as it is while it has focus or holds text; when it
						// loses focus empty, it becomes "0", which submit then refuses.
						if (hasFocus || goodsNumEdit.getText().length() > 0) {

						} else {
							goodsNumEdit.setText("0");
						}
					}
				});

		// 数字键盘输入内容监听
		goodsNumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				7) });
		// The length filter allows up to seven characters; this watcher then strips leading zeros
		// and caps the value.
		goodsNumEdit.addTextChangedListener(new TextWatcher() {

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
				String text = s.toString();
				// Drops one leading zero per pass, and setText fires the watcher again, so "005"
				// becomes "05" and then "5"; the cursor is moved to the end each time.
				if (text.startsWith("0") && text.length() > 1) {
					String text1 = text.substring(1, text.length());
					goodsNumEdit.setText(text1);
					goodsNumEdit.setSelection(goodsNumEdit.getText().length(),
							goodsNumEdit.getText().length());
				} else if (text.length() > 6) {
					// A seventh digit, such as "1234567", becomes "999999", the same upper bound
					// the plus button stops at.
					goodsNumEdit.setText("999999");
					goodsNumEdit.setSelection(goodsNumEdit.getText().length(),
							goodsNumEdit.getText().length());
				}
			}
		});

		picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
		picContainer = (LinearLayout) findViewById(R.id.ll_pic);
	}

	private void fillOrderInfo() {
		// Appends to the empty builders made in initViews, so these hold the order's own
		// comma-joined names and ids.
		typeNames.append(orderInfo.getTypeNames());
		typeIds.append(orderInfo.getTypeIds());
		typeText.setText(typeNames.toString());
		typeText.setTextColor(getResources().getColor(R.color.boss_dark_text2));
		String[] typeNamesArray = typeNames.toString().split(",");
		ArrayList<ShopType> list = ShopTypeDao.getInstance(this).getAll();
		// Rebuilds selectedTypes by matching each comma-separated name against every stored shop
		// type by name; a name with no match adds nothing, and several types with the same name
		// are all added.
		for (int i = 0; i < typeNamesArray.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				if (typeNamesArray[i].equals(list.get(j).getName())) {
					selectedTypes.add(list.get(j));
				}
			}
		}
		
		goodsDetailEdit.setText(orderInfo.getGoodsDetail());
		unitWord = orderInfo.getUnitWord();
		if (unitWord != null && !unitWord.equals("")) {
			unitWordText.setText(unitWord);
			unitWordText.setTextColor(getResources().getColor(R.color.boss_dark_text2));
		}
		// A stored quantity of -1 is shown as 0, which submit refuses until a count is entered.
		goodsNumEdit
				.setText(""
						+ (orderInfo.getGoodsNum() == -1 ? 0 : orderInfo
								.getGoodsNum()));
		goodsNameEdit.setText(orderInfo.getGoodsName());
		// Puts the cursor after the loaded goods name.
		goodsNameEdit.setSelection(goodsNameEdit.getText().toString().length());
		renderPicViews();
	}

	/**
	 * Splits the order's picture string on commas; each entry becomes a PicItem with that url
	 * appended to picList, plus a cell whose image loads from ApiConfig.getToken() joined with the
	 * entry. An "add" cell follows only while the count is below the limit. picList is appended
	 * to, not cleared.
	 */
	private void renderPicViews() {
		picContainer.removeAllViews();
		String picString = orderInfo.getPicString();
		String[] picStrArray;
		// 如果订单里面没有图片的字符串
		if (picString != null && !picString.equals("")) {
			picStrArray = picString.split(",");
		} else {
			picStrArray = new String[] {};
		}
		// 添加图片
		for (int i = 0; i < picStrArray.length; i++) {
			PicItem picItem = new PicItem();
			picItem.setUrl(picStrArray[i]);
			picList.add(picItem);
			final RelativeLayout view = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			// 设置图片间距
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(this, 80.0F), AppUtils.dpToPx(this, 80.0F));
			layoutParam.setMargins(AppUtils.dpToPx(this, 5.0F), 0,
					AppUtils.dpToPx(this, 5.0F), 0);
			view.setLayoutParams(layoutParam);

			SimpleDraweeView draweeView = (SimpleDraweeView) view
					.findViewById(R.id.sdv_pic);

			final ImageView minusPic = (ImageView) view
					.findViewById(R.id.iv_minus_pic);
			// The tag carries the PicItem so the click handlers find the item at click time rather
			// than by a captured index.
			view.setTag(picItem);
			ImageLoaderHelper.displayImage(draweeView,
					ApiConfig.getToken() + picStrArray[i]);
			draweeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到预览界面
					Object object = view.getTag();
					// Scans the whole picList and keeps the last match, comparing the item's url
					// with each entry's id field, or else the paths; without a match no "position"
					// extra is sent.
					if (object != null && object instanceof PicItem) {
						PicItem item = (PicItem) object;
						int index = -1;
						for (int j = 0; j < picList.size(); j++) {
							String tempId = item.getUrl();
							String tempPath = item.getPath();
							if (tempId != null
									&& tempId.equals(picList.get(j).id)) {
								index = j;
							} else if (tempPath != null
									&& tempPath.equals(picList.get(j).path)) {
								index = j;
							}
						}
						Intent intent = new Intent(EditOrderFirstActivity.this,
								ImagePreviewActivity.class);
						intent.putExtra("pic", picList);
						if (index != -1) {
							intent.putExtra("position", index);
						}
						startActivity(intent);
					}
				}
			});

			// Existing pictures show their minus icon so they can be removed.
			minusPic.setVisibility(View.VISIBLE);
			minusPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object object = view.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem item = (PicItem) object;
						int index = -1;
						for (int j = 0; j < picList.size(); j++) {
							String tempId = item.getUrl();
							String tempPath = item.getPath();
							if (tempId != null
									&& tempId.equals(picList.get(j).id)) {
								index = j;
							} else if (tempPath != null
									&& tempPath.equals(picList.get(j).path)) {
								index = j;
							}
						}
						// Removing at the same index from picViews and picList keeps them aligned;
						// refreshPicViews then re-adds the remaining cells.
						if (index != -1) {
							picViews.remove(index);
							AppUtils.deleteFile(picList.remove(index).path);
							refreshPicViews();
							// 删除一张照片之后不是空白的但是刚好少于上限，需要补上添加按钮
							if (picList.size() == ApiConfig.defaultLimit - 1
									&& picList.size() != 0) {
								// A full strip has no "add" cell, so dropping from defaultLimit to
								// defaultLimit − 1 pictures needs a new one; with fewer pictures,
								// an "add" cell is already present.
								addPicture(null);
							}
						}
					}
				}
			});

			picContainer.addView(view);
			picViews.add(view);
		}
		if (picStrArray.length < ApiConfig.defaultLimit) { // 添加一个添加图片按钮
			final RelativeLayout view = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			// 设置图片间距
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(this, 80.0F), AppUtils.dpToPx(this, 80.0F));
			layoutParam.setMargins(AppUtils.dpToPx(this, 5.0F), 0,
					AppUtils.dpToPx(this, 5.0F), 0);
			view.setLayoutParams(layoutParam);

			SimpleDraweeView draweeView = (SimpleDraweeView) view
					.findViewById(R.id.sdv_pic);
			// The "add" tag is what addPicture checks before turning this cell into a picture
			// cell.
			view.setTag("add");
			draweeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPicDialog();
				}
			});

			picContainer.addView(view);
			picViews.add(view);
		}
	}

	/**
	 * 重新渲染pic
	 */
	private void refreshPicViews() {
		// Re-adds the remaining cells in order; when none are left, a fresh "add" cell is built so
		// the strip never ends up empty.
		picContainer.removeAllViews();
		if (picViews.size() > 0) {
			addPicViewsToLayout();
		} else {
			final RelativeLayout view = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			// 设置图片间距
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(this, 80.0F), AppUtils.dpToPx(this, 80.0F));
			layoutParam.setMargins(AppUtils.dpToPx(this, 5.0F), 0,
					AppUtils.dpToPx(this, 5.0F), 0);
			view.setLayoutParams(layoutParam);

			SimpleDraweeView draweeView = (SimpleDraweeView) view
					.findViewById(R.id.sdv_pic);
			view.setTag("add");
			draweeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPicDialog();
				}
			});

			picContainer.addView(view);
			picViews.add(view);
		}
	}

	/**
	 * 把图片视图依次加入图片布局
	 */
	public void addPicViewsToLayout() {
		// ll_pic is the same layout that picContainer holds, so cells go back into the strip.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pic);
		for (int i = 0; i < picViews.size(); i++) {
			ll.addView(picViews.get(i));
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param item
	 */
	private void addPicture(final PicItem item) {
		// "+"按钮前添加一张照片
		if (item != null) {
			// With a picture item, the last cell is reused only if it is the "add" cell: it shows
			// the local file, is retagged with the item, and gets preview and remove handlers. A
			// null item skips this and only appends a new "add" cell when below the limit.
			final RelativeLayout picLayout = (RelativeLayout) picViews
					.get(picViews.size() - 1);
			SimpleDraweeView draweeView = (SimpleDraweeView) picLayout
					.findViewById(R.id.sdv_pic);

			ImageView minusPic = (ImageView) picLayout
					.findViewById(R.id.iv_minus_pic);
			// If the last cell is not the "add" cell, the item stays in picList but gets no cell
			// of its own.
			if ("add".equals(picLayout.getTag())) {
				ImageLoaderHelper.displayImage(draweeView, "file://"
						+ item.getPath());
				picLayout.setTag(item);

				draweeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到预览界面
						Object object = picLayout.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem item = (PicItem) object;
							int index = -1;
							for (int j = 0; j < picList.size(); j++) {
								// Local items are matched by path only; the last matching index is
								// sent to the preview.
								if (item.getPath().equals(picList.get(j).path)) {
									index = j;
								}
							}
							Intent intent = new Intent(
									EditOrderFirstActivity.this,
									ImagePreviewActivity.class);
							intent.putExtra("pic", picList);
							if (index != -1) {
								intent.putExtra("position", index);
							}
							startActivity(intent);
						}
					}
				});

				minusPic.setVisibility(View.VISIBLE);
				minusPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object object = picLayout.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem item = (PicItem) object;
							int index = -1;
							for (int j = 0; j < picList.size(); j++) {
								if (item.getPath().equals(picList.get(j).path)) {
									index = j;
								}
							}
							// Same removal steps as for pictures from the order: both lists at one
							// index, file deletion, redraw, and a new "add" cell when leaving a
							// full strip.
							if (index != -1) {
								picViews.remove(index);
								AppUtils.deleteFile(picList.remove(index).path);
								refreshPicViews();
								// 删除一张照片之后不是空白的但是刚好少于上限，需要补上添加按钮
								if (picList.size() == ApiConfig.defaultLimit - 1
										&& picList.size() != 0) {
									addPicture(null);
								}
							}
						}
					}
				});

			}
		}
		// 添加一个添加图片按钮
		if (picList.size() < ApiConfig.defaultLimit) {
			// 添加加号
			final RelativeLayout view = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			// 设置图片间距
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(this, 80.0F), AppUtils.dpToPx(this, 80.0F));
			layoutParam.setMargins(AppUtils.dpToPx(this, 5.0F), 0,
					AppUtils.dpToPx(this, 5.0F), 0);
			view.setLayoutParams(layoutParam);
			// This new "add" cell listens on the whole cell instead of on its image view.
			view.setTag("add");
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPicDialog();
				}
			});
			picContainer.addView(view);
			picViews.add(view);
		}
		// Posted so the scroll runs after the new cell has been laid out, which brings the "add"
		// cell into view.
		picScroll.post(new Runnable() {
			@Override
			public void run() {
				picScroll.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 弹出从相机获取和从相册获取的对话框
	 */
	public void showPicDialog() {
		// Bottom-anchored dialog stretched to the display width; each button starts its flow and
		// then dismisses the dialog.
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_upload_pic, null);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		wl.width = this.getWindowManager().getDefaultDisplay().getWidth();
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(wl);
		window.setAttributes(wl);
		Button btnCamera = (Button) dialogView.findViewById(R.id.btn_camera);
		Button btnAlbum = (Button) dialogView.findViewById(R.id.btn_album);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.dismiss();
			}
		});

		btnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhotoFromAlbum();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 跳转到相机
	 */
	public void takePhoto() {
		// The item is added to picList before the camera starts, because the REQUEST_CAMERA result
		// takes the last item in picList as the captured one.
		PicItem item = new PicItem();
		item.setLocalPath(AppUtils.createImageFile(this).getPath());
		picList.add(item);
		AppUtils.startCamera(this, item.getPath(), AppUtils.REQUEST_CAMERA);
	}

	/**
	 * 调用系统相册
	 */
	public void pickPhotoFromAlbum() {
		AppUtils.openAlbum(this, AppUtils.REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册获取图片
		if (requestCode == AppUtils.REQUEST_ALBUM) {
			// The album picture is copied into a new image file and compressed in place; the item
			// is added to picList only after both succeed, and any exception shows a toast and
			// adds nothing.
			if (data != null) {
				Uri uri = data.getData();
				try {
					InputStream stream = getContentResolver().openInputStream(
							uri);
					String path;
					try {
						path = AppUtils.createImageFile(this).getPath();
						AppUtils.saveStream(stream, path);
					} finally {
						// Closes the input stream whether or not saving succeeds.
						stream.close();
					}
					final PicItem item = new PicItem();
					item.setLocalPath(path);
					AppUtils.compressImage(item.getPath(), item.getPath(), 100);
					picList.add(item);
					// The cell is added after a 300 ms delay rather than at once.
					picScroll.postDelayed(new Runnable() {
						@Override
						public void run() {
							addPicture(item);
						}
					}, 300);

				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		}
		// 相机拍照获取图片
		else if (requestCode == AppUtils.REQUEST_CAMERA) {
			try {
				// Relies on takePhoto having added the item last; if the capture file does not
				// exist, for example after a cancelled capture, that item is removed again.
				final PicItem item = picList.get(picList.size() - 1);
				if (AppUtils.isFileExist(item.getPath())) {
					AppUtils.compressImage(item.getPath(), item.getPath(), 100);
					picScroll.postDelayed(new Runnable() {
						@Override
						public void run() {
							addPicture(item);
						}
					}, 300);
				} else {
					picList.remove(picList.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				// Any exception also removes the pending item, if there is one, so picList and
				// picViews stay aligned.
				if (picList.size() > 0) {
					picList.remove(picList.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		}
		else if (requestCode == AppUtils.REQUEST_CROP) {

		}

	}

	@Override
	public void onClick(View v) {
		// Calls AppUtils.deleteFile on each picture path before closing, the same as
		// onBackPressed.
		if (v.getId() == R.id.rl_top_left_icon) {// 返回时删除本地图片文件
			for (int i = 0; i < picList.size(); i++) {
				AppUtils.deleteFile(picList.get(i).getPath());
			}
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			// Clearing focus fires the focus listener, so an empty quantity turns into "0" before
			// it is read below.
			goodsNumEdit.clearFocus();
			String name = goodsNameEdit.getText().toString().trim();
			String detail = goodsDetailEdit.getText().toString().trim();
			String numText = goodsNumEdit.getText().toString().trim();
			// Checks run in a fixed order (name, detail, quantity not empty or "0", unit word,
			// category); only the first failing check shows a toast.
			if (name.length() > 0) {
				if (detail.length() > 0) {
					if (numText.equals("") || numText.equals("0")) {
						ToastUtils.showResId(R.string.toast_goods_num_error);
					} else if (unitWord == null || unitWord.equals("")) {
						ToastUtils.showResId(R.string.toast_unit_word_error);
					} else {
						if (!typeNames.toString().equals("")) {
							goToNextStep();
						} else {
							ToastUtils
									.showResId(R.string.toast_select_type_for_order);
						}
					}
				} else {
					ToastUtils.showResId(R.string.toast_goods_detail_empty_error);
				}
			} else {
				ToastUtils.showResId(R.string.toast_goods_num_empty_error);
			}

		} else if (v.getId() == R.id.rl_goods_num) {
			// The first tap focuses the field, shows the keyboard and selects the whole text so
			// typing replaces it; later taps only show the keyboard.
			if (!goodsNumEdit.hasFocus()) {
				goodsNumEdit.requestFocus();
				AppUtils.showKeyboard(goodsNumEdit);
				goodsNumEdit.setSelection(0, goodsNumEdit.getText().length());
			} else {
				AppUtils.showKeyboard(goodsNumEdit);
			}
		} else if (v.getId() == R.id.rl_goods_num_minus) {
			if (goodsNumEdit.getText().length() > 0) {
				String numText = goodsNumEdit.getText().toString();
				// The minus button stops at 0, and an empty field becomes "0".
				if (AppUtils.parseInt(numText) != 0) {
					goodsNumEdit
							.setText("" + (AppUtils.parseInt(numText) - 1));
				}
			} else {
				goodsNumEdit.setText("0");
			}
			goodsNumEdit.setSelection(goodsNumEdit.getText().length(),
					goodsNumEdit.getText().length());

		} else if (v.getId() == R.id.rl_goods_num_plus) {
			if (goodsNumEdit.getText().length() > 0) {
				String numText = goodsNumEdit.getText().toString();
				// The plus button stops at 999999, the watcher's cap, and an empty field becomes
				// "1".
				if (AppUtils.parseInt(numText) != 999999) {
					goodsNumEdit
							.setText("" + (AppUtils.parseInt(numText) + 1));
				}
			} else {
				goodsNumEdit.setText("1");
			}
			goodsNumEdit.setSelection(goodsNumEdit.getText().length(),
					goodsNumEdit.getText().length());
		} else if (v.getId() == R.id.rl_select_type) {// 选择类型
			showTypeDialog();
		} else if (v.getId() == R.id.tv_unit_word) {// 选择单位
			showUnitPopup(v);
		}
	}

	/**
	 * 显示选择所属行业的Dialog
	 */
	public void showTypeDialog() {
		// Bottom dialog that spans the full display width and half the display height.
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_shop_select_type, null);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽高
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		wl.height = (int) (display.getHeight() * 0.5); // 高度为屏幕的一半
		wl.width = display.getWidth();
		dialog.onWindowAttributesChanged(wl);
		window.setAttributes(wl);
		dialog.setCanceledOnTouchOutside(true);

		if (typeList == null) {
			// Rank-1 categories are loaded once; the first entry is dropped when its name equals
			// the "no limit" string.
			typeList = ShopTypeDao.getInstance(EditOrderFirstActivity.this)
					.getByRank(1);
			// 去掉不限这一项
			if (typeList.get(0).getName()
					.equals(EditOrderFirstActivity.this
							.getString(R.string.boss_no_limit))) {
				typeList.remove(0);
			}
		}
		// 需要还原选中
		for (int i = 0; i < typeList.size(); i++) {
			// Clears leftover selection flags on the first-level items before the list is shown
			// again.
			typeList.get(i).setSelected(false);
		}
		// 需要复制之前选中的项目
		final ArrayList<ShopType> selectedCopy = new ArrayList<ShopType>();
		// Edits go into selectedCopy, so closing the dialog without confirming leaves
		// selectedTypes unchanged.
		if (selectedTypes != null && selectedTypes.size() > 0) {
			for (int i = 0; i < selectedTypes.size(); i++) {
				selectedCopy.add(selectedTypes.get(i));
			}
		}
		firstLevelAdapter.setItems(typeList);
		// The first category starts selected; its children are loaded by its id and marked
		// selected where their id appears in selectedCopy.
		firstLevelAdapter.setSelectedIndex(0);
		ShopType type = firstLevelAdapter.getItems().get(0);
		final ArrayList<ShopType> list2 = ShopTypeDao.getInstance(
				EditOrderFirstActivity.this).getByParentCode(type.getId());
		if (selectedCopy.size() > 0) {
			for (int i = 0; i < selectedCopy.size(); i++) {
				for (int k = 0; k < list2.size(); k++) {
					if (list2.get(k).getId() == selectedCopy.get(i).getId()) {
						list2.get(k).setSelected(true);
					}
				}
			}
		}
		secondLevelAdapter.setItems(list2);
		final ListView listFirst = (ListView) dialogView
				.findViewById(R.id.list_first);
		final ListView listSecond = (ListView) dialogView
				.findViewById(R.id.list_second);
		listFirst.setVisibility(View.VISIBLE);
		listSecond.setVisibility(View.VISIBLE);
		listFirst.setAdapter(firstLevelAdapter);
		listSecond.setAdapter(secondLevelAdapter);
		secondLevelAdapter.notifyDataSetChanged();
		listFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching the first level loads that category's children again and marks those
				// already in selectedCopy.
				firstLevelAdapter.setSelectedIndex(position);
				firstLevelAdapter.notifyDataSetChanged();
				ShopType type = firstLevelAdapter.getItems().get(
						position);
				ArrayList<ShopType> list = ShopTypeDao.getInstance(
						EditOrderFirstActivity.this).getByParentCode(type.getId());
				if (selectedCopy.size() > 0) {
					for (int i = 0; i < selectedCopy.size(); i++) {
						for (int k = 0; k < list.size(); k++) {
							if (list.get(k).getId() == selectedCopy.get(i)
									.getId()) {
								list.get(k).setSelected(true);
							}
						}

					}
				}
				secondLevelAdapter.setItems(list);
				secondLevelAdapter.notifyDataSetChanged();
			}
		});
		listSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShopType type = secondLevelAdapter.getItems().get(
						position);
				CheckListAdapter.ViewHolder holder = (CheckListAdapter.ViewHolder) view
						.getTag();

				// Tapping a selected child unchecks it and removes every copy entry with its id;
				// tapping an unselected one adds it only while fewer than three are chosen, so a
				// fourth tap shows a toast and leaves its checkbox unchanged.
				if (type.isSelected()) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
					for (int i = selectedCopy.size() - 1; i >= 0; i--) {
						if (selectedCopy.get(i).getId() == type.getId()) {
							selectedCopy.remove(i);
						}
					}
					type.setSelected(false);
				} else {
					if (selectedCopy.size() < 3) {
						holder.checkBox
								.setChecked(!holder.checkBox.isChecked());
						selectedCopy.add(type);
						type.setSelected(true);
					} else {
						ToastUtils
								.showResId(R.string.toast_choose_type_too_much);
					}
				}
			}
		});
		dialogView.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm copies selectedCopy into selectedTypes and rebuilds both
						// strings, for example types "A" (id 4) and "B" (id 9) give "A,B" and
						// "4,9". An empty selection shows the prompt text in gray and leaves
						// typeNames empty, which blocks submit.
						if (selectedCopy.size() > 3) {
							ToastUtils
									.showResId(R.string.toast_choose_type_too_much);
						} else {
							typeNames = new StringBuilder();
							typeIds = new StringBuilder();
							selectedTypes.clear();
							if (selectedCopy.size() > 0) {
								for (int i = 0; i < selectedCopy.size(); i++) {
									selectedTypes.add(selectedCopy.get(i));
									if (i != selectedCopy.size() - 1) {
										typeNames
												.append(selectedCopy.get(i)
														.getName() + ",");
										typeIds.append(selectedCopy.get(i)
												.getId() + ",");
									} else {
										typeNames.append(selectedCopy.get(i)
												.getName());
										typeIds.append(selectedCopy.get(i)
												.getId());
									}
								}
								typeText.setText(typeNames.toString());
								typeText.setTextColor(getResources().getColor(
										R.color.boss_dark_text2));
							} else {
								typeText.setText(R.string.tips_select_please);
								typeText.setTextColor(getResources().getColor(
										R.color.boss_light_gray_text2));
							}

							dialog.dismiss();
						}
					}
				});
		dialog.show();
	}

	public void goToNextStep() {
		Intent intent = new Intent(EditOrderFirstActivity.this,
				EditOrderSecondActivity.class);
		// Writes the trimmed fields, parsed quantity, unit word and category strings into the same
		// order object before passing it on with picList.
		orderInfo.setGoodsName(goodsNameEdit.getText().toString().trim());
		orderInfo.setGoodsDetail(goodsDetailEdit.getText().toString().trim());
		orderInfo.setGoodsNum(AppUtils.parseInt((goodsNumEdit.getText()
				.toString())));
		orderInfo.setUnitWord(unitWord);
		orderInfo.setTypeNames(typeNames.toString());
		orderInfo.setTypeIds(typeIds.toString());
		intent.putExtra("info", orderInfo);
		intent.putExtra("pic", picList);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Same cleanup as the back icon: AppUtils.deleteFile on each picture path, then finish.
		for (int i = 0; i < picList.size(); i++) {
			AppUtils.deleteFile(picList.get(i).getPath());
		}
		finish();

	}

	/**
	 * 弹出选择单位的窗口
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void showUnitPopup(View view) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup and view are built on each call, 90 by 200 dp, focusable and
		// outside-touchable.
		popupView = (LinearLayout) inflater.inflate(
				R.layout.popup_select_unit_word, null);
		unitPopup = new PopupWindow(popupView);
		getResources().getDisplayMetrics();

		unitPopup.setWidth(AppUtils.dpToPx(this, 90.0F));
		unitPopup.setHeight(AppUtils.dpToPx(this, 200.0F));
		unitPopup.setFocusable(true);
		unitPopup.setOutsideTouchable(true);
		unitPopup.setBackgroundDrawable(new BitmapDrawable());

		// Loads the unit list fresh and marks only the entry matching unitWord; its index is kept
		// for scrolling, or 0 when no unit is set or none matches.
		ArrayList<UnitWord> list = UnitWordDao.getInstance(this)
				.loadUnitWords();
		int position = 0;
		if (unitWord != null) {
			int i = 0;
			for (; i < list.size(); i++) {
				if (unitWord.equals(list.get(i).getName())) {
					list.get(i).setSelected(true);
					position = i;
				} else {
					list.get(i).setSelected(false);
				}
			}
		}
		unitWordAdapter.setItems(list);
		unitWordAdapter.notifyDataSetChanged();
		final ListView unitListView = (ListView) popupView
				.findViewById(R.id.list_unit_word);
		unitListView.setAdapter(unitWordAdapter);
		if (unitWordAdapter != null) {
			final int temp = position;
			// Posted so the scroll runs after the list has its adapter and layout.
			unitListView.post(new Runnable() {
				@Override
				public void run() {
					unitListView.smoothScrollToPosition(temp);
				}
			});
		}
		unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap stores the chosen name as unitWord, shows it in the dark text color, and
				// closes the popup.
				unitWord = ""
						+ unitWordAdapter.getItems().get(position)
								.getName();
				unitWordText.setText(unitWord);
				unitWordText.setTextColor(getResources().getColor(
						R.color.boss_dark_text2));
				unitPopup.dismiss();
			}
		});
		unitPopup.showAsDropDown(view, 0, 0);
		unitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

}
