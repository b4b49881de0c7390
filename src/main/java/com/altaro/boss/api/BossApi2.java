/*
 * Sends a set of server requests and turns each JSON reply into model objects for a typed
 * callback. Each public method builds an ApiRequest for a URL from SignedUrlBuilder, adds it to
 * VolleyQueue with the caller's context and returns that same request. The response text goes to
 * an AsyncTask. Its doInBackground parses the text into a JSONObject, or into the localized
 * loading-failed string when parsing fails. Its onPostExecute then reads verify.sign: a "success"
 * value leads to reading the data payload, and a "token" value first calls
 * AppUtils.handleTokenExpired. The only shared state is the lazily created singleton; each call
 * keeps its own context and callback inside its anonymous classes.
 */
package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ClientCallback;
import com.altaro.boss.api.callback.ColorCallback;
import com.altaro.boss.api.callback.DistrictCallback;
import com.altaro.boss.api.callback.DocumentCallback;
import com.altaro.boss.api.callback.ExportCallback;
import com.altaro.boss.api.callback.FileCallback;
import com.altaro.boss.api.callback.HolidayCallback;
import com.altaro.boss.api.callback.ImageCallback;
import com.altaro.boss.api.callback.ImportCallback;
import com.altaro.boss.api.callback.LedgerCallback;
import com.altaro.boss.api.callback.OptionCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.ShiftCallback;
import com.altaro.boss.api.callback.SignatureCallback;
import com.altaro.boss.api.callback.SkuCallback;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.api.callback.TagCallback;
import com.altaro.boss.api.callback.TaxCallback;
import com.altaro.boss.api.callback.TemplateCallback;
import com.altaro.boss.api.callback.TopicListCallback;
import com.altaro.boss.api.callback.TrackingCallback;
import com.altaro.boss.api.callback.VoucherCallback;
import com.altaro.boss.api.callback.GroupCallback;
import com.altaro.boss.api.callback.PostDeleteListener;
import com.altaro.boss.api.callback.CancelCallback;
import com.altaro.boss.api.callback.ActionCallback5;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.ActivityItem;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.Approval;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.GoldRecord;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.OtherAccountData;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.Topic;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no field apart from the static singleton reference. Its methods therefore
 * share no mutable state, and each call builds its own request, response callback and AsyncTask.
 */
public class BossApi2 {
    /**
     * This starts as null and is assigned only inside getInstance, on the first call.
     */
    private static BossApi2 instance = null;

