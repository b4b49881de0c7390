/*
 * Shows the signed-in user's cached profile and lets the user edit it, either by opening other
 * edit screens or by changing the avatar, sex and birthday here. Every displayed value is read
 * from the user record loaded through UserDao, with a placeholder string for any empty field. Sex
 * and birthday changes call BossApi3.updateProfile; on success the local record is saved and
 * AppUtils.notifyUserChanged is called. The avatar goes through several steps: photo dialog,
 * camera or album, onActivityResult, crop, compress, UploadManager upload, then updateAvatarUrl.
 * imagePath carries the temporary image file between these calls. The birthday wheel tables and
 * the last selected indices are kept in fields and reused each time the picker opens.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ApplicationListener;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.MTextView;
import com.altaro.boss.views.wheelview.WheelDatePickerDialog;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Handles clicks for every profile row itself; each row is routed by view id in onClick.
 */
public class NewEditProfileActivity extends BaseActivity implements View.OnClickListener {

	MTextView tvLoginAccount;
	MTextView tvContacts;
	MTextView tvBornDate;
	MTextView tvSex;
	MTextView tvAddressOfPeople;
	MTextView tvCompanyName;
	MTextView tvAddressOfCompany;

	SimpleDraweeView headImage;

	/**
	 * Path of the current temporary image file, shared by takePhoto, pickPhotoFromAlbum,
	 * onActivityResult and uploadAvatar; it is null until the first photo action.
	 */
	String imagePath = null;

