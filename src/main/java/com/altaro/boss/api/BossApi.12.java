package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AccountInfoCallback;
import com.altaro.boss.api.callback.AccountStatesRequest;
import com.altaro.boss.api.callback.ActionCallback4;
import com.altaro.boss.api.callback.AuthCallback;
import com.altaro.boss.api.callback.DepositCallback;
import com.altaro.boss.api.callback.ItemCallback2;
import com.altaro.boss.api.callback.ListCallback;
import com.altaro.boss.api.callback.PaymentCallback2;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.SimpleResultCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AlipayOrder;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.DepositRecord;
import com.altaro.boss.model.WxPayInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and queues API requests and parses their JSON responses off the main thread.
public class BossApi {

    private static BossApi instance = null;

    /**
     * Fetches the account overview and hands the callback the personal and enterprise verification
     * records, the account record and the apply flag, all read from the first element of "data".
     */
    public ApiRequest getAccountInfo(final Context context, final AccountInfoCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getOptionListW(context), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The JSON is parsed on a background thread, but onPostExecute runs on the main
                // thread, so every callback method is called on the UI thread.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // doInBackground only ever returns a JSONObject or a String, so exactly
                        // one of these two branches runs for each response.
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            // The comparison is exact and case-sensitive. A missing "verify"
                            // object or "sign" value, or any other value, goes to the failure
                            // branch.
                            if ("success".equals(type)) {
                                try {
                                    // Only the first element of "data" is read. An empty array
                                    // makes get(0) throw JSONException, which is reported with the
                                    // generic loading-failed message.
                                    JSONArray jData = AppUtils.getJSONArray(jResult, "data");
                                    JSONObject jAuthPerson = AppUtils.getJSONObject((JSONObject) jData.get(0), "authenPerson");
                                    JSONObject jAuthEnterprise = AppUtils.getJSONObject((JSONObject) jData.get(0), "authenEnterprice");
                                    JSONObject jAccount = AppUtils.getJSONObject((JSONObject) jData.get(0), "account");
                                    // True only when the value is exactly the string "1". Anything
                                    // else, including a missing key, gives false.
                                    boolean isApply = "1".equals(AppUtils.getString((JSONObject) jData.get(0), "isApply"));
                                    // A section missing from the response stays null and is passed
                                    // to the callback as null, so onSuccess must accept null for
                                    // any of the three records.
                                    AuthInfo authPerson = null;
                                    AuthInfo authEnterprise = null;
                                    AccountInfo accountInfo = null;
                                    if (jAuthPerson != null) {
                                        authPerson = new AuthInfo();
                                        authPerson.setId(AppUtils.getInt(jAuthPerson, "id"));
                                        authPerson.setCreateTime(AppUtils.getLong(jAuthPerson, "createTime"));
                                        authPerson.setMobifyTime(AppUtils.getLong(jAuthPerson, "mobifyTime"));
                                        authPerson.setMobifier(AppUtils.getInt(jAuthPerson, "mobifier"));
                                        authPerson.setStatus(AppUtils.getInt(jAuthPerson, "status"));
                                        authPerson.setName(AppUtils.getString(jAuthPerson, "name"));
                                        authPerson.setCardId(AppUtils.getString(jAuthPerson, "cardId"));
                                        authPerson.setPosiImage(AppUtils.getString(jAuthPerson, "posiImage"));
                                        authPerson.setNegaImage(AppUtils.getString(jAuthPerson, "negaImage"));
                                        authPerson.setPeoImage(AppUtils.getString(jAuthPerson, "peoImage"));
                                        authPerson.setFaceImage(AppUtils.getString(jAuthPerson, "faceImage"));
                                        authPerson.setBackReason(AppUtils.getString(jAuthPerson, "backReason"));
                                        authPerson.setBackTime(AppUtils.getLong(jAuthPerson, "backTime"));
                                        authPerson.setBacker(AppUtils.getInt(jAuthPerson, "backer"));
                                        authPerson.setMobile(AppUtils.getString(jAuthPerson, "mobile"));
                                        authPerson.setBackerStr(AppUtils.getString(jAuthPerson, "backerStr"));
                                        authPerson.setModifyStr(AppUtils.getString(jAuthPerson, "modifyStr"));
                                        authPerson.setCreateStr(AppUtils.getString(jAuthPerson, "createStr"));
                                    }
                                    if (jAuthEnterprise != null) {
                                        authEnterprise = new AuthInfo();
                                        authEnterprise.setId(AppUtils.getInt(jAuthEnterprise, "id"));
                                        authEnterprise.setCreateTime(AppUtils.getLong(jAuthEnterprise, "createTime"));
                                        authEnterprise.setMobifyTime(AppUtils.getLong(jAuthEnterprise, "mobifyTime"));
                                        authEnterprise.setMobifier(AppUtils.getInt(jAuthEnterprise, "mobifier"));
                                        authEnterprise.setStatus(AppUtils.getInt(jAuthEnterprise, "status"));
                                        authEnterprise.setName(AppUtils.getString(jAuthEnterprise, "name"));
                                        authEnterprise.setEnterName(AppUtils.getString(jAuthEnterprise, "enterName"));
                                        authEnterprise.setLicenceImage(AppUtils.getString(jAuthEnterprise, "licenceImage"));
                                        authEnterprise.setBackReason(AppUtils.getString(jAuthEnterprise, "backReason"));
                                        authEnterprise.setBackTime(AppUtils.getLong(jAuthEnterprise, "backTime"));
                                        authEnterprise.setBacker(AppUtils.getInt(jAuthEnterprise, "backer"));
                                        authEnterprise.setMobile(AppUtils.getString(jAuthEnterprise, "mobile"));
                                        authEnterprise.setBackerStr(AppUtils.getString(jAuthEnterprise, "backerStr"));
                                        authEnterprise.setModifyStr(AppUtils.getString(jAuthEnterprise, "modifyStr"));
                                        authEnterprise.setCreateStr(AppUtils.getString(jAuthEnterprise, "createStr"));
                                    }
                                    if (jAccount != null) {
                                        accountInfo = new AccountInfo();
                                        accountInfo.setId(AppUtils.getInt(jAccount, "id"));
                                        accountInfo.setStatus(AppUtils.getInt(jAccount, "status"));
                                        accountInfo.setNeedModifyPaypsw(AppUtils.getInt(jAccount, "needModifyPaypsw"));
                                        accountInfo.setBalance(AppUtils.getDouble(jAccount, "balance"));
                                        accountInfo.setDeposit(AppUtils.getDouble(jAccount, "deposit"));
                                        accountInfo.setWithdrawals(AppUtils.getDouble(jAccount, "withdrawals"));
                                        accountInfo.setGrade(AppUtils.getInt(jAccount, "grade"));
                                        accountInfo.setIsCancelDeposit(AppUtils.getInt(jAccount, "isCancelDeposit"));
                                    }
                                    // The server's "desc" text is passed even on success, so the
                                    // caller can show it as a message.
                                    callback.onSuccess(authPerson, authEnterprise, accountInfo, isApply, AppUtils.getString(jVerify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // An expired-token sign first runs the shared expiry handling.
                                // onFailure is still called afterwards, so the caller always
                                // receives exactly one callback.
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
                            }
                        } else if (result instanceof String) {
                            // This is the localized loading-failed text produced in doInBackground
                            // when the body was not valid JSON.
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        // The request is queued before it is returned, so the caller gets a request that is
        // already in flight. Network-level errors reach errorListener, not callback.
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * Submits identity card data and images. Only the server's "desc" text is reported, on success
     * and on failure.
     */
    public ApiRequest submitAuthInfo(final Context context, String idPositive, String idNegative, String idPeople, String idFace, String idNumber, String idName, final AuthCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitIdCardInfo(context, idPositive, idNegative, idPeople, idFace, idNumber, idName), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            // No "data" is read here, so success depends only on verify.sign being
                            // "success".
                            if ("success".equals(type)) {
                                callback.onSuccess(AppUtils.getString(jVerify, "desc"));
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Same submission fields as submitAuthInfo, but a different signed URL and a
     * SimpleResultCallback. Only "desc" is reported.
     */
    public ApiRequest submitAccountInfo(final Context context, String idPositive, String idNegative, String idPeople, String idFace, String idNumber, String idName, final SimpleResultCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitIdCardInfoAlt(context, idPositive, idNegative, idPeople, idFace, idNumber, idName), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            // The result depends only on verify.sign. No "data" is read.
                            if ("success".equals(type)) {
                                callback.onSuccess(AppUtils.getString(jVerify, "desc"));
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Sends the three text fields through the signed URL builder. Only "desc" is reported back,
     * even though the callback type is a ListCallback.
     */
    public ApiRequest submitFeedback(final Context context, String qq, String nick, String contents, final ListCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitEnterpriseInfo(context, qq, nick, contents), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            // The success path reads no list from "data" and passes only the
                            // "desc" string.
                            if ("success".equals(type)) {
                                callback.onSuccess(AppUtils.getString(jVerify, "desc"));
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Same three fields as submitFeedback, but a different signed URL. Only "desc" is reported.
     */
    public ApiRequest submitSecurityAction(final Context context, String qq, String nick, String contents, final ItemCallback2 callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitEnterpriseInfoAlt(context, qq, nick, contents), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            // The result depends only on verify.sign, and no item is parsed from
                            // "data".
                            if ("success".equals(type)) {
                                callback.onSuccess(AppUtils.getString(jVerify, "desc"));
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Loads the account state records from data[0].listAccountState and delivers them as
     * DepositRecord objects in server order.
     */
    public ApiRequest getAccountStates(final Context context, final AccountStatesRequest callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getOptionListX(context), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            if ("success".equals(type)) {
                                // An empty "data" array makes get(0) throw JSONException, which is
                                // reported with the loading-failed message.
                                try {
                                    JSONArray jData = AppUtils.getJSONArray(jResult, "data");
                                    JSONArray jStates = AppUtils.getJSONArray((JSONObject) jData.get(0), "listAccountState");
                                    ArrayList<DepositRecord> items = new ArrayList<DepositRecord>();
                                    // A missing or empty list still yields an empty ArrayList, so
                                    // onSuccess never receives a null list.
                                    if (null != jStates && jStates.length() > 0) {
                                        for (int i = 0; i < jStates.length(); i++) {
                                            // Each entry must be a JSON object. A JSONException
                                            // from get(i) aborts the whole list, and no partial
                                            // list is delivered.
                                            JSONObject jItem = (JSONObject) jStates.get(i);
                                            DepositRecord item = new DepositRecord();
                                            item.setId(AppUtils.getInt(jItem, "id"));
                                            item.setUserId(AppUtils.getInt(jItem, "userId"));
                                            item.setVoucher(AppUtils.getString(jItem, "voucher"));
                                            // The server key "createTime" is stored through
                                            // setCrateTime.
                                            item.setCrateTime(AppUtils.getLong(jItem, "createTime"));
                                            item.setCreator(AppUtils.getInt(jItem, "creator"));
                                            item.setRemark(AppUtils.getString(jItem, "remark"));
                                            // Amounts are read as double and are not rounded here.
                                            item.setAmount(AppUtils.getDouble(jItem, "amount"));
                                            item.setOpType(AppUtils.getInt(jItem, "opType"));
                                            item.setStatus(AppUtils.getInt(jItem, "status"));
                                            item.setYwid(AppUtils.getString(jItem, "ywid"));
                                            items.add(item);
                                        }
                                    }
                                    callback.onSuccess(items, AppUtils.getString(jVerify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Creates a payment order for the given amount and pay type. payType is dereferenced when the
     * response arrives, so it must not be null.
     */
    public ApiRequest createPayment(final Context context, double amount, String subject, final String payType, final PaymentCallback2 callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitPointExchange(context, amount, subject, payType), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            if ("success".equals(type)) {
                                // The order object is data[0]. Its fields are read according to
                                // the pay type the caller passed, not according to anything in the
                                // response.
                                try {
                                    JSONArray jData = AppUtils.getJSONArray(jResult, "data");
                                    JSONObject jOrder = (JSONObject) jData.get(0);
                                    // payType must equal the enum constant's toString() exactly.
                                    // Any other spelling falls through to the failure branch
                                    // below.
                                    if (payType.equals(ApiConfig.PayType.ALIPAY.toString())) {
                                        AlipayOrder order = new AlipayOrder();
                                        order.setPartner(AppUtils.getString(jOrder, "partner"));
                                        order.setOutTradeNo(AppUtils.getString(jOrder, "out_trade_no"));
                                        order.setBody(AppUtils.getString(jOrder, "body"));
                                        order.setSubject(AppUtils.getString(jOrder, "subject"));
                                        // total_fee and the other Alipay fields are kept as
                                        // strings exactly as returned, including the
                                        // server-computed sign, so they can be handed on
                                        // unchanged.
                                        order.setTotalFee(AppUtils.getString(jOrder, "total_fee"));
                                        order.setNotifyUrl(AppUtils.getString(jOrder, "notify_url"));
                                        order.setSellerId(AppUtils.getString(jOrder, "seller_id"));
                                        order.setSellerEmail(AppUtils.getString(jOrder, "seller_email"));
                                        order.setReturnUrl(AppUtils.getString(jOrder, "return_url"));
                                        order.setShowUrl(AppUtils.getString(jOrder, "show_url"));
                                        order.setInputCharset(AppUtils.getString(jOrder, "_input_charset"));
                                        order.setPaymentType(AppUtils.getString(jOrder, "payment_type"));
                                        order.setService(AppUtils.getString(jOrder, "service"));
                                        order.setSignType(AppUtils.getString(jOrder, "sign_type"));
                                        order.setSign(AppUtils.getString(jOrder, "sign"));
                                        callback.onSuccess(order, AppUtils.getString(jVerify, "desc"));
                                    } else if (payType.equals(ApiConfig.PayType.WXPAY.toString())) {
                                        WxPayInfo order = new WxPayInfo();
                                        order.setAppid(AppUtils.getString(jOrder, "appid"));
                                        order.setPartnerid(AppUtils.getString(jOrder, "partnerid"));
                                        order.setPrepayid(AppUtils.getString(jOrder, "prepayid"));
                                        order.setPackage(AppUtils.getString(jOrder, "package"));
                                        order.setNoncestr(AppUtils.getString(jOrder, "noncestr"));
                                        // The timestamp is stored as a string, not parsed to a
                                        // number.
                                        order.setTimestamp(AppUtils.getString(jOrder, "timestamp"));
                                        order.setSign(AppUtils.getString(jOrder, "sign"));
                                        order.setOutTradeNo(AppUtils.getString(jOrder, "out_trade_no"));
                                        callback.onSuccess(order, AppUtils.getString(jVerify, "desc"));
                                    } else {
                                        // With an unrecognized pay type, even a successful server
                                        // response is reported as a loading failure.
                                        callback.onFailure(context.getString(R.string.toast_loading_failed));
                                    }
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Sends a single order number. Only the server's "desc" text is reported back.
     */
    public ApiRequest submitSingleField(final Context context, String orderNo, final ActionCallback4 callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitOrderNo(context, orderNo), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            // The result depends only on verify.sign. No "data" is read.
                            if ("success".equals(type)) {
                                callback.onSuccess(AppUtils.getString(jVerify, "desc"));
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
     * Asks whether a deposit is in place and reports it as a boolean read from data[0].isDeposit.
     */
    public ApiRequest checkDeposit(final Context context, final DepositCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getOptionListY(context), null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    // A response that is not valid JSON becomes an error message
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result;
                        try {
                            JSONObject jResult = new JSONObject(response);
                            result = jResult;
                            AppUtils.getString(AppUtils.getJSONObject(jResult, "verify"), "sign");
                        } catch (JSONException e) {
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jResult = (JSONObject) result;
                            JSONObject jVerify = AppUtils.getJSONObject(jResult, "verify");
                            String type = AppUtils.getString(jVerify, "sign");
                            if ("success".equals(type)) {
                                try {
                                    JSONArray jData = AppUtils.getJSONArray(jResult, "data");
                                    // An empty "data" array throws JSONException here, so the
                                    // callback gets onFailure rather than a false value.
                                    JSONObject jStates = (JSONObject) jData.get(0);
                                    String isDeposit = AppUtils.getString(jStates, "isDeposit");
                                    // Only the string "1" counts as true. A missing key or any
                                    // other value is reported as false, not as an error.
                                    callback.onSuccess("1".equals(isDeposit), AppUtils.getString(jVerify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(type)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(jVerify, "desc"));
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
}
