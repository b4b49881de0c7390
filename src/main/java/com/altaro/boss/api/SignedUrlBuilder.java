/*
 * Builds the signed request URLs the client sends to its server, one static method per endpoint,
 * each returning the URL as a String. Each builder takes an endpoint template from ApiConfig and
 * swaps the #common# marker for a shared block of device and session fields through
 * resolveCommonPlaceholder. It then appends its own query parameters and ends with a
 * secondSignature that hashes that same shared block followed by exactly the appended parameter
 * text. buildCommonParams assembles the shared block from static caches of device fields, user id
 * and token, plus a fresh random value and a signature from signSortedParams. The caches persist
 * until resetCommonParams, resetUserId or resetToken sets them back to null, after which the next
 * build reads them again.
 */
package com.altaro.boss.api;

import android.content.Context;

import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.GzipUtil;
import com.altaro.boss.utils.HashUtils;

import java.util.Arrays;

/**
 * 请求参数拼接
 */
public class SignedUrlBuilder {
    /**
     * Cached prefix of the shared block, from appName through imsi, built on the first
     * buildCommonParams call and reused by every later one until resetCommonParams sets it back to
     * null.
     */
    private static String commonParams = null;
    /**
     * Device identifier read once by buildCommonParams and then reused; none of the reset methods
     * here clears it, so it keeps the first value read.
     */
    private static String imei = null;
    /**
     * User id as text, filled lazily by getUserId or buildCommonParams from the stored user; a
     * stored id of 0 becomes the empty string, and resetUserId forces the next call to load it
     * again.
     */
    private static String userId = null;
    /**
     * Token as text, filled lazily by buildCommonParams from the stored user; a stored token of 0
     * becomes the empty string, and resetToken forces the next build to load it again.
     */
    private static String token = null;

