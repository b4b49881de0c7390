package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.n;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.CartListCallback;
import com.altaro.boss.api.callback.DeliveryCallback;
import com.altaro.boss.api.callback.EmployeeCallback;
import com.altaro.boss.api.callback.FeeCallback;
import com.altaro.boss.api.callback.ReportCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.ActivityItem2;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.utils.AsyncTaskUtils;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds a signed URL, queues one request and turns the reply into typed callback
 * results. The reply is parsed off the main thread, and the result is handled in onPostExecute,
 * which AsyncTask runs on the main thread. So every callback method is invoked on the main thread.
 */
public class BossApi {
    private static BossApi instance = null;

    /**
     * Loads one page of records for a stage; stageId, page and times only go into the URL. The
     * callback is only reached once a response body has arrived; errorListener is handed to the
     * request itself and never called from here.
     */
    public ApiRequest getStageRecords(final Context context, int stageId, int page, int times, final EmployeeCallback callback, n.a_2 errorListener) {
        String url = SignedUrlBuilder.getStagePage(context, stageId, page, times);
        ApiRequest request = new ApiRequest<>(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                // Only the JSONObject construction happens in the background; all field extraction
                // below runs in onPostExecute on the main thread. A large list therefore costs
                // main-thread time.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            // A body that is not a JSON object ends here. The result becomes the
                            // localized loading-failed text instead of a JSONObject, and
                            // onPostExecute tells the two apart by type.
                            JSONObject json = new JSONObject(response);
                            obj = json;
                            AppUtils.getString(AppUtils.getJsonObject(json, "verify"), "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // doInBackground only ever returns a JSONObject or a String, so exactly
                        // one of these branches runs. Each path through it calls the callback
                        // once.
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            JSONObject json2 = AppUtils.getJsonObject(json, "verify");
                            String sign = AppUtils.getString(json2, "sign");
                            // The verify.sign field decides the outcome: "success" parses data,
                            // "token" also triggers token handling, and any other value or a
                            // missing sign is a failure carrying verify.desc.
                            if ("success".equals(sign)) {
                                try {
                                    // The payload is the first element of the data array, and its
                                    // list holds the rows. An empty data array makes get(0) throw
                                    // JSONException, which turns into the loading-failed message
                                    // rather than an empty success.
                                    JSONArray jArray = AppUtils.getJsonArray(json, "data");
                                    JSONArray array = AppUtils.getJsonArray((JSONObject) jArray.get(0), "list");
                                    ArrayList<ActivityRecord> records = new ArrayList<>();
                                    // A null or empty list is still a success, and the callback
                                    // gets an empty ArrayList, never null.
                                    if (array != null && array.length() > 0) {
                                        int i = 0;
                                        while (i < array.length()) {
                                            JSONObject jo = (JSONObject) array.get(i);
                                            ActivityRecord record = new ActivityRecord();
                                            record.setId(AppUtils.getInt(jo, "id"));
                                            record.setStageId(AppUtils.getInt(jo, "stageId"));
                                            record.setActivityId(AppUtils.getInt(jo, "activityId"));
                                            record.setStatus(AppUtils.getInt(jo, "status"));
                                            record.setUserId(AppUtils.getInt(jo, "userId"));
                                            record.setBuyMsTime(AppUtils.getString(jo, "buyMsTime"));
                                            record.setWinningNum(AppUtils.getString(jo, "winningNum"));
                                            record.setBuyTime(AppUtils.getLong(jo, "buyTime"));
                                            record.setIsWinning(AppUtils.getInt(jo, "isWinning"));
                                            record.setTimes(AppUtils.getInt(jo, "times"));
                                            record.setIpBuy(AppUtils.getString(jo, "ipBuy"));
                                            record.setIpAddr(AppUtils.getString(jo, "ipAddr"));
                                            record.setName(AppUtils.getString(jo, "name"));
                                            record.setImage(AppUtils.getString(jo, "image"));
                                            record.setMobile(AppUtils.getString(jo, "mobile"));
                                            record.setIp(AppUtils.getString(jo, "ip"));
                                            record.setAddr(AppUtils.getString(jo, "addr"));
                                            record.setDetailAddr(AppUtils.getString(jo, "detailAddr"));
                                            record.setAddress(AppUtils.getString(jo, "address"));
                                            record.setExpressName(AppUtils.getString(jo, "expressName"));
                                            record.setExpressNum(AppUtils.getString(jo, "expressNum"));
                                            record.setSender(AppUtils.getString(jo, "sender"));
                                            // The send time is read from the key sendTimeTime, not
                                            // sendTime; the other getStage methods use the same
                                            // key.
                                            record.setSendTime(AppUtils.getLong(jo, "sendTimeTime"));
                                            record.setRemark(AppUtils.getString(jo, "remark"));
                                            records.add(record);
                                            i++;
                                        }
                                    }
                                    // Even on success, verify.desc is passed along as the message.
                                    callback.onSuccess(records, AppUtils.getString(json2, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // An expired token is handled first, and the failure is still
                                // reported afterwards with the server's desc. The callback
                                // therefore sees onFailure in this case too.
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(json2, "desc"));
                            }
                        } else if (result instanceof String) {
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errorListener);
        // The request is queued before it is returned, so the caller receives one that is already
        // in flight and must not add it again.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Loads the summary for one stage: a capped list of records plus four totals that the callback
     * receives alongside it.
     */
    public ApiRequest getStageRecordSummary(final Context context, int stageId, final FeeCallback callback, n.a_2 errorListener) {
        String url = SignedUrlBuilder.getStageDetailN(context, stageId);
        ApiRequest request = new ApiRequest<>(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            obj = json;
                            AppUtils.getString(AppUtils.getJsonObject(json, "verify"), "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            JSONObject json2 = AppUtils.getJsonObject(json, "verify");
                            String sign = AppUtils.getString(json2, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    JSONObject jo = (JSONObject) AppUtils.getJsonArray(json, "data").get(0);
                                    JSONArray array = AppUtils.getJsonArray(jo, "list");
                                    // These four values come from data[0] itself, not from the
                                    // list entries. They are read before the loop, so a missing
                                    // list does not affect them.
                                    long time = AppUtils.getLong(jo, "time");
                                    long yu = AppUtils.getLong(jo, "yu");
                                    long allTimes = AppUtils.getLong(jo, "allTimes");
                                    int stageNum = AppUtils.getInt(jo, "stageNum");
                                    ArrayList<ActivityRecord> records = new ArrayList<>();
                                    // Worked example: with 80 entries in list, records gets
                                    // entries 0 to 49 and the other 30 are dropped. time, yu,
                                    // allTimes and stageNum are passed on exactly as received, so
                                    // they are not recomputed to match the shortened list.
                                    if (array != null && array.length() > 0) {
                                        int i = 0;
                                        // only the first 50 records are kept
                                        while (i < array.length() && i < 50) {
                                            JSONObject jo2 = (JSONObject) array.get(i);
                                            ActivityRecord record = new ActivityRecord();
                                            record.setId(AppUtils.getInt(jo2, "id"));
                                            record.setStageId(AppUtils.getInt(jo2, "stageId"));
                                            record.setActivityId(AppUtils.getInt(jo2, "activityId"));
                                            record.setStatus(AppUtils.getInt(jo2, "status"));
                                            record.setUserId(AppUtils.getInt(jo2, "userId"));
                                            record.setBuyMsTime(AppUtils.getString(jo2, "buyMsTime"));
                                            record.setWinningNum(AppUtils.getString(jo2, "winningNum"));
                                            record.setBuyTime(AppUtils.getLong(jo2, "buyTime"));
                                            record.setIsWinning(AppUtils.getInt(jo2, "isWinning"));
                                            record.setTimes(AppUtils.getInt(jo2, "times"));
                                            record.setIpBuy(AppUtils.getString(jo2, "ipBuy"));
                                            record.setIpAddr(AppUtils.getString(jo2, "ipAddr"));
                                            record.setName(AppUtils.getString(jo2, "name"));
                                            record.setImage(AppUtils.getString(jo2, "image"));
                                            record.setMobile(AppUtils.getString(jo2, "mobile"));
                                            record.setIp(AppUtils.getString(jo2, "ip"));
                                            record.setAddr(AppUtils.getString(jo2, "addr"));
                                            record.setDetailAddr(AppUtils.getString(jo2, "detailAddr"));
                                            record.setAddress(AppUtils.getString(jo2, "address"));
                                            record.setExpressName(AppUtils.getString(jo2, "expressName"));
                                            record.setExpressNum(AppUtils.getString(jo2, "expressNum"));
                                            record.setSender(AppUtils.getString(jo2, "sender"));
                                            record.setSendTime(AppUtils.getLong(jo2, "sendTimeTime"));
                                            record.setRemark(AppUtils.getString(jo2, "remark"));
                                            records.add(record);
                                            i++;
                                        }
                                    }
                                    // The argument order is records, time, yu, allTimes, stageNum,
                                    // desc, and it has to match FeeCallback.onSuccess.
                                    callback.onSuccess(records, time, yu, allTimes, stageNum, AppUtils.getString(json2, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(json2, "desc"));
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
     * Loads one page of stages filtered by status. Rows are parsed into ActivityRecord2, whose
     * field set differs from ActivityRecord.
     */
    public ApiRequest getStageList(final Context context, int status, int page, int times, final ReportCallback callback, n.a_2 errorListener) {
        String url = SignedUrlBuilder.getStatusPage(context, status, page, times);
        ApiRequest request = new ApiRequest<>(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            obj = json;
                            AppUtils.getString(AppUtils.getJsonObject(json, "verify"), "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            JSONObject json2 = AppUtils.getJsonObject(json, "verify");
                            String sign = AppUtils.getString(json2, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    JSONArray jArray = AppUtils.getJsonArray(json, "data");
                                    JSONArray array = AppUtils.getJsonArray((JSONObject) jArray.get(0), "list");
                                    // Unlike the summary, this list has no cap, so every entry in
                                    // list is converted.
                                    ArrayList<ActivityRecord2> records = new ArrayList<>();
                                    if (array != null && array.length() > 0) {
                                        int i = 0;
                                        while (i < array.length()) {
                                            JSONObject jo = (JSONObject) array.get(i);
                                            ActivityRecord2 record = new ActivityRecord2();
                                            record.setId(AppUtils.getInt(jo, "id"));
                                            record.setActivityId(AppUtils.getInt(jo, "activityId"));
                                            record.setStatus(AppUtils.getInt(jo, "status"));
                                            record.setCreateTime(AppUtils.getLong(jo, "createTime"));
                                            record.setTitle(AppUtils.getString(jo, "title"));
                                            record.setPhoto(AppUtils.getString(jo, "photo"));
                                            record.setFirstImage(AppUtils.getString(jo, "firstImage"));
                                            record.setStageNum(AppUtils.getInt(jo, "stageNum"));
                                            record.setLastNum(AppUtils.getInt(jo, "lastNum"));
                                            record.setNum(AppUtils.getInt(jo, "num"));
                                            record.setIsPut(AppUtils.getInt(jo, "isPut"));
                                            record.setIsSai(AppUtils.getInt(jo, "isSai"));
                                            record.setTimes(AppUtils.getInt(jo, "times"));
                                            record.setUserId(AppUtils.getInt(jo, "userId"));
                                            record.setWinningTime(AppUtils.getLong(jo, "winningTime"));
                                            record.setWinningNum(AppUtils.getString(jo, "winningNum"));
                                            record.setWinName(AppUtils.getString(jo, "winName"));
                                            record.setWinMobile(AppUtils.getString(jo, "winMobile"));
                                            record.setWinAddr(AppUtils.getString(jo, "winAddr"));
                                            record.setWinImage(AppUtils.getString(jo, "winImage"));
                                            record.setWinTimes(AppUtils.getInt(jo, "winTimes"));
                                            records.add(record);
                                            i++;
                                        }
                                    }
                                    // The success path delivers ReportCallback.onSuccess with the
                                    // list and verify.desc; a null or empty list gives an empty
                                    // ArrayList.
                                    callback.onSuccess(records, AppUtils.getString(json2, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(json2, "desc"));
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
     * Loads the detail of one stage. data[0] carries three independent parts: record (a single
     * ActivityRecord), records (a list of ActivityRecord) and stage (an ActivityRecord2).
     */
    public ApiRequest getStageRecordDetail(final Context context, int stageId, final DeliveryCallback callback, n.a_2 errorListener) {
        String url = SignedUrlBuilder.getStageDetailM(context, stageId);
        ApiRequest request = new ApiRequest<>(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            obj = json;
                            AppUtils.getString(AppUtils.getJsonObject(json, "verify"), "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            JSONObject json2 = AppUtils.getJsonObject(json, "verify");
                            String sign = AppUtils.getString(json2, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    // As in the other methods, an empty data array throws here and
                                    // the caller gets the loading-failed message instead of
                                    // partial data.
                                    JSONObject jObject = (JSONObject) AppUtils.getJsonArray(json, "data").get(0);
                                    JSONObject jObject1 = AppUtils.getJsonObject(jObject, "record");
                                    JSONArray jArray = AppUtils.getJsonArray(jObject, "records");
                                    JSONObject jObject2 = AppUtils.getJsonObject(jObject, "stage");
                                    ActivityRecord record;
                                    // When record is null in the payload, the callback receives
                                    // null for it instead of an empty object, so callers must
                                    // check it.
                                    if (jObject1 != null) {
                                        record = new ActivityRecord();
                                        record.setId(AppUtils.getInt(jObject1, "id"));
                                        record.setStageId(AppUtils.getInt(jObject1, "stageId"));
                                        record.setActivityId(AppUtils.getInt(jObject1, "activityId"));
                                        record.setStatus(AppUtils.getInt(jObject1, "status"));
                                        record.setUserId(AppUtils.getInt(jObject1, "userId"));
                                        record.setBuyMsTime(AppUtils.getString(jObject1, "buyMsTime"));
                                        record.setWinningNum(AppUtils.getString(jObject1, "winningNum"));
                                        record.setBuyTime(AppUtils.getLong(jObject1, "buyTime"));
                                        record.setIsWinning(AppUtils.getInt(jObject1, "isWinning"));
                                        record.setTimes(AppUtils.getInt(jObject1, "times"));
                                        record.setIpBuy(AppUtils.getString(jObject1, "ipBuy"));
                                        record.setIpAddr(AppUtils.getString(jObject1, "ipAddr"));
                                        record.setName(AppUtils.getString(jObject1, "name"));
                                        record.setImage(AppUtils.getString(jObject1, "image"));
                                        record.setMobile(AppUtils.getString(jObject1, "mobile"));
                                        record.setIp(AppUtils.getString(jObject1, "ip"));
                                        record.setAddr(AppUtils.getString(jObject1, "addr"));
                                        record.setDetailAddr(AppUtils.getString(jObject1, "detailAddr"));
                                        record.setAddress(AppUtils.getString(jObject1, "address"));
                                        record.setExpressName(AppUtils.getString(jObject1, "expressName"));
                                        record.setExpressNum(AppUtils.getString(jObject1, "expressNum"));
                                        record.setSender(AppUtils.getString(jObject1, "sender"));
                                        record.setSendTime(AppUtils.getLong(jObject1, "sendTimeTime"));
                                        record.setRemark(AppUtils.getString(jObject1, "remark"));
                                    } else {
                                        record = null;
                                    }
                                    // The list is filled independently of record, so a response
                                    // can have a list but no single record, or the reverse.
                                    ArrayList<ActivityRecord> records = new ArrayList<>();
                                    if (jArray != null && jArray.length() > 0) {
                                        int i = 0;
                                        while (i < jArray.length()) {
                                            JSONObject jo = (JSONObject) jArray.get(i);
                                            ActivityRecord record2 = new ActivityRecord();
                                            record2.setId(AppUtils.getInt(jo, "id"));
                                            record2.setStageId(AppUtils.getInt(jo, "stageId"));
                                            record2.setActivityId(AppUtils.getInt(jo, "activityId"));
                                            record2.setStatus(AppUtils.getInt(jo, "status"));
                                            record2.setUserId(AppUtils.getInt(jo, "userId"));
                                            record2.setBuyMsTime(AppUtils.getString(jo, "buyMsTime"));
                                            record2.setWinningNum(AppUtils.getString(jo, "winningNum"));
                                            record2.setBuyTime(AppUtils.getLong(jo, "buyTime"));
                                            record2.setIsWinning(AppUtils.getInt(jo, "isWinning"));
                                            record2.setTimes(AppUtils.getInt(jo, "times"));
                                            record2.setIpBuy(AppUtils.getString(jo, "ipBuy"));
                                            record2.setIpAddr(AppUtils.getString(jo, "ipAddr"));
                                            record2.setName(AppUtils.getString(jo, "name"));
                                            record2.setImage(AppUtils.getString(jo, "image"));
                                            record2.setMobile(AppUtils.getString(jo, "mobile"));
                                            record2.setIp(AppUtils.getString(jo, "ip"));
                                            record2.setAddr(AppUtils.getString(jo, "addr"));
                                            record2.setDetailAddr(AppUtils.getString(jo, "detailAddr"));
                                            record2.setAddress(AppUtils.getString(jo, "address"));
                                            record2.setExpressName(AppUtils.getString(jo, "expressName"));
                                            record2.setExpressNum(AppUtils.getString(jo, "expressNum"));
                                            record2.setSender(AppUtils.getString(jo, "sender"));
                                            record2.setSendTime(AppUtils.getLong(jo, "sendTimeTime"));
                                            record2.setRemark(AppUtils.getString(jo, "remark"));
                                            records.add(record2);
                                            i++;
                                        }
                                    }
                                    ActivityRecord2 activityRecord;
                                    // As with record, a null stage is passed on as null and not
                                    // replaced with a default object.
                                    if (jObject2 != null) {
                                        activityRecord = new ActivityRecord2();
                                        activityRecord.setId(AppUtils.getInt(jObject2, "id"));
                                        activityRecord.setActivityId(AppUtils.getInt(jObject2, "activityId"));
                                        activityRecord.setStatus(AppUtils.getInt(jObject2, "status"));
                                        activityRecord.setCreateTime(AppUtils.getLong(jObject2, "createTime"));
                                        activityRecord.setTitle(AppUtils.getString(jObject2, "title"));
                                        activityRecord.setPhoto(AppUtils.getString(jObject2, "photo"));
                                        activityRecord.setFirstImage(AppUtils.getString(jObject2, "firstImage"));
                                        activityRecord.setStageNum(AppUtils.getInt(jObject2, "stageNum"));
                                        activityRecord.setLastNum(AppUtils.getInt(jObject2, "lastNum"));
                                        activityRecord.setNum(AppUtils.getInt(jObject2, "num"));
                                        activityRecord.setIsPut(AppUtils.getInt(jObject2, "isPut"));
                                        activityRecord.setIsSai(AppUtils.getInt(jObject2, "isSai"));
                                        activityRecord.setTimes(AppUtils.getInt(jObject2, "times"));
                                        activityRecord.setUserId(AppUtils.getInt(jObject2, "userId"));
                                        activityRecord.setWinningTime(AppUtils.getLong(jObject2, "winningTime"));
                                        activityRecord.setWinningNum(AppUtils.getString(jObject2, "winningNum"));
                                        activityRecord.setWinName(AppUtils.getString(jObject2, "winName"));
                                        activityRecord.setWinMobile(AppUtils.getString(jObject2, "winMobile"));
                                        activityRecord.setWinAddr(AppUtils.getString(jObject2, "winAddr"));
                                        activityRecord.setWinImage(AppUtils.getString(jObject2, "winImage"));
                                        activityRecord.setWinTimes(AppUtils.getInt(jObject2, "winTimes"));
                                    } else {
                                        activityRecord = null;
                                    }
                                    // The argument order is records, record, activityRecord, desc,
                                    // and it has to match DeliveryCallback.onSuccess. Both single
                                    // objects may be null on success.
                                    callback.onSuccess(records, record, activityRecord, AppUtils.getString(json2, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(json2, "desc"));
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
     * Loads the activity list in a single request with no paging parameters; rows are parsed into
     * ActivityItem2.
     */
    public ApiRequest getActivityList(final Context context, final CartListCallback callback, n.a_2 errorListener) {
        String url = SignedUrlBuilder.getOptionListF(context);
        ApiRequest request = new ApiRequest<>(url, null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            obj = json;
                            AppUtils.getString(AppUtils.getJsonObject(json, "verify"), "sign");
                        } catch (JSONException e) {
                            obj = context.getString(R.string.toast_loading_failed);
                        }
                        return obj;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            JSONObject json2 = AppUtils.getJsonObject(json, "verify");
                            String sign = AppUtils.getString(json2, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    JSONArray jArray = AppUtils.getJsonArray(json, "data");
                                    JSONArray array = AppUtils.getJsonArray((JSONObject) jArray.get(0), "list");
                                    // Only the ten fields set below are filled; any other key in
                                    // an entry is ignored.
                                    ArrayList<ActivityItem2> items = new ArrayList<>();
                                    if (array != null && array.length() > 0) {
                                        int i = 0;
                                        while (i < array.length()) {
                                            JSONObject json3 = (JSONObject) array.get(i);
                                            ActivityItem2 item = new ActivityItem2();
                                            item.setId(AppUtils.getInt(json3, "id"));
                                            item.setOver(AppUtils.getInt(json3, "over"));
                                            item.setTitle(AppUtils.getString(json3, "title"));
                                            item.setBuyTimes(AppUtils.getInt(json3, "buyTimes"));
                                            item.setAlreadyTimes(AppUtils.getInt(json3, "alreadyTimes"));
                                            item.setFirstImage(AppUtils.getString(json3, "firstImage"));
                                            item.setIsLimit(AppUtils.getInt(json3, "isLimit"));
                                            item.setLimitNum(AppUtils.getInt(json3, "limitNum"));
                                            item.setLastNum(AppUtils.getInt(json3, "lastNum"));
                                            item.setStageNum(AppUtils.getInt(json3, "stageNum"));
                                            items.add(item);
                                            i++;
                                        }
                                    }
                                    // This callback reports success through onItemsLoaded, not
                                    // onSuccess, and receives an empty list when list is null or
                                    // empty.
                                    callback.onItemsLoaded(items, AppUtils.getString(json2, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                if ("token".equals(sign)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                // As in the other methods, a "token" sign first runs the expiry
                                // handling and then still reports the failure with verify.desc.
                                callback.onFailure(AppUtils.getString(json2, "desc"));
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
