/*
 * Fills a FindListActivity list with workers' cards, one page at a time. requestPage asks
 * BossApi.fetchResumeList for a page near the given longitude and latitude, in selectedCityCode
 * and matching searchKeyword, and hands the rows to masterAdapter. A row's contract button and
 * openItem both start MasterDetailActivity with the item's id as "personid".
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.MasterListAdapter;

import java.util.ArrayList;

/**
 * desc: 找师傅. Lists the workers' cards of the region given by the extras "first", "second" and
 * "third" (as FindWorkActivity), nearest to the device fix, filtered by a keyword.
 */
public class FindMasterActivity extends FindListActivity<ProductInfo> {

    /**
     * This field is assigned only in createAdapter, so getItems and requestPage need createAdapter
     * to have run first.
     */
    MasterListAdapter masterAdapter;

    public FindMasterActivity() {
        super(R.layout.activity_find_master, R.id.list_find_master);
    }

    @Override
    protected BaseAdapter createAdapter() {
        masterAdapter = new MasterListAdapter(this);
        // The contract button goes through openItem, so the target screen and its extra are set in
        // one place.
        masterAdapter.setOnContractClickListener(new MasterListAdapter.OnContractClickListener() {
            @Override
            public void onContractClick(ProductInfo item, int position) {
                openItem(item);
            }
        });
        return masterAdapter;
    }

    @Override
    protected ArrayList<ProductInfo> getItems() {
        return masterAdapter.getItems();
    }

    @Override
    protected void openItem(ProductInfo item) {
        Intent intent = new Intent(this, MasterDetailActivity.class);
        intent.putExtra("personid", item.getId());
        startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "FindMasterActivity";
    }

    @Override
    protected void requestPage(final int index, final int pageSize, double lng, double lat, Response.ErrorListener errorListener) {
        BossApi.getInstance().fetchResumeList(this, "", "", lng, lat, selectedCityCode, "", "",
                searchKeyword, "", "", index, pageSize,
                new RouteCallback() {
                    @Override
                    public void onRoutesLoaded(ArrayList<ProductInfo> items, ArrayList<AdInfo> ads, ArrayList<ProductInfo> others, ArrayList<UserProfile> profiles, String message) {
                        // Page 1 replaces the adapter's rows, so a reload from the first page
                        // drops the old results. Any later index appends after the rows already
                        // shown.
                        if (index == 1) {
                            masterAdapter.setItems(items);
                        } else {
                            masterAdapter.addItems(items);
                        }
                        // Gets the count of rows this page returned along with index and pageSize.
                        // For example, index 2, pageSize 20 and 20 rows.
                        pageLoaded(index, pageSize, items.size());
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failure reported by the callback goes to loadFailed. errorListener is
                        // handed to the request unchanged and handles Volley's own request errors.
                        loadFailed(error);
                    }
                }, errorListener);
    }
}
