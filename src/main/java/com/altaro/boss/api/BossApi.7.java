package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.QuickRatingCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.WarehouseCallback;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Builds the API requests and parses the JSON replies in background tasks.
 */
public class BossApi {
    // 单例对象
    private static BossApi instance = null;

    /**
     * Fetches one shop by id and gives callback the main shop, its ads, the other shops and the
     * promotion list in a single onSuccess call. errListener is passed straight to the request, so
     * callback is reached only through onResponse below. The raw ApiRequest return type is the
     * reason the unchecked and rawtypes warnings are suppressed.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ApiRequest loadShopInfo(final Context context, int shopId, final WarehouseCallback callback, Response.ErrorListener errListener) {
        ApiRequest<JSONObject> request = new ApiRequest<JSONObject>(SignedUrlBuilder.getShopById(context, shopId), null, null, new ResponseCallback() {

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

                                    // adImgs, otherShops and hots are always created, so onSuccess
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
                                    callback.onSuccess(shop, adImgs, otherShops, hots,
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
     * Sends a call request for shopId and seekId. Only the status part of the reply is used, so
     * callback receives just the desc text on either outcome.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ApiRequest requestShopCall(final Context context, int shopId, int seekId,
            final QuickRatingCallback callback, Response.ErrorListener errListener) {
        ApiRequest<JSONObject> request = new ApiRequest<JSONObject>(SignedUrlBuilder.getShopCallMethod(
                context, shopId, seekId), null, null, new ResponseCallback() {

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

}
