/*
 * Final step of adding a shop: it collects the shop phone, the contact name and an address picked
 * on a map, uploads any pictures that still have no URL, then sends the whole form. The shop
 * record and four picture lists arrive as intent extras and are merged into allPics. A submit tap
 * starts a chain in which uploadPictures and uploadPicture call each other one picture at a time.
 * Once the chain walks past the last picture, fillShopInfo writes comma-joined URL lists into
 * shopInfo and submitShop sends it. isSubmitting and submitRequest together block a second submit
 * while uploads or the request are in flight.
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
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ShopFormCallback;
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

/**
 * 添加门店-第3步-地址定位和信息提交
 *
 */
public class AddShopThirdActivity extends BaseActivity implements View.OnClickListener {

    EditText telInput;
    EditText shoperInput;
    TextView addressView;
    /**
     * Holds the pending form request. It is set by submitShopInfo and stays non-null until one of
     * its three callbacks clears it; while it is set, the submit button refuses to start another
     * request.
     */
    ApiRequest submitRequest;

    CompanyInfo shopInfo;
    UserInfo userInfo;
    LatLng location;
    String telText, shoperText;
    String detailAddrText;
    String addrText;
    String regionCode;
    private ArrayList<PicItem> allPics = new ArrayList<PicItem>();//所有图片
    private ArrayList<PicItem> shopSignPics = new ArrayList<PicItem>();
    private ArrayList<PicItem> businessLicensePics = new ArrayList<PicItem>();
    private ArrayList<PicItem> environmentPics = new ArrayList<PicItem>();
    private ArrayList<PicItem> productPics = new ArrayList<PicItem>();
    /**
     * Request code for the address picker; onActivityResult only accepts results that carry this
     * same value, 1000.
     */
    private final int requestCode = 1000;
    /**
     * True from a validated submit tap until the upload chain fails or hands off to submitShop;
     * meanwhile it also stops the top-left icon from closing the page.
     */
    boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_shop_third);
        // Loaded before loadIntentData because initViews, reached from it, prefills the contact
        // name and phone from this user.
        userInfo = UserDao.getInstance(this).loadUser();//读取用户信息
        loadIntentData();
    }

    /**
     * Any missing extra, including a missing bundle, closes the page with a toast before views are
     * wired, so the rest of the class can assume shopInfo and all four lists are non-null.
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        shopInfo = bundle != null ? (CompanyInfo) bundle.getSerializable("info") : null;
        shopSignPics = bundle != null ? (ArrayList<PicItem>) bundle.getSerializable("picforshopsign") : null;
        businessLicensePics = bundle != null ? (ArrayList<PicItem>) bundle.getSerializable("picforbusinesslicense") : null;
        environmentPics = bundle != null ? (ArrayList<PicItem>) bundle.getSerializable("picforshopenvironment") : null;
        productPics = bundle != null ? (ArrayList<PicItem>) bundle.getSerializable("picforshopproduct") : null;
        if (shopInfo == null || shopSignPics == null || businessLicensePics == null|| environmentPics == null||productPics == null) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        } else {
            mergePics();
            initViews();
        }
    }


    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        Button submitBtn = (Button) findViewById(R.id.btn_submit);

        submitBtn.setOnClickListener(this);
        telInput = (EditText) findViewById(R.id.et_shop_tel);
        shoperInput = (EditText) findViewById(R.id.et_shoper);
        // Only a real Enter key event hides the keyboard and consumes the action; editor actions
        // that arrive with a null event fall through to the default handling.
        shoperInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    result = true;
                    AppUtils.hideSoftInput(shoperInput);
                }
                return result;
            }
        });
        shoperInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        shoperInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // After each edit, strips every character outside ASCII letters and the range
                // U+4E00 to U+9FA5, so "Li 3x" becomes "Lix". Rewriting the text runs this watcher
                // again, but the second pass finds nothing to strip and stops. The cursor is then
                // put at the end. The 25-character filter above applies first.
                String regex = "[^a-zA-Z\u4e00-\u9fa5]";//只能是字母和汉字
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(str);
                if (m.find()) {
                    str = str.replaceAll(regex, "");
                    shoperInput.setText(str);
                    shoperInput.setSelection(str.length());
                }
            }
        });
        addressView = (TextView) findViewById(R.id.tv_address);
        String shoperName, phoneNo;
        shoperName = userInfo.getName();
        phoneNo = userInfo.getPhone();
        shoperName = shoperName == null ? "" : shoperName;
        phoneNo = phoneNo == null ? "" : phoneNo;
        shoperInput.setText(shoperName);
        telInput.setText(phoneNo);
        // Focus starts on the phone field, with the cursor after the prefilled number.
        telInput.setSelection(telInput.getText().toString().length());
        telInput.requestFocus();
    }
    /**
     * Appends the four lists in a fixed order: shop sign, business licence, environment, product.
     * The upload chain walks allPics in this order. ArrayList.add stores references, so allPics
     * holds the same PicItem objects as the category lists.
     */
    public void mergePics(){
        for(int i =0;i<shopSignPics.size();i++){
            allPics.add(shopSignPics.get(i));
        }
        for(int i =0;i<businessLicensePics.size();i++){
            allPics.add(businessLicensePics.get(i));
        }
        for(int i =0;i<environmentPics.size();i++){
            allPics.add(environmentPics.get(i));
        }
        for(int i =0;i<productPics.size();i++){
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
        return "AddShopThirdActivity";
    }

    @Override
    public void onClick(View v) {
        // Ignored while submitting, so the page stays open while the upload chain runs; the system
        // back key behaves differently (see onBackPressed).
        if (v.getId() == R.id.rl_top_left_icon) {
            if (!isSubmitting)
                finish();
        } else if (v.getId() == R.id.ll_address) {
            // Passes back any address picked earlier so the map page can start from it; empty
            // values are left out.
            Intent intent = new Intent(this, MapForAddrLocActivity.class);
            if (regionCode != null && !regionCode.equals("")) {
                intent.putExtra("xzqhdm", regionCode);
            }
            if (addrText != null && !addrText.equals("")) {
                intent.putExtra("addr", addrText);
            }
            if (detailAddrText != null && !detailAddrText.equals("")) {
                intent.putExtra("detailaddr", detailAddrText);
            }
            if (location != null) {
                intent.putExtra("loc", location);
            }
            intent.putExtra("title", getString(R.string.tips_shop_address_tips));
            startActivityForResult(intent, requestCode);
        } else if (v.getId() == R.id.btn_submit) {
            // A tap is refused while uploads run (isSubmitting) or while the form request is
            // pending (submitRequest).
            if (isSubmitting || submitRequest != null)
                ToastUtils.showResId(R.string.toast_submit_info);
            else {
                shoperText = shoperInput.getText().toString().trim();
                telText = telInput.getText().toString().trim();
                // Checks run in order: phone, then contact name, then both address parts from
                // onActivityResult. Only the first failing check is reported.
                if (AppUtils.isPhoneValid(telText) || AppUtils.isPhoneValid(telText)) {
                    if (shoperText.length() > 0) {
                        if (detailAddrText == null || detailAddrText.equals(""))
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        else if (addrText == null || addrText.equals(""))
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        else {
                            // Starts the chain at picture 0; it ends either in submitShop or in
                            // the upload error callback.
                            isSubmitting = true;
                            uploadPictures(0, false);
                        }

                    } else
                        ToastUtils.showResId(R.string.toast_shoper_empty_error);

                } else ToastUtils.showResId(R.string.toast_shop_tel_empty_error);

            }
        }
    }




    /**
     * One step of the upload chain. Starting at index, it skips pictures that already have a
     * non-empty URL and uploads the first one without a URL; the upload's success callback calls
     * back here with the next index. Example with three pictures where only the second has a URL:
     * index 0 uploads, then index 1 is skipped and index 2 uploads, then index 3 reaches the end
     * and the form is filled and sent.
     */
    public void uploadPictures(int index, final boolean isFirstShopImage) {
        // Past the end, so the form is built and sent. isSubmitting is cleared here because
        // submitRequest now guards against repeat taps.
        if(index>=allPics.size()){
            fillShopInfo();
            submitShop();
            isSubmitting = false;
            return ;
        }
        while (index < allPics.size() && (allPics.get(index).getUrl() != null && !allPics.get(index).getUrl().equals(""))){
            // If the last picture already has a URL, the walk finishes without another upload.
            if(index == allPics.size()-1){
                fillShopInfo();
                submitShop();
                isSubmitting = false;
                return ;
            }
            index ++;
        }

        // Reached only when the loop stopped on a picture that has no URL.
        if (index <= allPics.size() -1) {
            final int finalIndex = index;
            final String path = allPics.get(finalIndex).localPath;
            uploadPicture(finalIndex,isFirstShopImage,path);
        }
    }
    /**
     * Uploads one local file under a loading indicator. The listener checks that the reported
     * filePath is the path this call asked for. If it is not, the same index is uploaded again
     * from its localPath, rather than taking a URL meant for another file.
     */
    public void uploadPicture(final int index,final boolean isFirstShopImage,final String path){
        showLoading();
        UploadManager.getInstance().upload(this, path, isFirstShopImage, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String filePath, String fileHash, String url) {
                if(filePath!=null&&filePath.equals(path)) {
                    allPics.get(index).setUrl(url);
                    uploadPictures(index + 1, isFirstShopImage);
                }else uploadPicture(index, isFirstShopImage,allPics.get(index).localPath);
            }

            @Override
            public void onError(String filePath, String error) {
                isSubmitting = false;
                AddShopThirdActivity.this.hideLoading(0);
                ToastUtils.showText(error == null || "".equals(error) ? getString(R.string.profile_album_upload_error) : error);
            }
        });
    }

    /**
     * For each category list, copies the URL from the allPics entry with the same local path. It
     * then joins that list's URLs with commas into the matching shopInfo field: sign, licence,
     * environment, product.
     */
    public void fillShopInfo(){
        for(int i =0;i<shopSignPics.size();i++){
            for(int j =0;j<allPics.size();j++){
                if(shopSignPics.get(i).getLocalPath().equals(allPics.get(j).getLocalPath())){
                    shopSignPics.get(i).setUrl(allPics.get(j).getUrl());
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < shopSignPics.size(); index++) {
            // A comma follows every URL except the last. URLs a, b, c give "a,b,c", a single URL
            // gives just that URL, and an empty list gives an empty string.
            if (index != shopSignPics.size() - 1&&(shopSignPics.size()!=1)) {
                builder.append(shopSignPics.get(index).getUrl());
                builder.append(",");
            } else
                builder.append(shopSignPics.get(index).getUrl());
        }
        shopInfo.setShopMainImageBak(builder.toString());


        for(int i =0;i<businessLicensePics.size();i++){
            for(int j =0;j<allPics.size();j++){
                if(businessLicensePics.get(i).getLocalPath().equals(allPics.get(j).getLocalPath())){
                    businessLicensePics.get(i).setUrl(allPics.get(j).getUrl());
                }
            }
        }
        builder = new StringBuilder();
        for (int index = 0; index < businessLicensePics.size(); index++) {
            if (index != businessLicensePics.size() - 1&&(businessLicensePics.size()!=1)) {
                builder.append(businessLicensePics.get(index).getUrl());
                builder.append(",");
            } else
                builder.append(businessLicensePics.get(index).getUrl());
        }
        shopInfo.setLicenceImageBak(builder.toString());

        for(int i =0;i<environmentPics.size();i++){
            for(int j =0;j<allPics.size();j++){
                if(environmentPics.get(i).getLocalPath().equals(allPics.get(j).getLocalPath())){
                    environmentPics.get(i).setUrl(allPics.get(j).getUrl());
                }
            }
        }

        builder = new StringBuilder();
        for (int index = 0; index < environmentPics.size(); index++) {
            if (index != environmentPics.size() - 1&&(environmentPics.size()!=1)) {
                builder.append(environmentPics.get(index).getUrl());
                builder.append(",");
            } else
                builder.append(environmentPics.get(index).getUrl());
        }
        shopInfo.setShopImageBak(builder.toString());

        for(int i =0;i<productPics.size();i++){
            for(int j =0;j<allPics.size();j++){
                if(productPics.get(i).getLocalPath().equals(allPics.get(j).getLocalPath())){
                    productPics.get(i).setUrl(allPics.get(j).getUrl());
                }
            }
        }

        builder = new StringBuilder();
        for (int index = 0; index < productPics.size(); index++) {
            if (index != productPics.size() - 1&&(productPics.size()!=1)) {
                builder.append(productPics.get(index).getUrl());
                builder.append(",");
            } else
                builder.append(productPics.get(index).getUrl());
        }
        shopInfo.setGoodsImageBak(builder.toString());
    }

    public void submitShop() {


        // Re-checks that the four texts are non-empty. addrText and detailAddrText must be
        // non-null here; the submit tap checked them before the chain started.
        if (addrText.length() > 0 && detailAddrText.length() > 0 && shoperText.length() > 0 && telText.length() > 0) {

            shopInfo.setShoperBak(shoperText);
            shopInfo.setShopDetailAddrBak(detailAddrText);
            shopInfo.setShopTelBak(telText);
            shopInfo.setXzqhDmBak(regionCode);
            shopInfo.setShopAddrBak(addrText);
            // Coordinates are written as decimal strings only when the map page returned a
            // location; otherwise shopInfo keeps whatever longitude and latitude it already had.
            if (location != null) {
                shopInfo.setLongitude("" + location.longitude);
                shopInfo.setLatitude("" + location.latitude);
            }

            submitShopInfo(shopInfo.getShopNameBak(), shopInfo.getTagBak(), shopInfo.getTagCode(),
                    shopInfo.getShopMainImageBak(), shopInfo.getShopMainLink(), shopInfo.getLicenceImageBak(), shopInfo.getShopImageBak(),
                    shopInfo.getShopImageLink(), shopInfo.getGoodsImageBak(), shopInfo.getGoodsLink(), shopInfo.getShopDetailBak(),
                    shopInfo.getShopTelBak(), shopInfo.getShoperBak(), shopInfo.getXzqhDmBak(), shopInfo.getShopAddrBak(),
                    shopInfo.getShopDetailAddrBak(), shopInfo.getLongitude(), shopInfo.getLatitude());
        }
    }

    /**
     * Sends the form through BossApi with a loading indicator. Each of the three outcomes hides
     * the indicator and clears submitRequest, so the submit button works again.
     */
    public void submitShopInfo(String shopName, String tag, String tagCode, String shopMainImage, String shopMainLink, String licenceImage,
                               String shopImage, String shopImageLink, String goodsImage, String goodsLink, String shopDetail,
                               String shopTel, String shoper, String regionCode, String shopAddr, String shopDetailAddr,
                               String longitude, String latitude) {
        showLoading();
        submitRequest = BossApi.getInstance().submitShopForm(this, shopName, tag, tagCode, shopMainImage, shopMainLink, licenceImage,
                shopImage, shopImageLink, goodsImage, goodsLink, shopDetail,
                shopTel, shoper, regionCode, shopAddr, shopDetailAddr, longitude, latitude, new ShopFormCallback() {
                    // On success, deletes the local picture files, clears the app cache, opens the
                    // completion page and refreshes the audit status; this page itself is not
                    // finished here.
                    @Override
                    public void onSuccess(String info) {
                        //提交成功
                        for (int index = 0; index < allPics.size(); index++) {
                            AppUtils.deleteFile(allPics.get(index).getLocalPath());

                        }
                        AppUtils.clearCache(AddShopThirdActivity.this);
                        AddShopThirdActivity.this.hideLoading(0);
                        //开启下一页页面
                        Intent intent = new Intent(AddShopThirdActivity.this, AddShopCompleteActivity.class);
                        startActivity(intent);
                        submitRequest = null;
                        AppUtils.updateAuditStatus(AddShopThirdActivity.this);
                    }

                    @Override
                    public void onFailure(String errorText) {
                        AddShopThirdActivity.this.hideLoading(0);
                        ToastUtils.showText(errorText);
                        submitRequest = null;

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AddShopThirdActivity.this.hideLoading(0);
                        // Shows only what follows the first colon, so "Exception: timeout" shows "
                        // timeout". With no colon, indexOf returns -1, which makes the start 0 and
                        // shows the whole message. A null message shows no toast.
                        String message = error.getMessage();
                        if (message != null) {
                            ToastUtils.showText(message.substring(message.indexOf(":")+1));
                        }
                        submitRequest = null;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Unlike the top-left icon, the back key closes the page even in the middle of a submit,
        // after first shutting down the upload manager.
        UploadManager.getInstance().shutdown();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or with no data, are ignored.
        if (requestCode == this.requestCode && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                addrText = bundle.getString("addr");
                detailAddrText = bundle.getString("detailaddr");
                regionCode = bundle.getString("xzqhdm");
                // addrstr is only the display text; addr, detailaddr and xzqhdm are the values
                // that are validated and submitted, along with loc.
                String addrstr = bundle.getString("addrstr");
                addressView.setText(addrstr);
                location = bundle.getParcelable("loc");
            }
        }
    }


}
