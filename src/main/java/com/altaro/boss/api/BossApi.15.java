package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.n;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.TenantCallback;
import com.altaro.boss.api.callback.EngineCallback;
import com.altaro.boss.api.callback.ProfileCallback;
import com.altaro.boss.api.callback.SettingsCallback;
import com.altaro.boss.api.callback.TicketCallback;
import com.altaro.boss.api.callback.ActionCallback2;
import com.altaro.boss.api.callback.CartBuyCallback;
import com.altaro.boss.api.callback.AccountListCallback;
import com.altaro.boss.api.callback.RemoveCallback;
import com.altaro.boss.api.callback.VehicleCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.LocationInfo;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ActivityItem2;
import com.altaro.boss.utils.AsyncTaskUtils;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here follows one pattern. It builds a URL with SignedUrlBuilder, wraps it in an
 * ApiRequest and queues it at once. It parses the body on a background AsyncTask, then branches on
 * verify.sign in onPostExecute. For example, a body of {"verify":{"sign":"token","desc":"x"}}
 * first calls AppUtils.handleTokenExpired and then callback.onFailure("x").
 */
public class BossApi {

    private static BossApi instance = null;

    /**
     * Calls the getBuyTimesPage URL with userId and time. Only verify.desc is forwarded: "success"
     * goes to onSuccess, and every other sign goes to onFailure.
     */
    public ApiRequest postTwoIdRequest(final Context context, int userId, int time, final VehicleCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getBuyTimesPage(context, userId, time),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        // Parsing happens off the main thread. The Context and callback stay
                        // referenced by this task until onPostExecute runs.
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    // A body that is not a JSON object, including an empty string,
                                    // throws here. The result then becomes the localized failure
                                    // string.
                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    // These branches leave result unchanged. The success or
                                    // failure decision is made again in onPostExecute from the
                                    // same verify object.
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {

                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                // onPostExecute runs on the UI thread, so callbacks fire there. A
                                // JSONObject result means the body parsed. A String result is the
                                // failure message set in the catch. Any other result calls
                                // nothing.
                                if (result instanceof JSONObject) {

                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {

                                        // Token expiry is handled first, then the caller still
                                        // gets onFailure with the server's desc. Both happen for a
                                        // "token" sign.
                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        // The request is queued before returning, so the caller's handle refers to a request
        // already in flight.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls the getTicketUrl URL for the given vehicle. Only verify.desc is forwarded, and "data"
     * is not read.
     */
    public ApiRequest postIdRequest(final Context context, int vehicle, final TicketCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getTicketUrl(context, vehicle),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {

                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                // Same dispatch as the other single-message calls: "success" goes
                                // to onSuccess, "token" clears the session and fails, anything
                                // else fails with desc.
                                if (result instanceof JSONObject) {

                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {

                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        // Queued immediately. The errorListener, not this callback, receives errors raised by the
        // request layer.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * 账户详情
     */
    public ApiRequest loadAccountDetail(final Context context, String page, final AccountListCallback callback, n.a_2 errorListener) {

        // Loads from the submitCart URL for the given page. On success it maps data[0] into an
        // account plus a list of ActivityItem2.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitCart(context, page),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {

                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    // The response is re-read from the object parsed in the
                                    // background. The field mapping below runs on the UI thread.
                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        try {
                                            // The payload is the first element of the "data"
                                            // array. An empty array makes get(0) throw
                                            // JSONException, which the catch below turns into the
                                            // generic loading-failed message instead of
                                            // onAccountLoaded.
                                            JSONObject jobj = (JSONObject) AppUtils.getJSONArray(jsonResponse, "data")
                                                    .get(0);
                                            JSONArray jarr = AppUtils.getJSONArray(jobj, "list");
                                            // The "account" object is optional. When the lookup
                                            // gives null, info stays null and onAccountLoaded
                                            // receives null for it, so callers must handle a
                                            // missing account.
                                            JSONObject account = AppUtils.getJSONObject(jobj, "account");
                                            AccountInfo info = null;
                                            if (account != null) {

                                                info = new AccountInfo();
                                                info.setId(AppUtils.getInt(account, "id"));
                                                info.setStatus(AppUtils.getInt(account, "status"));
                                                info.setNeedModifyPaypsw(AppUtils.getInt(account, "needModifyPaypsw"));
                                                info.setBalance(AppUtils.getDouble(account, "balance"));
                                                info.setDeposit(AppUtils.getDouble(account, "deposit"));
                                                info.setWithdrawals(AppUtils.getDouble(account, "withdrawals"));
                                                info.setGrade(AppUtils.getInt(account, "grade"));
                                                info.setIsCancelDeposit(AppUtils.getInt(account, "isCancelDeposit"));
                                                info.setGoldNum(AppUtils.getInt(account, "goldNum"));
                                            }

                                            ArrayList<ActivityItem2> list = new ArrayList<>();
                                            // A missing or empty "list" still reaches
                                            // onAccountLoaded with an empty list. The list is
                                            // never null.
                                            if (jarr != null && jarr.length() > 0) {
                                                for (int i = 0, size = jarr.length(); i < size; i++) {

                                                    JSONObject json = (JSONObject) jarr.get(i);
                                                    ActivityItem2 item = new ActivityItem2();
                                                    item.setId(AppUtils.getInt(json, "id"));
                                                    item.setOver(AppUtils.getInt(json, "over"));
                                                    item.setTitle(AppUtils.getString(json, "title"));
                                                    item.setBuyTimes(AppUtils.getInt(json, "buyTimes"));
                                                    item.setAlreadyTimes(AppUtils.getInt(json, "alreadyTimes"));
                                                    item.setFirstImage(AppUtils.getString(json, "firstImage"));
                                                    item.setIsLimit(AppUtils.getInt(json, "isLimit"));
                                                    item.setLimitNum(AppUtils.getInt(json, "limitNum"));
                                                    item.setLastNum(AppUtils.getInt(json, "lastNum"));
                                                    item.setStageNum(AppUtils.getInt(json,"stageNum"));
                                                    list.add(item);
                                                }
                                            }
                                            // This goldNum is read from the data[0] object, not
                                            // from "account". It is passed separately, even though
                                            // the account object carries its own goldNum.
                                            callback.onAccountLoaded(list, info, AppUtils.getInt(jobj, "goldNum"),
                                                    AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {

                                            // Only JSONException from the success-path mapping
                                            // lands here. The error text is the same localized
                                            // string used when the body itself is not valid JSON.
                                            callback.onFailure(context.getString(
                                                    R.string.toast_loading_failed));
                                        }
                                    } else {

                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls the getCartBuyUrl URL, which takes no arguments besides the Context. Only verify.desc
     * is forwarded.
     */
    public ApiRequest postSignedRequest(final Context context, final CartBuyCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getCartBuyUrl(context),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {

                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    // Any sign other than "success" is a failure here, including
                                    // values that other methods treat specially.
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {

                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls the getWorkById URL with limit. There are three outcomes: "success" goes to
     * onSettingLoaded, "limit" goes to onSettingSaved, and everything else goes to onFailure.
     */
    public ApiRequest postTelLimitRequest(final Context context, int limit, final SettingsCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getWorkById(context,limit),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {
                                       
                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {

                                        // "tel" is read from the verify object, not from "data".
                                        callback.onSettingLoaded(AppUtils.getString(verify, "tel"), AppUtils.getString(verify, "desc"));
                                    } else if ("limit".equals(sign)) {

                                        // A sign of "limit" is not a failure. It routes to
                                        // onSettingSaved with the same "tel" and "desc" fields,
                                        // and it skips the token check.
                                        callback.onSettingSaved(AppUtils.getString(verify, "tel"), AppUtils.getString(verify, "desc"));
                                    } else {

                                        // Reached only when the sign is neither "success" nor
                                        // "limit".
                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls the getProfileUrl URL. The outcomes are "success", "nocard" or failure, each carrying
     * verify.desc.
     */
    public ApiRequest postCardStatusRequest(final Context context, final ProfileCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getProfileUrl(context),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {
                                       
                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else if ("nocard".equals(sign)) {

                                        // "nocard" has its own callback and is handled before the
                                        // generic failure branch. It never triggers token-expiry
                                        // handling.
                                        callback.onNoCard(AppUtils.getString(verify, "desc"));
                                    } else {

                                        // Reached only for signs other than "success" and
                                        // "nocard".
                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls the getRemoveUrl URL for userId. Unlike the methods above, only the verify object
     * travels to the UI thread.
     */
    public ApiRequest postTokenRequest(final Context context, int userId, final RemoveCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getRemoveUrl(context, userId),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    // In this method the result is the "verify" object, not the
                                    // whole response. If the lookup yields null, neither
                                    // instanceof test in onPostExecute matches and the callback is
                                    // never invoked.
                                    result = verify;

                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {
                                        
                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    // This cast is valid because doInBackground stored "verify"
                                    // itself as the result. A change there must be matched here.
                                    JSONObject verify = (JSONObject) result;
                                    String sign = AppUtils.getString(verify, "sign");
                                    // Only "success" counts as success. "token" also clears the
                                    // session before onFailure.
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {

                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Calls the getActionUrl URL with type. The result is the verify object, so a missing "verify"
     * produces no callback at all.
     */
    public ApiRequest postOrderRequest(final Context context, int type, final ActionCallback2 callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getActionUrl(context, type),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    // Storing verify rather than the whole response means "data"
                                    // is unavailable in onPostExecute.
                                    result = verify;

                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {
                                    	
                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    // The cast relies on doInBackground having stored verify as
                                    // the result.
                                    JSONObject verify = (JSONObject) result;
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {

                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

 

    /**
     * All arguments are forwarded unchanged to SignedUrlBuilder.submitEvaluation. Only verify.desc
     * comes back.
     */
    public ApiRequest postFourIntRequest(final Context context, int id, int time, int amount, int channelPay,
                                         String name, String Imgurl, final EngineCallback callback, n.a_2 errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitEvaluation(context, id, time, amount, channelPay, name, Imgurl),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    // As in postOrderRequest, a null verify leaves result null and
                                    // no callback runs.
                                    result = verify;

                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {

                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    // The cast relies on doInBackground having stored verify, not
                                    // the full response.
                                    JSONObject verify = (JSONObject) result;
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {

                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {

                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * 评价列表
     */
    public ApiRequest loadEvaluationList(final Context context, int pageSize, int type, int page, final TenantCallback callback, n.a_2 errorListener) {

        // Calls the getEvaluationPage URL with pageSize, type and page. On success each element of
        // data[0].list becomes a LocationInfo.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getEvaluationPage(context,pageSize, type, page),
                null,
                null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                Object result = null;
                                try {

                                    JSONObject jsonResponse = new JSONObject(response);
                                    result = jsonResponse;

                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");
                                    if ("success".equals(AppUtils.getString(verify, "sign"))) {

                                    } else {

                                    }

                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                if (result instanceof JSONObject) {

                                    // The full response is kept here because "data" is needed
                                    // below. Only verify is re-read before dispatch.
                                    JSONObject jsonResponse = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(jsonResponse, "verify");

                                    String sign = AppUtils.getString(verify, "sign");

                                    if ("success".equals(sign)) {

                                        try {

                                            // The payload is data[0]. An empty "data" array throws
                                            // JSONException and ends in onFailure with the
                                            // loading-failed message.
                                            JSONObject jsonData = (JSONObject) AppUtils.getJSONArray(jsonResponse, "data").get(0);
                                            JSONArray jarr = AppUtils.getJSONArray(jsonData, "list");

                                            ArrayList<LocationInfo> list = new ArrayList<>();
                                            // A missing or empty "list" skips the loop.
                                            if (jarr != null && jarr.length() > 0) {

                                                for (int i = 0, size = jarr.length(); i < size; i++) {

                                                    // Each list element is cast to JSONObject.
                                                    JSONObject jobj = (JSONObject) jarr.get(i);
                                                    LocationInfo info = new LocationInfo();
                                                    info.setId(AppUtils.getInt(jobj, "id"));
                                                    info.setThemeId(AppUtils.getInt(jobj, "themeId"));
                                                    info.setThemeType(AppUtils.getInt(jobj, "themeType"));
                                                    info.setUserId(AppUtils.getInt(jobj, "userId"));
                                                    info.setStatus(AppUtils.getInt(jobj, "status"));
                                                    info.setScorer(AppUtils.getInt(jobj, "scorer"));
                                                    info.setScoreTime(AppUtils.getLong(jobj, "scroeTime"));
                                                    info.setQuality(AppUtils.getDouble(jobj, "quality"));
                                                    info.setAttitude(AppUtils.getDouble(jobj, "attitude"));
                                                    info.setOntime(AppUtils.getDouble(jobj, "ontime"));
                                                    info.setScore(AppUtils.getDouble(jobj, "score"));
                                                    info.setContent(AppUtils.getString(jobj, "content"));
                                                    info.setImages(AppUtils.getString(jobj, "images"));
                                                    info.setScoreStr(AppUtils.getString(jobj, "scoreStr"));
                                                    info.setWorkTypeNames(AppUtils.getString(jobj, "workTypeNames"));
                                                    // imageList is only set when the array is present
                                                    // and non-empty. Otherwise the item keeps whatever
                                                    // default LocationInfo has.
                                                    JSONArray temp = AppUtils.getJSONArray(jobj, "imageList");
                                                    if (temp != null && temp.length() > 0) {

                                                        String[] strArr = new String[temp.length()];
                                                        for (int j = 0; j < temp.length(); j++) {

                                                            // Each element is cast to String. For example,
                                                            // ["a.jpg","b.jpg"] becomes a String[2] in the same
                                                            // order.
                                                            strArr[j] = (String) temp.get(j);
                                                        }
                                                        info.setImageList(strArr);

                                                    }

                                                    list.add(info);

                                                }

                                            }

                                            // A success with no list entries still calls
                                            // onTenantsLoaded, with an empty list.
                                            callback.onTenantsLoaded(list, AppUtils.getString(verify, "desc"));

                                        } catch (JSONException e) {
                                            // Only JSONException from the mapping above is
                                            // reported here, as the generic loading-failed
                                            // message.
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }

                                    } else {

                                        // Non-success signs skip the mapping entirely. "token"
                                        // also triggers expiry handling.
                                        if ("token".equals(sign)) {

                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {

                                    // Only malformed bodies reach here, with the localized
                                    // loading-failed text.
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                errorListener);

        VolleyQueue.addRequest(request, context);
        return request;
    }


}
