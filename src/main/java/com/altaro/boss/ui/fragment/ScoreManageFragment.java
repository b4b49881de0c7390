/*
 * Hosts two score lists, received and sent, as tabs of a view pager under a tab strip. A single
 * shared instance is kept, and its view is built once and reused on later creations. Both child
 * pages are themselves shared instances, each given a "scoretype" argument (1 received, 2 sent).
 * lazyLoad is forwarded to both children once the view exists, and releaseInstances drops all
 * three shared instances together.
 */
package com.altaro.boss.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altaro.boss.R;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Description: 我的积分
 */
public class ScoreManageFragment extends BaseFragment implements
        View.OnClickListener {
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager viewPager;
    private String[] titles;
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private ScorePagerAdapter pagerAdapter;
    /**
     * Shared instance returned by getInstance and cleared by releaseInstances.
     */
    private static ScoreManageFragment instance = null;

    /**
     * 单例模式
     */
    public static ScoreManageFragment getInstance() {
        if (instance == null) {
            instance = new ScoreManageFragment();
        }
        return instance;
    }

    /**
     * Clears this instance along with both child instances, so the next getInstance call builds a
     * new host with new pages.
     */
    public static void releaseInstances() {
        if (instance != null) {
            instance = null;
        }
        MyReceiveScoreFragment.releaseInstance();
        MySendScoreFragment.clearInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is reused. It is first removed from its old parent, because an Android
        // view can have only one parent at a time.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            refreshPages();
        } else {
            rootView = inflater.inflate(R.layout.fragment_score_manage, container,
                    false);
            initViews(rootView, inflater);
            refreshPages();
        }
        return rootView;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Before the first view is built nothing is forwarded, since the child pages have not been
        // set up.
        if (rootView != null) {
            MyReceiveScoreFragment.getInstance().lazyLoad();
            MySendScoreFragment.getInstance().lazyLoad();
        }
    }

    @Override
    public void onVisible() {
    }

    @Override
    protected String getPageName() {
        return "ScoreManageFragment";
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        titles = getResources().getStringArray(
                R.array.boss_my_score_labels);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (MyViewPager) rootView.findViewById(R.id.pager_score);

        // The child fragments are shared instances, so this host receives the same objects that
        // other callers of getInstance get.
        MyReceiveScoreFragment receivedFragment = MyReceiveScoreFragment
                .getInstance();
        Bundle receivedBundle = new Bundle();
        receivedBundle.putInt("scoretype", 1);
        receivedFragment.setArguments(receivedBundle);

        MySendScoreFragment sendFragment = MySendScoreFragment.getInstance();
        Bundle sentBundle = new Bundle();
        sentBundle.putInt("scoretype", 2);
        sendFragment.setArguments(sentBundle);

        // Tab order is fixed here: index 0 received, index 1 sent. selectSecondTab depends on this
        // order.
        fragments.add(receivedFragment);
        fragments.add(sendFragment);

        pagerAdapter = new ScorePagerAdapter(getActivity()
                .getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setFocusable(false);
        // The offscreen limit equals the number of titles, so no page is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(titles.length);
    }

    @Override
    public void onClick(View v) {
    }

    public class ScorePagerAdapter extends FragmentStatePagerAdapter {
        public ScorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array must have at least as many entries as fragments, or this lookup
            // throws.
            return titles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter's data set is
            // reported as changed.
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


    }

    public void refreshPages() {
    }

    public void selectSecondTab() {
        if (viewPager != null) {
            // Posted so that the tab change runs on the pager's message queue, after its pending
            // work. Index 1 is the sent tab.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }
}
