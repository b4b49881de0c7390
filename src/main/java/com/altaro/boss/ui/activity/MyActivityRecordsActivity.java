package com.altaro.boss.ui.activity;

import android.content.Intent;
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
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.ui.fragment.BaseFragment;
import com.altaro.boss.ui.fragment.MyActivityRecordsFragment;
import com.altaro.boss.views.MyViewPager;

import java.util.ArrayList;

/**
 * 我的活动记录
 */
public class MyActivityRecordsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 进行中活动记录Fragment
     */
    public MyActivityRecordsFragment ongoingFragment;
    /**
     * 已揭晓活动记录Fragment
     */
    public MyActivityRecordsFragment revealedFragment;
    /**
     * 全部活动记录Fragment
     */
    public MyActivityRecordsFragment allRecordsFragment;
    private MyViewPager viewPager;
    private RecordsPagerAdapter pagerAdapter;
    /**
     * The list order defines the page index: 0 all, 1 ongoing, 2 revealed. updateTabColors and
     * onClick rely on these indices.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * 默认展示哪个tab
     */
    int action = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSkipPageTrack(true);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_activity_records);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setSkipPageTrack(true);
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 解析传入参数
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Missing extras and a missing "action" key both give -1, which keeps page 0.
        action = bundle != null ? bundle.getInt("action", -1) : -1;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.tv_tab_all).setOnClickListener(this);
        findViewById(R.id.tv_tab_ongoing).setOnClickListener(this);
        findViewById(R.id.tv_tab_has_revealed).setOnClickListener(this);
        viewPager = (MyViewPager) findViewById(R.id.pager_my_activity_records);
        // 全部活动
        allRecordsFragment = MyActivityRecordsFragment.newInstance();
        Bundle b1 = new Bundle();
        // The recordtype values are -1 all, 1 ongoing, 0 revealed. They do not match the page
        // indices.
        b1.putInt("recordtype", -1);
        allRecordsFragment.setArguments(b1);
        // 进行中活动
        ongoingFragment = MyActivityRecordsFragment.newInstance();
        Bundle b2 = new Bundle();
        b2.putInt("recordtype", 1);
        ongoingFragment.setArguments(b2);
        // 已揭晓活动
        revealedFragment = MyActivityRecordsFragment.newInstance();
        Bundle b3 = new Bundle();
        b3.putInt("recordtype", 0);
        revealedFragment.setArguments(b3);
        // 添加到viewpager列表中
        fragments.clear();
        fragments.add(allRecordsFragment);
        fragments.add(ongoingFragment);
        fragments.add(revealedFragment);
        pagerAdapter = new RecordsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setFocusable(false);
        // 缓存全部fragment
        viewPager.setOffscreenPageLimit(fragments.size());
        // 默认选中第一个tab
        updateTabColors(0);
        // 设置页面切换的监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页卡切换监听
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                updateTabColors(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // ApiConfig.scopeAll opens page 2, the revealed list, not the all list. The listener set
        // just above recolors the tabs.
        if (action == ApiConfig.scopeAll) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * 更新标题颜色
     */
    public void updateTabColors(int i) {
        TextView allRecordsTextView = (TextView) findViewById(R.id.tv_tab_all);
        TextView ongoingTextView = (TextView) findViewById(R.id.tv_tab_ongoing);
        TextView revealedTextView = (TextView) findViewById(R.id.tv_tab_has_revealed);
        // Any index outside 0..2 leaves the colors unchanged.
        if (i == 0) {
            allRecordsTextView.setTextColor(getResources().getColor(R.color.boss_blue_text));
            ongoingTextView.setTextColor(getResources().getColor(R.color.boss_gray_text));
            revealedTextView.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (i == 1) {
            allRecordsTextView.setTextColor(getResources().getColor(R.color.boss_gray_text));
            ongoingTextView.setTextColor(getResources().getColor(R.color.boss_blue_text));
            revealedTextView.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (i == 2) {
            allRecordsTextView.setTextColor(getResources().getColor(R.color.boss_gray_text));
            ongoingTextView.setTextColor(getResources().getColor(R.color.boss_gray_text));
            revealedTextView.setTextColor(getResources().getColor(R.color.boss_blue_text));
        }
    }

    @Override
    public void onRefresh() {
        // The null checks cover a call made before initViews has created the fragments.
        if (allRecordsFragment != null) {
            allRecordsFragment.lazyLoad();
        }
        if (ongoingFragment != null) {
            ongoingFragment.lazyLoad();
        }
        if (revealedFragment != null) {
            revealedFragment.lazyLoad();
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "MyActivityRecordsActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.tv_tab_all) {
            // viewPager is null until initViews has run.
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (v.getId() == R.id.tv_tab_ongoing) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else if (v.getId() == R.id.tv_tab_has_revealed) {
            if (viewPager != null) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    public class RecordsPagerAdapter extends FragmentStatePagerAdapter {


        public RecordsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged.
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
        public Fragment getItem(int arg0) {
            // Returns the instances built in initViews rather than creating new ones.
            return fragments.get(arg0);
        }
    }

}
