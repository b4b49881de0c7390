package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response.ErrorListener;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.BillCallback;
import com.altaro.boss.api.callback.ContractCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.SimpleCallback;
import com.altaro.boss.api.callback.UploadCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Builds API requests, parses their JSON responses on a background task
 * and hands the results to callbacks.
 */
public class BossApi {

    private static BossApi instance;

    /**
     * Posts a form whose extra fields go in params, signed by codeStr and title. Success and
     * failure both report the server's verify.desc text.
     */
    public ApiRequest postForm(final Context context, String codeStr, String title, Map<String, String> params,
                               final SimpleCallback callback, ErrorListener errorListener) {
        // params is handed to the request next to the signed URL. The other methods here put every
        // value into the URL and pass null instead.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitMobileYzm(context, codeStr, title), params,
                null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                // The response is parsed off the main thread. onPostExecute then runs on the main
                // thread, so every callback below fires there.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // doInBackground returns either the parsed JSONObject or a String error
                        // message. onPostExecute tells the two apart by type, so neither return
                        // may change type.
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            return obj;
                        } catch (JSONException e) {
                            // Malformed JSON is never thrown to the caller. It becomes the
                            // loading-failed message and reaches callback.onFailure.
                            return context.getString(R.string.toast_loading_failed);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // verify is read again from the parsed object here rather than passed
                        // across threads. The background step hands over only one result object.
                        if (result instanceof JSONObject) {
                            JSONObject obj = (JSONObject) result;
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            // Only the exact sign "success" counts as success. Any other value, or
                            // a missing sign, takes the failure path.
                            if ("success".equals(sign)) {
                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                            } else {
                                // A "token" sign logs the user out before onFailure runs. Callback
                                // code therefore already sees the logged-out state.
                                if ("token".equals(sign)) {
                                    AppUtils.logout(context);
                                }
                                callback.onFailure(AppUtils.getString(verify, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        // The request is queued before it is returned, so the returned object is already in
        // flight. The callback may fire at any point after this call.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Submits the identity and card details with the code yzm. All values go into the signed URL,
     * and no body params are sent.
     */
    public ApiRequest postWithParams(final Context context, String codeStr, String codeTitle, String name, String mobile,
                                     String idNumber, String yzm, final UploadCallback callback, ErrorListener errorListener) {
        // Only the verify block is read from this response. Success yields verify.desc and nothing
        // else.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitBankCardInfo(context, codeStr, codeTitle, name, mobile, idNumber, yzm),
                null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            return obj;
                        } catch (JSONException e) {
                            return context.getString(R.string.toast_loading_failed);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject obj = (JSONObject) result;
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            if ("success".equals(sign)) {
                                callback.onSuccess(AppUtils.getString(verify, "desc"));
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.logout(context);
                                }
                                callback.onFailure(AppUtils.getString(verify, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        // The anonymous task keeps a reference to context until the response is handled, because
        // logout and the error string both need it.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Loads one page of items and an optional ad for activityId. The page is selected by
     * firstResult and maxResult.
     */
    public ApiRequest loadAdAndList(final Context context, String activityId, String page, int firstResult, int maxResult, final ContractCallback callback, ErrorListener errorListener) {
        // firstResult and maxResult are passed as given to the URL builder. Paging arithmetic is
        // left to the caller.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getCodePage(context, activityId, page, firstResult, maxResult),
                null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            return obj;
                        } catch (JSONException e) {
                            return context.getString(R.string.toast_loading_failed);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject obj = (JSONObject) result;
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    // The payload is read only from the first element of "data".
                                    // An empty "data" array makes get(0) throw JSONException,
                                    // which ends in onFailure with the loading-failed message.
                                    JSONArray jsonArray = AppUtils.getJsonArray(obj, "data");
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                    JSONObject adObj = AppUtils.getJsonObject(jsonObject, "ad");
                                    JSONArray listArray = AppUtils.getJsonArray(jsonObject, "list");

                                    // adInfo stays null when the response has no "ad" object.
                                    // onContractLoaded must accept a null ad.
                                    AdInfo adInfo = null;
                                    if (adObj != null) {
                                        adInfo = new AdInfo();
                                        adInfo.setId(AppUtils.getInt(adObj, "id"));
                                        adInfo.setAdName(AppUtils.getString(adObj, "adName"));
                                        adInfo.setAdUrl(AppUtils.getString(adObj, "adUrl"));
                                        adInfo.setAdImage(AppUtils.getString(adObj, "adImage"));
                                        adInfo.setPositionId(AppUtils.getInt(adObj, "positionId"));
                                        adInfo.setPosition(AppUtils.getString(adObj, "position"));
                                        adInfo.setSortnum(AppUtils.getInt(adObj, "sortnum"));
                                        adInfo.setStatus(AppUtils.getInt(adObj, "status"));
                                    }

                                    // items is never null. A missing or empty "list" gives an
                                    // empty list, so the caller can tell no items from a failed
                                    // load.
                                    ArrayList<ItemInfo> items = new ArrayList<>();
                                    if (listArray != null && listArray.length() > 0) {
                                        // One ItemInfo is built per element of "list", in server
                                        // order. For example, a list of 3 objects yields 3 items
                                        // at indices 0 to 2.
                                        for (int i = 0; i < listArray.length(); i++) {
                                            JSONObject itemObj = (JSONObject) listArray.get(i);
                                            ItemInfo item = new ItemInfo();
                                            // The ItemInfo setter names differ from the JSON keys
                                            // they receive. This exact key-to-setter mapping is
                                            // repeated in loadActivityDetail, so change both
                                            // together.
                                            item.setType(AppUtils.getInt(itemObj, "id"));
                                            item.setSortOrder(AppUtils.getInt(itemObj, "creator"));
                                            item.setLevel(AppUtils.getInt(itemObj, "status"));
                                            item.setTimestamp(AppUtils.getLong(itemObj, "createTime"));
                                            item.setUpdateTime(AppUtils.getLong(itemObj, "mobifyTime"));
                                            item.setFlags(AppUtils.getInt(itemObj, "modifier"));
                                            item.setIndex(AppUtils.getInt(itemObj, "limitNum"));
                                            item.setAuthor(AppUtils.getString(itemObj, "title"));
                                            item.setTitle(AppUtils.getString(itemObj, "photo"));
                                            item.setRemark(AppUtils.getString(itemObj, "firstImage"));
                                            item.setSummary(AppUtils.getString(itemObj, "subTitle"));
                                            item.setCount(AppUtils.getInt(itemObj, "code"));
                                            item.setUrl(AppUtils.getString(itemObj, "codeStr"));
                                            item.setImageUrl(AppUtils.getString(itemObj, "creatorStr"));
                                            item.setWidth(AppUtils.getInt(itemObj, "totalNum"));
                                            item.setHeight(AppUtils.getInt(itemObj, "stageNum"));
                                            item.setColor(AppUtils.getInt(itemObj, "isLimit"));
                                            item.setState(AppUtils.getInt(itemObj, "lastNum"));
                                            item.setSize(AppUtils.getInt(itemObj, "num"));
                                            item.setLabel(AppUtils.getString(itemObj, "percent"));
                                            JSONArray photoArray = AppUtils.getJsonArray(itemObj, "photoList");
                                            // Tags are set only when "photoList" has at least one
                                            // entry. Otherwise the item keeps whatever tags
                                            // ItemInfo starts with.
                                            if (photoArray != null && photoArray.length() > 0) {
                                                // The array is sized to the JSON array, so each
                                                // photo entry lands at the same index. For example,
                                                // 4 photos fill tags[0] to tags[3].
                                                String[] tags = new String[photoArray.length()];
                                                for(int j = 0; j < photoArray.length(); j++) {
                                                    tags[j] = (String) photoArray.get(j);
                                                }
                                                item.setTags(tags);
                                            }
                                            items.add(item);
                                        }
                                    }
                                    // The success callback also receives verify.desc, the same
                                    // text the failure path passes to onFailure.
                                    callback.onContractLoaded(items, adInfo, AppUtils.getString(verify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.logout(context);
                                }
                                callback.onFailure(AppUtils.getString(verify, "desc"));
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
     * Loads the detail of one activity: its info, its stage list, its purchase records, and three
     * optional single stages. All of these are delivered together through onBillLoaded.
     */
    public ApiRequest loadActivityDetail(final Context context, int activityId, int type,
                                         final BillCallback callback, ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getIdNumPage(context, activityId, type),
                null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            return obj;
                        } catch (JSONException e) {
                            return context.getString(R.string.toast_loading_failed);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject obj = (JSONObject) result;
                            JSONObject verify = AppUtils.getJsonObject(obj, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    // As in loadAdAndList, only the first element of "data" is
                                    // read. An empty "data" array ends in onFailure.
                                    JSONArray jsonArray = AppUtils.getJsonArray(obj, "data");
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                    JSONObject activityObj = AppUtils.getJsonObject(jsonObject, "activityInfo");
                                    JSONArray listArray = AppUtils.getJsonArray(jsonObject, "list");
                                    JSONArray recordsArray = AppUtils.getJsonArray(jsonObject, "recordsList");
                                    // The three single stages are read from "newActivityStage",
                                    // "nowActivityStage" and "topActivityStage". They reach
                                    // onBillLoaded in that order as newRecord, record1 and
                                    // record2.
                                    JSONObject newActivityObj = AppUtils.getJsonObject(jsonObject, "newActivityStage");
                                    JSONObject activityOneObj = AppUtils.getJsonObject(jsonObject, "nowActivityStage");
                                    JSONObject activityTwoObj = AppUtils.getJsonObject(jsonObject, "topActivityStage");

                                    // activity stays null when "activityInfo" is absent. It uses
                                    // the same ItemInfo mapping as the items in loadAdAndList.
                                    ItemInfo activity = null;
                                    if (activityObj != null) {
                                        activity = new ItemInfo();
                                        activity.setType(AppUtils.getInt(activityObj, "id"));
                                        activity.setSortOrder(AppUtils.getInt(activityObj, "creator"));
                                        activity.setLevel(AppUtils.getInt(activityObj, "status"));
                                        activity.setTimestamp(AppUtils.getLong(activityObj, "createTime"));
                                        activity.setUpdateTime(AppUtils.getLong(activityObj, "mobifyTime"));
                                        activity.setFlags(AppUtils.getInt(activityObj, "modifier"));
                                        activity.setIndex(AppUtils.getInt(activityObj, "limitNum"));
                                        activity.setAuthor(AppUtils.getString(activityObj, "title"));
                                        activity.setTitle(AppUtils.getString(activityObj, "photo"));
                                        activity.setRemark(AppUtils.getString(activityObj, "firstImage"));
                                        activity.setSummary(AppUtils.getString(activityObj, "subTitle"));
                                        activity.setCount(AppUtils.getInt(activityObj, "code"));
                                        activity.setUrl(AppUtils.getString(activityObj, "codeStr"));
                                        activity.setImageUrl(AppUtils.getString(activityObj, "creatorStr"));
                                        activity.setWidth(AppUtils.getInt(activityObj, "totalNum"));
                                        activity.setHeight(AppUtils.getInt(activityObj, "stageNum"));
                                        activity.setColor(AppUtils.getInt(activityObj, "isLimit"));
                                        activity.setState(AppUtils.getInt(activityObj, "lastNum"));
                                        activity.setSize(AppUtils.getInt(activityObj, "num"));
                                        activity.setLabel(AppUtils.getString(activityObj, "percent"));
                                        JSONArray photoArray = AppUtils.getJsonArray(activityObj, "photoList");
                                        // Tags are set only for a non-empty "photoList", the same
                                        // rule as for list items.
                                        if (photoArray != null && photoArray.length() > 0) {
                                            String[] tags = new String[photoArray.length()];
                                            for(int i = 0; i < photoArray.length(); i++) {
                                                tags[i] = (String) photoArray.get(i);
                                            }
                                            activity.setTags(tags);
                                        }
                                    }

                                    // Each of the three stage objects is optional, and a missing
                                    // one is passed on as null. All three use one field mapping,
                                    // which matches the "list" entries below.
                                    ActivityRecord2 newRecord = null;
                                    if (newActivityObj != null) {
                                        newRecord = new ActivityRecord2();
                                        newRecord.setId(AppUtils.getInt(newActivityObj, "id"));
                                        newRecord.setActivityId(AppUtils.getInt(newActivityObj, "activityId"));
                                        newRecord.setStatus(AppUtils.getInt(newActivityObj, "status"));
                                        newRecord.setCreateTime(AppUtils.getLong(newActivityObj, "createTime"));
                                        newRecord.setTitle(AppUtils.getString(newActivityObj, "title"));
                                        newRecord.setPhoto(AppUtils.getString(newActivityObj, "photo"));
                                        newRecord.setFirstImage(AppUtils.getString(newActivityObj, "firstImage"));
                                        newRecord.setStageNum(AppUtils.getInt(newActivityObj, "stageNum"));
                                        newRecord.setLastNum(AppUtils.getInt(newActivityObj, "lastNum"));
                                        newRecord.setNum(AppUtils.getInt(newActivityObj, "num"));
                                        newRecord.setIsPut(AppUtils.getInt(newActivityObj, "isPut"));
                                        newRecord.setIsSai(AppUtils.getInt(newActivityObj, "isSai"));
                                        newRecord.setTimes(AppUtils.getInt(newActivityObj, "times"));
                                        newRecord.setUserId(AppUtils.getInt(newActivityObj, "userId"));
                                        newRecord.setWinningTime(AppUtils.getLong(newActivityObj, "winningTime"));
                                        newRecord.setWinningNum(AppUtils.getString(newActivityObj, "winningNum"));
                                        newRecord.setWinName(AppUtils.getString(newActivityObj, "winName"));
                                        newRecord.setWinMobile(AppUtils.getString(newActivityObj, "winMobile"));
                                        newRecord.setWinAddr(AppUtils.getString(newActivityObj, "winAddr"));
                                        newRecord.setWinImage(AppUtils.getString(newActivityObj, "winImage"));
                                        newRecord.setWinTimes(AppUtils.getInt(newActivityObj, "winTimes"));
                                    }

                                    ActivityRecord2 record1 = null;
                                    if (activityOneObj != null) {
                                        record1 = new ActivityRecord2();
                                        record1.setId(AppUtils.getInt(activityOneObj, "id"));
                                        record1.setActivityId(AppUtils.getInt(activityOneObj, "activityId"));
                                        record1.setStatus(AppUtils.getInt(activityOneObj, "status"));
                                        record1.setCreateTime(AppUtils.getLong(activityOneObj, "createTime"));
                                        record1.setTitle(AppUtils.getString(activityOneObj, "title"));
                                        record1.setPhoto(AppUtils.getString(activityOneObj, "photo"));
                                        record1.setFirstImage(AppUtils.getString(activityOneObj, "firstImage"));
                                        record1.setStageNum(AppUtils.getInt(activityOneObj, "stageNum"));
                                        record1.setLastNum(AppUtils.getInt(activityOneObj, "lastNum"));
                                        record1.setNum(AppUtils.getInt(activityOneObj, "num"));
                                        record1.setIsPut(AppUtils.getInt(activityOneObj, "isPut"));
                                        record1.setIsSai(AppUtils.getInt(activityOneObj, "isSai"));
                                        record1.setTimes(AppUtils.getInt(activityOneObj, "times"));
                                        record1.setUserId(AppUtils.getInt(activityOneObj, "userId"));
                                        record1.setWinningTime(AppUtils.getLong(activityOneObj, "winningTime"));
                                        record1.setWinningNum(AppUtils.getString(activityOneObj, "winningNum"));
                                        record1.setWinName(AppUtils.getString(activityOneObj, "winName"));
                                        record1.setWinMobile(AppUtils.getString(activityOneObj, "winMobile"));
                                        record1.setWinAddr(AppUtils.getString(activityOneObj, "winAddr"));
                                        record1.setWinImage(AppUtils.getString(activityOneObj, "winImage"));
                                        record1.setWinTimes(AppUtils.getInt(activityOneObj, "winTimes"));
                                    }

                                    ActivityRecord2 record2 = null;
                                    if (activityTwoObj != null) {
                                        record2 = new ActivityRecord2();
                                        record2.setId(AppUtils.getInt(activityTwoObj, "id"));
                                        record2.setActivityId(AppUtils.getInt(activityTwoObj, "activityId"));
                                        record2.setStatus(AppUtils.getInt(activityTwoObj, "status"));
                                        record2.setCreateTime(AppUtils.getLong(activityTwoObj, "createTime"));
                                        record2.setTitle(AppUtils.getString(activityTwoObj, "title"));
                                        record2.setPhoto(AppUtils.getString(activityTwoObj, "photo"));
                                        record2.setFirstImage(AppUtils.getString(activityTwoObj, "firstImage"));
                                        record2.setStageNum(AppUtils.getInt(activityTwoObj, "stageNum"));
                                        record2.setLastNum(AppUtils.getInt(activityTwoObj, "lastNum"));
                                        record2.setNum(AppUtils.getInt(activityTwoObj, "num"));
                                        record2.setIsPut(AppUtils.getInt(activityTwoObj, "isPut"));
                                        record2.setIsSai(AppUtils.getInt(activityTwoObj, "isSai"));
                                        record2.setTimes(AppUtils.getInt(activityTwoObj, "times"));
                                        record2.setUserId(AppUtils.getInt(activityTwoObj, "userId"));
                                        record2.setWinningTime(AppUtils.getLong(activityTwoObj, "winningTime"));
                                        record2.setWinningNum(AppUtils.getString(activityTwoObj, "winningNum"));
                                        record2.setWinName(AppUtils.getString(activityTwoObj, "winName"));
                                        record2.setWinMobile(AppUtils.getString(activityTwoObj, "winMobile"));
                                        record2.setWinAddr(AppUtils.getString(activityTwoObj, "winAddr"));
                                        record2.setWinImage(AppUtils.getString(activityTwoObj, "winImage"));
                                        record2.setWinTimes(AppUtils.getInt(activityTwoObj, "winTimes"));
                                    }

                                    // The "list" entries are stages, not ItemInfo. A missing or
                                    // empty "list" gives an empty, non-null list.
                                    ArrayList<ActivityRecord2> items = new ArrayList<>();
                                    if (listArray != null && listArray.length() > 0) {
                                        for (int i = 0; i < listArray.length(); i++) {
                                            JSONObject itemObj = (JSONObject) listArray.get(i);
                                            ActivityRecord2 item = new ActivityRecord2();
                                            item.setId(AppUtils.getInt(itemObj, "id"));
                                            item.setActivityId(AppUtils.getInt(itemObj, "activityId"));
                                            item.setStatus(AppUtils.getInt(itemObj, "status"));
                                            item.setCreateTime(AppUtils.getLong(itemObj, "createTime"));
                                            item.setTitle(AppUtils.getString(itemObj, "title"));
                                            item.setPhoto(AppUtils.getString(itemObj, "photo"));
                                            item.setFirstImage(AppUtils.getString(itemObj, "firstImage"));
                                            item.setStageNum(AppUtils.getInt(itemObj, "stageNum"));
                                            item.setLastNum(AppUtils.getInt(itemObj, "lastNum"));
                                            item.setNum(AppUtils.getInt(itemObj, "num"));
                                            item.setIsPut(AppUtils.getInt(itemObj, "isPut"));
                                            item.setIsSai(AppUtils.getInt(itemObj, "isSai"));
                                            item.setTimes(AppUtils.getInt(itemObj, "times"));
                                            item.setUserId(AppUtils.getInt(itemObj, "userId"));
                                            item.setWinningTime(AppUtils.getLong(itemObj, "winningTime"));
                                            item.setWinningNum(AppUtils.getString(itemObj, "winningNum"));
                                            item.setWinName(AppUtils.getString(itemObj, "winName"));
                                            item.setWinMobile(AppUtils.getString(itemObj, "winMobile"));
                                            item.setWinAddr(AppUtils.getString(itemObj, "winAddr"));
                                            item.setWinImage(AppUtils.getString(itemObj, "winImage"));
                                            item.setWinTimes(AppUtils.getInt(itemObj, "winTimes"));
                                            items.add(item);
                                        }
                                    }

                                    // The "recordsList" entries are parsed into ActivityRecord,
                                    // which has a field set different from the stages. A missing
                                    // or empty "recordsList" gives an empty, non-null list.
                                    ArrayList<ActivityRecord> items2 = new ArrayList<>();
                                    if (recordsArray != null && recordsArray.length() > 0) {
                                        for (int i = 0; i < recordsArray.length(); i++) {
                                            JSONObject itemObj = (JSONObject) recordsArray.get(i);
                                            ActivityRecord item = new ActivityRecord();
                                            item.setId(AppUtils.getInt(itemObj, "id"));
                                            item.setStageId(AppUtils.getInt(itemObj, "stageId"));
                                            item.setActivityId(AppUtils.getInt(itemObj, "activityId"));
                                            item.setStatus(AppUtils.getInt(itemObj, "status"));
                                            item.setUserId(AppUtils.getInt(itemObj, "userId"));
                                            item.setBuyMsTime(AppUtils.getString(itemObj, "buyMsTime"));
                                            item.setWinningNum(AppUtils.getString(itemObj, "winningNum"));
                                            item.setBuyTime(AppUtils.getLong(itemObj, "buyTime"));
                                            item.setIsWinning(AppUtils.getInt(itemObj, "isWinning"));
                                            item.setTimes(AppUtils.getInt(itemObj, "times"));
                                            item.setIpBuy(AppUtils.getString(itemObj, "ipBuy"));
                                            item.setIpAddr(AppUtils.getString(itemObj, "ipAddr"));
                                            item.setName(AppUtils.getString(itemObj, "name"));
                                            item.setImage(AppUtils.getString(itemObj, "image"));
                                            item.setMobile(AppUtils.getString(itemObj, "mobile"));
                                            item.setIp(AppUtils.getString(itemObj, "ip"));
                                            item.setAddr(AppUtils.getString(itemObj, "addr"));
                                            item.setDetailAddr(AppUtils.getString(itemObj, "detailAddr"));
                                            item.setAddress(AppUtils.getString(itemObj, "address"));
                                            item.setExpressName(AppUtils.getString(itemObj, "expressName"));
                                            item.setExpressNum(AppUtils.getString(itemObj, "expressNum"));
                                            item.setSender(AppUtils.getString(itemObj, "sender"));
                                            // The send time is read from the key "sendTimeTime",
                                            // as the server payload is expected to name it.
                                            item.setSendTime(AppUtils.getLong(itemObj, "sendTimeTime"));
                                            item.setRemark(AppUtils.getString(itemObj, "remark"));
                                            items2.add(item);
                                        }
                                    }
                                    // The argument order must match BillCallback.onBillLoaded:
                                    // activity, stage list, records list, then the new, now and
                                    // top stages, then verify.desc.
                                    callback.onBillLoaded(activity, items, items2, newRecord, record1, record2, AppUtils.getString(verify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // A "token" sign logs out first, as in the other methods, so
                                // onFailure runs after the session has been cleared.
                                if ("token".equals(sign)) {
                                    AppUtils.logout(context);
                                }
                                callback.onFailure(AppUtils.getString(verify, "desc"));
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
