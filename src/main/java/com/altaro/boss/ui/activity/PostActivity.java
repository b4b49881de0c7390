/*
 * Shows a paged list of posts for one topic, chosen by the "topicid" extra, and lets the user
 * open, like, share and create posts. onCreate sets up the Umeng share service first, then reads
 * the extras that fix the title, topic, adapter choice and compose button, and then builds the
 * views and requests page 1. loadPosts, refreshPosts and loadMorePosts all call getInvitationList
 * with a page size of 10 and share the page field. Each response with at least a full page
 * advances page; the first two methods replace the adapter's items, while loadMorePosts appends
 * them. Sharing fills per-platform content from one post, adds SMS and copy-link entries, and then
 * opens the share panel.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ImportCallback;
import com.altaro.boss.api.callback.TaxCallback;
import com.altaro.boss.api.callback.TemplateCallback;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.ui.adapter.OfficePostAdapter;
import com.altaro.boss.ui.adapter.PostListAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

/**
 * The activity is its own listener for the top-bar clicks and for the header and footer pulls of
 * the PullToRefreshView.
 */
public class PostActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    PostListAdapter postAdapter;
    OfficePostAdapter officePostAdapter;
    ListView listView;
    /**
     * Holds the next page to request. Header refresh and onRefresh reset it to 1, and only a
     * response with at least pageSize items increments it. For example, page 1 returning 10 items
     * sets it to 2, so the next footer pull asks for page 2.
     */
    int page = 1;
    PullToRefreshView refreshView;
    String title;
    /**
     * Is -1 when the extra is missing. It is the topic for every list request and the topicid
     * passed on to NewPostActivity.
     */
    int topicId;
    int status;            // 话题-活动状态
    int noticeTimes;    // 公告-发布条数
    // 根据公告-发布条数是否 >0，决定是否采用 公告化的信息样式
    boolean useOfficeAdapter;

    // 控制空页面
    private RelativeLayout noItemView;
    /**
     * Child of noItemView, shown with it when the list is empty.
     */
    private LinearLayout noContentView;
    /**
     * Child of noItemView; every empty-state branch in this class hides it.
     */
    private LinearLayout noInternetView;

    // 分享
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The share service is configured before any view exists, so share() can later rely on the
        // registered handlers.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_post);
        initShareSdk();

        // Must run before initViews, which reads title, status, noticeTimes and useOfficeAdapter
        // to choose the adapter and the compose-button visibility.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        // Falls back to the app name when there is no bundle, or when the "title" extra is null or
        // empty.
        title = b!= null ? (b.getString("title") != null && !"".equals(b.getString("title")) ? b.getString("title") : getString(R.string.app_name)) : getString(R.string.app_name);
        topicId = b != null ? b.getInt("topicid", -1) : -1;
        status = b != null ? b.getInt("status", 0) : 0;
        noticeTimes = b != null ? b.getInt("noticetimes", 0) : 0;

        // A noticeTimes above zero selects PostListAdapter, and zero or less selects
        // OfficePostAdapter. The flag is fixed for the activity's life, and every list callback
        // below branches on it.
        if (noticeTimes > 0) {
            useOfficeAdapter = false;
        } else {
            useOfficeAdapter = true;
        }

        // A missing "topicid" extra leaves -1 here, which shows a failure toast and closes the
        // activity.
        if (topicId == -1) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title)).setText(title);

        // The compose button appears only when status is 1 and noticeTimes is above zero. Both
        // conditions must hold; onClick sends it to login or to openNewPost.
        if (status == 1 && noticeTimes > 0) {
            findViewById(R.id.rl_top_right_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_top_right_icon).setVisibility(View.GONE);
        }

        // 信息列表适配器
        officePostAdapter = new OfficePostAdapter(this);

        // Both adapters are created and wired, but only the one chosen by useOfficeAdapter is
        // attached to the list.
        postAdapter = new PostListAdapter(this);
        listView = (ListView) findViewById(R.id.list_post);
        if (useOfficeAdapter) {
            listView.setAdapter(officePostAdapter);
        } else {
            listView.setAdapter(postAdapter);
        }
        // The ListView item click acts only for the PostListAdapter layout. Office-style rows are
        // handled by the adapter's own listener below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!useOfficeAdapter) {
                    // The list position is used directly as the index into getPosts(). This
                    // assumes the list has no header rows.
                    OrderInfo info = postAdapter.getPosts().get(position);
                    Intent i = new Intent(PostActivity.this, PostDetailActivity.class);
                    i.putExtra("postid", info.getInvitationId());
                    startActivity(i);
                }
            }
        });
        // Office-style rows open OfficePostDetailActivity, passing getInvitationId() as "postid".
        officePostAdapter.setListener(new OfficePostAdapter.OfficePostClickListener() {
            @Override
            public void onItemClick(OrderInfo info, int position) {
                Intent i = new Intent(PostActivity.this, OfficePostDetailActivity.class);
                i.putExtra("postid", info.getInvitationId());
                startActivity(i);
            }
        });
        // Share, like and avatar taps come from inside PostListAdapter rows, with the row's
        // OrderInfo and position.
        postAdapter.setListener(new PostListAdapter.OnPostActionListener() {
            @Override
            public void onShareClick(OrderInfo postInfo, int position) {
                share(postInfo);
            }

            @Override
            public void onLikeClick(OrderInfo postInfo, int position) {
                // With no user id (null or empty), the like state is flipped locally and no
                // request is sent. With a user id, toggleLike sends the request and flips the row
                // only after the server reports success.
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    ArrayList<OrderInfo> posts = postAdapter.getPosts();
                    // isZan "0" raises approvalNum by one and sets isZan to "1"; any other isZan lowers it
                    // and sets "0". For example, approvalNum 5 with isZan "0" becomes 6 with "1".
                    postInfo.setApprovalNum(postInfo.getIsZan().equals("0") ? (postInfo.getApprovalNum() + 1) : (postInfo.getApprovalNum() - 1));
                    postInfo.setIsZan(postInfo.getIsZan().equals("0") ? "1" : "0");
                    // The same list object is written back and handed to setPosts before
                    // notifyDataSetChanged redraws the rows.
                    posts.set(position, postInfo);
                    postAdapter.setPosts(posts);
                    postAdapter.notifyDataSetChanged();
                } else {
                    toggleLike(postInfo, position);
                }
            }

            @Override
            public void onAvatarClick(OrderInfo info, int position) {
                Intent i = new Intent(PostActivity.this, OtherAccountActivity.class);
                // The "otherid" extra carries getCreator() as it stands.
                i.putExtra("otherid", info.getCreator());
                startActivity(i);
            }
        });

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Both pulls start disabled. Every load path re-enables header pull when a response or
        // error arrives, and re-enables footer pull only after a full page.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        // 空页面
        noItemView = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentView = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetView = (LinearLayout) findViewById(R.id.ll_no_internet);

        // 刷新显示帖子
        page = 1;
        // The first load uses the page size of 10, which every request in this class repeats.
        loadPosts(page, 10);
    }

    @Override
    public void onRefresh() {
        // Resets paging and reloads through loadPosts, so the loading indicator shows again.
        page  =1;
        loadPosts(page, 10);
    }

    /**
     * No messages are handled here.
     */
    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "PostActivity";
    }

    @Override
    public void onClick(View v) {
        // The left icon closes the screen. The right icon needs a logged-in user id (non-null and
        // non-empty); otherwise it opens LoginActivity.
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                openNewPost(topicId);
            }
        }
    }

    /**
     * Used for the first load and onRefresh. It shows the loading indicator, disables both pulls
     * while the request runs, and on success replaces the adapter's items. The two -1 arguments
     * are passed unchanged to getInvitationList.
     */
    private void loadPosts(int page, int pageSize) {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getInvitationList(this, -1, -1, topicId, page, pageSize, new TaxCallback() {
            @Override
            public void onTaxesLoaded(ArrayList<OrderInfo> taxes, String statusMessage) {
                hideLoading(0);
                if (useOfficeAdapter) {
                    officePostAdapter.setItems(taxes);
                    officePostAdapter.notifyDataSetChanged();
                } else {
                    postAdapter.setPosts(taxes);
                    postAdapter.notifyDataSetChanged();
                }
                refreshView.setEnablePullTorefresh(true);
                // With pageSize 10, a reply of 10 items advances page and enables load more, while
                // a reply of 7 disables it. A final page of exactly 10 items therefore still
                // allows one more footer request.
                if (taxes.size() >= pageSize) {
                    PostActivity.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                // 判断是否有数据，决定是否显示空页面
                if (useOfficeAdapter) {
                    // An empty adapter shows noItemView with noContentView and hides
                    // noInternetView. Any items hide the whole empty-state container.
                    if (officePostAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                } else {
                    if (postAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                }
                stopRefresh();
            }

            @Override
            public void onFailure(String statusMessage) {
                hideLoading(0);
                ToastUtils.showText(statusMessage);

                if (useOfficeAdapter) {
                    if (officePostAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                } else {
                    if (postAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // The toast shows the error message after its first ':'. When there is no ':',
                // indexOf returns -1 and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));

                if (useOfficeAdapter) {
                    if (officePostAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                } else {
                    if (postAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefresh();
            }
        });
    }

    /**
     * Called from the header pull. It behaves like loadPosts, including replacing the items, but
     * skips showLoading because the pull view shows its own progress.
     */
    private void refreshPosts(int page, int pageSize) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getInvitationList(this, -1, -1, topicId, page, pageSize, new TaxCallback() {
            @Override
            public void onTaxesLoaded(ArrayList<OrderInfo> taxes, String statusMessage) {
                hideLoading(0);
                if (useOfficeAdapter) {
                    officePostAdapter.setItems(taxes);
                    officePostAdapter.notifyDataSetChanged();
                } else {
                    postAdapter.setPosts(taxes);
                    postAdapter.notifyDataSetChanged();
                }
                refreshView.setEnablePullTorefresh(true);
                if (taxes.size() >= pageSize) {
                    PostActivity.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                // 判断是否有数据，决定是否显示空页面
                if (useOfficeAdapter) {
                    if (officePostAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                } else {
                    if (postAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                }
                stopRefresh();
            }

            @Override
            public void onFailure(String statusMessage) {
                hideLoading(0);
                ToastUtils.showText(statusMessage);
                if (useOfficeAdapter) {
                    if (officePostAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                } else {
                    if (postAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (useOfficeAdapter) {
                    if (officePostAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                } else {
                    if (postAdapter.getCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    } else {
                        noItemView.setVisibility(View.GONE);
                    }
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefresh();
            }
        });
    }

    /**
     * Called from the footer pull with the current page. It appends results and does not disable
     * the pulls first. Its failure paths only toast and stop the refresh, leaving the empty state
     * and the page value unchanged.
     */
    private void loadMorePosts(int page, int pageSize) {
        BossApi2.getInstance().getInvitationList(this, -1, -1, topicId, page, pageSize, new TaxCallback() {
            @Override
            public void onTaxesLoaded(ArrayList<OrderInfo> taxes, String statusMessage) {
                hideLoading(0);
                if (useOfficeAdapter) {
                    officePostAdapter.addItems(taxes);
                    officePostAdapter.notifyDataSetChanged();
                } else {
                    postAdapter.addPosts(taxes);
                    postAdapter.notifyDataSetChanged();
                }
                refreshView.setEnablePullTorefresh(true);
                // page has not yet been incremented here, so this tests the page just requested.
                // For page 2 or later, the list scrolls 600 pixels over 1000 ms after a 1300 ms
                // delay, to reveal the appended rows.
                if (PostActivity.this.page != 1) {
                    // 延迟滚动，露出新加载的内容
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // Only a full page advances page and keeps footer loading on. A short page ends
                // paging until the next header refresh resets page to 1.
                if (taxes.size() >= pageSize) {
                    PostActivity.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                stopRefresh();
            }

            @Override
            public void onFailure(String statusMessage) {
                // page is not advanced on failure, so the next footer pull retries the same page.
                hideLoading(0);
                ToastUtils.showText(statusMessage);
                stopRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                stopRefresh();
            }
        });
    }

    /**
     * Sends addApproval with 1, the invitationId and the creator. On success it re-reads the row
     * at position from the adapter's current list and applies the local like flip to it. position
     * is final so the callback can use it.
     */
    public void toggleLike(OrderInfo postInfo, final int position) {
        BossApi2.getInstance().addApproval(this, 1, postInfo.getInvitationId(), postInfo.getCreator(), new ImportCallback() {
            @Override
            public void onSuccess(String statusMessage) {
                ToastUtils.showText(statusMessage);
                ArrayList<OrderInfo> posts = postAdapter.getPosts();
                OrderInfo post = posts.get(position);
                // Applies the same isZan/approvalNum flip as the like handler to the row at position,
                // then redraws the list.
                post.setApprovalNum(post.getIsZan().equals("0") ? (post.getApprovalNum() + 1) : (post.getApprovalNum() - 1));
                post.setIsZan(post.getIsZan().equals("0") ? "1" : "0");
                posts.set(position, post);
                postAdapter.setPosts(posts);
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String statusMessage) {
                ToastUtils.showText(statusMessage);
            }
        }, getErrorListener());
    }

    /**
     * typeId is checked first with checkInvitationTimes. Only a success opens NewPostActivity,
     * passing this screen's title and topicId; a failure or network error only shows a toast.
     */
    public void openNewPost(int typeId) {
        showLoading();
        BossApi2.getInstance().checkInvitationTimes(this, typeId, new TemplateCallback() {
            @Override
            public void onSuccess(String statusMessage) {
                hideLoading(0);
                Intent i = new Intent(PostActivity.this, NewPostActivity.class);
                i.putExtra("title", title);
                i.putExtra("topicid", topicId);
                startActivity(i);
            }

            @Override
            public void onFailure(String statusMessage) {
                hideLoading(0);
                ToastUtils.showText(statusMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts paging from page 1 and replaces the list.
        page = 1;
        refreshPosts(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page already points at the next unseen page, because each full response incremented it.
        loadMorePosts(page, 10);
    }

    /**
     * The null check covers calls made before initViews assigns refreshView. completeRefresh
     * receives 1000 as its argument.
     */
    private void stopRefresh() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * 配置分享平台参数</br>
     */
    private void initShareSdk() {
        // 1. 支持的平台：配置
        socialService.getConfig().setDefaultShareLocation(false);

        // 支持微博 SSO
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        // The Sina handler registered here is one of those onActivityResult looks up by request
        // code to finish SSO authorization.
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        // 添加腾讯微博 SSO
        socialService.getConfig().setSsoHandler((new TencentWBSsoHandler()));

        // 添加 QQ 和 QQ空间 SSO
        initQqShare();

        // 添加 微信 平台
        initWeixinShare();
    }

    /**
     * Registers two WeChat handlers with the same id and secret. The second, with
     * setToCircle(true), serves the Moments target, which share() lists as WEIXIN_CIRCLE.
     */
    private void initWeixinShare() {
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * QQ and QZone are registered as separate SSO handlers that share one app id and key.
     */
    private void initQqShare() {
        // 添加QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // 添加QZone
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 分享功能</br>
     * 自定义分享面板
     *
     */
    public void share(final OrderInfo post) {
        // 设置分享内容
        prepareShareContent(post);
        // 隐藏显示文字
        socialService.getConfig().closeToast();
        // 2. 设置自定义平台展示顺序
        socialService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);

        // 添加短信平台
        addSmsPlatform(post);
        // 添加复制链接
        addCopyLinkPlatform(post);

        // 启动面板
        socialService.openShare(this, new SocializeListeners.SnsPostListener() {
            // Nothing happens when sharing starts; results are reported only in onComplete.
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Matching is by request code, and only WEIXIN returns before any toast.
                // WEIXIN_CIRCLE results still reach the toasts below.
                if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
                    // 微信平台不提示分享结果
                    return;
                }

                // eCode 200 counts as success and 40000 as cancelled. Any other code is shown
                // after the failure text, for example "… : error code : 500".
                if (eCode == 200) {
                    ToastUtils.showResId(R.string.toast_share_success);
                } else if (eCode == 40000) {
                    ToastUtils.showText(getString(R.string.toast_share_canceled));
                } else {
                    String eMsg = "";
                    eMsg += "error code : " + eCode;
                    ToastUtils.showText(getString(R.string.toast_share_failed) + " : " + eMsg);
                }
            }
        });
    }

    /**
     * 添加短信平台
     */
    public void addSmsPlatform(final OrderInfo post) {
        //  自定义扩展信息
        CustomPlatform shareMsg = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        // The grey icon reuses the normal icon, so the entry looks the same in both states.
        shareMsg.mGrayIcon = R.drawable.boss_icon_share_msg;
        // 点击个性化添加平台按钮进行操作
        shareMsg.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context arg0,
                                SocializeEntity arg1, SocializeListeners.SnsPostListener arg2) {
                // 收集需要分享的内容
                String appName = getString(R.string.app_name);
                // The app name replaces a title that is null, empty or equal to the content, so
                // the message does not repeat the body text.
                String title = (post.getTitle() == null || post.getTitle().equals("") || post.getTitle().equals(post.getContent())) ? appName : post.getTitle();
                // The shared link is cardUrl followed by the post's invitationId, the same link
                // used for copying and for the share panel.
                String hrefUrl = ApiConfig.cardUrl + post.getInvitationId();

                // "smsto:" with no number opens the messaging app and leaves the recipient to the
                // user. The body is the title, the link and the from-app text, separated by two
                // spaces each.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")); //指向短信应用
                sendIntent.putExtra("sms_body", title + "  " + hrefUrl + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };

        // 增加短信平台
        socialService.getConfig().addCustomPlatform(shareMsg);
    }

    /**
     * 添加复制链接
     */
    public void addCopyLinkPlatform(final OrderInfo post) {
        //  自定义扩展信息
        CustomPlatform shareMsg = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        // The copy-link entry uses the same icon for both states, like the SMS entry.
        shareMsg.mGrayIcon = R.drawable.boss_icon_share_link;
        // 点击个性化添加平台按钮进行操作
        shareMsg.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context arg0,
                                SocializeEntity arg1, SocializeListeners.SnsPostListener arg2) {
                try {
                    // API levels below 11 use android.text.ClipboardManager, and newer ones use
                    // android.content.ClipboardManager. Both copy cardUrl plus invitationId, and
                    // any exception shows the copy-error toast.
                    if (android.os.Build.VERSION.SDK_INT<11) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(ApiConfig.cardUrl + post.getInvitationId());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(ApiConfig.cardUrl + post.getInvitationId());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }


            }
        };

        // Registered on every share() call, together with the SMS entry, before the panel opens.
        socialService.getConfig().addCustomPlatform(shareMsg);
    }

    /**
     * 设置分享内容，必须调用
     */
    private void prepareShareContent(OrderInfo post) {
        // Builds the content every platform receives. share() calls it before openShare so the
        // panel shows this post's content.
        String appName = getString(R.string.app_name);
        // Uses the same title rule as the SMS entry: a null or empty title, or one equal to the
        // content, becomes the app name.
        String title = (post.getTitle() == null || post.getTitle().equals("") || post.getTitle().equals(post.getContent())) ? appName : post.getTitle();
        String text = post.getContent();
        // Only text longer than 200 characters is cut, to its first 199 characters plus "...". A
        // 250-character content becomes 202 characters, while exactly 200 is kept as is.
        if (text.length() > 200) {
            text = new StringBuilder(text).substring(0, 199) + "...";
        }
        String hrefUrl = ApiConfig.cardUrl + post.getInvitationId();
        // Starts from the logo image and switches to the first tag, taken as a path under
        // siteBaseUrl, only when invitationPhotos is non-null and non-empty.
        UMImage shareImage = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        if (post.getInvitationPhotos() != null && post.getInvitationPhotos().length > 0) {
            shareImage = new UMImage(this, ApiConfig.siteBaseUrl + post.getInvitationPhotos()[0]);
        }
        // The card link is attached to the image as well as to each platform's content, so the
        // image also points at the post.
        shareImage.setTargetUrl(hrefUrl);

        // 设置默认的分享文字和图片
        socialService.setShareContent(text);
        if (shareImage != null) {
            socialService.setShareImage(shareImage);
        }

        // 设置新浪微博平台分享内容
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        // Sina and Tencent Weibo get the link appended to the text. WeChat, Moments, QZone and QQ
        // carry it only through setTargetUrl.
        sinaShareContent.setShareContent(text + "  " + hrefUrl);
        sinaShareContent.setShareImage(shareImage);
        sinaShareContent.setTargetUrl(hrefUrl);
        // Each setShareMedia call registers content for one platform, on top of the default text
        // and image set above.
        socialService.setShareMedia(sinaShareContent);

        // 设置微信平台分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setShareContent(text);
        weixinContent.setShareMedia(shareImage);
        weixinContent.setTargetUrl(hrefUrl);
        socialService.setShareMedia(weixinContent);

        // 设置微信朋友圈平台分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(text);
        circleMedia.setShareMedia(shareImage);
        circleMedia.setTargetUrl(hrefUrl);
        socialService.setShareMedia(circleMedia);

        // 设置 QQ空间 平台分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(text);
        qzone.setShareMedia(shareImage);
        qzone.setTargetUrl(hrefUrl);
        socialService.setShareMedia(qzone);

        // 设置QQ好友平台分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(text);
        qqShareContent.setShareMedia(shareImage);
        qqShareContent.setTargetUrl(hrefUrl);
        socialService.setShareMedia(qqShareContent);

        // 腾讯微博
        TencentWbShareContent tencentWb = new TencentWbShareContent();
        tencentWb.setTitle(title);
        tencentWb.setShareContent(text + "  " + hrefUrl);
        tencentWb.setTargetUrl(hrefUrl);
        tencentWb.setShareMedia(shareImage);
        socialService.setShareMedia(tencentWb);
    }

    /**
     * SSO logins return through onActivityResult. The request code picks the registered handler,
     * and a code with no handler is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners held by the share config when the activity is destroyed.
        socialService.getConfig().cleanListeners();
    }
}
