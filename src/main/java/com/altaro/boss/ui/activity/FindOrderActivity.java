/*
 * Fills a FindListActivity list with purchase orders, one page at a time. requestPage asks
 * BossApi.searchOrders for a page near the given longitude and latitude, in selectedCityCode and
 * matching searchKeyword, and hands the rows to orderAdapter. The negotiate button and openItem
 * both start OrderDetailActivity with the order's id as "orderid".
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.TaskCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.ui.adapter.OrderListAdapter;

import java.util.ArrayList;

/**
 * desc: 找求购. Lists the purchase orders of the region given by the extras "first", "second" and
 * "third" (as FindWorkActivity), nearest to the device fix, filtered by a keyword.
 */
public class FindOrderActivity extends FindListActivity<OrderInfo2> {

    /**
     * This field is set only by createAdapter, which must run before getItems or requestPage read
     * it.
     */
    OrderListAdapter orderAdapter;

    public FindOrderActivity() {
        super(R.layout.activity_find_order, R.id.list_find_order);
    }

    @Override
    protected BaseAdapter createAdapter() {
        orderAdapter = new OrderListAdapter(this);
        // The negotiate button takes the same path as openItem, so both open the same detail
        // screen.
        orderAdapter.setListener(new OrderListAdapter.OnNegotiateClickListener() {
            @Override
            public void onNegotiate(OrderInfo2 item, int position) {
                openItem(item);
            }
        });
        return orderAdapter;
    }

    @Override
    protected ArrayList<OrderInfo2> getItems() {
        return orderAdapter.getItems();
    }

    @Override
    protected void openItem(OrderInfo2 item) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The extra takes getOrderId, not an item id as in the worker list.
        intent.putExtra("orderid", item.getOrderId());
        startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "FindOrderActivity";
    }

    @Override
    protected void requestPage(final int index, final int pageSize, double lng, double lat, Response.ErrorListener errorListener) {
        BossApi.getInstance().searchOrders(this, lng, lat, selectedCityCode, "", "",
                searchKeyword, index, pageSize,
                new TaskCallback() {
                    @Override
                    public void onTasksLoaded(ArrayList<OrderInfo2> items, ArrayList<AdInfo> ads, String message) {
                        // A request for index 1 replaces the list. Any other index appends, so
                        // page 3 adds after pages 1 and 2.
                        if (index == 1) {
                            orderAdapter.setItems(items);
                        } else {
                            orderAdapter.addItems(items);
                        }
                        pageLoaded(index, pageSize, items.size());
                    }

                    @Override
                    public void onFailure(String error) {
                        // Callback failures go to loadFailed. Transport errors go to the
                        // errorListener passed in with the request.
                        loadFailed(error);
                    }
                }, errorListener);
    }
}
