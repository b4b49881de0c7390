/*
 * Edits an existing work posting that arrives as the serialized WorkItem extra "info"; if that
 * extra is missing, the screen closes with a toast. The form is filled from that item. The map
 * screen and the range chooser report back through onActivityResult: the map screen updates the
 * address fields, and the range chooser replaces the item and triggers a redraw. Pictures are kept
 * in two parallel lists: picList holds the PicItem data and picViews holds the tiles, with a
 * trailing "add" tile while there are fewer than ApiConfig.defaultLimit pictures. Saving a draft
 * or submitting for review validates the form, uploads each picture that still lacks a URL one at
 * a time through UploadManager, and then sends every field to BossApi.updateWork, with the
 * submitting flag and submitRequest together blocking a second submit.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ActionCallback3;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.utils.cropimage.CropUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditWorkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that marks the map screen's result in onActivityResult; rangeRequestCode (1001)
	 * marks the range chooser's result the same way.
	 */
	private final int addressRequestCode = 1000;
	WorkItem workInfo;
	RadioGroup showTypeGroup;
	RadioButton showAllUserButton, showAuthUserButton;
	private EditText titleEditText, introductionEditText;
	EditText companyNameEditText, contactsEditText, mobilePhoneEditText;
	private TextView recruitmentRangeView, otherWorksView;
	TextView addressView;
	private RelativeLayout otherWorksLayout;
	private LinearLayout picContainer;
	private HorizontalScrollView picScroll;
	/**
	 * Picture tiles in display order. The picture tile at index i belongs to picList entry i, and
	 * a tile tagged "add" may follow at the end, so this list can be one longer than picList.
	 */
	ArrayList<View> picViews = new ArrayList<>();
	/**
	 * Pictures to send. Entries that already have a URL are on the server; entries with only a
	 * local path are uploaded before submit. The camera and album flows append here before a tile
	 * is converted for the new entry.
	 */
	private ArrayList<PicItem> picList = new ArrayList<>();
	/**
	 * Trimmed form values captured by the save and submit buttons; submitWork reads these
	 * snapshots rather than the views, so later typing does not change an upload already running.
	 */
	String titleText, introductionText, companyNameText, contactsText, mobilePhoneText, regionAddress, detailAddress,
			regionCode;
	/**
	 * Map position taken from workInfo or the address screen. While it is null, submitWork leaves
	 * the item's stored coordinates as they were.
	 */
	LatLng location;
	/**
	 * True from a passing validation until the upload chain ends; it is reset right after
	 * submitWork is called or when an upload fails.
	 */
	boolean submitting = false;
	int rangeRequestCode = 1001;
	/**
	 * Holds the pending updateWork request and is cleared by each of its callbacks; the buttons
	 * refuse to start while it is non-null.
	 */
	ApiRequest submitRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before loadWorkInfo, because fillForm writes straight into them.
		setContentLayout(R.layout.activity_edit_work);
		bindViews();
		loadWorkInfo();
	}

	private void bindViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.ll_work_range).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);

		showTypeGroup = (RadioGroup) findViewById(R.id.rg_showtype);
		showAllUserButton = (RadioButton) findViewById(R.id.rb_show_all_user);
		showAuthUserButton = (RadioButton) findViewById(R.id.rb_show_auth_user);

		((Button) findViewById(R.id.btn_save_draft)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_submit_verify)).setOnClickListener(this);

		picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
		picContainer = (LinearLayout) findViewById(R.id.ll_pic);

		titleEditText = (EditText) findViewById(R.id.et_title);
		recruitmentRangeView = (TextView) findViewById(R.id.tv_recruitment_range);
		otherWorksLayout = (RelativeLayout) findViewById(R.id.rl_other_works);
		otherWorksView = (TextView) findViewById(R.id.tv_other_works);
		introductionEditText = (EditText) findViewById(R.id.et_work_detail_introduction);

		companyNameEditText = (EditText) findViewById(R.id.et_company_name);
		companyNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter key event hides the keyboard and is consumed; other editor actions
				// return false so the default handling still runs.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					AppUtils.hideSoftInput(companyNameEditText);
					return true;
				}
				return false;
			}
		});
		// Limits the company name to 25 characters.
		companyNameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
		companyNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				String regEx = "[^a-zA-Z\u4E00-\u9FA5]";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(str);
				// Strips every character outside ASCII letters and the range U+4E00 to U+9FA5; for
				// example "Ab1 c" becomes "Abc". Calling setText fires this watcher again, but the
				// cleaned text has no match, so it stops after one extra pass. The cursor is then
				// moved to the end.
				if (matcher.find()) {
					str = str.replaceAll(regEx, "");
					companyNameEditText.setText(str);
					companyNameEditText.setSelection(str.length());
				}
			}
		});
		contactsEditText = (EditText) findViewById(R.id.et_contacts);
		contactsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					AppUtils.hideSoftInput(contactsEditText);
					return true;
				}
				return false;
			}
		});
		// Same 25-character limit and letter-only filtering as the company name field.
		contactsEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
		contactsEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				String regEx = "[^a-zA-Z\u4E00-\u9FA5]";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(str);
				if (matcher.find()) {
					str = str.replaceAll(regEx, "");
					contactsEditText.setText(str);
					contactsEditText.setSelection(str.length());
				}
			}
		});
		// The phone number has no input filter; it is checked only on save or submit through
		// AppUtils.isMobileNumber.
		mobilePhoneEditText = (EditText) findViewById(R.id.et_mobile_phone_number);
		addressView = (TextView) findViewById(R.id.tv_address);
	}

	private void loadWorkInfo() {
		Bundle bundle = getIntent().getExtras();
		// A missing bundle or missing "info" extra closes the screen at once with a loading-failed
		// toast.
		workInfo = bundle != null ? (WorkItem) bundle.getSerializable("info") : null;
		if (workInfo != null) {
			fillForm();
		}
		else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	private void fillForm() {
		String title = workInfo.getTitle();
		final String recruitmentRange = workInfo.getRecruitmentRange();
		String otherWorks = workInfo.getOtherWorks();
		if (workInfo.getLatitude() != null & workInfo.getLatitude() != null && !workInfo.getLatitude().equals("")
				&& workInfo.getLongitude() != null && !workInfo.getLongitude().equals("")) {
			// The location is built only when both coordinate strings are non-empty; otherwise
			// location stays null until the map screen supplies one.
			location = new LatLng(AppUtils.parseDouble(workInfo.getLatitude()),
					AppUtils.parseDouble(workInfo.getLongitude()));
		}
		String introduction = workInfo.getIntroduction();
		String mobilePhone = workInfo.getMobilePhone();
		String company = workInfo.getCompanyName();
		regionAddress = workInfo.getAddress() != null ? workInfo.getAreaName() : "";
		detailAddress = workInfo.getDetailAddress() != null ? workInfo.getDetailAddress() : "";
		String contacts = workInfo.getContacts();
		regionCode = workInfo.getRegionCode();
		mobilePhoneEditText.setText(mobilePhone != null ? mobilePhone : "");

		// When the region text has three or more space-separated parts, the first part is dropped
		// and the next two are shown, followed directly by the detail address: "P C D" with detail
		// "X" shows "C DX". With fewer parts, the whole region text is shown followed by the
		// detail address.
		String[] addressArray = regionAddress.split(" ");
		if (addressArray.length >= 3) {
			addressView.setText(addressArray[1] + " " + addressArray[2] + detailAddress);
		}
		else {
			addressView.setText(regionAddress + detailAddress);
		}
		contactsEditText.setText(contacts != null ? contacts : "");
		companyNameEditText.setText(company != null ? company : "");
		introductionEditText.setText(introduction != null ? introduction : "");
		recruitmentRangeView.setText(recruitmentRange != null ? recruitmentRange : "");
		if (otherWorks != null && !otherWorks.equals("")) {
			otherWorksLayout.setVisibility(View.VISIBLE);
			otherWorksView.setText(otherWorks);
		}
		else
			otherWorksLayout.setVisibility(View.GONE);
		titleEditText.setText(title != null ? title : "");
		// Places the cursor after the loaded title.
		titleEditText.setSelection(titleEditText.getText().toString().length());
		// Selects the visibility button; submitWork later reads the checked id back into isPublic.
		if (workInfo.isPublic()) {
			showAllUserButton.setChecked(true);
		}
		else {
			showAuthUserButton.setChecked(true);
		}
		rebuildPicViews();

	}

	private void rebuildPicViews() {
		picContainer.removeAllViews();
		String pic = workInfo.getPicUrls();
		// Comma-separated server URLs. A null or empty string gives no picture tiles, only the
		// "add" tile.
		final String[] picStrList = (pic != null && !pic.equals("")) ? pic.split(",") : new String[0];

		int i = 0;
		for (; i < picStrList.length; i++) {
			PicItem item = new PicItem();
			item.setUrl(picStrList[i]);
			// Each URL becomes a PicItem with no local path, so the upload chain skips it and
			// sends the URL unchanged.
			picList.add(item);
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dip2px(this, 80), AppUtils.dip2px(this, 80));
			layoutParams.setMargins(AppUtils.dip2px(this, 5), 0, AppUtils.dip2px(this, 5), 0);
			itemView.setLayoutParams(layoutParams);
			SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView minusView = (ImageView) itemView.findViewById(R.id.iv_minus_pic);
			itemView.setTag(item);
			// The image address is ApiConfig.getToken() joined directly with the stored URL.
			ImageLoaderHelper.displayImage(imageView, ApiConfig.getToken() + picStrList[i]);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds this tile's position in picList by URL, or by local path when the URL
					// does not match; if several entries match, the last one wins. The preview
					// screen gets the whole list and, when a match is found, the start position.
					Object temp = itemView.getTag();
					if (temp != null && temp instanceof PicItem) {
						PicItem listItem = (PicItem) temp;
						int index = -1;
						for (int i = 0; i < picList.size(); i++) {
							String url = listItem.getUrl();
							String localUrl = listItem.getLocalPath();
							if (url != null && url.equals(picList.get(i).url)) {
								index = i;
							}
							else if (localUrl != null && localUrl.equals(picList.get(i).localPath)) {
								index = i;
							}
						}
						Intent intent = new Intent(EditWorkActivity.this, ImagePreviewActivity.class);
						intent.putExtra("pic", picList);
						if (index != -1) {
							intent.putExtra("position", index);
						}
						EditWorkActivity.this.startActivity(intent);
					}
				}
			});
			minusView.setVisibility(View.VISIBLE);
			minusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object temp = itemView.getTag();
					if (temp != null && temp instanceof PicItem) {
						PicItem listItem = (PicItem) temp;
						int index = -1;
						for (int i = 0; i < picList.size(); i++) {
							String id = listItem.getUrl();
							String localUrl = listItem.getLocalPath();
							if (id != null && id.equals(picList.get(i).url)) {
								index = i;
							}
							else if (localUrl != null && localUrl.equals(picList.get(i).localPath)) {
								index = i;
							}
						}
						// Removing the same index from both lists keeps them aligned.
						// refreshPicViews redraws the remaining tiles. If the list has just
						// dropped to one below the limit, it was full and had no "add" tile, so
						// addPicView(null) appends one; for example, with a limit of 3, removing
						// one of 3 pictures leaves 2 and brings the tile back.
						if (index != -1) {
							picViews.remove(index);
							PicItem item = picList.remove(index);
							AppUtils.deleteFile(item.localPath);
							refreshPicViews();
							if (picList.size() == ApiConfig.defaultLimit - 1) {
								addPicView(null);
							}
						}
					}

				}
			});
			picContainer.addView(itemView);
			picViews.add(itemView);
		}

		// The "add" tile appears only while there is room. Its "add" tag is what addPicView looks
		// for when converting it into a picture tile.
		if (picStrList.length < ApiConfig.defaultLimit) {
			RelativeLayout itemView = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dip2px(this, 80), AppUtils.dip2px(this, 80));
			layoutParams.setMargins(AppUtils.dip2px(this, 5), 0, AppUtils.dip2px(this, 5), 0);
			itemView.setLayoutParams(layoutParams);
			SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);

			itemView.setTag("add");
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicChooser();
				}
			});
			picContainer.addView(itemView);
			picViews.add(itemView);
		}
	}

	/**
	 * Clears the strip and re-adds the cached tiles in order, so their tags and listeners carry
	 * over. If picViews is empty, a fresh "add" tile is made and recorded instead.
	 */
	private void refreshPicViews() {
		picContainer.removeAllViews();

		if (picViews.size() > 0)
			addPicViewsToLayout();
		else {
			RelativeLayout itemView = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dip2px(this, 80), AppUtils.dip2px(this, 80));
			layoutParams.setMargins(AppUtils.dip2px(this, 5), 0, AppUtils.dip2px(this, 5), 0);
			itemView.setLayoutParams(layoutParams);
			SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);

			itemView.setTag("add");
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicChooser();
				}
			});
			picContainer.addView(itemView);
			picViews.add(itemView);
		}
	}

	/**
	 * Adds every cached tile to the container found by its id, in list order.
	 */
	public void addPicViewsToLayout() {
		LinearLayout picContainer = (LinearLayout) findViewById(R.id.ll_pic);
		for (int i = 0; i < picViews.size(); i++) {
			picContainer.addView(picViews.get(i));
		}
	}

	/**
	 * Turns the trailing "add" tile into a tile for item and then appends a new "add" tile while
	 * picList is below the limit. The item must already be the last entry in picList so that tile
	 * and list indices match. A null item skips the conversion and only appends the "add" tile.
	 */
	private void addPicView(PicItem item) {
		if (item != null) {
			final RelativeLayout itemView = (RelativeLayout) picViews.get(picViews.size() - 1);
			SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView minusView = (ImageView) itemView.findViewById(R.id.iv_minus_pic);
			if ("add".equals(itemView.getTag())) {
				ImageLoaderHelper.displayImage(imageView, "file://" + item.getLocalPath());
				itemView.setTag(item);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object temp = itemView.getTag();
						if (temp != null && temp instanceof PicItem) {
							PicItem listItem = (PicItem) temp;
							int index = -1;
							for (int i = 0; i < picList.size(); i++) {
								// Tiles built here show a local picture, so the lookup matches on
								// local path only.
								if (listItem.getLocalPath().equals(picList.get(i).localPath)) {
									index = i;
								}
							}
							Intent intent = new Intent(EditWorkActivity.this, ImagePreviewActivity.class);
							intent.putExtra("pic", picList);
							if (index != -1) {
								intent.putExtra("position", index);
							}
							EditWorkActivity.this.startActivity(intent);
						}
					}
				});
				minusView.setVisibility(View.VISIBLE);
				minusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object temp = itemView.getTag();
						if (temp != null && temp instanceof PicItem) {
							PicItem listItem = (PicItem) temp;
							int index = -1;
							for (int i = 0; i < picList.size(); i++) {
								if (listItem.getLocalPath().equals(picList.get(i).localPath)) {
									index = i;
								}
							}
							// Same removal steps as for loaded pictures: drop both entries at the
							// same index, delete the local file, redraw, and restore the "add"
							// tile when leaving the full state.
							if (index != -1) {
								picViews.remove(index);
								PicItem item = picList.remove(index);
								AppUtils.deleteFile(item.localPath);
								refreshPicViews();
								if (picList.size() == ApiConfig.defaultLimit - 1) {
									addPicView(null);
								}
							}
						}

					}
				});
			}
		}

		if (picList.size() < ApiConfig.defaultLimit) {
			RelativeLayout itemView = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dip2px(this, 80), AppUtils.dip2px(this, 80));
			layoutParams.setMargins(AppUtils.dip2px(this, 5), 0, AppUtils.dip2px(this, 5), 0);
			itemView.setLayoutParams(layoutParams);
			itemView.setTag("add");
			// Here the whole tile, not only its image, opens the picture chooser.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicChooser();
				}
			});
			picContainer.addView(itemView);
			picViews.add(itemView);
		}

		// Posted so the scroll runs after the new tile is laid out, which brings the newest tile
		// into view.
		picScroll.post(new Runnable() {
			@Override
			public void run() {
				picScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return "EditWorkActivity";
	}

	@Override
	public void onRefresh() {
		// Redraws the parts the range chooser can change (address text, range, other works and
		// title) from workInfo and the current address fields. Pictures, the contact fields and
		// the visibility choice are left as they are.
		String title = workInfo.getTitle();
		final String recruitmentRange = workInfo.getRecruitmentRange();
		String otherWorks = workInfo.getOtherWorks();
		String[] addressArray = regionAddress.split(" ");
		if (addressArray.length >= 3) {
			addressView.setText(addressArray[1] + " " + addressArray[2] + detailAddress);
		}
		else {
			addressView.setText(regionAddress + detailAddress);
		}
		recruitmentRangeView.setText(recruitmentRange != null ? recruitmentRange : "");
		if (otherWorks != null && !otherWorks.equals("")) {
			otherWorksLayout.setVisibility(View.VISIBLE);
			otherWorksView.setText(otherWorks);
		}
		else
			otherWorksLayout.setVisibility(View.GONE);
		titleEditText.setText(title != null ? title : "");
		if (title != null) {
			titleEditText.setSelection(title.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			// Back is ignored while an upload chain is running.
			if (!submitting)
				finish();
		}
		else if (v.getId() == R.id.btn_save_draft) {
			// Both flags are checked: submitting covers the uploads, and submitRequest covers the
			// network request, which can still be pending after submitting has been reset.
			if (submitting || submitRequest != null) {
				ToastUtils.showResId(R.string.toast_submit_info);
				return;
			}
			titleText = titleEditText.getText().toString().trim();
			introductionText = introductionEditText.getText().toString().trim();
			companyNameText = companyNameEditText.getText().toString().trim();
			contactsText = contactsEditText.getText().toString().trim();
			mobilePhoneText = mobilePhoneEditText.getText().toString().trim();
			// Checks run in this order and stop at the first failure with its own toast; the
			// company name may be left empty.
			if (titleText.length() <= 0) {
				ToastUtils.showResId(R.string.toast_title_empty_error);
				return;
			}
			if (introductionText.length() <= 0) {
				ToastUtils.showResId(R.string.toast_work_detail_empty_error);
				return;
			}
			if (contactsText.length() <= 0) {
				ToastUtils.showResId(R.string.toast_contacts_empty_error);
				return;
			}
			if (!AppUtils.isMobileNumber(mobilePhoneText)) {
				ToastUtils.showResId(R.string.toast_mobile_empty_error);
				return;
			}
			if (detailAddress == null || detailAddress.equals("") ||
					regionAddress == null || regionAddress.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
				return;
			}
			submitting = true;
			// Starts the upload chain at the first picture; request type 1 is carried through to
			// updateWork.
			uploadPicsFrom(0, false, 1);

		}
		else if (v.getId() == R.id.btn_submit_verify) {
			if (submitting || submitRequest != null) {
				ToastUtils.showResId(R.string.toast_submit_info);
				return;
			}
			titleText = titleEditText.getText().toString().trim();
			introductionText = introductionEditText.getText().toString().trim();
			companyNameText = companyNameEditText.getText().toString().trim();
			contactsText = contactsEditText.getText().toString().trim();
			mobilePhoneText = mobilePhoneEditText.getText().toString().trim();
			if (titleText.length() <= 0) {
				ToastUtils.showResId(R.string.toast_title_empty_error);
				return;
			}
			if (introductionText.length() <= 0) {
				ToastUtils.showResId(R.string.toast_work_detail_empty_error);
				return;
			}
			if (contactsText.length() <= 0) {
				ToastUtils.showResId(R.string.toast_contacts_empty_error);
				return;
			}
			if (!AppUtils.isMobileNumber(mobilePhoneText)) {
				ToastUtils.showResId(R.string.toast_mobile_empty_error);
				return;
			}
			if (detailAddress == null || detailAddress.equals("") ||
					regionAddress == null || regionAddress.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
				return;
			}

			submitting = true;
			// Same checks as saving a draft, but the chain carries request type 3.
			uploadPicsFrom(0, false, 3);

		}
		else if (v.getId() == R.id.ll_address) {
			Intent intent = new Intent(this, MapForAddrLocActivity.class);
			// Passes only the non-empty values, so the map screen can start from the current
			// address, code and position.
			if (regionCode != null && !regionCode.equals("")) {
				intent.putExtra("xzqhdm", regionCode);
			}
			if (regionAddress != null && !regionAddress.equals("")) {
				intent.putExtra("addr", regionAddress);
			}
			if (detailAddress != null && !detailAddress.equals("")) {
				intent.putExtra("detailaddr", detailAddress);
			}
			if (location != null) {
				intent.putExtra("loc", location);
			}
			intent.putExtra("title", this.getString(R.string.tips_work_place_tips));
			startActivityForResult(intent, addressRequestCode);
		}
		else if (v.getId() == R.id.ll_work_range) {
			Intent intent = new Intent(this, ChooseWorkTypeForWorkActivity.class);
			// The chooser receives the current WorkItem and returns a WorkItem under the same
			// "info" key, which the result handler swaps in.
			intent.putExtra("info", workInfo);
			intent.putExtra("type", 1);
			startActivityForResult(intent, rangeRequestCode);
		}
	}

	/**
	 * Shows a full-width dialog at the bottom of the screen; each button starts its source and
	 * then closes the dialog, and a touch outside cancels it.
	 */
	public void showPicChooser() {
		final Dialog dlg = new Dialog(this, R.style.MainDialog);
		View layout = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
		dlg.setContentView(layout);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.width = getWindowManager().getDefaultDisplay().getWidth();
		dlg.setCanceledOnTouchOutside(true);
		dlg.onWindowAttributesChanged(lp);
		window.setAttributes(lp);
		Button cameraButton = (Button) layout.findViewById(R.id.btn_camera);
		Button albumButton = (Button) layout.findViewById(R.id.btn_album);

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dlg.dismiss();
			}
		});

		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromAlbum();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	public void takePhoto() {
		// The PicItem is appended before the camera starts, so the camera result branch finds it
		// as the last entry.
		PicItem item = new PicItem();
		item.setLocalPath(AppUtils.createImageFile(this).getPath());
		picList.add(item);
		AppUtils.startCamera(this, item.getLocalPath(), AppUtils.cameraRequestCode);
	}

	public void pickFromAlbum() {
		AppUtils.openAlbum(this, AppUtils.albumRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppUtils.albumRequestCode) {
			if (data != null) {
				// Copies the picked content into a new image file, so every added picture has a
				// local path to upload. On any failure the stream is closed, and the half-made
				// entry and its file are removed.
				Uri uri = data.getData();
				InputStream is = null;
				PicItem item = null;
				try {
					is = getContentResolver().openInputStream(uri);
					item = new PicItem();
					item.setLocalPath(AppUtils.createImageFile(this).getPath());
					picList.add(item);
					AppUtils.copyStreamToFile(is, item.getLocalPath());
					is.close();
					addPicView(item);
				}
				catch (Exception e) {
					CropUtil.closeSilently(is);
					if (item != null && picList.remove(item)) {
						AppUtils.deleteFile(item.getLocalPath());
					}
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		}
		else if (requestCode == AppUtils.cameraRequestCode) {
			try {
				// Assumes the entry created in takePhoto is still last in picList. If the file was
				// never written, the picture is not shown and the entry is removed from the list.
				PicItem item = picList.get(picList.size() - 1);
				if (AppUtils.fileExists(item.getLocalPath())) {
					addPicView(item);
				}
				else {
					picList.remove(picList.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
			catch (Exception e) {
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		}
		else if (requestCode == rangeRequestCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The chooser returns a whole WorkItem, which replaces workInfo. onRefresh
					// then redraws the range, other works, title and address from it.
					workInfo = (WorkItem) bundle.getSerializable("info");
					onRefresh();
				}
			}
		}
		else if (requestCode == addressRequestCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Stores the raw address values for submit, shows the ready-made "addrstr"
					// text, and replaces location with the returned one, which is null if none was
					// sent.
					regionAddress = bundle.getString("addr");
					detailAddress = bundle.getString("detailaddr");
					regionCode = bundle.getString("xzqhdm");
					final String detailAddr = bundle.getString("addrstr");
					addressView.setText(detailAddr);
					location = bundle.getParcelable("loc");
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadPicsFrom(int index, boolean isOriginal, int requestType) {
		// Once index is past the end, every picture has a URL. The URLs are joined with commas in
		// list order, so "a" and "b" give "a,b", and an empty list gives "". submitting is cleared
		// right after submitWork sends the request.
		if (index >= picList.size()) {
			StringBuilder strBuilder = new StringBuilder();
			for (int k = 0; k < picList.size(); k++) {
				if (k != picList.size() - 1) {
					strBuilder.append(picList.get(k).getUrl());
					strBuilder.append(",");
				}
				else {
					strBuilder.append(picList.get(k).getUrl());
				}
			}
			submitWork(strBuilder.toString(), requestType);
			submitting = false;
			return;
		}

		// 跳过已上传的图片，最后一张也已上传时直接提交
		int i = index;
		while (i < picList.size() && picList.get(i).getUrl() != null && !picList.get(i).getUrl().equals("")) {
			if (i == picList.size() - 1) {
				StringBuilder strBuilder = new StringBuilder();
				for (int k = 0; k < picList.size(); k++) {
					if (k != picList.size() - 1) {
						strBuilder.append(picList.get(k).getUrl());
						strBuilder.append(",");
					}
					else {
						strBuilder.append(picList.get(k).getUrl());
					}
				}
				submitWork(strBuilder.toString(), requestType);
				submitting = false;
			}
			i++;
		}
		// Example with three pictures where only the last lacks a URL: the loop skips 0 and 1,
		// stops at 2, and uploads index 2, and its success continues with index 3, which submits.
		// If every picture has a URL, the loop submits at the last index and ends with i equal to
		// the size, so no upload starts.
		if (i <= picList.size() - 1) {
			uploadPicAt(i, isOriginal, picList.get(i).localPath, requestType);
		}
	}

	/**
	 * 上传一张图片
	 * 
	 * @param index
	 *            图片下标
	 * @param isOriginal
	 *            是否是原始图片上传
	 * @param path
	 *            图片的本地地址
	 */
	public void uploadPicAt(final int index, final boolean isOriginal, final String path, final int requestType) {
		// Shows progress and uploads one file. On success, the result is kept only when root
		// equals the path sent: the third value becomes the picture's URL and the chain moves to
		// index + 1. A different root repeats the upload for the same index. On error the chain
		// stops: progress is hidden, submitting is reset, and the error text, or a default
		// message, is shown.
		showProgress();
		UploadManager.getInstance().upload(this, path, isOriginal, new UploadManager.UploadListener() {

			@Override
			public void onSuccess(String root, String url, String path2) {
				if (root != null && root.equals(path)) {
					picList.get(index).setUrl(path2);
					uploadPicsFrom(index + 1, isOriginal, requestType);
				}
				else
					uploadPicAt(index, isOriginal, picList.get(index).localPath, requestType);
			}

			@Override
			public void onError(String root, String error) {
				dismissProgress(0);
				submitting = false;
				ToastUtils.showText(error == null || "".equals(error) ? getString(R.string.profile_album_upload_error) : error);
			}
		});
	}

	/**
	 * 提交招募信息(保存草稿/提交审核)
	 * 
	 * @param pics
	 *            图片路径
	 * @param requestType
	 *            1为保存草稿，3为提交审核
	 */
	public void submitWork(String pics, int requestType) {
		// Stores the joined URLs. Then, only if the contacts, both address parts and the phone are
		// non-empty, it copies the captured form values and the selected visibility into workInfo
		// and sends them. Coordinates are overwritten only when a location is known, and an empty
		// company name is stored as "".
		workInfo.setPicUrls(pics);
		if (contactsText.length() > 0 && regionAddress.length() > 0 && detailAddress.length() > 0
				&& mobilePhoneText.length() > 0) {
			workInfo.setTitle(titleText);
			workInfo.setIntroduction(introductionText);
			workInfo.setCompanyName(companyNameText.length() > 0 ? companyNameText : "");
			workInfo.setContacts(contactsText);
			workInfo.setMobilePhone(mobilePhoneText);
			workInfo.setDetailAddress(detailAddress);
			workInfo.setAddress(regionAddress);
			workInfo.setRegionCode(regionCode);

			if (location != null) {
				workInfo.setLongitude("" + location.longitude);
				workInfo.setLatitude("" + location.latitude);
			}
			if (showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_all_user) {
				workInfo.setPublic(true);
			}
			else if (showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_auth_user) {
				workInfo.setPublic(false);
			}
			// Province, city and district are always sent as null.
			postWork(
					workInfo.getId(),
					workInfo.getTypeCodes(),
					workInfo.getRecruitmentRange(),
					workInfo.getOtherWorks(),
					workInfo.getTitle(),
					workInfo.getIntroduction(),
					workInfo.getPicUrls(),
					workInfo.getCompanyName(),
					workInfo.getRegionCode(),
					workInfo.getAddress(),
					workInfo.getDetailAddress(),
					workInfo.getContacts(),
					workInfo.getMobilePhone(),
					null,
					null,
					null,
					workInfo.getLongitude(),
					workInfo.getLatitude(), workInfo.isPublic(), requestType);
		}
	}

	/**
	 * 提交招募信息(保存草稿/提交审核)
	 * 
	 * @param xc
	 *            经度
	 * @param yc
	 *            纬度
	 * @param isPublic
	 *            公开范围
	 */
	public void postWork(int status, String workNo, String recruitClass, String recruitType, String title,
			String workIntro, String imageUrlList, String companyName, String xzqh_code, String addrstr,
			String detailAddr, String contacts, String mobilePhone, String province, String city, String district,
			String xc, String yc, boolean isPublic, int requestType) {
		// The request is kept in submitRequest until one of its callbacks clears it. Success
		// deletes each picture's local file, calls AppUtils.notifyWorkChanged and closes the
		// screen. Both failure paths hide progress and leave the form open so the user can try
		// again.
		showProgress();
		submitRequest = BossApi.getInstance().updateWork(
				this,
				status,
				workNo,
				recruitClass,
				recruitType,
				title,
				workIntro,
				imageUrlList,
				companyName,
				xzqh_code,
				addrstr,
				detailAddr,
				contacts,
				mobilePhone,
				province,
				city,
				district,
				xc,
				yc,
				isPublic,
				requestType,
				new ActionCallback3() {

					@Override
					public void onSuccess(String result) {
						for (int i = 0; i < picList.size(); i++) {
							AppUtils.deleteFile(picList.get(i).getLocalPath());
						}
						AppUtils.notifyWorkChanged(EditWorkActivity.this);
						submitRequest = null;
						dismissProgress(0);
						finish();
					}

					@Override
					public void onFailure(String result) {
						dismissProgress(0);
						ToastUtils.showText(result);

						submitRequest = null;
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress(0);
						// Shows the text after the first colon, so "Error: timeout" shows "
						// timeout". With no colon, indexOf gives -1 and the whole message is
						// shown; a null message shows no toast.
						String message = error.getMessage();
						if (message != null) {
							ToastUtils.showText(message.substring(message.indexOf(":") + 1));
						}

						submitRequest = null;
					}
				});
	}
}
