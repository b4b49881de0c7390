/*
 * Builds and drives the profile tab of the main screen, caching one fragment in a static field and
 * one inflated view tree, so later onCreateView calls detach and return the same tree instead of
 * inflating again. refreshUserInfo switches the header between signed-out and signed-in content
 * depending on whether SignedUrlBuilder has a user id. When signed in, it fills avatar, name,
 * phone, unread badge and auth icons from the user stored by UserDao, then calls loadGoldRecords
 * to fetch the gold total from the server. lazyLoad, refreshMessageBadge and the gold callback
 * share the needsRefresh flag so that a refresh requested before an activity or view exists runs
 * later. onClick routes each tapped row to a screen, sending signed-out users to LoginActivity for
 * most rows.
 */
package com.altaro.boss.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.DistrictCallback;
import com.altaro.boss.api.callback.ExtendApplyListener;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.model.GoldRecord;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.ActivityListActivity;
import com.altaro.boss.ui.activity.ApplyResultActivity;
import com.altaro.boss.ui.activity.AskForExtendActivity;
import com.altaro.boss.ui.activity.AuthManageActivity;
import com.altaro.boss.ui.activity.DepositManageActivity;
import com.altaro.boss.ui.activity.ExtendActivity;
import com.altaro.boss.ui.activity.FavouriteActivity;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.MineActivity;
import com.altaro.boss.ui.activity.MyGoldActivity;
import com.altaro.boss.ui.activity.MyOrderActivity;
import com.altaro.boss.ui.activity.MyResumeActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.ui.activity.NewEditProfileActivity;
import com.altaro.boss.ui.activity.NewMyWorkActivity;
import com.altaro.boss.ui.activity.NewSettingActivity;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.PostActivity;
import com.altaro.boss.ui.activity.RecommendForPrizeActivity;
import com.altaro.boss.ui.activity.TaskListActivity;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 我
 *
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created on the first getInstance call and reset by clearInstance; through it the same
     * fragment, and so the same cached rootView, is reused.
     */
    private static ProfileFragment instance;
    /**
     * Inflated once in onCreateView and kept across view re-creations; null until then, which is
     * why the refresh and badge methods check it first.
     */
    private View rootView;
    /**
     * Assigned in initViews; showLoading and hideLoading dereference it, so they must not run
     * before initViews.
     */
    private RelativeLayout loadingView;
    /**
     * Set when lazyLoad runs before the view and activity exist, or when the gold reply arrives
     * with no activity. refreshMessageBadge consumes it and runs a full refreshUserInfo instead of
     * only updating the badge.
     */
    boolean needsRefresh = false;

    /**
     * Returns the cached fragment, creating it only when none is held.
     */
    public static ProfileFragment getInstance() {
        if (instance == null) {
            instance = new ProfileFragment();
        }
        return instance;
    }

    /**
     * Only drops the static reference; the fragment itself is not removed, and the next
     * getInstance builds a new one with a fresh view.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached tree is detached from its old container
        // first; adding a view that still has a parent throws IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            //refreshes message badge
            refreshMessageBadge();
        } else {
            // With a null root the layout_ attributes of the layout's root element are not applied
            // against the container.
            rootView = inflater.inflate(R.layout.fragment_new_profile, null);
            // Runs only on the first inflation, so click listeners are registered once per cached
            // view.
            initViews(rootView);

            //refresh message badge
            refreshMessageBadge();
        }
        return rootView;
    }

    /**
     * Written by setMessageCount; the badge is drawn from the argument, and later refreshes read
     * MainActivity's count instead.
     */
    private int messageCount;

    /**
     * Makes this fragment the listener for every tappable row, so each id listed here needs a
     * matching branch in onClick; a new row needs both. Ends with refreshUserInfo, which needs
     * loadingView already assigned.
     */
    private void initViews(View view) {
        view.findViewById(R.id.sdv_head).setOnClickListener(this);
        view.findViewById(R.id.ll_information).setOnClickListener(this);
        view.findViewById(R.id.rl_gold_num).setOnClickListener(this);
        view.findViewById(R.id.btn_earn_gold).setOnClickListener(this);
        view.findViewById(R.id.btn_cost_gold).setOnClickListener(this);
        view.findViewById(R.id.ll_my_card).setOnClickListener(this);
        view.findViewById(R.id.ll_my_order).setOnClickListener(this);
        view.findViewById(R.id.ll_my_shop).setOnClickListener(this);
        view.findViewById(R.id.ll_my_work).setOnClickListener(this);
        view.findViewById(R.id.ll_my_post).setOnClickListener(this);
        view.findViewById(R.id.ll_my_reply).setOnClickListener(this);
        view.findViewById(R.id.ll_my_info).setOnClickListener(this);
        view.findViewById(R.id.ll_auth_manage).setOnClickListener(this);
        view.findViewById(R.id.ll_deposit_manage).setOnClickListener(this);
        view.findViewById(R.id.ll_my_fav).setOnClickListener(this);
        view.findViewById(R.id.ll_prize_activity).setOnClickListener(this);
        view.findViewById(R.id.ll_recommend_for_prize).setOnClickListener(this);
        view.findViewById(R.id.ll_extend).setOnClickListener(this);
        view.findViewById(R.id.ll_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_message_view).setOnClickListener(this);


        view.findViewById(R.id.ll_auth_person).setOnClickListener(this);
        view.findViewById(R.id.ll_auth_enterprice).setOnClickListener(this);
        view.findViewById(R.id.ll_deposit).setOnClickListener(this);

        // setLayerType exists from API level 11, so the call is guarded for older devices.
        if (Build.VERSION.SDK_INT >= 11) {
            view.findViewById(R.id.v_divider).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Must be assigned before refreshUserInfo below, because a signed-in refresh calls
        // loadGoldRecords, which calls showLoading.
        loadingView = (RelativeLayout) view.findViewById(R.id.rl_loading);

        refreshUserInfo();
    }

    /**
     * Called on every onCreateView. It does nothing without an activity. With a pending refresh it
     * clears the flag and runs refreshUserInfo, which also redraws the badge when signed in.
     * Otherwise it only redraws the unread badge.
     */
    public void refreshMessageBadge() {
        if (getActivity() != null) {
            if (needsRefresh) {
                needsRefresh = false;
                refreshUserInfo();
            } else {
                // When signed out the badge is left as it is.
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    return;
                } else {
                    // The host must be MainActivity; any other host throws ClassCastException
                    // here.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    //消息数
                    if (mainActivity.getUnreadCount() > 0) {
                        rootView.findViewById(R.id.rl_new_message_count).setVisibility(View.VISIBLE);
                        TextView tv = (TextView) rootView.findViewById(R.id.tv_new_message_count);
                        // Counts above 99 show "n": 5 shows "5", 120 shows "n", and 0 or less
                        // hides the badge.
                        if (mainActivity.getUnreadCount() > 99) {
                            tv.setText("n");
                        } else {
                            tv.setText(mainActivity.getUnreadCount() + "");
                        }
                    } else {
                        rootView.findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sdv_head) {
            // Every login-gated row repeats this test: a null or empty user id counts as signed
            // out and opens LoginActivity instead of the row's screen.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent in = new Intent(getActivity(), NewEditProfileActivity.class);
                getActivity().startActivity(in);
            }
        } else if (view.getId() == R.id.ll_information) {
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent in = new Intent(getActivity(), NewEditProfileActivity.class);
                getActivity().startActivity(in);
            }
        } else if (view.getId() == R.id.rl_gold_num) {
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                startActivity(new Intent(getActivity(), MyGoldActivity.class));
            }
        } else if (view.getId() == R.id.btn_earn_gold) {//赚黄金

            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), TaskListActivity.class);
                getActivity().startActivity(i);
            }

        } else if (view.getId() == R.id.btn_cost_gold) {//花黄金

            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                startActivity(new Intent(getActivity(), ActivityListActivity.class));
            }

        } else if (view.getId() == R.id.ll_my_card) {//我的求职卡
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), MyResumeActivity.class);
                getActivity().startActivity(i);
            }
        } else if (view.getId() == R.id.ll_my_order) {//我的订单
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), MyOrderActivity.class);
                getActivity().startActivity(i);
            }
        } else if (view.getId() == R.id.ll_my_shop) {//我的店铺
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), MyShopActivity.class);
                getActivity().startActivity(i);
            }
        } else if (view.getId() == R.id.ll_my_work) {//我的工作
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {

                Intent i = new Intent(getActivity(), NewMyWorkActivity.class);
                getActivity().startActivity(i);
            }

        } else if (view.getId() == R.id.ll_my_post) {//我发布的内容
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                // Opened without extras, while the reply row below opens the same MineActivity
                // with an "action" extra.
                startActivity(new Intent(getActivity(), MineActivity.class));
            }
        } else if (view.getId() == R.id.ll_my_reply) {//我回复的
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), MineActivity.class);
                // This extra is the only difference from the posted-content row above.
                intent.putExtra("action", ApiConfig.typeDefault);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.ll_my_info) {//我的资料
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {

                Intent i = new Intent(getActivity(), NewEditProfileActivity.class);
                getActivity().startActivity(i);
            }

        } else if (view.getId() == R.id.ll_auth_manage) {//认证中心
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {

                Intent i = new Intent(getActivity(), AuthManageActivity.class);
                getActivity().startActivity(i);
            }

        } else if (view.getId() == R.id.ll_deposit_manage) {//保证金
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), DepositManageActivity.class);
                getActivity().startActivity(i);
            }
        } else if (view.getId() == R.id.ll_my_fav) {//我的收藏
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), FavouriteActivity.class);
                getActivity().startActivity(i);
            }
        } else if (view.getId() == R.id.ll_prize_activity) {//抽奖活动
            // Opens without a login check, passing fixed extras: the title string,
            // ApiConfig.codeSuccess as topicid, and 0 for status and noticetimes.
            Intent intent = new Intent(getActivity(), PostActivity.class);
            intent.putExtra("title", getString(R.string.boss_title_prize_activity));
            intent.putExtra("topicid", ApiConfig.codeSuccess);
            intent.putExtra("status", 0);
            intent.putExtra("noticetimes", 0);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_recommend_for_prize) {//推荐有奖
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                Intent in = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(in);
            } else {
                Intent i = new Intent(getActivity(), RecommendForPrizeActivity.class);
                getActivity().startActivity(i);
            }
        } else if (view.getId() == R.id.ll_extend) {//我要推广
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (UserDao.getInstance(getActivity()).loadUser().getIsExtend() == 1) {
                startActivity(new Intent(getActivity(), ExtendActivity.class));
            } else {
                // No application opens the form; approved (1) the promoter page; waiting (0) or
                // refused (2) the result page.
                BossApi3.getInstance().fetchExtendApply(getActivity(), new ExtendApplyListener() {
                    @Override
                    public void onExtendApplyLoaded(ExtendInfo extend, String message) {
                        // The user may have left the page before the answer came.
                        if (!isAdded()) {
                            return;
                        }
                        if (extend == null) {
                            startActivity(new Intent(getActivity(), AskForExtendActivity.class));
                        } else if (extend.getStatus() == 1) {
                            startActivity(new Intent(getActivity(), ExtendActivity.class));
                        } else {
                            // The ExtendInfo travels as the "extendinfo" extra, which
                            // Intent.putExtra accepts only for Serializable or Parcelable values.
                            startActivity(new Intent(getActivity(), ApplyResultActivity.class).putExtra("extendinfo", extend));
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // No screen is opened; the server's message is shown as a toast.
                        ToastUtils.showText(error);
                    }
                }, createErrorListener());
            }
        } else if (view.getId() == R.id.ll_setting) {//设置
            // Reachable without signing in.
            startActivity(new Intent(getActivity(), NewSettingActivity.class));
        } else if (view.getId() == R.id.rl_message_view) {//通知消息中心
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            }
        } else if (view.getId() == R.id.ll_auth_person) {
            //公共帖子详情
            Intent intent = new Intent(getActivity(), OfficePostDetailActivity.class);
            // The three auth and deposit rows all put the same postid, so they open the same post
            // detail, and none checks login.
            intent.putExtra("postid", ApiConfig.requestCodeLogin);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_auth_enterprice) {
            Intent intent = new Intent(getActivity(), OfficePostDetailActivity.class);
            intent.putExtra("postid", ApiConfig.requestCodeLogin);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_deposit) {
            Intent intent = new Intent(getActivity(), OfficePostDetailActivity.class);
            intent.putExtra("postid", ApiConfig.requestCodeLogin);
            startActivity(intent);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (rootView != null && getActivity() != null) {
            refreshUserInfo();
        } else {
            needsRefresh = true;
        }
    }

    @Override
    protected String getPageName() {
        // This label differs from the class name.
        return "NewProfileFragment";
    }

    /**
     * Does nothing before the view exists. The signed-out branch resets the header to defaults
     * without a network call. The signed-in branch reads the stored user and starts a gold
     * request. Both branches end by scrolling to the top.
     */
    public void refreshUserInfo() {
        if (rootView != null) {
            LinearLayout has_login_content = (LinearLayout) rootView.findViewById(R.id.ll_has_login);
            LinearLayout not_login_content = (LinearLayout) rootView.findViewById(R.id.ll_not_login);
            // Null or empty user id counts as signed out.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                has_login_content.setVisibility(View.GONE);

                rootView.findViewById(R.id.rl_is_vip).setVisibility(View.GONE);

                not_login_content.setVisibility(View.VISIBLE);
                // Resets the avatar to a bundled resource through Fresco's res:/ scheme, so the
                // last signed-in user's photo does not stay on screen.
                FrescoHelper.setImage((SimpleDraweeView) rootView.findViewById(R.id.sdv_head), "res:/2130837659");
                TextView tv_gold_num = (TextView) rootView.findViewById(R.id.tv_gold_num);
                // When signed out the gold line shows a registration tip instead of a total, and
                // no gold request is made.
                tv_gold_num.setText(R.string.tips_gold_for_register);

            } else {
                has_login_content.setVisibility(View.VISIBLE);
                not_login_content.setVisibility(View.GONE);
                // A stored user must exist whenever an id is set, since the reads below
                // dereference it directly.
                UserInfo people = UserDao.getInstance(getActivity()).loadUser();
                SimpleDraweeView iv_head = (SimpleDraweeView) rootView.findViewById(R.id.sdv_head);

                //头像
                FrescoHelper.setImage(iv_head, FrescoHelper.resolvePath(people.getHeadUrl()));

                TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                TextView tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);

                //姓名
                if (people.getName() != null && !"".equals(people.getName())) {
                    // The name row is hidden when the name is null or empty; the phone text is
                    // always set, even when null.
                    tv_name.setVisibility(View.VISIBLE);
                    tv_name.setText(people.getName());
                } else {
                    tv_name.setVisibility(View.GONE);
                }
                tv_phone.setText(people.getPhone());
                // Asks the container and both text views to be measured again, since their text
                // and visibility have just changed.
                rootView.findViewById(R.id.ll_name_content).requestLayout();
                tv_phone.requestLayout();
                tv_name.requestLayout();

                //消息数
                if (getActivity() != null) {
                    // Same badge rules as refreshMessageBadge: above 99 shows "n", 0 or less hides
                    // it.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity.getUnreadCount() > 0) {
                        rootView.findViewById(R.id.rl_new_message_count).setVisibility(View.VISIBLE);
                        TextView tv = (TextView) rootView.findViewById(R.id.tv_new_message_count);
                        if (mainActivity.getUnreadCount() > 99) {
                            tv.setText("n");
                        } else {
                            tv.setText(mainActivity.getUnreadCount() + "");
                        }
                    } else {
                        rootView.findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
                    }
                }
                // Requests page 1 with 10 records; the callback uses only the total count for the
                // gold line, not the list.
                loadGoldRecords(1, 10);

                //认证
                ImageView iv_auth_person = (ImageView) rootView.findViewById(R.id.iv_auth_person);
                ImageView iv_auth_enterprice = (ImageView) rootView.findViewById(R.id.iv_auth_enterprice);
                ImageView iv_deposit = (ImageView) rootView.findViewById(R.id.iv_deposit);
                // Each auth icon is chosen from a boolean on the stored user: on when true, off
                // when false.
                if (people.isPersonAuth()) {
                    iv_auth_person.setImageResource(R.drawable.boss_icon_profile_auth_person_on);
                } else {
                    iv_auth_person.setImageResource(R.drawable.boss_icon_profile_auth_person_off);
                }
                if (people.isEnterpriseAuth()) {
                    iv_auth_enterprice.setImageResource(R.drawable.boss_icon_profile_auth_enterprise_on);
                } else {
                    iv_auth_enterprice.setImageResource(R.drawable.boss_icon_profile_auth_enterprise_off);
                }
                // Deposit icon: no deposit or status 0 shows off, status 1 or 2 shows on; any
                // other status leaves the icon from the previous refresh.
                if (people.getDeposit() == null) {
                    iv_deposit.setImageResource(R.drawable.boss_icon_profile_deposit_off);
                } else if (people.getDeposit().getStatus() == 0) {
                    iv_deposit.setImageResource(R.drawable.boss_icon_profile_deposit_off);
                } else if (people.getDeposit().getStatus() == 1) {
                    iv_deposit.setImageResource(R.drawable.boss_icon_profile_deposit_on);
                } else if (people.getDeposit().getStatus() == 2) {
                    iv_deposit.setImageResource(R.drawable.boss_icon_profile_deposit_on);
                }

                // The VIP marker follows isVip; the signed-out branch always hides it.
                if (people.isVip()) {
                    rootView.findViewById(R.id.rl_is_vip).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.rl_is_vip).setVisibility(View.GONE);
                }
            }
            // Runs in both branches. The scroll is posted with a 500 ms delay, so it happens after
            // the view changes above have been laid out.
            final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                }
            }, 500);
        }
    }

    /**
     * Stores the count, then redraws the badge with it.
     */
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
        showMessageCount(this.messageCount);
    }

    /**
     * Also makes the message entry itself visible, and uses the same 99 cap as the other badge
     * paths. Before the view exists the call is a no-op, and the value is not applied when the
     * view is created later.
     */
    public void showMessageCount(int messageCount) {
        if (rootView != null) {
            rootView.findViewById(R.id.rl_message_view).setVisibility(View.VISIBLE);
            if (messageCount > 0) {
                rootView.findViewById(R.id.rl_new_message_count).setVisibility(View.VISIBLE);
                TextView tv = (TextView) rootView.findViewById(R.id.tv_new_message_count);
                if (messageCount > 99) {
                    tv.setText("n");
                } else {
                    tv.setText(messageCount + "");
                }
            } else {
                rootView.findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the loading view first, and every reply path calls hideLoading, so success, server
     * failure and transport error all clear it. Needs initViews to have run, since showLoading
     * uses loadingView.
     */
    public void loadGoldRecords(int page, int perpage) {
        showLoading();
        BossApi2.getInstance().getGoldRecords(getActivity(), page, perpage,
                new DistrictCallback() {

                    @Override
                    public void onDistrictsLoaded(
                            ArrayList<GoldRecord> goldRecords, int totalRecords, String tips) {
                        // The reply may arrive after the fragment has lost its activity. In that
                        // case nothing is drawn and needsRefresh is set, so the next onCreateView
                        // refreshes the profile again.
                        hideLoading();
                        if (getActivity() != null) {
                            TextView tv_gold_num = (TextView) rootView.findViewById(R.id.tv_gold_num);


                            // The total is clamped at zero and followed by the tips_gold string:
                            // 35 shows "35" plus the string, and -1 shows "0".
                            tv_gold_num.setText("" + (totalRecords <= 0 ? 0 : totalRecords) + getString(R.string.tips_gold));
                        } else {
                            needsRefresh = true;
                        }
                    }

                    @Override
                    public void onFailure(String tips) {
                        hideLoading();
                        ToastUtils.showText(tips);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // Keeps only the text after the first colon:
                        // "java.net.UnknownHostException: Unable to resolve host" becomes " Unable
                        // to resolve host", with its leading space. With no colon, indexOf gives
                        // -1, so substring(0) keeps the whole message. A null message shows no
                        // toast.
                        String message = error.getMessage();
                        if (message != null) {
                            message = message.substring(message.indexOf(":") + 1);
                            ToastUtils.showText(message);
                        }
                    }
                });
    }

    /**
     * Shows the loading view at once.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading view after a 1000 ms delay, so it stays up about a second past the reply.
     * A pending hide is not cancelled by a later showLoading, so it still fires within that
     * second.
     */
    private void hideLoading() {
        loadingView.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
