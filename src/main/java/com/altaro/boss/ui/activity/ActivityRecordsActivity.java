/*
 * Shows a paged list of participation records for the stage whose id arrives in the intent extra
 * "stageId". The first page comes from loadRecords, which replaces the adapter's items. Scrolling
 * the footer into view calls loadMoreRecords, which appends items instead. Three pieces of shared
 * state drive paging: page holds the next page to request, loading blocks overlapping requests,
 * and the footer's visibility records whether another page is expected. On success, both loaders
 * advance page only after a full page of 10 rows. They then clear loading 300 ms later, inside the
 * same posted runnable that updates the footer.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.EmployeeCallback;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.ui.adapter.ActivityRecordAdapter;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * @description 活动参与记录页面
 */
public class ActivityRecordsActivity extends BaseActivity implements View.OnClickListener {
    //数据
    int stageId;

    //控件
    ImageView moveToTopButton;

    ListView recordsList;
    View footerView;
    /**
     * Visible only after a response that filled a whole page, so the scroll listener reads its
     * visibility as the "more pages may exist" flag.
     */
    LinearLayout footerContent;
    ActivityRecordAdapter recordsAdapter;

    //状态
    int page = 1;
    /**
     * Set true when a request starts. Set false when the request fails, or 300 ms after it
     * succeeds. The scroll listener starts no request while it is true, so a burst of scroll
     * events sends a single request.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_records_of_activity);
        // Views and the adapter must exist before loadIntentData runs, because the first request's
        // callbacks write to the adapter and to footerContent.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);
        recordsAdapter = new ActivityRecordAdapter(this);
        recordsList = (ListView) findViewById(R.id.list_activity_records);
        // The footer is added once, before the adapter is set below; older Android versions
        // require footers to be added before setAdapter.
        if(recordsList.getFooterViewsCount() == 0)
            addFooterView();
        recordsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The move-to-top button shows once the first visible row index passes 1, for
                // example when row 2 reaches the top.
                if(firstVisibleItem > 1){
                    moveToTopButton.setVisibility(View.VISIBLE);
                }
                else{
                    moveToTopButton.setVisibility(View.GONE);
                }
                // ListView.getCount() includes the footer row, so getCount() - 1 is the footer's
                // position and this fires when the footer scrolls into view. The visibility test
                // stops requests after a short page, and the loading test stops repeats while a
                // request is pending.
                if((recordsList.getLastVisiblePosition() == (recordsList.getCount() - 1)
                        )&&(footerContent.getVisibility() == View.VISIBLE) && (!loading)){
                    // Passes the field page, which already points at the next page not yet
                    // fetched.
                    loadMoreRecords(stageId , page, 10);
                }
            }
        });
        recordsList.setAdapter(recordsAdapter);
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        // -1 marks a missing id: with no extras, or no "stageId" key, the page shows a failure
        // toast and closes without sending a request.
        stageId = bundle != null ? bundle.getInt("stageId" , -1) : -1;
        if(stageId != -1)
            loadRecords(stageId , page , 10);
        else{
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void addFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more , null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        // Kept hidden until a full first page arrives, so no load-more can trigger before then.
        footerContent.setVisibility(View.GONE);
        recordsList.addFooterView(footerView);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1, and loadRecords replaces the adapter's contents rather
        // than appending to them.
        page = 1;
        loadRecords(stageId, page, 10);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "ActivityRecordsActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon)
            finish();
    }

    /**
     * The page parameter shadows the field, so the callback reads and advances the field through
     * ActivityRecordsActivity.this. Unlike loadMoreRecords, this method shows the loading
     * indicator.
     */
    public void loadRecords(int stageId, final int page, final int pageSize){
        showLoading();
        loading = true;
        BossApi.getInstance().loadBuyRecords(this, stageId, page, pageSize, new EmployeeCallback() {
            @Override
            public void onEmployeesLoaded(ArrayList<ActivityRecord> employees, String message) {
                dismissLoading(0);
                //加载到网络的记录数据，更新记录列表的适配器
                recordsAdapter.setItems(employees);
                recordsAdapter.notifyDataSetChanged();
                // The field is checked before it is advanced below. On a first load it is still 1,
                // so there is no scroll. Otherwise the list scrolls 600 pixels over 1000 ms after
                // a 500 ms delay.
                if(ActivityRecordsActivity.this.page != 1){
                    recordsList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordsList.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                // A response shorter than pageSize is treated as the last page. With pageSize 10,
                // a reply of 10 rows moves page from 1 to 2 and shows the footer. A reply of 7
                // rows leaves page unchanged and hides the footer.
                if(employees.size() >= pageSize){
                    ActivityRecordsActivity.this.page += 1;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            // Loading is cleared only after the footer has its new state, so the
                            // scroll listener never pairs a stale footer with loading false.
                            loading = false;
                        }
                    }, 300);
                }
                else{
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loading = false;
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading(0);
                ToastUtils.showText(message);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                // Shows only the text after the first colon of the error message. With no colon,
                // indexOf gives -1, substring(0) applies, and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                loading = false;
            }
        });
    }

    /**
     * Same flow as loadRecords, except that rows are appended with addItems and no loading
     * indicator is shown first.
     */
    public void loadMoreRecords(int stageId, final int page, final int pageSize){
        loading = true;
        BossApi.getInstance().loadBuyRecords(this, stageId, page, pageSize, new EmployeeCallback() {
            @Override
            public void onEmployeesLoaded(ArrayList<ActivityRecord> employees, String message) {
                dismissLoading(0);
                //加载到网络的记录数据，追加到记录列表的适配器
                recordsAdapter.addItems(employees);
                recordsAdapter.notifyDataSetChanged();
                // Here the field is at least 2, because more pages are requested only after a full
                // page advanced it. Each appended page is therefore followed by the delayed
                // 600-pixel scroll.
                if(ActivityRecordsActivity.this.page != 1){
                    recordsList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordsList.smoothScrollBy(600 , 1000);
                        }
                    }, 500);
                }
                // Same last-page rule as the first load: a full page advances page and keeps the
                // footer, and a short page hides the footer, which ends further loading.
                if(employees.size() >= pageSize){
                    ActivityRecordsActivity.this.page += 1;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loading = false;
                        }
                    }, 300);
                }
                else{
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loading = false;
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading(0);
                ToastUtils.showText(message);
                // Page and footer stay unchanged on failure, so scrolling the footer back into
                // view requests the same page again.
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                loading = false;
            }
        });
    }
}
