package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.n;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.PackageCallback;
import com.altaro.boss.api.callback.ProjectCallback;
import com.altaro.boss.api.callback.QuotaCallback;
import com.altaro.boss.api.callback.ReferralQuotaCallback;
import com.altaro.boss.api.callback.RefreshCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.ScheduleCallback;
import com.altaro.boss.api.callback.ShipmentCallback;
import com.altaro.boss.api.callback.StringCallback;
import com.altaro.boss.api.callback.VerifyCallback2;
import com.altaro.boss.api.callback.TimesQuotaCallback;
import com.altaro.boss.api.callback.ActionCallback3;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues server requests. Each response is parsed off the UI thread and the
 * result is reported to the given callback on the UI thread.
 */
public class BossApi {
	private static BossApi instance = null;

	/**
	 * Sends the signed verify request. On success it reports id, addTimes and Limit from data[0]
	 * plus the server's desc. Any other outcome goes to onFailure.
	 */
	public ApiRequest submitVerifiedRequest(final Context context, String username, String password,String bizSerialNo,
									 String serialNo,String tradeNo,String custId,String secret,String index,
									 String itemCode,String optionCode,String packageCode,
									 String signDate,String signEndDate,String times,String passTimesID,String providedDate,
									 String auditDate,boolean amountFlag,int refNum,
									 final VerifyCallback2 callback,
									 n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.searchAllWorks(context,username,password,bizSerialNo,
						serialNo,tradeNo,custId,secret,index,
						itemCode, optionCode,packageCode,
						 signDate, signEndDate, times,passTimesID,providedDate,
									 auditDate,amountFlag,refNum),null,null,new ResponseCallback() {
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
									callback.onVerifyResult(addTimesID,addTimes,limit,AppUtils.getString(verify,"desc"));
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
	 * Sends the request built by SignedUrlBuilder.updateWorkInfo. Only verify.sign and verify.desc
	 * are read: success goes to onSuccess(desc), anything else to onFailure.
	 */
	public ApiRequest requestPurchaseTimes(final Context context, int userID, String username, String password, String serialNum, String optionCode, String packageCode,
								String orderNum, String signDate, int itemCode, String Remark, String Secret,
								String serviceCode, String changeNum, String enchashment, String cashTime, String cashRemark, String bossMoney, int bossStatus,
								final ShipmentCallback callback,
								n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.updateWorkInfo(context, userID, username, password, serialNum, optionCode, packageCode,
						orderNum, signDate, itemCode, Remark, Secret,
						serviceCode, changeNum, enchashment, cashTime, cashRemark, bossMoney, bossStatus), null, null, new ResponseCallback() {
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
	 * Sends the request built by updateWorkDetails. As with the other update calls, the body's
	 * data section is not read, only verify.
	 */
	public ApiRequest requestUserAction(final Context context,int userID,String username,String password,String serialNum,String optionCode,String packageCode,
					 String title,String times,String signDate,String endDate,String itemCode,String amount,
					 String parameter,String status,String notobjection,String cashRemark,String followAction
			,String cashAmount,boolean cashStatus,int followType,
					final ActionCallback3 callback,
					n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.updateWorkDetails(context,userID,username,password,serialNum,optionCode,packageCode,
						title,times,signDate,endDate,itemCode,amount,
						parameter,status,notobjection,cashRemark,followAction,cashAmount,cashStatus,followType),null,null,new ResponseCallback() {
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
	 * Fetches by user, info type and category, but reports only verify.desc to onSuccess. No item
	 * data is passed to the callback.
	 */
	public ApiRequest requestByTypeAndId(final Context context,int userId, int infoTypeId,String category,
								   final StringCallback callback,
								   n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getItemsByTypeAndId(context,userId,infoTypeId,category),null,null,new ResponseCallback() {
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
	 * Sends the request built by updateWorkStatus for the given product code. The result is
	 * reported as desc only.
	 */
	public ApiRequest requestByTypeCode(final Context context,int userID, int productCode,
								  final PackageCallback callback,
								  n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.updateWorkStatus(context, userID, productCode),null,null,new ResponseCallback() {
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
	 * requestUsageLimit and differs only in URL and callback.
	 */
	public ApiRequest requestTimesLimit(final Context context,
										final ProjectCallback callback,
										n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getTimesLimit(context), null, null, new ResponseCallback() {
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
	 * Reports addTimes and Limit from data[0] to onTimesResult, the same fields as
	 * requestTimesLimit.
	 */
	public ApiRequest requestUsageLimit(final Context context,
										final TimesQuotaCallback callback,
										n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getUsageLimit(context), null, null, new ResponseCallback() {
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
									callback.onTimesResult(amount, limit, AppUtils.getString(verify,"desc"));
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
	public ApiRequest requestReferralLimits(final Context context,
										final QuotaCallback callback,
										n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getReferralLimits(context), null, null, new ResponseCallback() {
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
	 * Parses the same fields as requestReferralLimits, but takes its URL from getReferralQuota and
	 * delivers through onReferralResult.
	 */
	public ApiRequest requestReferralQuota(final Context context,
							final ReferralQuotaCallback callback,
							n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getReferralQuota(context), null, null, new ResponseCallback() {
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
									callback.onReferralResult(amount,limit,comLimit,vipLimit+comLimit,AppUtils.getString(verify,"desc"));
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
	 * Reports refTimes and refLimit from data[0] of the getWorkDetailById response to
	 * onScheduleResult.
	 */
	public ApiRequest requestReferralTimes(final Context context,
								   int userId,
								   final ScheduleCallback callback,
								   n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getWorkDetailById(context,userId),null,null,new ResponseCallback() {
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
	 * Reports refTimes and refLimit from data[0] of the getItemById response to onRefreshResult.
	 */
	public ApiRequest requestReferralStatus(final Context context,
											  int userId,
											  final RefreshCallback callback,
											  n.a_2 listener) {
		ApiRequest request = new ApiRequest<>(
				SignedUrlBuilder.getItemById(context,userId),null,null,new ResponseCallback() {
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
									callback.onRefreshResult(amount,limit,AppUtils.getString(verify,"desc"));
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

}
