/*
 * Lets the user edit an existing resume that arrives as a serialized ProductInfo extra, then send
 * it to the server either as a draft or for review. onCreate binds the views and fills them from
 * info. Choosers for speciality, work place and contact address return results that either replace
 * info or set the address fields, and the screen is then redrawn. Pictures are held in two
 * parallel lists: pictures for the data and picViews for the tiles. An extra "add" tile follows
 * them while the count is below ApiConfig.defaultLimit. Saving validates the form, uploads local
 * pictures one at a time through uploadPics and uploadPic, copies the form into info in submitForm
 * and posts it in postResume; submitting and request together block a second save while this chain
 * runs.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ShipmentCallback;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.utils.cropimage.CropUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for clicks on its own top-bar, chooser, work-age and save buttons, all registered in
 * initViews and told apart by view id in onClick.
 */
public class EditResumeActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout otherWorksLayout;
    private TextView otherWorksView;
    private TextView firstRankView;
    private TextView secondRankView;
    /**
     * The resume being edited. loadExtras sets it, and it is replaced whenever the speciality or
     * work-place chooser returns; submitForm writes the form back into it before posting.
     */
    ProductInfo info;
    EditText contactsEdit;
    EditText mobileEdit;
    TextView addressView;
    String titleText;
    String introText;
    String contactsText;
    String mobileText;
    /**
     * Contact address, and below it the detail address. fillInfo turns a null into "", and the
     * address chooser may overwrite both. Save requires both to be non-empty.
     */
    String addr;
    String detailAddr;
    /**
     * Region code of the contact address, taken first from info's area code and later from the
     * address chooser's "xzqhdm" extra; it is passed back to the chooser and copied into info on
     * submit.
     */
    String regionCode;
    /**
     * Set only by the address chooser. While it stays null, submitForm keeps whatever coordinates
     * info already holds.
     */
    LatLng location;
    /**
     * The pending updateResume request. It is non-null from postResume until a success, failure or
     * error callback clears it, and the save buttons refuse to run while it is set.
     */
    ApiRequest request;

    /**
     * Redraws the fields that depend on info after a chooser returns a new info. Contacts,
     * introduction, mobile and work age are left as the user typed them, and the address line is
     * built from the addr and detailAddr fields rather than from info.
     */
    @Override
    public void onRefresh() {
        // 基本数据
        String title = info.getTitle(); // 标题
        String speciality = info.getWorkTypesName(); // 专业
        String otherWorks = info.getOtherWorks(); // 其他工种
        String oldRegionCodes = info.getWorkPlaces(); // 求职地
        String[] oldCodes = new String[0];
        if (oldRegionCodes != null) {
            oldCodes = oldRegionCodes.split(",");
        }
        Region2 region1 = new Region2(); // 第一个求职地
        Region2 region2 = new Region2(); // 首个显示区域
        if (oldCodes != null && oldCodes.length > 0) {
            region1 = XzqhDao.getInstance(this).queryByDm(oldCodes[0]);
        }
        Region2 parentRegion; // 次个显示区域
        // Builds a two-level place name from the first work-place code. If the parent of region1
        // is not top level (its parentDm is not "-1"), the grandparent and parent are shown, for
        // example district → "province city". Otherwise the parent and region1 itself are shown,
        // for example city → "province city".
        if (region1 != null) {
            parentRegion = XzqhDao.getInstance(this).queryByDm(region1.getParentDm());
            if (parentRegion != null && !parentRegion.getParentDm().equals("-1")) {
                region2 = XzqhDao.getInstance(this).queryByDm(parentRegion.getParentDm());
            } else {
                region2 = parentRegion;
                parentRegion = region1;
            }
        } else {
            parentRegion = region1;
        }
        String secondRank = info.getWorkXzqhMcs(); // 第二梯次
        // When addr has at least three space-separated parts, the first part is dropped and
        // detailAddr is appended with no separator, for example "P C D" with "X" gives "C DX".
        // Shorter values are shown whole, followed by detailAddr.
        String[] strs = addr.split(" ");
        if (strs.length >= 3) {
            addressView.setText(strs[1] + " " + strs[2] + detailAddr);
        } else {
            addressView.setText(addr + detailAddr);
        }
        secondRankView.setText(secondRank == null ? "" : secondRank);
        firstRankView.setText(((region2 != null) ? region2.getName() : "") + " "
                + ((parentRegion != null) ? parentRegion.getName() : ""));
        specialityView.setText(speciality != null ? speciality : "");
        // The other-works row is shown only when there is non-empty text to put in it. Otherwise
        // it is removed from the layout with GONE.
        if (otherWorks != null && !otherWorks.equals("")) {
            otherWorksLayout.setVisibility(View.VISIBLE);
            otherWorksView.setText(otherWorks);
        } else {
            otherWorksLayout.setVisibility(View.GONE);
        }
        titleEdit.setText(title != null ? title : "");
        if (title != null) {
            titleEdit.setSelection(title.length());
        }
    }

    @Override
    protected String getPageName() {
        return "EditResumeActivity";
    }

    private HorizontalScrollView picScroll;
    private LinearLayout picContainer;
    private EditText titleEdit;
    private TextView specialityView;

    /**
     * initViews must run before loadExtras, because fillInfo writes straight into the views that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_resume);
        initViews();
        loadExtras();

    }

    /**
     * Looks up the form views, registers this activity as click listener for the chooser, work-age
     * and save buttons, and sets input limits on work age and contacts.
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_speciality).setOnClickListener(this);
        findViewById(R.id.rl_work_place).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_save_draft)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_submit_verify)).setOnClickListener(this);

        picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
        picContainer = (LinearLayout) findViewById(R.id.ll_pic);

        titleEdit = (EditText) findViewById(R.id.et_title);
        specialityView = (TextView) findViewById(R.id.tv_speciality);
        otherWorksLayout = (RelativeLayout) findViewById(R.id.rl_other_works);
        otherWorksView = (TextView) findViewById(R.id.tv_other_works);
        firstRankView = (TextView) findViewById(R.id.tv_first_rank);
        secondRankView = (TextView) findViewById(R.id.tv_second_rank);
        introEdit = (EditText) findViewById(R.id.et_self_introduction);
        findViewById(R.id.rl_work_age_minus).setOnClickListener(this);
        findViewById(R.id.rl_work_age_plus).setOnClickListener(this);
        findViewById(R.id.rl_work_age).setOnClickListener(this);
        workAgeEdit = (EditText) findViewById(R.id.et_work_age);
        // Leaving the work-age field empty puts "0" back into it. The save handlers trigger this
        // through clearFocus before they read the value.
        workAgeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && workAgeEdit.getText().length() <= 0) {
                    workAgeEdit.setText("0");
                }
            }
        });
        // Two characters cap work age at 99, which matches the upper bound the plus button stops
        // at.
        workAgeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
        contactsEdit = (EditText) findViewById(R.id.et_contacts);
        // Only an ENTER key event hides the keyboard and marks the action handled. Editor actions
        // without a key event fall through to the default handling.
        contactsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboard(contactsEdit);
                    handled = true;
                }
                return handled;
            }
        });
        contactsEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
        contactsEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // If a disallowed character is found, the cleaned text is set back and the cursor
            // moved to the end; for example "Li 3" becomes "Li". The setText call runs this
            // watcher again, but that pass finds nothing to strip, so the recursion stops.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                String regEx = "[^a-zA-Z\u4E00-\u9FA5]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                if (m.find()) {
                    str = str.replaceAll("[^a-zA-Z\u4E00-\u9FA5]", "");
                    contactsEdit.setText(str);
                    contactsEdit.setSelection(str.length());
                }

            }
        });
        mobileEdit = (EditText) findViewById(R.id.et_mobile_phone_number);
        addressView = (TextView) findViewById(R.id.tv_address);

    }

    /**
     * Without a "info" extra the screen cannot show anything, so it shows a loading-failed toast
     * and closes itself.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        info = (extras != null) ? (ProductInfo) extras.getSerializable("info") : null;
        if (info != null) {
            fillInfo();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private EditText workAgeEdit;

    /**
     * Fills the whole form once from info. Unlike onRefresh, it also sets mobile, contacts,
     * introduction and work age, normalizes the address fields and builds the picture strip.
     */
    private void fillInfo() {
        // 基本数据
        String title = info.getTitle(); // 标题
        String speciality = info.getWorkTypesName(); // 专业
        String otherWorks = info.getOtherWorks(); // 其他工种
        String oldRegionCodes = info.getWorkPlaces(); // 求职地
        String[] oldCodes = new String[0];
        if (oldRegionCodes != null) {
            oldCodes = oldRegionCodes.split(",");
        }
        Region2 region1 = new Region2(); // 第一个求职地
        Region2 region2 = new Region2(); // 首个显示区域

        if (oldCodes != null && oldCodes.length > 0) {
            region1 = XzqhDao.getInstance(this).queryByDm(oldCodes[0]);
        }
        Region2 parentRegion; // 次个显示区域
        if (region1 != null) {
            parentRegion = XzqhDao.getInstance(this).queryByDm(region1.getParentDm());
            if (parentRegion != null && !parentRegion.getParentDm().equals("-1")) {
                region2 = XzqhDao.getInstance(this).queryByDm(parentRegion.getParentDm());
            } else {
                region2 = parentRegion;
                parentRegion = region1;
            }
        } else {
            parentRegion = region1;
        }

        String secondRank = info.getWorkXzqhMcs(); // 第二梯次
        String intro = info.getPersonDetail(); // 简介
        String mobile = info.getPhone(); // 手机号码
        // Turning null into "" here lets later code call split and length on addr and detailAddr
        // without null checks.
        addr = (info.getAddress() == null) ? "" : info.getAddress();// 地址
        detailAddr = (info.getAddrDesc() == null) ? "" : info.getAddrDesc();// 详细地址
        String contacts = info.getName();
        regionCode = (info.getAreaCode());
        mobileEdit.setText((mobile != null) ? mobile : "");
        String[] strs = addr.split(" ");
        if (strs.length >= 3) {
            addressView.setText(strs[1] + " " + strs[2] + detailAddr);
        } else {
            addressView.setText(addr + detailAddr);
        }
        contactsEdit.setText((contacts != null) ? contacts : "");
        introEdit.setText((intro != null) ? intro : "");
        secondRankView.setText((secondRank != null) ? secondRank : "");
        firstRankView.setText(((region2 != null) ? region2.getName() : "") + " "
                + ((parentRegion != null) ? parentRegion.getName() : ""));
        specialityView.setText(speciality != null ? speciality : "");
        if (otherWorks != null && !otherWorks.equals("")) {
            otherWorksLayout.setVisibility(View.VISIBLE);
            otherWorksView.setText(otherWorks);
        } else {
            otherWorksLayout.setVisibility(View.GONE);
        }
        titleEdit.setText(title != null ? title : "");
        // A work age of -1 leaves the work-age field as laid out instead of showing a number.
        if (info.getWorkAges() != -1) {
            workAgeEdit.setText(info.getWorkAges() + "");
        }
        // Moves the cursor to the end of the title, so typing continues the existing text.
        titleEdit.setSelection(titleEdit.getText().toString().length());
        refreshPics();

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Picture tiles in the same order as pictures, so index i in one list matches index i in the
     * other; the "add" tile, when present, is the last entry.
     */
    ArrayList<View> picViews = new ArrayList<View>();

    /**
     * Builds one tile per comma-separated value in info's image list, and adds each value to
     * pictures as a PicItem with only a url. An empty or null list yields no picture tiles, only
     * the add tile.
     */
    private void refreshPics() {// 刷新添加图片
        picContainer.removeAllViews();
        String temp = info.getImgList();
        String[] picUrls = new String[0];
        if (temp != null && !temp.equals("")) {
            picUrls = temp.split(",");
        }

        // Each stored value becomes a PicItem whose url is that value. Its view is added to
        // picViews in the same order so positions stay aligned.
        for (int i = 0; i < picUrls.length; i++) {
            final PicItem item = new PicItem();
            item.setUrl(picUrls[i]);
            pictures.add(item);
            final RelativeLayout picLayout = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F),
                    AppUtils.dpToPx(this, 80.0F));
            params.setMargins(AppUtils.dpToPx(this, 5.0F), 0, AppUtils.dpToPx(this, 5.0F), 0);
            picLayout.setLayoutParams(params);
            final SimpleDraweeView picView = (SimpleDraweeView) picLayout.findViewById(R.id.sdv_pic);
            final ImageView minusView = (ImageView) picLayout.findViewById(R.id.iv_minus_pic);
            picLayout.setTag(item);
            // Remote pictures are loaded from ApiConfig.getToken() followed by the stored value.
            ImageLoaderHelper.displayImage(picView, ApiConfig.getToken() + picUrls[i]);
            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds this tile's picture by matching url first, then path, over the whole
                    // list; the last match wins. The preview receives the full list, plus a start
                    // position when a match is found.
                    Object tag = picLayout.getTag();
                    if (tag != null && tag instanceof PicItem) {
                        PicItem item = (PicItem) tag;
                        int pos = -1;
                        for (int i = 0; i < pictures.size(); i++) {
                            String url = item.getUrl();
                            String path = item.getPath();
                            if (url != null && url.equals(pictures.get(i).url)) {
                                pos = i;
                            } else if (path != null && path.equals(pictures.get(i).path)) {
                                pos = i;
                            }
                        }
                        Intent intent = new Intent(EditResumeActivity.this, ImagePreviewActivity.class);
                        intent.putExtra("pic", pictures);
                        if (pos != -1) {
                            intent.putExtra("position", pos);
                        }
                        startActivity(intent);
                    }
                }
            });
            minusView.setVisibility(View.VISIBLE);
            minusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the matching entries from picViews and pictures at the same index so
                    // the two lists stay aligned. It then deletes any local file at the item's
                    // path and rebuilds the strip.
                    Object tag = picLayout.getTag();
                    if (tag != null && tag instanceof PicItem) {
                        PicItem item = (PicItem) tag;
                        int pos = -1;
                        for (int i = 0; i < pictures.size(); i++) {
                            String url = item.getUrl();
                            String path = item.getPath();
                            if (url != null && url.equals(pictures.get(i).url)) {
                                pos = i;
                            } else if (path != null && path.equals(pictures.get(i).path)) {
                                pos = i;
                            }
                        }
                        if (pos != -1) {
                            picViews.remove(pos);
                            item = pictures.remove(pos);
                            AppUtils.deleteFile(item.path);
                            rebuildPicViews();
                            // If the strip was full before the removal (no add tile), one slot has
                            // now opened, so addPicItem(null) only appends an add tile. The size
                            // check skips this when the list becomes empty, because
                            // rebuildPicViews already made an add tile in that case.
                            if (pictures.size() == ApiConfig.defaultLimit - 1 && pictures.size() != 0) {
                                addPicItem(null);
                            }
                        }
                    }
                }
            });
            picContainer.addView(picLayout);
            picViews.add(picLayout);

        }
        // An add tile is appended only while the number of stored pictures is below the limit. For
        // example, with a limit of 9 and 9 stored pictures, no add tile is shown.
        if (picUrls.length < ApiConfig.defaultLimit) {
            final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout,
                    null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F),
                    AppUtils.dpToPx(this, 80.0F));
            params.setMargins(AppUtils.dpToPx(this, 5.0F), 0, AppUtils.dpToPx(this, 5.0F), 0);
            layout.setLayoutParams(params);
            final SimpleDraweeView picView = (SimpleDraweeView) layout.findViewById(R.id.sdv_pic);
            layout.setTag("add");
            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicDialog();
                }
            });
            picContainer.addView(layout);
            picViews.add(layout);
        }

    }

    /**
     * Re-attaches the current tiles after a removal. When no tiles remain at all, it creates a
     * fresh add tile so the user can still add pictures.
     */
    private void rebuildPicViews() {
        picContainer.removeAllViews();
        if (picViews.size() > 0) {
            addPicViews();
        } else {
            final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout,
                    null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F),
                    AppUtils.dpToPx(this, 80.0F));
            params.setMargins(AppUtils.dpToPx(this, 5.0F), 0, AppUtils.dpToPx(this, 5.0F), 0);
            layout.setLayoutParams(params);
            final SimpleDraweeView picView = (SimpleDraweeView) layout.findViewById(R.id.sdv_pic);
            layout.setTag("add");
            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicDialog();
                }
            });
            picContainer.addView(layout);
            picViews.add(layout);

        }
    }

    /**
     * Appends every tile in picViews to the strip in order; the caller clears the container first,
     * so the views are not already attached.
     */
    public void addPicViews() {
        LinearLayout picContainer = (LinearLayout) findViewById(R.id.ll_pic);
        for (int i = 0; i < picViews.size(); i++) {
            picContainer.addView(picViews.get(i));
        }
    }

    /**
     * Shows a picture that the caller has already appended to pictures. A non-null item takes over
     * the trailing add tile; the count is then checked against the limit to decide whether a new
     * add tile goes after it. A null item only performs that check.
     */
    private void addPicItem(PicItem item) {
        if (item != null) {
            final RelativeLayout picLayout = (RelativeLayout) picViews.get(picViews.size() - 1);
            final SimpleDraweeView picView = (SimpleDraweeView) picLayout.findViewById(R.id.sdv_pic);
            final ImageView minusView = (ImageView) picLayout.findViewById(R.id.iv_minus_pic);
            Object tag = picLayout.getTag();
            // The trailing add tile is turned into a picture tile in place, which keeps it at
            // index pictures.size() - 1 in picViews, aligned with the item just added.
            if ("add".equals(tag)) {
                ImageLoaderHelper.displayImage(picView, "file://" + item.getPath());
                picLayout.setTag(item);
                picView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem item = (PicItem) tag;
                            int pos = -1;
                            for (int i = 0; i < pictures.size(); i++) {
                                // Tiles made here hold local pictures, so matching is by path
                                // only.
                                if (item.getPath().equals(pictures.get(i).path)) {
                                    pos = i;
                                }
                            }
                            Intent intent = new Intent(EditResumeActivity.this, ImagePreviewActivity.class);
                            intent.putExtra("pic", pictures);
                            if (pos != -1) {
                                intent.putExtra("position", pos);
                            }
                            startActivity(intent);
                        }
                    }
                });
                minusView.setVisibility(View.VISIBLE);
                minusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem item = (PicItem) tag;
                            int pos = -1;
                            for (int i = 0; i < pictures.size(); i++) {
                                if (item.getPath().equals(pictures.get(i).path)) {
                                    pos = i;
                                }
                            }
                            if (pos != -1) {
                                picViews.remove(pos);
                                item = pictures.remove(pos);
                                AppUtils.deleteFile(item.path);
                                rebuildPicViews();
                                if (pictures.size() == ApiConfig.defaultLimit - 1 && pictures.size() != 0) {
                                    addPicItem(null);
                                }
                            }
                        }
                    }
                });
            }
        }
        // This new add tile listens on the whole layout, unlike the add tiles built in refreshPics
        // and rebuildPicViews, which listen on their image view.
        if (pictures.size() < ApiConfig.defaultLimit) {
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F),
                    AppUtils.dpToPx(this, 80.0F));
            params.setMargins(AppUtils.dpToPx(this, 5.0F), 0, AppUtils.dpToPx(this, 5.0F), 0);
            layout.setLayoutParams(params);
            layout.setTag("add");
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicDialog();
                }
            });
            picContainer.addView(layout);
            picViews.add(layout);
        }
        // Posted so the scroll runs after the new tile is laid out, keeping the newest tile in
        // view.
        picScroll.post(new Runnable() {
            @Override
            public void run() {
                picScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back is ignored while an upload chain is running.
        if (v.getId() == R.id.rl_top_left_icon) {
            if (!submitting) {
                finish();
            }
        } else if (v.getId() == R.id.btn_save_draft) {// 草稿
            // Either flag means an upload chain or a server request is still in progress, so a
            // second save is refused with a toast.
            if (submitting || request != null) {
                ToastUtils.showResId(R.string.toast_submit_info);
            } else {
                // Clearing focus runs the work-age focus listener first, so an empty field becomes
                // "0" before parseIntSafe reads it.
                workAgeEdit.clearFocus();
                titleText = titleEdit.getText().toString().trim();
                introText = introEdit.getText().toString().trim();
                contactsText = contactsEdit.getText().toString().trim();
                mobileText = mobileEdit.getText().toString().trim();
                info.setWorkAges(AppUtils.parseIntSafe(workAgeEdit.getText().toString()));

                // Checks run in this order, and only the first failure shows its toast: title,
                // introduction, contacts, phone format, detail address, then address. A missing
                // address or detail address both show the same place toast.
                if (titleText.length() > 0) {
                    if (introText.length() > 0) {
                        if (contactsText.length() > 0) {
                            if (AppUtils.isValidPhone(mobileText)) {
                                if (detailAddr != null && !detailAddr.equals("")) {
                                    if (addr != null && !addr.equals("")) {
                                        submitting = true;
                                        // Draft saving passes flag 1 to the upload chain and on to
                                        // updateResume; submitting for review passes 3.
                                        uploadPics(0, false, 1);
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
                        ToastUtils.showResId(R.string.toast_person_detail_empty_error);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_title_empty_error);
                }
            }
        } else if (v.getId() == R.id.btn_submit_verify) {// 提交
            if (submitting || request != null) {
                ToastUtils.showResId(R.string.toast_submit_info);
            } else {
                workAgeEdit.clearFocus();
                titleText = titleEdit.getText().toString().trim();
                introText = introEdit.getText().toString().trim();
                contactsText = contactsEdit.getText().toString().trim();
                mobileText = mobileEdit.getText().toString().trim();
                info.setWorkAges(AppUtils.parseIntSafe(workAgeEdit.getText().toString()));
                if (titleText.length() > 0) {
                    if (introText.length() > 0) {
                        if (contactsText.length() > 0) {
                            if (AppUtils.isValidPhone(mobileText)) {
                                if (detailAddr != null && !detailAddr.equals("")) {
                                    if (addr != null && !addr.equals("")) {
                                        submitting = true;
                                        uploadPics(0, false, 3);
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
                        ToastUtils.showResId(R.string.toast_person_detail_empty_error);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_title_empty_error);
                }
            }

        } else if (v.getId() == R.id.ll_address) {// 联系地址
            // Only non-empty current values are passed to the address chooser, so it opens
            // pre-filled when an address already exists; the result comes back under
            // requestAddress.
            Intent intent = new Intent(this, MapForAddrLocActivity.class);
            if (regionCode != null && !regionCode.equals("")) {
                intent.putExtra("xzqhdm", regionCode);
            }
            if (addr != null && !addr.equals("")) {
                intent.putExtra("addr", addr);

            }
            if (detailAddr != null && !detailAddr.equals("")) {
                intent.putExtra("detailaddr", detailAddr);
            }
            if (location != null) {
                intent.putExtra("loc", location);
            }
            intent.putExtra("title", getString(R.string.tips_contact_address));

            startActivityForResult(intent, requestAddress);
        } else if (v.getId() == R.id.ll_speciality) {// 选择专业
            // The chooser receives the whole info and, on return, sends back a replaced one that
            // onActivityResult installs before calling onRefresh.
            Intent intent = new Intent(this, ChooseWorkTypeForResumeActivity.class);
            intent.putExtra("info", info);
            intent.putExtra("type", 1);
            startActivityForResult(intent, requestSpeciality);
        } else if (v.getId() == R.id.rl_work_place) {// 选择求职地
            Intent intent = new Intent(this, ChooseWorkPlaceActivity.class);
            intent.putExtra("info", info);
            intent.putExtra("type", 1);
            startActivityForResult(intent, requestWorkPlace);
        } else if (v.getId() == R.id.rl_work_age) { // 编辑工作年限
            // Selecting all of the text lets the next digit typed replace the current work age
            // instead of adding to it.
            workAgeEdit.requestFocus();
            AppUtils.showKeyboard(workAgeEdit);
            workAgeEdit.setSelection(0, workAgeEdit.getText().length());
        } else if (v.getId() == R.id.rl_work_age_minus) {
            // Decrements work age but never below 0; for example "5" becomes "4", while "0" stays.
            // An empty field becomes "0". The cursor is then placed at the end.
            if (workAgeEdit.getText().length() <= 0) {
                workAgeEdit.setText("0");
            } else {
                String temp = workAgeEdit.getText().toString();
                if (AppUtils.parseIntSafe(temp) != 0) {
                    workAgeEdit.setText((AppUtils.parseIntSafe(temp) - 1) + "");
                }
            }
            workAgeEdit.setSelection(workAgeEdit.getText().length(), workAgeEdit.getText().length());
        } else if (v.getId() == R.id.rl_work_age_plus) {
            // Increments work age up to 99; for example "98" becomes "99", while "99" stays. An
            // empty field becomes "1".
            if (workAgeEdit.getText().length() <= 0) {
                workAgeEdit.setText("1");
            } else {
                String temp = workAgeEdit.getText().toString();
                if (AppUtils.parseIntSafe(temp) != 99) {
                    workAgeEdit.setText((AppUtils.parseIntSafe(temp) + 1) + "");
                }
            }
            workAgeEdit.setSelection(workAgeEdit.getText().length(), workAgeEdit.getText().length());
        }
    }

    /**
     * Shows a full-width bottom sheet with camera and album choices. Each choice starts its action
     * and then dismisses the sheet.
     */
    public void showPicDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        p.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setAttributes(p);
        Button camera = (Button) view.findViewById(R.id.btn_camera);
        Button album = (Button) view.findViewById(R.id.btn_album);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Request codes for the address, speciality and work-place choosers. onActivityResult tests
     * the album and camera codes first, so these must differ from those.
     */
    private final int requestAddress = 1000;

    /**
     * The PicItem is added to pictures before the camera opens, because the camera result handler
     * takes the last entry of pictures as the photo just taken.
     */
    public void takePhoto() {
        final PicItem item = new PicItem();
        item.setLocalPath(AppUtils.createTempImageFile(this).getPath());
        pictures.add(item);
        AppUtils.openCamera(this, item.getPath(), AppUtils.REQUEST_CAMERA);
    }

    public void pickPhoto() {
        AppUtils.openAlbum(this, AppUtils.REQUEST_ALBUM);
    }

    /**
     * Picture data in display order. Each entry holds a remote url, a local path, or both once its
     * upload has finished.
     */
    private ArrayList<PicItem> pictures = new ArrayList<PicItem>();
    int requestSpeciality = 1001;
    int requestWorkPlace = 1002;
    private EditText introEdit;
    /**
     * True from a valid save press until the upload chain ends or fails; together with request, it
     * blocks back navigation and repeat saves.
     */
    boolean submitting = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the chosen album image into a new temp file and only then adds it to pictures and
        // shows it. If anything fails, nothing is added, the stream is closed and a toast is
        // shown.
        if (requestCode == AppUtils.REQUEST_ALBUM) {
            if (data != null) {
                Uri uri = data.getData();
                InputStream fis = null;
                try {
                    fis = getContentResolver().openInputStream(uri);
                    final PicItem item = new PicItem();
                    item.setLocalPath(AppUtils.createTempImageFile(this).getPath());
                    AppUtils.saveStream(fis, item.getPath());
                    fis.close();
                    pictures.add(item);
                    addPicItem(item);
                } catch (Exception e) {
                    CropUtil.closeSilently(fis);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == AppUtils.REQUEST_CAMERA) {
            try {
                // The result code is not read. Whether the file at the last entry's path is a
                // valid image decides whether it is kept and shown, or removed and deleted.
                PicItem item = pictures.get(pictures.size() - 1);
                if (AppUtils.isValidImage(item.getPath())) {
                    addPicItem(item);
                } else {
                    pictures.remove(pictures.size() - 1);
                    AppUtils.deleteFile(item.getPath());
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == requestWorkPlace) { // 选择工作地点返回

            // A returned info replaces the current one in full, then onRefresh redraws the
            // dependent fields; a result with no data or extras changes nothing.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    info = (ProductInfo) bundle.getSerializable("info");
                    onRefresh();
                }
            }
        } else if (requestCode == requestSpeciality) {// 选择专业返回
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    info = (ProductInfo) bundle.getSerializable("info");
                    onRefresh();
                }
            }
        } else if (requestCode == requestAddress) { // 选择地址返回
            // The chooser's display string "addrstr" is shown as it is, instead of being built
            // from addr and detailAddr as fillInfo does.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    addr = bundle.getString("addr");
                    detailAddr = bundle.getString("detailaddr");
                    regionCode = bundle.getString("xzqhdm");
                    String str = bundle.getString("addrstr");
                    addressView.setText(str);
                    location = bundle.getParcelable("loc");
                }
            }

        }
    }

    /**
     * Recursive upload chain. Once index passes the end, the urls are joined with commas and
     * submitted. For example, for remote a then local b: index 0 is skipped, b is uploaded, and
     * uploadPics(2) then submits "a,keyB". With no pictures, "" is submitted at once.
     */
    public void uploadPics(int index, boolean compress, int flag) {
        if (index >= pictures.size()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < pictures.size(); i++) {
                if (i != pictures.size() - 1) {
                    builder.append(pictures.get(i).getUrl()).append(",");
                } else {
                    builder.append(pictures.get(i).getUrl());
                }
            }
            submitForm(builder.toString(), flag);
            submitting = false;
        } else {
            // Skips pictures that already have a url, which is why pressing save again after a
            // failed upload resumes at the first picture not yet uploaded. For example, for [a, b]
            // both remote, the skip reaches the last index, submits "a,b", and leaves index at 2,
            // so nothing else is uploaded.
            while (index < pictures.size() && pictures.get(index).getUrl() != null
                    && !pictures.get(index).getUrl().equals("")) {
                if (index == pictures.size() - 1) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < pictures.size(); i++) {
                        if (i != pictures.size() - 1) {
                            builder.append(pictures.get(i).getUrl()).append(",");
                        } else {
                            builder.append(pictures.get(i).getUrl());
                        }
                    }
                    submitForm(builder.toString(), flag);
                    submitting = false;
                    index++;
                } else {
                    index++;
                }
            }
            // Only the first picture without a url is uploaded here; its success callback
            // continues the chain from the next index.
            if (index <= pictures.size() - 1) {
                uploadPic(index, compress, pictures.get(index).path, flag);
            }
        }

    }

    /**
     * On success, the returned path must equal the requested path. If it does, the objectKey is
     * stored as that picture's url and the chain moves to index + 1. Otherwise the same index is
     * uploaded again with its current path.
     */
    public void uploadPic(final int index, final boolean compress, final String path, final int flag) {
        // A failed upload clears submitting and hides the loading state without showing a toast,
        // so the user can press save again.
        showLoading();
        UploadManager.getInstance().upload(this, path, compress, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String p, String url, String objectKey) {
                if (p != null && p.equals(path)) {
                    pictures.get(index).setUrl(objectKey);
                    uploadPics(index + 1, compress, flag);
                } else {
                    uploadPic(index, compress, pictures.get(index).path, flag);
                }
            }

            @Override
            public void onError(String p, String url) {
                submitting = false;
                setLoadingState(0);

            }
        });
    }

    /**
     * Stores the joined urls on info, copies the trimmed form fields and the address into info,
     * and then calls postResume with values read from info's getters. It relies on the text fields
     * having been set by the save handler that started the chain.
     */
    public void submitForm(String urls, int flag) {
        info.setImages(urls);

        // The form is posted only when contacts, addr, detailAddr and mobile are all non-empty.
        // The images are set on info either way.
        if (contactsText.length() > 0 && addr.length() > 0 && detailAddr.length() > 0 && mobileText.length() > 0) {
            info.setTitle(titleText);// 标题
            info.setPersonDetail(introText);// 简介
            info.setContract(contactsText);// 联系人
            info.setTel(mobileText);// 手机号码
            info.setConDetailAddr(detailAddr);// 详细地址
            info.setConAddr(addr);// 地址
            info.setConXzqhDm(regionCode);
            if (location != null) {
                // Longitude and latitude are written only when a location was picked on this
                // screen, so otherwise the values already in info are posted.
                info.setLongitude("" + location.longitude);
                info.setLatitude("" + location.latitude);
            }

            postResume(info.getId(), // id
                    info.getWorkTypes(), // 专业code
                    info.getWorkTypesName(), // 专业内容
                    info.getOtherWorks(),// 其他工种
                    info.getWorkPlaces(), // 求职地
                    info.getWorkXzqhMcs(),// 二梯次
                    info.getTitle(),// 标题
                    info.getPersonDetail(),// 个人简介
                    info.getWorkAges(),// 工龄
                    info.getImgList(),// 图片地址
                    info.getName(),// 联系人
                    info.getPhone(),// 手机号码
                    info.getAreaCode(),// 联系地址区域码
                    info.getAddress(),// 联系地址
                    info.getAddrDesc(),// 详细地址
                    info.getLongitude(),// 经度
                    info.getLatitude(),// 纬度
                    flag);
        }
    }

    /**
     * Sends the resume through BossApi, passing flag through unchanged, and keeps the returned
     * request so the save buttons stay blocked until one of the callbacks clears it.
     */
    public void postResume(int id, String workTypes, String workTypesName, String otherWorks, String workXzqhDms, String workXzqhMcs, String title,
            String personDetail, int workAges, String images, String contract, String tel, String conXzqhDm, String addr2, String addr3,
            String lng, String lat, int flag) {
        showLoading();
        request = BossApi.getInstance().updateResume(this, id, workTypes, workTypesName, otherWorks, workXzqhDms, workXzqhMcs, title,
                personDetail, workAges, images, contract, tel, conXzqhDm, addr2, addr3, lng, lat, flag, new ShipmentCallback() {

                    @Override
                    public void onFailure(final String msg) {
                        // A server-side failure shows the server's message and clears request,
                        // leaving the form as it is so the user can try again.
                        setLoadingState(0);
                        ToastUtils.showText(msg);
                        request = null;
                    }

                    @Override
                    public void onSuccess(String msg) {
                        // On success, each picture's file at getPath() is deleted, the edit cache
                        // is cleared and the screen closes. On failure the screen stays open.
                        for (int i = 0; i < pictures.size(); i++) {
                            AppUtils.deleteFile(pictures.get(i).getPath());
                        }
                        AppUtils.clearEditCache(EditResumeActivity.this);
                        request = null;
                        setLoadingState(0);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoadingState(0);
                        // Shows the text after the first colon; for example "Error:timeout" shows
                        // "timeout". A message with no colon is shown whole, because indexOf
                        // returns -1 and the substring starts at 0.
                        String message = error.getMessage();
                        if (message != null) {
                            ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                        }
                        request = null;
                    }
                });
    }

}
