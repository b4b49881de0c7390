/*
 * Collects the contact part of a work item, which is company, contact and mobile prefilled from
 * the stored user, an address picked in a map screen, and a visibility choice. onCreate loads the
 * user, then readIntentExtras needs both the "info" work item and the "pic" list before initViews
 * runs. Either button validates, sets submitting, and starts a chain that uploads the pictures one
 * at a time through UploadManager. When the chain reaches the end it joins the URLs and calls
 * BossApi.addWork, with status 1 from the draft button or 3 from the review button. The flags
 * submitting and pendingRequest together block a second submission while one is running.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.VerifyCallback2;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 发表单子联系方式页面
public class PublishWorkContactWayActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Must be loaded before readIntentExtras, because initViews is called from there and reads its
	 * defaults from this object.
	 */
	UserInfo userInfo; // 用户信息
	
	RadioGroup showTypeGroup; // 单子展示方式
	RadioButton showAllButton; // 公开
	RadioButton showAuthButton; // 仅对认证老板公开
	
	EditText companyNameEdit; // 公司名称编辑
	EditText contactsEdit; // 联系人编辑
	EditText mobileEdit; // 手机号码
	TextView addressView; // 联系地址
	
	/**
	 * Comes from the "info" extra; submitWorkWithPicIds writes the contact fields and images into
	 * it before sending.
	 */
	WorkItem workInfo;
	/**
	 * Replaced by the "pic" extra; each item gets its url set after upload, and the urls are later
	 * joined with commas.
	 */
	private ArrayList<PicItem> picList = new ArrayList<PicItem>();
	
	/**
	 * Matched in onActivityResult to recognise the map screen's answer.
	 */
	private final int mapRequestCode = 1000;
	
	String companyName; // 公司名
	String contacts; // 联系人
	String mobile; // 联系电话
	/**
	 * addr, detailAddr, districtCode and location are set only from the map result, so they stay
	 * null until an address is picked.
	 */
	String addr; // 联系地址
	String detailAddr; // 详细地址
	String districtCode; // 行政区划代码
	LatLng location; // 地址坐标
	/**
	 * Non-null while the addWork request is in flight; each of its three callbacks sets it back to
	 * null.
	 */
	ApiRequest pendingRequest;
	
	/**
	 * True from successful validation until the addWork call is issued or an upload fails; while
	 * it is true, back and the close icon do nothing.
	 */
	boolean submitting = false; // 是否正在提交单子
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_publish_work_contact_way);
	
		userInfo = UserDao.getInstance(this).loadUser();
		readIntentExtras();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		
		showTypeGroup = ((RadioGroup)findViewById(R.id.rg_showtype));
		showAllButton = ((RadioButton)findViewById(R.id.rb_show_all_user));
		showAuthButton = ((RadioButton)findViewById(R.id.rb_show_auth_user));
		showAllButton.setChecked(true);
		
		((Button)findViewById(R.id.btn_save_draft)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_submit_verify)).setOnClickListener(this);
		
		findViewById(R.id.ll_address).setOnClickListener(this);
		
		companyNameEdit = (EditText)findViewById(R.id.et_company_name);
		companyNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Consumes the event only for an Enter key event; an IME action that arrives
				// without a KeyEvent returns false, so default handling goes on.
				boolean isEnter = false;
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						isEnter = true;
						// 隐藏软键盘
						AppUtils.hideSoftKeyboard(companyNameEdit);
					}

				}
				return isEnter;
			}
		});
		companyNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
		companyNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				String inputStr = arg0.toString();
				String regex = "[^a-zA-Z\u4e00-\u9fa5]";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(inputStr);
				if(matcher.find()) {
					String input = inputStr.replaceAll(regex, "");
					// setText fires this watcher again, but the cleaned text has no match, so the
					// recursion stops after one pass; the cursor is then put at the end.
					companyNameEdit.setText(input);
					companyNameEdit.setSelection(input.length());
				}
			}
		});
		
		contactsEdit = (EditText)findViewById(R.id.et_contacts);
		contactsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean isEnter = false;
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						isEnter = true;
						// 隐藏软键盘
						AppUtils.hideSoftKeyboard(contactsEdit);
					}

				}
				return isEnter;
			}
		});
		contactsEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
		contactsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				String inputStr = arg0.toString();
				// Same filtering as the company name: only letters and CJK characters survive.
				String regex = "[^a-zA-Z\u4e00-\u9fa5]";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(inputStr);
				if(matcher.find()) {
					String input = inputStr.replaceAll(regex, "");
					contactsEdit.setText(input);
					contactsEdit.setSelection(input.length());
				}
			}
		});
		
		// No filter on the mobile number; it is checked only on submit with
		// AppUtils.isMobileNumber.
		mobileEdit = (EditText)findViewById(R.id.et_mobile_phone_number);
	
		addressView = (TextView)findViewById(R.id.tv_address);
		
		String defaultContact = userInfo.getContactName();
		String defaultPhone = userInfo.getMobile();
		String defaultCompany = userInfo.getCompanyName();
		// Null profile fields become empty text. The watchers are already attached, so a stored
		// company or contact name containing digits or spaces is stripped as it is filled in.
		defaultContact = defaultContact == null ? "" : defaultContact;
		defaultPhone = defaultPhone == null ? "" : defaultPhone;
		defaultCompany = defaultCompany == null ? "" : defaultCompany;
		contactsEdit.setText(defaultContact);
		mobileEdit.setText(defaultPhone);
		companyNameEdit.setText(defaultCompany);
		// 光标移动到最后
		companyNameEdit.setSelection(companyNameEdit.getText().toString().length());
		
	}
	
	private void readIntentExtras() {
		Bundle bundleGetter = getIntent().getExtras();
		
		// A missing bundle or key gives null, which makes the check below close the screen with a
		// toast.
		workInfo = bundleGetter != null ? (WorkItem)bundleGetter.getSerializable("info") : null;
		picList = bundleGetter != null ? (ArrayList<PicItem>)bundleGetter.getSerializable("pic") : null;
		
		if(workInfo != null && picList != null) { // 传递的数据都不为空才显示界面
			initViews();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	protected void handleMessage(Message msg) {}

	@Override
	protected String getPageName() {
		return "PublishWorkContactWayActivity";
	}

	@Override
	public void onBackPressed() {
		if(!submitting)
			finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_top_left_icon) {
			if(!submitting)
				finish();
		} else if(v.getId() == R.id.ll_address) {
			Intent intent = new Intent(this, MapForAddrLocActivity.class);
			// Previously picked values are sent back so the map screen can start from the last
			// choice; empty values are left out.
			if(districtCode != null && !districtCode.equals("")) {
				intent.putExtra("xzqhdm", districtCode);
			}
			if(addr != null && !addr.equals("")) {
				intent.putExtra("addr", addr);
			}
			if(detailAddr != null && !detailAddr.equals("")) {
				intent.putExtra("detailaddr", detailAddr);
			}
			if(location != null) {
				intent.putExtra("loc", location);
			}
			intent.putExtra("title", getString(R.string.tips_work_place_tips));
			startActivityForResult(intent, mapRequestCode);
		} else if(v.getId() == R.id.btn_save_draft) {
			// pendingRequest stays set after submitting is cleared, so this also blocks a second
			// press while the server call is running.
			if(!submitting && pendingRequest == null) {
				
			companyName = companyNameEdit.getText().toString().trim();
			contacts = contactsEdit.getText().toString().trim();	
			mobile = mobileEdit.getText().toString().trim();
			
			// Checks run in order and only the first failure is toasted; the company name is
			// optional.
			if(contacts.length() <= 0) {
				ToastUtils.showResId(R.string.toast_contacts_empty_error);
			} else if(!AppUtils.isMobileNumber(mobile)) {
				ToastUtils.showResId(R.string.toast_mobile_empty_error);
			} else if(detailAddr == null || detailAddr.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
			} else if(addr == null || addr.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
			} else {
				// 可以保存草稿
				submitting = true;
				// Starts the upload chain at picture 0 without compression, with status 1 for a
				// draft.
				uploadPicsFrom(0, false, 1);
			}
			
			} else {
				ToastUtils.showResId(R.string.toast_submit_info);
			}
		} else if(v.getId() == R.id.btn_submit_verify) {
			if(!submitting && pendingRequest == null) {
				
			companyName = companyNameEdit.getText().toString().trim();
			contacts = contactsEdit.getText().toString().trim();	
			mobile = mobileEdit.getText().toString().trim();
			
			if(contacts.length() <= 0) {
				ToastUtils.showResId(R.string.toast_contacts_empty_error);
			} else if(!AppUtils.isMobileNumber(mobile)) {
				ToastUtils.showResId(R.string.toast_mobile_empty_error);
			} else if(detailAddr == null || detailAddr.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
			} else if(addr == null || addr.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
			} else {
				// 可以请求审核
				submitting = true;
				// Same chain as the draft path, but status 3 asks for review.
				uploadPicsFrom(0, false, 3);
			}			
			} else {
				ToastUtils.showResId(R.string.toast_submit_info);
			}
		}
	}
	
	//从某张开始上传图片
	public void uploadPicsFrom ( final int index , final boolean compress, int actionType){

		//如果上传完毕，提交发布的单子
		if(index >= picList.size()) {
			// submit
			StringBuilder builder = new StringBuilder();
			// Joins the urls with commas, for example a, b, c becomes "a,b,c"; an empty list
			// reaches this branch at index 0 and yields "".
			for ( int j = 0 ; j < picList.size() ; j++ ){
				if ( j != picList.size() - 1){
					builder.append(picList.get(j).getUrl());
					builder.append(",");
				}else{
					builder.append(picList.get(j).getUrl());
				}
			}
			
			submitWorkWithPicIds(builder.toString(), actionType);
			
			// Cleared right after the request is issued; from here on, pendingRequest carries the
			// guard.
			submitting = false;
			return;
		}
		
		//在已经上传的部分继续往下，如果还有未上传的图片，执行上传操作
		int i = index;
		// Skips pictures that already have a url from an earlier pass, so a retry uploads only the
		// ones still missing.
		while ( i < picList.size() && picList.get(i).getUrl() != null && !picList.get(i).getUrl().equals("") ){
			
			// Every remaining picture already has a url, so the work is submitted without any
			// upload.
			if ( i == picList.size() - 1){
				
				// submit
				StringBuilder builder = new StringBuilder();
				for ( int j = 0 ; j < picList.size() ; j++ ){
					if ( j != picList.size() - 1){
						builder.append(picList.get(j).getUrl());
						builder.append(",");
					}else{
						builder.append(picList.get(j).getUrl());
					}
				}
				
				submitWorkWithPicIds(builder.toString(), actionType);
				
				submitting = false;
				return;
			}
			
			i ++ ;
		}
		
		// i is now the first picture without a url, and only that one is uploaded; its success
		// callback continues the chain.
		if ( i <= picList.size() - 1)
			uploadPic ( i, compress, picList.get(i).path , actionType);
		
		
	}

	//上传一张图片
	public void uploadPic ( final int index , final boolean compress, final String filePath, final int actionType){
		// Loading is shown for each picture; the final addWork call shows it again.
		showLoading();
		UploadManager.getInstance().upload(this, filePath, compress, new UploadManager.UploadListener() {
			
			@Override
			public void onSuccess(String uploadedPath, String fileKey, String fileFullUrl) {
				// A result for a different path than requested is not accepted, and the same index
				// is uploaded again.
				if ( uploadedPath != null && uploadedPath.equals(filePath) ){
					// The full URL is stored as the picture's url, then the chain moves on to the
					// next index.
					picList.get(index).setUrl(fileFullUrl);
					uploadPicsFrom( index + 1, compress , actionType);
				}else{
					uploadPic( index, compress , picList.get(index).path, actionType);
				}
				

			}
			
			@Override
			public void onError(String filePath, String errorMessage) {
				// Resets the flag so the buttons work again; urls already stored are kept.
				hideLoading(0);
				submitting = false;
			}
			
		});

	}
	
	public void submitWorkWithPicIds ( String picIds, int verifyStatus ){
		workInfo.setImages(picIds);

		// If any of these is empty, no request is sent.
		if(contacts.length() > 0 && addr.length() > 0
				&& detailAddr.length() > 0 && mobile.length() > 0 ) {
			// 可以进入下个步骤
			
			workInfo.setCompanyName(companyName.length() > 0 ? companyName : "");
			workInfo.setContacts(contacts);
			
			workInfo.setDetailAddr(detailAddr);
			workInfo.setAddr(addr);
			workInfo.setMobile(mobile);
			workInfo.setDistrictCode(districtCode);
			// Coordinates are written only when the map returned a location; otherwise the item
			// keeps its earlier values.
			if(location != null) {
				workInfo.setLongitude(""+location.longitude);
				workInfo.setLatitude(""+location.latitude);
			}
			
			if(showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_all_user) {
				workInfo.setShowToAll(true);
			} else if(showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_auth_user) {
				workInfo.setShowToAll(false);
			}
			
			// The three contact-address arguments are null; verifyStatus passes through unchanged
			// from the button that was pressed.
			submitWorkInfo( workInfo.getTypeCodes(), workInfo.getRecruitmentRange(), workInfo.getOtherWorks(), workInfo.getTitle(),
					workInfo.getIntroduction(), workInfo.getPicUrls(), workInfo.getCompanyName(), workInfo.getRegionCode(),
					workInfo.getAddress(), workInfo.getDetailAddress(), workInfo.getContacts(), workInfo.getMobilePhone(),
					null, null, null, workInfo.getLongitude(), workInfo.getLatitude(),
					workInfo.isPublic(), verifyStatus );
		}
	}
	
	public void submitWorkInfo ( String workTypes, String workTypesName , String otherWorks, String title,
			String workDetail, String images, String companyName, String companyXzqhDm,
			String companyAddr, String companyDetailAddr, String contract, String tel,
			String conXzqhDm, String conAddr, String conDetailAddr , String lng ,
			String lat, boolean isShowAll, final int verifyStatus ){
		showLoading();
		// Keeping the request here is what makes the click guard refuse new submissions until a
		// callback clears it.
		pendingRequest = BossApi.getInstance().addWork(this, workTypes,	workTypesName,
				otherWorks, title, workDetail, images, companyName, companyXzqhDm, companyAddr, companyDetailAddr, contract,
				tel, conXzqhDm, conAddr, conDetailAddr, lng, lat,
				isShowAll, verifyStatus,
				new VerifyCallback2(){
			
			@Override
			public void onSuccess(int workId, int addTimes, int limit, String message) {
				// Deletes the local picture files once the server has accepted the work.
				for ( int i = 0 ; i < picList.size(); i++ ){
					AppUtils.deleteFile( picList.get(i).getPath() );
				}
				
				AppUtils.clearWorkDraft(PublishWorkContactWayActivity.this);
				hideLoading(0);
				// Status 3 opens the result screen with the server's id and counts; status 1 opens
				// the user's work list.
				if ( verifyStatus == 3 ){
					// 跳转到单子发布成功页面
					Intent goCompleteIntent = new Intent(PublishWorkContactWayActivity.this,
							PublishWorkCompleteActivity.class);
					goCompleteIntent.putExtra("id", workId);
					goCompleteIntent.putExtra("addtimes", addTimes);
					goCompleteIntent.putExtra("limit", limit);
					
					startActivity(goCompleteIntent);
				}else if ( verifyStatus == 1 ){
					// 跳转到我的单子页面
					Intent intent = new Intent ( PublishWorkContactWayActivity.this, NewMyWorkActivity.class);
					startActivity(intent);
				}
					
				pendingRequest = null;
				// Closes the publish flow screens, this one included.
				AppUtils.finishPublishPages(PublishWorkContactWayActivity.this);
			}

			@Override
			public void onFailure(String message) {
				hideLoading(0);
				ToastUtils.showText(message);
				pendingRequest = null;
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideLoading(0);
				String errorMessage = arg0.getMessage();
				if (errorMessage != null) {
					// Shows the text after the first colon, so "Error: timeout" becomes "
					// timeout"; with no colon, indexOf gives -1 and the whole message is shown.
					ToastUtils.showText(errorMessage.substring(errorMessage.indexOf(":")+1));
				}
				pendingRequest = null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == mapRequestCode) {
			if(data != null) {
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					// The map result supplies the stored address parts, while "addrstr" is used
					// only as the displayed text.
					addr = bundle.getString("addr");
					detailAddr = bundle.getString("detailaddr");
					districtCode = bundle.getString("xzqhdm");
					
					addressView.setText(bundle.getString("addrstr"));
					
					location = (LatLng) bundle.getParcelable("loc");
				}
			}
		}
	}

}
