/*
 * Hosts a shop screen that swaps three fragments in one container: a main page, a shop management
 * tab and a score management tab. Each create or new intent reads an "action" extra and loads the
 * shop info, then the limit values, and only then wires the tabs and picks the starting tab from
 * action. Any failed load shows a toast and finishes the activity. Message 1000 advances the main
 * page's pictures every 4000 ms, and message 1001 stops that loop.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.ReferLimitCallback;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.ui.fragment.BaseFragment;
import com.altaro.boss.ui.fragment.MyShopFragment;
import com.altaro.boss.ui.fragment.ScoreManageFragment;
import com.altaro.boss.ui.fragment.ShopManageFragment;
import com.altaro.boss.utils.ToastUtils;

public class MyShopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until a shop-info load succeeds; clicks on the shop management tab are ignored while it
     * is null.
     */
    CompanyInfo shop;
    // 店铺id
    int comLimit;
    // 推广积分
    int allLimit;
    // 推广积分是否已经达到上限
    boolean isFull = false;

    // 底部栏目按钮
    int action = -1;

    /**
     * The fragment last passed to switchFragment; back handling, auto-play and message 1000 check
     * whether it is a MyShopFragment.
     */
    public BaseFragment currentFragment;
    /**
     * Each tab's fragment is created once, on first show, and then reused; refreshFragments
     * reloads only the ones that exist.
     */
    public MyShopFragment shopFragment;
    public ShopManageFragment shopManageFragment;
    public ScoreManageFragment scoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate runs, so it is already in place for any base-class
        // code that reads it there.
        this.setSkipPageTrack(true);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_shop);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.setSkipPageTrack(true);
        super.onNewIntent(intent);
        // A new intent reruns the whole load chain, so the starting tab follows the latest action
        // extra.
        handleIntent(intent);
    }

    /**
     * 处理外部调用时传递的参数
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // No extras and no "action" key both give -1, which matches none of the statuses in
        // initTabs, so only the main page shows.
        this.action = bundle != null ? bundle.getInt("action", -1) : -1;
        setupViews();
    }

    /**
     * 设置View的基本信息
     */
    private void setupViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        // Tabs are not wired here; that waits until both loads have finished.
        loadShop();
    }

    /**
     * 加载完数据之后初始化Tab
     */
    private void initTabs() {
        // The main page is always shown first. For example, a pending action then switches to the
        // score fragment and selects its second tab.
        showMainPage(false);
        // Tab listeners are set only after loading, so tab taps before the data arrives do
        // nothing.
        findViewById(R.id.tv_tab_shop_manage).setOnClickListener(this);
        findViewById(R.id.tv_tab_score_manage).setOnClickListener(this);
        if (action == ApiConfig.shopStatusClosed) {
            showShopManageTab();
        } else if (action == ApiConfig.shopStatusOpen) {
            showScoreTab(false);
        } else if (action == ApiConfig.shopStatusPending) {
            showScoreTab(true);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads shop info only; comLimit, allLimit and isFull keep their last values.
        refreshFragments();
    }

    @Override
    protected void handleMessage(Message msg) {
        // The pending 1000 is removed before a new one is queued, so only one stays in the queue.
        // The loop keeps going on other tabs but advances pictures only on the main page.
        if (msg.what == 1000) {
            removeMessage(1000);
            if(currentFragment != null && currentFragment instanceof MyShopFragment) {
                ((MyShopFragment) currentFragment).nextPicture();
            }
            sendDelayedMessage(1000, 4000);
        } else if(msg.what == 1001) {
            // Cancels the queued 1000 and stops the loop until postDelayedRefresh is called again.
            removeMessage(1000);
        }
    }

    @Override
    protected String getPageName() {
        return "MyShopActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            // Same behaviour as the back key in onKeyUp.
            if (currentFragment instanceof MyShopFragment) {
                finish();
            } else {
                showMainPage(false);
            }
        } else if (v.getId() == R.id.tv_tab_shop_manage) {
            if (shop != null) { // 加载完店铺信息再显示
                showShopManageTab();
            }
        } else if (v.getId() == R.id.tv_tab_score_manage) {
            showScoreTab(false);
        }
    }

    /**
     * 加载店铺信息
     */
    public void loadShop() {
        showLoading();
        // First step of the chain loadShop, then loadScore, then initTabs; each later step runs
        // only on success.
        BossApi.getInstance().loadMyShopInfo(this, new EmailCallback() {
            @Override
            public void onEmailSent(CompanyInfo email, String message) {
                shop = email;
                dismissLoading(0);
                loadScore();
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissLoading(0);
                ToastUtils.showText(errorMessage);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                // Shows the text after the first colon, so "Error: timeout" gives " timeout"; with
                // no colon indexOf returns -1 and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }

    /**
     * Fetches the shop info again and calls lazyLoad on each fragment that exists; it neither
     * rebuilds the tabs nor changes the current fragment.
     */
    public void refreshFragments() {
        showLoading();
        BossApi.getInstance().loadMyShopInfo(this, new EmailCallback() {
            @Override
            public void onEmailSent(CompanyInfo email, String message) {
                shop = email;
                dismissLoading(0);
                if (shopFragment != null) {
                    shopFragment.lazyLoad();
                }
                if (shopManageFragment != null) {
                    shopManageFragment.lazyLoad();
                }
                if (scoreFragment != null) {
                    scoreFragment.lazyLoad();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissLoading(0);
                ToastUtils.showText(errorMessage);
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
     * 加载推广积分信息
     */
    public void loadScore() {
        showLoading();
        BossApi.getInstance().loadShopRefreshLimits(this, new ReferLimitCallback() {
            @Override
            public void onLimitLoaded(int refTimes, int refLimit, int comLimit, int allLimit, String message) {
                dismissLoading(0);
                // Both values are kept for the fragments, which read them through the getters
                // below.
                MyShopActivity.this.comLimit = comLimit;
                MyShopActivity.this.allLimit = allLimit;
                // The limit counts as reached only when both values are equal. For example,
                // refLimit 100 and allLimit 100 give true, while refLimit 100 and allLimit 80
                // give false.
                isFull = refLimit == allLimit; // 推广积分累积已经达到上限
                // Runs after each successful load, so the tab picked from action is applied again.
                initTabs();
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissLoading(0);
                ToastUtils.showText(errorMessage);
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
     * 显示首页
     */
    public void showMainPage(boolean refresh) {
        if (shopFragment == null) {
            shopFragment = MyShopFragment.getInstance();
        }
        switchFragment(shopFragment);
        findViewById(R.id.tv_tab_shop_manage).setSelected(false);
        findViewById(R.id.tv_tab_score_manage).setSelected(false);
        // Tips are hidden only when refresh is true; each call in this class passes false.
        if(refresh)
            shopFragment.hideTips();
    }

    // 显示店铺管理页面
    public void showShopManageTab() {
        if (shopManageFragment == null) {
            shopManageFragment = ShopManageFragment.getInstance();
        }
        switchFragment(shopManageFragment);
        findViewById(R.id.tv_tab_shop_manage).setSelected(true);
        findViewById(R.id.tv_tab_score_manage).setSelected(false);
    }

    // 显示积分管理页面
    public void showScoreTab(boolean goSecondPage) {
        if (scoreFragment == null) {
            scoreFragment = ScoreManageFragment.getInstance();
        }
        switchFragment(scoreFragment);
        findViewById(R.id.tv_tab_shop_manage).setSelected(false);
        findViewById(R.id.tv_tab_score_manage).setSelected(true);
        if(goSecondPage) {
            // Called after switchFragment, so the score fragment has already been replaced into
            // the container.
            scoreFragment.selectSecondTab();
        }
    }

    /**
     * 切换Fragment
     */
    public void switchFragment(BaseFragment fragment) {
        // Returning early for the current fragment avoids calling onVisible on it and replacing it
        // with itself.
        if (fragment == currentFragment) return; // 相同的fragment, 直接返回
        // onVisible is called on the outgoing fragment before the swap.
        if(currentFragment != null) {
            currentFragment.onVisible();
        }
        currentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_fragmentcontent, fragment);
        // Allowing state loss lets a load callback that arrives after the state is saved still
        // switch the fragment instead of throwing.
        ft.commitAllowingStateLoss();
        // Runs the replace at once, so the fragment is attached before its visible hint is set.
        fm.executePendingTransactions();
        fragment.setUserVisibleHint(true);
    }

    public CompanyInfo getShop() {
        return shop;
    }

    /**
     * Zero until loadScore succeeds; isFull stays false until then.
     */
    public int getComLimit() {
        return comLimit;
    }

    public int getAllLimit() {
        return allLimit;
    }

    public boolean isFull() {
        return isFull;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onResume, which restarts auto-play when the main page is current.
        if(currentFragment != null && currentFragment instanceof MyShopFragment) {
            ((MyShopFragment) currentFragment).stopAutoPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(currentFragment != null && currentFragment instanceof MyShopFragment) {
            ((MyShopFragment) currentFragment).startAutoPlay();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches: it finishes on the main page and otherwise
        // returns to it.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof MyShopFragment) {
                finish();
                return true;
            } else {
                showMainPage(false);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentFragment = null;
        // The three static instances are released after super.onDestroy, and later screens get
        // them again through getInstance.
        MyShopFragment.releaseInstance();
        ShopManageFragment.releaseInstance();
        ScoreManageFragment.releaseInstances();
    }

    public void postDelayedRefresh(){
        // Starts the rotation loop; the first picture advance comes 4000 ms later.
        sendDelayedMessage(1000, 4000);
    }

    public void postScoreRefresh() {
        // Sent with no delay, so it cancels any rotation that is already queued.
        sendMessage(1001);
    }
}
