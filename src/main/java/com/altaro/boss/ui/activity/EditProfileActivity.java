/*
 * Shows the signed-in user's profile as stored by UserDao, sends each row tap to an edit screen,
 * and handles avatar changes and logout. The avatar flow runs across several calls.
 * showAvatarDialog leads to takePhoto or pickFromAlbum, which prepare a fresh file in headPath and
 * leave for the camera or album. onActivityResult then fills or checks that file, crops it to 512
 * by 512, compresses it and calls uploadAvatar. A successful upload reaches updateAvatarUrl, which
 * saves the URL on the server and in UserDao. headPath is the state these steps share across the
 * trips to other activities.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ApplicationListener;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.umeng.message.PushAgent;

import java.io.InputStream;

/**
 * 编辑个人资料页面
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    TextView loginAccountView;
    TextView contactsView;
    TextView contactPhoneView;
    TextView addressOfPeopleView;
    TextView companyNameView;
    TextView addressOfCompanyView;

    SimpleDraweeView headView;
    /**
     * Local image file for the avatar in progress: the camera writes here, the album copy goes
     * here, and a crop result may replace it. It is null until the first camera or album choice.
     * The old file is deleted before a new one is created, and the file is also deleted once the
     * upload succeeds or fails.
     */
    String headPath = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_profile);
        initViews();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);
        findViewById(R.id.ll_login_account).setOnClickListener(this);
        findViewById(R.id.ll_contacts).setOnClickListener(this);
        findViewById(R.id.ll_contact_phone).setOnClickListener(this);
        findViewById(R.id.ll_address_of_people).setOnClickListener(this);
        findViewById(R.id.ll_company_name).setOnClickListener(this);
        findViewById(R.id.ll_address_of_company).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        loginAccountView = (TextView)findViewById(R.id.tv_login_account);
        contactsView = (TextView)findViewById(R.id.tv_contacts);
        contactPhoneView = (TextView)findViewById(R.id.tv_contact_phone);
        addressOfPeopleView = (TextView)findViewById(R.id.tv_address_of_people);
        companyNameView = (TextView)findViewById(R.id.tv_company_name);
        addressOfCompanyView = (TextView)findViewById(R.id.tv_address_of_company);

        headView = (SimpleDraweeView)findViewById(R.id.sdv_head);
        UserInfo user = UserDao.getInstance(this).loadUser();
        // The stored avatar value goes through FrescoHelper.resolvePath before the image view gets
        // it.
        FrescoHelper.setImage(headView, FrescoHelper.resolvePath(user.getAvatar()));
        loginAccountView.setText(user.getMobile());
        contactsView.setText(user.getContactName());
        // The contact phone row shows the login mobile followed by a string-resource suffix, so
        // both rows show the same number.
        contactPhoneView.setText(user.getMobile() + getString(R.string.tips_login_account2));
        // A null area or address becomes an empty string before joining, so area "Haidian" with a
        // null address shows "Haidian" rather than "Haidiannull".
        addressOfPeopleView.setText((user.getPersonArea() == null ? "" : user.getPersonArea()) + (user.getPersonAddress() == null ? "" : user.getPersonAddress()));
        companyNameView.setText(user.getCompanyName());
        addressOfCompanyView.setText((user.getCompanyArea() == null ? "" : user.getCompanyArea()) + (user.getCompanyAddress() == null ? "" : user.getCompanyAddress()));



    }

    @Override
    public void onRefresh() {
        // Rebinds every field from a fresh UserDao read, using the same rules as initViews. When a
        // field is added or changed, the two bindings must be kept in step.
        UserInfo user = UserDao.getInstance(this).loadUser();

        FrescoHelper.setImage(headView, FrescoHelper.resolvePath(user.getAvatar()));
        loginAccountView.setText(user.getMobile());
        contactsView.setText(user.getContactName());
        contactPhoneView.setText(user.getMobile() + getString(R.string.tips_login_account2));
        addressOfPeopleView.setText((user.getPersonArea() == null ? "" : user.getPersonArea()) + (user.getPersonAddress() == null ? "" : user.getPersonAddress()));
        companyNameView.setText(user.getCompanyName());
        addressOfCompanyView.setText((user.getCompanyArea() == null ? "" : user.getCompanyArea()) + (user.getCompanyAddress() == null ? "" : user.getCompanyAddress()));
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "EditProfileActivity";
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        }
        //修改头像
        else if (v.getId() == R.id.ll_head) {
            showAvatarDialog();
        }
        //修改登录账号
        else if (v.getId() == R.id.ll_login_account) {
            // The login account and contact phone rows both open ResetMobileActivity, because both
            // show the same stored mobile.
            startActivity(new Intent(this, ResetMobileActivity.class));
        }
        //修改联系人
        else if (v.getId() == R.id.ll_contacts) {
            // The contacts row and the personal address row both open EditPersonActivity.
            startActivity(new Intent(this, EditPersonActivity.class));
        }
        //修改联系电话
        else if (v.getId() == R.id.ll_contact_phone) {
            startActivity(new Intent(this, ResetMobileActivity.class));
        }
        //跳转到修改联系地址
        else if (v.getId() == R.id.ll_address_of_people) {
            startActivity(new Intent(this, EditPersonActivity.class));
        }
        //跳转到修改公司名称
        else if (v.getId() == R.id.ll_company_name) {
            // The company name row and the company address row both open EditCompanyActivity.
            startActivity(new Intent(this, EditCompanyActivity.class));
        }
        //跳转到修改公司地址
        else if (v.getId() == R.id.ll_address_of_company) {
            startActivity(new Intent(this, EditCompanyActivity.class));
        }
        //退出登录
        else if (v.getId() == R.id.btn_logout) {
            showLogoutDialog();
        }
    }

    /**
     * 展示退出登陆dialog
     */
    public void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_logout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        // Tapping outside the dialog closes it without logging out.
        dialog.setCanceledOnTouchOutside(true);
        Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        Button confirmButton = (Button)view.findViewById(R.id.btn_confirm);

        //dialog取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //退出登录
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout runs before dismiss and finishes this activity itself.
                logout();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 退出登陆
     */
    public void logout() {
        // The user is loaded before clear() runs, because the alias removal below needs its mobile
        // and user id.
        UserInfo userInfo = UserDao.getInstance(this).loadUser();
        // The push alias removal sits inside try, so an exception there is only printed and the
        // local sign-out below still runs.
        try {
            // 注销用户的手机号别名
            PushAgent.getInstance(this).deleteAlias(userInfo.getMobile(), "mobile");
            // 注销用户的用户号别名
            PushAgent.getInstance(this).deleteAlias(userInfo.getUserId() + "", "userid");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local session is cleared and SignedUrlBuilder's common params, user id and token are
        // reset. Other screens are then notified and this one closes.
        UserDao.getInstance(this).clear();
        SignedUrlBuilder.resetCommonParams();
        SignedUrlBuilder.resetUserId();
        SignedUrlBuilder.resetToken();
        AppUtils.notifyRefresh(this);

        finish();
    }

    /**
     * 更新头像图片
     */
    private void updateAvatarUrl(final String avatarUrl) {
        showLoading();
        // Only the avatar argument carries a value; every other argument is an empty string or -1.
        BossApi3.getInstance().updateProfile(EditProfileActivity.this, avatarUrl, "", "", "",
            "", "", "",
            "", "", -1, "", new ApplicationListener() {
                @Override
                public void onSuccess(String result) {
                    EditProfileActivity.this.hideLoading(0);
                    // The stored user gets the same URL, so onRefresh, which reads from UserDao,
                    // shows the new avatar without another fetch.
                    UserInfo userInfo = UserDao.getInstance(EditProfileActivity.this).loadUser();
                    userInfo.setAvatar(avatarUrl);
                    UserDao.getInstance(EditProfileActivity.this).saveUser(userInfo);
                    // The refresh notice goes out only after the stored user holds the new URL.
                    AppUtils.notifyRefresh(EditProfileActivity.this);

                }

                @Override
                public void onFailure(String error) {
                    EditProfileActivity.this.hideLoading(0);
                    // On failure the stored avatar stays unchanged and the server's error text is
                    // shown.
                    ToastUtils.showText(error);
                }
            }, getErrorListener());
    }

    /**
     * 显示本地上传图片dialog
     */
    public void showAvatarDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The picker dialog spans the full display width and sits at the bottom of the screen.
        wl.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(wl);
        // The changed width and gravity take effect only once the attributes are written back to
        // the window.
        window.setAttributes(wl);
        Button cameraButton = (Button)view.findViewById(R.id.btn_camera);
        Button albumButton = (Button)view.findViewById(R.id.btn_album);

        //设置相机监听
        cameraButton.setOnClickListener
            (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    dialog.dismiss();
                }
            });
        //设置相册监听
        albumButton.setOnClickListener
            (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFromAlbum();
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * 拍摄图片
     */
    public void takePhoto() {
        // Any earlier avatar file is deleted and a new empty image file is created. The camera is
        // told to write straight to that path, and its result arrives as REQUEST_CAMERA.
        AppUtils.deleteFile(headPath);
        headPath = AppUtils.createImageFile(this).getPath();
        AppUtils.openCamera(this, headPath, AppUtils.REQUEST_CAMERA);
    }

    /**
     * 从相册选择图片
     */
    public void pickFromAlbum() {
        AppUtils.deleteFile(headPath);
        // The new file is only a destination here: onActivityResult copies the picked image into
        // it, because the crop step works on a file path.
        headPath = AppUtils.createImageFile(this).getPath();
        AppUtils.openAlbum(this, AppUtils.REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是相册
        if (requestCode == AppUtils.REQUEST_ALBUM) {
            if (data != null) {
                Uri originalUri = data.getData();
                try {
                    // The picked content URI is copied into headPath. The stream is closed in
                    // finally even if the write throws, and any exception shows the fetch-failed
                    // toast instead of cropping.
                    InputStream fis = this.getContentResolver().openInputStream(originalUri);
                    try {
                        AppUtils.writeToFile(fis, headPath);
                    } finally {
                        fis.close();
                    }
                    // Crops to 512 by 512 from headPath. The result returns as REQUEST_CROP.
                    AppUtils.startCrop(this, headPath, 512, 512, true, AppUtils.REQUEST_CROP);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        }
        //如果是摄像头
        else if (requestCode == AppUtils.REQUEST_CAMERA) {
            try {
                // The camera writes directly to headPath, so cropping starts only if that file
                // exists; otherwise the same failure toast is shown.
                boolean isExist = AppUtils.fileExists(headPath);
                if (isExist) {
                    AppUtils.startCrop(this, headPath, 512, 512, true, AppUtils.REQUEST_CROP);
                } else {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        }
        //如果是裁剪图片
        else if (requestCode == AppUtils.REQUEST_CROP) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    //裁切完了
                    if (b.getString("cropimagepath") != null && !b.getString("cropimagepath").equals("")) {
                        headPath = b.getString("cropimagepath");
                    }
                    AppUtils.compressImage(headPath, headPath, 100);
                    uploadAvatar(headPath, false);
                }
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadAvatar(final String path, boolean isWatermark) {
        // A null path does nothing: no toast and no upload.
        if (path != null) {
            ToastUtils.showResId(R.string.profile_album_upload_start);
            UploadManager.getInstance().upload(EditProfileActivity.this, path, isWatermark, new UploadManager.UploadListener() {
                @Override
                public void onSuccess(String key, String originalUrl, String url) {
                    // Success is acted on only when the callback's key equals this path. In that
                    // case the local file is deleted and the returned url, not originalUrl, is
                    // sent to the profile.
                    if (key != null && key.equals(path)) {
                        AppUtils.deleteFile(path);
                        updateAvatarUrl(url);
                    }
                }

                @Override
                public void onError(String key, String error) {
                    AppUtils.deleteFile(path);
                    // On error the local file is deleted. If the error text is null or empty, the
                    // profile_album_upload_error string is shown instead.
                    ToastUtils.showText(error == null || "".equals(error) ? getString(R.string.profile_album_upload_error) : error);

                }
            });
        }
    }
}
