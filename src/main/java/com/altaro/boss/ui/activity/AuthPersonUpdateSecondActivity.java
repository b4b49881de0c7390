/*
 * Runs the second step of updating a person's auth info: the user supplies a person photo and a
 * face photo, each is uploaded, and then the whole AuthInfo is submitted. The AuthInfo comes in
 * through the "info" extra. A tap on an empty slot opens a source dialog. Camera or album hands a
 * file to onActivityResult, which puts it in a local temp file held by peoPicture or facePicture,
 * compresses it and uploads it 300 ms later. A successful upload writes the returned picture id
 * into authInfo, and submitting needs both ids and no upload running. Temp files are deleted on
 * back, delete, successful upload and successful submit.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.SimpleResultCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.MaterialishProgressBar;

import java.io.InputStream;
import java.util.ArrayList;

public class AuthPersonUpdateSecondActivity extends BaseActivity implements View.OnClickListener{
    /**
     * onActivityResult tells the two slots and the two sources (camera or album) apart only by
     * these four codes, so each one must stay distinct.
     */
    public static int peoCameraRequestCode = 10;
    public static int peoAlbumRequestCode = 11;
    public static int faceCameraRequestCode = 12;
    public static int faceAlbumRequestCode = 13;

    SimpleDraweeView peoImage;
    SimpleDraweeView peoImageExample;
    SimpleDraweeView faceImage;
    SimpleDraweeView faceImageExample;
    RelativeLayout peoImageLayout;
    RelativeLayout peoImageExampleLayout;
    RelativeLayout faceImageLayout;
    RelativeLayout faceImageExampleLayout;
    ImageView peoDeleteIcon;
    ImageView faceDeleteIcon;
    MaterialishProgressBar peoProgressBar;
    MaterialishProgressBar faceProgressBar;
    AuthInfo authInfo;
    /**
     * Local temp file of the person photo being picked or uploaded. The upload callbacks compare
     * against this path, and it is set to null once the photo is deleted or picking fails.
     */
    private PicItem peoPicture = new PicItem();
    /**
     * Same role as peoPicture, for the face photo.
     */
    private PicItem facePicture = new PicItem();
    /**
     * An upload flag is true from the start of uploadPeoImage/uploadFaceImage until a matching
     * onSuccess or onError. While it is set, taps on that photo, its delete icon and the submit
     * button are ignored.
     */
    boolean peoUploading = false;
    boolean faceUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_person_second);
        loadInfo();
    }

    private void loadInfo(){
        Bundle bundle = getIntent().getExtras();
        // With no extras, or no "info" entry, authInfo stays null. The page then shows a toast and
        // finishes without calling initViews, so no views or listeners are ever set up.
        authInfo = bundle != null ? (AuthInfo)bundle.getSerializable("info") : null;
        if(authInfo != null ){
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        peoImage = (SimpleDraweeView) findViewById(R.id.sdv_peo_image);
        peoImageExample = (SimpleDraweeView) findViewById(R.id.sdv_peo_image_example);
        faceImage = (SimpleDraweeView) findViewById(R.id.sdv_face_image);
        faceImageExample = (SimpleDraweeView) findViewById(R.id.sdv_face_image_example);

        peoImageLayout = (RelativeLayout) findViewById(R.id.rl_peo_image);
        peoImageExampleLayout = (RelativeLayout) findViewById(R.id.rl_peo_image_example);
        faceImageLayout = (RelativeLayout) findViewById(R.id.rl_face_image);
        faceImageExampleLayout = (RelativeLayout) findViewById(R.id.rl_face_image_example);

        peoDeleteIcon = (ImageView) findViewById(R.id.iv_minus_pic_peo_image);
        faceDeleteIcon = (ImageView) findViewById(R.id.iv_minus_pic_face_image);

        peoProgressBar = (MaterialishProgressBar) findViewById(R.id.pb_peo_image);
        faceProgressBar = (MaterialishProgressBar) findViewById(R.id.pb_face_image);

        /* 人物照片 */
        LinearLayout.LayoutParams peoLp = (LinearLayout.LayoutParams) peoImageLayout.getLayoutParams();
        // Each of the eight slots (four layouts and the four images inside them) gets the same
        // size: half of the screen width minus 30dp, with a 2:3 height. For example, a 1080 px
        // screen at density 3 gives dip2px 90, so the width is (1080 - 90) / 2 = 495 and the
        // height is 495 * 2 / 3 = 330. The divisions are integer divisions.
        peoLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        peoLp.height = (peoLp.width*2 / 3);
        peoImageLayout.setLayoutParams(peoLp);
        LinearLayout.LayoutParams peoExampleLp = (LinearLayout.LayoutParams) peoImageExampleLayout.getLayoutParams();
        peoExampleLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        peoExampleLp.height = (peoExampleLp.width*2 / 3);
        peoImageExampleLayout.setLayoutParams(peoExampleLp);

        RelativeLayout.LayoutParams peoImageLp = (RelativeLayout.LayoutParams) peoImage.getLayoutParams();
        peoImageLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        peoImageLp.height = (peoImageLp.width*2 / 3);
        peoImage.setLayoutParams(peoImageLp);
        RelativeLayout.LayoutParams peoImageExampleLp = (RelativeLayout.LayoutParams) peoImageExample.getLayoutParams();
        peoImageExampleLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        peoImageExampleLp.height = (peoImageExampleLp.width*2 / 3);
        peoImageExample.setLayoutParams(peoImageExampleLp);
        // 人脸照片
        LinearLayout.LayoutParams faceLp = (LinearLayout.LayoutParams) faceImageLayout.getLayoutParams();
        faceLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        faceLp.height = (faceLp.width*2 / 3);
        faceImageLayout.setLayoutParams(faceLp);
        LinearLayout.LayoutParams faceExampleLp = (LinearLayout.LayoutParams) faceImageExampleLayout.getLayoutParams();
        faceExampleLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        faceExampleLp.height = (faceExampleLp.width*2 / 3);
        faceImageExampleLayout.setLayoutParams(faceExampleLp);

        RelativeLayout.LayoutParams faceImageLp = (RelativeLayout.LayoutParams) faceImage.getLayoutParams();
        faceImageLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        faceImageLp.height = (faceImageLp.width*2 / 3);
        faceImage.setLayoutParams(faceImageLp);
        RelativeLayout.LayoutParams faceImageExampleLp = (RelativeLayout.LayoutParams) faceImageExample.getLayoutParams();
        faceImageExampleLp.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,30.0F)) / 2 ;
        faceImageExampleLp.height = (faceImageExampleLp.width*2 / 3);
        faceImageExample.setLayoutParams(faceImageExampleLp);

        // A null or empty id means no photo. This same test decides preview versus picker in
        // onClick and is the gate for submitting.
        if(authInfo.getPeoImage()!=null&&!authInfo.getPeoImage().equals("")){
            FrescoHelper.setImage(peoImage, FrescoHelper.resolvePath(authInfo.getPeoImage()));
            peoDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            // With no photo, the slot shows a bundled placeholder drawable and the delete icon is
            // hidden.
            FrescoHelper.setImage(peoImage, "res:/2130837983");
            peoDeleteIcon.setVisibility(View.GONE);
        }

        if(authInfo.getFaceImage()!=null&&!authInfo.getFaceImage().equals("")){
            FrescoHelper.setImage(faceImage, FrescoHelper.resolvePath(authInfo.getFaceImage()));
            faceDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            FrescoHelper.setImage(faceImage, "res:/2130837983");
            faceDeleteIcon.setVisibility(View.GONE);
        }

        FrescoHelper.setImage(peoImageExample, "res:/2130837907");
        FrescoHelper.setImage(faceImageExample, "res:/2130837904");

        peoProgressBar.setVisibility(View.GONE);
        faceProgressBar.setVisibility(View.GONE);

        peoImage.setOnClickListener(this);
        peoImageExample.setOnClickListener(this);
        peoDeleteIcon.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        faceImageExample.setOnClickListener(this);
        faceDeleteIcon.setOnClickListener(this);
    }

    /**
     * No-op override; the page has nothing to refresh.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * No-op; the page posts no messages to itself.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthPersonUpdateSecondActivity";
    }

    /**
     * Routes every click on the page by view id.
     */
    @Override
    public void onClick(View v) {
        // The top bar's left icon deletes both local temp files before closing. The null checks
        // are needed because deleting a photo sets its PicItem to null.
        if(v.getId()==R.id.rl_top_left_icon){
            if(peoPicture != null){
                AppUtils.deleteFile(peoPicture.getPath());
            }
            if(facePicture != null){
                AppUtils.deleteFile(facePicture.getPath());
            }
            finish();
        } else if (v.getId()==R.id.sdv_peo_image){
            // Taps are ignored while an upload runs. Once an id exists, the tap opens a one-item
            // preview under "pic" built from that id rather than opening the picker, so a photo
            // must be deleted before it can be replaced.
            if(!peoUploading){
                if(authInfo.getPeoImage()!=null&&!authInfo.getPeoImage().equals("")){
                    ArrayList<PicItem> objects = new ArrayList<>();
                    PicItem item = new PicItem();
                    item.setUrl(authInfo.getPeoImage());
                    objects.add(item);
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("pic", objects);
                    startActivity(intent);
                } else {
                    showImageSourceDialog(peoCameraRequestCode, peoAlbumRequestCode);
                }
            }
        } else if (v.getId()==R.id.sdv_peo_image_example){
            Intent intent = new Intent(this, PeoExampleActivity.class);
            startActivity(intent);
        } else if (v.getId()==R.id.sdv_face_image){
            if(!faceUploading){
                if(authInfo.getFaceImage()!=null&&!authInfo.getFaceImage().equals("")){
                    ArrayList<PicItem> objects = new ArrayList<>();
                    PicItem item = new PicItem();
                    item.setUrl(authInfo.getFaceImage());
                    objects.add(item);
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("pic", objects);
                    startActivity(intent);
                } else {
                    showImageSourceDialog(faceCameraRequestCode, faceAlbumRequestCode);
                }
            }
        } else if (v.getId()==R.id.sdv_face_image_example){
            Intent intent = new Intent(this, FaceExampleActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_submit) {
            if (!peoUploading&&!faceUploading) {
                if(authInfo.getPeoImage()!=null&&!authInfo.getPeoImage().equals("")){
                    if(authInfo.getFaceImage()!=null&&!authInfo.getFaceImage().equals("")){
                        showConfirmDialog();
                    }else{
                        ToastUtils.showResId(R.string.toast_no_face_image_error);
                    }
                }else{
                    ToastUtils.showResId(R.string.toast_no_peo_image_error);
                }
            }
        } else if (v.getId()==R.id.iv_minus_pic_peo_image){
            if(!peoUploading){
                FrescoHelper.setImage(peoImage, "res:/2130837983");
                peoDeleteIcon.setVisibility(View.GONE);
                authInfo.setPeoImage(null);
                if(peoPicture != null){
                    AppUtils.deleteFile(peoPicture.getPath());
                    peoPicture = null;
                }
            }
        } else if (v.getId()==R.id.iv_minus_pic_face_image) {
            if(!faceUploading){
                FrescoHelper.setImage(faceImage, "res:/2130837983");
                faceDeleteIcon.setVisibility(View.GONE);
                authInfo.setFaceImage(null);
                if(facePicture != null){
                    AppUtils.deleteFile(facePicture.getPath());
                    facePicture = null;
                }
            }
        }
    }

    /**
     * Shows a bottom-anchored, full-width sheet with camera and album buttons. The two request
     * codes are passed through so one dialog serves both slots. Each button starts its source
     * before dismissing the dialog.
     */
    public void showImageSourceDialog(final int cameraRequestCode, final int albumRequestCode){
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        lp.width = d.getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
        Button cameraBtn = (Button) view.findViewById(R.id.btn_camera);
        Button albumBtn = (Button) view.findViewById(R.id.btn_album);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(cameraRequestCode);
                dialog.dismiss();
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(albumRequestCode);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 拍照
     */
    public void takePhoto(int requestCode){
        PicItem picItem = new PicItem();
        picItem.setPath(AppUtils.createTempImageFile(this).getPath());

        if(requestCode == peoCameraRequestCode){
            peoPicture = picItem;
        } else if(requestCode == faceCameraRequestCode){
            facePicture = picItem;
        }

        AppUtils.startCamera(this, picItem.getPath(), requestCode);
    }

    /**
     * 从相册获取图片
     */
    public void openAlbum(int requestCode) {
        AppUtils.startAlbum(this, requestCode);
    }

    /**
     * resultCode is never checked. The album branches rely on data being non-null, and the camera
     * branches rely on a file existing at the saved path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == peoAlbumRequestCode) {//相册操作
            if (data != null) {
                Uri newUri = data.getData();
                try {
                    // Copies the picked content into a new temp file, and the finally block closes
                    // the stream even if the copy throws. A null Uri or any I/O or compress error
                    // ends up in the catch, which clears peoPicture and shows a failure toast.
                    InputStream open = getContentResolver().openInputStream(newUri);
                    String tmpFile;
                    try {
                        tmpFile = AppUtils.createTempImageFile(this).getPath();
                        AppUtils.copyStreamToFile(open, tmpFile);
                    } finally {
                        open.close();
                    }
                    PicItem picItem = new PicItem();
                    picItem.setPath(tmpFile);
                    peoPicture = picItem;
                    // Compresses the image in place, with the same path as source and target,
                    // before it is uploaded.
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    // The upload starts 300 ms later on the UI thread. It reads peoPicture's path
                    // when it runs, not when it is posted.
                    peoImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPeoImage(false, peoPicture.getPath());//上传照片
                        }
                    }, 300);
                } catch (Exception e) {
                    peoPicture = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == peoCameraRequestCode) {
            try {
                // The photo counts as taken only if a file exists at the path that takePhoto
                // stored. Otherwise peoPicture is cleared and a failure toast is shown.
                if (AppUtils.fileExists(peoPicture.getPath())) {
                    AppUtils.compressImage(peoPicture.getPath(), peoPicture.getPath(), 100);//压缩
                    peoImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPeoImage(false ,peoPicture.getPath());
                        }
                    }, 300);
                } else {
                    peoPicture = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                peoPicture = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == faceAlbumRequestCode) {//相册操作
            if (data != null) {
                Uri newUri = data.getData();
                try {
                    InputStream open = getContentResolver().openInputStream(newUri);
                    String tmpFile;
                    try {
                        tmpFile = AppUtils.createTempImageFile(this).getPath();
                        AppUtils.copyStreamToFile(open, tmpFile);
                    } finally {
                        open.close();
                    }
                    PicItem picItem = new PicItem();
                    picItem.setPath(tmpFile);
                    facePicture = picItem;
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    faceImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadFaceImage(false, facePicture.getPath());//上传照片
                        }
                    }, 300);
                } catch (Exception e) {
                    facePicture = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == faceCameraRequestCode) {
            try {
                if (AppUtils.fileExists(facePicture.getPath())) {
                    AppUtils.compressImage(facePicture.getPath(), facePicture.getPath(), 100);//压缩
                    faceImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadFaceImage(false ,facePicture.getPath());
                        }
                    }, 300);
                } else {
                    facePicture = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                facePicture = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        }
    }

    /**
     * Sets peoUploading and shows the spinner, then hands the file to UploadManager. Every call
     * site passes editMode as false.
     */
    public void uploadPeoImage(boolean editMode, final String localPath){
        peoUploading = true;
        peoProgressBar.setVisibility(View.VISIBLE);
        UploadManager.getInstance().upload(this, localPath, editMode, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String imgLocalPath, String filesKey, String picId) {
                // A callback counts only if its path matches both this call's localPath and the
                // current peoPicture. For any other file it changes nothing, not even the
                // uploading flag.
                if (imgLocalPath != null && imgLocalPath.equals(localPath)) {
                    if(peoPicture != null && imgLocalPath.equals(peoPicture.getPath())){
                        peoUploading = false;
                        peoProgressBar.setVisibility(View.GONE);
                        // The returned picId is stored in authInfo, which is what submit later
                        // sends. The slot then shows the remote image and the local temp file is
                        // deleted.
                        authInfo.setPeoImage(picId);
                        FrescoHelper.setImage(peoImage, FrescoHelper.resolvePath(picId));
                        AppUtils.deleteFile(localPath);
                        peoDeleteIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String imgLocalPath, String message) {
                if (imgLocalPath != null && imgLocalPath.equals(localPath)) {
                    if(peoPicture != null && imgLocalPath.equals(peoPicture.getPath())){
                        peoUploading = false;
                        peoProgressBar.setVisibility(View.GONE);
                        // Leaves authInfo untouched, so any earlier id (or none) remains in place.
                        // The server message is shown, or a fallback string when it is null or
                        // empty.
                        ToastUtils.showText(message == null || "".equals(message) ? getString(R.string.profile_album_upload_error) : message);
                    }
                }
            }
        });
    }

    /**
     * Same flow as uploadPeoImage, using faceUploading, facePicture and the face views.
     */
    public void uploadFaceImage(boolean editMode, final String localPath){
        faceUploading = true;
        faceProgressBar.setVisibility(View.VISIBLE);
        UploadManager.getInstance().upload(this, localPath, editMode, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String imgLocalPath, String filesKey, String picId) {
                if (imgLocalPath != null && imgLocalPath.equals(localPath)) {
                    if(facePicture != null && imgLocalPath.equals(facePicture.getPath())){
                        faceUploading = false;
                        faceProgressBar.setVisibility(View.GONE);
                        authInfo.setFaceImage(picId);
                        FrescoHelper.setImage(faceImage, FrescoHelper.resolvePath(picId));
                        AppUtils.deleteFile(localPath);
                        faceDeleteIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String imgLocalPath, String message) {
                if (imgLocalPath != null && imgLocalPath.equals(localPath)) {
                    if(facePicture != null && imgLocalPath.equals(facePicture.getPath())){
                        faceUploading = false;
                        faceProgressBar.setVisibility(View.GONE);
                        ToastUtils.showText(message == null || "".equals(message) ? getString(R.string.profile_album_upload_error) : message);
                    }
                }
            }
        });
    }

    /**
     * Sends all six auth fields in one request while the loading view is shown. Network-level
     * errors go to createErrorListener, and onFailure handles failures reported by the server
     * callback.
     */
    public void submitAuth(String realName, String idCard, String idFrontImage, String idBackImage, String peoPic, String facePic) {
        showLoading();
        BossApi.getInstance().updateAuthInfo(this, realName, idCard, idFrontImage, idBackImage, peoPic, facePic, new SimpleResultCallback() {
            @Override
            public void onSuccess(String result) {
                hideLoading(0);
                // On success the page sends the submitted notice, opens the completion page,
                // deletes the local temp files and closes the auth flow, in that order.
                AppUtils.notifyAuthSubmitted(AuthPersonUpdateSecondActivity.this);
                Intent intent = new Intent(AuthPersonUpdateSecondActivity.this, AuthPersonCompleteActivity.class);
                startActivity(intent);

                if (peoPicture != null) {
                    AppUtils.deleteFile(peoPicture.getPath());
                }
                if (facePicture != null) {
                    AppUtils.deleteFile(facePicture.getPath());
                }
                AppUtils.finishAuthFlow(AuthPersonUpdateSecondActivity.this);
            }

            @Override
            public void onFailure(String message) {
                hideLoading(0);
                ToastUtils.showText(message);
            }
        }, createErrorListener());
    }

    /**
     * The confirm dialog is 80% of the display width; for example, 1080 px gives (int) (1080 *
     * 0.8) = 864.
     */
    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View inView = getLayoutInflater().inflate(R.layout.dialog_confirm_auth, null);
        dialog.setContentView(inView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        Button confirmBtn = (Button) inView.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) inView.findViewById(R.id.btn_cancel);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read from authInfo at the moment of the tap, so the ids are those
                // of the latest finished uploads.
                submitAuth(authInfo.getRealName(), authInfo.getIdCard(), authInfo.getPosiImage(),authInfo.getNegaImage(), authInfo.getPeoImage(),authInfo.getFaceImage());
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * When the back key is released, both local temp files are deleted first, and super.onKeyUp
     * handles the event in either branch.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(peoPicture != null){
                AppUtils.deleteFile(peoPicture.getPath());
            }
            if(facePicture != null){
                AppUtils.deleteFile(facePicture.getPath());
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
