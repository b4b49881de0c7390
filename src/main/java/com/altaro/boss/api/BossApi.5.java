package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.WorkerCallback;
import com.altaro.boss.api.callback.ZoneCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.ShopCluster;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds search request URLs through SignedUrlBuilder, adds the requests to VolleyQueue, and maps
 * the JSON replies into model objects handed to the given callback.
 */
public class BossApi {

	private static BossApi instance = null;

	// Queues a shop search request; the reply is parsed into shops and ads on a background task.
	public ApiRequest searchShopsByMap(final Context context, double fLongitude, double fLatitude, String strName, String strZone, String strDistrict, String strTag, String strOrderBy, String strSortBy, int nPage, int nPageSize, final WorkerCallback workerCallback, Response.ErrorListener errorListener) {
		// All search arguments go into the URL as given; nPage and nPageSize are passed through
		// without checks.
		final String strUrl = SignedUrlBuilder.searchShopsByMap(context, fLongitude, fLatitude, strName, strZone, strDistrict, strTag, strOrderBy, strSortBy, nPage, nPageSize);
		ApiRequest request = new ApiRequest<Object>(strUrl, null, null, new ResponseCallback() {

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
									// searchShopsByZoom, so a field added here must be added there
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
	public ApiRequest searchShopsByZoom(final Context context, double fLongitude, double fLatitude, String strName, String strZone, String strDistrict, String strTag, int nType, double fLeft, double fTop, double fRight, double fBottom, int nPage, int nPageSize, final ZoneCallback zoneCallback, Response.ErrorListener errorListener) {
		// Besides the search filters, the map bounds fLeft, fTop, fRight and fBottom and the nType
		// value go into the URL.
		final String strUrl = SignedUrlBuilder.searchShopsByZoom(context, fLongitude, fLatitude, strName, strZone, strDistrict, strTag, nType, fLeft, fTop, fRight, fBottom, nPage, nPageSize);
		ApiRequest request = new ApiRequest<Object>(strUrl, null, null, new ResponseCallback() {

			@Override
			public void onResponse(final String response) {
				// Same two-step handling as in searchShopsByMap: parse in the background, then map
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
											cluster.setAvgLng(AppUtils.toDouble(AppUtils.getString(jObject, "avgLng")));
											cluster.setAvgLat(AppUtils.toDouble(AppUtils.getString(jObject, "avgLat")));
											cluster.setTotal(AppUtils.toText(AppUtils.getString(jObject, "total")));
											// Every cluster carries the nType of the request that
											// produced it, not a value from the reply.
											cluster.setType(nType);
											listClusters.add(cluster);
										}
									}
									ArrayList<CompanyInfo> listItems = new ArrayList<CompanyInfo>();
									// This is the same shop mapping as in searchShopsByMap; keep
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
								// As in searchShopsByMap, a "token" sign logs the user out before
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
		// Queued before returning, as in searchShopsByMap; errorListener, not zoneCallback,
		// receives errors raised by the queue.
		VolleyQueue.addRequest(request, context);
		return request;
	}

}
