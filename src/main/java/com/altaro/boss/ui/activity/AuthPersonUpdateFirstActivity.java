/*
 * Lets the user edit an existing authentication record passed in as the "info" extra. The real
 * name and card ID fields are prefilled, and the posi and nega images can be previewed, replaced
 * by a camera shot or album pick, or removed. A new picture is copied to a local file, compressed
 * and uploaded through UploadManager, and the returned server path is written into the shared
 * authInfo, which is what submit checks. The posiUploading and negaUploading flags block taps,
 * removal and submit while a transfer runs. Submit validates everything before handing authInfo to
 * AuthPersonUpdateSecondActivity, and local image files are deleted when leaving the page.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

/**
 * 修改认证之第一步页面
 */
public class AuthPersonUpdateFirstActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes handed to AppUtils.openCamera or openAlbum and matched again in
     * onActivityResult and startCamera, so all four must stay distinct from each other and from
     * agreementRequest.
     */
    public static int posiCameraRequest = 10;
    public static int posiAlbumRequest = 11;
    public static int negaCameraRequest = 12;
    public static int negaAlbumRequest = 13;
    EditText realNameInput;
    EditText cardIdInput;
    SimpleDraweeView posiImage;
    SimpleDraweeView posiImageExample;
    SimpleDraweeView negaImage;
    SimpleDraweeView negaImageExample;
    RelativeLayout posiImageLayout;
    RelativeLayout posiExampleLayout;
    RelativeLayout negaImageLayout;
    RelativeLayout negaExampleLayout;
    ImageView posiRemoveButton;
    ImageView negaRemoveButton;
    MaterialishProgressBar posiProgress;
    MaterialishProgressBar negaProgress;
    CheckBox agreementCheck;
    TextView agreementText;

    /**
     * Record being edited: read from the intent in loadAuthInfo, then updated in place (image
     * server paths on upload, name and card ID on submit) before being forwarded to the second
     * step.
     */
    AuthInfo authInfo;
    /**
     * Request code for the agreement page; a result for it only ticks the checkbox.
     */
    int agreementRequest = 1001;

    /**
     * Local image files for each side. They start as empty items, are replaced when a capture or
     * pick begins, and become null when the image is removed or loading fails. Upload callbacks
     * compare against these paths to drop results for files that are no longer current.
     */
    private PicItem posiPic = new PicItem();
    private PicItem negaPic = new PicItem();
    /**
     * True from the start of an upload until its matching success or error callback.
     */
    boolean posiUploading = false;
    boolean negaUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_person_first);

        // Must run after setContentLayout, because bindViews looks up views in that layout.
        loadAuthInfo();

    }

    private void loadAuthInfo() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras are treated the same as a missing "info" entry.
        authInfo = bundle != null ? (AuthInfo) bundle.getSerializable("info") : null;

        if (authInfo != null) {
            bindViews();
        } else {
            // Without a record nothing is bound or wired, so the page closes right away.
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void bindViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        this.realNameInput = (EditText) findViewById(R.id.et_auth_real_name);
        this.cardIdInput = (EditText) findViewById(R.id.et_auth_card_id);
        this.posiImage = (SimpleDraweeView) findViewById(R.id.sdv_posi_image);
        this.posiImageExample = (SimpleDraweeView) findViewById(R.id.sdv_posi_image_example);
        this.negaImage = (SimpleDraweeView) findViewById(R.id.sdv_nega_image);
        this.negaImageExample = (SimpleDraweeView) findViewById(R.id.sdv_nega_image_example);
        this.posiImageLayout = (RelativeLayout) findViewById(R.id.rl_posi_image);
        this.posiExampleLayout = (RelativeLayout) findViewById(R.id.rl_posi_image_example);
        this.negaImageLayout = (RelativeLayout) findViewById(R.id.rl_nega_image);
        this.negaExampleLayout = (RelativeLayout) findViewById(R.id.rl_nega_image_example);
        this.posiRemoveButton = (ImageView) findViewById(R.id.iv_minus_pic_posi_image);
        this.negaRemoveButton = (ImageView) findViewById(R.id.iv_minus_pic_nega_image);
        this.posiProgress = (MaterialishProgressBar) findViewById(R.id.pb_posi_image);
        this.negaProgress = (MaterialishProgressBar) findViewById(R.id.pb_nega_image);
        this.agreementCheck = (CheckBox) findViewById(R.id.cb_read_agreement);
        this.agreementText = (TextView) findViewById(R.id.tv_agreement);

        // Starts unchecked on every launch; onActivityResult ticks it when the agreement page
        // returns data.
        this.agreementCheck.setChecked(false);
        agreementText.setOnClickListener(this);

        this.cardIdInput.setText(authInfo.getCardId());
        this.realNameInput.setText(authInfo.getRealName());
        // Puts the caret after the prefilled name; this assumes getRealName() is not null.
        realNameInput.setSelection(authInfo.getRealName().length());

        // All eight containers and images get the same size: half the screen width after
        // subtracting 30dp, at a 3:2 width-to-height ratio. For example, a 1080px screen where
        // dip2px(30) gives 90 yields (1080 - 90) / 2 = 495px wide and 495 * 2 / 3 = 330px high.
        // The casts must match each view's parent: the layouts sit in a LinearLayout and the
        // images in a RelativeLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) posiImageLayout.getLayoutParams();
        layoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams.height = layoutParams.width * 2 / 3;
        this.posiImageLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams0 =
                (LinearLayout.LayoutParams) this.posiExampleLayout.getLayoutParams();
        layoutParams0.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams0.height = layoutParams0.width * 2 / 3;
        this.posiExampleLayout.setLayoutParams(layoutParams0);

        RelativeLayout.LayoutParams layoutParams2 =
                (RelativeLayout.LayoutParams) this.posiImage.getLayoutParams();
        layoutParams2.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams2.height = layoutParams2.width * 2 / 3;
        this.posiImage.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 =
                (RelativeLayout.LayoutParams) this.posiImageExample.getLayoutParams();
        layoutParams3.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams3.height = layoutParams3.width * 2 / 3;
        this.posiImageExample.setLayoutParams(layoutParams3);

        LinearLayout.LayoutParams layoutParams4 =
                (LinearLayout.LayoutParams) this.negaImageLayout.getLayoutParams();
        layoutParams4.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams4.height = layoutParams4.width * 2 / 3;
        this.negaImageLayout.setLayoutParams(layoutParams4);

        LinearLayout.LayoutParams layoutParams5 =
                (LinearLayout.LayoutParams) this.negaExampleLayout.getLayoutParams();
        layoutParams5.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams5.height = layoutParams5.width * 2 / 3;
        this.negaExampleLayout.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 =
                (RelativeLayout.LayoutParams) this.negaImage.getLayoutParams();
        layoutParams6.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams6.height = layoutParams6.width * 2 / 3;
        this.negaImage.setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 =
                (RelativeLayout.LayoutParams) this.negaImageExample.getLayoutParams();
        layoutParams7.width = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 30)) / 2;
        layoutParams7.height = layoutParams7.width * 2 / 3;
        this.negaImageExample.setLayoutParams(layoutParams7);

        // A non-empty server path means an image is already on file, so it is shown and the remove
        // button offered; otherwise a placeholder drawable is shown and removal is hidden.
        if (this.authInfo.getPosiImage() != null && !this.authInfo.getPosiImage().equals("")) {
            FrescoHelper.setImage(this.posiImage, FrescoHelper.resolvePath(authInfo.getPosiImage()));
            this.posiRemoveButton.setVisibility(View.VISIBLE);
        } else {
            FrescoHelper.setImage(this.posiImage, "res:/2130837983");
            this.posiRemoveButton.setVisibility(View.GONE);
        }

        if (this.authInfo.getNegaImage() != null && !this.authInfo.getNegaImage().equals("")) {
            FrescoHelper.setImage(this.negaImage, FrescoHelper.resolvePath(authInfo.getNegaImage()));
            this.negaRemoveButton.setVisibility(View.VISIBLE);
        } else {
            FrescoHelper.setImage(this.negaImage, "res:/2130837983");
            this.negaRemoveButton.setVisibility(View.GONE);
        }

        // The example images are fixed local resources and never change.
        FrescoHelper.setImage(this.posiImageExample, "res:/2130837908");
        FrescoHelper.setImage(this.negaImageExample, "res:/2130837906");

        // Progress bars stay hidden until an upload starts.
        this.posiProgress.setVisibility(View.GONE);
        this.negaProgress.setVisibility(View.GONE);

        this.posiImage.setOnClickListener(this);
        this.posiImageExample.setOnClickListener(this);
        this.posiRemoveButton.setOnClickListener(this);
        this.negaImage.setOnClickListener(this);
        this.negaImageExample.setOnClickListener(this);
        this.negaRemoveButton.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthPersonUpdateFirstActivity";
    }

    @Override
    public void onClick(View v) {
        // Top-left icon: delete any local image files, then close. The null checks matter because
        // removal or a failed load sets these fields to null.
        if (v.getId() == R.id.rl_top_left_icon) {
            if (posiPic != null) {
                AppUtils.deleteFile(posiPic.getPath());
            }

            if (negaPic != null) {
                AppUtils.deleteFile(negaPic.getPath());
            }

            finish();
        } else if (v.getId() == R.id.sdv_posi_image) {
            // Ignored while this side is uploading.
            if (posiUploading) return;

            // An image already on file opens a one-item preview built from its server path;
            // otherwise the user picks a new one, with this side's request codes.
            if (authInfo.getPosiImage() != null && !authInfo.getPosiImage().equals("")) {
                ArrayList<PicItem> pics = new ArrayList<>();
                PicItem p = new PicItem();
                p.setUrl(authInfo.getPosiImage());
                pics.add(p);

                Intent i = new Intent(this, ImagePreviewActivity.class);
                i.putExtra("pic", pics);
                this.startActivity(i);
            } else {
                showPickDialog(posiCameraRequest, posiAlbumRequest);
            }
        } else if (v.getId() == R.id.sdv_posi_image_example) {
            this.startActivity(new Intent(this, PosiExampleActivity.class));
        } else if (v.getId() == R.id.sdv_nega_image) {
            if (negaUploading) return;

            if (authInfo.getNegaImage() != null && !authInfo.getNegaImage().equals("")) {
                ArrayList<PicItem> pics = new ArrayList<>();
                PicItem p = new PicItem();
                p.setUrl(authInfo.getNegaImage());
                pics.add(p);

                Intent i = new Intent(this, ImagePreviewActivity.class);
                i.putExtra("pic", pics);
                this.startActivity(i);
            } else {
                showPickDialog(negaCameraRequest, negaAlbumRequest);
            }
        } else if (v.getId() == R.id.sdv_nega_image_example) {
            this.startActivity(new Intent(this, NegaExampleActivity.class));
        } else if (v.getId() == R.id.btn_submit) {
            // Submit is ignored while either upload runs, so authInfo is never forwarded while a
            // path is still pending.
            if (posiUploading || negaUploading) return;

            String realName = this.realNameInput.getText().toString().trim();
            String cardId = this.cardIdInput.getText().toString().trim();

            // Checks run in order: name, card ID, the card ID check, the posi image, the nega
            // image, then the agreement. The first failure shows its toast and stops. For example,
            // a name of only spaces trims to empty and shows the empty-name toast.
            if (realName.length() > 0) {
                if (cardId.length() > 0) {
                    // 0 means the card ID passed; 1, 2 and 3 pick the format, address and parity
                    // error toasts, and any other value shows nothing.
                    int conStatus = AppUtils.checkIdCard(cardId);
                    if (conStatus == 0) {
                        if (authInfo.getPosiImage() == null || authInfo.getPosiImage().equals("")) {
                            ToastUtils.showResId(R.string.toast_no_posi_image_error);
                        } else if (authInfo.getNegaImage() == null || authInfo.getNegaImage().equals("")) {
                            ToastUtils.showResId(R.string.toast_no_nega_image_error);
                        } else {
                            if (this.agreementCheck.isChecked()) {
                                // The trimmed values are written back only after every check has
                                // passed, so a rejected submit leaves authInfo's name and card ID
                                // unchanged.
                                authInfo.setRealName(realName);
                                authInfo.setCardId(cardId);
                                goNextStep();
                            } else {
                                ToastUtils.showResId(R.string.toast_check_auth_person_agreement);
                            }
                        }
                    } else if (conStatus == 1) {
                        ToastUtils.showResId(R.string.toast_auth_card_id_format_error);
                    } else if (conStatus == 2) {
                        ToastUtils.showResId(R.string.toast_auth_card_id_address_error);
                    } else if (conStatus == 3) {
                        ToastUtils.showResId(R.string.toast_auth_card_id_parity_error);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_auth_card_id_empty_error);
                }
            } else {
                ToastUtils.showResId(R.string.toast_auth_real_name_empty_error);
            }
        } else if (v.getId() == R.id.iv_minus_pic_posi_image) {
            // Removal shows the placeholder and clears the server path, so submit will report the
            // missing image. It also deletes the local file and nulls posiPic, so any later
            // callback for that file fails the path match.
            if (posiUploading) return;

            FrescoHelper.setImage(posiImage, "res:/2130837983");
            this.posiRemoveButton.setVisibility(View.GONE);
            authInfo.setPosiImage(null);
            if (posiPic != null) {
                AppUtils.deleteFile(posiPic.getPath());
                posiPic = null;
            }
        } else if (v.getId() == R.id.iv_minus_pic_nega_image) {
            if (negaUploading) return;

            // Same removal steps for the nega side.
            FrescoHelper.setImage(negaImage, "res:/2130837983");
            this.negaRemoveButton.setVisibility(View.GONE);
            authInfo.setNegaImage(null);
            if (negaPic != null) {
                AppUtils.deleteFile(negaPic.getPath());
                negaPic = null;
            }
        } else if (v.getId() == R.id.tv_agreement) {
            // Opens the agreement page for a result; it receives the protocol URL, a title and a
            // flag asking it to return.
            Intent intent = new Intent(this, AuthAgreementContentActivity.class);
            intent.putExtra("openurl", ApiConfig.protocolUrl);
            intent.putExtra("title", getString(R.string.boss_auth_person_agreement));
            intent.putExtra("needreturn", true);
            startActivityForResult(intent, agreementRequest);
        }
    }

    /**
     * Shows a bottom-anchored, full-width choice dialog. Each button starts its flow with the
     * request code of the side that was tapped, then dismisses the dialog.
     */
    public void showPickDialog(final int cameraRequest, final int albumRequest) {
        final Dialog dlg = new Dialog(this, R.style.MainDialog);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_upload_pic, null);
        dlg.setContentView(layout);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);

        // Stretches the dialog to the full display width; the attributes are applied through both
        // onWindowAttributesChanged and setAttributes.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        dlg.setCanceledOnTouchOutside(true);
        dlg.onWindowAttributesChanged(lp);
        window.setAttributes(lp);

        Button takePhoto = (Button) layout.findViewById(R.id.btn_camera);
        Button selectPhoto = (Button) layout.findViewById(R.id.btn_album);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera(cameraRequest);
                dlg.dismiss();
            }
        });

        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlbum(albumRequest);
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * The target file is created and stored in posiPic or negaPic before the camera opens, because
     * the camera branch of onActivityResult reads the path from that field rather than from the
     * result intent. A code matching neither side leaves both fields unchanged.
     */
    public void startCamera(int cameraRequest) {
        PicItem p = new PicItem();
        p.setPath(AppUtils.createImageFile(this).getPath());

        if (cameraRequest == posiCameraRequest) {
            posiPic = p;
        } else if (cameraRequest == negaCameraRequest) {
            negaPic = p;
        }

        AppUtils.openCamera(this, p.getPath(), cameraRequest);
    }

    /**
     * Unlike the camera flow, no local file exists yet; it is created when the result arrives.
     */
    public void startAlbum(int albumRequest) {
        AppUtils.openAlbum(this, albumRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Album flow: copy the picked content into a new local file, closing the stream in finally
        // even when the copy fails. Then make that file posiPic, compress it in place, and start
        // the upload after a delay. Any exception clears posiPic and shows the failure toast; a
        // null intent does nothing.
        if (requestCode == posiAlbumRequest) {
            if (data != null) {
                Uri currImageURI = data.getData();

                try {
                    InputStream is = this.getContentResolver().openInputStream(currImageURI);

                    String targetPath;
                    try {
                        targetPath = AppUtils.createImageFile(this).getPath();
                        AppUtils.saveStreamToFile(is, targetPath);
                    } finally {
                        is.close();
                    }

                    PicItem p = new PicItem();
                    p.setPath(targetPath);
                    posiPic = p;

                    AppUtils.compressImage(p.getPath(), p.getPath(), 100);

                    // The runnable reads posiPic when it runs, 300ms later, not when it is posted,
                    // so the upload uses whichever file is current then.
                    this.posiImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPosiImage(false, posiPic.getPath());
                        }
                    }, 300);

                } catch (Exception e) {
                    posiPic = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == posiCameraRequest) {
            // Camera flow: the camera was told to write to posiPic's path, so a missing file means
            // no picture was stored. In that case posiPic is cleared and the failure toast shown.
            try {
                if (AppUtils.fileExists(this.posiPic.getPath())) {
                    AppUtils.compressImage(this.posiPic.getPath(), posiPic.getPath(), 100);

                    this.posiImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPosiImage(false, posiPic.getPath());
                        }
                    }, 300);
                } else {
                    posiPic = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                posiPic = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == negaAlbumRequest) {
            // Same album steps as the posi branch, storing the copy in negaPic and uploading it to
            // the nega side.
            if (data != null) {
                Uri currImageURI = data.getData();

                try {
                    InputStream is = this.getContentResolver().openInputStream(currImageURI);

                    String targetPath;
                    try {
                        targetPath = AppUtils.createImageFile(this).getPath();
                        AppUtils.saveStreamToFile(is, targetPath);
                    } finally {
                        is.close();
                    }


                    PicItem p = new PicItem();
                    p.setPath(targetPath);
                    negaPic = p;

                    AppUtils.compressImage(p.getPath(), p.getPath(), 100);

                    this.negaImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadNegaImage(false, negaPic.getPath());
                        }
                    }, 300);
                } catch (Exception e) {
                    negaPic = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == negaCameraRequest) {
            // Same camera steps as the posi branch, using the path stored in negaPic by
            // startCamera.
            try {
                if (AppUtils.fileExists(this.negaPic.getPath())) {
                    AppUtils.compressImage(this.negaPic.getPath(), negaPic.getPath(), 100);

                    this.negaImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadNegaImage(false, negaPic.getPath());
                        }
                    }, 300);
                } else {
                    negaPic = null;
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                negaPic = null;
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == agreementRequest) {
            // The checkbox is ticked whenever the agreement page returns an intent that carries
            // extras.
            if (data != null && data.getExtras() != null) {
                this.agreementCheck.setChecked(true);
            }
        }
    }

    /**
     * Uploads a local posi file, passing toWaterMark to UploadManager. On a matching success it
     * stores the returned server path in authInfo, shows that image and deletes the local file.
     */
    public void uploadPosiImage(boolean toWaterMark, final String filePath) {
        // Set before the upload starts. Tapping the image, removing it and submitting are all
        // ignored while this is true, and only a matching onSuccess or onError clears it.
        posiUploading = true;
        this.posiProgress.setVisibility(View.VISIBLE);

        UploadManager.getInstance().upload(this, filePath, toWaterMark, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String path, String fileName, String filePath2) {
                // A success is accepted only when the reported path equals both the file this call
                // uploaded and the current posiPic path. A result for a file that was replaced or
                // removed since is dropped.
                if (path != null && path.equals(filePath) && posiPic != null && path.equals(posiPic.getPath())) {
                    posiUploading = false;
                    posiProgress.setVisibility(View.GONE);
                    // filePath2 is the server path; once stored here, the submit check for the
                    // posi image passes.
                    authInfo.setPosiImage(filePath2);
                    FrescoHelper.setImage(posiImage, FrescoHelper.resolvePath(filePath2));

                    // The local copy is no longer needed once the server holds it.
                    AppUtils.deleteFile(filePath);

                    posiRemoveButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String fileName, String errorInfo) {
                // Only the current file's error ends the busy state. authInfo keeps its previous
                // path, and no toast is shown.
                if (posiPic != null && filePath.equals(posiPic.getPath())) {
                    posiUploading = false;
                    posiProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Mirrors uploadPosiImage for the back side. It sets negaUploading until the matching success
     * or error, and on success
     * then stores the server path in authInfo and deletes the local file.
     */
    public void uploadNegaImage(boolean toWaterMark, final String filePath) {
        // Set before the upload starts, so taps, removal and submit for this side are ignored
        // until a matching callback clears it.
        negaUploading = true;
        this.negaProgress.setVisibility(View.VISIBLE);

        UploadManager.getInstance().upload(this, filePath, toWaterMark, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String path, String fileName, String filePath2) {
                // Same double path match as the posi side, so stale results for replaced or
                // removed files are ignored.
                if (path != null && path.equals(filePath) && negaPic != null && path.equals(negaPic.getPath())) {
                    negaUploading = false;
                    negaProgress.setVisibility(View.GONE);
                    authInfo.setNegaImage(filePath2);
                    FrescoHelper.setImage(negaImage, FrescoHelper.resolvePath(filePath2));

                    AppUtils.deleteFile(filePath);

                    negaRemoveButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String fileName, String errorInfo) {
                // As on the posi side, only the current file's error ends the busy state, and
                // authInfo keeps its previous path.
                if (negaPic != null && filePath.equals(negaPic.getPath())) {
                    negaUploading = false;
                    negaProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Deletes the local image files before moving on; by now both sides hold server paths in
     * authInfo. The record goes out under the same "info" key loadAuthInfo reads. This page is not
     * finished, so going back returns here.
     */
    public void goNextStep() {
        if (posiPic != null) {
            AppUtils.deleteFile(posiPic.getPath());
        }

        if (negaPic != null) {
            AppUtils.deleteFile(negaPic.getPath());
        }

        Intent intent = new Intent(this, AuthPersonUpdateSecondActivity.class);
        intent.putExtra("info", authInfo);
        this.startActivity(intent);
    }

    /**
     * finish() follows the base handling; file cleanup for the back key happens in onKeyUp.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the back key, local image files are deleted before super.onKeyUp, where the Activity
        // base class handles back navigation. Other keys go straight to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (posiPic != null) {
                    AppUtils.deleteFile(posiPic.getPath());
                }

                if (negaPic != null) {
                    AppUtils.deleteFile(negaPic.getPath());
                }

                return super.onKeyUp(keyCode, event);
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
