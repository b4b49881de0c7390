/*
 * Shows the gold-task screen: an ad banner, a list of bonus tasks from the server, six fixed tasks
 * with reward amounts and completion marks, and a publish panel that slides up. Data loads as a
 * chain. loadTaskStatus runs first; for a signed-in user it continues to loadCompletionStatus and
 * then loadSignStatus. Only the end of the chain sets taskDataReady, which gates taps on most task
 * rows, and a failure in any of the three loads closes the screen. Tapping an unfinished task
 * calls completeTask, whose callback either marks the task done and shows the reward, or sends the
 * user to do the task. Each publish tile checks a quota or shop record before opening a screen,
 * keeping the request in pendingRequest so that closing the panel can cancel it.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.AccountInfoCallback;
import com.altaro.boss.api.callback.FileCallback;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.ExportCallback;
import com.altaro.boss.api.callback.HolidayCallback;
import com.altaro.boss.api.callback.ImageCallback;
import com.altaro.boss.api.callback.LedgerCallback;
import com.altaro.boss.api.callback.LogCallback;
import com.altaro.boss.api.callback.ProjectCallback;
import com.altaro.boss.api.callback.TimesQuotaCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ActivityItem;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiTextView;

import java.util.ArrayList;

/**
 * The activity is its own click listener: every task row, publish tile and top-bar icon registers
 * this, and onClick dispatches on the view id.
 */
public class TaskListActivity extends BaseActivity implements View.OnClickListener {

    SimpleDraweeView adView;
    LinearLayout bonusTaskLayout;
    /**
     * Holds the request started by the last publish-tile tap. togglePublishPanel cancels and
     * clears it when the panel is closed, and the failure and error callbacks clear it.
     */
    public ApiRequest pendingRequest;
    /**
     * Set true only when the load chain ends: after loadTaskStatus for a signed-out user, after
     * loadSignStatus for a signed-in one. Until then onClick ignores taps on the profile, auth,
     * deposit, publish and sign rows. onRefresh sets it back to false.
     */
    boolean taskDataReady = false;
    /**
     * True from the start of a panel animation until 200 ms after it ends. showPublishPanel and
     * hidePublishPanel return at once while it is set, so a second tap cannot start a competing
     * animation.
     */
    boolean animating = false;


