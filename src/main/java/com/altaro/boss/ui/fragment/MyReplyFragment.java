/*
 * Hosts two reply-list pages in a tabbed pager, titled from a string array resource, and keeps one
 * shared instance of itself and of each page. initViews builds the page list once and gives each
 * child singleton a "replytype" argument. The inner adapter then serves those same objects to the
 * pager. The root view is kept across view recreation, and lazyLoad forwards loading to both
 * children only once that view exists. clearInstance drops all three singletons together.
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

public class MyReplyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared instance, created on the first getInstance call and dropped by clearInstance.
     */
    private static MyReplyFragment instance;

    public static MyReplyFragment getInstance() {
        if (instance == null) {
            instance = new MyReplyFragment();
        }
        return instance;
    }

    /**
     * Resets this singleton and both child page singletons, so the next getInstance calls build
     * fresh fragments.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
        MyReceiveReplyFragment.releaseInstance();
        MySendReplyFragment.clearInstance();
    }

    private PagerSlidingTabStrip tabStrip;
    private MyViewPager viewPager;
    private ReplyPagerAdapter pagerAdapter;

    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private String[] labels;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHidden(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view is reused instead of being inflated again. It must first be removed
        // from its previous parent, because Android refuses to add a view that still has one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            refreshTabs();
        } else {
            rootView = inflater.inflate(R.layout.fragment_my_reply, container, false);
            initViews(rootView, inflater);
            refreshTabs();
        }

        return rootView;
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Until onCreateView has run, nothing is forwarded to the child pages.
        if (rootView != null) {
            MySendReplyFragment.getInstance().lazyLoad();
            MyReceiveReplyFragment.getInstance().lazyLoad();
        }
    }

    @Override
    protected String getPageName() {
        return "MyReplyFragment";
    }

    private void initViews(View contentView, LayoutInflater inflater) {
        // labels must have at least as many entries as fragments, because getPageTitle indexes it
        // by pager position.
        labels = getResources().getStringArray(R.array.boss_reply_labels);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        viewPager = (MyViewPager) contentView.findViewById(R.id.pager_reply);

        // The sent page gets replytype 2 and the received page replytype 1. MySendReplyFragment
        // reads this value in its onCreate, so arguments must be set before the fragment is
        // created.
        MySendReplyFragment page1 = MySendReplyFragment.getInstance();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("replytype", 2);
        page1.setArguments(bundle1);

        MyReceiveReplyFragment page2 = MyReceiveReplyFragment.getInstance();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("replytype", 1);
        page2.setArguments(bundle2);

        // The insertion order fixes the tab order: sent at position 0, received at 1.
        fragments.add(page1);
        fragments.add(page2);

        pagerAdapter = new ReplyPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        viewPager.setFocusable(false);
        // The limit equals the label count (for example 2), so every page stays alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(labels.length);

    }

    public void refreshTabs() {

    }

    @Override
    public void onClick(View v) {

    }

    public class ReplyPagerAdapter extends FragmentStatePagerAdapter {

        public ReplyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt.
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
            // Returns the prebuilt singleton pages rather than creating new ones.
            return fragments.get(position);
        }
    }

}
