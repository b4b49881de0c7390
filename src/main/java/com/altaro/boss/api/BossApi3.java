/*
 * Wraps a set of signed server endpoints (login, profile, favorites, messaging, promotion, push
 * and invite lists) behind one call per endpoint. Each public method asks SignedUrlBuilder for a
 * URL, wraps it in an ApiRequest whose ResponseCallback starts an AsyncTask through
 * AsyncTaskUtils, queues the request with VolleyQueue and returns it. doInBackground parses the
 * body and yields the verify object, the whole response, or the localized loading-failed text.
 * onPostExecute then chooses between the caller's success and failure methods from verify.sign,
 * calling AppUtils.handleTokenExpired first when sign is "token". Login and mobile reset also
 * rewrite the stored user through UserDao, rebind push aliases and reset SignedUrlBuilder's cached
 * values.
 */
package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AddFavoriteCallback;
import com.altaro.boss.api.callback.ApplicationListener;
import com.altaro.boss.api.callback.BrandCallback;
import com.altaro.boss.api.callback.CancelFavoriteCallback;
import com.altaro.boss.api.callback.CarrierCallback;
import com.altaro.boss.api.callback.ClearRecordCallback;
import com.altaro.boss.api.callback.CompanyCallback;
import com.altaro.boss.api.callback.CostCenterCallback;
import com.altaro.boss.api.callback.CouponCallback;
import com.altaro.boss.api.callback.CreditCallback;
import com.altaro.boss.api.callback.CurrencyCallback;
import com.altaro.boss.api.callback.CustomerCallback;
import com.altaro.boss.api.callback.DepartmentCallback;
import com.altaro.boss.api.callback.DiscountCallback;
import com.altaro.boss.api.callback.ExistsFlagListener;
import com.altaro.boss.api.callback.ExistsStatusListener;
import com.altaro.boss.api.callback.ExtendApplyListener;
import com.altaro.boss.api.callback.ExtendCallback;
import com.altaro.boss.api.callback.ExtendInfoListener;
import com.altaro.boss.api.callback.ExtendListListener;
import com.altaro.boss.api.callback.InventoryCallback;
import com.altaro.boss.api.callback.InviteListCallback;
import com.altaro.boss.api.callback.LocationCallback;
import com.altaro.boss.api.callback.MaterialCallback;
import com.altaro.boss.api.callback.OrderListener;
import com.altaro.boss.api.callback.PaymentCallback;
import com.altaro.boss.api.callback.PriceCallback;
import com.altaro.boss.api.callback.QuoteCallback;
import com.altaro.boss.api.callback.RecordListener;
import com.altaro.boss.api.callback.RechargeCallback;
import com.altaro.boss.api.callback.RegionCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.SmsCallback;
import com.altaro.boss.api.callback.TerminalCallback;
import com.altaro.boss.api.callback.TransferCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.model.ExtendItem;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.model.LayoutInfo;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps no per-request state in fields. Every call builds its own URL, request and
 * anonymous callbacks, and captures its own final arguments, so two calls in flight share nothing
 * but the singleton and the static helpers they call.
 */
public class BossApi3 {

	/**
	 * Set on the first getInstance call and never cleared in this class, so it holds the one
	 * shared instance for the life of the process.
	 */
	private static BossApi3 instance = null;

	/**
	 * Creates the instance only when the field is still null, so the first call constructs it and
	 * every later call returns the same object.
	 */
	public static BossApi3 getInstance() {
		if (null == instance) {
			instance = new BossApi3();
		}
		return instance;
	}

	/**
	 * Calls SignedUrlBuilder.login with the account and randstr. On success it turns data[0]
	 * into a UserInfo with its AccountInfo, saves it, rebinds the push aliases and resets the
	 * builder state. The callback gets verify.desc.
	 */
	public ApiRequest loginUser(final Context context, final String account,
			final String randstr, final CompanyCallback callback,
			Response.ErrorListener errorListener) {

		// account and randstr reach the server only through this URL. The second ApiRequest
		// argument, which sendSms uses for a params map, is null here.
		String url = SignedUrlBuilder.login(context, account, randstr);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						// The JSON parsing, the UserDao write and the push alias calls all run in
						// doInBackground. Only onPostExecute, which AsyncTask runs on the main
						// thread, calls the caller's callback, so the callback sees the user only
						// after it has been saved.
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,"verify");
											// data is read only when verify.sign is "success".
											// With any other sign the block is skipped, nothing is
											// saved, and the verify object still goes to
											// onPostExecute, which reports its desc through
											// onFailure.
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
												JSONArray jsonArray = AppUtils
														.getJSONArray(
																jsonObject,"data");
												// Only data[0] is used. If data is an empty array,
												// JSONArray.get throws JSONException, the catch
												// below replaces the result with the loading-failed
												// text, and no user is saved or aliased.
												JSONObject obj = (JSONObject) jsonArray.get(0);
												UserInfo user = new UserInfo();
												user.setId(AppUtils.getInt(obj,"id"));
												// token is read with getInt like id, so the stored
												// token is a number, not a string.
												user.setToken(AppUtils.getInt(obj,"token"));
												user.setMobile(AppUtils.getString(obj,"mobile"));
												user.setUserName(AppUtils.getString(obj,"userName"));
												user.setNickName(AppUtils.getString(obj,"nickName"));
												user.setHeadImage(AppUtils.getString(obj,"headImage"));
												user.setXzqhCode(AppUtils.getString(obj,"xzqhDm"));
												// -1 from getInt is replaced with a default that
												// differs per flag: isExtend -1 becomes 0, while
												// isReceive -1 and isMessage -1 become 1. Any other
												// value is kept, for example isReceive 0 stays 0.
												// Each getInt runs twice, once for the test and once
												// for the value.
												user.setExtend(AppUtils.getInt(obj,"isExtend") == -1 ? 0
														: AppUtils.getInt(obj,"isExtend"));
												user.setReceive(AppUtils.getInt(obj,"isReceive") == -1 ? 1
														: AppUtils.getInt(obj,"isReceive"));
												user.setMessage(AppUtils.getInt(obj,"isMessage") == -1 ? 1
														: AppUtils
																.getInt(obj,
																		"isMessage"));

