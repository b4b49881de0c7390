/*
 * Fetches reference lists, the resource host, version info, a region code, help topics and the
 * home page feed, and submits feedback and error logs, turning each JSON reply into calls on a
 * caller-supplied callback. Each request method builds its URL with SignedUrlBuilder, wraps it in
 * an ApiRequest with an anonymous ResponseCallback, adds it to VolleyQueue and returns it. When
 * the body arrives, an AsyncTask parses it: doInBackground runs on a worker thread and
 * onPostExecute on the main thread, where the callback is invoked. Every reply is read as an
 * envelope with a verify object, whose sign decides success and whose desc is the message, plus a
 * data array. The reference-list loaders save parsed rows to their DAOs in the background, while
 * the other methods parse data in onPostExecute and hand model objects to the callback. A sign of
 * "token" logs the user out before the failure is reported.
 */
package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AccountCallback;
import com.altaro.boss.api.callback.AddressCallback;
import com.altaro.boss.api.callback.CategoryCallback;
import com.altaro.boss.api.callback.GoodsCallback;
import com.altaro.boss.api.callback.HistoryCallback;
import com.altaro.boss.api.callback.InvoiceCallback;
import com.altaro.boss.api.callback.JobCallback;
import com.altaro.boss.api.callback.KeyCallback;
import com.altaro.boss.api.callback.MenuCallback;
import com.altaro.boss.api.callback.NoticeCallback;
import com.altaro.boss.api.callback.OrderCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.UnitCallback;
import com.altaro.boss.api.callback.UpdateCallback;
import com.altaro.boss.database.activitytype.ActivityTypeDao;
import com.altaro.boss.database.bank.BankWithdrawDao;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.unitword.UnitWordDao;
import com.altaro.boss.data.local.WorkTypeDao;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ActivityType;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.BankItem;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.HotKeyword;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.model.UnitWord;
import com.altaro.boss.model.UserGuide;
import com.altaro.boss.model.VersionInfo;
import com.altaro.boss.model.WorkItem;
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
 * Apart from the singleton field, the class keeps no state; each request carries its context and
 * callback only through final captures in its anonymous classes. The request methods share one
 * flow: parse the body, check verify.sign against "success", then call onSuccess or a
 * data-specific method, or onFailure with either verify.desc or the loading-failed string.
 */
public class ApiLoader {

	/**
	 * Stays null until the first getInstance call creates the instance.
	 */
	private static ApiLoader instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls. The
	 * constructor takes no arguments and no setup follows, so the instance is ready as soon as it
	 * is returned.
	 */
	public static ApiLoader getInstance() {
		if (instance == null)
			instance = new ApiLoader();
		return instance;
	}

