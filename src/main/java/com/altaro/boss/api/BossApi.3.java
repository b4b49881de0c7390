package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ActionCallback;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.RoleCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds requests from SignedUrlBuilder URLs, queues them with VolleyQueue and parses each reply
 * off the main thread. Every reply is judged by "verify": its "sign" selects success, token expiry
 * or failure, and its "desc" is the message passed to the callback.
 */
public class BossApi {

	private static BossApi instance = null;

	// Sends a theme call request and reports the "verify" result to the callback
	public ApiRequest callTheme(final Context context, int userId, int statusType, String searchKey, String shopName, final ActionCallback callback, Response.ErrorListener listner) {
		// The URL, including all query arguments, comes from SignedUrlBuilder. The response
		// callback only sees bodies that arrived; transport errors go to listner.
		final ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getThemeCallMethod(context, userId, statusType, searchKey, shopName), null, null, new ResponseCallback() {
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
	public ApiRequest getThemeList(final Context context, int userId, int stateId, int unitId, 
			final RoleCallback callback, Response.ErrorListener listner) {
		// The user, state and unit ids are encoded in the URL by SignedUrlBuilder. Any parsing
		// failure is reported through callback, not through listner.
		final ApiRequest request = new ApiRequest<>(SignedUrlBuilder.getThemeList(
				context, userId, stateId, unitId), null, null, new ResponseCallback() {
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
                                    // A missing or empty "list" skips the loop. onSuccess still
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
                                    callback.onSuccess(favoriteList, AppUtils.getString(verify, "desc"));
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
	
	
	// Publishes a work entry; on success reports its id, add count and limit
	public ApiRequest publishWork(final Context context, String userMasterId, String voucherId, String content, String type, String title
			, String contract, String tel, int xzqh, String xzqhmc, String address, String workTypes, String others
			, String workXzqhDms, String workXzqhMcs, String images, String remark, int unitId, final PalletCallback callback, Response.ErrorListener listner) {
        // All publish fields travel in the URL built by SignedUrlBuilder, in the same order as the
        // parameters.
        final ApiRequest request = new ApiRequest<>(SignedUrlBuilder.publishWork(context, userMasterId, voucherId, content, type, title
        		, contract, tel, xzqh, xzqhmc, address, workTypes, others, workXzqhDms
                , workXzqhMcs, images, remark, unitId), null, null, new ResponseCallback() {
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
                                            callback.onSuccess(id, addTimes, limit, AppUtils.getString(verify, "desc"));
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
}
