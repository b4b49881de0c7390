/*
 * Shows one post with its replies. A WebView header loads the post's signed content URL, author
 * and like data fill in around it, and a paged reply list sits below with an input bar and emoji
 * panel for replying. Startup runs onCreate, then initShareConfig, then loadIntentData, which
 * finishes the activity when the "postid" extra is absent; otherwise initViews wires the views and
 * starts three independent requests: likes, post detail and the first reply page. Shared state
 * ties these together: post is null until loadPostDetail succeeds, replyTarget decides whether a
 * send answers the post or one reply, pageIndex is the next reply page for the footer loader, and
 * pendingReplyRequest blocks a second send while one is in flight. Author and non-author actions
 * go through bottom dialogs (edit, delete, report), deletions ask for confirmation first, and
 * sharing is configured on the Umeng social service before its share panel opens.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CancelCallback;
import com.altaro.boss.api.callback.GroupCallback;
import com.altaro.boss.api.callback.ImportCallback;
import com.altaro.boss.api.callback.PostDeleteListener;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.api.callback.TagCallback;
import com.altaro.boss.api.callback.VoucherCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.Approval;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.ui.adapter.ReplyAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.RichTextFormatter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.MyListView;
import com.altaro.boss.views.PullToRefreshView;
import com.altaro.boss.views.emoticons.EmoticonData;
import com.altaro.boss.views.emoticons.EmoticonsItemClickListener;
import com.altaro.boss.views.emoticons.EmoticonsView;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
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
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子详情页面
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Post id read from the "postid" extra, with -1 standing for a missing extra, which makes
     * loadIntentData toast and finish. The detail, like, reply, delete and report requests all use
     * this id.
     */
    int postId;
    /**
     * Doubles as the send button and the login button: both its text and its branch in onClick
     * follow whether SignedUrlBuilder.getUserId() is non-empty.
     */
    Button actionButton;
    PullToRefreshView refreshView;
    ReplyAdapter replyAdapter;
    MyListView replyListView;
    /**
     * Loaded post; null until the detail request succeeds. bindPostHeader, likePost, the edit
     * dialog and sharing all read it, and the top-right menu returns early while it is still null.
     */
    OrderInfo post;
    /**
     * Reply being answered, or null to answer the post itself. setReplyTarget toggles it; a
     * successful sendReply clears it.
     */
    TreeNode replyTarget;
    /**
     * Next reply page for the footer loader. It starts at 1 and advances only when a response
     * brings back at least the requested page size; reloadReplies never changes it.
     */
    int pageIndex = 1;
    ImageView emojiToggle;
    EmoticonsView emoticonsView;
    /**
     * One social service instance serves initShareConfig, sharePost and its helpers; onDestroy
     * clears its listeners.
     */
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    /**
     * Like-avatar row inside the header, rebuilt by showLikeAvatars and hidden when the like list
     * is empty.
     */
    LinearLayout likeListLayout;
    /**
     * Shows the post body. It lives inside headerView, so it scrolls together with the reply list.
     */
    WebView contentWebView;
    MaterialishProgressBar loadingProgressBar;
    /**
     * List header holding the WebView, author info, like row and counters; bindPostHeader and the
     * reply loaders look up their views inside it, not in the activity layout.
     */
    View headerView;
    /**
     * Signed content URL, saved across recreation in onSaveInstanceState and loaded again in
     * onRestoreInstanceState.
     */
    String openUrl;
    /**
     * Reply input: enabled only for a logged-in user, capped at 140 characters, and checked by
     * isReplyValid before any send.
     */
    private EmojiEditText contentEditText;
    /**
     * Non-null while a submitReply request is in flight; the send branch of onClick does nothing
     * while it is set, so repeated taps send one reply. Each of the three sendReply callbacks sets
     * it back to null.
     */
    ApiRequest pendingReplyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_post_detail);
        setInterceptTouch(false);
        // Registers the share platforms on socialService before any view exists, so the share
        // button found later in the header has a configured service.
        initShareConfig();
        AppUtils.initActivity(this);
        // May finish the activity right away, in which case initViews never runs and the view
        // fields stay null.
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns the -1 default when the key is absent, which takes the same failure
            // path as having no extras at all.
            postId = extras.getInt("postid", -1);
        } else {
            postId = -1;
        }
        if (postId != -1) {
            // Same signed URL that initHeaderView loads; it is kept here so a recreated activity
            // can reload it.
            openUrl = SignedUrlBuilder.invitationReadContent(this, postId);
            initViews();
        } else {
            // With no post id nothing is set up. This is why dispatchTouchEvent, stopRefreshing
            // and onDestroy check their views for null.
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        actionButton = (Button) this.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);

        refreshView = (PullToRefreshView) this.findViewById(R.id.ptrv_refresh);
        // Pull-down refresh stays off for the life of the page. Footer load-more is turned on only
        // after a reply page comes back full.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnFooterRefreshListener(this);

        replyAdapter = new ReplyAdapter(this);
        replyListView = (MyListView) this.findViewById(R.id.list_reply);
        // When MyListView reports a size change with a positive top offset, the reported item is
        // put back at that offset. This is instant on API 21 and later, smooth on API 11 to 20,
        // and does nothing below 11.
        replyListView.setOnSizeChangedListener(new MyListView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int position, int top, int w, int h, int oldw, int oldh) {
                if (top > 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        replyListView.setSelectionFromTop(position, top);
                    } else if (Build.VERSION.SDK_INT >= 11) {
                        replyListView.smoothScrollToPositionFromTop(position, top);
                    }
                }
            }
        });
        // Runs before setAdapter because ListView on older platforms accepts addHeaderView only
        // before an adapter is set.
        initHeaderView();
        replyListView.setAdapter(replyAdapter);

        replyAdapter.setListener(new ReplyAdapter.OnReplyActionListener() {
            @Override
            public void onAvatarClick(TreeNode item, int position) {
                // Opens the reply author's profile, passing getCreator() as the "otherid" extra.
                Intent intent = new Intent(PostDetailActivity.this, OtherAccountActivity.class);
                intent.putExtra("otherid", item.getCreator());
                startActivity(intent);
            }

            @Override
            public void onReplyClick(TreeNode item, int position) {
                setReplyTarget(item);
            }

            @Override
            public void onOverflowClick(TreeNode item, int position) {
                // Overflow actions need a login; without one, only LoginActivity is started.
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    // The reply's getCreator() is compared as the author's user id, the same
                    // value onAvatarClick opens and sendReply sends. The owner gets the delete
                    // dialog; anyone else gets the report dialog.
                    if (SignedUrlBuilder.getUserId().equals("" + item.getCreator())) {
                        showDeleteReplyDialog(item);
                    } else {
                        // Reports on a reply pass ApiConfig.roleWorker with the reply's id. The
                        // post report in onClick passes roleOwner with postId instead.
                        showReportDialog(ApiConfig.roleWorker, item.getId());
                    }
                } else {
                    Intent intent = new Intent(PostDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onToggleRepliesClick(TreeNode item, int position) {
                // Flips the reply's expanded flag in place and redraws the list. Nothing is
                // fetched from the server.
                if (item.isExpanded()) {
                    item.setExpanded(false);
                } else {
                    item.setExpanded(true);
                }
                replyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onContentClick(TreeNode item, int position) {
                // Tapping the reply text behaves like its reply button: it selects the reply as
                // target, and a second tap on the same reply clears the target.
                setReplyTarget(item);
            }
        });


        contentEditText = (EmojiEditText) findViewById(R.id.et_content);
        emojiToggle = (ImageView) findViewById(R.id.iv_control_emoji);
        emojiToggle.setOnClickListener(this);
        emoticonsView = (EmoticonsView) findViewById(R.id.emoji);
        emoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {
            @Override
            public void onEmoticonClick(int position) {
                // Builds the emoticon's code string from its table entry and inserts the span
                // produced by RichTextFormatter at the selection start. Selected text is not
                // replaced.
                String code = new String(EmoticonData.codes[position]);
                contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), RichTextFormatter.getInstance(PostDetailActivity.this).createBuilder(code));
            }

            @Override
            public void onDeleteClick() {
                // Deletes by sending a DEL key-down to the input, so it removes whatever a
                // keyboard backspace would remove before the cursor.
                contentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        // The emoji panel starts hidden; the toggle icon, outside touches and the back key move it
        // between shown and hidden.
        emoticonsView.setVisibility(View.GONE);
        // Upper bound only; the minimum length is enforced separately by isReplyValid when
        // sending.
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});


        // Input is enabled only for a logged-in user; otherwise the action button becomes a login
        // button. onUserChanged repeats this logic when the login state changes.
        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
            contentEditText.setEnabled(true);
            if (replyTarget != null) {
                contentEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%", replyTarget.getNick()));
            } else {
                contentEditText.setHint(R.string.hint_input_reply);
            }
            actionButton.setText(R.string.button_send);
        } else {
            contentEditText.setEnabled(false);
            contentEditText.setHint(R.string.hint_need_login);
            actionButton.setText(R.string.button_login);
        }
        // The three requests run independently and may finish in any order. Only the detail
        // response fills the author and counters, through bindPostHeader.
        loadLikes(postId);
        // The first page is requested as page 1 with size 10, the same size the footer loader
        // uses.
        pageIndex = 1;
        loadPostDetail(postId);
        loadReplies(pageIndex, 10);
    }

    private void initHeaderView() {
        headerView = getLayoutInflater().inflate(R.layout.header_post, null);
        likeListLayout = (LinearLayout) headerView.findViewById(R.id.ll_like_list);
        contentWebView = (WebView) headerView.findViewById(R.id.WV_WebView_Content);
        loadingProgressBar = (MaterialishProgressBar) headerView.findViewById(R.id.pb_webview_loading);
        // webClient and chromeClient are field initializers, so they already exist when this runs
        // from onCreate.
        contentWebView.setWebViewClient(webClient);
        contentWebView.setWebChromeClient(chromeClient);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        // 支持插件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // setPluginState is used only on FROYO (API 8) and later.
            contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        contentWebView.setDownloadListener(new DownloadStartListener());
        // Database and DOM storage are enabled so scripts in the post page can use them.
        contentWebView.getSettings().setDatabaseEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setLightTouchEnabled(true); //触控
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存
        // Clears cached files and saved form data each time the header is built, which together
        // with LOAD_NO_CACHE makes every opening fetch the content anew.
        contentWebView.clearCache(true);
        contentWebView.clearFormData();
        contentWebView.requestFocusFromTouch();
        // Network images stay blocked until onPageFinished (or an error callback) lifts the block,
        // so the text of the page is drawn first.
        contentWebView.getSettings().setBlockNetworkImage(true);
        contentWebView.loadUrl(SignedUrlBuilder.invitationReadContent(this, postId));
        // Added to the list, not the layout, so the post body scrolls above the replies as one
        // list.
        replyListView.addHeaderView(headerView);
    }

    private void showLikeAvatars(final ArrayList<Approval> list) {
        // Number of 45dp slots that fit the screen width minus 20dp. For example, on a 360dp-wide
        // screen (360 - 20) / 45 gives 7 slots. A slot is a 35dp avatar plus 5dp margins on each
        // side, 45dp in total.
        int listWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 20);
        int itemWidth = AppUtils.dip2px(this, 45);
        int maxNum = listWidth / itemWidth;
        // An empty list hides the row entirely; nothing else is removed or drawn.
        if (list.size() > 0) {
            likeListLayout.setVisibility(View.VISIBLE);
            // Clears the old avatars first, since this is called again after each like and would
            // otherwise append a second row of avatars.
            likeListLayout.removeAllViews();

            for (int i = 0; i < list.size(); i++) {
                if (i < maxNum) {
                    final Approval approval = list.get(i);
                    RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_like_pic_layout, null);
                    LinearLayout.LayoutParams params = null;
                    // The first avatar has no left margin; the others get 5dp on both sides.
                    if (i == 0) {
                        params = new LinearLayout.LayoutParams(AppUtils.dip2px(this, 35), AppUtils.dip2px(this, 35));
                        params.setMargins(0, 0, AppUtils.dip2px(this, 5), 0);
                        layout.setLayoutParams(params);
                    } else {
                        params = new LinearLayout.LayoutParams(AppUtils.dip2px(this, 35), AppUtils.dip2px(this, 35));
                        params.setMargins(AppUtils.dip2px(this, 5), 0, AppUtils.dip2px(this, 5), 0);
                        layout.setLayoutParams(params);
                    }
                    SimpleDraweeView avatar = (SimpleDraweeView) layout.findViewById(R.id.sdv_head);

                    // The first maxNum - 1 slots show avatars. The last slot shows an avatar only
                    // if it holds the final like; otherwise it becomes a "more" button. With 7
                    // slots, a list of 10 gives six avatars plus "more", a list of 7 gives seven
                    // avatars, and a list of 3 gives three avatars. Items past maxNum are skipped.
                    if (i < maxNum - 1) {
                        layout.setTag(approval);
                        FrescoHelper.setImage(avatar, FrescoHelper.resolvePath(approval.getAvatar()));
                        avatar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(PostDetailActivity.this, OtherAccountActivity.class);
                                intent.putExtra("otherid", approval.getUserId());
                                startActivity(intent);
                            }
                        });
                    } else if (i == list.size() - 1) {
                        layout.setTag(approval);
                        FrescoHelper.setImage(avatar, FrescoHelper.resolvePath(approval.getAvatar()));
                        avatar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(PostDetailActivity.this, OtherAccountActivity.class);
                                intent.putExtra("otherid", approval.getUserId());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // "More" slot: a fixed resource image drawn centered inside, opening
                        // LikePersonActivity with the whole like list as the "array" extra.
                        avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        FrescoHelper.setImage(avatar, "res:/2130837773");
                        avatar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(PostDetailActivity.this, LikePersonActivity.class);
                                intent.putExtra("array", list);
                                startActivity(intent);
                            }
                        });
                    }
                    likeListLayout.addView(layout);
                }
            }
        } else {
            likeListLayout.setVisibility(View.GONE);
        }

    }

    public void bindPostHeader() {
        // Called again after each like toggle. Every call looks the views up afresh and replaces
        // their listeners, so repeated calls just redraw the header from the current post.
        SimpleDraweeView iconImageView = (SimpleDraweeView) headerView.findViewById(R.id.sdv_head);
        TextView nameTextView = (TextView) headerView.findViewById(R.id.tv_name);
        RelativeLayout rlShare = (RelativeLayout) headerView.findViewById(R.id.rl_share);
        EmojiMTextView summaryTextView = (EmojiMTextView) headerView.findViewById(R.id.tv_content);
        // With no icon or name, getCreateUserType() == 1 selects the built-in avatar and the admin name;
        // otherwise the name is left empty.
        if (post.getCreatorHead() != null && !post.getCreatorHead().equals("")) {
            FrescoHelper.setImage(iconImageView, FrescoHelper.resolvePath(post.getCreatorHead()));
        } else if (post.getCreateUserType() == 1) {
            FrescoHelper.setImage(iconImageView, "res:/2130837729");
        } else {
            FrescoHelper.setImage(iconImageView, FrescoHelper.resolvePath(post.getCreatorHead()));
        }

        if (post.getCreatorStr() != null && !post.getCreatorStr().equals("")) {
            nameTextView.setText(post.getCreatorStr());
        } else if (post.getCreateUserType() == 1) {
            nameTextView.setText(R.string.boss_admin);
        } else {
            nameTextView.setText("");
        }

        // Opens the post author's profile, using post.getCreator() as "otherid".
        iconImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, OtherAccountActivity.class);
                intent.putExtra("otherid", post.getCreator());
                startActivity(intent);
            }
        });
        // The share handler reads the current post, so every share uses the data from the latest
        // detail load.
        rlShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePost(post);
            }
        });
        // The topic name is wrapped in [blue]...[/blue] markers for EmojiMTextView to render.
        summaryTextView.setEmojiText("[blue]" + post.getTopicName() + "[/blue]");

        ((TextView) headerView.findViewById(R.id.tv_time)).setText(AppUtils.formatTime(post.getCreateTime()));

        TextView likeNumTextView = (TextView) headerView.findViewById(R.id.tv_like_num);
        // The label text is concatenated directly with the count, with no separator added here.
        likeNumTextView.setText(getString(R.string.boss_like) + post.getApprovalNum());
        TextView readNumTextView = (TextView) headerView.findViewById(R.id.tv_read_num);
        // Same pattern for the read count.
        readNumTextView.setText(getString(R.string.tips_read_num) + post.getReadTimes());
        ImageView like = (ImageView) headerView.findViewById(R.id.iv_like);
        // isZan "0" shows the empty heart and "1" shows the red one. Any other value leaves the
        // icon as the layout set it.
        if ("0".equals(post.getIsZan())) {
            like.setImageResource(R.drawable.boss_icon_like_empty);
        } else if ("1".equals(post.getIsZan())) {
            like.setImageResource(R.drawable.boss_icon_like_red);
        }
        LinearLayout likeLayout = (LinearLayout) headerView.findViewById(R.id.ll_like);
        // The like row is clickable whether or not the user is logged in; only the branch inside
        // differs.
        likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                    // With a login the server is asked first, and the counters change only in the
                    // success callback of likePost.
                    likePost();
                } else {
                    // The count must be updated before isZan is flipped, because the +1/-1 choice
                    // reads the old isZan. Without a login this toggle is applied locally only and
                    // no request is sent.
                    post.setApprovalNum(post.getIsZan().equals("0") ? post.getApprovalNum() + 1 : post.getApprovalNum() - 1);
                    post.setIsZan(post.getIsZan().equals("0") ? "1" : "0");
                    bindPostHeader();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // openUrl is null when the activity finished for lack of a post id, so nothing is saved
        // then.
        if (openUrl != null) {
            outState.putString("openurl", openUrl);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Reloads the saved content URL with images blocked again, the same way onPageStarted
        // blocks them for any load.
        openUrl = bundle.getString("openurl");
        contentWebView.getSettings().setBlockNetworkImage(true);
        contentWebView.loadUrl(openUrl);
    }

    private void closeWebPage() {
        // Stops the WebView before finishing. The back icon, a script closing the window, and a
        // successful post deletion all leave through here.
        contentWebView.clearView();
        contentWebView.stopLoading();
        finish();
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A window close from the page's script closes the whole activity.
            closeWebPage();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };
    WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation from the post page goes to AppUtils.openUrl, and returning true
            // keeps the WebView on the post content.
            AppUtils.openUrl(PostDetailActivity.this, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
            // Blocks images again at each page start, since an earlier onPageFinished may have
            // lifted the block.
            contentWebView.getSettings().setBlockNetworkImage(true);
            loadingProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(arg0, arg1, arg2);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);

            loadingProgressBar.setVisibility(View.GONE);

            // After loading, the WebView's height becomes WRAP_CONTENT so the header grows to fit
            // the body. The cast requires the WebView's parent in header_post to be a FrameLayout.
            FrameLayout.LayoutParams contentPar = (FrameLayout.LayoutParams) contentWebView.getLayoutParams();
            contentPar.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentWebView.setLayoutParams(contentPar);

            // Images start loading only now, after the page itself has finished.
            contentWebView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Lifts the image block and hides the spinner before the load is cancelled, leaving
            // the header in its finished state.
            contentWebView.getSettings().setBlockNetworkImage(false);
            loadingProgressBar.setVisibility(View.GONE);
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView arg0, int arg1, String arg2, String arg3) {
            super.onReceivedError(arg0, arg1, arg2, arg3);

            // On a load error the whole WebView is hidden and a toast is shown; the author info,
            // counters and replies stay visible.
            contentWebView.getSettings().setBlockNetworkImage(false);
            loadingProgressBar.setVisibility(View.GONE);
            contentWebView.loadUrl("");
            contentWebView.setVisibility(View.GONE);
            ToastUtils.showResId(R.string.toast_loading_failed);
        }
    };

    @Override
    protected void handleMessage(Message msg) {
    }

    // 下载网页中的内容
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to any app that can VIEW the URL; when none exists, the
            // resulting ActivityNotFoundException becomes a toast instead of a crash.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showResId(R.string.toast_loading_failed);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "PostDetailActivity";
    }

    /**
     * Toggles the reply target. With no target, the tapped reply becomes the target. Tapping a
     * reply with the same getId() as the current target clears it and restores the plain hint.
     * Tapping a different one switches to it. The hint replaces "%" with the reply's getNick(), or
     * with the no-nick string when that text is empty.
     */
    public void setReplyTarget(TreeNode reply) {
        if (replyTarget == null) {
            replyTarget = reply;
            contentEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%", replyTarget.getNick() != null && !replyTarget.getNick().equals("") ? replyTarget.getNick() : getString(R.string.boss_no_nick)));
        } else {
            // getId() is the same value sent as the reply's id to sendReply and, through the
            // confirm dialog, to deleteReply.
            if (replyTarget.getId() == reply.getId()) {
                replyTarget = null;
                contentEditText.setHint(R.string.hint_input_reply);
            } else {
                replyTarget = reply;
                contentEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%", replyTarget.getNick() != null && !replyTarget.getNick().equals("") ? replyTarget.getNick() : getString(R.string.boss_no_nick)));
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checks for null because views are never set when the activity finishes early for lack of
        // a post id.
        if (emoticonsView != null && emoticonsView.getVisibility() == View.VISIBLE) {
            int[] listLocation = new int[]{0, 0};
            int[] emotionLocation = new int[]{0, 0};
            emoticonsView.getLocationInWindow(listLocation);
            emojiToggle.getLocationInWindow(emotionLocation);
            // Builds the window-coordinate rectangles of the emoji panel and of its toggle icon
            // from getLocationInWindow plus their widths and heights.
            int leftListLocation = listLocation[0];
            int topListLocation = listLocation[1];
            int bottomListLocation = topListLocation + emoticonsView.getHeight();
            int rightListLocation = leftListLocation + emoticonsView.getWidth();
            int leftEmotionLocation = emotionLocation[0];
            int topEmotionLocation = emotionLocation[1];
            int bottomEmotionLocation = topEmotionLocation + emojiToggle.getHeight();
            int rightEmotionLocation = leftEmotionLocation + emojiToggle.getWidth();
            // Hides the panel only for touches outside both rectangles; edges count as outside.
            // The toggle is excluded so its own onClick handles it: otherwise a tap on it would
            // hide the panel here, and onClick would then see GONE and show it again.
            if (!(event.getX() > leftListLocation && event.getX() < rightListLocation && event.getY() > topListLocation && event.getY() < bottomListLocation)
                    && !(event.getX() > leftEmotionLocation && event.getX() < rightEmotionLocation && event.getY() > topEmotionLocation && event.getY() < bottomEmotionLocation)) {
                emoticonsView.setVisibility(View.GONE);
            }

        }
        // The touch is always passed on, so hiding the panel never swallows the tap.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The back icon leaves through closeWebPage, stopping the WebView first.
        if (v.getId() == R.id.rl_top_left_icon) {
            closeWebPage();

        } else if (v.getId() == R.id.rl_top_right_icon) {
            if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                // post.getCreator() is compared as the author's user id. The author gets edit/delete
                // options; others get the report dialog with roleOwner. A user who is not logged
                // in is sent to login.
                if (post == null) {
                    // Until the detail has loaded, the author cannot be checked, so the menu tap
                    // is ignored.
                    return;
                }
                if (SignedUrlBuilder.getUserId().equals("" + post.getCreator())) {
                    showPostOptionsDialog();
                } else {
                    showReportDialog(ApiConfig.roleOwner, postId);
                }
            } else {
                Intent intent = new Intent(PostDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.iv_control_emoji) {
            if (emoticonsView.getVisibility() == View.GONE) {
                // Hides the soft keyboard, then shows the panel 300 ms later through postDelayed,
                // so the two do not appear at once.
                AppUtils.hideSoftInput(contentEditText);
                emoticonsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emoticonsView.setVisibility(View.VISIBLE);
                    }
                }, 300);

            } else {
                // A second tap on the toggle hides the panel without reopening the keyboard.
                emoticonsView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btn_action) {
            if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                if (isReplyValid()) {
                    // While a send is in flight, further taps are ignored without a message.
                    if (pendingReplyRequest == null) {
                        // Without a target the reply id and the other-user id are both 0; with a
                        // target they are the target's getId() and getCreator(). The third number,
                        // fileid, is 0 in both calls.
                        if (replyTarget == null) {
                            //评论帖子
                            sendReply(postId, contentEditText.getText().toString().trim(), 0, 0, 0);
                        } else {
                            //回复某条评论
                            sendReply(postId, contentEditText.getText().toString().trim(), replyTarget.getId(), 0, replyTarget.getCreator());
                        }
                    }
                } else {
                    // Shown when fewer than 3 characters remain after each emoji token is counted
                    // as one.
                    ToastUtils.showResId(R.string.toast_reply_not_enough);
                }
            } else {
                // The same button opens the login page when no user is logged in.
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    public void loadPostDetail(int postid) {
        BossApi2.getInstance().getInvitationDetail(this, postid, new SupplierCallback() {
            @Override
            public void onSupplierLoaded(OrderInfo info, String currentVersion) {
                // Stores the post first, because bindPostHeader reads every field from it.
                post = info;
                bindPostHeader();
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showText(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the error message after its first colon. For example, "abc: timeout" shows
                // " timeout"; with no colon, indexOf returns -1 and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    public void likePost() {
        // Sends the constant 1 with the post's invitation id and its author; the server decides
        // whether this adds or removes the like, and the local toggle follows only on success.
        BossApi2.getInstance().addApproval(this, 1, post.getInvitationId(), post.getCreator(), new ImportCallback() {
            @Override
            public void onSuccess(String message) {
                // Shows the server's message, then refetches the like avatars so the row matches
                // the new state.
                ToastUtils.showText(message);
                loadLikes(postId);
                // Same order as in the logged-out branch. For example, isZan "0" with approvalNum 5
                // becomes isZan "1" with approvalNum 6. The like avatars are refetched, but the post
                // itself is not reloaded.
                post.setApprovalNum(post.getIsZan().equals("0") ? post.getApprovalNum() + 1 : post.getApprovalNum() - 1);
                post.setIsZan(post.getIsZan().equals("0") ? "1" : "0");
                bindPostHeader();
                // Calls AppUtils.notifyPostChanged, as sendReply and deletePost also do after a
                // change.
                AppUtils.notifyPostChanged(PostDetailActivity.this);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showText(message);
            }
        }, getErrorListener());
    }

    /**
     * 刷新帖子的回复列表
     */
    private void loadReplies(int page, int size) {
        // Shows the loading indicator and turns load-more off while the request runs; every
        // callback below hides the indicator again and stops the refresh animation.
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getReplyList(this, postId, 0, page, size, new VoucherCallback() {
            @Override
            public void onVouchersLoaded(ArrayList<TreeNode> replyList, int total, String state) {
                hideLoading(0);
                // Replaces the adapter's contents rather than appending, so this loader always
                // starts the list over.
                replyAdapter.setReplies(replyList);
                replyAdapter.notifyDataSetChanged();
                ((TextView) headerView.findViewById(R.id.tv_reply_num)).setText(getString(R.string.tips_reply_num).replace("%", "" + total));
                // A full page means there may be more. For example, page 1 of size 10 returning 10
                // replies makes pageIndex 2 and enables the footer; returning 7 leaves pageIndex
                // at 1 and the footer off.
                if (replyList.size() >= size) {
                    pageIndex++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                stopRefreshing();
            }

            @Override
            public void onFailure(String error) {
                hideLoading(0);
                ToastUtils.showText(error);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                stopRefreshing();
            }
        });
    }

    /**
     * 重新加载当前已显示的全部评论
     */
    private void reloadReplies() {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // Asks for everything shown so far plus one, all as page 1, in a single request. For
        // example, with 10 replies shown and one just sent, it asks for 11; getting 11 back
        // enables the footer.
        final int size = replyAdapter.getCount() + 1;
        BossApi2.getInstance().getReplyList(this, postId, 0, 1, size, new VoucherCallback() {
            @Override
            public void onVouchersLoaded(ArrayList<TreeNode> replyList, int total, String state) {
                hideLoading(0);
                replyAdapter.setReplies(replyList);
                replyAdapter.notifyDataSetChanged();
                ((TextView) headerView.findViewById(R.id.tv_reply_num)).setText(getString(R.string.tips_reply_num).replace("%", "" + total));
                // pageIndex is left unchanged here, so the next footer load continues from the
                // page that was next before this reload.
                if (replyList.size() >= size) {
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                stopRefreshing();
            }

            @Override
            public void onFailure(String error) {
                hideLoading(0);
                ToastUtils.showText(error);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                stopRefreshing();
            }
        });
    }

    @Override
    public void onUserChanged() {
        // Here replyTarget can already be set, so its hint falls back to the no-nick string when
        // the nick is empty, just as setReplyTarget does.
        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
            contentEditText.setEnabled(true);
            if (replyTarget != null) {
                contentEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%", replyTarget.getNick() != null && !replyTarget.getNick().equals("") ? replyTarget.getNick() : getString(R.string.boss_no_nick)));
            } else {
                contentEditText.setHint(R.string.hint_input_reply);
            }
            actionButton.setText(R.string.button_send);
        } else {
            contentEditText.setEnabled(false);
            contentEditText.setHint(R.string.hint_need_login);
            actionButton.setText(R.string.button_login);
        }
    }

    private void loadMoreReplies(int page, int size) {
        // Unlike loadReplies, no loading indicator is shown for footer loads, and load-more is not
        // turned off before the request.
        BossApi2.getInstance().getReplyList(this, postId, 0, page, size, new VoucherCallback() {

            @Override
            public void onVouchersLoaded(ArrayList<TreeNode> replyList, int total, String state) {
                hideLoading(0);

                // Appends to the replies already shown instead of replacing them.
                replyAdapter.addReplies(replyList);
                replyAdapter.notifyDataSetChanged();
                ((TextView) headerView.findViewById(R.id.tv_reply_num)).setText(getString(R.string.tips_reply_num).replace("%", total + ""));
                // pageIndex still holds the page just loaded at this point. For page 2 or later,
                // the list scrolls down by 600 px over 1000 ms, starting 1300 ms later, to bring
                // the new replies into view.
                if (pageIndex != 1) {
                    replyListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            replyListView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // Same full-page rule as loadReplies. For example, page 2 returning 10 moves
                // pageIndex to 3; returning 4 turns the footer off.
                if (replyList.size() >= size) {
                    pageIndex++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                stopRefreshing();
            }

            @Override
            public void onFailure(String error) {
                hideLoading(0);
                ToastUtils.showText(error);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                stopRefreshing();
            }
        });
    }


    public void sendReply(int invitationid, String content, int orderid, int fileid, int othererid) {
        showLoading();
        // The returned request is kept in pendingReplyRequest, which the send branch of onClick
        // checks to block a second send.
        pendingReplyRequest = BossApi2.getInstance().submitReply(this, invitationid, content, orderid, fileid, othererid, new GroupCallback() {
            @Override
            public void onSuccess(String message) {
                hideLoading(0);
                AppUtils.notifyPostChanged(PostDetailActivity.this);
                // Reloads every shown reply plus one so the new reply appears without resetting
                // the paging.
                reloadReplies();
                // Clears the target and the text after a successful send. The hint text is not
                // changed here.
                replyTarget = null;
                contentEditText.setText("");
                AppUtils.hideSoftInput(contentEditText);
                pendingReplyRequest = null;
            }

            @Override
            public void onFailure(String errno) {
                hideLoading(0);
                ToastUtils.showText(errno);
                pendingReplyRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                pendingReplyRequest = null;
            }
        });
    }

    public void loadLikes(int invatition_id) {
        // Shows the loading indicator; both callbacks hide it again.
        showLoading();
        BossApi2.getInstance().getApprovalList(this, invatition_id, new TagCallback() {

            @Override
            public void onTagsLoaded(ArrayList<Approval> tagList, String state) {
                hideLoading(0);
                // Rebuilds the avatar row from the full list each time; an empty list hides the
                // row.
                showLikeAvatars(tagList);
            }

            @Override
            public void onFailure(String error) {
                hideLoading(0);
                ToastUtils.showText(error);
            }
        }, getErrorListener());
    }

    public void deleteReply(int replyid) {
        // On success the replies are reloaded without a toast; on failure only the server message
        // is shown.
        showLoading();
        BossApi2.getInstance().deleteReply(this, replyid, new CancelCallback() {

            @Override
            public void onSuccess(String message) {
                hideLoading(0);
                // reloadReplies shows its own loading indicator and fetches everything shown
                // before the delete.
                reloadReplies();
            }

            @Override
            public void onFailure(String errno) {
                hideLoading(0);
                ToastUtils.showText(errno);
            }
        }, getErrorListener());
    }

    public void deletePost() {
        // On success the activity closes without hiding the indicator; on failure the indicator is
        // hidden and the message shown.
        showLoading();
        BossApi2.getInstance().deleteInvitation(this, postId, new PostDeleteListener() {

            @Override
            public void onSuccess(String message) {
                ToastUtils.showText(message);
                // Closes the page before notifying, so the notification goes out after the post
                // view is already finishing.
                closeWebPage();
                AppUtils.notifyPostChanged(PostDetailActivity.this);
            }

            @Override
            public void onFailure(String errno) {
                hideLoading(0);
                ToastUtils.showText(errno);
            }
        }, getErrorListener());
    }

    public void showReportDialog(final int type, final int id) {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        // Bottom sheet: a full-width dialog pinned to the bottom, with the dialog animation,
        // dismissed by a touch outside.
        View view = getLayoutInflater().inflate(R.layout.dialog_report, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Width is the full width of the default display.
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);

        Button reportButton = (Button) view.findViewById(R.id.btn_report);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, ReportPostActivity.class);
                // ReportPostActivity receives the target id and role as "id" and "type"; the
                // dialog closes after it starts.
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDeleteReplyDialog(final TreeNode reply) {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        // First step of deleting a reply: the same bottom-sheet setup as the report dialog, with
        // delete and cancel buttons.
        View view = getLayoutInflater().inflate(R.layout.dialog_delete_reply, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);

        Button deleteButton = (Button) view.findViewById(R.id.btn_delete);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the reply's getId() as the id that deleteReply sends.
                showConfirmDeleteReplyDialog(reply.getId());
                // The reply is removed only if confirmed in the second dialog; this one just
                // closes.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showPostOptionsDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        // Reached only by the post's author, and only after post has loaded, because onClick
        // checks both first.
        View view = getLayoutInflater().inflate(R.layout.dialog_modify_post, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
        Button editButton = (Button) view.findViewById(R.id.btn_edit);
        Button deleteButton = (Button) view.findViewById(R.id.btn_delete);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, EditPostActivity.class);
                // Hands the whole loaded post to EditPostActivity as the "info" extra.
                intent.putExtra("info", post);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion needs a second confirmation; this dialog just opens it and closes.
                showConfirmDeletePostDialog();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showConfirmDeleteReplyDialog(final int id) {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_delete_reply, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The confirm dialog is centered at 80% of the display width; for example, a 1080 px wide
        // display gives 864 px.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes; deleteReply then reloads the list
                // on success.
                deleteReply(id);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showConfirmDeletePostDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_delete_post, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Same 80% centered layout as the reply confirm dialog.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After success, deletePost finishes the activity through closeWebPage.
                deletePost();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the page in pageIndex with the same size of 10 that the first load used, so
        // pages line up.
        loadMoreReplies(pageIndex, 10);
    }

    private void stopRefreshing() {
        if (refreshView != null) {
            // Ends the pull-to-refresh animation with the value 1000; the null check covers calls
            // made before initViews has set refreshView.
            refreshView.completeRefresh(1000);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the emoji panel is open, Back only closes it and returns true, which consumes
            // the key so the activity stays open. A second Back goes to the default handling.
            if (emoticonsView.getVisibility() == View.VISIBLE) {
                emoticonsView.setVisibility(View.GONE);
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * A reply passes when, with every "[emoji=NAME.png]" token counted as one character, at
     * least 3 characters remain. For example, "hi" plus one emoji gives "hie" (3)
     * and passes, while a single emoji alone gives "e" (1) and fails.
     */
    public boolean isReplyValid() {
        boolean pass = false;
        String text = contentEditText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // prev keeps the total length change so far, because the matcher's indices refer to the
        // original text while the builder shrinks with each replacement.
        int prev = 0;
        // Matches "[emoji=", a name containing no "[", then ".png]"; the check runs on plain text
        // from toString(), so spans in the input do not affect it.
        Pattern pattern = Pattern.compile("\\[emoji=([^\\[]+)\\.png]");
        Matcher emoIcon = pattern.matcher(text);
        while (emoIcon.find()) {
            String emos = emoIcon.group(0);
            if (emos.startsWith("[emoji=")) {
                // Each token shrinks to one "e". For example, in "[emoji=a.png][emoji=b.png]" the
                // first token (13 chars) becomes "e" and prev becomes -12, so the second token's
                // original range 13..26 maps to 1..14 in the builder.
                builder.replace(emoIcon.start() + prev, emoIcon.end() + prev, "e");
                prev += "e".length() - emos.length();
            }
        }
        // The length is measured on the untrimmed text, while onClick sends the trimmed text.
        if (builder.length() >= 3) {
            pass = true;
        }
        return pass;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks for null because the WebView does not exist when the activity finished for lack
        // of a post id.
        if (contentWebView != null) {
            contentWebView.stopLoading();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
        // Removes the listeners set on the shared social service's config when the page goes away.
        socialService.getConfig().cleanListeners();
    }

    //////////////////////////////////////////////////////////////////////////
    /////////////////umeng socialization code starting...//////////////////////
    //////////////////////////////////////////////////////////////////////////

    private void initShareConfig() {
        //remove location info
        socialService.getConfig().setDefaultShareLocation(false);

        //set Sina share
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        // Sets the callback address that the Sina SSO handler uses.
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        //set tencent weibo
        socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());

        //set qq & wx
        initQqShare();
        // QQ and Qzone handlers are registered first, then the two WeChat handlers.
        initWeixinShare();

    }

    /**
     * 微信/朋友圈的参数配置
     */
    private void initWeixinShare() {
        // 添加微信平台
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // Handler for sharing to WeChat chats, registered with the SDK right away.
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        String cirApp = "YOUR_WEIXIN_APP_ID";
        String cirSec = "YOUR_WEIXIN_APP_SECRET";
        UMWXHandler wxCircleHandler = new UMWXHandler(this, cirApp, cirSec);
        // The second handler is marked for the moments (circle) platform, so each of the two
        // WeChat targets has its own handler built from the same id and secret pair.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * QQ和Qzone分享的配置
     */
    private void initQqShare() {
        // The QQ and Qzone handlers are built from the same id and key pair.
        String qqApp = "YOUR_QQ_APP_ID";
        String qqKey = "YOUR_QQ_APP_KEY";
        //添加qq分享
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, qqApp, qqKey);
        qqHandler.addToSocialSDK();
        //添加Qzone分享
        QZoneSsoHandler qZoneHandler = new QZoneSsoHandler(this, qqApp, qqKey);
        qZoneHandler.addToSocialSDK();
    }

    public void sharePost(final OrderInfo info) {
        // Share contents must be set before the panel opens, because the platform handlers read
        // them on selection.
        configureShareMedia(info);
        // Turns off the library's own toasts; onComplete below shows its own messages instead.
        socialService.getConfig().closeToast();
        // Sets the order of platforms in the share panel.
        socialService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

        // Adds the SMS and copy-link entries as custom platforms, each closing over the post
        // passed in.
        addSmsShare(info);
        addCopyLinkShare(info);

        socialService.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Completions for WEIXIN return without any toast.
                if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
                    return;
                } else {
                    // A code of 200 gives the success toast and 40000 the canceled toast. Any
                    // other code gives the failure text with the code appended, for example "... :
                    // error code : 500".
                    if (eCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else {
                        if (eCode == 40000) {
                            ToastUtils.showText(getString(R.string.toast_share_canceled));
                        } else {
                            ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + eCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * add sms share
     */
    public void addSmsShare(final OrderInfo info) {
        // 添加短信
        CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        // The gray icon uses the same drawable as the normal icon.
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context arg0, SocializeEntity arg1, SocializeListeners.SnsPostListener arg2) {
                String title = info.getShareTitle();
                // Same link as in configureShareMedia: ApiConfig.cardUrl followed by the post's
                // invitation id.
                String url = ApiConfig.cardUrl + info.getInvitationId();
                // Opens the SMS composer with no recipient; the body is title, link and app
                // suffix, separated by two spaces each.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", title + "  " + url + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        socialService.getConfig().addCustomPlatform(customPlatform);
    }


    /**
     * add copyLink share
     */
    public void addCopyLinkShare(final OrderInfo info) {
        // 添加复制链接
        CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        // Same icon for the normal and gray states, as in the SMS entry.
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context arg0, SocializeEntity arg1, SocializeListeners.SnsPostListener arg2) {
                try {
                    // Below HONEYCOMB the clipboard comes from the android.text manager; on later
                    // versions the android.content one is used. Both set the same link text.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.cardUrl + info.getInvitationId());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.cardUrl + info.getInvitationId());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    // Any exception while copying becomes the copy-error toast instead of reaching
                    // the share panel.
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        socialService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * 设置分享媒体
     */
    private void configureShareMedia(final OrderInfo info) {

        // The link shared everywhere is ApiConfig.cardUrl followed by the post's getInvitationId(),
        // the same link used for SMS and copy-link.
        String shareUrl = ApiConfig.cardUrl + info.getInvitationId();
        // Title and content come from the post's share fields, not from the header text shown on
        // screen.
        String title = info.getShareTitle();
        String content = info.getShareContent();

        // One image object, with its target URL set to the share link, is reused by every
        // platform's content below.
        UMImage imageMedia = new UMImage(this, info.getShareImage());
        imageMedia.setTargetUrl(shareUrl);
        // Default text and image for any platform without specific content.
        socialService.setShareContent(content);
        if (imageMedia != null) {
            socialService.setShareImage(imageMedia);
        }

        //设置SINA分享内容
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        // Sina and Tencent Weibo get the link appended to their text; the other platforms carry it
        // only as their target URL.
        sinaShareContent.setShareContent(content + "  " + shareUrl);
        sinaShareContent.setShareImage(imageMedia);
        sinaShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(sinaShareContent);

        //设置微信分享内容
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        // WeChat chat, moments, Qzone and QQ all use the same title, text, image and target URL.
        weiXinShareContent.setTitle(title);
        weiXinShareContent.setShareContent(content);
        weiXinShareContent.setShareMedia(imageMedia);
        weiXinShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(weiXinShareContent);

        //设置朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        circleMedia.setShareMedia(imageMedia);
        circleMedia.setTargetUrl(shareUrl);
        socialService.setShareMedia(circleMedia);

        //设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(content);
        qzone.setShareMedia(imageMedia);
        qzone.setTargetUrl(shareUrl);
        socialService.setShareMedia(qzone);

        //设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(imageMedia);
        qqShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(qqShareContent);


        //设置腾讯微博分享内容
        TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
        tencentWbShareContent.setTitle(title);
        // As with Sina, the link is also placed in the text, two spaces after the content.
        tencentWbShareContent.setShareContent(content + "  " + shareUrl);
        tencentWbShareContent.setTargetUrl(shareUrl);
        tencentWbShareContent.setShareMedia(imageMedia);
        socialService.setShareMedia(tencentWbShareContent);


    }

    //////////////////////////////////////////////////////////////////////////
    /////////////////umeng socialization code finished...//////////////////////
    //////////////////////////////////////////////////////////////////////////

}
