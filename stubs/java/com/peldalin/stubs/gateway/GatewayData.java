/*
 * Stand-in for the hospital gateway (GWI), for tests and the start command: the in-memory state (loaded from
 * stubs/gateway/seed.json) and the work each function code does on it. JSON keys are the field names of the app's
 * beans (module.net.response, db.gen, gResponse); the request bodies are the app's module.net.request classes.
 */
package com.peldalin.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

final class GatewayData {

    static final String SEED_FILE = "stubs/gateway/seed.json";
    /** A lock (1213) holds its slot this long. */
    static final long LOCK_MILLIS = 10 * 60 * 1000L;

    /** Status != 1 reply: the message is shown to the user. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private JsonObject db;
    private final Random random = new Random();

    // ------------------------------------------------------------------ seed

    synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
            JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
            db = (JsonObject) expandDates(seed);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + SEED_FILE, e);
        }
        db.addProperty("Seq", 100);
        db.add("Locks", new JsonArray());
        db.add("SmsCodes", new JsonObject());
        for (JsonObject u : each(t("Users"))) {
            u.addProperty("UserPwd", GatewayCrypto.md5(u.remove("Password").getAsString()));
            u.addProperty("RecordDate", wireDate(u.get("RecordDate").getAsString()));
        }
        for (JsonObject m : each(t("Members"))) {
            m.addProperty("BirthDay", wireDate(m.get("BirthDay").getAsString()));
        }
        for (JsonObject b : each(t("CardBindings"))) {
            b.addProperty("BindDate", wireDate(b.get("BindDate").getAsString()));
            b.addProperty("HospitalCode", str(db, "HospCode"));
            b.addProperty("HospitalName", str(db, "HospitalName"));
        }
        for (JsonObject h : each(t("HealthEdu"))) {
            h.addProperty("RecordDate", wireDate(h.get("RecordDate").getAsString()));
        }
        for (JsonObject p : each(t("Patients"))) {
            p.addProperty("Age", age(str(p, "BirthDay")));
        }
        JsonArray sources = new JsonArray();
        for (JsonObject d : each(t("Doctors"))) {
            JsonObject dept = first(t("Departments"), "DeptID", str(d, "DeptID"));
            for (JsonObject s : each(d.getAsJsonArray("Schedule"))) {
                for (JsonElement day : s.getAsJsonArray("Days")) {
                    sources.add(source(d, dept, s, day.getAsInt()));
                }
            }
        }
        db.add("Sources", sources);
        for (JsonObject r : each(t("Registrations"))) {
            JsonObject s = sourceOf(r);
            r.addProperty("RegDate", day(r.get("Day").getAsInt()));
            copy(s, r, "RegSourceID", "RegSourceName", "DeptID", "DeptName", "DoctName", "RankName", "TotalRegFee",
                    "TreatLocation");
        }
        for (JsonObject a : each(t("Appointments"))) {
            JsonObject s = sourceOf(a);
            a.addProperty("TranSerNo", "LS" + a.get("OrderNo").getAsString().substring(2));
            copy(s, a, "OrderDate", "RegSourceID", "RegSourceName", "DeptID", "DeptName", "DoctName", "RankName",
                    "StartTime", "EndTime", "TotalRegFee", "TreatLocation");
        }
        for (JsonObject f : each(t("InpatientFees"))) {
            f.addProperty("Date", day(f.get("Day").getAsInt()));
        }
    }

    synchronized JsonObject snapshot() {
        return db.deepCopy();
    }

    private JsonObject source(JsonObject d, JsonObject dept, JsonObject s, int offset) {
        JsonObject src = new JsonObject();
        String date = day(offset);
        src.addProperty("HospCode", str(db, "HospCode"));
        copy(d, src, "DeptID", "DoctID", "DoctName", "Specify", "TypeID", "RankID", "RankName", "RegFee", "TotalRegFee",
                "DiscountFee", "MetaFee");
        src.addProperty("DeptName", str(dept, "DeptName"));
        src.addProperty("TreatLocation", str(dept, "Location"));
        src.addProperty("RegSourceID", str(d, "DoctID") + "-" + date.replace("-", "") + "-" + str(s, "TimeRegion"));
        src.addProperty("RegSourceName", str(d, "DoctName") + "（" + str(d, "RankName") + "）");
        src.addProperty("Date", date);
        src.addProperty("OrderDate", date);
        copy(s, src, "TimeRegion", "StartTime", "EndTime");
        int count = s.get("Count").getAsInt();
        int taken = s.get("Taken").getAsInt();
        src.addProperty("Count", count);
        src.addProperty("Taken", taken);
        src.addProperty("HaveCount", count - taken);
        src.addProperty("Called", offset == 0 ? s.get("Called").getAsInt() : 0);
        src.addProperty("Day", offset);
        return src;
    }

    private JsonObject sourceOf(JsonObject rec) {
        String date = day(rec.get("Day").getAsInt());
        String id = str(rec, "DoctID") + "-" + date.replace("-", "") + "-" + str(rec, "TimeRegion");
        JsonObject s = first(t("Sources"), "RegSourceID", id);
        if (s != null) {
            return s;
        }
        // a record on a day without a schedule (e.g. in the past): build the source data from the doctor
        JsonObject d = first(t("Doctors"), "DoctID", str(rec, "DoctID"));
        JsonObject sched = new JsonObject();
        sched.addProperty("TimeRegion", str(rec, "TimeRegion"));
        sched.addProperty("StartTime", "1".equals(str(rec, "TimeRegion")) ? "08:00" : "14:00");
        sched.addProperty("EndTime", "1".equals(str(rec, "TimeRegion")) ? "12:00" : "17:30");
        sched.addProperty("Count", 0);
        sched.addProperty("Taken", 0);
        sched.addProperty("Called", 0);
        return source(d, first(t("Departments"), "DeptID", str(d, "DeptID")), sched, rec.get("Day").getAsInt());
    }

    /** "@D+n [time]" strings become today+n as "yyyy-MM-dd[ time]". */
    private static JsonElement expandDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), expandDates(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(expandDates(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@D")) {
            String s = e.getAsString();
            int sp = s.indexOf(' ');
            int offset = Integer.parseInt(s.substring(2, sp < 0 ? s.length() : sp).replace("+", ""));
            return new JsonPrimitive(day(offset) + (sp < 0 ? "" : s.substring(sp)));
        }
        return e;
    }

    // ------------------------------------------------------------------ dates and money

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** "yyyy-MM-dd[ HH:mm:ss]" → "/Date(ms+0800)/" (the app's DotNetDateAdapter form). */
    static String wireDate(String text) {
        try {
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return "/Date(" + new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime() + "+0800)/";
        } catch (Exception e) {
            return text;
        }
    }

    private static int age(String birthDay) {
        if (birthDay == null || birthDay.length() < 10) {
            return 0;
        }
        String today = day(0);
        int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birthDay.substring(0, 4));
        return today.substring(5).compareTo(birthDay.substring(5, 10)) < 0 ? years - 1 : years;
    }

    static BigDecimal money(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    static String cash(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A date range test on the first 10 chars ("yyyy-MM-dd"); null bounds are open. */
    static boolean inRange(String date, String start, String end) {
        if (date == null || date.length() < 10) {
            return start == null && end == null;
        }
        String d = date.substring(0, 10);
        return (start == null || start.length() < 10 || d.compareTo(start.substring(0, 10)) >= 0)
                && (end == null || end.length() < 10 || d.compareTo(end.substring(0, 10)) <= 0);
    }

    private long nextSeq() {
        long seq = db.get("Seq").getAsLong() + 1;
        db.addProperty("Seq", seq);
        return seq;
    }

    private String serial(String prefix) {
        return prefix + String.format("%07d", nextSeq());
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ JSON helpers

    JsonArray t(String table) {
        return db.getAsJsonArray(table);
    }

    static List<JsonObject> each(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (a != null) {
            for (JsonElement e : a) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    /** Case-insensitive member lookup (Request&lt;T&gt; sends lower-case "header"/"body"). */
    static JsonElement get(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (en.getKey().equalsIgnoreCase(key)) {
                    e = en.getValue();
                    break;
                }
            }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject first(JsonArray a, String key, String value) {
        for (JsonObject o : each(a)) {
            if (value != null && value.equalsIgnoreCase(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e != null && !e.isJsonNull()) {
                to.add(k, e.deepCopy());
            }
        }
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        copy(from, o, keys);
        return o;
    }

    static JsonObject list(JsonArray items) {
        JsonObject item = new JsonObject();
        item.add("Item", items);
        JsonObject body = new JsonObject();
        body.add("Items", item);
        return body;
    }

    static JsonObject note(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Note", text);
        return o;
    }

    // ------------------------------------------------------------------ look-ups shared by the calls

    /** The card / patient of a HIS body {CardNo, PatientID}; unknown → Status 2. */
    JsonObject patient(JsonObject b) {
        String card = str(b, "CardNo");
        String pid = str(b, "PatientID");
        JsonObject p = empty(card) ? null : first(t("Patients"), "CardNo", card.replace(" ", ""));
        if (p == null && !empty(pid)) {
            p = first(t("Patients"), "PatientID", pid);
        }
        if (p == null || (!empty(pid) && !pid.equalsIgnoreCase(str(p, "PatientID")))) {
            throw new Fail(2, "无效的诊疗卡，未查询到病人信息");
        }
        if (!"1".equals(str(p, "Status"))) {
            throw new Fail(3, "该诊疗卡已注销");
        }
        return p;
    }

    /** User validation of platform bodies: UserInfo{UserId, UserPwd (MD5)}. */
    JsonObject user(JsonObject b) {
        JsonObject u = obj(b, "UserInfo");
        JsonObject user = u == null ? null : first(t("Users"), "UserId", str(u, "UserId"));
        if (user == null || !str(user, "UserPwd").equalsIgnoreCase(String.valueOf(str(u, "UserPwd")))) {
            throw new Fail(9, "用户验证失败，请重新登录");
        }
        return user;
    }

    /** A member of the validated user, from Phr_BaseInfo.EhrID (or the card record's EhrId). */
    JsonObject member(JsonObject user, JsonObject b) {
        String ehr = str(obj(b, "Phr_BaseInfo"), "EhrID");
        if (empty(ehr)) {
            ehr = str(obj(b, "Phr_CardBindRec"), "EhrId");
        }
        JsonObject m = first(t("Members"), "EhrID", ehr);
        if (m == null || !str(m, "UserId").equals(str(user, "UserId"))) {
            throw new Fail(2, "家庭成员不存在");
        }
        return m;
    }

    JsonArray membersOf(JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject m : each(t("Members"))) {
            if (str(m, "UserId").equals(str(user, "UserId"))) {
                a.add(m.deepCopy());
            }
        }
        return a;
    }

    JsonArray cardsOf(String ehrId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : each(t("CardBindings"))) {
            if (ehrId.equalsIgnoreCase(str(c, "EhrId"))) {
                a.add(c.deepCopy());
            }
        }
        return a;
    }

    /** A registration source by id; an unused, unexpired lock serial (1213) stands for its source. */
    JsonObject slot(String regSourceId, boolean[] locked) {
        releaseExpiredLocks();
        JsonObject lock = first(t("Locks"), "TranSerNo", regSourceId);
        if (lock != null) {
            locked[0] = true;
            return first(t("Sources"), "RegSourceID", str(lock, "RegSourceID"));
        }
        JsonObject s = first(t("Sources"), "RegSourceID", regSourceId);
        if (s == null) {
            throw new Fail(2, "号源不存在或锁号已过期，请重新选择");
        }
        return s;
    }

    void releaseExpiredLocks() {
        JsonArray keep = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject l : each(t("Locks"))) {
            if (l.get("Expire").getAsLong() < now) {
                JsonObject s = first(t("Sources"), "RegSourceID", str(l, "RegSourceID"));
                s.addProperty("HaveCount", s.get("HaveCount").getAsInt() + 1);
            } else {
                keep.add(l);
            }
        }
        db.add("Locks", keep);
    }

    void useLock(String tranSerNo) {
        JsonArray keep = new JsonArray();
        for (JsonObject l : each(t("Locks"))) {
            if (!tranSerNo.equals(str(l, "TranSerNo"))) {
                keep.add(l);
            }
        }
        db.add("Locks", keep);
    }

    static void checkBalance(JsonObject patient, BigDecimal fee) {
        BigDecimal balance = money(patient, "Money");
        if (balance.compareTo(fee) < 0) {
            throw new Fail(4, "诊疗卡余额不足，当前余额" + cash(balance) + "元，请先充值");
        }
    }

    static void charge(JsonObject patient, BigDecimal fee) {
        checkBalance(patient, fee);
        patient.addProperty("Money", cash(money(patient, "Money").subtract(fee)));
    }

    /** A consumption record (1910) with its detail lines (1911). */
    JsonObject feeRecord(JsonObject patient, int busiType, String itemName, String execDept, BigDecimal fee,
                         JsonArray lines) {
        JsonObject f = new JsonObject();
        f.addProperty("ItemID", serial("FY"));
        f.addProperty("PatientID", str(patient, "PatientID"));
        f.addProperty("CardNo", str(patient, "CardNo"));
        f.addProperty("ItemName", itemName);
        f.addProperty("BusiType", busiType);
        f.addProperty("ExecDeptName", execDept);
        f.addProperty("ItemFee", fee.setScale(2, RoundingMode.HALF_UP));
        f.addProperty("Time", now());
        f.addProperty("SerNo", serial("LS"));
        f.add("Lines", lines);
        t("FeeRecords").add(f);
        return f;
    }

    static JsonObject line(String name, String unit, BigDecimal price, String quantity, BigDecimal total,
                           String location) {
        JsonObject l = new JsonObject();
        l.addProperty("ItemName", name);
        l.addProperty("ItemUnit", unit);
        l.addProperty("ItemPrice", cash(price));
        l.addProperty("ItemQuantity", quantity);
        l.addProperty("TotalFee", total.setScale(2, RoundingMode.HALF_UP));
        l.addProperty("ItemLocation", location);
        return l;
    }

    // ================================================================== platform calls (5xxx)

    /** 5110 login: UserInfo{MobilePhone, UserPwd (MD5)} → G5110 {UserInfo, BaseInfo}. */
    JsonObject login(JsonObject b) {
        JsonObject u = obj(b, "UserInfo");
        String phone = str(u, "MobilePhone");
        if (empty(phone)) {
            phone = str(u, "UserCode");
        }
        JsonObject user = first(t("Users"), "MobilePhone", phone);
        if (user == null) {
            throw new Fail(2, "该手机号尚未注册");
        }
        if (!str(user, "UserPwd").equalsIgnoreCase(String.valueOf(str(u, "UserPwd")))) {
            throw new Fail(3, "密码错误");
        }
        return userReply(user);
    }

    JsonObject userReply(JsonObject user) {
        JsonObject r = new JsonObject();
        r.add("UserInfo", user.deepCopy());
        r.add("BaseInfo", first(t("Members"), "EhrID", str(user, "EhrId")).deepCopy());
        return r;
    }

    /** The SMS code of PhoneAuth.PhoneNumber must match the last one sent, when the body carries one. */
    void checkCode(JsonObject b, String phone) {
        String code = str(obj(b, "PhoneAuth"), "AuthCode");
        if (code == null) {
            return;
        }
        JsonObject sent = obj(db.getAsJsonObject("SmsCodes"), phone);
        if (sent == null || !code.equals(str(sent, "AuthCode"))) {
            throw new Fail(5, "验证码错误");
        }
    }

    static String phoneOf(JsonObject b) {
        String phone = str(obj(b, "UserInfo"), "MobilePhone");
        return empty(phone) ? str(obj(b, "PhoneAuth"), "PhoneNumber") : phone;
    }

    /** 5111 register: UserInfo{MobilePhone, UserPwd (MD5), UserName?}, Phr_BaseInfo{Name, Sex, IDCard, BirthDay}?, PhoneAuth{AuthCode}?. */
    JsonObject registerAccount(JsonObject b) {
        JsonObject u = obj(b, "UserInfo");
        String phone = phoneOf(b);
        if (empty(phone) || !phone.matches("1\\d{10}")) {
            throw new Fail(2, "手机号码格式不正确");
        }
        if (first(t("Users"), "MobilePhone", phone) != null) {
            throw new Fail(3, "该手机号已注册");
        }
        if (empty(str(u, "UserPwd"))) {
            throw new Fail(2, "密码不能为空");
        }
        checkCode(b, phone);
        JsonObject info = obj(b, "Phr_BaseInfo");
        String name = !empty(str(info, "Name")) ? str(info, "Name") : str(u, "UserName");
        long userId = nextSeq() + 1000;
        JsonObject user = new JsonObject();
        user.addProperty("UserId", userId);
        user.addProperty("UserCode", phone);
        user.addProperty("UserName", name == null ? "" : name);
        user.addProperty("NickName", name == null ? "" : name);
        user.addProperty("UserPwd", str(u, "UserPwd").toLowerCase(Locale.ROOT));
        user.addProperty("MobilePhone", phone);
        user.addProperty("RoleCode", "1");
        user.addProperty("RegDate", day(0));
        user.addProperty("UserStatus", "1");
        user.addProperty("RecordMan", "app");
        user.addProperty("RecordDate", wireDate(now()));
        JsonObject m = info == null ? new JsonObject() : info.deepCopy();
        m.addProperty("Name", name == null ? "" : name);
        m.addProperty("SelfPhone", phone);
        m.addProperty("RelationName", "本人");
        JsonObject main = newMember(user, m);
        user.addProperty("EhrId", str(main, "EhrID"));
        t("Users").add(user);
        return userReply(user);
    }

    /** 5112 reset password: UserInfo{MobilePhone, UserPwd = new MD5}, PhoneAuth{AuthCode}?. */
    JsonObject resetPassword(JsonObject b) {
        String phone = phoneOf(b);
        JsonObject user = first(t("Users"), "MobilePhone", phone);
        if (user == null) {
            throw new Fail(2, "该手机号尚未注册");
        }
        String pwd = str(obj(b, "UserInfo"), "UserPwd");
        if (empty(pwd)) {
            throw new Fail(2, "密码不能为空");
        }
        checkCode(b, phone);
        user.addProperty("UserPwd", pwd.toLowerCase(Locale.ROOT));
        return userReply(user);
    }

    /** 5119 change password: U (old UserPwd) + NewPwd (MD5; top level of Body or in UserInfo). */
    JsonObject modifyPassword(JsonObject b) {
        JsonObject user;
        try {
            user = user(b);
        } catch (Fail f) {
            throw new Fail(3, "原密码错误");
        }
        String pwd = str(b, "NewPwd");
        if (empty(pwd)) {
            pwd = str(obj(b, "UserInfo"), "NewPwd");
        }
        if (empty(pwd)) {
            throw new Fail(2, "新密码不能为空");
        }
        user.addProperty("UserPwd", pwd.toLowerCase(Locale.ROOT));
        return userReply(user);
    }

    /** 5115 SMS code: PhoneAuth{PhoneNumber} → G5115 {PhoneAuth}. The code is made here, remembered, and returned. */
    JsonObject smsCode(JsonObject b) {
        String phone = phoneOf(b);
        if (empty(phone) || !phone.matches("1\\d{10}")) {
            throw new Fail(2, "手机号码格式不正确");
        }
        JsonObject codes = db.getAsJsonObject("SmsCodes");
        JsonObject old = obj(codes, phone);
        JsonObject auth = new JsonObject();
        auth.addProperty("RecNo", old == null ? nextSeq() : old.get("RecNo").getAsLong());
        auth.addProperty("PhoneNumber", phone);
        auth.addProperty("AuthCode", digits(6));
        auth.addProperty("BuildTime", now());
        auth.addProperty("SendTimes", old == null ? 1 : old.get("SendTimes").getAsInt() + 1);
        codes.add(phone, auth);
        JsonObject r = new JsonObject();
        r.add("PhoneAuth", auth.deepCopy());
        return r;
    }

    /** 5117 is the phone registered: PhoneAuth{PhoneNumber} or UserInfo{MobilePhone} → G5117 {MobilePhoneExist}. */
    JsonObject phoneExists(JsonObject b) {
        JsonObject r = new JsonObject();
        r.addProperty("MobilePhoneExist", first(t("Users"), "MobilePhone", phoneOf(b)) == null ? 0 : 1);
        return r;
    }

    /** 5113 family members: U → list T_Phr_BaseInfo. */
    JsonObject families(JsonObject b) {
        return list(membersOf(user(b)));
    }

    /** The checks of a member's data (the client checks the same). */
    static void checkMember(JsonObject m) {
        if (empty(str(m, "Name"))) {
            throw new Fail(2, "姓名不能为空");
        }
        String id = str(m, "IDCard");
        if (!empty(id) && !validIdCard(id)) {
            throw new Fail(2, "身份证号码无效");
        }
    }

    /** An 18-digit ID card with its check code, or a 15-digit one; either with a real birth date not after today. */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            if (format.parse(birthDigits(id)).after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** yyyyMMdd of an ID card; a 15-digit one leaves out the century 19. */
    private static String birthDigits(String id) {
        return id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
    }

    private JsonObject newMember(JsonObject user, JsonObject m) {
        String ehr = serial("EHR");
        m.addProperty("EhrID", ehr);
        m.addProperty("EhrCode", ehr);
        m.addProperty("UserId", user.get("UserId").getAsLong());
        normalizeMember(m);
        t("Members").add(m);
        return m;
    }

    /** Sex and SelfPhone are never null (the client unboxes / compares them); Sex follows a valid ID card. */
    private static void normalizeMember(JsonObject m) {
        String id = str(m, "IDCard");
        if (!empty(id) && validIdCard(id)) {
            m.addProperty("Sex", (id.charAt(id.length() == 15 ? 14 : 16) - '0') % 2 == 1 ? 1 : 2);
            if (get(m, "BirthDay") == null) {
                String birth = birthDigits(id);
                m.addProperty("BirthDay", wireDate(birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-"
                        + birth.substring(6)));
            }
        }
        if (get(m, "Sex") == null) {
            m.addProperty("Sex", 1);
        }
        if (get(m, "SelfPhone") == null) {
            m.addProperty("SelfPhone", "");
        }
    }

    /** 5118 add a member: U, Phr_BaseInfo (new member) → list T_Phr_BaseInfo. */
    JsonObject addFamily(JsonObject b) {
        JsonObject user = user(b);
        JsonObject m = obj(b, "Phr_BaseInfo");
        if (m == null) {
            throw new Fail(2, "缺少成员信息");
        }
        m = m.deepCopy();
        checkMember(m);
        for (JsonObject o : each(membersOf(user))) {
            if (!empty(str(m, "IDCard")) && str(m, "IDCard").equalsIgnoreCase(str(o, "IDCard"))) {
                throw new Fail(3, "该身份证号码的成员已存在");
            }
        }
        newMember(user, m);
        return list(membersOf(user));
    }

    /** 5114 modify a member: U, Phr_BaseInfo = the whole member → list T_Phr_BaseInfo. */
    JsonObject modifyFamily(JsonObject b) {
        JsonObject user = user(b);
        JsonObject m = member(user, b);
        JsonObject in = obj(b, "Phr_BaseInfo");
        checkMember(in);
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("EhrID") && !e.getKey().equalsIgnoreCase("UserId")) {
                m.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        normalizeMember(m);
        if (str(m, "EhrID").equalsIgnoreCase(str(user, "EhrId"))) {
            user.addProperty("UserName", str(m, "Name"));
        }
        for (JsonObject c : each(t("CardBindings"))) {
            if (str(m, "EhrID").equalsIgnoreCase(str(c, "EhrId"))) {
                c.addProperty("BindMan", str(m, "Name"));
            }
        }
        return list(membersOf(user));
    }

    /** 5116 delete a member (not the main one) and its card bindings → list T_Phr_BaseInfo. */
    JsonObject deleteFamily(JsonObject b) {
        JsonObject user = user(b);
        JsonObject m = member(user, b);
        if (str(m, "EhrID").equalsIgnoreCase(str(user, "EhrId"))) {
            throw new Fail(3, "不能删除本人");
        }
        remove(t("Members"), m);
        for (JsonObject c : each(cardsOf(str(m, "EhrID")))) {
            remove(t("CardBindings"), first(t("CardBindings"), "RecNo", str(c, "RecNo")));
        }
        return list(membersOf(user));
    }

    static void remove(JsonArray a, JsonObject o) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    /** 5310 bound cards of a member: U, Phr_BaseInfo{EhrID} → list ExT_Phr_CardBindRec. */
    JsonObject boundCards(JsonObject b) {
        JsonObject m = member(user(b), b);
        return list(cardsOf(str(m, "EhrID")));
    }

    /** 5311 bind: U, Phr_BaseInfo{EhrID}, Phr_CardBindRec{CardNo, CardType} → list (the member's cards after). */
    JsonObject bindCard(JsonObject b) {
        JsonObject user = user(b);
        JsonObject m = member(user, b);
        JsonObject rec = obj(b, "Phr_CardBindRec");
        String cardNo = str(rec, "CardNo") == null ? "" : str(rec, "CardNo").replace(" ", "");
        JsonObject p = first(t("Patients"), "CardNo", cardNo);
        if (p == null) {
            throw new Fail(2, "无效的诊疗卡，请检查卡号");
        }
        if (cardsOf(str(m, "EhrID")).size() > 0) {
            throw new Fail(3, "该成员已绑定诊疗卡，请先解除绑定");
        }
        for (JsonObject o : each(membersOf(user))) {
            if (first(cardsOf(str(o, "EhrID")), "CardNo", cardNo) != null) {
                throw new Fail(3, "该诊疗卡已被家庭成员" + str(o, "Name") + "绑定");
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("RecNo", nextSeq());
        c.addProperty("EhrId", str(m, "EhrID"));
        c.addProperty("CardNo", cardNo);
        c.addProperty("CardType", 1);
        c.addProperty("CardStatus", 1);
        c.addProperty("BindMan", str(m, "Name"));
        c.addProperty("BindDate", wireDate(now()));
        c.addProperty("HospitalCode", str(db, "HospCode"));
        c.addProperty("HospitalName", str(db, "HospitalName"));
        c.addProperty("PatientID", str(p, "PatientID"));
        t("CardBindings").add(c);
        return list(cardsOf(str(m, "EhrID")));
    }

    /** 5312 unbind: U, Phr_BaseInfo{EhrID}, Phr_CardBindRec{RecNo or CardNo} → list (after). */
    JsonObject unbindCard(JsonObject b) {
        JsonObject m = member(user(b), b);
        JsonObject rec = obj(b, "Phr_CardBindRec");
        JsonObject found = null;
        for (JsonObject c : each(t("CardBindings"))) {
            boolean same = (str(rec, "RecNo") != null && str(rec, "RecNo").equals(str(c, "RecNo")))
                    || (str(rec, "CardNo") != null && str(rec, "CardNo").replace(" ", "").equals(str(c, "CardNo")));
            if (same && str(m, "EhrID").equalsIgnoreCase(str(c, "EhrId"))) {
                found = c;
            }
        }
        if (found == null) {
            throw new Fail(2, "该成员没有绑定此诊疗卡");
        }
        remove(t("CardBindings"), found);
        return list(cardsOf(str(m, "EhrID")));
    }

    // ================================================================== hospital reference data

    /** 1011 card / patient: card → G1011; unknown card → Status 2. */
    JsonObject patientInfo(JsonObject b) {
        JsonObject p = patient(b);
        return pick(p, "PatientID", "PatientName", "CardNo", "CardType", "Sex", "Age", "BirthDay", "IDCardNo",
                "PhoneNo", "Money");
    }

    /** 1013 hospital info → list G1013.HospitalInfo. */
    JsonObject hospitalInfo(JsonObject b) {
        return list(t("HospitalInfo").deepCopy());
    }

    /** 1014 parameters: ParameterCode (null = all) → list {ParameterCode, ParameterValue}. */
    JsonObject params(JsonObject b) {
        String code = str(b, "ParameterCode");
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("HospitalParams").entrySet()) {
            if (empty(code) || code.equalsIgnoreCase(e.getKey())) {
                JsonObject p = new JsonObject();
                p.addProperty("ParameterCode", e.getKey());
                p.addProperty("ParameterValue", e.getValue().getAsString());
                a.add(p);
            }
        }
        return list(a);
    }

    /** 1017 campuses → list G1017. */
    JsonObject campuses(JsonObject b) {
        return list(t("Campuses").deepCopy());
    }

    /**
     * Reference lists without a query: 1018 health education (T_HealthEdu_Datum), 1019 smart triage (G1019), 1020-1023
     * health encyclopaedia (KBDisease, KBDrug, KBTreatmentDetails, KBTest).
     */
    JsonObject table(String name) {
        return list(t(name).deepCopy());
    }

    static final String[] DEPT = {"DeptID", "DeptName", "ParDeptID", "Location", "Introduction", "SexLimit", "MinAge",
            "MaxAge"};

    /**
     * 1211 / 1411 / 1031 departments (T1211): ParDeptID given → its children, else every department (groups and
     * children). For appointments (1411) with a Date only the children with sources that day (and their groups).
     */
    JsonObject departments(JsonObject b, boolean appoint) {
        String parent = str(b, "ParDeptID");
        String date = appoint ? str(b, "Date") : null;
        JsonArray a = new JsonArray();
        for (JsonObject d : each(t("Departments"))) {
            boolean group = str(d, "ParDeptID") == null;
            if (!empty(parent) ? parent.equals(str(d, "ParDeptID")) : true) {
                if (!empty(date) && !(group ? groupHasSources(d, date) : hasSources(str(d, "DeptID"), date))) {
                    continue;
                }
                a.add(pick(d, DEPT));
            }
        }
        return list(a);
    }

    private boolean hasSources(String deptId, String date) {
        for (JsonObject s : each(t("Sources"))) {
            if (deptId.equals(str(s, "DeptID")) && date.startsWith(str(s, "OrderDate"))) {
                return true;
            }
        }
        return false;
    }

    private boolean groupHasSources(JsonObject group, String date) {
        for (JsonObject d : each(t("Departments"))) {
            if (str(group, "DeptID").equals(str(d, "ParDeptID")) && hasSources(str(d, "DeptID"), date)) {
                return true;
            }
        }
        return false;
    }

    /** 1032 department introduction: DeptID → list [G1211]. */
    JsonObject deptIntro(JsonObject b) {
        JsonArray a = new JsonArray();
        JsonObject d = first(t("Departments"), "DeptID", str(b, "DeptID"));
        if (d != null) {
            a.add(pick(d, DEPT));
        }
        return list(a);
    }

    /** 1033 doctors: RecordId (null = all) → list G1033 (DoctorClass = the department's name = G1034.Code). */
    JsonObject doctors(JsonObject b) {
        String id = str(b, "RecordId");
        JsonArray a = new JsonArray();
        for (JsonObject d : each(t("Doctors"))) {
            if (empty(id) || id.equals(str(d, "DoctID"))) {
                JsonObject o = pick(d, "Profession", "ImageUrl", "Specify", "Remind");
                o.addProperty("RecordId", str(d, "DoctID"));
                o.addProperty("Name", str(d, "DoctName"));
                o.addProperty("DoctorClass", str(first(t("Departments"), "DeptID", str(d, "DeptID")), "DeptName"));
                a.add(o);
            }
        }
        return list(a);
    }

    /** 1034 doctor classes (departments with doctors; Code = the name): DoctorClassId (null = all) → list G1034. */
    JsonObject doctorClasses(JsonObject b) {
        String id = str(b, "DoctorClassId");
        JsonArray a = new JsonArray();
        for (JsonObject d : each(t("Departments"))) {
            if ((empty(id) || id.equals(str(d, "DeptName"))) && first(t("Doctors"), "DeptID", str(d, "DeptID")) != null) {
                JsonObject o = new JsonObject();
                o.addProperty("Code", str(d, "DeptName"));
                o.addProperty("Name", str(d, "DeptName"));
                a.add(o);
            }
        }
        return list(a);
    }

    /** 1210 / 1410 doctor categories → list G1210. */
    JsonObject doctorTypes(JsonObject b) {
        return list(t("DoctorTypes").deepCopy());
    }

    static final String[] SOURCE = {"HospCode", "DeptID", "DeptName", "DoctID", "DoctName", "Specify", "TypeID",
            "RankID", "RankName", "RegSourceID", "RegSourceName", "Date", "OrderDate", "TimeRegion", "StartTime",
            "EndTime", "HaveCount", "RegFee", "TotalRegFee", "DiscountFee", "MetaFee"};

    /**
     * Sources of a department (DeptID; DoctID and TypeID, the doctor category, when given): today's (1217,
     * registration) or the coming days' in [StartDate, EndDate] (1417, appointment).
     */
    List<JsonObject> sources(JsonObject b, boolean today) {
        String dept = str(b, "DeptID");
        String doct = str(b, "DoctID");
        String type = str(b, "TypeID");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject s : each(t("Sources"))) {
            int day = s.get("Day").getAsInt();
            if ((today ? day == 0 : day > 0) && (empty(dept) || dept.equals(str(s, "DeptID")))
                    && (empty(doct) || doct.equals(str(s, "DoctID")))
                    && (empty(type) || type.equals(str(s, "TypeID")))
                    && (today || inRange(str(s, "OrderDate"), str(b, "StartDate"), str(b, "EndDate")))) {
                l.add(s);
            }
        }
        return l;
    }

    /** 1217 today's registration sources → list G1417. */
    JsonObject registDoctors(JsonObject b) {
        releaseExpiredLocks();
        JsonArray a = new JsonArray();
        for (JsonObject s : sources(b, true)) {
            a.add(pick(s, SOURCE));
        }
        return list(a);
    }

    /** 1417 appointment sources → list G1417. */
    JsonObject appointDoctors(JsonObject b) {
        releaseExpiredLocks();
        JsonArray a = new JsonArray();
        for (JsonObject s : sources(b, false)) {
            a.add(pick(s, SOURCE));
        }
        return list(a);
    }

    /** 1412 bookable dates (some source with HaveCount &gt; 0), ascending → list G1412. */
    JsonObject appointDates(JsonObject b) {
        releaseExpiredLocks();
        TreeSet<String> dates = new TreeSet<String>();
        for (JsonObject s : sources(b, false)) {
            if (s.get("HaveCount").getAsInt() > 0) {
                dates.add(str(s, "OrderDate"));
            }
        }
        JsonArray a = new JsonArray();
        for (String d : dates) {
            JsonObject o = new JsonObject();
            o.addProperty("OrderDate", d);
            a.add(o);
        }
        return list(a);
    }

    // ================================================================== registration and appointment

    /** 1213 lock a source: RegSourceID (+ PatientID) → G1213 {TranSerNo}; the slot is held LOCK_MILLIS. */
    JsonObject lock(JsonObject b) {
        boolean[] locked = {false};
        JsonObject s = slot(str(b, "RegSourceID"), locked);
        if (locked[0]) {
            throw new Fail(3, "该号源已锁定，请勿重复提交");
        }
        if (s.get("HaveCount").getAsInt() <= 0) {
            throw new Fail(3, "该号源已挂满，请选择其他医生或时段");
        }
        s.addProperty("HaveCount", s.get("HaveCount").getAsInt() - 1);
        JsonObject l = new JsonObject();
        l.addProperty("TranSerNo", serial("SD"));
        l.addProperty("RegSourceID", str(s, "RegSourceID"));
        l.addProperty("PatientID", str(b, "PatientID"));
        l.addProperty("Expire", System.currentTimeMillis() + LOCK_MILLIS);
        t("Locks").add(l);
        return pick(l, "TranSerNo");
    }

    /** Takes the slot (the lock's, or one more of HaveCount) and returns the new wait number. */
    private String take(JsonObject s, boolean locked, String regSourceId) {
        if (locked) {
            useLock(regSourceId);
        } else {
            if (s.get("HaveCount").getAsInt() <= 0) {
                throw new Fail(3, "该号源已挂满，请选择其他医生或时段");
            }
            s.addProperty("HaveCount", s.get("HaveCount").getAsInt() - 1);
        }
        int taken = s.get("Taken").getAsInt() + 1;
        s.addProperty("Taken", taken);
        return String.valueOf(taken);
    }

    static BigDecimal feeOf(JsonObject s) {
        return money(s, "TotalRegFee").subtract(money(s, "DiscountFee"));
    }

    /** 1214 register for today: card, RegSourceID (source or lock), PayMode ("1" = card balance) → G1214. */
    JsonObject register(JsonObject b) {
        JsonObject p = patient(b);
        String id = str(b, "RegSourceID");
        boolean[] locked = {false};
        JsonObject s = slot(id, locked);
        if (s.get("Day").getAsInt() != 0) {
            throw new Fail(3, "只能挂当天的号");
        }
        for (JsonObject r : each(t("Registrations"))) {
            if (r.get("Day").getAsInt() == 0 && str(p, "PatientID").equals(str(r, "PatientID"))
                    && str(s, "RegSourceID").equals(str(r, "RegSourceID"))) {
                throw new Fail(3, "您今天已挂过该号源");
            }
        }
        BigDecimal fee = feeOf(s);
        String payMode = str(b, "PayMode");
        if ("1".equals(payMode)) {
            checkBalance(p, fee);
        }
        String waitNo = take(s, locked[0], id);
        if ("1".equals(payMode)) {
            charge(p, fee);
        }
        JsonObject r = new JsonObject();
        r.addProperty("RegID", serial("GH"));
        r.addProperty("CardNo", str(p, "CardNo"));
        r.addProperty("PatientID", str(p, "PatientID"));
        copy(s, r, "DoctID", "RegSourceID", "RegSourceName", "DeptID", "DeptName", "DoctName", "RankName",
                "TimeRegion", "TotalRegFee", "TreatLocation");
        r.addProperty("RegDate", str(s, "Date"));
        r.addProperty("Time", now().substring(11));
        r.addProperty("Day", 0);
        r.addProperty("PayMode", payMode);
        r.addProperty("WaitTreatNo", waitNo);
        r.addProperty("ReceiptNo", serial("SJ"));
        r.addProperty("TranSerNo", serial("LS"));
        t("Registrations").add(r);
        if (!"0".equals(payMode)) {
            feeRecord(p, 1, "挂号费", str(s, "DeptName"), fee, arrayOf(line(str(s, "RankName") + "挂号费", "次", fee, "1",
                    fee, str(s, "TreatLocation"))));
        }
        JsonObject g = pick(r, "TranSerNo", "TreatLocation", "WaitTreatNo", "ReceiptNo");
        g.addProperty("Note", "挂号成功");
        g.addProperty("TotalRegFee", cash(money(s, "TotalRegFee")));
        g.addProperty("RegFee", cash(money(s, "RegFee")));
        g.addProperty("MetaFee", cash(money(s, "MetaFee")));
        g.addProperty("PersonalFee", cash(fee));
        return g;
    }

    static JsonArray arrayOf(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** 1414 book an appointment: card, RegSourceID, PayMode ("1" card, "0" at hospital), OrderDate → G1414. */
    JsonObject appoint(JsonObject b) {
        JsonObject p = patient(b);
        String id = str(b, "RegSourceID");
        boolean[] locked = {false};
        JsonObject s = slot(id, locked);
        if (s.get("Day").getAsInt() <= 0) {
            throw new Fail(3, "只能预约明天及以后的号");
        }
        String orderDate = str(b, "OrderDate");
        if (!empty(orderDate) && !orderDate.startsWith(str(s, "OrderDate"))) {
            throw new Fail(3, "预约日期与号源不符");
        }
        for (JsonObject a : each(t("Appointments"))) {
            if (str(a, "RegSourceID").equals(str(s, "RegSourceID")) && str(a, "PatientID").equals(str(p, "PatientID"))
                    && a.get("OrderState").getAsInt() == 1) {
                throw new Fail(3, "您已预约过该号源");
            }
        }
        BigDecimal fee = feeOf(s);
        String payMode = str(b, "PayMode");
        if ("1".equals(payMode)) {
            checkBalance(p, fee);
        }
        String waitNo = take(s, locked[0], id);
        if ("1".equals(payMode)) {
            charge(p, fee);
        }
        JsonObject a = new JsonObject();
        a.addProperty("OrderNo", serial("YY"));
        a.addProperty("CardNo", str(p, "CardNo"));
        a.addProperty("PatientID", str(p, "PatientID"));
        copy(s, a, "DoctID", "OrderDate", "RegSourceID", "RegSourceName", "DeptID", "DeptName", "DoctName", "RankName",
                "TimeRegion", "StartTime", "EndTime", "TotalRegFee", "TreatLocation");
        a.addProperty("Day", s.get("Day").getAsInt());
        a.addProperty("OrderState", 1);
        a.addProperty("PayMode", payMode);
        a.addProperty("Paid", !"0".equals(payMode));
        a.addProperty("OrderIdentity", digits(6));
        a.addProperty("WaitTreatNo", waitNo);
        a.addProperty("TranSerNo", serial("LS"));
        t("Appointments").add(a);
        if (!"0".equals(payMode)) {
            feeRecord(p, 2, "预约挂号费", str(s, "DeptName"), fee, arrayOf(line(str(s, "RankName") + "挂号费", "次", fee,
                    "1", fee, str(s, "TreatLocation"))));
        }
        JsonObject g = pick(a, "OrderNo", "OrderIdentity", "WaitTreatNo", "TreatLocation", "TranSerNo");
        g.addProperty("Note", "预约成功");
        return g;
    }

    /** 1310 registration records of the card in [StartDate, EndDate] → list G1310. */
    JsonObject registrations(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        for (JsonObject r : each(t("Registrations"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID"))
                    && inRange(str(r, "RegDate"), str(b, "StartDate"), str(b, "EndDate"))) {
                a.add(pick(r, "RegID", "RegDate", "TimeRegion", "DeptName", "DoctName", "RegSourceName", "RankName",
                        "TotalRegFee"));
            }
        }
        return list(a);
    }

    /** 1510 appointment records of the card with OrderDate in [StartDate, EndDate] → list G1510. */
    JsonObject appointments(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        for (JsonObject r : each(t("Appointments"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID"))
                    && inRange(str(r, "OrderDate"), str(b, "StartDate"), str(b, "EndDate"))) {
                JsonObject o = pick(r, "OrderNo", "OrderState", "OrderIdentity", "OrderDate", "StartTime", "EndTime",
                        "DeptName", "DoctName", "RankName", "RegSourceID", "RegSourceName", "TotalRegFee", "PayMode",
                        "TranSerNo");
                o.addProperty("TimeRegion", Integer.parseInt(str(r, "TimeRegion")));
                a.add(o);
            }
        }
        return list(a);
    }

    /** 1512 cancel an appointment: OrderNo + card → G1512; frees the slot, refunds a card payment. */
    JsonObject cancelAppointment(JsonObject b) {
        JsonObject p = patient(b);
        JsonObject a = first(t("Appointments"), "OrderNo", str(b, "OrderNo"));
        if (a == null || !str(a, "PatientID").equals(str(p, "PatientID"))) {
            throw new Fail(2, "预约记录不存在");
        }
        if (a.get("OrderState").getAsInt() != 1) {
            throw new Fail(3, "该预约已取消或已就诊，不能取消");
        }
        a.addProperty("OrderState", 2);
        JsonObject s = first(t("Sources"), "RegSourceID", str(a, "RegSourceID"));
        if (s != null) {
            s.addProperty("HaveCount", s.get("HaveCount").getAsInt() + 1);
        }
        if ("1".equals(str(a, "PayMode")) && a.get("Paid").getAsBoolean()) {
            BigDecimal fee = s == null ? money(a, "TotalRegFee") : feeOf(s);
            p.addProperty("Money", cash(money(p, "Money").add(fee)));
            feeRecord(p, 5, "预约退费", str(a, "DeptName"), fee, arrayOf(line("预约挂号费退费", "次", fee, "1", fee,
                    str(a, "TreatLocation"))));
        }
        JsonObject g = pick(a, "TranSerNo");
        g.addProperty("Note", "取消成功");
        return g;
    }

    // ================================================================== queues

    /** 1216 clinic queue: the patient's registrations (and appointments) of today → list G1216. */
    JsonObject queue(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        List<JsonObject> today = new ArrayList<JsonObject>();
        for (JsonObject r : each(t("Registrations"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID")) && r.get("Day").getAsInt() == 0) {
                today.add(r);
            }
        }
        for (JsonObject r : each(t("Appointments"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID")) && r.get("Day").getAsInt() == 0
                    && r.get("OrderState").getAsInt() == 1) {
                today.add(r);
            }
        }
        for (JsonObject r : today) {
            JsonObject s = first(t("Sources"), "RegSourceID", str(r, "RegSourceID"));
            int called = s == null ? 0 : s.get("Called").getAsInt();
            int waitNo = Integer.parseInt(str(r, "WaitTreatNo"));
            int front = Math.max(0, waitNo - called - 1);
            JsonObject q = pick(r, "DeptName", "RegSourceName");
            q.addProperty("Date", day(0) + " " + (r.has("Time") ? str(r, "Time") : str(r, "StartTime") + ":00"));
            q.addProperty("WaitNo", String.valueOf(waitNo));
            q.addProperty("CurrentNo", String.valueOf(called));
            q.addProperty("WaitNum", String.valueOf(front));
            q.addProperty("FrontCount", String.valueOf(front));
            q.addProperty("ExecLocation", waitNo <= called ? "已过号，请到分诊台登记" : "请到" + str(r, "TreatLocation") + "候诊");
            a.add(q);
        }
        return list(a);
    }

    /** 1613 pharmacy queue: the patient's drug queue entries of today → list G1613. */
    JsonObject drugQueue(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        for (JsonObject q : each(t("DrugQueue"))) {
            if (str(p, "PatientID").equals(str(q, "PatientID")) && str(q, "Date").startsWith(day(0))) {
                a.add(pick(q, "Date", "DeptName", "WaitNo", "CurrentNo", "ExecLocation"));
            }
        }
        return list(a);
    }

    /**
     * 1215 (FUN_DEPART_QUEUE) department queue: today's sources of the department (or of its sub-departments) that
     * anyone has taken a number of → list G1216 (WaitNo = last number taken, CurrentNo = called, WaitNum = waiting).
     */
    JsonObject departQueue(JsonObject b) {
        String deptId = str(b, "DeptID");
        JsonArray a = new JsonArray();
        for (JsonObject s : each(t("Sources"))) {
            JsonObject d = first(t("Departments"), "DeptID", str(s, "DeptID"));
            boolean ofDept = deptId != null
                    && (deptId.equals(str(s, "DeptID")) || d != null && deptId.equals(str(d, "ParDeptID")));
            int taken = s.get("Taken").getAsInt();
            if (ofDept && s.get("Day").getAsInt() == 0 && taken > 0) {
                int called = s.get("Called").getAsInt();
                JsonObject q = pick(s, "DeptName", "RegSourceName");
                q.addProperty("Date", day(0) + " " + str(s, "StartTime") + ":00");
                q.addProperty("WaitNo", String.valueOf(taken));
                q.addProperty("CurrentNo", String.valueOf(called));
                q.addProperty("WaitNum", String.valueOf(Math.max(0, taken - called)));
                q.addProperty("FrontCount", String.valueOf(Math.max(0, taken - called)));
                q.addProperty("ExecLocation", str(s, "TreatLocation"));
                a.add(q);
            }
        }
        return list(a);
    }

    // ================================================================== recipes and fees

    List<JsonObject> recipesOf(JsonObject p, Boolean paid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject r : each(t("Recipes"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID"))
                    && (paid == null || paid == r.get("Paid").getAsBoolean())) {
                l.add(r);
            }
        }
        return l;
    }

    static BigDecimal recipeFee(JsonObject r) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject d : each(r.getAsJsonArray("Details"))) {
            sum = sum.add(money(d, "Fee"));
        }
        return sum;
    }

    /**
     * 1611 unpaid recipes: card, PatientID ("" = from the card), RegID (one recipe) → Body {TotalFee,
     * Items:{RecipeList:[{RecipeInfo, RecipeDetailList:{RecipeDetail:[...]}}]}}; with RegID RecipeList is one object.
     * With PatientID "" and no RegID (RecipeDetailActivity's pending-fee view) RecipeList is one object whose
     * RecipeDetailList holds the lines of all unpaid recipes.
     */
    JsonObject recipes(JsonObject b) {
        JsonObject p = patient(b);
        String regId = str(b, "RegID");
        BigDecimal total = BigDecimal.ZERO;
        JsonArray lists = new JsonArray();
        for (JsonObject r : recipesOf(p, false)) {
            if (empty(regId) || regId.equals(str(r, "RecipeID"))) {
                BigDecimal fee = recipeFee(r);
                total = total.add(fee);
                JsonObject info = pick(r, "RecipeID", "RecipeName", "RecipeType", "RecipeTime", "DeptName", "DoctName");
                info.addProperty("TotalFee", cash(fee));
                JsonObject details = new JsonObject();
                details.add("RecipeDetail", r.getAsJsonArray("Details").deepCopy());
                JsonObject one = new JsonObject();
                one.add("RecipeInfo", info);
                one.add("RecipeDetailList", details);
                lists.add(one);
            }
        }
        if (!empty(regId) && lists.size() == 0) {
            throw new Fail(2, "处方不存在或已缴费");
        }
        JsonObject items = new JsonObject();
        if (empty(regId) && "".equals(str(b, "PatientID"))) {
            JsonArray lines = new JsonArray();
            for (JsonElement e : lists) {
                lines.addAll(e.getAsJsonObject().getAsJsonObject("RecipeDetailList").getAsJsonArray("RecipeDetail"));
            }
            JsonObject details = new JsonObject();
            details.add("RecipeDetail", lines);
            JsonObject pending = new JsonObject();
            pending.add("RecipeDetailList", details);
            items.add("RecipeList", pending);
        } else {
            items.add("RecipeList", empty(regId) ? lists : lists.get(0));
        }
        JsonObject body = new JsonObject();
        body.addProperty("TotalFee", cash(total));
        body.add("Items", items);
        return body;
    }

    /**
     * 1612 pay recipes with the card balance: card, PatientID, RegIDs "A|B" → G1612. Marks them paid, charges
     * their sum, adds consumption records and pharmacy queue entries. byOrder: paid online (no card charge).
     */
    JsonObject payRecipes(JsonObject b, boolean byOrder) {
        JsonObject p = patient(b);
        String ids = str(b, "RegIDs");
        if (empty(ids)) {
            throw new Fail(2, "请选择要缴费的处方");
        }
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        BigDecimal sum = BigDecimal.ZERO;
        for (String id : ids.split("\\|")) {
            JsonObject r = first(t("Recipes"), "RecipeID", id.trim());
            if (r == null || !str(r, "PatientID").equals(str(p, "PatientID"))) {
                throw new Fail(2, "处方" + id + "不存在");
            }
            if (r.get("Paid").getAsBoolean()) {
                throw new Fail(3, "处方" + id + "已缴费");
            }
            chosen.add(r);
            sum = sum.add(recipeFee(r));
        }
        if (!byOrder) {
            charge(p, sum);
        }
        JsonObject counter = db.getAsJsonObject("PharmacyCounter");
        for (JsonObject r : chosen) {
            r.addProperty("Paid", true);
            r.addProperty("PaymentTime", now());
            JsonArray lines = new JsonArray();
            for (JsonObject d : each(r.getAsJsonArray("Details"))) {
                lines.add(line(str(d, "ItemName"), str(d, "Unit"), money(d, "UnitPrice"), str(d, "Quantity"),
                        money(d, "Fee"), str(r, "ExecLocation")));
            }
            JsonObject f = feeRecord(p, 4, str(r, "RecipeName"), str(r, "ExecDeptName"), recipeFee(r), lines);
            f.addProperty("RecipeID", str(r, "RecipeID"));
            if (!"2".equals(str(r, "RecipeType"))) {
                int no = counter.get("Issued").getAsInt() + 1;
                counter.addProperty("Issued", no);
                JsonObject q = new JsonObject();
                q.addProperty("PatientID", str(p, "PatientID"));
                q.addProperty("RecipeID", str(r, "RecipeID"));
                q.addProperty("Date", now());
                q.addProperty("WaitNo", String.valueOf(no));
                q.addProperty("CurrentNo", String.valueOf(counter.get("Called").getAsInt()));
                q.addProperty("DeptName", str(r, "ExecDeptName"));
                q.addProperty("ExecLocation", str(r, "ExecLocation"));
                t("DrugQueue").add(q);
            }
        }
        return note("缴费成功，共" + cash(sum) + "元");
    }

    /** 1615 e-check navigation: the patient's recipes (unpaid 1 / paid 2) → list G1615. */
    JsonObject eCheckNav(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        for (JsonObject r : recipesOf(p, null)) {
            JsonObject o = pick(r, "RegNo", "RecipeName", "PaymentTime", "ExecDeptID", "ExecDeptName", "ExecLocation");
            o.addProperty("RecipeNo", str(r, "RecipeID"));
            o.addProperty("TotalFee", cash(recipeFee(r)));
            o.addProperty("Status", r.get("Paid").getAsBoolean() ? 2 : 1);
            a.add(o);
        }
        return list(a);
    }

    /** 1910 consumption records of the patient (StartDate/EndDate when given), newest first → list G1910. */
    JsonObject feeRecords(JsonObject b) {
        JsonObject p = patient(b);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject f : each(t("FeeRecords"))) {
            if (str(p, "PatientID").equals(str(f, "PatientID"))
                    && inRange(str(f, "Time"), str(b, "StartDate"), str(b, "EndDate"))) {
                l.add(f);
            }
        }
        l.sort((x, y) -> str(y, "Time").compareTo(str(x, "Time")));
        JsonArray a = new JsonArray();
        for (JsonObject f : l) {
            JsonObject o = pick(f, "ItemID", "ItemName", "SerNo", "BusiType", "ExecDeptName", "ItemFee");
            String time = str(f, "Time");
            o.addProperty("Date", time.substring(2, 4) + "/" + time.substring(5, 7) + "/" + time.substring(8, 10) + " "
                    + time.substring(11, 16));
            a.add(o);
        }
        return list(a);
    }

    /** 1911 detail lines: ItemID = a consumption record's ItemID, or a recipe's RecipeNo → list G1911. */
    JsonObject feeLines(JsonObject b) {
        String id = str(b, "ItemID");
        JsonObject f = first(t("FeeRecords"), "ItemID", id);
        if (f != null) {
            return list(f.getAsJsonArray("Lines").deepCopy());
        }
        JsonArray a = new JsonArray();
        JsonObject r = first(t("Recipes"), "RecipeID", id);
        if (r != null) {
            for (JsonObject d : each(r.getAsJsonArray("Details"))) {
                a.add(line(str(d, "ItemName"), str(d, "Unit"), money(d, "UnitPrice"), str(d, "Quantity"),
                        money(d, "Fee"), str(r, "ExecLocation")));
            }
        }
        return list(a);
    }

    // ================================================================== prices, reports, in-patient fees

    /** Price items of Type ("1" drugs, "2" services) whose pinyin initials start with PinYinCode (empty = all). */
    List<JsonObject> prices(JsonObject b) {
        String type = str(b, "Type");
        String py = str(b, "PinYinCode") == null ? "" : str(b, "PinYinCode").trim().toUpperCase(Locale.ROOT);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject p : each(t("Prices"))) {
            if ((empty(type) || type.equals(str(p, "Type"))) && str(p, "PinYin").startsWith(py)) {
                l.add(p);
            }
        }
        return l;
    }

    /** 2010 number of matching price items → G2010 {ItemQuantity}. */
    JsonObject priceCount(JsonObject b) {
        JsonObject o = note("");
        o.addProperty("ItemQuantity", String.valueOf(prices(b).size()));
        return o;
    }

    /** 2011 one page (PageNum from 1, ReturnNum rows) of the matching price items → list G2011. */
    JsonObject pricePage(JsonObject b) {
        List<JsonObject> l = prices(b);
        int page = Math.max(1, parseInt(str(b, "PageNum"), 1));
        int rows = Math.max(1, parseInt(str(b, "ReturnNum"), 10));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * rows; i < l.size() && i < page * rows; i++) {
            a.add(pick(l.get(i), "ItemID", "ItemName", "Specs", "Unit", "UnitPrice", "SelfPercent"));
        }
        return list(a);
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** 2110 lab reports of the card with RepTime in [StartDate, EndDate] → list G2110. */
    JsonObject labReports(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        for (JsonObject r : each(t("LabReports"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID"))
                    && inRange(str(r, "RepTime"), str(b, "StartDate"), str(b, "EndDate"))) {
                a.add(pick(r, "RepNo", "RepName", "RepType", "RepTypeName", "SendDeptName", "SendTime", "RepDeptName",
                        "RepDoctName", "RepTime", "CheckDoctName"));
            }
        }
        return list(a);
    }

    /** 2111 rows of a lab report: RepNo → list G2111. */
    JsonObject labRows(JsonObject b) {
        JsonObject r = first(t("LabReports"), "RepNo", str(b, "RepNo"));
        if (r == null) {
            throw new Fail(2, "报告不存在");
        }
        return list(r.getAsJsonArray("Rows").deepCopy());
    }

    /** 2510 check reports of the card with RepTime in [StartDate, EndDate] → list G2510. */
    JsonObject checkReports(JsonObject b) {
        JsonObject p = patient(b);
        JsonArray a = new JsonArray();
        for (JsonObject r : each(t("CheckReports"))) {
            if (str(p, "PatientID").equals(str(r, "PatientID"))
                    && inRange(str(r, "RepTime"), str(b, "StartDate"), str(b, "EndDate"))) {
                a.add(pick(r, "RepNo", "RepType", "RepName", "RepTypeName", "DeptName", "RepDeptName", "RepTime"));
            }
        }
        return list(a);
    }

    /** 2511 a check report's details: RepNo (RepType) → list [G2511]. */
    JsonObject checkReportDetail(JsonObject b) {
        JsonObject r = first(t("CheckReports"), "RepNo", str(b, "RepNo"));
        if (r == null || (!empty(str(b, "RepType")) && !str(b, "RepType").equals(str(r, "RepType")))) {
            throw new Fail(2, "报告不存在");
        }
        return list(arrayOf(pick(r, "RepTypeName", "RepDeptName", "Discription", "Result", "RepTime")));
    }

    /** 2210 in-patient fee lines of the card for the days in [StartDate, EndDate] → single {DepName, TotalFee, Items:{Item:[..]}}. */
    JsonObject inpatientFees(JsonObject b) {
        JsonObject p = patient(b);
        String dep = "";
        BigDecimal total = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (JsonObject f : each(t("InpatientFees"))) {
            if (str(p, "PatientID").equals(str(f, "PatientID"))
                    && inRange(str(f, "Date"), str(b, "StartDate"), str(b, "EndDate"))) {
                dep = str(f, "DepName");
                for (JsonObject i : each(f.getAsJsonArray("Items"))) {
                    items.add(i.deepCopy());
                    total = total.add(money(i, "ItemFee"));
                }
            }
        }
        JsonObject body = list(items);
        body.addProperty("DepName", dep);
        body.addProperty("TotalFee", cash(total));
        return body;
    }

    // ================================================================== orders (online payment stand-in)

    /** 1015 create an order (OrderInfo): stays unpaid (OrderStatus "0") until GatewayServer.payOrder. */
    JsonObject createOrder(JsonObject b) {
        JsonObject p = patient(b);
        BigDecimal amount = money(b, "Amount");
        if (amount.signum() <= 0) {
            throw new Fail(2, "支付金额无效");
        }
        String type = str(b, "BusinessType");
        if (empty(type) || !"1234".contains(type)) {
            throw new Fail(2, "业务类型无效");
        }
        JsonObject o = new JsonObject();
        o.addProperty("OrderNo", serial("DD"));
        o.addProperty("CardNo", str(p, "CardNo"));
        o.addProperty("PatientID", str(p, "PatientID"));
        o.addProperty("BusinessType", type);
        o.addProperty("PayType", str(b, "PayType"));
        o.addProperty("Amount", amount.setScale(2, RoundingMode.HALF_UP));
        o.addProperty("OrderStatus", "0");
        o.addProperty("OrderTime", now());
        copy(b, o, "Account", "UserName", "IDCardNo", "PhoneNo", "BusinessRequestData");
        if ("6".equals(str(b, "PayType"))) {
            o.addProperty("PrepayId", "wx" + digits(16));
        }
        t("Orders").add(o);
        return pick(o, "OrderNo", "PrepayId");
    }

    /** 1016 orders of the card (or ID card); OrderNo filters; OrderStatus "5" or empty = all → list OrderQueryResult. */
    JsonObject orders(JsonObject b) {
        String card = str(b, "CardNo");
        String idCard = str(b, "IDCardNo");
        String no = str(b, "OrderNo");
        String status = str(b, "OrderStatus");
        JsonArray a = new JsonArray();
        for (JsonObject o : each(t("Orders"))) {
            boolean mine = (!empty(card) && card.replace(" ", "").equals(str(o, "CardNo")))
                    || (empty(card) && !empty(idCard) && idCard.equalsIgnoreCase(str(o, "IDCardNo")));
            if (mine && (empty(no) || no.equals(str(o, "OrderNo")))
                    && (empty(status) || "5".equals(status) || status.equals(str(o, "OrderStatus")))) {
                a.add(pick(o, "OrderNo", "BusinessType", "PayType", "Amount", "OrderStatus", "OrderTime"));
            }
        }
        return list(a);
    }

    /**
     * Marks an unpaid order paid (the payment provider's part, for a test's own call) and runs its business:
     * the embedded 1214 / 1414 / 1612 request, or for 1710 (recharge) adds the amount to the card balance.
     */
    synchronized JsonObject payOrder(String orderNo, GatewayServer.Dispatcher dispatcher) {
        JsonObject o = first(t("Orders"), "OrderNo", orderNo);
        if (o == null || !"0".equals(str(o, "OrderStatus"))) {
            throw new Fail(2, "订单不存在或已支付");
        }
        JsonObject embedded = empty(str(o, "BusinessRequestData")) ? new JsonObject()
                : JsonParser.parseString(str(o, "BusinessRequestData")).getAsJsonObject();
        JsonObject header = obj(embedded, "Header");
        JsonObject body = obj(embedded, "Body");
        String fun = str(header, "FunCode");
        JsonObject result;
        if (body == null || "1710".equals(fun) || "3".equals(str(o, "BusinessType"))) {
            JsonObject p = first(t("Patients"), "CardNo", str(o, "CardNo"));
            BigDecimal amount = money(o, "Amount");
            p.addProperty("Money", cash(money(p, "Money").add(amount)));
            feeRecord(p, 3, "充值", "移动支付", amount, arrayOf(line("预交金充值", "元", amount, "1", amount,
                    "手机充值")));
            result = note("充值成功");
        } else if ("1612".equals(fun)) {
            result = payRecipes(body, true);
        } else {
            body.addProperty("PayMode", str(o, "PayType"));
            result = dispatcher.call(Integer.parseInt(fun), body);
        }
        o.addProperty("OrderStatus", "1");
        return result;
    }
}
