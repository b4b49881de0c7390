package com.altaro.boss.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ParcelCallback;
import com.altaro.boss.api.callback.PermissionCallback;
import com.altaro.boss.api.callback.ResponseCallback;
import com.altaro.boss.api.callback.ThemeCallback;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.LocationInfo;
import com.altaro.boss.model.MobileInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.AsyncTaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Request methods for home data, theme calls and theme appeals,
// each parsing its JSON reply off the main thread.
public class BossApi {
	private static BossApi instance = null;

    
    /**
     * 加载首页数据<BR>
     */
     public ApiRequest loadHomeData(final Context context, String unionId, String keyWords, double longitude, double latitude, String accountId, String manufacturer, String mobileOs, String mobileOsVersion,	String appVersion, String mobileModel, String size, int pageNumber, int pageSize, final WorkListCallback callback, Response.ErrorListener errorListener) {
    	String url = SignedUrlBuilder.searchPersons(context, unionId, keyWords, longitude, latitude, accountId, manufacturer, mobileOs, mobileOsVersion, appVersion, mobileModel, size, pageNumber, pageSize);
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
                                            // onError.
                                            if ("success".equals(sign)) {
                                                ArrayList<WorkItem> workItemList = null;
                                                ArrayList<AdInfo> adInfoList = null;
                                                ArrayList<WorkItem> otherWorkItemList = null;
                                                ArrayList<UserProfile> userProfileList = null;
	       										// Any JSONException from here on discards every list
	       										// already built. The callback then gets only onError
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
 	       													 
 	       													 
 	       													 // personScore is stored in a LocationInfo. Each
 	       													 // server key goes to the setter beside it even
 	       													 // though the names differ, so read it back by that
 	       													 // pairing; for example, "score" goes to setSpeed and
 	       													 // "id" to setRank.
 	       													 JSONObject personScoreObj = AppUtils.getJSONObject(jobj1, "personScore");
 	  														if(null != personScoreObj && personScoreObj.length() >0 ){   
 	  															LocationInfo personScore = new LocationInfo();
 	  															personScore.setRank(AppUtils.getInt(personScoreObj, "id"));
 	  															personScore.setScore(AppUtils.getInt(personScoreObj, "themeId"));
 	  															personScore.setCount(AppUtils.getInt(personScoreObj, "themeType"));
 	  															personScore.setWidth(AppUtils.getInt(personScoreObj, "userId"));
 	  															personScore.setHeight(AppUtils.getInt(personScoreObj, "status"));
 	  															personScore.setDepth(AppUtils.getInt(personScoreObj, "scorer"));
 	  															personScore.setStartTime(AppUtils.getLong(personScoreObj, "scroeTime"));
 	  															personScore.setLatitude(AppUtils.getDouble(personScoreObj, "quality"));
 	  															personScore.setLongitude(AppUtils.getDouble(personScoreObj, "attitude"));
 	  															personScore.setAltitude(AppUtils.getDouble(personScoreObj, "ontime"));
 	  															personScore.setSpeed(AppUtils.getDouble(personScoreObj, "score"));
 	  															personScore.setName(AppUtils.getString(personScoreObj, "content"));
 	  															personScore.setCode(AppUtils.getString(personScoreObj, "images"));
 	  															personScore.setCity(AppUtils.getString(personScoreObj, "userNames"));
 	  															personScore.setDistrict(AppUtils.getString(personScoreObj, "workTypeNames"));
 	  															// The nested imageList becomes the score's tags.
 	  															// Each entry must be a JSON string, since the cast
 	  															// to String is unchecked.
 	  															JSONArray imageListItemary = AppUtils.getJSONArray(personScoreObj, "imageList");
 	  															if(null != imageListItemary && imageListItemary.length() > 0){
 	  																String[] imageListItem = new String[imageListItemary.length()];
 	  																for(int a = 0 ; a < imageListItemary.length(); a++){
 	  																	String listItem = (String) imageListItemary.get(a);
 	  																	imageListItem[a] = listItem;
 	  																}
 	  																personScore.setTags(imageListItem);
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
	       											
	       											// promotionList entries are stored in UserProfile
	       											// using the same key-to-setter pairing; for example,
	       											// "url" goes to setNickname and "image" to setEmail.
	       											userProfileList = new ArrayList<UserProfile>();
	       											if(null != ary2 && ary2.length() > 0){
	       												UserProfile user = null;
	       												JSONObject jobj3 = null;
	       												for(int j= 0; j < ary2.length(); j++){
		  												jobj3 = (JSONObject) (ary2.get(j));
		  												user = new UserProfile();
		  												user.setSortOrder(AppUtils.getInt(jobj3, "id"));
			       										user.setPageSize(AppUtils.getInt(jobj3, "themeType"));
			       										user.setName(AppUtils.getString(jobj3, "name"));
			       										user.setNickname(AppUtils.getString(jobj3, "url"));
			       										user.setEmail(AppUtils.getString(jobj3, "image"));
			       										user.setWidth(AppUtils.getInt(jobj3, "sortnum"));
			       										user.setHeight(AppUtils.getInt(jobj3, "status"));
			       										user.setCreatedTime(AppUtils.getLong(jobj3, "createTime"));
			       										user.setModifiedTime(AppUtils.getLong(jobj3, "modifyTime"));
			       										user.setAge(AppUtils.getInt(jobj3, "creater"));
			       										user.setGender(AppUtils.getInt(jobj3, "modifier"));
			       										user.setStartDate(AppUtils.getLong(jobj3, "startTime"));
			       										user.setEndDate(AppUtils.getLong(jobj3, "endTime"));
			       										user.setProvince(AppUtils.getString(jobj3, "xzqhDms"));
			       										user.setCity(AppUtils.getString(jobj3, "addrs"));
			       										user.setStreet(AppUtils.getString(jobj3, "category"));
			       										user.setZipCode(AppUtils.getString(jobj3, "categoryDms"));
			       										user.setCountry(AppUtils.getString(jobj3, "startDate"));
			       										user.setRegion(AppUtils.getString(jobj3, "endData"));
			       										userProfileList.add(user);
			       										}		
	       											}
	       											
													// This is reached only when all four sections
													// parsed, so every list passed here is non-null,
													// though any of them may be empty. The verify desc
													// travels as the message.
													callback.onLoaded(workItemList, adInfoList, otherWorkItemList, userProfileList, AppUtils.getString(verifyInfo, "desc"));
												} catch (JSONException e) {
													// This is the same message a non-JSON reply
													// produces, so the callback receives identical text
													// for an unparsable body and for a bad data section.
													callback.onError(context.getString(R.string.toast_loading_failed));
												}
                                            } else {
                                                // Logout runs before onError, so the callback
                                                // already sees the logged-out state. Any other sign
                                                // that is not "success" only reports desc.
                                                if ("token".equals(sign)) {
                                                	AppUtils.logout(context);
                                                }
                                                callback.onError(AppUtils.getString(verifyInfo, "desc"));
                                            }
                                        } else if(result instanceof String) {
                                            // This branch is reached when the reply body was not
                                            // valid JSON.
                                            callback.onError( (String) result);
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
	 public ApiRequest requestThemeCallMethod(final Context context, int ThemeType, int ThemeId, final PermissionCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest(
                        SignedUrlBuilder.getThemeCallMethod(context, ThemeType, ThemeId),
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
                                                // loadHomeData: logout first, then report failure.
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
	  * This follows the same flow as requestThemeCallMethod, but uses the Alt URL and reports
	  * through a ThemeCallback.
	  */
	 public ApiRequest requestThemeCallMethodAlt(final Context context, int ThemeType, int ThemeId, final ThemeCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest(
                        SignedUrlBuilder.getThemeCallMethodAlt(context, ThemeType, ThemeId),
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
	  * appealText and appealImgs go only to the URL builder, and the body arguments are null. Only
	  * sign and desc are read from the reply, as in the theme call requests.
	  */
	 public ApiRequest submitThemeAppeal(final Context context, int ThemeType, int ThemeId, String appealText, String appealImgs, final ParcelCallback callback, Response.ErrorListener errorListener) {
        ApiRequest request = new ApiRequest(
                        SignedUrlBuilder.submitThemeAppeal(context, ThemeType, ThemeId, appealText, appealImgs),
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

}
