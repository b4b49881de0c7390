/*
 * Runs a form for publishing a card: contact name, phone, a contact address picked on a map, work
 * age, title, work types, work places, detail text and a grid of pictures. Form state lives in two
 * places: the edit texts, which are copied into cardInfo only when a save or submit passes
 * validation, and cardInfo itself, which the address, work type and work place screens update
 * through onActivityResult before onRefresh redraws the summaries. A passing save (draft 1) or
 * submit (draft 3) calls uploadPicsFrom, which uploads pictures lacking a URL one at a time via
 * uploadPic, then submitCard joins the URLs and sends everything through BossApi.addResume. The
 * submitting flag and submitCall block a second submission while one is running, and local picture
 * files are deleted on back, on the top-left icon and after a successful publish.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.ui.adapter.DragPicAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.draggrid.DragGrid;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Publish form for a card. The form is kept in a ProductInfo: contract holds the contact name,
 * images the comma-joined picture URLs, and conXzqhDm the "xzqhdm" region code of the contact
 * address.
 */
public class PublishCardActivity extends BaseActivity implements View.OnClickListener {

    EditText contactsInput;
    EditText mobileInput;

    TextView addressView;
    EditText workAgeInput;
    EditText titleInput;
    TextView workTypeView;
    RelativeLayout workPlaceLayout;
    TextView workPlaceFirstView;
    TextView workPlaceSecondView;
    EditText detailInput;

    /**
     * Created empty in loadCardInfo when the launching intent carries no "info"; the work type and
     * work place screens later hand back a whole replacement object under "info", which overwrites
     * this one.
     */
    ProductInfo cardInfo;
    /**
     * Holds the pending addResume request; it is non-null from the moment the request is made
     * until one of its three callbacks sets it back to null.
     */
    ApiRequest submitCall;
    /**
     * True from a passing validation until submitCard has been called or an upload fails; during
     * the request itself submitCall takes over as the guard.
     */
    boolean submitting = false;

    /**
     * onActivityResult branches on these codes, so each must stay distinct from the others and
     * from the AppUtils picture codes it also checks.
     */
    private final int addressRequestCode = 1000;
    private final int workTypeRequestCode = 1001;
    private final int workPlaceRequestCode = 1002;


