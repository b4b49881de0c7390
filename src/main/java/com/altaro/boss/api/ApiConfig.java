/*
 * Holds the app's shared settings as public static fields: paging limits, status, role and choice
 * codes, default map coordinates, fixed message strings and the URLs of web pages and server
 * endpoints. Almost every URL is built once, at class initialization, by string concatenation. The
 * chain starts at siteBaseUrl, which comes from the "boss.siteBaseUrl" system property or a
 * built-in default, and runs through rootUrl or appBaseUrl, then a per-module prefix ending in
 * "!", then an action name. Static fields initialize in textual order, so each prefix has to be
 * declared above every field that reads it. getToken is the only behaviour here: it lazily fills a
 * private token cache from ConfigStore and, when nothing is stored, starts an asynchronous load
 * through ApiLoader.
 */
package com.altaro.boss.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.App;
import com.altaro.boss.api.callback.UnitCallback;
import com.altaro.boss.config.ConfigStore;

/**
 * API配置信息
 */
public class ApiConfig {
    /* 服务热线 */
    public static String servicePhone="400-000-000-0";
    /* 默认每页加载信息限制条数 */
    public static int defaultLimit=5;
    /* 图片显示的最大数量 */
    public static int maxCount=9;
    /* 重试次数 */
    public static int retryCount=3;
    /* 店铺获取条数 */
    public static int pageCount=3;
    /* 推荐类型参数 */
    public static int typeOne=1;
    /* 附近店铺map数据获取条数 */
    public static int spanCount=3;
    /* 超时秒数 */
    public static int timeoutSeconds=15;
    /* 更新数据刷新时间 */
    public static int refreshSeconds=15;
    /* 默认位置经度 */
    public static double DEFAULT_CENTER_LONGITUDE=105.515944;
    /* 默认位置纬度 */
    public static double DEFAULT_CENTER_LATITUDE=35.010028;
    /* 正常状态码 */
    public static int stateNormal=1;
    /* 待确定状态码 */
    public static int stateWaiting=2;
    /* 完成 */
    public static int stateDone=3;
    /* 过期 */
    public static int stateFailed=4;
    /* 关闭 */
    public static int stateClosed=5;
    /* 房东角色代码 */
    public static int roleOwner=1;
    /* 工人角色代码 */
    public static int roleWorker=2;
    /* 男性 */
    public static int sexMale=1;
    /* 默认状态码 */
    public static int stateNone=0;
    /* CallTimes Key */
    public static String callTimesKey="CALL_TIMES";
    /* 值参数1 */
    public static String valueOne="1";
    /* 值参数2 */
    public static String valueTwo="2";
    /* 值参数3 */
    public static String valueThree="3";
    /* 存储KEY:距离单位 */
    public static String distanceUnitKey="disKm";
    /* Unauthorized code */
    public static int codeUnauthorized=1008;
    /* Success code */
    public static int codeSuccess=1000;
    /* 选择参数1 */
    public static String choiceOne="1";
    /* 选择参数2 */
    public static String choiceTwo="2";
    /* 选择参数3 */
    public static String choiceThree="3";
    /* 选择参数4 */
    public static String choiceFour="4";
    /* 选择参数5 */
    public static String choiceFive="5";
    /* 店铺排序：距离最近、评分人数、评分、保证金、认证 */
    public static String ORDER_BY_NEAREST=distanceUnitKey;
    /**
     * Each sort key copies the current string reference of a choice field when the class
     * initializes, so ORDER_BY_SCORE_TIMES holds "2". Reassigning choiceTwo later leaves this
     * value unchanged, because the link is not kept.
     */
    public static String ORDER_BY_SCORE_TIMES=choiceTwo;
    /**
     * Holds "3", the value choiceThree has at initialization. Since it is a separate mutable
     * static, it can drift from choiceThree if either field is reassigned.
     */
    public static String ORDER_BY_SCORE=choiceThree;
    /**
     * Holds "4", copied from choiceFour at initialization.
     */
    public static String ORDER_BY_DEPOSIT=choiceFour;
    /**
     * Holds "5", copied from choiceFive at initialization. Together with the three lines above,
     * the explicit sort keys run from "2" to "5".
     */
    public static String ORDER_BY_AUTHENTICATED=choiceFive;
    /* 数组索引参数 */
    public static int firstIndex=0;
    /**
     * The pair holds 0 and 1, the first two positions of a zero-based Java array or list.
     */
    public static int secondIndex=1;
    /* 最大类别层级 */
    public static int maxLevel=9;
    /* 店铺关闭 */
    public static int shopStatusClosed=0;
    /* 店铺开启 */
    public static int shopStatusOpen=1;
    /* 店铺待开启 */
    public static int shopStatusPending=2;
    /* 默认店铺类型 */
    public static int typeDefault=0;
    /* 自定义的店铺类型 */
    public static int typeCustom=1;
    /* 全部参数 */
    public static int scopeAll=0;
    /* 我的参数 */
    public static int scopeMine=0;
    /* 排名参数 */
    public static int rankOne=1;
    /**
     * The three rank values run 1, 2, 3 in ascending order; rankOne is declared just above.
     */
    public static int rankTwo=2;
    /**
     * Ends the rank sequence at 3.
     */
    public static int rankThree=3;
    /* 级别参数 */
    public static int levelLow=1;
    /**
     * The level values climb from levelLow at 1 to levelHigh at 3, so numeric comparison follows
     * low < mid < high.
     */
    public static int levelMid=2;
    /**
     * levelHigh is the largest level value, 3.
     */
    public static int levelHigh=3;
    /* 来源参数 */
    public static int sourceOne=1;
    /**
     * The source values are consecutive integers from 1 to 5, with no gaps between them.
     */
    public static int sourceTwo=2;
    /**
     * Second source value, 2.
     */
    public static int sourceThree=3;
    /**
     * Fourth source value, 4.
     */
    public static int sourceFour=4;
    /**
     * Last source value, 5.
     */
    public static int sourceFive=5;

