package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AreaCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossApi {
    private static BossApi instance = null;
    /**
     * Queues a shop search whose URL comes from SignedUrlBuilder.searchShopsByZoomAlt with every
     * argument passed through unchanged. The parsed result reaches callback through onAreasLoaded
     * or onFailure, from AsyncTask.onPostExecute and so on the main thread.
     */
    public ApiRequest loadShops(final Context context, double lat, double lng, String meters, String keyword, String type, String orderBy, int distance, double minLat, double maxLat, double minLng, double maxLng, int pageNo, int pageSize, final AreaCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest<>(SignedUrlBuilder.searchShopsByZoomAlt(context, lat, lng, meters, keyword, type, orderBy, distance, minLat, maxLat, minLng, maxLng, pageNo, pageSize), null, null, new ResponseCallback() {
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
}
