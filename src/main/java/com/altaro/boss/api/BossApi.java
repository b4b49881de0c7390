package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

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
     * Loads the home listing for one page. The filter and location arguments are all forwarded to
     * the URL builder, and pageNo and pageCount select the page. Parsed results, or a failure
     * message, arrive through callback. errorListener is handed to the request unchanged.
     */
    public ApiRequest fetchHomeData(final Context context, String workTypesName, String conDetailAddr, double longitude, double latitude, String person, String otherWorks, String workTypes, String lng, String lat, String disKm, int pageNo, int pageCount, final RouteCallback callback, Response.ErrorListener errorListener) {
        String url = SignedUrlBuilder.searchWorks(context, workTypesName, conDetailAddr, longitude, latitude, person, otherWorks, workTypes, lng, lat, disKm, pageNo, pageCount);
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
                                                    // The setter names do not match the JSON keys they
                                                    // receive; for example, "id" goes to setSales and
                                                    // "workTypes" to setColor. Screens read these
                                                    // ProductInfo fields, so keep this key-to-setter
                                                    // mapping in step with the otherList loop below.
                                                    productInfo.setSales(AppUtils.getInt(listjSONObject, "id"));
                                                    productInfo.setColor(AppUtils.getString(listjSONObject, "workTypes"));
                                                    productInfo.setSize(AppUtils.getString(listjSONObject, "workTypesName"));
                                                    productInfo.setMaterial(AppUtils.getString(listjSONObject, "otherWorks"));
                                                    productInfo.setOrigin(AppUtils.getString(listjSONObject, "workXzqhDms"));
                                                    productInfo.setDimension(AppUtils.getString(listjSONObject, "workXzqhMcs"));
                                                    productInfo.setPackaging(AppUtils.getString(listjSONObject, "title"));
                                                    productInfo.setWarranty(AppUtils.getString(listjSONObject, "personDetail"));
                                                    productInfo.setBarcode(AppUtils.getString(listjSONObject, "images"));
                                                    productInfo.setSku(AppUtils.getString(listjSONObject, "contract"));
                                                    productInfo.setUnit(AppUtils.getString(listjSONObject, "tel"));
                                                    productInfo.setSupplier(AppUtils.getString(listjSONObject, "conXzqhDm"));
                                                    productInfo.setLocation(AppUtils.getString(listjSONObject, "conAddr"));
                                                    productInfo.setExpiry(AppUtils.getString(listjSONObject, "conDetailAddr"));
                                                    productInfo.setRating(AppUtils.getInt(listjSONObject, "status"));
                                                    productInfo.setCreatedAt(AppUtils.getLong(listjSONObject, "createTime"));
                                                    productInfo.setUpdatedAt(AppUtils.getLong(listjSONObject, "modifiTime"));
                                                    productInfo.setReviewCount(AppUtils.getInt(listjSONObject, "creator"));
                                                    productInfo.setFavoriteCount(AppUtils.getInt(listjSONObject, "modifier"));
                                                    productInfo.setViewCount(AppUtils.getInt(listjSONObject, "appealTimes"));
                                                    productInfo.setSoldCount(AppUtils.getInt(listjSONObject, "callTimes"));
                                                    productInfo.setMinOrder(AppUtils.getInt(listjSONObject, "collectTimes"));
                                                    productInfo.setSlot(AppUtils.getInt(listjSONObject, "readTimes"));
                                                    productInfo.setPrice(AppUtils.getDouble(listjSONObject, "qualityAvg"));
                                                    productInfo.setOriginalPrice(AppUtils.getDouble(listjSONObject, "attitudeAvg"));
                                                    productInfo.setDiscount(AppUtils.getDouble(listjSONObject, "ontimeAvg"));
                                                    productInfo.setStock(AppUtils.getInt(listjSONObject, "workAges"));
                                                    productInfo.setLongDescription(AppUtils.getString(listjSONObject, "backReason"));
                                                    // When "lng" or "lat" is missing, category and brand
                                                    // are stored as "" instead of null. "disKm" on the
                                                    // next lines has no such default.
                                                    productInfo.setCategory(AppUtils.getString(listjSONObject, "lng") == null ? "" : AppUtils.getString(listjSONObject, "lng"));
                                                    productInfo.setBrand(AppUtils.getString(listjSONObject, "lat") == null ? "" : AppUtils.getString(listjSONObject, "lat"));
                                                    productInfo.setModel(AppUtils.getString(listjSONObject, "disKm"));


                                                    JSONArray listImagesArray = AppUtils.getJSONArray(listjSONObject, "listImage");

                                                    // setImages is called only for a non-empty
                                                    // "listImage". A missing or empty array leaves the
                                                    // images field untouched rather than setting an
                                                    // empty array. Each element is cast to String, so
                                                    // the array must hold strings.
                                                    if (listImagesArray != null && listImagesArray.length() > 0) {

                                                        String[] images=new String[listImagesArray.length()];

                                                        for (int j = 0; j < listImagesArray.length(); j++) {

                                                            images[j]=(String) listImagesArray.get(j);
                                                        }

                                                        productInfo.setImages(images);

                                                    }


                                                    JSONArray workTypeListArray = AppUtils.getJSONArray(listjSONObject, "workTypeList");

                                                    // "workTypeList" entries become WorkType objects
                                                    // passed to setGallery. As with the images, a
                                                    // missing or empty array means setGallery is not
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

                                                        productInfo.setGallery(workTypeArray);
                                                    }

                                                    JSONArray xzqhListArray = AppUtils.getJSONArray(listjSONObject, "xzqhList");

                                                    // "xzqhList" entries carry "xzqhDm" and "xzqhMc",
                                                    // which become the regionCode and regionName of each
                                                    // Region2 passed to setAttachments. This is skipped
                                                    // when the array is missing or empty.
                                                    if (xzqhListArray != null && xzqhListArray.length() > 0) {

                                                        Region2[] xzqhList=new Region2[xzqhListArray.length()];

                                                        for (int j = 0; j < xzqhListArray.length(); j++) {

                                                            JSONObject xzqhListObj = (JSONObject) xzqhListArray.get(j);

                                                            xzqhList[j]=new Region2();

                                                            xzqhList[j].setRegionCode(AppUtils.getString(xzqhListObj, "xzqhDm"));

                                                            xzqhList[j].setRegionName(AppUtils.getString(xzqhListObj, "xzqhMc"));

                                                        }

                                                        productInfo.setAttachments(xzqhList);

                                                    }



                                                    productInfo.setBrandName(AppUtils.getString(listjSONObject, "firstImage"));

                                                    productInfo.setShortDescription(AppUtils.getString(listjSONObject, "headImage"));

                                                    // Only the exact string "1" counts as true. "0", any
                                                    // other value or a missing key gives false, and the
                                                    // same rule applies to "isEnterPrice".
                                                    productInfo.setOnSale("1".equals(AppUtils.getString(listjSONObject,"isPerson")));

                                                    productInfo.setFeatured("1".equals(AppUtils.getString(listjSONObject,"isEnterPrice")));
                                                    // Seller

                                                    JSONObject accountObj= AppUtils.getJSONObject(listjSONObject, "account");

                                                    // A seller object is always attached, even when the
                                                    // "account" key is absent. Its fields are whatever
                                                    // AppUtils returns for that object.
                                                    AccountInfo seller=new AccountInfo();

                                                    seller.setId(AppUtils.getInt(accountObj, "id"));
                                                    seller.setStatus(AppUtils.getInt(accountObj, "status"));
                                                    seller.setNeedModifyPayPassword(AppUtils.getInt(accountObj, "needModifyPaypsw"));
                                                    seller.setBalance(AppUtils.getDouble(accountObj, "balance"));
                                                    seller.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
                                                    seller.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
                                                    seller.setGrade(AppUtils.getInt(accountObj, "grade"));

                                                    productInfo.setSeller(seller);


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
                                                    // read here. So price, originalPrice, discount,
                                                    // onSale, featured and seller are never set for
                                                    // otherList entries.
                                                    productInfo.setSales(AppUtils.getInt(otherListObj, "id"));
                                                    productInfo.setColor(AppUtils.getString(otherListObj, "workTypes"));
                                                    productInfo.setSize(AppUtils.getString(otherListObj, "workTypesName"));
                                                    productInfo.setMaterial(AppUtils.getString(otherListObj, "otherWorks"));
                                                    productInfo.setOrigin(AppUtils.getString(otherListObj, "workXzqhDms"));
                                                    productInfo.setDimension(AppUtils.getString(otherListObj, "workXzqhMcs"));
                                                    productInfo.setPackaging(AppUtils.getString(otherListObj, "title"));
                                                    productInfo.setWarranty(AppUtils.getString(otherListObj, "personDetail"));
                                                    productInfo.setBarcode(AppUtils.getString(otherListObj, "images"));
                                                    productInfo.setSku(AppUtils.getString(otherListObj, "contract"));
                                                    productInfo.setUnit(AppUtils.getString(otherListObj, "tel"));
                                                    productInfo.setSupplier(AppUtils.getString(otherListObj, "conXzqhDm"));
                                                    productInfo.setLocation(AppUtils.getString(otherListObj, "conAddr"));
                                                    productInfo.setExpiry(AppUtils.getString(otherListObj, "conDetailAddr"));
                                                    productInfo.setRating(AppUtils.getInt(otherListObj, "status"));
                                                    productInfo.setCreatedAt(AppUtils.getLong(otherListObj, "createTime"));
                                                    productInfo.setUpdatedAt(AppUtils.getLong(otherListObj, "modifiTime"));
                                                    productInfo.setReviewCount(AppUtils.getInt(otherListObj, "creator"));
                                                    productInfo.setFavoriteCount(AppUtils.getInt(otherListObj, "modifier"));
                                                    productInfo.setViewCount(AppUtils.getInt(otherListObj, "appealTimes"));
                                                    productInfo.setSoldCount(AppUtils.getInt(otherListObj, "callTimes"));
                                                    productInfo.setMinOrder(AppUtils.getInt(otherListObj, "collectTimes"));
                                                    productInfo.setSlot(AppUtils.getInt(otherListObj, "readTimes"));
                                                    productInfo.setStock(AppUtils.getInt(otherListObj, "workAges"));
                                                    productInfo.setLongDescription(AppUtils.getString(otherListObj, "backReason"));
                                                    productInfo.setCategory(AppUtils.getString(otherListObj, "lng") == null ? "" : AppUtils.getString(otherListObj, "lng"));
                                                    productInfo.setBrand(AppUtils.getString(otherListObj, "lat") == null ? "" : AppUtils.getString(otherListObj, "lat"));
                                                    productInfo.setModel(AppUtils.getString(otherListObj, "disKm"));


                                                    JSONArray listImagesArray = AppUtils.getJSONArray(otherListObj, "listImage");

                                                    if (listImagesArray != null && listImagesArray.length() > 0) {

                                                        String[] images=new String[listImagesArray.length()];

                                                        for (int j = 0; j < listImagesArray.length(); j++) {

                                                            images[j]=(String) listImagesArray.get(j);
                                                        }

                                                        productInfo.setImages(images);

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

                                                        productInfo.setGallery(workTypeArray);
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

                                                        productInfo.setAttachments(xzqhList);

                                                    }



                                                    productInfo.setBrandName(AppUtils.getString(otherListObj, "firstImage"));

                                                    productInfo.setShortDescription(AppUtils.getString(otherListObj, "headImage"));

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


}
