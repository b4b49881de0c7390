/*
 * Last step of publishing a resume: it collects a contact name, a mobile number and a map-picked
 * address, uploads any pictures that lack a remote URL, then sends the whole resume through
 * BossApi.addResume. The resume and picture list arrive as the serialized "info" and "pic" extras.
 * Each of the two buttons validates the fields and starts uploadPicsFrom, which walks picList
 * through uploadPic callbacks one picture at a time before saveResume and submitResumeRequest run.
 * The submitting flag covers the upload phase and submitCall covers the network request, and while
 * either is set new submissions are refused. A shenhe value of 1 (draft button) or 3 (verify
 * button) travels with the request and picks the page shown afterwards.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.upload.UploadManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PublishResumeContactWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the address picker; onActivityResult compares against this field, not
     * against its parameter of the same name.
     */
    private final int requestCode = 1000;
    UserInfo userInfo;
    EditText contactsInput;
    EditText phoneInput;
    TextView addressView;
    ProductInfo resumeInfo;
    String contactsName;
    String mobile;
    String address;
    String detailAddress;
    String regionCode;
    LatLng location;
    /**
     * Non-null from the moment addResume is called until one of its success, failure or error
     * callbacks clears it.
     */
    ApiRequest submitCall;
    private ArrayList<PicItem> picList = new ArrayList<PicItem>();
    /**
     * True from successful validation until saveResume has been called or an upload fails; it is
     * already false again while the network request is in flight.
     */
    boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_publish_resume_contact_way);
        // bindViews reads the mobile number and nickname from this user, so it must be loaded
        // before loadIntentData runs.
        userInfo = UserDao.getInstance(this).loadUser();
        loadIntentData();
    }

    @Override
    protected String getPageName() {
        return "PublishResumeContactWayActivity";
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    private void bindViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_save_draft)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_submit_verify)).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        contactsInput = (EditText) findViewById(R.id.et_contacts);
        contactsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event carrying ENTER hides the keyboard and is consumed; other editor
                // actions return false so the default handling applies.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideSoftInput(contactsInput);
                    return true;
                }
                return false;
            }
        });
        // Caps the contact name at 25 characters.
        contactsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        contactsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();

                // 联系人只保留字母和汉字
                if (Pattern.compile("[^a-zA-Z\u4e00-\u9fa5]").matcher(editable).find()) {
                    String str = editable.replaceAll("[^a-zA-Z\u4e00-\u9fa5]", "");
                    contactsInput.setText(str);
                    contactsInput.setSelection(str.length());
                }
            }
        });
        phoneInput = (EditText) findViewById(R.id.et_mobile_phone_number);
        addressView = (TextView) findViewById(R.id.tv_address);
        String mobileStr = userInfo.getMobile();
        String nickName = userInfo.getNickName();
        // Prefills both inputs from the stored user. Because the name goes through setText, the
        // watcher above also strips disallowed characters from the nickname.
        phoneInput.setText(mobileStr == null ? "" : mobileStr);
        contactsInput.setText(nickName != null ? nickName : "");
        contactsInput.setSelection(contactsInput.getText().toString().length());
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        resumeInfo = bundle != null ? (ProductInfo) bundle.getSerializable("info") : null;
        picList = bundle != null ? (ArrayList<PicItem>) bundle.getSerializable("pic") : null;
        // Both extras are required; if either is missing, a toast is shown and the page finishes
        // without binding any views.
        if (resumeInfo == null || picList == null) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        } else {
            bindViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored only while submitting is true, which covers the upload phase but not the
        // network request.
        if (!submitting) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            if (!submitting) {
                finish();
            }
        } else if (v.getId() == R.id.ll_address) {
            //选择地址
            Intent intent = new Intent(PublishResumeContactWayActivity.this, MapForAddrLocActivity.class);
            // Only non-empty, previously chosen values are forwarded to the map picker, under the
            // same keys that onActivityResult reads back.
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
        } else if (v.getId() == R.id.btn_save_draft) {
            //保存草稿
            if (!submitting && submitCall == null) {
                contactsName = contactsInput.getText().toString().trim();
                mobile = phoneInput.getText().toString().trim();
                if (contactsName.length() > 0) {
                    if (AppUtils.isMobileNumber(mobile)) {
                        if (detailAddress != null && !detailAddress.equals("")) {
                            if (address != null && !address.equals("")) {
                                submitting = true;
                                uploadPicsFrom(0, false, 1);
                            } else {
                                ToastUtils.showResId(R.string.toast_no_place_choose_error);
                            }
                        } else {
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_mobile_empty_error);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_contacts_empty_error);
                }
            } else {
                ToastUtils.showResId(R.string.toast_submit_info);
            }
        } else if (v.getId() == R.id.btn_submit_verify) {
            // Same checks as the draft button; shenhe 3 routes a successful result to
            // PublishResumeCompleteActivity.
            if (!submitting && submitCall == null) {
                contactsName = contactsInput.getText().toString().trim();
                mobile = phoneInput.getText().toString().trim();
                if (contactsName.length() > 0) {
                    if (AppUtils.isMobileNumber(mobile)) {
                        if (detailAddress != null && !detailAddress.equals("")) {
                            if (address != null && !address.equals("")) {
                                submitting = true;
                                uploadPicsFrom(0, false, 3);
                            } else {
                                ToastUtils.showResId(R.string.toast_no_place_choose_error);
                            }
                        } else {
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_mobile_empty_error);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_contacts_empty_error);
                }
            } else {
                ToastUtils.showResId(R.string.toast_submit_info);
            }
        }
    }

    /**
     * Entry point of the upload chain, first called with from = 0. Pictures that already have a
     * non-empty URL are skipped, and the first one without a URL is handed to uploadPic, whose
     * success callback calls back here with the next index. Once every picture has a URL, the URLs
     * are joined with commas and passed to saveResume. Example: with three pictures where only the
     * last lacks a URL, the loop stops at i = 2 and uploads it, then the callback calls
     * uploadPicsFrom(3), which joins all three URLs.
     */
    public void uploadPicsFrom(int from, boolean isFirst, int shenhe) {
        // Reached after the last upload, or at once with an empty list, in which case the joined
        // string is empty.
        if (from >= picList.size()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < picList.size(); i++) {
                if (i != picList.size() - 1) {
                    sb.append(picList.get(i).getUrl());
                    sb.append(",");
                } else {
                    sb.append(picList.get(i).getUrl());
                }
            }
            saveResume(sb.toString(), shenhe);
            submitting = false;
        } else {
            int i = from;
            // When the scan reaches the last index with every URL set, saving happens inside the
            // loop. i then moves past the end, so the check below uploads nothing.
            for (; i < picList.size() && picList.get(i).getUrl() != null && !picList.get(i).getUrl().equals(""); i++) {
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
                    saveResume(sb.toString(), shenhe);
                    submitting = false;
                }
            }
            if (i <= picList.size() - 1) {
                uploadPic(i, isFirst, picList.get(i).path, shenhe);
            }
        }
    }

    /**
     * Shows loading and uploads the file at path. A success reported for a different file path
     * retries the same position, while a success for this path stores the URL and continues the
     * chain. On error the chain stops and submitting is cleared, but URLs stored so far remain, so
     * a new attempt skips those pictures.
     */
    public void uploadPic(final int position, final boolean isFirst, final String path, final int shenhe) {
        showLoading();
        UploadManager.getInstance().upload(this, path, isFirst, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String filePath, String key, String url) {
                if (filePath != null && filePath.equals(path)) {
                    picList.get(position).setUrl(url);
                    uploadPicsFrom(position + 1, isFirst, shenhe);
                } else {
                    uploadPic(position, isFirst, picList.get(position).path, shenhe);
                }
            }

            @Override
            public void onError(String filePath, String error) {
                hideLoading(0);
                submitting = false;
                ToastUtils.showResId(R.string.profile_album_upload_error);
            }
        });
    }

    //保存简历
    public void saveResume(final String imgList, final int shenhe) {
        // Copies the image list and contact fields into resumeInfo. The request is sent only when
        // name, address, detail address and mobile are all non-empty; otherwise the method returns
        // without a message. Coordinates are written as strings, and only when a map location was
        // chosen.
        resumeInfo.setImgList(imgList);
        if (contactsName.length() > 0 && address.length() > 0 && detailAddress.length() > 0
                && mobile.length() > 0) {
            resumeInfo.setName(contactsName);
            resumeInfo.setAddrDesc(detailAddress);
            resumeInfo.setAddress(address);
            resumeInfo.setPhone(mobile);
            resumeInfo.setAreaCode(regionCode);
            if (location != null) {
                resumeInfo.setLongitude(location.longitude + "");
                resumeInfo.setLatitude(location.latitude + "");
            }
            // Arguments are read back from resumeInfo and passed positionally, in this order, to
            // submitResumeRequest, which forwards them in the same order to addResume.
            submitResumeRequest(resumeInfo.getWorkTypes(), resumeInfo.getWorkTypesName(),
                    resumeInfo.getOtherWorks(), resumeInfo.getWorkPlaces(),
                    resumeInfo.getWorkXzqhMcs(), resumeInfo.getTitle(),
                    resumeInfo.getPersonDetail(), resumeInfo.getWorkAges(), resumeInfo.getImgList(),
                    resumeInfo.getName(), resumeInfo.getPhone(), resumeInfo.getAreaCode(),
                    resumeInfo.getAddress(), resumeInfo.getAddrDesc(),
                    resumeInfo.getLongitude(), resumeInfo.getLatitude(), shenhe);
        }
    }

    public void submitResumeRequest(String company, String company_desc, String position,
                                    String workyear, String salary, String age, String imgList,
                                    int work_status, String name, String phone, String areacode,
                                    String address, String addr_desc, String others, String longitude,
                                    String latitude, final int shenhe) {
        // The returned request is kept in submitCall, which blocks further submissions until one
        // of the callbacks below clears it.
        showLoading();
        submitCall = BossApi.getInstance().addResume(PublishResumeContactWayActivity.this, company, company_desc, position, workyear,
                salary, age, imgList, work_status, name, phone, areacode, address, addr_desc, others,
                longitude, latitude, shenhe, new PalletCallback() {
                    @Override
                    public void onPalletResult(int productId, int addtimes, int limit, String msg) {
                        // On success, local picture files are deleted and publish listeners are
                        // notified. shenhe then picks the next page, submitCall is cleared, and
                        // AppUtils.closePublishPages is called with this activity.
                        for (int i = 0; i < picList.size(); i++) {
                            AppUtils.deleteFile(picList.get(i).getPath());
                        }
                        AppUtils.notifyPublishChanged(PublishResumeContactWayActivity.this);
                        PublishResumeContactWayActivity.this.hideLoading(0);
                        // 3 opens the result page with the server's product id, addtimes and
                        // limit; 1 opens MyResumeActivity; any other value opens nothing.
                        if (shenhe == 3) {
                            Intent intent = new Intent(PublishResumeContactWayActivity.this, PublishResumeCompleteActivity.class);
                            intent.putExtra("id", productId);
                            intent.putExtra("addtimes", addtimes);
                            intent.putExtra("limit", limit);
                            startActivity(intent);
                        } else if (shenhe == 1) {
                            Intent toPublishDraftsIntent = new Intent(PublishResumeContactWayActivity.this, MyResumeActivity.class);
                            startActivity(toPublishDraftsIntent);
                        }
                        submitCall = null;
                        AppUtils.closePublishPages(PublishResumeContactWayActivity.this);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A server-reported failure shows its message and clears submitCall so the
                        // user can submit again; uploaded URLs stay in picList.
                        PublishResumeContactWayActivity.this.hideLoading(0);
                        ToastUtils.showText(msg);
                        submitCall = null;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PublishResumeContactWayActivity.this.hideLoading(0);
                        // Shows the part of the Volley message after the first colon; with no
                        // colon, indexOf returns -1 and the whole message is shown. Example:
                        // "Error:timeout" shows "timeout".
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                        submitCall = null;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the address picker are read. addrstr is only displayed, while addr,
        // detailaddr, xzqhdm and loc feed validation and the request.
        if (requestCode == PublishResumeContactWayActivity.this.requestCode) {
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
}
