/*
 * Builds a three-page swipeable pager with a row of three tab labels above it and keeps the two in
 * step. initViews creates each page fragment once, gives it the stored user's id under the
 * "userid" argument key, and adds it to a shared list that the inner adapter serves pages from.
 * Tapping a tab moves the pager to that page. Each page change, whether from a swipe or a tap,
 * recolours the tabs so only the selected one is blue. onRefresh asks all three fragments to
 * reload through lazyLoad.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.ui.fragment.BaseFragment;
import com.altaro.boss.ui.fragment.MyWorkHasCompleteFragment;
import com.altaro.boss.ui.fragment.MyWorkWaitingHandleFragment;
import com.altaro.boss.ui.fragment.WaitingScoreWorkFragment;
import com.altaro.boss.views.MyViewPager;

import java.util.ArrayList;

public class NewMyWorkActivity extends BaseActivity implements View.OnClickListener {
    private MyViewPager viewPager;
    private MyWorkPagerAdapter pagerAdapter;
    /**
     * List order fixes the page indices: 0 is the waiting-handle page, 1 the waiting-score page
     * and 2 the has-complete page. onClick, updateTabColors and selectPage all rely on this order.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    int userId;
    public WaitingScoreWorkFragment waitingScoreFragment;
    public MyWorkWaitingHandleFragment waitingHandleFragment;
    public MyWorkHasCompleteFragment hasCompleteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        setSkipPageTrack(true);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_my_work);
        // Must be read before initViews, because each fragment's argument Bundle copies this value
        // when it is built.
        userId = UserDao.getInstance(NewMyWorkActivity.this).loadUser().getUserId();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.tv_tab_waiting_handle).setOnClickListener(this);
        findViewById(R.id.tv_tab_waiting_score).setOnClickListener(this);
        findViewById(R.id.tv_tab_has_complete).setOnClickListener(this);
        viewPager = (MyViewPager) findViewById(R.id.pager_my_work);
        waitingHandleFragment = MyWorkWaitingHandleFragment.newInstance();
        Bundle args1 = new Bundle();
        args1.putInt("userid", userId);
        waitingHandleFragment.setArguments(args1);
        waitingScoreFragment = WaitingScoreWorkFragment.newInstance();
        Bundle args2 = new Bundle();
        args2.putInt("userid", userId);
        waitingScoreFragment.setArguments(args2);
        hasCompleteFragment = MyWorkHasCompleteFragment.newInstance();
        Bundle args3 = new Bundle();
        args3.putInt("userid", userId);
        hasCompleteFragment.setArguments(args3);
        fragments.add(waitingHandleFragment);
        fragments.add(waitingScoreFragment);
        fragments.add(hasCompleteFragment);
        // The adapter is created only after the list holds all three fragments, since getCount and
        // getItem read that list directly.
        pagerAdapter = new MyWorkPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setFocusable(false);
        // A limit equal to the page count (3) keeps every page's fragment attached, so swiping
        // between pages does not tear any of them down.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The listener does not fire for the page shown at start, so the first tab is highlighted
        // by hand.
        updateTabColors(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                updateTabColors(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Looks the three labels up on each call and colours the one matching param blue and the
     * others gray. A param other than 0, 1 or 2 leaves every colour unchanged.
     */
    public void updateTabColors(int param) {
        TextView tvWaitingScore = (TextView) findViewById(R.id.tv_tab_waiting_score);
        TextView tvWaitingHandle = (TextView) findViewById(R.id.tv_tab_waiting_handle);
        TextView tvHasComplete = (TextView) findViewById(R.id.tv_tab_has_complete);
        if (param == 0) {
            tvWaitingHandle.setTextColor(getResources().getColor(R.color.boss_blue_text));
            tvWaitingScore.setTextColor(getResources().getColor(R.color.boss_gray_text));
            tvHasComplete.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (param == 1) {
            tvWaitingHandle.setTextColor(getResources().getColor(R.color.boss_gray_text));
            tvWaitingScore.setTextColor(getResources().getColor(R.color.boss_blue_text));
            tvHasComplete.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (param == 2) {
            tvWaitingHandle.setTextColor(getResources().getColor(R.color.boss_gray_text));
            tvWaitingScore.setTextColor(getResources().getColor(R.color.boss_gray_text));
            tvHasComplete.setTextColor(getResources().getColor(R.color.boss_blue_text));
        }
    }

    /**
     * The null checks allow this to be called before initViews has created the fragments.
     */
    @Override
    public void onRefresh() {
        if (waitingHandleFragment != null)
            waitingHandleFragment.lazyLoad();
        if (waitingScoreFragment != null)
            waitingScoreFragment.lazyLoad();
        if (hasCompleteFragment != null)
            hasCompleteFragment.lazyLoad();

    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "NewMyWorkActivity";
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to the index of its fragment in the list. The back icon closes the
        // activity.
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.tv_tab_waiting_handle) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (v.getId() == R.id.tv_tab_waiting_score) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else if (v.getId() == R.id.tv_tab_has_complete) {
            if (viewPager != null) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * Ignores indexes at or past the page count. With three pages, param 2 shows the has-complete
     * page, while param 3 does nothing.
     */
    public void selectPage(int param) {
        if (pagerAdapter != null && pagerAdapter.getCount() > param) {
            // 页面跳转
            viewPager.setCurrentItem(param);
        }
    }

    public class MyWorkPagerAdapter extends FragmentStatePagerAdapter {

        public MyWorkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed when
            // notifyDataSetChanged is called, so it rebuilds the pages instead of reusing their
            // positions.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the prebuilt instance from the list instead of creating a new fragment,
            // so the "userid" argument set in initViews stays with the page.
            return fragments.get(position);
        }
    }
}
