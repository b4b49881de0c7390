package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.n;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AddTimesCallback;
import com.altaro.boss.api.callback.FlowCallback;
import com.altaro.boss.api.callback.ItemCallback;
import com.altaro.boss.api.callback.LabelCallback;
import com.altaro.boss.api.callback.MeterCallback;
import com.altaro.boss.api.callback.ModuleCallback;
import com.altaro.boss.api.callback.NotifyCallback;
import com.altaro.boss.api.callback.OrderInfoCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Builds the app's API requests, queues them and parses the JSON replies on a background task
 * before handing the results to a callback.
 */
public class BossApi {
    private static BossApi instance = null;

    /**
     * 与平台进行交互的接口
     *
     * @param context
     * @param userId 用户Id
     * @param orderId 订单Id
     * @param remark 备注
     * @param type 订单投诉类型id
     * @param callback 回调
     * @param errorListener 错误回调
     */
    public ApiRequest submitOrderAppeal(final Context context, final int userId, final int orderId, final String remark, final String type,
                    final LabelCallback callback, final n.a_2 errorListener) {
        final String url = SignedUrlBuilder.submitOrderAppeal(context, userId, orderId, remark, type);
        // The errorListener is given to ApiRequest separately. The callback below is reached only
        // after a reply body has been received and parsed.
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                // The reply body is parsed off the main thread. Only the result object crosses
                // back to onPostExecute.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Unlike the other methods here, the value handed to onPostExecute is
                            // the "verify" object itself rather than the whole reply, so the code
                            // below reads "sign" and "desc" directly from it without looking up
                            // "verify" again.
                            jsonObject = AppUtils.getJSONObject(jsonObject, "verify");
                            res = jsonObject;
                            "success".equals(AppUtils.getString(jsonObject, "sign"));
                        } catch (JSONException e) {
                            // doInBackground returns either the parsed JSONObject or this
                            // localized error string. onPostExecute chooses its branch by the
                            // runtime type, so both return types must stay distinct.
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // This runs on the UI thread after parsing finishes. Both callback methods
                        // are therefore called there, never from the background task.
                        if (result instanceof JSONObject){
                            JSONObject jsonObject = (JSONObject) result;
                            String sign = AppUtils.getString(jsonObject, "sign");
                            if ("success".equals(sign)){
                                // On success only the "desc" text is delivered. This call returns
                                // no other data from the reply.
                                callback.onSuccess(AppUtils.getString(jsonObject, "desc"));
                            }else {
                                // A "token" sign triggers AppUtils.onTokenInvalid first. The
                                // callback still receives onFailure with the server's "desc"
                                // afterwards, so callers see a failure in every non-success case.
                                if ("token".equals(sign)){
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(jsonObject, "desc"));
                            }
                        }else if (result instanceof String){
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        // The request is queued before it is returned. The caller gets back the same instance that
        // is already in VolleyQueue.
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    /**
     * 获取所有订单参与量
     *
     */
    public ApiRequest getOrderAddTimes(final Context context,
                    final AddTimesCallback callback,
                    final n.a_2 errorListener) {
        final String url = SignedUrlBuilder.getOptionListU(context);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            // Here the parsed object is the whole reply, so "verify" is looked up
                            // again at this point. Success is decided only by its "sign" being
                            // exactly "success".
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    // JSONArray.get(0) throws JSONException when "data" is empty.
                                    // That case falls into the catch below and reports the
                                    // loading-failed text instead of a success.
                                    JSONObject dataJo = (JSONObject) AppUtils.getJSONArray(jsonObject, "data").get(0);
                                    int addTimes = AppUtils.getInt(dataJo, "addTimes");
                                    // The JSON key read here is "Limit". Its value is passed to
                                    // the callback as the second argument, after addTimes.
                                    int comLimit = AppUtils.getInt(dataJo, "Limit");
                                    callback.onSuccess(addTimes, comLimit, AppUtils.getString(verifyJo, "desc"));
                                } catch (JSONException e) {
                                    // A malformed or short "data" section turns a successful sign
                                    // into a failure with the generic loading-failed text, not the
                                    // server's "desc".
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    /**
     *
     *C端创建店铺
     *
     */
    public ApiRequest createShop(final Context context, final String shopName, final String shopDetail, final int userId, final String imgs,
                    final String shopAddr, final String xzqhDm, final String shopDetailAddr, final String shopTel,
                    final String shopTag, final String tagCode, final String purposeCode, final String purposeName,
                    final String shopImg, final String classCode, final boolean isBossCreated,
                    final ItemCallback callback, final n.a_2 errorListener) {
        // Every argument is passed straight through to SignedUrlBuilder.createShop, and the
        // request carries everything in its URL. The two null arguments to ApiRequest below are
        // the same in every method here.
        final String url = SignedUrlBuilder.createShop(context, shopName, shopDetail, userId, imgs, shopAddr,
                xzqhDm, shopDetailAddr, shopTel, shopTag, tagCode, purposeCode, purposeName, shopImg, classCode, isBossCreated);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    JSONObject dataJo = (JSONObject) AppUtils.getJSONArray(jsonObject, "data").get(0);
                                    // The created shop's id and its two counters come from the
                                    // first element of "data". If any of these reads throws
                                    // JSONException, none of them reach the callback and onFailure
                                    // gets the loading-failed text.
                                    int id = AppUtils.getInt(dataJo, "id");
                                    int addTimes = AppUtils.getInt(dataJo, "orderAddTimesCount");
                                    int limit = AppUtils.getInt(dataJo, "orderLimitCount");
                                    callback.onSuccess(id, addTimes, limit, AppUtils.getString(verifyJo, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    public ApiRequest createShopForOrder(final Context context, final int userId, final String shopName, final String shopDetail,
                    final int shopAddTimes, final String imgs, final String shopAddr, final String xzqhDm, final String shopDetailAddr,
                    final String shopTel, final String shopTag, final String tagCode, final String purposeCode, final String purposeName,
                    final String shopImg, final String classCode, final boolean isBossCreated,
                    final ModuleCallback callback, final n.a_2 errorListener) {
        // shopAddTimes is the only parameter added compared with createShop. Note that userId
        // comes second here but fourth in createShop.
        final String url = SignedUrlBuilder.createShopForOrder(context, userId, shopName, shopDetail, shopAddTimes, imgs, shopAddr,
                xzqhDm, shopDetailAddr, shopTel, shopTag, tagCode, purposeCode, purposeName, shopImg, classCode, isBossCreated);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)){
                                // A successful shop creation here passes only the "desc" text,
                                // with no id or counters, unlike createShop.
                                callback.onSuccess(AppUtils.getString(verifyJo, "desc"));
                            }else {
                                if ("token".equals(sign)){
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        }else if (result instanceof String){
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    /**
     * 获取订单列表
     *
     */
    public ApiRequest getOrderPage(final Context context, final int userId, final int page,
                    final OrderInfoCallback callback,
                    final n.a_2 errorListener) {
        // The page number is passed unchanged into the signed URL. No check is made on its range
        // here.
        final String url = SignedUrlBuilder.getOrderPage(context, userId, page);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)){
                                try {
                                    JSONObject dataJo = (JSONObject) AppUtils.getJSONArray(jsonObject, "data").get(0);
                                    // The order list and the pager are both nested inside the
                                    // first element of "data", not at the top level of the reply.
                                    JSONArray jsonArray = AppUtils.getJSONArray(dataJo, "orderList");
                                    JSONObject pagerJo = AppUtils.getJSONObject(dataJo, "pager");
                                    ArrayList<OrderInfo2> infoList = new ArrayList();
                                    // A missing or empty "orderList" is not treated as a failure.
                                    // onSuccess still runs, with an empty list.
                                    if (jsonArray != null && jsonArray.length() > 0){
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            // Each element of "orderList" is cast to JSONObject.
                                            // The index runs from 0 to length minus 1, so a list
                                            // of 3 yields entries 0, 1 and 2, added in server
                                            // order.
                                            JSONObject jo = (JSONObject) jsonArray.get(i);
                                            OrderInfo2 info = new OrderInfo2();
                                            info.setId(AppUtils.getInt(jo, "id"));
                                            info.setUserId(AppUtils.getInt(jo, "userId"));
                                            info.setStatus(AppUtils.getInt(jo, "status"));
                                            // Timestamps are read as longs, while counters and ids
                                            // are read as ints. Changing a getter here changes the
                                            // type expected by the matching OrderInfo2 setter.
                                            info.setCreateTime(AppUtils.getLong(jo, "createTime"));
                                            info.setModifyTime(AppUtils.getLong(jo, "mobifyTime"));
                                            info.setModifier(AppUtils.getInt(jo, "modifier"));
                                            info.setAppealTimes(AppUtils.getInt(jo, "appealTimes"));
                                            info.setCallTimes(AppUtils.getInt(jo, "callTimes"));
                                            info.setCollectTimes(AppUtils.getInt(jo, "collectTimes"));
                                            info.setReadTimes(AppUtils.getInt(jo, "readTimes"));
                                            info.setShopName(AppUtils.getString(jo, "shopName"));
                                            info.setShopDetail(AppUtils.getString(jo, "shopDetail"));
                                            info.setShopImage(AppUtils.getString(jo, "shopImage"));
                                            info.setShopNum(AppUtils.getInt(jo, "shopNum"));
                                            info.setShopTag(AppUtils.getString(jo, "shopTag"));
                                            info.setTagCode(AppUtils.getString(jo, "tagCode"));
                                            info.setShopTel(AppUtils.getString(jo, "shopTel"));
                                            info.setShoper(AppUtils.getString(jo, "shoper"));
                                            info.setXzqhDm(AppUtils.getString(jo, "xzqhDm"));
                                            info.setShopAddr(AppUtils.getString(jo, "shopAddr"));
                                            info.setShopDetailAddr(AppUtils.getString(jo, "shopDetailAddr"));
                                            info.setSortTime(AppUtils.getLong(jo, "sortTime"));
                                            info.setCreateTimeStr(AppUtils.getString(jo, "createTimeStr"));
                                            info.setFirstImage(AppUtils.getString(jo, "firstImage"));
                                            info.setHeadImage(AppUtils.getString(jo, "headImage"));
                                            info.setStatusStr(AppUtils.getString(jo, "statusStr"));
                                            info.setBackReason(AppUtils.getString(jo, "backReason"));
                                            info.setUnitWord(AppUtils.getString(jo, "unitWord"));
                                            // showAll is true when "isShowAll" is either 1 or -1.
                                            // For example, 1 gives true, -1 gives true, and 0
                                            // gives false. The field is read twice, once for each
                                            // comparison.
                                            info.setShowAll(1 == AppUtils.getInt(jo, "isShowAll") || -1 == AppUtils.getInt(jo, "isShowAll"));
                                            infoList.add(info);
                                        }
                                    }
                                    // The list is delivered together with the "desc" text from the
                                    // verify block, not from the data element.
                                    callback.onSuccess(infoList, AppUtils.getString(verifyJo, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    /**
     * Fetches the refresh counts and limits; the total limit handed on is vipLimit + comLimit.
     */
    public ApiRequest getRefreshLimits(final Context context, //页面上下文
                    final FlowCallback callback,
                    final n.a_2 errorListener) {
        // The URL is built from the context alone, so this request carries no per-call parameters.
        final String url = SignedUrlBuilder.getOptionListV(context);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    // Counts and limits come from the first element of "data". An
                                    // empty array throws JSONException and ends in onFailure.
                                    JSONObject dataJo = (JSONObject) AppUtils.getJSONArray(jsonObject, "data").get(0);
                                    int refTimes = AppUtils.getInt(dataJo, "refTimes");
                                    int refLimit = AppUtils.getInt(dataJo, "refLimit");
                                    // comLimit and vipLimit are read as strings and then converted
                                    // with AppUtils.parseInt. refTimes and refLimit are read
                                    // directly as ints. Any change to how the server sends these
                                    // fields must keep each one on its matching path.
                                    int comLimit = AppUtils.parseInt(AppUtils.getString(dataJo, "comLimit"));
                                    int vipLimit = AppUtils.parseInt(AppUtils.getString(dataJo, "vipLimit"));
                                    // The total limit is the sum of the two parsed values:
                                    // vipLimit 5 and comLimit 10 give a limit of 15. comLimit is
                                    // also passed on separately, so the callback receives both the
                                    // part and the total.
                                    int limit = vipLimit + comLimit;
                                    callback.onSuccess(refTimes, refLimit, comLimit, limit, AppUtils.getString(verifyJo, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    public ApiRequest getOrderRefreshTimes(final Context context, //页面上下文
                    final int flag,  //用户id
                    final MeterCallback callback,
                    final n.a_2 errorListener) {
        // flag goes unchanged into the URL builder. The reply is read the same way as the refresh
        // counts in getRefreshLimits, minus the limits.
        final String url = SignedUrlBuilder.getOrderDetailJ(context, flag);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    // Only refTimes and refLimit are taken from the first data
                                    // element. They are delivered in that order, followed by
                                    // "desc".
                                    JSONObject dataJo = (JSONObject) AppUtils.getJSONArray(jsonObject, "data").get(0);
                                    int refTimes = AppUtils.getInt(dataJo, "refTimes");
                                    int refLimit = AppUtils.getInt(dataJo, "refLimit");
                                    callback.onSuccess(refTimes, refLimit, AppUtils.getString(verifyJo, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

    public ApiRequest getOrderByStatus(final Context context, final int status,  //订单状态
                    final int flag, //订单id
                    final NotifyCallback callback,
                    final n.a_2 errorListener) {
        // status and flag are passed in that order to SignedUrlBuilder.getOrderByStatus. Swapping
        // them would still compile, since both are ints.
        final String url = SignedUrlBuilder.getOrderByStatus(context, status, flag);
        final ApiRequest jsonObjectRequest = new ApiRequest(url, null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String result) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Object res;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            res = jsonObject;
                            AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                        } catch (JSONException e) {
                            res = context.getString(R.string.toast_loading_failed);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            JSONObject verifyJo = AppUtils.getJSONObject(jsonObject, "verify");
                            String sign = AppUtils.getString(verifyJo, "sign");
                            if ("success".equals(sign)){
                                // Success carries only the server's "desc" text. Any other sign,
                                // including "token", ends in onFailure.
                                callback.onSuccess(AppUtils.getString(verifyJo, "desc"));
                            }else {
                                if ("token".equals(sign)){
                                    AppUtils.onTokenInvalid(context);
                                }
                                callback.onFailure(AppUtils.getString(verifyJo, "desc"));
                            }
                        }else if (result instanceof String){
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(jsonObjectRequest, context);
        return jsonObjectRequest;
    }

}