    /* 查询路线方式 */
    public static enum TravelMode {
        /**
         * Each travel mode carries its own integer code: transit 3, drive 4, walk 5. The
         * constructor stores the code, so adding a mode requires passing a code in parentheses.
         */
        Mode_Transit(3) /* 公交 */, Mode_Drive(4) /* 驾车 */, Mode_Walk(5) /* 步行 */;
        /**
         * The initializer of 0 is overwritten by the constructor for every constant declared
         * above, so no TravelMode instance keeps 0.
         */
        private int code = 0;
        /**
         * Enum constructors can only be called by the constant declarations inside the enum, so
         * the three codes are fixed at class load.
         */
        private TravelMode(int code) {
            // Stores the code passed in the constant's parentheses on that constant's own
            // instance.
            this.code = code;
        }
    }

    /* 支付方式 */
    public static enum PayType {
        /**
         * PayType carries no data. A value is identified only by its name or its ordinal: ALIPAY
         * is 0 and WXPAY is 1, in declaration order.
         */
        ALIPAY /*支付宝*/, WXPAY /*微信*/
    }

    /* 店铺关闭 */
    public static String shopClosedMsg="店铺关闭";
    /* 店铺位置错误 */
    public static String shopLocationErrorMsg="店铺位置错误";
    /* 店铺信息错误 */
    public static String shopInfoErrorMsg="店铺信息错误";
    /* 店铺重复 */
    public static String shopDuplicateMsg="店铺重复";
    /* 保证金支付 */
    public static String depositPayMsg="保证金支付";
    /**
     * These two integer codes are distinct (2034 and 2327), so a single check of an incoming code
     * can tell the two apart.
     */
    public static int requestCodeLogin=2034;
    /**
     * Must stay different from requestCodeLogin, or a code match could not tell the two cases
     * apart.
     */
    public static int requestCodeScan=2327;
    /**
     * Fixed absolute URL. It does not use siteBaseUrl, so setting the boss.siteBaseUrl property
     * has no effect on it.
     */
    public static String shareUrlMaka="http://d.maka.im/k/EXAMPLE01";
    /**
     * Also a fixed absolute URL outside the siteBaseUrl chain.
     */
    public static String weiboUrl="http://weibo.com/1000000000";
    /* Site Base Url */
    public static String siteBaseUrl =System.getProperty("boss.siteBaseUrl", "https://www.api-host.example/");
    /* AppDownload Url */
    public final static String appDownloadUrl= siteBaseUrl +"appdown";
    /* Share Image Url */
    public final static String shareImageUrl= siteBaseUrl +"mobile/images/shqu_ad_share_img.jpg";
    /* Root Url */
    public final static String rootUrl =siteBaseUrl;
    /* Share Base Url */
    public final static String SHARE_BASE_URL = rootUrl;
    public final static String imageHUrl = rootUrl +"h/";
    /**
     * Built by the same rule as the line above. Because siteBaseUrl is not final, none of these
     * values is a compile-time constant: each is computed once at class initialization, and
     * reassigning siteBaseUrl afterwards does not update them.
     */
    public final static String imageOUrl = rootUrl +"o/";
    public final static String shopShareUrl = rootUrl +"s/";
    /**
     * Ends in "/", so a caller appending an identifier gets rootUrl + "d/" + id with no extra
     * separator.
     */
    public final static String imageDUrl = rootUrl +"d/";
    /**
     * Unlike the final URLs around it, this field is mutable and can be reassigned at runtime. Its
     * initial value still comes from siteBaseUrl at class initialization.
     */
    public static String spreadCodeLogoUrl= siteBaseUrl +"upload/spreadcodelogo.png";
    public static String shareImagePngUrl= siteBaseUrl +"mobile/images/share_img.png";
    /* Card Url */
    public final static String cardUrl = rootUrl +"card/";
    /**
     * Aliases cardUrl, so both hold rootUrl + "card/". Both are final, so they cannot diverge
     * after initialization.
     */
    public final static String shareUrlPrefix = cardUrl;
    /* Login Init Url */
    public final static String loginInitUrl = rootUrl +"front/frontUserLogin!init.action";
    /* License Url */
    public final static String licenseUrl = rootUrl +"front/frontUserLogin!liencese.action?isApp=1";
    /* 系统通知 */
    public final static String noticeUrl = rootUrl +"message!notice.action";
    /* 咨询信息 */
    public final static String informationUrl = rootUrl +"message!information.action";
    /* 认证协议Url */
    public final static String protocolUrl = rootUrl +"app/authPerson!protocol.action?showType=1";
    /**
     * Differs from protocolUrl only in the showType query value (2 instead of 1). The three
     * protocol URLs share one path.
     */
    public final static String protocolSecondUrl = rootUrl +"app/authPerson!protocol.action?showType=2";
    /**
     * The third protocol variant, with showType=3.
     */
    public final static String protocolThirdUrl = rootUrl +"app/authPerson!protocol.action?showType=3";
    /* Topic Search Url */
    public final static String topicSearchUrl = rootUrl +"frontTopic!search.action";
    /* Activity List Url */
    public final static String activityListUrl = rootUrl +"activity!list.action";
    /* Activity Detail Url */
    public final static String activityDetailUrl = rootUrl +"activity!detail.action?id=";
    /* 帮助Url */
    public final static String helpDefaultUrl = rootUrl +"help/1/1";
    /**
     * helpBaseUrl ends in "/", so helpDefaultUrl above equals helpBaseUrl + "1/1".
     */
    public final static String helpBaseUrl = rootUrl +"help/";
    /* App Base Url */
    public static String appBaseUrl = siteBaseUrl +"app/";
    /* Weathers Url */
    public final static String weathersUrl = rootUrl +"app/appTopicInfo!getWeathers.action?";

