/*
 * Lets the user pick up to maxNum rank-2 work types from a two-pane list and returns them inside
 * the ProductInfo extra. initData reads "info" and "maxnum", then initViews rebuilds any earlier
 * selection from info's comma-separated codes. It feeds the rank-1 groups to the left list and the
 * grouped rank-2 types to the right pinned-header list. chosenTypes is the shared selection: the
 * type-click listener adds or removes entries and pushes the list to both adapters and the summary
 * texts, and the completion button writes it back to info. Tapping a left group jumps the right
 * list, and scrolling the right list highlights its group on the left, with secondListScrolled
 * keeping the two from fighting. animating guards the slide-in and slide-out of the chosen-items
 * layer.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.data.local.WorkTypeDao;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.ui.adapter.AreaAdapter;
import com.altaro.boss.ui.adapter.TypeGroupAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.pinnedHeaderList.PinnedHeaderListView;

import java.util.ArrayList;

public class NewChooseWorkTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void handleMessage(Message msg) {

    }

    ListView firstListView;
    AreaAdapter firstAdapter;
    PinnedHeaderListView secondListView;
    TypeGroupAdapter secondAdapter;
    ProductInfo info;
    ArrayList<WorkType> allWorkTypes;
    ArrayList<WorkType> secondLevelWorkTypes;
    /**
     * False right after a tap in the left list, so the scroll that setSelection causes does not
     * move the left highlight again.
     */
    boolean secondListScrolled;
    TextView chosenTypeText;
    TextView chosenNumText;
    TextView maxNumText;
    /**
     * Display text of the selection, rebuilt from scratch on every change with names joined by
     * "、".
     */
    StringBuilder chosenNames = new StringBuilder();
    /**
     * Selection in the order the user made it; its size is checked against maxNum and written to
     * the count text.
     */
    ArrayList<WorkType> chosenTypes = new ArrayList<>();
    /**
     * Upper bound on chosenTypes.size(), replaced by the "maxnum" extra when one is passed.
     */
    int maxNum = ApiConfig.refreshSeconds;

    @Override
    protected String getPageName() {
        return "NewChooseWorkTypeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_choose_work_type);
        initData();
    }

    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing "info" extra becomes an empty ProductInfo, so the completion click can always
        // call setWorkTypes and setWorkTypesName on it.
        info = bundle != null ? (ProductInfo) bundle.getSerializable("info") : null;
        maxNum = bundle != null ? bundle.getInt("maxnum", ApiConfig.refreshSeconds) : ApiConfig.refreshSeconds;
        if (info == null) {
            info = new ProductInfo();
        }
        initViews();
    }


    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.ll_choose_num).setOnClickListener(this);
        findViewById(R.id.btn_choose_complete).setOnClickListener(this);
        findViewById(R.id.ll_has_choose).setOnClickListener(this);
        findViewById(R.id.shadow).setOnClickListener(this);
        chosenTypeText = (TextView) findViewById(R.id.tv_choose_type);
        chosenNumText = (TextView) findViewById(R.id.tv_has_choose_num);
        maxNumText = (TextView) findViewById(R.id.tv_max_choose_num);
        // The workTypes field holds the previous selection as comma-separated codes, e.g. "12,34"
        // gives two lookups. Codes with no matching WorkType are dropped without notice.
        if (info != null && info.getWorkTypes() != null && !info.getWorkTypes().equals("")) {
            String[] chosenCodes = info.getWorkTypes().split(",");
            for (int i = 0; i < chosenCodes.length; i++) {
                // Each piece goes through AppUtils.parseCode before the lookup, so only the parsed
                // code has to match a stored WorkType.
                WorkType chosenType = WorkTypeDao.getInstance(this).queryByCode(AppUtils.parseCode(chosenCodes[i]));
                if (chosenType != null) {
                    chosenTypes.add(chosenType);
                }
            }
            chosenNames = new StringBuilder();
            if (chosenTypes.size() > 0) {
                // Only this initial summary gets the tips_choose_now_area prefix; the click
                // listener later rebuilds the text without it.
                chosenNames.append(getString(R.string.tips_choose_now_area));
                for (int i = 0; i < chosenTypes.size(); i++) {
                    if (i != chosenTypes.size() - 1) {
                        chosenNames.append(chosenTypes.get(i).getName() + "、");
                    } else {
                        chosenNames.append(chosenTypes.get(i).getName());
                    }
                }
            }
            chosenTypeText.setText(chosenNames.toString());
        }
        // The "%" in the template is replaced by the count, for example 3 chosen types puts 3
        // there.
        chosenNumText.setText(getString(R.string.tips_has_choose_type_num).replace("%", "" + chosenTypes.size()));
        maxNumText.setText(getString(R.string.tips_max_choose_type_num).replace("%", "" + maxNum));
        firstListView = (ListView) findViewById(R.id.list_first);
        firstAdapter = new AreaAdapter(this);
        secondListView = (PinnedHeaderListView) findViewById(R.id.list_second);
        secondAdapter = new TypeGroupAdapter(this);
        // Rank 1 gives the groups shown in the left list and as right-list headers; rank 2 gives
        // the selectable types.
        allWorkTypes = WorkTypeDao.getInstance(this).queryByRank(1);
        secondLevelWorkTypes = WorkTypeDao.getInstance(this).queryByRank(2);
        // Restored selections are matched to the freshly queried rank-2 objects by code, not by
        // reference, so their selected flags are set before the adapters draw them.
        if (chosenTypes.size() > 0) {
            for (int i = 0; i < secondLevelWorkTypes.size(); i++) {
                for (int j = 0; j < chosenTypes.size(); j++) {
                    if (chosenTypes.get(j).getCode() == secondLevelWorkTypes.get(i).getCode()) {
                        secondLevelWorkTypes.get(i).setSelected(true);
                    }
                }
            }
        }
        firstAdapter.setItems(allWorkTypes);
        firstListView.setAdapter(firstAdapter);
        firstAdapter.setSelectedItems(chosenTypes);
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                secondListScrolled = false;
                firstAdapter.setSelectedPosition(position);
                firstAdapter.notifyDataSetChanged();
                // Each group before the tapped one takes its item count plus one header row. For
                // example, tapping position 2 with group sizes 3 and 4 gives (3+1)+(4+1)=9, the
                // header row of group 2.
                int section = position;
                int index = 0;
                for (int i = 0; i < section; i++) {
                    index += secondAdapter.getGroupSize(i) + 1;
                }
                secondListView.setSelection(index);
            }
        });
        secondAdapter.setItems(allWorkTypes);
        secondAdapter.groupItems(secondLevelWorkTypes);
        secondAdapter.setSelectedItems(chosenTypes);
        secondListView.setAdapter(secondAdapter);
        // Row clicks in the right list do nothing; selection changes arrive through the adapter's
        // OnTypeClickListener below.
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {

            }
        });
        secondAdapter.setListener(new TypeGroupAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(final WorkType item) {
                if (item.isSelected()) {
                    // Walking backwards lets remove(i) drop every entry with the item's code
                    // without skipping the element that shifts into slot i.
                    for (int i = chosenTypes.size() - 1; i >= 0; i--) {
                        if (chosenTypes.get(i).getCode() == item.getCode()) {
                            chosenTypes.remove(i);
                        }
                    }
                    item.setSelected(false);
                    secondAdapter.setSelectedItems(chosenTypes);
                    secondAdapter.notifyDataSetChanged();
                    firstAdapter.setSelectedItems(chosenTypes);
                    firstAdapter.notifyDataSetChanged();
                    chosenNames = new StringBuilder();
                    if (chosenTypes.size() > 0) {
                        for (int i = 0; i < chosenTypes.size(); i++) {
                            if (i != chosenTypes.size() - 1) {
                                chosenNames.append(chosenTypes.get(i).getName() + "、");
                            } else {
                                chosenNames.append(chosenTypes.get(i).getName());
                            }
                        }
                    }
                    chosenTypeText.setText(chosenNames.toString());
                    chosenNumText.setText(getString(R.string.tips_has_choose_type_num).replace("%", "" + chosenTypes.size()));
                } else {
                    // Adding stops at the limit. With maxNum 5 and five types chosen, a sixth tap
                    // leaves the item unselected and shows the toast with "%" replaced by 5.
                    if (chosenTypes.size() < maxNum) {
                        chosenTypes.add(item);
                        item.setSelected(true);
                        secondAdapter.setSelectedItems(chosenTypes);
                        secondAdapter.notifyDataSetChanged();
                        firstAdapter.setSelectedItems(chosenTypes);
                        firstAdapter.notifyDataSetChanged();
                        chosenNames = new StringBuilder();
                        if (chosenTypes.size() > 0) {
                            for (int i = 0; i < chosenTypes.size(); i++) {
                                if (i != chosenTypes.size() - 1) {
                                    chosenNames.append(chosenTypes.get(i).getName() + "、");
                                } else {
                                    chosenNames.append(chosenTypes.get(i).getName());
                                }
                            }
                        }
                        chosenTypeText.setText(chosenNames.toString());
                        chosenNumText.setText(getString(R.string.tips_has_choose_type_num).replace("%", "" + chosenTypes.size()));
                    } else {
                        ToastUtils.showText(getString(R.string.toast_choose_type_too_much3).replace("%", "" + maxNum));
                    }
                }

            }
        });
        secondListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first scroll callback after a tap in the first list is skipped so the tapped group stays selected
                if (secondListScrolled) {
                    // The top visible row is mapped to its group index. The left list is
                    // re-highlighted and scrolled only when that index differs from the current
                    // one.
                    final int groupIndex = secondAdapter.getSectionForPosition(firstVisibleItem);
                    if (firstAdapter.getSelectedPosition() != groupIndex) {
                        firstAdapter.setSelectedPosition(groupIndex);
                        firstAdapter.notifyDataSetChanged();
                        // Posting defers the smooth scroll to a later turn of the message loop,
                        // after the adapter refresh just requested.
                        firstListView.post(new Runnable() {
                            public void run() {
                                firstListView.smoothScrollToPosition(groupIndex);
                            }
                        });
                    }
                } else {
                    secondListScrolled = true;
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. The count bar toggles the chosen-items layer, while the
        // layer itself and the shadow only close it.
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.ll_choose_num) {
            // Toggles are ignored while an animation runs, so a show and a hide never overlap.
            if (!animating) {
                if (findViewById(R.id.ll_has_choose).getVisibility() == View.VISIBLE) {
                    hideChooseLayer();
                } else {
                    showChooseLayer();
                }
            }
        } else if (v.getId() == R.id.btn_choose_complete) {
            // The codes are joined with "," into workTypes and the names with "," into
            // workTypesName. For example, codes 101 and 202 give "101,202". An empty selection
            // returns nothing and shows a toast.
            if (chosenTypes.size() > 0) {
                Intent intent = new Intent();
                StringBuilder str = new StringBuilder();
                StringBuilder str2 = new StringBuilder();
                for (int i = 0; i < chosenTypes.size(); i++) {
                    if (i != chosenTypes.size() - 1) {
                        str.append(chosenTypes.get(i).getCode() + ",");
                        str2.append(chosenTypes.get(i).getName() + ",");
                    } else {
                        str.append(chosenTypes.get(i).getCode() + "");
                        str2.append(chosenTypes.get(i).getName());
                    }
                }
                info.setWorkTypes(str.toString());
                info.setWorkTypesName(str2.toString());
                intent.putExtra("info", info);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showResId(R.string.toast_no_work_type_choose_error);
            }
        } else if (v.getId() == R.id.ll_has_choose) {
            if (!animating) {
                if (findViewById(R.id.ll_has_choose).getVisibility() == View.VISIBLE && findViewById(R.id.shadow).getVisibility() == View.VISIBLE) {
                    hideChooseLayer();
                }
            }
        } else if (v.getId() == R.id.shadow) {
            if (!animating) {
                if (findViewById(R.id.ll_has_choose).getVisibility() == View.VISIBLE && findViewById(R.id.shadow).getVisibility() == View.VISIBLE) {
                    hideChooseLayer();
                }
            }
        }
    }

    /**
     * Set at the start of each show or hide. It is cleared when the slide-in ends, or 50 ms after
     * the slide-out ends.
     */
    boolean animating = false;

    public void showChooseLayer() {
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_home_slide_bot_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The layer and shadow are made visible when the slide-in starts, so the animation
                // is seen from its first frame.
                findViewById(R.id.ll_has_choose).setVisibility(View.VISIBLE);
                findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.ll_has_choose).startAnimation(animation);
    }

    public void hideChooseLayer() {
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_home_slide_bot_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layer goes away at the end of the slide-out, while the shadow stays 50 ms
                // longer and animating is cleared together with it.
                findViewById(R.id.ll_has_choose).setVisibility(View.GONE);
                findViewById(R.id.shadow).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        findViewById(R.id.shadow).setVisibility(View.GONE);
                    }
                }, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.ll_has_choose).startAnimation(animation);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open layer instead of leaving the screen. The key is consumed even while
        // an animation runs, when no new hide is started.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.ll_has_choose).getVisibility() == View.VISIBLE) {
                if (!animating) {
                    hideChooseLayer();
                }
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