    /**
     * After every change to picList the adapter is given the list again and its selected positions
     * are reset to hold only picList.size(), the index just past the last picture.
     */
    DragPicAdapter picAdapter;
    private DragGrid picGrid;
    /**
     * Each PicItem carries a local path and, once uploaded, a URL; uploadPicsFrom skips any item
     * whose URL is already set, so a retry after a failure resends only the rest.
     */
    private ArrayList<PicItem> picList = new ArrayList<PicItem>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_publish_card);

        // initViews must run first because every later step, including onRefresh, writes into the
        // view fields it assigns.
        initViews();
        loadCardInfo();
    }


    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.rl_work_age).setOnClickListener(this);
        findViewById(R.id.iv_work_age_minus).setOnClickListener(this);
        findViewById(R.id.rl_work_age_plus).setOnClickListener(this);
        findViewById(R.id.ll_work_type).setOnClickListener(this);
        findViewById(R.id.ll_work_place).setOnClickListener(this);
        findViewById(R.id.btn_save_draft).setOnClickListener(this);
        findViewById(R.id.btn_submit_verify).setOnClickListener(this);

        contactsInput = (EditText) findViewById(R.id.et_contacts);
        mobileInput = (EditText) findViewById(R.id.et_mobile);

        addressView = (TextView) findViewById(R.id.tv_address);
        workAgeInput = (EditText) findViewById(R.id.et_work_age);
        titleInput = (EditText) findViewById(R.id.et_title);
        workTypeView = (TextView) findViewById(R.id.tv_work_type);
        workPlaceLayout = (RelativeLayout) findViewById(R.id.rl_work_place_content);
        workPlaceFirstView = (TextView) findViewById(R.id.tv_work_place_first_rank);
        workPlaceSecondView = (TextView) findViewById(R.id.tv_work_place_second_rank);
        detailInput = (EditText) findViewById(R.id.et_detail);


        // Single line with the Next action, but with horizontal scrolling off and unlimited lines,
        // a long name wraps while Enter still moves focus; the filter caps it at 25 characters.
        contactsInput.setSingleLine(true);
        contactsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        contactsInput.setHorizontallyScrolling(false);
        contactsInput.setMaxLines(Integer.MAX_VALUE);
        contactsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        contactsInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Replacing the text fires this watcher again, but the cleaned text has no match,
                // so the second pass changes nothing; for example "Li 3" becomes "Li" and the
                // cursor goes to the end.
                String editable = s.toString();
                // keep only Latin letters and CJK characters
                if (Pattern.compile("[^a-zA-Z\u4e00-\u9fa5]").matcher(editable).find())
                {
                    String str = editable.replaceAll("[^a-zA-Z\u4e00-\u9fa5]", "");
                    contactsInput.setText(str);
                    // 设置新的光标所在位置
                    contactsInput.setSelection(str.length());
                }
            }

        });

        // Losing focus with an empty field writes "0", so the work age is never parsed from empty
        // text after the save or submit handlers clear focus.
        workAgeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    if(workAgeInput.getText().length() <= 0){
                        workAgeInput.setText("0");
                    }
                } else {

                    if (workAgeInput.getText().toString().trim().equals("0"))
                    {
                        // Selecting the lone "0" lets the first typed digit replace it instead of
                        // producing "05".
                        workAgeInput.setSelection(0, 1);
                    }
                    else
                    {
                        workAgeInput.setSelection(1, 1);
                    }
                }

            }

        });

        // Two characters allow 0 to 99, the same ceiling the plus button stops at.
        workAgeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        titleInput.setSingleLine(true);
        titleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleInput.setHorizontallyScrolling(false);
        titleInput.setMaxLines(Integer.MAX_VALUE);

        detailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event carrying Enter is consumed, which hides the keyboard; every
                // other editor action returns false and gets default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideSoftInput(contactsInput);
                    return true;
                }
                return false;
            }
        });



        picGrid = (DragGrid) findViewById(R.id.grid_pic);
        picAdapter = new DragPicAdapter(this);
        // The same limit is passed to the camera screen as "maxnum".
        picAdapter.setMaxCount(ApiConfig.defaultLimit);
        picAdapter.setItems(picList);
        picAdapter.getSelectedPositions().clear();
        picAdapter.getSelectedPositions().add(picList.size());
        picGrid.setAdapter(picAdapter);

        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Positions 0 through size-1 are pictures and open the preview on the whole list
                // at that index; the cell after the last picture opens the source picker.
                if (position <= picList.size() -1 ) {
                    Intent intent = new Intent(PublishCardActivity.this, ImagePreviewActivity.class);
                    intent.putExtra("pic", picList);
                    intent.putExtra("position", position);
                    startActivity(intent);

                } else {
                    showPicPickerDialog();
                }

            }
        });
        // pos indexes picList; the item is removed, its local file deleted and the adapter
        // re-synced in the same order used everywhere the list changes.
        picAdapter.setOnPicClickListener(new DragPicAdapter.OnPicClickListener() {
            @Override
            public void onPicClick(PicItem pic, int pos) {
                PicItem item =  picList.remove(pos);
                AppUtils.deleteFile(item.path);

                picAdapter.setItems(picList);
                picAdapter.getSelectedPositions().clear();
                picAdapter.getSelectedPositions().add(picList.size());
                picAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * The save and submit buttons are left enabled, so the submitting and submitCall checks in
     * onClick are what stop a second press.
     */
    public void setFormEnabled(boolean isEnabled) {
        findViewById(R.id.ll_address).setEnabled(isEnabled);
        findViewById(R.id.rl_work_age).setEnabled(isEnabled);
        findViewById(R.id.iv_work_age_minus).setEnabled(isEnabled);
        findViewById(R.id.rl_work_age_plus).setEnabled(isEnabled);
        findViewById(R.id.ll_work_type).setEnabled(isEnabled);
        findViewById(R.id.ll_work_place).setEnabled(isEnabled);
        picGrid.setEnabled(isEnabled);

        contactsInput.setEnabled(isEnabled);
        mobileInput.setEnabled(isEnabled);

        workAgeInput.setEnabled(isEnabled);
        titleInput.setEnabled(isEnabled);
        detailInput.setEnabled(isEnabled);
    }


    /**
     * Reads a serialized ProductInfo from the "info" extra and falls back to an empty one, so
     * cardInfo is non-null before afterInfoLoaded runs; the edit texts are not filled from it
     * here.
     */
    public void loadCardInfo() {

        Bundle extras = getIntent().getExtras();
        cardInfo = (extras == null) ? null : (ProductInfo) extras.getSerializable("info");
        if (cardInfo == null) {
            cardInfo = new ProductInfo();
        }

        afterInfoLoaded();
    }

    /**
     * Does nothing here; it is called once, at the end of loadCardInfo.
     */
    public void afterInfoLoaded() {
    }

    @Override
    public void onRefresh() {

        if(cardInfo.getWorkTypesName() == null || cardInfo.getWorkTypesName().equals("")){
            findViewById(R.id.tv_work_type_tips).setVisibility(View.VISIBLE);
            workTypeView.setVisibility(View.GONE);
        }else{
            findViewById(R.id.tv_work_type_tips).setVisibility(View.GONE);
            workTypeView.setVisibility(View.VISIBLE);
            workTypeView.setText(cardInfo.getWorkTypesName());
        }

        if(cardInfo.getWorkPlaces() == null || cardInfo.getWorkPlaces().equals("") ||
                cardInfo.getWorkXzqhMcs() == null || cardInfo.getWorkXzqhMcs().equals("")){
            findViewById(R.id.tv_work_place_tips).setVisibility(View.VISIBLE);
            workPlaceLayout.setVisibility(View.GONE);
        }else{

            // Only the first code of the comma list is looked up, and the first line shows its
            // grandparent and parent names; the second line shows the stored names string
            // unchanged.
            String workPlaces = cardInfo.getWorkPlaces();
            String workPlaceNames = cardInfo.getWorkXzqhMcs();
            String[] strs = workPlaces.split(",");

            // If the first code is not found, area becomes null, city ends up null and province
            // stays this blank Region2, so the first line falls back to province.getName()
            // followed by a space.
            Region2 area = new Region2();
            Region2 province = new Region2();

            if(strs != null && strs.length > 0){

                area = XzqhDao.getInstance(this).queryByDm(strs[0]);
            }
            Region2 city;
            if(area != null){

                city = XzqhDao.getInstance(this).queryByDm(area.getParentDm());
                // A parent code of "-1" marks a top-level region, so for area A under top-level P
                // the line reads "P A" rather than naming a grandparent.
                if(!city.getParentDm().equals("-1")){

                    province = XzqhDao.getInstance(this).queryByDm(city.getParentDm());
                }else {
                    // the parent is already top level, so show it with the chosen area
                    province = city;
                    city = area;
                }
            }else {
                city = area;
            }

            findViewById(R.id.tv_work_place_tips).setVisibility(View.GONE);
            workPlaceLayout.setVisibility(View.VISIBLE);
            workPlaceSecondView.setText(workPlaceNames != null ? workPlaceNames : "");
            workPlaceFirstView.setText((province != null ? province.getName() : "") + " " +
                    (city != null ? city.getName() : ""));
        }


        if(cardInfo.getAddress() == null || cardInfo.getAddress().equals("") ||
                cardInfo.getAddrDesc() == null || cardInfo.getAddrDesc().equals("")){

            findViewById(R.id.tv_address_tips).setVisibility(View.VISIBLE);
            addressView.setVisibility(View.GONE);
        }else{

            findViewById(R.id.tv_address_tips).setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);

            String address = cardInfo.getAddress();
            // The address is split on single spaces. With three or more parts, only parts 1 and 2 are
            // shown, with the detail address appended directly: "A B C D" plus "E" shows "B CE".
            String[] tag = address.split(" ");
            if(tag.length >= 3){
                addressView.setText(tag[1] + " " + tag[2] +
                        cardInfo.getAddrDesc());
            }else{
                addressView.setText(address + cardInfo.getAddrDesc());
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }


    @Override
    protected String getPageName() {
        return "PublishCardActivity";
    }


    @Override
    public void onClick(View v) {

        // Deletes the local file of every listed picture before finishing, the same cleanup the
        // back key does in onKeyUp.
        if (v.getId() == R.id.rl_top_left_icon) {
            for (int i = 0; i < picList.size(); i++) {
                AppUtils.deleteFile(picList.get(i).getPath());
            }
            finish();

        }else if (v.getId() == R.id.ll_address)
        {

            Intent intent = new Intent(this, MapForAddrLocActivity.class);

            // Each current value is passed only when non-empty, so the map screen can start from
            // the address already chosen; the result comes back under addressRequestCode.
            if (cardInfo.getAreaCode() != null && !cardInfo.getAreaCode().equals(""))
            {
                intent.putExtra("xzqhdm", cardInfo.getAreaCode());
            }

            if (cardInfo.getAddress() != null && !cardInfo.getAddress().equals(""))
            {
                intent.putExtra("addr", cardInfo.getAddress());
            }


            if (cardInfo.getAddrDesc() != null && !cardInfo.getAddrDesc().equals(""))
            {
                intent.putExtra("detailaddr", cardInfo.getAddrDesc());

            }

            if (cardInfo.getLatitude() != null && !cardInfo.getLatitude().equals("") &&
                    cardInfo.getLongitude() != null && !cardInfo.getLongitude().equals(""))
            {
                // LatLng takes latitude first.
                intent.putExtra("loc", new LatLng(AppUtils.parseDouble(cardInfo.getLatitude()), AppUtils.parseDouble(cardInfo.getLongitude())));

            }

            intent.putExtra("title", getString(R.string.tips_contact_address));
            startActivityForResult(intent, addressRequestCode);

        }else if (v.getId() == R.id.rl_work_age)
        {

            // The first tap focuses the field, which runs the focus listener, then selects all the
            // text so typing replaces it; later taps only show the keyboard.
            if (!workAgeInput.hasFocus()) {
                workAgeInput.requestFocus();

                AppUtils.showSoftInput(workAgeInput);

                workAgeInput.setSelection(0, workAgeInput.getText().length());
            }else {
                AppUtils.showSoftInput(workAgeInput);

            }
        }else if (v.getId() == R.id.iv_work_age_minus)
        {
            // Empty becomes "0"; otherwise the value drops by one but stops at 0, so "5" gives "4"
            // and "0" stays "0".
            if(workAgeInput.getText().length() <= 0){
                workAgeInput.setText("0");
            }else{

                String num = workAgeInput.getText().toString();
                if(AppUtils.parseInt(num) != 0){

                    workAgeInput.setText("" + (AppUtils.parseInt(num) -1));
                }

            }
            // setText resets the cursor, so it is put back at the end of the new text.
            workAgeInput.setSelection(workAgeInput.getText().length(), workAgeInput.getText().length());

        }else if (v.getId() == R.id.rl_work_age_plus)
        {
            // Empty counts as 0 and becomes "1"; otherwise the value rises by one up to 99, so
            // "98" gives "99" and "99" stays.
            if(workAgeInput.getText().length() <= 0){
                workAgeInput.setText("1");
            }else{

                String num = workAgeInput.getText().toString();
                if(AppUtils.parseInt(num) != 99){

                    workAgeInput.setText("" + (AppUtils.parseInt(num) + 1));
                }

            }

            workAgeInput.setSelection(workAgeInput.getText().length(), workAgeInput.getText().length());
        }else if (v.getId() == R.id.ll_work_type)
        {
            // The screen gets the whole cardInfo and is expected to return an edited copy under
            // "info", handled in onActivityResult.
            Intent intent = new Intent(this, NewChooseWorkTypeActivity.class);
            intent.putExtra("info", cardInfo);
            startActivityForResult(intent, workTypeRequestCode);
        }else if (v.getId() == R.id.ll_work_place)
        {
            Intent intent = new Intent(this, NewChooseWorkPlaceActivity.class);
            intent.putExtra("info", cardInfo);
            startActivityForResult(intent, workPlaceRequestCode);

        }
        else if (v.getId() == R.id.btn_save_draft)
        {
            // Clearing focus runs the work age focus listener, turning an empty field into "0"
            // before submitCard parses it.
            workAgeInput.clearFocus();
            if (submitting || submitCall != null) {
                ToastUtils.showResId(R.string.toast_submit_info);
            } else {

                // Checks run in a fixed order and the first failure shows its toast and returns
                // before any flag changes; fields that passed are already copied into cardInfo, so
                // a failed attempt leaves them written.
                if (contactsInput.getText().toString().trim().length() <= 0)
                {
                    ToastUtils.showResId(R.string.toast_contacts_empty_error);
                    return;
                }else
                {
                    cardInfo.setContract(contactsInput.getText().toString().trim());
                }


                // The number is accepted if it passes either the mobile or the landline check.
                if (!AppUtils.isMobileNumber(mobileInput.getText().toString().trim()) && !AppUtils.isTelephoneNumber(mobileInput.getText().toString().trim())) {
                    ToastUtils.showResId(R.string.toast_phone_format_error);
                    return;
                }else{
                    cardInfo.setTel(mobileInput.getText().toString().trim());
                }

                // The address is not typed here; both parts must already have been filled in
                // cardInfo by the address screen.
                if (cardInfo.getAddress() == null || cardInfo.getAddress().equals("")
                        || cardInfo.getAddrDesc() == null || cardInfo.getAddrDesc().equals(""))
                {
                    ToastUtils.showResId(R.string.toast_no_place_choose_error);
                    return;
                }

                if (titleInput.getText().toString().trim().length() <= 0)
                {
                    ToastUtils.showResId(R.string.toast_title_empty_error);

                    return;
                }else
                {
                    cardInfo.setTitle(titleInput.getText().toString().trim());
                }

                if (cardInfo.getWorkTypes() == null || cardInfo.getWorkTypes().equals("")
                        || cardInfo.getWorkTypesName() == null || cardInfo.getWorkTypesName().equals("")){
                    ToastUtils.showResId(R.string.toast_no_work_type_choose_error);
                    return;
                }

                if (cardInfo.getWorkPlaces() == null || cardInfo.getWorkPlaces().equals("")
                        || cardInfo.getWorkXzqhMcs() == null || cardInfo.getWorkXzqhMcs().equals("")){
                    ToastUtils.showResId(R.string.toast_no_work_place_choose_error);
                    return;
                }

                if (detailInput.getText().toString().trim().length() <= 0)
                {
                    ToastUtils.showResId(R.string.toast_work_detail_empty_error);

                    return;
                }else
                {
                    cardInfo.setPersonDetail(detailInput.getText().toString().trim());
                }


                // Flags are set and the form is locked before the first upload so no edits or
                // second press can start in the middle; 1 marks a draft save, and it also picks
                // the landing screen in the success callback.
                submitting = true;
                setFormEnabled(false);
                uploadPicsFrom(0, false, 1);
            }

        }else if (v.getId() == R.id.btn_submit_verify)
        {
            // Same checks and order as the draft branch; only the draft value passed on differs.
            workAgeInput.clearFocus();
            if (submitting || submitCall != null) {
                ToastUtils.showResId(R.string.toast_submit_info);
            } else {

                if (contactsInput.getText().toString().trim().length() <= 0)
                {
                    ToastUtils.showResId(R.string.toast_contacts_empty_error);
                    return;
                }else
                {
                    cardInfo.setContract(contactsInput.getText().toString().trim());
                }


                if (!AppUtils.isMobileNumber(mobileInput.getText().toString().trim()) && !AppUtils.isTelephoneNumber(mobileInput.getText().toString().trim())) {
                    ToastUtils.showResId(R.string.toast_phone_format_error);
                    return;
                }else{
                    cardInfo.setTel(mobileInput.getText().toString().trim());
                }

                if (cardInfo.getAddress() == null || cardInfo.getAddress().equals("")
                        || cardInfo.getAddrDesc() == null || cardInfo.getAddrDesc().equals(""))
                {
                    ToastUtils.showResId(R.string.toast_no_place_choose_error);
                    return;
                }

                if (titleInput.getText().toString().trim().length() <= 0)
                {
                    ToastUtils.showResId(R.string.toast_title_empty_error);
                    return;
                }else
                {
                    cardInfo.setTitle(titleInput.getText().toString().trim());
                }

                if (cardInfo.getWorkTypes() == null || cardInfo.getWorkTypes().equals("")
                        || cardInfo.getWorkTypesName() == null || cardInfo.getWorkTypesName().equals("")){
                    ToastUtils.showResId(R.string.toast_no_work_type_choose_error);
                    return;
                }

                if (cardInfo.getWorkPlaces() == null || cardInfo.getWorkPlaces().equals("")
                        || cardInfo.getWorkXzqhMcs() == null || cardInfo.getWorkXzqhMcs().equals("")){
                    ToastUtils.showResId(R.string.toast_no_work_place_choose_error);
                    return;
                }

                if (detailInput.getText().toString().trim().length() <= 0)
                {
                    ToastUtils.showResId(R.string.toast_work_detail_empty_error);
                    return;
                }else
                {
                    cardInfo.setPersonDetail(detailInput.getText().toString().trim());
                }

                submitting = true;
                setFormEnabled(false);
                // 3 marks a submission for verification and leads to the completion screen on
                // success.
                uploadPicsFrom(0, false, 3);

            }
        }
    }


    /**
     * position is the first index not yet handled; once it is past the end the URLs are joined in
     * list order, so URLs u1, u2 and u3 give "u1,u2,u3", and an empty list gives "".
     */
    public void uploadPicsFrom(final int position, final boolean isUseFastUpload, final int draft) {
        if (position >= picList.size()) {

            StringBuilder sb = new StringBuilder();
            for(int i = 0;i < picList.size();i ++){

                if(i != (picList.size() - 1)){

                    sb.append(picList.get(i).getUrl());
                    sb.append(",");
                }else{

                    sb.append(picList.get(i).getUrl());
                }
            }

            submitCard(sb.toString(), draft);
            // The request is already held in submitCall by now, so clearing this flag does not
            // reopen the form to a second submit.
            submitting = false;

            return;

        }

        // already uploaded pictures from this position on are skipped; when all are, the loop
        // runs on to the submit
        int loopPos = position;
        // Advances past pictures that already have a URL; if that reaches the last picture, the
        // submit happens inside the loop and loopPos ends at size, so nothing more is uploaded.
        // With three pictures where only index 2 lacks a URL, a call from 0 stops at 2 and uploads
        // it.
        while (loopPos < picList.size() && picList.get(loopPos).getUrl() != null && !picList.get(loopPos).getUrl().equals("")) {

            if (loopPos == picList.size() - 1) {

                StringBuilder sb = new StringBuilder();
                for(int i = 0;i < picList.size();i ++){

                    if(i != (picList.size() - 1)){

                        sb.append(picList.get(i).getUrl());
                        sb.append(",");
                    }else{

                        sb.append(picList.get(i).getUrl());
                    }
                }

                submitCard(sb.toString(), draft);
                submitting = false;
            }
            loopPos++;
        }

        if (loopPos <= picList.size() - 1) {
            final PicItem nextPic = picList.get(loopPos);
            // The compressed image is written back over the same path, and the upload starts 300
            // ms later; uncompressed pictures upload at once.
            if (nextPic.needsCompress()) {

                AppUtils.compressImage(nextPic.getPath(), nextPic.getPath(), 150);
                final int currentIndex = loopPos;
                titleInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadPic(currentIndex, isUseFastUpload, nextPic.path, draft);
                    }
                }, 300L);

            } else {
                uploadPic(loopPos, isUseFastUpload, nextPic.path, draft);
            }
        }


    }

    /**
     * Shows the loader, then on success stores the URL on picList[position] and calls
     * uploadPicsFrom for the next index, so pictures go up strictly one after another.
     */
    public void uploadPic(final int position, final boolean isUseFastUpload, final String localFile, final int draft) {

        showLoading();
        UploadManager.getInstance().upload(this, localFile, isUseFastUpload, new UploadManager.UploadListener() {

            @Override
            public void onSuccess(String source, String fileId, String fileUrl) {

                // A reply whose source does not match this file is not stored; the upload is
                // retried with whatever path the item holds now.
                if (source == null || !source.equals(localFile)) {
                    uploadPic(position, isUseFastUpload, picList.get(position).path, draft);
                    return;
                }
                PicItem item = picList.get(position);
                item.setUrl(fileUrl);
                uploadPicsFrom(position + 1, isUseFastUpload, draft);
            }

            @Override
            public void onError(String source, String error) {
                // Clearing submitting and re-enabling the form lets the user press again; URLs
                // stored for earlier pictures stay, so a retry skips them.
                dismissLoading(0);
                if (error != null) {
                    ToastUtils.showText(error);
                }
                submitting = false;
                setFormEnabled(true);
            }
        });
    }

    /**
     * id is the joined picture URL string, kept as images. The work age text is parsed into
     * workAges at submit time, not while typing.
     */
    public void submitCard(String id, int draft) {

        cardInfo.setImages(id);

        // The work age is parsed only here; the focus clearing in onClick has already replaced an
        // empty field with "0".
        cardInfo.setWorkAges(AppUtils.parseInt(workAgeInput.getText().toString()));

        // Arguments are positional and must line up with submitCardRequest's parameters, for
        // example longitude before latitude and the name getter in the contract slot.
        submitCardRequest(cardInfo.getWorkTypes(), cardInfo.getWorkTypesName(), cardInfo.getOtherWorks(), cardInfo.getWorkPlaces(),
                cardInfo.getWorkXzqhMcs(), cardInfo.getTitle(), cardInfo.getPersonDetail(), cardInfo.getWorkAges(),
                cardInfo.getImgList(), cardInfo.getName(), cardInfo.getPhone(), cardInfo.getAreaCode(),
                cardInfo.getAddress(), cardInfo.getAddrDesc(), cardInfo.getLongitude(), cardInfo.getLatitude(), draft);
    }

    public void submitCardRequest( String workTypes,  String workTypesName,  String otherWorks, String workXzqhDms,
            String workXzqhMcs, String title, String personDetail, int workAges, String images,
            String contract, String tel, String conXzqhDm, String conAddr, String conDetailAddr,
                                   String lng, String lat, final int draft )
    {

        showLoading();

        // Keeping the request in submitCall is what makes onClick refuse another submit until a
        // callback clears it.
        submitCall = BossApi.getInstance().addResume(this, workTypes,
                workTypesName, otherWorks, workXzqhDms, workXzqhMcs, title, personDetail, workAges, images,
                contract, tel, conXzqhDm, conAddr, conDetailAddr, lng, lat, draft, new PalletCallback() {
                    @Override
                    public void onPalletResult(int id, int addtimes, int limit, String message) {

                        // Local picture files are deleted only after the server accepted the card,
                        // since a failed request may be retried with the same pictures.
                        int num = picList.size();

                        for (int i = 0; i < num; i++) {
                            AppUtils.deleteFile(picList.get(i).getPath());
                        }

                        AppUtils.afterPublishSuccess(PublishCardActivity.this);
                        dismissLoading(0);
                        // draft 3 opens the completion screen with the returned id, addtimes and
                        // limit; draft 1 opens the user's resume list; any other value opens
                        // nothing.
                        if(draft == 3){

                            Intent intent = new Intent(PublishCardActivity.this, PublishResumeCompleteActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("addtimes", addtimes);
                            intent.putExtra("limit", limit);
                            startActivity(intent);

                        }else if(draft == 1){

                            Intent intent = new Intent(PublishCardActivity.this, MyResumeActivity.class);
                            startActivity(intent);
                        }
                        submitCall = null;
                        setFormEnabled(true);

                        AppUtils.closePublishPages(PublishCardActivity.this);

                    }

                    @Override
                    public void onFailure(String error) {
                        // Server-side rejection: its message is shown and the guards reset so the
                        // form can be submitted again.
                        dismissLoading(0);
                        ToastUtils.showText(error);
                        submitCall = null;
                        setFormEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading(0);
                        String message = error.getMessage();
                        if (message != null) {
                            // Shows the text after the first colon; with no colon indexOf gives -1
                            // and the whole message is shown, while "SomeError: timeout" shows "
                            // timeout".
                            ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                        }
                        submitCall = null;
                        setFormEnabled(true);
                    }
                });

    }


    public void showPicPickerDialog() {
        // Builds a bottom-anchored dialog as wide as the display that closes on an outside touch;
        // each button starts its picker and then dismisses the dialog.
        final Dialog dialog = new Dialog(this, R.style.MainDialog);

        View view = this.getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width =  getWindowManager().getDefaultDisplay().getWidth();

        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);

        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_album = (Button) view.findViewById(R.id.btn_album);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });

        btn_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openGallery();
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    public void openGallery() {

        // The picked image comes back in onActivityResult under REQUEST_CODE_PICK_IMAGE.
        AppUtils.pickImage(this, AppUtils.REQUEST_CODE_PICK_IMAGE);
    }

    public void openCamera() {
        // When the permission is still needed this only asks for it; onRequestPermissionsResult
        // calls openCamera again once both results are granted.
        if (AppUtils.needRequestCameraPermission(PublishCardActivity.this)) {
            AppUtils.requestCameraPermission(PublishCardActivity.this);
        } else {
            Intent intent = new Intent(PublishCardActivity.this, CameraActivity.class);
            // The camera screen gets the current list and the picture limit and returns a full
            // list under "pic", which replaces picList.
            intent.putExtra("pic", picList);
            intent.putExtra("maxnum", ApiConfig.defaultLimit);

            startActivityForResult(intent, AppUtils.REQUEST_CODE_TAKE_PHOTO);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 54) {
            // Received permission result for camera and storage permissions.
            if (grantResults.length < 2) {
                return;
            }

            int cameraPermissionGranted = grantResults[0];
            int writePermissionGranted = grantResults[1];

            if (cameraPermissionGranted != PackageManager.PERMISSION_GRANTED) {

                ToastUtils.showResId(R.string.toast_tip_for_refuse_camera_permission);

            } else if (writePermissionGranted != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showResId(R.string.toast_tip_for_refuse_stroage_permission);

            } else {
                openCamera();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The work place and work type screens return a whole ProductInfo that replaces cardInfo;
        // typed text is unaffected because it lives in the edit texts until submit.
        if (requestCode == workPlaceRequestCode)
        {

            if(data != null){
                Bundle extras = data.getExtras();
                if(extras != null){

                    cardInfo = (ProductInfo) extras.getSerializable("info");
                    onRefresh();
                }
            }

        }else if (requestCode == workTypeRequestCode) {

            if(data != null){
                Bundle extras = data.getExtras();
                if(extras != null){

                    cardInfo = (ProductInfo) extras.getSerializable("info");
                    onRefresh();
                }
            }

        } else if (requestCode == addressRequestCode)
        {
            if (data != null)
            {
                Bundle bundle  = data.getExtras();
                if (bundle != null)
                {

                    // The map screen's extras are stored on cardInfo, with the coordinates kept as
                    // decimal strings; "loc" is read without a null check.
                    cardInfo.setConAddr(bundle.getString("addr"));
                    cardInfo.setConDetailAddr(bundle.getString("detailaddr"));
                    cardInfo.setConXzqhDm(bundle.getString("xzqhdm"));
                    LatLng loc = (LatLng)bundle.getParcelable("loc");
                    cardInfo.setLongitude("" + loc.longitude);
                    cardInfo.setLatitude("" + loc.latitude);
                    onRefresh();

                }
            }
        }else if (requestCode == AppUtils.REQUEST_CODE_PICK_IMAGE) {

            if (data != null) {

                Uri originalUri = data.getData();
                try {
                    // The picked content is copied into a new image file so later compression,
                    // upload and deletion work on a local path; the stream is closed in finally
                    // even if the copy fails.
                    final InputStream input = getContentResolver().openInputStream(originalUri);

                    String path;
                    try {
                        File cardFile = AppUtils.createImageFile(this);
                        path = cardFile.getPath();
                        AppUtils.copyToFile(input, path);
                    } finally {
                        input.close();
                    }

                    PicItem picItem = new PicItem();
                    picItem.setPath(path);

                    // The list grows at once while the adapter is refreshed 300 ms later; any
                    // exception in this block shows a toast and adds nothing.
                    picList.add(picItem);

                    picGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            picAdapter.setItems(picList);
                            picAdapter.getSelectedPositions().clear();
                            picAdapter.getSelectedPositions().add(picList.size());
                            picAdapter.notifyDataSetChanged();
                        }
                    }, 300L);


                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }

            }
        }
        else if (requestCode == AppUtils.REQUEST_CODE_TAKE_PHOTO)
        {
            if (data != null)
            {
                Bundle bundle  = data.getExtras();
                if (bundle != null)
                {
                    // The camera screen's list replaces picList wholesale, or an empty list when
                    // "pic" is absent, and every item's checked flag is reset before the adapter
                    // is re-synced.
                    picList = (bundle.containsKey("pic")) ? (ArrayList<PicItem>) bundle.getSerializable("pic") : new ArrayList<PicItem>();
                    for (int i= 0; i < picList.size(); i++) {
                        picList.get(i).setChecked(false);
                    }
                    picAdapter.setItems(picList);
                    picAdapter.getSelectedPositions().clear();
                    picAdapter.getSelectedPositions().add(picList.size());
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean returnValue;

        // Back deletes the local picture files first, then both branches hand the key to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            int num = picList.size();

            for (int i = 0; i < num; i++) {
                AppUtils.deleteFile(picList.get(i).getPath());
            }
            returnValue = super.onKeyUp(keyCode, event);

        } else {
            returnValue = super.onKeyUp(keyCode, event);
        }

        return returnValue;
    }


}