	/**
	 * Requests the resource setting, stores the value of the first data element in ConfigStore,
	 * refreshes the user info and then reports verify.desc through onSuccess. Here doInBackground
	 * only checks that the body parses and passes the whole JSONObject on; reading the envelope
	 * and the data array happens in onPostExecute on the main thread.
	 */
	public ApiRequest loadToken(final Context context,
			final UnitCallback callback, Response.ErrorListener errorListener) {
		// The two nulls are passed to ApiRequest as they are; errorListener is handed on untouched
		// and is never called by this class, so transport errors reach the caller only through
		// that listener, never through callback.
		ApiRequest request = new ApiRequest<>(SignedUrlBuilder
				.getResourceUrl(context), null, null, new ResponseCallback() {

			@Override
			public void onResponse(String resp) {
				final String response = resp;
				// The raw body is copied into a final local first so the anonymous AsyncTask can
				// capture it. Parsing therefore leaves the Volley response thread, and the
				// callback methods run from onPostExecute on the main thread.
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						// data ends up as either the parsed JSONObject or a String error message;
						// onPostExecute tells the two apart with instanceof, so these are the only
						// two shapes this method hands on.
						Object data = null;
						try {
							JSONObject json = new JSONObject(response);
							data = json;
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							"success".equals(AppUtils.getString(verify, "sign"));
						} catch (JSONException e) {
							// Only a body that is not valid JSON gets here. The loading-failed
							// text is resolved from the captured caller context and later goes to
							// onFailure unchanged.
							data = context.getString(R.string.toast_loading_failed);
						}
						return data;
					}

					@Override
					protected void onPostExecute(Object result) {
						// Both paths in doInBackground assign data, so result is always one of the
						// two checked types and exactly one branch runs.
						if (result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							// Only the exact string "success" counts; any other sign, including a
							// missing one (null), falls into the else branch because equals is
							// called on the literal.
							if ("success".equals(sign)) {
								try {
									JSONArray dataArray = AppUtils.getJSONArray(json, "data");
									// A missing data array is swapped for an empty one, so the
									// next get(0) throws JSONException for the out-of-range index
									// and the catch reports the loading-failed text rather than a
									// NullPointerException escaping.
									if (dataArray == null)
										dataArray = new JSONArray();
									JSONObject resource = (JSONObject)dataArray.get(0);
									String host = AppUtils.getString(resource, "value");
									// The host is saved to ConfigStore under key 12 with the
									// application context before refreshUserInfo and onSuccess
									// run, so the value is already stored when they execute. Only
									// element 0 is read; further elements are ignored.
									ConfigStore.getInstance(App.getAppContext())
									.saveConfig(12, host);
									AppUtils.refreshUserInfo(App.getAppContext());
									// onSuccess gets verify.desc, not the stored value; the value
									// itself is only written to ConfigStore.
									callback.onSuccess(AppUtils.getString(verify, "desc"));
								} catch (JSONException e) {
									callback.onFailure(context.getString(R.string.toast_loading_failed));
								}
							} else {
								// A "token" sign logs the user out through AppUtils first, and
								// only then does onFailure receive desc, so the callback runs
								// after logout has been done.
								if ("token".equals(sign)) {
									AppUtils.logout(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							String error = (String) result;
							callback.onFailure(error);
						}
					}
				});
			}
		}, errorListener);
		// The request is enqueued with the caller's context and only then returned, so the caller
		// gets a request that is already queued.
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Downloads work type codes and saves them through WorkTypeDao, then reports only verify.desc.
	 * Unlike loadToken, the data array is parsed and written inside doInBackground, so the
	 * database write stays off the main thread and the callback fires only after saveAll has
	 * returned.
	 */
	public ApiRequest loadWorkTypes(final Context context,
			final KeyCallback callback, Response.ErrorListener errorListener) {
		ApiRequest request = new ApiRequest<>(SignedUrlBuilder
				.getWorkTypes(context), null, null,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						final String resp = response;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								// Here data becomes verify rather than the whole reply, since once
								// the rows are saved onPostExecute only needs sign and desc.
								Object data = null;
								try {
									JSONObject json = new JSONObject(resp);
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									String sign = AppUtils.getString(verify, "sign");
									boolean success = "success".equals(sign);
									
									// Rows are saved only when sign is "success" and data is a
									// non-empty array; an empty or missing array skips saveAll, so
									// whatever WorkTypeDao already holds is left as it is.
									if (success) {
										JSONArray dataArray = AppUtils.getJSONArray(json, "data");
										if (dataArray != null && dataArray.length() > 0) {
											WorkType type = null;
											JSONObject obj = null;
											ArrayList<WorkType> types = new ArrayList<WorkType>();
											// Rows go into the list in the same order as the
											// server's array, and that order is what saveAll
											// receives.
											for (int i = 0; i < dataArray.length(); i++) {
												obj = (JSONObject) dataArray.get(i);
												type = new WorkType();
												type.setCode(AppUtils.getInt(obj, "code"));
												type.setValue(AppUtils.getString(obj, "value"));
												type.setParentCode(AppUtils.getInt(obj, "parentCode"));
												type.setGrouping(AppUtils.getInt(obj, "grouping"));
												// The level comes from parentCode alone: -1 marks a
												// top-level entry and gives level 1, any other value
												// gives level 2. For example parentCode -1 gives
												// level 1, while parentCode 3 gives level 2.
												if (type.getParentCode() == -1)
													type.setLevel(1);
												else
													type.setLevel(2);
												types.add(type);
											}
											// The DAO is obtained with the application context,
											// not with the request's context.
											WorkTypeDao typeDao = WorkTypeDao.getInstance(App.getAppContext());
											typeDao.saveAll(types);
										}
									}
									// verify is returned whether or not sign was "success", so the
									// failure branch in onPostExecute still gets desc. A
									// JSONException thrown in the loop jumps to the catch before
									// saveAll, so none of the rows are saved and data becomes the
									// loading-failed string.
									data = verify;
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								// sign is read again here because doInBackground hands over only
								// verify, not the success flag it computed.
								if (result instanceof JSONObject) {
									JSONObject verify = (JSONObject)result;
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										callback.onSuccess(AppUtils.getString(verify, "desc"));
									} else {
										if ("token".equals(sign)) {
											AppUtils.logout(context);
										}
										// desc is passed as AppUtils returns it; when verify lacks
										// desc, the callback gets whatever getString gives for a
										// missing key.
										callback.onFailure(AppUtils.getString(verify, "desc"));
									}
								} else if (result instanceof String) {
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		VolleyQueue.addRequest(request, context);
		return request;
	}
	
	/**
	 * Downloads the tag category codes into ShopTypeDao. Save and reporting rules match
	 * loadWorkTypes, except that there is no grouping field.
	 */
	public ApiRequest loadShopTypes(final Context context,
			final InvoiceCallback callback, Response.ErrorListener errorListener) {
		// The URL comes from getTags; the rest mirrors loadWorkTypes, with results reported to an
		// InvoiceCallback.
		ApiRequest request = new ApiRequest<>(SignedUrlBuilder
				.getTags(context), null, null,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						final String resp = response;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(resp);
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									String sign = AppUtils.getString(verify, "sign");
									boolean success = "success".equals(sign);
									
									if (success) {
										JSONArray dataArray = AppUtils.getJSONArray(json, "data");
										if (dataArray != null && dataArray.length() > 0) {
											ShopType type = null;
											JSONObject obj = null;
											ArrayList<ShopType> types = new ArrayList<ShopType>();
											for (int i = 0; i < dataArray.length(); i++) {
												obj = (JSONObject) dataArray.get(i);
												type = new ShopType();
												type.setCode(AppUtils.getInt(obj, "code"));
												type.setValue(AppUtils.getString(obj, "value"));
												type.setParentCode(AppUtils.getInt(obj, "parentCode"));
												// The same rule as for work types: parentCode -1
												// gives level 1 and every other parentCode gives
												// level 2.
												if (type.getParentCode() == -1)
													type.setLevel(1);
												else
													type.setLevel(2);
												types.add(type);
											}
											ShopTypeDao typeDao = ShopTypeDao.getInstance(App.getAppContext());
											// All rows are written in a single saveAll call after
											// the loop, so a parse error in any element leaves the
											// DAO without any of this reply's rows.
											typeDao.saveAll(types);
										}
									}
									data = verify;
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof JSONObject) {
									JSONObject verify = (JSONObject)result;
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										// onSuccess fires only after the background save has
										// finished, because onPostExecute runs after
										// doInBackground returns.
										callback.onSuccess(AppUtils.getString(verify, "desc"));
									} else {
										if ("token".equals(sign)) {
											AppUtils.logout(context);
										}
										callback.onFailure(AppUtils.getString(verify, "desc"));
									}
								} else if (result instanceof String) {
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Downloads units of measure from getUnityOfMeasures and stores them with
	 * UnitWordDao.saveUnitWords. Each element keeps just code and value; there is no parent code
	 * or level.
	 */
	public ApiRequest loadUnitWords(final Context context,
			final JobCallback callback, Response.ErrorListener errorListener) {
		ApiRequest request = new ApiRequest<>(SignedUrlBuilder
				.getUnityOfMeasures(context), null, null, new ResponseCallback() {

			@Override
			public void onResponse(String result) {
				final String resp = result;
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						Object data = null;
						try {
							JSONObject json = new JSONObject(resp);
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							boolean success = "success".equals(sign);
							// Nothing is written unless sign is "success"; a failed reply still
							// returns verify so desc reaches onFailure.
							if (success) {
								JSONArray dataArray = AppUtils.getJSONArray(json, "data");
								if (dataArray != null && dataArray.length() > 0) {
									UnitWord word;
									JSONObject obj = null;
									ArrayList<UnitWord> words = new ArrayList<UnitWord>();
									// Each element becomes one UnitWord, and the list keeps the
									// server's order.
									for (int i = 0; i < dataArray.length(); i++) {
										obj = (JSONObject) dataArray.get(i);
										word = new UnitWord();
										word.setCode(AppUtils.getInt(obj, "code"));
										word.setValue(AppUtils.getString(obj, "value"));
										words.add(word);
									}
									// The write uses saveUnitWords rather than the saveAll used by
									// the other DAOs here, and it runs on the AsyncTask worker
									// thread.
									UnitWordDao dao = UnitWordDao.getInstance(App.getAppContext());
									dao.saveUnitWords(words);
								}
							}
							data = verify;
						} catch (JSONException e) {
							// A malformed body or element stops parsing before saveUnitWords, so
							// nothing from this reply is stored.
							data = context.getString(R.string.toast_loading_failed);
						}
						return data;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject verify = (JSONObject)result;
							String sign = AppUtils.getString(verify, "sign");
							// A successful reply gives the caller only desc; the saved units are
							// read from UnitWordDao, not from this callback.
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(verify, "desc"));
							} else {
								if ("token".equals(sign)) {
									AppUtils.logout(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							String error = (String) result;
							callback.onFailure(error);
						}
					}
				});
			}
		}, errorListener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * Downloads bank codes and stores them in BankWithdrawDao, using the same background save and
	 * verify-based reporting as loadUnitWords. Each BankItem takes code and value from one
	 * element.
	 */
	public ApiRequest loadBankCodes(final Context context,
			final HistoryCallback callback, Response.ErrorListener errorListener) {
		ApiRequest request = new ApiRequest<>(SignedUrlBuilder
				.getBankCodes(context), null, null, new ResponseCallback() {

			@Override
			public void onResponse(String result) {
				final String resp = result;
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						Object data = null;
						try {
							JSONObject json = new JSONObject(resp);
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							boolean success = "success".equals(sign);
							// Only a "success" sign with a non-empty data array leads to a save;
							// otherwise the stored bank list is left unchanged.
							if (success) {
								JSONArray dataArray = AppUtils.getJSONArray(json, "data");
								if (dataArray != null && dataArray.length() > 0) {
									BankItem item;
									JSONObject obj = null;
									ArrayList<BankItem> banks = new ArrayList<BankItem>();
									for (int i = 0; i < dataArray.length(); i++) {
										obj = (JSONObject) dataArray.get(i);
										item = new BankItem();
										item.setCode(AppUtils.getInt(obj, "code"));
										item.setValue(AppUtils.getString(obj, "value"));
										banks.add(item);
									}
									BankWithdrawDao dao = BankWithdrawDao.getInstance(App.getAppContext());
									// saveAll gets the full list at once, after every element has
									// been read.
									dao.saveAll(banks);
								}
							}
							data = verify;
						} catch (JSONException e) {
							data = context.getString(R.string.toast_loading_failed);
						}
						return data;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject verify = (JSONObject)result;
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								callback.onSuccess(AppUtils.getString(verify, "desc"));
							} else {
								// A "token" sign logs out before failure is reported, the same
								// order used throughout the class.
								if ("token".equals(sign)) {
									AppUtils.logout(context);
								}
								callback.onFailure(AppUtils.getString(verify, "desc"));
							}
						} else if (result instanceof String) {
							String error = (String) result;
							callback.onFailure(error);
						}
					}
				});
			}
		}, errorListener);
		VolleyQueue.addRequest(request, context);
		return request;
	}

	/**
	 * The URL comes from getAdTypes, and the parsed codes are stored as ActivityType rows in
	 * ActivityTypeDao. Reporting goes to a GoodsCallback with only desc.
	 */
	public ApiRequest loadActivityTypes(final Context context,
			final GoodsCallback callback, Response.ErrorListener errorListener) {
		ApiRequest request = new ApiRequest<>(SignedUrlBuilder
				.getAdTypes(context), null, null, new ResponseCallback() {

			@Override
			public void onResponse(String result) {
				final String resp = result;
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						Object data = null;
						try {
							JSONObject json = new JSONObject(resp);
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							boolean success = "success".equals(sign);
							if (success) {
								JSONArray dataArray = AppUtils.getJSONArray(json, "data");
								if (dataArray != null && dataArray.length() > 0) {
									ActivityType type;
									JSONObject obj;
									ArrayList<ActivityType> types = new ArrayList<ActivityType>();
									for (int i = 0; i < dataArray.length(); i++) {
										obj = (JSONObject) dataArray.get(i);
										type = new ActivityType();
										type.setCode(AppUtils.getInt(obj, "code"));
										type.setValue(AppUtils.getString(obj, "value"));
										types.add(type);
									}
									// The DAO write happens on the worker thread, before
									// onPostExecute can report success.
									ActivityTypeDao dao = ActivityTypeDao.getInstance(App.getAppContext());
									dao.saveAll(types);
								}
							}
							data = verify;
						} catch (JSONException e) {
							data = context.getString(R.string.toast_loading_failed);
						}
						return data;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject verify = (JSONObject)result;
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
							String error = (String) result;
							callback.onFailure(error);
						}
					}
				});
			}
		}, errorListener);
		VolleyQueue.addRequest(request, context);
		return request;
	}
	
	/**
	 * Returns hot keywords straight to the caller instead of storing them: onOrdersLoaded gets the
	 * list together with desc. As in loadToken, doInBackground only parses the body, and the data
	 * array is read in onPostExecute on the main thread.
	 */
	public ApiRequest loadHotWords(final Context context,
			final OrderCallback callback, Response.ErrorListener errorListener) {
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.getHotWord(context), null, null, new ResponseCallback() {

					@Override
					public void onResponse(String resp) {
						final String response = resp;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(response);
									data = json;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									"success".equals(AppUtils.getString(verify, "sign"));
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof JSONObject) {
									JSONObject json = (JSONObject)result;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										try {
											JSONArray dataArray = AppUtils.getJSONArray(json, "data");
											// The list is created before the null check, so a
											// missing or empty data array still reaches
											// onOrdersLoaded as an empty list rather than as a
											// failure.
											ArrayList<HotKeyword> arrayList = new ArrayList<HotKeyword>();
											if (dataArray != null && dataArray.length() > 0) {
												JSONObject obj = null;
												HotKeyword hotKeyword = null;
												for (int i = 0; i < dataArray.length(); i++) {
													obj = (JSONObject) dataArray.get(i);
													hotKeyword = new HotKeyword();
			
													// Seven fields are copied per keyword, with id,
													// code, sortnum, status and parentCode read as ints
													// and codeType and value as strings.
													hotKeyword.setId(AppUtils.getInt(obj, "id"));
													hotKeyword.setCode(AppUtils.getInt(obj, "code"));
													hotKeyword.setCodeType(AppUtils.getString(obj, "codeType"));
													hotKeyword.setValue(AppUtils.getString(obj, "value"));
													hotKeyword.setSortnum(AppUtils.getInt(obj, "sortnum"));
													hotKeyword.setStatus(AppUtils.getInt(obj, "status"));
													hotKeyword.setParentCode(AppUtils.getInt(obj, "parentCode"));
			
													arrayList.add(hotKeyword);
												}
											}
											// The list keeps the server's order; no sorting by
											// sortnum is done here.
											callback.onOrdersLoaded(arrayList, AppUtils.getString(verify, "desc"));
										} catch (JSONException e) {
											// A JSONException while reading elements drops the
											// partly built list; the caller only gets the
											// loading-failed text.
											callback.onFailure(context.getString(R.string.toast_loading_failed));
										}
									} else {
										if ("token".equals(sign)) {
											AppUtils.logout(context);
										}
										callback.onFailure(AppUtils.getString(verify, "desc"));
									}
								} else if (result instanceof String) {
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		VolleyQueue.addRequest(result, context);
		return result;
	}
	
	/**
	 * Reads the first data element into a VersionInfo and hands it to onSuccess along with
	 * desc.
	 */
	public ApiRequest checkVersion(final Context context, final UpdateCallback callback, Response.ErrorListener errorListener) {
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.versionOptionList(context), null, null, new ResponseCallback() {

			@Override
			public void onResponse(String resp) {
				final String response = resp;
				AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						Object data = null;
						try {
							JSONObject json = new JSONObject(response);
							data = json;
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							"success".equals(AppUtils.getString(verify, "sign"));
						} catch (JSONException e) {
							data = context.getString(R.string.toast_loading_failed);
						}
						return data;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof JSONObject) {
							JSONObject json = (JSONObject)result;
							JSONObject verify = AppUtils.getJSONObject(json, "verify");
							String sign = AppUtils.getString(verify, "sign");
							if ("success".equals(sign)) {
								try {
									JSONArray dataArray = AppUtils.getJSONArray(json, "data");
									// When data is missing or empty, get(0) throws and the caller
									// gets onFailure with the loading-failed text, not a
									// VersionInfo with empty fields.
									if (dataArray == null)
										dataArray = new JSONArray();
									JSONObject obj = (JSONObject) dataArray.get(0);
									VersionInfo versionInfo = new VersionInfo();
            
									// currVer arrives as a string and is turned into a number by
									// AppUtils.parseInt; versionname, memo and downUrl are copied
									// as strings.
									versionInfo.setCurrentVersion(AppUtils.parseInt(AppUtils.getString(obj, "currVer")));
									versionInfo.setVersionName(AppUtils.getString(obj, "versionname"));
									versionInfo.setMemo(AppUtils.getString(obj, "memo"));
									versionInfo.setDownUrl(AppUtils.getString(obj, "downUrl"));
									// The VersionInfo goes to onSuccess together with desc;
									// comparing it with the installed version is left to the
									// callback.
									callback.onSuccess(versionInfo, AppUtils.getString(verify, "desc"));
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
							String error = (String) result;
							callback.onFailure(error);
						}
					}
				});
			}
		}, errorListener);
		VolleyQueue.addRequest(result, context);
		return result;
	}
	
	/**
	 * Fetches a single region code: the xzqh field of the first data element goes to
	 * onCategoryPair with desc. Missing or empty data ends in onFailure through the get(0)
	 * exception.
	 */
	public ApiRequest loadRegionCode(final Context context,
			final CategoryCallback callback, Response.ErrorListener errorListener) {
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.toolXzqhOptionList(context), null, null, new ResponseCallback() {

					@Override
					public void onResponse(String resp) {
						final String response = resp;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(response);
									data = json;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									"success".equals(AppUtils.getString(verify, "sign"));
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof JSONObject) {
									JSONObject json = (JSONObject)result;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										try {
											JSONArray dataArray = AppUtils.getJSONArray(json, "data");
											if (dataArray == null)
												dataArray = new JSONArray();
											// Only element 0 is read; any further elements in data
											// are ignored.
											JSONObject obj = (JSONObject) dataArray.get(0);
											String xzqh = AppUtils.getString(obj, "xzqh");
											// xzqh is passed as the string AppUtils returns,
											// without being checked or converted.
											callback.onCategoryPair(xzqh, AppUtils.getString(verify, "desc"));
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
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		VolleyQueue.addRequest(result, context);
		return result;
	}
	
	/**
	 * helpType is only forwarded to the URL builder. Each data element becomes one UserGuide holding
	 * just id and title.
	 */
	public ApiRequest loadHelpList(final Context context, final int helpType,
			final MenuCallback callback, Response.ErrorListener errorListener) {
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.getHelpList(context, helpType), null, null, new ResponseCallback() {

					@Override
					public void onResponse(String resp) {
						final String response = resp;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(response);
									data = json;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									"success".equals(AppUtils.getString(verify, "sign"));
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof JSONObject) {
									JSONObject json = (JSONObject)result;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										try {
											JSONArray dataArray = AppUtils.getJSONArray(json, "data");
											// Here the empty replacement array makes the loop run
											// zero times, so a reply without data still calls
											// onMenuLoaded with an empty list rather than failing.
											if (dataArray == null)
												dataArray = new JSONArray();
											JSONObject obj = null;
											UserGuide guide = null;
											
											ArrayList<UserGuide> lists = new ArrayList<UserGuide>();
											for (int i = 0; i < dataArray.length(); i++) {
												obj = (JSONObject) dataArray.get(i);
												guide = new UserGuide();
												
												// Only id and title are taken from each element;
												// other keys in the element are not read.
												guide.setId(AppUtils.getInt(obj, "id"));
												guide.setTitle(AppUtils.getString(obj, "title"));
												
												lists.add(guide);
											}
											// The list keeps the server's order and is delivered
											// with desc in one call.
											callback.onMenuLoaded(lists, AppUtils.getString(verify, "desc"));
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
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		VolleyQueue.addRequest(result, context);
		return result;
	}
	
	/**
	 * The URL comes from getHomeRegionListByRegionId with regionId. The first data element holds the work,
	 * person, shop and order arrays plus twelve ad arrays.
	 */
	public ApiRequest loadHomePage(final Context context, String regionId,
			final NoticeCallback callback, Response.ErrorListener errorListener) {
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.getHomeRegionListByRegionId(context, regionId), null, null, new ResponseCallback() {

					@Override
					public void onResponse(String resp) {
						final String response = resp;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(response);
									data = json;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									"success".equals(AppUtils.getString(verify, "sign"));
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof JSONObject) {
									JSONObject json = (JSONObject)result;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										try {
											JSONArray dataArray = AppUtils.getJSONArray(json, "data");
											if (dataArray == null)
												dataArray = new JSONArray();
											
											// Every section comes from data[0]; a missing or empty
											// data array throws at get(0) and goes to the catch,
											// so no lists are delivered.
											JSONObject dataObj = (JSONObject) dataArray.get(0);
											JSONObject obj = null;
											 
											// Each section list starts empty and stays empty when
											// its key is missing or empty, so onNoticeLoaded
											// always receives non-null lists. The shared obj
											// variable is reused across all sections.
											ArrayList<WorkItem> workItems = new ArrayList<WorkItem>();
											// The work section: each element becomes a WorkItem
											// with its nested images, work types and account.
											JSONArray array = AppUtils.getJSONArray(dataObj, "work");
											if (array != null && array.length() > 0) {
												WorkItem item = null;
												for (int i = 0; i < array.length(); i++) {
													obj = (JSONObject)array.get(i);
													
													item = new WorkItem();
												    item.setId(AppUtils.getInt(obj, "id"));
												    item.setWorkTypes(AppUtils.getString(obj, "workTypes"));
												    item.setWorkTypesName(AppUtils.getString(obj, "workTypesName"));
												    item.setOtherWorks(AppUtils.getString(obj, "otherWorks"));
												    item.setTitle(AppUtils.getString(obj, "title"));
												    item.setWorkDetail(AppUtils.getString(obj, "workDetail"));
												    item.setImages(AppUtils.getString(obj, "images"));
												    item.setCompanyName(AppUtils.getString(obj, "companyName"));
												    item.setCompanyAddr(AppUtils.getString(obj, "companyAddr"));
												    item.setCompanyDetailAddr(AppUtils.getString(obj, "companyDetailAddr"));
												    item.setCompanyXzqhDm(AppUtils.getString(obj, "companyXzqhDm"));
												    item.setContract(AppUtils.getString(obj, "contract"));
												    item.setTel(AppUtils.getString(obj, "tel"));
												    item.setConXzqhDm(AppUtils.getString(obj, "conXzqhDm"));
												    item.setConAddr(AppUtils.getString(obj, "conAddr"));
												    item.setConDetailAddr(AppUtils.getString(obj, "conDetailAddr"));
												    item.setStatus(AppUtils.getInt(obj,"status"));
												    item.setCreateTime(AppUtils.getLong(obj, "createTime"));
												    item.setModifiTime(AppUtils.getLong(obj, "modifiTime"));
												    item.setCreator(AppUtils.getInt(obj,"creator"));
												    item.setModifier(AppUtils.getInt(obj,"modifier"));
												    item.setAppealTimes(AppUtils.getInt(obj,"appealTimes"));
												    item.setCallTimes(AppUtils.getInt(obj,"callTimes"));
												    item.setCollectTimes(AppUtils.getInt(obj,"collectTimes"));
												    item.setReadTimes(AppUtils.getInt(obj,"readTimes"));
												    item.setXzqhMc(AppUtils.getString(obj, "xzqhMc"));
												    // A null lng or lat becomes an empty string, so the
												    // item never holds null coordinates; disKm and the
												    // other strings are stored as AppUtils returns them.
												    item.setLng(AppUtils.getString(obj, "lng") == null ? "" : AppUtils.getString(obj, "lng"));
												    item.setLat(AppUtils.getString(obj, "lat") == null ? "" : AppUtils.getString(obj, "lat"));
												    item.setDisKm(AppUtils.getString(obj,"disKm"));
												    // isShowAll becomes a boolean where both 1 and -1
												    // mean true and every other value, including 0,
												    // means false. For example isShowAll -1 sets showAll
												    // true, and isShowAll 2 sets it false.
												    int showAll = AppUtils.getInt(obj, "isShowAll");
												    item.setShowAll(1 == showAll || -1 == showAll);
												    item.setBackReason(AppUtils.getString(obj, "backReason"));
												    
												    // Each listImage element is cast to String in array
												    // order. The array is set only when present and
												    // non-empty, so an item without images keeps
												    // whatever default WorkItem has.
												    JSONArray listItems = AppUtils.getJSONArray(obj, "listImage");
												    if (listItems != null && listItems.length() > 0) {
												    	String[] listImages = new String[listItems.length()];
												    	for (int j = 0; j < listItems.length(); j++) {
												    		listImages[j] = (String) listItems.get(j);
												    	}
												    	item.setListImage(listImages);
												    }
												    // Nested workTypeList entries become WorkType
												    // objects with code, value, parentCode and grouping;
												    // unlike loadWorkTypes, no level is set and nothing
												    // is written to a DAO.
												    JSONArray workItems2 = AppUtils.getJSONArray(obj, "workTypeList");
												    if (workItems2 != null && workItems2.length() > 0) {
												    	WorkType[] itemArray = new WorkType[workItems2.length()];
												    	JSONObject obj2 = null;
												    	for (int j = 0; j < workItems2.length(); j++) {
												    		obj2 = (JSONObject) workItems2.get(j);
												    		itemArray[j] = new WorkType();
												    		itemArray[j].setCode(AppUtils.getInt(obj2, "code"));
												    		itemArray[j].setValue(AppUtils.getString(obj2, "value"));
												    		itemArray[j].setParentCode(AppUtils.getInt(obj2, "parentCode"));
												    		itemArray[j].setGrouping(AppUtils.getInt(obj2, "grouping"));
												    	}
												    	item.setWorkTypeList(itemArray);
												    }
													
													item.setFirstImage(AppUtils.getString(obj, "firstImage"));
													item.setHeadImage(AppUtils.getString(obj, "headImage"));
													// isPerson and isEnterPrice arrive as strings; only
													// "1" gives true, and a missing value gives false
													// because equals is called on the literal.
													item.setPerson("1".equals(AppUtils.getString(obj, "isPerson")));
													item.setEnterprise("1".equals(AppUtils.getString(obj, "isEnterPrice")));
													
													// A new AccountInfo is built for each item from the
													// nested account object, with the same seven fields
													// used for persons, shops and orders.
													JSONObject accountObj = AppUtils.getJSONObject(obj, "account");
													AccountInfo info = new AccountInfo();
													info.setId(AppUtils.getInt(accountObj, "id"));
													info.setStatus(AppUtils.getInt(accountObj, "status"));
													info.setNeedModifyPaypsw(AppUtils.getInt(accountObj, "needModifyPaypsw"));
													info.setBalance(AppUtils.getDouble(accountObj, "balance"));
													info.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
													info.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
													info.setGrade(AppUtils.getInt(accountObj, "grade"));
													item.setAccount(info);
													workItems.add(item);
												}
											}
											// The person section: entries become ProductInfo
											// objects, with createTime and modifiTime stored as
											// createdAt and updatedAt.
											ArrayList<ProductInfo> productInfos = new ArrayList<ProductInfo>();
											array = AppUtils.getJSONArray(dataObj, "person");
											if (array != null && array.length() > 0) {
												ProductInfo productInfo = null;
												for (int i = 0; i < array.length(); i++) {
													obj = (JSONObject) array.get(i);
													
													productInfo = new ProductInfo();
													productInfo.setId(AppUtils.getInt(obj, "id"));
													productInfo.setWorkTypes(AppUtils.getString(obj, "workTypes"));
													productInfo.setWorkTypesName(AppUtils.getString(obj, "workTypesName"));
													productInfo.setOtherWorks(AppUtils.getString(obj, "otherWorks"));
													productInfo.setWorkXzqhDms(AppUtils.getString(obj, "workXzqhDms"));
													productInfo.setWorkXzqhMcs(AppUtils.getString(obj, "workXzqhMcs"));
													productInfo.setTitle(AppUtils.getString(obj, "title"));
													productInfo.setPersonDetail(AppUtils.getString(obj, "personDetail"));
													productInfo.setImages(AppUtils.getString(obj, "images"));
													productInfo.setContract(AppUtils.getString(obj, "contract"));
													productInfo.setTel(AppUtils.getString(obj, "tel"));
													productInfo.setConXzqhDm(AppUtils.getString(obj, "conXzqhDm"));
													productInfo.setConAddr(AppUtils.getString(obj, "conAddr"));
													productInfo.setConDetailAddr(AppUtils.getString(obj, "conDetailAddr"));
													productInfo.setStatus(AppUtils.getInt(obj, "status"));
													productInfo.setCreatedAt(AppUtils.getLong(obj, "createTime"));
													productInfo.setUpdatedAt(AppUtils.getLong(obj, "modifiTime"));
													productInfo.setCreator(AppUtils.getInt(obj, "creator"));
													productInfo.setModifier(AppUtils.getInt(obj, "modifier"));
													productInfo.setAppealTimes(AppUtils.getInt(obj, "appealTimes"));
													productInfo.setCallTimes(AppUtils.getInt(obj, "callTimes"));
													productInfo.setCollectTimes(AppUtils.getInt(obj, "collectTimes"));
													productInfo.setReadTimes(AppUtils.getInt(obj, "readTimes"));
													productInfo.setWorkAges(AppUtils.getInt(obj, "workAges"));
													productInfo.setBackReason(AppUtils.getString(obj, "backReason"));
													// The same null-to-empty rule for coordinates
													// applies here, stored through setLongitude and
													// setLatitude.
													productInfo.setLongitude(AppUtils.getString(obj, "lng") == null ? "" : AppUtils.getString(obj, "lng"));
													productInfo.setLatitude(AppUtils.getString(obj, "lat") == null ? "" : AppUtils.getString(obj, "lat"));
													productInfo.setDisKm(AppUtils.getString(obj,"disKm"));
													
													JSONArray listItems = AppUtils.getJSONArray(obj, "listImage");
												    if (listItems != null && listItems.length() > 0) {
												    	String[] listImages = new String[listItems.length()];
												    	for (int j = 0; j < listItems.length(); j++) {
												    		listImages[j] = (String) listItems.get(j);
												    	}
												    	productInfo.setListImage(listImages);
												    }
												    JSONArray workItems2 = AppUtils.getJSONArray(obj, "workTypeList");
												    if (workItems2 != null && workItems2.length() > 0) {
												    	WorkType[] itemArray = new WorkType[workItems2.length()];
												    	JSONObject obj2 = null;
												    	for (int j = 0; j < workItems2.length(); j++) {
												    		obj2 = (JSONObject) workItems2.get(j);
												    		itemArray[j] = new WorkType();
												    		itemArray[j].setCode(AppUtils.getInt(obj2, "code"));
												    		itemArray[j].setValue(AppUtils.getString(obj2, "value"));
												    		itemArray[j].setParentCode(AppUtils.getInt(obj2, "parentCode"));
												    		itemArray[j].setGrouping(AppUtils.getInt(obj2, "grouping"));
												    	}
												    	productInfo.setWorkTypeList(itemArray);
												    }
												    // xzqhList pairs are copied into Region2 objects
												    // holding the xzqhDm code and xzqhMc name strings,
												    // in array order.
												    JSONArray regionList = AppUtils.getJSONArray(obj, "xzqhList");
												    if (regionList != null && regionList.length() > 0) {
												    	Region2[] items = new Region2[regionList.length()];
												    	JSONObject region = null;
												    	for (int j = 0; j < regionList.length(); j++) {
												    		region = (JSONObject) regionList.get(j);
												    		items[j] = new Region2();
												    		items[j].setXzqhDm(AppUtils.getString(region, "xzqhDm"));
												    		items[j].setXzqhMc(AppUtils.getString(region, "xzqhMc"));
												    	}
												    	productInfo.setXzqhList(items);
												    }
													productInfo.setFirstImage(AppUtils.getString(obj, "firstImage"));
													productInfo.setHeadImage(AppUtils.getString(obj, "headImage"));
													productInfo.setPerson("1".equals(AppUtils.getString(obj, "isPerson")));
													productInfo.setEnterprise("1".equals(AppUtils.getString(obj, "isEnterPrice")));
													
													JSONObject accountObj = AppUtils.getJSONObject(obj, "account");
													AccountInfo info = new AccountInfo();
													info.setId(AppUtils.getInt(accountObj, "id"));
													info.setStatus(AppUtils.getInt(accountObj, "status"));
													info.setNeedModifyPaypsw(AppUtils.getInt(accountObj, "needModifyPaypsw"));
													info.setBalance(AppUtils.getDouble(accountObj, "balance"));
													info.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
													info.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
													info.setGrade(AppUtils.getInt(accountObj, "grade"));
													// The account is attached with setAccount, as for
													// work items and orders.
													productInfo.setAccount(info);
													productInfos.add(productInfo);
												}
											}
											// The shop section: entries become CompanyInfo
											// objects, including a second set of Bak fields read
											// from keys with the Bak suffix.
											ArrayList<CompanyInfo> companyInfos = new ArrayList<CompanyInfo>();
											array = AppUtils.getJSONArray(dataObj, "shop");
											if (array != null && array.length() > 0) {
												CompanyInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													obj = (JSONObject) array.get(i);
													
													// "score" and "sortTime" are stored in description
													// and createTime, over the values read from
													// "description" and "createTime".
													item = new CompanyInfo();
																										
												    item.setId(AppUtils.getInt(obj,"id"));
												    item.setUserId(AppUtils.getInt(obj,"userId"));
												    item.setStatus(AppUtils.getInt(obj,"status"));
												    item.setCheckStatus(AppUtils.getInt(obj,"checkStatus"));
												    item.setCreateTime(AppUtils.getLong(obj,"createTime"));
												    item.setMobifyTime(AppUtils.getLong(obj,"mobifyTime"));
												    item.setBackTime(AppUtils.getLong(obj,"backTime"));
												    item.setMobifier(AppUtils.getInt(obj,"mobifier"));
												    item.setKeywords(AppUtils.getString(obj,"keywords"));
												    item.setDescription(AppUtils.getString(obj,"description"));
												    item.setAppealTimes(AppUtils.getInt(obj,"appealTimes"));
												    item.setReadTimes(AppUtils.getInt(obj,"readTimes"));
												    item.setScorePersons(AppUtils.getInt(obj,"scorePersons"));
												    item.setDescription(AppUtils.getString(obj,"score"));
												    item.setBackReason(AppUtils.getString(obj,"backReason"));
												    item.setShopName(AppUtils.getString(obj,"shopName"));
												    item.setTag(AppUtils.getString(obj,"tag"));
												    item.setShopDetail(AppUtils.getString(obj,"shopDetail"));
												    item.setShopMainImage(AppUtils.getString(obj,"shopMainImage"));
												    item.setLicenceImage(AppUtils.getString(obj,"licenceImage"));
												    item.setShopImage(AppUtils.getString(obj,"shopImage"));
												    item.setGoodsImage(AppUtils.getString(obj,"goodsImage"));
												    item.setShopTel(AppUtils.getString(obj,"shopTel"));
												    item.setShoper(AppUtils.getString(obj,"shoper"));
												    item.setXzqhDm(AppUtils.getString(obj,"xzqhDm"));
												    item.setShopAddr(AppUtils.getString(obj,"shopAddr"));
												    item.setShopDetailAddr(AppUtils.getString(obj,"shopDetailAddr"));
												    item.setLng(AppUtils.getString(obj,"lng") == null ? ""
                                                			:AppUtils.getString(obj,"lng"));
												    item.setLat(AppUtils.getString(obj,"lat") == null ? ""
                                                			:AppUtils.getString(obj,"lat"));
												    item.setShopNameBak(AppUtils.getString(obj,"shopNameBak"));
												    item.setTagBak(AppUtils.getString(obj,"tagBak"));
												    item.setShopDetailBak(AppUtils.getString(obj,"shopDetailBak"));
												    item.setShopMainImageBak(AppUtils.getString(obj,"shopMainImageBak"));
												    item.setLicenceImageBak(AppUtils.getString(obj,"licenceImageBak"));
												    item.setShopImageBak(AppUtils.getString(obj,"shopImageBak"));
												    item.setGoodsImageBak(AppUtils.getString(obj,"goodsImageBak"));
												    item.setShopTelBak(AppUtils.getString(obj,"shopTelBak"));
												    item.setShoperBak(AppUtils.getString(obj,"shoperBak"));
												    item.setXzqhDmBak(AppUtils.getString(obj,"xzqhDmBak"));
												    item.setShopAddrBak(AppUtils.getString(obj,"shopAddrBak"));
												    item.setShopDetailAddrBak(AppUtils.getString(obj,"shopDetailAddrBak"));
												    // The Bak coordinates follow the same null-to-empty
												    // rule as the main lng and lat.
												    item.setLngBak(AppUtils.getString(obj,"lngBak") == null ? ""
                                                			:AppUtils.getString(obj,"lngBak"));
												    item.setLatBak(AppUtils.getString(obj,"latBak") == null ? ""
                                                			:AppUtils.getString(obj,"latBak"));
												    item.setShopMainLink(AppUtils.getString(obj,"shopMainLink"));
												    item.setShopImageLink(AppUtils.getString(obj,"shopImageLink"));
												    item.setGoodsLink(AppUtils.getString(obj,"goodsLink"));
												    item.setTagCode(AppUtils.getString(obj,"tagCode"));
												    item.setCreateTime(AppUtils.getLong(obj,"sortTime"));
												    item.setCollectTimes(AppUtils.getInt(obj,"collectTimes"));
												    item.setDisKm(AppUtils.getString(obj,"disKm"));
												    item.setUserName(AppUtils.getString(obj,"userName"));
												    item.setUserMobile(AppUtils.getString(obj,"userMobile"));
												    item.setIsCollect(AppUtils.getString(obj,"isCollect"));
												    
													// imageList fills photos, while imageListBak,
													// goodsImageList and scoreList each fill their own
													// array; each is set only when its array is present
													// and non-empty.
													JSONArray listItems = AppUtils.getJSONArray(obj, "imageList");
												    if (listItems != null && listItems.length() > 0) {
												    	String[] listImages = new String[listItems.length()];
												    	for (int j = 0; j < listItems.length(); j++) {
												    		listImages[j] = (String) listItems.get(j);
												    	}
												    	item.setPhotos(listImages);
												    }
												    listItems = AppUtils.getJSONArray(obj, "imageListBak");
												    if (listItems != null && listItems.length() > 0) {
												    	String[] listImages = new String[listItems.length()];
												    	for (int j = 0; j < listItems.length(); j++) {
												    		listImages[j] = (String) listItems.get(j);
												    	}
												    	item.setImageListBak(listImages);
												    }
												    listItems = AppUtils.getJSONArray(obj, "goodsImageList");
												    if (listItems != null && listItems.length() > 0) {
												    	String[] listImages = new String[listItems.length()];
												    	for (int j = 0; j < listItems.length(); j++) {
												    		listImages[j] = (String) listItems.get(j);
												    	}
												    	item.setGoodsImageList(listImages);
												    }
												    item.setFirstImage(AppUtils.getString(obj, "firstImage"));
												    listItems = AppUtils.getJSONArray(obj, "scoreList");
												    if (listItems != null && listItems.length() > 0) {
												    	String[] listImages = new String[listItems.length()];
												    	for (int j = 0; j < listItems.length(); j++) {
												    		listImages[j] = (String) listItems.get(j);
												    	}
												    	item.setScoreList(listImages);
												    }
												    item.setScoreNum(AppUtils.getString(obj, "scoreNum"));
												    // For shops isPerson sets the verified flag instead
												    // of a person flag, with the same rule that only "1"
												    // is true.
												    item.setVerified("1".equals(AppUtils.getString(obj, "isPerson")));
												    item.setEnterprise("1".equals(AppUtils.getString(obj, "isEnterPrice")));
													
													JSONObject accountObj = AppUtils.getJSONObject(obj, "account");
													AccountInfo info = new AccountInfo();
													info.setId(AppUtils.getInt(accountObj, "id"));
													info.setStatus(AppUtils.getInt(accountObj, "status"));
													info.setNeedModifyPaypsw(AppUtils.getInt(accountObj, "needModifyPaypsw"));
													info.setBalance(AppUtils.getDouble(accountObj, "balance"));
													info.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
													info.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
													info.setGrade(AppUtils.getInt(accountObj, "grade"));
													// The account object is attached with setOwner here,
													// where the other sections use setAccount.
													item.setOwner(info);
													// isVipShop is read as an int, and only the value 1
													// marks the shop as VIP.
													item.setVipShop(1 == AppUtils.getInt(obj, "isVipShop"));
													
													companyInfos.add(item);
												}
											}
											// The order section: entries become OrderInfo2, with
											// sortTime stored in its own field and isShowAll
											// mapped by the same 1-or-minus-1 rule as work items.
											ArrayList<OrderInfo2> orderInfos = new ArrayList<OrderInfo2>();
											array = AppUtils.getJSONArray(dataObj, "order");
											if (array != null && array.length() > 0) {
												OrderInfo2 item = null;
												for (int i = 0; i < array.length(); i++) {
													obj = (JSONObject) array.get(i);
													
													item = new OrderInfo2();
													item.setId(AppUtils.getInt(obj,"id"));
													item.setUserId(AppUtils.getInt(obj,"userId"));
													item.setStatus(AppUtils.getInt(obj,"status"));
													item.setCreateTime(AppUtils.getLong(obj,"createTime"));
													item.setMobifyTime(AppUtils.getLong(obj,"mobifyTime"));
													item.setModifier(AppUtils.getInt(obj,"modifier"));
													item.setAppealTimes(AppUtils.getInt(obj,"appealTimes"));
													item.setCallTimes(AppUtils.getInt(obj,"callTimes"));
													item.setCollectTimes(AppUtils.getInt(obj,"collectTimes"));
													item.setReadTimes(AppUtils.getInt(obj,"readTimes"));
													item.setShopName(AppUtils.getString(obj,"shopName"));
													item.setShopDetail(AppUtils.getString(obj,"shopDetail"));
													item.setShopImage(AppUtils.getString(obj,"shopImage"));
													item.setShopNum(AppUtils.getInt(obj,"shopNum"));
													item.setShopTag(AppUtils.getString(obj,"shopTag"));
													item.setTagCode(AppUtils.getString(obj,"tagCode"));
													item.setShopTel(AppUtils.getString(obj,"shopTel"));
													item.setShoper(AppUtils.getString(obj,"shoper"));
													item.setXzqhDm(AppUtils.getString(obj,"xzqhDm"));
													item.setShopAddr(AppUtils.getString(obj,"shopAddr"));
													item.setShopDetailAddr(AppUtils.getString(obj,"shopDetailAddr"));
													item.setSortTime(AppUtils.getLong(obj,"sortTime"));
													item.setCreateTimeStr(AppUtils.getString(obj,"createTimeStr"));
													item.setFirstImage(AppUtils.getString(obj,"firstImage"));
													item.setHeadImage(AppUtils.getString(obj,"headImage"));
													item.setStatusStr(AppUtils.getString(obj,"statusStr"));
													item.setBackReason(AppUtils.getString(obj,"backReason"));
													item.setUnitWord(AppUtils.getString(obj,"unitWord"));
													item.setLng(AppUtils.getString(obj,"lng") == null ? ""
                                                        	: AppUtils.getString(obj,"lng"));
													item.setLat(AppUtils.getString(obj,"lat") == null ? ""
                                                        	: AppUtils.getString(obj,"lat"));
													item.setDisKm(AppUtils.getString(obj,"disKm"));
													
													item.setPerson("1".equals(AppUtils.getString(obj, "isPerson")));

													item.setEnterprise("1".equals(AppUtils.getString(obj, "isEnterPrice")));
													int showAll = AppUtils.getInt(obj, "isShowAll");
													item.setShowAll(1 == showAll || -1 == showAll);
													
													JSONObject accountObj = AppUtils.getJSONObject(obj, "account");
													AccountInfo info = new AccountInfo();
													info.setId(AppUtils.getInt(accountObj, "id"));
													info.setStatus(AppUtils.getInt(accountObj, "status"));
													info.setNeedModifyPaypsw(AppUtils.getInt(accountObj, "needModifyPaypsw"));
													info.setBalance(AppUtils.getDouble(accountObj, "balance"));
													info.setDeposit(AppUtils.getDouble(accountObj, "deposit"));
													info.setWithdrawals(AppUtils.getDouble(accountObj, "withdrawals"));
													info.setGrade(AppUtils.getInt(accountObj, "grade"));
													item.setAccount(info);
													
													orderInfos.add(item);
												}
											}
											
											// Twelve ad lists follow, each read in the same way
											// from its own key and passed to onNoticeLoaded as
											// adInfos1 to adInfos12 in the order they are read
											// here.
											ArrayList<AdInfo> adInfos1 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100002");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													// Each AdInfo copies id, adName, adUrl, adImage,
													// positionId, position, sortnum and status; the
													// order of the array is kept.
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos1.add(item);
												}
											}
											ArrayList<AdInfo> adInfos2 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100101");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos2.add(item);
												}
											}
											ArrayList<AdInfo> adInfos3 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100102");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos3.add(item);
												}
											}
											// Same parsing as the ad lists above; only the key and
											// target list change.
											ArrayList<AdInfo> adInfos4 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100103");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos4.add(item);
												}
											}
											ArrayList<AdInfo> adInfos5 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100131");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos5.add(item);
												}
											}
											ArrayList<AdInfo> adInfos6 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100132");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos6.add(item);
												}
											}
											// Still the same AdInfo mapping; the shared array
											// variable is reassigned for each key.
											ArrayList<AdInfo> adInfos7 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100121");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos7.add(item);
												}
											}
											ArrayList<AdInfo> adInfos8 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100122");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos8.add(item);
												}
											}
											ArrayList<AdInfo> adInfos9 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100141");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos9.add(item);
												}
											}
											// As with every ad key, a missing or empty array
											// leaves this list empty.
											ArrayList<AdInfo> adInfos10 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100142");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos10.add(item);
												}
											}
											ArrayList<AdInfo> adInfos11 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100111");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos11.add(item);
												}
											}
											// The last ad list; after it, every section has been
											// parsed.
											ArrayList<AdInfo> adInfos12 = new ArrayList<AdInfo>();
											array = AppUtils.getJSONArray(dataObj, "ad100112");
											if (array != null && array.length() > 0) {
												AdInfo item = null;
												for (int i = 0; i < array.length(); i++) {
													item = new AdInfo();
													obj = (JSONObject) array.get(i);
													item.setId(AppUtils.getInt(obj, "id"));
													item.setAdName(AppUtils.getString(obj, "adName"));
													item.setAdUrl(AppUtils.getString(obj, "adUrl"));
													item.setAdImage(AppUtils.getString(obj, "adImage"));
													item.setPositionId(AppUtils.getInt(obj, "positionId"));
													item.setPosition(AppUtils.getString(obj, "position"));
													item.setSortnum(AppUtils.getInt(obj, "sortnum"));
													item.setStatus(AppUtils.getInt(obj, "status"));
													
													adInfos12.add(item);
												}
											}
											// All sixteen lists and desc go out in one call, and
											// only after every section has parsed, so an error in
											// any section means none of the lists are delivered.
											// This parsing runs in onPostExecute, on the main
											// thread.
											callback.onNoticeLoaded(workItems, productInfos, companyInfos, orderInfos, 
													adInfos1, adInfos2, adInfos3, adInfos4, adInfos5, adInfos6, adInfos7,
													adInfos8, adInfos9, adInfos10, adInfos11, adInfos12, AppUtils.getString(verify, "desc"));
										} catch (JSONException e) {
											// In this method a JSONException reports verify.desc,
											// not the loading-failed string used by the parsing
											// catches of the other methods.
											callback.onFailure(AppUtils.getString(verify, "desc"));
										}
									} else {
										if ("token".equals(sign)) {
											AppUtils.logout(context);
										}
										callback.onFailure(AppUtils.getString(verify, "desc"));
									}
								} else if (result instanceof String) {
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		// As in every method, the request is enqueued before being returned.
		VolleyQueue.addRequest(result, context);
		return result;
	}
	
	/**
	 * Sends content through addFeedback. Only the sign and desc in verify are used; any data in
	 * the reply is ignored.
	 */
	public ApiRequest submitFeedback(final Context context, String content,
			final AddressCallback callback, Response.ErrorListener errorListener) {
		// content is passed only to addFeedback when the URL is built; this method does not check
		// it.
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.addFeedback(context, content), null, null, new ResponseCallback() {

					@Override
					public void onResponse(String resp) {
						final String response = resp;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(response);
									data = json;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									"success".equals(AppUtils.getString(verify, "sign"));
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								// The whole JSONObject comes from doInBackground, and verify is
								// taken out here, unlike the list loaders that return verify
								// itself.
								if (result instanceof JSONObject) {
									JSONObject verify = AppUtils.getJSONObject((JSONObject)result, "verify");
									String sign = AppUtils.getString(verify, "sign");
									if ("success".equals(sign)) {
										// Success carries only desc; no data from the reply
										// reaches the caller.
										callback.onSuccess(AppUtils.getString(verify, "desc"));
									} else {
										if ("token".equals(sign)) {
											AppUtils.logout(context);
										}
										callback.onFailure(AppUtils.getString(verify, "desc"));
									}
								} else if (result instanceof String) {
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		VolleyQueue.addRequest(result, context);
		return result;
	}
	
	/**
	 * Sends errorTime and err through errorLogSubmit. The reply is handled the same way as in
	 * submitFeedback: only sign and desc matter.
	 */
	public ApiRequest submitErrorLog(final Context context, long errorTime,
			String err, final AccountCallback callback, Response.ErrorListener errorListener) {
		// errorTime and err both go to errorLogSubmit when the URL is built; neither is checked
		// here, and this method does not store them.
		ApiRequest result = new ApiRequest<>(SignedUrlBuilder
				.errorLogSubmit(context, errorTime, err), null, null, new ResponseCallback() {

					@Override
					public void onResponse(String resp) {
						final String response = resp;
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								Object data = null;
								try {
									JSONObject json = new JSONObject(response);
									data = json;
									JSONObject verify = AppUtils.getJSONObject(json, "verify");
									"success".equals(AppUtils.getString(verify, "sign"));
								} catch (JSONException e) {
									data = context.getString(R.string.toast_loading_failed);
								}
								return data;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof JSONObject) {
									// As in submitFeedback, the outcome depends only on verify. A
									// token sign logs out before onFailure runs.
									JSONObject verify = AppUtils.getJSONObject((JSONObject)result, "verify");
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
									String error = (String) result;
									callback.onFailure(error);
								}
							}
						});
					}
				}, errorListener);
		// The request is returned already queued, with errorListener covering transport errors and
		// callback covering the replies that were parsed.
		VolleyQueue.addRequest(result, context);
		return result;
	}
}
