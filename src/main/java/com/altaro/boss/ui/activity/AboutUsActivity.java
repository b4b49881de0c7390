/*
 * Shows the about screen: the app version, the cache size with a button that clears it, contact
 * and agreement links, and, for a logged-in user, a switch for refusing push messages. onCreate
 * reads the stored push state from UserDao before initView, so the switch first shows the saved
 * value. loadPushSetting then replaces pushState with the server's value and saves it back.
 * Toggling the switch flips the shared pushState field and sends it through updatePushSetting,
 * whose success also saves it locally. Clicks are routed through onClick by view id, and a
 * successful version check opens an update dialog.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CurrencyCallback;
import com.altaro.boss.api.callback.UpdateCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.VersionInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.CrashHandler;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.KeyboardDismissDialog;
import com.altaro.boss.views.Switch;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only in the logged-in branch of initView or onRefresh. Those branches are also the
     * only places that call loadPushSetting, whose success handler writes to this switch.
     */
    Switch refusePushSwitch;
    /**
     * Push state shared by the switch and both server calls. A value of 1 shows the switch on and
     * any other value shows it off. The toggle maps 1 to 0 and 0 to 1.
     */
    int pushState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about_us);
        // Must run before initView, because initView sets the switch from this value before any
        // server reply arrives.
        pushState = UserDao.getInstance(this).loadUser().getPushState();
        initView();
    }

    /**
     * Init view.
     */
    public void initView() {
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.tips_version_name) + AppUtils.getVersionName(this));
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_find_new_version).setOnClickListener(this);
        // Below, the cache label shows the formatted getCacheSize. When that reads "0B", the
        // boss_null string is shown instead.
        findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_cache_capacity)).setText(AppUtils.formatSize(getCacheSize()).equals("0B") ? getString(R.string.boss_null) :
                AppUtils.formatSize(getCacheSize()));
        findViewById(R.id.ll_hotline_number).setOnClickListener(this);
        findViewById(R.id.ll_wechat_service).setOnClickListener(this);
        findViewById(R.id.ll_company_website).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);

        //未登录不显示拒绝推送消息栏
        if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
            findViewById(R.id.ll_refuse_push).setVisibility(View.GONE);
        } else {
            // The listener does not read isOn. It flips pushState itself (1 to 0, 0 to 1) and
            // sends the new value to the server at once.
            findViewById(R.id.ll_refuse_push).setVisibility(View.VISIBLE);
            refusePushSwitch = (Switch)findViewById(R.id.switch_refuse_push);
            refusePushSwitch.setFlag(pushState==1?true:false);
            refusePushSwitch.setOnChangeListener(new Switch.OnSwitchChangeListener() {
                @Override
                public void onChanged(boolean isOn) {
                    if(pushState==1) {
                        pushState = 0;
                    } else if(pushState==0) {
                        pushState = 1;
                    }
                    updatePushSetting(pushState);
                }
            });

            // Runs after the switch is set from the stored state, so the server's value replaces
            // it once the reply arrives.
            loadPushSetting();
        }
    }

    /**
     * 更新拒绝推送消息状态
     */
    @Override
    public void onRefresh() {

            //未登录不显示拒绝推送消息栏
            if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                findViewById(R.id.ll_refuse_push).setVisibility(View.GONE);
            } else {
                // Reruns the same user-id check as initView, so on each refresh the row follows
                // the current login state. The newly set listener replaces the old one.
                findViewById(R.id.ll_refuse_push).setVisibility(View.VISIBLE);
                refusePushSwitch = (Switch)findViewById(R.id.switch_refuse_push);
                refusePushSwitch.setFlag(pushState==1?true:false);
                refusePushSwitch.setOnChangeListener(new Switch.OnSwitchChangeListener() {
                    @Override
                    public void onChanged(boolean isOn) {
                        if(pushState==1) {
                            pushState = 0;
                        } else if(pushState==0) {
                            pushState = 1;
                        }
                        updatePushSetting(pushState);
                    }
                });

                loadPushSetting();
            }

    }

    @Override
    protected void handleMessage(Message msg) {
        // Every message falls to the default case and is ignored.
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "AboutUsActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.ll_find_new_version) {
            checkNewVersion();
        } else if (v.getId() == R.id.ll_clean_cache) {
            // The size label is recomputed after clearing, so it shows what the clear left behind,
            // or the boss_null string when that formats as "0B".
            clearCache();
            ((TextView) findViewById(R.id.tv_cache_capacity))
                    .setText(AppUtils.formatSize(getCacheSize()).equals("0B") ? getString(R.string.boss_null) : AppUtils.formatSize(getCacheSize()));
            ToastUtils.showResId(R.string.toast_clear_cache_complete);
        } else if (v.getId() == R.id.ll_hotline_number) {
            AppUtils.callPhone(this, ApiConfig.servicePhone, true);
        } else if (v.getId() == R.id.ll_wechat_service) {

        } else if (v.getId() == R.id.ll_company_website) {
            try {
                // API levels below 11 use android.text.ClipboardManager and newer ones use
                // android.content.ClipboardManager. Both copy the boss_company_website string. Any
                // exception during the copy shows the copy-error toast instead of the success
                // toast.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(getString(R.string.boss_company_website));
                } else {
                    android.content.ClipboardManager cm = (android.content.ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(getString(R.string.boss_company_website));
                }
                ToastUtils.showResId(R.string.toast_copy_complete);
            } catch (Exception e) {
                ToastUtils.showResId(R.string.toast_copy_error);
            }
        } else if (v.getId() == R.id.tv_agreement) {
            Intent goLicense = new Intent(this, AgreementContentActivity.class);
            // AgreementContentActivity receives the license URL under "openurl" and the page title
            // under "title".
            goLicense.putExtra("openurl", ApiConfig.licenseUrl);
            goLicense.putExtra("title", getString(R.string.boss_user_agreement));
            startActivity(goLicense);
        }
    }

    private void checkNewVersion() {
        // The loading indicator is dismissed on each of the three outcomes. Success opens the
        // update dialog, an API failure shows the server's message, and a Volley error shows the
        // no-new-version string.
        showLoading();
        ApiLoader.getInstance().checkVersion(this, new UpdateCallback() {
            @Override
            public void onSuccess(final VersionInfo info, String updateContent) {
                dismissLoading(0);
                showUpdateDialog(info);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading(0);
                ToastUtils.showText(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showResId(R.string.boss_no_new_version);
            }
        });
    }

    private void showUpdateDialog(final VersionInfo info) {
        // Builds a dialog from dialog_update that is cancelled by a tap outside it. All three
        // exits (later, update, cancel) call AppUtils.dismissNotice, and only the update button
        // then opens the download URL from info.
        final KeyboardDismissDialog dialog = new KeyboardDismissDialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvUpdateContent = (TextView) view.findViewById(R.id.tv_update_information);
        Button btnUpdate = (Button) view.findViewById(R.id.btn_update);
        Button btnDoLater = (Button) view.findViewById(R.id.btn_do_later);
        tvTitle.setText(getString(R.string.boss_have_new_version));

        String latestVersion = info.getVersionName();
        String updateContent = info.getUpdateContent();
        // Null version name or update content become empty strings, because Java string
        // concatenation would otherwise print the word null in the dialog text.
        if (latestVersion == null) {
            latestVersion = "";
        }
        if (updateContent == null) {
            updateContent = "";
        }
        tvUpdateContent.setText(getString(R.string.boss_latest_version) + latestVersion + "\n"
                + getString(R.string.boss_local_version) + AppUtils.getVersionName(this) + "\n\n"
                + getString(R.string.boss_update_content) + "\n" + updateContent);

        btnDoLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissNotice(AboutUsActivity.this);
                dialog.dismiss();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissNotice(AboutUsActivity.this);
                dialog.dismiss();
                AppUtils.openUpdateUrl(AboutUsActivity.this, info.getDownloadUrl());
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppUtils.dismissNotice(AboutUsActivity.this);
            }
        });
        dialog.show();
    }

    public long getCacheSize() {
        // Adds the internal and external cache directories, Fresco's cache and the ImageLoader
        // directory, then takes the ImageLoader journal file back out of the total.
        long totalSize = 0;

        // Calculate dir size.
        totalSize += AppUtils.dirSize(AppUtils.getCacheDirectory(this));
        totalSize += AppUtils.dirSize(AppUtils.getExternalCacheDir(this));

        // Calculate Fresco cache size.
        totalSize += FrescoHelper.getCacheSize(this);

        // Calculate ImageLoader`s cache size.
        totalSize += AppUtils.dirSize(ImageLoaderHelper.getCacheDir());
        totalSize -= AppUtils.fileSize(ImageLoaderHelper.getCacheDir().getPath() + "/journal");

        // Clamps at zero, so a total of -200 becomes 0 and formatSize never receives a negative
        // size.
        return totalSize >= 0 ? totalSize : 0;
    }

    public void clearCache() {
        // onClick reads getCacheSize only after every step here has run. Calling
        // CookieSyncManager.sync after removeAllCookie makes the legacy WebView cookie store write
        // the removal to storage.
        FrescoHelper.clearCache(this);
        ImageLoaderHelper.initLoaderWith(this);
        // Clearing the cache also empties the app's cache directories (clearPreferences,
        // clearDatabases), the cookies and CrashHandler's cache, not only image caches.
        AppUtils.clearPreferences(this);
        AppUtils.clearDatabases(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.createInstance(App.getInstance()).sync();
        CrashHandler.getInstance().clearCache();
    }

    /**
     * 拉取消息设置
     */
    public void loadPushSetting() {
        // Passes 2 to fetchSettings rather than a push state. The first state in the reply becomes
        // pushState, sets the switch and is saved into the stored UserInfo, so the next onCreate
        // starts from it.
        showLoading();
        BossApi3.getInstance().fetchSettings(this, 2,
                new CurrencyCallback() {
                    @Override
                    public void onCurrencyResult(int state, int state2, String message) {
                        dismissLoading(0);
                        pushState = state;
                        refusePushSwitch.setFlag(
                                pushState==1?true:false
                        );
                        UserInfo userInfo = UserDao.getInstance(AboutUsActivity.this).loadUser();
                        userInfo.setPushState(pushState);
                        UserDao.getInstance(AboutUsActivity.this).saveUser(userInfo);
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading(0);
                        ToastUtils.showText(message);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading(0);
                        // The toast shows the error message after its first colon, so "Error:
                        // timeout" gives " timeout". With no colon, indexOf returns -1, the
                        // substring starts at 0 and the whole message is shown.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                    }
                });
    }

    /**
     * 更新消息设置
     */
    public void updatePushSetting(int state) {
        // Sends the new state. On success the stored UserInfo receives the field pushState rather
        // than the reply's state, so the saved copy matches what the switch shows. The success
        // path neither shows nor dismisses a loading indicator.
        BossApi3.getInstance().fetchSettings(this, state,
                new CurrencyCallback() {
                    @Override
                    public void onCurrencyResult(int state, int state2, String message) {
                        UserInfo userInfo = UserDao.getInstance(AboutUsActivity.this).loadUser();
                        userInfo.setPushState(pushState);
                        UserDao.getInstance(AboutUsActivity.this).saveUser(userInfo);
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading(0);
                        ToastUtils.showText(message);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading(0);
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                    }
                });
    }

}