    /**
     * This creates the object on the first call and returns that same object on later calls,
     * because nothing else in the class reassigns instance. None of the request methods read
     * instance state, so every caller gets identical behaviour from the shared object.
     */
    public static BossApi2 getInstance() {
        if (instance == null) {
            instance = new BossApi2();
        }
        return instance;
    }
    /**
     * 获取话题分类列表
     *
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getTopicList(final Context context, final TopicListCallback callback, Response.ErrorListener errorListener) {
        // A reply with an empty "data" array is delivered as an empty topic list through
        // onSuccess, not as a failure.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.getHotTopics(context), null, null,
                new ResponseCallback() {
                    // The raw body arrives here as text. This method only starts the AsyncTask and
                    // returns, so all parsing and every callback call happen inside the task.
                    @Override
                    public void onResponse(String response) {
                        // AsyncTaskUtils.executeTask starts the task. Whatever doInBackground
                        // returns is passed unchanged to onPostExecute, which is the only place
                        // this method's callback is called.
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            // doInBackground runs on a worker thread. It touches no views and
                            // calls no callback; its only job is to turn the body into a
                            // JSONObject or an error String.
                            @Override
                            protected Object doInBackground(Object... arg0) {
                                // result ends as one of two types, and onPostExecute branches on
                                // which one it gets. It is a JSONObject for any body that parses,
                                // or a String holding the localized loading-failed text.
                                Object result = null;
                                try {
                                    // This constructor throws JSONException for text that is not a
                                    // JSON object, such as an HTML error page or a top-level JSON
                                    // array. That exception sends control to the catch block
                                    // below.
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The whole object is kept, not just verify, because
                                    // onPostExecute needs both the verify status and the data
                                    // array.
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    // Every parse failure collapses into this single resource
                                    // string. The text is in the app's current locale and reaches
                                    // the caller through onFailure.
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            // onPostExecute runs on the main thread, so TopicListCallback methods
                            // called from here may update views directly.
                            @Override
                            protected void onPostExecute(Object result) {
                                // doInBackground can only return a parsed JSONObject or a resource
                                // String, so exactly one of these two branches runs and the
                                // callback is reached once per response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    // verify is looked up again here rather than passed on from
                                    // doInBackground, because only the single result object
                                    // crosses between the two methods.
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    // Each comparison puts the literal first, so a missing or null
                                    // sign does not throw. It simply counts as a non-success
                                    // value.
                                    String status = AppUtils.getString(verify, "sign");

                                    // Only the exact lowercase value "success" leads to reading
                                    // data. Any other sign, including "token", leaves the payload
                                    // unread.
                                    if ("success".equals(status)) {
                                        // The try covers only the data-reading code. A
                                        // JSONException here becomes onFailure instead of escaping
                                        // from onPostExecute.
                                        try {
                                            JSONArray data = AppUtils.getJSONArray(jsonObject,"data");
                                            // The list is created before the emptiness check, so
                                            // the callback receives a non-null list even when
                                            // there are no topics.
                                            ArrayList<Topic> items = new ArrayList<Topic>();
                                            if (data != null && data.length() > 0) {
                                                // The index runs from 0 to length minus one, so item
                                                // i of the result comes from element i of data. For
                                                // example, three topic objects give a three-item
                                                // list in server order.
                                                for (int i = 0; i < data.length(); i++) {
                                                    // The loop bound keeps get(i) in range. Each element
                                                    // must be a JSON object for this cast to succeed.
                                                    JSONObject entry = (JSONObject) data.get(i);

                                                    // A new Topic is made for each element, so no two
                                                    // items share an instance. Each field is filled from
                                                    // the entry key of the exact spelling shown.
                                                    Topic item = new Topic();
                                                    // 分类编号
                                                    item.setTopicId(AppUtils.getInt(entry,"topicId"));
                                                    // 分类名称
                                                    item.setTopicName(AppUtils.getString(entry,"topicName"));
                                                    // 分类图片
                                                    item.setTopicPhoto(AppUtils.getString(entry,"topicPhoto"));
                                                    // 分类说明
                                                    item.setTopicMemo(AppUtils.getString(entry,"topicMemo"));
                                                    // 创建时间
                                                    item.setCreateTime(AppUtils.getLong(entry,"createTime"));
                                                    // 更新时间
                                                    item.setModifyTime(AppUtils.getLong(entry,"modifyTime"));
                                                    // 话题创建人
                                                    item.setCreater(AppUtils.getInt(entry,"creater"));
                                                    // 排序编号
                                                    item.setSortNum(AppUtils.getInt(entry,"sortNum"));
                                                    // 通知次数
                                                    item.setNoticeTimes(AppUtils.getInt(entry,"noticeTimes"));
                                                    // 话题分类状态
                                                    item.setStatus(AppUtils.getInt(entry,"status"));
                                                    // 图片地址
                                                    item.setUrl(AppUtils.getString(entry,"url"));

                                                    // add keeps the server's order. sortNum is stored on
                                                    // each Topic but is not used here to reorder the
                                                    // list.
                                                    items.add(item);
                                                }
                                            }
                                            // verify.desc is passed along with the list on success
                                            // as well, so the caller gets the server's message on
                                            // both outcomes.
                                            callback.onSuccess(items, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // This is reached when reading data throws
                                            // JSONException. The caller then gets the localized
                                            // loading-failed text, not verify.desc.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // handleTokenExpired runs before onFailure, so
                                            // whatever it does to the session is already done when
                                            // the caller learns of the failure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // For every non-success sign the server's desc text
                                        // becomes the failure message. For "token" this happens
                                        // after the expiry handling above.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This String is the localized text set in doInBackground. No
                                    // token handling happens on this path, because no sign was
                                    // ever read.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued with the caller's context before the method returns.
        VolleyQueue.addRequest(apiRequest, context);
        // The returned object is the same request that was queued. Results reach the caller
        // through onResponse and the AsyncTask, not through this return value.
        return apiRequest;
    }
    /**
     * 得到轮播图
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getHomeBanners(final Context context, final ClientCallback callback, Response.ErrorListener errorListener) {
        // Only context is passed, so the whole URL comes from SignedUrlBuilder.getHomeBanners. One
        // reply carries both the ad list and the activity list.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.getHomeBanners(context), null, null,
                new ResponseCallback() {
                    // The hand-off is the same as in getTopicList: the body goes straight into an
                    // AsyncTask and this method returns.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                // Inside this try, only the JSONObject constructor can throw
                                // JSONException. The sign read that follows does not change
                                // result.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON becomes the loading-failed String.
                                    // onPostExecute passes it to onFailure without any token
                                    // check.
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, and each response leads to one
                                // ClientCallback call: onClientsLoaded or onFailure.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    // Any sign other than "success" goes to the else branch, which
                                    // handles token expiry and then reports desc.
                                    if ("success".equals(status)) {
                                        try {
                                            // data must hold at least one element, because only
                                            // index 0 is read. An empty array makes get(0) throw
                                            // JSONException, which ends in onFailure with the
                                            // loading-failed text.
                                            JSONArray array = AppUtils.getJSONArray(jsonObject, "data");
                                            // Any elements after the first are ignored; the ads
                                            // and activities sit inside this first object.
                                            JSONObject item = (JSONObject) array.get(0);
                                            // adList and activityInfoList come from the same first
                                            // object. If either is missing or empty, its result
                                            // list is simply empty.
                                            JSONArray arrayAd = AppUtils.getJSONArray(item, "adList");
                                            JSONArray arrayAc = AppUtils.getJSONArray(item, "activityInfoList");
                                            // items1 collects ads and items2 collects activities.
                                            // Both lists are always passed to the callback, even
                                            // when one or both are empty.
                                            ArrayList<AdInfo> items1 = new ArrayList<AdInfo>();
                                            ArrayList<ItemInfo> items2 = new ArrayList<ItemInfo>();
                                            if (arrayAd != null && arrayAd.length() > 0) {
                                                // One AdInfo is made per adList element, in server
                                                // order. For example, two ad objects give entries at
                                                // index 0 and index 1.
                                                for (int i = 0; i < arrayAd.length(); i++) {
                                                    AdInfo adInfo = new AdInfo();
                                                    // Each adList element must be a JSON object for this
                                                    // cast to succeed.
                                                    JSONObject entry = (JSONObject) arrayAd.get(i);
                                                    adInfo.setId(AppUtils.getInt(entry,"id"));
                                                    adInfo.setAdName(AppUtils.getString(entry,"adName"));
                                                    adInfo.setAdUrl(AppUtils.getString(entry,"adUrl"));
                                                    adInfo.setAdImage(AppUtils.getString(entry,"adImage"));
                                                    adInfo.setPositionId(AppUtils.getInt(entry,"positionId"));
                                                    adInfo.setPosition(AppUtils.getString(entry,"position"));
                                                    // The ad sort key is read from lowercase "sortnum"
                                                    // here, while the topic list reads "sortNum". Each
                                                    // lookup must match the key as the server spells it.
                                                    adInfo.setSortNum(AppUtils.getInt(entry,"sortnum"));
                                                    adInfo.setStatus(AppUtils.getInt(entry,"status"));
                                                    items1.add(adInfo);
                                                }
                                            }
                                            if ( arrayAc != null && arrayAc.length() > 0) {
                                                // Activities are read the same way into ItemInfo
                                                // objects, keeping the server's order.
                                                for (int i = 0; i < arrayAc.length(); i++) {
                                                    JSONObject entry = (JSONObject) arrayAc.get(i);
                                                    ItemInfo activityInfo = new ItemInfo();
                                                    activityInfo.setId(AppUtils.getInt(entry, "id"));
                                                    activityInfo.setCreator(AppUtils.getInt(entry,"creator"));
                                                    activityInfo.setStatus(AppUtils.getInt(entry,"status"));
                                                    // Times are read as longs through AppUtils.getLong
                                                    // and stored without any conversion.
                                                    activityInfo.setCreateTime(AppUtils.getLong(entry,"createTime"));
                                                    activityInfo.setUpdateTime(AppUtils.getLong(entry,"mobifyTime"));
                                                    activityInfo.setModifier(AppUtils.getInt(entry,"modifier"));
                                                    activityInfo.setLimitNum(AppUtils.getInt(entry,"limitNum"));
                                                    activityInfo.setTitle(AppUtils.getString(entry,"title"));
                                                    activityInfo.setPhoto(AppUtils.getString(entry,"photo"));
                                                    activityInfo.setFirstImage(AppUtils.getString(entry,"firstImage"));
                                                    activityInfo.setSubTitle(AppUtils.getString(entry,"subTitle"));
                                                    activityInfo.setCode(AppUtils.getInt(entry,"code"));
                                                    activityInfo.setCodeStr(AppUtils.getString(entry,"codeStr"));
                                                    activityInfo.setCreatorStr(AppUtils.getString(entry,"creatorStr"));
                                                    activityInfo.setTotalNum(AppUtils.getInt(entry,"totalNum"));
                                                    activityInfo.setStageNum(AppUtils.getInt(entry,"stageNum"));
                                                    // isLimit, lastNum and num stay as plain ints, so
                                                    // any meaning attached to them is left to the
                                                    // caller.
                                                    activityInfo.setIsLimit(AppUtils.getInt(entry,"isLimit"));
                                                    activityInfo.setLastNum(AppUtils.getInt(entry,"lastNum"));
                                                    activityInfo.setNum(AppUtils.getInt(entry,"num"));
                                                    // percent is read as a String, so the server's own
                                                    // text is kept and it is not parsed into a number.
                                                    activityInfo.setPercent(AppUtils.getString(entry,"percent"));
                                                    JSONArray picArray = AppUtils.getJSONArray(entry,"photoList");
                                                    // photoList is only copied when it has elements, so
                                                    // photoList stays unset for an activity without photos.
                                                    if(picArray!=null && picArray.length()>0){
                                                        // The array is sized from the JSON length, giving
                                                        // one slot per photo. For example, three entries
                                                        // give a length-3 array filled at indexes 0 to 2.
                                                        String[] picList = new String[picArray.length()];
                                                        for (int j=0;j<picArray.length();j++){
                                                            // Each photoList entry must be a JSON string for
                                                            // this cast to succeed.
                                                            picList[j] = (String) picArray.get(j);
                                                        }
                                                        activityInfo.setPhotoList(picList);
                                                    }
                                                    // The activity is added whether or not it had any
                                                    // photos.
                                                    items2.add(activityInfo);
                                                }
                                            }
                                            // The arguments go in this order: the ad list, then
                                            // the activity list, then verify.desc.
                                            callback.onClientsLoaded(items1,items2,AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException anywhere in the banner parse
                                            // discards the lists built so far and reports the
                                            // loading-failed text. An empty data array is one such
                                            // case.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // Token expiry is handled first, then desc is reported
                                            // below. This is the same order as in every other
                                            // method here.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // For any non-success sign the caller gets the server's
                                        // desc text, not the local resource string.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON. The localized text
                                    // from doInBackground is delivered as it is.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued before return, so the caller holds the same object that
        // VolleyQueue received.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 获取帖子列表
     *
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getInvitationList(final Context context, int searchType, int creater, int topicId, int pageNo, int pageSize, final TaxCallback callback, Response.ErrorListener errorListener) {
        // searchType, creater, topicId, pageNo and pageSize all go into the URL unchanged. Nothing
        // here checks their ranges, so the paging convention is whatever the server applies.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationSearch(context, searchType, creater, topicId, pageNo, pageSize), null, null,
                new ResponseCallback() {
                    // As in the other methods, this callback only hands the response text to an
                    // AsyncTask.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // The page of posts is parsed here, off the main thread. A
                                    // body that is not JSON is caught below.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    // On a body that is not JSON the caller gets the
                                    // loading-failed text, and no partial list is produced.
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // onPostExecute decides between reading the post page and the two
                                // failure paths.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // data here is a flat array of post objects. Unlike
                                            // the approval, reply and gold lists, it is not
                                            // wrapped in a first element that holds a "list".
                                            JSONArray data = AppUtils.getJSONArray(jsonObject,"data");
                                            // OrderInfo carries each post. The list is non-null
                                            // even for an empty page.
                                            ArrayList<OrderInfo> items = new ArrayList<OrderInfo>();
                                            if (data != null && data.length() > 0) {
                                                for (int i = 0; i < data.length(); i++) {
                                                    // The loop bound keeps get(i) in range, and each
                                                    // element must be a JSON object for the cast.
                                                    JSONObject entry = (JSONObject) data.get(i);

                                                    // Post fields are copied key by key. The title comes
                                                    // from "invitationName", not from a "title" key.
                                                    OrderInfo item = new OrderInfo();
                                                    // 帖子编号
                                                    item.setInvitationId(AppUtils.getInt(entry, "invitationId"));
                                                    // 话题编号
                                                    item.setTopicId(AppUtils.getInt(entry, "topicId"));
                                                    // 帖子标题
                                                    item.setTitle(AppUtils.getString(entry, "invitationName"));
                                                    // 帖子文本
                                                    item.setContent(AppUtils.getString(entry, "content"));
                                                    // 帖子话题分类
                                                    item.setTopicName(AppUtils.getString(entry, "topicName"));
                                                    // 帖子图片
                                                    String tags = AppUtils.getString(entry, "invitationPhotos");
                                                    // invitationPhotos is a comma-separated string. For
                                                    // example, "a.jpg,b.jpg" becomes ["a.jpg", "b.jpg"],
                                                    // and String.split drops trailing empties, so
                                                    // "a.jpg," gives ["a.jpg"]. A null or empty value
                                                    // leaves invitationPhotos unset.
                                                    if(tags!=null && tags.length()>0){
                                                        item.setInvitationPhotos(tags.split(","));
                                                    }
                                                    // The author id is read from the key "creater",
                                                    // spelled as the server sends it, and stored through
                                                    // setCreator.
                                                    item.setCreator(AppUtils.getInt(entry, "creater"));
                                                    // 发布人名称
                                                    item.setCreatorStr(AppUtils.getString(entry, "createrStr"));
                                                    // 发布人头像
                                                    item.setCreatorHead(AppUtils.getString(entry, "createrHead"));
                                                    // 发布日期
                                                    item.setCreateTime(AppUtils.getLong(entry, "createTime"));
                                                    // modifier and modifyTime are stored as sent, with
                                                    // no check against the creator fields.
                                                    item.setModifier(AppUtils.getInt(entry, "modifier"));
                                                    item.setModifyTime(AppUtils.getLong(entry, "modifyTime"));
                                                    // 帖子状态
                                                    item.setStatus(AppUtils.getInt(entry, "status"));
                                                    // appealTimes is stored as a count; nothing here
                                                    // filters posts by it.
                                                    item.setAppealTimes(AppUtils.getInt(entry, "appealTimes"));
                                                    // 点赞次数
                                                    item.setApprovalNum(AppUtils.getInt(entry, "approvelNum"));
                                                    // readTimes is copied as the server reports it; this
                                                    // request does not change it on the client.
                                                    item.setReadTimes(AppUtils.getInt(entry, "readTimes"));
                                                    // 回复次数
                                                    item.setAnswerNum(AppUtils.getInt(entry, "answerNum"));
                                                    // 最新回复用户人
                                                    item.setLastAnswer(AppUtils.getInt(entry, "lastAnswer"));
                                                    // 最新回复时间
                                                    item.setLastAnswerTime(AppUtils.getLong(entry, "lastAnswerTime"));
                                                    // 更新时间
                                                    item.setRefreshTime(AppUtils.getLong(entry, "refreshTime"));
                                                    // Below this line, a missing isZan is stored as "0",
                                                    // so isZan always holds a string. Per the field's
                                                    // meaning, 0 means not liked and 1 means liked.
                                                    item.setHeadImage(AppUtils.getString(entry, "headimage"));
                                                    // 是否点赞（0 未点赞 1点赞）
                                                    item.setIsZan(AppUtils.getString(entry, "isZan")==null?"0":AppUtils.getString(entry, "isZan"));
                                                    // createUserType is stored as a plain int, with no
                                                    // mapping applied.
                                                    item.setCreateUserType(AppUtils.getInt(entry, "createUserType"));
                                                    // infoType is kept as a String.
                                                    item.setInfoType(AppUtils.getString(entry, "infoType"));

                                                    // Posts are added in the order of the data array, so
                                                    // the caller's page matches the server's order.
                                                    items.add(item);
                                                }
                                            }
                                            // Only the page and desc are passed. No total count is
                                            // read here, unlike getReplyList, so an empty or short
                                            // page is the only end-of-data hint this method gives.
                                            callback.onTaxesLoaded(items, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException while reading the page sends the
                                            // loading-failed text, and the partly filled list is
                                            // dropped.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // For an expired token the expiry handling runs first,
                                            // then desc is reported below.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // The server's desc is the failure message for every
                                        // non-success sign.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON; the localized text
                                    // is passed through.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued here and returned to the caller below.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 获取帖子详情
     *
     * @param context
     * @param InvitationID
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getInvitationDetail(final Context context, int InvitationID, final SupplierCallback callback, Response.ErrorListener errorListener) {
        // InvitationID selects a single post. The reply still wraps that post as the first element
        // of the data array.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationDetailId(context, InvitationID), null, null,
                new ResponseCallback() {
                    // The body is handed to an AsyncTask, the same as in the list request.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // A parse failure here becomes the loading-failed String in
                                    // the catch below.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread and calls SupplierCallback once,
                                // with the post or with a failure text.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        try {
                                            // data is an array even though a single post is
                                            // expected.
                                            JSONArray dataArray = AppUtils.getJSONArray(jsonObject, "data");
                                            // Only index 0 is read. An empty array makes get(0)
                                            // throw JSONException, so the caller gets the
                                            // loading-failed text instead of a post.
                                            JSONObject data = (JSONObject) dataArray.get(0);
                                            // The detail fills the same OrderInfo type used by
                                            // getInvitationList, and also sets share fields that
                                            // the list request leaves unset.
                                            OrderInfo item = new OrderInfo();
                                            // 帖子编号
                                            item.setInvitationId(AppUtils.getInt(data, "invitationId"));
                                            // 话题编号
                                            item.setTopicId(AppUtils.getInt(data, "topicId"));
                                            // 帖子标题
                                            item.setTitle(AppUtils.getString(data, "invitationName"));
                                            // 帖子文本
                                            item.setContent(AppUtils.getString(data, "content"));
                                            // 帖子话题分类
                                            item.setTopicName(AppUtils.getString(data, "topicName"));
                                            // 帖子图片
                                            String tags = AppUtils.getString(data, "invitationPhotos");
                                            // This is the same comma split as the post list. For
                                            // example, "x.png,y.png" gives two photos, and an empty
                                            // value sets none.
                                            if(tags!=null && tags.length()>0){
                                                // This sets the photo array only when the string had
                                                // content, so a post without photos keeps the
                                                // OrderInfo default.
                                                item.setInvitationPhotos(tags.split(","));
                                            }
                                            // The author id again comes from the key "creater".
                                            item.setCreator(AppUtils.getInt(data, "creater"));
                                            // 发布人名称
                                            item.setCreatorStr(AppUtils.getString(data, "createrStr"));
                                            // 发布人头像
                                            item.setCreatorHead(AppUtils.getString(data, "createrHead"));
                                            // 发布日期
                                            item.setCreateTime(AppUtils.getLong(data, "createTime"));
                                            // modifier and modifyTime are copied as sent.
                                            item.setModifier(AppUtils.getInt(data, "modifier"));
                                            item.setModifyTime(AppUtils.getLong(data, "modifyTime"));
                                            // 帖子状态
                                            item.setStatus(AppUtils.getInt(data, "status"));
                                            // appealTimes and the later counters are plain ints
                                            // read from the same object.
                                            item.setAppealTimes(AppUtils.getInt(data, "appealTimes"));
                                            // 点赞次数
                                            item.setApprovalNum(AppUtils.getInt(data, "approvelNum"));
                                            // readTimes is stored as the server reports it.
                                            item.setReadTimes(AppUtils.getInt(data, "readTimes"));
                                            // 回复次数
                                            item.setAnswerNum(AppUtils.getInt(data, "answerNum"));
                                            // shareTitle, shareContent and shareImage are read
                                            // only in this detail request, never in
                                            // getInvitationList.
                                            item.setShareTitle(AppUtils.getString(data, "shareTitle"));
                                            item.setShareContent(AppUtils.getString(data, "shareContent"));
                                            item.setShareImage(AppUtils.getString(data, "shareImage"));
                                            // 最新回复用户人
                                            item.setLastAnswer(AppUtils.getInt(data, "lastAnswer"));
                                            // 最新回复时间
                                            item.setLastAnswerTime(AppUtils.getLong(data, "lastAnswerTime"));
                                            // 更新时间
                                            item.setRefreshTime(AppUtils.getLong(data, "refreshTime"));
                                            // The key "headimage" is all lowercase here, as in the
                                            // list request, while the profile parse reads
                                            // "headImage".
                                            item.setHeadImage(AppUtils.getString(data, "headimage"));
                                            // 是否点赞（0 未点赞 1点赞）
                                            item.setIsZan(AppUtils.getString(data, "isZan")==null?"0":AppUtils.getString(data, "isZan"));
                                            // createUserType and infoType are stored without
                                            // interpretation.
                                            item.setCreateUserType(AppUtils.getInt(data, "createUserType"));
                                            item.setInfoType(AppUtils.getString(data, "infoType"));
                                            // The single post and desc are delivered together in
                                            // one call.
                                            callback.onSupplierLoaded(item, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // Any JSONException in the detail parse reports the
                                            // loading-failed text, and the partly filled OrderInfo
                                            // is dropped.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // An expired token triggers handleTokenExpired before
                                            // the failure is reported.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // The failure carries the server's desc.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON; the localized text
                                    // is passed on.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then the same object is returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 追帖是否付费
     *
     * @param context
     * @param topicId
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest checkInvitationTimes(final Context context, int topicId, final TemplateCallback callback, Response.ErrorListener errorListener) {
        // topicId goes into the URL from invitationSearchNoteTimes. The answer is carried only by
        // the verify status and its desc.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationSearchNoteTimes(context, topicId), null, null,
                new ResponseCallback() {
                    // This only starts the AsyncTask, the same as the other methods.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // A body that is not JSON ends in the catch, leaving result as
                                    // the resource string.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread; the whole outcome is decided by
                                // verify.sign.
                                if (result instanceof JSONObject) {
                                    // status starts as null and is filled from verify.sign on the
                                    // next line, so a missing sign leaves it null and it counts as
                                    // a failure.
                                    String status = null;
                                    JSONObject verify = AppUtils.getJSONObject((JSONObject)result, "verify");
                                    status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        // Success carries nothing beyond desc. Any data array in
                                        // the reply is not read, so the result is just which
                                        // method fires plus this text.
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        // A "token" sign calls handleTokenExpired and then still
                                        // reports onFailure.
                                        if ("token".equals(status)) {
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // Every other non-success sign reports the server's desc.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON; it passes the
                                    // localized loading-failed text.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, and the same object is returned to the caller.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 提交文本内容的回复
     *
     * @param context
     * @param topicId
     * @param invitationPhotos
     * @param content
     * @param stageId
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest submitInvitationText(final Context context, int topicId,String invitationPhotos,String content,int stageId,final SignatureCallback callback,Response.ErrorListener errorListener){
        // invitationPhotos, content and stageId go into the signed URL as given. On success only "desc" is
        // returned.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationAdd(context, topicId, invitationPhotos, content, stageId), null, null,
                new ResponseCallback() {
                    // The reply text goes to the task without any work on this thread.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Only parsing happens in the background; the sign is not used
                                    // to shape result.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // On the main thread, the outcome depends only on verify.sign. Any
                                // other part of the reply is ignored.
                                if (result instanceof JSONObject) {
                                    JSONObject verify = AppUtils.getJSONObject((JSONObject) result, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    // "success" leads to onSuccess with desc, and every other sign
                                    // leads to onFailure.
                                    if ("success".equals(status)) {
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        // "token" calls handleTokenExpired before onFailure, so
                                        // the session handling is done before the caller reacts.
                                        if ("token".equals(status)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON, carrying the
                                    // loading-failed text.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // Queued before return, like every other method in the class.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 点赞
     *
     * @param context
     * @param opType
     * @param invitationId
     * @param operate
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest addApproval(final Context context,int opType, int invitationId,int operate, final ImportCallback callback, Response.ErrorListener errorListener) {
        // opType, invitationId and operate are passed to the server unchanged, and only the
        // verify status is checked.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.approvalAddZan(context, opType, invitationId, operate), null, null,
                new ResponseCallback() {
                    // The body goes to the AsyncTask unchanged.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Unlike most methods, only the verify object is passed on as
                                    // result. If AppUtils.getJSONObject yields null for a reply
                                    // without verify, result is null, neither instanceof branch
                                    // below matches, and no callback is called.
                                    result = AppUtils.getJSONObject(jsonObject, "verify");

                                    // verify is the same object as result, so the sign read here
                                    // sees exactly what onPostExecute will read.
                                    JSONObject verify = (JSONObject) result;
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON replaces result with the
                                    // loading-failed text.
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // result is the verify object itself, not the whole reply, so no
                                // "verify" lookup is needed here.
                                if (result instanceof JSONObject) {
                                    // This is a direct cast, because doInBackground already pulled
                                    // verify out.
                                    JSONObject verify  = (JSONObject) result;
                                    String status = AppUtils.getString(verify, "sign");
                                    // Only the sign decides the outcome; no data is read for this
                                    // operation.
                                    if ("success".equals(status)) {
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        // handleTokenExpired runs before the failure is reported.
                                        if ("token".equals(status)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        // Non-success signs report desc.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This is the String path for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 点赞列表
     *
     * @param context
     * @param pageNo
     * @param pageSize
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getMyApprovalList(final Context context, int pageNo,
                                                 int pageSize, final DocumentCallback callback, Response.ErrorListener errorListener) {
        // pageNo and pageSize go into the URL from approvalZanList and select the page on the
        // server side.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.approvalZanList(context, pageNo, pageSize), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background; a failure here becomes
                                    // the resource string.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread and calls DocumentCallback once.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The records sit under data[0].list, one level deeper
                                            // than in the post list request.
                                            JSONArray data = AppUtils.getJSONArray(jsonObject,"data");
                                            // An empty data array makes get(0) throw
                                            // JSONException, so an empty reply here reports
                                            // onFailure rather than an empty list.
                                            JSONObject dataItem = (JSONObject) data.get(0);
                                            // A missing or empty "list" inside the first element
                                            // gives an empty result, not a failure.
                                            JSONArray list = AppUtils.getJSONArray(dataItem,"list");
                                            ArrayList<Approval> items = new ArrayList<Approval>();
                                            // The check covers both a missing array and a
                                            // zero-length one before looping.
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    JSONObject entry = (JSONObject) list.get(i);
                                                    // One Approval is made per list entry, in server
                                                    // order.
                                                    Approval approval = new Approval();
                                                    // id
                                                    approval.setId(AppUtils.getInt(entry, "id"));
                                                    // 帖子编号
                                                    approval.setInvitationId(AppUtils.getInt(entry, "invitationId"));
                                                    // 创建时间
                                                    approval.setCreateTime(AppUtils.getLong(entry, "createTime"));
                                                    // 用户
                                                    approval.setCreater(AppUtils.getInt(entry, "creater"));
                                                    // 审核类型
                                                    approval.setOnType(AppUtils.getInt(entry, "onType"));
                                                    // 审核状态
                                                    approval.setStatus(AppUtils.getInt(entry, "status"));
                                                    // approvalOp is stored as a plain int, with no
                                                    // mapping applied.
                                                    approval.setApprovalOp(AppUtils.getInt(entry, "approvalOp"));
                                                    // 用户头像
                                                    approval.setHead(AppUtils.getString(entry, "head"));
                                                    // 用户名字
                                                    approval.setName(AppUtils.getString(entry, "name"));
                                                    // 话题作者
                                                    approval.setAuthor(AppUtils.getString(entry, "autor"));
                                                    // 话题名字
                                                    approval.setTopicName(AppUtils.getString(entry, "topicname"));
                                                    // 创建时间
                                                    approval.setCreateTimeStr(AppUtils.getString(entry, "createTimeStr"));
                                                    // infoname, infocontent and infostatus are read from
                                                    // lowercase keys, matching the server's spelling.
                                                    approval.setInfoName(AppUtils.getString(entry, "infoname"));
                                                    // 话题内容
                                                    approval.setInfoContent(AppUtils.getString(entry, "infocontent"));
                                                    approval.setInfoStatus(AppUtils.getInt(entry, "infostatus"));
                                                    // Entries keep the server's order; nothing here
                                                    // sorts them or removes duplicates.
                                                    items.add(approval);
                                                }
                                            }

                                            // The page and desc are passed together; no total
                                            // count is read from the reply.
                                            callback.onDocumentsLoaded(items, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException during the parse reports the
                                            // loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // Non-success signs pass the server's desc.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then the same object is returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }


    /**
     * 获取个人或店铺具体信息
     *
     * @param context
     * @param uid
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getUserProfile(final Context context, int uid, final OptionCallback callback, Response.ErrorListener errorListener) {
        // uid goes into the URL from getUserCenterById. The reply can hold up to three parts: a
        // user, a person profile and a shop.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.getUserCenterById(context, uid), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing the profile text happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // On the main thread, one onOptionLoaded or onFailure call follows
                                // per response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        try {
                                            // The profile is the first element of data; an empty
                                            // array throws from get(0) and reports onFailure.
                                            JSONArray data = AppUtils.getJSONArray(jsonObject,"data");
                                            // object holds otherUser, otherPerson, otherShop and
                                            // isBlack side by side.
                                            JSONObject object = (JSONObject) data.get(0);
                                            // userInfo is always set on success, while personInfo
                                            // and shopInfo are set only when their objects have at
                                            // least one key. A caller may therefore find either of
                                            // them unset.
                                            OtherAccountData otherAccountData = new OtherAccountData();
//        解析OtherUser
                                            JSONObject otherUser = AppUtils.getJSONObject(object, "otherUser");
                                            // otherUser is read without an emptiness check, unlike
                                            // otherPerson and otherShop below.
                                            UserInfo item = new UserInfo();
                                            // 用户编号
                                            item.setId(AppUtils.getInt(otherUser, "id"));
                                            // 通讯密匙
                                            item.setToken(AppUtils.getInt(otherUser, "token"));
                                            // 手机号码
                                            item.setMobile(AppUtils.getString(otherUser, "mobile"));
                                            // 用户姓名
                                            item.setUserName(AppUtils.getString(otherUser, "userName"));
                                            // 用户昵称
                                            item.setNickName(AppUtils.getString(otherUser, "nickName"));
                                            // 用户头像
                                            item.setHeadImage(AppUtils.getString(otherUser, "headImage"));
                                            // 所在地区
                                            item.setXzqhDm(AppUtils.getString(otherUser, "xzqhDm"));
                                            // 用户类型
                                            item.setPerson("1".equals(AppUtils.getString(otherUser, "isPerson")));
                                            // 店铺类型
                                            item.setEnterprise("1".equals(AppUtils.getString(otherUser, "isEnterPrice")));
                                            // A value of -1 is stored as 0, and any other value is
                                            // stored unchanged. For example, -1 becomes 0 and 2
                                            // stays 2. getInt is called a second time to fetch the
                                            // value kept.
                                            item.setExtend(AppUtils.getInt(otherUser, "isExtend") == -1 ? 0 : AppUtils.getInt(otherUser, "isExtend"));
                                            // 公司
                                            JSONObject companyInfo = AppUtils.getJSONObject(otherUser, "companyInfo");
                                            item.setCompanyId(AppUtils.getInt(companyInfo, "companyId"));
                                            item.setCompanyName(AppUtils.getString(companyInfo, "companyName"));
                                            item.setCompanyXzqhDm(AppUtils.getString(companyInfo, "companyXzqhDm"));
                                            item.setCompanyAddr(AppUtils.getString(companyInfo, "companyAddr"));
                                            item.setCompanyDetailAddr(AppUtils.getString(companyInfo, "companyDetailAddr"));
                                            item.setContract(AppUtils.getString(companyInfo, "contract"));
                                            item.setConXzqhDm(AppUtils.getString(companyInfo, "conXzqhDm"));
                                            item.setConAddr(AppUtils.getString(companyInfo, "conAddr"));
                                            item.setConDetailAddr(AppUtils.getString(companyInfo, "conDetailAddr"));

                                            // 资产账户
                                            JSONObject account = AppUtils.getJSONObject(otherUser, "account");
                                            // A new AccountInfo is filled from otherUser.account
                                            // and attached through setAccount.
                                            AccountInfo accountInfo = new AccountInfo();
                                            accountInfo.setId(AppUtils.getInt(account, "id"));
                                            accountInfo.setStatus(AppUtils.getInt(account, "status"));
                                            accountInfo.setNeedModifyPaypsw(AppUtils.getInt(account, "needModifyPaypsw"));
                                            // Money fields go through AppUtils.getAmount, not
                                            // getInt or getString.
                                            accountInfo.setBalance(AppUtils.getAmount(account, "balance"));
                                            accountInfo.setDeposit(AppUtils.getAmount(account, "deposit"));
                                            accountInfo.setWithdrawals(AppUtils.getAmount(account, "withdrawals"));
                                            accountInfo.setGrade(AppUtils.getInt(account, "grade"));
                                            item.setAccount(accountInfo);
                                            // The user part is attached before the optional parts,
                                            // so it is present even when otherPerson and otherShop
                                            // are missing.
                                            otherAccountData.setUserInfo(item);
//        解析OtherPerson
                                            JSONObject otherPerson = AppUtils.getJSONObject(object, "otherPerson");
                                            // length() counts keys, so an empty object is treated
                                            // like a missing one and personInfo stays unset.
                                            if (otherPerson != null && otherPerson.length() > 0) {
                                                ProductInfo productInfo = new ProductInfo();
                                                // ID
                                                productInfo.setId(AppUtils.getInt(otherPerson, "id"));
                                                // 主要工种
                                                productInfo.setWorkTypes(AppUtils.getString(otherPerson, "workTypes"));
                                                // 主要工种名称
                                                productInfo.setWorkTypesName(AppUtils.getString(otherPerson, "workTypesName"));
                                                // 其他工种
                                                productInfo.setOtherWorks(AppUtils.getString(otherPerson, "otherWorks"));
                                                // 服务市县
                                                productInfo.setWorkXzqhDms(AppUtils.getString(otherPerson, "workXzqhDms"));
                                                // 服务市县名称
                                                productInfo.setWorkXzqhMcs(AppUtils.getString(otherPerson, "workXzqhMcs"));
                                                // 标题
                                                productInfo.setTitle(AppUtils.getString(otherPerson, "title"));
                                                // 详情
                                                productInfo.setPersonDetail(AppUtils.getString(otherPerson, "personDetail"));
                                                // 个人照片
                                                productInfo.setImages(AppUtils.getString(otherPerson, "images"));
                                                // 联系人
                                                productInfo.setContract(AppUtils.getString(otherPerson, "contract"));
                                                // 联系电话
                                                productInfo.setTel(AppUtils.getString(otherPerson, "tel"));
                                                // 所属市县
                                                productInfo.setConXzqhDm(AppUtils.getString(otherPerson, "conXzqhDm"));
                                                // 地址
                                                productInfo.setConAddr(AppUtils.getString(otherPerson, "conAddr"));
                                                // 详细地址
                                                productInfo.setConDetailAddr(AppUtils.getString(otherPerson, "conDetailAddr"));
                                                // status is copied as an int with no mapping.
                                                productInfo.setStatus(AppUtils.getInt(otherPerson, "status"));
                                                // 发布时间
                                                productInfo.setCreatedAt(AppUtils.getLong(otherPerson, "createTime"));
                                                // 刷新时间
                                                productInfo.setUpdatedAt(AppUtils.getLong(otherPerson, "modifiTime"));
                                                // creator, modifier and the counters below are plain
                                                // ints copied as sent.
                                                productInfo.setCreator(AppUtils.getInt(otherPerson, "creator"));
                                                productInfo.setModifier(AppUtils.getInt(otherPerson, "modifier"));
                                                productInfo.setAppealTimes(AppUtils.getInt(otherPerson, "appealTimes"));
                                                productInfo.setCallTimes(AppUtils.getInt(otherPerson, "callTimes"));
                                                productInfo.setCollectTimes(AppUtils.getInt(otherPerson, "collectTimes"));
                                                productInfo.setReadTimes(AppUtils.getInt(otherPerson, "readTimes"));
                                                // workAges is stored as an int.
                                                productInfo.setWorkAges(AppUtils.getInt(otherPerson, "workAges"));

                                                // listImage is optional; the existing rule below
                                                // leaves it unset when it is empty.
                                                JSONArray listImageArray = AppUtils.getJSONArray(otherPerson, "listImage");
                                                if (listImageArray != null && listImageArray.length() > 0) {
                                                    String[] listImages = new String[listImageArray.length()];
                                                    for (int j = 0; j < listImageArray.length(); j++) {
                                                        // Each listImage element must be a JSON string for
                                                        // this cast. An empty or absent array leaves the
                                                        // listImage unset rather than setting an empty array.
                                                        listImages[j] = (String) listImageArray.get(j);
                                                    }
                                                    productInfo.setListImage(listImages);
                                                }
                                                // workTypeList becomes a WorkType array only when it
                                                // has entries; otherwise the field keeps its
                                                // default.
                                                JSONArray workTypeListArray = AppUtils.getJSONArray(otherPerson, "workTypeList");
                                                if (workTypeListArray != null && workTypeListArray.length() > 0) {
                                                    // The array is sized from the JSON length. For
                                                    // example, two entries fill indexes 0 and 1.
                                                    WorkType[] workTypeList = new WorkType[workTypeListArray.length()];
                                                    for (int k = 0; k < workTypeListArray.length(); k++) {
                                                        // Each workTypeList entry must be a JSON object for
                                                        // this cast.
                                                        JSONObject workTypeListEntry = (JSONObject) workTypeListArray.get(k);
                                                        workTypeList[k] = new WorkType();
                                                        workTypeList[k].setCode(AppUtils.getInt(workTypeListEntry, "code"));
                                                        workTypeList[k].setValue(AppUtils.getString(workTypeListEntry, "value"));
                                                        workTypeList[k].setParentCode(AppUtils.getInt(workTypeListEntry, "parentCode"));
                                                        workTypeList[k].setGrouping(AppUtils.getInt(workTypeListEntry, "grouping"));
                                                    }
                                                    productInfo.setWorkTypeList(workTypeList);
                                                }
                                                // 服务城市
                                                JSONArray xzqhListArray = AppUtils.getJSONArray(otherPerson, "xzqhList");
                                                // The service regions keep their xzqhDm code and
                                                // xzqhMc name side by side. An empty list leaves
                                                // xzqhList unset.
                                                if (xzqhListArray != null && xzqhListArray.length() > 0) {
                                                    // The array length equals the JSON length, one
                                                    // Region2 per entry.
                                                    Region2[] xzqhList = new Region2[xzqhListArray.length()];
                                                    for (int k = 0; k < xzqhListArray.length(); k++) {
                                                        // Each entry must be a JSON object holding xzqhDm
                                                        // and xzqhMc.
                                                        JSONObject xzqhListEntry = (JSONObject) xzqhListArray.get(k);
                                                        xzqhList[k] = new Region2();
                                                        xzqhList[k].setXzqhDm(AppUtils.getString(xzqhListEntry, "xzqhDm"));
                                                        xzqhList[k].setXzqhMc(AppUtils.getString(xzqhListEntry, "xzqhMc"));
                                                    }
                                                    productInfo.setXzqhList(xzqhList);
                                                }
                                                // firstImage and headImage are read after the arrays
                                                // and do not depend on them.
                                                productInfo.setFirstImage(AppUtils.getString(otherPerson, "firstImage"));
                                                productInfo.setHeadImage(AppUtils.getString(otherPerson, "headImage"));
                                                // personInfo is attached only inside this non-empty
                                                // branch.
                                                otherAccountData.setPersonInfo(productInfo);
                                            }

//        解析ShopInfo
                                            JSONObject shopInfo = AppUtils.getJSONObject(object, "otherShop");
                                            // The same key-count rule applies: an empty otherShop
                                            // leaves shopInfo unset.
                                            if (shopInfo != null && shopInfo.length() > 0) {
                                                CompanyInfo shopInfoData = new CompanyInfo();
                                                // The shop fields are copied key by key into
                                                // CompanyInfo.
                                                shopInfoData.setId(AppUtils.getInt(shopInfo, "id"));
                                                shopInfoData.setUserId(AppUtils.getInt(shopInfo, "userId"));
                                                shopInfoData.setStatus(AppUtils.getInt(shopInfo, "status"));
                                                shopInfoData.setCheckStatus(AppUtils.getInt(shopInfo, "checkStatus"));
                                                shopInfoData.setCreateTime(AppUtils.getLong(shopInfo, "createTime"));
                                                shopInfoData.setMobifyTime(AppUtils.getLong(shopInfo, "mobifyTime"));
                                                shopInfoData.setBackTime(AppUtils.getLong(shopInfo, "backTime"));
                                                shopInfoData.setMobifier(AppUtils.getInt(shopInfo, "mobifier"));
                                                shopInfoData.setKeywords(AppUtils.getString(shopInfo, "keywords"));
                                                shopInfoData.setDescription(AppUtils.getString(shopInfo, "description"));
                                                // appealTimes, readTimes and scorePersons are plain
                                                // counts.
                                                shopInfoData.setAppealTimes(AppUtils.getInt(shopInfo, "appealTimes"));
                                                shopInfoData.setReadTimes(AppUtils.getInt(shopInfo, "readTimes"));
                                                shopInfoData.setScorePersons(AppUtils.getInt(shopInfo, "scorePersons"));
                                                shopInfoData.setDescription(AppUtils.getString(shopInfo, "score"));
                                                shopInfoData.setBackReason(AppUtils.getString(shopInfo, "backReason"));
                                                //        入驻商家名字
                                                shopInfoData.setShopName(AppUtils.getString(shopInfo, "shopName"));
                                                shopInfoData.setTag(AppUtils.getString(shopInfo, "tag"));
                                                shopInfoData.setShopDetail(AppUtils.getString(shopInfo, "shopDetail"));
                                                shopInfoData.setShopMainImage(AppUtils.getString(shopInfo, "shopMainImage"));
                                                shopInfoData.setLicenceImage(AppUtils.getString(shopInfo, "licenceImage"));
                                                //        公司图片
                                                shopInfoData.setShopImage(AppUtils.getString(shopInfo, "shopImage"));
                                                //        商品图片
                                                shopInfoData.setGoodsImage(AppUtils.getString(shopInfo, "goodsImage"));
                                                //        法人联系电话
                                                shopInfoData.setShopTel(AppUtils.getString(shopInfo, "shopTel"));
                                                //        法人名称
                                                shopInfoData.setShoper(AppUtils.getString(shopInfo, "shoper"));
                                                //        所在地区
                                                shopInfoData.setXzqhDm(AppUtils.getString(shopInfo, "xzqhDm"));
                                                //     公司位置
                                                shopInfoData.setShopAddr(AppUtils.getString(shopInfo, "shopAddr"));
                                                //     详情地址
                                                shopInfoData.setShopDetailAddr(AppUtils.getString(shopInfo, "shopDetailAddr"));
                                                //    经度
                                                shopInfoData.setLng(AppUtils.getString(shopInfo, "lng")==null?"":AppUtils.getString(shopInfo, "lng"));
                                                //     纬度
                                                shopInfoData.setLat(AppUtils.getString(shopInfo, "lat")==null?"":AppUtils.getString(shopInfo, "lat"));
                                                //   老版本的公司名字
                                                shopInfoData.setShopNameBak(AppUtils.getString(shopInfo, "shopNameBak"));
                                                // These keys ending in Bak are copied into their own
                                                // setters, alongside the current values.
                                                shopInfoData.setTagBak(AppUtils.getString(shopInfo, "tagBak"));
                                                shopInfoData.setShopDetailBak(AppUtils.getString(shopInfo, "shopDetailBak"));
                                                shopInfoData.setShopMainImageBak(AppUtils.getString(shopInfo, "shopMainImageBak"));
                                                shopInfoData.setLicenceImageBak(AppUtils.getString(shopInfo, "licenceImageBak"));
                                                shopInfoData.setShopImageBak(AppUtils.getString(shopInfo, "shopImageBak"));
                                                shopInfoData.setGoodsImageBak(AppUtils.getString(shopInfo, "goodsImageBak"));
                                                shopInfoData.setShopTelBak(AppUtils.getString(shopInfo, "shopTelBak"));
                                                shopInfoData.setShoperBak(AppUtils.getString(shopInfo, "shoperBak"));
                                                shopInfoData.setXzqhDmBak(AppUtils.getString(shopInfo, "xzqhDmBak"));
                                                shopInfoData.setShopAddrBak(AppUtils.getString(shopInfo, "shopAddrBak"));
                                                shopInfoData.setShopDetailAddrBak(AppUtils.getString(shopInfo, "shopDetailAddrBak"));
                                                // A missing backup coordinate is stored as "" and a
                                                // present one is kept unchanged, the same rule as
                                                // lng and lat above.
                                                shopInfoData.setLngBak(AppUtils.getString(shopInfo, "lngBak")==null?"":AppUtils.getString(shopInfo, "lngBak"));
                                                shopInfoData.setLatBak(AppUtils.getString(shopInfo, "latBak")==null?"":AppUtils.getString(shopInfo, "latBak"));
                                                // The link fields and tagCode are stored as strings.
                                                shopInfoData.setShopMainLink(AppUtils.getString(shopInfo, "shopMainLink"));
                                                shopInfoData.setShopImageLink(AppUtils.getString(shopInfo, "shopImageLink"));
                                                shopInfoData.setGoodsLink(AppUtils.getString(shopInfo, "goodsLink"));
                                                shopInfoData.setTagCode(AppUtils.getString(shopInfo, "tagCode"));
                                                shopInfoData.setCreateTime(AppUtils.getLong(shopInfo, "sortTime"));
                                                // collectTimes is an int, while disKm is kept as
                                                // text.
                                                shopInfoData.setCollectTimes(AppUtils.getInt(shopInfo, "collectTimes"));
                                                shopInfoData.setDisKm(AppUtils.getString(shopInfo, "disKm"));
                                                shopInfoData.setUserName(AppUtils.getString(shopInfo, "userName"));
                                                shopInfoData.setUserMobile(AppUtils.getString(shopInfo, "userMobile"));
                                                // isCollect stays a String here, unlike the "1"
                                                // tests used for the boolean flags.
                                                shopInfoData.setIsCollect(AppUtils.getString(shopInfo, "isCollect"));
                                                // imageList becomes the photos array only when it
                                                // has entries, and each entry must be a JSON string.
                                                JSONArray imageList_JSONArra = AppUtils.getJSONArray(shopInfo, "imageList");
                                                if (imageList_JSONArra != null && imageList_JSONArra.length() > 0) {
                                                    String[] images = new String[imageList_JSONArra.length()];
                                                    for (int k = 0; k < imageList_JSONArra.length(); k++) {
                                                        images[k] = (String) imageList_JSONArra.get(k);
                                                    }
                                                    shopInfoData.setPhotos(images);
                                                }
                                                // imageListBak follows the same rule: it is set only
                                                // when non-empty, and its entries are cast to
                                                // String.
                                                JSONArray OldimageList_JSONArray = AppUtils.getJSONArray(shopInfo, "imageListBak");
                                                if (OldimageList_JSONArray != null && OldimageList_JSONArray.length() > 0) {
                                                    String[] videos = new String[OldimageList_JSONArray.length()];
                                                    for (int k = 0; k < OldimageList_JSONArray.length(); k++) {
                                                        videos[k] = (String) OldimageList_JSONArray.get(k);
                                                    }
                                                    shopInfoData.setImageListBak(videos);
                                                }
                                                // goodsImageList fills setGoodsImageList when
                                                // non-empty, with string entries.
                                                JSONArray tagList_JSONArray = AppUtils.getJSONArray(shopInfo, "goodsImageList");
                                                if (tagList_JSONArray != null && tagList_JSONArray.length() > 0) {
                                                    String[] tags = new String[tagList_JSONArray.length()];
                                                    for (int k = 0; k < tagList_JSONArray.length(); k++) {
                                                        tags[k] = (String) tagList_JSONArray.get(k);
                                                    }
                                                    shopInfoData.setGoodsImageList(tags);
                                                }
                                                shopInfoData.setFirstImage(AppUtils.getString(shopInfo, "firstImage"));
                                                // scoreList entries are cast to String as well, so
                                                // they must be JSON strings.
                                                JSONArray attachments_JSONArray = AppUtils.getJSONArray(shopInfo, "scoreList");
                                                if (attachments_JSONArray != null && attachments_JSONArray.length() > 0) {
                                                    String[] attachments = new String[attachments_JSONArray.length()];
                                                    for (int k = 0; k < attachments_JSONArray.length(); k++) {
                                                        attachments[k] = (String) attachments_JSONArray.get(k);
                                                    }
                                                    shopInfoData.setScoreList(attachments);
                                                }
                                                // scoreNum is kept as text.
                                                shopInfoData.setScoreNum(AppUtils.getString(shopInfo, "scoreNum"));
                                                // The shop's verified flag is true only when
                                                // isPerson is the string "1".
                                                shopInfoData.setVerified("1".equals(AppUtils.getString(shopInfo, "isPerson")));
                                                shopInfoData.setEnterprise("1".equals(AppUtils.getString(shopInfo, "isEnterPrice")));
                                                // The shop's account is nested inside otherShop and
                                                // becomes the owner AccountInfo.
                                                JSONObject owner = AppUtils.getJSONObject(shopInfo, "account");
                                                AccountInfo shopAccountInfo = new AccountInfo();
                                                shopAccountInfo.setId(AppUtils.getInt(owner, "id"));
                                                shopAccountInfo.setStatus(AppUtils.getInt(owner, "status"));
                                                shopAccountInfo.setNeedModifyPaypsw(AppUtils.getInt(owner, "needModifyPaypsw"));
                                                // Owner amounts use getAmount, the same as the
                                                // user's account.
                                                shopAccountInfo.setBalance(AppUtils.getAmount(owner, "balance"));
                                                shopAccountInfo.setDeposit(AppUtils.getAmount(owner, "deposit"));
                                                shopAccountInfo.setWithdrawals(AppUtils.getAmount(owner, "withdrawals"));
                                                shopAccountInfo.setGrade(AppUtils.getInt(owner, "grade"));

                                                shopInfoData.setOwner(shopAccountInfo);
                                                // isVipShop is read as an int and compared with 1,
                                                // so only 1 gives true.
                                                shopInfoData.setVipShop(1 == AppUtils.getInt(shopInfo, "isVipShop"));
                                                // shopInfo is attached only inside this non-empty
                                                // branch.
                                                otherAccountData.setShopInfo(shopInfoData);
                                            }
//        设置对方用户数据包
                                            callback.onOptionLoaded(otherAccountData, "0".equals(AppUtils.getString(object, "isBlack")), AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // Any JSONException in the profile parse reports the
                                            // loading-failed text, and every part built so far is
                                            // dropped.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // An expired token calls handleTokenExpired before
                                            // onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // Non-success signs pass the server's desc.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 获取回复信息
     *
     * @param context
     * @param invitationId
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getReplyList(final Context context, int invitationId,int replyId,int pageNo,int pageSize, final VoucherCallback callback, Response.ErrorListener errorListener) {
        // replyId, pageNo and pageSize go into the signed URL. The result is a two-level reply tree
        // plus the total record count.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.replyList(context, invitationId,replyId,pageNo,pageSize), null, null,
                new ResponseCallback() {
                    // The reply tree is built inside the AsyncTask, not on this callback's thread.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // A parse failure here becomes the loading-failed String.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one VoucherCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The reply page is wrapped as the first element of
                                            // data.
                                            JSONArray replyDataArray = AppUtils.getJSONArray(jsonObject,"data");
                                            // An empty data array makes get(0) throw, so the
                                            // caller gets onFailure instead of an empty tree.
                                            JSONObject groupVoucherReplyDataBackPage = (JSONObject) replyDataArray.get(0);
                                            // recordCount is a total that the server reports
                                            // separately from the page, so it can be larger than
                                            // the number of items returned.
                                            int recordCount=AppUtils.getInt(groupVoucherReplyDataBackPage, "recordCount");
                                            // replyList holds the top-level replies for this page.
                                            JSONArray list = AppUtils.getJSONArray(groupVoucherReplyDataBackPage,"replyList");
                                            ArrayList<TreeNode> items = new ArrayList<TreeNode>();
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    JSONObject entry = (JSONObject) list.get(i);
                                                    // Each top-level reply becomes one TreeNode, in
                                                    // server order.
                                                    TreeNode item = new TreeNode();
                                                    item.setId(AppUtils.getInt(entry, "id"));
                                                    item.setInvitationId(AppUtils.getInt(entry, "invitationId"));
                                                    item.setCreatedTime(AppUtils.getLong(entry, "createTime"));
                                                    item.setCreator(AppUtils.getInt(entry, "creater"));
                                                    item.setStatus(AppUtils.getInt(entry, "status"));
                                                    item.setContent(AppUtils.getString(entry, "content"));
                                                    // replyOp, replyId and subReplyId are stored as
                                                    // plain ints for the caller to use.
                                                    item.setReplyOp(AppUtils.getInt(entry, "replyOp"));
                                                    item.setReplyId(AppUtils.getInt(entry, "replyId"));
                                                    item.setSubReplyId(AppUtils.getInt(entry, "subReplyId"));
                                                    // The reply count is read from lowercase "replynum".
                                                    item.setReplyNum(AppUtils.getInt(entry, "replynum"));
                                                    item.setHead(AppUtils.getString(entry, "head"));
                                                    item.setNick(AppUtils.getString(entry, "nick"));
                                                    item.setReNick(AppUtils.getString(entry, "renick"));
                                                    item.setReHead(AppUtils.getString(entry, "rehead"));
                                                    item.setCreateTimeStr(AppUtils.getString(entry, "createTimeStr"));
                                                    // nowid is stored as a String through setNowId.
                                                    item.setNowId(AppUtils.getString(entry, "nowid"));
                                                    item.setTopicName(AppUtils.getString(entry, "topicname"));
                                                    // 内容
                                                    item.setInfoContent(AppUtils.getString(entry, "infocontent"));
                                                    item.setInfoStatus(AppUtils.getInt(entry, "infostatus"));

                                                    // Only the subList of a top-level reply is read.
                                                    // Children are built without reading any subList of
                                                    // their own, so the tree is at most two levels deep.
                                                    JSONArray children = AppUtils.getJSONArray(entry, "subList");
                                                    if (children != null && children.length() > 0) {
                                                        // subItems is created only when subList has entries.
                                                        ArrayList<TreeNode> subItems = new ArrayList<TreeNode>();
                                                        for (int j = 0; j < children.length(); j++) {
                                                            JSONObject entry2 = (JSONObject) children.get(j);
                                                            // Each child is filled from the same keys as its
                                                            // parent, with no subList of its own.
                                                            TreeNode subItem = new TreeNode();
                                                            subItem.setId(AppUtils.getInt(entry2, "id"));
                                                            subItem.setInvitationId(AppUtils.getInt(entry2, "invitationId"));
                                                            subItem.setCreatedTime(AppUtils.getLong(entry2, "createTime"));
                                                            subItem.setCreator(AppUtils.getInt(entry2, "creater"));
                                                            subItem.setStatus(AppUtils.getInt(entry2, "status"));
                                                            subItem.setContent(AppUtils.getString(entry2, "content"));
                                                            subItem.setReplyOp(AppUtils.getInt(entry2, "replyOp"));
                                                            subItem.setReplyId(AppUtils.getInt(entry2, "replyId"));
                                                            subItem.setSubReplyId(AppUtils.getInt(entry2, "subReplyId"));
                                                            subItem.setReplyNum(AppUtils.getInt(entry2, "replynum"));
                                                            subItem.setHead(AppUtils.getString(entry2, "head"));
                                                            subItem.setNick(AppUtils.getString(entry2, "nick"));
                                                            subItem.setReNick(AppUtils.getString(entry2, "renick"));
                                                            subItem.setReHead(AppUtils.getString(entry2, "rehead"));
                                                            subItem.setCreateTimeStr(AppUtils.getString(entry2, "createTimeStr"));
                                                            subItem.setNowId(AppUtils.getString(entry2, "nowid"));
                                                            subItem.setTopicName(AppUtils.getString(entry2, "topicname"));
                                                            // 内容
                                                            subItem.setInfoContent(AppUtils.getString(entry2, "infocontent"));
                                                            subItem.setInfoStatus(AppUtils.getInt(entry2, "infostatus"));
                                                            subItems.add(subItem);
                                                        }
                                                        // children is set only when subList was non-empty,
                                                        // so a reply without sub-replies keeps the TreeNode
                                                        // default.
                                                        item.setChildren(subItems);
                                                    }

                                                    // The parent is added after its children are
                                                    // attached, so each item is complete when it enters
                                                    // the list.
                                                    items.add(item);
                                                }
                                            }
                                            // The arguments go in this order: the tree, then
                                            // recordCount, then desc.
                                            callback.onVouchersLoaded(items,recordCount, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException anywhere in the tree reports the
                                            // loading-failed text and drops partial results.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // Non-success signs pass desc.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then the same object is returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 我的回帖列表
     *
     * @param context
     * @param replyType
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getMyReplyList(final Context context, final int replyType,int pageNo,int pageSize, final ShiftCallback callback, Response.ErrorListener errorListener) {
        // replyType, pageNo and pageSize go into the URL from getReplyMyReplyList. replyType is
        // not used again in the parse below.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.getReplyMyReplyList(context, replyType,pageNo,pageSize), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one ShiftCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The replies sit under data[0].replyList, and an
                                            // empty data array throws from get(0).
                                            JSONArray data = AppUtils.getJSONArray(jsonObject,"data");
                                            JSONObject item0 = (JSONObject) data.get(0);
                                            JSONArray list = AppUtils.getJSONArray(item0,"replyList");
                                            // A missing or empty replyList gives an empty list,
                                            // not a failure.
                                            ArrayList<TreeNode> items = new ArrayList<TreeNode>();
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    JSONObject entry = (JSONObject) list.get(i);

                                                    // This builds flat TreeNodes: subList and nowid are
                                                    // not read here, while infoname is.
                                                    TreeNode item = new TreeNode();
                                                    item.setId(AppUtils.getInt(entry, "id"));
                                                    item.setInvitationId(AppUtils.getInt(entry, "invitationId"));
                                                    item.setCreatedTime(AppUtils.getLong(entry, "createTime"));
                                                    item.setCreator(AppUtils.getInt(entry, "creater"));
                                                    item.setStatus(AppUtils.getInt(entry, "status"));
                                                    item.setContent(AppUtils.getString(entry, "content"));
                                                    item.setReplyOp(AppUtils.getInt(entry, "replyOp"));
                                                    item.setReplyId(AppUtils.getInt(entry, "replyId"));
                                                    item.setSubReplyId(AppUtils.getInt(entry, "subReplyId"));
                                                    // The count is again read from lowercase "replynum".
                                                    item.setReplyNum(AppUtils.getInt(entry, "replynum"));
                                                    item.setHead(AppUtils.getString(entry, "head"));
                                                    item.setNick(AppUtils.getString(entry, "nick"));
                                                    item.setReNick(AppUtils.getString(entry, "renick"));
                                                    item.setReHead(AppUtils.getString(entry, "rehead"));
                                                    item.setCreateTimeStr(AppUtils.getString(entry, "createTimeStr"));
                                                    item.setTopicName(AppUtils.getString(entry, "topicname"));
                                                    // infoname fills setInfoName, a field that
                                                    // getReplyList does not set.
                                                    item.setInfoName(AppUtils.getString(entry, "infoname"));
                                                    // 内容
                                                    item.setInfoContent(AppUtils.getString(entry, "infocontent"));
                                                    item.setInfoStatus(AppUtils.getInt(entry, "infostatus"));

                                                    // Items keep the server's order.
                                                    items.add(item);
                                                }
                                            }
                                            // Only the list and desc are passed; no recordCount is
                                            // read here.
                                            callback.onShiftsLoaded(items, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 提交回复
     *
     * @param context
     * @param invitationId
     * @param content
     * @param replyId
     * @param subReplyId
     * @param replyOp
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest submitReply(final Context context, int invitationId,String content,int replyId, int subReplyId, int replyOp, final GroupCallback callback, Response.ErrorListener errorListener){
        // replyId, subReplyId and replyOp are passed to the server unchanged. Only the verify status is
        // checked.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.addAnswerTwo(context, invitationId, content, replyId, subReplyId, replyOp), null, null,
                new ResponseCallback() {
                    // The reply to the submission is parsed in the task.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // A body that is not JSON becomes the loading-failed String.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // Only verify is consulted; the reply carries no data this method
                                // uses.
                                if (result instanceof JSONObject) {
                                    JSONObject verify  = AppUtils.getJSONObject((JSONObject) result, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    // "success" calls onSuccess with desc; every other sign goes
                                    // to the else branch.
                                    if ("success".equals(status)) {
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        // "token" triggers the expiry handling before onFailure.
                                        if ("token".equals(status)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 删除回复
     * @param context
     * @param id
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest deleteReply(final Context context, int id, final CancelCallback callback,
                                                       Response.ErrorListener errorListener) {
        // id goes into the URL from SignedUrlBuilder.replyUpdate. Success or failure is read only
        // from verify.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.replyUpdate(context, id), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    // status starts as null and is set from verify.sign, so a
                                    // missing sign falls to the failure branch.
                                    String status = null;
                                    JSONObject verify = AppUtils.getJSONObject((JSONObject)result, "verify");
                                    status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        // Success passes desc only.
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled first, then onFailure is
                                            // called.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 删除帖子
     *
     * @param context
     * @param InvitationId
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest deleteInvitation(final Context context, int InvitationId, final PostDeleteListener callback, Response.ErrorListener errorListener){
        // InvitationId goes into the URL from invitationDeleteId, and the outcome comes from
        // verify only.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationDeleteId(context, InvitationId), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // A body that is not JSON becomes the resource String in the
                                    // catch.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one PostDeleteListener call
                                // per response.
                                if (result instanceof JSONObject) {
                                    JSONObject verify = AppUtils.getJSONObject((JSONObject) result, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        // Success passes desc; nothing else is read from the
                                        // reply.
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token calls handleTokenExpired before
                                            // onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then the same object is returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }


    /**
     * 修改帖子
     *
     * @param context
     * @param invitationId
     * @param invitationPhotos
     * @param cContent
     * @param callback
     */
    public ApiRequest updateInvitation(final Context context, int invitationId, String invitationPhotos, String cContent,
                                   final ActionCallback5 callback, Response.ErrorListener errorListener) {
        // invitationId, invitationPhotos and cContent go into the signed URL unchanged. Only the verify status is
        // checked.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationModify(context, invitationId, invitationPhotos, cContent), null, null,
                new ResponseCallback() {
                    // The body goes to the task unchanged.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // Only verify.sign decides between onSuccess and onFailure.
                                if (result instanceof JSONObject) {
                                    JSONObject verify = AppUtils.getJSONObject((JSONObject) result, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        // desc is passed on success as well.
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before the failure is
                                            // reported.
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 帖子的点赞列表
     *
     * @param context
     * @param invitationId
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getApprovalList(final Context context, int invitationId, final TagCallback callback, Response.ErrorListener errorListener) {
        // invitationId selects which records are loaded. An empty "list" gives an empty result, not a
        // failure.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.getFindZanList(context, invitationId), null, null,
                new ResponseCallback() {
                    // The reply is handed to the task without any work on this thread.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread and calls TagCallback once.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The records sit under data[0].list. An empty data
                                            // array throws from the get(0) that follows.
                                            JSONArray dataList = AppUtils.getJSONArray(jsonObject,"data");
                                            // This parses the same shape as
                                            // getMyApprovalList, except that infoname is
                                            // not read here.
                                            JSONObject data = (JSONObject) dataList.get(0);
                                            JSONArray list = AppUtils.getJSONArray(data,"list");
                                            // The list is created before the check, so the
                                            // callback always gets a non-null list on success.
                                            ArrayList<Approval> items = new ArrayList<Approval>();
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    JSONObject entry = (JSONObject) list.get(i);
                                                    // One Approval is made per entry, filled from the
                                                    // same lowercase keys as in getMyApprovalList.
                                                    Approval approval = new Approval();
                                                    // id
                                                    approval.setId(AppUtils.getInt(entry, "id"));
                                                    // 帖子编号
                                                    approval.setInvitationId(AppUtils.getInt(entry, "invitationId"));
                                                    // 创建时间
                                                    approval.setCreateTime(AppUtils.getLong(entry, "createTime"));
                                                    // 用户
                                                    approval.setCreater(AppUtils.getInt(entry, "creater"));
                                                    // 审核类型
                                                    approval.setOnType(AppUtils.getInt(entry, "onType"));
                                                    // 审核状态
                                                    approval.setStatus(AppUtils.getInt(entry, "status"));
                                                    // approvalOp is stored as a plain int.
                                                    approval.setApprovalOp(AppUtils.getInt(entry, "approvalOp"));
                                                    // 用户头像
                                                    approval.setHead(AppUtils.getString(entry, "head"));
                                                    // 用户名字
                                                    approval.setName(AppUtils.getString(entry, "name"));
                                                    // 话题作者
                                                    approval.setAuthor(AppUtils.getString(entry, "autor"));
                                                    // 话题名字
                                                    approval.setTopicName(AppUtils.getString(entry, "topicname"));
                                                    // 创建时间
                                                    approval.setCreateTimeStr(AppUtils.getString(entry, "createTimeStr"));
                                                    // 话题内容
                                                    approval.setInfoContent(AppUtils.getString(entry, "infocontent"));
                                                    approval.setInfoStatus(AppUtils.getInt(entry, "infostatus"));
                                                    // Entries keep the server's order.
                                                    items.add(approval);
                                                }
                                            }

                                            // onTagsLoaded receives the approvals and desc, with
                                            // no total count.
                                            callback.onTagsLoaded(items, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 申诉帖子
     *
     * @param context
     * @param invitationId
     * @param appealReason
     * @param appealRemark
     * @param tel
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest reportInvitation(final Context context, int invitationId, int appealReason,
                                                  String appealRemark, String tel, final SkuCallback callback, Response.ErrorListener errorListener) {
        // appealRemark and tel are passed as strings, and only the verify status is checked.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.invitationAppeal(context, invitationId, appealReason, appealRemark, tel), null, null,
                new ResponseCallback() {
                    // The reply goes straight to the task.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Like addApproval, only the verify object is handed
                                    // to onPostExecute, and the rest of the response is dropped.
                                    result = AppUtils.getJSONObject(jsonObject, "verify");

                                    // verify is the same object as result, so onPostExecute sees
                                    // exactly this sign.
                                    JSONObject verify = (JSONObject) result;
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON replaces result with the
                                    // loading-failed text.
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // result is already the verify object, so it is cast directly.
                                if (result instanceof JSONObject) {
                                    JSONObject verify  = (JSONObject) result;
                                    String status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        // Success passes desc only.
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 申诉回复
     *
     * @param context
     * @param themeId
     * @param appealReason
     * @param appealRemark
     * @param tel
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest reportReply(final Context context, int themeId, int appealReason,
                                                  String appealRemark, String tel, final TrackingCallback callback, Response.ErrorListener errorListener) {
        // This matches reportInvitation but uses a different signed URL and callback type.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.replyTs(context, themeId, appealReason, appealRemark, tel), null, null,
                new ResponseCallback() {
                    // The reply goes straight to the task.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only verify is kept as result, the same as in addApproval
                                    // and reportInvitation.
                                    result = AppUtils.getJSONObject(jsonObject, "verify");

                                    JSONObject verify = (JSONObject) result;
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON becomes the loading-failed String.
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // The verify object is cast directly, without a lookup.
                                if (result instanceof JSONObject) {
                                    JSONObject verify  = (JSONObject) result;
                                    String status = AppUtils.getString(verify, "sign");
                                    if ("success".equals(status)) {
                                        // Success passes desc.
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before the failure.
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then the same object is returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 领取金币
     *
     * @param context
     * @param taskType
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest receiveTaskGold(final Context context, int taskType, final ExportCallback callback, Response.ErrorListener errorListener) {
        // taskType goes into the URL from newbieReceive unchanged. Unlike the other methods, the
        // outcome can reach any of four ExportCallback methods.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.newbieReceive(context, taskType), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background; a failure becomes the
                                    // resource String.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // Everything below reads verify only; the data array of this reply
                                // is never read.
                                if (result instanceof JSONObject) {
                                    JSONObject verify  = AppUtils.getJSONObject((JSONObject)result, "verify");
                                    String status = AppUtils.getString(verify, "sign");
                                    // On success the reward comes from verify, not from data.
                                    if ("success".equals(status)) {
                                        // goldNum is read from verify.goldNum, unlike getSignGold,
                                        // which reads goldNum from data[0].
                                        int goldNum = AppUtils.getInt(verify, "goldNum");
                                        // onExportProgress receives the gold amount and desc.
                                        callback.onExportProgress(goldNum,AppUtils.getString(verify, "desc"));
                                    } else {
                                        // 登录taken失效
                                        if ("token".equals(status)) {
                                            // After the expiry handling a "token" sign is not
                                            // "fail", so it ends in the onCancelled call of the
                                            // outer else below.
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        // Only a "fail" sign checks the flags below, in a fixed
                                        // order where the first flag equal to 1 decides.
                                        if("fail".equals(status)){
                                            // complete is checked first, so complete 1 with person
                                            // 1 still gives onFailure. For example, a fail reply
                                            // with complete 1 reports its desc as a failure.
                                            if(1==AppUtils.getInt(verify,"complete")){
                                                callback.onFailure(AppUtils.getString(verify, "desc"));
                                            }else if(1==AppUtils.getInt(verify,"person")){
                                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                                            }else if(1==AppUtils.getInt(verify,"deposit")){
                                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                                            }else if(1==AppUtils.getInt(verify,"message")){
                                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                                            }else if(1==AppUtils.getInt(verify,"isAuthen")){
                                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                                            }else{
                                                // A "fail" reply with none of the five flags equal
                                                // to 1 goes to onCancelled.
                                                callback.onCancelled(AppUtils.getString(verify, "desc"));
                                            }

                                        }else{
                                            // Any sign that is neither "success" nor "fail",
                                            // including "token", reports onCancelled with desc.
                                            callback.onCancelled(AppUtils.getString(verify, "desc"));
                                        }
                                    }
                                } else  if (result instanceof String) {
                                    // Here a body that is not JSON goes to onCancelled, not
                                    // onFailure as in the other methods.
                                    callback.onCancelled((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 获取金币任务信息
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getGoldTaskInfo(final Context context, final LedgerCallback callback, Response.ErrorListener errorListener) {
        // The URL from topicGoldSearch takes no arguments besides context.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.topicGoldSearch(context), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one LedgerCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The payload is data[0]; an empty data array throws
                                            // from get(0) and reports onFailure.
                                            JSONArray dataList = AppUtils.getJSONArray(jsonObject,"data");
                                            JSONObject data = (JSONObject) dataList.get(0);
                                            // adDetail is optional; its presence decides whether
                                            // an AdInfo is built.
                                            JSONObject ledger = AppUtils.getJSONObject(data,"adDetail");
                                            // list holds the task entries read below.
                                            JSONArray list = AppUtils.getJSONArray(data,"list");
                                            // adInfo stays null when adDetail is missing, and that
                                            // null is passed to the callback.
                                            AdInfo adInfo = null;
                                            // Only a null adDetail skips this block. An empty
                                            // adDetail object still creates an AdInfo.
                                            if (ledger != null) {
                                                adInfo = new AdInfo();
                                                adInfo.setId(AppUtils.getInt(ledger, "id"));
                                                adInfo.setAdName(AppUtils.getString(ledger, "adName"));
                                                adInfo.setAdUrl(AppUtils.getString(ledger, "adUrl"));
                                                adInfo.setAdImage(AppUtils.getString(ledger, "adImage"));
                                                adInfo.setPositionId(AppUtils.getInt(ledger, "positionId"));
                                                adInfo.setPosition(AppUtils.getString(ledger, "position"));
                                                // The ad sort key is lowercase "sortnum", the same
                                                // as in getHomeBanners.
                                                adInfo.setSortNum(AppUtils.getInt(ledger, "sortnum"));
                                                adInfo.setStatus(AppUtils.getInt(ledger, "status"));
                                            }
                                            ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
                                            // A missing or empty list gives an empty items list.
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    // One ActivityItem is made per entry, in server
                                                    // order.
                                                    ActivityItem item = new ActivityItem();
                                                    JSONObject entry = (JSONObject) list.get(i);
                                                    item.setId(AppUtils.getInt(entry, "id"));
                                                    item.setCreator(AppUtils.getInt(entry, "creator"));
                                                    item.setCreateTime(AppUtils.getLong(entry, "createTime"));
                                                    item.setStatus(AppUtils.getInt(entry, "status"));
                                                    item.setPhoto(AppUtils.getString(entry, "photo"));
                                                    item.setTitle(AppUtils.getString(entry, "title"));
                                                    item.setDescription(AppUtils.getString(entry, "description"));
                                                    item.setUrl(AppUtils.getString(entry, "url"));
                                                    // Each entry's goldNum is stored as an int.
                                                    item.setGoldNum(AppUtils.getInt(entry, "goldNum"));
                                                    // 创建人姓名
                                                    item.setCreatorStr(AppUtils.getString(entry, "creatorStr"));
                                                    // Items keep the server's order.
                                                    items.add(item);
                                                }
                                            }
                                            // The seven counts are passed in a fixed order after
                                            // the ad and the list: oneNum, lastNum, regNum,
                                            // authenNum, releaseNum, infomationNum, depositNum,
                                            // and then desc.
                                            callback.onLedgerLoaded(adInfo,items,AppUtils.getInt(data, "oneNum"),AppUtils.getInt(data, "lastNum")
                                                    ,AppUtils.getInt(data, "regNum"),AppUtils.getInt(data, "authenNum")
                                                    ,AppUtils.getInt(data, "releaseNum"),AppUtils.getInt(data, "infomationNum")
                                                    ,AppUtils.getInt(data, "depositNum"),AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }


    /**
     * 获取任务完成状态
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getTaskStatus(final Context context, final ImageCallback callback, Response.ErrorListener errorListener) {
        // The URL from newbieStatus takes only context.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.newbieStatus(context), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one ImageCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The flags sit in data[0]; an empty data array throws
                                            // and reports onFailure.
                                            JSONArray dataList = AppUtils.getJSONArray(jsonObject,"data");
                                            JSONObject data = (JSONObject) dataList.get(0);
                                            // Each flag is true only when its int equals 1. For
                                            // example, sign 1 and person 0 give true and false.
                                            // The "sign" key here is a field of data, separate
                                            // from verify.sign.
                                            callback.onImageFlags(AppUtils.getInt(data, "sign") == 1, AppUtils.getInt(data, "person") == 1,
                                                    AppUtils.getInt(data, "authen") == 1, AppUtils.getInt(data, "deposit") == 1, AppUtils.getInt(data, "message") == 1,
                                                    AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }

    /**
     * 签到金币
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getSignGold(final Context context, final FileCallback callback, Response.ErrorListener errorListener) {
        // The URL from newbieSignGold takes only context.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.newbieSignGold(context), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one FileCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The amount sits in data[0]; an empty data array
                                            // throws from get(0).
                                            JSONArray dataList = AppUtils.getJSONArray(jsonObject,"data");
                                            JSONObject data = (JSONObject) dataList.get(0);
                                            // goldNum is read from data[0] here, not from verify
                                            // as in receiveTaskGold and signIn.
                                            callback.onFileProgress(AppUtils.getInt(data, "goldNum"), AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 签到
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest signIn(final Context context, final HolidayCallback callback, Response.ErrorListener errorListener) {
        // The URL from newbieSign takes only context.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.newbieSign(context), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // Only verify is used; the data array of this reply is not read.
                                if (result instanceof JSONObject) {
                                    JSONObject verify = AppUtils.getJSONObject((JSONObject)result, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    // On success, goldNum, goldNumTo and day all come from verify,
                                    // followed by desc, in that order.
                                    if ("success".equals(status)) {
                                        // 获取成功
                                        callback.onHolidayResult(AppUtils.getInt(verify, "goldNum"), AppUtils.getInt(verify, "goldNumTo"),AppUtils.getInt(verify, "day"), AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }


    /**
     * 获取金币账目列表
     * @param context
     * @param pageNo
     * @param pageSize
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getGoldRecords(final Context context, int pageNo, int pageSize, final DistrictCallback callback, Response.ErrorListener errorListener) {
        // pageNo and pageSize go into the signed URL. The reply gives one page of gold records plus
        // a total.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.getGoldList(context, pageNo, pageSize), null, null,
                new ResponseCallback() {
                    // The reply is passed straight to the task.
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one DistrictCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The page sits in data[0]; an empty data array throws
                                            // and reports onFailure.
                                            JSONArray dataList = AppUtils.getJSONArray(jsonObject,"data");
                                            JSONObject dataItem = (JSONObject) dataList.get(0);
                                            // A missing or empty list gives an empty record list,
                                            // not a failure.
                                            JSONArray list = AppUtils.getJSONArray(dataItem,"list");
                                            ArrayList<GoldRecord> items = new ArrayList<GoldRecord>();
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    // One GoldRecord is made per entry, in server order.
                                                    GoldRecord record = new GoldRecord();
                                                    JSONObject entry = (JSONObject) list.get(i);
                                                    record.setId(AppUtils.getInt(entry, "id"));
                                                    record.setUserId(AppUtils.getInt(entry, "userId"));
                                                    record.setCreator(AppUtils.getInt(entry, "creator"));
                                                    record.setCreateTime(AppUtils.getLong(entry, "createTime"));
                                                    record.setStatus(AppUtils.getInt(entry, "status"));
                                                    // The gold amount and type are stored as plain ints
                                                    // with no mapping.
                                                    record.setGoldNum(AppUtils.getInt(entry, "goldNum"));
                                                    record.setType(AppUtils.getInt(entry, "type"));
                                                    // sourceId is stored as an int.
                                                    record.setSourceId(AppUtils.getInt(entry, "sourceId"));
                                                    // 昵称
                                                    record.setNickName(AppUtils.getString(entry, "nickName"));
                                                    // 手机
                                                    record.setMobile(AppUtils.getString(entry, "mobile"));
                                                    // 创建人姓名
                                                    record.setCreatorStr(AppUtils.getString(entry, "creatorStr"));
                                                    // Records keep the server's order.
                                                    items.add(record);
                                                }
                                            }
                                            // The arguments go in this order: the records, then
                                            // the goldNum of data[0], then desc. That goldNum
                                            // comes from the page wrapper, not from any single
                                            // record.
                                            callback.onDistrictsLoaded(items, AppUtils.getInt(dataItem, "goldNum"), AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued, then returned.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
    /**
     * 邀请注册
     * @param context
     * @param callback
     * @param errorListener
     * @return
     */
    public ApiRequest getInviteInfo(final Context context, final ColorCallback callback, Response.ErrorListener errorListener) {
        // The URL from initInviteGold takes only context.
        final ApiRequest apiRequest = new ApiRequest<>(SignedUrlBuilder.initInviteGold(context), null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                Object result = null;
                                try {
                                    // Parsing happens in the background.
                                    JSONObject jsonObject = new JSONObject(response);
                                    result = jsonObject;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        // 操作成功
                                    }
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // This runs on the main thread, with one ColorCallback call per
                                // response.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");
                                    String status = AppUtils.getString(verify, "sign");

                                    if ("success".equals(status)) {
                                        try {
                                            // The payload is data[0]; an empty data array throws
                                            // from get(0) and reports onFailure.
                                            JSONArray dataList = AppUtils.getJSONArray(jsonObject,"data");
                                            JSONObject dataItem = (JSONObject) dataList.get(0);
                                            // A missing or empty list gives an empty transfer
                                            // list.
                                            JSONArray list = AppUtils.getJSONArray(dataItem,"list");
                                            ArrayList<GoldTransfer> items = new ArrayList<GoldTransfer>();
                                            if (list != null && list.length() > 0) {
                                                for (int i = 0; i < list.length(); i++) {
                                                    // One GoldTransfer is made per entry, in server
                                                    // order.
                                                    GoldTransfer record = new GoldTransfer();
                                                    JSONObject entry = (JSONObject) list.get(i);
                                                        // id
                                                        record.setId(AppUtils.getInt(entry,"id"));
                                                        // 从userId
                                                        record.setUserId(AppUtils.getInt(entry,"userId"));
                                                        // 目标userId
                                                        record.setReUserId(AppUtils.getInt(entry,"reUserId"));
                                                        // 创建时间
                                                        record.setCreateTime(AppUtils.getLong(entry,"createTime"));
                                                        // 修改时间
                                                        record.setModifyTime(AppUtils.getLong(entry,"modifyTime"));
                                                        // 状态
                                                        record.setStatus(AppUtils.getInt(entry,"status"));
                                                        // 转移金币
                                                        record.setGoldNum(AppUtils.getInt(entry,"goldNum"));
                                                        // 审核人
                                                        record.setModifier(AppUtils.getInt(entry,"modifier"));
                                                        // 从用户名
                                                        record.setUserName(AppUtils.getString(entry,"userName"));
                                                        // 到用户名
                                                        record.setReUserName(AppUtils.getString(entry,"reUserName"));
                                                        // 到手机
                                                        record.setReMobile(AppUtils.getString(entry,"reMobile"));
                                                        // Transfers keep the server's order.
                                                        items.add(record);
                                                }
                                            }
                                            // The arguments go in this order: the transfers, then
                                            // regNum, goldNum and goldNumNo from data[0], then
                                            // url, then desc. url is passed through
                                            // AppUtils.formatUrl before it reaches the callback.
                                            callback.onColorsLoaded(items, AppUtils.getInt(dataItem, "regNum"), AppUtils.getInt(dataItem, "goldNum"),AppUtils.getInt(dataItem, "goldNumNo"),AppUtils.formatUrl(AppUtils.getString(dataItem, "url")), AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            // A JSONException reports the loading-failed text.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(status)) {
                                            // An expired token is handled before onFailure.
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else  if (result instanceof String) {
                                    // This path is for a body that is not JSON.
                                    callback.onFailure((String)result);
                                }
                            }
                        });
                    }
                }, errorListener);
        // The request is queued and returned to the caller.
        VolleyQueue.addRequest(apiRequest, context);
        return apiRequest;
    }
}
