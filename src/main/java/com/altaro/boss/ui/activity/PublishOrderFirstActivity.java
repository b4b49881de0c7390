/*
 * Collects the first step of a new order (goods name, detail, quantity, unit word, up to three
 * categories and photos), checks it, and hands an OrderInfo2 plus the photo list to
 * PublishOrderSecondActivity. Photos go through showPicDialog, then takeCameraPic or pickAlbumPic,
 * then onActivityResult, which crops the image and calls bindPic after a 300 ms delay. picList and
 * picViews are kept in step by index, and while fewer than ApiConfig.defaultLimit photos exist,
 * the last entry of picViews is a placeholder tagged "add". Temporary image files are deleted when
 * the user leaves with back or the top-left icon.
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.altaro.boss.ui.adapter.ChooseListAdapter;
import com.altaro.boss.ui.adapter.CheckListAdapter;
import com.altaro.boss.ui.adapter.SelectableListAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class PublishOrderFirstActivity extends BaseActivity implements OnClickListener {

	EditText goodsNameInput;
	EditText goodsDetailInput;
	TextView typeText;

	/**
	 * Comma-joined names and ids of the confirmed categories, rebuilt on every confirm in
	 * showTypeDialog; typeIds stays null until the first confirm.
	 */
	StringBuilder typeNames;
	StringBuilder typeIds;

	ChooseListAdapter firstTypeAdapter;
	CheckListAdapter secondTypeAdapter;
	/**
	 * Stays null until a row is picked in the unit popup; submit refuses a null or empty value.
	 */
	String unitWord;
	SelectableListAdapter unitWordAdapter;
	TextView unitWordText;

	/**
	 * Loaded once, on the first showTypeDialog call, and reused after that.
	 */
	ArrayList<ShopType> firstLevelTypes;

	/**
	 * The committed category choice; the dialog edits a copy and writes back here only on confirm.
	 */
	ArrayList<ShopType> selectedTypes = new ArrayList<ShopType>();// 已选分类

	/**
	 * Thumbnail layouts in display order, one per photo, followed by the "add" placeholder while
	 * under the limit.
	 */
	ArrayList<View> picViews = new ArrayList<View>();

	private HorizontalScrollView picScrollView;
	private LinearLayout picContainer;

	/**
	 * Photo items whose index matches their thumbnail in picViews; a camera item is added before
	 * the camera opens.
	 */
	private ArrayList<PicItem> picList = new ArrayList<PicItem>();

	OrderInfo2 orderInfo = new OrderInfo2();

	ArrayList<UnitWord> units = new ArrayList<UnitWord>();

	private EditText goodsNumInput;

	private PopupWindow unitPopup;
	private LinearLayout unitPopupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_publish_order_first);
		units = UnitWordDao.getInstance(PublishOrderFirstActivity.this).loadUnitWords();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		typeNames = new StringBuilder();

		goodsNameInput = (EditText) findViewById(R.id.et_goods_name);
		goodsDetailInput = (EditText) findViewById(R.id.et_goods_detail);
		typeText = (TextView) findViewById(R.id.tv_type);
		findViewById(R.id.rl_select_type).setOnClickListener(this);

		firstTypeAdapter = new ChooseListAdapter(this);
		secondTypeAdapter = new CheckListAdapter(this);
		unitWordAdapter = new SelectableListAdapter(this);

		findViewById(R.id.rl_goods_num_minus).setOnClickListener(this);
		findViewById(R.id.rl_goods_num_plus).setOnClickListener(this);
		findViewById(R.id.rl_goods_num).setOnClickListener(this);
		goodsNumInput = (EditText) findViewById(R.id.et_goods_num);

		unitWordText = (TextView) findViewById(R.id.tv_unit_word);
		unitWordText.setOnClickListener(this);

		// Losing focus with an empty field writes "0", so the count is never left blank.
		goodsNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (goodsNumInput.getText().length() <= 0) {
						goodsNumInput.setText("0");
					}
				}
			}
		});

		// Typing is capped at 7 characters; afterTextChanged then clamps anything longer than 6 to
		// 999999.
		goodsNumInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });

		goodsNumInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String input = editable.toString();
				// Each setText fires this watcher again, so leading zeros peel off one per pass:
				// "007" becomes "07", then "7"; "1234567" becomes "999999". The cursor is moved to
				// the end after each rewrite because setText resets it.
				if (input.startsWith("0") && input.length() > 1) {
					String _input = input.substring(1, input.length());
					goodsNumInput.setText(_input);
					goodsNumInput.setSelection(goodsNumInput.getText().length(), goodsNumInput.getText().length());
				} else if (input.length() > 6) {
					goodsNumInput.setText("999999");
					goodsNumInput.setSelection(goodsNumInput.getText().length(), goodsNumInput.getText().length());
				}
			}
		});

		picScrollView = (HorizontalScrollView) findViewById(R.id.sl_pic);
		picContainer = (LinearLayout) findViewById(R.id.ll_pic);
		refreshPicViews();
	}

	private void refreshPicViews() {
		// Rebuilds the row from picViews; when picViews is empty it creates the first "add"
		// placeholder (80 dp square, 5 dp side margins).
		picContainer.removeAllViews();
		if (picViews.size() > 0) {
			addPicViewsToLayout();
		} else {
			RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F), AppUtils.dpToPx(
					this, 80.0F));
			lp.setMargins(AppUtils.dpToPx(this, 5.0F), 0, AppUtils.dpToPx(this, 5.0F), 0);
			layout.setLayoutParams(lp);
			SimpleDraweeView picView = (SimpleDraweeView) layout.findViewById(R.id.sdv_pic);
			layout.setTag("add");
			// On this first placeholder the click is set on the inner picture view, not on the
			// layout.
			picView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showPicDialog();
				}
			});

			picContainer.addView(layout);
			picViews.add(layout);
		}
	}

	public void addPicViewsToLayout() {
		// Looks up the same ll_pic container held in picContainer and appends the views in list
		// order.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pic);
		for (int i = 0; i < picViews.size(); i++) {
			ll.addView(picViews.get(i));
		}
	}

	/**
	 * Turns the trailing "add" placeholder into a thumbnail for pic, then appends a new
	 * placeholder if picList is still under the limit, then scrolls right. With null, only the
	 * placeholder and scroll steps run.
	 */
	private void bindPic(final PicItem pic) {
		if (pic != null) {
			final RelativeLayout itemLayout = (RelativeLayout) picViews.get(picViews.size() - 1);
			SimpleDraweeView picView = (SimpleDraweeView) itemLayout.findViewById(R.id.sdv_pic);
			ImageView minusView = (ImageView) itemLayout.findViewById(R.id.iv_minus_pic);

			// Only a view still tagged "add" is converted; its tag becomes the PicItem, which the
			// click handlers read back.
			if ("add".equals(itemLayout.getTag())) {
				ImageLoaderHelper.displayImage(picView, "file://" + pic.getPath());
				itemLayout.setTag(pic);
				picView.setOnClickListener(new OnClickListener() {
					// 点击图片打开预览
					@Override
					public void onClick(View v) {
						Object object = itemLayout.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem pi = (PicItem) object;
							int index = -1;
							// The index is found by matching paths; if two items share a path, the
							// last match wins.
							for (int i = 0; i < picList.size(); i++) {
								if (pi.getPath().equals(picList.get(i).path)) {
									index = i;
								}
							}
							Intent i = new Intent(PublishOrderFirstActivity.this, ImagePreviewActivity.class);
							i.putExtra("pic", picList);
							if (index != -1) {
								i.putExtra("position", index);
							}
							startActivity(i);
						}
					}
				});
				minusView.setVisibility(View.VISIBLE);
				minusView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object object = itemLayout.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem pi = (PicItem) object;
							int index = -1;
							for (int i = 0; i < picList.size(); i++) {
								if (pi.getPath().equals(picList.get(i).path)) {
									index = i;
								}
							}
							// The thumbnail and the photo are removed at the same index, the file
							// is deleted and the row rebuilt. If the list was full there was no
							// placeholder, so bindPic(null) adds one; when no photos remain,
							// refreshPicViews has already created it.
							if (index != -1) {
								picViews.remove(index);
								PicItem _pic = picList.remove(index);
								AppUtils.deleteFile(_pic.path);
								refreshPicViews();
								if (picList.size() == ApiConfig.defaultLimit - 1 && picList.size() != 0) {
									bindPic(null);
								}
							}
						}
					}
				});
			}
		}

		// This placeholder listens on the whole layout, unlike the first one, which listens on its
		// picture view.
		if (picList.size() < ApiConfig.defaultLimit) {
			RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F), AppUtils.dpToPx(
					this, 80.0F));
			lp.setMargins(AppUtils.dpToPx(this, 5.0F), 0, AppUtils.dpToPx(this, 5.0F), 0);
			layout.setLayoutParams(lp);
			layout.setTag("add");
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showPicDialog();
				}
			});

			picContainer.addView(layout);
			picViews.add(layout);
		}

		// Posted so the scroll runs after the new child has been laid out.
		picScrollView.post(new Runnable() {
			@Override
			public void run() {
				picScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	// 弹出上传图片的弹出框
	public void showPicDialog() {
		// Shows a bottom-anchored dialog with camera and album buttons; each button starts its
		// flow, then dismisses the dialog.
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The dialog is stretched to the full display width.
		lp.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(lp);
		window.setAttributes(lp);
		Button btnCamera = (Button) view.findViewById(R.id.btn_camera);
		Button btnAlbum = (Button) view.findViewById(R.id.btn_album);
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				takeCameraPic();
				dialog.dismiss();
			}
		});

		btnAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pickAlbumPic();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// 从照相机
	public void takeCameraPic() {
		// The item is added before the camera starts so that the REQUEST_CAMERA branch can find it
		// as the last entry of picList.
		PicItem pic = new PicItem();
		pic.setPath(AppUtils.createTempImageFile(this).getPath());
		picList.add(pic);
		AppUtils.openCamera(this, pic.getPath(), AppUtils.REQUEST_CAMERA);
	}

	// 从相册
	public void pickAlbumPic() {
		// The chosen image comes back through the REQUEST_ALBUM branch of onActivityResult.
		AppUtils.openAlbum(this, AppUtils.REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Album result: the picked content is copied into a new temp file, cropped in place, added
		// to picList and bound. The stream is closed in finally even if saving throws. Any
		// exception shows the failure toast and leaves picList unchanged.
		if (requestCode == AppUtils.REQUEST_ALBUM) {
			if (data != null) {
				Uri uri = data.getData();
				try {
					InputStream is = getContentResolver().openInputStream(uri);
					String path;
					try {
						path = AppUtils.createTempImageFile(this).getPath();
						AppUtils.saveStream(is, path);
					} finally {
						is.close();
					}
					PicItem pic = new PicItem();
					pic.setPath(path);
					AppUtils.cropImage(pic.getPath(), pic.getPath(), 100);
					picList.add(pic);
					final PicItem pc = pic;
					// Binding is deferred 300 ms on the scroll view's message queue rather than
					// done inline.
					picScrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							bindPic(pc);
						}
					}, 300L);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == AppUtils.REQUEST_CAMERA) {
			// Camera result: resultCode is not checked. Whether the temp file is valid decides
			// success, and an invalid file drops the item added in takeCameraPic.
			try {
				PicItem pic = picList.get(picList.size() - 1);
				if (AppUtils.isFileValid(pic.getPath())) {
					AppUtils.cropImage(pic.getPath(), pic.getPath(), 100);
					final PicItem pc = pic;
					picScrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							bindPic(pc);
						}
					}, 300L);
				} else {
					picList.remove(picList.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				// The size guard keeps the removal from failing when picList is already empty.
				if (picList.size() > 0) {
					picList.remove(picList.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		} else if (requestCode == AppUtils.REQUEST_CROP) {

		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "PublishOrderFirstActivity";
	}

	@Override
	public void onClick(View v) {
		// The top-left icon deletes every temp photo before finishing, the same as onBackPressed.
		if (v.getId() == R.id.rl_top_left_icon) {
			for (int i = 0; i < picList.size(); i++) {
				AppUtils.deleteFile(picList.get(i).getPath());
			}
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			// Clearing focus fires the focus listener, which turns an empty count into "0"; that
			// value then fails the count check below.
			goodsNumInput.clearFocus();
			String goodsName = goodsNameInput.getText().toString().trim();
			String goodsDetail = goodsDetailInput.getText().toString().trim();
			String goodsNum = goodsNumInput.getText().toString().trim();
			// Checks run in order: name, detail, count not "" or "0", unit word, category. Only
			// the first failing check shows its toast.
			if (goodsName.length() > 0) {
				if (goodsDetail.length() > 0) {
					if (!goodsNum.equals("") && !goodsNum.equals("0")) {
						if (unitWord != null && !unitWord.equals("")) {
							if (!typeNames.toString().equals("")) {
								goToSecondStep();
							} else {
								ToastUtils.showResId(R.string.toast_select_type_for_order);
							}
						} else {
							ToastUtils.showResId(R.string.toast_unit_word_error);
						}
					} else {
						ToastUtils.showResId(R.string.toast_goods_num_error);
					}
				} else {
					ToastUtils.showResId(R.string.toast_goods_detail_empty_error);
				}
			} else {
				ToastUtils.showResId(R.string.toast_goods_num_empty_error);
			}

		} else if (v.getId() == R.id.rl_goods_num) {
			// The first tap focuses the field and selects all its text, so typing replaces the
			// number; later taps only show the keyboard.
			if (!goodsNumInput.hasFocus()) {
				goodsNumInput.requestFocus();
				AppUtils.showKeyboard(goodsNumInput);
				goodsNumInput.setSelection(0, goodsNumInput.getText().length());
			} else {
				AppUtils.showKeyboard(goodsNumInput);
			}

		} else if (v.getId() == R.id.rl_goods_num_minus) {
			// Minus: empty becomes "0", zero stays at zero, and anything else goes down by one,
			// e.g. "5" gives "4".
			if (goodsNumInput.getText().length() <= 0) {
				goodsNumInput.setText("0");
			} else {
				String input = goodsNumInput.getText().toString();
				int value = AppUtils.parseIntSafe(input);
				if (value != 0) {
					goodsNumInput.setText((AppUtils.parseIntSafe(input) - 1) + "");
				}
			}
			goodsNumInput.setSelection(goodsNumInput.getText().length(), goodsNumInput.getText().length());
		} else if (v.getId() == R.id.rl_goods_num_plus) {
			// Plus: empty becomes "1", and the count stops at 999999, the same ceiling the text
			// watcher uses.
			if (goodsNumInput.getText().length() <= 0) {
				goodsNumInput.setText("1");
			} else {
				String input = goodsNumInput.getText().toString();
				int value = AppUtils.parseIntSafe(input);
				if (value != 999999) {
					goodsNumInput.setText((AppUtils.parseIntSafe(input) + 1) + "");
				}
			}
			goodsNumInput.setSelection(goodsNumInput.getText().length(), goodsNumInput.getText().length());
		} else if (v.getId() == R.id.rl_select_type) {
			showTypeDialog();
		} else if (v.getId() == R.id.tv_unit_word) {
			showUnitPopup(v);
		}
	}

	/**
	 * Shows a half-height bottom dialog with first-level categories on the left and second-level
	 * ones on the right. Choices are made in tempSelected and copied to selectedTypes only on
	 * confirm, so closing the dialog any other way drops them.
	 */
	public void showTypeDialog() {
		final Dialog d = new Dialog(this, R.style.MainDialog);
		View v = getLayoutInflater().inflate(R.layout.dialog_shop_select_type, null);
		d.setContentView(v);

		Window window = d.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.height = (int) (display.getHeight() * 0.5);
		lp.width = display.getWidth();
		d.onWindowAttributesChanged(lp);
		window.setAttributes(lp);
		d.setCanceledOnTouchOutside(true);

		if (firstLevelTypes == null) {
			// Rank-1 types are loaded; if the first one's name equals the boss_no_limit string, it
			// is removed.
			firstLevelTypes = ShopTypeDao.getInstance(this).getByRank(1);
			if (firstLevelTypes.get(0).getName().equals(getString(R.string.boss_no_limit))) {
				firstLevelTypes.remove(0);
			}
		}

		// Clears the checked flags on the cached first-level list each time the dialog opens.
		for (int i = 0; i < firstLevelTypes.size(); i++) {
			firstLevelTypes.get(i).setChecked(false);
		}

		// A copy of the list that refers to the same ShopType objects as selectedTypes.
		final ArrayList<ShopType> tempSelected = new ArrayList<ShopType>();
		if (selectedTypes != null && selectedTypes.size() > 0) {
			for (int i = 0; i < selectedTypes.size(); i++) {
				tempSelected.add(selectedTypes.get(i));
			}
		}

		firstTypeAdapter.setItems(firstLevelTypes);
		// The dialog always opens on the first category. Its children are fetched fresh, and their
		// checks are set again by matching ids against tempSelected.
		firstTypeAdapter.setSelectedIndex(0);
		ShopType curFirstCategory = firstTypeAdapter.getItems().get(0);
		ArrayList<ShopType> secondLevelTypes = ShopTypeDao.getInstance(this)
				.getByParentCode(curFirstCategory.getId());

		if (tempSelected.size() > 0) {
			for (int i = 0; i < tempSelected.size(); i++) {
				for (int j = 0; j < secondLevelTypes.size(); j++) {
					if (secondLevelTypes.get(j).getId() == tempSelected.get(i).getId()) {
						secondLevelTypes.get(j).setChecked(true);
					}
				}
			}
		}

		secondTypeAdapter.setItems(secondLevelTypes);

		final ListView firstTypeList = (ListView) v.findViewById(R.id.list_first);
		final ListView secondTypeList = (ListView) v.findViewById(R.id.list_second);
		firstTypeList.setVisibility(View.VISIBLE);
		secondTypeList.setVisibility(View.VISIBLE);
		firstTypeList.setAdapter(firstTypeAdapter);
		secondTypeList.setAdapter(secondTypeAdapter);
		secondTypeAdapter.notifyDataSetChanged();
		firstTypeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				firstTypeAdapter.setSelectedIndex(position);
				firstTypeAdapter.notifyDataSetChanged();
				ShopType curFirstCategory = firstTypeAdapter.getItems().get(position);
				ArrayList<ShopType> secondLevelTypes = ShopTypeDao.getInstance(PublishOrderFirstActivity.this)
						.getByParentCode(curFirstCategory.getId());

				// The same id matching runs on every category switch, so a choice made under
				// another parent still shows as checked when the user comes back to it.
				if (tempSelected.size() > 0) {
					for (int i = 0; i < tempSelected.size(); i++) {
						for (int j = 0; j < secondLevelTypes.size(); j++) {
							if (secondLevelTypes.get(j).getId() == tempSelected.get(i).getId()) {
								secondLevelTypes.get(j).setChecked(true);
							}
						}
					}
				}

				secondTypeAdapter.setItems(secondLevelTypes);
				secondTypeAdapter.notifyDataSetChanged();
			}
		});
		secondTypeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShopType type = secondTypeAdapter.getItems().get(position);
				CheckListAdapter.ViewHolder holder = (CheckListAdapter.ViewHolder) view.getTag();

				// A checked row is unchecked and removed from tempSelected by id. An unchecked row
				// is added only while fewer than 3 are chosen. The checkbox is flipped through the
				// row holder, so the row updates without notifying the adapter.
				if (type.isChecked()) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());

					for (int i = 0; i < tempSelected.size(); i++) {
						if (tempSelected.get(i).getId() == type.getId()) {
							tempSelected.remove(i);
						}
					}
					type.setChecked(false);
				} else {
					if (tempSelected.size() < 3) {
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
						tempSelected.add(type);
						type.setChecked(true);
					} else {
						ToastUtils.showResId(R.string.toast_choose_type_too_much);
					}
				}

			}
		});

		v.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: choosing A (id 3) and B (id 7) gives typeNames "A,B" and typeIds "3,7".
				// An empty choice shows the placeholder text in gray and leaves typeNames empty,
				// so submit will ask for a category.
				if (tempSelected.size() <= 3) {
					typeNames = new StringBuilder();
					typeIds = new StringBuilder();
					selectedTypes.clear();
					if (tempSelected.size() > 0) {
						for (int i = 0; i < tempSelected.size(); i++) {
							selectedTypes.add(tempSelected.get(i));
							if (i != tempSelected.size() - 1) {
								typeNames.append((tempSelected.get(i).getName() + ","));
								typeIds.append((tempSelected.get(i).getId() + ","));
							} else {
								typeNames.append(tempSelected.get(i).getName());
								typeIds.append(tempSelected.get(i).getId());
							}
						}
						typeText.setText(typeNames.toString());
						typeText.setTextColor(getResources().getColor(R.color.boss_dark_text2));
					} else {
						typeText.setText(R.string.tips_select_please);
						typeText.setTextColor(getResources().getColor(R.color.boss_light_gray_text2));
					}
					d.dismiss();
				} else {
					ToastUtils.showResId(R.string.toast_choose_type_too_much);
				}
			}
		});

		d.show();
	}

	public void goToSecondStep() {
		// The goods count is parsed from the field text, and picList is passed under "pic". This
		// activity does not finish, so going back returns here with the data kept.
		Intent i = new Intent(PublishOrderFirstActivity.this, PublishOrderSecondActivity.class);
		orderInfo.setGoodsName(goodsNameInput.getText().toString().trim());
		orderInfo.setGoodsDetail(goodsDetailInput.getText().toString().trim());
		orderInfo.setGoodsNum(AppUtils.parseIntSafe(goodsNumInput.getText().toString()));
		orderInfo.setUnitWord(unitWord);
		orderInfo.setTypeNames(typeNames.toString());
		orderInfo.setTypeIds(typeIds.toString());
		i.putExtra("info", orderInfo);
		i.putExtra("pic", picList);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Deletes every temp photo before finishing, so leaving this way discards the picked
		// images.
		for (int i = 0; i < picList.size(); i++) {
			AppUtils.deleteFile(picList.get(i).getPath());
		}
		finish();
	}

	private void showUnitPopup(View anchor) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup is built on each call: 90×200 dp, focusable and dismissed by an outside
		// touch, shown as a dropdown under the anchor.
		unitPopupView = (LinearLayout) inflater.inflate(R.layout.popup_select_unit_word, null);

		// 设置弹窗内容
		unitPopup = new PopupWindow(unitPopupView);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		unitPopup.setWidth(AppUtils.dpToPx(this, 90.0F));
		unitPopup.setHeight(AppUtils.dpToPx(this, 200.0F));
		unitPopup.setFocusable(true);
		unitPopup.setOutsideTouchable(true);
		unitPopup.setBackgroundDrawable(new BitmapDrawable());// 注意这里如果不设置，上面的setOutsideTouchable(true)会失效
		int index = 0;
		// The unit list is reloaded from the DAO each time instead of reusing units.
		ArrayList<UnitWord> list = UnitWordDao.getInstance(PublishOrderFirstActivity.this).loadUnitWords();
		// The current unit is marked checked and its index is kept for scrolling. If no unit is
		// chosen yet, the flags are left as loaded and the index stays 0.
		if (unitWord != null) {
			for (int i = 0; i < list.size(); i++) {
				if (unitWord.equals(list.get(i).getName())) {
					list.get(i).setChecked(true);
					index = i;
				} else {
					list.get(i).setChecked(false);
				}
			}
		}
		unitWordAdapter.setItems(list);
		unitWordAdapter.notifyDataSetChanged();
		final ListView unitListView = (ListView) unitPopupView.findViewById(R.id.list_unit_word);
		unitListView.setAdapter(unitWordAdapter);

		if (unitWordAdapter != null) {
			final int position = index;
			// Posted so the list has been laid out before it scrolls.
			unitListView.post(new Runnable() {
				@Override
				public void run() {
					// 滚动到当前选中的单位
					unitListView.smoothScrollToPosition(position);
				}
			});
		}

		unitListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a row stores its name, shows it in dark text and closes the popup.
				unitWord = "" + unitWordAdapter.getItems().get(position).getName();
				unitWordText.setText(unitWord);
				unitWordText.setTextColor(getResources().getColor(R.color.boss_dark_text2));
				unitPopup.dismiss();
			}
		});
		unitPopup.showAsDropDown(anchor, 0, 0);

		unitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}
}