    /**
     * 是否已发过简历
     */
    boolean resumeCardPublished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_task_list);
        AppUtils.initWindow(this);
        // initViews looks up views by id, so it has to run after the content layout is set.
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

        adView = (SimpleDraweeView) findViewById(R.id.sdv_ad);
        bonusTaskLayout = (LinearLayout) findViewById(R.id.ll_bonus_task);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView.getLayoutParams();
        int scrW = AppUtils.getScreenWidth(this);
        lp.width = scrW;
        // Stretches the banner across the full screen width at a 640:319 width-to-height ratio. On
        // a 1080 px screen the height is 1080 * 319 / 640 = 538 after integer division.
        lp.height = lp.width * 319 / 640;
        adView.setLayoutParams(lp);

        // Both calls start network requests. loadTaskStatus drives the task chain, while
        // refreshCardState only updates the resume tile, so their replies may arrive in either
        // order.
        loadTaskStatus();
        refreshCardState();

        findViewById(R.id.ll_task_set_profile).setOnClickListener(this);
        findViewById(R.id.ll_task_auth).setOnClickListener(this);
        findViewById(R.id.ll_task_deposit).setOnClickListener(this);
        findViewById(R.id.ll_task_publish).setOnClickListener(this);
        findViewById(R.id.ll_task_sign).setOnClickListener(this);
        findViewById(R.id.ll_task_invite_reg).setOnClickListener(this);


        layoutPublishGrid();
    }

    public void layoutPublishGrid() {
        // 简历，工作，商铺，账单
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.rl_publish_card).setOnClickListener(this);
        findViewById(R.id.rl_publish_work).setOnClickListener(this);
        findViewById(R.id.rl_publish_shop).setOnClickListener(this);
        findViewById(R.id.rl_publish_order).setOnClickListener(this);

        AppUtils.initWindow(this);

        // Two columns share the screen width minus 30 dp. Example: a 1080 px screen where 30 dp is
        // 90 px gives w = (1080 - 90) / 2 = 495, h = 495 * 7 / 8 = 433 and iconW = 495 * 2 / 3 =
        // 330.
        int w = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 30)) / 2;
        int h = w * 7 / 8;
        int iconW = w * 2 / 3;
        // 简历
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_card).getLayoutParams();
        lp.width = w;
        // With the example numbers, the card tile is 433 * 2 + 30 = 896 px tall, where 30 px is
        // the 10 dp added between the two tile heights.
        lp.height = h * 2 + AppUtils.dpToPx(this, 10); // 占两格
        findViewById(R.id.rl_publish_card).setLayoutParams(lp);

        RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_card).getLayoutParams();
        lp_.width = iconW;
        // Each icon keeps its own image ratio at width iconW. Here the card icon is 330 * 280 /
        // 221 = 418 px tall; the work, shop and order icons use their own ratios the same way.
        lp_.height = iconW * 280 / 221;
        findViewById(R.id.iv_publish_card).setLayoutParams(lp_);

        // 工作
        lp = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_work).getLayoutParams();
        lp.width = w;
        lp.height = h;
        findViewById(R.id.rl_publish_work).setLayoutParams(lp);

        lp_ = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_work).getLayoutParams();
        lp_.width = iconW;
        lp_.height = iconW * 241 / 208;
        findViewById(R.id.iv_publish_work).setLayoutParams(lp_);

        // 商铺
        lp = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_shop).getLayoutParams();
        lp.width = w;
        lp.height = h;
        findViewById(R.id.rl_publish_shop).setLayoutParams(lp);

        lp_ = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_shop).getLayoutParams();
        lp_.width = iconW;
        lp_.height = iconW * 213 / 214;
        findViewById(R.id.iv_publish_shop).setLayoutParams(lp_);

        // 账单
        lp = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_order).getLayoutParams();
        lp.width = w;
        lp.height = h;
        findViewById(R.id.rl_publish_order).setLayoutParams(lp);

        lp_ = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_order).getLayoutParams();
        lp_.width = iconW;
        lp_.height = iconW * 214 / 224;
        findViewById(R.id.iv_publish_order).setLayoutParams(lp_);

        // 更多
        lp = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_more).getLayoutParams();
        lp.width = w;
        lp.height = h;
        findViewById(R.id.rl_publish_more).setLayoutParams(lp);


    }

    /**
     * A null ad hides the banner. Otherwise the image URL goes through FrescoHelper.resolvePath,
     * and a tap opens the ad's link.
     */
    private void showAd(final AdInfo ad) {
        if (ad != null) {
            adView.setVisibility(View.VISIBLE);
            FrescoHelper.setImage(adView, FrescoHelper.resolvePath(ad.getImageUrl()));
            adView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openLink(TaskListActivity.this, ad.getLink());
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and rebuilds the bonus rows on every load, so a refresh replaces the rows instead of
     * adding to them. A null or empty list hides the whole section.
     */
    private void showBonusTasks(final ArrayList<ActivityItem> items) {
        if (items != null && items.size() > 0) {
            bonusTaskLayout.setVisibility(View.VISIBLE);
            bonusTaskLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                // Each row is inflated with a null parent and is attached only by the addView call
                // at the end of its pass.
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_bonus_task_layout, null);
                FrescoHelper.setImage((SimpleDraweeView) layout.findViewById(R.id.sdv_task_pic), FrescoHelper.resolvePath(items.get(i).getImageUrl()));
                ((TextView) layout.findViewById(R.id.tv_task_title)).setText(items.get(i).getTitle());
                ((TextView) layout.findViewById(R.id.tv_task_description)).setText(items.get(i).getDescription());
                ((TextView) layout.findViewById(R.id.tv_task_gold_num)).setText("+" + items.get(i).getGoldNum());
                // The anonymous listener can only capture an effectively final local, so the index
                // is copied; each row then opens its own item's link.
                final int finalI = i;
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openLink(TaskListActivity.this, items.get(finalI).getLink());
                    }
                });
                bonusTaskLayout.addView(layout);
            }
        } else {
            bonusTaskLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Writes each fixed task's reward with a plus sign, so 20 becomes "+20". The descriptions use
     * plain String.replace, not formatting. Every "%1$" in the sign text becomes the regular
     * amount and every "%2$" the extra amount. In the invite text, every "%" becomes the invite
     * amount.
     */
    private void showGoldNums(int signGoldRegular, int signGoldExtra, int inviteRegGold, int authGold, int publishGold, int setProfileGold, int depositGold) {
        ((TextView) findViewById(R.id.tv_set_profile_gold_num)).setText("+" + setProfileGold);
        ((TextView) findViewById(R.id.tv_auth_gold_num)).setText("+" + authGold);
        ((TextView) findViewById(R.id.tv_deposit_gold_num)).setText("+" + depositGold);
        ((TextView) findViewById(R.id.tv_publish_gold_num)).setText("+" + publishGold);
        ((TextView) findViewById(R.id.tv_sign_gold_num)).setText("+" + signGoldRegular);
        ((TextView) findViewById(R.id.tv_invite_reg_gold_num)).setText("+" + inviteRegGold);

        // 签到规则
        ((TextView) findViewById(R.id.tv_task_sign_description)).setText(getString(R.string.tips_task_sign_description).replace("%1$", signGoldRegular + "").replace("%2$", signGoldExtra + ""));

        // 注册
        ((TextView) findViewById(R.id.tv_task_invite_reg_description)).setText(getString(R.string.tips_task_invite_reg_description).replace("%", inviteRegGold + ""));
    }

    /**
     * For each task, exactly one view of its pair is shown: the completed icon or the
     * not-completed layout. onClick and completeTask later rely on the completed icon's
     * visibility, so these views carry the completion state for the rest of the screen.
     */
    private void showCompletionStates(boolean isSignFinished, boolean isSetProfileFinished, boolean isAuthFinished, boolean isDepositFinished, boolean isPublishFinished) {
        // 签到
        if (isSignFinished) {
            findViewById(R.id.iv_sign_completed).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sign_not_completed).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_sign_completed).setVisibility(View.GONE);
            findViewById(R.id.ll_sign_not_completed).setVisibility(View.VISIBLE);
        }

        // 完善资料
        if (isSetProfileFinished) {
            findViewById(R.id.iv_set_profile_completed).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_set_profile_not_completed).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_set_profile_completed).setVisibility(View.GONE);
            findViewById(R.id.ll_set_profile_not_completed).setVisibility(View.VISIBLE);
        }

        // 认证
        if (isAuthFinished) {
            findViewById(R.id.iv_auth_completed).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_auth_not_completed).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_auth_completed).setVisibility(View.GONE);
            findViewById(R.id.ll_auth_not_completed).setVisibility(View.VISIBLE);
        }

        // 保证金
        if (isDepositFinished) {
            findViewById(R.id.iv_deposit_completed).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_deposit_not_completed).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_deposit_completed).setVisibility(View.GONE);
            findViewById(R.id.ll_deposit_not_completed).setVisibility(View.VISIBLE);
        }

        // 发布内容
        if (isPublishFinished) {
            findViewById(R.id.iv_publish_completed).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_publish_not_completed).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_publish_completed).setVisibility(View.GONE);
            findViewById(R.id.ll_publish_not_completed).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRefresh() {
        // Cleared first so that task taps are ignored until the reloaded chain finishes again.
        taskDataReady = false;
        loadTaskStatus();
        refreshCardState();
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "TaskListActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            // Throughout this class, a user counts as signed in when SignedUrlBuilder.getUserId is
            // non-null and not equal to ""; otherwise the login screen opens.
            if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, MyGoldActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.ll_task_set_profile) {
            // Task taps do nothing until taskDataReady is set, so the completed icon read below
            // has already been set from server data. A tap on a task whose icon is visible does
            // nothing.
            if (taskDataReady) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    // 判断此事件是否未完成
                    if (findViewById(R.id.iv_set_profile_completed).getVisibility() != View.VISIBLE) {
                        // 完善资料
                        completeTask(1);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

        } else if (v.getId() == R.id.ll_task_auth) {
            if (taskDataReady) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    if (findViewById(R.id.iv_auth_completed).getVisibility() != View.VISIBLE) {
                        // Task type codes for completeTask are 1 set profile, 2 auth, 3 deposit
                        // and 4 publish. completeTask, showTaskCompleteDialog and handleTaskAction
                        // all switch on these same values.
                        completeTask(2);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

        } else if (v.getId() == R.id.ll_task_deposit) {
            if (taskDataReady) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    if (findViewById(R.id.iv_deposit_completed).getVisibility() != View.VISIBLE) {
                        completeTask(3);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

        } else if (v.getId() == R.id.ll_task_publish) {
            if (taskDataReady) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    if (findViewById(R.id.iv_publish_completed).getVisibility() != View.VISIBLE) {
                        completeTask(4);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

        } else if (v.getId() == R.id.ll_task_sign) {
            // Unlike the four rows above, the sign row does not check its completed icon before
            // calling signIn.
            if (taskDataReady) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    signIn();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

        } else if (v.getId() == R.id.ll_task_invite_reg) {
            // The invite row has no taskDataReady check; it only needs a signed-in user.
            if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, InviteRegActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (v.getId() == R.id.iv_close) {
            // The close icon uses togglePublishPanel, which hides a visible panel and cancels any
            // pending tile request.
            togglePublishPanel();
        } else if (v.getId() == R.id.rl_publish_card) {
            // resumeCardPublished comes from the last quota check in refreshCardState or
            // publishCard. When it is set and the user is signed in, the tile opens the resume
            // screen without checking the quota again.
            if (resumeCardPublished) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    // 已发过简历，弹出我的简历界面
                    startActivity(new Intent(this, MyResumeActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            } else {
                publishCard();
            }
        } else if (v.getId() == R.id.rl_publish_work) {
            // The other three tiles always run their quota or shop check first.
            publishWork();
        } else if (v.getId() == R.id.rl_publish_shop) {
            publishShop();
        } else if (v.getId() == R.id.rl_publish_order) {
            publishOrder();
        }
    }

    /**
     * --------------------------------------------------------自定义方法区--------------------------------------------------------------------------------
     */

    /**
     * 加载任务状态
     */
    public void loadTaskStatus() {
        // First link of the load chain: a single request returns the ad, the bonus tasks and every
        // reward amount.
        showLoading();
        BossApi2.getInstance().getGoldTaskInfo(TaskListActivity.this, new LedgerCallback() {
            @Override
            public void onLedgerLoaded(AdInfo adInfo, ArrayList<ActivityItem> items, int signGoldRegular, int signGoldExtra, int inviteRegGold, int authGold, int publishGold, int setProfileGold, int depositGold, String msg) {
                dismissLoading(0);
                showAd(adInfo);
                showBonusTasks(items);
                showGoldNums(signGoldRegular, signGoldExtra, inviteRegGold, authGold, publishGold, setProfileGold, depositGold);
                // A signed-in user continues to loadCompletionStatus, and taskDataReady is set at
                // the end of that chain. A signed-out user has no completion data, so the rows
                // become tappable at this point, and each tap on them leads to login.
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    loadCompletionStatus();
                } else {
                    taskDataReady = true;
                }

            }

            @Override
            public void onFailure(String msg) {
                // A failure shows the message and closes the screen. The two later links of the
                // chain do the same.
                dismissLoading(0);
                ToastUtils.showText(msg);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                // Shows only the text after the first colon of the error message, so "abc:def"
                // shows "def". A message without a colon is shown whole, because indexOf returns
                // -1 and the substring then starts at 0.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }

    /**
     * Second link: fetches the five completion flags through an ImageCallback, applies them, then
     * moves on to the sign request.
     */
    public void loadCompletionStatus() {
        showLoading();
        BossApi2.getInstance().getTaskStatus(TaskListActivity.this, new ImageCallback() {
            @Override
            public void onImageFlags(boolean isSignFinished, boolean isSetProfileFinished, boolean isAuthFinished, boolean isDepositFinished, boolean isPublishFinished, String message) {
                dismissLoading(0);
                showCompletionStates(isSignFinished, isSetProfileFinished, isAuthFinished, isDepositFinished, isPublishFinished);
                // Checks again that the user is signed in before the last request of the chain.
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    loadSignStatus();
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }

    /**
     * Last link: asks for the current sign reward, and only its result sets taskDataReady.
     */
    public void loadSignStatus() {
        showLoading();
        BossApi2.getInstance().getSignGold(TaskListActivity.this, new FileCallback() {
            @Override
            public void onFileProgress(int signGold, String msg) {
                dismissLoading(0);
                // The returned amount overwrites the regular sign reward that showGoldNums wrote
                // into the same text view.
                taskDataReady = true;
                ((TextView) findViewById(R.id.tv_sign_gold_num)).setText("+" + signGold);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }


    /**
     * 完成任务
     */
    public void completeTask(final int taskType) {
        // Claims the reward for task type 1 to 4. The callback has four outcomes, each handled
        // below; type codes outside 1 to 4 change no rows.
        showLoading();
        BossApi2.getInstance().receiveTaskGold(TaskListActivity.this, taskType, new ExportCallback() {
            // Reward granted: the row is marked complete the same way showCompletionStates does,
            // then a dialog shows the task and the gold amount.
            @Override
            public void onExportProgress(int taskGold, String msg) {
                dismissLoading(0);
                switch (taskType) {
                    case 1:
                        findViewById(R.id.iv_set_profile_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_set_profile_not_completed).setVisibility(View.GONE);
                        break;

                    case 2:
                        findViewById(R.id.iv_auth_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_auth_not_completed).setVisibility(View.GONE);
                        break;

                    case 3:
                        findViewById(R.id.iv_deposit_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_deposit_not_completed).setVisibility(View.GONE);
                        break;

                    case 4:
                        findViewById(R.id.iv_publish_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_publish_not_completed).setVisibility(View.GONE);
                        break;
                }
                showTaskCompleteDialog(taskType, taskGold);

            }

            // This outcome also marks the row as completed, but shows no dialog or toast.
            @Override
            public void onFailure(String msg) {
                dismissLoading(0);

                switch (taskType) {
                    case 1:
                        findViewById(R.id.iv_set_profile_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_set_profile_not_completed).setVisibility(View.GONE);
                        break;

                    case 2:
                        findViewById(R.id.iv_auth_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_auth_not_completed).setVisibility(View.GONE);
                        break;

                    case 3:
                        findViewById(R.id.iv_deposit_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_deposit_not_completed).setVisibility(View.GONE);
                        break;

                    case 4:
                        findViewById(R.id.iv_publish_completed).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_publish_not_completed).setVisibility(View.GONE);
                        break;
                }

            }

            // This outcome leaves the row as it is and sends the user to do the task through
            // handleTaskAction.
            @Override
            public void onSuccess(String msg) {
                dismissLoading(0);
                handleTaskAction(taskType);
            }

            // This outcome only shows the message.
            @Override
            public void onCancelled(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }

    /**
     * The dialog is 80% of the display width, so 864 px on a 1080 px display. It closes on a touch
     * outside it or on the confirm button.
     */
    private void showTaskCompleteDialog(final int taskType, int taskGold) {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_task_complete, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp;
        lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);

        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        TextView textView = (TextView) view.findViewById(R.id.tv_task_complete_description);
        // A task type outside 1 to 4 leaves the title empty.
        String taskTitle = "";
        switch (taskType) {
            case 1:
                taskTitle = getString(R.string.tips_task_set_profile_title);
                break;

            case 2:
                taskTitle = getString(R.string.tips_task_auth_title);
                break;

            case 3:
                taskTitle = getString(R.string.tips_task_deposit_title);
                break;

            case 4:
                taskTitle = getString(R.string.tips_task_publish_title);
                break;
        }
        // As in showGoldNums, every "%1$" in the template becomes the task title and every "%2$"
        // the gold amount.
        textView.setText(getString(R.string.tips_task_complete_description).replace("%1$", taskTitle).replace("%2$", taskGold + ""));
        ((Button) view.findViewById(R.id.btn_confirm)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the user to where the task is done. 1 opens profile editing, 2 asks for personal or
     * enterprise auth, 3 goes through openAuthOrDeposit for the deposit, and 4 opens the publish
     * panel. Other values do nothing.
     */
    private void handleTaskAction(int taskType) {
        switch (taskType) {
            case 1:// 完善资料
                startActivity(new Intent(this, NewEditProfileActivity.class));
                break;
            case 2: // 认证
                showAuthSelectDialog();
                break;
            case 3: // 保证金
                openAuthOrDeposit(3);
                break;

            case 4: // 发布内容
                togglePublishPanel();
                break;
        }
    }


    /**
     * 签到
     */
    public void signIn() {
        // On a result, the sign row is marked complete and a dialog shows the gold for the current
        // and the next sign-in and the count of sign days.
        showLoading();
        BossApi2.getInstance().signIn(TaskListActivity.this, new HolidayCallback() {
            @Override
            public void onHolidayResult(int todayGold, int tomorrowGold, int signDays, String msg) {
                dismissLoading(0);
                findViewById(R.id.iv_sign_completed).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_sign_not_completed).setVisibility(View.GONE);
                showSignSuccessDialog(todayGold, tomorrowGold, signDays);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                // A failure here only shows a toast and leaves the screen open, unlike the load
                // chain.
                ToastUtils.showText(msg);
            }
        }, getErrorListener());
    }


    /**
     * Both choices call openAuthOrDeposit, with 1 for personal or 2 for enterprise, then close the
     * dialog.
     */
    public void showAuthSelectDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_select_auth, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp;
        lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);

        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        // 个人认证
        view.findViewById(R.id.tv_auth_person).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthOrDeposit(1);
                dialog.dismiss();
            }
        });
        // 企业认证
        view.findViewById(R.id.tv_auth_enterprice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthOrDeposit(2);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sizes the header image to the 80% dialog width at a 444:130 ratio. On a 1080 px display it
     * is 864 px wide and 864 * 130 / 444 = 252 px tall.
     */
    public void showSignSuccessDialog(int todayGold, int tomorrowGold, int signDays) {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_sign_success, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp;
        lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);

        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_top);
        RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp_.width = (int) (display.getWidth() * 0.8);
        lp_.height = lp_.width * 130 / 444;
        imageView.setLayoutParams(lp_);

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // Example on a density where 40 dp is 120 px and 20 dp is 60 px: the content is 864 - 120
        // = 744 px wide, and its top margin is 252 - 60 = 192 px.
        contentLp.width = (int) (display.getWidth() * 0.8) - AppUtils.dpToPx(this, 40);
        // 内容区顶部与顶图重叠一部分
        contentLp.setMargins(0, lp_.height - AppUtils.dpToPx(this, 20), 0, 0);
        contentLayout.setLayoutParams(contentLp);

        TextView signDaysText = (TextView) view.findViewById(R.id.tv_sign_day);
        EmojiTextView todayGoldText = (EmojiTextView) view.findViewById(R.id.tv_sign_gold_num_today);
        EmojiTextView tomorrowGoldText = (EmojiTextView) view.findViewById(R.id.tv_sign_gold_num_tomorrow);

        // In each of the three templates, every "%" is replaced by its number.
        signDaysText.setText(getString(R.string.tips_sign_day).replace("%", signDays + ""));
        todayGoldText.setEmojiText(getString(R.string.tips_sign_gold_num_today).replace("%", todayGold + ""));
        tomorrowGoldText.setEmojiText(getString(R.string.tips_sign_gold_num_tomorrow).replace("%", tomorrowGold + ""));

        // A tap anywhere on the dialog content closes it.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fetches account info and picks a screen by type: 1 personal auth, 2 enterprise auth, 3
     * deposit. For types 1 and 2, an existing record opens the update screen with the record as
     * the "info" extra, and a null record opens the first-time screen.
     */
    public void openAuthOrDeposit(final int type) {
        showLoading();
        BossApi.getInstance().getAccountInfo(TaskListActivity.this, new AccountInfoCallback() {

            @Override
            public void onSuccess(AuthInfo pInfo, AuthInfo cInfo, AccountInfo deposit, boolean hasDeposit, String msg) {
                dismissLoading(0);
                if (type == 1) { // 个人认证
                    if (pInfo != null) {
                        Intent intent = new Intent(TaskListActivity.this, AuthPersonUpdateFirstActivity.class);
                        intent.putExtra("info", pInfo);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(TaskListActivity.this, AuthPersonSaveFirstActivity.class);
                        startActivity(intent);
                    }
                } else if (type == 2) { // 企业认证
                    if (cInfo != null) {
                        Intent intent = new Intent(TaskListActivity.this, AuthEnterpriceUpdateActivity.class);
                        intent.putExtra("info", cInfo);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(TaskListActivity.this, AuthEnterpriceSaveActivity.class);
                        startActivity(intent);
                    }
                } else if (type == 3) { // 保证金
                    // The deposit screen opens only when a personal record exists with status 3.
                    // Every other case, including a null record, opens DepositAddNoAuthActivity.
                    if (pInfo != null && pInfo.getStatus() == 3) {
                        Intent intent = new Intent(TaskListActivity.this, DepositAddActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TaskListActivity.this, DepositAddNoAuthActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                // Failures here only toast, and the task screen stays open.
                ToastUtils.showText(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }


    /**
     * ---------------------------------------------------------发布事件------------------------------------------
     */

    public void togglePublishPanel() {
        // Signed-out users go to login instead of seeing the panel.
        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
            if (((RelativeLayout) findViewById(R.id.rl_publish)).getVisibility() == View.VISIBLE) {
                hidePublishPanel();
                // Closing also dismisses the loading indicator, cancels the request a tile
                // started, and clears pendingRequest.
                dismissLoading(0);
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                    pendingRequest = null;
                }
            } else {
                showPublishPanel();
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    public void showPublishPanel() {
        final RelativeLayout rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);

        // Returns while another show or hide animation is running.
        if (animating) {
            return;
        }

        // Only a GONE panel is shown. It is made VISIBLE before animating so that the fade can be
        // seen.
        if (rlPublish.getVisibility() == View.GONE) {

            rlPublish.setVisibility(View.VISIBLE);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(rlPublish, "alpha", 0f, 1f);
            // Over 300 ms, the panel fades from alpha 0 to 1 while sliding from 500 px below up to
            // its place, at constant speed.
            ObjectAnimator translation = ObjectAnimator.ofFloat(rlPublish, "translationY", 500f, 0f);
            translation.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(alpha).with(translation);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // animating stays set for 200 ms after the end, giving a short lockout before
                    // the next toggle.
                    rlPublish.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                        }
                    }, 200);
                }
            });
            animatorSet.start();
        }
    }


    /**
     * Reverses showPublishPanel by fading out and sliding down 500 px. The panel becomes GONE only
     * when the animation ends, so togglePublishPanel treats it as visible until then.
     */
    public void hidePublishPanel() {
        final RelativeLayout rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);

        if (animating) {
            return;
        }

        if (rlPublish.getVisibility() == View.VISIBLE) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(rlPublish, "alpha", 1f, 0f);
            ObjectAnimator translation = ObjectAnimator.ofFloat(rlPublish, "translationY", 0f, 500f);
            translation.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(alpha).with(translation);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rlPublish.setVisibility(View.GONE);
                    rlPublish.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                        }
                    }, 200);
                }
            });
            animatorSet.start();
        }
    }








    /**
     * Checks the resume quota. If usedTimes is below limitTimes, the publish screen opens;
     * otherwise the result screen opens with id -1 and both counts, so 3 used of 3 allowed goes to
     * the result screen. The tile image and resumeCardPublished are set to match the branch taken.
     */
    public void publishCard() {
        showLoading();
        pendingRequest = BossApi.getInstance().requestResumeAddLimit(this, new ProjectCallback() {

            @Override
            public void onProjectResult(int usedTimes, int limitTimes, String msg) {

                // The panel is hidden on either branch before a screen opens.
                hidePublishPanel();
                if (usedTimes < limitTimes) {
                    Intent intent = new Intent(TaskListActivity.this, PublishCardActivity.class);
                    startActivity(intent);
                    ((ImageView) findViewById(R.id.iv_publish_card)).setImageResource(R.drawable.boss_publish_card_big);
                    resumeCardPublished = false;
                } else {
                    Intent intent = new Intent(TaskListActivity.this, PublishResumeCompleteActivity.class);
                    intent.putExtra("id", -1);
                    intent.putExtra("addtimes", usedTimes);
                    intent.putExtra("limit", limitTimes);
                    startActivity(intent);
                    ((ImageView) findViewById(R.id.iv_publish_card)).setImageResource(R.drawable.boss_view_my_card_big);
                    resumeCardPublished = true;
                }
                // The loading indicator stays up until a screen has been started.
                dismissLoading(0);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                pendingRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                pendingRequest = null;
            }
        });
    }

    /**
     * Same quota pattern as publishCard, but for work posts and without tile changes. Below the
     * quota, the work-type chooser opens; at or over it, the result screen opens.
     */
    public void publishWork() {
        showLoading();
        pendingRequest = BossApi.getInstance().requestWorkAddLimit(this, new TimesQuotaCallback() {

            @Override
            public void onQuotaResult(int usedCount, int hasCount, String msg) {

                hidePublishPanel();

                if (usedCount < hasCount) {
                    Intent intent = new Intent(TaskListActivity.this, ChooseWorkTypeForWorkActivity.class);
                    startActivity(intent);
                } else {
                    // 如果车间已发满，则跳转到结果界面

                    Intent intent = new Intent(TaskListActivity.this, PublishWorkCompleteActivity.class);
                    intent.putExtra("id", -1);
                    intent.putExtra("addtimes", usedCount);
                    intent.putExtra("limit", hasCount);
                    startActivity(intent);
                }
                dismissLoading(0);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                pendingRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                pendingRequest = null;
            }
        });
    }

    /**
     * Loads the user's shop record and opens a screen chosen by the record's id.
     */
    public void publishShop() {
        showLoading();
        pendingRequest = BossApi.getInstance().loadMyShopInfo(this, new EmailCallback() {

            @Override
            public void onEmailSent(CompanyInfo info, String msg) {
                hidePublishPanel();

                // An id of -1 starts the add-shop flow. Any other id opens the existing shop
                // page.
                if (info.getId() == -1) {
                    Intent intent = new Intent(TaskListActivity.this, AddShopFirstActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TaskListActivity.this, MyShopActivity.class);
                    startActivity(intent);
                }
                dismissLoading(0);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                pendingRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                pendingRequest = null;
            }
        });
    }

    /**
     * Same quota pattern for orders. addTimes below times opens the first order screen; otherwise
     * the result screen gets id -1 and both counts.
     */
    public void publishOrder() {
        showLoading();
        pendingRequest = BossApi.getInstance().getOrderAddLimit(this, new LogCallback() {

            @Override
            public void onLogResult(int addTimes, int times, String msg) {

                hidePublishPanel();
                if (addTimes < times) {
                    Intent intent = new Intent(TaskListActivity.this, PublishOrderFirstActivity.class);
                    startActivity(intent);
                } else {
                    // 此处跳转到“发布账单结果界面”
                    Intent intent = new Intent(TaskListActivity.this, PublishOrderCompleteActivity.class);
                    intent.putExtra("id", -1);
                    intent.putExtra("addtimes", addTimes);
                    intent.putExtra("limit", times);
                    startActivity(intent);

                }

                dismissLoading(0);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading(0);
                ToastUtils.showText(msg);
                pendingRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                pendingRequest = null;
            }
        });
    }


    /**
     * Runs the same resume quota check as publishCard, but only sets the tile image and
     * resumeCardPublished and opens no screen. It runs only for a signed-in user, ignores callback
     * failures, and is not kept in pendingRequest.
     */
    public void refreshCardState() {
        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
            BossApi.getInstance().requestResumeAddLimit(this, new ProjectCallback() {

                @Override
                public void onProjectResult(int usedTimes, int limitTimes, String msg) {

                    // Example: 0 used of 1 allowed keeps the publish image, while 1 used of 1
                    // switches to the view-my-card image and sets the flag.
                    if (usedTimes < limitTimes) {
                        ((ImageView) findViewById(R.id.iv_publish_card)).setImageResource(R.drawable.boss_publish_card_big);
                        resumeCardPublished = false;
                    } else {
                        ((ImageView) findViewById(R.id.iv_publish_card)).setImageResource(R.drawable.boss_view_my_card_big);
                        resumeCardPublished = true;
                    }

                }

                @Override
                public void onFailure(String msg) {

                }
            }, getErrorListener());
        }
    }

}
