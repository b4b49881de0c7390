/*
 * Runs the second step of personal authentication. It takes an AuthInfo from the launching intent
 * and lets the user supply two photos, a "peo" image and a "face" image, each from the camera or
 * the album. Each photo is copied to a local file, compressed and uploaded through UploadManager,
 * and the returned URL is stored on the AuthInfo. A confirmed submit sends all of the AuthInfo's
 * fields through BossApi. Control runs from onCreate to initViews; an image tap goes to
 * showPicSourceDialog, then startCamera or startAlbum, then onActivityResult, then uploadPeoImage
 * or uploadFaceImage and the listener callbacks. The two PicItem fields, the two uploading flags
 * and personInfo tie these steps together.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.AuthCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.utils.cropimage.CropUtil;
import com.altaro.boss.views.MaterialishProgressBar;

import java.io.InputStream;
import java.util.ArrayList;

public class AuthPersonSaveSecondActivity extends BaseActivity implements OnClickListener {

    SimpleDraweeView peoImage, peoExampleImage, faceImage, faceExampleImage;
    RelativeLayout peoImageLayout, peoExampleLayout, faceImageLayout, faceExampleLayout;
    ImageView peoDeleteIcon, faceDeleteIcon;
    /**
     * Request codes that route onActivityResult to the matching branch. The camera codes also
     * decide which PicItem field startCamera fills, so each of the four values must stay distinct.
     */
    public static int requestPeoCamera = 10;
    public static int requestPeoAlbum = 11;
    public static int requestFaceCamera = 12;
    public static int requestFaceAlbum = 13;

    /**
     * Loaded from the "info" extra. Its peoImg and faceImg hold the uploaded URLs. A null or empty
     * value means no picture yet: tapping the image then opens the source dialog instead of a
     * preview, and submit shows an error toast.
     */
    AuthInfo personInfo;
    MaterialishProgressBar peoProgressBar, faceProgressBar;
    /**
     * Local file of the current picture on each side. Upload callbacks compare this path with the
     * path they uploaded and ignore the result when they differ or the field is null. Delete,
     * failure and cancel set the field to null.
     */
    private PicItem peoPicFile = new PicItem();
    private PicItem facePicFile = new PicItem();
    /**
     * These flags are true from the start of an upload until its matching onSuccess or onError. While a flag
     * is true, taps on that image and its delete icon are ignored, and either flag blocks submit.
     */
    boolean peoUploading = false;
    boolean faceUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_person_second);
        // Runs after setContentLayout because initViews looks up views in that layout.
        loadIntentInfo();
    }

    private void loadIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a missing "info" extra both leave personInfo null, so the single
        // check below covers both cases.
        personInfo = bundle != null ? (AuthInfo) bundle.getSerializable("info") : null;
        if (personInfo == null) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            // finish() is called without initViews, so none of the view fields are assigned on
            // this path.
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        peoImage = (SimpleDraweeView) findViewById(R.id.sdv_peo_image);
        peoExampleImage = (SimpleDraweeView) findViewById(R.id.sdv_peo_image_example);
        faceImage = (SimpleDraweeView) findViewById(R.id.sdv_face_image);
        faceExampleImage = (SimpleDraweeView) findViewById(R.id.sdv_face_image_example);

        peoImageLayout = (RelativeLayout) findViewById(R.id.rl_peo_image);
        peoExampleLayout = (RelativeLayout) findViewById(R.id.rl_peo_image_example);
        faceImageLayout = (RelativeLayout) findViewById(R.id.rl_face_image);
        faceExampleLayout = (RelativeLayout) findViewById(R.id.rl_face_image_example);

        peoDeleteIcon = (ImageView) findViewById(R.id.iv_minus_pic_peo_image);
        faceDeleteIcon = (ImageView) findViewById(R.id.iv_minus_pic_face_image);

        peoProgressBar = (MaterialishProgressBar) findViewById(R.id.pb_peo_image);
        faceProgressBar = (MaterialishProgressBar) findViewById(R.id.pb_face_image);

        // Each box is half of the screen width less 30dp, with a height of two thirds of that
        // width. For example, a 1080px screen at density 3 gives 30dp = 90px, so the width is
        // (1080 - 90) / 2 = 495 and the height is 2 * 495 / 3 = 330. Multiplying before dividing
        // keeps integer truncation to the last step.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) peoImageLayout
                .getLayoutParams();
        layoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams.height = 2 * layoutParams.width / 3;
        peoImageLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) peoExampleLayout.getLayoutParams();
        layoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams.height = 2 * layoutParams.width / 3;
        peoExampleLayout.setLayoutParams(layoutParams);

        // The inner drawee views get the same size as their RelativeLayout containers, so each
        // image fills its box exactly.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) peoImage
                .getLayoutParams();
        layoutParams2.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams2.height = 2 * layoutParams2.width / 3;
        peoImage.setLayoutParams(layoutParams2);

        layoutParams2 = (RelativeLayout.LayoutParams) peoExampleImage.getLayoutParams();
        layoutParams2.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams2.height = 2 * layoutParams2.width / 3;
        peoExampleImage.setLayoutParams(layoutParams2);

        layoutParams = (LinearLayout.LayoutParams) faceImageLayout.getLayoutParams();
        layoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams.height = 2 * layoutParams.width / 3;
        faceImageLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) faceExampleLayout.getLayoutParams();
        layoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams.height = 2 * layoutParams.width / 3;
        faceExampleLayout.setLayoutParams(layoutParams);

        layoutParams2 = (RelativeLayout.LayoutParams) faceImage.getLayoutParams();
        layoutParams2.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams2.height = 2 * layoutParams2.width / 3;
        faceImage.setLayoutParams(layoutParams2);

        layoutParams2 = (RelativeLayout.LayoutParams) faceExampleImage.getLayoutParams();
        layoutParams2.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30.0F)) / 2;
        layoutParams2.height = 2 * layoutParams2.width / 3;
        faceExampleImage.setLayoutParams(layoutParams2);

        // Delete icons and progress bars start hidden. The upload methods show a progress bar when
        // an upload starts, and a delete icon appears only after an upload succeeds.
        peoDeleteIcon.setVisibility(View.GONE);
        faceDeleteIcon.setVisibility(View.GONE);
        peoProgressBar.setVisibility(View.GONE);
        faceProgressBar.setVisibility(View.GONE);

        // "res:/" plus a drawable id forms a Fresco resource URI. The placeholder set here is also
        // what the delete handlers restore.
        FrescoHelper.setImage(peoImage, "res:/" + R.drawable.icon_person_examp_default);
        FrescoHelper.setImage(faceImage, "res:/" + R.drawable.icon_person_examp_default);
        FrescoHelper.setImage(peoExampleImage, "res:/" + R.drawable.ic_auth_peo_fish_example);
        FrescoHelper.setImage(faceExampleImage, "res:/" + R.drawable.ic_auth_face_example);
        peoImage.setOnClickListener(this);
        peoExampleImage.setOnClickListener(this);
        peoDeleteIcon.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        faceExampleImage.setOnClickListener(this);
        faceDeleteIcon.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthPersonSaveSecondActivity";
    }

    @Override
    public void onClick(View v) {
        // The top-left back icon deletes any local picture files before closing. A PicItem that
        // was never given a path still passes the null check.
        if (v.getId() == R.id.rl_top_left_icon) {
            if (peoPicFile != null)
                AppUtils.deleteFile(peoPicFile.getPath());
            if (facePicFile != null)
                AppUtils.deleteFile(facePicFile.getPath());
            finish();
        } else if (v.getId() == R.id.sdv_peo_image) {
            if (peoUploading) {

            } else {
                // When a URL is already stored, the tap opens a one-item preview under the "pic"
                // extra instead of picking a new photo. Replacing a photo therefore needs the
                // delete icon first.
                if (personInfo.getPeoImg() != null && !personInfo.getPeoImg().equals("")) {
                    ArrayList<PicItem> list = new ArrayList<PicItem>();
                    PicItem item = new PicItem();
                    item.setUrl(personInfo.getPeoImg());
                    list.add(item);
                    Intent in = new Intent(this, ImagePreviewActivity.class);
                    in.putExtra("pic", list);
                    startActivity(in);
                } else
                    showPicSourceDialog(requestPeoCamera, requestPeoAlbum);
            }
        } else if (v.getId() == R.id.sdv_peo_image_example) {
            Intent intent = new Intent(this, PeoExampleActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.sdv_face_image) {
            if (faceUploading) {

            } else {
                if (personInfo.getFaceImg() != null && !personInfo.getFaceImg().equals("")) {
                    ArrayList<PicItem> list = new ArrayList<PicItem>();
                    PicItem item = new PicItem();
                    item.setUrl(personInfo.getFaceImg());
                    list.add(item);
                    Intent in = new Intent(this, ImagePreviewActivity.class);
                    in.putExtra("pic", list);
                    startActivity(in);
                } else
                    showPicSourceDialog(requestFaceCamera, requestFaceAlbum);
            }
        } else if (v.getId() == R.id.sdv_face_image_example) {
            Intent intent = new Intent(this, FaceExampleActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_submit) {
            // Submit does nothing while either upload is running. The peo image is checked before
            // the face image, so when both are missing only the peo error toast is shown.
            if (peoUploading || faceUploading) {

            } else {
                if (personInfo.getPeoImg() != null && !personInfo.getPeoImg().equals("")) {
                    if (personInfo.getFaceImg() != null && !personInfo.getFaceImg().equals("")) {
                        showConfirmDialog();
                    } else {
                        ToastUtils.showResId(R.string.toast_no_face_image_error);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_no_peo_image_error);
                }
            }
        } else if (v.getId() == R.id.iv_minus_pic_peo_image) {
            if (peoUploading) {

            } else {
                // Delete restores the placeholder, hides the icon and clears the stored URL. It
                // then removes the local file and nulls the field, so the next tap on the image
                // opens the source dialog.
                FrescoHelper.setImage(peoImage, "res:/" + R.drawable.icon_person_examp_default);
                peoDeleteIcon.setVisibility(View.GONE);
                personInfo.setPeoImg(null);
                if (peoPicFile != null) {
                    AppUtils.deleteFile(peoPicFile.getPath());
                    peoPicFile = null;
                }
            }
        } else if (v.getId() == R.id.iv_minus_pic_face_image) {
            if (faceUploading) {

            } else {
                FrescoHelper.setImage(faceImage, "res:/" + R.drawable.icon_person_examp_default);
                faceDeleteIcon.setVisibility(View.GONE);
                personInfo.setFaceImg(null);
                if (facePicFile != null) {
                    AppUtils.deleteFile(facePicFile.getPath());
                    facePicFile = null;
                }
            }
        }
    }

    /**
     * One bottom dialog serves both pictures. The caller passes the camera and album request codes
     * for the side being edited, and each button launches its source before dismissing the dialog.
     */
    public void showPicSourceDialog(final int cameraRequest, final int albumRequest) {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View root = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The dialog is stretched to the full width of the default display. The changed attributes
        // are reported to the dialog and then applied to its window.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        window.setAttributes(lp);
        Button cameraButton = (Button) root.findViewById(R.id.btn_camera);
        Button albumButton = (Button) root.findViewById(R.id.btn_album);
        cameraButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startCamera(cameraRequest);
                dialog.dismiss();
            }
        });
        albumButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startAlbum(albumRequest);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The target file is created and stored in the side's field before the camera opens, because
     * onActivityResult finds the captured image only through that stored path. A code other than
     * the two camera codes leaves both fields unchanged but still opens the camera.
     */
    public void startCamera(int requestCode) {
        PicItem picFile = new PicItem();
        picFile.setPath(AppUtils.createImageFile(this).getPath());
        if (requestCode == requestPeoCamera) {
            peoPicFile = picFile;
        } else if (requestCode == requestFaceCamera) {
            facePicFile = picFile;
        }
        AppUtils.openCamera(this, picFile.getPath(), requestCode);
    }

    /**
     * No file is prepared here. The album branch of onActivityResult creates the file once the
     * chosen content URI comes back.
     */
    public void startAlbum(int requestCode) {
        AppUtils.openAlbum(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked. The album branches stop when data is null, and the camera
        // branches treat a missing file at the prepared path as failure.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestPeoAlbum) {// 照片来自相册
            if (data != null) {
                Uri imageFileUri = data.getData();
                InputStream input = null;
                try {
                    // The chosen content is copied into a new app file so it can be compressed in
                    // place and uploaded by path like a camera photo.
                    input = getContentResolver().openInputStream(imageFileUri);
                    String file = AppUtils.createImageFile(this).getPath();
                    AppUtils.copyToFile(input, file);
                    input.close();

                    PicItem picFile = new PicItem();
                    picFile.setPath(file);
                    peoPicFile = picFile;
                    AppUtils.compressImage(picFile.getPath(), picFile.getPath(), 100);
                    // The upload starts 300 ms later on the view's handler. The runnable reads
                    // peoPicFile when it runs rather than the local picFile, so it uploads
                    // whatever the current peo picture is at that moment.
                    peoImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPeoImage(false, peoPicFile.getPath());
                        }
                    }, 300);
                } catch (Exception e) {
                    // Any failure while opening, copying or compressing closes the stream quietly,
                    // drops the picture and shows the failure toast.
                    CropUtil.closeSilently(input);
                    peoPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == requestPeoCamera) {// 照片来自相机
            try {
                // The path comes from the PicItem that startCamera stored. If the field is null,
                // the NullPointerException lands in the catch below, which is handled the same way
                // as a missing file.
                if (AppUtils.fileExists(peoPicFile.getPath())) {
                    AppUtils.compressImage(peoPicFile.getPath(), peoPicFile.getPath(), 100);
                    peoImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPeoImage(false, peoPicFile.getPath());
                        }
                    }, 300);
                } else {
                    peoPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                peoPicFile = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == requestFaceAlbum) {// 照片来自相册
            if (data != null) {
                Uri imageFileUri = data.getData();
                InputStream input = null;
                try {
                    input = getContentResolver().openInputStream(imageFileUri);
                    String file = AppUtils.createImageFile(this).getPath();
                    AppUtils.copyToFile(input, file);
                    input.close();

                    PicItem picFile = new PicItem();
                    picFile.setPath(file);
                    facePicFile = picFile;
                    AppUtils.compressImage(picFile.getPath(), picFile.getPath(), 100);
                    faceImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadFaceImage(false, facePicFile.getPath());
                        }
                    }, 300);
                } catch (Exception e) {
                    CropUtil.closeSilently(input);
                    facePicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == requestFaceCamera) {// 照片来自相机
            try {
                if (AppUtils.fileExists(facePicFile.getPath())) {
                    AppUtils.compressImage(facePicFile.getPath(), facePicFile.getPath(), 100);
                    faceImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadFaceImage(false, facePicFile.getPath());
                        }
                    }, 300);
                } else {
                    facePicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                facePicFile = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        }
    }

    /**
     * The flag and progress bar are set before the upload starts, so image taps, the delete icon
     * and submit are blocked right away. isDelete is passed to UploadManager unchanged.
     */
    public void uploadPeoImage(boolean isDelete, final String path) {
        peoUploading = true;
        peoProgressBar.setVisibility(View.VISIBLE);
        UploadManager.getInstance().upload(this, path, isDelete, new UploadManager.UploadListener() {

            @Override
            public void onSuccess(String key, String etag, String url) {
                // only apply the result if it still belongs to the current picture
                if (key != null && key.equals(path) && peoPicFile != null
                        && key.equals(peoPicFile.getPath())) {
                    // Only a matching result clears the flag and hides the progress bar. Otherwise
                    // the callback changes nothing and the uploading state stays as it was.
                    peoUploading = false;
                    peoProgressBar.setVisibility(View.GONE);
                    personInfo.setPeoImg(url);
                    FrescoHelper.setImage(peoImage, FrescoHelper.resolvePath(url));
                    // Once the URL is stored, the local copy is no longer needed. peoPicFile keeps
                    // pointing at the deleted path until the user deletes the picture or the page
                    // closes.
                    AppUtils.deleteFile(path);
                    peoDeleteIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String key, String error) {
                // The error check matches the captured path against the current file rather than
                // the key. A failed upload clears the flag, removes the file and nulls the field,
                // so the user can pick again.
                if (peoPicFile != null && path.equals(peoPicFile.getPath())) {
                    peoUploading = false;
                    peoProgressBar.setVisibility(View.GONE);
                    AppUtils.deleteFile(path);
                    peoPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        });
    }

    /**
     * Mirrors uploadPeoImage for the face picture, using faceUploading, faceProgressBar,
     * facePicFile and setFaceImg.
     */
    public void uploadFaceImage(boolean isDelete, final String path) {
        faceUploading = true;
        faceProgressBar.setVisibility(View.VISIBLE);
        UploadManager.getInstance().upload(this, path, isDelete, new UploadManager.UploadListener() {

            @Override
            public void onSuccess(String key, String etag, String url) {
                // only apply the result if it still belongs to the current picture
                if (key != null && key.equals(path) && facePicFile != null
                        && key.equals(facePicFile.getPath())) {
                    faceUploading = false;
                    faceProgressBar.setVisibility(View.GONE);
                    personInfo.setFaceImg(url);
                    FrescoHelper.setImage(faceImage, FrescoHelper.resolvePath(url));
                    AppUtils.deleteFile(path);
                    faceDeleteIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String key, String error) {
                if (facePicFile != null && path.equals(facePicFile.getPath())) {
                    faceUploading = false;
                    faceProgressBar.setVisibility(View.GONE);
                    AppUtils.deleteFile(path);
                    facePicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        });
    }

    /**
     * Shows the loading indicator, then sends every field, tagged with getRequestTag(). On success
     * it marks authentication as submitted, opens the completion page, removes the peo local file
     * and closes the auth pages. On failure it shows the server message and leaves the page open
     * so the user can submit again.
     */
    public void submitAuth(String realname, String identityNo,
            String identityFrontImgFileId, String identityBackImgFileId, String peoImg,
            String faceImg) {
        showLoading();
        BossApi.getInstance().submitAuthInfo(this, realname, identityNo, identityFrontImgFileId,
                identityBackImgFileId, peoImg, faceImg, new AuthCallback() {

                    @Override
                    public void onSuccess(String msg) {
                        dismissLoading(0);
                        AppUtils.markAuthSubmitted(AuthPersonSaveSecondActivity.this);
                        Intent intent = new Intent(AuthPersonSaveSecondActivity.this,
                                AuthPersonCompleteActivity.class);
                        startActivity(intent);
                        // Only the peo local file is removed here. The face file, if any, is not
                        // touched on this path.
                        if (peoPicFile != null) {
                            AppUtils.deleteFile(peoPicFile.getPath());
                        }
                        AppUtils.closeAuthPages(AuthPersonSaveSecondActivity.this);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissLoading(0);
                        ToastUtils.showText(errorMsg);
                    }
                }, getRequestTag());
    }

    /**
     * A centred confirmation dialog at 80% of the display width; on a 1080px display that is
     * (int)(1080 * 0.8) = 864px. Confirm reads the personInfo fields when it is clicked, so it
     * sends the latest URLs.
     */
    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View root = getLayoutInflater().inflate(R.layout.dialog_confirm_auth, null);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        Button confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitAuth(personInfo.getRealName(), personInfo.getIdentityNo(),
                        personInfo.getIdentityFrontImg(), personInfo.getIdentityBackImg(),
                        personInfo.getPeoImg(), personInfo.getFaceImg());
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes by default, and the extra finish() runs after it.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (peoPicFile != null)
                AppUtils.deleteFile(peoPicFile.getPath());
            if (facePicFile != null)
                AppUtils.deleteFile(facePicFile.getPath());
            flag = super.onKeyUp(keyCode, event);
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

}
