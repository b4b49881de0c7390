/*
 * Shows a list of people taken from the launching intent's "array" extra and opens a person's
 * account page when a row is tapped. onCreate sets the layout and calls loadData. loadData either
 * builds the views through initViews or, when the extra is absent, shows a loading-failed toast
 * and finishes. initViews wires the back arrow and the row taps, then hands the list to the
 * adapter; row taps read from the adapter's list by position.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altaro.boss.R;
import com.altaro.boss.entity.UserInfo;
import com.altaro.boss.model.Approval;
import com.altaro.boss.ui.adapter.LikePersonAdapter;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Description :获赞列表页
 */
public class LikePersonActivity extends BaseActivity  implements View.OnClickListener{

    LikePersonAdapter adapter;
    ListView listView;
    ArrayList<Approval> users = new ArrayList<Approval>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_like_person);
        loadData();
    }
    private void loadData(){
        Bundle bundle = this.getIntent().getExtras();
        // The cast assumes the sender put an ArrayList of Approval under "array". Any other
        // serializable type fails here with a ClassCastException.
        users = bundle != null ? (ArrayList<Approval>) bundle.getSerializable("array") : null;
        // A missing bundle and a missing "array" extra both leave users null, so the page closes
        // instead of showing an empty list.
        if (users != null) {
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            this.finish();
        }
    }
    private void initViews(){
        this.findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        adapter = new LikePersonAdapter(this);
        listView = (ListView) this.findViewById(R.id.list_like);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's list, which is set from users at the end of
                // this method; the id travels as "otherid" to the account page.
                UserInfo userInfo= LikePersonActivity.this.adapter.getList().get(i);
                Intent it= new Intent(LikePersonActivity.this, OtherAccountActivity.class);
                it.putExtra("otherid", userInfo.getId());
                LikePersonActivity.this.startActivity(it);
            }
        });
        // The list is handed over after the click listener is attached, and notifyDataSetChanged
        // makes the ListView draw it.
        adapter.setList(users);
        adapter.notifyDataSetChanged();
    }
    /**
     * This page posts no messages, so nothing is handled here.
     */
    @Override
    protected void handleMessage(Message message) {

    }

    @Override
    protected String getPageName() {
        return "LikePersonActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon) {//左顶部返回
            this.finish();

        }
    }
    /**
     * Nothing to refresh; the list is fixed by the extra received at creation.
     */
    @Override
    public void onRefresh() {
    }
}
