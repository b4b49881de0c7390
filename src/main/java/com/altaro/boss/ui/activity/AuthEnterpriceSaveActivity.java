/*
 * Collects an enterprise verification request made of a legal person name, a full company name and
 * a licence photo that must be uploaded before it can be submitted. The photo comes from the
 * camera or the album through a bottom pick dialog; onActivityResult puts it in a temp file
 * recorded in picturePath, compresses it in place and, 300 ms later, passes that path to
 * uploadLicenceImage, which stores the returned remote URL in licenceInfo. Two pieces of state are
 * shared across the handlers: uploading blocks image taps, photo removal and submit while a
 * transfer runs, and picturePath names the local temp file that back, removal and a successful
 * submit delete. Submit checks the fields in order, requires the agreement box and asks for
 * confirmation before calling the server.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.callback.ListCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.MaterialishProgressBar;

import java.io.InputStream;
import java.util.ArrayList;

public class AuthEnterpriceSaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched against the incoming code in onActivityResult; cameraRequestCode also decides in
     * openCamera whether the new temp file is recorded in picturePath.
     */
    public static int cameraRequestCode = 10;
    public static int albumRequestCode = 11;
    /**
     * The agreement screen is started for a result with this code; a returned intent carrying
     * extras ticks the agreement box.
     */
    int agreementRequestCode = 1001;

    EditText legalPersonNameEdit;
    EditText fullNameEdit;
    SimpleDraweeView licenceImage;
    SimpleDraweeView licenceImageExample;

    RelativeLayout licenceImageLayout;
    RelativeLayout licenceImageExampleLayout;

    ImageView minusPicView;
    MaterialishProgressBar licenceProgressBar;

    AuthInfo licenceInfo;
    /**
     * Local temp file of the current photo. Removal or a failed pick can set it to null, so every
     * delete is guarded by a null check. The upload callback also compares its path against this
     * field to ignore results for a photo that has since been replaced.
     */
    private PicItem picturePath = new PicItem();

    CheckBox agreementCheckBox;
    TextView agreementText;

    /**
     * Set when an upload starts and cleared only by the matching upload callback.
     */
    boolean uploading = false;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentLayout (R.layout.activity_auth_enterprice);
        AppUtils.addActivity (this);
        initViews ();
    }

    private void initViews ()
    {
        findViewById (R.id.rl_top_left_icon).setOnClickListener (this);
        findViewById (R.id.btn_submit).setOnClickListener (this);

        // Holds the remote URL once an upload succeeds; a null or empty licence image here means
        // no photo is attached yet, which both the image tap and the submit check rely on.
        licenceInfo = new AuthInfo ();
        legalPersonNameEdit = (EditText) findViewById (R.id.et_auth_legal_person_name);
        fullNameEdit = (EditText) findViewById (R.id.et_auth_enterprice_full_name);
        licenceImage = (SimpleDraweeView) findViewById (R.id.sdv_licence_image);
        licenceImageExample = (SimpleDraweeView) findViewById (R.id.sdv_licence_image_example);
        licenceImageLayout = (RelativeLayout) findViewById (R.id.rl_licence_image);
        licenceImageExampleLayout = (RelativeLayout) findViewById (R.id.rl_licence_image_example);
        minusPicView = (ImageView) findViewById (R.id.iv_minus_pic_licence_image);
        licenceProgressBar = (MaterialishProgressBar) findViewById (R.id.pb_licence_image);

        agreementCheckBox = (CheckBox) findViewById (R.id.cb_read_agreement);
        agreementText = (TextView) findViewById (R.id.tv_agreement);
        agreementCheckBox.setChecked (false);
        agreementText.setOnClickListener (this);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) licenceImageLayout.getLayoutParams ();
        // Half of the screen width left after 30dp, with a 3:2 box; e.g. a 1080 px screen at
        // density 3 gives (1080 - 90) / 2 = 495 px wide and 495 * 2 / 3 = 330 px high, using
        // integer division.
        param.width = (AppUtils.getScreenWidth (this) - AppUtils.dip2px (this, 30.0F)) / 2;
        param.height = param.width * 2 / 3;
        licenceImageLayout.setLayoutParams (param);

        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) licenceImageExampleLayout.getLayoutParams ();
        param1.width = (AppUtils.getScreenWidth (this) - AppUtils.dip2px (this, 30.0F)) / 2;
        param1.height = param1.width * 2 / 3;
        licenceImageExampleLayout.setLayoutParams (param1);

        // The image views get the same size as their containers so the picture fills the tile.
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) licenceImage
                .getLayoutParams ();
        param2.width = (AppUtils.getScreenWidth (this) - AppUtils.dip2px (this, 30.0F)) / 2;
        param2.height = param2.width * 2 / 3;
        licenceImage.setLayoutParams (param2);

        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) licenceImageExample
                .getLayoutParams ();
        param3.width = (AppUtils.getScreenWidth (this) - AppUtils.dip2px (this, 30.0F)) / 2;
        param3.height = param3.width * 2 / 3;
        licenceImageExample.setLayoutParams (param3);

        // The remove icon appears only after an upload succeeds, and the progress bar only while
        // one runs.
        minusPicView.setVisibility (View.GONE);
        licenceProgressBar.setVisibility (View.GONE);

        // Placeholder for the licence tile; the remove handler sets the same resource again to
        // reset the tile.
        FrescoHelper.setImage (licenceImage, "res:/2130837983");
        FrescoHelper.setImage (licenceImageExample, "res:/2130837905");
        licenceImage.setOnClickListener (this);
        licenceImageExample.setOnClickListener (this);
        minusPicView.setOnClickListener (this);
    }

    @Override
    public void onRefresh ()
    {

    }

    @Override
    protected void handleMessage (Message msg)
    {

    }

    @Override
    protected String getPageName ()
    {
        return "AuthEnterpriceSaveActivity";
    }

    @Override
    public void onClick (View v)
    {
        // Deletes the temp photo before leaving so an abandoned pick leaves no file behind.
        if (v.getId () == R.id.rl_top_left_icon)
        {
            if (picturePath != null)
            {
                AppUtils.deleteFile (picturePath.getPath ());
            }
            finish ();
        }
        else if (v.getId () == R.id.sdv_licence_image)
        {
            if (uploading)
            {
                return;
            }

            // Once a remote URL exists, a tap only previews it; to pick a different photo the user
            // must first clear it with the remove icon.
            if (licenceInfo.getLicenceImage () != null && !licenceInfo.getLicenceImage ().equals (""))
            {
                ArrayList<PicItem> pics = new ArrayList<PicItem> ();
                PicItem pic = new PicItem ();
                pic.setUrl (licenceInfo.getLicenceImage ());
                pics.add (pic);
                Intent intent = new Intent (this, ImagePreviewActivity.class);
                intent.putExtra ("pic", pics);
                startActivity (intent);
            }
            else
            {
                showPickDialog (cameraRequestCode, albumRequestCode);
            }
        }
        else if (v.getId () == R.id.sdv_licence_image_example)
        {
            Intent intent = new Intent (this, LicenceExampleActivity.class);
            startActivity (intent);
        }
        else if (v.getId () == R.id.btn_submit)
        {
            if (uploading)
            {
                return;
            }

            String legalPersonName = legalPersonNameEdit.getText ().toString ().trim ();
            String fullName = fullNameEdit.getText ().toString ().trim ();

            // Checks run in the order name, full name, licence photo, agreement; only the first
            // failure shows its toast, and the confirm dialog opens only when all of them pass.
            if (legalPersonName.length () <= 0)
            {
                ToastUtils.showResId (R.string.toast_auth_legal_person_name_empty_error);
            }
            else if (fullName.length () <= 0)
            {
                ToastUtils.showResId (R.string.toast_auth_enterprice_full_name_empty_error);
            }
            else if (licenceInfo.getLicenceImage () == null || licenceInfo.getLicenceImage ().equals (""))
            {
                ToastUtils.showResId (R.string.toast_no_licence_image_error);
            }
            else
            {
                if (agreementCheckBox.isChecked ())
                {
                    showConfirmDialog ();
                }
                else
                {
                    ToastUtils.showResId (R.string.toast_check_auth_enterprice_agreement);
                }
            }
        }
        else if (v.getId () == R.id.iv_minus_pic_licence_image)
        {
            if (uploading)
            {
                return;
            }

            // Restores the placeholder, hides the icon, clears the stored URL and deletes the
            // local file, so the next tap on the tile opens the pick dialog again.
            FrescoHelper.setImage (licenceImage, "res:/2130837983");
            minusPicView.setVisibility (View.GONE);
            licenceInfo.setLicenceImage (null);
            if (picturePath != null)
            {
                AppUtils.deleteFile (picturePath.getPath ());
                picturePath = null;
            }
        }
        else if (v.getId () == R.id.tv_agreement)
        {
            // The needreturn extra is passed along, and the result comes back to the agreement
            // branch of onActivityResult.
            Intent intent = new Intent (this, AuthAgreementContentActivity.class);
            intent.putExtra ("openurl", ApiConfig.protocolSecondUrl);
            intent.putExtra ("title", getString (R.string.boss_auth_enterprice_agreement));
            intent.putExtra ("needreturn", true);
            startActivityForResult (intent, agreementRequestCode);
        }
    }

    /**
     * 弹出选择图片框
     */
    public void showPickDialog (final int cameraCode, final int albumCode)
    {
        final Dialog dialog = new Dialog (this, R.style.MainDialog);
        View v = getLayoutInflater ().inflate (R.layout.dialog_upload_pic, null);
        dialog.setContentView (v);
        Window dialogWindow = dialog.getWindow ();
        dialogWindow.setWindowAnimations (R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes ();
        dialogWindow.setGravity (Gravity.BOTTOM);
        // The dialog sits at the bottom of the screen and spans the full display width.
        lp.width = getWindowManager ().getDefaultDisplay ().getWidth ();
        dialog.setCanceledOnTouchOutside (true);
        dialog.onWindowAttributesChanged (lp);
        dialogWindow.setAttributes (lp);
        Button camera = (Button) v.findViewById (R.id.btn_camera);
        Button photo = (Button) v.findViewById (R.id.btn_album);
        camera.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // Each button starts its picker and then dismisses the dialog; the chosen photo
                // arrives later in onActivityResult.
                openCamera (cameraCode);
                dialog.dismiss ();
            }
        });
        photo.setOnClickListener (new View.OnClickListener ()
        {

            @Override
            public void onClick (View v)
            {
                openAlbum (albumCode);
                dialog.dismiss ();
            }
        });
        dialog.show ();
    }

    public void openCamera (int requestCode)
    {
        // A fresh temp path is created on every call. It is stored in picturePath only for
        // cameraRequestCode, and the camera branch of onActivityResult reads that field to find
        // the captured file.
        PicItem pic = new PicItem ();
        pic.setPath (AppUtils.getTempImageFile (this).getPath ());
        if (requestCode == cameraRequestCode)
        {
            picturePath = pic;
        }
        AppUtils.startCamera (this, pic.getPath (), requestCode);
    }

    /**
     * 打开相册选择图片
     */
    public void openAlbum (int requestCode)
    {
        // The picker returns a content Uri in the result intent rather than a file path, so the
        // album branch copies it.
        AppUtils.startAlbum (this, requestCode);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // The result code is never examined; each branch instead decides from the returned data or
        // from whether the expected file exists.
        super.onActivityResult (requestCode, resultCode, data);
        if (requestCode == albumRequestCode)
        {

            if (data != null)
            {
                // The Uri is copied through the content resolver into a new temp file. The stream
                // is closed in finally even when the write throws, and the copy is then compressed
                // onto itself.
                Uri uri = data.getData ();
                try {
                                    String newPath = AppUtils.getTempImageFile (this).getPath ();
                                    InputStream is = AuthEnterpriceSaveActivity.this
                                            .getContentResolver ().openInputStream (uri);
                                    try {
                                        AppUtils.writeStreamToFile (is, newPath);
                                    } finally {
                                        is.close ();
                                    }

                                    PicItem pic = new PicItem ();
                                    pic.setPath (newPath);
                                    picturePath = pic;

                                    AppUtils.compressImage (pic.getPath (), pic.getPath (), 100);

                                    // The runnable reads picturePath when it runs, not the local
                                    // pic, so it uploads whatever photo is current 300 ms later.
                                    licenceImage.postDelayed (new Runnable () {

                                        @Override
                                        public void run ()
                                        {
                                            uploadLicenceImage (false, picturePath.getPath ());
                                        }
                                    }, 300);
                } catch (Exception e) {
                    // Any failure while opening, copying or compressing leaves no current photo
                    // and shows the failure toast; a null data intent leaves everything unchanged.
                    picturePath = null;
                    ToastUtils.showResId (R.string.croping_getimage_fail);
                }
            }
        }
        else if (requestCode == cameraRequestCode)
        {
            try
            {
                // The camera was told to write to picturePath's file; if that file does not exist,
                // the state is cleared just as for a failure.
                if (AppUtils.fileExists (picturePath.getPath ()))
                {
                    AppUtils.compressImage (picturePath.getPath (), picturePath.getPath (), 100);

                    licenceImage.postDelayed (new Runnable () {

                        @Override
                        public void run ()
                        {
                            uploadLicenceImage (false, picturePath.getPath ());
                        }
                    }, 300);
                }
                else
                {
                    picturePath = null;
                    ToastUtils.showResId (R.string.croping_getimage_fail);
                }
            }
            catch (Exception e)
            {
                // Any exception here, including one from a null picturePath, ends in the same
                // cleared state and toast.
                picturePath = null;
                ToastUtils.showResId (R.string.croping_getimage_fail);
            }
        }
        else if (requestCode == agreementRequestCode)
        {
            // Any result that carries extras ticks the box; a plain return leaves it as it was.
            if (data != null && data.getExtras () != null)
            {
                agreementCheckBox.setChecked (true);
            }
        }
    }

    /**
     * 上传营业许可证图片
     */
    public void uploadLicenceImage (boolean isUpgrade, final String uri)
    {
        // While this stays true, tapping the licence image, the remove icon or submit does
        // nothing; only a matching onSuccess or onError clears it.
        uploading = true;
        // Progress stays visible until the callback for this uri arrives.
        licenceProgressBar.setVisibility (View.VISIBLE);
        UploadManager.getInstance ().upload (this, uri, isUpgrade, new UploadManager.UploadListener () {
            @Override
            public void onSuccess (String localPath, String key, String remoteUrl)
            {
                // Events for other paths are ignored. A success for a path that is no longer
                // picturePath also returns early, leaving the flag, the progress bar and the
                // stored URL untouched.
                if (localPath != null && localPath.equals (uri)) {
                    if (picturePath == null || (!localPath.equals (picturePath.getPath ())))
                        return;

                    uploading = false;
                    licenceProgressBar.setVisibility (View.GONE);
                    // Stores the remote URL used by submit, shows the uploaded picture, deletes
                    // the uploaded local file and reveals the remove icon.
                    licenceInfo.setLicenceImage (remoteUrl);
                    FrescoHelper.setImage (licenceImage,
                            FrescoHelper.resolvePath (remoteUrl));
                    AppUtils.deleteFile (uri);
                    minusPicView.setVisibility (View.VISIBLE);
                }
            }

            @Override
            public void onError (String localPath, String errorMsg) {
                if (localPath != null && localPath.equals (uri)) {
                    uploading = false;
                    licenceProgressBar.setVisibility (View.GONE);
                    // Falls back to the generic upload error text when the server message is null
                    // or empty.
                    ToastUtils.showText (errorMsg == null || errorMsg.equals ("") ? getString (R.string.profile_album_upload_error) : errorMsg);
                }
            }
        });
    }

    public void submitAuth (String legalPersonName, String fullName, String licenceImageUrl)
    {
        // Both callbacks dismiss the loading dialog before acting on the response.
        showLoadingDialog ();
        BossApi.getInstance ().submitEnterpriseAuthInfo (this, legalPersonName, fullName, licenceImageUrl, new ListCallback () {

            @Override
            public void onSuccess (String data)
            {
                dismissLoading (0);
                // On success it broadcasts the auth state change, opens the completion screen,
                // deletes the temp photo and then finishes the activities through AppUtils.
                AppUtils.notifyAuthStateChanged (AuthEnterpriceSaveActivity.this);
                Intent intent = new Intent (AuthEnterpriceSaveActivity.this,
                        AuthEnterpriceCompleteActivity.class);
                startActivity (intent);

                if (picturePath != null)
                {
                    AppUtils.deleteFile (picturePath.getPath ());
                }
                AppUtils.finishActivities (AuthEnterpriceSaveActivity.this);
            }

            @Override
            public void onFailure (String error)
            {
                dismissLoading (0);
                ToastUtils.showText (error);
            }
        }, createErrorListener ());
    }

    public void showConfirmDialog ()
    {
        final Dialog dialog = new Dialog (this, R.style.MainDialog);
        View v = getLayoutInflater ().inflate (R.layout.dialog_confirm_auth, null);
        dialog.setContentView (v);
        Window dialogWindow = dialog.getWindow ();
        dialogWindow.setWindowAnimations (R.style.dialogAnim);
        Display d = getWindowManager ().getDefaultDisplay (); // 获取屏幕宽、高度
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes (); // 获取对话框当前的参数值
        // Width is 80% of the display, cast down to int; e.g. 1080 px gives 864 px.
        p.width = (int) (d.getWidth () * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow ().setAttributes (p); // 设置生效
        dialog.setCanceledOnTouchOutside (true);

        Button confirm = (Button) v.findViewById (R.id.btn_confirm);
        Button cancel = (Button) v.findViewById (R.id.btn_cancel);

        confirm.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                // Sends the trimmed field values together with the remote URL saved by the last
                // successful upload, then closes the dialog.
                String legalPersonName = legalPersonNameEdit.getText ().toString ().trim ();
                String fullName = fullNameEdit.getText ().toString ().trim ();
                submitAuth (legalPersonName, fullName, licenceInfo.getLicenceImage ());
                dialog.dismiss ();
            }
        });

        cancel.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                dialog.dismiss ();
            }
        });

        dialog.show ();
    }

    @Override
    public void onBackPressed ()
    {
        // The superclass call already finishes the activity, and finish is then called a second
        // time.
        super.onBackPressed ();
        finish ();
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event)
    {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Deletes the temp photo when the back key is released; both branches return the
            // superclass result, so key handling is otherwise unchanged.
            if (picturePath != null)
            {
                AppUtils.deleteFile(picturePath.getPath());
            }
            return super.onKeyUp (keyCode, event);
        }
        return super.onKeyUp (keyCode, event);
    }
}
