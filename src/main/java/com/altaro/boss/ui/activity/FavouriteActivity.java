/*
 * Shows the user's favourites in four swipeable fragment pages and, on leaving, sends the server
 * one request to cancel every listed item whose favourite flag is cleared. initViews builds the
 * four fragments and keeps them both in typed fields and in the fragments list. The inner pager
 * adapter serves pages from that list and rewrites both the list and the fields whenever the pager
 * instantiates a page, so later reads reach the live instances. Tab clicks and swipes both end in
 * updateTabColors. The back icon and the hardware back key both go through submitSelection, which
 * finishes at once or after the cancel request answers.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.CancelFavoriteCallback;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.ui.fragment.BaseFragment;
import com.altaro.boss.ui.fragment.FavouriteFragment;
import com.altaro.boss.ui.fragment.OrderFavouriteFragment;
import com.altaro.boss.ui.fragment.PersonFavouriteFragment;
import com.altaro.boss.ui.fragment.ShopFavouriteFragment;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyViewPager;

import java.util.ArrayList;

public class FavouriteActivity extends BaseActivity implements View.OnClickListener {

    private FavouritePagerAdapter pagerAdapter;

    private MyViewPager pager;

    /**
     * One field per tab, in tab order: 0 master card, 1 requirement, 2 shop, 3 order.
     * instantiateItem overwrites these fields, and onRefresh and submitSelection read them, so
     * they always refer to the fragments the pager actually holds.
     */
    public PersonFavouriteFragment masterCardFragment;
    public FavouriteFragment requirementFragment;
    public ShopFavouriteFragment shopFragment;
    /**
     * Pages in tab order, index 0 to 3. getItem reads from this list, and instantiateItem replaces
     * entries with the instances the pager returns.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    public OrderFavouriteFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before the base onCreate runs, so anything the base class does during
        // onCreate already sees it.
        setSkipPageTrack(true);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_favourite);
        initViews();
    }

    private void initViews() {

        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

        findViewById(R.id.tv_tab_master_business_card).setOnClickListener(this);
        findViewById(R.id.tv_tab_requirement).setOnClickListener(this);
        findViewById(R.id.tv_tab_shop).setOnClickListener(this);
        findViewById(R.id.tv_tab_order).setOnClickListener(this);

        pager = (MyViewPager) findViewById(R.id.pager_favourite);

        // Each fragment gets an empty argument Bundle; none of the four receives extra keys from
        // here.
        masterCardFragment = PersonFavouriteFragment.newInstance();
        Bundle bundle1 = new Bundle();
        masterCardFragment.setArguments(bundle1);

        requirementFragment = FavouriteFragment.newInstance();
        Bundle bundle2 = new Bundle();
        requirementFragment.setArguments(bundle2);

        shopFragment = ShopFavouriteFragment.newInstance();
        Bundle bundle3 = new Bundle();
        shopFragment.setArguments(bundle3);

        orderFragment = OrderFavouriteFragment.newInstance();
        Bundle bundle4 = new Bundle();
        orderFragment.setArguments(bundle4);

        // The order of these adds fixes the positions used by onClick, updateTabColors and the
        // casts in instantiateItem.
        fragments.add(masterCardFragment);
        fragments.add(requirementFragment);
        fragments.add(shopFragment);
        fragments.add(orderFragment);

        pagerAdapter = new FavouritePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setFocusable(false);
        // The limit equals the page count (4), which exceeds the three neighbours any page can
        // have. The pager therefore keeps all four pages attached, and no fragment is torn down
        // while switching tabs.
        pager.setOffscreenPageLimit(fragments.size());

        // The listener below only fires when the page changes, so the first tab is coloured here
        // by hand.
        updateTabColors(0);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes and the setCurrentItem calls in onClick both arrive here.
                updateTabColors(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Colours exactly one tab blue and the other three grey, matching the pager position, and
     * looks up the four TextViews again on every call. A position outside 0..3 falls through all
     * branches and leaves the colours as they were.
     */
    public void updateTabColors(int pagePosition) {
        TextView mTabMasterBusinessCard = (TextView) findViewById(R.id.tv_tab_master_business_card);
        TextView mTabRequirement = (TextView) findViewById(R.id.tv_tab_requirement);
        TextView mTabShop = (TextView) findViewById(R.id.tv_tab_shop);
        TextView mTabOrder = (TextView) findViewById(R.id.tv_tab_order);
        if (pagePosition == 0) {
            mTabMasterBusinessCard.setTextColor(getResources().getColor(R.color.boss_blue_text));
            mTabRequirement.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabShop.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabOrder.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (pagePosition == 1) {
            mTabMasterBusinessCard.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabRequirement.setTextColor(getResources().getColor(R.color.boss_blue_text));
            mTabShop.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabOrder.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (pagePosition == 2) {
            mTabMasterBusinessCard.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabRequirement.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabShop.setTextColor(getResources().getColor(R.color.boss_blue_text));
            mTabOrder.setTextColor(getResources().getColor(R.color.boss_gray_text));
        } else if (pagePosition == 3) {
            mTabMasterBusinessCard.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabRequirement.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabShop.setTextColor(getResources().getColor(R.color.boss_gray_text));
            mTabOrder.setTextColor(getResources().getColor(R.color.boss_blue_text));
        }
    }

    @Override
    public void onRefresh() {
        // Asks each fragment that exists to reload through lazyLoad. Because instantiateItem keeps
        // these fields current, a restored fragment is the one that gets refreshed.
        if (masterCardFragment != null) {
            masterCardFragment.lazyLoad();
        }
        if (requirementFragment != null) {
            requirementFragment.lazyLoad();
        }
        if (shopFragment != null) {
            shopFragment.lazyLoad();
        }
        if (orderFragment != null) {
            orderFragment.lazyLoad();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "FavouriteActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon) {
            // The top-left icon does not simply finish: it goes through submitSelection so
            // unfavourited items are cancelled first.
            submitSelection();
        } else if (view.getId() == R.id.tv_tab_master_business_card) {
            if (pager != null) {
                // setCurrentItem fires onPageSelected when the page actually changes, and that
                // recolours the tabs.
                pager.setCurrentItem(0);
            }
        } else if (view.getId() == R.id.tv_tab_requirement) {
            if (pager != null) {
                pager.setCurrentItem(1);
            }
        } else if (view.getId() == R.id.tv_tab_shop) {
            if (pager != null) {
                pager.setCurrentItem(2);
            }
        } else if (view.getId() == R.id.tv_tab_order) {
            if (pager != null) {
                pager.setCurrentItem(3);
            }
        }
    }

    /**
     * Serves the prebuilt fragments from the fragments list instead of creating new ones in
     * getItem. FragmentStatePagerAdapter can hand back fragments it restored from saved state.
     * instantiateItem therefore syncs the list and the four typed fields to whatever instance it
     * returns.
     */
    public class FavouritePagerAdapter extends FragmentStatePagerAdapter {

        public FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate all pages
            // instead of keeping them by position.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Replacing the list entry and the typed field keeps getItem, onRefresh and
            // submitSelection pointing at the fragment on screen. Example: after a state restore,
            // position 2 may return a restored fragment instead of the one built in initViews, and
            // both fragments.get(2) and shopFragment switch to it. The casts rely on the tab order
            // set in initViews.
            fragments.set(position, (BaseFragment) item);
            if (position == 0) {
                masterCardFragment = (PersonFavouriteFragment) item;
            } else if (position == 1) {
                requirementFragment = (FavouriteFragment) item;
            } else if (position == 2) {
                shopFragment = (ShopFavouriteFragment) item;
            } else if (position == 3) {
                orderFragment = (OrderFavouriteFragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing list entry instead of a new fragment, so position must stay
            // within 0..3.
            return fragments.get(position);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is consumed (the method returns true) and routed to submitSelection, which finishes
        // the activity itself. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitSelection();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private void submitSelection() {
        // Collects every item whose isFavorite is false from all four fragments' adapters. A
        // fragment or adapter that is still null contributes nothing. With nothing to cancel the
        // activity finishes at once; otherwise it finishes when the request answers.
        ArrayList<FavoriteItem> removeItems = new ArrayList<FavoriteItem>();
        if (masterCardFragment != null && masterCardFragment.getAdapter() != null) {
            ArrayList<FavoriteItem> temp = masterCardFragment.getAdapter().getItems();
            for (int i = 0; i < temp.size(); i++) {
                FavoriteItem item = temp.get(i);
                if (!item.isFavorite()) {
                    removeItems.add(item);
                }
            }
        }
        if (requirementFragment != null && requirementFragment.getAdapter() != null) {
            ArrayList<FavoriteItem> temp = requirementFragment.getAdapter().getItems();
            for (int i = 0; i < temp.size(); i++) {
                FavoriteItem item = temp.get(i);
                if (!item.isFavorite()) {
                    removeItems.add(item);
                }
            }
        }
        if (shopFragment != null && shopFragment.getAdapter() != null) {
            ArrayList<FavoriteItem> temp = shopFragment.getAdapter().getItems();
            for (int i = 0; i < temp.size(); i++) {
                FavoriteItem item = temp.get(i);
                if (!item.isFavorite()) {
                    removeItems.add(item);
                }
            }
        }
        if (orderFragment != null && orderFragment.getAdapter() != null) {
            ArrayList<FavoriteItem> temp = orderFragment.getAdapter().getItems();
            for (int i = 0; i < temp.size(); i++) {
                FavoriteItem item = temp.get(i);
                if (!item.isFavorite()) {
                    removeItems.add(item);
                }
            }
        }
        //有未收藏的内容需请求服务器
        if (removeItems.size() > 0) {
            //用逗号分割id
            StringBuilder sb = new StringBuilder();
            // Joins ids with commas and no trailing comma. For example, ids 5, 9 and 12 give
            // "5,9,12", and a single id 7 gives "7".
            for (int i = 0; i < removeItems.size(); i++) {
                FavoriteItem item = removeItems.get(i);
                if (i != (removeItems.size() - 1)) {
                    sb.append(item.getId() + ",");
                } else {
                    sb.append(item.getId() + "");
                }
            }
            String ids = sb.toString();
            submitFavourites(ids);
        } else {
            finish();
        }
    }

    /**
     * Sends all the ids in one cancelFavorites call. All three outcomes finish the activity.
     * Failure and network error first hide the progress indicator and show a toast, so the screen
     * closes even when the cancel did not go through.
     */
    public void submitFavourites(String favoriteIds) {
        /*
        调用接口提交用户勾选情况
         */
        BossApi3.getInstance().cancelFavorites(this, favoriteIds, new CancelFavoriteCallback() {
            @Override
            public void onSuccess(String resp) {
                //取消收藏正常返回,结束收藏列表界面
                finish();
            }

            @Override
            public void onFailure(String resp) {
                hideProgress(0);
                ToastUtils.showText(resp);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgress(0);
                String message = volleyError.getMessage();
                if (message != null) {
                    // Shows the text after the first colon. With no colon, indexOf gives -1 and
                    // substring(0) keeps the whole message; for example, "Timeout: retry" shows "
                    // retry". A null message shows no toast but the activity still finishes.
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                finish();
            }
        });
    }

}
