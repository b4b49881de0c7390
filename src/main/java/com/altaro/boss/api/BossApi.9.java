package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.n;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.ShopFormCallback;
import com.altaro.boss.api.callback.AppealDetailCallback;
import com.altaro.boss.api.callback.ReferLimitCallback;
import com.altaro.boss.api.callback.ShopCreateCallback;
import com.altaro.boss.api.callback.VerifyCallback;
import com.altaro.boss.api.callback.ReferTimesCallback;
import com.altaro.boss.api.callback.ShopActionCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AppealInfo;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.utils.AsyncTaskUtils;
import com.altaro.boss.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client calls for the shop and appeal endpoints. Every method builds a signed URL with
 * SignedUrlBuilder, queues it on VolleyQueue, parses the reply on a background thread and reports
 * to the given callback on the main thread. Replies carry a "verify" object with "sign" and
 * "desc", and most also carry a "data" array.
 */
public class BossApi {

    private static BossApi instance = null;


    /**
     * Sends the shop name and the result flag through SignedUrlBuilder.updateShopName. On success
     * the callback gets the server's desc when the name is free, and the local name-in-use message
     * otherwise.
     */
    public ApiRequest    checkShopName(final Context           context,
                                       final String            shopName,
                                       final boolean           result,
                                       final ShopCreateCallback callback,
                                       n.a_2  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.updateShopName(context, shopName, result),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing runs in doInBackground, off the main thread, while onPostExecute
                        // runs on the main thread, so callbacks may touch views. The task returns
                        // either the parsed JSONObject or a String error message, and
                        // onPostExecute branches on that type.
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    // A response that is not valid JSON becomes the localized
                                    // loading-failed text instead of an exception, and it reaches
                                    // the callback through the String branch.
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data     = (JSONObject) result;
                                    JSONObject verify   = AppUtils.getJSONObject(data, "verify");
                                    String     sign     = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        try {
                                            // The availability answer sits in the "result" field
                                            // of the first element of the "data" array. An empty
                                            // array makes get(0) throw JSONException, which the
                                            // catch below reports as a generic loading failure.
                                            Integer res = AppUtils.getInt((JSONObject) AppUtils.getJSONArray(data, "data").get(0), "result");
                                            // Only 0 counts as a free name. Every other value
                                            // reports the name as taken with the local message and
                                            // ignores the server's desc.
                                            if (res == 0) {
                                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                                            } else {
                                                callback.onFailure(context.getString(R.string.toast_shop_name_is_use));
                                            }
                                        } catch (JSONException ex) {
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // A "token" sign first runs the expired-token handling and
                                        // then still reports the failure with the server's desc,
                                        // so the callback fires in both cases. Every method in
                                        // this class follows the same order.
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    // A String result is the message set by the catch in
                                    // doInBackground. It is passed on unchanged.
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        // The request is queued before it is returned, so the caller receives one that is already
        // in flight.
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Sends every form field, in this order, through SignedUrlBuilder.updateShopInfo. Success
     * reads only the verify desc; the "data" array is never read.
     */
    public ApiRequest    submitShopForm(final Context           context,
                                        final String            key,
                                        final String            name,
                                        final String            id,
                                        final String            cj,
                                        final String            cd,
                                        final String            area,
                                        final String            addr,
                                        final String            num,
                                        final String            deadline,
                                        final String            scope,
                                        final String            item,
                                        final String            url,
                                        final String            vd,
                                        final String            img,
                                        final String            file,
                                        final String            real,
                                        final String            result,
                                        final String            desc,
                                        final ShopFormCallback  callback,
                                        n.a_2  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.updateShopInfo(
                        context,
                        key,
                        name,
                        id,
                        cj,
                        cd,
                        area,
                        addr,
                        num,
                        deadline,
                        scope,
                        item,
                        url,
                        vd,
                        img,
                        file,
                        real,
                        result,
                        desc),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data     = (JSONObject) result;
                                    JSONObject verify   = AppUtils.getJSONObject(data, "verify");
                                    String     sign     = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Like submitShopForm, but the shop is given by the numeric id and type, and val is sent as
     * well. The arguments reach SignedUrlBuilder.updateShopInfoWithId in the order listed.
     */
    public ApiRequest    submitShopAction(final Context           context,
                                        final int               id,
                                        final int               type,
                                        final String            key,
                                        final String            name,
                                        final String            cj,
                                        final String            cd,
                                        final String            area,
                                        final String            addr,
                                        final String            num,
                                        final String            deadline,
                                        final String            scope,
                                        final String            item,
                                        final String            url,
                                        final String            vd,
                                        final String            img,
                                        final String            file,
                                        final String            real,
                                        final String            result,
                                        final String            desc,
                                        final String            val,
                                        final ShopActionCallback callback,
                                        n.a_2  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.updateShopInfoWithId(
                        context,
                        id,
                        type,
                        key,
                        name,
                        cj,
                        cd,
                        area,
                        addr,
                        num,
                        deadline,
                        scope,
                        item,
                        url,
                        vd,
                        img,
                        file,
                        real,
                        result,
                        desc,
                        val),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data     = (JSONObject) result;
                                    JSONObject verify   = AppUtils.getJSONObject(data, "verify");
                                    String     sign     = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        callback.onSuccess(AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Loads one shop record into a CompanyInfo with its nested AccountInfo and delivers it through
     * the EmailCallback.
     */
    public ApiRequest    loadShopDetail(final Context         context,
                                        final EmailCallback   callback,
                                        n.a_2 listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.getOptionListS(context),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(data, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        try {
                                            // The shop record is the "shopInfo" object inside the
                                            // first element of "data". An empty "data" array
                                            // throws JSONException from get(0), which is reported
                                            // as a loading failure.
                                            JSONObject item = AppUtils.getJSONObject((JSONObject) AppUtils.getJSONArray(data, "data").get(0), "shopInfo");
                                            CompanyInfo cof = new CompanyInfo();
                                            cof.setScore(AppUtils.getInt(item, "id"));
                                            cof.setWidth(AppUtils.getInt(item, "userId"));
                                            cof.setHeight(AppUtils.getInt(item, "status"));
                                            cof.setDepth(AppUtils.getInt(item, "checkStatus"));
                                            cof.setStartTime(AppUtils.getLong(item, "createTime"));
                                            cof.setEndTime(AppUtils.getLong(item, "mobifyTime"));
                                            cof.setUpdateTime(AppUtils.getLong(item, "backTime"));
                                            cof.setSequence(AppUtils.getInt(item, "mobifier"));
                                            cof.setAlias(AppUtils.getString(item, "keywords"));
                                            cof.setTitle(AppUtils.getString(item, "description"));
                                            cof.setWeight(AppUtils.getInt(item, "appealTimes"));
                                            cof.setQuantity(AppUtils.getInt(item, "readTimes"));
                                            cof.setAmount(AppUtils.getInt(item, "scorePersons"));
                                            cof.setDescription(AppUtils.getString(item, "score"));
                                            cof.setSummary(AppUtils.getString(item, "backReason"));
                                            cof.setDetail(AppUtils.getString(item, "shopName"));
                                            cof.setComment(AppUtils.getString(item, "tag"));
                                            cof.setReason(AppUtils.getString(item, "shopDetail"));
                                            cof.setCode(AppUtils.getString(item, "shopMainImage"));
                                            cof.setMessage(AppUtils.getString(item, "licenceImage"));
                                            cof.setHeadline(AppUtils.getString(item, "shopImage"));
                                            cof.setSubtitle(AppUtils.getString(item, "goodsImage"));
                                            cof.setLabel(AppUtils.getString(item, "shopTel"));
                                            cof.setCaption(AppUtils.getString(item, "shoper"));
                                            cof.setHint(AppUtils.getString(item, "xzqhDm"));
                                            cof.setPlaceholder(AppUtils.getString(item, "shopAddr"));
                                            cof.setContactName(AppUtils.getString(item, "shopDetailAddr"));
                                            // A missing lng, and lat on the next line, becomes an
                                            // empty string rather than null. The other string
                                            // fields are stored exactly as AppUtils returns them.
                                            cof.setContactPhone(AppUtils.getString(item, "lng") == null ? "" : AppUtils.getString(item, "lng"));
                                            cof.setContactEmail(AppUtils.getString(item, "lat") == null ? "" : AppUtils.getString(item, "lat"));
                                            cof.setCompanyAddress(AppUtils.getString(item, "shopNameBak"));
                                            cof.setBankName(AppUtils.getString(item, "tagBak"));
                                            cof.setBankAccount(AppUtils.getString(item, "shopDetailBak"));
                                            cof.setTaxNo(AppUtils.getString(item, "shopMainImageBak"));
                                            cof.setLicenseNo(AppUtils.getString(item, "licenceImageBak"));
                                            cof.setLegalPerson(AppUtils.getString(item, "shopImageBak"));
                                            cof.setRegisterAddress(AppUtils.getString(item, "goodsImageBak"));
                                            cof.setWebsite(AppUtils.getString(item, "shopTelBak"));
                                            cof.setFax(AppUtils.getString(item, "shoperBak"));
                                            cof.setPostcode(AppUtils.getString(item, "xzqhDmBak"));
                                            cof.setProvince(AppUtils.getString(item, "shopAddrBak"));
                                            cof.setCity(AppUtils.getString(item, "shopDetailAddrBak"));
                                            // The backup coordinates follow the same null-to-empty
                                            // rule.
                                            cof.setDistrict(AppUtils.getString(item, "lngBak") == null ? "" : AppUtils.getString(item, "lngBak"));
                                            cof.setStreet(AppUtils.getString(item, "latBak") == null ? "" : AppUtils.getString(item, "latBak"));
                                            cof.setToken(AppUtils.getString(item, "shopMainLink"));
                                            cof.setNonce(AppUtils.getString(item, "shopImageLink"));
                                            cof.setSecret(AppUtils.getString(item, "goodsLink"));
                                            cof.setCompanyName(AppUtils.getString(item, "tagCode"));

                                            cof.setCreateTime(AppUtils.getLong(item, "sortTime"));
                                            cof.setPriority(AppUtils.getInt(item, "collectTimes"));
                                            cof.setBanner(AppUtils.getString(item, "disKm"));
                                            cof.setLogo(AppUtils.getString(item, "userName"));
                                            cof.setCover(AppUtils.getString(item, "userMobile"));
                                            cof.setPoster(AppUtils.getString(item, "isCollect"));

                                            JSONArray images = AppUtils.getJSONArray(item, "imageList");
                                            // Each list is set only when present and non-empty;
                                            // otherwise its setter is not called and CompanyInfo
                                            // keeps its initial value. Every element is cast to
                                            // String, so these lists are expected to hold strings.
                                            if (images != null && images.length() > 0) {
                                                String[] imgs = new String[images.length()];
                                                for (int i = 0; i < images.length(); i++)
                                                    imgs[i] = (String) images.get(i);
                                                cof.setPhotos(imgs);
                                            }
                                            images = AppUtils.getJSONArray(item, "imageListBak");
                                            if (images != null && images.length() > 0) {
                                                String[] imgs = new String[images.length()];
                                                for (int i = 0; i < images.length(); i++)
                                                    imgs[i] = (String) images.get(i);
                                                cof.setVideos(imgs);
                                            }
                                            images = AppUtils.getJSONArray(item, "goodsImageList");
                                            if (images != null && images.length() > 0) {
                                                String[] imgs = new String[images.length()];
                                                for (int i = 0; i < images.length(); i++)
                                                    imgs[i] = (String) images.get(i);
                                                cof.setTags(imgs);
                                            }
                                            cof.setNotes(AppUtils.getString(item, "firstImage"));
                                            images = AppUtils.getJSONArray(item, "scoreList");
                                            if (images != null && images.length() > 0) {
                                                String[] imgs = new String[images.length()];
                                                for (int i = 0; i < images.length(); i++)
                                                    imgs[i] = (String) images.get(i);
                                                cof.setAttachments(imgs);
                                            }
                                            cof.setRemark(AppUtils.getString(item, "scoreNum"));
                                            // Only the exact string "1" yields true; "0", any
                                            // other text or a missing field gives false.
                                            // isEnterPrice on the next line works the same way.
                                            cof.setVerified("1".equals(AppUtils.getString(item, "isPerson")));
                                            cof.setEnabled("1".equals(AppUtils.getString(item, "isEnterPrice")));

                                            // The nested "account" object is copied into a
                                            // separate AccountInfo, which becomes the owner of the
                                            // CompanyInfo.
                                            JSONObject obj = AppUtils.getJSONObject(item, "account");
                                            AccountInfo acc = new AccountInfo();
                                            acc.setId(AppUtils.getInt(obj, "id"));
                                            acc.setStatus(AppUtils.getInt(obj, "status"));
                                            acc.setNeedModifyPaypsw(AppUtils.getInt(obj, "needModifyPaypsw"));
                                            acc.setBalance(AppUtils.getDouble(obj, "balance"));
                                            acc.setDeposit(AppUtils.getDouble(obj, "deposit"));
                                            acc.setWithdrawals(AppUtils.getDouble(obj, "withdrawals"));
                                            acc.setGrade(AppUtils.getInt(obj, "grade"));
                                            cof.setOwner(acc);

                                            // Only an isVipShop value of 1 sets the deleted flag
                                            // to true.
                                            Integer status = AppUtils.getInt(item, "isVipShop");
                                            cof.setDeleted(status == 1);
                                            // The finished CompanyInfo is delivered through
                                            // onEmailSent together with the server's desc.
                                            callback.onEmailSent(cof, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException ex) {
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Reads the reference counts and limits. The callback gets refTimes, refLimit, comLimit and
     * the sum of comLimit and vipLimit.
     */
    public ApiRequest    loadReferLimit(final Context             context,
                                        final ReferLimitCallback  callback,
                                        n.a_2  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.getOptionListT(context),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data     = (JSONObject) result;
                                    JSONObject verify   = AppUtils.getJSONObject(data, "verify");
                                    String     sign     = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        // These counts come from the "verify" object itself, not
                                        // from the "data" array. There is no get(0) here, so this
                                        // branch has no JSONException to catch.
                                        int rt    = AppUtils.getInt(verify, "refTimes");
                                        int rl    = AppUtils.getInt(verify, "refLimit");
                                        // These two limits arrive as strings and go through
                                        // parseInt, while refTimes and refLimit above are read as
                                        // numbers.
                                        int cl	  = AppUtils.parseInt(AppUtils.getString(verify, "comLimit"));
                                        int vl	  = AppUtils.parseInt(AppUtils.getString(verify, "vipLimit"));
                                        // all is the sum of both limits; for example, comLimit "3"
                                        // and vipLimit "2" give 5. The callback receives cl and
                                        // this sum, never vl on its own.
                                        int all   = cl + vl;
                                        callback.onSuccess(rt, rl, cl, all, AppUtils.getString(verify, "desc"));
                                    } else {
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Requests the record selected by key through getShopDetailById and passes its refTimes and
     * refLimit to the callback.
     */
    public ApiRequest    loadReferTimes(final Context           context, 
                                        final int              key,
                                        final ReferTimesCallback  callback,
                                        n.a_2  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.getShopDetailById(context, key),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data     = (JSONObject) result;
                                    JSONObject verify   = AppUtils.getJSONObject(data, "verify");
                                    String     sign     = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        try {
                                            // This endpoint puts refTimes and refLimit in the
                                            // first element of "data", unlike loadReferLimit. An
                                            // empty array ends in the catch below.
                                            data = (JSONObject) AppUtils.getJSONArray(data, "data").get(0);
                                            int rt = AppUtils.getInt(data, "refTimes");
                                            int rl = AppUtils.getInt(data, "refLimit");
                                            callback.onSuccess(rt, rl, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException ex) {
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Sends the shop id and the requested status through setShopOpType. Only the verify outcome
     * matters; no record is returned to the callback.
     */
    public ApiRequest    verifyShopStatus(final Context        context,
                                          final int            shopId,
                                          final int            status,
                                          final VerifyCallback callback,
                                          n.a_2 listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.setShopOpType(context, shopId, status),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    // Unlike the other methods, this task hands back only the
                                    // "verify" object. onPostExecute therefore reads sign and desc
                                    // straight from result and has no "data" array to look at.
                                    JSONObject data   = AppUtils.getJSONObject(new JSONObject(response), "verify");
                                    String     sign   = AppUtils.getString(data, "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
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
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Loads one appeal by id and maps the first "data" element into an AppealInfo.
     */
    public ApiRequest    loadAppealDetail(final Context                context,
                                          final int                    appealId,
                                          final AppealDetailCallback   callback,
                                          n.a_2     listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.getScoreDetailE(context, appealId),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... args) {
                                try {
                                    JSONObject data   = new JSONObject(response);
                                    String     sign   = AppUtils.getString(AppUtils.getJSONObject(data, "verify"), "sign");
                                    boolean    exitst = "success".equals(sign);
                                    return data;
                                } catch (JSONException ex) {
                                    return context.getString(R.string.toast_loading_failed);
                                }
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject data   = (JSONObject) result;
                                    JSONObject verify = AppUtils.getJSONObject(data, "verify");
                                    String     sign   = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
                                        try {
                                            // The appeal is the first element of "data".
                                            // appealTime and referTime are read as long values,
                                            // while the people involved come as int ids plus
                                            // separate display strings.
                                            data = (JSONObject) AppUtils.getJSONArray(data, "data").get(0);
                                            AppealInfo appeal = new AppealInfo();
                                            appeal.setId(AppUtils.getInt(data, "id"));
                                            appeal.setStatus(AppUtils.getInt(data, "status"));
                                            appeal.setAppealer(AppUtils.getInt(data, "appealer"));
                                            appeal.setAppealerStr(AppUtils.getString(data, "appealerStr"));
                                            appeal.setAppealTime(AppUtils.getLong(data, "appealTime"));
                                            appeal.setThemeId(AppUtils.getInt(data, "themeId"));
                                            appeal.setThemeType(AppUtils.getInt(data, "themeType"));
                                            appeal.setReferResult(AppUtils.getInt(data, "referResult"));
                                            appeal.setAppealReason(AppUtils.getString(data, "appealReason"));
                                            appeal.setReferReason(AppUtils.getString(data, "referReason"));
                                            appeal.setMobileStr(AppUtils.getString(data, "mobileStr"));
                                            appeal.setReferTime(AppUtils.getLong(data, "referTime"));
                                            appeal.setReferee(AppUtils.getInt(data, "referee"));
                                            appeal.setRefereeStr(AppUtils.getString(data, "refereeStr"));
                                            callback.onSuccess(appeal, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException ex) {
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        if ("token".equals(sign)) {
                                            AppUtils.handleTokenExpired(context);
                                        }
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String){
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                },
                listener
        );
        VolleyQueue.addRequest(request, context);
        return request;
    }

}
