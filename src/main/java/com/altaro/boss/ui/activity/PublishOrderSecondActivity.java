/*
 * Second step of publishing an order. It takes a partly filled OrderInfo2 and the chosen pictures
 * from the intent, then collects a contact name, a phone number, an address picked on a map and
 * who may see the order. On submit, control runs from onClick to uploadPics, then to uploadPic
 * once per picture, then to submitWithPics and publishOrder. Each stage starts from the previous
 * stage's callback. The submitting flag and publishTask are shared across these stages: they block
 * a second submit and make back navigation do nothing during uploads. On success the local picture
 * files are deleted and the completion screen opens.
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
import com.altaro.boss.api.callback.ItemCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishOrderSecondActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded once in onCreate and used only to prefill the phone and contact fields.
     */
    UserInfo userProfile;
    /**
     * Set just before the upload chain starts and cleared when the chain hands off to publishing
     * or an upload fails. While it is set, back navigation is ignored and submit only shows a
     * notice.
     */
    boolean submitting;

    EditText contactsInput, phoneInput;
    TextView addressView;
    RadioGroup showTypeGroup;
    RadioButton showAllRadio;
    RadioButton showAuthRadio;
    /**
     * Pictures from the previous step, in display order. Each entry gets its uploaded URL as its
     * upload succeeds, so a retry after a failure skips the pictures already done.
     */
    private ArrayList<PicItem> pics = new ArrayList<>();

    /**
     * Comes in from the intent under "info". The fields gathered on this screen are written onto
     * it before publishing.
     */
    OrderInfo2 orderInfo;
    /**
     * Contacts and phone are read from the inputs and trimmed at submit time. submitWithPics
     * relies on onClick having validated them.
     */
    String contacts;
    String phone;
    /**
     * address, detailAddress, regionCode and location all come back from the map screen in
     * onActivityResult. They are sent back to it on the next pick.
     */
    String address;
    String detailAddress;
    String regionCode;
    LatLng location;

    /**
     * Holds the publish request while it is in flight. It stays non-null from the call until a
     * callback clears it, and submit refuses to start while it is set.
     */
    ApiRequest publishTask;
    /**
     * Matched in onActivityResult to recognise the address picker's result.
     */
    private final int requestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_publish_order_second);

        // The user must be loaded before loadIntentData runs, because initViews reads its mobile
        // number and name.
        userProfile = UserDao.getInstance(this).loadUser();
        loadIntentData();

    }

    private void loadIntentData(){
        Bundle bundle = getIntent().getExtras();
        // Both extras are required. If either is missing, or there is no bundle, the screen shows
        // a loading error and closes without building its views.
        orderInfo = bundle != null ? (OrderInfo2) bundle.getSerializable("info") : null;
        pics = bundle != null ? (ArrayList<PicItem>) bundle.getSerializable("pic") : null;
        if(orderInfo == null || pics == null)
        {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }else{
            initViews();
        }
    }

    private void initViews() {
        // The back icon, the submit button and the address row all go to onClick, which tells them
        // apart by view id.
        findViewById(R.id.rl_top_left_icon).setOnClickListener(PublishOrderSecondActivity.this);
        findViewById(R.id.btn_submit).setOnClickListener(PublishOrderSecondActivity.this);
        findViewById(R.id.ll_address).setOnClickListener(PublishOrderSecondActivity.this);

        showTypeGroup = (RadioGroup) findViewById(R.id.rg_showtype);
        showAllRadio = (RadioButton) findViewById(R.id.rb_show_all_user);
        showAuthRadio = (RadioButton) findViewById(R.id.rb_show_auth_user);
        // Showing the order to all users is the default choice.
        showAllRadio.setChecked(true);

        contactsInput = (EditText) findViewById(R.id.et_contacts);
        contactsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key delivered with a KeyEvent hides the keyboard and is consumed.
                // Editor actions that arrive without an event fall through to the default
                // handling.
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    AppUtils.hideKeyboard(contactsInput);
                    return true;
                }else{
                    return false;
                }
            }
        });
        // Caps the contact name at 25 characters.
        contactsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        contactsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence result, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence result, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable result) {
                // Keeps only ASCII letters and CJK ideographs in the range U+4E00 to U+9FA5; for
                // example, "Li 3" becomes "Li". Setting the text fires this watcher again, but the
                // cleaned text has no match, so the second pass changes nothing.
                String content = result.toString();
                //正则表达式为非汉字and非字母
                String regEx = "[^a-zA-Z\u4E00-\u9FA5]";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(content);
                if (matcher.find()) {
                    String contentAfterDeletion = content.replaceAll(regEx, "");
                    contactsInput.setText(contentAfterDeletion);
                    // Puts the cursor at the end after the text is replaced.
                    contactsInput.setSelection(contentAfterDeletion.length());
                }
            }
        });
        phoneInput = (EditText) findViewById(R.id.et_mobile_phone_number);
        addressView = (TextView) findViewById(R.id.tv_address);

        // Prefills phone and name from the stored profile, using empty text when either value is
        // null.
        String phone = userProfile.getMobile();
        String name = userProfile.getName();
        phoneInput.setText(phone == null ? "" : phone);
        contactsInput.setText(name == null ? "" : name);
        // The name was set after the watcher was attached, so a stored name also passes through
        // the character filter above.
        contactsInput.setSelection(contactsInput.getText().toString().length());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void handleMessage(Message m) {
    }

    @Override
    protected String getPageName() {
        return "PublishOrderSecondActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon){

            // Leaving is blocked while pictures are uploading.
            if(!submitting)
                finish();

        }else if(v.getId() == R.id.ll_address){

            Intent intent = new Intent(PublishOrderSecondActivity.this, MapForAddrLocActivity.class);
            // Only values that are already chosen and non-empty are passed to the map screen. The
            // title extra is always set.
            if(regionCode != null && !regionCode.equals(""))
                intent.putExtra("xzqhdm", regionCode);
            if(address != null && !address.equals(""))
                intent.putExtra("addr", address);
            if(detailAddress != null && !detailAddress.equals(""))
                intent.putExtra("detailaddr", detailAddress);
            if(location != null)
                intent.putExtra("loc", location);
            intent.putExtra("title", getString(R.string.tips_contact_address));
            // The picker's answer arrives in onActivityResult under requestCode.
            startActivityForResult(intent, requestCode);

        }else if(v.getId() == R.id.btn_submit) {

            // Checks run in order: contact name, then phone via AppUtils.isMobileValid, then
            // detail address, then address. The first failing check shows its toast and nothing is
            // uploaded. Both address checks share one message.
            if(!submitting && publishTask == null){
                contacts = contactsInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();

                if(contacts.length() > 0){
                    if(AppUtils.isMobileValid(phone)){
                        if(detailAddress != null && !detailAddress.equals("")){
                            if(address != null && !address.equals("")){
                                //upload the pictures, then submit the order
                                submitting = true;
                                // Starts at position 0 without forcing originals. Pictures that
                                // are already uploaded are skipped inside uploadPics.
                                uploadPics(0, false);
                            }else {
                                ToastUtils.showResId(R.string.toast_no_place_choose_error);
                            }
                        }else{
                            ToastUtils.showResId(R.string.toast_no_place_choose_error);
                        }
                    }else{
                        ToastUtils.showResId(R.string.toast_mobile_empty_error);
                    }
                }else {
                    ToastUtils.showResId(R.string.toast_contacts_empty_error);
                }
            }else{
                //submitting
                ToastUtils.showResId(R.string.toast_submit_info);
            }

        }
    }

    /**
     * Walks the picture list from startPosition, skips pictures that already have an uploaded URL
     * and uploads the first one that has none. Each successful upload calls back here with the
     * next position. Once every picture has a URL, the URLs are joined with commas and passed to
     * submitWithPics. Example with three pictures where the first two are done: a call with 0
     * skips 0 and 1 and uploads 2, then the call with 3 submits "u0,u1,u2".
     */
    public void uploadPics(int startPosition, boolean forceOriginal){

        // This branch is also taken right away when the list is empty, which submits an empty
        // picture string.
        if(startPosition >= pics.size()) {

            //already done
            StringBuilder picUrlsBolder = new StringBuilder();
            for(int i=0; i<pics.size(); i++){
                // A comma goes between entries, none after the last.
                if(i != pics.size() - 1){
                    picUrlsBolder.append(pics.get(i).getUploadedUrl()).append(",");
                }else{
                    picUrlsBolder.append(pics.get(i).getUploadedUrl());
                }
            }

            submitWithPics(picUrlsBolder.toString());
            // Cleared right after the publish request is issued. From then on publishTask guards
            // against a second submit.
            submitting = false;

        }else{

            //skip pictures that are already uploaded; submit when the last one is
            while(startPosition < pics.size() && pics.get(startPosition).getUploadedUrl() != null && !pics.get(startPosition).getUploadedUrl().equals("")){

                // If the last picture is already uploaded, every picture before it was skipped
                // too, so the list is complete and is submitted here rather than at the top of the
                // method.
                if(startPosition == pics.size() - 1){

                    StringBuilder picUrlsBolder = new StringBuilder();
                    for(int j=0; j<pics.size(); j++){
                        if(j != pics.size() - 1){
                            picUrlsBolder.append(pics.get(j).getUploadedUrl()).append(",");
                        }else{
                            picUrlsBolder.append(pics.get(j).getUploadedUrl());
                        }
                    }

                    submitWithPics(picUrlsBolder.toString());
                    submitting = false;
                }
                startPosition++;
            }

            // Reached with a picture that still needs uploading. If the loop ran past the end,
            // nothing more is started.
            if(startPosition <= pics.size() - 1)
               uploadPic(startPosition, forceOriginal, pics.get(startPosition).localPath);

        }
    }

    /**
     * Uploads one local file through UploadManager with a loading dialog showing. On success it
     * records the returned original URL on that picture and continues the chain at the next
     * position.
     */
    public void uploadPic(final int currentPos, final boolean forceOriginal, final String path){

        showLoadingDialog();
        UploadManager.getInstance().upload(this, path, forceOriginal, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String reportname, String imageUrl, String originalUrl) {
                // A success whose report name differs from the requested path is not accepted: the
                // same position is uploaded again from its current local path.
                if(reportname == null || !reportname.equals(path)){
                    uploadPic(currentPos, forceOriginal, pics.get(currentPos).localPath);
                }else {
                    // The original URL, not the image URL, is the one that gets published.
                    pics.get(currentPos).setUploadedUrl(originalUrl);
                    uploadPics(currentPos + 1, forceOriginal);
                }
            }

            @Override
            public void onError(String path, String message) {
                // A failure stops the chain and clears submitting so the user can submit again.
                // Pictures already uploaded keep their URLs and are skipped next time.
                dismissLoadingDialog(0);
                submitting = false;
                ToastUtils.showResId(R.string.toast_loading_failed);
            }
        });
    }

    /**
     * Copies the validated form values onto orderInfo and publishes it. The picture string is
     * stored first, even if the length check below does not pass.
     */
    public void submitWithPics(String picUrl){
        orderInfo.setPics(picUrl);

        // Repeats the submit-time checks. address and detailAddress must be non-null here, which
        // onClick ensured before uploading.
        if(contacts.length() > 0 && address.length() > 0 && detailAddress.length() > 0 && phone.length() > 0){
            orderInfo.setContacts(contacts);
            orderInfo.setDetailAddress(detailAddress);
            orderInfo.setPhone(phone);
            orderInfo.setRegionCode(regionCode);
            orderInfo.setAddress(address);
            // Coordinates are stored as strings, and only when a point was picked on the map.
            if(location != null){
                orderInfo.setLongitude(location.longitude + "");
                orderInfo.setLatitude(location.latitude + "");
            }
            // If neither button is checked, showAll keeps whatever value orderInfo already had.
            if(showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_all_user)
                orderInfo.setShowAll(true);
            else if(showTypeGroup.getCheckedRadioButtonId() == R.id.rb_show_auth_user)
                orderInfo.setShowAll(false);

            //confirm the publish
            publishOrder(orderInfo.getGoodsName(),
                    orderInfo.getGoodsDetail(),
                    orderInfo.getGoodsNum(),
                    orderInfo.getUnitWord(),
                    orderInfo.getPics(),
                    orderInfo.getTypeNames(),
                    orderInfo.getTypeIds(),
                    orderInfo.getContacts(),
                    orderInfo.getPhone(),
                    orderInfo.getRegionCode(),
                    orderInfo.getAddress(),
                    orderInfo.getDetailAddress(),
                    orderInfo.getLongitude(),
                    orderInfo.getLatitude(),
                    orderInfo.getShowAll());

        }
    }

    /**
     * The values arrive in the order submitWithPics passes them: goods name, goods detail, goods
     * number, unit word, pictures, type names, type ids, contacts, phone, region code, address,
     * detail address, longitude, latitude and showAll. They are forwarded to BossApi.publishOrder
     * unchanged and in that order.
     */
    public void publishOrder(String regionCode,
                             String address,
                             int type,
                             String title,
                             String detailAddress,
                             String option3,
                             String option4,
                             String option5,
                             String option6,
                             String option7,
                             String option8,
                             String option9,
                             String option10,
                             String option11,
                             boolean shownall){

        // The dialog stays up until one of the three callbacks dismisses it.
        showLoadingDialog();
        // The returned request is kept, so submit is refused until a callback clears it.
        publishTask = BossApi.getInstance().publishOrder(PublishOrderSecondActivity.this,
                                                            regionCode,
                                                            address,
                                                            type,
                                                            title,
                                                            detailAddress,
                                                            option3,
                                                            option4,
                                                            option5,
                                                            option6,
                                                            option7,
                                                            option8,
                                                            option9,
                                                            option10,
                                                            option11,
                                                            shownall, new ItemCallback() {
                                                                @Override
                                                                public void onItemResult(int orderId, int addTimes, int limit, String message) {

                                                                    //delete old pics
                                                                    for(int i=0; i<pics.size(); i++){
                                                                        // On success, the local files of the previous step's
                                                                        // pictures are deleted before leaving.
                                                                        AppUtils.deleteFile(pics.get(i).getLocalPath());
                                                                    }
                                                                    AppUtils.resetPublishState(PublishOrderSecondActivity.this);

                                                                    // go to the publish success
                                                                    dismissLoadingDialog(0);
                                                                    // The completion screen receives the new order id
                                                                    // plus the addTimes and limit values from the
                                                                    // response.
                                                                    Intent ordercompleteActity = new Intent(PublishOrderSecondActivity.this, PublishOrderCompleteActivity.class);
                                                                    ordercompleteActity.putExtra("id", orderId);
                                                                    ordercompleteActity.putExtra("addtimes", addTimes);
                                                                    ordercompleteActity.putExtra("limit", limit);
                                                                    startActivity(ordercompleteActity);
                                                                    publishTask = null;

                                                                    // Called only after the completion screen has been
                                                                    // started.
                                                                    AppUtils.finishPublish(PublishOrderSecondActivity.this);
                                                                }

                                                                @Override
                                                                public void onFailure(String msg) {
                                                                    dismissLoadingDialog(0);
                                                                    // A business failure shows the server's message and
                                                                    // clears publishTask so submit works again.
                                                                    ToastUtils.showText(msg);
                                                                    publishTask = null;
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError msg) {

                                                                    dismissLoadingDialog(0);
                                                                    // Shows the text after the first colon of the error
                                                                    // message; for example, "Error: timeout" shows "
                                                                    // timeout". With no colon, indexOf gives -1, so the
                                                                    // whole message is shown.
                                                                    ToastUtils.showText(msg.getMessage().substring(msg.getMessage().indexOf(":") + 1));
                                                                    publishTask = null;
                                                                }
                                                            });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the top-left icon: back is ignored while uploads are running.
        if(!submitting)
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the address picker's result is handled. A result with no intent leaves the previous
        // selection in place.
        if(requestCode == this.requestCode && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                // All four address values and the display text are replaced together, so a
                // returned bundle that lacks a key sets that value to null.
                address = bundle.getString("addr");
                detailAddress = bundle.getString("detailaddr");
                regionCode = bundle.getString("xzqhdm");
                String addrStr = bundle.getString("addrstr");
                addressView.setText(addrStr);
                // The location is read back as the Parcelable LatLng that was sent under "loc".
                location = bundle.getParcelable("loc");
            }
        }
    }
}
