package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AccountInfoCallback;
import com.altaro.boss.api.callback.AccountListCallback;
import com.altaro.boss.api.callback.AccountStatesRequest;
import com.altaro.boss.api.callback.ActionCallback2;
import com.altaro.boss.api.callback.ActionCallback3;
import com.altaro.boss.api.callback.ActionCallback4;
import com.altaro.boss.api.callback.ActionCallback;
import com.altaro.boss.api.callback.AppealDetailCallback;
import com.altaro.boss.api.callback.AreaCallback;
import com.altaro.boss.api.callback.AuthCallback;
import com.altaro.boss.api.callback.BankCallback;
import com.altaro.boss.api.callback.BatchCallback;
import com.altaro.boss.api.callback.BillCallback;
import com.altaro.boss.api.callback.CartBuyCallback;
import com.altaro.boss.api.callback.CartListCallback;
import com.altaro.boss.api.callback.ComplainCallback;
import com.altaro.boss.api.callback.ComplaintCallback;
import com.altaro.boss.api.callback.ContractCallback;
import com.altaro.boss.api.callback.DeleteScoreCallback;
import com.altaro.boss.api.callback.DeliveryCallback;
import com.altaro.boss.api.callback.DepositCallback;
import com.altaro.boss.api.callback.DetailCallback;
import com.altaro.boss.api.callback.EditScoreCallback;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.EmployeeCallback;
import com.altaro.boss.api.callback.EngineCallback;
import com.altaro.boss.api.callback.FeeCallback;
import com.altaro.boss.api.callback.ItemCallback2;
import com.altaro.boss.api.callback.ItemCallback;
import com.altaro.boss.api.callback.LabelCallback;
import com.altaro.boss.api.callback.LanguageCallback;
import com.altaro.boss.api.callback.ListCallback;
import com.altaro.boss.api.callback.LogCallback;
import com.altaro.boss.api.callback.MachineCallback;
import com.altaro.boss.api.callback.MeterCallback;
import com.altaro.boss.api.callback.ModuleCallback;
import com.altaro.boss.api.callback.NotifyCallback;
import com.altaro.boss.api.callback.PackageCallback;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.api.callback.ParcelCallback;
import com.altaro.boss.api.callback.PaymentCallback2;
import com.altaro.boss.api.callback.PermissionCallback;
import com.altaro.boss.api.callback.ProfileCallback;
import com.altaro.boss.api.callback.ProjectCallback;
import com.altaro.boss.api.callback.QuickRatingCallback;
import com.altaro.boss.api.callback.QuotaCallback;
import com.altaro.boss.api.callback.ReferLimitCallback;
import com.altaro.boss.api.callback.ReferTimesCallback;
import com.altaro.boss.api.callback.ReferralQuotaCallback;
import com.altaro.boss.api.callback.RefreshCallback;
import com.altaro.boss.api.callback.RemoveCallback;
import com.altaro.boss.api.callback.ReportCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.ResultCallback;
import com.altaro.boss.api.callback.ReviewDetailCoreListener;
import com.altaro.boss.api.callback.ReviewOperationListener;
import com.altaro.boss.api.callback.ReviewSubmitListener;
import com.altaro.boss.api.callback.RoleCallback;
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.api.callback.SalesCallback;
import com.altaro.boss.api.callback.ScheduleCallback;
import com.altaro.boss.api.callback.SettingsCallback;
import com.altaro.boss.api.callback.ShipmentCallback;
import com.altaro.boss.api.callback.ShopActionCallback;
import com.altaro.boss.api.callback.ShopCreateCallback;
import com.altaro.boss.api.callback.ShopFormCallback;
import com.altaro.boss.api.callback.SimpleCallback;
import com.altaro.boss.api.callback.SimpleResultCallback;
import com.altaro.boss.api.callback.StockCallback;
import com.altaro.boss.api.callback.StringCallback;
import com.altaro.boss.api.callback.TaskCallback;
import com.altaro.boss.api.callback.TenantCallback;
import com.altaro.boss.api.callback.TicketCallback;
import com.altaro.boss.api.callback.TimesQuotaCallback;
import com.altaro.boss.api.callback.UploadCallback;
import com.altaro.boss.api.callback.VehicleCallback;
import com.altaro.boss.api.callback.VerifyCallback2;
import com.altaro.boss.api.callback.VerifyCallback;
import com.altaro.boss.api.callback.WarehouseCallback;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.api.callback.WorkerCallback;
import com.altaro.boss.api.callback.ZoneCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ActivityItem2;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.AlipayOrder;
import com.altaro.boss.model.AppealInfo;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.DepositRecord;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.model.LocationInfo;
import com.altaro.boss.model.MobileInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.ShopCluster;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.model.WxPayInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;
import com.android.volley.Response;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for server calls. Each call builds the request URL, enqueues the request and turns
 * the JSON reply into model objects for a callback.
 */
public class BossApi {

    private static BossApi instance = null;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static BossApi getInstance() {
        if (instance == null) {
            instance = new BossApi();
        }
        return instance;
    }

    /**
     * Loads one page of the resume listing. The filter and location arguments are all forwarded to
     * the URL builder, and pageNo and pageSize select the page. Parsed results, or a failure
     * message, arrive through callback. errorListener is handed to the request unchanged.
     */
    public ApiRequest fetchResumeList(final Context context, String id, String workId, double longitude, double latitude, String xzqhDm, String workType, String sortColumn, String personDetail, String creator, String status, int pageNo, int pageSize, final RouteCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.searchPerson(context, id, workId, longitude, latitude, xzqhDm, workType, sortColumn, personDetail, creator, status, pageNo, pageSize);
        // callback covers bodies that arrive, reporting bad JSON and non-success signs through
        // onFailure. errorListener is passed straight to the request.
        ApiRequest request = new ApiRequest<>(url, null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        // onResponse hands the body to an AsyncTask. doInBackground returns either
                        // the parsed JSONObject or a failure message String, and onPostExecute
                        // branches on which type came back. The callback is always invoked from
                        // onPostExecute, on the main thread.
                        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... object) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    AppUtils.getString(AppUtils.getJSONObject(jsonObject, "verify"), "sign");
                                    return jsonObject;
                                } catch (JSONException ex) {
                                }
                                // This is reached only when the body is not valid JSON. The
                                // localized message is returned as a String, so onPostExecute
                                // sends it to callback.onFailure.
                                return context.getString(R.string.toast_loading_failed);
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // The result is either the parsed JSONObject or the failure String
                                // from doInBackground, so exactly one of the two branches runs.
                                if (result instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) result;

                                    JSONObject verify = AppUtils.getJSONObject(jsonObject, "verify");


                                    // The sign is read again here because doInBackground passes on
                                    // only the parsed object, not the fields it looked at.
                                    String  returnStatus= AppUtils.getString(verify, "sign");

