/*
 * Loads a stage's computed result with one request, using the stage id from the intent extra
 * "stageId". On success the rows fill the list and showResultStats fills the explanatory texts
 * from the callback's numbers. Any failure shows a toast and closes the page.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.FeeCallback;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.ui.adapter.ActivityResultAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * @description 活动结果页面
 */
public class ActivityResultActivity extends BaseActivity implements View.OnClickListener {
    //数据
    int stageId;

    //控件
    ListView resultList;
    ActivityResultAdapter resultAdapter;

    //状态
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_result_of_activity);
        initViews();
        loadIntentData();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        resultAdapter = new ActivityResultAdapter(this);
        resultList = (ListView) findViewById(R.id.list_activity_result);
        resultList.setAdapter(resultAdapter);
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        stageId = bundle != null ? bundle.getInt("stageId" , -1) : -1;
        // -1 marks a missing id; the page then shows a failure toast and closes without a request.
        if(stageId != -1)
            loadResult(stageId);
        else{
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * Fills the explanatory texts by literal String.replace on resource strings, not
     * String.format: "%" in two strings, and "%1$", "%2$", "%3$" in the others. The caller passes
     * largestNumber as time, maxPersonCount as maxNum, realPersonCount as realNum and
     * compareNumber as minPerson.
     */
    private void showResultStats(ArrayList<ActivityRecord> result , long time , long maxNum , long realNum , int minPerson) {
        //时间提示文字
        TextView tvTimeTips = (TextView) findViewById(R.id.tv_time_tips);
        // replace substitutes every "%" in the string, not just the first.
        String timeTipsString = getString(R.string.tips_compute_result_time).replace("%" , AppUtils.formatDuration(time));
        tvTimeTips.setText(timeTipsString);
        //数量提示文字
        TextView tvNumTips = (TextView) findViewById(R.id.tv_num_tips);
        // A result of 50 or more rows picks the first count text; fewer rows pick the second.
        if(result.size() >= 50)
            tvNumTips.setText(R.string.tips_compute_result_num1);
        else
            tvNumTips.setText(R.string.tips_compute_result_num2);
        //计算过程提示
        TextView tvCompute1 = (TextView) findViewById(R.id.tv_compute_content_first);
        String comTips1 = getString(R.string.tips_compute_content_first).replace("%" , ""+realNum);
        tvCompute1.setText(comTips1);
        TextView tvCompute2 = (TextView) findViewById(R.id.tv_compute_content_second);
        // Each marker is replaced with the plain decimal value. For example, realNum 120 puts
        // "120" wherever "%1$" appears.
        String comTips2 = getString(R.string.tips_compute_content_second).replace("%1$" , ""+realNum).replace("%2$" , ""+minPerson).replace("%3$" , ""+maxNum);
        tvCompute2.setText(comTips2);
        TextView tvCompute3 = (TextView) findViewById(R.id.tv_compute_content_third);
        // The second marker gets maxNum plus 10000001, so maxNum 5 yields 10000006.
        String comTips3 = getString(R.string.tips_compute_content_third).replace("%1$" , ""+maxNum).replace("%2$" , ""+(maxNum+10000001));
        tvCompute3.setText(comTips3);
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the whole load and replaces the list contents.
        loadResult(stageId);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "ActivityResultActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon)
            finish();
    }

    public void loadResult(int stageId){
        showLoading();
        BossApi.getInstance().loadActivityResult(this , stageId, new FeeCallback() {
            @Override
            public void onFeesLoaded(ArrayList<ActivityRecord> fees, long largestNumber, long maxPersonCount, long realPersonCount, int compareNumber, String message) {
                dismissLoading(0);
                //加载到网络的结果数据，更新结果列表的适配器
                resultAdapter.setItems(fees);
                resultAdapter.notifyDataSetChanged();
                // The stats are filled after the adapter update, from the same response.
                showResultStats(fees , largestNumber , maxPersonCount , realPersonCount , compareNumber);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading(0);
                ToastUtils.showText(message);
                // Unlike the records page, a failure here closes the page.
                finish();
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                // Shows the text after the first colon of the error message, or the whole message
                // if it has no colon.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }
}
