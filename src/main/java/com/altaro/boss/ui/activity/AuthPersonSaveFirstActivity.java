/*
 * Runs the first step of a personal authentication form: it collects a real name, a card ID, two
 * card images kept as posi and nega, and agreement to a terms page, then hands the filled AuthInfo
 * to AuthPersonSaveSecondActivity. Each image slot follows the same path: a tap opens
 * showPicChooser, the camera or album result arrives in onActivityResult, the picture is written
 * to a local file and compressed, and uploadPosiImage or uploadNegaImage sends it and stores the
 * returned server path in authInfo. posiPicFile and negaPicFile track each slot's current local
 * file, and the uploading flags block taps and submit while an upload is pending.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.MaterialishProgressBar;

import java.io.InputStream;
import java.util.ArrayList;

public class AuthPersonSaveFirstActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for each slot's camera and album pickers; onActivityResult routes on them, so
     * they must stay distinct from each other and from agreementRequestCode.
     */
    public static int posiCameraCode = 10, posiAlbumCode = 11;

    public static int negaCameraCode = 12, negaAlbumCode = 13;

    EditText etRealName;

    EditText etCardId;

    SimpleDraweeView posiImage;

    SimpleDraweeView posiImageExample;

    SimpleDraweeView negaImage;

    SimpleDraweeView negaImageExample;

    RelativeLayout posiImageLayout;
    RelativeLayout posiImageExampleLayout;
    RelativeLayout negaImageLayout;
    RelativeLayout negaImageExampleLayout;

    ImageView posiMinusView;
    ImageView negaMinusView;

    /**
     * Shown for the duration of each slot's upload and hidden again by the matching callback.
     */
    MaterialishProgressBar posiProgressBar;
    MaterialishProgressBar negaProgressBar;

    CheckBox agreementCheckBox;

    TextView agreementText;

    /**
     * Created empty in initViews; it receives server image paths as uploads succeed, and the name
     * and card ID only once submit passes every check.
     */
    AuthInfo authInfo;

    /**
     * Request code for the agreement page; a result carrying extras ticks the agreement checkbox.
     */
    int agreementRequestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_person_first);
        AppUtils.initActivity(this);
        initViews();
    }

    /**
     * Local file of the posi image being captured or uploaded; it becomes null after the remove
     * icon or a failed capture, and upload callbacks compare against it to drop results for an
     * older file.
     */
    private PicItem posiPicFile = new PicItem();

    private PicItem negaPicFile = new PicItem();

    /**
     * True from the start of an upload until its success or error callback. While set, taps on the image,
     * its remove icon and submit are ignored.
     */
    boolean posiUploading = false;

    /**
     * Same role as posiUploading for the nega slot; it is set in uploadNegaImage and cleared by
     * that upload's callbacks.
     */
    boolean negaUploading = false;


    /**
     * Must run after setContentLayout, since every lookup reads the inflated layout; it also
     * starts authInfo empty, so nothing is prefilled.
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        authInfo = new AuthInfo();

        etRealName = (EditText) findViewById(R.id.et_auth_real_name);
        etCardId = (EditText) findViewById(R.id.et_auth_card_id);

        posiImage = (SimpleDraweeView) findViewById(R.id.sdv_posi_image);
        posiImageExample = (SimpleDraweeView) findViewById(R.id.sdv_posi_image_example);
        negaImage = (SimpleDraweeView) findViewById(R.id.sdv_nega_image);
        negaImageExample = (SimpleDraweeView) findViewById(R.id.sdv_nega_image_example);

        posiImageLayout = (RelativeLayout) findViewById(R.id.rl_posi_image);
        posiImageExampleLayout = (RelativeLayout) findViewById(R.id.rl_posi_image_example);
        negaImageLayout = (RelativeLayout) findViewById(R.id.rl_nega_image);
        negaImageExampleLayout = (RelativeLayout) findViewById(R.id.rl_nega_image_example);

        posiMinusView = (ImageView) findViewById(R.id.iv_minus_pic_posi_image);
        negaMinusView = (ImageView) findViewById(R.id.iv_minus_pic_nega_image);

        posiProgressBar = (MaterialishProgressBar) findViewById(R.id.pb_posi_image);
        negaProgressBar = (MaterialishProgressBar) findViewById(R.id.pb_nega_image);

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_read_agreement);
        agreementText = (TextView) findViewById(R.id.tv_agreement);


        // The box starts unchecked; it becomes checked either by the user or by a result from the
        // agreement page.
        agreementCheckBox.setChecked(false);

        agreementText.setOnClickListener(this);

        // Each image takes half of the screen width minus margins, with a 3:2 aspect ratio
        LinearLayout.LayoutParams poslLayoutParams = (LinearLayout.LayoutParams) posiImageLayout.getLayoutParams();
        // Width is (screen width - 30 dp) / 2; for example, a 1080 px screen where 30 dp is 90 px
        // gives 495 px wide and 495 * 2 / 3 = 330 px high. The same formula is applied below to
        // every container and image view, so all four slots match.
        poslLayoutParams.width = (AppUtils.dipToPx(this, 30.0F) * -1 + AppUtils.getScreenWidth(this))/2;
        poslLayoutParams.height = poslLayoutParams.width * 2/ 3;
        posiImageLayout.setLayoutParams(poslLayoutParams);

        poslLayoutParams = (LinearLayout.LayoutParams) posiImageExampleLayout.getLayoutParams();
        poslLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        poslLayoutParams.height = poslLayoutParams.width * 2/ 3;
        posiImageExampleLayout.setLayoutParams(poslLayoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) posiImage.getLayoutParams();
        relativeLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        relativeLayoutParams.height = relativeLayoutParams.width * 2/ 3;
        posiImage.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) posiImageExample.getLayoutParams();
        relativeLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        relativeLayoutParams.height = relativeLayoutParams.width * 2/ 3;
        posiImageExample.setLayoutParams(relativeLayoutParams);

        LinearLayout.LayoutParams negaLayoutParams = (LinearLayout.LayoutParams) negaImageLayout.getLayoutParams();
        negaLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        negaLayoutParams.height = negaLayoutParams.width * 2/ 3;
        negaImageLayout.setLayoutParams(negaLayoutParams);

        negaLayoutParams = (LinearLayout.LayoutParams) negaImageExampleLayout.getLayoutParams();
        negaLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        negaLayoutParams.height = negaLayoutParams.width * 2/ 3;
        negaImageExampleLayout.setLayoutParams(negaLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) negaImage.getLayoutParams();
        relativeLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        relativeLayoutParams.height = relativeLayoutParams.width * 2/ 3;
        negaImage.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) negaImageExample.getLayoutParams();
        relativeLayoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 30.0F))/2;
        relativeLayoutParams.height = relativeLayoutParams.width * 2/ 3;
        negaImageExample.setLayoutParams(relativeLayoutParams);

        // Remove icons stay hidden until an upload succeeds, and progress bars until one starts.
        posiMinusView.setVisibility(View.GONE);
        negaMinusView.setVisibility(View.GONE);

        posiProgressBar.setVisibility(View.GONE);
        negaProgressBar.setVisibility(View.GONE);


        // Both slots show the same placeholder resource until an upload succeeds; the remove
        // handlers put it back.
        FrescoHelper.setImage(posiImage, "res:/2130837983");
        FrescoHelper.setImage(negaImage, "res:/2130837983");

        // Each example view gets its own resource; tapping it opens the matching example page.
        FrescoHelper.setImage(posiImageExample, "res:/2130837908");
        FrescoHelper.setImage(negaImageExample, "res:/2130837906");


        posiImage.setOnClickListener(this);
        posiImageExample.setOnClickListener(this);
        posiMinusView.setOnClickListener(this);
        negaImage.setOnClickListener(this);
        negaImageExample.setOnClickListener(this);
        negaMinusView.setOnClickListener(this);

    }


    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthPersonSaveFirstActivity";
    }

    @Override
    public void onClick(View v) {
        // Back icon: deletes any local image files still tracked for either slot before closing.
        if (v.getId() == R.id.rl_top_left_icon) {
            if (posiPicFile != null) {
                AppUtils.deleteFile(posiPicFile.getLocalPath());
            }
            if (negaPicFile != null) {
                AppUtils.deleteFile(negaPicFile.getLocalPath());
            }
            this.finish();
        }else if (v.getId() == R.id.sdv_posi_image) {
            // Taps are ignored while an upload runs. With no server path yet, the tap opens the
            // camera/album chooser with this slot's request codes; with one, it opens
            // ImagePreviewActivity with a single-item list holding that path.
            if (!posiUploading) {
                if (authInfo.getPosiImage() == null || authInfo.getPosiImage().equals("")) {
                    showPicChooser(posiCameraCode, posiAlbumCode);
                }else {
                    ArrayList list = new ArrayList();
                    PicItem picItem = new PicItem();
                    picItem.setImageUrl(authInfo.getPosiImage());
                    list.add(picItem);


                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("pic", list);
                    startActivity(intent);
                }
            }
        }else if (v.getId() == R.id.sdv_posi_image_example) {

            // Example pages open whatever the upload state.
            Intent intent = new Intent(this, PosiExampleActivity.class);

            startActivity(intent);
        }else if (v.getId() == R.id.sdv_nega_image) {
            // Same as the posi tap, using negaUploading, the nega server path and the nega request
            // codes.
            if (!negaUploading) {
                if (authInfo.getNegaImage() == null || authInfo.getNegaImage().equals("")) {
                    showPicChooser(negaCameraCode, negaAlbumCode);
                }else {
                    ArrayList list = new ArrayList();
                    PicItem picItem = new PicItem();
                    picItem.setImageUrl(authInfo.getNegaImage());
                    list.add(picItem);


                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("pic", list);
                    startActivity(intent);
                }
            }
        }else if (v.getId() == R.id.sdv_nega_image_example) {
            Intent intent = new Intent(this, NegaExampleActivity.class);

            startActivity(intent);
        }else if (v.getId() == R.id.btn_submit) {
            // Submit does nothing while either upload is pending.
            if (posiUploading || negaUploading) {
                return;
            }

            // Checks run in a fixed order and stop at the first failure: empty name, empty card
            // ID, card ID check, posi image, nega image, agreement. Only when all pass are the
            // trimmed name and ID written into authInfo.
            String realName = etRealName.getText().toString().trim();
            String cardId = etCardId.getText().toString().trim();

            if (realName.length() <= 0) {
                ToastUtils.showResId(R.string.toast_auth_real_name_empty_error);
                return;
            }

            if (cardId.length() <= 0) {
                ToastUtils.showResId(R.string.toast_auth_card_id_empty_error);
                return;
            }

            // checkIdCard returns 0 when the ID passes; 1, 2 and 3 map to format, address and
            // parity error toasts, and any other value gives no message and no progress.
            int resultCode = AppUtils.checkIdCard(cardId);
            if (resultCode == 0) {
                if (authInfo.getPosiImage() == null || authInfo.getPosiImage().equals("")) {
                    ToastUtils.showResId(R.string.toast_no_posi_image_error);
                    return;
                }

                if (authInfo.getNegaImage() == null || authInfo.getNegaImage().equals("")) {
                    ToastUtils.showResId(R.string.toast_no_nega_image_error);
                    return;
                }

                if (!agreementCheckBox.isChecked()){
                    ToastUtils.showResId(R.string.toast_check_auth_person_agreement);
                    return;
                }

                authInfo.setRealName(realName);
                authInfo.setCardId(cardId);

                goToSecondStep();

            }else if (resultCode == 1) {
                ToastUtils.showResId(R.string.toast_auth_card_id_format_error);
            }else if (resultCode == 2) {
                ToastUtils.showResId(R.string.toast_auth_card_id_address_error);
            }else if (resultCode == 3) {
                ToastUtils.showResId(R.string.toast_auth_card_id_parity_error);
            }


        }else if (v.getId() == R.id.iv_minus_pic_posi_image) {
            // Remove icon: restores the placeholder, hides the icon, and clears the server path so
            // submit and the next tap treat the slot as empty. It then deletes and forgets the
            // local file, and it is ignored during an upload.
            if (!posiUploading) {
                FrescoHelper.setImage(posiImage, "res:/2130837983");
                posiMinusView.setVisibility(View.GONE);
                authInfo.setPosiImage(null);
                if (posiPicFile != null) {
                    AppUtils.deleteFile(posiPicFile.getLocalPath());
                    posiPicFile = null;
                }
            }
        }else if (v.getId() == R.id.iv_minus_pic_nega_image) {

            if (!negaUploading) {
                FrescoHelper.setImage(negaImage, "res:/2130837983");
                negaMinusView.setVisibility(View.GONE);
                authInfo.setNegaImage(null);
                if (negaPicFile != null) {
                    AppUtils.deleteFile(negaPicFile.getLocalPath());
                    negaPicFile = null;
                }
            }
        }else if (v.getId() == R.id.tv_agreement) {

            // Opened for a result so that onActivityResult can tick the checkbox when the page
            // returns data with extras.
            Intent intent = new Intent(this, AuthAgreementContentActivity.class);
            intent.putExtra("openurl", ApiConfig.protocolUrl);
            intent.putExtra("title", getString(R.string.boss_auth_person_agreement));
            intent.putExtra("needreturn", true);
            startActivityForResult(intent, agreementRequestCode);
        }
    }

    /**
     * Shows a bottom-anchored dialog as wide as the display, offering camera or album. The two
     * request codes pass through unchanged, so one dialog serves both slots; each button starts
     * its action and then dismisses the dialog.
     */
    public void showPicChooser(final int cameraCode, final int albumCode) {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(params);
        window.setAttributes(params);
        Button btnCamera = (Button) view.findViewById(R.id.btn_camera);
        Button btnAlbum = (Button) view.findViewById(R.id.btn_album);
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto(cameraCode);
                dialog.dismiss();
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickFromAlbum(albumCode);
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    /**
     * Creates the destination file and records it in the slot field before launching the camera,
     * because onActivityResult later reads that field to find the photo. A code other than the two
     * camera codes still launches the camera but records nothing.
     */
    public void takePhoto(int requestCode) {

        PicItem picFile = new PicItem();


        picFile.setLocalPath(AppUtils.createImageFile(this).getPath());
        if (requestCode == posiCameraCode) {
            posiPicFile = picFile;
        }else if (requestCode == negaCameraCode) {
            negaPicFile = picFile;
        }

        AppUtils.startCamera(this, picFile.getLocalPath(), requestCode);
    }

    /**
     * Unlike takePhoto, no file is created here; the album result arrives as a URI and is copied
     * to a file in onActivityResult.
     */
    public void pickFromAlbum(int requestCode) {

        AppUtils.startAlbum(this, requestCode);
    }

    /**
     * Results are routed only by requestCode; success is judged from the returned data for the
     * album and from whether the photo file exists for the camera.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Album result: the picked URI's content is copied into a new image file, and the stream
        // is closed in finally even if the copy throws. Any exception clears posiPicFile and shows
        // the failure toast.
        if (requestCode == posiAlbumCode) {
            if (data != null) {
                Uri imageUri = data.getData();
                try {
                    final InputStream inputStream = this.getContentResolver().openInputStream(imageUri);

                    String fileName;
                    try {
                        fileName = AppUtils.createImageFile(this).getPath();
                        AppUtils.copyStreamToFile(inputStream, fileName);
                    } finally {
                        inputStream.close();
                    }

                    PicItem picItem = new PicItem();
                    picItem.setLocalPath(fileName);

                    posiPicFile = picItem;

                    // Compressed in place: source and destination are the same path, at quality
                    // 100.
                    AppUtils.compressImage(picItem.getLocalPath(), picItem.getLocalPath(), 100);


                    // The upload starts 300 ms later on the view's queue; the runnable reads
                    // posiPicFile when it runs, not when it is posted.
                    posiImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPosiImage(false, posiPicFile.getLocalPath());
                        }
                    }, 300);
                } catch (Exception e) {
                    posiPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }

            }
        }else if (requestCode == posiCameraCode) {

            // Camera result: takePhoto already chose the file, so an existing file means a photo
            // was saved; otherwise the slot is cleared and the failure toast shown.
            try {
                if (AppUtils.fileExists(posiPicFile.getLocalPath())) {
                    AppUtils.compressImage(posiPicFile.getLocalPath(), posiPicFile.getLocalPath(), 100);
                    posiImage.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            uploadPosiImage(false, posiPicFile.getLocalPath());
                        }
                    }, 300L);
                } else {

                    posiPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                posiPicFile = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }

        }else if (requestCode == negaAlbumCode) {
            // Same flow as the posi album branch, for the nega slot.
            if (data != null) {
                Uri imageUri = data.getData();
                try {
                    final InputStream inputStream = this.getContentResolver().openInputStream(imageUri);

                    String fileName;
                    try {
                        fileName = AppUtils.createImageFile(this).getPath();
                        AppUtils.copyStreamToFile(inputStream, fileName);
                    } finally {
                        inputStream.close();
                    }

                    PicItem picItem = new PicItem();
                    picItem.setLocalPath(fileName);

                    negaPicFile = picItem;

                    AppUtils.compressImage(picItem.getLocalPath(), picItem.getLocalPath(), 100);


                    negaImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadNegaImage(false, negaPicFile.getLocalPath());
                        }
                    }, 300);
                } catch (Exception e) {
                    negaPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }

            }
        }else if (requestCode == negaCameraCode) {

            // Same flow as the posi camera branch, for the nega slot.
            try {
                if (AppUtils.fileExists(negaPicFile.getLocalPath())) {
                    AppUtils.compressImage(negaPicFile.getLocalPath(), negaPicFile.getLocalPath(), 100);
                    negaImage.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            uploadNegaImage(false, negaPicFile.getLocalPath());
                        }
                    }, 300L);
                } else {

                    negaPicFile = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                negaPicFile = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }

        }else if (requestCode == agreementRequestCode) {
            // Any returned intent with extras ticks the checkbox; the contents of the extras are
            // not read.
            if (data != null && data.getExtras() != null) {
                agreementCheckBox.setChecked(true);
            }
        }
    }

    /**
     * isCamera is forwarded to UploadManager; every call in this class passes false.
     */
    public void uploadPosiImage(boolean isCamera, final String file) {

        // Set before the upload starts, so taps and submit stay blocked until onSuccess or onError
        // clears it.
        posiUploading = true;
        posiProgressBar.setVisibility(View.VISIBLE);
        UploadManager.getInstance().upload(this, file, isCamera, new UploadManager.UploadListener() {

            // Errors for a file that is no longer the current posiPicFile are dropped, leaving the
            // flag and progress bar as they are.
            @Override
            public void onError(String localPath, String message) {
                if (posiPicFile != null && file.equals(posiPicFile.getLocalPath())) {
                    posiUploading = false;
                    posiProgressBar.setVisibility(View.GONE);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }

            @Override
            public void onSuccess(String localPath, String message,
                                  String serverPath) {
                // Ignore results for a file that has since been replaced or removed
                if (localPath != null && localPath.equals(file) && posiPicFile != null && localPath.equals(posiPicFile.getLocalPath())) {

                    posiUploading = false;
                    posiProgressBar.setVisibility(View.GONE);
                    // The server path is what submit and the preview tap check; once it is stored,
                    // the local file is deleted and the remove icon appears.
                    authInfo.setPosiImage(serverPath);
                    FrescoHelper.setImage(posiImage, FrescoHelper.resolvePath(serverPath));
                    AppUtils.deleteFile(file);
                    posiMinusView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Mirror of uploadPosiImage for the nega slot, using negaUploading, negaProgressBar and
     * negaPicFile.
     */
    public void uploadNegaImage(boolean isCamera, final String file) {

        negaUploading = true;
        negaProgressBar.setVisibility(View.VISIBLE);
        UploadManager.getInstance().upload(this, file, isCamera, new UploadManager.UploadListener() {

            @Override
            public void onError(String localPath, String message) {
                if (negaPicFile != null && file.equals(negaPicFile.getLocalPath())) {
                    negaUploading = false;
                    negaProgressBar.setVisibility(View.GONE);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }

            @Override
            public void onSuccess(String localPath, String message,
                                  String serverPath) {
                // Ignore results for a file that has since been replaced or removed
                if (localPath != null && localPath.equals(file) && negaPicFile != null && localPath.equals(negaPicFile.getLocalPath())) {

                    negaUploading = false;
                    negaProgressBar.setVisibility(View.GONE);
                    authInfo.setNegaImage(serverPath);
                    FrescoHelper.setImage(negaImage, FrescoHelper.resolvePath(serverPath));
                    AppUtils.deleteFile(file);
                    negaMinusView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Local files are deleted before leaving, while authInfo, which holds only server paths and
     * text, is passed on under the key "info"; this activity is not finished here.
     */
    public void goToSecondStep() {

        if (posiPicFile != null) {
            AppUtils.deleteFile(posiPicFile.getLocalPath());
        }
        if (negaPicFile != null) {
            AppUtils.deleteFile(negaPicFile.getLocalPath());
        }

        Intent intent = new Intent(this, AuthPersonSaveSecondActivity.class);
        intent.putExtra("info", authInfo);
        startActivity(intent);
    }

    /**
     * Back press finishes the page; the local-file cleanup for the back key happens in onKeyUp.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key: deletes the tracked local files for both slots, as the back icon does, then
        // passes the event on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (posiPicFile != null) {
                AppUtils.deleteFile(posiPicFile.getLocalPath());
            }
            if (negaPicFile != null) {
                AppUtils.deleteFile(negaPicFile.getLocalPath());
            }
        }


        return super.onKeyUp(keyCode, event);
    }
}