                                    // Only the exact sign "success" goes on to build the lists.
                                    // Any other value, including a missing "verify" object, takes
                                    // the failure branch.
                                    if ("success".equals(returnStatus)) {
                                        try {

                                            // Only the first element of the "data" array is read.
                                            // If that array is empty, get(0) throws JSONException,
                                            // which is caught below and reported as the generic
                                            // loading-failed message.
                                            JSONObject dataJsonsObject = (JSONObject) AppUtils.getJSONArray(jsonObject, "data").get(0);

                                            JSONArray listjsonArray = AppUtils.getJSONArray(dataJsonsObject, "list");

                                            AppUtils.getJSONObject(dataJsonsObject, "pager");

                                            JSONArray adJSONArray = AppUtils.getJSONArray(dataJsonsObject, "ad");

                                            JSONArray otherListArray = AppUtils.getJSONArray(dataJsonsObject, "otherList");

                                            JSONArray promotionArray = AppUtils.getJSONArray(dataJsonsObject, "promotionList");


                                            // An ad list is always created, so a missing or empty
                                            // "ad" array yields an empty list rather than null.
                                            ArrayList<AdInfo> ad = new ArrayList<>();
                                            if (adJSONArray != null && adJSONArray.length() > 0) {

                                                for (int i = 0; i < adJSONArray.length(); i++) {

                                                    AdInfo adInfo=new AdInfo();

                                                    JSONObject adInfoObj = (JSONObject) adJSONArray.get(i);

                                                        adInfo.setId(AppUtils.getInt(adInfoObj, "id"));
                                                        adInfo.setAdName(AppUtils.getString(adInfoObj, "adName"));
                                                        adInfo.setAdUrl(AppUtils.getString(adInfoObj, "adUrl"));
                                                        adInfo.setAdImage(AppUtils.getString(adInfoObj, "adImage"));
                                                        adInfo.setPositionId(AppUtils.getInt(adInfoObj, "positionId"));
                                                        adInfo.setPosition(AppUtils.getString(adInfoObj, "position"));
                                                        // The ad sort key is the lowercase "sortnum", and
                                                        // the promotion loop uses the same spelling.
                                                        adInfo.setSortNum(AppUtils.getInt(adInfoObj, "sortnum"));
                                                        adInfo.setStatus(AppUtils.getInt(adInfoObj, "status"));

                                                    ad.add(adInfo);
                                                }

                                            }

                                            ArrayList<ProductInfo> list = new ArrayList<>();
                                            if (listjsonArray != null && listjsonArray.length() > 0) {

                                                for (int i = 0; i < listjsonArray.length(); i++) {

                                                    JSONObject listjSONObject = (JSONObject) listjsonArray.get(i);

                                                    ProductInfo productInfo = new ProductInfo();
                                                    // Screens read these ProductInfo fields, so keep this
                                                    // key-to-setter mapping in step with the otherList
                                                    // loop below.
                                                    productInfo.setId(AppUtils.getInt(listjSONObject, "id"));
                                                    productInfo.setWorkTypes(AppUtils.getString(listjSONObject, "workTypes"));
                                                    productInfo.setWorkTypesName(AppUtils.getString(listjSONObject, "workTypesName"));
                                                    productInfo.setOtherWorks(AppUtils.getString(listjSONObject, "otherWorks"));
                                                    productInfo.setWorkXzqhDms(AppUtils.getString(listjSONObject, "workXzqhDms"));
                                                    productInfo.setWorkXzqhMcs(AppUtils.getString(listjSONObject, "workXzqhMcs"));
                                                    productInfo.setTitle(AppUtils.getString(listjSONObject, "title"));
                                                    productInfo.setPersonDetail(AppUtils.getString(listjSONObject, "personDetail"));
                                                    productInfo.setImages(AppUtils.getString(listjSONObject, "images"));
                                                    productInfo.setContract(AppUtils.getString(listjSONObject, "contract"));
                                                    productInfo.setTel(AppUtils.getString(listjSONObject, "tel"));
                                                    productInfo.setConXzqhDm(AppUtils.getString(listjSONObject, "conXzqhDm"));
                                                    productInfo.setConAddr(AppUtils.getString(listjSONObject, "conAddr"));
                                                    productInfo.setConDetailAddr(AppUtils.getString(listjSONObject, "conDetailAddr"));
                                                    productInfo.setStatus(AppUtils.getInt(listjSONObject, "status"));
                                                    productInfo.setCreatedAt(AppUtils.getLong(listjSONObject, "createTime"));
                                                    productInfo.setUpdatedAt(AppUtils.getLong(listjSONObject, "modifiTime"));
                                                    productInfo.setCreator(AppUtils.getInt(listjSONObject, "creator"));
                                                    productInfo.setModifier(AppUtils.getInt(listjSONObject, "modifier"));
                                                    productInfo.setAppealTimes(AppUtils.getInt(listjSONObject, "appealTimes"));
                                                    productInfo.setCallTimes(AppUtils.getInt(listjSONObject, "callTimes"));
                                                    productInfo.setCollectTimes(AppUtils.getInt(listjSONObject, "collectTimes"));
                                                    productInfo.setReadTimes(AppUtils.getInt(listjSONObject, "readTimes"));
                                                    productInfo.setQualityAvg(AppUtils.getDouble(listjSONObject, "qualityAvg"));
                                                    productInfo.setAttitudeAvg(AppUtils.getDouble(listjSONObject, "attitudeAvg"));
                                                    productInfo.setOntimeAvg(AppUtils.getDouble(listjSONObject, "ontimeAvg"));
                                                    productInfo.setWorkAges(AppUtils.getInt(listjSONObject, "workAges"));
                                                    productInfo.setBackReason(AppUtils.getString(listjSONObject, "backReason"));
                                                    // When "lng" or "lat" is missing, longitude and latitude
                                                    // are stored as "" instead of null. "disKm" on the
                                                    // next lines has no such default.
                                                    productInfo.setLongitude(AppUtils.getString(listjSONObject, "lng") == null ? "" : AppUtils.getString(listjSONObject, "lng"));
                                                    productInfo.setLatitude(AppUtils.getString(listjSONObject, "lat") == null ? "" : AppUtils.getString(listjSONObject, "lat"));
                                                    productInfo.setDisKm(AppUtils.getString(listjSONObject, "disKm"));


                                                    JSONArray listImagesArray = AppUtils.getJSONArray(listjSONObject, "listImage");

                                                    // setListImage is called only for a non-empty
                                                    // "listImage". A missing or empty array leaves the
                                                    // listImage field untouched rather than setting an
                                                    // empty array. Each element is cast to String, so
                                                    // the array must hold strings.
                                                    if (listImagesArray != null && listImagesArray.length() > 0) {

                                                        String[] images=new String[listImagesArray.length()];

                                                        for (int j = 0; j < listImagesArray.length(); j++) {

                                                            images[j]=(String) listImagesArray.get(j);
                                                        }

                                                        productInfo.setListImage(images);

                                                    }


                                                    JSONArray workTypeListArray = AppUtils.getJSONArray(listjSONObject, "workTypeList");

                                                    // "workTypeList" entries become WorkType objects
                                                    // passed to setWorkTypeList. As with the images, a
                                                    // missing or empty array means setWorkTypeList is not
                                                    // called.
                                                    if (workTypeListArray != null && workTypeListArray.length() > 0) {

                                                        WorkType[] workTypeArray=new WorkType[workTypeListArray.length()];

                                                        for (int j = 0; j < workTypeListArray.length(); j++) {

                                                            JSONObject workTypeObj = (JSONObject) workTypeListArray.get(j);

                                                            workTypeArray[j]=new WorkType();

                                                            workTypeArray[j].setCode(AppUtils.getInt(workTypeObj, "code"));

                                                            workTypeArray[j].setValue(AppUtils.getString(workTypeObj, "value"));

                                                            workTypeArray[j].setParentCode(AppUtils.getInt(workTypeObj, "parentCode"));

                                                            workTypeArray[j].setGrouping(AppUtils.getInt(workTypeObj, "grouping"));

                                                        }

                                                        productInfo.setWorkTypeList(workTypeArray);
                                                    }

                                                    JSONArray xzqhListArray = AppUtils.getJSONArray(listjSONObject, "xzqhList");

                                                    // "xzqhList" entries carry "xzqhDm" and "xzqhMc",
                                                    // which become the regionCode and regionName of each
                                                    // Region2 passed to setXzqhList. This is skipped
                                                    // when the array is missing or empty.
                                                    if (xzqhListArray != null && xzqhListArray.length() > 0) {

                                                        Region2[] xzqhList=new Region2[xzqhListArray.length()];

                                                        for (int j = 0; j < xzqhListArray.length(); j++) {

                                                            JSONObject xzqhListObj = (JSONObject) xzqhListArray.get(j);

                                                            xzqhList[j]=new Region2();

                                                            xzqhList[j].setRegionCode(AppUtils.getString(xzqhListObj, "xzqhDm"));

                                                            xzqhList[j].setRegionName(AppUtils.getString(xzqhListObj, "xzqhMc"));

                                                        }

                                                        productInfo.setXzqhList(xzqhList);

                                                    }



                                                    productInfo.setFirstImage(AppUtils.getString(listjSONObject, "firstImage"));

                                                    productInfo.setHeadImage(AppUtils.getString(listjSONObject, "headImage"));

                                                    // Only the exact string "1" counts as true. "0", any
                                                    // other value or a missing key gives false, and the
                                                    // same rule applies to "isEnterPrice".
                                                    productInfo.setPerson("1".equals(AppUtils.getString(listjSONObject,"isPerson")));

                                                    productInfo.setEnterprise("1".equals(AppUtils.getString(listjSONObject,"isEnterPrice")));
                                                    // Account

                                                    JSONObject accountObj= AppUtils.getJSONObject(listjSONObject, "account");

                                                    // An account object is always attached, even when the
                                                    // "account" key is absent. Its fields are whatever
                                                    // AppUtils returns for that object.
                                                    AccountInfo account=new AccountInfo();

                                                    account.setId(AppUtils.getInt(accountObj, "id"));
                                                    account.setStatus(AppUtils.getInt(accountObj, "status"));
                                                    account.setNeedModifyPayPassword(AppUtils.getInt(accountObj, "needModifyPaypsw"));
                                                    account.setBalance(AppUtils.getDouble(accountObj, "balance"));
                                                    account.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
                                                    account.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
                                                    account.setGrade(AppUtils.getInt(accountObj, "grade"));

                                                    productInfo.setAccount(account);


                                                    list.add(productInfo);

                                                }

                                            }



                                            // Entries from "otherList" are built into the same
                                            // ProductInfo type as the main list but collected
                                            // separately. They reach the callback as the third
                                            // argument.
                                            ArrayList<ProductInfo> otherWorksList = new ArrayList<>();

                                            if (otherListArray != null && otherListArray.length() > 0) {

                                                for (int i = 0; i < otherListArray.length(); i++) {

                                                    JSONObject otherListObj = (JSONObject) otherListArray.get(i);

                                                    ProductInfo productInfo = new ProductInfo();
                                                    // Same mapping as the main list, except that
                                                    // "qualityAvg", "attitudeAvg", "ontimeAvg",
                                                    // "isPerson", "isEnterPrice" and "account" are not
                                                    // read here. So qualityAvg, attitudeAvg, ontimeAvg,
                                                    // person, enterprise and account are never set for
                                                    // otherList entries.
                                                    productInfo.setId(AppUtils.getInt(otherListObj, "id"));
                                                    productInfo.setWorkTypes(AppUtils.getString(otherListObj, "workTypes"));
                                                    productInfo.setWorkTypesName(AppUtils.getString(otherListObj, "workTypesName"));
                                                    productInfo.setOtherWorks(AppUtils.getString(otherListObj, "otherWorks"));
                                                    productInfo.setWorkXzqhDms(AppUtils.getString(otherListObj, "workXzqhDms"));
                                                    productInfo.setWorkXzqhMcs(AppUtils.getString(otherListObj, "workXzqhMcs"));
                                                    productInfo.setTitle(AppUtils.getString(otherListObj, "title"));
                                                    productInfo.setPersonDetail(AppUtils.getString(otherListObj, "personDetail"));
                                                    productInfo.setImages(AppUtils.getString(otherListObj, "images"));
                                                    productInfo.setContract(AppUtils.getString(otherListObj, "contract"));
                                                    productInfo.setTel(AppUtils.getString(otherListObj, "tel"));
                                                    productInfo.setConXzqhDm(AppUtils.getString(otherListObj, "conXzqhDm"));
                                                    productInfo.setConAddr(AppUtils.getString(otherListObj, "conAddr"));
                                                    productInfo.setConDetailAddr(AppUtils.getString(otherListObj, "conDetailAddr"));
                                                    productInfo.setStatus(AppUtils.getInt(otherListObj, "status"));
                                                    productInfo.setCreatedAt(AppUtils.getLong(otherListObj, "createTime"));
                                                    productInfo.setUpdatedAt(AppUtils.getLong(otherListObj, "modifiTime"));
                                                    productInfo.setCreator(AppUtils.getInt(otherListObj, "creator"));
                                                    productInfo.setModifier(AppUtils.getInt(otherListObj, "modifier"));
                                                    productInfo.setAppealTimes(AppUtils.getInt(otherListObj, "appealTimes"));
                                                    productInfo.setCallTimes(AppUtils.getInt(otherListObj, "callTimes"));
                                                    productInfo.setCollectTimes(AppUtils.getInt(otherListObj, "collectTimes"));
                                                    productInfo.setReadTimes(AppUtils.getInt(otherListObj, "readTimes"));
                                                    productInfo.setWorkAges(AppUtils.getInt(otherListObj, "workAges"));
                                                    productInfo.setBackReason(AppUtils.getString(otherListObj, "backReason"));
                                                    productInfo.setLongitude(AppUtils.getString(otherListObj, "lng") == null ? "" : AppUtils.getString(otherListObj, "lng"));
                                                    productInfo.setLatitude(AppUtils.getString(otherListObj, "lat") == null ? "" : AppUtils.getString(otherListObj, "lat"));
                                                    productInfo.setDisKm(AppUtils.getString(otherListObj, "disKm"));


                                                    JSONArray listImagesArray = AppUtils.getJSONArray(otherListObj, "listImage");

                                                    if (listImagesArray != null && listImagesArray.length() > 0) {

                                                        String[] images=new String[listImagesArray.length()];

                                                        for (int j = 0; j < listImagesArray.length(); j++) {

                                                            images[j]=(String) listImagesArray.get(j);
                                                        }

                                                        productInfo.setListImage(images);

                                                    }


                                                    JSONArray workTypeListArray = AppUtils.getJSONArray(otherListObj, "workTypeList");

                                                    if (workTypeListArray != null && workTypeListArray.length() > 0) {

                                                        WorkType[] workTypeArray=new WorkType[workTypeListArray.length()];

                                                        for (int j = 0; j < workTypeListArray.length(); j++) {

                                                            JSONObject workTypeObj = (JSONObject) workTypeListArray.get(j);

                                                            workTypeArray[j]=new WorkType();

                                                            workTypeArray[j].setCode(AppUtils.getInt(workTypeObj, "code"));

                                                            workTypeArray[j].setValue(AppUtils.getString(workTypeObj, "value"));

                                                            workTypeArray[j].setParentCode(AppUtils.getInt(workTypeObj, "parentCode"));

                                                            workTypeArray[j].setGrouping(AppUtils.getInt(workTypeObj, "grouping"));

                                                        }

                                                        productInfo.setWorkTypeList(workTypeArray);
                                                    }

                                                    JSONArray xzqhListArray = AppUtils.getJSONArray(otherListObj, "xzqhList");

                                                    if (xzqhListArray != null && xzqhListArray.length() > 0) {

                                                        Region2[] xzqhList=new Region2[xzqhListArray.length()];

                                                        for (int j = 0; j < xzqhListArray.length(); j++) {

                                                            JSONObject xzqhListObj = (JSONObject) xzqhListArray.get(j);

                                                            xzqhList[j]=new Region2();

                                                            xzqhList[j].setRegionCode(AppUtils.getString(xzqhListObj, "xzqhDm"));

                                                            xzqhList[j].setRegionName(AppUtils.getString(xzqhListObj, "xzqhMc"));

                                                        }

                                                        productInfo.setXzqhList(xzqhList);

                                                    }



                                                    productInfo.setFirstImage(AppUtils.getString(otherListObj, "firstImage"));

                                                    productInfo.setHeadImage(AppUtils.getString(otherListObj, "headImage"));

                                                    otherWorksList.add(productInfo);

                                                }

                                            }




                                            // Promotion entries are mapped to UserProfile objects.
                                            // The list is empty when "promotionList" is missing or
                                            // has no elements.
                                            ArrayList<UserProfile> promotion = new ArrayList<>();
                                            if (promotionArray != null && promotionArray.length() > 0) {

                                                for (int i = 0; i < promotionArray.length(); i++) {

                                                    JSONObject promotionJSONObject = (JSONObject) promotionArray.get(i);

                                                    UserProfile userProfile=new UserProfile();

                                                    userProfile.setId(AppUtils.getInt(promotionJSONObject, "id"));
                                                    userProfile.setThemeType(AppUtils.getInt(promotionJSONObject, "themeType"));
                                                    userProfile.setName(AppUtils.getString(promotionJSONObject, "name"));
                                                    userProfile.setUrl(AppUtils.getString(promotionJSONObject, "url"));
                                                    userProfile.setImage(AppUtils.getString(promotionJSONObject, "image"));
                                                    userProfile.setSortNum(AppUtils.getInt(promotionJSONObject, "sortnum"));
                                                    userProfile.setStatus(AppUtils.getInt(promotionJSONObject, "status"));
                                                    userProfile.setCreateTime(AppUtils.getLong(promotionJSONObject, "createTime"));
                                                    userProfile.setModifyTime(AppUtils.getLong(promotionJSONObject, "modifyTime"));
                                                    // Keys are read exactly as written here, including
                                                    // "creater" and "endData". Changing their spelling
                                                    // to match neighbouring keys would read a different
                                                    // key.
                                                    userProfile.setCreator(AppUtils.getInt(promotionJSONObject, "creater"));
                                                    userProfile.setModifier(AppUtils.getInt(promotionJSONObject, "modifier"));
                                                    userProfile.setStartTime(AppUtils.getLong(promotionJSONObject, "startTime"));
                                                    userProfile.setEndTime(AppUtils.getLong(promotionJSONObject, "endTime"));
                                                    userProfile.setRegionCodes(AppUtils.getString(promotionJSONObject, "xzqhDms"));
                                                    userProfile.setAddresses(AppUtils.getString(promotionJSONObject, "addrs"));
                                                    userProfile.setCategory(AppUtils.getString(promotionJSONObject, "category"));
                                                    userProfile.setCategoryCodes(AppUtils.getString(promotionJSONObject, "categoryDms"));
                                                    userProfile.setStartDate(AppUtils.getString(promotionJSONObject, "startDate"));
                                                    userProfile.setEndDate(AppUtils.getString(promotionJSONObject, "endData"));

                                                    promotion.add(userProfile);

                                                }

                                            }

                                            // Arguments go in a fixed order: main list, ads, other
                                            // works, promotions, then the "desc" text. All four
                                            // lists are non-null and are empty when the server
                                            // omitted or emptied the matching array.
                                            callback.onRoutesLoaded(list,ad,otherWorksList, promotion, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException ex) {
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // A "token" sign runs the expired-token handling first,
                                        // and onFailure is still called afterwards with the
                                        // server's "desc". Callers therefore get a failure in both
                                        // cases and need no separate token path.
                                        if ("token".equals(returnStatus)) {
                                            AppUtils.handleTokenExpired(context);
                                        }

                                        // On failure the server's "desc" text is shown as-is, and
                                        // it may be null if the server sent none.
                                        callback.onFailure(AppUtils.getString(verify, "desc"));
                                    }
                                } else if (result instanceof String) {
                                    // This is the String that doInBackground returned for
                                    // unparseable JSON.
                                    callback.onFailure((String) result);
                                }
                            }
                        };
                        // Parsing starts only once the task is executed here. Until then, neither
                        // callback method can fire.
                        AsyncTaskUtils.executeTask(task);
                    }
                },
                errorListener);
        // The request is added to the queue before it is returned, so the handle the caller
        // receives already refers to a queued request.
        VolleyQueue.addRequest(request, context);
        return request;
    }




    
    /**
     * 加载工作列表<BR>
     */
     public ApiRequest fetchWorkList(final Context context, String id, String personId, double longitude, double latitude, String xzqhDm, String workType, String sortColumn, String workDetail,	String creator, String status, String isScore, int pageNumber, int pageSize, final WorkListCallback callback, Response.ErrorListener errorListener) {
    	String url = SignedUrlBuilder.wjgzInfoQuery(context, id, personId, longitude, latitude, xzqhDm, workType, sortColumn, workDetail, creator, status, isScore, pageNumber, pageSize);
        ApiRequest request = new ApiRequest(
                        url,
                        null,
                        null,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        Object result;
                                        try {
                                            // A parsing failure here becomes the loading-failed
                                            // string, and onPostExecute tells the two outcomes
                                            // apart by type.
                                            JSONObject jo = new JSONObject(response);
                                            JSONObject verifyInfo = AppUtils.getJSONObject(jo, "verify");
                                            String sign = AppUtils.getString(verifyInfo, "sign");
                                            result = jo;
                                        } catch (JSONException e) {
                                            result = context.getString(R.string.toast_loading_failed);
                                        }
                                        return result;
                                    }
                                    
                                    // AsyncTask runs this method on the UI thread, so all of the
                                    // field mapping below, and every callback call, happen on that
                                    // thread.
                                    @Override
                                    protected void onPostExecute(Object result) {
                                        if (result instanceof JSONObject) {
                                            JSONObject jo = (JSONObject) result;
                                            JSONObject verifyInfo = AppUtils.getJSONObject(jo, "verify");
                                            final String sign = AppUtils.getString(verifyInfo, "sign");
                                            // Only the exact sign "success" reads the data. Any
                                            // other value, including a missing one, goes to
                                            // onFailure.
                                            if ("success".equals(sign)) {
                                                ArrayList<WorkItem> workItemList = null;
                                                ArrayList<AdInfo> adInfoList = null;
                                                ArrayList<WorkItem> otherWorkItemList = null;
                                                ArrayList<UserProfile> userProfileList = null;
	       										// Any JSONException from here on discards every list
	       										// already built. The callback then gets only onFailure
	       										// and never partial results.
	       										try {
	       											 // Only the first element of "data" is read. An empty
	       											 // array makes get(0) throw JSONException, which the
	       											 // catch below turns into the loading-failed message
	       											 // instead of empty lists.
	       											 JSONObject jobj = (JSONObject) AppUtils.getJSONArray(jo, "data").get(0);
	 	        									 JSONArray ary = AppUtils.getJSONArray(jobj, "list");
	 	        									 AppUtils.getJSONObject(jobj, "pager");
	 	        									 JSONArray ary3 = AppUtils.getJSONArray(jobj, "ad");
	 	        									JSONArray ary1 = AppUtils.getJSONArray(jobj, "otherList");
	 	        									JSONArray ary2 = AppUtils.getJSONArray(jobj, "promotionList");
		 	        									// Each list is created before its array is checked,
		 	        									// so a missing or empty section yields an empty list
		 	        									// rather than null.
		 	        									adInfoList = new ArrayList<AdInfo>();
		 	        									if (null != ary3 && ary3.length() > 0) {	
		 	        										JSONObject jobj2;
		 	        								        for (int i = 0; i < ary3.length(); i++) {
		 	        								        	AdInfo adInfo = new AdInfo();
		 	        								        	jobj2 = (JSONObject) ary3.get(i);
		 	        								        	adInfo.setId(AppUtils.getInt(jobj2, "id"));
		 	        								        	adInfo.setAdName(AppUtils.getString(jobj2, "adName"));
		 	        								        	adInfo.setAdUrl(AppUtils.getString(jobj2, "adUrl"));
		 	        								        	adInfo.setAdImage(AppUtils.getString(jobj2, "adImage"));
		 	        								        	adInfo.setPositionId(AppUtils.getInt(jobj2, "positionId"));
		 	        								        	adInfo.setPosition(AppUtils.getString(jobj2, "position"));
		 	        								        	adInfo.setSortnum(AppUtils.getInt(jobj2, "sortnum"));
		 	        								        	adInfo.setStatus(AppUtils.getInt(jobj2, "status"));
		 	        								        	adInfoList.add(adInfo);
		 	        								        }
		 	        									}
	       											workItemList = new ArrayList<WorkItem>();
	       											if (null != ary && ary.length() > 0) {					
	       												WorkItem workItem = null;
	       												JSONObject jobj1;
	       												 for (int i = 0; i < ary.length(); i++) {
	       													// Each element must be a JSON object, because the
	       													// cast is unchecked. A ClassCastException is not
	       													// caught by the JSONException handler below.
	       													jobj1 = (JSONObject) (ary.get(i));
	       													workItem = new WorkItem();
	       													workItem.setId(AppUtils.getInt(jobj1, "id"));
	       													workItem.setWorkTypes(AppUtils.getString(jobj1, "workTypes"));
	       													workItem.setWorkTypesName(AppUtils.getString(jobj1, "workTypesName"));
	       													workItem.setOtherWorks(AppUtils.getString(jobj1, "otherWorks"));
	       													workItem.setTitle(AppUtils.getString(jobj1, "title"));
	       													workItem.setWorkDetail(AppUtils.getString(jobj1, "workDetail"));
	       													workItem.setImages( AppUtils.getString(jobj1, "images"));
	       													workItem.setCompanyName( AppUtils.getString(jobj1, "companyName"));
	       													workItem.setCompanyAddr( AppUtils.getString(jobj1, "companyAddr"));
	       													workItem.setCompanyDetailAddr( AppUtils.getString(jobj1, "companyDetailAddr"));
	       													workItem.setCompanyXzqhDm( AppUtils.getString(jobj1, "companyXzqhDm"));
	       													workItem.setContract( AppUtils.getString(jobj1, "contract"));
	       													workItem.setTel( AppUtils.getString(jobj1, "tel"));
	       													workItem.setConXzqhDm( AppUtils.getString(jobj1, "conXzqhDm"));
	       													workItem.setConAddr( AppUtils.getString(jobj1, "conAddr"));
	       													workItem.setConDetailAddr( AppUtils.getString(jobj1, "conDetailAddr"));
	       													workItem.setStatus( AppUtils.getInt(jobj1, "status"));
	       													workItem.setCreateTime( AppUtils.getLong(jobj1, "createTime"));
	       													workItem.setModifiTime( AppUtils.getLong(jobj1, "modifiTime"));
	       													workItem.setCreator( AppUtils.getInt(jobj1, "creator"));
	       													workItem.setModifier( AppUtils.getInt(jobj1, "modifier"));
	       													workItem.setAppealTimes( AppUtils.getInt(jobj1, "appealTimes"));
	       													workItem.setCallTimes( AppUtils.getInt(jobj1, "callTimes"));
	       													workItem.setCollectTimes( AppUtils.getInt(jobj1, "collectTimes"));
	       													workItem.setReadTimes( AppUtils.getInt(jobj1, "readTimes"));
	       													workItem.setXzqhMc( AppUtils.getString(jobj1, "xzqhMc"));
	       													// lng and lat never reach the item as null, because
	       													// a missing value becomes the empty string.
	       													workItem.setLng(AppUtils.getString(jobj1, "lng") == null ? "": AppUtils.getString(jobj1, "lng"));
	       													workItem.setLat(AppUtils.getString(jobj1, "lat") == null ? "": AppUtils.getString(jobj1, "lat"));
	       													workItem.setDisKm( AppUtils.getString(jobj1, "disKm"));
	       													workItem.setBackReason( AppUtils.getString(jobj1, "backReason"));
	       													
	       													 // mobileInfos is set only when the array has
	       													 // entries. Otherwise the item keeps whatever
	       													 // WorkItem holds for it by default.
	       													 JSONArray ary3_1 = AppUtils.getJSONArray(jobj1, "mobileInfos");
 	        														if(null != ary3_1 && ary3_1.length() >0 ){
 	 		        													ArrayList<MobileInfo> list3_1= new ArrayList<MobileInfo>();
 	 		        													 for (int k = 0; k < ary3_1.length(); k++) {
 	 		        														  JSONObject jobj3_1 = (JSONObject) (ary3_1.get(k));
 	 		        														  MobileInfo info3_1 = new MobileInfo();
 	 		        														  info3_1.setId(AppUtils.getInt(jobj3_1, "id"));
 	 		        														  info3_1.setCreator(AppUtils.getInt(jobj3_1, "creator"));
 	 		        														  info3_1.setCreateTime(AppUtils.getLong(jobj3_1, "createTime"));
 	 		        														  info3_1.setThemeType(AppUtils.getInt(jobj3_1, "themeType"));
 	 		        														  info3_1.setThemeId(AppUtils.getInt(jobj3_1, "themeId"));
 	 		        														  info3_1.setStatus(AppUtils.getInt(jobj3_1, "status"));
 	 		        														  info3_1.setPersonId(AppUtils.getInt(jobj3_1, "personId"));
 	 		        														  info3_1.setNickName(AppUtils.getString(jobj3_1, "nickName"));
 	 		        														  info3_1.setUserMobile(AppUtils.getString(jobj3_1, "userMobile"));
 	 		        														  info3_1.setWorkTypeName(AppUtils.getString(jobj3_1, "workTypeName"));
 	 		        														  info3_1.setCreateTimeStr(AppUtils.getString(jobj3_1, "createTimeStr"));
 	 		        														  list3_1.add(info3_1);
 	 		        													 }
 	 		        													workItem.setMobileInfos(list3_1);
 	 		        												 }
 	       													 
 	       													 
 	       													 // personScore is stored in a LocationInfo; the
 	       													 // scorer's name comes here from "userNames".
 	       													 JSONObject personScoreObj = AppUtils.getJSONObject(jobj1, "personScore");
 	  														if(null != personScoreObj && personScoreObj.length() >0 ){   
 	  															LocationInfo personScore = new LocationInfo();
 	  															personScore.setId(AppUtils.getInt(personScoreObj, "id"));
 	  															personScore.setThemeId(AppUtils.getInt(personScoreObj, "themeId"));
 	  															personScore.setThemeType(AppUtils.getInt(personScoreObj, "themeType"));
 	  															personScore.setUserId(AppUtils.getInt(personScoreObj, "userId"));
 	  															personScore.setStatus(AppUtils.getInt(personScoreObj, "status"));
 	  															personScore.setScorer(AppUtils.getInt(personScoreObj, "scorer"));
 	  															personScore.setScoreTime(AppUtils.getLong(personScoreObj, "scroeTime"));
 	  															personScore.setQuality(AppUtils.getDouble(personScoreObj, "quality"));
 	  															personScore.setAttitude(AppUtils.getDouble(personScoreObj, "attitude"));
 	  															personScore.setOntime(AppUtils.getDouble(personScoreObj, "ontime"));
 	  															personScore.setScore(AppUtils.getDouble(personScoreObj, "score"));
 	  															personScore.setContent(AppUtils.getString(personScoreObj, "content"));
 	  															personScore.setImages(AppUtils.getString(personScoreObj, "images"));
 	  															personScore.setScoreStr(AppUtils.getString(personScoreObj, "userNames"));
 	  															personScore.setWorkTypeNames(AppUtils.getString(personScoreObj, "workTypeNames"));
 	  															// The nested imageList becomes the score's imageList.
 	  															// Each entry must be a JSON string, since the cast
 	  															// to String is unchecked.
 	  															JSONArray imageListItemary = AppUtils.getJSONArray(personScoreObj, "imageList");
 	  															if(null != imageListItemary && imageListItemary.length() > 0){
 	  																String[] imageListItem = new String[imageListItemary.length()];
 	  																for(int a = 0 ; a < imageListItemary.length(); a++){
 	  																	String listItem = (String) imageListItemary.get(a);
 	  																	imageListItem[a] = listItem;
 	  																}
 	  																personScore.setImageList(imageListItem);
 	  															}
 	  															workItem.setPersonScore(personScore);
 	  														}
       													  
       													        // listImage is copied into an array of the same
       													        // length, index for index. An absent or empty array
       													        // leaves listImage unset.
       													        JSONArray imageListItemary = AppUtils.getJSONArray(jobj1, "listImage");
       													        if(null != imageListItemary && imageListItemary.length() > 0){
	  																String[] imageListItem = new String[imageListItemary.length()];
	  																for(int a = 0 ; a < imageListItemary.length(); a++){
	  																	String listItem = (String) imageListItemary.get(a);
	  																	imageListItem[a] = listItem;
	  																}
	  																workItem.setListImage(imageListItem);
	  															}
       													        
       													     // workTypeList keeps the server's order, with one
       													     // WorkType per element at the same index.
       													     JSONArray ary_workType = AppUtils.getJSONArray(jobj1, "workTypeList");
	        													if(null != ary_workType && ary_workType.length() > 0 ){
		        													 WorkType[] workTypeList = new WorkType[ary_workType.length()];
		        													    WorkType typeItem = null;
		        													 for (int k = 0; k < ary_workType.length(); k++) {
		        														  JSONObject jobj_worktype = (JSONObject) (ary_workType.get(k));
		        														  typeItem = new WorkType();
		        														  typeItem.setCode(AppUtils.getInt(jobj_worktype, "code"));
		        														  typeItem.setValue(AppUtils.getString(jobj_worktype, "value"));
		        														  typeItem.setParentCode(AppUtils.getInt(jobj_worktype, "parentCode"));
		        														  typeItem.setGrouping(AppUtils.getInt(jobj_worktype, "grouping"));
		        														  workTypeList[k] = typeItem;
		        													 }
		        													workItem.setWorkTypeList(workTypeList);
	    														}
       													        
       													  workItem.setFirstImage(AppUtils.getString(jobj1, "firstImage"));
       													  workItem.setHeadImage(AppUtils.getString(jobj1, "headImage"));
       													  // isShowAll is read as an int and then compared as
       													  // text. Both 1 and -1 mean true, so 0 or 2 give
       													  // false.
       													  String isShowAll = String.valueOf(AppUtils.getInt(jobj1, "isShowAll"));
		       											  workItem.setShowAll("1".equals(isShowAll)||"-1".equals(isShowAll) ? true : false);
		       											  // Unlike isShowAll, isPerson and isEnterPrice are
		       											  // read as strings, and only the exact text "1" sets
		       											  // each flag.
		       											  String isPerson = AppUtils.getString(jobj1, "isPerson");
		       											  workItem.setPerson("1".equals(isPerson) ?true  : false);
		       											  String isEnterPrice = AppUtils.getString(jobj1, "isEnterPrice");
		       											  workItem.setEnterprise("1".equals(isEnterPrice) ?true  : false);
	       													 
	       													// An AccountInfo is attached to every main-list
	       													// item, even when the "account" key is absent.
	       													// Other-list items never get one.
	       													JSONObject accountObj = AppUtils.getJSONObject(jobj1, "account"); 							
	       													AccountInfo accountInfo = new AccountInfo();
		       											  	accountInfo.setId(AppUtils.getInt(accountObj, "id"));
		       											  	accountInfo.setStatus(AppUtils.getInt(accountObj, "status"));
		       											  	accountInfo.setNeedModifyPaypsw(AppUtils.getInt(accountObj, "needModifyPaypsw"));
		       											  	accountInfo.setBalance(AppUtils.getDouble(accountObj, "balance"));
		       											  	accountInfo.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
		       											  	accountInfo.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
		       											  	accountInfo.setGrade(AppUtils.getInt(accountObj, "grade"));
	       													 workItem.setAccount(accountInfo);
	       													
	       													workItemList.add(workItem);
	       												 }													
	       											}
	       											
	       											// otherList items get a smaller mapping than the
	       											// main list, with no mobileInfos, personScore,
	       											// account, isPerson or isEnterPrice.
	       											otherWorkItemList = new ArrayList<WorkItem>();
	       											if (null != ary1 && ary1.length() > 0) {					
	       												WorkItem workItem1 = null;
	       												JSONObject jobj2;
	       												 for (int i = 0; i < ary1.length(); i++) {
	       													jobj2 = (JSONObject) (ary1.get(i));
	       													workItem1 = new WorkItem();
	       													workItem1.setId(AppUtils.getInt(jobj2, "id"));
	       													workItem1.setWorkTypes(AppUtils.getString(jobj2, "workTypes"));
	       													workItem1.setWorkTypesName(AppUtils.getString(jobj2, "workTypesName"));
	       													workItem1.setOtherWorks(AppUtils.getString(jobj2, "otherWorks"));
	       													workItem1.setTitle(AppUtils.getString(jobj2, "title"));
	       													workItem1.setWorkDetail(AppUtils.getString(jobj2, "workDetail"));
	       													workItem1.setImages( AppUtils.getString(jobj2, "images"));
	       													workItem1.setCompanyName( AppUtils.getString(jobj2, "companyName"));
	       													workItem1.setCompanyAddr( AppUtils.getString(jobj2, "companyAddr"));
	       													workItem1.setCompanyDetailAddr( AppUtils.getString(jobj2, "companyDetailAddr"));
	       													workItem1.setCompanyXzqhDm( AppUtils.getString(jobj2, "companyXzqhDm"));
	       													workItem1.setContract( AppUtils.getString(jobj2, "contract"));
	       													workItem1.setTel( AppUtils.getString(jobj2, "tel"));
	       													workItem1.setConXzqhDm( AppUtils.getString(jobj2, "conXzqhDm"));
	       													workItem1.setConAddr( AppUtils.getString(jobj2, "conAddr"));
	       													workItem1.setConDetailAddr( AppUtils.getString(jobj2, "conDetailAddr"));
	       													workItem1.setStatus( AppUtils.getInt(jobj2, "status"));
	       													workItem1.setCreateTime( AppUtils.getLong(jobj2, "createTime"));
	       													workItem1.setModifiTime( AppUtils.getLong(jobj2, "modifiTime"));
	       													workItem1.setCreator( AppUtils.getInt(jobj2, "creator"));
	       													workItem1.setModifier( AppUtils.getInt(jobj2, "modifier"));
	       													workItem1.setAppealTimes( AppUtils.getInt(jobj2, "appealTimes"));
	       													workItem1.setCallTimes( AppUtils.getInt(jobj2, "callTimes"));
	       													workItem1.setCollectTimes( AppUtils.getInt(jobj2, "collectTimes"));
	       													workItem1.setReadTimes( AppUtils.getInt(jobj2, "readTimes"));
	       													workItem1.setXzqhMc( AppUtils.getString(jobj2, "xzqhMc"));
	       													
	       													String isShowAllStr1 = String.valueOf(AppUtils.getInt(jobj2, "isShowAll"));
	       													workItem1.setShowAll("1".equals(isShowAllStr1)||"-1".equals(isShowAllStr1)  ? true : false);
	       													
	       													// The same null-to-empty rule for lng and lat
	       													// applies here as in the main list.
	       													workItem1.setLng(AppUtils.getString(jobj2, "lng") == null ? "": AppUtils.getString(jobj2, "lng"));
	       													workItem1.setLat(AppUtils.getString(jobj2, "lat") == null ? "": AppUtils.getString(jobj2, "lat"));
	       													workItem1.setDisKm( AppUtils.getString(jobj2, "disKm"));
	       													workItem1.setBackReason( AppUtils.getString(jobj2, "backReason"));
	       													
	       													JSONArray ary4_1 = AppUtils.getJSONArray(jobj2, "listImage");
    														if(null != ary4_1 && ary4_1.length() > 0 ){
    															String[] list4_1= new String[ary4_1.length()];
    															 for (int z = 0; z < ary4_1.length(); z++) {
    																	String listItem4_1 = (String) (ary4_1.get(z));
    																	list4_1[z] = listItem4_1;
    																}
    															 workItem1.setListImage(list4_1);
    														 }
    													 JSONArray ary4_2 = AppUtils.getJSONArray(jobj2, "workTypeList");
    														if(null != ary4_2 && ary4_2.length() > 0){
    															 WorkType[] list4_2= new WorkType[ary4_2.length()];
    															 WorkType item4_2 = null;
    															 for (int k2 = 0; k2 < ary4_2.length(); k2++) {
    																  JSONObject jobj4_2 = (JSONObject) (ary4_2.get(k2));
    																  item4_2 = new WorkType();
    																  item4_2.setCode(AppUtils.getInt(jobj4_2, "code"));
    																  item4_2.setValue(AppUtils.getString(jobj4_2, "value"));
    																  item4_2.setParentCode(AppUtils.getInt(jobj4_2, "parentCode"));
    																  item4_2.setGrouping(AppUtils.getInt(jobj4_2, "grouping"));
    																  list4_2[k2] = item4_2;
    															 }
    															 workItem1.setWorkTypeList(list4_2);
    														 }
    													 workItem1.setFirstImage(AppUtils.getString(jobj2, "firstImage"));
    													 workItem1.setHeadImage(AppUtils.getString(jobj2, "headImage"));
	       													otherWorkItemList.add(workItem1);
	       												 }													
	       											}
	       											
	       											// promotionList entries are stored in UserProfile.
	       											userProfileList = new ArrayList<UserProfile>();
	       											if(null != ary2 && ary2.length() > 0){
	       												UserProfile user = null;
	       												JSONObject jobj3 = null;
	       												for(int j= 0; j < ary2.length(); j++){
		  												jobj3 = (JSONObject) (ary2.get(j));
		  												user = new UserProfile();
		  												user.setId(AppUtils.getInt(jobj3, "id"));
			       										user.setThemeType(AppUtils.getInt(jobj3, "themeType"));
			       										user.setName(AppUtils.getString(jobj3, "name"));
			       										user.setUrl(AppUtils.getString(jobj3, "url"));
			       										user.setImage(AppUtils.getString(jobj3, "image"));
			       										user.setSortNum(AppUtils.getInt(jobj3, "sortnum"));
			       										user.setStatus(AppUtils.getInt(jobj3, "status"));
			       										user.setCreatedTime(AppUtils.getLong(jobj3, "createTime"));
			       										user.setModifiedTime(AppUtils.getLong(jobj3, "modifyTime"));
			       										user.setCreater(AppUtils.getInt(jobj3, "creater"));
			       										user.setModifier(AppUtils.getInt(jobj3, "modifier"));
			       										user.setStartTime(AppUtils.getLong(jobj3, "startTime"));
			       										user.setEndTime(AppUtils.getLong(jobj3, "endTime"));
			       										user.setXzqhDms(AppUtils.getString(jobj3, "xzqhDms"));
			       										user.setAddrs(AppUtils.getString(jobj3, "addrs"));
			       										user.setCategory(AppUtils.getString(jobj3, "category"));
			       										user.setCategoryDms(AppUtils.getString(jobj3, "categoryDms"));
			       										user.setStartDate(AppUtils.getString(jobj3, "startDate"));
			       										user.setEndDate(AppUtils.getString(jobj3, "endData"));
			       										userProfileList.add(user);
			       										}		
	       											}
	       											
													// This is reached only when all four sections
													// parsed, so every list passed here is non-null,
													// though any of them may be empty. The verify desc
													// travels as the message.
													callback.onSuccess(workItemList, adInfoList, otherWorkItemList, userProfileList, AppUtils.getString(verifyInfo, "desc"));
												} catch (JSONException e) {
													// This is the same message a non-JSON reply
													// produces, so the callback receives identical text
													// for an unparsable body and for a bad data section.
													callback.onFailure(context.getString(R.string.toast_loading_failed));
												}
                                            } else {
                                                // Logout runs before onFailure, so the callback
                                                // already sees the logged-out state. Any other sign
                                                // that is not "success" only reports desc.
                                                if ("token".equals(sign)) {
                                                	AppUtils.logout(context);
                                                }
                                                callback.onFailure(AppUtils.getString(verifyInfo, "desc"));
                                            }
                                        } else if(result instanceof String) {
                                            // This branch is reached when the reply body was not
                                            // valid JSON.
                                            callback.onFailure( (String) result);
                                        }
                                    }
                                });
                            }
                        },
                        errorListener
                );

        // The request is queued only after its callback is wired, so no reply can arrive before
        // handling is in place. The same request object is returned to the caller.
        VolleyQueue.addRequest(request, context);
        return request;
    }
 
	 /**
	  * The theme type and id go to the URL builder only, and the body arguments are null. Only
	  * verify's sign and desc are read from the reply, and desc goes to onSuccess or onFailure.
	  */
	 public ApiRequest submitResumeCall(final Context context, int themeId, int callMethod, final PermissionCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest(
                        SignedUrlBuilder.personCall(context, themeId, callMethod),
                        null,
                        null,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        Object result;
                                        try {
                                        	JSONObject jo1 = new JSONObject(response);
                                        	JSONObject verifyInfo = AppUtils.getJSONObject(jo1, "verify");
                                        	String sign = AppUtils.getString(verifyInfo, "sign");
                                        	// Both outcomes hand the verify object on, and success
                                        	// or failure is decided on the UI thread in
                                        	// onPostExecute.
                                        	if ("success".equals(sign)) {
                                                result =  verifyInfo;
                                            }else{
                                            	result =  verifyInfo;
                                            }
                                        } catch (JSONException e) {
                                            result = context.getString(R.string.toast_loading_failed);
                                        }
                                        return result;
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(Object result) {
                                        // If result is neither a JSONObject nor a String, for
                                        // example null, no callback fires.
                                        if (result instanceof JSONObject) {
                                        	JSONObject verifyInfo = (JSONObject) result;
	       										String sign = AppUtils.getString(verifyInfo, "sign");
	       										if ("success".equals(sign)) {
	       											callback.onSuccess(AppUtils.getString(verifyInfo, "desc"));
                                            } else {
                                                // The same token rule applies here as in
                                                // fetchWorkList: logout first, then report failure.
                                                if ("token".equals(sign)) {
                                                	AppUtils.logout(context);
                                                }
                                                callback.onFailure(AppUtils.getString(verifyInfo, "desc"));
                                            }
                                        } else if(result instanceof String) {
                                            callback.onFailure( (String) result);
                                        }
                                    }
                                });
                            }
                        },
                        errorListener
                );

        VolleyQueue.addRequest(request, context);
        return request;
    }
	 
	 /**
	  * This follows the same flow as submitResumeCall, but uses the work call URL and reports
	  * through an ActionCallback.
	  */
	 public ApiRequest submitWorkCall(final Context context, int themeId, int callMethod, final ActionCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest(
                        SignedUrlBuilder.workCall(context, themeId, callMethod),
                        null,
                        null,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        Object result;
                                        try {
                                        	JSONObject jo1 = new JSONObject(response);
                                        	JSONObject verifyInfo = AppUtils.getJSONObject(jo1, "verify");
                                        	String sign = AppUtils.getString(verifyInfo, "sign");
                                        	// The sign is checked again in onPostExecute, where
                                        	// the callback is chosen.
                                        	if ("success".equals(sign)) {
                                                result =  verifyInfo;
                                            }else{
                                            	result =  verifyInfo;
                                            }
                                        } catch (JSONException e) {
                                            result = context.getString(R.string.toast_loading_failed);
                                        }
                                        return result;
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(Object result) {
                                        if (result instanceof JSONObject) {
                                        	JSONObject verifyInfo = (JSONObject) result;
	       										String sign = AppUtils.getString(verifyInfo, "sign");
	       										if ("success".equals(sign)) {
	       											callback.onSuccess(AppUtils.getString(verifyInfo, "desc"));
                                            } else {
                                                // The token sign logs out before onFailure, as in
                                                // the other requests.
                                                if ("token".equals(sign)) {
                                                	AppUtils.logout(context);
                                                }
                                                callback.onFailure(AppUtils.getString(verifyInfo, "desc"));
                                            }
                                        } else if(result instanceof String) {
                                            callback.onFailure( (String) result);
                                        }
                                    }
                                });
                            }
                        },
                        errorListener
                );

        VolleyQueue.addRequest(request, context);
        return request;
    }

	 /**
	  * appealRemark and tel go only to the URL builder, and the body arguments are null. Only
	  * sign and desc are read from the reply, as in the theme call requests.
	  */
	 public ApiRequest reportResume(final Context context, int themeId, int appealReason, String appealRemark, String tel, final ParcelCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest(
                        SignedUrlBuilder.grfbTs(context, themeId, appealReason, appealRemark, tel),
                        null,
                        null,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        Object result;
                                        try {
                                        	JSONObject jo1 = new JSONObject(response);
                                        	JSONObject verifyInfo = AppUtils.getJSONObject(jo1, "verify");
                                        	String sign = AppUtils.getString(verifyInfo, "sign");
                                        	// Either outcome passes the verify object to the UI
                                        	// thread unchanged.
                                        	if ("success".equals(sign)) {
                                                result =  verifyInfo;
                                            }else{
                                            	result =  verifyInfo;
                                            }
                                        } catch (JSONException e) {
                                            result = context.getString(R.string.toast_loading_failed);
                                        }
                                        return result;
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(Object result) {
                                        // A null result matches neither branch, so no callback is
                                        // called.
                                        if (result instanceof JSONObject) {
                                        	JSONObject verifyInfo = (JSONObject) result;
	       										String sign = AppUtils.getString(verifyInfo, "sign");
	       										if ("success".equals(sign)) {
	       											callback.onSuccess(AppUtils.getString(verifyInfo, "desc"));
                                            } else {
                                                // The token sign logs out before onFailure is
                                                // called.
                                                if ("token".equals(sign)) {
                                                	AppUtils.logout(context);
                                                }
                                                callback.onFailure(AppUtils.getString(verifyInfo, "desc"));
                                            }
                                        } else if(result instanceof String) {
                                            callback.onFailure( (String) result);
                                        }
                                    }
                                });
                            }
                        },
                        errorListener
                );

        VolleyQueue.addRequest(request, context);
        return request;
    }


	// Sends a theme call request and reports the "verify" result to the callback
	public ApiRequest reportWork(final Context context, int themeId, int appealReason, String appealRemark, String tel, final ActionCallback callback, Response.ErrorListener listner) {
		// The URL, including all query arguments, comes from SignedUrlBuilder. The response
		// callback only sees bodies that arrived; transport errors go to listner.
		final ApiRequest request = new ApiRequest<>(SignedUrlBuilder.wjzbTs(context, themeId, appealReason, appealRemark, tel), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String response) {
				// Parsing runs in doInBackground, off the main thread. The result is either the
				// parsed JSONObject or a localized error string, and onPostExecute dispatches on
				// that type on the main thread. A null result matches neither branch, so no
				// callback is called at all.
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						JSONObject json = null;
						try {
							// Only the "verify" object is passed on as the result, so
							// onPostExecute reads "sign" and "desc" straight from it rather than
							// from the whole response.
							json = AppUtils.getJSONObject(new JSONObject(response), "verify");
							"success".equals(AppUtils.getString(json, "sign"));
						} catch (JSONException e) {
							// A body that cannot be parsed becomes the localized loading-failed
							// text, which reaches the callback as a failure.
							return context.getString(R.string.toast_loading_failed);
						}
						return json;
					}

					@Override
					protected void onPostExecute(Object result) {
						// Runs on the main thread. A JSONObject means the body parsed, and a
						// String is an error message that has already been localized.
						if (result instanceof JSONObject) {
							JSONObject json = (JSONObject) result;
							String sign = AppUtils.getString(json, "sign");
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(json, "desc"));
							} else {
								// A "token" sign runs the expired-token handling first. onFailure
								// is still called afterwards with the server's "desc", so the
								// caller hears about the failure either way.
								if ("token".equals(sign)) {
									AppUtils.handleTokenExpired(context);
								}
								callback.onFailure(AppUtils.getString(json, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}

					}
				});
			}
		}, listner);
		// The request is queued before it is returned, so the response callbacks can fire at any
		// point after this call.
		VolleyQueue.addRequest(request, context);
		return request;
	}
	
	
	// Loads collected themes; each entry holds a person, work, shop or order depending on its theme type
	public ApiRequest loadCollectList(final Context context, int userId, int pageNo, int pageSize, 
			final RoleCallback callback, Response.ErrorListener listner) {
		// The user, state and unit ids are encoded in the URL by SignedUrlBuilder. Any parsing
		// failure is reported through callback, not through listner.
		final ApiRequest request = new ApiRequest<>(SignedUrlBuilder.grscList(
				context, userId, pageNo, pageSize), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String response) {
				
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						JSONObject json = null;
						try {
							// The full response is kept as the result, because onPostExecute needs
							// both "verify" and "data".
							json = new JSONObject(response);
                            "success".equals(AppUtils.getString(AppUtils.getJSONObject(json, "verify"), "sign"));
                        } catch (JSONException e) {
                            // A body that is not valid JSON becomes the localized loading-failed
                            // message, and that message reaches onFailure.
                            return context.getString(R.string.toast_loading_failed);
                        }
                        return json;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Runs on the main thread. "verify" is looked up again here because
                        // doInBackground returned the whole response.
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            JSONObject verify = AppUtils.getJSONObject(json, "verify");
                            String sign = AppUtils.getString(verify, "sign");
                            if ("success".equals(sign)) {
                                try {
                                    JSONArray jsonArray = AppUtils.getJSONArray(json, "data");
                                    // Only the first element of "data" is read. An empty "data"
                                    // array makes get(0) throw JSONException, which the catch
                                    // below reports as a loading failure.
                                    JSONObject jsonData = (JSONObject) jsonArray.get(0);
                                    JSONArray arrayList = AppUtils.getJSONArray(jsonData, "list");
                                    AppUtils.getJSONObject(jsonData, "pager");
                                    ArrayList<FavoriteItem> favoriteList = new ArrayList<FavoriteItem>();
                                    // A missing or empty "list" skips the loop. onRolesLoaded still
                                    // runs, with an empty list.
                                    if (arrayList != null && arrayList.length() > 0) {
                                        for (int i = 0; i < arrayList.length(); i++) {
                                            JSONObject item = (JSONObject) arrayList.get(i);
                                            // The base fields are set on every item, whatever its
                                            // themeType.
                                            FavoriteItem favoriteItem = new FavoriteItem();
                                            favoriteItem.setId(AppUtils.getInt(item, "id"));
                                            int themeType = AppUtils.getInt(item, "themeType");
                                            favoriteItem.setThemeType(themeType);
                                            favoriteItem.setThemeId(AppUtils.getInt(item, "themeId"));
                                            favoriteItem.setCreator(AppUtils.getInt(item, "creator"));
                                            favoriteItem.setCollecter(AppUtils.getInt(item, "collecter"));
                                            favoriteItem.setStatus(AppUtils.getInt(item, "status"));
                                            favoriteItem.setCollectTime(AppUtils.getLong(item, "collectTime"));

                                            // The item's themeType decides which nested object is
                                            // parsed: stateNormal reads "person", stateWaiting
                                            // reads "work", stateDone reads "shop" and stateFailed
                                            // reads "order". Any other value still adds the item
                                            // to the list, carrying only the base fields set
                                            // above.
                                            if (themeType == ApiConfig.stateNormal) {
                                                JSONObject person = AppUtils.getJSONObject(item, "person");
                                                ProductInfo productInfo = new ProductInfo();
                                                productInfo.setId(AppUtils.getInt(person, "id"));
                                                productInfo.setWorkTypes(AppUtils.getString(person, "workTypes"));
                                                productInfo.setWorkTypesName(AppUtils.getString(person, "workTypesName"));
                                                productInfo.setOtherWorks(AppUtils.getString(person, "otherWorks"));
                                                productInfo.setWorkXzqhDms(AppUtils.getString(person, "workXzqhDms"));
                                                productInfo.setWorkXzqhMcs(AppUtils.getString(person, "workXzqhMcs"));
                                                productInfo.setTitle(AppUtils.getString(person, "title"));
                                                productInfo.setPersonDetail(AppUtils.getString(person, "personDetail"));
                                                productInfo.setImages(AppUtils.getString(person, "images"));
                                                productInfo.setContract(AppUtils.getString(person, "contract"));
                                                productInfo.setTel(AppUtils.getString(person, "tel"));
                                                productInfo.setConXzqhDm(AppUtils.getString(person, "conXzqhDm"));
                                                productInfo.setConAddr(AppUtils.getString(person, "conAddr"));
                                                productInfo.setConDetailAddr(AppUtils.getString(person, "conDetailAddr"));
                                                productInfo.setStatus(AppUtils.getInt(person, "status"));
                                                productInfo.setCreateTime(AppUtils.getLong(person, "createTime"));
                                                productInfo.setModifiTime(AppUtils.getLong(person, "modifiTime"));
                                                productInfo.setCreator(AppUtils.getInt(person, "creator"));
                                                productInfo.setModifier(AppUtils.getInt(person, "modifier"));
                                                productInfo.setAppealTimes(AppUtils.getInt(person, "appealTimes"));
                                                productInfo.setCallTimes(AppUtils.getInt(person, "callTimes"));
                                                productInfo.setCollectTimes(AppUtils.getInt(person, "collectTimes"));
                                                productInfo.setReadTimes(AppUtils.getInt(person, "readTimes"));
                                                productInfo.setWorkAges(AppUtils.getInt(person, "workAges"));

                                                // Every element is cast to String, so the server
                                                // must send image entries as strings. When the array
                                                // is missing or empty, setListImage is never called.
                                                JSONArray imgList = AppUtils.getJSONArray(person, "listImage");
                                                if (imgList != null && imgList.length() > 0) {
                                                    // The array is sized from the JSON length, so index
                                                    // j maps one-to-one onto the JSON elements.
                                                    String[] images = new String[imgList.length()];
                                                    for (int j = 0; j < imgList.length(); j++) {
                                                        images[j] = (String) imgList.get(j);
                                                    }
                                                    productInfo.setListImage(images);
                                                }

                                                // Every element here must be a JSON object. Each one
                                                // yields a WorkType with code, value, parentCode and
                                                // grouping. A missing or empty array leaves
                                                // workTypeList unset.
                                                JSONArray workTypeList = AppUtils.getJSONArray(person, "workTypeList");
                                                if (workTypeList != null && workTypeList.length() > 0) {
                                                    WorkType[] workTypes = new WorkType[workTypeList.length()];
                                                    for (int j = 0; j < workTypeList.length(); j++) {
                                                        JSONObject jsonWorkObj = (JSONObject) workTypeList.get(j);
                                                        workTypes[j] = new WorkType();
                                                        workTypes[j].setCode(AppUtils.getInt(jsonWorkObj, "code"));
                                                        workTypes[j].setValue(AppUtils.getString(jsonWorkObj, "value"));
                                                        workTypes[j].setParentCode(AppUtils.getInt(jsonWorkObj, "parentCode"));
                                                        workTypes[j].setGrouping(AppUtils.getInt(jsonWorkObj, "grouping"));
                                                    }
                                                    productInfo.setWorkTypeList(workTypes);
                                                }

                                                // Each entry is read as a pair of xzqhDm and xzqhMc.
                                                // The setter is called only when at least one entry
                                                // exists.
                                                JSONArray addrList = AppUtils.getJSONArray(person, "xzqhList");
                                                if (addrList != null && addrList.length() > 0) {
                                                    Region2[] addrs = new Region2[addrList.length()];
                                                    for (int j = 0; j < addrList.length(); j++) {
                                                        JSONObject jsonAddrObj = (JSONObject) addrList.get(j);
                                                        addrs[j] = new Region2();
                                                        addrs[j].setXzqhDm(AppUtils.getString(jsonAddrObj, "xzqhDm"));
                                                        addrs[j].setXzqhMc(AppUtils.getString(jsonAddrObj, "xzqhMc"));
                                                    }
                                                    productInfo.setXzqhList(addrs);
                                                }
                                                // The first and head images are read directly as
                                                // strings, separately from the listImage array.
                                                productInfo.setFirstImage(AppUtils.getString(person, "firstImage"));
                                                productInfo.setHeadImage(AppUtils.getString(person, "headImage"));
                                                favoriteItem.setPerson(productInfo);

                                            } else if (themeType == ApiConfig.stateWaiting) {
                                                JSONObject work = AppUtils.getJSONObject(item, "work");
                                                WorkItem workItem = new WorkItem();
                                                workItem.setId(AppUtils.getInt(work, "id"));
                                                workItem.setWorkTypes(AppUtils.getString(work, "workTypes"));
                                                workItem.setWorkTypesName(AppUtils.getString(work, "workTypesName"));
                                                workItem.setOtherWorks(AppUtils.getString(work, "otherWorks"));
                                                workItem.setTitle(AppUtils.getString(work, "title"));
                                                workItem.setWorkDetail(AppUtils.getString(work, "workDetail"));
                                                workItem.setImages(AppUtils.getString(work, "images"));
                                                workItem.setCompanyName(AppUtils.getString(work, "companyName"));
                                                workItem.setCompanyAddr(AppUtils.getString(work, "companyAddr"));
                                                workItem.setCompanyDetailAddr(AppUtils.getString(work, "companyDetailAddr"));
                                                workItem.setCompanyXzqhDm(AppUtils.getString(work, "companyXzqhDm"));
                                                workItem.setContract(AppUtils.getString(work, "contract"));
                                                workItem.setTel(AppUtils.getString(work, "tel"));
                                                workItem.setConXzqhDm(AppUtils.getString(work, "conXzqhDm"));
                                                workItem.setConAddr(AppUtils.getString(work, "conAddr"));
                                                workItem.setConDetailAddr(AppUtils.getString(work, "conDetailAddr"));
                                                workItem.setStatus(AppUtils.getInt(work, "status"));
                                                workItem.setCreateTime(AppUtils.getLong(work, "createTime"));
                                                workItem.setModifiTime(AppUtils.getLong(work, "modifiTime"));
                                                workItem.setCreator(AppUtils.getInt(work, "creator"));
                                                workItem.setModifier(AppUtils.getInt(work, "modifier"));
                                                workItem.setAppealTimes(AppUtils.getInt(work, "appealTimes"));
                                                workItem.setCallTimes(AppUtils.getInt(work, "callTimes"));
                                                workItem.setCollectTimes(AppUtils.getInt(work, "collectTimes"));
                                                workItem.setReadTimes(AppUtils.getInt(work, "readTimes"));
                                                workItem.setXzqhMc(AppUtils.getString(work, "xzqhMc"));
                                                // Both 1 and -1 count as show-all. Zero or any other
                                                // value gives false.
                                                workItem.setShowAll(1 == AppUtils.getInt(work, "isShowAll") || -1 == AppUtils.getInt(work, "isShowAll"));
                                                // Wherever getString returns null, an empty string
                                                // is stored instead, so lng and lat never hold null
                                                // on the model.
                                                workItem.setLng(AppUtils.getString(work, "lng") == null ? "" : AppUtils.getString(work, "lng"));
                                                workItem.setLat(AppUtils.getString(work, "lat") == null ? "" : AppUtils.getString(work, "lat"));

                                                // Same rules as for the person's images: the
                                                // elements must be strings, and the setter is
                                                // skipped when the array is missing or empty.
                                                JSONArray imgList = AppUtils.getJSONArray(work, "listImage");
                                                if (imgList != null && imgList.length() > 0) {
                                                    String[] images = new String[imgList.length()];
                                                    for (int j = 0; j < imgList.length(); j++) {
                                                        images[j] = (String) imgList.get(j);
                                                    }
                                                    workItem.setListImage(images);
                                                }

                                                // The work types are parsed exactly as for a person
                                                // entry. Nothing is set when the array is absent or
                                                // empty.
                                                JSONArray workTypeList = AppUtils.getJSONArray(work, "workTypeList");
                                                if (workTypeList != null && workTypeList.length() > 0) {
                                                    WorkType[] workTypes = new WorkType[workTypeList.length()];
                                                    for (int j = 0; j < workTypeList.length(); j++) {
                                                        JSONObject jsonWorkObj = (JSONObject) workTypeList.get(j);
                                                        workTypes[j] = new WorkType();
                                                        workTypes[j].setCode(AppUtils.getInt(jsonWorkObj, "code"));
                                                        workTypes[j].setValue(AppUtils.getString(jsonWorkObj, "value"));
                                                        workTypes[j].setParentCode(AppUtils.getInt(jsonWorkObj, "parentCode"));
                                                        workTypes[j].setGrouping(AppUtils.getInt(jsonWorkObj, "grouping"));
                                                    }
                                                    workItem.setWorkTypeList(workTypes);
                                                }
                                                // The first and head images are read as plain
                                                // strings, independent of listImage.
                                                workItem.setFirstImage(AppUtils.getString(work, "firstImage"));
                                                workItem.setHeadImage(AppUtils.getString(work, "headImage"));
                                                favoriteItem.setWork(workItem);

                                            } else if (themeType == ApiConfig.stateDone) {
                                                JSONObject shop = AppUtils.getJSONObject(item, "shop");
                                                CompanyInfo companyInfo = new CompanyInfo();
                                                companyInfo.setId(AppUtils.getInt(shop, "id"));
                                                companyInfo.setUserId(AppUtils.getInt(shop, "userId"));
                                                companyInfo.setStatus(AppUtils.getInt(shop, "status"));
                                                companyInfo.setCheckStatus(AppUtils.getInt(shop, "checkStatus"));
                                                companyInfo.setCreateTime(AppUtils.getLong(shop, "createTime"));
                                                companyInfo.setMobifyTime(AppUtils.getLong(shop, "mobifyTime"));
                                                companyInfo.setBackTime(AppUtils.getLong(shop, "backTime"));
                                                companyInfo.setMobifier(AppUtils.getInt(shop, "mobifier"));
                                                companyInfo.setKeywords(AppUtils.getString(shop, "keywords"));
                                                companyInfo.setDescription(AppUtils.getString(shop, "description"));
                                                companyInfo.setAppealTimes(AppUtils.getInt(shop, "appealTimes"));
                                                companyInfo.setReadTimes(AppUtils.getInt(shop, "readTimes"));
                                                companyInfo.setScorePersons(AppUtils.getInt(shop, "scorePersons"));
                                                companyInfo.setScore(AppUtils.getString(shop, "score"));
                                                companyInfo.setBackReason(AppUtils.getString(shop, "backReason"));
                                                companyInfo.setShopName(AppUtils.getString(shop, "shopName"));
                                                companyInfo.setTag(AppUtils.getString(shop, "tag"));
                                                companyInfo.setShopDetail(AppUtils.getString(shop, "shopDetail"));
                                                companyInfo.setShopMainImage(AppUtils.getString(shop, "shopMainImage"));
                                                companyInfo.setLicenceImage(AppUtils.getString(shop, "licenceImage"));
                                                companyInfo.setShopImage(AppUtils.getString(shop, "shopImage"));
                                                companyInfo.setGoodsImage(AppUtils.getString(shop, "goodsImage"));
                                                companyInfo.setShopTel(AppUtils.getString(shop, "shopTel"));
                                                companyInfo.setShoper(AppUtils.getString(shop, "shoper"));
                                                companyInfo.setXzqhDm(AppUtils.getString(shop, "xzqhDm"));
                                                companyInfo.setShopAddr(AppUtils.getString(shop, "shopAddr"));
                                                companyInfo.setShopDetailAddr(AppUtils.getString(shop, "shopDetailAddr"));
                                                // As for work items, a null lng or lat is stored as
                                                // an empty string.
                                                companyInfo.setLng(AppUtils.getString(shop, "lng") == null ? "" : AppUtils.getString(shop, "lng"));
                                                companyInfo.setLat(AppUtils.getString(shop, "lat") == null ? "" : AppUtils.getString(shop, "lat"));
                                                companyInfo.setShopNameBak(AppUtils.getString(shop, "shopNameBak"));
                                                companyInfo.setTagBak(AppUtils.getString(shop, "tagBak"));
                                                companyInfo.setShopDetailBak(AppUtils.getString(shop, "shopDetailBak"));
                                                companyInfo.setShopMainImageBak(AppUtils.getString(shop, "shopMainImageBak"));
                                                companyInfo.setLicenceImageBak(AppUtils.getString(shop, "licenceImageBak"));
                                                companyInfo.setShopImageBak(AppUtils.getString(shop, "shopImageBak"));
                                                companyInfo.setGoodsImageBak(AppUtils.getString(shop, "goodsImageBak"));
                                                companyInfo.setShopTelBak(AppUtils.getString(shop, "shopTelBak"));
                                                companyInfo.setShoperBak(AppUtils.getString(shop, "shoperBak"));
                                                companyInfo.setXzqhDmBak(AppUtils.getString(shop, "xzqhDmBak"));
                                                companyInfo.setShopAddrBak(AppUtils.getString(shop, "shopAddrBak"));
                                                companyInfo.setShopDetailAddrBak(AppUtils.getString(shop, "shopDetailAddrBak"));
                                                // The backup coordinates follow the same rule: null
                                                // becomes an empty string.
                                                companyInfo.setLngBak(AppUtils.getString(shop, "lngBak") == null ? "" : AppUtils.getString(shop, "lngBak"));
                                                companyInfo.setLatBak(AppUtils.getString(shop, "latBak") == null ? "" : AppUtils.getString(shop, "latBak"));
                                                companyInfo.setShopMainLink(AppUtils.getString(shop, "shopMainLink"));
                                                companyInfo.setShopImageLink(AppUtils.getString(shop, "shopImageLink"));
                                                companyInfo.setGoodsLink(AppUtils.getString(shop, "goodsLink"));
                                                companyInfo.setTagCode(AppUtils.getString(shop, "tagCode"));
                                                companyInfo.setSortTime(AppUtils.getLong(shop, "sortTime"));
                                                companyInfo.setCollectTimes(AppUtils.getInt(shop, "collectTimes"));
                                                companyInfo.setDisKm(AppUtils.getString(shop, "disKm"));
                                                companyInfo.setUserName(AppUtils.getString(shop, "userName"));
                                                companyInfo.setUserMobile(AppUtils.getString(shop, "userMobile"));
                                                companyInfo.setIsCollect(AppUtils.getString(shop, "isCollect"));
                                                // The four string arrays of a shop (imageList,
                                                // imageListBak, goodsImageList, scoreList) are each
                                                // set only when present and non-empty. Every element
                                                // must be a string.
                                                JSONArray imgList = AppUtils.getJSONArray(shop, "imageList");
                                                if (imgList != null && imgList.length() > 0) {
                                                    String[] imgs = new String[imgList.length()];
                                                    for (int j = 0; j < imgList.length(); j++) {
                                                        imgs[j] = (String) imgList.get(j);
                                                    }
                                                    companyInfo.setImageList(imgs);
                                                }

                                                JSONArray imgList2 = AppUtils.getJSONArray(shop, "imageListBak");
                                                if (imgList2 != null && imgList2.length() > 0) {
                                                    String[] imgs2 = new String[imgList2.length()];
                                                    for (int k = 0; k < imgList2.length(); k++) {
                                                        imgs2[k] = (String) imgList2.get(k);
                                                    }
                                                    companyInfo.setImageListBak(imgs2);
                                                }

                                                JSONArray goodsImgList = AppUtils.getJSONArray(shop, "goodsImageList");
                                                if (goodsImgList != null && goodsImgList.length() > 0) {
                                                    String[] goodsImgs = new String[goodsImgList.length()];
                                                    for (int l = 0; l < goodsImgList.length(); l++) {
                                                        goodsImgs[l] = (String) goodsImgList.get(l);
                                                    }
                                                    companyInfo.setGoodsImageList(goodsImgs);
                                                }
                                                // firstImage is a single string, separate from the
                                                // image arrays.
                                                companyInfo.setFirstImage(AppUtils.getString(shop, "firstImage"));
                                                // Scores are cast to String as well, so numeric JSON
                                                // values in this array would not pass the cast.
                                                JSONArray scoreList = AppUtils.getJSONArray(shop, "scoreList");
                                                if (scoreList != null && scoreList.length() > 0) {
                                                    String[] scores = new String[scoreList.length()];
                                                    for (int m = 0; m < scoreList.length(); m++) {
                                                        scores[m] = (String) scoreList.get(m);
                                                    }
                                                    companyInfo.setScoreList(scores);
                                                }
                                                // scoreNum is stored as a string, just like score.
                                                companyInfo.setScoreNum(AppUtils.getString(shop, "scoreNum"));
                                                favoriteItem.setShop(companyInfo);

                                            } else if (themeType == ApiConfig.stateFailed) {
                                                JSONObject order = AppUtils.getJSONObject(item, "order");
                                                OrderInfo2 orderInfo = new OrderInfo2();
                                                orderInfo.setId(AppUtils.getInt(order, "id"));
                                                orderInfo.setUserId(AppUtils.getInt(order, "userId"));
                                                orderInfo.setStatus(AppUtils.getInt(order, "status"));
                                                orderInfo.setCreateTime(AppUtils.getLong(order, "createTime"));
                                                orderInfo.setMobifyTime(AppUtils.getLong(order, "mobifyTime"));
                                                orderInfo.setModifier(AppUtils.getInt(order, "modifier"));
                                                orderInfo.setAppealTimes(AppUtils.getInt(order, "appealTimes"));
                                                orderInfo.setCallTimes(AppUtils.getInt(order, "callTimes"));
                                                orderInfo.setCollectTimes(AppUtils.getInt(order, "collectTimes"));
                                                orderInfo.setReadTimes(AppUtils.getInt(order, "readTimes"));
                                                orderInfo.setShopName(AppUtils.getString(order, "shopName"));
                                                orderInfo.setShopDetail(AppUtils.getString(order, "shopDetail"));
                                                orderInfo.setShopImage(AppUtils.getString(order, "shopImage"));
                                                orderInfo.setShopNum(AppUtils.getInt(order, "shopNum"));
                                                orderInfo.setShopTag(AppUtils.getString(order, "shopTag"));
                                                orderInfo.setTagCode(AppUtils.getString(order, "tagCode"));
                                                orderInfo.setShopTel(AppUtils.getString(order, "shopTel"));
                                                orderInfo.setShoper(AppUtils.getString(order, "shoper"));
                                                orderInfo.setXzqhDm(AppUtils.getString(order, "xzqhDm"));
                                                orderInfo.setShopAddr(AppUtils.getString(order, "shopAddr"));
                                                orderInfo.setShopDetailAddr(AppUtils.getString(order, "shopDetailAddr"));
                                                orderInfo.setSortTime(AppUtils.getLong(order, "sortTime"));
                                                orderInfo.setCreateTimeStr(AppUtils.getString(order, "createTimeStr"));
                                                orderInfo.setFirstImage(AppUtils.getString(order, "firstImage"));
                                                orderInfo.setHeadImage(AppUtils.getString(order, "headImage"));
                                                orderInfo.setStatusStr(AppUtils.getString(order, "statusStr"));
                                                orderInfo.setBackReason(AppUtils.getString(order, "backReason"));
                                                orderInfo.setUnitWord(AppUtils.getString(order, "unitWord"));
                                                // Same rule as for work items: 1 or -1 gives true,
                                                // anything else false.
                                                orderInfo.setShowAll(1 == AppUtils.getInt(order, "isShowAll") || -1 == AppUtils.getInt(order, "isShowAll"));
                                                favoriteItem.setOrder(orderInfo);
                                            }
                                            // Each item is added even when its nested object was
                                            // absent, so the list keeps one entry per server item.
                                            favoriteList.add(favoriteItem);
                                        }
                                    }
                                    // Success is reported even when no items were parsed. The
                                    // message comes from "verify", not from "data".
                                    callback.onRolesLoaded(favoriteList, AppUtils.getString(verify, "desc"));
                                } catch (JSONException e) {
                                    // A JSONException anywhere in the item loop abandons the whole
                                    // list. The callback gets a single failure and none of the
                                    // items parsed before the error.
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // On a "token" sign, expiry handling runs before the failure is
                                // reported. Any other non-success sign only reports "desc".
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
        }, listner);
        // Queued here, and the same request object is handed back to the caller.
        VolleyQueue.addRequest(request, context);
        return request;
    }
	
	
	// Publishes a resume; on success reports its id, add count and limit
	public ApiRequest addResume(final Context context, String workTypes, String workTypesName, String otherWorks, String workXzqhDms, String workXzqhMcs
			, String title, String personDetail, int workAges, String images, String contract, String tel, String conXzqhDm
			, String conAddr, String conDetailAddr, String lng, String lat, int status, final PalletCallback callback, Response.ErrorListener listner) {
        // All publish fields travel in the URL built by SignedUrlBuilder, in the same order as the
        // parameters.
        final ApiRequest request = new ApiRequest<>(SignedUrlBuilder.personAdd(context, workTypes, workTypesName, otherWorks, workXzqhDms, workXzqhMcs
        		, title, personDetail, workAges, images, contract, tel, conXzqhDm, conAddr
                , conDetailAddr, lng, lat, status), null, null, new ResponseCallback() {
				@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								JSONObject json = null;
								try {
									// The full response is returned so that onPostExecute can read
									// both "verify" and "data".
									json = new JSONObject(response);
									"success".equals(AppUtils.getString(AppUtils.getJSONObject(json, "verify"), "sign"));
								} catch (JSONException e) {
									// A body that cannot be parsed is turned into the localized
									// loading-failed text for onFailure.
									return context.getString(R.string.toast_loading_failed);
								}
								return json;
							}
	
						@Override
							protected void onPostExecute(Object result) {
								// Runs on the main thread. The "verify" block decides between
								// success and failure before "data" is touched.
								if (result instanceof JSONObject) {
									JSONObject json = (JSONObject) result;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
                                    String sign = AppUtils.getString(verify, "sign");
                                    if ("success".equals(sign)) {
										try {
											JSONArray jsonArray = AppUtils.getJSONArray(json, "data");
											// Only the first element of "data" carries the result.
											// An empty array throws JSONException here, which is
											// reported as a loading failure.
											JSONObject object = (JSONObject) jsonArray.get(0);
											int id = AppUtils.getInt(object, "id");
                                            int addTimes = AppUtils.getInt(object, "addTimes");
                                            // This key is spelled "Limit" with a capital L, unlike
                                            // the other keys. JSON keys are case-sensitive, so it
                                            // must match the server's spelling exactly.
                                            int limit = AppUtils.getInt(object, "Limit");
                                            // All three numbers come from the same data element
                                            // and are handed over together with the "desc" from
                                            // "verify".
                                            callback.onPalletResult(id, addTimes, limit, AppUtils.getString(verify, "desc"));
                                        } catch (JSONException e) {
                                            callback.onFailure(context.getString(R.string.toast_loading_failed));
                                        }
                                    } else {
                                        // On a "token" sign, expiry handling runs first, and the
                                        // failure is reported with "desc" in both cases.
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
                }, listner);
        // Queued here, and the same request object is returned to the caller.
        VolleyQueue.addRequest(request, context);
        return request;
    }

	/**
	 * Publishes a work entry. On success it reports id, addTimes and Limit from data[0]
	 * plus the server's desc. Any other outcome goes to onFailure.
	 */
	public ApiRequest addWork(final Context context, String workTypes, String workTypesName,String otherWorks,
									 String title,String workDetail,String images,String companyName,String companyXzqhDm,
									 String companyAddr,String companyDetailAddr,String contract,
									 String tel,String conXzqhDm,String conAddr,String conDetailAddr,String lng,
									 String lat,boolean isShowAll,int status,
									 final VerifyCallback2 callback,
									 Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.wjsfbInfoAdd(context,workTypes,workTypesName,otherWorks,
						title,workDetail,images,companyName,companyXzqhDm,
						companyAddr, companyDetailAddr,contract,
						 tel, conXzqhDm, conAddr,conDetailAddr,lng,
									 lat,isShowAll,status),null,null,new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");

							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						// Reached only when the body is not valid JSON. The localized
						// loading-failed text is handed to onPostExecute in place of the object.
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						// doInBackground returns only two kinds of value: the parsed JSONObject or
						// a message String. This instanceof chain must cover both, or a result
						// would reach no callback.
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							// The literal is compared first, so a null or missing sign falls
							// through to the failure branch instead of throwing.
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int addTimesID = 0;
									int addTimes = 0;
									int limit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									// Only the first element of "data" is read, and later elements
									// are ignored. An empty array makes get(0) throw
									// JSONException, which is reported as the loading-failed
									// message. Element 0 must be a JSON object for the cast.
									JSONObject data = (JSONObject) arr.get(0);
									addTimesID = AppUtils.getInt(data, "id");
									addTimes = AppUtils.getInt(data, "addTimes");
									// The key is "Limit" with a capital L, while "addTimes" and
									// "id" are camel case. Lookups are case-sensitive, so the
									// spelling must match the server.
									limit = AppUtils.getInt(data, "Limit");
									callback.onSuccess(addTimesID,addTimes,limit,AppUtils.getString(verify,"desc"));
								} catch(JSONException e) {
									// This uses the same text as an unparseable body, so the
									// callback cannot tell a bad "data" section from a bad
									// response.
									callback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									// The token is cleared before onFailure runs, so the failure
									// handler already sees the cleared state. Reordering these two
									// calls changes what the callback observes.
									AppUtils.clearToken(context);
								}
								// Every sign other than "success" ends here, including "token",
								// and the server's desc becomes the failure message.
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				// onResponse only schedules the parse. The callback is invoked from onPostExecute,
				// which AsyncTask runs on the UI thread.
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		// The request is queued before it is returned, so the caller gets a handle to a request
		// already in flight.
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Sends the request built by SignedUrlBuilder.wsjscxq. Only verify.sign and verify.desc
	 * are read: success goes to onSuccess(desc), anything else to onFailure.
	 */
	public ApiRequest updateResume(final Context context, int id, String workTypes, String workTypesName, String otherWorks, String workXzqhDms, String workXzqhMcs,
								String title, String personDetail, int workAges, String images, String contract,
								String tel, String conXzqhDm, String conAddr, String conDetailAddr, String lng, String lat, int status,
								final ShipmentCallback callback,
								Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.wsjscxq(context, id, workTypes, workTypesName, otherWorks, workXzqhDms, workXzqhMcs,
						title, personDetail, workAges, images, contract,
						tel, conXzqhDm, conAddr, conDetailAddr, lng, lat, status), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");

							return json;
						} catch (JSONException e) {
							errInfo = context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject json = (JSONObject) result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(verify, "desc"));
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							// The string here is always the loading-failed text from
							// doInBackground, never server text.
							callback.onFailure((String) result);

						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Sends the request built by workUpdate. As with the other update calls, the body's
	 * data section is not read, only verify.
	 */
	public ApiRequest updateWork(final Context context,int id,String workTypes,String workTypesName,String otherWorks,String title,String workDetail,
					 String images,String companyName,String companyXzqhDm,String companyAddr,String companyDetailAddr,String contract,
					 String tel,String conXzqhDm,String conAddr,String conDetailAddr,String lng
			,String lat,boolean isShowAll,int status,
					final ActionCallback3 callback,
					Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.workUpdate(context,id,workTypes,workTypesName,otherWorks,title,workDetail,
						images,companyName,companyXzqhDm,companyAddr,companyDetailAddr,contract,
						tel,conXzqhDm,conAddr,conDetailAddr,lng,lat,isShowAll,status),null,null,new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;

						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(verify, "desc"));
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Sends the work's new status and mobile ids, but reports only verify.desc to onSuccess. No item
	 * data is passed to the callback.
	 */
	public ApiRequest updateWorkStatus(final Context context,int id, int status,String mobileIdArray,
								   final StringCallback callback,
								   Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.workUpdateStatus(context,id,status,mobileIdArray),null,null,new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(verify, "desc"));
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Sends the request built by personUpdate for the given status. The result is
	 * reported as desc only.
	 */
	public ApiRequest updateResumeStatus(final Context context,int id, int status,
								  final PackageCallback callback,
								  Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.personUpdate(context, id, status),null,null,new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(verify, "desc"));
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Reports addTimes and Limit from data[0] to onProjectResult. This shares its parsing with
	 * requestWorkAddLimit and differs only in URL and callback.
	 */
	public ApiRequest requestResumeAddLimit(final Context context,
										final ProjectCallback callback,
										Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.personInitAdd(context), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int amount = 0;
									int limit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									JSONObject data = (JSONObject) arr.get(0);
									amount = AppUtils.getInt(data, "addTimes");
									limit = AppUtils.getInt(data, "Limit");
									callback.onProjectResult(amount,limit,AppUtils.getString(verify,"desc"));
								} catch(JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Reports addTimes and Limit from data[0] to onQuotaResult, the same fields as
	 * requestResumeAddLimit.
	 */
	public ApiRequest requestWorkAddLimit(final Context context,
										final TimesQuotaCallback callback,
										Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.workInitAdd(context), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							return json;
						} catch (JSONException e) {
							errInfo = context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject json = (JSONObject) result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int amount = 0;
									int limit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									JSONObject data = (JSONObject) arr.get(0);
									amount = AppUtils.getInt(data, "addTimes");
									limit = AppUtils.getInt(data, "Limit");
									callback.onQuotaResult(amount, limit, AppUtils.getString(verify,"desc"));
								} catch (JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Reports refTimes, refLimit, comLimit and the combined limit from data[0] to onQuotaResult.
	 */
	public ApiRequest requestResumeRefreshLimits(final Context context,
										final QuotaCallback callback,
										Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.personInitRefresh(context), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							return json;
						} catch (JSONException e) {
							errInfo = context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject json = (JSONObject) result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int amount = 0;
									int limit = 0;
									int comLimit = 0;
									int vipLimit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									JSONObject data = (JSONObject) arr.get(0);
									amount = AppUtils.getInt(data, "refTimes");
									limit = AppUtils.getInt(data, "refLimit");
									// comLimit and vipLimit are read as strings and converted with
									// AppUtils.parseInt. refTimes and refLimit are read as ints.
									// Keep the two reads distinct if the server format changes.
									comLimit = AppUtils.parseInt(AppUtils.getString(data, "comLimit"));
									vipLimit = AppUtils.parseInt(AppUtils.getString(data, "vipLimit"));
									// The fourth argument is a sum, not vipLimit alone. For
									// example, comLimit "5" and vipLimit "3" pass 5 and 8. An
									// overall figure should keep that meaning.
									callback.onQuotaResult(amount, limit, comLimit, vipLimit + comLimit, AppUtils.getString(verify,"desc"));
								} catch (JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Parses the same fields as requestResumeRefreshLimits, but takes its URL from workInitRefresh and
	 * delivers through onSuccess.
	 */
	public ApiRequest requestWorkRefreshLimits(final Context context,
							final ReferralQuotaCallback callback,
							Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.workInitRefresh(context), null, null, new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int amount = 0;
									int limit = 0;
									int comLimit = 0;
									int vipLimit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									JSONObject data = (JSONObject) arr.get(0);
									amount = AppUtils.getInt(data, "refTimes");
									limit = AppUtils.getInt(data, "refLimit");
									// As above, these two fields arrive as strings and go through
									// AppUtils.parseInt before they are added.
									comLimit = AppUtils.parseInt(AppUtils.getString(data, "comLimit"));
									vipLimit = AppUtils.parseInt(AppUtils.getString(data, "vipLimit"));
									// Same rule as the quota request: the fourth argument is
									// vipLimit + comLimit. For example, "5" and "3" give 5 and 8.
									callback.onSuccess(amount,limit,comLimit,vipLimit+comLimit,AppUtils.getString(verify,"desc"));
								} catch(JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Reports refTimes and refLimit from data[0] of the wsjscxqInfo response to
	 * onScheduleResult.
	 */
	public ApiRequest refreshResume(final Context context,
								   int id,
								   final ScheduleCallback callback,
								   Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.wsjscxqInfo(context,id),null,null,new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int amount = 0;
									int limit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									JSONObject data = (JSONObject) arr.get(0);
									amount = AppUtils.getInt(data, "refTimes");
									limit = AppUtils.getInt(data, "refLimit");
									callback.onScheduleResult(amount,limit,AppUtils.getString(verify,"desc"));
								} catch(JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));

								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Reports refTimes and refLimit from data[0] of the workRefresh response to onSuccess.
	 */
	public ApiRequest refreshWork(final Context context,
											  int id,
											  final RefreshCallback callback,
											  Response.ErrorListener listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.workRefresh(context,id),null,null,new ResponseCallback() {
			@Override
			public void onResponse(final String jsonStr) {
				final AsyncTask<Object, Object, Object> responseTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						Object errInfo;
						try {
							JSONObject json = new JSONObject(jsonStr);
							JSONObject verify = AppUtils.getJsonObject(json,"verify");
							String sign = AppUtils.getString(verify,"sign");
							return json;
						} catch (JSONException e) {
							errInfo=context.getString(R.string.toast_loading_failed);
						}
						return errInfo;
					}
					@Override
					protected void onPostExecute(Object result) {
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJsonObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									// Parsing data
									int amount = 0;
									int limit = 0;
									JSONArray arr = AppUtils.getJsonArray(json, "data");
									JSONObject data = (JSONObject) arr.get(0);
									amount = AppUtils.getInt(data, "refTimes");
									limit = AppUtils.getInt(data, "refLimit");
									callback.onSuccess(amount,limit,AppUtils.getString(verify,"desc"));
								} catch(JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));

								}
							} else {
								// not authorized
								if ("token".equals(sign)) {
									AppUtils.clearToken(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							callback.onFailure((String) result);
						}
					}
				};
				AsyncTaskUtils.executeTask(responseTask);
			}
		}, listener);
		VolleyQueue.addRequest(request, context);
		return request;
	}


	// Queues a shop search request; the reply is parsed into shops and ads on a background task.
	public ApiRequest fetchShopList(final Context context, double fLongitude, double fLatitude, String detailAddr, String xzqhDm, String sortColumn, String shopCode, String searchKeyWord, String poseCityName, int nPage, int nPageSize, final WorkerCallback workerCallback, Response.ErrorListener errorListener) {
		// All search arguments go into the URL as given; nPage and nPageSize are passed through
		// without checks.
		final String strUrl = SignedUrlBuilder.shopSearch(context, fLongitude, fLatitude, detailAddr, xzqhDm, sortColumn, shopCode, searchKeyWord, poseCityName, nPage, nPageSize);
		ApiRequest request = new ApiRequest<String>(strUrl, null, null, new ResponseCallback() {

			@Override
			public void onResponse(final String response) {
				// The reply string is parsed on a task started through AsyncTaskUtils instead of
				// directly inside onResponse.
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						JSONObject jsonResponse = null;
						try {
							// Only the JSON parse is done in the background; mapping into model
							// objects happens later in onPostExecute.
							jsonResponse = new JSONObject(response);
							JSONObject jsonVerify = AppUtils.getObject(jsonResponse, "verify");
							AppUtils.getString(jsonVerify, "sign");
							return jsonResponse; 
						} catch (JSONException e) {
							// A body that does not parse as a JSON object becomes the localized
							// loading-failed message, which onPostExecute passes to onFailure
							// unchanged.
							return context.getString(R.string.toast_loading_failed);
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						// onPostExecute runs on the UI thread, so every callback below is invoked
						// there. doInBackground hands over either the parsed reply or a ready
						// error message, and the type of result tells which.
						if (result instanceof JSONObject) {
							JSONObject jsonResponse = (JSONObject)result;
							JSONObject jsonVerify = AppUtils.getObject(jsonResponse, "verify");
							String strToken = AppUtils.getString(jsonVerify, "sign");
							// The "sign" field of "verify" decides the outcome. Only "success"
							// goes on to parsing; every other value, including a missing one, ends
							// in onFailure.
							boolean bSuccess = "success".equals(strToken);
							if (bSuccess) {
								try {
									JSONArray jsonData = AppUtils.getArray(jsonResponse, "data");
									// Only the first element of "data" is read. An empty array
									// makes get(0) throw JSONException, which ends in onFailure
									// with the loading-failed message.
									JSONObject jsonDatum = (JSONObject)jsonData.get(0);
									JSONArray jsonList = AppUtils.getArray(jsonDatum, "list");
									AppUtils.getObject(jsonDatum, "pager");
									JSONArray jsonAds = AppUtils.getArray(jsonDatum, "ad");
									ArrayList<AdInfo> listAds = new ArrayList<AdInfo>();
									// A missing or empty "ad" array yields an empty list, so
									// onWorkersLoaded never receives null for ads.
									if (null != jsonAds && jsonAds.length() > 0) {
										for (int i = 0; i < jsonAds.length(); i++) {
											AdInfo ad = new AdInfo();
											JSONObject jObject = (JSONObject)jsonAds.get(i);
											ad.setId(AppUtils.getInt(jObject, "id"));
											ad.setAdName(AppUtils.getString(jObject, "adName"));
											ad.setAdUrl(AppUtils.getString(jObject, "adUrl"));
											ad.setAdImage(AppUtils.getString(jObject, "adImage"));
											ad.setPositionId(AppUtils.getInt(jObject, "positionId"));
											ad.setPosition(AppUtils.getString(jObject, "position"));
											ad.setSortnum(AppUtils.getInt(jObject, "sortnum"));
											ad.setStatus(AppUtils.getInt(jObject, "status"));
											listAds.add(ad);
										}
									}
									// The shop list passed on is empty, not null, when "list" is
									// missing or empty. This shop mapping is repeated in
									// fetchShopClusters, so a field added here must be added there
									// too.
									ArrayList<CompanyInfo> listItems = new ArrayList<CompanyInfo>();
									if (null != jsonList && jsonList.length() > 0) {
										for (int i = 0; i < jsonList.length(); i++) {
											JSONObject jObject = (JSONObject)jsonList.get(i);
											CompanyInfo company = new CompanyInfo();
											company.setId(AppUtils.getInt(jObject, "id"));
											company.setUserId(AppUtils.getInt(jObject, "userId"));
											company.setStatus(AppUtils.getInt(jObject, "status"));
											company.setCheckStatus(AppUtils.getInt(jObject, "checkStatus"));
											company.setCreateTime(AppUtils.getLong(jObject, "createTime"));
											company.setModifyTime(AppUtils.getLong(jObject, "mobifyTime"));
											company.setBackTime(AppUtils.getLong(jObject, "backTime"));
											company.setModifier(AppUtils.getInt(jObject, "mobifier"));
											company.setKeywords(AppUtils.getString(jObject, "keywords"));
											company.setDescription(AppUtils.getString(jObject, "description"));
											company.setAppealTimes(AppUtils.getInt(jObject, "appealTimes"));
											company.setReadTimes(AppUtils.getInt(jObject, "readTimes"));
											company.setScorePersons(AppUtils.getInt(jObject, "scorePersons"));
											company.setScore(AppUtils.getString(jObject, "score"));
											company.setBackReason(AppUtils.getString(jObject, "backReason"));
											company.setShopName(AppUtils.getString(jObject, "shopName"));
											company.setTag(AppUtils.getString(jObject, "tag"));
											company.setShopDetail(AppUtils.getString(jObject, "shopDetail"));
											company.setShopMainImage(AppUtils.getString(jObject, "shopMainImage"));
											company.setLicenceImage(AppUtils.getString(jObject, "licenceImage"));
											company.setShopImage(AppUtils.getString(jObject, "shopImage"));
											company.setGoodsImage(AppUtils.getString(jObject, "goodsImage"));
											company.setShopTel(AppUtils.getString(jObject, "shopTel"));
											company.setShoper(AppUtils.getString(jObject, "shoper"));
											company.setXzqhDm(AppUtils.getString(jObject, "xzqhDm"));
											company.setShopAddr(AppUtils.getString(jObject, "shopAddr"));
											company.setShopDetailAddr(AppUtils.getString(jObject, "shopDetailAddr"));
											// A null "lng" or "lat" is stored as "", so these
											// coordinates are never null on the model. The Bak
											// pair below follows the same rule.
											company.setLng(null == AppUtils.getString(jObject, "lng") ? "" : AppUtils.getString(jObject, "lng"));
											company.setLat(null == AppUtils.getString(jObject, "lat") ? "" : AppUtils.getString(jObject, "lat"));
											company.setShopNameBak(AppUtils.getString(jObject, "shopNameBak"));
											company.setTagBak(AppUtils.getString(jObject, "tagBak"));
											company.setShopDetailBak(AppUtils.getString(jObject, "shopDetailBak"));
											company.setShopMainImageBak(AppUtils.getString(jObject, "shopMainImageBak"));
											company.setLicenceImageBak(AppUtils.getString(jObject, "licenceImageBak"));
											company.setShopImageBak(AppUtils.getString(jObject, "shopImageBak"));
											company.setGoodsImageBak(AppUtils.getString(jObject, "goodsImageBak"));
											company.setShopTelBak(AppUtils.getString(jObject, "shopTelBak"));
											company.setShoperBak(AppUtils.getString(jObject, "shoperBak"));
											company.setXzqhDmBak(AppUtils.getString(jObject, "xzqhDmBak"));
											company.setShopAddrBak(AppUtils.getString(jObject, "shopAddrBak"));
											company.setShopDetailAddrBak(AppUtils.getString(jObject, "shopDetailAddrBak"));
											company.setLngBak(null == AppUtils.getString(jObject, "lngBak") ? "" : AppUtils.getString(jObject, "lngBak"));
											company.setLatBak(null == AppUtils.getString(jObject, "latBak") ? "" : AppUtils.getString(jObject, "latBak"));
											company.setShopMainLink(AppUtils.getString(jObject, "shopMainLink"));
											company.setShopImageLink(AppUtils.getString(jObject, "shopImageLink"));
											company.setGoodsLink(AppUtils.getString(jObject, "goodsLink"));
											company.setTagCode(AppUtils.getString(jObject, "tagCode"));
											company.setSortTime(AppUtils.getLong(jObject, "sortTime"));
											company.setCollectTimes(AppUtils.getInt(jObject, "collectTimes"));
											company.setDisKm(AppUtils.getString(jObject, "disKm"));
											company.setUserName(AppUtils.getString(jObject, "userName"));
											company.setUserMobile(AppUtils.getString(jObject, "userMobile"));
											company.setIsCollect(AppUtils.getString(jObject, "isCollect"));
											JSONArray jsonImages = AppUtils.getArray(jObject, "imageList");
											// Image arrays are copied only when non-empty. A
											// missing or empty array leaves the model's list unset
											// instead of assigning an empty array. Each element is
											// cast to String.
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setImageList(images);
											}
											jsonImages = AppUtils.getArray(jObject, "imageListBak");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setImageListBak(images);
											}
											jsonImages = AppUtils.getArray(jObject, "goodsImageList");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setGoodsImageList(images);
											}
											company.setFirstImage(AppUtils.getString(jObject, "firstImage"));
											jsonImages = AppUtils.getArray(jObject, "scoreList");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setScoreList(images);
											}
											company.setScoreNum(AppUtils.getString(jObject, "scoreNum"));
											// isPerson and isEnterPrice are compared with the
											// string "1", while isVipShop below is compared with
											// the int 1, matching the getter each is read with.
											company.setPerson("1".equals(AppUtils.getString(jObject, "isPerson")));
											company.setEnterprise("1".equals(AppUtils.getString(jObject, "isEnterPrice")));
											// An AccountInfo is attached to every shop, even when
											// "account" is absent; its fields then take the values
											// AppUtils gives for a missing object.
											JSONObject jLeader = AppUtils.getObject(jObject, "account");
											AccountInfo leader = new AccountInfo();
											leader.setId(AppUtils.getInt(jLeader, "id"));
											leader.setStatus(AppUtils.getInt(jLeader, "status"));
											leader.setNeedModifyPaypsw(AppUtils.getInt(jLeader, "needModifyPaypsw"));
											leader.setBalance(AppUtils.getDouble(jLeader, "balance"));
											leader.setDeposit(AppUtils.getDouble(jLeader, "deposit"));
											leader.setWithdrawals(AppUtils.getDouble(jLeader, "withdrawals"));
											leader.setGrade(AppUtils.getInt(jLeader, "grade"));
											company.setAccount(leader);
											company.setVipShop(1 == AppUtils.getInt(jObject, "isVipShop"));
											listItems.add(company);
										}
									}
									// The server's "desc" text is forwarded on success as well as
									// on failure.
									workerCallback.onWorkersLoaded(listItems, listAds, AppUtils.getString(jsonVerify, "desc"));
								} catch (JSONException e) {
									// Any JSONException while mapping drops the whole reply, so no
									// partial shop or ad list is delivered.
									workerCallback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// A sign of "token" logs the user out first, and onFailure still
								// follows with the server's "desc" text.
								if ("token".equals(strToken)) {
									AppUtils.logout(context);
								}
								workerCallback.onFailure(AppUtils.getString(jsonVerify, "desc"));
							}
						} else if (result instanceof String)
							workerCallback.onFailure((String)result);
					}
				});
			}
		}, errorListener);
		// The request is queued before it is returned, so the caller holds the object already in
		// flight. Errors raised by the queue go to errorListener rather than through the parsing
		// here.
		VolleyQueue.addRequest(request, context);
		return request;

	}

	// Queues a shop search within a map area; the reply is parsed into clusters, shops and a total.
	public ApiRequest fetchShopClusters(final Context context, double fLongitude, double fLatitude, String xzqhDm, String sortColumn, String shopCode, String searchKeyWord, int nowZoom, double swlng, double swlat, double nelng, double nelat, int nPage, int nPageSize, final ZoneCallback zoneCallback, Response.ErrorListener errorListener) {
		// Besides the search filters, the map bounds swlng, swlat, nelng and nelat and the nowZoom
		// value go into the URL.
		final String strUrl = SignedUrlBuilder.shopSearchByNearby(context, fLongitude, fLatitude, xzqhDm, sortColumn, shopCode, searchKeyWord, nowZoom, swlng, swlat, nelng, nelat, nPage, nPageSize);
		ApiRequest request = new ApiRequest<String>(strUrl, null, null, new ResponseCallback() {

			@Override
			public void onResponse(final String response) {
				// Same two-step handling as in fetchShopList: parse in the background, then map
				// and call back on the UI thread.
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						JSONObject jsonResponse = null;
						try {
							jsonResponse = new JSONObject(response);
							JSONObject jsonVerify = AppUtils.getObject(jsonResponse, "verify");
							AppUtils.getString(jsonVerify, "sign");
							return jsonResponse; 
						} catch (JSONException e) {
							// A body that does not parse becomes the loading-failed message, which
							// reaches zoneCallback.onFailure unchanged.
							return context.getString(R.string.toast_loading_failed);
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject jsonResponse = (JSONObject)result;
							JSONObject jsonVerify = AppUtils.getObject(jsonResponse, "verify");
							String strToken = AppUtils.getString(jsonVerify, "sign");
							boolean bSuccess = "success".equals(strToken);
							if (bSuccess) {
								try {
									JSONArray jsonData = AppUtils.getArray(jsonResponse, "data");
									// Only the first "data" element is used. An empty array throws
									// JSONException here and ends in onFailure.
									JSONObject jsonDatum = (JSONObject)jsonData.get(0);
									JSONArray jsonList = AppUtils.getArray(jsonDatum, "list");
									// "totalList" holds the clusters. A missing or empty array
									// gives an empty cluster list, never null.
									JSONArray jsonCluster = AppUtils.getArray(jsonDatum, "totalList");
									ArrayList<ShopCluster> listClusters = new ArrayList<ShopCluster>();
									if (null != jsonCluster && jsonCluster.length() > 0) {
										for (int i = 0; i < jsonCluster.length(); i++) {
											JSONObject jObject = (JSONObject)jsonCluster.get(i);
											ShopCluster cluster = new ShopCluster();
											// Cluster coordinates and totals arrive as strings and
											// are converted with AppUtils helpers before being
											// stored.
											cluster.setLongitude(AppUtils.toDouble(AppUtils.getString(jObject, "avgLng")));
											cluster.setLatitude(AppUtils.toDouble(AppUtils.getString(jObject, "avgLat")));
											cluster.setTotal(AppUtils.toText(AppUtils.getString(jObject, "total")));
											// Every cluster carries the nowZoom of the request that
											// produced it, not a value from the reply.
											cluster.setZoom(nowZoom);
											listClusters.add(cluster);
										}
									}
									ArrayList<CompanyInfo> listItems = new ArrayList<CompanyInfo>();
									// This is the same shop mapping as in fetchShopList; keep
									// the two in step when fields change.
									if (null != jsonList && jsonList.length() > 0) {
										for (int i = 0; i < jsonList.length(); i++) {
											JSONObject jObject = (JSONObject)jsonList.get(i);
											CompanyInfo company = new CompanyInfo();
											company.setId(AppUtils.getInt(jObject, "id"));
											company.setUserId(AppUtils.getInt(jObject, "userId"));
											company.setStatus(AppUtils.getInt(jObject, "status"));
											company.setCheckStatus(AppUtils.getInt(jObject, "checkStatus"));
											company.setCreateTime(AppUtils.getLong(jObject, "createTime"));
											company.setModifyTime(AppUtils.getLong(jObject, "mobifyTime"));
											company.setBackTime(AppUtils.getLong(jObject, "backTime"));
											company.setModifier(AppUtils.getInt(jObject, "mobifier"));
											company.setKeywords(AppUtils.getString(jObject, "keywords"));
											company.setDescription(AppUtils.getString(jObject, "description"));
											company.setAppealTimes(AppUtils.getInt(jObject, "appealTimes"));
											company.setReadTimes(AppUtils.getInt(jObject, "readTimes"));
											company.setScorePersons(AppUtils.getInt(jObject, "scorePersons"));
											company.setScore(AppUtils.getString(jObject, "score"));
											company.setBackReason(AppUtils.getString(jObject, "backReason"));
											company.setShopName(AppUtils.getString(jObject, "shopName"));
											company.setTag(AppUtils.getString(jObject, "tag"));
											company.setShopDetail(AppUtils.getString(jObject, "shopDetail"));
											company.setShopMainImage(AppUtils.getString(jObject, "shopMainImage"));
											company.setLicenceImage(AppUtils.getString(jObject, "licenceImage"));
											company.setShopImage(AppUtils.getString(jObject, "shopImage"));
											company.setGoodsImage(AppUtils.getString(jObject, "goodsImage"));
											company.setShopTel(AppUtils.getString(jObject, "shopTel"));
											company.setShoper(AppUtils.getString(jObject, "shoper"));
											company.setXzqhDm(AppUtils.getString(jObject, "xzqhDm"));
											company.setShopAddr(AppUtils.getString(jObject, "shopAddr"));
											company.setShopDetailAddr(AppUtils.getString(jObject, "shopDetailAddr"));
											company.setLng(null == AppUtils.getString(jObject, "lng") ? "" : AppUtils.getString(jObject, "lng"));
											company.setLat(null == AppUtils.getString(jObject, "lat") ? "" : AppUtils.getString(jObject, "lat"));
											company.setShopNameBak(AppUtils.getString(jObject, "shopNameBak"));
											company.setTagBak(AppUtils.getString(jObject, "tagBak"));
											company.setShopDetailBak(AppUtils.getString(jObject, "shopDetailBak"));
											company.setShopMainImageBak(AppUtils.getString(jObject, "shopMainImageBak"));
											company.setLicenceImageBak(AppUtils.getString(jObject, "licenceImageBak"));
											company.setShopImageBak(AppUtils.getString(jObject, "shopImageBak"));
											company.setGoodsImageBak(AppUtils.getString(jObject, "goodsImageBak"));
											company.setShopTelBak(AppUtils.getString(jObject, "shopTelBak"));
											company.setShoperBak(AppUtils.getString(jObject, "shoperBak"));
											company.setXzqhDmBak(AppUtils.getString(jObject, "xzqhDmBak"));
											company.setShopAddrBak(AppUtils.getString(jObject, "shopAddrBak"));
											company.setShopDetailAddrBak(AppUtils.getString(jObject, "shopDetailAddrBak"));
											company.setLngBak(null == AppUtils.getString(jObject, "lngBak") ? "" : AppUtils.getString(jObject, "lngBak"));
											company.setLatBak(null == AppUtils.getString(jObject, "latBak") ? "" : AppUtils.getString(jObject, "latBak"));
											company.setShopMainLink(AppUtils.getString(jObject, "shopMainLink"));
											company.setShopImageLink(AppUtils.getString(jObject, "shopImageLink"));
											company.setGoodsLink(AppUtils.getString(jObject, "goodsLink"));
											company.setTagCode(AppUtils.getString(jObject, "tagCode"));
											company.setSortTime(AppUtils.getLong(jObject, "sortTime"));
											company.setCollectTimes(AppUtils.getInt(jObject, "collectTimes"));
											company.setDisKm(AppUtils.getString(jObject, "disKm"));
											company.setUserName(AppUtils.getString(jObject, "userName"));
											company.setUserMobile(AppUtils.getString(jObject, "userMobile"));
											company.setIsCollect(AppUtils.getString(jObject, "isCollect"));
											JSONArray jsonImages = AppUtils.getArray(jObject, "imageList");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setImageList(images);
											}
											jsonImages = AppUtils.getArray(jObject, "imageListBak");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setImageListBak(images);
											}
											jsonImages = AppUtils.getArray(jObject, "goodsImageList");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setGoodsImageList(images);
											}
											company.setFirstImage(AppUtils.getString(jObject, "firstImage"));
											jsonImages = AppUtils.getArray(jObject, "scoreList");
											if (jsonImages != null && jsonImages.length() > 0) {
												String[] images = new String[jsonImages.length()];
												for (int j = 0; j < jsonImages.length(); j++) {
													String image = (String)jsonImages.get(j);
													images[j] = image;
												}
												company.setScoreList(images);
											}
											company.setScoreNum(AppUtils.getString(jObject, "scoreNum"));
											company.setPerson("1".equals(AppUtils.getString(jObject, "isPerson")));
											company.setEnterprise("1".equals(AppUtils.getString(jObject, "isEnterPrice")));
											JSONObject jLeader = AppUtils.getObject(jObject, "account");
											AccountInfo leader = new AccountInfo();
											leader.setId(AppUtils.getInt(jLeader, "id"));
											leader.setStatus(AppUtils.getInt(jLeader, "status"));
											leader.setNeedModifyPaypsw(AppUtils.getInt(jLeader, "needModifyPaypsw"));
											leader.setBalance(AppUtils.getDouble(jLeader, "balance"));
											leader.setDeposit(AppUtils.getDouble(jLeader, "deposit"));
											leader.setWithdrawals(AppUtils.getDouble(jLeader, "withdrawals"));
											leader.setGrade(AppUtils.getInt(jLeader, "grade"));
											company.setAccount(leader);
											company.setVipShop(1 == AppUtils.getInt(jObject, "isVipShop"));
											listItems.add(company);
										}
									}
									// "total" is read from the first "data" element, beside "list"
									// and "totalList", not from "verify".
									zoneCallback.onZonesLoaded(listClusters, listItems, AppUtils.getInt(jsonDatum, "total"), AppUtils.getString(jsonVerify, "desc"));
								} catch (JSONException e) {
									// A JSONException anywhere in the mapping discards clusters
									// and shops alike, so the caller gets only the failure
									// message.
									zoneCallback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// As in fetchShopList, a "token" sign logs the user out before
								// onFailure is called.
								if ("token".equals(strToken)) {
									AppUtils.logout(context);
								}
								zoneCallback.onFailure(AppUtils.getString(jsonVerify, "desc"));
							}
						} else if (result instanceof String)
							zoneCallback.onFailure((String)result);
					}
				});
			}
		}, errorListener);
		// Queued before returning, as in fetchShopList; errorListener, not zoneCallback,
		// receives errors raised by the queue.
		VolleyQueue.addRequest(request, context);
		return request;
	}

    /**
     * Queues a shop search whose URL comes from SignedUrlBuilder.shopMoreSearch with every
     * argument passed through unchanged. The parsed result reaches callback through onAreasLoaded
     * or onFailure, from AsyncTask.onPostExecute and so on the main thread.
     */
    public ApiRequest loadShops(final Context context, double lng, double lat, String xzqhDm, String sortColumn, String shopCode, String searchKeyWord, int nowZoom, double swlng, double swlat, double nelng, double nelat, int pageNo, int pageSize, final AreaCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopMoreSearch(context, lng, lat, xzqhDm, sortColumn, shopCode, searchKeyWord, nowZoom, swlng, swlat, nelng, nelat, pageNo, pageSize), null, null, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                // The JSON is parsed off the main thread, and the callback is invoked from
                // onPostExecute, so that listeners can touch views directly.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        Object result = null;
                        JSONObject argResponse;
                        try {
                            argResponse = new JSONObject(response);
                            JSONObject verify = AppUtils.getJsonObject(argResponse, "verify");
                            String code = AppUtils.getString(verify, "sign");
                            result = argResponse;
                        } catch (JSONException e) {
                            // A malformed body turns the result into a localized message String
                            // instead of a JSONObject. onPostExecute tells the two outcomes apart
                            // by their type.
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object response) {
                        // Only two result types are produced: a JSONObject for a parsed body and a
                        // String for a parse failure. If a new result type is added here, a
                        // matching branch must be added too, or the callback will never fire.
                        if (response instanceof JSONObject) {
                            JSONObject rspData = (JSONObject) response;
                            JSONObject verify = AppUtils.getJsonObject(rspData, "verify");
                            String code = AppUtils.getString(verify, "sign");
                            // Only a sign of exactly "success" leads to parsing. The equals call
                            // is on the literal, so a null sign falls to the failure branch
                            // instead of throwing.
                            if("success".equals(code)) {
                                try {
                                    // The list and its total live in the first element of the
                                    // "data" array. If that array is empty, get(0) throws
                                    // JSONException, which is caught below and reported as the
                                    // generic loading failure.
                                    JSONObject data = (JSONObject) AppUtils.getJsonArray(rspData, "data").get(0);
                                    JSONArray arrayAreas = AppUtils.getJsonArray(data, "list");
                                    ArrayList<CompanyInfo> companys = new ArrayList<CompanyInfo>();
                                    // A missing or empty "list" is not a failure. It still calls
                                    // onAreasLoaded with an empty list and the server's total.
                                    if (null != arrayAreas && arrayAreas.length() > 0) {
                                        for (int i = 0; i < arrayAreas.length(); i++) {
                                            JSONObject area = (JSONObject) arrayAreas.get(i);
                                            CompanyInfo item = new CompanyInfo();
                                            item.setId(AppUtils.getInt(area, "id"));
                                            item.setUserId(AppUtils.getInt(area, "userId"));
                                            item.setStatus(AppUtils.getInt(area, "status"));
                                            item.setCheckStatus(AppUtils.getInt(area, "checkStatus"));
                                            item.setCreateTime(AppUtils.getLong(area, "createTime"));
                                            item.setMobifyTime(AppUtils.getLong(area, "mobifyTime"));
                                            item.setBackTime(AppUtils.getLong(area, "backTime"));
                                            item.setMobifier(AppUtils.getInt(area, "mobifier"));
                                            item.setKeywords(AppUtils.getString(area, "keywords"));
                                            item.setDescription(AppUtils.getString(area, "description"));
                                            item.setAppealTimes(AppUtils.getInt(area, "appealTimes"));
                                            item.setReadTimes(AppUtils.getInt(area, "readTimes"));
                                            item.setScorePersons(AppUtils.getInt(area, "scorePersons"));
                                            item.setScore(AppUtils.getString(area, "score"));
                                            item.setBackReason(AppUtils.getString(area, "backReason"));
                                            item.setShopName(AppUtils.getString(area, "shopName"));
                                            item.setTag(AppUtils.getString(area, "tag"));
                                            item.setShopDetail(AppUtils.getString(area, "shopDetail"));
                                            item.setShopMainImage(AppUtils.getString(area, "shopMainImage"));
                                            item.setLicenceImage(AppUtils.getString(area, "licenceImage"));
                                            item.setShopImage(AppUtils.getString(area, "shopImage"));
                                            item.setGoodsImage(AppUtils.getString(area, "goodsImage"));
                                            item.setShopTel(AppUtils.getString(area, "shopTel"));
                                            item.setShoper(AppUtils.getString(area, "shoper"));
                                            item.setXzqhDm(AppUtils.getString(area, "xzqhDm"));
                                            item.setShopAddr(AppUtils.getString(area, "shopAddr"));
                                            item.setShopDetailAddr(AppUtils.getString(area, "shopDetailAddr"));
                                            // A null coordinate is stored as an empty string, so
                                            // consumers of lat and lng never see null from this
                                            // parser. The Bak coordinates follow the same rule.
                                            item.setLng(AppUtils.getString(area, "lng") == null ? "" : AppUtils.getString(area, "lng"));
                                            item.setLat(AppUtils.getString(area, "lat") == null ? "" : AppUtils.getString(area, "lat"));
                                            item.setShopNameBak(AppUtils.getString(area, "shopNameBak"));
                                            item.setTagBak(AppUtils.getString(area, "tagBak"));
                                            item.setShopDetailBak(AppUtils.getString(area, "shopDetailBak"));
                                            item.setShopMainImageBak(AppUtils.getString(area, "shopMainImageBak"));
                                            item.setLicenceImageBak(AppUtils.getString(area, "licenceImageBak"));
                                            item.setShopImageBak(AppUtils.getString(area, "shopImageBak"));
                                            item.setGoodsImageBak(AppUtils.getString(area, "goodsImageBak"));
                                            item.setShopTelBak(AppUtils.getString(area, "shopTelBak"));
                                            item.setShoperBak(AppUtils.getString(area, "shoperBak"));
                                            item.setXzqhDmBak(AppUtils.getString(area, "xzqhDmBak"));
                                            item.setShopAddrBak(AppUtils.getString(area, "shopAddrBak"));
                                            item.setShopDetailAddrBak(AppUtils.getString(area, "shopDetailAddrBak"));
                                            item.setLngBak(AppUtils.getString(area, "lngBak") == null ? "" : AppUtils.getString(area, "lngBak"));
                                            item.setLatBak(AppUtils.getString(area, "latBak") == null ? "" : AppUtils.getString(area, "latBak"));
                                            item.setShopMainLink(AppUtils.getString(area, "shopMainLink"));
                                            item.setShopImageLink(AppUtils.getString(area, "shopImageLink"));
                                            item.setGoodsLink(AppUtils.getString(area, "goodsLink"));
                                            item.setTagCode(AppUtils.getString(area, "tagCode"));
                                            item.setSortTime(AppUtils.getLong(area, "sortTime"));
                                            item.setCollectTimes(AppUtils.getInt(area, "collectTimes"));
                                            item.setDisKm(AppUtils.getString(area, "disKm"));
                                            item.setUserName(AppUtils.getString(area, "userName"));
                                            item.setUserMobile(AppUtils.getString(area, "userMobile"));
                                            item.setIsCollect(AppUtils.getString(area, "isCollect"));

                                            // Each image array is set only when present and
                                            // non-empty. Otherwise its setter is never called and
                                            // the item keeps whatever value CompanyInfo starts
                                            // with. The same applies to the lists below.
                                            JSONArray arrayImageList = AppUtils.getJsonArray(area, "imageList");
                                            if (null != arrayImageList && arrayImageList.length() > 0) {
                                                String[] imageList = new String[arrayImageList.length()];
                                                for (int j = 0; j < arrayImageList.length(); j++) {
                                                    imageList[j] = (String) arrayImageList.get(j);
                                                }
                                                item.setImageList(imageList);
                                            }

                                            JSONArray arrayImageListBak = AppUtils.getJsonArray(area, "imageListBak");
                                            if (null != arrayImageListBak && arrayImageListBak.length() > 0) {
                                                String[] imageListBak= new String[arrayImageListBak.length()];
                                                for (int j = 0; j < arrayImageListBak.length(); j++) {
                                                    imageListBak[j] = (String) arrayImageListBak.get(j);
                                                }
                                                item.setImageListBak(imageListBak);
                                            }

                                            JSONArray arrayGoodsImageList = AppUtils.getJsonArray(area, "goodsImageList");
                                            if (null != arrayGoodsImageList && arrayGoodsImageList.length() > 0) {
                                                String[] goodsImageList= new String[arrayGoodsImageList.length()];
                                                for (int j = 0; j < arrayGoodsImageList.length(); j++) {
                                                    goodsImageList[j] = (String) arrayGoodsImageList.get(j);
                                                }
                                                item.setGoodsImageList(goodsImageList);
                                            }

                                            item.setFirstImage(AppUtils.getString(area, "firstImage"));

                                            JSONArray arrayScoreList = AppUtils.getJsonArray(area, "scoreList");
                                            if (null != arrayScoreList && arrayScoreList.length() > 0) {
                                                String[] scoreList= new String[arrayScoreList.length()];
                                                for (int j = 0; j < arrayScoreList.length(); j++) {
                                                    scoreList[j] = (String) arrayScoreList.get(j);
                                                }
                                                item.setScoreList(scoreList);
                                            }

                                            item.setScoreNum(AppUtils.getString(area, "scoreNum"));
                                            // These flags are string fields where only "1" means
                                            // true. A missing key or any other value gives false.
                                            // The key "isEnterPrice" must match the server's
                                            // spelling exactly.
                                            item.setPerson("1".equals(AppUtils.getString(area, "isPerson")));
                                            item.setEnterprise("1".equals(AppUtils.getString(area, "isEnterPrice")));
                                            // An AccountInfo is always attached, even when
                                            // "account" is absent. In that case its fields hold
                                            // whatever AppUtils returns for a missing object.
                                            JSONObject obAccount = AppUtils.getJsonObject(area, "account");
                                            AccountInfo accountInfo = new AccountInfo();
                                            accountInfo.setId(AppUtils.getInt(obAccount, "id"));
                                            accountInfo.setStatus(AppUtils.getInt(obAccount, "status"));
                                            accountInfo.setNeedModifyPaypsw(AppUtils.getInt(obAccount, "needModifyPaypsw"));
                                            accountInfo.setBalance(AppUtils.getDouble(obAccount, "balance"));
                                            accountInfo.setDeposit(AppUtils.getDouble(obAccount, "deposit"));
                                            accountInfo.setWithdrawals(AppUtils.getDouble(obAccount, "withdrawals"));
                                            accountInfo.setGrade(AppUtils.getInt(obAccount, "grade"));
                                            item.setAccount(accountInfo);
                                            // Unlike the string flags above, isVipShop is read as
                                            // an int and compared with 1.
                                            item.setVipShop(1 == AppUtils.getInt(area, "isVipShop"));

                                            companys.add(item);
                                        }
                                    }

                                    // The total comes from data.all and may exceed the number of
                                    // items in this page. The message passed along is verify.desc.
                                    callback.onAreasLoaded(companys, AppUtils.getInt(data, "all"), AppUtils.getString(verify, "desc"));
                                } catch (JSONException e) {
                                    // Any JSONException while walking the list drops the whole
                                    // page. Callers get the generic failure, never a partial list.
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // A "token" sign runs the expiry handling first, and onFailure is
                                // still called with the server's desc afterwards.
                                if("token".equals(code)) {
                                    AppUtils.handleTokenExpired(context);
                                }
                                callback.onFailure(AppUtils.getString(verify, "desc"));
                            }
                        } else if (response instanceof String) {
                            callback.onFailure((String) response);
                        }
                    }
                });
            }
        }, errorListener);

        // The request is queued before it is returned. The caller receives the same instance that
        // Volley holds, and errors from the request itself go to errorListener, not to callback.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Fetches one shop by id and gives callback the main shop, its ads, the other shops and the
     * promotion list in a single onWarehouseLoaded call. errListener is passed straight to the request, so
     * callback is reached only through onResponse below. The raw ApiRequest return type is the
     * reason the unchecked and rawtypes warnings are suppressed.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ApiRequest loadShopInfo(final Context context, int shopId, final WarehouseCallback callback, Response.ErrorListener errListener) {
        ApiRequest<String> request = new ApiRequest<String>(SignedUrlBuilder.getShopDetailById(context, shopId), null, null, new ResponseCallback() {

            @Override
            public void onResponse(final String response) {
                // Parsing runs off the main thread, and onPostExecute then runs on the main
                // thread. Every callback method below is therefore invoked on the main thread,
                // after the whole field mapping has finished there.
                AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        // The result is either the parsed JSONObject or a localized error string,
                        // and onPostExecute branches on that type. So each reply ends in exactly
                        // one onSuccess or onFailure call, as long as no unchecked exception
                        // escapes the mapping.
                        Object result = null;
                        try {
                            JSONObject jo = new JSONObject(response);
                            result = jo;
                            JSONObject joVerify = AppUtils.getJSONObject(jo, "verify");
                            String sign = AppUtils.getString(joVerify, "sign");
                        } catch (JSONException e) {
                            // A malformed body shows the generic loading-failed text; no server
                            // message is available in that case.
                            result = context.getString(R.string.toast_loading_failed);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject jo = (JSONObject) result;
                            JSONObject joVerify = AppUtils.getJSONObject(jo, "verify");
                            String sign = AppUtils.getString(joVerify, "sign");
                            // Only the exact sign "success" leads to parsing; "token" and every
                            // other value go to the else branch. There the server's desc is passed
                            // to onFailure instead of the generic text.
                            if ("success".equals(sign)) {
                                try {
                                    JSONArray ja = AppUtils.getJSONArray(jo, "data");
                                    // Only the first element of "data" is read; any further
                                    // elements are ignored. An empty array makes get(0) throw
                                    // JSONException, which the catch below turns into the generic
                                    // loading-failed message. An element that is not a JSON object
                                    // fails the cast with ClassCastException, which that catch
                                    // does not take.
                                    JSONObject jodata = (JSONObject) ja.get(0);
                                    JSONObject jshop = AppUtils.getJSONObject(jodata, "shopInfo");
                                    // These three lists are optional. A missing or empty array
                                    // leaves the matching result list empty rather than failing,
                                    // while jshop itself is read without any such check.
                                    JSONArray jad = AppUtils.getJSONArray(jodata, "ad");
                                    JSONArray jmsgs = AppUtils.getJSONArray(jodata, "otherList");
                                    JSONArray johors = AppUtils.getJSONArray(jodata, "promotionList");

                                    // adImgs, otherShops and hots are always created, so onWarehouseLoaded
                                    // receives empty lists rather than null when the reply has no
                                    // entries.
                                    ArrayList<AdInfo> adImgs = new ArrayList<AdInfo>();
                                    if (jad != null && jad.length() > 0) {
                                        for (int i = 0; i < jad.length(); i++) {
                                            AdInfo adInfo = new AdInfo();
                                            JSONObject ad = (JSONObject) jad.get(i);
                                            adInfo.setId(AppUtils.getInt(ad, "id"));
                                            adInfo.setAdName(AppUtils.getString(ad, "adName"));
                                            adInfo.setAdUrl(AppUtils.getString(ad, "adUrl"));
                                            adInfo.setAdImage(AppUtils.getString(ad, "adImage"));
                                            adInfo.setPositionId(AppUtils.getInt(ad, "positionId"));
                                            adInfo.setPosition(AppUtils.getString(ad, "position"));
                                            // The server key is "sortnum" in lower case. Keys must
                                            // match the reply exactly, so they are not renamed to
                                            // follow the setter names.
                                            adInfo.setSortNum(AppUtils.getInt(ad, "sortnum"));
                                            adInfo.setStatus(AppUtils.getInt(ad, "status"));
                                            adImgs.add(adInfo);
                                        }
                                    }

                                    // 主商家
                                    CompanyInfo shop = new CompanyInfo();
                                    // The main shop is mapped field by field, and the same key
                                    // list is repeated for every entry of otherList below. A field
                                    // added here has to be added there too, or the two kinds of
                                    // shop come back with different fields filled.
                                    shop.setId(AppUtils.getInt(jshop, "id"));
                                    shop.setUserId(AppUtils.getInt(jshop, "userId"));
                                    shop.setStatus(AppUtils.getInt(jshop, "status"));
                                    shop.setCheckStatus(AppUtils.getInt(jshop, "checkStatus"));
                                    shop.setCreateTime(AppUtils.getLong(jshop, "createTime"));
                                    shop.setMobifyTime(AppUtils.getLong(jshop, "mobifyTime"));
                                    shop.setBackTime(AppUtils.getLong(jshop, "backTime"));
                                    shop.setMobifier(AppUtils.getInt(jshop, "mobifier"));
                                    shop.setKeywords(AppUtils.getString(jshop, "keywords"));
                                    shop.setDescription(AppUtils.getString(jshop, "description"));
                                    shop.setAppealTimes(AppUtils.getInt(jshop, "appealTimes"));
                                    shop.setReadTimes(AppUtils.getInt(jshop, "readTimes"));
                                    shop.setScorePersons(AppUtils.getInt(jshop, "scorePersons"));
                                    shop.setScore(AppUtils.getString(jshop, "score"));
                                    shop.setBackReason(AppUtils.getString(jshop, "backReason"));
                                    shop.setShopName(AppUtils.getString(jshop, "shopName"));
                                    shop.setTag(AppUtils.getString(jshop, "tag"));
                                    shop.setShopDetail(AppUtils.getString(jshop, "shopDetail"));
                                    shop.setShopMainImage(AppUtils.getString(jshop, "shopMainImage"));
                                    shop.setLicenceImage(AppUtils.getString(jshop, "licenceImage"));
                                    shop.setShopImage(AppUtils.getString(jshop, "shopImage"));
                                    shop.setGoodsImage(AppUtils.getString(jshop, "goodsImage"));
                                    shop.setShopTel(AppUtils.getString(jshop, "shopTel"));
                                    shop.setShoper(AppUtils.getString(jshop, "shoper"));
                                    shop.setXzqhDm(AppUtils.getString(jshop, "xzqhDm"));
                                    shop.setShopAddr(AppUtils.getString(jshop, "shopAddr"));
                                    shop.setShopDetailAddr(AppUtils.getString(jshop, "shopDetailAddr"));
                                    // Coordinates never reach the model as null: a missing lng or
                                    // lat becomes an empty string. The other string fields are
                                    // passed through exactly as AppUtils returns them, with no
                                    // such default.
                                    shop.setLng(AppUtils.getString(jshop, "lng") == null ? "" : AppUtils.getString(jshop, "lng"));
                                    shop.setLat(AppUtils.getString(jshop, "lat") == null ? "" : AppUtils.getString(jshop, "lat"));
                                    shop.setShopNameBak(AppUtils.getString(jshop, "shopNameBak"));
                                    shop.setTagBak(AppUtils.getString(jshop, "tagBak"));
                                    shop.setShopDetailBak(AppUtils.getString(jshop, "shopDetailBak"));
                                    shop.setShopMainImageBak(AppUtils.getString(jshop, "shopMainImageBak"));
                                    shop.setLicenceImageBak(AppUtils.getString(jshop, "licenceImageBak"));
                                    shop.setShopImageBak(AppUtils.getString(jshop, "shopImageBak"));
                                    shop.setGoodsImageBak(AppUtils.getString(jshop, "goodsImageBak"));
                                    shop.setShopTelBak(AppUtils.getString(jshop, "shopTelBak"));
                                    shop.setShoperBak(AppUtils.getString(jshop, "shoperBak"));
                                    shop.setXzqhDmBak(AppUtils.getString(jshop, "xzqhDmBak"));
                                    shop.setShopAddrBak(AppUtils.getString(jshop, "shopAddrBak"));
                                    shop.setShopDetailAddrBak(AppUtils.getString(jshop, "shopDetailAddrBak"));
                                    // Same empty-string default for the backup coordinates, so
                                    // lngBak and latBak are never null either.
                                    shop.setLngBak(AppUtils.getString(jshop, "lngBak") == null ? "": AppUtils.getString(jshop, "lngBak"));
                                    shop.setLatBak(AppUtils.getString(jshop, "latBak") == null ? "": AppUtils.getString(jshop, "latBak"));
                                    shop.setShopMainLink(AppUtils.getString(jshop, "shopMainLink"));
                                    shop.setShopImageLink(AppUtils.getString(jshop, "shopImageLink"));
                                    shop.setGoodsLink(AppUtils.getString(jshop, "goodsLink"));
                                    shop.setTagCode(AppUtils.getString(jshop, "tagCode"));

                                    shop.setSortTime(AppUtils.getLong(jshop, "sortTime"));
                                    shop.setCollectTimes(AppUtils.getInt(jshop, "collectTimes"));
                                    shop.setDisKm(AppUtils.getString(jshop, "disKm"));
                                    shop.setUserName(AppUtils.getString(jshop, "userName"));
                                    shop.setUserMobile(AppUtils.getString(jshop, "userMobile"));
                                    shop.setIsCollect(AppUtils.getString(jshop, "isCollect"));

                                    // Image arrays are set only when the key exists and has at
                                    // least one entry. Otherwise the setter is not called and the
                                    // model keeps its own default. Every entry must be a JSON
                                    // string: a number or object in the list fails the cast to
                                    // String with ClassCastException.
                                    JSONArray imageList = AppUtils.getJSONArray(jshop, "imageList");
                                    if (imageList != null && imageList.length() > 0) {
                                        // The array is sized from the JSON length and filled in
                                        // order, so a list of 3 URLs yields a String[3] with the
                                        // same order as the reply.
                                        String[] arrImage = new String[imageList.length()];
                                        for (int i = 0; i < imageList.length(); i++) {
                                            arrImage[i] = (String) imageList.get(i);
                                        }
                                        shop.setImageList(arrImage);
                                    }
                                    JSONArray imageListBak = AppUtils.getJSONArray(jshop, "imageListBak");
                                    if (imageListBak != null && imageListBak.length() > 0) {
                                        String[] image = new String[imageListBak.length()];
                                        for (int i = 0; i < imageListBak.length(); i++) {
                                            image[i] = (String) imageListBak.get(i);
                                        }
                                        shop.setImageListBak(image);
                                    }
                                    JSONArray imageListGoods = AppUtils.getJSONArray(jshop, "goodsImageList");
                                    if (imageListGoods != null && imageListGoods.length() > 0) {
                                        String[] arrImage = new String[imageListGoods.length()];
                                        for (int i = 0; i < imageListGoods.length(); i++) {
                                            arrImage[i] = (String) imageListGoods.get(i);
                                        }
                                        shop.setGoodsImageList(arrImage);
                                    }

                                    shop.setFirstImage(AppUtils.getString(jshop, "firstImage"));
                                    JSONArray imageListEcode = AppUtils.getJSONArray(jshop, "scoreList");
                                    if (imageListEcode != null && imageListEcode.length() > 0) {
                                        String[] arrImage = new String[imageListEcode.length()];
                                        for (int i = 0; i < imageListEcode.length(); i++) {
                                            arrImage[i] = (String) imageListEcode.get(i);
                                        }
                                        shop.setScoreList(arrImage);
                                    }
                                    shop.setScoreNum(AppUtils.getString(jshop, "scoreNum"));
                                    // Both flags are true only when the value is exactly the
                                    // string "1". A missing key, "0", "true" or any other text
                                    // gives false.
                                    shop.setPerson("1".equals(AppUtils.getString(jshop, "isPerson")));
                                    shop.setEnterprise("1".equals(AppUtils.getString(jshop, "isEnterPrice")));

                                    // The account is a nested object inside shopInfo. It is always
                                    // created and attached to the shop, even when its fields come
                                    // back at whatever defaults AppUtils gives.
                                    JSONObject jaccount = AppUtils.getJSONObject(jshop, "account");
                                    AccountInfo account = new AccountInfo();
                                    account.setId(AppUtils.getInt(jaccount, "id"));
                                    account.setStatus(AppUtils.getInt(jaccount, "status"));
                                    account.setNeedModifyPayPassword(AppUtils.getInt(jaccount, "needModifyPaypsw"));
                                    account.setBalance(AppUtils.getDouble(jaccount, "balance"));
                                    account.setDeposit(AppUtils.getDouble(jaccount, "deposit"));
                                    account.setWithdrawals(AppUtils.getDouble(jaccount, "withdrawals"));
                                    account.setGrade(AppUtils.getInt(jaccount, "grade"));
                                    shop.setAccount(account);
                                    // VIP status compares the integer value with 1; any other
                                    // number, such as 2, counts as not VIP.
                                    shop.setVipShop(1 == AppUtils.getInt(jshop, "isVipShop") ? true : false);

                                    // 附属商家
                                    ArrayList<CompanyInfo> otherShops = new ArrayList<CompanyInfo>();
                                    if (jmsgs != null && jmsgs.length() > 0) {
                                        for (int i = 0; i < jmsgs.length(); i++) {
                                            JSONObject jomsg = (JSONObject) jmsgs.get(i);
                                            // Each entry of otherList follows the same rules as
                                            // the main shop: empty-string coordinates, image
                                            // arrays only when non-empty, "1" flags and an
                                            // attached account.
                                            CompanyInfo otherShop = new CompanyInfo();
                                            otherShop.setId(AppUtils.getInt(jomsg, "id"));
                                            otherShop.setUserId(AppUtils.getInt(jomsg, "userId"));
                                            otherShop.setStatus(AppUtils.getInt(jomsg, "status"));
                                            otherShop.setCheckStatus(AppUtils.getInt(jomsg, "checkStatus"));
                                            otherShop.setCreateTime(AppUtils.getLong(jomsg, "createTime"));
                                            otherShop.setMobifyTime(AppUtils.getLong(jomsg, "mobifyTime"));
                                            otherShop.setBackTime(AppUtils.getLong(jomsg, "backTime"));
                                            otherShop.setMobifier(AppUtils.getInt(jomsg, "mobifier"));
                                            otherShop.setKeywords(AppUtils.getString(jomsg, "keywords"));
                                            otherShop.setDescription(AppUtils.getString(jomsg, "description"));
                                            otherShop.setAppealTimes(AppUtils.getInt(jomsg, "appealTimes"));
                                            otherShop.setReadTimes(AppUtils.getInt(jomsg, "readTimes"));
                                            otherShop.setScorePersons(AppUtils.getInt(jomsg, "scorePersons"));
                                            otherShop.setScore(AppUtils.getString(jomsg, "score"));
                                            otherShop.setBackReason(AppUtils.getString(jomsg, "backReason"));
                                            otherShop.setShopName(AppUtils.getString(jomsg, "shopName"));
                                            otherShop.setTag(AppUtils.getString(jomsg, "tag"));
                                            otherShop.setShopDetail(AppUtils.getString(jomsg, "shopDetail"));
                                            otherShop.setShopMainImage(AppUtils.getString(jomsg, "shopMainImage"));
                                            otherShop.setLicenceImage(AppUtils.getString(jomsg, "licenceImage"));
                                            otherShop.setShopImage(AppUtils.getString(jomsg, "shopImage"));
                                            otherShop.setGoodsImage(AppUtils.getString(jomsg, "goodsImage"));
                                            otherShop.setShopTel(AppUtils.getString(jomsg, "shopTel"));
                                            otherShop.setShoper(AppUtils.getString(jomsg, "shoper"));
                                            otherShop.setXzqhDm(AppUtils.getString(jomsg, "xzqhDm"));
                                            otherShop.setShopAddr(AppUtils.getString(jomsg, "shopAddr"));
                                            otherShop.setShopDetailAddr(AppUtils.getString(jomsg, "shopDetailAddr"));
                                            otherShop.setLng(AppUtils.getString(jomsg,"lng") == null ? "" : AppUtils.getString(jomsg, "lng"));
                                            otherShop.setLat(AppUtils.getString(jomsg,"lat") == null ? "" : AppUtils.getString(jomsg, "lat"));
                                            otherShop.setShopNameBak(AppUtils.getString(jomsg, "shopNameBak"));
                                            otherShop.setTagBak(AppUtils.getString(jomsg, "tagBak"));
                                            otherShop.setShopDetailBak(AppUtils.getString(jomsg, "shopDetailBak"));
                                            otherShop.setShopMainImageBak(AppUtils.getString(jomsg, "shopMainImageBak"));
                                            otherShop.setLicenceImageBak(AppUtils.getString(jomsg, "licenceImageBak"));
                                            otherShop.setShopImageBak(AppUtils.getString(jomsg, "shopImageBak"));
                                            otherShop.setGoodsImageBak(AppUtils.getString(jomsg, "goodsImageBak"));
                                            otherShop.setShopTelBak(AppUtils.getString(jomsg, "shopTelBak"));
                                            otherShop.setShoperBak(AppUtils.getString(jomsg, "shoperBak"));
                                            otherShop.setXzqhDmBak(AppUtils.getString(jomsg, "xzqhDmBak"));
                                            otherShop.setShopAddrBak(AppUtils.getString(jomsg, "shopAddrBak"));
                                            otherShop.setShopDetailAddrBak(AppUtils.getString(jomsg, "shopDetailAddrBak"));
                                            otherShop.setLngBak(AppUtils.getString(jomsg, "lngBak") == null ? "" : AppUtils.getString(jomsg, "lngBak"));
                                            otherShop.setLatBak(AppUtils.getString(jomsg, "latBak") == null ? "" : AppUtils.getString(jomsg, "latBak"));
                                            otherShop.setShopMainLink(AppUtils.getString(jomsg, "shopMainLink"));
                                            otherShop.setShopImageLink(AppUtils.getString(jomsg, "shopImageLink"));
                                            otherShop.setGoodsLink(AppUtils.getString(jomsg, "goodsLink"));
                                            otherShop.setTagCode(AppUtils.getString(jomsg, "tagCode"));
                                            otherShop.setSortTime(AppUtils.getLong(jomsg, "sortTime"));
                                            otherShop.setCollectTimes(AppUtils.getInt(jomsg, "collectTimes"));
                                            otherShop.setDisKm(AppUtils.getString(jomsg, "disKm"));
                                            otherShop.setUserName(AppUtils.getString(jomsg, "userName"));
                                            otherShop.setUserMobile(AppUtils.getString(jomsg, "userMobile"));
                                            otherShop.setIsCollect(AppUtils.getString(jomsg, "isCollect"));

                                            JSONArray imageList2 = AppUtils.getJSONArray(jomsg, "imageList");
                                            if (imageList2 != null && imageList2.length() > 0) {
                                                String[] arrImage = new String[imageList2.length()];
                                                // The inner loops use n because i is still the
                                                // running index into otherList. Reusing i here would
                                                // skip or repeat shops.
                                                for (int n = 0; n < imageList2.length(); n++) {
                                                    arrImage[n] = (String) imageList2.get(n);
                                                }
                                                otherShop.setImageList(arrImage);
                                            }
                                            JSONArray imageListBak2 = AppUtils.getJSONArray(jomsg, "imageListBak");
                                            if (imageListBak2 != null && imageListBak2.length() > 0) {
                                                String[] image = new String[imageListBak2.length()];
                                                for (int n = 0; n < imageListBak2.length(); n++) {
                                                    image[n] = (String) imageListBak2.get(n);
                                                }
                                                otherShop.setImageListBak(image);
                                            }
                                            JSONArray imageListGoods2 = AppUtils.getJSONArray(jomsg, "goodsImageList");
                                            if (imageListGoods2 != null && imageListGoods2.length() > 0) {
                                                String[] arrImage = new String[imageListGoods2.length()];
                                                for (int n = 0; n < imageListGoods2.length(); n++) {
                                                    arrImage[n] = (String) imageListGoods2.get(n);
                                                }
                                                otherShop.setGoodsImageList(arrImage);
                                            }

                                            otherShop.setFirstImage(AppUtils.getString(jomsg, "firstImage"));
                                            JSONArray imageListEcode2 = AppUtils.getJSONArray(jomsg, "scoreList");
                                            if (imageListEcode2 != null && imageListEcode2.length() > 0) {
                                                String[] arrImage = new String[imageListEcode2.length()];
                                                for (int n = 0; n < imageListEcode2.length(); n++) {
                                                    arrImage[n] = (String) imageListEcode2.get(n);
                                                }
                                                otherShop.setScoreList(arrImage);
                                            }
                                            otherShop.setScoreNum(AppUtils.getString(jomsg, "scoreNum"));
                                            otherShop.setPerson("1".equals(AppUtils.getString(jomsg, "isPerson")));
                                            otherShop.setEnterprise("1".equals(AppUtils.getString(jomsg, "isEnterPrice")));

                                            JSONObject jaccount2 = AppUtils.getJSONObject(jomsg, "account");
                                            AccountInfo account2 = new AccountInfo();
                                            account2.setId(AppUtils.getInt(jaccount2, "id"));
                                            account2.setStatus(AppUtils.getInt(jaccount2, "status"));
                                            account2.setNeedModifyPayPassword(AppUtils.getInt(jaccount2, "needModifyPaypsw"));
                                            account2.setBalance(AppUtils.getDouble(jaccount2, "balance"));
                                            account2.setDeposit(AppUtils.getDouble(jaccount2, "deposit"));
                                            account2.setWithdrawals(AppUtils.getDouble(jaccount2, "withdrawals"));
                                            account2.setGrade(AppUtils.getInt(jaccount2, "grade"));
                                            otherShop.setAccount(account2);
                                            otherShop.setVipShop(1 == AppUtils.getInt(jomsg, "isVipShop") ? true : false);

                                            // Shops are added in the order of otherList, so the
                                            // caller sees the server's ordering.
                                            otherShops.add(otherShop);
                                        }
                                    }

                                    // 近期热促
                                    ArrayList<UserProfile> hots = new ArrayList<UserProfile>();
                                    if (johors != null && johors.length() > 0) {
                                        for (int i = 0; i < johors.length(); i++) {
                                            JSONObject joHot = (JSONObject) johors.get(i);

                                            UserProfile hotItem = new UserProfile();
                                            hotItem.setId(AppUtils.getInt(joHot, "id"));
                                            hotItem.setThemeType(AppUtils.getInt(joHot, "themeType"));
                                            hotItem.setName(AppUtils.getString(joHot, "name"));
                                            hotItem.setUrl(AppUtils.getString(joHot, "url"));
                                            hotItem.setImage(AppUtils.getString(joHot, "image"));
                                            hotItem.setSortNum(AppUtils.getInt(joHot, "sortnum"));
                                            hotItem.setStatus(AppUtils.getInt(joHot, "status"));
                                            hotItem.setCreateTime(AppUtils.getLong(joHot, "createTime"));
                                            hotItem.setModifyTime(AppUtils.getLong(joHot, "modifyTime"));
                                            hotItem.setCreater(AppUtils.getInt(joHot, "creater"));
                                            hotItem.setModifier(AppUtils.getInt(joHot, "modifier"));
                                            hotItem.setStartTime(AppUtils.getLong(joHot, "startTime"));
                                            hotItem.setEndTime(AppUtils.getLong(joHot, "endTime"));
                                            hotItem.setXzqhDms(AppUtils.getString(joHot, "xzqhDms"));
                                            hotItem.setAddrs(AppUtils.getString(joHot, "addrs"));
                                            hotItem.setCategory(AppUtils.getString(joHot, "category"));
                                            hotItem.setCategoryDms(AppUtils.getString(joHot, "categoryDms"));
                                            hotItem.setStartDate(AppUtils.getString(joHot, "startDate"));
                                            hotItem.setEndDate(AppUtils.getString(joHot, "endData"));

                                            hots.add(hotItem);
                                        }
                                    }
                                    // The desc from "verify" is passed along on success as well,
                                    // so the caller can show the server's message in both
                                    // outcomes.
                                    callback.onWarehouseLoaded(shop, adImgs, otherShops, hots,
                                            AppUtils.getString(joVerify, "desc"));
                                } catch (JSONException e) {
                                    callback.onFailure(context.getString(R.string.toast_loading_failed));
                                }
                            } else {
                                // A "token" sign runs AppUtils.handleInvalidToken before
                                // onFailure. The callback is therefore still called afterwards,
                                // with the server's desc, and must tolerate that handling having
                                // already started.
                                if ("token".equals(sign)) {
                                    AppUtils.handleInvalidToken(context);
                                }
                                callback.onFailure(AppUtils.getString(joVerify, "desc"));
                            }
                        } else if (result instanceof String) {
                            // Reached only when the body could not be parsed as JSON in
                            // doInBackground.
                            callback.onFailure((String) result);
                        }
                    }
                });
            }
        }, errListener);
        // The request is queued before it is returned, so the caller receives a request that is
        // already in flight. The response handling above may start at any time after this call.
        VolleyQueue.addRequest(request, context);
        return request;
    }

    /**
     * Sends a call request for shopId and callMethod. Only the status part of the reply is used, so
     * callback receives just the desc text on either outcome.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ApiRequest submitShopCall(final Context context, int shopId, int callMethod,
            final QuickRatingCallback callback, Response.ErrorListener errListener) {
        ApiRequest<String> request = new ApiRequest<String>(SignedUrlBuilder.shopVirtualCall(
                context, shopId, callMethod), null, null, new ResponseCallback() {

                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... params) {
                                Object result = null;
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    JSONObject joVerify = AppUtils.getJSONObject(jo, "verify");
                                    // Only the "verify" object is handed to the main thread, not
                                    // the whole reply. If the reply has no "verify" object and
                                    // AppUtils.getJSONObject gives null for it, result stays null.
                                    // Then neither branch in onPostExecute matches and callback is
                                    // never called for that reply.
                                    result = joVerify;
                                    String sign = AppUtils.getString(joVerify, "sign");
                                } catch (JSONException e) {
                                    result = context.getString(R.string.toast_loading_failed);
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                if (result instanceof JSONObject) {
                                    JSONObject jo = (JSONObject) result;
                                    // Here jo is already the verify object, so sign and desc are
                                    // read from it directly and not from a nested "verify" key.
                                    String sign = AppUtils.getString(jo, "sign");
                                    if ("success".equals(sign)) {
                                        callback.onSuccess(AppUtils.getString(jo, "desc"));
                                    } else {
                                        // Same token handling as in loadShopInfo:
                                        // handleInvalidToken runs first, then onFailure with the
                                        // desc.
                                        if ("token".equals(sign)) {
                                            AppUtils.handleInvalidToken(context);
                                        }
                                        callback.onFailure(AppUtils.getString(jo, "desc"));
                                    }
                                } else if (result instanceof String) {
                                    callback.onFailure((String) result);
                                }
                            }
                        });
                    }
                }, errListener);
        VolleyQueue.addRequest(request, context);
        return request;
    }


    /**
     * 获取评分记录列表
     */
    public ApiRequest getReviewList(final Context context, int searchType, int pageNo, int pageSize,
                                    final BatchCallback callback, Response.ErrorListener errorListener) {
        // errorListener is handed to the request unchanged and is never called from this class, so
        // callback only hears about responses that were actually delivered.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopScoreSearch(context, searchType,
                pageNo, pageSize), null, null, new ResponseCallback() {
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
                                            // The three review parsers in this class must stay in
                                            // step.
                                            review.setId(AppUtils.getInt(json, "id"));
                                            review.setShopId(AppUtils.getInt(json, "shopId"));
                                            review.setStatus(AppUtils.getInt(json, "status"));
                                            review.setScorer(AppUtils.getInt(json, "scorer"));
                                            // The key is read verbatim as "scroeTime", so changing
                                            // its spelling changes which value is read.
                                            review.setScoreTime(AppUtils.getLong(json, "scroeTime"));
                                            review.setScore(AppUtils.getDouble(json, "score"));
                                            review.setContent(AppUtils.getString(json, "content"));
                                            review.setImages(AppUtils.getString(json, "images"));
                                            review.setAppealStatus(AppUtils.getString(json, "appealStatus"));
                                            review.setAppealId(AppUtils.getInt(json, "appealId"));
                                            review.setFailReason(AppUtils.getString(json, "failReason"));
                                            review.setShoper(AppUtils.getInt(json, "shoper"));
                                            review.setScorerStr(AppUtils.getString(json, "scorerStr"));
                                            review.setShoperStr(AppUtils.getString(json, "shoperStr"));
                                            review.setScorerMobile(AppUtils.getString(json, "scorerMobile"));
                                            review.setShoperMobile(AppUtils.getString(json, "shoperMobile"));
                                            review.setShopName(AppUtils.getString(json, "shopName"));
                                            JSONArray imageListObj = AppUtils.getJsonArray(json, "imageList");
                                            // imageList is set only when imageList has at least one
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
                                                review.setImageList(imageUrls);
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
    public ApiRequest getShopReviewList(final Context context, int shopId, int pageNo, int pageSize,
                                         final BankCallback callback, Response.ErrorListener errorListener) {
        // Same parsing and field mapping as getReviewList. Only the endpoint
        // (SignedUrlBuilder.shopScoreSearchByShopId) and the callback type differ, and success is delivered
        // through onBanksLoaded.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopScoreSearchByShopId(context, shopId,
                pageNo, pageSize), null, null, new ResponseCallback() {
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
                                            review.setId(AppUtils.getInt(json, "id"));
                                            review.setShopId(AppUtils.getInt(json, "shopId"));
                                            review.setStatus(AppUtils.getInt(json, "status"));
                                            review.setScorer(AppUtils.getInt(json, "scorer"));
                                            review.setScoreTime(AppUtils.getLong(json, "scroeTime"));
                                            review.setScore(AppUtils.getDouble(json, "score"));
                                            review.setContent(AppUtils.getString(json, "content"));
                                            review.setImages(AppUtils.getString(json, "images"));
                                            review.setAppealStatus(AppUtils.getString(json, "appealStatus"));
                                            review.setAppealId(AppUtils.getInt(json, "appealId"));
                                            review.setFailReason(AppUtils.getString(json, "failReason"));
                                            review.setShoper(AppUtils.getInt(json, "shoper"));
                                            review.setScorerStr(AppUtils.getString(json, "scorerStr"));
                                            review.setShoperStr(AppUtils.getString(json, "shoperStr"));
                                            review.setScorerMobile(AppUtils.getString(json, "scorerMobile"));
                                            review.setShoperMobile(AppUtils.getString(json, "shoperMobile"));
                                            review.setShopName(AppUtils.getString(json, "shopName"));
                                            JSONArray imageListObj = AppUtils.getJsonArray(json, "imageList");
                                            if (imageListObj != null && imageListObj.length() > 0) {
                                                String[] imageUrls = new String[imageListObj.length()];
                                                for (int j = 0; j < imageListObj.length(); j++) {
                                                    String imgUrl = (String) imageListObj.get(j);
                                                    imageUrls[j] = imgUrl;
                                                }
                                                review.setImageList(imageUrls);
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
     * Sends the request built by SignedUrlBuilder.shopAppeal. The callback receives only
     * verify.desc, never any payload.
     */
    public ApiRequest reportShop(final Context context, int shopId, int appealReason,
                                       String appealRemark, String tel,
                                       final ResultCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopAppeal(context, shopId,
                appealReason, appealRemark, tel), null, null, new ResponseCallback() {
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
     * Arguments are forwarded to SignedUrlBuilder.shopDebugAdd by position. Most of them are
     * Strings, so swapping two of them still compiles and silently sends the wrong values.
     */
    public ApiRequest submitShopError(final Context context, int shopId, int shoper, int debugType,
                                         String debugRemark, String shopNameBak, String tagBak,
                                         String shopCode, String shopTelBak, String shoperBak,
                                         String xzqhDmBak, String shopAddrBak, String shopDetailAddrBak,
                                         String lngBak, String latBak,
                                         final ReviewSubmitListener listener, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopDebugAdd(context, shopId,
                shoper, debugType, debugRemark, shopNameBak, tagBak, shopCode, shopTelBak, shoperBak, xzqhDmBak, shopAddrBak, shopDetailAddrBak, lngBak, latBak), null, null, new ResponseCallback() {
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
     * Uses SignedUrlBuilder.shopScoreIsAllowScore. The callback gets only verify.desc, with no shop data.
     */
    public ApiRequest checkCanReview(final Context context, int shopId,
                                             final ReviewOperationListener callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopScoreIsAllowScore(context,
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
     * Uses SignedUrlBuilder.shopScoreIsAllowEdit. The callback gets only verify.desc.
     */
    public ApiRequest checkCanEditReview(final Context context, int id,
                                          final EditScoreCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopScoreIsAllowEdit(context,
                id), null, null, new ResponseCallback() {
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
    public ApiRequest saveReview(final Context context, int id, int shopId,
                                              int score, String content, String images,
                                              final ReviewDetailCoreListener callback, Response.ErrorListener errorListener) {
        // Uses SignedUrlBuilder.shopScoreEdit, passing score and the other arguments through as
        // given.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopScoreEdit(context, id,
                shopId, score, content, images), null, null, new ResponseCallback() {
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

    public ApiRequest deleteReview(final Context context, int id,
                                         final DeleteScoreCallback callback, Response.ErrorListener errorListener) {
        // Uses SignedUrlBuilder.shopScoreDelete. The callback gets only verify.desc.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.shopScoreDelete(context,
                id), null, null, new ResponseCallback() {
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
    public ApiRequest getReviewDetail(final Context context, int id,
                                      final DetailCallback detailListener, Response.ErrorListener errorListener) {
        // Uses SignedUrlBuilder.getShopScoreDetail and keeps the full response, because the record
        // comes from the top-level data array.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getShopScoreDetail(context,
                id), null, null, new ResponseCallback() {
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
                                    // Same field mapping as the list parsers, so one
                                    // DisplaySettings reader handles both.
                                    review.setId(AppUtils.getInt(json, "id"));
                                    review.setShopId(AppUtils.getInt(json, "shopId"));
                                    review.setStatus(AppUtils.getInt(json, "status"));
                                    review.setScorer(AppUtils.getInt(json, "scorer"));
                                    review.setScoreTime(AppUtils.getLong(json, "scroeTime"));
                                    review.setScore(AppUtils.getDouble(json, "score"));
                                    review.setContent(AppUtils.getString(json, "content"));
                                    review.setImages(AppUtils.getString(json, "images"));
                                    review.setAppealStatus(AppUtils.getString(json, "appealStatus"));
                                    review.setAppealId(AppUtils.getInt(json, "appealId"));
                                    review.setFailReason(AppUtils.getString(json, "failReason"));
                                    review.setShoper(AppUtils.getInt(json, "shoper"));
                                    review.setScorerStr(AppUtils.getString(json, "scorerStr"));
                                    review.setShoperStr(AppUtils.getString(json, "shoperStr"));
                                    review.setScorerMobile(AppUtils.getString(json, "scorerMobile"));
                                    review.setShoperMobile(AppUtils.getString(json, "shoperMobile"));
                                    review.setShopName(AppUtils.getString(json, "shopName"));
                                    JSONArray imageListObj = AppUtils.getJsonArray(json, "imageList");
                                    if (imageListObj != null && imageListObj.length() > 0) {
                                        String[] imageUrls = new String[imageListObj.length()];
                                        for (int j = 0; j < imageListObj.length(); j++) {
                                            String imgUrl = (String) imageListObj.get(j);
                                            imageUrls[j] = imgUrl;
                                        }
                                        // imageList is set only when imageList has entries.
                                        review.setImageList(imageUrls);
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



    /**
     * Sends the shop name and the result flag through SignedUrlBuilder.shopIsUse. On success
     * the callback gets the server's desc when the name is free, and the local name-in-use message
     * otherwise.
     */
    public ApiRequest    checkShopName(final Context           context,
                                       final String            shopName,
                                       final boolean           isEdit,
                                       final ShopCreateCallback callback,
                                       Response.ErrorListener  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.shopIsUse(context, shopName, isEdit),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing runs in doInBackground, off the main thread, while onPostExecute
                        // runs on the main thread, so callbacks may touch views. The task returns
                        // either the parsed JSONObject or a String error message, and
                        // onPostExecute branches on that type.
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
     * Sends every form field, in this order, through SignedUrlBuilder.shopAdd. Success
     * reads only the verify desc; the "data" array is never read.
     */
    public ApiRequest    submitShopForm(final Context           context,
                                        final String            shopNameBak,
                                        final String            tagBak,
                                        final String            shopCode,
                                        final String            shopMainImageBak,
                                        final String            shopMainLink,
                                        final String            licenceImageBak,
                                        final String            shopImage,
                                        final String            shopImageLink,
                                        final String            goodsImage,
                                        final String            goodsLink,
                                        final String            shopDetailBak,
                                        final String            shopTelBak,
                                        final String            shoperBak,
                                        final String            xzqhDmBak,
                                        final String            shopAddrBak,
                                        final String            shopDetailAddrBak,
                                        final String            lngBak,
                                        final String            latBak,
                                        final ShopFormCallback  callback,
                                        Response.ErrorListener  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.shopAdd(
                        context,
                        shopNameBak,
                        tagBak,
                        shopCode,
                        shopMainImageBak,
                        shopMainLink,
                        licenceImageBak,
                        shopImage,
                        shopImageLink,
                        goodsImage,
                        goodsLink,
                        shopDetailBak,
                        shopTelBak,
                        shoperBak,
                        xzqhDmBak,
                        shopAddrBak,
                        shopDetailAddrBak,
                        lngBak,
                        latBak),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
     * well. The arguments reach SignedUrlBuilder.shopUpdate in the order listed.
     */
    public ApiRequest    updateShop(final Context           context,
                                        final int               shopId,
                                        final int               checkStatus,
                                        final String            shopNameBak,
                                        final String            tagBak,
                                        final String            shopCode,
                                        final String            shopMainImageBak,
                                        final String            shopMainLink,
                                        final String            licenceImageBak,
                                        final String            shopImage,
                                        final String            shopImageLink,
                                        final String            goodsImage,
                                        final String            goodsLink,
                                        final String            shopDetailBak,
                                        final String            shopTelBak,
                                        final String            shoperBak,
                                        final String            xzqhDmBak,
                                        final String            shopAddrBak,
                                        final String            shopDetailAddrBak,
                                        final String            lngBak,
                                        final String            latBak,
                                        final ShopActionCallback callback,
                                        Response.ErrorListener  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.shopUpdate(
                        context,
                        shopId,
                        checkStatus,
                        shopNameBak,
                        tagBak,
                        shopCode,
                        shopMainImageBak,
                        shopMainLink,
                        licenceImageBak,
                        shopImage,
                        shopImageLink,
                        goodsImage,
                        goodsLink,
                        shopDetailBak,
                        shopTelBak,
                        shoperBak,
                        xzqhDmBak,
                        shopAddrBak,
                        shopDetailAddrBak,
                        lngBak,
                        latBak),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
    public ApiRequest    loadMyShopInfo(final Context         context,
                                        final EmailCallback   callback,
                                        Response.ErrorListener listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.shopMyInfo(context),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
                                            cof.setId(AppUtils.getInt(item, "id"));
                                            cof.setUserId(AppUtils.getInt(item, "userId"));
                                            cof.setStatus(AppUtils.getInt(item, "status"));
                                            cof.setCheckStatus(AppUtils.getInt(item, "checkStatus"));
                                            cof.setCreateTime(AppUtils.getLong(item, "createTime"));
                                            cof.setMobifyTime(AppUtils.getLong(item, "mobifyTime"));
                                            cof.setBackTime(AppUtils.getLong(item, "backTime"));
                                            cof.setMobifier(AppUtils.getInt(item, "mobifier"));
                                            cof.setKeywords(AppUtils.getString(item, "keywords"));
                                            cof.setDescription(AppUtils.getString(item, "description"));
                                            cof.setAppealTimes(AppUtils.getInt(item, "appealTimes"));
                                            cof.setReadTimes(AppUtils.getInt(item, "readTimes"));
                                            cof.setScorePersons(AppUtils.getInt(item, "scorePersons"));
                                            cof.setDescription(AppUtils.getString(item, "score"));
                                            cof.setBackReason(AppUtils.getString(item, "backReason"));
                                            cof.setShopName(AppUtils.getString(item, "shopName"));
                                            cof.setTag(AppUtils.getString(item, "tag"));
                                            cof.setShopDetail(AppUtils.getString(item, "shopDetail"));
                                            cof.setShopMainImage(AppUtils.getString(item, "shopMainImage"));
                                            cof.setLicenceImage(AppUtils.getString(item, "licenceImage"));
                                            cof.setShopImage(AppUtils.getString(item, "shopImage"));
                                            cof.setGoodsImage(AppUtils.getString(item, "goodsImage"));
                                            cof.setShopTel(AppUtils.getString(item, "shopTel"));
                                            cof.setShoper(AppUtils.getString(item, "shoper"));
                                            cof.setXzqhDm(AppUtils.getString(item, "xzqhDm"));
                                            cof.setShopAddr(AppUtils.getString(item, "shopAddr"));
                                            cof.setShopDetailAddr(AppUtils.getString(item, "shopDetailAddr"));
                                            // A missing lng, and lat on the next line, becomes an
                                            // empty string rather than null. The other string
                                            // fields are stored exactly as AppUtils returns them.
                                            cof.setLng(AppUtils.getString(item, "lng") == null ? "" : AppUtils.getString(item, "lng"));
                                            cof.setLat(AppUtils.getString(item, "lat") == null ? "" : AppUtils.getString(item, "lat"));
                                            cof.setShopNameBak(AppUtils.getString(item, "shopNameBak"));
                                            cof.setTagBak(AppUtils.getString(item, "tagBak"));
                                            cof.setShopDetailBak(AppUtils.getString(item, "shopDetailBak"));
                                            cof.setShopMainImageBak(AppUtils.getString(item, "shopMainImageBak"));
                                            cof.setLicenceImageBak(AppUtils.getString(item, "licenceImageBak"));
                                            cof.setShopImageBak(AppUtils.getString(item, "shopImageBak"));
                                            cof.setGoodsImageBak(AppUtils.getString(item, "goodsImageBak"));
                                            cof.setShopTelBak(AppUtils.getString(item, "shopTelBak"));
                                            cof.setShoperBak(AppUtils.getString(item, "shoperBak"));
                                            cof.setXzqhDmBak(AppUtils.getString(item, "xzqhDmBak"));
                                            cof.setShopAddrBak(AppUtils.getString(item, "shopAddrBak"));
                                            cof.setShopDetailAddrBak(AppUtils.getString(item, "shopDetailAddrBak"));
                                            // The backup coordinates follow the same null-to-empty
                                            // rule.
                                            cof.setLngBak(AppUtils.getString(item, "lngBak") == null ? "" : AppUtils.getString(item, "lngBak"));
                                            cof.setLatBak(AppUtils.getString(item, "latBak") == null ? "" : AppUtils.getString(item, "latBak"));
                                            cof.setShopMainLink(AppUtils.getString(item, "shopMainLink"));
                                            cof.setShopImageLink(AppUtils.getString(item, "shopImageLink"));
                                            cof.setGoodsLink(AppUtils.getString(item, "goodsLink"));
                                            cof.setTagCode(AppUtils.getString(item, "tagCode"));

                                            cof.setCreateTime(AppUtils.getLong(item, "sortTime"));
                                            cof.setCollectTimes(AppUtils.getInt(item, "collectTimes"));
                                            cof.setDisKm(AppUtils.getString(item, "disKm"));
                                            cof.setUserName(AppUtils.getString(item, "userName"));
                                            cof.setUserMobile(AppUtils.getString(item, "userMobile"));
                                            cof.setIsCollect(AppUtils.getString(item, "isCollect"));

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
                                                cof.setImageListBak(imgs);
                                            }
                                            images = AppUtils.getJSONArray(item, "goodsImageList");
                                            if (images != null && images.length() > 0) {
                                                String[] imgs = new String[images.length()];
                                                for (int i = 0; i < images.length(); i++)
                                                    imgs[i] = (String) images.get(i);
                                                cof.setGoodsImageList(imgs);
                                            }
                                            cof.setFirstImage(AppUtils.getString(item, "firstImage"));
                                            images = AppUtils.getJSONArray(item, "scoreList");
                                            if (images != null && images.length() > 0) {
                                                String[] imgs = new String[images.length()];
                                                for (int i = 0; i < images.length(); i++)
                                                    imgs[i] = (String) images.get(i);
                                                cof.setScoreList(imgs);
                                            }
                                            cof.setScoreNum(AppUtils.getString(item, "scoreNum"));
                                            // Only the exact string "1" yields true; "0", any
                                            // other text or a missing field gives false.
                                            // isEnterPrice on the next line works the same way.
                                            cof.setVerified("1".equals(AppUtils.getString(item, "isPerson")));
                                            cof.setEnterprise("1".equals(AppUtils.getString(item, "isEnterPrice")));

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

                                            // Only an isVipShop value of 1 sets the vipShop flag
                                            // to true.
                                            Integer status = AppUtils.getInt(item, "isVipShop");
                                            cof.setVipShop(status == 1);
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
     * Reads the refresh counts and limits. The callback gets refTimes, refLimit, comLimit and
     * the sum of comLimit and vipLimit.
     */
    public ApiRequest    loadShopRefreshLimits(final Context             context,
                                        final ReferLimitCallback  callback,
                                        Response.ErrorListener  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.shopInitRefresh(context),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
                                        callback.onLimitLoaded(rt, rl, cl, all, AppUtils.getString(verify, "desc"));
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
     * Requests the record selected by key through shopRefresh and passes its refTimes and
     * refLimit to the callback.
     */
    public ApiRequest    refreshShop(final Context           context, 
                                        final int              shopId,
                                        final ReferTimesCallback  callback,
                                        Response.ErrorListener  listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.shopRefresh(context, shopId),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
                                            // first element of "data", unlike loadShopRefreshLimits. An
                                            // empty array ends in the catch below.
                                            data = (JSONObject) AppUtils.getJSONArray(data, "data").get(0);
                                            int rt = AppUtils.getInt(data, "refTimes");
                                            int rl = AppUtils.getInt(data, "refLimit");
                                            callback.onTimesLoaded(rt, rl, AppUtils.getString(verify, "desc"));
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
     * Sends the shop id and the requested status through setShopStatus. Only the verify outcome
     * matters; no record is returned to the callback.
     */
    public ApiRequest    updateShopStatus(final Context        context,
                                          final int            shopId,
                                          final int            status,
                                          final VerifyCallback callback,
                                          Response.ErrorListener listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.setShopStatus(context, shopId, status),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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
                                          Response.ErrorListener     listener) {
        ApiRequest request = new ApiRequest<>(
                SignedUrlBuilder.complainDetail(context, appealId),
                null, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {
                        AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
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



    /**
     * Fetches through complainIsAllow for the given scoreId. On success the callback gets only the
     * server's desc text. Transport errors go to listener, not to callback.
     */
    public ApiRequest checkCanComplain(final Context context, int scoreId, final ComplaintCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.complainIsAllow(context, scoreId);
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
    public ApiRequest submitComplaint(final Context context,int scoreId, String msg, final ComplainCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.complainAdd(context, scoreId, msg);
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
    public ApiRequest searchOrders(final Context context, double longitude, double latitude,String xzqhDm, String sortColumn, String shopCode, String searchKeyWord,
                                         int pageNo, int pageSize, final TaskCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.orderList(context, longitude, latitude, xzqhDm, sortColumn,
                shopCode, searchKeyWord, pageNo, pageSize);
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
        String url = SignedUrlBuilder.orderDetail(context, orderId);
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
     * Calls orderCall with id and callMethod. The response handling is the same as in
     * checkCanComplain: the callback gets desc on success or on failure.
     */
    public ApiRequest submitOrderCall(final Context context, int id, int callMethod, final LanguageCallback callback, Response.ErrorListener listener) {
        String url = SignedUrlBuilder.orderCall(context, id, callMethod);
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



    /**
     * 与平台进行交互的接口
     *
     * @param context
     * @param orderId 订单Id
     * @param appealReason 投诉原因
     * @param appealRemark 备注
     * @param tel 联系电话
     * @param callback 回调
     * @param errorListener 错误回调
     */
    public ApiRequest reportOrder(final Context context, final int orderId, final int appealReason, final String appealRemark, final String tel,
                    final LabelCallback callback, final Response.ErrorListener errorListener) {
        final String url = SignedUrlBuilder.orderAppeal(context, orderId, appealReason, appealRemark, tel);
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
    public ApiRequest getOrderAddLimit(final Context context,
                    final LogCallback callback,
                    final Response.ErrorListener errorListener) {
        final String url = SignedUrlBuilder.orderIsAdd(context);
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
                                    callback.onLogResult(addTimes, comLimit, AppUtils.getString(verifyJo, "desc"));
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
    public ApiRequest publishOrder(final Context context, final String shopName, final String shopDetail, final int shopNum, final String unitWord,
                    final String shopImage, final String shopTag, final String shopCode, final String shoper,
                    final String shopTel, final String xzqhDm, final String shopAddr, final String shopDetailAddr,
                    final String lng, final String lat, final boolean isShowAll,
                    final ItemCallback callback, final Response.ErrorListener errorListener) {
        // Every argument is passed straight through to SignedUrlBuilder.orderSave, and the
        // request carries everything in its URL. The two null arguments to ApiRequest below are
        // the same in every method here.
        final String url = SignedUrlBuilder.orderSave(context, shopName, shopDetail, shopNum, unitWord, shopImage,
                shopTag, shopCode, shoper, shopTel, xzqhDm, shopAddr, shopDetailAddr, lng, lat, isShowAll);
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
                                    callback.onItemResult(id, addTimes, limit, AppUtils.getString(verifyJo, "desc"));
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

    public ApiRequest updateOrder(final Context context, final int orderId, final String shopName, final String shopDetail,
                    final int shopNum, final String unitWord, final String shopImage, final String shopTag, final String shopCode,
                    final String shoper, final String shopTel, final String xzqhDm, final String shopAddr, final String shopDetailAddr,
                    final String lng, final String lat, final boolean isShowAll,
                    final ModuleCallback callback, final Response.ErrorListener errorListener) {
        // orderId is the only parameter added compared with publishOrder. Note that orderId
        // comes second here but fourth in publishOrder.
        final String url = SignedUrlBuilder.orderEditSave(context, orderId, shopName, shopDetail, shopNum, unitWord, shopImage,
                shopTag, shopCode, shoper, shopTel, xzqhDm, shopAddr, shopDetailAddr, lng, lat, isShowAll);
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
                                // with no id or counters, unlike publishOrder.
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
    public ApiRequest getOrderList(final Context context, final int pageNo, final int pageSize,
                    final SalesCallback callback,
                    final Response.ErrorListener errorListener) {
        // The page number is passed unchanged into the signed URL. No check is made on its range
        // here.
        final String url = SignedUrlBuilder.orderMyOrder(context, pageNo, pageSize);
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
                                    // onSalesLoaded still runs, with an empty list.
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
                                    callback.onSalesLoaded(infoList, AppUtils.getString(verifyJo, "desc"));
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
    public ApiRequest getOrderRefreshLimits(final Context context, //页面上下文
                    final MachineCallback callback,
                    final Response.ErrorListener errorListener) {
        // The URL is built from the context alone, so this request carries no per-call parameters.
        final String url = SignedUrlBuilder.orderInitRefresh(context);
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
                                    callback.onMachineResult(refTimes, refLimit, comLimit, limit, AppUtils.getString(verifyJo, "desc"));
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

    public ApiRequest refreshOrder(final Context context, //页面上下文
                    final int orderId,  //用户id
                    final MeterCallback callback,
                    final Response.ErrorListener errorListener) {
        // orderId goes unchanged into the URL builder. The reply is read the same way as the refresh
        // counts in getOrderRefreshLimits, minus the limits.
        final String url = SignedUrlBuilder.orderRefresh(context, orderId);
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
                                    callback.onMeterResult(refTimes, refLimit, AppUtils.getString(verifyJo, "desc"));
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

    public ApiRequest updateOrderStatus(final Context context, final int orderId,  //订单状态
                    final int status, //订单id
                    final NotifyCallback callback,
                    final Response.ErrorListener errorListener) {
        // orderId and status are passed in that order to SignedUrlBuilder.orderUpdateStatus. Swapping
        // them would still compile, since both are ints.
        final String url = SignedUrlBuilder.orderUpdateStatus(context, orderId, status);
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


    /**
     * Fetches the account overview and hands the callback the personal and enterprise verification
     * records, the account record and the apply flag, all read from the first element of "data".
     */
    public ApiRequest getAccountInfo(final Context context, final AccountInfoCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.appPersonMessageOption(context), null, null, new ResponseCallback() {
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
    public ApiRequest submitAuthInfo(final Context context, String name, String cardId, String posiImage, String negaImage, String peoImage, String faceImage, final AuthCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.appPersonInfoAdd(context, name, cardId, posiImage, negaImage, peoImage, faceImage), null, null, new ResponseCallback() {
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
    public ApiRequest updateAuthInfo(final Context context, String name, String cardId, String posiImage, String negaImage, String peoImage, String faceImage, final SimpleResultCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.appPersonInfoUpdate(context, name, cardId, posiImage, negaImage, peoImage, faceImage), null, null, new ResponseCallback() {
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
    public ApiRequest submitEnterpriseAuthInfo(final Context context, String name, String enterName, String licenceImage, final ListCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.enterPriceInfoAdd(context, name, enterName, licenceImage), null, null, new ResponseCallback() {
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
     * Same three fields as submitEnterpriseAuthInfo, but a different signed URL. Only "desc" is reported.
     */
    public ApiRequest updateEnterpriseAuthInfo(final Context context, String name, String enterName, String licenceImage, final ItemCallback2 callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.enterPriceInfoUpdate(context, name, enterName, licenceImage), null, null, new ResponseCallback() {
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
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.depositList(context), null, null, new ResponseCallback() {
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
                                            item.setCreateTime(AppUtils.getLong(jItem, "createTime"));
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
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.pay(context, amount, subject, payType), null, null, new ResponseCallback() {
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
    public ApiRequest checkPayOrder(final Context context, String orderNo, final ActionCallback4 callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.payCheckOrderNo(context, orderNo), null, null, new ResponseCallback() {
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
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.depositCheck(context), null, null, new ResponseCallback() {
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

    /**
     * Posts a form whose extra fields go in params, signed by mobile and yzm. Success and
     * failure both report the server's verify.desc text.
     */
    public ApiRequest submitPicVerifyCode(final Context context, String mobile, String yzm, Map<String, String> params,
                               final SimpleCallback callback, Response.ErrorListener errorListener) {
        // params is handed to the request next to the signed URL. The other methods here put every
        // value into the URL and pass null instead.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.depositApply(context, mobile, yzm), params,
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
     * Submits the identity and card details, with mobile and randstr. All values go into the signed URL,
     * and no body params are sent.
     */
    public ApiRequest saveDeposit(final Context context, String mobile, String randstr, String name, String bankCard,
                                     String bankCode, String bankName, final UploadCallback callback, Response.ErrorListener errorListener) {
        // Only the verify block is read from this response. Success yields verify.desc and nothing
        // else.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.depositSave(context, mobile, randstr, name, bankCard, bankCode, bankName),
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
     * Loads one page of items and an optional ad for code. The page is selected by
     * pageNo and pageSize.
     */
    public ApiRequest loadActivityList(final Context context, String code, String orderBy, int pageNo, int pageSize, final ContractCallback callback, Response.ErrorListener errorListener) {
        // pageNo and pageSize are passed as given to the URL builder. Paging arithmetic is
        // left to the caller.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.activityList(context, code, orderBy, pageNo, pageSize),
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
                                            // This exact key-to-setter mapping is repeated in
                                            // loadActivityDetail, so change both together.
                                            item.setId(AppUtils.getInt(itemObj, "id"));
                                            item.setCreator(AppUtils.getInt(itemObj, "creator"));
                                            item.setStatus(AppUtils.getInt(itemObj, "status"));
                                            item.setCreateTime(AppUtils.getLong(itemObj, "createTime"));
                                            item.setUpdateTime(AppUtils.getLong(itemObj, "mobifyTime"));
                                            item.setModifier(AppUtils.getInt(itemObj, "modifier"));
                                            item.setLimitNum(AppUtils.getInt(itemObj, "limitNum"));
                                            item.setTitle(AppUtils.getString(itemObj, "title"));
                                            item.setPhoto(AppUtils.getString(itemObj, "photo"));
                                            item.setFirstImage(AppUtils.getString(itemObj, "firstImage"));
                                            item.setSubTitle(AppUtils.getString(itemObj, "subTitle"));
                                            item.setCode(AppUtils.getInt(itemObj, "code"));
                                            item.setCodeStr(AppUtils.getString(itemObj, "codeStr"));
                                            item.setCreatorStr(AppUtils.getString(itemObj, "creatorStr"));
                                            item.setTotalNum(AppUtils.getInt(itemObj, "totalNum"));
                                            item.setStageNum(AppUtils.getInt(itemObj, "stageNum"));
                                            item.setIsLimit(AppUtils.getInt(itemObj, "isLimit"));
                                            item.setLastNum(AppUtils.getInt(itemObj, "lastNum"));
                                            item.setNum(AppUtils.getInt(itemObj, "num"));
                                            item.setPercent(AppUtils.getString(itemObj, "percent"));
                                            JSONArray photoArray = AppUtils.getJsonArray(itemObj, "photoList");
                                            // The photo list is set only when "photoList" has at
                                            // least one entry. Otherwise the item keeps whatever
                                            // photo list ItemInfo starts with.
                                            if (photoArray != null && photoArray.length() > 0) {
                                                // The array is sized to the JSON array, so each
                                                // photo entry lands at the same index. For example,
                                                // 4 photos fill photos[0] to photos[3].
                                                String[] photos = new String[photoArray.length()];
                                                for(int j = 0; j < photoArray.length(); j++) {
                                                    photos[j] = (String) photoArray.get(j);
                                                }
                                                item.setPhotoList(photos);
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
    public ApiRequest loadActivityDetail(final Context context, int activityId, int num,
                                         final BillCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.activityDetail(context, activityId, num),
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
                                    // As in loadActivityList, only the first element of "data" is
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
                                    // the same ItemInfo mapping as the items in loadActivityList.
                                    ItemInfo activity = null;
                                    if (activityObj != null) {
                                        activity = new ItemInfo();
                                        activity.setId(AppUtils.getInt(activityObj, "id"));
                                        activity.setCreator(AppUtils.getInt(activityObj, "creator"));
                                        activity.setStatus(AppUtils.getInt(activityObj, "status"));
                                        activity.setCreateTime(AppUtils.getLong(activityObj, "createTime"));
                                        activity.setUpdateTime(AppUtils.getLong(activityObj, "mobifyTime"));
                                        activity.setModifier(AppUtils.getInt(activityObj, "modifier"));
                                        activity.setLimitNum(AppUtils.getInt(activityObj, "limitNum"));
                                        activity.setTitle(AppUtils.getString(activityObj, "title"));
                                        activity.setPhoto(AppUtils.getString(activityObj, "photo"));
                                        activity.setFirstImage(AppUtils.getString(activityObj, "firstImage"));
                                        activity.setSubTitle(AppUtils.getString(activityObj, "subTitle"));
                                        activity.setCode(AppUtils.getInt(activityObj, "code"));
                                        activity.setCodeStr(AppUtils.getString(activityObj, "codeStr"));
                                        activity.setCreatorStr(AppUtils.getString(activityObj, "creatorStr"));
                                        activity.setTotalNum(AppUtils.getInt(activityObj, "totalNum"));
                                        activity.setStageNum(AppUtils.getInt(activityObj, "stageNum"));
                                        activity.setIsLimit(AppUtils.getInt(activityObj, "isLimit"));
                                        activity.setLastNum(AppUtils.getInt(activityObj, "lastNum"));
                                        activity.setNum(AppUtils.getInt(activityObj, "num"));
                                        activity.setPercent(AppUtils.getString(activityObj, "percent"));
                                        JSONArray photoArray = AppUtils.getJsonArray(activityObj, "photoList");
                                        // The photo list is set only for a non-empty "photoList",
                                        // the same rule as for list items.
                                        if (photoArray != null && photoArray.length() > 0) {
                                            String[] photos = new String[photoArray.length()];
                                            for(int i = 0; i < photoArray.length(); i++) {
                                                photos[i] = (String) photoArray.get(i);
                                            }
                                            activity.setPhotoList(photos);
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

    /**
     * Loads one page of records for a stage; stageId, page and pageSize only go into the URL. The
     * callback is only reached once a response body has arrived; errorListener is handed to the
     * request itself and never called from here.
     */
    public ApiRequest loadBuyRecords(final Context context, int stageId, int page, int pageSize, final EmployeeCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.getStageList(context, stageId, page, pageSize);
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
                                    callback.onEmployeesLoaded(records, AppUtils.getString(json2, "desc"));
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
    public ApiRequest loadActivityResult(final Context context, int stageId, final FeeCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.activityResult(context, stageId);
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
                                    // desc, and it has to match FeeCallback.onFeesLoaded.
                                    callback.onFeesLoaded(records, time, yu, allTimes, stageNum, AppUtils.getString(json2, "desc"));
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
    public ApiRequest loadMyActivityRecords(final Context context, int status, int page, int pageSize, final ReportCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.getListByStatus(context, status, page, pageSize);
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
                                    // The success path delivers ReportCallback.onReportLoaded with the
                                    // list and verify.desc; a null or empty list gives an empty
                                    // ArrayList.
                                    callback.onReportLoaded(records, AppUtils.getString(json2, "desc"));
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
    public ApiRequest loadRecordDetail(final Context context, int stageId, final DeliveryCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.getStageInfo(context, stageId);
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
                                    // and it has to match DeliveryCallback.onDeliveryLoaded. Both single
                                    // objects may be null on success.
                                    callback.onDeliveryLoaded(records, record, activityRecord, AppUtils.getString(json2, "desc"));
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
     * Loads the cart list in a single request with no paging parameters; rows are parsed into
     * ActivityItem2.
     */
    public ApiRequest loadCartList(final Context context, final CartListCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.activityCartList(context);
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
                                    // This callback reports success through onSuccess, and receives an empty
                                    // list when list is null or empty.
                                    callback.onSuccess(items, AppUtils.getString(json2, "desc"));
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


    /**
     * Calls the activityCart URL with id and buyTimes. Only verify.desc is forwarded: "success"
     * goes to onSuccess, and every other sign goes to onFailure.
     */
    public ApiRequest addToCart(final Context context, int id, int buyTimes, final VehicleCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.activityCart(context, id, buyTimes),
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
     * Calls the activityRemoveCart URL for the given id. Only verify.desc is forwarded, and "data"
     * is not read.
     */
    public ApiRequest removeFromCart(final Context context, int id, final TicketCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.activityRemoveCart(context, id),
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
     * 确认订单
     */
    public ApiRequest confirmCartOrder(final Context context, String cartString, final AccountListCallback callback, Response.ErrorListener errorListener) {

        // Loads from the submitCart URL for the given cartString. On success it maps data[0] into an
        // account plus a list of ActivityItem2.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.submitCart(context, cartString),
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
                                            // onSuccess.
                                            JSONObject jobj = (JSONObject) AppUtils.getJSONArray(jsonResponse, "data")
                                                    .get(0);
                                            JSONArray jarr = AppUtils.getJSONArray(jobj, "list");
                                            // The "account" object is optional. When the lookup
                                            // gives null, info stays null and onSuccess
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
                                            // onSuccess with an empty list. The list is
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
                                            callback.onSuccess(list, info, AppUtils.getInt(jobj, "goldNum"),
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
     * Calls the activityBuy URL, which takes no arguments besides the Context. Only verify.desc
     * is forwarded.
     */
    public ApiRequest buyCart(final Context context, final CartBuyCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.activityBuy(context),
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
     * Calls the wsjsc URL with id. There are three outcomes: "success" goes to
     * onSettingLoaded, "limit" goes to onSettingSaved, and everything else goes to onFailure.
     */
    public ApiRequest requestResumePhone(final Context context, int id, final SettingsCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.wsjsc(context,id),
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
     * Calls the personHaveCard URL. The outcomes are "success", "nocard" or failure, each carrying
     * verify.desc.
     */
    public ApiRequest checkHasCard(final Context context, final ProfileCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.personHaveCard(context),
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
                                        callback.onNoResume(AppUtils.getString(verify, "desc"));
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
     * Calls the mobileInfoDelete URL for id. Unlike the methods above, only the verify object
     * travels to the UI thread.
     */
    public ApiRequest deleteMobileInfo(final Context context, int id, final RemoveCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.mobileInfoDelete(context, id),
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
     * Calls the workCancel URL with id. The result is the verify object, so a missing "verify"
     * produces no callback at all.
     */
    public ApiRequest cancelWork(final Context context, int id, final ActionCallback2 callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.workCancel(context, id),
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
     * All arguments are forwarded unchanged to SignedUrlBuilder.addEvaluation. Only verify.desc
     * comes back.
     */
    public ApiRequest submitPersonScore(final Context context, int themeId, int quality, int attitude, int ontime,
                                         String content, String images, final EngineCallback callback, Response.ErrorListener errorListener) {

        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.addEvaluation(context, themeId, quality, attitude, ontime, content, images),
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
                                    // As in cancelWork, a null verify leaves result null and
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
    public ApiRequest loadEvaluationList(final Context context, int id, int pageNo, int pageSize, final TenantCallback callback, Response.ErrorListener errorListener) {

        // Calls the getEvaluationList URL with id, pageNo and pageSize. On success each element of
        // data[0].list becomes a LocationInfo.
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getEvaluationList(context,id, pageNo, pageSize),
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
