package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ComplainCallback;
import com.altaro.boss.api.callback.ComplaintCallback;
import com.altaro.boss.api.callback.LanguageCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.StockCallback;
import com.altaro.boss.api.callback.TaskCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call follows the same pattern. It builds a URL with SignedUrlBuilder and queues an
 * ApiRequest on VolleyQueue. The body is parsed in AsyncTask.doInBackground off the main thread,
 * and the callback is invoked from onPostExecute on the main thread. Responses carry a "verify"
 * object: a "sign" of "success" means success, "token" means the session expired, and anything
 * else is a failure described by "desc".
 */
public class BossApi {
    private static BossApi instance = null;


    /**
     * Fetches through getScoreById for the given type. On success the callback gets only the
     * server's desc text. Transport errors go to listener, not to callback.
     */
    public ApiRequest requestOperation(final Context context, int type, final ComplaintCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.getScoreById(context, type);
        ApiRequest request = new ApiRequest(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            // Only the "verify" object is passed on; its "sign" and "desc" are all
                            // that this call reports.
                            JSONObject json = AppUtils.optJSONObject(jsonRoot, "verify");
                            "success".equals(AppUtils.optString(json, "sign"));
                            result = json;
                        } catch (JSONException e) {
                            // A body that is not valid JSON is reported as the localized
                            // loading-failed text. That text is read through the captured context
                            // on the background thread.
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // The background step returns either a JSONObject or an error String, and
                        // this dispatches on that type. A null result matches neither branch, so
                        // no callback fires.
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String sign = AppUtils.optString(json, "sign");

                            if ("success".equals(sign)) {
                                callback.onSuccess(AppUtils.optString(json, "desc"));
                            } else {
                                // The expired-token handling runs first, and onFailure is still
                                // called afterwards with the server's desc.
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.optString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, listener);
        // The request is queued before it is returned. The response arrives later through the
        // ResponseCallback, so the returned object is only a handle on a call already in flight.
        VolleyQueue.addRequest(request, context);
        return request;
    }
    /**积分申诉*/
    public ApiRequest requestCoreOperation(final Context context,int stockId, String msg, final ComplainCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.submitScoreAppeal(context, stockId, msg);
        ApiRequest request = new ApiRequest(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            JSONObject json = AppUtils.optJSONObject(jsonRoot, "verify");
                            "success".equals(AppUtils.optString(json, "sign"));
                            result = json;
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String sign = AppUtils.optString(json, "sign");

                            if ("success".equals(sign)) {
                                // Only the "verify" object reaches onPostExecute in this method,
                                // so "data" and its "coreId" are looked up inside "verify", not at
                                // the response root.
                                JSONObject data = AppUtils.optJSONObject(json, "data");
                                int coreId = AppUtils.optInt(data, "coreId");
                                callback.onSuccess(coreId,AppUtils.optString(json, "desc"));
                            } else {
                                // The expired-token handling runs before the failure callback, so
                                // the caller sees onFailure after the session has been dealt with.
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.optString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, listener);
        // The request is queued before it is returned, and results arrive later through callback
        // or listener.
        VolleyQueue.addRequest(request, context);
        return request;
    }
    // 订单搜索(附近商家)
    public ApiRequest requestNearbyShops(final Context context, double longitude, double latitude,String searchInfo, String tagCode, String xzqhdm, String name,
                                         int offset, int limit, final TaskCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.searchShopsByArea(context, longitude, latitude, searchInfo, tagCode,
                xzqhdm, name, offset, limit);
        ApiRequest request = new ApiRequest(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            // The root object is kept as the result, unlike the single-status
                            // calls, because onPostExecute needs both "verify" and the root-level
                            // "data" array.
                            result = jsonRoot;
                            JSONObject json = AppUtils.optJSONObject(jsonRoot, "verify");
                            AppUtils.optString(json, "sign");
                        } catch (JSONException e) {
                            // A body that is not valid JSON becomes the localized loading-failed
                            // message, which onPostExecute forwards to onFailure.
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            final JSONObject verify = AppUtils.optJSONObject(json, "verify");
                            String sign = AppUtils.optString(verify, "sign");
                            if ("success".equals(sign)) {
                                // Any JSONException from indexing "data" or a list element aborts
                                // the whole result, and the caller gets the generic loading-failed
                                // message instead of partial lists.
                                try {
                                    JSONArray data = AppUtils.optJSONArray(json, "data");
                                    // A successful payload is an array, and only its first element
                                    // is read; it holds "orderList", "pager" and "adList".
                                    final JSONObject jsonObject = (JSONObject) data.get(0);
                                    JSONArray order = AppUtils.optJSONArray(jsonObject, "orderList");
                                    JSONObject pager = AppUtils.optJSONObject(jsonObject, "pager");
                                    JSONArray adList = AppUtils.optJSONArray(jsonObject, "adList");

                                    // 获取广告
                                    ArrayList<AdInfo> adInfos = new ArrayList<>();
                                    AdInfo adInfo;
                                    // A null or empty "adList" gives an empty list, not null, so
                                    // the callback always receives a list.
                                    if (adList != null && adList.length() > 0) {
                                        for (int i = 0; i < adList.length(); i++) {
                                            adInfo = new AdInfo();
                                            JSONObject jsonData = (JSONObject) adList.get(i);
                                            adInfo.setId(AppUtils.optInt(jsonData, "id"));
                                            adInfo.setAdName(AppUtils.optString(jsonData,"adName"));
                                            adInfo.setAdUrl(AppUtils.optString(jsonData,"adUrl"));
                                            adInfo.setAdImage(AppUtils.optString(jsonData,"adImage"));
                                            adInfo.setPositionId(AppUtils.optInt(jsonData,"positionId"));
                                            adInfo.setPosition(AppUtils.optString(jsonData,"position"));
                                            adInfo.setSortNum(AppUtils.optInt(jsonData,"sortnum"));
                                            adInfo.setStatus(AppUtils.optInt(jsonData,"status"));
                                            adInfos.add(adInfo);
                                        }
                                    }

                                    // 获取详情列表
                                    ArrayList<OrderInfo2> orderInfos = new ArrayList<>();
                                    OrderInfo2 orderInfo ;
                                    // A null or empty "orderList" gives an empty list, and the
                                    // callback still fires with the ads and desc.
                                    if (order != null && order.length() > 0) {
                                        for (int i = 0; i < order.length(); i++) {
                                            JSONObject jsonData = (JSONObject) order.get(i);
                                            orderInfo = new OrderInfo2();
                                            orderInfo.setId(AppUtils.optInt(jsonData, "id"));
                                            orderInfo.setUserId(AppUtils.optInt(jsonData, "userId"));
                                            orderInfo.setStatus(AppUtils.optInt(jsonData, "status"));
                                            orderInfo.setCreateTime(AppUtils.optLong(jsonData, "createTime"));
                                            // The modify time is read from the key "mobifyTime".
                                            // The promotion parser below reads "modifyTime", so
                                            // the two keys are not interchangeable.
                                            orderInfo.setModifyTime(AppUtils.optLong(jsonData, "mobifyTime"));
                                            orderInfo.setModifier(AppUtils.optInt(jsonData, "modifier"));
                                            orderInfo.setAppealTimes(AppUtils.optInt(jsonData, "appealTimes"));
                                            orderInfo.setCallTimes(AppUtils.optInt(jsonData, "callTimes"));
                                            orderInfo.setCollectTimes(AppUtils.optInt(jsonData, "collectTimes"));
                                            orderInfo.setReadTimes(AppUtils.optInt(jsonData, "readTimes"));
                                            orderInfo.setShopName(AppUtils.optString(jsonData, "shopName"));
                                            orderInfo.setShopDetail(AppUtils.optString(jsonData, "shopDetail"));
                                            orderInfo.setShopImage(AppUtils.optString(jsonData, "shopImage"));
                                            orderInfo.setShopNum(AppUtils.optInt(jsonData, "shopNum"));
                                            orderInfo.setShopTag(AppUtils.optString(jsonData, "shopTag"));
                                            orderInfo.setTagCode(AppUtils.optString(jsonData, "tagCode"));
                                            orderInfo.setShopTel(AppUtils.optString(jsonData, "shopTel"));
                                            orderInfo.setShoper(AppUtils.optString(jsonData, "shoper"));
                                            orderInfo.setXzqhDm(AppUtils.optString(jsonData, "xzqhDm"));
                                            orderInfo.setShopAddr(AppUtils.optString(jsonData, "shopAddr"));
                                            orderInfo.setShopDetailAddr(AppUtils.optString(jsonData, "shopDetailAddr"));
                                            orderInfo.setSortTime(AppUtils.optLong(jsonData, "sortTime"));
                                            orderInfo.setCreateTimeStr(AppUtils.optString(jsonData, "createTimeStr"));
                                            orderInfo.setFirstImage(AppUtils.optString(jsonData, "firstImage"));
                                            orderInfo.setHeadImage(AppUtils.optString(jsonData, "headImage"));
                                            orderInfo.setStatusStr(AppUtils.optString(jsonData, "statusStr"));
                                            orderInfo.setBackReason(AppUtils.optString(jsonData, "backReason"));
                                            orderInfo.setUnitWord(AppUtils.optString(jsonData, "unitWord"));
                                            // A null lng or lat is turned into "", so orders from
                                            // this list never carry a null coordinate. The detail
                                            // parsers below set no lng, lat or disKm at all.
                                            orderInfo.setLng(AppUtils.optString(jsonData, "lng")==null ? "" : AppUtils.optString(jsonData, "lng"));
                                            orderInfo.setLat(AppUtils.optString(jsonData, "lat")==null ? "" : AppUtils.optString(jsonData, "lat"));
                                            orderInfo.setDisKm(AppUtils.optString(jsonData, "disKm"));
                                            // Only the exact string "1" sets these flags. Any
                                            // other value, including "true" or a missing key,
                                            // leaves them false. The key is spelled
                                            // "isEnterPrice".
                                            orderInfo.setPerson("1".equals(AppUtils.optString(jsonData, "isPerson")));
                                            orderInfo.setEnterprise("1".equals(AppUtils.optString(jsonData, "isEnterPrice")));
                                            // Both 1 and -1 mean show all. For example, 1 gives
                                            // true, -1 gives true, and 0, 2 or a missing value
                                            // give false.
                                            orderInfo.setShowAll(1 == AppUtils.optInt(jsonData, "isShowAll") || -1 == AppUtils.optInt(jsonData, "isShowAll"));
                                            // An AccountInfo is attached to every order, even when
                                            // "account" is absent, so callers never find a null
                                            // account on orders built here.
                                            JSONObject accountObj = AppUtils.optJSONObject(jsonData, "account");
                                            AccountInfo accountInfo = new AccountInfo();
                                            accountInfo.setId(AppUtils.optInt(accountObj, "id"));
                                            accountInfo.setStatus(AppUtils.optInt(accountObj, "status"));
                                            accountInfo.setNeedModifyPaypsw(AppUtils.optInt(accountObj, "needModifyPaypsw"));
                                            accountInfo.setBalance(AppUtils.optDouble(accountObj, "balance"));
                                            accountInfo.setDeposit(AppUtils.optDouble(accountObj, "deposit"));
                                            accountInfo.setWithdrawals(AppUtils.optDouble(accountObj, "withdrawals"));
                                            accountInfo.setGrade(AppUtils.optInt(accountObj, "grade"));
                                            orderInfo.setAccount(accountInfo);
                                            orderInfos.add(orderInfo);
                                        }
                                    }
                                    // The message comes from "verify.desc", not from the first
                                    // data element.
                                    callback.onTasksLoaded(orderInfos, adInfos, AppUtils.optString(verify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // For "token", the session handling runs first and the failure is
                                // then reported with verify.desc.
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.optString(verify, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, listener);
        // The request is queued before it is returned, and results arrive later through callback
        // or listener.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    // 获取订单详情
    public ApiRequest requestOrderDetail(final Context context, int orderId, final StockCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.getOrderById(context, orderId);
        ApiRequest request = new ApiRequest(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            // The root object is kept as the result so that onPostExecute can read
                            // both "verify" and the root-level "data" array.
                            result = jsonRoot;
                            JSONObject json = AppUtils.optJSONObject(jsonRoot, "verify");
                            AppUtils.optString(json, "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            final JSONObject verify = AppUtils.optJSONObject(json, "verify");
                            String sign = AppUtils.optString(verify, "sign");
                            if ("success".equals(sign)) {
                                // A JSONException from indexing any array abandons every list
                                // built so far and reports the generic loading-failed message.
                                try {
                                    JSONArray data = AppUtils.optJSONArray(json, "data");
                                    // Only the first element of "data" is read; it holds
                                    // "orderInfo", "adList", "otherOrderList" and "promotionList".
                                    JSONObject jsonObject = (JSONObject) data.get(0);
                                    // An OrderInfo2 is built even when "orderInfo" is absent, so
                                    // onStockLoaded always receives a non-null order object.
                                    JSONObject orderData = AppUtils.optJSONObject(jsonObject, "orderInfo");
                                    JSONArray adLists = AppUtils.optJSONArray(jsonObject, "adList");
                                    JSONArray otherOrderLists = AppUtils.optJSONArray(jsonObject, "otherOrderList");
                                    JSONArray promotionLists = AppUtils.optJSONArray(jsonObject, "promotionList");

                                    // 获取广告
                                    ArrayList<AdInfo> adInfos = new ArrayList<>();
                                    AdInfo adInfo;
                                    if (adLists != null && adLists.length() > 0) {
                                        for (int i = 0; i < adLists.length(); i++) {
                                            adInfo = new AdInfo();
                                            JSONObject jsonData = (JSONObject) adLists.get(i);
                                            adInfo.setId(AppUtils.optInt(jsonData, "id"));
                                            adInfo.setAdName(AppUtils.optString(jsonData,"adName"));
                                            adInfo.setAdUrl(AppUtils.optString(jsonData,"adUrl"));
                                            adInfo.setAdImage(AppUtils.optString(jsonData,"adImage"));
                                            adInfo.setPositionId(AppUtils.optInt(jsonData,"positionId"));
                                            adInfo.setPosition(AppUtils.optString(jsonData,"position"));
                                            adInfo.setSortNum(AppUtils.optInt(jsonData,"sortnum"));
                                            adInfo.setStatus(AppUtils.optInt(jsonData,"status"));
                                            adInfos.add(adInfo);
                                        }
                                    }

                                    // 获取详情列表
                                    OrderInfo2 orderInfo = new OrderInfo2();
                                    orderInfo.setId(AppUtils.optInt(orderData, "id"));
                                    orderInfo.setUserId(AppUtils.optInt(orderData, "userId"));
                                    orderInfo.setStatus(AppUtils.optInt(orderData, "status"));
                                    orderInfo.setCreateTime(AppUtils.optLong(orderData, "createTime"));
                                    orderInfo.setModifyTime(AppUtils.optLong(orderData, "mobifyTime"));
                                    orderInfo.setModifier(AppUtils.optInt(orderData, "modifier"));
                                    orderInfo.setAppealTimes(AppUtils.optInt(orderData, "appealTimes"));
                                    orderInfo.setCallTimes(AppUtils.optInt(orderData, "callTimes"));
                                    orderInfo.setCollectTimes(AppUtils.optInt(orderData, "collectTimes"));
                                    orderInfo.setReadTimes(AppUtils.optInt(orderData, "readTimes"));
                                    orderInfo.setShopName(AppUtils.optString(orderData, "shopName"));
                                    orderInfo.setShopDetail(AppUtils.optString(orderData, "shopDetail"));
                                    orderInfo.setShopImage(AppUtils.optString(orderData, "shopImage"));
                                    orderInfo.setShopNum(AppUtils.optInt(orderData, "shopNum"));
                                    orderInfo.setShopTag(AppUtils.optString(orderData, "shopTag"));
                                    orderInfo.setTagCode(AppUtils.optString(orderData, "tagCode"));
                                    orderInfo.setShopTel(AppUtils.optString(orderData, "shopTel"));
                                    orderInfo.setShoper(AppUtils.optString(orderData, "shoper"));
                                    orderInfo.setXzqhDm(AppUtils.optString(orderData, "xzqhDm"));
                                    orderInfo.setShopAddr(AppUtils.optString(orderData, "shopAddr"));
                                    orderInfo.setShopDetailAddr(AppUtils.optString(orderData, "shopDetailAddr"));
                                    orderInfo.setSortTime(AppUtils.optLong(orderData, "sortTime"));
                                    orderInfo.setCreateTimeStr(AppUtils.optString(orderData, "createTimeStr"));
                                    orderInfo.setFirstImage(AppUtils.optString(orderData, "firstImage"));
                                    orderInfo.setHeadImage(AppUtils.optString(orderData, "headImage"));
                                    orderInfo.setStatusStr(AppUtils.optString(orderData, "statusStr"));
                                    orderInfo.setBackReason(AppUtils.optString(orderData, "backReason"));
                                    orderInfo.setUnitWord(AppUtils.optString(orderData, "unitWord"));
                                    orderInfo.setPerson("1".equals(AppUtils.optString(orderData, "isPerson")));
                                    orderInfo.setEnterprise("1".equals(AppUtils.optString(orderData, "isEnterPrice")));
                                    orderInfo.setShowAll(1 == AppUtils.optInt(orderData, "isShowAll") || -1 == AppUtils.optInt(orderData, "isShowAll"));
                                    JSONObject accountOrderObj = AppUtils.optJSONObject(orderData, "account");
                                    AccountInfo accountOrderInfo = new AccountInfo();
                                    accountOrderInfo.setId(AppUtils.optInt(accountOrderObj, "id"));
                                    accountOrderInfo.setStatus(AppUtils.optInt(accountOrderObj, "status"));
                                    accountOrderInfo.setNeedModifyPaypsw(AppUtils.optInt(accountOrderObj, "needModifyPaypsw"));
                                    accountOrderInfo.setBalance(AppUtils.optDouble(accountOrderObj, "balance"));
                                    accountOrderInfo.setDeposit(AppUtils.optDouble(accountOrderObj, "deposit"));
                                    accountOrderInfo.setWithdrawals(AppUtils.optDouble(accountOrderObj, "withdrawals"));
                                    accountOrderInfo.setGrade(AppUtils.optInt(accountOrderObj, "grade"));
                                    orderInfo.setAccount(accountOrderInfo);

                                    // 其他订单
                                    ArrayList<OrderInfo2> otherOrderInfos = new ArrayList<>();
                                    OrderInfo2 otherOrderInfo;
                                    // Other orders are built like the main order but are not given
                                    // lng, lat or disKm.
                                    if (otherOrderLists != null && otherOrderLists.length() > 0) {
                                        for (int i = 0; i < otherOrderLists.length(); i++) {
                                            JSONObject jsonData = (JSONObject) otherOrderLists.get(i);
                                            otherOrderInfo = new OrderInfo2();
                                            otherOrderInfo.setId(AppUtils.optInt(jsonData, "id"));
                                            otherOrderInfo.setUserId(AppUtils.optInt(jsonData, "userId"));
                                            otherOrderInfo.setStatus(AppUtils.optInt(jsonData, "status"));
                                            otherOrderInfo.setCreateTime(AppUtils.optLong(jsonData, "createTime"));
                                            otherOrderInfo.setModifyTime(AppUtils.optLong(jsonData, "mobifyTime"));
                                            otherOrderInfo.setModifier(AppUtils.optInt(jsonData, "modifier"));
                                            otherOrderInfo.setAppealTimes(AppUtils.optInt(jsonData, "appealTimes"));
                                            otherOrderInfo.setCallTimes(AppUtils.optInt(jsonData, "callTimes"));
                                            otherOrderInfo.setCollectTimes(AppUtils.optInt(jsonData, "collectTimes"));
                                            otherOrderInfo.setReadTimes(AppUtils.optInt(jsonData, "readTimes"));
                                            otherOrderInfo.setShopName(AppUtils.optString(jsonData, "shopName"));
                                            otherOrderInfo.setShopDetail(AppUtils.optString(jsonData, "shopDetail"));
                                            otherOrderInfo.setShopImage(AppUtils.optString(jsonData, "shopImage"));
                                            otherOrderInfo.setShopNum(AppUtils.optInt(jsonData, "shopNum"));
                                            otherOrderInfo.setShopTag(AppUtils.optString(jsonData, "shopTag"));
                                            otherOrderInfo.setTagCode(AppUtils.optString(jsonData, "tagCode"));
                                            otherOrderInfo.setShopTel(AppUtils.optString(jsonData, "shopTel"));
                                            otherOrderInfo.setShoper(AppUtils.optString(jsonData, "shoper"));
                                            otherOrderInfo.setXzqhDm(AppUtils.optString(jsonData, "xzqhDm"));
                                            otherOrderInfo.setShopAddr(AppUtils.optString(jsonData, "shopAddr"));
                                            otherOrderInfo.setShopDetailAddr(AppUtils.optString(jsonData, "shopDetailAddr"));
                                            otherOrderInfo.setSortTime(AppUtils.optLong(jsonData, "sortTime"));
                                            otherOrderInfo.setCreateTimeStr(AppUtils.optString(jsonData, "createTimeStr"));
                                            otherOrderInfo.setFirstImage(AppUtils.optString(jsonData, "firstImage"));
                                            otherOrderInfo.setHeadImage(AppUtils.optString(jsonData, "headImage"));
                                            otherOrderInfo.setStatusStr(AppUtils.optString(jsonData, "statusStr"));
                                            otherOrderInfo.setBackReason(AppUtils.optString(jsonData, "backReason"));
                                            otherOrderInfo.setUnitWord(AppUtils.optString(jsonData, "unitWord"));
                                            otherOrderInfo.setPerson("1".equals(AppUtils.optString(jsonData, "isPerson")));
                                            otherOrderInfo.setEnterprise("1".equals(AppUtils.optString(jsonData, "isEnterPrice")));
                                            otherOrderInfo.setShowAll(1 == AppUtils.optInt(jsonData, "isShowAll") || -1 == AppUtils.optInt(jsonData, "isShowAll"));
                                            JSONObject accountObj = AppUtils.optJSONObject(jsonData, "account");
                                            AccountInfo accountInfo = new AccountInfo();
                                            accountInfo.setId(AppUtils.optInt(accountObj, "id"));
                                            accountInfo.setStatus(AppUtils.optInt(accountObj, "status"));
                                            accountInfo.setNeedModifyPaypsw(AppUtils.optInt(accountObj, "needModifyPaypsw"));
                                            accountInfo.setBalance(AppUtils.optDouble(accountObj, "balance"));
                                            accountInfo.setDeposit(AppUtils.optDouble(accountObj, "deposit"));
                                            accountInfo.setWithdrawals(AppUtils.optDouble(accountObj, "withdrawals"));
                                            accountInfo.setGrade(AppUtils.optInt(accountObj, "grade"));
                                            otherOrderInfo.setAccount(accountInfo);
                                            otherOrderInfos.add(otherOrderInfo);
                                        }
                                    }


                                    // 同期活动
                                    ArrayList<UserProfile> promotionInfos = new ArrayList<>();
                                    UserProfile promotionInfo ;
                                    // A null or empty "promotionList" gives an empty list, which
                                    // is still passed to onStockLoaded.
                                    if (promotionLists != null && promotionLists.length() > 0) {
                                        for (int i = 0; i < promotionLists.length(); i++) {
                                            JSONObject jsonData = (JSONObject) promotionLists.get(i);
                                            promotionInfo = new UserProfile();
                                            promotionInfo.setId(AppUtils.optInt(jsonData,"id"));
                                            promotionInfo.setThemeType(AppUtils.optInt(jsonData,"themeType"));
                                            promotionInfo.setName(AppUtils.optString(jsonData,"name"));
                                            promotionInfo.setUrl(AppUtils.optString(jsonData,"url"));
                                            promotionInfo.setImage(AppUtils.optString(jsonData,"image"));
                                            promotionInfo.setSortNum(AppUtils.optInt(jsonData,"sortnum"));
                                            promotionInfo.setStatus(AppUtils.optInt(jsonData,"status"));
                                            promotionInfo.setCreateTime(AppUtils.optLong(jsonData,"createTime"));
                                            promotionInfo.setModifyTime(AppUtils.optLong(jsonData,"modifyTime"));
                                            // The creator id is read from the key "creater",
                                            // spelled as it is here.
                                            promotionInfo.setCreator(AppUtils.optInt(jsonData,"creater"));
                                            promotionInfo.setModifier(AppUtils.optInt(jsonData,"modifier"));
                                            promotionInfo.setStartTime(AppUtils.optLong(jsonData,"startTime"));
                                            promotionInfo.setEndTime(AppUtils.optLong(jsonData,"endTime"));
                                            promotionInfo.setXzqhDms(AppUtils.optString(jsonData,"xzqhDms"));
                                            promotionInfo.setAddrs(AppUtils.optString(jsonData,"addrs"));
                                            promotionInfo.setCategory(AppUtils.optString(jsonData,"category"));
                                            promotionInfo.setCategoryDms(AppUtils.optString(jsonData,"categoryDms"));
                                            promotionInfo.setStartDate(AppUtils.optString(jsonData,"startDate"));
                                            // The end date is read from the key "endData", while
                                            // the start date uses "startDate".
                                            promotionInfo.setEndDate(AppUtils.optString(jsonData,"endData"));
                                            promotionInfos.add(promotionInfo);
                                        }
                                    }


                                    // The main order, ads, other orders and promotions are
                                    // delivered together. Each list is empty rather than null when
                                    // the server sends none.
                                    callback.onStockLoaded(orderInfo, adInfos, otherOrderInfos, promotionInfos, AppUtils.optString(verify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // For "token", the session handling runs first and the failure is
                                // then reported with verify.desc.
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.optString(verify, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, listener);
        // The request is queued before it is returned, and results arrive later through callback
        // or listener.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls setOrderCallMethod with id and shopid. The response handling is the same as in
     * requestOperation: the callback gets desc on success or on failure.
     */
    public ApiRequest requestActionWithIds(final Context context, int id, int shopid, final LanguageCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.setOrderCallMethod(context, id, shopid);
        ApiRequest request = new ApiRequest(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            JSONObject json = AppUtils.optJSONObject(jsonRoot, "verify");
                            "success".equals(AppUtils.optString(json, "sign"));
                            result = json;
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String sign = AppUtils.optString(json, "sign");

                            if ("success".equals(sign)) {
                                callback.onSuccess(AppUtils.optString(json, "desc"));
                            } else {
                                // The expired-token handling runs first, and onFailure still
                                // follows with desc.
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.optString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, listener);
        // The request is queued before it is returned, and results arrive later through callback
        // or listener.
        VolleyQueue.addRequest(request, context);
        return request;
    }


}
