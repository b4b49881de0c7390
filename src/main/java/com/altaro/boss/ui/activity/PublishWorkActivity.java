/*
 * First step of publishing a work item: the user enters a title and a detail text and attaches
 * pictures from the camera or the album, then the serialized WorkItem and picture list are passed
 * on to PublishWorkContactWayActivity. Pictures live in picList as local files. picViews holds one
 * tile per picture in the same order, plus a trailing tile tagged "add" that opens the pick dialog
 * while the list is below ApiConfig.defaultLimit. A camera or album result adds a PicItem, and 300
 * ms later bindPic turns the trailing add tile into a picture tile and appends a fresh add tile.
 * Leaving through the top-left icon or a back key release deletes every local picture file.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.cropimage.CropUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class PublishWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Required "info" extra; title and detail are written into it just before it is handed on.
     */
    WorkItem workInfo;
    private EditText titleInput;
    private EditText detailInput;
    private HorizontalScrollView picScroll;
    private LinearLayout picContainer;
    private String title;
    private String detail;
    /**
     * Tiles shown in ll_pic. Index i matches picList index i, with any add tile last.
     */
    ArrayList<View> picViews = new ArrayList<View>();
    private ArrayList<PicItem> picList = new ArrayList<PicItem>();
    boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_publish_work);
        loadIntentData();
    }

    @Override
    protected String getPageName() {
        return "PublishWorkActivity";
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.et_title);
        detailInput = (EditText) findViewById(R.id.et_work_detail_introduction);
        picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
        picContainer = (LinearLayout) findViewById(R.id.ll_pic);
        refreshPicViews();
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without the "info" extra the page finishes before any views are set up.
        workInfo = bundle != null ? (WorkItem) bundle.getSerializable("info") : null;
        if (workInfo == null) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        } else {
            initViews();
        }
    }

    /**
     * Rebuilds ll_pic from picViews. When picViews is empty, a first add tile is inflated: an 80
     * dp square with 5 dp side margins, whose inner image opens the pick dialog.
     */
    private void refreshPicViews() {
        LinearLayout picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        picLayout.removeAllViews();
        if (picViews.size() > 0) {
            addPicViewsToLayout();
        } else {
            final RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dp2px(PublishWorkActivity.this, 80.0F),
                    AppUtils.dp2px(PublishWorkActivity.this, 80.0F));
            params.setMargins(AppUtils.dp2px(PublishWorkActivity.this, 5.0F), 0, AppUtils.dp2px(PublishWorkActivity.this, 5.0F), 0);
            v.setLayoutParams(params);
            SimpleDraweeView sdv = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
            v.setTag("add");
            sdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicPickDialog();
                }
            });
            picContainer.addView(v);
            picViews.add(v);
        }
    }

    /**
     * Re-adds the cached tiles in list order; refreshPicViews detaches them with removeAllViews
     * first.
     */
    public void addPicViewsToLayout() {
        LinearLayout picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        for (int i = 0; i < picViews.size(); i++) {
            picLayout.addView(picViews.get(i));
        }
    }

    /**
     * Called with a new picture, or with null only to append an add tile. The picture is shown
     * only if the last tile is still the add tile. That tile's tag changes from "add" to the
     * PicItem, and the click handlers below read the tag back to locate the picture.
     */
    private void bindPic(PicItem picItem) {
        if (picItem != null) {
            final RelativeLayout last = (RelativeLayout) picViews.get(picViews.size() - 1);
            SimpleDraweeView sdvPic = (SimpleDraweeView) last.findViewById(R.id.sdv_pic);
            final ImageView ivMinus = (ImageView) last.findViewById(R.id.iv_minus_pic);
            if ("add".equals(last.getTag())) {
                ImageLoaderHelper.displayImage(sdvPic, "file://" + picItem.getPath());
                last.setTag(picItem);
                sdvPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = last.getTag();
                        if (object != null && object instanceof PicItem) {
                            PicItem item = (PicItem) object;
                            // Looks up the picture by path, and the last match wins. The preview
                            // receives the whole list and, if a match was found, its position.
                            int index = -1;
                            for (int i = 0; i < picList.size(); i++) {
                                if (item.getPath().equals(picList.get(i).path)) {
                                    index = i;
                                }
                            }
                            Intent imagePreviewIntent = new Intent(PublishWorkActivity.this, ImagePreviewActivity.class);
                            imagePreviewIntent.putExtra("pic", picList);
                            if (index != -1) {
                                imagePreviewIntent.putExtra("position", index);
                            }
                            startActivity(imagePreviewIntent);
                        }
                    }
                });
                ivMinus.setVisibility(View.VISIBLE);
                ivMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = last.getTag();
                        if (object != null && object instanceof PicItem) {
                            PicItem item = (PicItem) object;
                            int index = -1;
                            for (int i = 0; i < picList.size(); i++) {
                                if (item.getPath().equals(picList.get(i).path)) {
                                    index = i;
                                }
                            }
                            // Removing the same index from picViews and picList keeps the two
                            // lists aligned; the tile row is then rebuilt.
                            if (index != -1) {
                                picViews.remove(index);
                                PicItem pic = picList.remove(index);
                                AppUtils.deleteFile(pic.path);
                                refreshPicViews();
                                // A full list had no add tile, so dropping to defaultLimit - 1
                                // appends one. Example: with a limit of N and N pictures, removing
                                // one leaves N - 1, so bindPic(null) adds the add tile.
                                if (picList.size() == (ApiConfig.defaultLimit - 1) && picList.size() != 0) {
                                    bindPic(null);
                                }
                            }
                        }
                    }
                });
            }
        }

        // A new add tile is appended only while picList is below the limit. This tile listens for
        // clicks on the whole view rather than on its image.
        if (picList.size() < ApiConfig.defaultLimit) {
            final RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dp2px(PublishWorkActivity.this, 80.0F),
                    AppUtils.dp2px(PublishWorkActivity.this, 80.0F));
            params.setMargins(AppUtils.dp2px(PublishWorkActivity.this, 5.0F), 0, AppUtils.dp2px(PublishWorkActivity.this, 5.0F), 0);
            v.setLayoutParams(params);
            v.setTag("add");
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicPickDialog();
                }
            });
            picContainer.addView(v);
            picViews.add(v);
        }
        // Posted so the scroll runs after the current pass, moving to the right end where the
        // newest tiles are.
        picScroll.post(new Runnable() {
            @Override
            public void run() {
                picScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            // The local picture files were created by takePhoto or the album copy, and all of them
            // are deleted before leaving.
            for (int i = 0; i < picList.size(); i++) {
                AppUtils.deleteFile(picList.get(i).getPath());
            }
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // Title is checked before detail; the flow moves on only when both are non-empty after
            // trimming.
            title = titleInput.getText().toString().trim();
            detail = detailInput.getText().toString().trim();
            if (title.length() > 0) {
                if (detail.length() > 0) {
                    goToContactWay();
                } else {
                    ToastUtils.showResId(R.string.toast_work_detail_empty_error);
                }
            } else {
                ToastUtils.showResId(R.string.toast_title_empty_error);
            }
        }
    }

    public void showPicPickDialog() {
        // Bottom-aligned dialog as wide as the display and dismissed on an outside touch; each
        // button starts its picker and then dismisses the dialog.
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        window.setAttributes(lp);

        Button openCamera = (Button) view.findViewById(R.id.btn_camera);
        Button openAlbum = (Button) view.findViewById(R.id.btn_album);

        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });

        openAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void takePhoto() {
        // The PicItem is added before the camera opens, and onActivityResult treats the last
        // element as the pending photo.
        final PicItem pic = new PicItem();
        pic.setPath(AppUtils.createImageFile(this).getPath());
        picList.add(pic);
        AppUtils.openCamera(this, pic.getPath(), AppUtils.REQUEST_CODE_CAMERA);
    }

    public void pickFromAlbum() {
        AppUtils.openAlbum(this, AppUtils.REQUEST_CODE_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppUtils.REQUEST_CODE_ALBUM) {
            // An album result with data copies the picked content into a new local file,
            // compresses it in place and adds it to the list. Any exception shows a failure toast,
            // and finally closes the stream.
            if (data != null) {
                // 将选中的图片复制到本地文件
                Uri uri = data.getData();
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    final String path = AppUtils.createImageFile(this).getPath();
                    AppUtils.saveToFile(inputStream, path);
                    inputStream.close();
                    final PicItem pic = new PicItem();
                    pic.setPath(path);
                    AppUtils.compressImage(pic.getPath(), pic.getPath(), 100);
                    picList.add(pic);
                    picScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindPic(pic);
                        }
                    }, 300);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                } finally {
                    CropUtil.closeSilently(inputStream);
                }
            }
        } else if (requestCode == AppUtils.REQUEST_CODE_CAMERA) {
            try {
                // The pending photo is the last element. If its file is not found it is removed,
                // and any exception also removes the last element when one exists.
                final PicItem pic = picList.get(picList.size() - 1);
                if (AppUtils.fileExists(pic.getPath())) {
                    AppUtils.compressImage(pic.getPath(), pic.getPath(), 100);
                    // Binding runs 300 ms later on the scroll view's queue instead of inside this
                    // callback.
                    picScroll.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            bindPic(pic);
                        }
                    }, 300);
                } else {
                    picList.remove(picList.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                if (picList.size() > 0) {
                    picList.remove(picList.size() - 1);
                }
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == AppUtils.REQUEST_CODE_CROP) {
        }
    }

    public void goToContactWay() {
        // Writes the trimmed title and detail into workInfo and passes it with picList under the
        // keys info and pic; this page stays open behind the next one.
        Intent intent = new Intent(PublishWorkActivity.this, PublishWorkContactWayActivity.class);
        workInfo.setTitle(title);
        workInfo.setDetail(detail);
        intent.putExtra("info", workInfo);
        intent.putExtra("pic", picList);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release deletes every local picture file before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < picList.size(); i++) {
                AppUtils.deleteFile(picList.get(i).getPath());
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
