/*
 * Second step of editing a published order: it receives the order and its picture list as the
 * "info" and "pic" extras and lets the user change the contact name, phone, address and who may
 * see the order. The address comes back from MapForAddrLocActivity through onActivityResult.
 * Submitting uploads each picture that has no url yet, one at a time through UploadManager, then
 * joins the urls and sends every order field with BossApi.updateOrder. While submitting is true or
 * submitTask is non-null, back and a second submit are refused.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ModuleCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @className: EditOrderSecondActivity.java
 * @classDescription: 编辑已发布的业务界面
 */
public class EditOrderSecondActivity extends BaseActivity implements
		View.OnClickListener {
	EditText contactsInput;
	EditText phoneInput;
	TextView addressView;
	RadioGroup showTypeGroup;
	RadioButton allUserRadio;
	RadioButton authUserRadio;
	OrderInfo2 orderInfo;
	/**
	 * contacts and mobile are captured at submit time and read again by saveOrderInfo after the
	 * uploads finish.
	 */
	String contacts;
	String mobile;
	/**
	 * address, detailAddress and regionCode start from the order and are replaced by the map
	 * screen's result.
	 */
	String address;
	String detailAddress;
	String regionCode;
	/**
	 * Stays null until the map screen returns a location; only then are the order's longitude and
	 * latitude overwritten.
	 */
	LatLng location;
	/**
	 * Identifies the map screen's result in onActivityResult.
	 */
	private final int requestCode = 1000;
	private ArrayList<PicItem> pictures = new ArrayList<PicItem>();
	/**
	 * Non-null while the update request is in flight; each of its callbacks clears it.
	 */
	ApiRequest submitTask;
	/**
	 * True from the submit click until an upload fails or the save request has been sent.
	 */
	boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_publish_order_second);
		loadIntentData();
	}

	// 初始化数据
	private void loadIntentData() {
		Bundle bundle = getIntent().getExtras();
		orderInfo = bundle != null ? (OrderInfo2) bundle.getSerializable("info")
				: null;
		pictures = bundle != null ? (ArrayList<PicItem>) bundle
				.getSerializable("pic") : null;
		// Without both extras there is nothing to edit, so the screen closes before initViews
		// touches the views.
		if (orderInfo == null || pictures == null) {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		} else {
			initViews();
		}
	}

	// 初始化视图
	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		showTypeGroup = (RadioGroup) findViewById(R.id.rg_showtype);
		allUserRadio = (RadioButton) findViewById(R.id.rb_show_all_user);
		authUserRadio = (RadioButton) findViewById(R.id.rb_show_auth_user);
		if (orderInfo.isShowAllUser()) {
			allUserRadio.setChecked(true);
		} else {
			authUserRadio.setChecked(true);
		}
		contactsInput = (EditText) findViewById(R.id.et_contacts);
		// 输入框监听
		contactsInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							AppUtils.hideSoftInput(contactsInput);
							return true;
						}
						return false;
					}
				});
		// 限制输入文字最多25个
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(25);
		contactsInput.setFilters(filters);
		// 过滤特殊符字
		contactsInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString();
				// Contact names keep only ASCII letters and CJK ideographs; setText re-enters this
				// watcher once, when nothing more matches.
				String str = "[^a-zA-Z\u4E00-\u9FA5]";
				Pattern p = Pattern.compile(str);
				Matcher m = p.matcher(editable);
				if (m.find()) {
					editable = editable.replaceAll(str, "");
					contactsInput.setText(editable);
					contactsInput.setSelection(editable.length());
				}
			}
		});
		phoneInput = (EditText) findViewById(R.id.et_mobile_phone_number);
		addressView = (TextView) findViewById(R.id.tv_address);
		regionCode = orderInfo.getRegionCode();
		phoneInput.setText(orderInfo.getMobile());
		address = orderInfo.getAddress() == null ? "" : orderInfo.getAddress();
		detailAddress = orderInfo.getDetailAddress() == null ? "" : orderInfo.getDetailAddress();
		// The address is split on spaces; with three or more parts only the second and third are
		// shown, followed directly by detailAddress with no space, for example "P C D" and "Road
		// 5" show "C DRoad 5".
		String[] addr = address.split(" ");
		if (addr.length >= 3) {
			addressView.setText(addr[1] + " " + addr[2] + detailAddress);
		} else {
			addressView.setText(address + detailAddress);
		}
		contactsInput.setText(orderInfo.getContacts());
		contactsInput.setSelection(contactsInput.getText().toString().length());
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected String getPageName() {
		return EditOrderSecondActivity.class.getSimpleName();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			// Leaving is blocked while the upload chain runs.
			if (!submitting) {
				finish();
			}
		} else if (v.getId() == R.id.ll_address) {// 地址选择页面
			Intent intent = new Intent(this, MapForAddrLocActivity.class);
			// Only non-empty values are passed on to the map screen.
			if (regionCode != null && !regionCode.equals("")) {
				intent.putExtra("xzqhdm", regionCode);
			}
			if (address != null && !address.equals("")) {
				intent.putExtra("addr", address);
			}
			if (detailAddress != null && !detailAddress.equals("")) {
				intent.putExtra("detailaddr", detailAddress);
			}
			if (location != null) {
				intent.putExtra("loc", location);
			}
			intent.putExtra("title", getString(R.string.tips_contact_address));
			startActivityForResult(intent, requestCode);
		} else if (v.getId() == R.id.btn_submit) {
			// Both guards are checked: submitting covers the upload phase and submitTask covers
			// the server request.
			if (!submitting && submitTask == null) {
				contacts = contactsInput.getText().toString().trim();
				mobile = phoneInput.getText().toString().trim();
				if (contacts.length() <= 0) {
					ToastUtils.showResId(R.string.toast_contacts_empty_error);
					return;
				}
				// Contact and mobile are checked first, then detail address and address, and only
				// the first failure is reported.
				if (!AppUtils.isMobileNumber(mobile)) {
					ToastUtils.showResId(R.string.toast_mobile_empty_error);
					return;
				} else if (detailAddress == null || detailAddress.equals("")) {
					ToastUtils
							.showResId(R.string.toast_no_place_choose_error);
				} else if (address == null || address.equals("")) {
					ToastUtils
							.showResId(R.string.toast_no_place_choose_error);
				} else {
					submitting = true;
					// Starts the upload chain at the first picture.
					uploadPictures(0, false);
				}
			} else {
				ToastUtils.showResId(R.string.toast_submit_info);
			}
		}
	}

	// ==========上传图片操作==========
	public void uploadPictures(int index, boolean disabled) {
		// Pictures are uploaded one by one, each success calling back with index + 1. The urls are
		// joined with commas, for example "a", "b" becomes "a,b". An empty list saves "".
		if (index >= pictures.size()) {
			// 保存操作
			StringBuilder picPath = new StringBuilder();
			for (int i = 0; i < pictures.size(); i++) {
				if (i != pictures.size() - 1) {
					picPath.append(pictures.get(i).getUrl() + ",");
				} else {
					picPath.append(pictures.get(i).getUrl());
				}
			}
			saveOrderInfo(picPath.toString());
			// submitting drops once the save request is sent; from then on submitTask blocks
			// repeats.
			submitting = false;
		} else {
			// 跳过已上传的图片
			while (index < pictures.size()
					&& pictures.get(index).getUrl() != null
					&& !pictures.get(index).getUrl().equals("")) {
				// Pictures that already have a url are skipped. If that run reaches the last
				// picture, the save happens inside the loop and index ends past the end, so no
				// upload starts. Example: urls {set, empty} skips 0 and uploads 1; urls {set, set}
				// saves when index is 1.
				if (index == pictures.size() - 1) {
					// 已经全部上传完毕，保存操作
					StringBuilder picPath = new StringBuilder();
					for (int j = 0; j < pictures.size(); j++) {
						if (j != pictures.size() - 1) {
							picPath.append(pictures.get(j).getUrl() + ",");
						} else {
							picPath.append(pictures.get(j).getUrl());
						}
					}
					saveOrderInfo(picPath.toString());
					submitting = false;
				}
				index++;
			}
			if (index <= pictures.size() - 1) {
				// Uploads the first picture still without a url; its success callback continues
				// the chain.
				uploadPicture(index, disabled, pictures.get(index).localPath);
			}

		}
	}

	public void uploadPicture(final int index, final boolean disabled,
			final String path) {
		showProgress();
		UploadManager.getInstance().upload(this, path, disabled,
				new UploadManager.UploadListener() {
					@Override
					public void onError(String localPath, String code) {
						dismissProgress(0);
						// An upload error stops the chain and re-enables submit; pictures uploaded
						// so far keep their urls and are skipped on the next try.
						submitting = false;
					}

					@Override
					public void onSuccess(String localPath, String fileKey,
							String fileid) {
						// A callback for a different path restarts the upload of this same picture
						// instead of storing a url.
						if (localPath != null && localPath.equals(path)) {
							// The file id becomes the picture's url, which is what lets a later
							// retry skip it.
							pictures.get(index).setUrl(fileid);
							uploadPictures(index + 1, disabled);
						} else {
							uploadPicture(index, disabled, pictures.get(index).localPath);
						}
					}
				});
	}

	// ==========保存操作==========
	public void saveOrderInfo(String morePic) {
		// morePics is set before the check, so it stays on orderInfo even when nothing is sent.
		orderInfo.setMorePics(morePic);
		// If any of these fields is empty, no request is sent and no message is shown.
		if (contacts.length() > 0 && address.length() > 0
				&& detailAddress.length() > 0 && mobile.length() > 0) {
			orderInfo.setContacts(contacts);
			orderInfo.setDetailAddress(detailAddress);
			orderInfo.setMobile(mobile);
			orderInfo.setRegionCode(regionCode);
			orderInfo.setAddress(address);
			if (location != null) {
				orderInfo.setLongitude(location.longitude + "");
				orderInfo.setLatitude(location.latitude + "");
			}
			// If neither radio is checked, the order keeps its previous visibility.
			if (showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_all_user) {
				orderInfo.setShowAllUser(true);
			} else if (showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_auth_user) {
				orderInfo.setShowAllUser(false);
			}
			submitOrder(orderInfo.getId(), orderInfo.getGoodsName(), orderInfo.getGoodsDetail(),
					orderInfo.getGoodsNum(), orderInfo.getUnitWord(), orderInfo.getPics(),
					orderInfo.getTypeNames(), orderInfo.getTypeIds(), orderInfo.getContacts(),
					orderInfo.getMobile(), orderInfo.getRegionCode(), orderInfo.getAddress(),
					orderInfo.getDetailAddress(), orderInfo.getLongitude(), orderInfo.getLatitude(),
					orderInfo.isShowAllUser());
		}
	}

	// 提交数据到服务器
	public void submitOrder(int orderId, String goodsName, String goodsDetail, int goodsNum,
			String unitWord, String pics, String typeNames, String typeIds, String contactName,
			String mobileNumber, String regionDm, String addr, String detailAddr,
			String longitude, String latitude, boolean showAllUser) {
		showProgress();
		submitTask = BossApi
				.getInstance()
				.updateOrder(
						EditOrderSecondActivity.this,
						orderId,
						goodsName,
						goodsDetail,
						goodsNum,
						unitWord,
						pics,
						typeNames,
						typeIds,
						contactName,
						mobileNumber,
						regionDm,
						addr,
						detailAddr,
						longitude,
						latitude,
						showAllUser,
						new ModuleCallback() {
							@Override
							public void onSuccess(String message) {
								// Local picture files are deleted only after the server has
								// accepted the update.
								for (int i = 0; i < pictures.size(); i++) {
									AppUtils.deleteLocalFile(pictures
											.get(i).getLocalPath());
								}
								AppUtils.notifyInfoChanged(EditOrderSecondActivity.this);
								dismissProgress(0);
								submitTask = null;
								AppUtils.finishOrderEditing(EditOrderSecondActivity.this);
							}

							@Override
							public void onFailure(String message) {
								dismissProgress(0);
								ToastUtils.showText(message);
								submitTask = null;
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dismissProgress(0);
								// Shows the message after its first colon, for example "Error:
								// timeout" shows " timeout"; with no colon indexOf gives -1 and
								// the whole message is shown.
								ToastUtils.showText(error.getMessage()
										.substring(
												error.getMessage().indexOf(":") + 1));
								submitTask = null;
							}
						});
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the upload chain runs.
		if (!submitting) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter shadows the field, hence this.requestCode. The result code is not checked,
		// so any result carrying extras replaces the address fields, with null for any key the
		// bundle lacks.
		if (requestCode == this.requestCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					address = bundle.getString("addr");
					detailAddress = bundle.getString("detailaddr");
					regionCode = bundle.getString("xzqhdm");
					String addrstr = bundle.getString("addrstr");
					addressView.setText(addrstr);
					location = bundle.getParcelable("loc");
				}
			}
		}
	}
}// end class
