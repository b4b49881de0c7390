/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * Turns stored records into the reply shapes the app's reply handlers read (api/BossApi*,
 * ApiLoader): every key of a shape is sent, numbers where the app reads numbers and text where it
 * reads text, plus the values computed from the rest of the state (images lists, work types,
 * distances, the owner's flags and account, averages).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class View {
    /** Keys the app reads as numbers (getInt/getLong/getDouble); all others are sent as text. */
    static final Set<String> NUM = new HashSet<String>(Arrays.asList((
            "Exists Limit activityId addTimes all allTimes alreadyTimes amount answerNum appealId appealTime "
            + "appealTimes appealer approvalOp approvelNum attitude attitudeAvg authen authenNum backTime backer "
            + "balance buyTime buyTimes callTimes checkStatus code collectTime collectTimes collecter companyId "
            + "complete coreId createTime createUserType creater creator day deposit depositNum destId endTime "
            + "goldNum goldNumNo goldNumTo grade grouping id infomationNum infomationType infostatus invitationId "
            + "isAuthen isCancelDeposit isExtend isLimit isMessage isOnlyMobile isPut isReceive isSai isShowAll "
            + "isVipShop isWarn isWinning lastAnswer lastAnswerTime lastNum limitNum message messageType mobifier "
            + "mobifyTime modifiTime modifier modifyTime needModifyPaypsw noticeTimes noticeType num onType oneNum "
            + "ontime ontimeAvg opType opsType orderAddTimesCount orderLimitCount oriId oriStatus over parentCode "
            + "person personId positionId quality qualityAvg reUserId readStatus readTime readTimes recordCount "
            + "refLimit refTimes referResult referTime referee refreshTime regNum releaseNum replyId replyOp "
            + "replynum scorePersons scorer scroeTime sendTimeTime shopId shopNum sortNum sortTime sortnum sourceId "
            + "stageId stageNum startTime status subReplyId themeId themeType time times token topicId totalNum "
            + "type userId winTimes winningTime withdrawals workAges yu score isEnterPrice total isVip usercount "
            + "syscount result isRead pushTime pushId optype count sex regNum goldNum applyTime").split(" ")));

    static final String AD = "id,adName,adUrl,adImage,positionId,position,sortnum,status";
    static final String PROMO = "id,themeType,name,url,image,sortnum,status,createTime,modifyTime,creater,modifier,"
            + "startTime,endTime,xzqhDms,addrs,category,categoryDms,startDate,endData";
    static final String ACCT = "id,status,needModifyPaypsw,balance,deposit,withdrawals,grade,isCancelDeposit";
    static final String PERSON = "id,workTypes,workTypesName,otherWorks,workXzqhDms,workXzqhMcs,title,personDetail,"
            + "images,contract,tel,conXzqhDm,conAddr,conDetailAddr,status,createTime,modifiTime,creator,modifier,"
            + "appealTimes,callTimes,collectTimes,readTimes,workAges,backReason,lng,lat";
    static final String WORK = "id,workTypes,workTypesName,otherWorks,title,workDetail,images,companyName,companyAddr,"
            + "companyDetailAddr,companyXzqhDm,contract,tel,conXzqhDm,conAddr,conDetailAddr,status,createTime,"
            + "modifiTime,creator,modifier,appealTimes,callTimes,collectTimes,readTimes,lng,lat,isShowAll,backReason";
    static final String MOBI = "id,creator,createTime,themeType,themeId,status,personId,nickName,userMobile,workTypeName";
    static final String SHOP = "id,userId,status,checkStatus,createTime,mobifyTime,backTime,mobifier,keywords,"
            + "description,appealTimes,readTimes,scorePersons,score,backReason,shopName,tag,shopDetail,shopMainImage,"
            + "licenceImage,shopImage,goodsImage,shopTel,$shoper,xzqhDm,shopAddr,shopDetailAddr,lng,lat,shopNameBak,"
            + "tagBak,shopDetailBak,shopMainImageBak,licenceImageBak,shopImageBak,goodsImageBak,shopTelBak,shoperBak,"
            + "xzqhDmBak,shopAddrBak,shopDetailAddrBak,lngBak,latBak,shopMainLink,shopImageLink,goodsLink,tagCode,"
            + "sortTime,collectTimes";
    static final String ORDER = "id,userId,status,createTime,mobifyTime,modifier,appealTimes,callTimes,collectTimes,"
            + "readTimes,shopName,shopDetail,shopImage,shopNum,shopTag,tagCode,shopTel,$shoper,xzqhDm,shopAddr,"
            + "shopDetailAddr,sortTime,backReason,unitWord,lng,lat,isShowAll";
    static final String SSCORE = "id,shopId,status,scorer,scroeTime,score,content,images,appealStatus,appealId,"
            + "failReason,#shoper,shopName";
    static final String PSCORE = "id,themeId,themeType,userId,status,scorer,scroeTime,quality,attitude,ontime,score,"
            + "content,images";
    static final String ACT = "id,creator,status,createTime,mobifyTime,modifier,limitNum,title,photo,subTitle,code,"
            + "totalNum,isLimit";
    static final String STAGE = "id,activityId,status,createTime,stageNum,isPut,isSai,userId,winningTime,winningNum";
    static final String BUYREC = "id,stageId,activityId,status,userId,buyMsTime,winningNum,buyTime,isWinning,times,"
            + "ipBuy,ipAddr,ip,addr,detailAddr,address,expressName,expressNum,sender,sendTimeTime,remark";
    static final String MSG = "id,status,createTime,content,link,isOnlyMobile,noticeType,readStatus,title,photo,"
            + "opsType,oriId,destId";
    static final String AUTHP = "id,createTime,mobifyTime,mobifier,status,name,cardId,posiImage,negaImage,peoImage,"
            + "faceImage,backReason,backTime,backer,mobile";
    static final String AUTHE = "id,createTime,mobifyTime,mobifier,status,name,enterName,licenceImage,backReason,"
            + "backTime,backer,mobile";
    static final String APPEAL = "id,status,appealer,appealTime,themeId,themeType,referResult,appealReason,"
            + "referReason,referTime,referee";

    final Store st;
    final Req r;

    View(Store st, Req r) {
        this.st = st;
        this.r = r;
    }

    /** The fields of a record in shape order; '#' forces a number, '$' text. */
    static Map<String, Object> shape(Rec rec, String fields) {
        Map<String, Object> m = Req.obj();
        for (String f : fields.split(",")) {
            boolean num = f.startsWith("#") || (!f.startsWith("$") && NUM.contains(f));
            if (f.startsWith("#") || f.startsWith("$")) f = f.substring(1);
            m.put(f, num ? number(rec.d(f)) : rec.s(f));
        }
        return m;
    }

    static Object number(double d) {
        return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
    }

    static String time(long t) {
        return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /** A comma list of paths as a list of strings. */
    static List<Object> split(String s) {
        List<Object> l = new ArrayList<Object>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    static String first(String images) {
        List<Object> l = split(images);
        return l.isEmpty() ? "" : l.get(0).toString();
    }

    // ---- users ----

    Rec user(int id) {
        Rec u = st.get("user", id);
        return u == null ? new Rec() : u;
    }

    Rec authPerson(int userId) {
        List<Rec> l = st.by("authp", "userId", userId);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    Rec authEnterprise(int userId) {
        List<Rec> l = st.by("authe", "userId", userId);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    String isPerson(int userId) {
        Rec a = authPerson(userId);
        return a != null && a.i("status") == 3 ? "1" : "0";
    }

    String isEnterPrice(int userId) {
        Rec a = authEnterprise(userId);
        return a != null && a.i("status") == 3 ? "1" : "0";
    }

    /** A pending deposit release request of the user, or null. */
    Rec pendingRelease(int userId) {
        for (Rec w : st.by("withdraw", "userId", userId)) if (w.i("status") == 0) return w;
        return null;
    }

    Map<String, Object> account(int userId) {
        Rec u = user(userId);
        Rec a = new Rec().set("id", u.id()).set("needModifyPaypsw", 0).set("balance", u.d("balance"))
                .set("deposit", u.d("deposit")).set("withdrawals", u.d("withdrawals")).set("grade", 0);
        boolean releasing = pendingRelease(userId) != null;
        a.set("status", u.d("deposit") > 0 ? (releasing ? 2 : 1) : 0).set("isCancelDeposit", releasing ? 1 : 0);
        return shape(a, ACCT);
    }

    Map<String, Object> company(Rec u, boolean full) {
        Map<String, Object> c = Req.obj("companyId", u.id(), "companyName", u.s("companyName"), "companyXzqhDm",
                u.s("companyXzqhDm"), "companyAddr", u.s("companyAddr"), "companyDetailAddr", u.s("companyDetailAddr"),
                "contract", u.s("contract"), "conXzqhDm", u.s("conXzqhDm"), "conAddr", u.s("conAddr"),
                "conDetailAddr", u.s("conDetailAddr"));
        if (full) {
            c.put("sex", u.has("sex") ? u.i("sex") : -1);
            c.put("bornDateStr", u.s("bornDate"));
        }
        return c;
    }

    /** The user as login!login returns it; withToken=false for other people's profiles. */
    Map<String, Object> user(Rec u, boolean self) {
        Map<String, Object> m = Req.obj("id", u.id(), "token", self ? u.l("token") : 0L, "mobile", u.s("mobile"),
                "userName", u.s("userName"), "nickName", u.s("nickName"), "headImage", u.s("headImage"),
                "xzqhDm", u.s("xzqhDm"), "isExtend", u.i("isExtend"));
        if (self) {
            m.put("isReceive", u.has("isReceive") ? u.i("isReceive") : 1);
            m.put("isMessage", u.has("isMessage") ? u.i("isMessage") : 1);
            m.put("isVipShop", 0);
        }
        m.put("isPerson", isPerson(u.id()));
        m.put("isEnterPrice", isEnterPrice(u.id()));
        m.put("companyInfo", company(u, self));
        m.put("account", account(u.id()));
        return m;
    }

    String displayName(int userId) {
        Rec u = user(userId);
        if (u.has("nickName")) return u.s("nickName");
        String m = u.s("mobile");
        return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
    }

    // ---- listings ----

    List<Object> workTypeList(String codes) {
        List<Object> out = new ArrayList<Object>();
        for (Object c : split(codes))
            for (Object o : Store.list(Store.map(st.dict.get("dicitems")).get("WORK_TYPE"))) {
                Map<String, Object> t = Store.map(o);
                if (String.valueOf(t.get("code")).equals(c))
                    out.add(Req.obj("code", t.get("code"), "value", t.get("value"), "parentCode", t.get("parentCode"),
                            "grouping", t.get("grouping")));
            }
        return out;
    }

    /**
     * A region's full name, province first, space-separated as the app's region address is
     * written ("福建省 厦门市 思明区"; EditWorkActivity edits a work from it).
     */
    String regionPath(String code) {
        java.util.Map<String, List<Object>> byCode = new java.util.HashMap<String, List<Object>>();
        for (Object o : Store.list(st.dict.get("regions"))) byCode.put(String.valueOf(Store.list(o).get(0)), Store.list(o));
        String path = "";
        for (List<Object> r = byCode.get(code); r != null; r = byCode.get(String.valueOf(r.get(2))))
            path = r.get(1) + (path.isEmpty() ? "" : " " + path);
        return path;
    }

    String disKm(Rec rec, String lngKey, String latKey) {
        double k = Store.km(r.d("lng", -1), r.d("lat", -1), rec.d(lngKey), rec.d(latKey));
        return k < 0 ? "" : String.format("%.1f", k);
    }

    /** The owner's flags and account, the same on every listing kind. */
    void owner(Map<String, Object> m, int userId) {
        m.put("headImage", user(userId).s("headImage"));
        m.put("isPerson", isPerson(userId));
        m.put("isEnterPrice", isEnterPrice(userId));
        m.put("account", account(userId));
    }

    Map<String, Object> person(Rec p) {
        Map<String, Object> m = shape(p, PERSON);
        m.put("disKm", disKm(p, "lng", "lat"));
        m.put("listImage", split(p.s("images")));
        m.put("workTypeList", workTypeList(p.s("workTypes")));
        List<Object> xz = new ArrayList<Object>();
        List<Object> dms = split(p.s("workXzqhDms")), mcs = split(p.s("workXzqhMcs"));
        for (int i = 0; i < dms.size(); i++)
            xz.add(Req.obj("xzqhDm", dms.get(i), "xzqhMc", i < mcs.size() ? mcs.get(i) : st.regionName(dms.get(i).toString())));
        m.put("xzqhList", xz);
        m.put("firstImage", first(p.s("images")));
        owner(m, p.i("creator"));
        double[] avg = new double[3];
        List<Rec> scores = st.by("pscore", "personId", p.id());
        for (Rec s : scores) {
            avg[0] += s.d("quality");
            avg[1] += s.d("attitude");
            avg[2] += s.d("ontime");
        }
        int n = Math.max(1, scores.size());
        m.put("qualityAvg", Math.round(avg[0] * 10 / n) / 10.0);
        m.put("attitudeAvg", Math.round(avg[1] * 10 / n) / 10.0);
        m.put("ontimeAvg", Math.round(avg[2] * 10 / n) / 10.0);
        return m;
    }

    Map<String, Object> work(Rec w) {
        Map<String, Object> m = shape(w, WORK);
        m.put("xzqhMc", regionPath(w.has("companyXzqhDm") ? w.s("companyXzqhDm") : w.s("conXzqhDm")));
        m.put("disKm", disKm(w, "lng", "lat"));
        m.put("listImage", split(w.s("images")));
        m.put("workTypeList", workTypeList(w.s("workTypes")));
        m.put("firstImage", first(w.s("images")));
        owner(m, w.i("creator"));
        List<Object> mobis = new ArrayList<Object>();
        for (Rec mo : st.by("mobi", "themeId", w.id())) mobis.add(mobi(mo));
        m.put("mobileInfos", mobis);
        List<Rec> ps = st.by("pscore", "themeId", w.id());
        if (!ps.isEmpty()) m.put("personScore", pscore(ps.get(ps.size() - 1)));
        return m;
    }

    Map<String, Object> mobi(Rec mo) {
        Map<String, Object> m = shape(mo, MOBI);
        m.put("createTimeStr", time(mo.l("createTime")));
        return m;
    }

    Map<String, Object> shop(Rec s) {
        Map<String, Object> m = shape(s, SHOP);
        m.put("disKm", disKm(s, "lng", "lat"));
        Rec u = user(s.i("userId"));
        m.put("userName", displayName(s.i("userId")));
        m.put("userMobile", u.s("mobile"));
        m.put("isCollect", r.user != null && collected(r.user.id(), 3, s.id()) ? "1" : "0");
        m.put("imageList", split(s.s("shopImage")));
        m.put("imageListBak", split(s.s("shopImageBak")));
        m.put("goodsImageList", split(s.s("goodsImage")));
        m.put("firstImage", s.has("shopMainImage") ? s.s("shopMainImage") : first(s.s("shopImage")));
        List<Object> scores = new ArrayList<Object>();
        List<Rec> all = st.by("sscore", "shopId", s.id());
        for (Rec sc : all) if (sc.i("status") == 1) scores.add(sc.s("score"));
        m.put("scoreList", scores);
        // scoreNum is the rating the app shows in stars (the average kept by ShopModule.rescore).
        m.put("scoreNum", scores.isEmpty() ? "" : String.valueOf(s.d("score")));
        m.put("isPerson", isPerson(s.i("userId")));
        m.put("isEnterPrice", isEnterPrice(s.i("userId")));
        m.put("account", account(s.i("userId")));
        m.put("isVipShop", 0);
        return m;
    }

    static final String[] ORDER_STATUS = {"审核未通过", "已发布", "洽谈中", "已成交", "已结束"};

    Map<String, Object> order(Rec o) {
        Map<String, Object> m = shape(o, ORDER);
        m.put("createTimeStr", time(o.l("createTime")));
        m.put("firstImage", first(o.s("shopImage")));
        int stt = o.i("status");
        m.put("statusStr", stt >= 0 && stt < ORDER_STATUS.length ? ORDER_STATUS[stt] : "");
        m.put("disKm", disKm(o, "lng", "lat"));
        owner(m, o.i("userId"));
        return m;
    }

    Map<String, Object> sscore(Rec s) {
        Map<String, Object> m = shape(s, SSCORE);
        Rec shop = st.get("shop", s.i("shopId"));
        int owner = shop == null ? 0 : shop.i("userId");
        m.put("shoper", owner);
        m.put("shopName", shop == null ? "" : shop.s("shopName"));
        m.put("scorerStr", displayName(s.i("scorer")));
        m.put("shoperStr", displayName(owner));
        m.put("scorerMobile", user(s.i("scorer")).s("mobile"));
        m.put("shoperMobile", user(owner).s("mobile"));
        m.put("imageList", split(s.s("images")));
        return m;
    }

    Map<String, Object> pscore(Rec s) {
        Map<String, Object> m = shape(s, PSCORE);
        m.put("scoreStr", String.format("%.1f", s.d("score")));
        m.put("userNames", displayName(s.i("scorer")));
        Rec p = st.get("person", s.i("personId"));
        m.put("workTypeNames", p == null ? "" : p.s("workTypesName"));
        m.put("imageList", split(s.s("images")));
        return m;
    }

    boolean collected(int userId, int themeType, int themeId) {
        return collect(userId, themeType, themeId) != null;
    }

    Rec collect(final int userId, final int themeType, final int themeId) {
        return st.first("collect", c -> c.i("collecter") == userId && c.i("themeType") == themeType && c.i("themeId") == themeId);
    }

    // ---- ads and promotions (site content from the data file) ----

    List<Object> ads(String positionId) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : Store.list(st.dict.get("ads"))) {
            Rec a = new Rec();
            a.putAll(Store.map(o));
            if (positionId == null || positionId.equals(a.s("positionId"))) out.add(shape(a, AD));
        }
        return out;
    }

    List<Object> promotions(int themeType, String region) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : Store.list(st.dict.get("promotions"))) {
            Rec a = new Rec();
            a.putAll(Store.map(o));
            if (a.i("themeType") == themeType && Store.inRegion(region, a.s("xzqhDms").isEmpty() ? region : a.s("xzqhDms")))
                out.add(shape(a, PROMO));
        }
        return out;
    }

    static <T> List<Object> maps(List<T> l, Fn<T> f) {
        List<Object> out = new ArrayList<Object>();
        for (T t : l) out.add(f.map(t));
        return out;
    }

    interface Fn<T> {
        Object map(T t);
    }
}