	WheelDatePickerDialog birthdayPicker;
	/**
	 * Wheel data built once by showBirthdayPicker: the last 100 years as strings, with the current
	 * year at index 99.
	 */
	private ArrayList<String> years = new ArrayList<String>();
	/**
	 * Maps a year string to its 12 month entries; each entry is {two-digit month, "year-MM" key
	 * into daysByMonth}.
	 */
	private HashMap<String, ArrayList<String[]>> monthsByYear = new HashMap<String, ArrayList<String[]>>();
	/**
	 * Maps a "year-MM" key to that month's two-digit day strings (28 to 31 entries).
	 */
	private HashMap<String, ArrayList<String>> daysByMonth = new HashMap<String, ArrayList<String>>();
	/**
	 * Wheel positions for the picker; -1 means nothing chosen yet. They keep the last selection,
	 * so reopening the picker shows it again.
	 */
	int yearIndex = -1;
	int monthIndex = -1;
	int dayIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_new_edit_profile);
		initViews();

	}

	/**
	 * Binds every row's click to this activity, finds the value views, then fills them from the
	 * stored user the same way onRefresh does.
	 */
	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.ll_head).setOnClickListener(this);
		findViewById(R.id.ll_login_account).setOnClickListener(this);
		findViewById(R.id.ll_contacts).setOnClickListener(this);
		findViewById(R.id.ll_borndate).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_add_vip).setOnClickListener(this);
		findViewById(R.id.ll_address_of_people).setOnClickListener(this);
		findViewById(R.id.ll_company_name).setOnClickListener(this);
		findViewById(R.id.ll_address_of_company).setOnClickListener(this);
		findViewById(R.id.rl_logout).setOnClickListener(this);

		tvLoginAccount = (MTextView) findViewById(R.id.tv_login_account);
		tvContacts = (MTextView) findViewById(R.id.tv_contacts);
		tvBornDate = (MTextView) findViewById(R.id.tv_borndate);
		tvSex = (MTextView) findViewById(R.id.tv_sex);
		tvAddressOfPeople = (MTextView) findViewById(R.id.tv_address_of_people);
		tvCompanyName = (MTextView) findViewById(R.id.tv_company_name);
		tvAddressOfCompany = (MTextView) findViewById(R.id.tv_address_of_company);

		headImage = (SimpleDraweeView) findViewById(R.id.sdv_head);

		// The stored user is read synchronously here; every label below falls back to a
		// placeholder when its field is null or empty.
		UserInfo user = UserDao.getInstance(this).loadUser();

		FrescoHelper.setImage(headImage, FrescoHelper.resolvePath(user.getAvatar()));

		String mobile = getString(R.string.tips_input_please);
		if (user.getMobile() != null && !user.getMobile().equals("")) {
			mobile = user.getMobile();
		}
		tvLoginAccount.setMText(mobile);

		String contacts = getString(R.string.tips_input_please);
		if (user.getContacts() != null && !user.getContacts().equals("")) {
			contacts = user.getContacts();
		}
		tvContacts.setMText(contacts);

		String birthDay = getString(R.string.tips_choose_please);
		if (user.getBirthday() != null && !user.getBirthday().equals("")) {
			birthDay = user.getBirthday();
		}
		tvBornDate.setMText(birthDay);

		// Only 1 and 0 map to the male and female labels; any other stored value keeps the
		// "choose" placeholder.
		String sex = getString(R.string.tips_choose_please);
		if (user.getSex() == 1) {
			sex = getString(R.string.boss_male);
		} else if (user.getSex() == 0) {
			sex = getString(R.string.boss_famale);
		}
		tvSex.setMText(sex);

		String peopleAddress = getString(R.string.tips_input_please);
		String area = user.getPersonArea() == null ? "" : user.getPersonArea();
		String detailAddr = user.getPersonAddress() == null ? "" : user.getPersonAddress();
		// Null area or detail address counts as empty, and the placeholder shows only when both are
		// empty; otherwise they are joined with no separator.
		if (!(area + detailAddr).equals("")) {
			peopleAddress = area + detailAddr;
		}
		tvAddressOfPeople.setMText(peopleAddress);

		String companyName = getString(R.string.tips_input_please);
		if (user.getCompanyName() != null && !user.getCompanyName().equals("")) {
			companyName = user.getCompanyName();
		}
		tvCompanyName.setMText(companyName);

		// Company area and detail address are joined in the same way as the personal address
		// above.
		String companyAddress = getString(R.string.tips_input_please);
		String companyArea = user.getCompanyArea() == null ? "" : user.getCompanyArea();
		String companyDetailAddr = user.getCompanyAddress() == null ? "" : user.getCompanyAddress();
		if (!(companyArea + companyDetailAddr).equals("")) {
			companyAddress = companyArea + companyDetailAddr;
		}
		tvAddressOfCompany.setMText(companyAddress);

	}

	/**
	 * Reloads the stored user and redraws every field. This lets values changed here or on the
	 * edit screens appear without rebuilding the views; it repeats the logic in initViews, so any
	 * change to a label rule belongs in both.
	 */
	@Override
	public void onRefresh() {

		UserInfo user = UserDao.getInstance(this).loadUser();

		FrescoHelper.setImage(headImage, FrescoHelper.resolvePath(user.getAvatar()));

		String mobile = getString(R.string.tips_input_please);
		if (user.getMobile() != null && !user.getMobile().equals("")) {
			mobile = user.getMobile();
		}
		tvLoginAccount.setMText(mobile);

		String contacts = getString(R.string.tips_input_please);
		if (user.getContacts() != null && !user.getContacts().equals("")) {
			contacts = user.getContacts();
		}
		tvContacts.setMText(contacts);

		String birthDay = getString(R.string.tips_choose_please);
		if (user.getBirthday() != null && !user.getBirthday().equals("")) {
			birthDay = user.getBirthday();
		}
		tvBornDate.setMText(birthDay);

		String sex = getString(R.string.tips_choose_please);
		if (user.getSex() == 1) {
			sex = getString(R.string.boss_male);
		} else if (user.getSex() == 0) {
			sex = getString(R.string.boss_famale);
		}
		tvSex.setMText(sex);

		String peopleAddress = getString(R.string.tips_input_please);
		String area = user.getPersonArea() == null ? "" : user.getPersonArea();
		String detailAddr = user.getPersonAddress() == null ? "" : user.getPersonAddress();
		if (!(area + detailAddr).equals("")) {
			peopleAddress = area + detailAddr;
		}
		tvAddressOfPeople.setMText(peopleAddress);

		String companyName = getString(R.string.tips_input_please);
		if (user.getCompanyName() != null && !user.getCompanyName().equals("")) {
			companyName = user.getCompanyName();
		}
		tvCompanyName.setMText(companyName);

		String companyAddress = getString(R.string.tips_input_please);
		String companyArea = user.getCompanyArea() == null ? "" : user.getCompanyArea();
		String companyDetailAddr = user.getCompanyAddress() == null ? "" : user.getCompanyAddress();
		if (!(companyArea + companyDetailAddr).equals("")) {
			companyAddress = companyArea + companyDetailAddr;
		}
		tvAddressOfCompany.setMText(companyAddress);

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "NewEditProfileActivity";
	}

	/**
	 * The contacts and personal-address rows both open EditPersonActivity. The company-name and
	 * company-address rows both open EditCompanyActivity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {

			finish();

		} else if (v.getId() == R.id.ll_head) {

			showPhotoDialog();

		} else if (v.getId() == R.id.ll_login_account) {

			Intent i = new Intent(this, ResetMobileActivity.class);
			startActivity(i);

		} else if (v.getId() == R.id.ll_contacts) {

			Intent i = new Intent(this, EditPersonActivity.class);
			startActivity(i);

		} else if (v.getId() == R.id.ll_borndate) {

			showBirthdayPicker();

		} else if (v.getId() == R.id.ll_sex) {

			showSexDialog();

		} else if (v.getId() == R.id.ll_add_vip) {

			// Opens the web view screen on ApiConfig.shareUrlMaka with the app name as its title,
			// using the "openurl" and "title" extras.
			Intent i = new Intent(this, DetailWebViewActivity.class);
			i.putExtra("openurl", ApiConfig.shareUrlMaka);
			i.putExtra("title", getString(R.string.app_name));
			startActivity(i);

		} else if (v.getId() == R.id.ll_address_of_people) {

			Intent i = new Intent(this, EditPersonActivity.class);
			startActivity(i);

		} else if (v.getId() == R.id.ll_company_name) {

			Intent i = new Intent(this, EditCompanyActivity.class);
			startActivity(i);

		} else if (v.getId() == R.id.ll_address_of_company) {

			Intent i = new Intent(this, EditCompanyActivity.class);
			startActivity(i);

		} else if (v.getId() == R.id.rl_logout) {

			showLogoutDialog();

		}
	}

	/**
	 * Centered confirmation dialog 80% of the screen wide; only the confirm button triggers
	 * logout, and tapping outside cancels.
	 */
	public void showLogoutDialog() {

		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_logout, null);
		dialog.setContentView(view);

		Window win = dialog.getWindow();
		win.setWindowAnimations(R.style.dialogAnim);

		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

		WindowManager.LayoutParams lp = win.getAttributes();
		// Example: on a 1080-pixel-wide display this gives 864 pixels.
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
		dialog.getWindow().setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);

		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();

			}
		});

		// logout runs before dismiss. logout finishes the activity, so the dialog is dismissed as
		// the screen closes.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				logout();
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * 登出
	 */
	public void logout() {

		// The user is loaded before UserDao is cleared because the push aliases are keyed by its
		// mobile number and user id. Alias removal sits in its own try so that a push failure
		// still lets the session be cleared.
		UserInfo user = UserDao.getInstance(this).loadUser();
		try {
			PushAgent.getInstance(this).deleteAlias(user.getMobile(), "mobile");
			PushAgent.getInstance(this).deleteAlias("" + user.getUserId(), "userid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After the local session is removed, the request signing parameters, user id and token
		// are reset so later requests go out without them. Listeners are notified, then the screen
		// closes.
		UserDao.getInstance(this).clear();
		SignedUrlBuilder.resetCommonParams();
		SignedUrlBuilder.resetUserId();
		SignedUrlBuilder.resetToken();
		AppUtils.notifyUserChanged(this);
		this.finish();
	}

	/**
	 * Full-width dialog anchored at the bottom of the screen; each choice sends the new value
	 * through updateGender and then closes the dialog.
	 */
	public void showSexDialog() {

		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_sex, null);
		dialog.setContentView(view);

		Window win = dialog.getWindow();
		win.setWindowAnimations(R.style.dialogAnim);

		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM);
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		lp.width = display.getWidth(); // 设置宽度
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(lp);
		win.setAttributes(lp);

		Button btnMale = (Button) view.findViewById(R.id.btn_male);
		Button btnFemale = (Button) view.findViewById(R.id.btn_famale);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

		// ApiConfig.sexMale is sent to the server. After success, the same value is stored locally
		// as the user's sex.
		btnMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				updateGender(ApiConfig.sexMale);
				dialog.dismiss();

			}
		});

		btnFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The female button submits ApiConfig.stateNone; the sex label in onRefresh shows
				// female only for a stored value of 0 and male only for 1.
				updateGender(ApiConfig.stateNone);
				dialog.dismiss();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Sends only the avatar URL: the other text fields are empty strings and gender is -1. On
	 * success the URL is copied into the stored user.
	 */
	private void updateAvatarUrl(final String avatarUrl) {

		showLoading();

		BossApi3.getInstance().updateProfile(this, avatarUrl, "", "", "", "", "", "", "", "", -1, "", new ApplicationListener() {
			@Override
			public void onSuccess(String json) {

				// The loading indicator is dismissed on both success and failure. On failure the
				// stored user is left unchanged and the server's message is shown.
				dismissLoading(0);

				UserInfo user = UserDao.getInstance(NewEditProfileActivity.this).loadUser();
				user.setAvatar(avatarUrl);
				UserDao.getInstance(NewEditProfileActivity.this).saveUser(user);
				AppUtils.notifyUserChanged(NewEditProfileActivity.this);

			}

			@Override
			public void onFailure(String errorMsg) {

				dismissLoading(0);
				ToastUtils.showText(errorMsg);

			}
		}, getRequestTag());

	}

	/**
	 * Same request shape as updateAvatarUrl, but only the gender argument is filled; the avatar
	 * and birthday strings are empty.
	 */
	private void updateGender(final int gender) {

		showLoading();

		BossApi3.getInstance().updateProfile(this, "", "", "", "", "", "", "", "", "", gender, "", new ApplicationListener() {
			@Override
			public void onSuccess(String json) {

				dismissLoading(0);

				UserInfo user = UserDao.getInstance(NewEditProfileActivity.this).loadUser();
				user.setSex(gender);
				UserDao.getInstance(NewEditProfileActivity.this).saveUser(user);
				AppUtils.notifyUserChanged(NewEditProfileActivity.this);

			}

			@Override
			public void onFailure(String errorMsg) {

				dismissLoading(0);
				ToastUtils.showText(errorMsg);

			}
		}, getRequestTag());

	}

	/**
	 * Same request shape, with only the final birthday argument set (the "yyyy-MM-dd" string built
	 * by the picker) and gender -1.
	 */
	private void updateBirthday(final String birthday) {

		showLoading();

		BossApi3.getInstance().updateProfile(this, "", "", "", "", "", "", "", "", "", -1, birthday, new ApplicationListener() {
			@Override
			public void onSuccess(String json) {

				dismissLoading(0);

				UserInfo user = UserDao.getInstance(NewEditProfileActivity.this).loadUser();
				user.setBirthday(birthday);
				UserDao.getInstance(NewEditProfileActivity.this).saveUser(user);
				AppUtils.notifyUserChanged(NewEditProfileActivity.this);

			}

			@Override
			public void onFailure(String errorMsg) {

				dismissLoading(0);
				ToastUtils.showText(errorMsg);

			}
		}, getRequestTag());

	}

	/**
	 * Bottom full-width dialog offering camera or album; both paths start by replacing imagePath
	 * with a new temporary file.
	 */
	public void showPhotoDialog() {

		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
		dialog.setContentView(view);

		Window win = dialog.getWindow();
		win.setWindowAnimations(R.style.dialogAnim);

		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM);
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		lp.width = display.getWidth(); // 设置宽度
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(lp);
		win.setAttributes(lp);

		Button btnCamera = (Button) view.findViewById(R.id.btn_camera);
		Button btnAlbum = (Button) view.findViewById(R.id.btn_album);

		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				takePhoto();

				dialog.dismiss();

			}
		});

		btnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				pickPhotoFromAlbum();

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Deletes the previous temporary file before creating a new one, so only the latest image file
	 * is tracked. The camera is told to write directly to imagePath.
	 */
	public void takePhoto() {

		AppUtils.deleteFile(imagePath);
		imagePath = AppUtils.createTempImageFile(this).getPath();
		AppUtils.openCamera(this, imagePath, AppUtils.REQUEST_CODE_CAMERA);

	}

	/**
	 * The album result does not go to imagePath directly. onActivityResult copies the picked
	 * content into this freshly created file.
	 */
	public void pickPhotoFromAlbum() {

		AppUtils.deleteFile(imagePath);
		imagePath = AppUtils.createTempImageFile(this).getPath();
		AppUtils.openAlbum(this, AppUtils.REQUEST_CODE_ALBUM);

	}

	/**
	 * Routes the three request codes. Album and camera results both lead to a 512x512 crop, and
	 * the crop result leads to compression and upload. A null intent from the album or crop stops
	 * the flow silently.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == AppUtils.REQUEST_CODE_ALBUM) {

			if (intent != null) {

				Uri uri = intent.getData();

				InputStream is = null;

				try {

					is = NewEditProfileActivity.this.getContentResolver().openInputStream(uri);

					// Copies the picked image from the content resolver stream into the temporary
					// file, so the crop step always works on a local path.
					AppUtils.saveStreamToFile(is, imagePath);

					AppUtils.startCrop(this, imagePath, 512, 512, true, AppUtils.REQUEST_CODE_CROP);

				} catch (Exception e) {

					ToastUtils.showResId(R.string.croping_getimage_fail);

				} finally {

					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}

				}

			}

		} else if (requestCode == AppUtils.REQUEST_CODE_CAMERA) {

			// For the camera the intent is not read; success is judged by whether the camera
			// actually wrote the file at imagePath.
			try {

				if (AppUtils.fileExists(imagePath)) {

					AppUtils.startCrop(this, imagePath, 512, 512, true, AppUtils.REQUEST_CODE_CROP);

				} else {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}

			} catch (Exception e) {
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}

		} else if (requestCode == AppUtils.REQUEST_CODE_CROP) {

			if (intent != null) {

				Bundle bundle = intent.getExtras();

				if (bundle != null) {

					// The crop screen may return a different output path in "cropimagepath"; when
					// it is missing or empty, the original imagePath is compressed and uploaded.
					if (bundle.getString("cropimagepath") != null && !bundle.getString("cropimagepath").equals("")) {
						imagePath = bundle.getString("cropimagepath");
					}

					// Compresses the image in place, using the same path as source and
					// destination, with quality argument 100.
					AppUtils.compressImage(imagePath, imagePath, 100);

					uploadAvatar(imagePath, false);

				}

			}

		}

	}

	/**
	 * Uploads through UploadManager and shows a start toast; a null path does nothing. The
	 * temporary file is deleted after success or failure.
	 */
	public void uploadAvatar(final String path, boolean isUSave) {

		if (path != null) {

			ToastUtils.showResId(R.string.profile_album_upload_start);
			UploadManager.getInstance().upload(this, path, isUSave, new UploadManager.UploadListener() {

				@Override
				public void onSuccess(String uuid, String errorNo, String errorMsg) {

					// The upload id is compared with this call's path, so only the callback for
					// this upload updates the avatar.
					if (uuid != null && uuid.equals(path)) {
						AppUtils.deleteFile(path);
						// The message argument of the success callback is what is passed on as the
						// new avatar URL.
						updateAvatarUrl(errorMsg);
					}
				}

				@Override
				public void onError(String errorNo, String errorMsg) {
					// An upload error shows the server's message, or the generic upload-error
					// string when that message is null or empty.
					AppUtils.deleteFile(path);
					ToastUtils.showText(((errorMsg == null) || ("".equals(errorMsg))) ? getString(R.string.profile_album_upload_error) : errorMsg);
				}

			});

		}

	}

	/**
	 * Shows a bottom, full-width date wheel. It builds the year, month and day tables on first
	 * use, sets the initial selection, and turns a confirmed selection into a birthday update.
	 */
	private void showBirthdayPicker() {

		showLoading();

		birthdayPicker = new WheelDatePickerDialog(this);
		Window win = birthdayPicker.getWindow();
		win.setWindowAnimations(R.style.dialogAnim);

		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM);
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		lp.width = display.getWidth(); // 设置宽度
		birthdayPicker.setCanceledOnTouchOutside(true);
		birthdayPicker.onWindowAttributesChanged(lp);
		win.setAttributes(lp);

		// The tables are built only while years is empty; after that they are reused, even if the
		// current year changes while the activity lives.
		if (years.size() == 0) {// 日期数据只生成一次
			monthsByYear.clear();
			daysByMonth.clear();

			long currentTime = AppUtils.getCurrentTime();
			Date currentDate = new Date(currentTime);

			GregorianCalendar mCalendar = new GregorianCalendar();
			mCalendar.setTime(currentDate);

			SimpleDateFormat formate = new SimpleDateFormat("yyyy");
			String dateString = formate.format(mCalendar.getTime());
			int currentYear = AppUtils.parseInt(dateString);

			// Covers 100 years ending at the current year, so index 99 is always the current year
			// and index 0 is 99 years earlier.
			for (int y = currentYear - 99; y <= currentYear; y++) {
				// 年
				years.add(y + "");

				// 月日
				ArrayList<String[]> months = new ArrayList<String[]>();
				for (int m = 1; m <= 12; m++) {
					if (m < 10) {
						// Months below 10 get a leading zero, so every month label has two digits;
						// for example month 3 becomes {"03", year + "-03"}.
						months.add(new String[] { "0" + m, y + "-0" + m });
					} else {
						months.add(new String[] { m + "", y + "-" + m });
					}

					// 日
					ArrayList<String> days = new ArrayList<String>();
					for (int d = 1; d <= 31; d++) {

						if (m == 2) {

							// Gregorian leap rule: a year divisible by 400, or by 4 but not by
							// 100, gets 29 February days, so a century year not divisible by 400
							// gets 28.
							if ((y % 400 == 0) || (y % 100 != 0 && y % 4 == 0)) {

								if (d <= 29) {

									if (d < 10) {
										days.add("0" + d);
									} else {
										days.add("" + d);
									}

								}

							} else {

								if (d <= 28) {

									if (d < 10) {
										days.add("0" + d);
									} else {
										days.add("" + d);
									}

								}

							}

						} else if (m == 4 || m == 6 || m == 9 || m == 11) {

							if (d <= 30) {

								if (d < 10) {
									days.add("0" + d);
								} else {
									days.add("" + d);
								}

							}

						} else {

							if (d < 10) {
								days.add("0" + d);
							} else {
								days.add("" + d);
							}

						}

					}
					// The day-list key uses the same "year-MM" form as the second element of each
					// month entry and as the key rebuilt in onDateSelected.
					if (m < 10) {
						daysByMonth.put(y + "-0" + m, days);
					} else {
						daysByMonth.put(y + "-" + m, days);
					}
				}
				monthsByYear.put(y + "", months);
			}
		}

		// The initial selection is worked out only once; after the first confirmation the indices
		// stored by the listener are used instead.
		if (yearIndex == -1) {

			long currentTime = AppUtils.getCurrentTime();
			Date currentDate = new Date(currentTime);

			GregorianCalendar mCalendar = new GregorianCalendar();
			mCalendar.setTime(currentDate);

			SimpleDateFormat formate = new SimpleDateFormat("yyyy");
			String dateString = formate.format(mCalendar.getTime());
			int currentYear = AppUtils.parseInt(dateString);

			formate = new SimpleDateFormat("MM");
			dateString = formate.format(mCalendar.getTime());
			int currentMonth = AppUtils.parseInt(dateString);

			formate = new SimpleDateFormat("dd");
			dateString = formate.format(mCalendar.getTime());
			int currentDay = AppUtils.parseInt(dateString);

			// 显示选择过的
			String yearSelect = "";
			String monthSelect = "";
			String daySelect = "";

			UserInfo user = UserDao.getInstance(this).loadUser();
			// A stored birthday is read only when it is exactly 10 characters, with year, month
			// and day taken from positions 0-4, 5-7 and 8-10 of "yyyy-MM-dd".
			if (user.getBirthday() != null && !user.getBirthday().equals("") && user.getBirthday().length() == 10) {
				yearSelect = user.getBirthday().substring(0, 4);
				monthSelect = user.getBirthday().substring(5, 7);
				daySelect = user.getBirthday().substring(8, 10);

				int y = AppUtils.parseInt(yearSelect);
				int m = AppUtils.parseInt(monthSelect);
				int d = AppUtils.parseInt(daySelect);

				if (y != -1 && m != -1 && d != -1) {

					// Converts the birth year into a wheel index relative to the current year: a
					// birthday 30 years ago gives yearindex 30 and yearIndex 69; month 03 and day
					// 05 give indices 2 and 4.
					int yearindex = currentYear - y;
					yearIndex = 99 - yearindex;
					monthIndex = m - 1;
					dayIndex = d - 1;

				}

			} else {

				// With no usable birthday the wheel starts at today: index 99 (the current year),
				// plus the current month and day minus one.
				yearIndex = 99;

				if (monthIndex == -1) {

					if (currentMonth <= 12) {
						monthIndex = currentMonth - 1;
					} else {
						monthIndex = 0;
					}

				}

				if (dayIndex == -1) {

					if (currentDay <= 31) {
						dayIndex = currentDay - 1;
					} else {
						dayIndex = 0;
					}

				}

			}

		}

		// The tables are handed to the picker before the selection is set, so the indices refer to
		// data the wheel already holds.
		birthdayPicker.setData(years, monthsByYear, daysByMonth, true);
		birthdayPicker.setSelection(yearIndex, monthIndex, dayIndex);
		birthdayPicker.setOnWheelDateSelectedListener(new WheelDatePickerDialog.OnWheelDateSelectedListener() {
			@Override
			public void onDateSelected(int yearIndex, int monthIndex, int dayIndex) {

				// Stores the confirmed positions in the activity fields so the next
				// showBirthdayPicker starts from them instead of recomputing.
				NewEditProfileActivity.this.yearIndex = yearIndex;
				NewEditProfileActivity.this.monthIndex = monthIndex;
				NewEditProfileActivity.this.dayIndex = dayIndex;

				String yearValue = "";
				String monthValue = "";
				String dayValue = "";
				if (yearIndex != -1) {
					yearValue = years.get(yearIndex);
				}
				if (monthIndex != -1) {
					if (yearValue != null) {
						// Reads the two-digit label (element 0) of the chosen month; together with
						// the year string it forms the daysByMonth key.
						String[] monthArr = monthsByYear.get(yearValue).get(monthIndex);
						monthValue = monthArr[0];
					} else {
						monthValue = null;
						yearValue = "";
					}

				}
				if (dayIndex != -1) {
					if (yearValue != null && monthValue != null) {
						// Example: year "Y", month "03" and dayIndex 4 read the key "Y-03" and
						// give "05".
						dayValue = daysByMonth.get(yearValue + "-" + monthValue).get(dayIndex);
					} else {
						monthValue = "";
						dayValue = "";
					}

				}

				// Sends "year-MM-dd". Parts whose index is -1 stay empty, so the string can have
				// blank segments, such as "Y--".
				updateBirthday(yearValue + "-" + monthValue + "-" + dayValue);
			}
		});
		birthdayPicker.show();

		// The loading indicator shown at the start is dismissed once the picker is on screen,
		// since everything above runs synchronously.
		dismissLoading(0);
	}

}