    /**
     * Starts as "" rather than null, so the first getToken call always reads ConfigStore. In the
     * code shown, only getToken reads or writes this field.
     */
    private static String cachedToken ="";
    /* 读取缓存值，配置中没有时异步加载 */
    public static String getToken(){
        // Both null and "" count as not cached. Once a non-empty token is cached, every later call
        // returns it without touching ConfigStore again.
        if(ApiConfig.cachedToken==null || ApiConfig.cachedToken.equals("")){
            // Reads entry 12 from the ConfigStore instance for the application context and
            // overwrites the cache with whatever it returns, including "" or null.
            ApiConfig.cachedToken= ConfigStore.getInstance(App.getInstance()).getConfig(12);
            // Only a null result triggers the remote load. If the store returns "", the cache
            // stays "", no load starts, and the method returns "".
            if(ApiConfig.cachedToken==null) {
                // Resetting to "" before the asynchronous call keeps the returned value non-null.
                // It also makes the next call query ConfigStore again, because "" still fails the
                // check above.
                ApiConfig.cachedToken="";
                // loadToken runs with the application instance and three listeners, and this
                // method does not wait for it. The call that starts the load therefore returns "",
                // and a token can reach the cache only on a later call that reads it from
                // ConfigStore.
                ApiLoader.getInstance().loadToken(App.getInstance(), new UnitCallback() {
                    // The success result is not written to cachedToken here. The next getToken
                    // call picks up a token only if it is then present in ConfigStore.
                    @Override
                    public void onSuccess(String result) {
                    }

                    // Failure is ignored. The cache stays "", so the next call repeats the store
                    // lookup and, on another null, starts a fresh load.
                    @Override
                    public void onFailure(String message) {
                    }
                }, new Response.ErrorListener() {
                    // Volley network errors are also swallowed, with the same outcome as
                    // onFailure: the cache stays "" and the lookup is retried on the next call.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
        }
        // The result is never null. It is either a previously cached non-empty token, a non-null
        // value just read from ConfigStore, or "" after a null read.
        return ApiConfig.cachedToken;
    }

    /* Option Common Url */
    public static String optionApiUrl= appBaseUrl + "option!";
    /* Login Common Url */
    public static String loginApiUrl= appBaseUrl + "login!";
    /* XZQH Common Url */
    public static String xzqhApiUrl= appBaseUrl + "xzqh!";
    /* Person Common Url */
    public static String personApiUrl= appBaseUrl + "person!";
    /* Work Common Url */
    public static String workApiUrl= appBaseUrl + "work!";
    /* Upload Common Url */
    public static String uploadApiUrl= appBaseUrl + "upload!";
    /* Dicitem Common Url */
    public static String dicitemApiUrl= appBaseUrl + "dicitem!";
    /* Tool Common Url */
    public static String toolApiUrl= appBaseUrl + "tool!";
    /* Spread Common Url */
    public static String spreadApiUrl= appBaseUrl + "spread!";
    /* Message Common Url */
    public static String messageApiUrl= appBaseUrl + "message!";
    /* apptopicinfo Common Url */
    public static String appTopicApiUrl= appBaseUrl + "appTopicInfo!";
    /* appinvitationinfo Common Url */
    public static String invitationApiUrl= appBaseUrl + "appInvitationInfo!";
    /* approval Common Url */
    public static String approvalApiUrl= appBaseUrl + "appApproval!";
    /* InvitationReback Common Url */
    public static String invitationRebackApiUrl= appBaseUrl + "appInvitationReback!";
    /* ShopInfo Common Url */
    public static String shopApiUrl= appBaseUrl + "appShopInfo!";
    /* ShopScoreInfo Common Url */
    public static String shopScoreApiUrl= appBaseUrl + "appShopScoreInfo!";
    /* ShopDebug Common Url */
    public static String shopDebugApiUrl= appBaseUrl + "appShopDebug!";
    /* ComplainInfo Common Url */
    public static String complainApiUrl= appBaseUrl + "appComplainInfo!";
    /* OrderInfo Common Url */
    public static String orderApiUrl= appBaseUrl + "appOrderInfo!";
    /* AppPerson Common Url */
    public static String appPersonApiUrl= appBaseUrl + "appPerson!";
    /* EnterPrice Common Url */
    public static String enterPriceApiUrl= appBaseUrl + "appEnterPrice!";
    /* Deposit Common Url */
    public static String depositApiUrl= appBaseUrl + "deposit!";
    /* Pay Common Url */
    public static String payApiUrl= appBaseUrl + "pay!";
    /* Newbie Common Url */
    public static String newbieApiUrl= appBaseUrl + "newbie!";
    /* Gold Common Url */
    public static String goldApiUrl= appBaseUrl + "gold!";
    /* Invite Common Url */
    public static String inviteApiUrl= appBaseUrl + "invite!";
    /* Activity Common Url */
    public static String activityApiUrl= appBaseUrl + "activity!";
    /* MobileInfo Common Url */
    public static String mobileInfoApiUrl= appBaseUrl + "mobileInfo!";
    /* PersonScore Common Url */
    public static String personScoreApiUrl= appBaseUrl + "personScore!";
    /* FeedBack Common Url */
    public static String feedbackApiUrl= appBaseUrl + "feedBack!";
    /* Authen Common Url */
    public static String authenApiUrl= appBaseUrl + "authen!";
    /* ErrorLog Common Url */
    public static String errorLogApiUrl= appBaseUrl + "errorLog!";

    /* 获取参数信息 */
    public static String optionValueUrl = optionApiUrl + "getValue.action?#common#";
    /* 登录用户 */
    public static String loginUrl = loginApiUrl + "login.action?#common#";
    /* 获取验证码 */
    public static String verifyCodeUrl = loginApiUrl + "getYzm.action";
    /* 下发短信 */
    public static String sendMessageUrl = loginApiUrl + "sendMessage.action?#common#";
    /* 忘记密码/重置绑定 */
    public static String resetMobileUrl = loginApiUrl + "resetMobile.action?#common#";
    /* 修改密码 */
    public static String loginUpdateUrl = loginApiUrl + "update.action?#common#";
    /* 行政区划 */
    public static String areaAllUrl = xzqhApiUrl + "all.action?#common#";
    /* 数据字典 */
    public static String dicitemListUrl = dicitemApiUrl + "getList.action?#common#";
    /* 记录查询 */
    public static String personRecordsUrl = personApiUrl + "seeRecords.action?#common#";
    /* 查询认证信息 */
    public static String personQueryUrl = personApiUrl + "query.action?#common#";
    /* 查询认证信息 */
    public static String workQueryUrl = workApiUrl + "query.action?#common#";
    /* 房东-查询个人主页面的信息 */
    public static String personInitAddUrl = personApiUrl + "initAdd.action?#common#";
    /* 房东 添加房源信息 */
    public static String personAddUrl = personApiUrl + "add.action?#common#";
    /* 装修工人-查询个人主页面的信息 */
    public static String workInitAddUrl = workApiUrl + "initAdd.action?#common#";
    /* 装修工人 添加信息 */
    public static String workAddUrl = workApiUrl + "add.action?#common#";
    /* 初始化列表-房东 */
    public static String personInitRefreshUrl = personApiUrl + "initRefresh.action?#common#";
    /* 列表查询-房东 */
    public static String personRefreshUrl = personApiUrl + "refresh.action?#common#";
    /* 初始化列表-工人 */
    public static String workInitRefreshUrl = workApiUrl + "initRefresh.action?#common#";
    /* 列表查询-工人 */
    public static String workRefreshUrl = workApiUrl + "refresh.action?#common#";
    /* 电话联系-房东 */
    public static String personCallUrl = personApiUrl + "call.action?#common#";
    /* 电话联系-工人 */
    public static String workCallUrl = workApiUrl + "call.action?#common#";
    /* 举报房东 */
    public static String personAppealUrl = personApiUrl + "appeal.action?#common#";
    /* 举报工人 */
    public static String workAppealUrl = workApiUrl + "appeal.action?#common#";
    /* 上传文件 */
    public static String uploadFileUrl = uploadApiUrl + "uploadFile.action?#common#";
    /* 我的收藏-工人 */
    public static String workMyCollectUrl = workApiUrl + "getMyCollect.action?#common#";
    /* 收藏房东 */
    public static String personCollectUrl = personApiUrl + "collect.action?#common#";
    /* 取消房东收藏 */
    public static String personUnCollectUrl = personApiUrl + "unCollect.action?#common#";
    /* 是否收藏 */
    public static String personIsCollectUrl = personApiUrl + "isCollect.action?#common#";
    /* 收藏工人 */
    public static String workCollectUrl = workApiUrl + "collect.action?#common#";
    /* 取消收藏工人 */
    public static String workUnCollectUrl = workApiUrl + "unCollect.action?#common#";
    /* 是否收藏 */
    public static String workIsCollectUrl = workApiUrl + "isCollect.action?#common#";
    /* 我的收藏批量 */
    public static String workUnBatchCollectUrl = workApiUrl + "unBatchCollect.action?#common#";
    /* 编辑工人 */
    public static String workUpdateUrl = workApiUrl + "update.action?#common#";
    /* 编辑房东 */
    public static String personUpdateUrl = personApiUrl + "update.action?#common#";
    /* 版本更新 */
    public static String versionUrl = siteBaseUrl + "app/tool!version.action?#common#";
    /* 行政区划接口 */
    public static String toolXzqhUrl = toolApiUrl + "xzqh.action?#common#";
    /* Help Item List Url */
    public static String bossHelpItemListUrl = appBaseUrl + "bossHelpItem!getList.action?#common#";
    /* Help Item Detail Url */
    public static String helpItemDetailUrl = appBaseUrl + "helpItem!detail.action?#common#";
    /* 判断是否申请过推广账号 */
    public static String spreadApplyStatusUrl = spreadApiUrl + "applyStatus.action?#common#";
    /* 推广账号 */
    public static String spreadApplyUrl = spreadApiUrl + "apply.action?#common#";
    /* 账号明细 */
    public static String spreadResultUrl = spreadApiUrl + "spreadResult.action?#common#";
    /* 已经推广的user */
    public static String spreadUserListUrl = spreadApiUrl + "userList.action?#common#";
    /* 是否显示广告 */
    public static String toolAdUrl = toolApiUrl + "ad.action?#common#";
    /* 首页 */
    public static String toolHomeUrl = toolApiUrl + "home.action?#common#";
    /* 未读消息量 */
    public static String messageUnReadCountUrl = messageApiUrl + "getUnReadMsgCount.action?#common#";
    /* 最新未读消息 */
    public static String messageLastUnReadUrl = messageApiUrl + "getLastUnReadMsg.action?#common#";
    /* 消息列表 */
    public static String messageListUrl = messageApiUrl + "getListMessage.action?#common#";
    /* 消息处理确认 */
    public static String messageOpUrl = messageApiUrl + "opMessage.action?#common#";
    /* 会话集合 */
    public static String messageTalkListUrl = messageApiUrl + "getTalkList.action?#common#";
    /* 发送信息 */
    public static String messageSendUrl = messageApiUrl + "send.action?#common#";
    /* 消息管理 */
    public static String messageManageUrl = messageApiUrl + "messManage.action?#common#";
    /* 消息清空 */
    public static String messageClearUrl = messageApiUrl + "clearMessage.action?#common#";
    /* 拒绝好友申请 */
    public static String messageRejectUrl = messageApiUrl + "rejectMessage.action?#common#";
    /* 发起申诉 */
    public static String messageAppealUrl = messageApiUrl + "appeal.action?#common#";
    /* 删除会话 */
    public static String messageDeleteTalkUrl = messageApiUrl + "deleteTalk.action?#common#";
    /* 消息领取 */
    public static String messageReceiveUrl = messageApiUrl + "receive.action?#common#";
    /* 消息 */
    public static String messageUrl = messageApiUrl + "message.action?#common#";
    /* Topic Search Api Url */
    public static String topicSearchApiUrl = appTopicApiUrl + "search.action?#common#";
    /* Invitation Search Url */
    public static String invitationSearchUrl = invitationApiUrl + "search.action?#common#";
    /* 修改阅读数 */
    public static String invitationReadContentUrl = invitationApiUrl + "readContent.action?#common#";
    /* 查询帖子详情 */
    public static String invitationDetailUrl = invitationApiUrl + "detail.action?#common#";
    /* 追帖是否付费 */
    public static String invitationSearchNoteTimesUrl = invitationApiUrl + "searchNoteTimes.action?#common#";
    /* 发帖 */
    public static String invitationAddUrl = invitationApiUrl + "add.action?#common#";
    /* 点赞 */
    public static String approvalAddZanUrl = approvalApiUrl + "addZan.action?#common#";
    /* 点赞列表 */
    public static String approvalZanListUrl = approvalApiUrl + "zanList.action?#common#";
    /* 查看其他人中心信息 */
    public static String personOtherCenterUrl = personApiUrl + "otherCenter.action?#common#";
    /* 回帖 */
    public static String replyAnswerUrl = invitationRebackApiUrl + "answer.action?#common#";
    /* 回贴列表 */
    public static String replyListUrl = invitationRebackApiUrl + "getReplyList.action?#common#";
    /* 修改回帖 */
    public static String replyUpdateUrl = invitationRebackApiUrl + "update.action?#common#";
    /* 修改帖子 */
    public static String invitationModifyUrl = invitationApiUrl + "modify.action?#common#";
    /* 获取点赞数量接口 */
    public static String approvalListUrl = approvalApiUrl + "list.action?#common#";
    /* 申诉帖子 */
    public static String invitationAppealUrl = invitationApiUrl + "appeal.action?#common#";
    /* 申诉回复 */
    public static String replyAppealUrl = invitationRebackApiUrl + "appeal.action?#common#";
    /* 我的回帖列表 */
    public static String replyMyReplyUrl = invitationRebackApiUrl + "myReply.action?#common#";
    /* 店铺列表 */
    public static String shopListUrl = shopApiUrl + "list.action?#common#";
    /* 地图数据 */
    public static String shopMapDataUrl = shopApiUrl + "getMapData.action?#common#";
    /* 更多店铺数据 */
    public static String shopMoreMapDataUrl = shopApiUrl + "getMoreMapData.action?#common#";
    /* 店铺详情 */
    public static String shopDetailUrl = shopApiUrl + "detail.action?#common#";
    /* 拨打电话 */
    public static String shopCallUrl = shopApiUrl + "call.action?#common#";
    /* 我的店铺信息 */
    public static String shopMyInfoUrl = shopApiUrl + "myInfo.action?#common#";
    /* 店铺是否被使用 */
    public static String shopIsUseUrl = shopApiUrl + "isUse.action?#common#";
    /* 创建店铺信息 */
    public static String shopAddUrl = shopApiUrl + "add.action?#common#";
    /* 店铺评分查询 */
    public static String shopScoreSearchUrl = shopScoreApiUrl + "search.action?#common#";
    /* 店铺评分查询byShopId */
    public static String shopScoreByShopIdUrl = shopScoreApiUrl + "searchByShopId.action?#common#";
    /* 投诉 */
    public static String shopAppealUrl = shopApiUrl + "appeal.action?#common#";
    /* 收藏店铺 */
    public static String shopCollectUrl = shopApiUrl + "collect.action?#common#";
    /* 是否收藏店铺 */
    public static String shopIsCollectUrl = shopApiUrl + "isCollect.action?#common#";
    /* 修改店铺信息 */
    public static String shopUpdateUrl = shopApiUrl + "update.action?#common#";
    /* 添加更多店铺 */
    public static String shopDebugAddUrl = shopDebugApiUrl + "add.action?#common#";
    /* 是否允许评分 */
    public static String shopScoreIsAllowScoreUrl = shopScoreApiUrl + "isAllowScore.action?#common#";
    /* 是否允许修改评分 */
    public static String shopScoreIsAllowEditUrl = shopScoreApiUrl + "isAllowEdit.action?#common#";
    /* 修改评论 */
    public static String shopScoreEditUrl = shopScoreApiUrl + "edit.action?#common#";
    /* 删除评论 */
    public static String shopScoreDeleteUrl = shopScoreApiUrl + "delete.action?#common#";
    /* 评论详情 */
    public static String shopScoreDetailUrl = shopScoreApiUrl + "detail.action?#common#";
    /* 初始化列表页面刷新方法 */
    public static String shopInitRefreshUrl = shopApiUrl + "initRefresh.action?#common#";
    /* 初始列表页面查询方法 */
    public static String shopRefreshUrl = shopApiUrl + "refresh.action?#common#";
    /* 跟进记录提交 */
    public static String shopOperationUrl = shopApiUrl + "operation.action?#common#";
    /* 单个申诉(包含回复) */
    public static String complainDetailUrl = complainApiUrl + "detail.action?#common#";
    /* 是否允许申诉 */
    public static String complainIsAllowUrl = complainApiUrl + "isAllowComplain.action?#common#";
    /* 投诉 */
    public static String complainAddUrl = complainApiUrl + "addComplain.action?#common#";
    /* 我的订单列表 */
    public static String orderListUrl = orderApiUrl + "list.action?#common#";
    /* 我的订单详情 */
    public static String orderDetailUrl = orderApiUrl + "detail.action?#common#";
    /* 抢单拨打电话 */
    public static String orderCallUrl = orderApiUrl + "call.action?#common#";
    /* 举报订单 */
    public static String orderAppealUrl = orderApiUrl + "appeal.action?#common#";
    /* 是否收藏订单 */
    public static String orderIsCollectUrl = orderApiUrl + "isCollect.action?#common#";
    /* 收藏订单 */
    public static String orderCollectUrl = orderApiUrl + "collect.action?#common#";
    /* 是否追单 */
    public static String orderIsAddUrl = orderApiUrl + "isAdd.action?#common#";
    /* 追单 */
    public static String orderSaveUrl = orderApiUrl + "save.action?#common#";
    /* 我的抢单 */
    public static String orderMyOrderUrl = orderApiUrl + "myOrder.action?#common#";
    /* 初始化列表 */
    public static String orderInitRefreshUrl = orderApiUrl + "initRefresh.action?#common#";
    /* 列表查询 */
    public static String orderRefreshUrl = orderApiUrl + "refresh.action?#common#";
    /* 修改订单状态 */
    public static String orderUpdateStatusUrl = orderApiUrl + "updateStatus.action?#common#";
    /* 获取个人信息 */
    public static String appPersonMessageUrl = appPersonApiUrl + "message.action?#common#";
    /* 保存修改信息 */
    public static String appPersonSaveUrl = appPersonApiUrl + "save.action?#common#";
    /* 修改个人信息 */
    public static String appPersonUpdateUrl = appPersonApiUrl + "update.action?#common#";
    /* 保存 */
    public static String enterPriceSaveUrl = enterPriceApiUrl + "save.action?#common#";
    /* 修改 */
    public static String enterPriceUpdateUrl = enterPriceApiUrl + "update.action?#common#";
    /* 查询保证金记录 */
    public static String depositListUrl = depositApiUrl + "depositList.action?#common#";
    /* 支付 */
    public static String payUrl = payApiUrl + "pay.action?#common#";
    /* 校验订单支付结果 */
    public static String payCheckOrderNoUrl = payApiUrl + "checkOrderNo.action?#common#";
    /* 校验保证金 */
    public static String depositCheckUrl = depositApiUrl + "checkDeposit.action?#common#";
    /* 保证金申请 */
    public static String depositApplyUrl = depositApiUrl + "applyDeposit.action?#common#";
    /* 保存订单 */
    public static String depositSaveUrl = depositApiUrl + "saveDeposit.action?#common#";
    /* 判断是否vip */
    public static String loginIsVipUrl = loginApiUrl + "getIsVip.action?#common#";
    /* 新人是否有金币金额 */
    public static String topicGoldSearchUrl = appTopicApiUrl + "goldSearch.action?#common#";
    /* 新人剩余金币 */
    public static String newbieGoldNumUrl = newbieApiUrl + "getGoldNum.action?#common#";
    /* 当日刷新状态 */
    public static String newbieStatusUrl = newbieApiUrl + "status.action?#common#";
    /* 领取金币 */
    public static String newbieReceiveUrl = newbieApiUrl + "receive.action?#common#";
    /* 签到 */
    public static String newbieSignUrl = newbieApiUrl + "sign.action?#common#";
    /* 签到金币 */
    public static String newbieSignGoldUrl = newbieApiUrl + "signGold.action?#common#";
    /* 新手任务列表 */
    public static String newbieTaskListUrl = newbieApiUrl + "taskList.action?#common#";
    /* 金币统计 */
    public static String goldListUrl = goldApiUrl + "list.action?#common#";
    /* 邀请注册 */
    public static String inviteInitUrl = inviteApiUrl + "init.action?#common#";
    /* 活动列表 */
    public static String activityListApiUrl = activityApiUrl + "list.action?#common#";
    /* 活动详情 */
    public static String activityDetailApiUrl = activityApiUrl + "detail.action?#common#";
    /* 获取活动附属内容 */
    public static String activityContentUrl = activityApiUrl + "getContent.action?#common#";
    /* 活动记录 */
    public static String activityRecordsUrl = activityApiUrl + "records.action?#common#";
    /* 活动结果 */
    public static String activityResultUrl = activityApiUrl + "result.action?#common#";
    /* 我的活动记录 */
    public static String activityMyRecordsUrl = activityApiUrl + "myRecords.action?#common#";
    /* 我的活动记录详情 */
    public static String activityRecordDetailUrl = activityApiUrl + "recordDetail.action?#common#";
    /* 购物车列表 */
    public static String activityCartListUrl = activityApiUrl + "cartlist.action?#common#";
    /* 购物车 */
    public static String activityCartUrl = activityApiUrl + "cart.action?#common#";
    /* 移除购物车 */
    public static String activityRemoveCartUrl = activityApiUrl + "removeCart.action?#common#";
    /* 确认订单 */
    public static String activityConfirmUrl = activityApiUrl + "confirm.action?#common#";
    /* 生成订单 */
    public static String activityBuyUrl = activityApiUrl + "buy.action?#common#";
    /* Topic Weather Url */
    public static String topicWeatherUrl = appTopicApiUrl + "getWeather.action?#common#";
    /* Topic Weathers Url */
    public static String topicWeathersUrl = appTopicApiUrl + "getWeathers.action?#common#";
    /* Person HaveCard Url */
    public static String personHaveCardUrl = personApiUrl + "haveCard.action?#common#";
    /* Push Init Url */
    public static String messagePushInitUrl = messageApiUrl + "pushInit.action?#common#";
    /* Push Clear Url */
    public static String messageClearPushUrl = messageApiUrl + "clearPush.action?#common#";
    /* Mobile Info Delete Url */
    public static String mobileInfoDeleteUrl = mobileInfoApiUrl + "delete.action?#common#";
    /* Work Cancel Url */
    public static String workCancelUrl = workApiUrl + "cancel.action?#common#";
    /* Person Score Add Url */
    public static String personScoreAddUrl = personScoreApiUrl + "add.action?#common#";
    /* Person Score Detail Url */
    public static String personScoreDetailUrl = personApiUrl + "scoreDetail.action?#common#";
    /* FeedBack Url */
    public static String feedbackUrl = feedbackApiUrl + "feedback.action?#common#";
    /* FeedBack List Url */
    public static String feedbackListUrl = feedbackApiUrl + "list.action?#common#";
    /* Topic Info Url */
    public static String topicInfoUrl = appTopicApiUrl + "getTopicInfo.action?#common#";
    /* Authen Init Url */
    public static String authenInitUrl = authenApiUrl + "init.action?#common#";
    /* Error Log Add Url */
    public static String errorLogAddUrl = errorLogApiUrl + "add.do?#common#";
}
