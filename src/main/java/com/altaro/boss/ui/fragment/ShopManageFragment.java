/*
 * Shows the shop owner's management panel inside MyShopActivity and acts on its buttons.
 * refreshShopState copies the shop, refresh counts and VIP flag from the activity, and updateViews
 * then shows the panels that match the shop's id, status and check status. The view button and the
 * three other view/preview buttons call back into the activity, and edit and add open other
 * activities. Open and close send a status update. The refresh button first loads the refresh
 * limits, then shows either a confirm dialog, whose confirm button calls refreshShopOnline, or a
 * cannot-refresh dialog. A successful status change or refresh calls AppUtils.notifyShopChanged. A
 * single cached instance and a cached root view are reused across onCreateView calls.
 */
package com.altaro.boss.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ReferLimitCallback;
import com.altaro.boss.api.callback.ReferTimesCallback;
import com.altaro.boss.api.callback.VerifyCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.AddShopFirstActivity;
import com.altaro.boss.ui.activity.DetailWebViewActivity;
import com.altaro.boss.ui.activity.EditShopFirstActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.SpanClickMovement;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.EmojiTextView;

public class ShopManageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by getInstance. releaseInstance clears it, so the next getInstance call builds a new
     * fragment.
     */
    private static ShopManageFragment instance = null;
    /**
     * Inflated once and reused on later onCreateView calls.
     */
    private View rootView;
    CompanyInfo shopInfo;
    UserInfo userInfo;
    /**
     * Filled from the activity's getComLimit, with refreshLimit below filled from getAllLimit.
     * Both are used only in the non-VIP refresh text.
     */
    int refreshedCount;
    int refreshLimit;
    /**
     * Copied from the activity's isFull. It picks which refresh text updateViews shows.
     */
    boolean isVip = false;

    public static ShopManageFragment getInstance() {
        if (instance == null) {
            instance = new ShopManageFragment();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so BaseFragment's hidden flag is already set when its own
        // onCreate runs.
        setHidden(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. Adding the cached view to a new container while it is
        // still attached to the old one throws IllegalStateException, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);

            refreshShopState();
        } else {
            rootView = inflater.inflate(R.layout.fragment_shop_manage, container, false);
            // Routes all nine buttons to onClick. The same listener serves every panel.
            bindClickListeners(rootView, inflater);
            refreshShopState();
        }
        return rootView;
    }

    private void bindClickListeners(View rootView, final LayoutInflater inflater) {
        rootView.findViewById(R.id.btn_shop_view_for_shop_pass).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_view_for_shop_is_closed).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_preview_for_shop_verify_failed).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_preview_for_shop_is_verify).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_add).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_edit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_open).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shop_refresh).setOnClickListener(this);

    }

    public void refreshShopState() {
        // The host must be MyShopActivity, or these casts throw ClassCastException.
        shopInfo = ((MyShopActivity) getActivity()).getShop();
        refreshedCount = ((MyShopActivity) getActivity()).getComLimit();
        refreshLimit = ((MyShopActivity) getActivity()).getAllLimit();
        isVip = ((MyShopActivity) getActivity()).isFull();
        // With no shop, updateViews is skipped and the panels keep their previous or
        // layout-default visibility.
        if (shopInfo != null) {
            updateViews();
        }
    }

    public void updateViews() {
        // Every panel is hidden first, so each branch below only has to turn on its own set.
        // Without this, panels from an earlier state would stay visible.
        rootView.findViewById(R.id.ll_shop_pass).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_is_closed).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_verify_failed).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_is_verify).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_add).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_edit).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_open).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_close).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_shop_refresh).setVisibility(View.GONE);
        // For example, a shop with id 5, status secondIndex and check status rankThree shows the
        // pass, edit, close and refresh panels.
        if(shopInfo.getId()==-1){
            // 未创建店铺
            rootView.findViewById(R.id.ll_shop_add).setVisibility(View.VISIBLE);
        }else {
            // The scopeMine check comes before any status check, so that check status shows the
            // failed panel whatever the status is.
            if(shopInfo.getCheckStatus()==ApiConfig.scopeMine){
                // 审核未通过
                rootView.findViewById(R.id.ll_shop_verify_failed).setVisibility(View.VISIBLE);
                // The name, date and reason shown come from getShopNameBak, getMobifyTime
                // formatted by AppUtils.formatDate, and getBackReason, each added after a label
                // string.
                rootView.findViewById(R.id.ll_shop_edit).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_shop_name_for_shop_verify_failed)).setText(shopInfo.getShopNameBak());
                ((TextView) rootView.findViewById(R.id.tv_backtime_for_shop_verify_failed)).setText(getString(R.string.tips_backtime) + AppUtils.formatDate(shopInfo.getMobifyTime()));
                ((TextView) rootView.findViewById(R.id.tv_backreason_for_shop_verify_failed)).setText(getString(R.string.tips_backreason) + shopInfo.getBackReason());
            }else if(shopInfo.getStatus()==ApiConfig.firstIndex){
                // 关闭
                rootView.findViewById(R.id.ll_shop_is_closed).setVisibility(View.VISIBLE);
                // A closed shop offers edit and open, but not close or refresh.
                rootView.findViewById(R.id.ll_shop_edit).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_shop_open).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_shop_name_for_shop_is_closed)).setText(shopInfo.getShopNameBak());
                ((TextView) rootView.findViewById(R.id.tv_closetime_for_shop_is_closed)).setText(getString(R.string.tips_closetime) + AppUtils.formatDate(shopInfo.getMobifyTime()));
            }else if(shopInfo.getStatus()==ApiConfig.secondIndex){
                // A status matching neither index, or a check status matching none of the three
                // ranks, leaves every panel hidden.
                if(shopInfo.getCheckStatus()==ApiConfig.rankOne){
                    // 审核未通过
                    rootView.findViewById(R.id.ll_shop_verify_failed).setVisibility(View.VISIBLE);
                    // Same failed panel and text as the scopeMine branch above.
                    rootView.findViewById(R.id.ll_shop_edit).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_shop_name_for_shop_verify_failed)).setText(shopInfo.getShopNameBak());
                    ((TextView) rootView.findViewById(R.id.tv_backtime_for_shop_verify_failed)).setText(getString(R.string.tips_backtime) + AppUtils.formatDate(shopInfo.getMobifyTime()));
                    ((TextView) rootView.findViewById(R.id.tv_backreason_for_shop_verify_failed)).setText(getString(R.string.tips_backreason) + shopInfo.getBackReason());
                }else if(shopInfo.getCheckStatus()==ApiConfig.rankTwo){
                    // 正在审核中
                    rootView.findViewById(R.id.ll_shop_is_verify).setVisibility(View.VISIBLE);
                    // While the check is pending, only edit is offered alongside the pending
                    // panel.
                    rootView.findViewById(R.id.ll_shop_edit).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_shop_name_for_shop_is_verify)).setText(shopInfo.getShopNameBak());
                }else if(shopInfo.getCheckStatus()==ApiConfig.rankThree){
                    // 审核通过
                    rootView.findViewById(R.id.ll_shop_pass).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_shop_edit).setVisibility(View.VISIBLE);
                    // Close and refresh are offered only for a passed check.
                    rootView.findViewById(R.id.ll_shop_close).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_shop_refresh).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_shop_name_for_shop_pass)).setText(shopInfo.getShopNameBak());
                    ((TextView) rootView.findViewById(R.id.tv_passtime_for_shop_pass)).setText(getString(R.string.tips_passtime) + AppUtils.formatDate(shopInfo.getMobifyTime()));
                    EmojiTextView refreshContentView = (EmojiTextView) rootView.findViewById(R.id.tv_shop_refresh_content);
                    if(isVip){
                        // Replaces every literal "%" with refreshLimit. This is plain text
                        // replacement, not String.format.
                        refreshContentView.setEmojiText(getString(R.string.tips_shop_refresh_content_for_vip).replace("%", "" + refreshLimit));
                    }else {
                        // Literal replacement of "%1$" with refreshedCount and "%2$" with
                        // refreshLimit. With values 2 and 5, "%1$" becomes "2" and "%2$" becomes
                        // "5".
                        refreshContentView.setEmojiText(getString(R.string.tips_shop_refresh_content).replace("%1$", "" + refreshedCount).replace("%2$", "" + refreshLimit));
                    }
                    refreshContentView.setDontConsumeNonUrlClicks(true);
                    // A movement method is needed for clickable spans in the text to respond to
                    // taps.
                    refreshContentView.setMovementMethod(SpanClickMovement.getInstance());
                }
            }
        }
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Refreshes only shopInfo. The counts and VIP flag keep the values from the last
        // refreshShopState.
        if (rootView != null && getActivity() != null) {
            shopInfo = ((MyShopActivity) getActivity()).getShop();
            updateViews();
        }
    }

    @Override
    protected String getPageName() {
        return "ShopManageFragment";
    }


    @Override
    public void onClick(View v) {
        // The view and preview buttons of all four panels make the same showMainPage(true) call.
        if (v.getId() == R.id.btn_shop_view_for_shop_pass) {// 查看
            ((MyShopActivity)getActivity()).showMainPage(true);
        } else if (v.getId() == R.id.btn_shop_view_for_shop_is_closed) {// 查看
            ((MyShopActivity)getActivity()).showMainPage(true);
        } else if (v.getId() == R.id.btn_shop_preview_for_shop_verify_failed) {// 预览
            ((MyShopActivity)getActivity()).showMainPage(true);
        } else if (v.getId() == R.id.btn_shop_preview_for_shop_is_verify) {// 预览
            ((MyShopActivity)getActivity()).showMainPage(true);
        } else if (v.getId() == R.id.btn_shop_add) {// 创建新店铺

            startActivity(new Intent(getActivity(), AddShopFirstActivity.class));
        } else if (v.getId() == R.id.btn_shop_edit) {// 编辑
            Intent intent = new Intent(getActivity(), EditShopFirstActivity.class);
            // The current CompanyInfo is passed under the "info" extra.
            intent.putExtra("info", shopInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_shop_open) {// 开启
            // The shop's getId value serves as its id in requests. Status 1 is sent by the open
            // button and 2 by the close button.
            setShopStatus(shopInfo.getId(), 1);
        } else if (v.getId() == R.id.btn_shop_close) {// 关闭
            // Passes the current shopInfo id. The shop shown is refreshed only after
            // notifyShopChanged and a later refreshShopState.
            setShopStatus(shopInfo.getId(), 2);
        } else if (v.getId() == R.id.btn_shop_refresh) {// 刷新
            // The shop captured here is the one the confirm dialog later refreshes by id.
            refreshShop(shopInfo);
        }
    }

    /**
     * 设置发布状态
     **/
    public void setShopStatus(int id, int status) {
        // Both outcomes call handleRequestFailed(0). Success also broadcasts the change, and
        // failure shows the server message. Network errors go to the listener built by
        // createErrorListener.
        BossApi.getInstance().updateShopStatus(getActivity(), id, status, new VerifyCallback() {
            @Override
            public void onSuccess(String msg) {
                handleRequestFailed(0);
                AppUtils.notifyShopChanged(getActivity());
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }
        }, createErrorListener());
    }

    public void refreshShop(final CompanyInfo shop) {
        // Calls dismissLoading before the limits request is sent.
        dismissLoading();
        BossApi.getInstance().loadShopRefreshLimits(getActivity(), new ReferLimitCallback() {
            @Override
            public void onLimitLoaded(int refTimes, int limitCount, int comLimit, int allLimit, String msg) {
                handleRequestFailed(0);
                // Refreshing is offered only while refTimes is below limitCount. Equal or
                // greater shows the cannot-refresh dialog with the allLimit from the response.
                if (refTimes < limitCount) {
                    // For example, refTimes 3 with limitCount 5 shows the confirm dialog, while 5
                    // with 5 shows the cannot-refresh dialog.
                    showCanRefreshDialog(shop, refTimes, limitCount);
                } else {
                    showCannotRefreshDialog(shop, allLimit);
                }
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }
        }, createErrorListener());
    }

    /**
     * 刷新店铺
     **/
    public void refreshShopOnline(int id) {
        dismissLoading();
        // The refTimes and limitCount in the success callback are not used. The toast and the
        // change broadcast run whatever values come back.
        BossApi.getInstance().refreshShop(getActivity(), id, new ReferTimesCallback() {
            @Override
            public void onTimesLoaded(int refTimes, int limitCount, String msg) {
                ToastUtils.showResId(R.string.toast_refresh_success);
                handleRequestFailed(0);
                AppUtils.notifyShopChanged(getActivity());
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }
        }, createErrorListener());
    }

    public void showCanRefreshDialog(final CompanyInfo shop, int refTimes, int limitCount) {
        // Both dialogs are built the same way: MainDialog style, an animated window, and a width
        // of 80 percent of the display, so 1080 px gives 864 px.
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View split = getActivity().getLayoutInflater().inflate(R.layout.dialog_can_refresh, null);
        dialog.setContentView(split);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        // The width takes effect only after the changed attributes are written back to the window.
        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);


        EmojiMTextView tips = (EmojiMTextView) split.findViewById(R.id.tv_tips_can_refresh);
        // With refTimes 3 and limitCount 5, "%1$" becomes "3" and "%2$" becomes "2".
        tips.setEmojiText(getString(R.string.tips_can_refresh).replace("%1$", "" + refTimes).replace("%2$", "" + (limitCount - refTimes)));
        ImageView closeButton = (ImageView) split.findViewById(R.id.iv_close);
        Button cancelButton = (Button) split.findViewById(R.id.btn_cancel);
        Button confirmButton = (Button) split.findViewById(R.id.btn_confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and cancel only dismiss. No request is made.
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog is dismissed, and its callbacks run
                // independently of the dialog.
                refreshShopOnline(shop.getId());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showCannotRefreshDialog(final CompanyInfo shop, int allLimit) {

        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View split = getActivity().getLayoutInflater().inflate(R.layout.dialog_cant_refresh, null);
        dialog.setContentView(split);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);

        EmojiMTextView tips = (EmojiMTextView) split.findViewById(R.id.tv_tips_cant_refresh);
        // Loaded from UserDao on first need and kept in the field. Later dialogs reuse that copy
        // instead of reading it again.
        if(userInfo==null){
            userInfo = UserDao.getInstance(getActivity()).loadUser();
        }
        // A VIP user sees the VIP text and no upgrade block. For everyone else, the upgrade block
        // is shown.
        if (userInfo.isVip()){
            tips.setEmojiText(getString(R.string.tips_cant_refresh_for_vip));
            split.findViewById(R.id.rl_add_vip).setVisibility(View.GONE);
        }else {
            // Every "%" becomes the allLimit value from the limit response.
            tips.setEmojiText(getString(R.string.tips_cant_refresh).replace("%", "" + allLimit));
            split.findViewById(R.id.rl_add_vip).setVisibility(View.VISIBLE);
        }
        ImageView closeButton = (ImageView) split.findViewById(R.id.iv_close);
        Button cancelButton = (Button) split.findViewById(R.id.btn_cancel);
        Button addVipButton = (Button) split.findViewById(R.id.btn_add_vip);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ApiConfig.shareUrlMaka in the web view, with the app name as its title.
                // The dialog is not dismissed here.
                Intent intent = new Intent(getActivity(), DetailWebViewActivity.class);
                intent.putExtra("openurl", ApiConfig.shareUrlMaka);
                intent.putExtra("title", getString(R.string.app_name));
                startActivity(intent);
            }
        });

        dialog.show();
    }
}
