/*
 * Shows the message center: a list whose first three rows are the latest chat, comment and order
 * messages, followed by message items fetched 10 per page. loadMessages rebuilds the list from
 * page 1 and is reached on creation, from the base-class refresh hooks and from a header pull;
 * loadMoreMessages appends the next page on a footer pull. The shared page field holds the next
 * page to fetch, and load-more pulling is turned on only after a full page. Tapping a row opens a
 * screen chosen by its notice type.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.QuoteCallback;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.ui.adapter.MessageCenterAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    PullToRefreshView refreshView;
    ListView messageList;
    MessageCenterAdapter adapter;

    /**
     * Next page to fetch; loadMessages resets it to 1, and it advances only after a response with
     * at least 10 items.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_center);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        adapter = new MessageCenterAdapter(this);
        messageList = (ListView) findViewById(R.id.list_message_center);
        messageList.setAdapter(adapter);

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the row position indexes the adapter's items
                // directly. Type 3 opens a chat with the other party's id, name and tel values,
                // type 4 opens the push-work screen, and every other type opens the detail list
                // with that type passed along.
                MessageItem item = adapter.getItems().get(position);
                Intent intent;
                if (item.getNoticeType() == 3) {
                    intent = new Intent(MessageCenterActivity.this, ChattingActivity.class);
                    intent.putExtra("otherid", item.getOtherId());
                    intent.putExtra("othername", item.getOtherName());
                    intent.putExtra("othertel", item.getOtherTel());
                    startActivity(intent);
                } else if (item.getNoticeType() == 4) {
                    intent = new Intent(MessageCenterActivity.this, PushWorkActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(MessageCenterActivity.this, MessageDetailListActivity.class);
                    intent.putExtra("noticeType", item.getNoticeType());
                    startActivity(intent);
                }
            }
        });

        loadMessages(true);
    }

    @Override
    public void onRefresh() {
        loadMessages(true);
    }

    @Override
    public void onRefreshMessages() {
        loadMessages(true);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "MessageCenterActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        }
    }

    public void loadMessages(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // Always restarts at page 1, and on success replaces the whole list.
        page = 1;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi3.getInstance().fetchLastUnreadMessages(this, page, 10, new QuoteCallback() {
            @Override
            public void onQuoteLoaded(MessageItem chat, MessageItem comment, MessageItem order, ArrayList<MessageItem> items, String condition) {
                hideLoading(0);
                // The three summary messages fill rows 0 to 2 and the page items follow them;
                // loadMoreMessages appends only items, so the summaries never repeat. Example: 10
                // page items give 13 rows.
                ArrayList<MessageItem> messages = new ArrayList<>();
                messages.add(chat);
                messages.add(comment);
                messages.add(order);
                messages.addAll(items);
                adapter.setItems(messages);
                adapter.notifyDataSetChanged();

                refreshView.setEnablePullTorefresh(true);
                // Load-more pulling is turned on only for a full page: 10 items advance page to 2
                // and turn it on, while 7 items keep it off.
                if(items.size() < 10){
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }else{
                    page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                }

                stopRefreshing();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideLoading(0);
                ToastUtils.showText(errorMsg);
                // A failed reload turns header pulling back on but not load-more, so only a pull
                // down can retry.
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // Shows the text after the first colon of the error message, or the whole message
                // when it has no colon.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        });
    }

    public void loadMoreMessages() {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi3.getInstance().fetchLastUnreadMessages(this, page, 10, new QuoteCallback() {
            @Override
            public void onQuoteLoaded(MessageItem chat, MessageItem comment, MessageItem order, ArrayList<MessageItem> items, String condition) {
                hideLoading(0);

                // Only the page items are appended; the three summary rows at the top are kept as
                // they are.
                adapter.addItems(items);
                adapter.notifyDataSetChanged();

                refreshView.setEnablePullTorefresh(true);
                // After an append, the list scrolls 600 px over 1000 ms, starting 1300 ms later,
                // when page is not 1 at the time of the response.
                if(page != 1) {
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageList.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // Same full-page rule as loadMessages: page advances only when 10 items arrive.
                if(items.size() < 10){
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }else{
                    page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                }

                stopRefreshing();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideLoading(0);
                ToastUtils.showText(errorMsg);
                refreshView.setEnablePullTorefresh(true);
                // Unlike loadMessages, a failed append turns load-more back on with page
                // unchanged, so the next footer pull retries the same page.
                refreshView.setEnablePullLoadMoreDataStatus(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                refreshView.setEnablePullTorefresh(true);
                refreshView.setEnablePullLoadMoreDataStatus(true);
                stopRefreshing();
            }
        });
    }

    /**
     * 结束刷新状态
     */
    private void stopRefreshing() {
        // Guards against refreshView not yet having been assigned by initViews.
        if (refreshView != null)
            refreshView.completeRefresh(1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads from page 1 without the loading overlay.
        loadMessages(false);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMoreMessages();
    }
}