    /**
     * Shows the pattern most builders here follow: build the shared block, put it in place of
     * #common#, append fixed or caller-given parameters, then append secondSignature computed over
     * the shared block plus those parameters. Here the only extra parameter is the fixed
     * paramName=resourceUrl.
     */
    public static String getResourceUrl(Context context) {
        // The shared block is built once and the same string is used both in the URL and in the
        // hash; building it twice would put two different random values and signatures in the two
        // places.
        String common = buildCommonParams(context);
        String url = ApiConfig.optionValueUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&paramName=resourceUrl";
        url += params;
        // The hash input is common + params only, so the endpoint path and any text the template
        // holds around #common# are not part of secondSignature.
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * opType is fixed at 2 for this request. mobile and randstr pass through GzipUtil.encode
     * before being appended, and because the same params string is hashed, the signature covers
     * the encoded forms rather than the raw input.
     */
    public static String login(Context context, String mobile, String randstr) {
        String common = buildCommonParams(context);
        String url = ApiConfig.loginUrl;
        url = resolveCommonPlaceholder(context, url, common);
        int opType = 2;
        // The trailing + "" adds nothing to the text; for example opType 2 still ends the string
        // as &opType=2.
        String params = "&mobile=" + GzipUtil.encode(mobile) + "&randstr="
                + GzipUtil.encode(randstr) + "&opType=" + opType + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 验证短信码接口
     */
    public static String sendMessageUrl(Context context, String mobile, String yzm, String opType) {
        // Unlike login and resetMobileUrl, opType comes from the caller as a string and is encoded
        // like mobile and yzm. None of the three is checked for null or emptiness, so every key is
        // present in every URL this method returns.
        String common = buildCommonParams(context);
        String url = ApiConfig.sendMessageUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&mobile=" + GzipUtil.encode(mobile) + "&yzm="
                + GzipUtil.encode(yzm) + "&opType=" + GzipUtil.encode(opType);
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same shape as login but sent to resetMobileUrl, with opType written as the literal 3 inside
     * the string rather than held in a variable.
     */
    public static String resetMobileUrl(Context context, String mobile, String randstr) {
        String common = buildCommonParams(context);
        String url = ApiConfig.resetMobileUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&mobile=" + GzipUtil.encode(mobile) + "&randstr="
                + GzipUtil.encode(randstr) + "&opType=3";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 完善个人资料接口
     *
     * @param sex      性别，-1 不传
     * @param bornDate 出生日期
     */
    public static String loginUpdate(Context context, String headImage, String contract, String conXzqhDm, String conAddr, String conDetailAddr, String companyName,
                                       String companyXzqhDm, String companyAddr, String companyDetailAddr, int sex, String bornDate) {
        // Each string field below is appended only when it is neither null nor empty, so only the
        // fields the caller supplies reach the server. The order of these checks fixes the order
        // of keys in the signed text, so reordering them changes secondSignature.
        StringBuilder sBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.loginUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        if (headImage != null && !headImage.equals("")) {
            params += "&headImage=" + GzipUtil.encode(headImage);
        }

        if (contract != null && !contract.equals("")) {
            params += "&contract=" + GzipUtil.encode(contract);
        }

        if (conXzqhDm != null && !conXzqhDm.equals("")) {
            params += "&conXzqhDm=" + GzipUtil.encode(conXzqhDm);
        }

        if (conAddr != null && !conAddr.equals("")) {
            params += "&conAddr=" + GzipUtil.encode(conAddr);
        }

        if (conDetailAddr != null && !conDetailAddr.equals("")) {
            params += "&conDetailAddr=" + GzipUtil.encode(conDetailAddr);
        }

        if (companyName != null && !companyName.equals("")) {
            params += "&companyName=" + GzipUtil.encode(companyName);
        }

        if (companyXzqhDm != null && !companyXzqhDm.equals("")) {
            params += "&companyXzqhDm=" + GzipUtil.encode(companyXzqhDm);
        }

        if (companyAddr != null && !companyAddr.equals("")) {
            params += "&companyAddr=" + GzipUtil.encode(companyAddr);
        }

        if (companyDetailAddr != null && !companyDetailAddr.equals("")) {
            params += "&companyDetailAddr=" + GzipUtil.encode(companyDetailAddr);
        }

        // Only -1 is treated as absent; 0 and any other value are sent, for example sex 1 appends
        // &sex=1.
        if (sex == -1) {
            params += "";
        } else {
            params += "&sex=" + sex;
        }

        if (bornDate != null && !bornDate.equals("")) {
            params += "&bornDate=" + GzipUtil.encode(bornDate);
        }

        // If every field is skipped and sex is -1, params stays empty and the result is the
        // resolved template plus a signature over the shared block alone.
        String passParams = url + params;
        String signature = "&secondSignature=" + sign(common + params);
        sBuilder.append(passParams);
        sBuilder.append(signature);

        return sBuilder.toString();
    }

    /**
     * 判断是否vip
     */
    public static String getUserStatus(Context context) {
        // With no extra parameters the signature hashes the shared block by itself; sUrl starts
        // empty only so the template can be concatenated onto it.
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.loginIsVipUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * 获取工种
     */
    public static String getWorkTypes(Context context) {
        // getWorkTypes, getTags, getUnityOfMeasures, getBankCodes, getAdTypes and getHotWord all
        // call dicitemListUrl and differ only in the fixed codeType text, which is both appended
        // to the URL and included in the signed input.
        String common = buildCommonParams(context);
        String url = ApiConfig.dicitemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&codeType=WORK_TYPE";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 获取项目标签分类
     */
    public static String getTags(Context context) {
        // Only the codeType value differs from getWorkTypes; URL and signature are assembled the
        // same way.
        String common = buildCommonParams(context);
        String url = ApiConfig.dicitemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&codeType=TAGCATEGORY";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 获取单位
     */
    public static String getUnityOfMeasures(Context context) {
        // Same dictionary endpoint as getWorkTypes, selecting the UNIT_WORD code type.
        String common = buildCommonParams(context);
        String url = ApiConfig.dicitemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&codeType=UNIT_WORD";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 获取提现银行
     */
    public static String getBankCodes(Context context) {
        // Same dictionary endpoint as getWorkTypes, selecting the BANK_WITHDRAW code type.
        String common = buildCommonParams(context);
        String url = ApiConfig.dicitemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&codeType=BANK_WITHDRAW";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 活动信息类型
     */
    public static String getAdTypes(Context context) {
        // Same dictionary endpoint as getWorkTypes, selecting the ACTIVITY_INFO_TYPE code type.
        String common = buildCommonParams(context);
        String url = ApiConfig.dicitemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&codeType=ACTIVITY_INFO_TYPE";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 获取热词
     */
    public static String getHotWord(Context context) {
        // Same dictionary endpoint as getWorkTypes, selecting the FRONT_HOT_KEY_WORD code type.
        String common = buildCommonParams(context);
        String url = ApiConfig.dicitemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&codeType=FRONT_HOT_KEY_WORD";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Parameterless request: the URL is the resolved versionUrl template followed by a signature
     * over the shared block only.
     */
    public static String versionOptionList(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.versionUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Parameterless request to toolXzqhUrl, built exactly like versionOptionList.
     */
    public static String toolXzqhOptionList(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.toolXzqhUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * id is an int appended in decimal with no encoding and no skip value, so 42 gives &id=42 and
     * -1 gives &id=-1; the request goes to personRecordsUrl.
     */
    public static String wsjsc(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personRecordsUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String searchPerson(Context context, String id, String workId, double lng, double lat, String xzqhDm, String workType, String sortColumn,
                                      String workDetail, String creator, String status, int pageNo, int pageSize) {
        // The StringBuilder only receives the finished URL at the end; all assembly happens on the
        // url and params strings.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.personQueryUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // id is a string here and is encoded; it is skipped when null or empty, unlike the int ids
        // of the shorter builders.
        if (id != null && !id.equals("")) {
            params += "&id=" + GzipUtil.encode(id);
        }

        // lng and lat are doubles and always sent, written by Java's double-to-text rules: 116.4
        // gives &lng=116.4, 0 gives &lng=0.0 and 0.0001 gives &lng=1.0E-4.
        params += "&lng=" + lng + "";
        params += "&lat=" + lat + "";

        if (workId != null && !workId.equals("")) {
            params += "&workId=" + GzipUtil.encode(workId);
        }

        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm);
        }

        if (workType != null && !workType.equals("")) {
            params += "&workType=" + GzipUtil.encode(workType);
        }

        if (sortColumn != null && !sortColumn.equals("")) {
            params += "&sortColumn=" + GzipUtil.encode(sortColumn);
        }

        // The workDetail argument is sent under the key personDetail, not workDetail.
        if (workDetail != null && !workDetail.equals("")) {
            params += "&personDetail=" + GzipUtil.encode(workDetail);
        }

        if (creator != null && !creator.equals("")) {
            params += "&creator=" + GzipUtil.encode(creator);
        }

        if (status != null && !status.equals("")) {
            params += "&status=" + GzipUtil.encode(status);
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        // pageSize is checked against its own -1 here, so pageSize can be omitted while pageNo is
        // still sent.
        if (pageSize == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        // Appending url + "" adds nothing; the builder simply returns the same text.
        stringBuilder.append(url + "");
        return stringBuilder.toString();
    }

    public static String wjgzInfoQuery(Context context, String id, String personId,
                                       double lng, double lat, String xzqhDm, String workType,
                                       String sortColumn, String workDetail, String creator,
                                       String status, String isScore, int pageNo, int pageSize) {
        // Mirrors searchPerson for workQueryUrl, with personId in place of workId, workDetail sent
        // under its own name, and an extra optional isScore flag.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.workQueryUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        if (id != null && !id.equals("")) {
            params += "&id=" + GzipUtil.encode(id);
        }

        // The coordinates are always sent and placed right after the optional id, matching the key
        // order in searchPerson.
        params += "&lng=" + lng + "";
        params += "&lat=" + lat + "";

        if (personId != null && !personId.equals("")) {
            params += "&personId=" + GzipUtil.encode(personId);
        }

        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm);
        }

        if (workType != null && !workType.equals("")) {
            params += "&workType=" + GzipUtil.encode(workType);
        }

        if (sortColumn != null && !sortColumn.equals("")) {
            params += "&sortColumn=" + GzipUtil.encode(sortColumn);
        }

        if (workDetail != null && !workDetail.equals("")) {
            params += "&workDetail=" + GzipUtil.encode(workDetail);
        }

        if (creator != null && !creator.equals("")) {
            params += "&creator=" + GzipUtil.encode(creator);
        }

        if (status != null && !status.equals("")) {
            params += "&status=" + GzipUtil.encode(status);
        }

        // isScore is a string, encoded and omitted when null or empty.
        if (isScore != null && !isScore.equals("")) {
            params += "&isScore=" + GzipUtil.encode(isScore);
        }

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url + "");
        return stringBuilder.toString();
    }

    /**
     * Parameterless request to personInitAddUrl with a signature over the shared block only.
     */
    public static String personInitAdd(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.personInitAddUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String personAdd(Context context, String workTypes, String workTypesName, String otherWorks,
                                   String workXzqhDms, String workXzqhMcs, String title, String personDetail,
                                   int workAges, String images, String contract, String tel, String conXzqhDm,
                                   String conAddr, String conDetailAddr, String lng, String lat, int status) {
        // workAges and status are ints with no skip value and are always sent. lng and lat arrive
        // here as strings, so unlike the double coordinates of the search builders they are
        // encoded and dropped when null or empty.
        StringBuilder sBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.personAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        if (workTypes != null && !workTypes.equals("")) {
            params += "&workTypes=" + GzipUtil.encode(workTypes);
        }

        if (workTypesName != null && !workTypesName.equals("")) {
            params += "&workTypesName=" + GzipUtil.encode(workTypesName);
        }

        if (otherWorks != null && !otherWorks.equals("")) {
            params += "&otherWorks=" + GzipUtil.encode(otherWorks);
        }

        if (workXzqhDms != null && !workXzqhDms.equals("")) {
            params += "&workXzqhDms=" + GzipUtil.encode(workXzqhDms);
        }

        if (workXzqhMcs != null && !workXzqhMcs.equals("")) {
            params += "&workXzqhMcs=" + GzipUtil.encode(workXzqhMcs);
        }

        if (title != null && !title.equals("")) {
            params += "&title=" + GzipUtil.encode(title);
        }

        if (personDetail != null && !personDetail.equals("")) {
            params += "&personDetail=" + GzipUtil.encode(personDetail);
        }

        // workAges is never omitted, so an age of 0 is sent as &workAges=0.
        params += "&workAges=" + workAges + "";

        if (images != null && !images.equals("")) {
            params += "&images=" + GzipUtil.encode(images);
        }

        if (contract != null && !contract.equals("")) {
            params += "&contract=" + GzipUtil.encode(contract);
        }

        if (tel != null && !tel.equals("")) {
            params += "&tel=" + GzipUtil.encode(tel);
        }

        if (conXzqhDm != null && !conXzqhDm.equals("")) {
            params += "&conXzqhDm=" + GzipUtil.encode(conXzqhDm);
        }

        if (conAddr != null && !conAddr.equals("")) {
            params += "&conAddr=" + GzipUtil.encode(conAddr);
        }

        if (conDetailAddr != null && !conDetailAddr.equals("")) {
            params += "&conDetailAddr=" + GzipUtil.encode(conDetailAddr);
        }

        // status sits between conDetailAddr and lng in the signed text; moving this line changes
        // secondSignature.
        params += "&status=" + status + "";

        if (lng != null && !lng.equals("")) {
            params += "&lng=" + GzipUtil.encode(lng);
        }

        if (lat != null && !lat.equals("")) {
            params += "&lat=" + GzipUtil.encode(lat);
        }

        // Same order as loginUpdate: URL plus params first, signature last.
        String urlStr = url + params;
        sBuilder.append(urlStr);
        String signature = "&secondSignature=" + sign(common + params);
        sBuilder.append(signature);

        return sBuilder.toString();
    }

    /**
     * Sends only id and status, both always present, to personUpdateUrl, the endpoint wsjscxq also
     * uses for a full edit.
     */
    public static String personUpdate(Context context, int id, int status) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&id=" + id + "";
        params += "&status=" + status + "";
        String sUrlStr = url + params;
        String signature = "&secondSignature=" + sign(common + params);
        sUrlStr += signature;
        return sUrlStr;
    }

    public static String wsjscxq(Context context, int id, String workTypes, String workTypesName, String otherWorks,
                                 String workXzqhDms, String workXzqhMcs, String title, String personDetail,
                                 int workAges, String images, String contract, String tel, String conXzqhDm,
                                 String conAddr, String conDetailAddr, String lng, String lat, int status) {
        // Same fields, order and skip rules as personAdd, with id always sent first, and sent to
        // personUpdateUrl.
        StringBuilder sBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.personUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // id has no skip value, so it is sent even when 0 or -1.
        params += "&id=" + id + "";

        if (workTypes != null && !workTypes.equals("")) {
            params += "&workTypes=" + GzipUtil.encode(workTypes);
        }

        if (workTypesName != null && !workTypesName.equals("")) {
            params += "&workTypesName=" + GzipUtil.encode(workTypesName);
        }

        if (otherWorks != null && !otherWorks.equals("")) {
            params += "&otherWorks=" + GzipUtil.encode(otherWorks);
        }

        if (workXzqhDms != null && !workXzqhDms.equals("")) {
            params += "&workXzqhDms=" + GzipUtil.encode(workXzqhDms);
        }

        if (workXzqhMcs != null && !workXzqhMcs.equals("")) {
            params += "&workXzqhMcs=" + GzipUtil.encode(workXzqhMcs);
        }

        if (title != null && !title.equals("")) {
            params += "&title=" + GzipUtil.encode(title);
        }

        if (personDetail != null && !personDetail.equals("")) {
            params += "&personDetail=" + GzipUtil.encode(personDetail);
        }

        params += "&workAges=" + workAges + "";

        if (images != null && !images.equals("")) {
            params += "&images=" + GzipUtil.encode(images);
        }

        if (contract != null && !contract.equals("")) {
            params += "&contract=" + GzipUtil.encode(contract);
        }

        if (tel != null && !tel.equals("")) {
            params += "&tel=" + GzipUtil.encode(tel);
        }

        if (conXzqhDm != null && !conXzqhDm.equals("")) {
            params += "&conXzqhDm=" + GzipUtil.encode(conXzqhDm);
        }

        if (conAddr != null && !conAddr.equals("")) {
            params += "&conAddr=" + GzipUtil.encode(conAddr);
        }

        if (conDetailAddr != null && !conDetailAddr.equals("")) {
            params += "&conDetailAddr=" + GzipUtil.encode(conDetailAddr);
        }

        params += "&status=" + status + "";

        if (lng != null && !lng.equals("")) {
            params += "&lng=" + GzipUtil.encode(lng);
        }

        if (lat != null && !lat.equals("")) {
            params += "&lat=" + GzipUtil.encode(lat);
        }

        String urlStr = url + params;
        sBuilder.append(urlStr);
        String signature = "&secondSignature=" + sign(common + params);
        sBuilder.append(signature);

        return sBuilder.toString();
    }

    /**
     * Parameterless request to personInitRefreshUrl, signed over the shared block only.
     */
    public static String personInitRefresh(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.personInitRefreshUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Sends one int id to personRefreshUrl, appended in decimal without encoding.
     */
    public static String wsjscxqInfo(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personRefreshUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Parameterless request to workInitAddUrl, signed over the shared block only.
     */
    public static String workInitAdd(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.workInitAddUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String wjsfbInfoAdd(Context context, String workTypes, String workTypesName, String otherWorks,
                                      String title, String workDetail, String images, String companyName,
                                      String companyXzqhDm, String companyAddr, String companyDetailAddr,
                                      String contract, String tel, String conXzqhDm, String conAddr,
                                      String conDetailAddr, String lng, String lat, boolean isShowAll, int status) {
        // Company fields sit between images and contract. status is always sent after
        // conDetailAddr, and isShowAll is the last key before the signature.
        StringBuilder sBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.workAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        if (workTypes != null && !workTypes.equals("")) {
            params += "&workTypes=" + GzipUtil.encode(workTypes);
        }

        if (workTypesName != null && !workTypesName.equals("")) {
            params += "&workTypesName=" + GzipUtil.encode(workTypesName);
        }

        if (otherWorks != null && !otherWorks.equals("")) {
            params += "&otherWorks=" + GzipUtil.encode(otherWorks);
        }

        if (title != null && !title.equals("")) {
            params += "&title=" + GzipUtil.encode(title);
        }

        if (workDetail != null && !workDetail.equals("")) {
            params += "&workDetail=" + GzipUtil.encode(workDetail);
        }

        if (images != null && !images.equals("")) {
            params += "&images=" + GzipUtil.encode(images);
        }

        if (companyName != null && !companyName.equals("")) {
            params += "&companyName=" + GzipUtil.encode(companyName);
        }

        if (companyXzqhDm != null && !companyXzqhDm.equals("")) {
            params += "&companyXzqhDm=" + GzipUtil.encode(companyXzqhDm);
        }

        if (companyAddr != null && !companyAddr.equals("")) {
            params += "&companyAddr=" + GzipUtil.encode(companyAddr);
        }

        if (companyDetailAddr != null && !companyDetailAddr.equals("")) {
            params += "&companyDetailAddr=" + GzipUtil.encode(companyDetailAddr);
        }

        if (contract != null && !contract.equals("")) {
            params += "&contract=" + GzipUtil.encode(contract);
        }

        if (tel != null && !tel.equals("")) {
            params += "&tel=" + GzipUtil.encode(tel);
        }

        if (conXzqhDm != null && !conXzqhDm.equals("")) {
            params += "&conXzqhDm=" + GzipUtil.encode(conXzqhDm);
        }

        if (conAddr != null && !conAddr.equals("")) {
            params += "&conAddr=" + GzipUtil.encode(conAddr);
        }

        if (conDetailAddr != null && !conDetailAddr.equals("")) {
            params += "&conDetailAddr=" + GzipUtil.encode(conDetailAddr);
        }

        // status is always present, so 0 is sent as &status=0.
        params += "&status=" + status;

        if (lng != null && !lng.equals("")) {
            params += "&lng=" + GzipUtil.encode(lng);
        }

        if (lat != null && !lat.equals("")) {
            params += "&lat=" + GzipUtil.encode(lat);
        }

        // A boolean has no absent state here: true gives &isShowAll=1 and false gives
        // &isShowAll=0.
        params += "&isShowAll=" + (isShowAll ? 1 : 0);

        String urlStr = url + params;
        sBuilder.append(urlStr);
        String signature = "&secondSignature=" + sign(common + params);
        sBuilder.append(signature);

        return sBuilder.toString();
    }

    /**
     * id and status are always sent first. mobileIdArray goes out under the key mobileIds,
     * encoded, only when it is neither null nor empty.
     */
    public static String workUpdateStatus(Context context, int id, int status, String mobileIdArray) {
        StringBuilder sBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.workUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&id=" + id + "";
        params += "&status=" + status + "";
        if (mobileIdArray != null && !mobileIdArray.equals("")) {
            params += "&mobileIds=" + GzipUtil.encode(mobileIdArray);
        }
        url += params;
        sBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        sBuilder.append(signature);

        return sBuilder.toString();
    }

    /**
     * Same fields and skip rules as wjsfbInfoAdd, with id first, sent to workUpdateUrl, which
     * workUpdateStatus also uses.
     */
    public static String workUpdate(Context context, int id, String workTypes, String workTypesName, String otherWorks,
                                        String title, String workDetail, String images, String companyName,
                                        String companyXzqhDm, String companyAddr, String companyDetailAddr,
                                        String contract, String tel, String conXzqhDm, String conAddr,
                                        String conDetailAddr, String lng, String lat, boolean isShowAll, int status) {
        StringBuilder sBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.workUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // id has no skip value and comes before every optional field in the signed text.
        params += "&id=" + id + "";

        if (workTypes != null && !workTypes.equals("")) {
            params += "&workTypes=" + GzipUtil.encode(workTypes);
        }

        if (workTypesName != null && !workTypesName.equals("")) {
            params += "&workTypesName=" + GzipUtil.encode(workTypesName);
        }

        if (otherWorks != null && !otherWorks.equals("")) {
            params += "&otherWorks=" + GzipUtil.encode(otherWorks);
        }

        if (title != null && !title.equals("")) {
            params += "&title=" + GzipUtil.encode(title);
        }

        if (workDetail != null && !workDetail.equals("")) {
            params += "&workDetail=" + GzipUtil.encode(workDetail);
        }

        if (images != null && !images.equals("")) {
            params += "&images=" + GzipUtil.encode(images);
        }

        if (companyName != null && !companyName.equals("")) {
            params += "&companyName=" + GzipUtil.encode(companyName);
        }

        if (companyXzqhDm != null && !companyXzqhDm.equals("")) {
            params += "&companyXzqhDm=" + GzipUtil.encode(companyXzqhDm);
        }

        if (companyAddr != null && !companyAddr.equals("")) {
            params += "&companyAddr=" + GzipUtil.encode(companyAddr);
        }

        if (companyDetailAddr != null && !companyDetailAddr.equals("")) {
            params += "&companyDetailAddr=" + GzipUtil.encode(companyDetailAddr);
        }

        if (contract != null && !contract.equals("")) {
            params += "&contract=" + GzipUtil.encode(contract);
        }

        if (tel != null && !tel.equals("")) {
            params += "&tel=" + GzipUtil.encode(tel);
        }

        if (conXzqhDm != null && !conXzqhDm.equals("")) {
            params += "&conXzqhDm=" + GzipUtil.encode(conXzqhDm);
        }

        if (conAddr != null && !conAddr.equals("")) {
            params += "&conAddr=" + GzipUtil.encode(conAddr);
        }

        if (conDetailAddr != null && !conDetailAddr.equals("")) {
            params += "&conDetailAddr=" + GzipUtil.encode(conDetailAddr);
        }

        params += "&status=" + status;

        if (lng != null && !lng.equals("")) {
            params += "&lng=" + GzipUtil.encode(lng);
        }

        if (lat != null && !lat.equals("")) {
            params += "&lat=" + GzipUtil.encode(lat);
        }

        // As in wjsfbInfoAdd, isShowAll is written as 1 or 0 and is the last key before the
        // signature.
        params += "&isShowAll=" + (isShowAll ? 1 : 0);

        url += params;
        sBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        sBuilder.append(signature);

        return sBuilder.toString();
    }

    /**
     * Parameterless request to workInitRefreshUrl, signed over the shared block only.
     */
    public static String workInitRefresh(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.workInitRefreshUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Sends one int id to workRefreshUrl in decimal.
     */
    public static String workRefresh(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workRefreshUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Both ints are written in decimal and are never skipped, so a callMethod of 0 is still sent.
     */
    public static String personCall(Context context, int themeId, int callMethod) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personCallUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // themeId and callMethod are always sent. workCall builds the same params for
        // workCallUrl.
        String params = "&themeId=" + themeId + "&callMethod=" + callMethod;
        String signature = "&secondSignature=" + sign(common + params);
        // Parameters and signature are joined in one expression; the text is the same as the url
        // += steps used by other builders.
        url = url + params + signature;
        return url;
    }

    /**
     * Same keys and order as personCall, sent to workCallUrl.
     */
    public static String workCall(Context context, int themeId, int callMethod) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workCallUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + themeId + "&callMethod=" + callMethod;
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * No argument is checked for null or emptiness, so all four keys are always present; a null
     * tel is written as the text null by Java string concatenation.
     */
    public static String grfbTs(Context context, int id, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // The id argument goes out as themeId. appealRemark (free, possibly multi-line text) is
        // encoded; tel is appended as given. The other appeal builders with this signature send the
        // same four keys to their own endpoints.
        String params = "&themeId=" + id + "&appealReason=" + appealReason + "&appealRemark=" + GzipUtil.encode(appealRemark) + "&tel=" + tel;
        // The signature covers themeId, appealReason, the encoded remark and the raw tel, in that
        // order.
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * Same four keys as grfbTs, sent to workAppealUrl.
     */
    public static String wjzbTs(Context context, int id, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id + "&appealReason=" + appealReason + "&appealRemark=" + GzipUtil.encode(appealRemark) + "&tel=" + tel;
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * Same four keys as grfbTs, sent to invitationAppealUrl.
     */
    public static String invitationAppeal(Context context, int id, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id + "&appealReason=" + appealReason + "&appealRemark=" + GzipUtil.encode(appealRemark) + "&tel=" + tel;
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * Same four keys as grfbTs, sent to replyAppealUrl.
     */
    public static String replyTs(Context context, int id, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.replyAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id + "&appealReason=" + appealReason + "&appealRemark=" + GzipUtil.encode(appealRemark) + "&tel=" + tel;
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * Only supplied flags are sent: markFlag true adds &isMark=1 and false adds nothing. The three
     * strings go out under the renamed keys markType, cutInfo and pressInfo, appended verbatim
     * without encoding, each only when non-empty.
     */
    public static String uploadFile(Context context, boolean markFlag, String userWaterMark, String areaInfo, String pressInfo) {
        String common = buildCommonParams(context);
        String url = ApiConfig.uploadFileUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        if (markFlag) {
            params += "&isMark=1";
        }
        if (userWaterMark != null && !userWaterMark.equals("")) {
            params += "&markType=" + userWaterMark;
        }
        if (areaInfo != null && !areaInfo.equals("")) {
            params += "&cutInfo=" + areaInfo;
        }
        if (pressInfo != null && !pressInfo.equals("")) {
            params += "&pressInfo=" + pressInfo;
        }

        // With markFlag false and all three strings empty, params stays empty and the signature
        // covers the shared block alone.
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * themeType is always sent first, followed by the paging keys.
     */
    public static String grscList(Context context, int themeType, int pageNo, int pageSize) {
        StringBuilder builder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.workMyCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&themeType=" + themeType + "";
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        builder.append(url);
        return builder.toString();
    }

    /**
     * The id argument is sent under the key themeId, in decimal and never skipped.
     */
    public static String personCollect(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same shape as personCollect, sent to workCollectUrl.
     */
    public static String workCollect(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same shape as personCollect, sent to personIsCollectUrl.
     */
    public static String personIsCollect(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personIsCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same shape as personCollect, sent to workIsCollectUrl.
     */
    public static String workIsCollect(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workIsCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * ids is a single string appended verbatim, neither encoded nor checked, so a caller-built
     * list such as 3,7,9 reaches the URL and the signed text exactly as given.
     */
    public static String workUnBatchCollect(Context context, String id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workUnBatchCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&ids=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Uses the same workUnBatchCollectUrl as workUnBatchCollect, but sends a single themeId and
     * themeType instead of ids.
     */
    public static String workUnCollectTheme(Context context, int themeId, int themeType) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workUnBatchCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // Both ints are always sent in decimal, themeId before themeType.
        String params = "&themeId=" + themeId + "&themeType=" + themeType;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * terminalType is fixed at 1 and precedes helpType, which carries the bangtype argument; for
     * example bangtype 2 gives &terminalType=1&helpType=2.
     */
    public static String getHelpList(Context context, int bangtype) {
        String common = buildCommonParams(context);
        String url = ApiConfig.bossHelpItemListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&terminalType=1&helpType=" + bangtype;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * With a null or empty regionId, params stays empty and the signature covers the shared block
     * alone.
     */
    public static String getHomeRegionListByRegionId(Context context, String regionId) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.toolHomeUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // The region code is sent under the key xzqhDm and encoded.
        if (regionId != null && !regionId.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(regionId);
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * helpItemId is an int sent in decimal to helpItemDetailUrl.
     */
    public static String getHelpItem(Context context, int helpItemId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.helpItemDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&helpItemId=" + helpItemId;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 是否有名片
     */
    public static String personHaveCard(Context context) {
        // Parameterless request to personHaveCardUrl, signed over the shared block only.
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.personHaveCardUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Parameterless request to spreadApplyStatusUrl, signed over the shared block only.
     */
    public static String getSpreadApplyStatus(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.spreadApplyStatusUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Each field is optional and encoded; if all four are empty only the shared block is signed.
     */
    public static String spreadApplyInfoAdd(Context context, String userName, String conXzqhDm, String conAddr, String conDetailAddr) {
        StringBuilder builder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.spreadApplyUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // The userName argument is sent under the key nickName.
        if (userName != null && !userName.equals("")) {
            params += "&nickName=" + GzipUtil.encode(userName);
        }

        if (conXzqhDm != null && !conXzqhDm.equals("")) {
            params += "&conXzqhDm=" + GzipUtil.encode(conXzqhDm);
        }

        if (conAddr != null && !conAddr.equals("")) {
            params += "&conAddr=" + GzipUtil.encode(conAddr);
        }

        if (conDetailAddr != null && !conDetailAddr.equals("")) {
            params += "&conDetailAddr=" + GzipUtil.encode(conDetailAddr);
        }

        url += params;
        builder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        builder.append(signature);
        return builder.toString();
    }

    /**
     * Parameterless request to spreadResultUrl, signed over the shared block only.
     */
    public static String spreadResultList(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.spreadResultUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Paged list from spreadUserListUrl with no other parameters.
     */
    public static String ambassadorMemberList(Context context, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.spreadUserListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * Parameterless request to messageUnReadCountUrl, signed over the shared block only.
     */
    public static String newsInfoCount(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.messageUnReadCountUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Paged list from messageLastUnReadUrl with no other parameters.
     */
    public static String messageByMsgList(Context context, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.messageLastUnReadUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);

        return stringBuilder.toString();
    }

    /**
     * noticeType and oriId each use -1 for absent, so 0 counts as a real value and is sent.
     */
    public static String messageList(Context context, int noticeType, int oriId, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.messageListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // Key order in the signed text is noticeType, oriId, then the paging keys; reordering
        // changes secondSignature.
        if (noticeType == -1) {
            params += "";
        } else {
            params += "&noticeType=" + noticeType;
        }

        if (oriId == -1) {
            params += "";
        } else {
            params += "&oriId=" + oriId;
        }

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * All three keys are always present; selectIds is appended raw, neither encoded nor checked,
     * so a null value is written as the text null.
     */
    public static String messageOp(Context context, int noticeType, String selectIds, int status) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageOpUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&noticeType=" + noticeType + "";
        params += "&selectIds=" + selectIds + "";
        params += "&status=" + status + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * The id argument is always sent as oriId; topId and nextId are each dropped at -1, so passing
     * both as -1 sends oriId alone.
     */
    public static String messageTalkList(Context context, int id, int topId, int nextId) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.messageTalkListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&oriId=" + id + "";

        if (topId == -1) {
            params += "";
        } else {
            params += "&topId=" + topId;
        }

        if (nextId == -1) {
            params += "";
        } else {
            params += "&nextId=" + nextId;
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);

        return stringBuilder.toString();
    }

    /**
     * destId and sendType are always sent. content and photo are each optional and encoded, so
     * with both empty only destId and sendType are signed with the shared block.
     */
    public static String messageSend(Context context, int id, int type, String msgInfo, String msgPhoto) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.messageSendUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&destId=" + id + "";
        params += "&sendType=" + type + "";
        // msgInfo is sent under the key content, msgPhoto under the key photo.
        if (msgInfo != null && !msgInfo.equals("")) {
            params += "&content=" + GzipUtil.encode(msgInfo);
        }

        if (msgPhoto != null && !msgPhoto.equals("")) {
            params += "&photo=" + GzipUtil.encode(msgPhoto);
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);

        return stringBuilder.toString();
    }

    /**
     * Sends the id as destId to messageManageUrl.
     */
    public static String messageManage(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageManageUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&destId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same destId shape as messageManage, sent to messageClearUrl.
     */
    public static String messageClear(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageClearUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&destId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same destId shape as messageManage, sent to messageRejectUrl.
     */
    public static String messageReject(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageRejectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&destId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same four appeal keys as grfbTs, but the caller passes themeId directly; sent to
     * messageAppealUrl.
     */
    public static String infoMsgAppeal(Context context, int themeId, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + themeId + "&appealReason=" + appealReason + "&appealRemark=" + GzipUtil.encode(appealRemark) + "&tel=" + tel;
        String signature = "&secondSignature=" + sign(common + params);
        url = url + params + signature;
        return url;
    }

    /**
     * The tag argument is sent under the key id.
     */
    public static String messageDeleteTalk(Context context, int tag) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageDeleteTalkUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + tag;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Sends one int with no skip value, so -1 would go out as &isReceive=-1.
     */
    public static String messageReceive(Context context, int recordMessage) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageReceiveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // The same int goes out as isReceive here and as isMessage in messageMessage.
        String params = "&isReceive=" + recordMessage;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Sends one int to messageUrl under the key isMessage, never skipped.
     */
    public static String messageMessage(Context context, int recordMessage) {
        String common = buildCommonParams(context);
        String url = ApiConfig.messageUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&isMessage=" + recordMessage;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * The resolved URL is built in url and then copied into sUrl; the result has the same shape as
     * the other parameterless builders.
     */
    public static String getHotTopics(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        String url = ApiConfig.topicSearchApiUrl;
        url = resolveCommonPlaceholder(context, url, common);
        sUrl += url;
        sUrl += "&secondSignature=" + sign(common);
        return sUrl;
    }

    /**
     * 话题轮播图
     */
    public static String getHomeBanners(Context context) {
        // Parameterless request to topicInfoUrl, signed over the shared block only.
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.topicInfoUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * params is always empty here, so the signed input equals the shared block and the URL matches
     * a parameterless build.
     */
    public static String topicGoldSearch(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.topicGoldSearchUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * searchType, creater and topicId are each dropped at -1; the key creater is spelled as in the
     * code, and the order of these checks fixes the signed text.
     */
    public static String invitationSearch(Context context, int searchType, int creater, int topicId, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationSearchUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        if (searchType == -1) {
            params += "";
        } else {
            params += "&searchType=" + searchType;
        }

        if (creater == -1) {
            params += "";
        } else {
            params += "&creater=" + creater;
        }

        if (topicId == -1) {
            params += "";
        } else {
            params += "&topicId=" + topicId;
        }

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);

        return stringBuilder.toString();
    }

    /**
     * invitationId is an int sent in decimal to invitationReadContentUrl.
     */
    public static String invitationReadContent(Context context, int invitationId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationReadContentUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&invitationId=" + invitationId;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * The id argument is sent under the key invitationId to invitationDetailUrl.
     */
    public static String invitationDetailId(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&invitationId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * The initInvitation argument is sent under the key topicId.
     */
    public static String invitationSearchNoteTimes(Context context, int initInvitation) {
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationSearchNoteTimesUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&topicId=" + initInvitation;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * @param stageId 环节ID，-1 不传
     */
    public static String invitationAdd(Context context, int id, String invitationPhotos, String content, int stageId) {
        // The id argument is always sent as topicId and comes first in the signed text.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&topicId=" + id + "";
        if (invitationPhotos != null && !invitationPhotos.equals("")) {
            params += "&invitationPhotos=" + GzipUtil.encode(invitationPhotos);
        }
        // content goes through AppUtils.encodeText instead of GzipUtil.encode and is never
        // skipped, so an empty post still sends the content key.
        params += "&content=" + AppUtils.encodeText(content);
        if (stageId == -1) {
            params += "";
        } else {
            params += "&stageId=" + stageId;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * The three ints map to opType, invitationId and approvalOp in that order, each dropped when
     * it is -1.
     */
    public static String approvalAddZan(Context context, int id, int id1, int id2) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.approvalAddZanUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        if (id == -1) {
            params += "";
        } else {
            params += "&opType=" + id;
        }

        if (id1 == -1) {
            params += "";
        } else {
            params += "&invitationId=" + id1;
        }

        if (id2 == -1) {
            params += "";
        } else {
            params += "&approvalOp=" + id2;
        }

        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * Paged list from approvalZanListUrl with no other parameters.
     */
    public static String approvalZanList(Context context, int pageNo, int id) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.approvalZanListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + id;
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);

        return stringBuilder.toString();
    }

    /**
     * The id argument is sent under the key otherId to personOtherCenterUrl.
     */
    public static String getUserCenterById(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personOtherCenterUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&otherId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String replyList(Context context, int invitationId, int replyId, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.replyListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // invitationId is dropped at -1, but replyId below has no skip value, so -1 there is sent
        // as &replyId=-1.
        if (invitationId == -1) {
            params += "";
        } else {
            params += "&invitationId=" + invitationId;
        }

        params += "&replyId=" + replyId + "";

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    public static String getReplyMyReplyList(Context context, int replyType, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.replyMyReplyUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // replyType is dropped at -1 and otherwise comes before the paging keys.
        if (replyType == -1) {
            params += "";
        } else {
            params += "&replyType=" + replyType;
        }

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * All five keys are always sent with no skip values; the four ints go out in decimal, so a
     * subReplyId of 0 is still present.
     */
    public static String addAnswerTwo(Context context, int invitationId, String postMsg, int replyId, int subReplyId, int replyOp) {
        String common = buildCommonParams(context);
        String url = ApiConfig.replyAnswerUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        params += "&invitationId=" + invitationId + "";

        // The postMsg argument is sent as content and passes through AppUtils.encodeText, not
        // GzipUtil.encode.
        params += "&content=" + AppUtils.encodeText(postMsg) + "";

        params += "&replyId=" + replyId + "";

        params += "&subReplyId=" + subReplyId + "";

        params += "&replyOp=" + replyOp;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Sends one int id to replyUpdateUrl.
     */
    public static String replyUpdate(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.replyUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String invitationDeleteId(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationModifyUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&invitationId=" + id + "";
        // Sent to invitationModifyUrl, like invitationModify, but with a fixed status value
        // instead of photos and content.
        params += "&status=9";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same endpoint as invitationDeleteId; invitationId is always sent, photos only when
     * non-empty, and content always after them.
     */
    public static String invitationModify(Context context, int invitationId, String invitationPhotos, String postMsg) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.invitationModifyUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&invitationId=" + invitationId + "";

        if (invitationPhotos != null && !invitationPhotos.equals("")) {
            params += "&invitationPhotos=" + GzipUtil.encode(invitationPhotos);
        }

        // content uses AppUtils.encodeText and has no empty check, so the key is present even for
        // empty text.
        params += "&content=" + AppUtils.encodeText(postMsg) + "";
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * invitationId is always sent to approvalListUrl, in decimal.
     */
    public static String getFindZanList(Context context, int invitationId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.approvalListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&invitationId=" + invitationId + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String shopSearch(Context context, double lng, double lat, String detailAddr, String xzqhDm, String sortColumn,
                                    String shopCode, String searchKeyWord, String poseCityName, int pageNo, int pageSize) {
        // lng and lat are always sent as double text first; every string filter after them is
        // optional and encoded.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopListUrl;
        url = resolveCommonPlaceholder(context, url, common);

        String params = "";
        params += "&lng=" + lng + "";
        params += "&lat=" + lat + "";

        if (detailAddr != null && !detailAddr.equals("")) {
            params += "&detailAddr=" + GzipUtil.encode(detailAddr);
        }
        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm);
        }
        if (sortColumn != null && !sortColumn.equals("")) {
            params += "&sortColumn=" + GzipUtil.encode(sortColumn);
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode);
        }
        if (searchKeyWord != null && !searchKeyWord.equals("")) {
            params += "&searchKeyWord=" + GzipUtil.encode(searchKeyWord);
        }
        // poseCityName is the last string filter and appears only in this search builder.
        if (poseCityName != null && !poseCityName.equals("")) {
            params += "&poseCityName=" + GzipUtil.encode(poseCityName);
        }

        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;

        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);

        return stringBuilder.toString();
    }

    /**
     * 地图搜索，数值参数为 -1 时不传
     */
    public static String shopSearchByNearby(Context context, double lng, double lat, String xzqhDm, String sortColumn, String shopCode,
                                            String searchKeyWord, int nowZoom, double swlng, double swlat, double nelng,
                                            double nelat, int pageNo, int pageSize) {
        // lng and lat are always sent; the four string filters follow, each optional and encoded.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopMapDataUrl;
        url = resolveCommonPlaceholder(context, url, common);

        String params = "";
        params += "&lng=" + lng + "";
        params += "&lat=" + lat + "";

        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm);
        }
        if (sortColumn != null && !sortColumn.equals("")) {
            params += "&sortColumn=" + GzipUtil.encode(sortColumn);
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode);
        }
        if (searchKeyWord != null && !searchKeyWord.equals("")) {
            params += "&searchKeyWord=" + GzipUtil.encode(searchKeyWord);
        }

        // Each double bound is compared with -1 exactly, so only -1.0 is skipped while 0.0 or -1.5
        // are sent; a kept bound uses Java double text, for example 116.25 gives &swlng=116.25.
        if (nowZoom == -1) {
            params += "";
        } else {
            params += "&nowZoom=" + nowZoom;
        }
        if (swlng == -1) {
            params += "";
        } else {
            params += "&swlng=" + swlng;
        }
        if (swlat == -1) {
            params += "";
        } else {
            params += "&swlat=" + swlat;
        }
        if (nelng == -1) {
            params += "";
        } else {
            params += "&nelng=" + nelng;
        }
        if (nelat == -1) {
            params += "";
        } else {
            params += "&nelat=" + nelat;
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);

        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * 更多地图搜索，数值参数为 -1 时不传
     */
    public static String shopMoreSearch(Context context, double lng, double lat, String xzqhDm, String sortColumn, String shopCode,
                                        String searchKeyWord, int nowZoom, double swlng, double swlat, double nelng,
                                        double nelat, int pageNo, int pageSize) {
        // Same keys, order and skip rules as shopSearchByNearby, sent to shopMoreMapDataUrl.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopMoreMapDataUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&lng=" + lng + "";
        params += "&lat=" + lat + "";

        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm);
        }
        if (sortColumn != null && !sortColumn.equals("")) {
            params += "&sortColumn=" + GzipUtil.encode(sortColumn);
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode);
        }
        if (searchKeyWord != null && !searchKeyWord.equals("")) {
            params += "&searchKeyWord=" + GzipUtil.encode(searchKeyWord);
        }

        // As in shopSearchByNearby, nowZoom and each double bound are dropped only at exactly -1.
        if (nowZoom == -1) {
            params += "";
        } else {
            params += "&nowZoom=" + nowZoom;
        }
        if (swlng == -1) {
            params += "";
        } else {
            params += "&swlng=" + swlng;
        }
        if (swlat == -1) {
            params += "";
        } else {
            params += "&swlat=" + swlat;
        }
        if (nelng == -1) {
            params += "";
        } else {
            params += "&nelng=" + nelng;
        }
        if (nelat == -1) {
            params += "";
        } else {
            params += "&nelat=" + nelat;
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);

        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * The id argument is sent under the key shopId to shopDetailUrl.
     */
    public static String getShopDetailById(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&shopId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * id and callMethod are both always sent, in that order, in decimal.
     */
    public static String shopVirtualCall(Context context, int id, int callMethod) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopCallUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&id=" + id + "";
        params += "&callMethod=" + callMethod + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * No skip values: searchType, pageNo and pageSize are always sent, so -1 is written as -1
     * here.
     */
    public static String shopScoreSearch(Context context, int searchType, int pageNo, int pageSize) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreSearchUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&searchType=" + searchType + "";
        params += "&pageNo=" + pageNo + "";
        params += "&pageSize=" + pageSize + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * shopId, pageNo and pageSize are always sent, in that order, with no skip values.
     */
    public static String shopScoreSearchByShopId(Context context, int shopId, int pageNo, int pageSize) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreByShopIdUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&shopId=" + shopId + "";
        params += "&pageNo=" + pageNo + "";
        params += "&pageSize=" + pageSize + "";

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same four keys as the other appeal builders, assembled one step at a time and sent to
     * shopAppealUrl.
     */
    public static String shopAppeal(Context context, int themeId, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        params += "&themeId=" + themeId + "";
        params += "&appealReason=" + appealReason + "";
        // appealRemark is encoded; tel is appended as given, without encoding.
        params += "&appealRemark=" + GzipUtil.encode(appealRemark) + "";
        params += "&tel=" + tel + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * shopNameBak is always sent and encoded, with no empty check.
     */
    public static String shopIsUse(Context context, String shopNameBak, boolean isEdit) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopIsUseUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // isEdit true appends &isEdit=1 after the name; false adds nothing.
        String editParam = !isEdit ? "" : "&isEdit=1";
        String params = "&shopNameBak=" + GzipUtil.encode(shopNameBak) + editParam;
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * The template goes straight into sUrl; the result has the same shape as the other
     * parameterless builders.
     */
    public static String shopMyInfo(Context context) {
        String common = buildCommonParams(context);
        String sUrl = ApiConfig.shopMyInfoUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String shopAdd(Context context, String shopNameBak, String tagBak, String shopCode, String shopMainImageBak,
                                           String shopMainLink, String licenceImageBak, String shopImage, String shopImageLink,
                                           String goodsImage, String goodsLink, String shopDetailBak, String shopTelBak,
                                           String shoperBak, String xzqhDmBak, String shopAddrBak, String shopDetailAddrBak,
                                           String lngBak, String latBak) {
        // Every field up to shopDetailAddrBak is sent whether or not it is empty, and only lngBak
        // and latBak are dropped when null or empty, so the signed text always holds sixteen keys
        // plus up to two coordinates.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopAddUrl;
        url = resolveCommonPlaceholder(context, url, common);

        String params = "";
        params += "&shopNameBak=" + GzipUtil.encode(shopNameBak) + "";
        params += "&tagBak=" + GzipUtil.encode(tagBak) + "";
        params += "&shopCode=" + GzipUtil.encode(shopCode) + "";
        params += "&shopMainImageBak=" + GzipUtil.encode(shopMainImageBak) + "";
        params += "&shopMainLink=" + GzipUtil.encode(shopMainLink) + "";
        params += "&licenceImageBak=" + GzipUtil.encode(licenceImageBak) + "";
        params += "&shopImage=" + GzipUtil.encode(shopImage) + "";
        params += "&shopImageLink=" + GzipUtil.encode(shopImageLink) + "";
        params += "&goodsImage=" + GzipUtil.encode(goodsImage) + "";
        params += "&goodsLink=" + GzipUtil.encode(goodsLink) + "";
        params += "&shopDetailBak=" + GzipUtil.encode(shopDetailBak) + "";
        params += "&shopTelBak=" + GzipUtil.encode(shopTelBak) + "";
        params += "&shoperBak=" + GzipUtil.encode(shoperBak) + "";
        params += "&xzqhDmBak=" + GzipUtil.encode(xzqhDmBak) + "";
        params += "&shopAddrBak=" + GzipUtil.encode(shopAddrBak) + "";
        params += "&shopDetailAddrBak=" + GzipUtil.encode(shopDetailAddrBak) + "";
        // The coordinates are strings here and are encoded like the other fields when present.
        if (lngBak != null && !lngBak.equals("")) {
            params += "&lngBak=" + GzipUtil.encode(lngBak) + "";
        }
        if (latBak != null && !latBak.equals("")) {
            params += "&latBak=" + GzipUtil.encode(latBak) + "";
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String shopUpdate(Context context, int shopId, int checkStatus, String shopNameBak, String tagBak,
                                            String shopCode, String shopMainImageBak, String shopMainLink,
                                            String licenceImageBak, String shopImage, String shopImageLink,
                                            String goodsImage, String goodsLink, String shopDetailBak, String shopTelBak,
                                            String shoperBak, String xzqhDmBak, String shopAddrBak, String shopDetailAddrBak,
                                            String lngBak, String latBak) {
        // The field list and skip rules repeat shopAdd, so any new shop field must be added to
        // both builders in the same position to keep the signed order consistent.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);

        String params = "";
        // shopId and checkStatus lead, always sent, followed by the same fields and rules as
        // shopAdd, sent to shopUpdateUrl.
        params += "&shopId=" + shopId + "";
        params += "&checkStatus=" + checkStatus + "";
        params += "&shopNameBak=" + GzipUtil.encode(shopNameBak) + "";
        params += "&tagBak=" + GzipUtil.encode(tagBak) + "";
        params += "&shopCode=" + GzipUtil.encode(shopCode) + "";
        params += "&shopMainImageBak=" + GzipUtil.encode(shopMainImageBak) + "";
        params += "&shopMainLink=" + GzipUtil.encode(shopMainLink) + "";
        params += "&licenceImageBak=" + GzipUtil.encode(licenceImageBak) + "";
        params += "&shopImage=" + GzipUtil.encode(shopImage) + "";
        params += "&shopImageLink=" + GzipUtil.encode(shopImageLink) + "";
        params += "&goodsImage=" + GzipUtil.encode(goodsImage) + "";
        params += "&goodsLink=" + GzipUtil.encode(goodsLink) + "";
        params += "&shopDetailBak=" + GzipUtil.encode(shopDetailBak) + "";
        params += "&shopTelBak=" + GzipUtil.encode(shopTelBak) + "";
        params += "&shoperBak=" + GzipUtil.encode(shoperBak) + "";
        params += "&xzqhDmBak=" + GzipUtil.encode(xzqhDmBak) + "";
        params += "&shopAddrBak=" + GzipUtil.encode(shopAddrBak) + "";
        params += "&shopDetailAddrBak=" + GzipUtil.encode(shopDetailAddrBak) + "";
        if (lngBak != null && !lngBak.equals("")) {
            params += "&lngBak=" + GzipUtil.encode(lngBak) + "";
        }
        if (latBak != null && !latBak.equals("")) {
            params += "&latBak=" + GzipUtil.encode(latBak) + "";
        }

        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * Parameterless request to shopInitRefreshUrl, signed over the shared block only.
     */
    public static String shopInitRefresh(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.shopInitRefreshUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * The id argument is sent under the key shopId to shopRefreshUrl.
     */
    public static String shopRefresh(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopRefreshUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&shopId=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * shopId and opType are both always sent, shopId first.
     */
    public static String setShopStatus(Context context, int id, int opType) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopOperationUrl;
        url = resolveCommonPlaceholder(context, url, common);

        String params = "";
        params += "&shopId=" + id + "";
        params += "&opType=" + opType + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * The type argument is sent under the key themeId to shopCollectUrl.
     */
    public static String shopCollect(Context context, int type) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + type;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same themeId shape as shopCollect, sent to shopIsCollectUrl.
     */
    public static String shopIsCollect(Context context, int type) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopIsCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&themeId=" + type;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 实体店铺错误信息纠错
     */
    public static String shopDebugAdd(Context context, int shopId, int shoper, int debugType, String debugRemark,
                                             String shopNameBak, String tagBak, String shopCode, String shopTelBak,
                                             String shoperBak, String xzqhDmBak, String shopAddrBak,
                                             String shopDetailAddrBak, String lngBak, String latBak) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopDebugAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // shopId, shoper, debugType and debugRemark are always sent, debugRemark encoded as the
        // others. Each Bak field that follows is optional.
        params += "&shopId=" + shopId + "";
        params += "&shoper=" + shoper + "";
        params += "&debugType=" + debugType + "";
        params += "&debugRemark=" + GzipUtil.encode(debugRemark) + "";
        if (shopNameBak != null && !shopNameBak.equals("")) {
            params += "&shopNameBak=" + GzipUtil.encode(shopNameBak) + "";
        }
        if (tagBak != null && !tagBak.equals("")) {
            params += "&tagBak=" + GzipUtil.encode(tagBak) + "";
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode) + "";
        }
        if (shopTelBak != null && !shopTelBak.equals("")) {
            params += "&shopTelBak=" + GzipUtil.encode(shopTelBak) + "";
        }
        if (shoperBak != null && !shoperBak.equals("")) {
            params += "&shoperBak=" + GzipUtil.encode(shoperBak) + "";
        }
        if (xzqhDmBak != null && !xzqhDmBak.equals("")) {
            params += "&xzqhDmBak=" + GzipUtil.encode(xzqhDmBak) + "";
        }
        if (shopAddrBak != null && !shopAddrBak.equals("")) {
            params += "&shopAddrBak=" + GzipUtil.encode(shopAddrBak) + "";
        }
        if (shopDetailAddrBak != null && !shopDetailAddrBak.equals("")) {
            params += "&shopDetailAddrBak=" + GzipUtil.encode(shopDetailAddrBak) + "";
        }
        if (lngBak != null && !lngBak.equals("")) {
            params += "&lngBak=" + GzipUtil.encode(lngBak) + "";
        }
        if (latBak != null && !latBak.equals("")) {
            params += "&latBak=" + GzipUtil.encode(latBak) + "";
        }

        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * shopId is always sent, in decimal.
     */
    public static String shopScoreIsAllowScore(Context context, int shopId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreIsAllowScoreUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&shopId=" + shopId;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Sends one int id to shopScoreIsAllowEditUrl.
     */
    public static String shopScoreIsAllowEdit(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreIsAllowEditUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * 提交实体店铺评价，id、shopId 为 -1 时不传
     */
    public static String shopScoreEdit(Context context, int id, int shopId, int score, String content, String images) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreEditUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // id and shopId are each dropped at -1, so a caller can send either one or both.
        if (id != -1) {
            params += "&id=" + id + "";
        }
        if (shopId != -1) {
            params += "&shopId=" + shopId + "";
        }
        // score, content and images are always sent; content and images are encoded but not
        // checked for emptiness.
        params += "&score=" + score + "";
        params += "&content=" + GzipUtil.encode(content) + "";
        params += "&images=" + GzipUtil.encode(images) + "";
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * Sends one int id to shopScoreDeleteUrl.
     */
    public static String shopScoreDelete(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreDeleteUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Sends one int id to shopScoreDetailUrl.
     */
    public static String getShopScoreDetail(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.shopScoreDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Sends one int id to complainDetailUrl.
     */
    public static String complainDetail(Context context, int id) {
        String common = buildCommonParams(context);
        String url = ApiConfig.complainDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&id=" + id;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * scoreId is always sent, in decimal.
     */
    public static String complainIsAllow(Context context, int scoreId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.complainIsAllowUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&scoreId=" + scoreId;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Here appealReason is text, passed through AppUtils.encodeText, unlike the int appealReason
     * of the appeal builders.
     */
    public static String complainAdd(Context context, int scoreId, String appealReason) {
        String common = buildCommonParams(context);
        String url = ApiConfig.complainAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&scoreId=" + scoreId;
        params += "&appealReason=" + AppUtils.encodeText(appealReason) + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String orderList(Context context, double lng, double lat, String xzqhDm, String sortColumn,
                                            String shopCode, String searchKeyWord, int pageNo, int pageSize) {
        // Same shape as shopSearch without detailAddr and poseCityName, sent to orderListUrl.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.orderListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&lng=" + lng + "";
        params += "&lat=" + lat + "";
        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm);
        }
        if (sortColumn != null && !sortColumn.equals("")) {
            params += "&sortColumn=" + GzipUtil.encode(sortColumn);
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode);
        }
        if (searchKeyWord != null && !searchKeyWord.equals("")) {
            params += "&searchKeyWord=" + GzipUtil.encode(searchKeyWord);
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * The type argument is sent under the key orderId.
     */
    public static String orderDetail(Context context, int type) {
        String common = buildCommonParams(context);
        String url = ApiConfig.orderDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&orderId=" + type;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * id goes out as orderId and type as callMethod, both always present.
     */
    public static String orderCall(Context context, int id, int type) {
        String common = buildCommonParams(context);
        String url = ApiConfig.orderCallUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&orderId=" + id + "";
        params += "&callMethod=" + type + "";

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Same four-key appeal shape, with orderId in place of themeId, sent to orderAppealUrl.
     */
    public static String orderAppeal(Context context, int orderId, int appealReason, String appealRemark, String tel) {
        String common = buildCommonParams(context);
        String url = ApiConfig.orderAppealUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&orderId=" + orderId + "";
        params += "&appealReason=" + appealReason + "";
        params += "&appealRemark=" + GzipUtil.encode(appealRemark) + "";
        params += "&tel=" + tel + "";

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * orderId is always sent to orderIsCollectUrl.
     */
    public static String orderIsCollect(Context context, int orderId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.orderIsCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&orderId=" + orderId + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * orderId is always sent to orderCollectUrl.
     */
    public static String getOrderCollect(Context context, int orderId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.orderCollectUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&orderId=" + orderId + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Parameterless request to orderIsAddUrl, signed over the shared block only.
     */
    public static String orderIsAdd(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.orderIsAddUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String orderSave(Context context, String shopName, String shopDetail, int shopNum, String unitWord,
                                          String shopImage, String shopTag, String shopCode, String shoper, String shopTel,
                                          String xzqhDm, String shopAddr, String shopDetailAddr, String lng, String lat,
                                          boolean isShowAll) {
        // shopNum is an int and always sent. shopImage is checked after shopTag and shopCode, so
        // in the signed text it follows them even though it comes earlier in the argument list.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.orderSaveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        if (shopName != null && !shopName.equals("")) {
            params += "&shopName=" + GzipUtil.encode(shopName) + "";
        }
        if (shopDetail != null && !shopDetail.equals("")) {
            params += "&shopDetail=" + GzipUtil.encode(shopDetail) + "";
        }
        params += "&shopNum=" + shopNum + "";
        if (unitWord != null && !unitWord.equals("")) {
            params += "&unitWord=" + GzipUtil.encode(unitWord) + "";
        }
        if (shopTag != null && !shopTag.equals("")) {
            params += "&shopTag=" + GzipUtil.encode(shopTag) + "";
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode) + "";
        }
        if (shopImage != null && !shopImage.equals("")) {
            params += "&shopImage=" + GzipUtil.encode(shopImage) + "";
        }
        if (shoper != null && !shoper.equals("")) {
            params += "&shoper=" + GzipUtil.encode(shoper) + "";
        }
        if (shopTel != null && !shopTel.equals("")) {
            params += "&shopTel=" + GzipUtil.encode(shopTel) + "";
        }
        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm) + "";
        }
        if (shopAddr != null && !shopAddr.equals("")) {
            params += "&shopAddr=" + GzipUtil.encode(shopAddr) + "";
        }
        if (shopDetailAddr != null && !shopDetailAddr.equals("")) {
            params += "&shopDetailAddr=" + GzipUtil.encode(shopDetailAddr) + "";
        }
        if (lng != null && !lng.equals("")) {
            params += "&lng=" + GzipUtil.encode(lng) + "";
        }
        if (lat != null && !lat.equals("")) {
            params += "&lat=" + GzipUtil.encode(lat) + "";
        }
        // true gives &isShowAll=1, false gives &isShowAll=0; the key is never omitted.
        params += "&isShowAll=" + (isShowAll ? 1 : 0);
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    public static String orderEditSave(Context context, int orderId, String shopName, String shopDetail, int shopNum, String unitWord,
                                     String shopImage, String shopTag, String shopCode, String shoper, String shopTel,
                                     String xzqhDm, String shopAddr, String shopDetailAddr, String lng, String lat,
                                     boolean isShowAll) {
        // The builder reuses orderSaveUrl, so an edit and a new save reach the same endpoint and
        // differ by the leading orderId.
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.orderSaveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // Same endpoint and fields as orderSave. The leading orderId is the only difference
        // in what is sent.
        params += "&orderId=" + orderId + "";

        if (shopName != null && !shopName.equals("")) {
            params += "&shopName=" + GzipUtil.encode(shopName) + "";
        }
        if (shopDetail != null && !shopDetail.equals("")) {
            params += "&shopDetail=" + GzipUtil.encode(shopDetail) + "";
        }
        params += "&shopNum=" + shopNum + "";
        if (unitWord != null && !unitWord.equals("")) {
            params += "&unitWord=" + GzipUtil.encode(unitWord) + "";
        }
        if (shopTag != null && !shopTag.equals("")) {
            params += "&shopTag=" + GzipUtil.encode(shopTag) + "";
        }
        if (shopCode != null && !shopCode.equals("")) {
            params += "&shopCode=" + GzipUtil.encode(shopCode) + "";
        }
        if (shopImage != null && !shopImage.equals("")) {
            params += "&shopImage=" + GzipUtil.encode(shopImage) + "";
        }
        if (shoper != null && !shoper.equals("")) {
            params += "&shoper=" + GzipUtil.encode(shoper) + "";
        }
        if (shopTel != null && !shopTel.equals("")) {
            params += "&shopTel=" + GzipUtil.encode(shopTel) + "";
        }
        if (xzqhDm != null && !xzqhDm.equals("")) {
            params += "&xzqhDm=" + GzipUtil.encode(xzqhDm) + "";
        }
        if (shopAddr != null && !shopAddr.equals("")) {
            params += "&shopAddr=" + GzipUtil.encode(shopAddr) + "";
        }
        if (shopDetailAddr != null && !shopDetailAddr.equals("")) {
            params += "&shopDetailAddr=" + GzipUtil.encode(shopDetailAddr) + "";
        }
        if (lng != null && !lng.equals("")) {
            params += "&lng=" + GzipUtil.encode(lng) + "";
        }
        if (lat != null && !lat.equals("")) {
            params += "&lat=" + GzipUtil.encode(lat) + "";
        }

        // As in orderSave, isShowAll is the last key and is written as 1 or 0.
        params += "&isShowAll=" + (isShowAll ? 1 : 0);

        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * Paged list from orderMyOrderUrl with no other parameters.
     */
    public static String orderMyOrder(Context context, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.orderMyOrderUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * Parameterless request to orderInitRefreshUrl, signed over the shared block only.
     */
    public static String orderInitRefresh(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.orderInitRefreshUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * orderId is always sent to orderRefreshUrl.
     */
    public static String orderRefresh(Context context, int orderId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.orderRefreshUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&orderId=" + orderId;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * @param status 为 -1 时不传
     */
    public static String orderUpdateStatus(Context context, int orderId, int status) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.orderUpdateStatusUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        // orderId is always sent; only status has the -1 skip value.
        params += "&orderId=" + orderId + "";
        if (status != -1) {
            params += "&status=" + status + "";
        }

        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * Parameterless request to appPersonMessageUrl, signed over the shared block only.
     */
    public static String appPersonMessageOption(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.appPersonMessageUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * All six fields are always sent and encoded, with no null or empty checks; the order name,
     * cardId, then the four image strings fixes the signed text.
     */
    public static String appPersonInfoAdd(Context context, String name, String cardId, String posiImage, String negaImage, String peoImage, String faceImage) {
        String common = buildCommonParams(context);
        String url = ApiConfig.appPersonSaveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        params += "&name=" + GzipUtil.encode(name) + "";
        params += "&cardId=" + GzipUtil.encode(cardId) + "";
        params += "&posiImage=" + GzipUtil.encode(posiImage) + "";
        params += "&negaImage=" + GzipUtil.encode(negaImage) + "";
        params += "&peoImage=" + GzipUtil.encode(peoImage) + "";
        params += "&faceImage=" + GzipUtil.encode(faceImage) + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * Same six keys and order as appPersonInfoAdd, sent to appPersonUpdateUrl.
     */
    public static String appPersonInfoUpdate(Context context, String name, String cardId, String posiImage, String negaImage, String peoImage, String faceImage) {
        String common = buildCommonParams(context);
        String url = ApiConfig.appPersonUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&name=" + GzipUtil.encode(name) + "";
        params += "&cardId=" + GzipUtil.encode(cardId) + "";
        params += "&posiImage=" + GzipUtil.encode(posiImage) + "";
        params += "&negaImage=" + GzipUtil.encode(negaImage) + "";
        params += "&peoImage=" + GzipUtil.encode(peoImage) + "";
        params += "&faceImage=" + GzipUtil.encode(faceImage) + "";

        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * name, enterName and licenceImage are always sent and encoded, in that order.
     */
    public static String enterPriceInfoAdd(Context context, String name, String enterName, String licenceImage) {
        String common = buildCommonParams(context);
        String url = ApiConfig.enterPriceSaveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&name=" + GzipUtil.encode(name) + "";
        params += "&enterName=" + GzipUtil.encode(enterName) + "";
        params += "&licenceImage=" + GzipUtil.encode(licenceImage) + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * Same three keys as enterPriceInfoAdd, sent to enterPriceUpdateUrl.
     */
    public static String enterPriceInfoUpdate(Context context, String name, String enterName, String licenceImage) {
        String common = buildCommonParams(context);
        String url = ApiConfig.enterPriceUpdateUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";

        params += "&name=" + GzipUtil.encode(name) + "";
        params += "&enterName=" + GzipUtil.encode(enterName) + "";
        params += "&licenceImage=" + GzipUtil.encode(licenceImage) + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * Parameterless request to depositListUrl, signed over the shared block only.
     */
    public static String depositList(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.depositListUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;

        return sUrl;
    }

    /**
     * amount is a double written as Java text, for example 12.5 gives &amount=12.5 and 10 gives
     * &amount=10.0. title goes through AppUtils.encodeText as name, and deltaPt is appended raw.
     */
    public static String pay(Context context, double payMoneys, String title, String deltaPt) {
        String common = buildCommonParams(context);
        String url = ApiConfig.payUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&amount=" + payMoneys + "";
        params += "&name=" + AppUtils.encodeText(title) + "";
        params += "&deltaPt=" + deltaPt + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * The order number is sent as orderNo through AppUtils.encodeText.
     */
    public static String payCheckOrderNo(Context context, String detailsOrderId) {
        String common = buildCommonParams(context);
        String url = ApiConfig.payCheckOrderNoUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&orderNo=" + AppUtils.encodeText(detailsOrderId) + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * Parameterless request to depositCheckUrl, signed over the shared block only.
     */
    public static String depositCheck(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.depositCheckUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;

        return sUrl;
    }

    /**
     * mobile and yzm are always sent and encoded, mobile first.
     */
    public static String depositApply(Context context, String mobile, String yzm) {
        String common = buildCommonParams(context);
        String url = ApiConfig.depositApplyUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&mobile=" + GzipUtil.encode(mobile) + "";
        params += "&yzm=" + GzipUtil.encode(yzm) + "";
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * All six fields are always sent and encoded, in argument order, with no empty checks.
     */
    public static String depositSave(Context context, String mobile, String randstr, String name, String bankCard, String bankCode, String bankName) {
        String common = buildCommonParams(context);
        String url = ApiConfig.depositSaveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        params += "&mobile=" + GzipUtil.encode(mobile) + "";
        params += "&randstr=" + GzipUtil.encode(randstr) + "";
        params += "&name=" + GzipUtil.encode(name) + "";
        params += "&bankCard=" + GzipUtil.encode(bankCard) + "";
        params += "&bankCode=" + GzipUtil.encode(bankCode) + "";
        params += "&bankName=" + GzipUtil.encode(bankName) + "";
        url += params;

        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * Parameterless request to newbieGoldNumUrl, signed over the shared block only.
     */
    public static String newbieGoldNum(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.newbieGoldNumUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Parameterless request to newbieSignGoldUrl, signed over the shared block only.
     */
    public static String newbieSignGold(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.newbieSignGoldUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Parameterless request to newbieStatusUrl, signed over the shared block only.
     */
    public static String newbieStatus(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.newbieStatusUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Parameterless request to newbieTaskListUrl, signed over the shared block only.
     */
    public static String getNewbieTaskList(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.newbieTaskListUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * @param taskType 为 -1 时不传
     */
    public static String newbieReceive(Context context, int taskType) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.newbieReceiveUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // params is assigned on both branches, so with taskType -1 the signed input is the shared
        // block alone.
        String params;
        if (taskType == -1) {
            params = "";
        } else {
            params = "&taskType=" + taskType;
        }

        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    /**
     * Parameterless request to newbieSignUrl, signed over the shared block only.
     */
    public static String newbieSign(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);

        sUrl += ApiConfig.newbieSignUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    /**
     * Paged list from goldListUrl; the URL and params are appended together before the signature.
     */
    public static String getGoldList(Context context, int pageNo, int pageSize) {
        StringBuilder sb = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.goldListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        sb.append(url + params);
        String signature = "&secondSignature=" + sign(common + params);
        sb.append(signature);

        return sb.toString();
    }

    /**
     * Parameterless request to inviteInitUrl, signed over the shared block only.
     */
    public static String initInviteGold(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);

        sUrl += ApiConfig.inviteInitUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;

        return sUrl;
    }

    /**
     * 邀请列表，pageNo 为 -1 时不分页
     */
    public static String getInviteList(Context context, int pageNo, int pageSize) {
        StringBuilder sb = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.authenInitUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // pageNo and pageSize are checked separately here, so either can be sent alone; for
        // example (-1, 20) gives only &pageSize=20.
        if (pageNo != -1) {
            params += "&pageNo=" + pageNo;
        }
        if (pageSize != -1) {
            params += "&pageSize=" + pageSize;
        }
        sb.append(url + params);
        String signature = "&secondSignature=" + sign(common + params);
        sb.append(signature);
        return sb.toString();
    }

    public static String activityList(Context context, String code, String orderBy, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityListApiUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // code and orderBy are optional and encoded, code first.
        if (code != null && !code.equals("")) {
            params += "&code=" + GzipUtil.encode(code);
        }
        if (orderBy != null && !orderBy.equals("")) {
            params += "&orderBy=" + GzipUtil.encode(orderBy);
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String activityDetail(Context context, int id, int num) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityDetailApiUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // id and num are each dropped at -1, so (5, -1) gives only &id=5.
        if (id != -1) {
            params += "&id=" + id;
        }
        if (num != -1) {
            params += "&num=" + num;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String getGoodsDetail(Context context, int id) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityContentUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params;
        // With id -1, params is empty and only the shared block is signed.
        if (id == -1) {
            params = "";
        } else {
            params = "&id=" + id;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String getStageList(Context context, int stageId, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityRecordsUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // stageId is dropped at -1 and otherwise precedes the paging keys.
        if (stageId != -1) {
            params += "&stageId=" + stageId;
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String getListByStatus(Context context, int status, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityMyRecordsUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // status is dropped at -1, so 0 is sent as a real status.
        if (status != -1) {
            params += "&status=" + status;
        }
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String activityResult(Context context, int stageId) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityResultUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params;
        // With stageId -1, params is empty and only the shared block is signed.
        if (stageId == -1) {
            params = "";
        } else {
            params = "&stageId=" + stageId;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String getStageInfo(Context context, int stageId) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityRecordDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params;
        // Same stageId handling as activityResult, sent to activityRecordDetailUrl.
        if (stageId == -1) {
            params = "";
        } else {
            params = "&stageId=" + stageId;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    /**
     * Parameterless request to activityBuyUrl, signed over the shared block only.
     */
    public static String activityBuy(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.activityBuyUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String activityCart(Context context, int id, int buyTimes) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityCartUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // id and buyTimes are each dropped at -1; with both -1 nothing but the shared block is
        // signed.
        if (id != -1) {
            params += "&id=" + id;
        }
        if (buyTimes != -1) {
            params += "&buyTimes=" + buyTimes;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String activityRemoveCart(Context context, int id) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.activityRemoveCartUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params;
        // With id -1, params is empty and only the shared block is signed.
        if (id == -1) {
            params = "";
        } else {
            params = "&id=" + id;
        }
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String submitCart(Context context, String cartString) {
        String common = buildCommonParams(context);
        String url = ApiConfig.activityConfirmUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // cartString is appended verbatim, neither encoded nor checked, so the caller controls its
        // exact text and therefore the signed input.
        String params = "&cartString=" + cartString;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Parameterless request to activityCartListUrl, signed over the shared block only.
     */
    public static String activityCartList(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.activityCartListUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String topicWeather(Context context, String cityCode) {
        String common = buildCommonParams(context);
        String url = ApiConfig.topicWeatherUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // cityCode is appended raw, with no encoding or empty check.
        String params = "&cityCode=" + cityCode;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String topicWeathers(Context context, String cityCode) {
        String common = buildCommonParams(context);
        String url = ApiConfig.topicWeathersUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // Same shape as topicWeather, sent to topicWeathersUrl.
        String params = "&cityCode=" + cityCode;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * Parameterless request to authenInitUrl, signed over the shared block only.
     */
    public static String getInitInfo(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.authenInitUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;
        return sUrl;
    }

    public static String messagePushInit(Context context, int pageNo, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.messagePushInitUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // A pageNo of -1 leaves the pageNo key out; any other value, including 0, is sent.
        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageNo=" + pageNo;
        }

        if (pageNo == -1) {
            params += "";
        } else {
            params += "&pageSize=" + pageSize;
        }
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * Parameterless request to messageClearPushUrl, signed over the shared block only.
     */
    public static String messageClearPush(Context context) {
        String sUrl = "";
        String common = buildCommonParams(context);
        sUrl += ApiConfig.messageClearPushUrl;
        sUrl = resolveCommonPlaceholder(context, sUrl, common);
        String signature = "&secondSignature=" + sign(common);
        sUrl += signature;

        return sUrl;
    }

    public static String mobileInfoDelete(Context context, int tag) {
        String common = buildCommonParams(context);
        String url = ApiConfig.mobileInfoDeleteUrl;
        url = resolveCommonPlaceholder(context, url, common);

        String params = "";
        // The tag argument is sent under the key id, always present.
        params += "&id=" + tag + "";
        url += params;

        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    public static String workCancel(Context context, int tag) {
        String common = buildCommonParams(context);
        String url = ApiConfig.workCancelUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "";
        // Same shape as mobileInfoDelete, but sent to workCancelUrl.
        params += "&id=" + tag + "";
        url += params;

        String signature = "&secondSignature=" + sign(common + params);
        url += signature;

        return url;
    }

    /**
     * @param images 为空时不传
     */
    public static String addEvaluation(Context context, int themeId, int quality, int attitude, int ontime, String content, String images) {
        StringBuilder stringBuilder = new StringBuilder();
        String common = buildCommonParams(context);
        String url = ApiConfig.personScoreAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // The optional images fragment is built first so params can be assembled in one
        // expression; with images empty the fragment is the empty string.
        String imageParams = images != null && !images.equals("") ? "&images=" + GzipUtil.encode(images) : "";
        // themeId and the three rating ints are always sent in decimal; content is encoded and not
        // checked for emptiness.
        String params = "&themeId=" + themeId + "&quality=" + quality + "&attitude=" + attitude + "&ontime=" + ontime
                + "&content=" + GzipUtil.encode(content) + imageParams;
        url += params;
        stringBuilder.append(url);
        String signature = "&secondSignature=" + sign(common + params);
        stringBuilder.append(signature);
        return stringBuilder.toString();
    }

    public static String getEvaluationList(Context context, int id, int pageNo, int pageSize) {
        String common = buildCommonParams(context);
        String url = ApiConfig.personScoreDetailUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // id, pageNo and pageSize are always sent, with no skip values.
        String params = "&id=" + id + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String addFeedback(Context context, String content) {
        String common = buildCommonParams(context);
        String url = ApiConfig.feedbackUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // content (free, possibly multi-line text) is encoded.
        String params = "&content=" + GzipUtil.encode(content);
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    /**
     * pageNo and pageSize are always sent, so -1 is written as -1 here.
     */
    public static String getFeedbackList(Context context, int pageNo, int pageSize) {
        String common = buildCommonParams(context);
        String url = ApiConfig.feedbackListUrl;
        url = resolveCommonPlaceholder(context, url, common);
        String params = "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        url += params;
        String signature = "&secondSignature=" + sign(common + params);
        url += signature;
        return url;
    }

    public static String errorLogSubmit(Context context, long errorTime, String err) {
        String common = buildCommonParams(context);
        String url = ApiConfig.errorLogAddUrl;
        url = resolveCommonPlaceholder(context, url, common);
        // The phone model and the report (a multi-line stack trace) are encoded. version and
        // errorTime are appended as given, with errorTime written as a decimal long.
        String params = "&phoneModel=" + GzipUtil.encode(AppUtils.getPhoneModel()) + "&version=" + AppUtils.getVersionName(context) + "&errorTime=" + errorTime + "&content=" + GzipUtil.encode(err);

        url = url + params;
        // The signature is taken over the shared block and the parameter text only, so the phone
        // model and report are covered in their encoded form.
        String secondSignature = "&secondSignature=" + sign(common + params);
        url = url + secondSignature;
        return url;
    }

    /**
     * 替换路径中的<#common#>为实际参数。
     */
    public static String resolveCommonPlaceholder(Context context, String originUrl, String appendParams) {
        // A null template is returned as null, and a template without #common# comes back
        // unchanged, in which case the shared block is absent from the URL yet still hashed into
        // secondSignature by the callers. replace swaps every occurrence; for example x?#common#
        // with appName=a becomes x?appName=a.
        if (originUrl != null && originUrl.contains("#common#")) {
            originUrl = originUrl.replace("#common#", appendParams);
        }
        return originUrl;
    }

    /**
     * The next buildCommonParams call re-reads app name, channel, version, mac, phone model,
     * system version and imsi.
     */
    public static void resetCommonParams() {
        commonParams = null;
    }

    /**
     * The next getUserId or buildCommonParams call loads the id again from the stored user.
     */
    public static void resetUserId() {
        userId = null;
    }

    /**
     * Shares the userId cache with buildCommonParams, so whichever runs first fills it for the
     * other.
     */
    public static String getUserId() {

        if (userId == null) {

            // A stored id of 0 is cached as the empty string, which makes the shared block read
            // &userId=&token=...; for a non-zero id loadUser is called a second time to fetch the
            // value.
            userId = UserDao.getInstance(App.getInstance()).loadUser().getUserId() == 0 ? "" : String.valueOf(UserDao.getInstance(App.getInstance()).loadUser().getUserId());

        }

        return userId;

    }

    /**
     * The next buildCommonParams call loads the token again from the stored user.
     */
    public static void resetToken() {
        token = null;
    }

    /**
     * Produces appName, softversion, mac, machineid, deviceversion, imsi, IMEI, userId, token,
     * random and signature, in that order. The first six come from the cached prefix, the next
     * three from their own caches, and only random and signature are new on every call.
     */
    private static String buildCommonParams(Context context) {
        StringBuffer result = new StringBuffer();
        //通用参数只取一次
        if (commonParams == null) {
            StringBuffer commonParmsResult = new StringBuffer();
            commonParmsResult.append("appName=");
            // The app name from resources passes through AppUtils.encodeText, while the phone
            // model and system version below use GzipUtil.encode.
            commonParmsResult.append(AppUtils.encodeText(context.getString(R.string.app_client_name)));
            //根据渠道加上后缀渠道缩写
            String value = AppUtils.getMetaData(context, "UMENG_CHANNEL");
            // A null channel or the one default channel value leaves appName unchanged; any other
            // value is added after an underscore, for example a channel value xm gives
            // appName=<encoded name>_xm.
            if (value != null && !value.equals("baogongtou")) {
                commonParmsResult.append("_" + value);
            }
            commonParmsResult.append("&softversion=").append(AppUtils.getVersionName(context))
                    .append("&mac=").append(AppUtils.getMacAddress(context))
                    .append("&machineid=").append(GzipUtil.encode(AppUtils.getPhoneModel()))
                    .append("&deviceversion=").append(GzipUtil.encode(AppUtils.getSystemVersion()))
                    .append("&imsi=").append(AppUtils.getImsi(context));
            commonParams = commonParmsResult.toString();
        }
        // The IMEI key is upper case, unlike the other keys in the shared block.
        result.append(commonParams).append("&IMEI=");
        //IMEI取一次
        if (imei == null) {
            imei = AppUtils.getImei(context);
        }
        result.append(imei).append("&userId=");
        // Same lazy load as getUserId, so a user id of 0 is sent as an empty value.
        if (userId == null) {
            userId = UserDao.getInstance(App.getInstance()).loadUser().getUserId() == 0 ? "" : String.valueOf(UserDao.getInstance(App.getInstance()).loadUser().getUserId());
        }
        result.append(userId).append("&token=");
        // The token is read as a number and compared with 0; 0 is sent as an empty value, anything
        // else in decimal.
        if (token == null) {
            token = UserDao.getInstance(App.getInstance()).loadUser().getToken() == 0 ? "" : String.valueOf(UserDao.getInstance(App.getInstance()).loadUser().getToken());
        }
        result.append(token);
        // random is taken on every call and not cached; the same variable feeds both the random
        // key and the signature, so the two values always match within one URL.
        String random = String.valueOf(AppUtils.getRandom());
        result.append("&random=").append(random);
        // The signature is computed from the cached userId, imei and token together with this
        // call's random, so it changes whenever random does.
        result.append("&signature=").append(signSortedParams(userId, random, imei, token));
        return result.toString();
    }

    /**
     * 四个参数排序后拼接再生成签名
     */
    public static String signSortedParams(String userId, String random, String IMEI, String token) {

        // Sorting makes the hash independent of argument order. For example userId 25, random 7,
        // IMEI 861234 and an empty token sort to "", "25", "7", "861234" and are joined as
        // 257861234 before hashing.
        String[] result = {userId, random, IMEI, token};

        // The sort uses natural String order, character by character, so "25" comes before "7"
        // even though 25 is the larger number.
        Arrays.sort(result);
        StringBuffer s = new StringBuffer();
        for (String r : result) {
            s.append(r);
        }
        return HashUtils.getInstance().hash(s.toString());
    }

    /**
     * Hashes the given text exactly as passed; the builders pass the shared block followed by
     * their parameter text, not a full URL.
     */
    public static String sign(String url) {
        return HashUtils.getInstance().hash(url);
    }
}
