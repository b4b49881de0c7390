package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response.ErrorListener;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.BankCallback;
import com.altaro.boss.api.callback.BatchCallback;
import com.altaro.boss.api.callback.DeleteScoreCallback;
import com.altaro.boss.api.callback.DetailCallback;
import com.altaro.boss.api.callback.EditScoreCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.ResultCallback;
import com.altaro.boss.api.callback.ReviewDetailCoreListener;
import com.altaro.boss.api.callback.ReviewOperationListener;
import com.altaro.boss.api.callback.ReviewSubmitListener;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here follows one flow: it builds a signed URL with SignedUrlBuilder, queues an
 * ApiRequest on VolleyQueue, parses the body in an AsyncTask, and reports through the given
 * callback from onPostExecute, which AsyncTask runs on the main thread. Each response carries a
 * "verify" object, and its "sign" decides the outcome. "success" goes to the success callback with
 * "desc". "token" first calls AppUtils.handleTokenExpired and then reports failure. Any other
 * value, including a missing one, reports failure with "desc".
 */
public class BossApi {

    private static BossApi instance = null;

    /**
     * 获取评分记录列表
     */
    public ApiRequest getReviewList(final Context context, int shopType, int parentType, int currentPage,
                                    final BatchCallback callback, ErrorListener errorListener) {
        // errorListener is handed to the request unchanged and is never called from this class, so
        // callback only hears about responses that were actually delivered.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.searchShopsByType(context, shopType,
                parentType, currentPage), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                // The result object doubles as a tag. A JSONObject means the body parsed, and a
                // String is an error message ready to show.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            // The whole response is kept rather than only verify, because
                            // onPostExecute also needs the top-level "data" array.
                            JSONObject jsonAll = new JSONObject(response);
                            obj = jsonAll;
                            JSONObject jsonAuth = AppUtils.getJsonObject(jsonAll, "verify");
                            AppUtils.getString(jsonAuth, "sign");
                        } catch (JSONException e) {
                            // A body that is not valid JSON becomes the localized loading-failed
                            // text, which onPostExecute passes to onFailure.
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // A result that is neither a JSONObject nor a String reaches no callback
                        // at all.
                        if (result instanceof JSONObject) {
                            JSONObject jsonAll = (JSONObject) result;
                            JSONObject jsonAuth = AppUtils.getJsonObject(jsonAll, "verify");
                            String signType = AppUtils.getString(jsonAuth, "sign");

                            // Comparing from the literal keeps a missing sign (null) on the
                            // failure branch instead of throwing.
                            if ("success".equals(signType)) {
                                try {
                                    JSONArray jsonArray = AppUtils.getJsonArray(jsonAll, "data");
                                    ArrayList<DisplaySettings> reviews = new ArrayList<>();
                                    // A missing or empty data array still reaches onBatchesLoaded,
                                    // as an empty list.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each element of data is cast to JSONObject. This
                                            // cast is not covered by the JSONException catch
                                            // below.
                                            JSONObject json = (JSONObject) jsonArray.get(i);
                                            DisplaySettings review = new DisplaySettings();
                                            // DisplaySettings setters serve as storage for review
                                            // fields: width=id, height=shopId, offsetX=status,
                                            // offsetY=scorer, duration=scroeTime, ratio=score,
                                            // title=content, subtitle=images, icon=appealStatus,
                                            // mode=appealId, textAlign=failReason,
                                            // priority=shoper, color=scorerStr,
                                            // background=shoperStr, border=scorerMobile,
                                            // shadow=shoperMobile, font=shopName. Code that reads
                                            // these objects must use the same mapping, and the
                                            // three parsers in this class must stay in step.
                                            review.setWidth(AppUtils.getInt(json, "id"));
                                            review.setHeight(AppUtils.getInt(json, "shopId"));
                                            review.setOffsetX(AppUtils.getInt(json, "status"));
                                            review.setOffsetY(AppUtils.getInt(json, "scorer"));
                                            // The key is read verbatim as "scroeTime", so changing
                                            // its spelling changes which value is read.
                                            review.setDuration(AppUtils.getLong(json, "scroeTime"));
                                            review.setRatio(AppUtils.getDouble(json, "score"));
                                            review.setTitle(AppUtils.getString(json, "content"));
                                            review.setSubtitle(AppUtils.getString(json, "images"));
                                            review.setIcon(AppUtils.getString(json, "appealStatus"));
                                            review.setMode(AppUtils.getInt(json, "appealId"));
                                            review.setTextAlign(AppUtils.getString(json, "failReason"));
                                            review.setPriority(AppUtils.getInt(json, "shoper"));
                                            review.setColor(AppUtils.getString(json, "scorerStr"));
                                            review.setBackground(AppUtils.getString(json, "shoperStr"));
                                            review.setBorder(AppUtils.getString(json, "scorerMobile"));
                                            review.setShadow(AppUtils.getString(json, "shoperMobile"));
                                            review.setFont(AppUtils.getString(json, "shopName"));
                                            JSONArray imageListObj = AppUtils.getJsonArray(json, "imageList");
                                            // options is set only when imageList has at least one
                                            // entry. Otherwise it keeps whatever a new
                                            // DisplaySettings starts with.
                                            if (imageListObj != null && imageListObj.length() > 0) {
                                                String[] imageUrls = new String[imageListObj.length()];
                                                for (int j = 0; j < imageListObj.length(); j++) {
                                                    // Each imageList entry is cast to String, and the
                                                    // URLs keep the order they have in the response.
                                                    String imgUrl = (String) imageListObj.get(j);
                                                    imageUrls[j] = imgUrl;
                                                }
                                                review.setOptions(imageUrls);
                                            }
                                            reviews.add(review);
                                        }
                                    }
                                    // The message passed with the list is verify.desc, not
                                    // anything from data.
                                    callback.onBatchesLoaded(reviews, AppUtils.getString(jsonAuth, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // handleTokenExpired runs before onFailure, so the failure
                                // callback fires after the token handling has returned.
                                if ("token".equals(signType)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jsonAuth, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * 获取评分记录列表
     */
    public ApiRequest getReviewListPaged(final Context context, int shopType, int parentType, int currentPage,
                                         final BankCallback callback, ErrorListener errorListener) {
        // Same parsing and field mapping as getReviewList. Only the endpoint
        // (SignedUrlBuilder.getShopPage) and the callback type differ, and success is delivered
        // through onBanksLoaded.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getShopPage(context, shopType,
                parentType, currentPage), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject jsonAll = new JSONObject(response);
                            obj = jsonAll;
                            JSONObject jsonAuth = AppUtils.getJsonObject(jsonAll, "verify");
                            AppUtils.getString(jsonAuth, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonAll = (JSONObject) result;
                            JSONObject jsonAuth = AppUtils.getJsonObject(jsonAll, "verify");
                            String signType = AppUtils.getString(jsonAuth, "sign");

                            if ("success".equals(signType)) {
                                try {
                                    // A missing or empty data array still reaches onBanksLoaded,
                                    // as an empty list.
                                    JSONArray jsonArray = AppUtils.getJsonArray(jsonAll, "data");
                                    ArrayList<DisplaySettings> reviews = new ArrayList<>();
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = (JSONObject) jsonArray.get(i);
                                            DisplaySettings review = new DisplaySettings();
                                            review.setWidth(AppUtils.getInt(json, "id"));
                                            review.setHeight(AppUtils.getInt(json, "shopId"));
                                            review.setOffsetX(AppUtils.getInt(json, "status"));
                                            review.setOffsetY(AppUtils.getInt(json, "scorer"));
                                            review.setDuration(AppUtils.getLong(json, "scroeTime"));
                                            review.setRatio(AppUtils.getDouble(json, "score"));
                                            review.setTitle(AppUtils.getString(json, "content"));
                                            review.setSubtitle(AppUtils.getString(json, "images"));
                                            review.setIcon(AppUtils.getString(json, "appealStatus"));
                                            review.setMode(AppUtils.getInt(json, "appealId"));
                                            review.setTextAlign(AppUtils.getString(json, "failReason"));
                                            review.setPriority(AppUtils.getInt(json, "shoper"));
                                            review.setColor(AppUtils.getString(json, "scorerStr"));
                                            review.setBackground(AppUtils.getString(json, "shoperStr"));
                                            review.setBorder(AppUtils.getString(json, "scorerMobile"));
                                            review.setShadow(AppUtils.getString(json, "shoperMobile"));
                                            review.setFont(AppUtils.getString(json, "shopName"));
                                            JSONArray imageListObj = AppUtils.getJsonArray(json, "imageList");
                                            if (imageListObj != null && imageListObj.length() > 0) {
                                                String[] imageUrls = new String[imageListObj.length()];
                                                for (int j = 0; j < imageListObj.length(); j++) {
                                                    String imgUrl = (String) imageListObj.get(j);
                                                    imageUrls[j] = imgUrl;
                                                }
                                                review.setOptions(imageUrls);
                                            }
                                            reviews.add(review);
                                        }
                                    }
                                    // The message passed with the list is verify.desc.
                                    callback.onBanksLoaded(reviews, AppUtils.getString(jsonAuth, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(signType)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jsonAuth, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Sends the request built by SignedUrlBuilder.submitShopAppeal. The callback receives only
     * verify.desc, never any payload.
     */
    public ApiRequest postReviewAction(final Context context, int shopId, int scorer,
                                       String reason, String description,
                                       final ResultCallback callback, ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitShopAppeal(context, shopId,
                scorer, reason, description), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the verify object is passed on, so onPostExecute reads sign and
                            // desc straight from it and drops the rest of the response.
                            obj = AppUtils.getJsonObject(json, "verify");
                            AppUtils.getString((JSONObject) obj, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // A result that is neither a JSONObject nor a String reaches no callback.
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String signType = AppUtils.getString(json, "sign");
                            // A missing sign (null) falls to the failure branch.
                            if ("success".equals(signType)) {
                                callback.onSuccess(AppUtils.getString(json, "desc"));
                            } else {
                                if ("token".equals(signType))
                                    AppUtils.handleTokenExpired(context);
                                callback.onFailure(AppUtils.getString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Arguments are forwarded to SignedUrlBuilder.buildReviewSubmit by position. Most of them are
     * Strings, so swapping two of them still compiles and silently sends the wrong values.
     */
    public ApiRequest submitReviewSimple(final Context context, int shopId, int type, int score,
                                         String reason, String description, String amount,
                                         String scoreLevel, String fee, String pay,
                                         String business, String boss, String coreLevel,
                                         String img, String phone,
                                         final ReviewSubmitListener listener, ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.buildReviewSubmit(context, shopId,
                type, score, reason, description, amount, scoreLevel, fee, pay, business, boss, coreLevel, img, phone), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the verify object is passed on, so sign and desc are read
                            // directly from it.
                            obj = AppUtils.getJsonObject(json, "verify");
                            AppUtils.getString((JSONObject) obj, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // A result that is neither a JSONObject nor a String reaches no listener
                        // call.
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String signType = AppUtils.getString(json, "sign");
                            if ("success".equals(signType)) {
                                listener.onSuccess(AppUtils.getString(json, "desc"));
                            } else {
                                if ("token".equals(signType))
                                    AppUtils.handleTokenExpired(context);
                                listener.onFailure(AppUtils.getString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            listener.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Uses SignedUrlBuilder.getShopDetailA. The callback gets only verify.desc, with no shop data.
     */
    public ApiRequest requestReviewOperation(final Context context, int shopId,
                                             final ReviewOperationListener callback, ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getShopDetailA(context,
                shopId), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the verify object is passed on, so sign and desc are read
                            // directly from it.
                            obj = AppUtils.getJsonObject(json, "verify");
                            AppUtils.getString((JSONObject) obj, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String signType = AppUtils.getString(json, "sign");
                            if ("success".equals(signType)) {
                                callback.onSuccess(AppUtils.getString(json, "desc"));
                            } else {
                                if ("token".equals(signType))
                                    AppUtils.handleTokenExpired(context);
                                callback.onFailure(AppUtils.getString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Uses SignedUrlBuilder.getShopDetailB. The callback gets only verify.desc.
     */
    public ApiRequest requestReviewStatus(final Context context, int shopId,
                                          final EditScoreCallback callback, ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getShopDetailB(context,
                shopId), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the verify object is passed on, so sign and desc are read
                            // directly from it.
                            obj = AppUtils.getJsonObject(json, "verify");
                            AppUtils.getString((JSONObject) obj, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String signType = AppUtils.getString(json, "sign");
                            if ("success".equals(signType)) {
                                callback.onSuccess(AppUtils.getString(json, "desc"));
                            } else {
                                if ("token".equals(signType))
                                    AppUtils.handleTokenExpired(context);
                                callback.onFailure(AppUtils.getString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * 成功时回调服务器返回的 coreId
     */
    public ApiRequest getReviewDetailWithCore(final Context context, int shopId, int score,
                                              int coreId, String adImg, String content,
                                              final ReviewDetailCoreListener callback, ErrorListener errorListener) {
        // Uses SignedUrlBuilder.submitShopScore, passing coreId and the other arguments through as
        // given.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitShopScore(context, shopId,
                score, coreId, adImg, content), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the verify object is passed on, so every later lookup,
                            // including "data", happens inside verify.
                            obj = AppUtils.getJsonObject(json, "verify");
                            AppUtils.getString((JSONObject) obj, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String signType = AppUtils.getString(json, "sign");
                            if ("success".equals(signType)) {
                                // Because result is the verify object, "data" is looked up as
                                // verify.data here, unlike the list parsers, which read data at
                                // the top level.
                                JSONObject jsonData = AppUtils.getJsonObject(json, "data");
                                int core = AppUtils.getInt(jsonData, "coreId");
                                callback.onSuccess(core, AppUtils.getString(json, "desc"));
                            } else {
                                if ("token".equals(signType))
                                    AppUtils.handleTokenExpired(context);
                                callback.onFailure(AppUtils.getString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    public ApiRequest requestReviewCount(final Context context, int shopId,
                                         final DeleteScoreCallback callback, ErrorListener errorListener) {
        // Uses SignedUrlBuilder.getScoreDetailC. The callback gets only verify.desc.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getScoreDetailC(context,
                shopId), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the verify object is passed on, so sign and desc are read
                            // directly from it.
                            obj = AppUtils.getJsonObject(json, "verify");
                            AppUtils.getString((JSONObject) obj, "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            String signType = AppUtils.getString(json, "sign");
                            if ("success".equals(signType)) {
                                callback.onSuccess(AppUtils.getString(json, "desc"));
                            } else {
                                if ("token".equals(signType))
                                    AppUtils.handleTokenExpired(context);
                                callback.onFailure(AppUtils.getString(json, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * 获取单条评分记录（取 data 的第一项）
     */
    public ApiRequest getSingleReview(final Context context, int shopId,
                                      final DetailCallback detailListener, ErrorListener errorListener) {
        // Uses SignedUrlBuilder.getScoreDetailD and keeps the full response, because the record
        // comes from the top-level data array.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getScoreDetailD(context,
                shopId), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject jsonAll = new JSONObject(response);
                            obj = jsonAll;
                            JSONObject jsonAuth = AppUtils.getJsonObject(jsonAll, "verify");
                            AppUtils.getString(jsonAuth, "sign");
                        } catch (JSONException e) {
                            // A body that is not valid JSON becomes the loading-failed text and
                            // goes to detailListener.onFailure.
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jsonAll = (JSONObject) result;
                            JSONObject jsonAuth = AppUtils.getJsonObject(jsonAll, "verify");
                            String signType = AppUtils.getString(jsonAuth, "sign");

                            if ("success".equals(signType)) {
                                try {
                                    // An empty data array makes get(0) throw JSONException, which
                                    // lands in onFailure with the loading-failed text. Any entries
                                    // after the first are ignored.
                                    JSONObject json = (JSONObject) AppUtils.getJsonArray(jsonAll, "data").get(0);
                                    DisplaySettings review = new DisplaySettings();
                                    // Same field mapping as the list parsers, for example width=id
                                    // and ratio=score, so one DisplaySettings reader handles both.
                                    review.setWidth(AppUtils.getInt(json, "id"));
                                    review.setHeight(AppUtils.getInt(json, "shopId"));
                                    review.setOffsetX(AppUtils.getInt(json, "status"));
                                    review.setOffsetY(AppUtils.getInt(json, "scorer"));
                                    review.setDuration(AppUtils.getLong(json, "scroeTime"));
                                    review.setRatio(AppUtils.getDouble(json, "score"));
                                    review.setTitle(AppUtils.getString(json, "content"));
                                    review.setSubtitle(AppUtils.getString(json, "images"));
                                    review.setIcon(AppUtils.getString(json, "appealStatus"));
                                    review.setMode(AppUtils.getInt(json, "appealId"));
                                    review.setTextAlign(AppUtils.getString(json, "failReason"));
                                    review.setPriority(AppUtils.getInt(json, "shoper"));
                                    review.setColor(AppUtils.getString(json, "scorerStr"));
                                    review.setBackground(AppUtils.getString(json, "shoperStr"));
                                    review.setBorder(AppUtils.getString(json, "scorerMobile"));
                                    review.setShadow(AppUtils.getString(json, "shoperMobile"));
                                    review.setFont(AppUtils.getString(json, "shopName"));
                                    JSONArray imageListObj = AppUtils.getJsonArray(json, "imageList");
                                    if (imageListObj != null && imageListObj.length() > 0) {
                                        String[] imageUrls = new String[imageListObj.length()];
                                        for (int j = 0; j < imageListObj.length(); j++) {
                                            String imgUrl = (String) imageListObj.get(j);
                                            imageUrls[j] = imgUrl;
                                        }
                                        // options is set only when imageList has entries.
                                        review.setOptions(imageUrls);
                                    }
                                    // The message passed with the record is verify.desc.
                                    detailListener.onSuccess(review, AppUtils.getString(jsonAuth, "desc"));
                                } catch (JSONException e) {
                                    detailListener.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // handleTokenExpired runs before onFailure, so the failure
                                // callback fires after the token handling has returned.
                                if ("token".equals(signType)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                detailListener.onFailure(AppUtils.getString(jsonAuth, "desc"));
                            }
                        } else if (result instanceof String) {
                            detailListener.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }

}
