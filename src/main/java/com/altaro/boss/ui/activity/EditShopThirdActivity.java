/*
 * Collects a shop's contact name, phone number and address on a final edit screen, uploads any
 * pictures that still lack a remote url, and then sends the whole shop record to the server. The
 * shop record and four picture lists arrive as intent extras, and the lists are merged into
 * allPics so the uploads can run over one index. Uploading is a chain of asynchronous callbacks:
 * each successful upload calls uploadNextPicture with the next index, and when the end is reached
 * the urls are copied into the shop record and submitShopRequest is sent. The submitting flag
 * guards the upload phase and submitTask guards the network request, so a second tap is refused
 * while either one is active.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ShopActionCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditShopThirdActivity extends BaseActivity implements View.OnClickListener{

    EditText telEdit, shoperEdit;
    TextView addressView;
    CompanyInfo shopInfo;
    /**
     * tel and shoper are read from the edit fields only when a button is tapped. addr, detailAddr
     * and regionCode start from the shop record and are replaced by the map picker's result.
     */
    String tel,shoper,addr,detailAddr, regionCode;
    /**
     * Stays null unless stored coordinates exist or the map picker returns one. While it is null,
     * submitShopInfo leaves the record's stored coordinates as they were.
     */
    LatLng location;
    UserInfo dataHolder;
    /**
     * Holds the same PicItem objects as the four category lists, in the order shop sign, licence,
     * environment, product. The upload indexes refer to positions in this list.
     */
    private ArrayList<PicItem> allPics = new ArrayList<PicItem>();
    private ArrayList<PicItem> shopSignPics = new ArrayList<PicItem>();
    private ArrayList<PicItem> businessLicensePics = new ArrayList<PicItem>();
    private ArrayList<PicItem> environmentPics = new ArrayList<PicItem>();
    private ArrayList<PicItem> productPics = new ArrayList<PicItem>();
    /**
     * submitTask is non-null from the moment the update request is created until one of its
     * callbacks runs. submitting covers the earlier upload phase, and onClick checks both.
     */
    ApiRequest submitTask;
    boolean submitting = false;
    /**
     * Request code used to start the map picker. onActivityResult ignores results that carry any
     * other code.
     */
    private final int addrRequestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_shop_third);
        dataHolder = UserDao.getInstance(this).loadUser();
        // Views must be bound before loadIntentData runs, because fillShopInfo writes into them.
        bindViews();
        loadIntentData();
    }

    private void loadIntentData() {
        Bundle extras = getIntent().getExtras();
        shopInfo = extras != null ? (CompanyInfo) extras.getSerializable("info"):null;
        // Each extra replaces the empty initial list, so a missing extra leaves that field null.
        shopSignPics = (ArrayList<PicItem>) (extras != null ? extras.getSerializable("picforshopsign") : null);
        businessLicensePics = (ArrayList<PicItem>) (extras != null ? extras.getSerializable("picforbusinesslicense") : null);
        environmentPics = (ArrayList<PicItem>) (extras != null ? extras.getSerializable("picforshopenvironment") : null);
        productPics = (ArrayList<PicItem>) (extras != null ? extras.getSerializable("picforshopproduct") : null);
        // All five extras are required. If any one is absent, the screen shows a loading-failure
        // toast and closes without filling the form.
        if (shopInfo != null && shopSignPics != null && businessLicensePics != null && environmentPics != null && productPics != null) {
            mergePictures();
            fillShopInfo();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void bindViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        telEdit = (EditText) findViewById(R.id.et_shop_tel);
        shoperEdit = (EditText) findViewById(R.id.et_shoper);
        shoperEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden and the action consumed only when an Enter key event
                // arrives. With a null event or any other key, returning false lets the default
                // editor handling run.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //在这里处理完成后的操作
                    AppUtils.hideSoftInput(shoperEdit);
                    return true;
                }
                return false;
            }
        });
        shoperEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        shoperEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();
                // Matches any character that is not an ASCII letter or a CJK ideograph in U+4E00
                // to U+9FA5. For example, typing "Li 3" leaves "Li".
                String str = "[^a-zA-Z\u4E00-\u9FA5]";
                Pattern p = Pattern.compile(str);
                Matcher m = p.matcher(editable);
                if (m.find()) {
                    editable = editable.replaceAll(str, "");
                    // setText fires this watcher again, but the cleaned text has no match, so it
                    // stops after one extra pass. The cursor is moved to the end because setText
                    // resets it.
                    shoperEdit.setText(editable);
                    shoperEdit.setSelection(editable.length());
                }
            }
        });
        addressView = (TextView) findViewById(R.id.tv_address);
    }

    /**
     * Fills the form from the shop record's Bak fields. The phone and contact name can be edited
     * directly, but the address changes only through the map picker.
     */
    private void fillShopInfo() {
        shoperEdit.setText(shopInfo.getShoperBak());
        regionCode = shopInfo.getXzqhDm();
        addr = shopInfo.getShopAddrBak();
        detailAddr = shopInfo.getShopDetailAddrBak();
        // The stored address must have at least three space-separated parts. Parts 1 and 2 are
        // shown with the detail address appended without a space, so "P C D" with "No.5" displays
        // "C DNo.5".
        String[] split = addr.split(" ");
        addressView.setText(split[1] + " " +split[2]+ detailAddr);
        // latBak and lngBak are written back the same way by submitShopInfo. Both must be
        // non-empty to rebuild the location.
        if (shopInfo.getLatBak() != null&shopInfo.getLngBak() !=null) {
            if (!shopInfo.getLatBak().equals("")&!shopInfo.getLngBak().equals("")) {
                location = new LatLng(AppUtils.parseDouble(shopInfo.getLatBak()),AppUtils.parseDouble(shopInfo.getLngBak()));
            }
        }
        telEdit.setText(shopInfo.getShopTelBak());
        telEdit.setSelection(telEdit.getText().toString().length());
    }
    /**
     * 将各类型图片整合在一起，便于统一处理
     */
    public void mergePictures() {
        // This order fixes the upload order: shop sign first, product last. The lists hold shared
        // references, so a url set through allPics is visible in the category list as well.
        for (int i = 0; i < shopSignPics.size(); i++) {
            allPics.add(shopSignPics.get(i));
        }
        for (int i = 0; i < businessLicensePics.size(); i++) {
            allPics.add(businessLicensePics.get(i));
        }
        for (int i = 0; i < environmentPics.size(); i++) {
            allPics.add(environmentPics.get(i));
        }
        for (int i = 0; i < productPics.size(); i++) {
            allPics.add(productPics.get(i));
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
        return "EditShopThirdActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() ==R.id.rl_top_left_icon) {
            // Stops any running upload before closing, the same as onBackPressed.
            UploadManager.getInstance().shutdown();
            finish();
        }else if(v.getId() == R.id.ll_address) {
            Intent intent = new Intent(this,MapForAddrLocActivity.class);
            // Only non-empty values are forwarded, so the picker opens at the current address when
            // one is known.
            if (regionCode != null && !regionCode.equals("")) {
                intent.putExtra("xzqhdm", regionCode);
            }
            if (addr != null && !addr.equals("")) {
                intent.putExtra("addr", addr);
            }
            if (detailAddr != null && !detailAddr.equals("")) {
                intent.putExtra("detailaddr", detailAddr);
            }
            if(location != null){
                intent.putExtra("loc",location);
            }
            intent.putExtra("title", getString(R.string.tips_shop_address_tips));
            startActivityForResult(intent, addrRequestCode);
        }else if(v.getId() == R.id.btn_save) {
            // Checks run in this order: phone, contact name, detail address, region address. The
            // first failure shows its toast and nothing is uploaded. Save passes type 1, and that
            // value travels unchanged through the upload chain to updateShop.
            if (!submitting&&submitTask==null) {
                shoper = shoperEdit.getText().toString().trim();
                tel = telEdit.getText().toString().trim();
                if (AppUtils.isPhoneNumber(tel)||AppUtils.isPhoneNumber(tel)) {
                    if (shoper.length() > 0) {
                        if ((detailAddr != null) && !detailAddr.equals("")) {
                            if (addr != null && !addr.equals("")) {
                                submitting = true;
                                uploadNextPicture(0,1,false);
                            } else {
                                ToastUtils.showResId(R.string.toast_no_place_choose_error);
                            }
                        } else {
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_shoper_empty_error);
                    }
                }else {
                    ToastUtils.showResId(R.string.toast_shop_tel_empty_error);
                }
            }else {
                // Shown while uploads or the update request from an earlier tap are still active.
                ToastUtils.showResId(R.string.toast_submit_info);
            }
        }else if(v.getId() == R.id.btn_submit){
            // Submit follows the same path as save but passes type 2 and uses a different toast
            // for an empty contact name.
            if (!submitting&&submitTask==null) {
                shoper = shoperEdit.getText().toString().trim();
                tel = telEdit.getText().toString().trim();
                if (AppUtils.isPhoneNumber(tel)||AppUtils.isPhoneNumber(tel)) {
                    if (shoper.length() > 0) {
                        if ((detailAddr != null) && !detailAddr.equals("")) {
                            if (addr != null && !addr.equals("")) {
                                submitting = true;
                                uploadNextPicture(0,2,false);
                            } else {
                                ToastUtils.showResId(R.string.toast_no_place_choose_error);
                            }
                        } else {
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_contacts_empty_error);
                    }
                }else {
                    ToastUtils.showResId(R.string.toast_shop_tel_empty_error);
                }
            }else {
                ToastUtils.showResId(R.string.toast_submit_info);
            }
        }
    }
    @Override
    public void onBackPressed() {
        UploadManager.getInstance().shutdown();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data and extras exist. addrstr is displayed as
        // given, and location becomes null if the picker omits loc.
        if (requestCode == addrRequestCode) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    addr = extras.getString("addr");
                    detailAddr = extras.getString("detailaddr");
                    regionCode = extras.getString("xzqhdm");
                    String addrStr = extras.getString("addrstr");
                    addressView.setText(addrStr);
                    location = extras.getParcelable("loc");
                }
            }
        }
    }
    /**
     * 上传图片
     */
    public void uploadNextPicture(int startIndex,final int type,final boolean isEdit) {
        // An index past the end means every picture has a url, so the urls are synced and the shop
        // is submitted. An empty allPics submits on the very first call.
        if(startIndex>= allPics.size()) {
            syncPictureUrls();
            submitShopInfo(type);
            // Cleared as soon as the request is created. From then on a non-null submitTask blocks
            // further taps.
            submitting = false;
        } else {
            // skip pictures that already have an uploaded url
            while(startIndex< allPics.size() && allPics.get(startIndex).getUploadUrl()!=null && !allPics.get(startIndex).getUploadUrl().equals("")) {
                // Reaching the last picture during the skip means no upload is left, so the submit
                // happens here. The index then passes the end and the upload below is skipped.
                // Trace with pictures [uploaded, missing, uploaded]: call 0 skips index 0 and
                // uploads index 1; on success, call 2 skips index 2, submits inside the loop and
                // stops.
                if(startIndex==allPics.size()-1){
                    syncPictureUrls();
                    submitShopInfo(type);
                    submitting = false;
                }
                startIndex++;
            }
            if(startIndex<= allPics.size()-1) {
                uploadPicture(startIndex,type, isEdit, allPics.get(startIndex).localPath);
            }
        }
    }

    /**
     * 图片上传请求
     */
    public void uploadPicture(final int index,final int type,final boolean isEdit,final String url) {
        // The loading indicator stays up across the whole chain. It is hidden only by an upload
        // error or by the update request's callbacks.
        showLoading();
        UploadManager.getInstance().upload(this, url, isEdit, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String originalUrl, String uploadUrl, String resultData) {
                // If the listener reports a different original path, the same index is uploaded
                // again instead of moving on. The server's resultData, not uploadUrl, is stored as
                // the picture's url.
                if(originalUrl != null && originalUrl.equals(url)){
                    allPics.get(index).setUploadUrl(resultData);
                    uploadNextPicture(index+1, type,isEdit);
                } else {
                    uploadPicture(index,type,isEdit,allPics.get(index).localPath);
                }
            }

            @Override
            public void onError(String url, String message) {
                // An error ends the chain and clears submitting. A later tap restarts from index 0
                // and skips pictures that already received a url.
                hideLoading(0);
                submitting = false;
            }
        });
    }
    /**
     * 图片上传完成后，将图片map应用到各类图片列表中
     */
    public void syncPictureUrls() {
        // Each category item is matched to allPics by local path and takes that entry's url. Items
        // with a null local path keep their current url.
        for(int i=0;i<shopSignPics.size();i++){
            for(int k=0;k< allPics.size();k++){
                if(shopSignPics.get(i).getLocalPath()!=null&&shopSignPics.get(i).getLocalPath().equals(allPics.get(k).getLocalPath()))
                {
                    shopSignPics.get(i).setUploadUrl(allPics.get(k).getUploadUrl());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i< shopSignPics.size(); i++) {
            // Commas go only between items: urls a, b, c give "a,b,c", one url gives just that
            // url, and an empty list gives "", which overwrites the stored field.
            if ((i != shopSignPics.size() - 1) && (shopSignPics.size() != 1)) {
                sb.append(shopSignPics.get(i).getUploadUrl());
                sb.append(",");
            } else {
                sb.append(shopSignPics.get(i).getUploadUrl());
            }
        }
        // Shop sign pictures are stored in shopMainImageBak, licenses in licenceImageBak,
        // environment in shopImageBak, and products in goodsImageBak.
        shopInfo.setShopMainImageBak(sb.toString());

        for(int i=0;i<businessLicensePics.size();i++){
            for(int k=0;k< allPics.size();k++){
                if(businessLicensePics.get(i).getLocalPath()!=null&&businessLicensePics.get(i).getLocalPath().equals(allPics.get(k).getLocalPath()))
                {
                    businessLicensePics.get(i).setUploadUrl(allPics.get(k).getUploadUrl());
                }
            }
        }
        sb = new StringBuilder();
        for(int i = 0; i< businessLicensePics.size(); i++) {
            if ((i != businessLicensePics.size() - 1) && (businessLicensePics.size() != 1)) {
                sb.append(businessLicensePics.get(i).getUploadUrl());
                sb.append(",");
            } else {
                sb.append(businessLicensePics.get(i).getUploadUrl());
            }
        }
        shopInfo.setLicenceImageBak(sb.toString());

        for(int i=0;i<environmentPics.size();i++){
            for(int k=0;k< allPics.size();k++){
                if(environmentPics.get(i).getLocalPath()!=null&&environmentPics.get(i).getLocalPath().equals(allPics.get(k).getLocalPath()))
                {
                    environmentPics.get(i).setUploadUrl(allPics.get(k).getUploadUrl());
                }
            }
        }
        sb = new StringBuilder();
        for(int i = 0; i< environmentPics.size(); i++) {
            if ((i != environmentPics.size() - 1) && (environmentPics.size() != 1)) {
                sb.append(environmentPics.get(i).getUploadUrl());
                sb.append(",");
            } else {
                sb.append(environmentPics.get(i).getUploadUrl());
            }
        }
        shopInfo.setShopImageBak(sb.toString());

        for(int i=0;i<productPics.size();i++){
            for(int k=0;k< allPics.size();k++){
                if(productPics.get(i).getLocalPath()!=null&&productPics.get(i).getLocalPath().equals(allPics.get(k).getLocalPath()))
                {
                    productPics.get(i).setUploadUrl(allPics.get(k).getUploadUrl());
                }
            }
        }
        sb = new StringBuilder();
        for(int i = 0; i< productPics.size(); i++) {
            if ((i != productPics.size() - 1) && (productPics.size() != 1)) {
                sb.append(productPics.get(i).getUploadUrl());
                sb.append(",");
            } else {
                sb.append(productPics.get(i).getUploadUrl());
            }
        }
        shopInfo.setGoodsImageBak(sb.toString());
    }
    public void submitShopInfo(int type) {
        // Relies on onClick having already read shoper and tel and checked the address. If any of
        // the four is empty, no request is sent and submitTask stays null.
        if (shoper.length()>0&&addr.length()>0&& detailAddr.length()>0&&tel.length()>0) {
            shopInfo.setShoperBak(shoper);
            shopInfo.setShopDetailAddrBak(detailAddr);
            shopInfo.setShopTelBak(tel);
            shopInfo.setXzqhDmBak(regionCode);
            shopInfo.setShopAddrBak(addr);
            if(location != null){
                // Coordinates are stored as decimal strings built by concatenation, which is the
                // form fillShopInfo parses back.
                shopInfo.setLngBak(location.longitude + "");
                shopInfo.setLatBak(location.latitude + "");
            }
            // Arguments are positional: shop id, type, name, tag, tag code, the main image field
            // and its link, licence images, environment images and link, goods images and link,
            // detail text, phone, contact name, region code, region address, detail address,
            // longitude, latitude.
            submitShopRequest(shopInfo.getId(),type,shopInfo.getShopNameBak(),shopInfo.getTagBak()
                    ,shopInfo.getTagCode(),shopInfo.getShopMainImageBak(),shopInfo.getShopMainLink(),shopInfo.getLicenceImageBak()
                    ,shopInfo.getShopImageBak(),shopInfo.getShopImageLink(),shopInfo.getGoodsImageBak(),shopInfo.getGoodsLink()
                    ,shopInfo.getShopDetailBak(),shopInfo.getShopTelBak(),shopInfo.getShoperBak(),shopInfo.getXzqhDmBak()
                    ,shopInfo.getShopAddrBak(),shopInfo.getShopDetailAddrBak(),shopInfo.getLngBak(),shopInfo.getLatBak());

        }
    }

    /**
     * 提交店铺信息
     */
    public void submitShopRequest(int score,final int type,final String companyAddress, final String bankName, final String companyName
            , final String taxNo, final String token, final String licenseNo, final String legalPerson, final String nonce
            , final String registerAddress, final String secret, final String bankAccount, final String website
            , final String fax, final String postcode, final String province, final String city, final String district
            , final String street) {
        showLoading();
        // Each argument is forwarded to updateShop in the position it was received, so position
        // rather than parameter name decides its meaning. The returned request is kept in
        // submitTask until a callback clears it.
        submitTask = BossApi.getInstance().updateShop(this, score, type,companyAddress,bankName,companyName,taxNo
                ,token,licenseNo,legalPerson,nonce,registerAddress,secret,bankAccount,website,fax,postcode
                ,province,city,district,street, new ShopActionCallback() {

            @Override
            public void onSuccess(String message) {
                // Runs only after the server accepts the data. The local picture files are deleted
                // and the edit cache cleared, then the completion page opens in edit mode and the
                // edit pages are closed.
                for(int i=0;i< allPics.size();i++){
                    AppUtils.deleteFile(allPics.get(i).getLocalPath());
                }
                AppUtils.clearEditCache(EditShopThirdActivity.this);
                hideLoading(0);
                Intent intent = new Intent(EditShopThirdActivity.this, AddShopCompleteActivity.class);
                intent.putExtra("isedit", true);
                startActivity(intent);
                submitTask = null;
                AppUtils.finishEditPages(EditShopThirdActivity.this);
            }

            @Override
            public void onFailure(final String message) {
                hideLoading(0);
                ToastUtils.showText(message);
                // Clearing submitTask lets the user tap save or submit again. The pictures keep
                // their urls, so they are not uploaded a second time.
                submitTask = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // Shows only the text after the first colon, so "Error: timeout" shows " timeout".
                // With no colon, indexOf gives -1 and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
                submitTask = null;
            }
        });

    }
}
