/*
 * First step of publishing a resume. It receives a ProductInfo under "info", collects a title, a
 * detail text, a work age of at most two digits and pictures from the camera or album, then passes
 * them to PublishResumeContactWayActivity. The picture strip is rebuilt from picViews, which holds
 * one view per entry of pics in the same order. While fewer than ApiConfig.defaultLimit pictures
 * are present, picViews also ends with an add slot. Camera and album results add a PicItem to pics
 * and bind it into the add slot after a delay. Removing a picture drops the matching entry from
 * both lists and rebuilds the strip. Leaving by the top-left icon or the Back key deletes the
 * temporary picture files.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class PublishResumeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Comes in from the intent. goToNextStep writes the form values onto it.
     */
    ProductInfo resumeInfo;
    private EditText titleInput, detailInput, workAgeInput;
    private HorizontalScrollView picScroll;
    private LinearLayout picContainer;
    private String title, detail;

    /**
     * Views shown in the picture strip. Index i matches pics index i, and the last view is the add
     * slot when one is present.
     */
    ArrayList<View> picViews = new ArrayList<>();
    /**
     * Temporary local image files chosen so far. A camera entry is added before the camera opens
     * and removed again if no valid file comes back.
     */
    private ArrayList<PicItem> pics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_publish_resume);
        // initViews runs only if the intent carries a resume.
        loadResumeInfo();
    }

    private void initViews(){
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_submit)).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.et_title);
        detailInput = (EditText) findViewById(R.id.et_resume_detail_introduction);
        findViewById(R.id.rl_work_age_minus).setOnClickListener(this);
        findViewById(R.id.rl_work_age_plus).setOnClickListener(this);
        findViewById(R.id.rl_work_age).setOnClickListener(this);
        workAgeInput = (EditText) findViewById(R.id.et_work_age);
        // An empty work age becomes "0" when the field loses focus, so submit always reads a
        // number.
        workAgeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocused) {
                if(!hasFocused){
                    if(workAgeInput.getText().length() <= 0)
                        workAgeInput.setText("0");
                }
            }
        });
        // At most three characters reach the watcher, which then reduces them to two.
        workAgeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        workAgeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence result, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence result, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable result) {

                // A leading zero is dropped once more digits follow, e.g. "05" becomes "5".
                // Otherwise any three-character value is capped, e.g. "150" becomes "99". Each
                // setText runs this watcher again, and the second pass finds nothing to change.
                String contentAfterDeletion = result.toString();
                if(contentAfterDeletion.startsWith("0") && contentAfterDeletion.length() > 1){
                    contentAfterDeletion = contentAfterDeletion.substring(1, contentAfterDeletion.length());
                    workAgeInput.setText(contentAfterDeletion);
                    // Keeps the cursor at the end after the replacement.
                    workAgeInput.setSelection(workAgeInput.getText().length(), workAgeInput.getText().length());
                }else{
                    if(contentAfterDeletion.length() > 2){
                        workAgeInput.setText("99");
                        workAgeInput.setSelection(workAgeInput.getText().length(), workAgeInput.getText().length());
                    }
                }
            }
        });
        picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
        picContainer = (LinearLayout) findViewById(R.id.ll_pic);
        // Builds the first strip, which holds only the add slot.
        refreshPicViews();
    }

    private void loadResumeInfo() {
        Bundle bundle = getIntent().getExtras();
        resumeInfo = bundle != null ? (ProductInfo) bundle.getSerializable("info") : null;
        if(resumeInfo == null){
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }else {
            initViews();
        }
    }

    /**
     * Clears the strip and re-adds the stored views. When none exist yet, it creates a fresh add
     * slot whose click is bound on the inner image rather than on the slot itself.
     */
    private void refreshPicViews(){

        picContainer.removeAllViews();
        if (picViews.size() > 0) {
            showPicViews();
        } else {
            // The slot is 80 by 80 dp with 5 dp side margins, the same size as the slots made in
            // bindPic.
            RelativeLayout addPic = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dp2px(this, 80.0F), AppUtils.dp2px(this, 80.0F));
            layoutParams.setMargins(AppUtils.dp2px(this, 5.0F), 0, AppUtils.dp2px(this, 5.0F), 0);
            addPic.setLayoutParams(layoutParams);
            SimpleDraweeView pic = (SimpleDraweeView) addPic.findViewById(R.id.sdv_pic);
            // The "add" tag marks a slot with no picture yet; bindPic looks for it.
            addPic.setTag("add");
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showPicDialog();
                }
            });

            picContainer.addView(addPic);
            picViews.add(addPic);
        }

    }

    /**
     * Re-adds the stored views in list order. The container must be emptied first, which
     * refreshPicViews does.
     */
    public void showPicViews(){
        LinearLayout llpic = (LinearLayout) findViewById(R.id.ll_pic);
        for (int i = 0; i < picViews.size(); i++) {
            llpic.addView(picViews.get(i));
        }
    }

    /**
     * Turns the trailing add slot into a thumbnail for item, appends a new add slot if the limit
     * allows, then scrolls the strip to its right end. Passing null skips the first part and only
     * appends an add slot.
     */
    private void bindPic(final PicItem item) {

        if (item != null) {
            // Relies on the last view being the add slot. A view already tagged with a PicItem is
            // left unchanged.
            final RelativeLayout addPic = (RelativeLayout) picViews.get(picViews.size() - 1);
            SimpleDraweeView pic = (SimpleDraweeView) addPic.findViewById(R.id.sdv_pic);
            ImageView iv_minus_pic = (ImageView) addPic.findViewById(R.id.iv_minus_pic);
            if ("add".equals(addPic.getTag())) {
                // The local path is shown as a file URI.
                ImageLoaderHelper.displayImage(pic, "file://" + item.getLocalPath());
                addPic.setTag(item);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Object obj = addPic.getTag();
                        if (obj != null && obj instanceof PicItem) {
                            PicItem picItem = (PicItem) obj;
                            // Finds the picture's current position by local path, because
                            // positions shift after removals. If several entries match, the last
                            // one wins.
                            int index = -1;
                            for (int i = 0; i < pics.size(); i++) {
                                if (picItem.getLocalPath().equals(pics.get(i).localPath)) {
                                    index = i;
                                }
                            }
                            // The preview receives the whole list and, when the picture was found,
                            // the position to start at.
                            Intent intent = new Intent(PublishResumeActivity.this, ImagePreviewActivity.class);
                            intent.putExtra("pic", pics);
                            if (index != -1) {
                                intent.putExtra("position", index);
                            }
                            startActivity(intent);
                        }
                    }
                });
                iv_minus_pic.setVisibility(View.VISIBLE);
                iv_minus_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Object obj = addPic.getTag();
                        if (obj != null && obj instanceof PicItem) {
                            PicItem picItem = (PicItem) obj;
                            int index = -1;
                            for (int i = 0; i < pics.size(); i++) {
                                if (picItem.getLocalPath().equals(pics.get(i).localPath)) {
                                    index = i;
                                }
                            }
                            // The view and the picture are removed at the same index, so the two
                            // lists stay aligned, and the temporary file is deleted. After removal
                            // from a full strip, pics.size() equals the limit minus one and no add
                            // slot exists, so bindPic(null) appends one. When pics becomes empty,
                            // refreshPicViews already supplies an add slot.
                            if (index != -1) {
                                picViews.remove(index);
                                PicItem rm = pics.remove(index);
                                AppUtils.deleteFile(rm.localPath);
                                //deleted one
                                refreshPicViews();
                                //back below the limit: add the add-picture slot again
                                if (pics.size() == ApiConfig.defaultLimit - 1 && pics.size() != 0)
                                    bindPic(null);
                            }
                        }
                    }
                });
            }
        }

        // A new add slot is created only while below the limit. At the limit, the strip ends with
        // the last thumbnail.
        if (pics.size() < ApiConfig.defaultLimit) {
            final RelativeLayout addPic = (RelativeLayout) getLayoutInflater().
                    inflate(R.layout.include_publish_pic_layout, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dp2px(this, 80.0F), AppUtils.dp2px(this, 80.0F));
            layoutParams.setMargins(AppUtils.dp2px(this, 5.0F), 0, AppUtils.dp2px(this, 5.0F), 0);
            addPic.setLayoutParams(layoutParams);
            addPic.setTag("add");

            // Here the whole slot is clickable, not just its image.
            addPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showPicDialog();
                }
            });

            picContainer.addView(addPic);
            picViews.add(addPic);
        }

        // Posted so that the scroll runs after the new views are laid out.
        picScroll.post(new Runnable() {
            @Override
            public void run() {
                picScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void handleMessage(Message m) {
    }

    @Override
    protected String getPageName() {
        return "PublishResumeActivity";
    }

    @Override
    public void onBackPressed() {
        // Back key presses first go through onKeyUp below, which deletes the temporary files.
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon){

            // Leaving by the icon deletes the chosen pictures' temporary files.
            for(int i=0; i<pics.size(); i++)
                AppUtils.deleteFile(pics.get(i).getLocalPath());

            finish();

        }else if(v.getId() == R.id.btn_submit){

            // Clearing focus first fires the focus listener, so an empty work age becomes "0"
            // before goToNextStep reads it.
            workAgeInput.clearFocus();
            title = titleInput.getText().toString().trim();
            detail = detailInput.getText().toString().trim();

            // The title is checked before the detail, and only the first empty field is reported.
            if(title.length() > 0) {
                if(detail.length() > 0) {
                    goToNextStep();
                }else{
                    ToastUtils.showResId(R.string.toast_work_detail_empty_error);
                }
            }else{
                ToastUtils.showResId(R.string.toast_title_empty_error);
            }

        }else if(v.getId() == R.id.rl_work_age){

            // The first tap focuses the field and selects all its text, so typing replaces it.
            // Later taps only reopen the keyboard.
            if(!workAgeInput.hasFocus()){
                workAgeInput.requestFocus();
                AppUtils.showKeyboard(workAgeInput);
                workAgeInput.setSelection(0, workAgeInput.getText().length());
            }else{
                AppUtils.showKeyboard(workAgeInput);
            }
        }else if(v.getId() == R.id.rl_work_age_minus){

            if(workAgeInput.getText().length() <= 0){
                workAgeInput.setText("0");
            }else{
                String amount = workAgeInput.getText().toString();
                // Decrementing stops at 0.
                if(AppUtils.parseIntOrZero(amount) != 0)
                    workAgeInput.setText((AppUtils.parseIntOrZero(amount) - 1) + "");
            }
            workAgeInput.setSelection(workAgeInput.getText().length(), workAgeInput.getText().length());
        }else if(v.getId() == R.id.rl_work_age_plus){

            // An empty field becomes "1", as if it were incremented from 0.
            if(workAgeInput.getText().length() <= 0){
                workAgeInput.setText("1");
            }else{
                String amount = workAgeInput.getText().toString();
                // Incrementing stops at 99, matching the watcher's cap.
                if(AppUtils.parseIntOrZero(amount) != 99)
                    workAgeInput.setText((AppUtils.parseIntOrZero(amount) + 1) + "");
            }
            workAgeInput.setSelection(workAgeInput.getText().length(), workAgeInput.getText().length());
        }
    }

    /**
     * Shows a bottom-aligned chooser as wide as the screen, with camera and album buttons. Each
     * button starts its source and closes the dialog.
     */
    public void showPicDialog() {
        final Dialog dialog = new Dialog(PublishResumeActivity.this, R.style.MainDialog);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_upload_pic,
                null);
        dialog.setContentView(layout);
        final Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The width comes from the default display, so the sheet spans the screen.
        wl.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(wl);
        window.setAttributes(wl);
        Button btnCamera = (Button) layout.findViewById(R.id.btn_camera);
        Button btnAlbum = (Button) layout.findViewById(R.id.btn_album);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                takeCameraPhoto();
                dialog.dismiss();
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pickAlbumPhoto();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The PicItem is added before the camera starts, so the REQUEST_CAMERA result finds it as the
     * last entry of pics.
     */
    public void takeCameraPhoto() {
        PicItem item = new PicItem();
        // The camera is given a new temp file path, which is stored on the item.
        item.setLocalPath(AppUtils.createTempImageFile(this).getPath());
        pics.add(item);
        AppUtils.startCamera(PublishResumeActivity.this, item.getLocalPath(), AppUtils.REQUEST_CAMERA);
    }

    public void pickAlbumPhoto() {
        AppUtils.startAlbum(PublishResumeActivity.this, AppUtils.REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An album pick is copied from its content URI into a new temp file, compressed in place
        // with quality 100, appended to pics, and bound 300 ms later through picScroll's queue.
        if (requestCode == AppUtils.REQUEST_ALBUM) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    String tempImagePath = AppUtils.createTempImageFile(this).getPath();
                    InputStream is = getContentResolver().openInputStream(uri);
                    try {
                        AppUtils.copyStreamToFile(is, tempImagePath);
                    } finally {
                        // The stream is closed even if copying fails. A failure while copying or
                        // compressing shows the image failure toast and adds nothing.
                        is.close();
                    }
                    final PicItem item = new PicItem();
                    item.setLocalPath(tempImagePath);
                    AppUtils.compressImage(item.getLocalPath(), item.getLocalPath(), 100);
                    pics.add(item);
                    picScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindPic(item);
                        }
                    }, 300);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == AppUtils.REQUEST_CAMERA) {

            try {
                // The camera result is matched to the last entry of pics, which takeCameraPhoto
                // added.
                final PicItem item = pics.get(pics.size() - 1);
                // If no usable file exists at that path, the entry is removed so that pics holds
                // only real images.
                if (AppUtils.isFileValid(item.getLocalPath())) {
                    AppUtils.compressImage(item.getLocalPath(), item.getLocalPath(), 100);
                    picScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindPic(item);
                        }
                    }, 300);
                } else {
                    pics.remove(pics.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {

                // The guard avoids removing from an empty list when the failure came from reading
                // it.
                if (!pics.isEmpty())
                    pics.remove(pics.size() - 1);
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == AppUtils.REQUEST_CROP) {
        }
    }

    /**
     * The title, detail and work age are stored on resumeInfo. The temp pictures are kept because
     * the next step still needs them.
     */
    public void goToNextStep(){
        // The updated resume travels under "info" and the picture list under "pic".
        Intent intent = new Intent(this, PublishResumeContactWayActivity.class);
        resumeInfo.setTitle(title);
        resumeInfo.setPersonDetail(detail);
        // The work age is read from the field text at the moment of submit.
        resumeInfo.setWorkAges(AppUtils.parseIntOrZero(workAgeInput.getText().toString()));
        intent.putExtra("info", resumeInfo);
        intent.putExtra("pic", pics);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Deletes the temporary files when Back is released, then leaves the rest to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            {
                for(int i=0; i<pics.size(); i++)
                    AppUtils.deleteFile(pics.get(i).getLocalPath());
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