												// The company and contract fields come from the
												// nested companyInfo object, not from the top-level
												// data item. So do sex and bornDateStr further down,
												// even though they describe the user.
												JSONObject company = AppUtils
														.getJSONObject(obj,
																"companyInfo");
												user.setCompanyId(AppUtils
														.getInt(company,
																"companyId"));
												user.setCompanyName(AppUtils
														.getString(
																company,
																"companyName"));
												user.setCompanyXzqhCode(AppUtils
														.getString(
																company,
																"companyXzqhDm"));
												user.setCompanyAddr(AppUtils
														.getString(
																company,
																"companyAddr"));
												user.setCompanyDetailAddr(AppUtils
														.getString(
																company,
																"companyDetailAddr"));
												user.setContract(AppUtils
														.getString(company,
																"contract"));
												user.setContractXzqhCode(AppUtils
														.getString(company,
																"conXzqhDm"));
												user.setContractAddr(AppUtils
														.getString(company,
																"conAddr"));
												user.setContractDetailAddr(AppUtils
														.getString(company,
																"conDetailAddr"));
												user.setSex(AppUtils.getInt(
														company, "sex"));
												user.setBornDate(AppUtils.getString(company,"bornDateStr"));
												// isVipShop is compared as an int with 1, while
												// isPerson and isEnterPrice are compared as the
												// string "1". A value of 2 gives false for all
												// three, and only an exact match gives true.
												user.setVipShop(1 == AppUtils
														.getInt(obj,"isVipShop") ? true
														: false);
												user.setPerson("1".equals(AppUtils.getString(obj,"isPerson")) ? true
														: false);
												user.setEnterPrise("1".equals(AppUtils.getString(obj,"isEnterPrice")) ? true
														: false);
												// The AccountInfo is filled from data[0].account.
												// Unlike fetchUserDetail, this path also copies
												// isCancelDeposit, so only a login sets that flag on
												// the stored account.
												JSONObject accountObj = AppUtils.getJSONObject(obj,"account");
												AccountInfo accountInfo = new AccountInfo();
												accountInfo.setId(AppUtils.getInt(accountObj,"id"));
												accountInfo.setStatus(AppUtils.getInt(accountObj,"status"));
												accountInfo.setNeedModifyPaypsw(AppUtils.getInt(accountObj,"needModifyPaypsw"));
												accountInfo.setBalance(AppUtils.getDouble(accountObj,"balance"));
												accountInfo.setDeposit(AppUtils.getDouble(accountObj,"deposit"));
												accountInfo.setWithdrawals(AppUtils.getDouble(accountObj,"withdrawals"));
												accountInfo.setGrade(AppUtils.getInt(accountObj,"grade"));
												accountInfo.setCancelDeposit(AppUtils.getInt(accountObj,"isCancelDeposit"));
												user.setAccount(accountInfo);
												// The order is fixed: save the user, bind two push
												// aliases, then reset the builder. The aliases use
												// the fresh mobile and the id as a decimal string
												// (id 42 becomes "42"), and all of it runs only on
												// the success branch.
												UserDao.getInstance(App.getContext()).saveUser(user);
												PushAgent.getInstance(context).setAlias(user.getMobile(), "mobile");
												PushAgent.getInstance(context).setAlias(user.getId() + "", "userid");
												// The common params, user id and token cached by
												// SignedUrlBuilder are reset only after saveUser
												// returns. URLs built later for other calls
												// therefore go through the builder with that state
												// reset after the new user was stored.
												SignedUrlBuilder.resetCommonParams();
												SignedUrlBuilder.resetUserId();
												SignedUrlBuilder.resetToken();
											}
											// result is the verify object whatever its sign.
											// onPostExecute alone decides which callback method
											// runs, so a failing sign and a malformed body both
											// end in onFailure, each with its own message.
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										// result is either a JSONObject or a String. A null result
										// matches neither instanceof test, and then no callback
										// method is called at all.
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												// A "token" sign first runs
												// AppUtils.handleTokenExpired with the same context
												// and then still reports desc through onFailure, so
												// the caller sees a failure whether or not the token
												// expired.
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls sendMessageUrl with the mobile, code and opType. The result is reported only by verify
	 * sign and desc.
	 */
	public ApiRequest sendSms(final Context context,
			final String mobile, final String code, final String opType,
			final Map<String, String> params, final SmsCallback callback,
			Response.ErrorListener errorListener) {

		// mobile, code and opType go into the URL in that order. The caller's params map is also
		// handed to ApiRequest as its second argument, the only method in this class that passes
		// one.
		String url = SignedUrlBuilder.sendMessageUrl(context, mobile, code,
				opType);

		ApiRequest request = new ApiRequest(url, params, null,
				new ResponseCallback() {
					@Override
					public void onResponse(String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// Only verify is kept and no data field is read, so
											// the caller learns nothing about the sent code beyond
											// verify.desc.
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											// On success the callback receives verify.desc. It
											// does not receive the mobile or code, so the caller
											// must keep those itself if it needs them later.
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls resetMobileUrl with the new and old mobile. On success only the mobile of the stored
	 * user changes.
	 */
	public ApiRequest postResetMobile(final Context context,
			final String newMobile, final String randstr,
			final TransferCallback callback, Response.ErrorListener errorListener) {

		// The second value passed to resetMobileUrl is randstr, not a mobile number. Both go into
		// the URL, and only newMobile is later written to the stored user.
		String url = SignedUrlBuilder.resetMobileUrl(context, newMobile,
				randstr);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
												// The stored user is loaded, only its mobile is
												// replaced with newMobile, and it is saved back, so
												// every other stored field keeps its value. This
												// happens in doInBackground, before the callback
												// runs in onPostExecute.
												UserInfo user = UserDao.getInstance(App.getContext()).loadUser();
												user.setMobile(newMobile);
												UserDao.getInstance(App.getContext()).saveUser(user);
												// Aliases are rebound with the new mobile and the
												// unchanged user id, then the builder's cached
												// values are reset, in the same order loginUser
												// uses.
												PushAgent.getInstance(context).setAlias(user.getMobile(), "mobile");
												PushAgent.getInstance(context).setAlias(user.getId() + "", "userid");
												SignedUrlBuilder.resetCommonParams();
												SignedUrlBuilder.resetUserId();
												SignedUrlBuilder.resetToken();
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls loginUpdate with the profile fields. Only sign and desc are reported.
	 */
	public ApiRequest updateProfile(final Context context,
			final String headImage, final String contract, final String conXzqhDm,
			final String conAddr, final String conDetailAddr,
			final String companyName, final String companyXzqhDm,
			final String companyAddr, final String companyDetailAddr,
			int sex, final String bornDate, final ApplicationListener callback,
			Response.ErrorListener errorListener) {

		// The eleven values go to loginUpdate positionally: headImage, contract, conXzqhDm,
		// conAddr, conDetailAddr, companyName, companyXzqhDm, companyAddr, companyDetailAddr, sex,
		// bornDate. Swapping two adjacent String parameters still compiles but sends the values
		// under the wrong fields.
		String url = SignedUrlBuilder.loginUpdate(context, headImage, contract,
				conXzqhDm, conAddr, conDetailAddr, companyName, companyXzqhDm, companyAddr,
				companyDetailAddr, sex, bornDate);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// Unlike postResetMobile, a successful update here
											// does not touch the UserInfo stored by UserDao. The
											// stored profile fields keep their old values until
											// something else rewrites them, for example the next
											// loginUser.
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(
																jsonObject,
																"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(
																jsonObject,
																"desc"));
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
	 * Calls personCollect for the id. Only sign and desc are reported.
	 */
	public ApiRequest collectResume(final Context context, final int id,
			final PriceCallback callback, Response.ErrorListener errorListener) {

		// Only id is sent. The response is reduced to verify, so any data the server returns for
		// the collected item is dropped.
		String url = SignedUrlBuilder.personCollect(context, id);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls workCollect for themeId. Only sign and desc are reported.
	 */
	public ApiRequest collectWork(final Context context, int themeId,
			final RecordListener callback, Response.ErrorListener errorListener) {

		// themeId alone is sent. cancelFavorite, the single-item cancel, needs a themeType as
		// well.
		String url = SignedUrlBuilder.workCollect(context, themeId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// Like the other write-only calls, only verify is
											// returned, and onPostExecute reads sign and desc
											// straight from it.
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls personIsCollect and reports the Exists value of the first data item.
	 */
	public ApiRequest checkResumeCollected(final Context context, int id,
			final RegionCallback callback, Response.ErrorListener errorListener) {

		String url = SignedUrlBuilder.personIsCollect(context, id);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils.getString(obj,"sign"))) {
											}
											// The whole response is returned here, not just
											// verify, because onPostExecute needs the data array
											// too. verify is looked up a second time there.
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											String sign = AppUtils.getString(obj,"sign");
											if ("success".equals(sign)) {
												// data is parsed in onPostExecute, on the main
												// thread, so the checked JSONException from
												// JSONArray.get needs its own catch here. An empty
												// data array is reported through onFailure with the
												// loading-failed text, not as a status.
												try {
													JSONArray array = AppUtils.getJSONArray(jsonObject,"data");
													JSONObject keyObj = (JSONObject) array.get(0);
													// Exists is passed on as the int getInt returns, for
													// example 1 or 0, without turning it into a boolean.
													// The caller decides what each value means.
													int status = AppUtils.getInt(keyObj,"Exists");
													callback.onRegionResult(status,AppUtils.getString(obj,"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
																	.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(obj,"desc"));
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
	 * Calls workIsCollect and reports the Exists value of the first data item, as checkResumeCollected
	 * does.
	 */
	public ApiRequest checkWorkCollected(final Context context, int id,
			final ExistsStatusListener callback, Response.ErrorListener errorListener) {

		String url = SignedUrlBuilder.workIsCollect(context, id);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils.getString(obj,"sign"))) {
											}
											// Same response handling as checkResumeCollected. Only
											// the URL builder and the listener type differ, and
											// the listener's success method here is onResult.
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											String sign = AppUtils.getString(obj,"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils.getJSONArray(jsonObject,"data");
													JSONObject keyObj = (JSONObject) array.get(0);
													int status = AppUtils.getInt(keyObj,"Exists");
													// Exists from data[0] and verify.desc go to onResult
													// together. An empty data array goes to onFailure
													// through the catch below.
													callback.onResult(status, AppUtils.getString(obj,"desc") );
												} catch (JSONException e) {
													callback.onFailure(context.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(obj,"desc"));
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
	 * Calls workUnBatchCollect for the ids. Only sign and desc are reported.
	 */
	public ApiRequest cancelFavorites(final Context context, String ids,
			final CancelFavoriteCallback callback,
			Response.ErrorListener errorListener) {

		// ids is one string passed as is. How several ids are joined into it is left to the caller
		// and SignedUrlBuilder, and nothing here checks it.
		String url = SignedUrlBuilder.workUnBatchCollect(context, ids);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils.getString(obj,"sign"))) {
											}
											// The verify object, here named obj, is what
											// onPostExecute receives, so sign and desc below are
											// read from it directly.
											result = obj;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject, "sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils.getString(jsonObject, "desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject, "desc"));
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
	 * Calls workUnCollectTheme. Only sign and desc are reported.
	 */
	public ApiRequest cancelFavorite(final Context context, final int themeId,final int themeType,
			final CancelFavoriteCallback callback,
			Response.ErrorListener errorListener) {

		// themeId and themeType are separate arguments and are passed in this order.
		String url = SignedUrlBuilder.workUnCollectTheme(context, themeId, themeType);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject obj = AppUtils.getJSONObject(
													jsonObject, "verify");
											if ("success".equals(AppUtils.getString(
															obj, "sign"))) {
											}
											// As in cancelFavorites, only verify is returned. The
											// removed item is not reported back, so the caller
											// must update any list it shows itself.
											result = obj;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(jsonObject, "sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils.getString(jsonObject, "desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject, "desc"));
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
	 * Calls getSpreadApplyStatus and reports the extendApply object of the first data item.
	 */
	public ApiRequest fetchExtendApply(final Context context,
			final ExtendApplyListener callback,
			Response.ErrorListener errorListener) {

		// No argument besides context is passed to getSpreadApplyStatus, so the request carries
		// only what the builder adds to every URL.
		String url = SignedUrlBuilder.getSpreadApplyStatus(context);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// The whole response is returned because onPostExecute
											// needs data[0].extendApply as well as verify.
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject item = (JSONObject) array
															.get(0);
													JSONObject extendApply = AppUtils
															.getJSONObject(item,
																	"extendApply");
													// An empty extendApply object means the callback
													// gets null instead of an ExtendInfo, so
													// onExtendApplyLoaded must accept a null first
													// argument. A non-empty one, for example
													// {"userId":5,"status":1}, produces an ExtendInfo
													// carrying 5 and 1.
													if (extendApply.length() > 0) {
														ExtendInfo extend = new ExtendInfo();
														extend.setUserId(AppUtils
																.getInt(extendApply,
																		"userId"));
														extend.setStatus(AppUtils
																.getInt(extendApply,
																		"status"));
														// applyTime is read as a long, while userId and
														// status are ints and remark is a string.
														extend.setApplyTime(AppUtils
																.getLong(extendApply,
																		"applyTime"));
														extend.setRemark(AppUtils
																.getString(extendApply,
																		"remark"));
														callback.onExtendApplyLoaded(
																extend,
																AppUtils.getString(
																		jsonObjVerify,
																		"desc"));
													} else {
														callback.onExtendApplyLoaded(
																null,
																AppUtils.getString(
																		jsonObjVerify,
																		"desc"));
													}
												} catch (JSONException e) {
													// Reached when data is an empty array. The caller
													// gets the loading-failed text through onFailure,
													// not a null ExtendInfo.
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls spreadApplyInfoAdd with the four fields. The whole response is passed on, but only verify
	 * sign and desc are used.
	 */
	public ApiRequest submitExtendApply(final Context context,
			final String userName, final String conXzqhDm,
			final String conAddr, final String conDetailAddr,
			final ExtendCallback callback, Response.ErrorListener errorListener) {

		// userName, conXzqhDm, conAddr and conDetailAddr go to spreadApplyInfoAdd in that order.
		// All four are Strings, so their order is not checked when compiling.
		String url = SignedUrlBuilder.spreadApplyInfoAdd(context, userName,
				conXzqhDm, conAddr, conDetailAddr);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// The whole response is returned even though only
											// verify is read below. onPostExecute therefore looks
											// verify up again before reading sign and desc.
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(
																jsonObjVerify,
																"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(
																jsonObjVerify,
																"desc"));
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
	 * Calls spreadResultList. The first data item becomes an ExtendInfo holding num, image,
	 * codeUrl and recomText.
	 */
	public ApiRequest fetchRecommendCode(final Context context,
			final ExtendInfoListener callback,
			Response.ErrorListener errorListener) {

		// spreadResultList takes only the context, so every call asks for the same result for
		// whatever the builder adds to the URL.
		String url = SignedUrlBuilder.spreadResultList(context);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													// Only data[0] is read. An empty data array ends in
													// onFailure with the loading-failed text through the
													// catch below.
													JSONObject obj = (JSONObject) array
															.get(0);
													ExtendInfo extend = new ExtendInfo();
													extend.setNum(AppUtils
															.getInt(obj, "num"));
													extend.setImage(AppUtils
															.getString(obj,
																	"image"));
													extend.setCodeUrl(AppUtils
															.getString(obj,
																	"codeUrl"));
													extend.setRecomText(AppUtils
															.getString(obj,
																	"recomText"));
													// The ExtendInfo passed here has only num, image,
													// codeUrl and recomText set. Its apply fields
													// (userId, status, applyTime, remark) stay unset,
													// unlike the one built by fetchExtendApply.
													callback.onSuccess(
															extend,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls ambassadorMemberList for one page. Each entry of data[0].list becomes an ExtendItem.
	 */
	public ApiRequest fetchUserList(final Context context, final int pageNo,
			int pageSize, final ExtendListListener callback,
			Response.ErrorListener errorListener) {

		// pageNo and pageSize go straight into the URL. This method does no range check on either
		// value.
		String url = SignedUrlBuilder.ambassadorMemberList(context, pageNo, pageSize);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													JSONArray extendUserList = AppUtils
															.getJSONArray(obj,
																	"list");
													JSONObject pager = AppUtils
															.getJSONObject(obj,
																	"pager");

													ArrayList<ExtendItem> items = new ArrayList<ExtendItem>();
													// A null or empty list yields an empty ArrayList,
													// not null, so on success the callback always
													// receives a list, possibly with zero items.
													if (null != extendUserList
															&& extendUserList
																	.length() > 0) {
														for (int i = 0; i < extendUserList
																.length(); i++) {
															// Each list element is cast to JSONObject, so the
															// server must send objects here. Items keep the
															// order of the list.
															JSONObject item = (JSONObject) extendUserList
																	.get(i);
															ExtendItem extendItem = new ExtendItem();
															extendItem.setRegTime(AppUtils
																	.getString(
																			item,
																			"regTime"));
															extendItem.setNickName(AppUtils
																	.getString(
																			item,
																			"nickName"));
															extendItem.setHeadImage(AppUtils
																	.getString(
																			item,
																			"headImage"));
															extendItem.setProfession(AppUtils
																	.getString(
																			item,
																			"profession"));
															extendItem.setConAddr(AppUtils
																	.getString(
																			item,
																			"conAddr"));
															extendItem.setMobile(AppUtils
																	.getString(
																			item,
																			"mobile"));

															// Each ExtendItem carries six strings: regTime,
															// nickName, headImage, profession, conAddr and
															// mobile. regTime stays a string here and is not
															// parsed into a number.
															items.add(extendItem);
														}
													}
													callback.onSuccess(
															items,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls newsInfoCount and reports usercount and syscount from the first data item as raw
	 * ints.
	 */
	public ApiRequest fetchUnreadMessageCount(final Context context,
			final CarrierCallback callback, Response.ErrorListener errorListener) {

		// newsInfoCount takes only the context, so the counts come back for whatever the builder
		// adds to the URL.
		String url = SignedUrlBuilder.newsInfoCount(context);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													// usercount and syscount are passed raw, in that
													// order, and no total is computed here. For example
													// usercount 3 and syscount 1 arrive as (3, 1, desc).
													int userCount = AppUtils
															.getInt(obj,
																	"usercount");
													int sysCount = AppUtils
															.getInt(obj,
																	"syscount");
													callback.onCarrierResult(
															userCount,
															sysCount,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls messageByMsgList. Three fixed summary items and the user message list, all from the
	 * first data item, go out in one callback.
	 */
	public ApiRequest fetchLastUnreadMessages(final Context context, int pageNo, int pageSize,
			final QuoteCallback callback, Response.ErrorListener errorListener) {

		// pageNo and pageSize go into the URL. The three summary items below are built from the
		// same response however these are set.
		String url = SignedUrlBuilder.messageByMsgList(context, pageNo, pageSize);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													// sysNotice, sysInfo, pushInfo and userList are each
													// null-checked before use. The three summary
													// MessageItems are created regardless, so the
													// callback always gets three non-null summary items.
													JSONObject sysNotice = AppUtils
															.getJSONObject(obj,
																	"sysNotice");
													JSONObject sysInfo = AppUtils
															.getJSONObject(obj,
																	"sysInfo");
													JSONObject pushInfo = AppUtils
															.getJSONObject(obj,
																	"pushInfo");
													JSONArray userList = AppUtils
															.getJSONArray(obj,
																	"userList");

													ArrayList<MessageItem> items = new ArrayList<MessageItem>();

													MessageItem sysNoticeItem = new MessageItem();
													// The default type 1 is set first, so it stays when
													// sysNotice is null or empty.
													sysNoticeItem
															.setNoticeType(1);
													// sysNotice must be both non-null and non-empty. An
													// empty {} leaves the item with only noticeType 1
													// and no id, content or time.
													if (null != sysNotice
															&& sysNotice.length() > 0) {
														sysNoticeItem.setId(AppUtils
																.getInt(sysNotice,
																		"id"));
														sysNoticeItem
																.setStatus(AppUtils
																		.getInt(sysNotice,
																				"status"));
														sysNoticeItem
																.setTime(AppUtils
																		.getLong(sysNotice,
																				"createTime"));
														sysNoticeItem
																.setContent(AppUtils
																		.getString(
																				sysNotice,
																				"content"));
														sysNoticeItem
																.setLink(AppUtils
																		.getString(
																				sysNotice,
																				"link"));
														sysNoticeItem
																.setOnlyMobile(AppUtils
																		.getInt(sysNotice,
																				"isOnlyMobile"));
														// A noticeType of -1 from getInt keeps the default
														// 1. Any other value, for example 6, replaces it,
														// and getInt runs twice for the test and the value.
														sysNoticeItem
																.setNoticeType(AppUtils
																		.getInt(sysNotice,
																				"noticeType") != -1 ? AppUtils
																		.getInt(sysNotice,
																				"noticeType")
																		: 1);
														sysNoticeItem.setTitle(AppUtils
																.getString(
																		sysNotice,
																		"title"));
														sysNoticeItem.setPhoto(AppUtils
																.getString(
																		sysNotice,
																		"photo"));
														sysNoticeItem
																.setOpsType(AppUtils
																		.getInt(sysNotice,
																				"opsType"));
													}

													MessageItem sysInfoItem = new MessageItem();
													// Default type 2, kept unless sysInfo supplies a
													// noticeType other than -1.
													sysInfoItem
															.setNoticeType(2);
													// sysInfo is checked only for null, not for
													// emptiness, so an empty object still goes through
													// every setter below, unlike sysNotice. It copies
													// the ori/dest id and name fields but no title,
													// photo or opsType.
													if (null != sysInfo) {
														sysInfoItem
																.setId(AppUtils
																		.getInt(sysInfo,
																				"id"));
														sysInfoItem
																.setStatus(AppUtils
																		.getInt(sysInfo,
																				"status"));
														sysInfoItem
																.setTime(AppUtils
																		.getLong(sysInfo,
																				"createTime"));
														sysInfoItem
																.setContent(AppUtils
																		.getString(
																				sysInfo,
																				"content"));
														sysInfoItem
																.setLink(AppUtils
																		.getString(
																				sysInfo,
																				"link"));
														sysInfoItem
																.setOnlyMobile(AppUtils
																		.getInt(sysInfo,
																				"isOnlyMobile"));
														sysInfoItem
																.setNoticeType(AppUtils
																		.getInt(sysInfo,
																				"noticeType") != -1 ? AppUtils
																		.getInt(sysInfo,
																				"noticeType")
																		: 2);
														sysInfoItem
																.setOriId(AppUtils
																		.getInt(sysInfo,
																				"oriId"));
														sysInfoItem
																.setDestId(AppUtils
																		.getInt(sysInfo,
																				"destId"));
														sysInfoItem
																.setOriName(AppUtils
																		.getString(
																				sysInfo,
																				"oriName"));
														sysInfoItem
																.setDestName(AppUtils
																		.getString(
																				sysInfo,
																				"destName"));
													}

													MessageItem pushInfoItem = new MessageItem();
													// Default type 4. Only noticeType, isRead and
													// pushTime are copied, and pushTime goes to setTime,
													// the same field that createTime fills on the other
													// items.
													pushInfoItem
															.setNoticeType(4);
													if (null != pushInfo) {
														pushInfoItem
																.setNoticeType(AppUtils
																		.getInt(pushInfo,
																				"noticeType") != -1 ? AppUtils
																		.getInt(pushInfo,
																				"noticeType")
																		: 4);
														pushInfoItem
																.setRead(AppUtils
																		.getInt(pushInfo,
																				"isRead"));
														pushInfoItem
																.setTime(AppUtils
																		.getLong(pushInfo,
																				"pushTime"));
													}

													// A null userList leaves items empty. Otherwise each
													// element is cast to JSONObject and appended in
													// server order.
													if (null != userList) {
														for (int i = 0; i < userList
																.length(); i++) {
															JSONObject user = (JSONObject) userList
																	.get(i);
															MessageItem item = new MessageItem();
															item.setId(AppUtils
																	.getInt(user,
																			"id"));
															item.setStatus(AppUtils
																	.getInt(user,
																			"status"));
															item.setTime(AppUtils
																	.getLong(
																			user,
																			"createTime"));
															item.setContent(AppUtils
																	.getString(
																			user,
																			"content"));
															item.setLink(AppUtils
																	.getString(
																			user,
																			"link"));
															item.setOnlyMobile(AppUtils
																	.getInt(user,
																			"isOnlyMobile"));
															// The test is reversed here (== -1) with 3 as the
															// fallback: noticeType -1 gives 3 and noticeType 2
															// stays 2. The fallback differs from the 1, 2 and 4
															// used by the summary items.
															item.setNoticeType(AppUtils
																	.getInt(user,
																			"noticeType") == -1 ? 3
																	: AppUtils
																			.getInt(user,
																					"noticeType"));
															item.setReadStatus(AppUtils
																	.getInt(user,
																			"readStatus"));
															item.setTitle(AppUtils
																	.getString(
																			user,
																			"title"));
															item.setPhoto(AppUtils
																	.getString(
																			user,
																			"photo"));
															item.setOpsType(AppUtils
																	.getInt(user,
																			"opsType"));
															item.setOriId(AppUtils
																	.getInt(user,
																			"oriId"));
															item.setDestId(AppUtils
																	.getInt(user,
																			"destId"));
															item.setOriName(AppUtils
																	.getString(
																			user,
																			"oriName"));
															item.setDestName(AppUtils
																	.getString(
																			user,
																			"destName"));
															item.setReadTime(AppUtils
																	.getLong(
																			user,
																			"readTime"));
															item.setMessageType(AppUtils
																	.getInt(user,
																			"messageType"));
															item.setInfomationType(AppUtils
																	.getInt(user,
																			"infomationType"));
															item.setOriStatus(AppUtils
																	.getInt(user,
																			"oriStatus"));
															item.setOriHeadImage(AppUtils
																	.getString(
																			user,
																			"oriHeadImage"));
															item.setDestHeadImage(AppUtils
																	.getString(
																			user,
																			"destHeadImage"));
															item.setPersonId(AppUtils
																	.getInt(user,
																			"personId"));
															item.setWarn(AppUtils
																	.getInt(user,
																			"isWarn"));
															item.setMobile(AppUtils
																	.getString(
																			user,
																			"mobile"));

															items.add(item);
														}
													}

													// Arguments go in this order: the sysNotice, sysInfo
													// and pushInfo items, then the user list, then
													// verify.desc. The list holds only userList entries,
													// not the three summary items.
													callback.onQuoteLoaded(
															sysNoticeItem,
															sysInfoItem,
															pushInfoItem,
															items,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls messageList. Every element of data becomes a MessageItem.
	 */
	public ApiRequest fetchNoticeList(final Context context, int noticeType,
			int oriId, int pageNo, int pageSize, final RechargeCallback callback,
			Response.ErrorListener errorListener) {

		// noticeType, oriId, pageNo and pageSize go to messageList in that order. All are ints, so
		// a swap still compiles.
		String url = SignedUrlBuilder.messageList(context, noticeType, oriId, pageNo, pageSize);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject obj = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(obj, "sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject obj = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													obj, "sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													// data itself is the array here, not data[0].list as
													// in fetchUserList. Every element becomes one item,
													// and an empty array gives an empty list on success.
													ArrayList<MessageItem> items = new ArrayList<MessageItem>();
													for (int i = 0; i < array
															.length(); i++) {
														JSONObject item = (JSONObject) array
																.get(i);
														MessageItem messageItem = new MessageItem();
														messageItem.setId(AppUtils
																.getInt(item,
																		"id"));
														messageItem
																.setStatus(AppUtils
																		.getInt(item,
																				"status"));
														messageItem
																.setTime(AppUtils
																		.getLong(
																				item,
																				"createTime"));
														messageItem
																.setContent(AppUtils
																		.getString(
																				item,
																				"content"));
														messageItem
																.setLink(AppUtils
																		.getString(
																				item,
																				"link"));
														messageItem
																.setOnlyMobile(AppUtils
																		.getInt(item,
																				"isOnlyMobile"));
														// noticeType is passed through as read here, with no
														// -1 fallback, unlike fetchLastUnreadMessages.
														messageItem
																.setNoticeType(AppUtils
																		.getInt(item,
																				"noticeType"));
														messageItem
																.setReadStatus(AppUtils
																		.getInt(item,
																				"readStatus"));
														messageItem
																.setTitle(AppUtils
																		.getString(
																				item,
																				"title"));
														messageItem
																.setPhoto(AppUtils
																		.getString(
																				item,
																				"photo"));
														messageItem
																.setOpsType(AppUtils
																		.getInt(item,
																				"opsType"));
														messageItem
																.setOriId(AppUtils
																		.getInt(item,
																				"oriId"));
														messageItem
																.setDestId(AppUtils
																		.getInt(item,
																				"destId"));
														messageItem
																.setOriName(AppUtils
																		.getString(
																				item,
																				"oriName"));
														messageItem
																.setDestName(AppUtils
																		.getString(
																				item,
																				"destName"));

														// Unlike fetchMessages, items here carry no
														// readTime, messageType, infomationType, oriStatus,
														// head images, personId, isWarn or mobile. Screens
														// fed by this list cannot show those fields.
														items.add(messageItem);
													}
													callback.onRechargeLoaded(
															items,
															AppUtils.getString(
																	obj, "desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(obj, "desc"));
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
	 * Calls messageOp. Only sign and desc are reported.
	 */
	public ApiRequest operateMessages(final Context context, int noticeType,
			final String selectIds, final int status, final InventoryCallback callback,
			Response.ErrorListener errorListener) {

		// noticeType, selectIds and status go to messageOp together. selectIds is one string
		// passed as is, and no local message list is changed here.
		String url = SignedUrlBuilder.messageOp(context, noticeType, selectIds, status);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// Only verify is returned. The caller learns whether
											// the operation succeeded but not which items it
											// affected.
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,
													"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject,"desc"));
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
	 * Calls messageTalkList. Every element of data becomes a MessageItem with the full field
	 * set, read times and head images included.
	 */
	public ApiRequest fetchMessages(final Context context, int oriId,
			int topId, int nextId, final BrandCallback callback,
			Response.ErrorListener errorListener) {

		// oriId, topId and nextId go to messageTalkList in that order. This code does not
		// interpret them, so their paging meaning is up to the server.
		String url = SignedUrlBuilder.messageTalkList(context, oriId, topId, nextId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(response);
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils.getString(obj,"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject obj = AppUtils.getJSONObject(jsonObject,"verify");
											String sign = AppUtils.getString(obj,"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils.getJSONArray(jsonObject,"data");
													ArrayList<MessageItem> items = new ArrayList<MessageItem>();

													// Items keep the order of data. noticeType is copied
													// without the -1 fallback that
													// fetchLastUnreadMessages uses for its userList
													// entries.
													for (int i = 0; i < array.length(); i++) {
														JSONObject item = (JSONObject) array.get(i);
														MessageItem messageItem = new MessageItem();
														messageItem.setId(AppUtils.getInt(item,"id"));
														messageItem.setStatus(AppUtils.getInt(item,"status"));
														messageItem.setTime(AppUtils.getLong(item,"createTime"));
														messageItem.setContent(AppUtils.getString(item,"content"));
														messageItem.setLink(AppUtils.getString(item,"link"));
														messageItem.setOnlyMobile(AppUtils.getInt(item,"isOnlyMobile"));
														messageItem.setNoticeType(AppUtils.getInt(item,"noticeType"));
														messageItem.setReadStatus(AppUtils.getInt(item,"readStatus"));
														messageItem.setTitle(AppUtils.getString(item,"title"));
														messageItem.setPhoto(AppUtils.getString(item,"photo"));
														messageItem.setOpsType(AppUtils.getInt(item,"opsType"));
														messageItem.setOriId(AppUtils.getInt(item,"oriId"));
														messageItem.setDestId(AppUtils.getInt(item,"destId"));
														messageItem.setOriName(AppUtils.getString(item,"oriName"));
														messageItem.setDestName(AppUtils.getString(item,"destName"));
														messageItem.setReadTime(AppUtils.getLong(item,"readTime"));
														messageItem.setMessageType(AppUtils.getInt(item,"messageType"));
														messageItem.setInfomationType(AppUtils.getInt(item,"infomationType"));
														messageItem.setOriStatus(AppUtils.getInt(item,"oriStatus"));
														messageItem.setOriHeadImage(AppUtils.getString(item,"oriHeadImage"));
														messageItem.setDestHeadImage(AppUtils.getString(item,"destHeadImage"));
														messageItem.setPersonId(AppUtils.getInt(item,"personId"));
														messageItem.setWarn(AppUtils.getInt(item,"isWarn"));
														messageItem.setMobile(AppUtils.getString(item,"mobile"));

														items.add(messageItem);
													}
													// The list and verify.desc go to onBrandsLoaded. An
													// empty data array gives an empty list, not a
													// failure.
													callback.onBrandsLoaded(items,AppUtils.getString(obj,"desc"));
												} catch (JSONException e) {
													callback.onFailure(context.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(obj,"desc"));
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
	 * Calls messageSend with the ids, text and image. The outcome is decided by both verify and
	 * the first data item.
	 */
	public ApiRequest sendMessage(final Context context, final int destId,
			final int sendType, final String info, final String image,
			final OrderListener callback, Response.ErrorListener errorListener) {

		// destId, sendType, info and image go into the URL in that order. info and image are both
		// Strings, so their order is not checked when compiling.
		String url = SignedUrlBuilder.messageSend(context, destId, sendType,
				info, image);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											// Two checks decide the outcome. verify.sign must be
											// "success", and then data[0].sign must be "success"
											// too. For example, verify success with data[0]
											// {"sign":"fail","errorType":2} calls onErrorResult(2,
											// data[0].desc), not onFailure.
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject item = (JSONObject) array
															.get(0);
													String transType = AppUtils
															.getString(item,
																	"sign");
													if ("success"
															.equals(transType)) {
														// The success text comes from verify.desc, while the
														// error text in the branch below comes from
														// data[0].desc.
														callback.onSuccess(AppUtils
																.getString(
																		jsonObjVerify,
																		"desc"));
													} else {
														callback.onErrorResult(
																AppUtils.getInt(
																		item,
																		"errorType"),
																AppUtils.getString(
																		item,
																		"desc"));
													}
												} catch (JSONException e) {
													// An empty data array after a successful verify ends
													// here. It is reported as the loading-failed text
													// through onFailure, not through onErrorResult.
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls messageManage. The user object nested in the first data item becomes a UserInfo,
	 * and the isBlack flag is derived from that same item.
	 */
	public ApiRequest fetchUserDetail(final Context context, final int destId,
			final CostCenterCallback callback,
			Response.ErrorListener errorListener) {

		// destId picks the user whose details and block flag come back. Nothing is stored locally.
		String url = SignedUrlBuilder.messageManage(context, destId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject item = (JSONObject) array
															.get(0);
													// Only id, mobile, nickName, headImage, the isPerson
													// and isEnterPrice flags and an account are set on
													// this UserInfo. Company, contract and token fields
													// stay unset.
													JSONObject user = AppUtils
															.getJSONObject(item,
																	"user");

													UserInfo userInfo = new UserInfo();
													userInfo.setId(AppUtils
															.getInt(user, "id"));
													userInfo.setMobile(AppUtils
															.getString(user,
																	"mobile"));
													userInfo.setNickName(AppUtils
															.getString(user,
																	"nickName"));
													userInfo.setHeadImage(AppUtils
															.getString(user,
																	"headImage"));
													// isPerson and isEnterPrice are strings compared
													// with "1": "1" gives true, and "0" or any other
													// string gives false.
													userInfo.setPerson("1".equals(AppUtils
															.getString(user,"isPerson")) ? true
															: false);
													userInfo.setEnterPrise("1".equals(AppUtils
															.getString(user,"isEnterPrice")) ? true
															: false);

													JSONObject accountObj = AppUtils
															.getJSONObject(user,
																	"account");
													// Same account fields as loginUser except
													// isCancelDeposit, which is not read here.
													AccountInfo accountInfo = new AccountInfo();
													accountInfo
															.setId(AppUtils
																	.getInt(accountObj,"id"));
													accountInfo.setStatus(AppUtils
															.getInt(accountObj,"status"));
													accountInfo
															.setNeedModifyPaypsw(AppUtils
																	.getInt(accountObj,"needModifyPaypsw"));
													accountInfo
															.setBalance(AppUtils
																	.getDouble(accountObj,"balance"));
													accountInfo
															.setDeposit(AppUtils
																	.getDouble(accountObj,"deposit"));
													accountInfo
															.setWithdrawals(AppUtils
																	.getDouble(accountObj,"withdrawals"));
													accountInfo.setGrade(AppUtils
															.getInt(accountObj,"grade"));
													userInfo.setAccount(accountInfo);
													// blackSign becomes true only when data[0].isBlack
													// is the string "0". A value of "1", any other
													// string or a missing value leaves it false.
													boolean blackSign = false;
													if ("0".equals(AppUtils
															.getString(item,
																	"isBlack"))) {
														blackSign = true;
													}

													callback.onCostCenterLoaded(
															userInfo,
															blackSign,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls messageClear. Only sign and desc are reported.
	 */
	public ApiRequest clearMessages(final Context context, final int destId,
			final ClearRecordCallback callback,
			Response.ErrorListener errorListener) {

		// destId is the only input. This method clears no local data, so any list the caller shows
		// must be emptied by the caller.
		String url = SignedUrlBuilder.messageClear(context, destId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,
													"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(
																jsonObject,
																"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(
																jsonObject,
																"desc"));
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
	 * Calls messageReject for the user id. Only sign and desc are reported.
	 */
	public ApiRequest rejectMessages(final Context context, final int userId,
			final TerminalCallback callback,
			Response.ErrorListener errorListener) {

		// userId is the only input. The response is reduced to sign and desc, so no updated block
		// state is returned.
		String url = SignedUrlBuilder.messageReject(context, userId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls infoMsgAppeal with themeId, appealReason, appealRemark and tel. Only sign and desc are
	 * reported.
	 */
	public ApiRequest reportMessage(final Context context, int themeId,
			int appealReason, final String appealRemark, final String tel,
			final CouponCallback callback, Response.ErrorListener errorListener) {

		// The inputs go to infoMsgAppeal in this order: themeId, appealReason, appealRemark, tel.
		// appealReason is an int code passed through untouched.
		String url = SignedUrlBuilder.infoMsgAppeal(context, themeId, appealReason, appealRemark, tel);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils
													.getString(jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject,"desc"));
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
	 * Calls messageDeleteTalk. Only sign and desc are reported.
	 */
	public ApiRequest deleteTalk(final Context context, final int messageId,
			final DepartmentCallback callback,
			Response.ErrorListener errorListener) {

		// messageId is the only input. Only verify is kept, so no remaining talk data comes back.
		String url = SignedUrlBuilder.messageDeleteTalk(context, messageId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls messageReceive and reports the isReceive and isMessage values the server returns.
	 */
	public ApiRequest fetchSettings(final Context context, final int status,
			final CurrencyCallback callback, Response.ErrorListener errorListener) {

		// status is sent to messageReceive, and the server's resulting switches come back in the
		// same verify object.
		String url = SignedUrlBuilder.messageReceive(context, status);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// Only verify is returned. isReceive and isMessage
											// below are therefore read from the verify object
											// itself, not from a data array.
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject, "sign");
											if ("success".equals(sign)) {
												// Both ints are passed as getInt returns them,
												// isReceive first. Unlike loginUser, a -1 here is
												// not replaced with 1 and reaches the callback
												// unchanged.
												callback.onCurrencyResult(
														AppUtils.getInt(
																jsonObject, "isReceive"),
														AppUtils.getInt(
																jsonObject, "isMessage"),
														AppUtils.getString(
																jsonObject, "desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls messageMessage and reports isReceive and isMessage, as fetchSettings does.
	 */
	public ApiRequest fetchMessageSwitches(final Context context, final int status,
			final CreditCallback callback, Response.ErrorListener errorListener) {

		// Differs from fetchSettings only in the URL builder, messageMessage instead of
		// messageReceive, and in the callback type.
		String url = SignedUrlBuilder.messageMessage(context, status);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils
													.getString(jsonObject,"sign");
											if ("success".equals(sign)) {
												// Same argument order as fetchSettings: isReceive,
												// isMessage, then desc, all read from the verify
												// object.
												callback.onCreditResult(AppUtils.getInt(jsonObject,"isReceive"),
																AppUtils.getInt(jsonObject,"isMessage"),
																AppUtils.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject,"desc"));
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
	 * Calls shopCollect. Only sign and desc are reported.
	 */
	public ApiRequest collectShop(final Context context, final int themeId,
			final AddFavoriteCallback callback,
			Response.ErrorListener errorListener) {

		// themeId alone is sent. Only verify is returned, so success carries desc and nothing
		// else.
		String url = SignedUrlBuilder.shopCollect(context, themeId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils
														.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObject,"desc"));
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
	 * Calls shopIsCollect and reports the Exists value of the first data item.
	 */
	public ApiRequest checkShopCollected(final Context context, int id,
			final ExistsFlagListener callback, Response.ErrorListener errorListener) {

		String url = SignedUrlBuilder.shopIsCollect(context, id);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {

									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(response);
											JSONObject jsonObjVerify = AppUtils.getJSONObject(jsonObject,"verify");
											if ("success".equals(AppUtils.getString(jsonObjVerify,"sign"))) {
											}
											// The whole response is returned so that
											// data[0].Exists can be read in onPostExecute.
											result = jsonObject;
										} catch (JSONException e) {
											result = context.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils.getJSONObject(jsonObject,"verify");
											String sign = AppUtils.getString(jsonObjVerify,"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils.getJSONArray(jsonObject,"data");
													JSONObject obj = (JSONObject) array.get(0);
													int status = AppUtils.getInt(obj, "Exists");
													// Exists goes to onFlagLoaded as a raw int together
													// with verify.desc. An empty data array goes to
													// onFailure through the catch below.
													callback.onFlagLoaded(status,AppUtils.getString(jsonObjVerify,"desc"));
												} catch (JSONException e) {
													callback.onFailure(context.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObjVerify,"desc"));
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
	 * Calls orderIsCollect and reports the Exists value of the first data item.
	 */
	public ApiRequest checkOrderCollected(final Context context, int orderId,
			final MaterialCallback callback, Response.ErrorListener errorListener) {

		// orderId alone goes to orderIsCollect. The result handling matches checkShopCollected
		// except for the callback method, onMaterialResult.
		String url = SignedUrlBuilder.orderIsCollect(context, orderId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													int status = AppUtils
															.getInt(obj,
																	"Exists");
													callback.onMaterialResult(
															status,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls getOrderCollect. Only sign and desc are reported.
	 */
	public ApiRequest collectOrder(final Context context, int orderId,
			final LocationCallback callback,
			Response.ErrorListener errorListener) {

		// orderId alone goes to getOrderCollect. Only verify is kept, so the callback gets success
		// or failure with desc.
		String url = SignedUrlBuilder.getOrderCollect(context, orderId);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,
													"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject,"desc"));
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
	 * Calls getUserStatus and reports four values from the first data item. isVip, isPerson and
	 * isEnterPrice are read as ints and compared with 1, so isVip 1, isPerson 0, isEnterPrice 2
	 * gives (true, false, false), while grade is passed as read. Unlike loginUser, isPerson is
	 * tested as an int here, and the stored user is not updated.
	 */
	public ApiRequest fetchUserStatus(final Context context,
			final PaymentCallback callback, Response.ErrorListener errorListener) {

		String url = SignedUrlBuilder.getUserStatus(context);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											// The whole response is returned because the status
											// flags sit in data[0], not in verify.
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													int isVip = AppUtils
															.getInt(obj,"isVip");
													int isPerson = AppUtils
															.getInt(obj,"isPerson");
													int isEnterprice = AppUtils.getInt(obj,"isEnterPrice");
													int grade = AppUtils.getInt(obj, "grade");
													callback.onPaymentLoaded(
															1 == isVip ? true
																	: false,
															1 == isPerson ? true
																	: false,
															1 == isEnterprice ? true
																	: false,
															grade,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls messagePushInit for one page. Each entry of data[0].list becomes a LayoutInfo.
	 */
	public ApiRequest fetchPushList(final Context context, int pageNo,
			int pageSize, final DiscountCallback callback,
			Response.ErrorListener errorListener) {

		// pageNo and pageSize go to messagePushInit. Only data[0].list is turned into items.
		String url = SignedUrlBuilder.messagePushInit(context, pageNo, pageSize);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													JSONArray pushList = AppUtils
															.getJSONArray(obj,
																	"list");

													ArrayList<LayoutInfo> items = new ArrayList<LayoutInfo>();
													// A null or empty list gives an empty ArrayList, so
													// on success the callback always receives a list.
													if (null != pushList
															&& pushList
																	.length() > 0) {
														for (int i = 0; i < pushList
																.length(); i++) {
															JSONObject push = (JSONObject) pushList
																	.get(i);
															LayoutInfo item = new LayoutInfo();
															// Push fields are stored under layout-named setters.
															// id→left, pushId→top, themeType→right,
															// themeId→bottom, userId→padding,
															// pushTime→timestamp, status→marginLeft,
															// optype→marginTop, isRead→marginRight, title→title,
															// image→subtitle, detailAddr→caption,
															// pushTimeStr→footer. Code reading these items must
															// use this mapping.
															item.setLeft(AppUtils
																	.getInt(push,
																			"id"));
															item.setTop(AppUtils
																	.getInt(push,
																			"pushId"));
															item.setRight(AppUtils
																	.getInt(push,
																			"themeType"));
															item.setBottom(AppUtils
																	.getInt(push,
																			"themeId"));
															item.setPadding(AppUtils
																	.getInt(push,
																			"userId"));
															// pushTime is read as a long into the timestamp,
															// while pushTimeStr below is kept as the server's
															// preformatted string.
															item.setTimestamp(AppUtils
																	.getLong(
																			push,
																			"pushTime"));
															item.setMarginLeft(AppUtils
																	.getInt(push,
																			"status"));
															item.setMarginTop(AppUtils
																	.getInt(push,
																			"optype"));
															item.setMarginRight(AppUtils
																	.getInt(push,
																			"isRead"));
															item.setTitle(AppUtils
																	.getString(
																			push,
																			"title"));
															item.setSubtitle(AppUtils
																	.getString(
																			push,
																			"image"));
															item.setCaption(AppUtils
																	.getString(
																			push,
																			"detailAddr"));
															item.setFooter(AppUtils
																	.getString(
																			push,
																			"pushTimeStr"));

															items.add(item);
														}
													}
													callback.onDiscountsLoaded(
															items,
															AppUtils.getString(
																	jsonObjVerify,
																	"desc"));
												} catch (JSONException e) {
													callback.onFailure(context
															.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
	 * Calls messageClearPush. Only sign and desc are reported.
	 */
	public ApiRequest clearPushList(final Context context,
			final CustomerCallback callback, Response.ErrorListener errorListener) {

		// messageClearPush takes only the context. The caller's push list is not cleared here.
		String url = SignedUrlBuilder.messageClearPush(context);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObjVerify;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											String sign = AppUtils.getString(
													jsonObject,
													"sign");
											if ("success".equals(sign)) {
												callback.onSuccess(AppUtils.getString(jsonObject,"desc"));
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils.getString(jsonObject,"desc"));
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
	 * Calls getInviteList for one page. Each entry of data[0].list becomes a GoldTransfer, and
	 * share title, content, image and url, together with count, goldNum and goldNumNo, are read
	 * from data[0] itself. Everything goes to onInviteListLoaded in one call.
	 */
	public ApiRequest fetchShareInfo(final Context context, int pageNo,
			int pageSize, final InviteListCallback callback,
			Response.ErrorListener errorListener) {

		String url = SignedUrlBuilder.getInviteList(context, pageNo,pageSize);

		ApiRequest request = new ApiRequest(url, null, null,
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						AsyncTaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										Object result = null;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											if ("success".equals(AppUtils
													.getString(jsonObjVerify,
															"sign"))) {
											}
											result = jsonObject;
										} catch (JSONException e) {
											result = context
													.getString(R.string.toast_loading_failed);
										}
										return result;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result instanceof JSONObject) {
											JSONObject jsonObject = (JSONObject) result;
											JSONObject jsonObjVerify = AppUtils
													.getJSONObject(jsonObject,
															"verify");
											String sign = AppUtils.getString(
													jsonObjVerify,
													"sign");
											if ("success".equals(sign)) {
												try {
													JSONArray array = AppUtils
															.getJSONArray(
																	jsonObject,
																	"data");
													JSONObject obj = (JSONObject) array
															.get(0);
													// Invited users come from data[0].list, while the
													// share and total fields sit beside it in data[0].
													JSONArray inviteUserList = AppUtils
															.getJSONArray(obj,
																	"list");
													ArrayList<GoldTransfer> items = new ArrayList<GoldTransfer>();
													// A null or empty list gives an empty ArrayList, and
													// the share fields are still reported with it.
													if (null != inviteUserList
															&& inviteUserList
																	.length() > 0) {
														for (int i = 0; i < inviteUserList
																.length(); i++) {
															// Each GoldTransfer takes id, userId, reUserId,
															// createTime as a long, status, goldNum and mobile
															// from one list element, which must be a JSON object
															// for the cast.
															GoldTransfer item = new GoldTransfer();
															JSONObject user = (JSONObject) inviteUserList
																	.get(i);
															item.setId(AppUtils.getInt(user,"id"));
															item.setUserId(AppUtils.getInt(user,"userId"));
															item.setReUserId(AppUtils.getInt(user,"reUserId"));
															item.setCreateTime(AppUtils.getLong(user,"createTime"));
															item.setStatus(AppUtils.getInt(user,"status"));
															item.setGoldNum(AppUtils.getInt(user,"goldNum"));
															item.setMobile(AppUtils.getString(user,"mobile"));

															items.add(item);
														}
													}
													// Argument order: items, shareTitle, shareContent,
													// shareImage, url, count, goldNum, goldNumNo, desc.
													// Only url passes through AppUtils.normalizeUrl; the
													// image string is passed as read.
													callback.onInviteListLoaded(
															items,
															AppUtils.getString(
																	obj,
																	"shareTitle"),
															AppUtils.getString(
																	obj,
																	"shareContent"),
															AppUtils.getString(
																	obj,
																	"shareImage"),
															AppUtils.normalizeUrl(AppUtils
																	.getString(
																			obj,
																			"url")),
															AppUtils.getInt(obj,
																	"count"),
															AppUtils.getInt(obj,
																	"goldNum"),
															AppUtils.getInt(obj,
																	"goldNumNo"),
															AppUtils.getString(jsonObjVerify,"desc"));
												} catch (JSONException e) {
													// Reached when data is an empty array. The caller
													// then gets onFailure with the loading-failed text
													// instead of an empty invite list.
													callback.onFailure(context.getString(R.string.toast_loading_failed));
												}
											} else {
												if ("token".equals(sign)) {
													AppUtils.handleTokenExpired(context);
												}
												callback.onFailure(AppUtils
														.getString(jsonObjVerify,
																"desc"));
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
