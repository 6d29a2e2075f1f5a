// Stand-in for the app's backend server (a host that can't be had here): the POST endpoints, answered from the in-memory data seeded from data.json.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every answer is {"status":…,"msg":…,"obj":…}. A request with lgstatus "1" and a phone is that
 * user's; per-user state lives in data.users.&lt;phone&gt; (collects, likes, read, viewed, unlocked,
 * realname, qual, settled).
 */
final class BackendApi {

    private static final String IMG_UP = "http://img.backend.example/up/";
    private static final String[] KINDS = {"al", "zp", "jc", "fw"};

    private final String file;
    private JSONObject d;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<JSONObject>> log = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    BackendApi(String file) {
        this.file = file;
        reset();
    }

    synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            d = JSON.parseObject(text, Feature.OrderedField);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend data " + Paths.get(file).toAbsolutePath(), e);
        }
        codes.clear();
        lastCodes.clear();
        orders.clear();
        uploads.clear();
        log.clear();
        seq = 100000;
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized JSONObject data() {
        return d;
    }

    synchronized List<JSONObject> requests(String path) {
        return new ArrayList<>(log.getOrDefault(path, new ArrayList<>()));
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    synchronized void setRealNameStatus(String phone, String status) {
        JSONObject u = user(phone);
        JSONObject rn = u.getJSONObject("realname");
        if (rn == null) {
            rn = new JSONObject(true);
            rn.put("sm_id", String.valueOf(++seq));
            rn.put("sm_yonghu", phone);
            u.put("realname", rn);
        }
        rn.put("sm_zhuangtai", status);
    }

    synchronized boolean payOrder(String id) {
        JSONObject o = orders.get(id);
        if (o == null) {
            return false;
        }
        if (o.getBooleanValue("paid")) {
            return true;
        }
        o.put("paid", true);
        String kind = o.getString("kind");
        if ("xm".equals(kind)) {
            addTo(user(o.getString("phone")), "unlocked", o.getString("key"));
        } else if ("fk".equals(kind)) {
            d.getJSONObject("bills").getJSONObject(o.getString("bill")).put("paid", true);
        } else if ("rz".equals(kind)) {
            settle(o);
        }
        return true;
    }

    // ---- dispatch ----

    synchronized JSONObject handle(String path, String contentType, byte[] body) {
        JSONObject p;
        Map<String, byte[]> files = new HashMap<>();
        try {
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                p = multipart(body, contentType, files);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                p = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            }
        } catch (RuntimeException e) {
            return err(400, "请求格式错误");
        }
        log.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
        String me = "1".equals(p.getString("lgstatus")) && !empty(p.getString("phone")) ? p.getString("phone") : null;
        try {
            return route(path, p, files, me);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return err(500, "服务器繁忙，请稍后再试");
        }
    }

    private JSONObject route(String path, JSONObject p, Map<String, byte[]> files, String me) {
        switch (path) {
            case "/addad/getads": return getads(p);
            case "/xbsjb/hthqtanchu": return ok(d.getJSONObject("tanchu"), "成功");
            case "/xbsjb/apphthqbanben": return banben(p);
            case "/xbsjb2/tagHongdian": return hongdian(me);
            case "/xbsjb2/timersecond": return ok(d.getIntValue("timersecond"), "成功");
            case "/sjb3fb/getyhrzsmzt": return me == null ? login() : ok(obj("code", statusCode(me)), "成功");
            case "/xbsjb/getcode": return getcode(p);
            case "/xbsjb/checkcode": return checkcode(p);
            case "/xbsjb2/gplist2": return gplist(p, me);
            case "/xbsjb2/gplist2upnum": return upnum(me);
            case "/fxymimg/hqchengshiall": return ok(d.getJSONArray("cities"), "成功");
            case "/xbsjb2/tab1right": return ok(d.getJSONObject("tab1right"), "成功");
            case "/xbsjb2/sclist2": return sclist(p, me);
            case "/xbsjb2/tjshouc2": return toggle(p, me, "collects", true, "收藏");
            case "/xbsjb2/qxshouc2": return toggle(p, me, "collects", false, "收藏");
            case "/xbsjb2/tjzan2": return toggle(p, me, "likes", true, "点赞");
            case "/xbsjb2/qxzan2": return toggle(p, me, "likes", false, "点赞");
            case "/sjb3fb/xmxiangq3": return xiangqing(p, me);
            case "/xbsjb2/xmxiangqdh2": return dianhua(p, me);
            case "/xbsjb2/cellzmtm2": return unlockItems(p, me);
            case "/znapipay2/zfbdingdan2": return xmOrder(p, me);
            case "/xbsjb2/xiaoxilist2": return messages(p, me);
            case "/xbsjb/xiaoxibjyd": return markRead(p, me);
            case "/xbsjb/xiaoxicellddxq": return orderDetail(p, me);
            case "/xbsjb2/fkdxiagqindic2": return bill(p, me);
            case "/xbsjb2/zfbdingdanfk2": return billOrder(p, me);
            case "/xbsjb/hqrzxx2": return qualification(me);
            case "/xbsjb/tjrzxx2": return submitQualification(p, files, me);
            case "/sjb3fb/getappdl": return ok(d.getJSONArray("categories"), "成功");
            case "/sjb3fb/getsubfabulist": return merchants(p);
            case "/sjb3fb/getxmtupianxqtxt": return gallery(p);
            case "/sjb3fb/uploadlxinfomsg": return contact(p, me);
            case "/sjb3fb/getbangzhutxtlist": return help(p);
            case "/sjb3fb/hqzxanlishuju": return ok(obj("chengShi", d.get("cities"), "kongjian", d.get("kongjian"), "zhuangxiufei", d.get("zhuangxiufei")), "成功");
            case "/sjb3fb/hqzxjiancaishuju": return ok(obj("jcdanwei", d.get("jcdanwei")), "成功");
            case "/sjb3fb/p1fabuanli": return publish(p, files, me, "al", "al_title", "请输入标题", "al_kj1", "请选择空间", "al_shi", "请选择城市", "al_mianji", "请输入面积", "al_miaoshu", "请输入描述");
            case "/sjb3fb/p2fabuzuopin": return publish(p, files, me, "zp", "zp_title", "请输入标题", "zp_kj1", "请选择空间", "zp_miaoshu", "请输入描述");
            case "/sjb3fb/p3fabujiancai": return publish(p, files, me, "jc", "jc_title", "请输入标题", "jc_miaoshu", "请输入描述", "jc_feiyong", "请输入价格");
            case "/sjb3fb/p4fabufuwu": return publish(p, files, me, "fw", "fw_title", "请输入标题", "fw_miaoshu", "请输入描述", "fw_feiyong", "请输入价格");
            case "/sjb3fb/getshi2mingstatus": return realName(me);
            case "/sjb3fb/hqgrrenzhen": return ok(obj("chengShi", d.get("cities"), "lei", obj("list", d.get("hangye"))), "成功");
            case "/sjb3fb/tjrzrenzhenxx": return submitRealName(p, files, me);
            case "/sjb3fb/getrzdatadic": return ruzhuDic();
            case "/znapipay2/zfbrzdingdan3": return ruzhuOrder(p, files, me);
            case "/xbsjb/wdxxxx": return wode(me);
            case "/xbsjb/fenxiangneirong": return share(p);
            default: return err(404, "接口不存在：" + path);
        }
    }

    // ---- shell ----

    private JSONObject getads(JSONObject p) {
        for (Object o : d.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (ad.getString("ad_id").equals(p.getString("ad_id"))) {
                return ok(ad, "成功");
            }
        }
        return err(404, "暂无广告");
    }

    private JSONObject banben(JSONObject p) {
        JSONObject v = d.getJSONObject("version");
        boolean older = compareVersion(p.getString("vs_number"), v.getString("latest")) < 0;
        return ok(obj("vs_number", v.getString("latest"), "vs_img", older ? v.getString("vs_img") : "",
                "vs_url", older ? v.getString("vs_url") : ""), older ? "有新版本" : "已是最新版本");
    }

    private static int compareVersion(String a, String b) {
        if (a == null || !a.matches("\\d+(\\.\\d+)*")) {
            return -1;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private JSONObject hongdian(String me) {
        boolean unread = false;
        if (me != null) {
            for (Object o : d.getJSONArray("messages")) {
                unread |= !has(user(me), "read", ((JSONObject) o).getString("ms_id"));
            }
        }
        return ok(obj("index0", obj("color", "#E85B53", "value", newProjects(me) > 0 ? "1" : "0"),
                "index2", obj("color", "#E85B53", "value", unread ? "1" : "0")), "成功");
    }

    /** Today's open projects the user has not opened yet. */
    private int newProjects(String me) {
        int n = 0;
        for (JSONObject x : projects()) {
            if (x.getIntValue("days_ago") == 0 && !x.getBooleanValue("ended") && (me == null || !has(user(me), "viewed", x.getString("key")))) {
                n++;
            }
        }
        return n;
    }

    /** "2" real-name not approved, "1" approved but not settled in, "0" may publish. */
    private String statusCode(String me) {
        JSONObject rn = user(me).getJSONObject("realname");
        if (rn == null || !"2".equals(rn.getString("sm_zhuangtai"))) {
            return "2";
        }
        return user(me).getBooleanValue("settled") ? "0" : "1";
    }

    // ---- login ----

    private JSONObject getcode(JSONObject p) {
        String phone = p.getString("phone");
        String uuid = p.getString("uuid");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return err(400, "请输入正确的手机号");
        }
        if (empty(uuid) || !md5(uuid + "+shangjia+" + phone).equalsIgnoreCase(String.valueOf(p.get("key")))) {
            return err(403, "请求校验失败");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[backend stand-in] 验证码 " + phone + " : " + code);
        return ok(null, "验证码已发送");
    }

    private JSONObject checkcode(JSONObject p) {
        String phone = p.getString("phone");
        String want = phone == null ? null : codes.get(phone);
        if (want == null) {
            return err(400, "请先获取验证码");
        }
        if (!want.equals(p.getString("code"))) {
            return err(400, "验证码错误");
        }
        codes.remove(phone);
        user(phone);
        return ok(obj("phone", phone), "登录成功");
    }

    // ---- projects ----

    private List<JSONObject> projects() {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : d.getJSONArray("projects")) {
            all.add((JSONObject) o);
        }
        all.sort((a, b) -> Integer.compare(a.getIntValue("days_ago"), b.getIntValue("days_ago")));
        return all;
    }

    private JSONObject project(Object key) {
        for (Object o : d.getJSONArray("projects")) {
            if (((JSONObject) o).getString("key").equals(String.valueOf(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject gplist(JSONObject p, String me) {
        String city = p.getString("type1"), fenlei = p.getString("type2"), date = p.getString("type3"), xuqiu = p.getString("type4");
        int maxDays = Arrays.asList("今天", "", "三天内", "", "", "", "七天内", "", "", "十天内").indexOf(empty(date) ? "-" : date);
        List<Object> rows = new ArrayList<>();
        for (JSONObject x : projects()) {
            if (!empty(city) && !city.equals(x.getString("shi"))) continue;
            if (!empty(fenlei) && !fenlei.equals(x.getString("fenlei"))) continue;
            if (maxDays >= 0 && x.getIntValue("days_ago") > maxDays) continue;
            if ("已结束".equals(xuqiu) && !x.getBooleanValue("ended")) continue;
            if (!empty(xuqiu) && !"已结束".equals(xuqiu) && (x.getBooleanValue("ended") || !xuqiu.equals(x.getString("xuqiu")))) continue;
            rows.add(row(x, me));
        }
        return ok(page(rows, p), "成功");
    }

    /** A list row (gplist2, sclist2): strings except type_flag (an integer). */
    private JSONObject row(JSONObject x, String me) {
        String key = x.getString("key");
        return obj("key", key,
                "lg_city", x.getString("shi") + "·" + x.getString("qu"),
                "lg_date", date(x),
                "lg_info1", x.getString("kongjian") + " | " + x.getString("mianji") + "㎡ | " + x.getString("xuqiu"),
                "lg_info2", "预算" + x.getString("yusuan") + " | " + x.getString("diduan") + (x.getBooleanValue("ended") ? " | 已结束" : ""),
                "bq_img1", x.getString("bq_img1"),
                "bq_img2", x.getString("bq_img2"),
                "collect_flag", me != null && has(user(me), "collects", key) ? "1" : "0",
                "zan_flag", me != null && has(user(me), "likes", key) ? "1" : "0",
                "xm_scnum", String.valueOf(x.getIntValue("sc_base") + count("collects", key)),
                "xm_zannum", String.valueOf(x.getIntValue("zan_base") + count("likes", key)),
                "type_flag", x.getIntValue("type_flag"),
                "dianhua_rsa", x.getString("dianhua_rsa"));
    }

    private static String date(JSONObject x) {
        return LocalDate.now().minusDays(x.getIntValue("days_ago")).toString();
    }

    private int count(String list, String key) {
        int n = 0;
        for (Object u : d.getJSONObject("users").values()) {
            n += has((JSONObject) u, list, key) ? 1 : 0;
        }
        return n;
    }

    private JSONObject upnum(String me) {
        JSONObject o = (JSONObject) d.getJSONObject("upnum").clone();
        int n = newProjects(me);
        o.put("showFlag", n > 0 ? "1" : "0");
        o.put("text", String.format(o.getString("text"), n));
        return ok(o, "成功");
    }

    private JSONObject sclist(JSONObject p, String me) {
        if (me == null) return login();
        List<Object> rows = new ArrayList<>();
        for (Object key : list(user(me), "collects")) {
            JSONObject x = project(key);
            if (x != null) rows.add(row(x, me));
        }
        return ok(page(rows, p), "成功");
    }

    private JSONObject toggle(JSONObject p, String me, String list, boolean add, String what) {
        if (me == null) return login();
        String key = p.getString("key");
        JSONObject x = project(key);
        if (x == null) return err(404, "项目不存在");
        JSONArray a = list(user(me), list);
        if (add == a.contains(key)) {
            return err(400, add ? "已经" + what + "过了" : "还没有" + what);
        }
        if (add) a.add(0, key); else a.remove(key);
        return ok(obj("collects".equals(list) ? "xm_scnum" : "xm_zannum",
                String.valueOf(x.getIntValue("collects".equals(list) ? "sc_base" : "zan_base") + count(list, key))), add ? what + "成功" : "已取消" + what);
    }

    /** "3" real-name approved, "1" never submitted, "2" submitted but not approved. */
    private String rzType(String me) {
        JSONObject rn = me == null ? null : user(me).getJSONObject("realname");
        if (rn == null || "100".equals(rn.getString("sm_zhuangtai"))) return "1";
        return "2".equals(rn.getString("sm_zhuangtai")) ? "3" : "2";
    }

    private JSONObject xiangqing(JSONObject p, String me) {
        JSONObject x = project(p.get("key"));
        if (x == null) return err(404, "项目不存在");
        String key = x.getString("key");
        if (me != null) addTo(user(me), "viewed", key);
        boolean open = !x.getBooleanValue("ended");
        boolean unlocked = me != null && has(user(me), "unlocked", key);
        String phone = x.getString("dianhua");
        JSONObject o = (JSONObject) d.getJSONObject("detailLabels").clone();
        o.putAll(obj("key", key, "jd_type", open ? 1 : 2, "jiedan", open ? "可接单" : "已结束",
                "xuqiu", x.getString("xuqiu"), "kongjian", x.getString("kongjian"), "mianji", x.getString("mianji") + "㎡",
                "chengshi", x.getString("sheng") + " " + x.getString("shi"), "sheng", x.getString("sheng"), "shi", x.getString("shi"),
                "qu", x.getString("qu"), "diduan", x.getString("diduan"), "shijian", date(x),
                "dianhua", unlocked ? phone : phone.substring(0, 3) + "****" + phone.substring(7),
                "dianhua_rsa", x.getString("dianhua_rsa"),
                "table_header", "项目编号：" + key + "　" + x.getString("fenlei"),
                "collect_flag", me != null && has(user(me), "collects", key) ? "1" : "0",
                "zan_flag", me != null && has(user(me), "likes", key) ? "1" : "0",
                "sharebtn_show", "1", "zanbtn_show", "1", "scbtn_show", "1", "jiedanbtn_show", "1",
                "beizhu", x.getString("beizhu"),
                "imgList", x.getJSONArray("imgs"),
                "rz_type", rzType(me),
                "kekan_flag", unlocked ? 1 : 0));
        if (unlocked) o.put("jiedanbtn_text", "查看电话");
        return ok(o, "成功");
    }

    private JSONObject dianhua(JSONObject p, String me) {
        if (me == null) return login();
        JSONObject x = project(p.get("key"));
        if (x == null) return err(404, "项目不存在");
        String sign = md5(p.get("rsaValue") + "MD5_SALT_PLACEHOLDER" + p.get("udid") + "MD5_SALT_PLACEHOLDER" + p.get("phone"));
        if (!sign.equalsIgnoreCase(String.valueOf(p.get("md5key"))) || !x.getString("dianhua_rsa").equals(p.getString("rsaValue"))) {
            return err(403, "请求校验失败");
        }
        if (!has(user(me), "unlocked", x.getString("key"))) return err(402, "请先支付后查看电话");
        return ok(x.getString("dianhua"), "获取成功");
    }

    private JSONObject unlockItems(JSONObject p, String me) {
        if (me == null) return login();
        JSONObject x = project(p.get("key"));
        if (x == null) return err(404, "项目不存在");
        if (x.getBooleanValue("ended")) return err(400, "该项目已结束");
        if (!"3".equals(rzType(me))) return err(403, "请先完成实名认证");
        if (has(user(me), "unlocked", x.getString("key"))) return err(400, "您已可以查看该项目电话");
        return ok(d.getJSONArray("unlockItems"), "成功");
    }

    private JSONObject xmOrder(JSONObject p, String me) {
        if (me == null) return login();
        JSONObject x = project(p.get("key"));
        if (x == null) return err(404, "项目不存在");
        String id = p.getString("od_orderid");
        if (empty(id)) return err(400, "缺少订单号");
        if (!md5(id + "MD5_SALT_PLACEHOLDER" + id + "MD5_SALT_PLACEHOLDER" + p.get("od_rsaphone")).equalsIgnoreCase(String.valueOf(p.get("md5key")))) {
            return err(403, "订单校验失败");
        }
        JSONObject item = null;
        for (Object o : d.getJSONArray("unlockItems")) {
            if (((JSONObject) o).getString("it_id").equals(p.getString("it_id"))) item = (JSONObject) o;
        }
        if (item == null) return err(400, "请选择购买项目");
        if (!sameMoney(item.getString("it_payprice"), p.getString("od_pmoney"))) return err(400, "支付金额不正确");
        if (has(user(me), "unlocked", x.getString("key"))) return err(400, "已购买，无需重复支付");
        if (orders.containsKey(id)) return err(400, "订单号重复");
        String subject = item.getString("it_title") + "-" + x.getString("key");
        orders.put(id, obj("kind", "xm", "phone", me, "key", x.getString("key"), "amount", p.getString("od_pmoney"), "subject", subject, "paid", false));
        return ok(orderString(id, p.getString("od_pmoney"), subject), "下单成功");
    }

    // ---- messages ----

    private JSONObject messages(JSONObject p, String me) {
        if (me == null) return login();
        List<Object> rows = new ArrayList<>();
        for (Object o : d.getJSONArray("messages")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            m.put("ms_redflag", has(user(me), "read", m.getString("ms_id")) ? "0" : "1");
            rows.add(m);
        }
        return ok(page(rows, p), "成功");
    }

    private JSONObject message(Object id) {
        for (Object o : d.getJSONArray("messages")) {
            if (((JSONObject) o).getString("ms_id").equals(String.valueOf(id))) return (JSONObject) o;
        }
        return null;
    }

    private JSONObject markRead(JSONObject p, String me) {
        if (me == null) return login();
        if (message(p.get("ms_id")) == null) return err(404, "消息不存在");
        addTo(user(me), "read", p.getString("ms_id"));
        return ok(null, "已读");
    }

    private JSONObject orderDetail(JSONObject p, String me) {
        if (me == null) return login();
        String sign = md5(p.get("ms_phone") + "salt_placeholder" + p.get("ms_icon") + "salt_placeholder" + p.get("ms_subid"));
        if (!sign.equalsIgnoreCase(String.valueOf(p.get("key")))) return err(403, "请求校验失败");
        JSONObject o = d.getJSONObject("orderDetails").getJSONObject(String.valueOf(p.get("ms_subid")));
        return o == null ? err(404, "订单不存在") : ok(o, "成功");
    }

    private JSONObject bill(JSONObject p, String me) {
        if (me == null) return login();
        JSONObject b = d.getJSONObject("bills").getJSONObject(String.valueOf(p.get("ms_subid")));
        if (b == null) return err(404, "付款单不存在");
        boolean paid = b.getBooleanValue("paid");
        JSONArray list = new JSONArray();
        list.addAll(b.getJSONArray("list"));
        list.add(obj("name", "付款状态", "text", paid ? "已付款" : "待付款"));
        return ok(obj("button", obj("buttonShow", 1, "buttonPay", paid ? 1 : 0, "button0Text", "立即付款", "button1Text", "已付款"),
                "list", list,
                "info", obj("p_number", b.getString("p_number"), "p_unique", b.getString("p_unique"), "p_money", b.getString("amount"))), "成功");
    }

    private JSONObject billOrder(JSONObject p, String me) {
        if (me == null) return login();
        String id = null;
        JSONObject b = null;
        for (Map.Entry<String, Object> e : d.getJSONObject("bills").entrySet()) {
            if (((JSONObject) e.getValue()).getString("p_number").equals(p.getString("p_number"))) {
                id = e.getKey();
                b = (JSONObject) e.getValue();
            }
        }
        if (b == null) return err(404, "付款单不存在");
        if (!md5("SALT_PLACEHOLDER" + p.get("p_number") + "SALT_PLACEHOLDER" + p.get("p_unique")).equalsIgnoreCase(String.valueOf(p.get("md5key")))) {
            return err(403, "订单校验失败");
        }
        if (b.getBooleanValue("paid")) return err(400, "该付款单已支付");
        String orderId = b.getString("p_number") + "-" + (++seq);
        orders.put(orderId, obj("kind", "fk", "phone", me, "bill", id, "amount", b.getString("amount"), "subject", b.getString("subject"), "paid", false));
        return ok(orderString(orderId, b.getString("amount"), b.getString("subject")), "下单成功");
    }

    // ---- qualification (legacy form) ----

    private JSONObject qualification(String me) {
        if (me == null) return login();
        JSONObject q = user(me).getJSONObject("qual");
        int state = q == null ? -1 : q.getIntValue("leixing");
        String[] stateText = {"未认证", "审核中", "已认证", "未通过"};
        String[] buttons = {"提交认证", "审核中", "已认证", "重新提交"};
        int i = state == 2 ? 1 : state == 3 ? 2 : state == 4 ? 3 : 0;
        JSONArray values = new JSONArray();
        values.add(stateText[i]);
        values.add(i == 3 ? "资料不完整，请修改后重新提交" : "请如实填写以下资料，审核通过后可优先接单");
        for (int k = 0; k < 8; k++) {
            values.add(q == null ? "" : q.getJSONArray("values").getString(k));
        }
        values.add("");
        values.add(q == null ? "" : q.getString("image"));
        values.add(buttons[i]);
        values.add("");
        return ok(obj("cellKeyName", d.getJSONObject("rzxx").getJSONArray("cellKeyName"), "renzhengLeixing", state,
                "cellValueName", values, "chengShi", d.get("cities"), "yeWu", d.getJSONObject("rzxx").getJSONArray("yeWu")), "成功");
    }

    private JSONObject submitQualification(JSONObject p, Map<String, byte[]> files, String me) {
        if (me == null) return login();
        JSONObject q = user(me).getJSONObject("qual");
        int state = q == null ? -1 : q.getIntValue("leixing");
        if (state == 2) return err(400, "认证审核中，请勿重复提交");
        if (state == 3) return err(400, "您已通过认证");
        String[] keys = {"rz_gongsi", "rz_chengli", "rz_chengshi", "rz_yewu", "rz_lianxiren", "rz_zhiwu", "rz_shoujihao", "rz_weixin"};
        String[] names = {"公司名称", "成立时间", "所在城市", "业务范畴", "联系人", "职务", "手机号", "微信号"};
        JSONArray values = new JSONArray();
        for (int k = 0; k < keys.length; k++) {
            if (empty(p.getString(keys[k]))) return err(400, "请输入" + names[k]);
            values.add(p.getString(keys[k]).trim());
        }
        if (!p.getString("rz_shoujihao").trim().matches("1\\d{10}")) return err(400, "手机号格式不正确");
        if (files.get("files") == null) return err(400, "请上传图片");
        user(me).put("qual", obj("leixing", 2, "values", values, "image", store(files.get("files"))));
        JSONObject res = ok(null, "提交成功，请等待审核");
        res.put("okButton", "确定");
        return res;
    }

    // ---- merchants ----

    private JSONObject category(Object dlId) {
        for (Object o : d.getJSONArray("categories")) {
            if (((JSONObject) o).getString("dl_id").equals(String.valueOf(dlId))) return (JSONObject) o;
        }
        return null;
    }

    private JSONObject merchants(JSONObject p) {
        String dl = String.valueOf(p.get("dl_id"));
        String xl = p.get("xl_id") == null ? "0" : String.valueOf(p.get("xl_id"));
        List<Object> rows = new ArrayList<>();
        for (Object o : d.getJSONArray("merchants")) {
            JSONObject m = (JSONObject) o;
            if (!m.getString("fb_rzdlid").equals(dl)) continue;
            if (!"0".equals(xl) && !xl.equals(m.getString("fb_rzxlid"))) continue;
            JSONObject r = (JSONObject) m.clone();
            r.remove("fb_user");
            r.put("pklist", d.getJSONArray("fanwei"));
            rows.add(r);
        }
        List<Object> page = page(rows, p);
        if (page.isEmpty() && intOf(p.get("pageNow"), 1) == 1) {
            page.add(obj("fb_id", -1, "imgs", new JSONArray(), "pklist", new JSONArray(), "fb_rzfanwei", ""));
        }
        return ok(page, "成功");
    }

    private JSONObject merchantOf(Object fbId) {
        for (Object o : d.getJSONArray("merchants")) {
            if (((JSONObject) o).getString("fb_id").equals(String.valueOf(fbId))) return (JSONObject) o;
        }
        return null;
    }

    private JSONObject gallery(JSONObject p) {
        int type = intOf(p.get("showType"), 0);
        if (type < 1 || type > 4) return err(400, "作品类型不正确");
        String kind = KINDS[type - 1];
        String id = String.valueOf(p.get(kind + "_id"));
        JSONObject found = null;
        for (Object o : d.getJSONArray("merchants")) {
            JSONObject m = (JSONObject) o;
            for (Object it : m.getJSONArray("imgs")) {
                if (id.equals(((JSONObject) it).getString(kind + "_id")) && (found == null || m.getString("fb_id").equals(String.valueOf(p.get("fb_id"))))) {
                    found = (JSONObject) it;
                }
            }
        }
        if (found == null) return err(404, "作品不存在");
        JSONArray list = new JSONArray();
        for (Object url : found.getJSONArray("tp_imgs")) list.add(obj("tp_imgurl", url));
        return ok(obj("list", list, "l0text", found.getString(kind + "_title"), "l1text", infoLine(kind, found),
                "l2text", found.getString(kind + "_miaoshu")), "成功");
    }

    private static String infoLine(String kind, JSONObject it) {
        switch (kind) {
            case "al": return it.getString("al_sheng") + " " + it.getString("al_shi") + " | " + it.getString("al_kj1") + " " + it.getString("al_kj2")
                    + " | " + it.getString("al_mianji") + "㎡" + (empty(it.getString("al_feiyong")) ? "" : " | 费用：" + it.getString("al_feiyong"));
            case "zp": return "设计费：" + it.getString("zp_sjf") + "元/平方米 效果图：" + it.getString("zp_xgt") + "元/张 施工图：" + it.getString("zp_sgt") + "元/张";
            default: return "费用：" + it.getString(kind + "_feiyong") + (it.getString(kind + "_dw") == null ? "" : it.getString(kind + "_dw"));
        }
    }

    private JSONObject contact(JSONObject p, String me) {
        if (me == null) return login();
        JSONObject m = merchantOf(p.get("fb_id"));
        if (m == null) return err(404, "商家不存在");
        JSONObject c = obj("fb_id", m.get("fb_id"), "phone", me, "time", java.time.LocalDateTime.now().withNano(0).toString());
        for (String kind : KINDS) {
            if (p.get(kind + "_id") != null) c.put(kind + "_id", p.get(kind + "_id"));
        }
        list(d, "contacts").add(c);
        return ok(null, "已通知「" + m.getString("fb_rzname") + "」，商家会尽快与您联系");
    }

    private JSONObject help(JSONObject p) {
        JSONObject h = d.getJSONObject("help").getJSONObject(String.valueOf(p.get("viewTagIndex")));
        JSONObject res = ok(h == null ? new JSONArray() : page(new ArrayList<>(h.getJSONArray("list")), p), "成功");
        res.put("title", h == null ? "帮助中心" : h.getString("title"));
        return res;
    }

    private JSONObject publish(JSONObject p, Map<String, byte[]> files, String me, String kind, String... required) {
        if (me == null) return login();
        if (!"0".equals(statusCode(me))) return err(403, "请先完成实名认证和商家入驻");
        for (int i = 0; i < required.length; i += 2) {
            if (empty(p.getString(required[i]))) return err(400, required[i + 1]);
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            if (files.get("file" + i) != null) urls.add(store(files.get("file" + i)));
        }
        if (urls.isEmpty()) return err(400, "请选择图片");
        JSONObject item = new JSONObject(true);
        item.put(kind + "_id", ++seq);
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (e.getKey().startsWith(kind + "_") && !e.getKey().equals(kind + "_yonghu") && !e.getKey().equals(kind + "_id")) {
                item.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        item.put("tp_imgurl", urls.get(0));
        item.put("tp_imgs", urls);
        JSONObject m = ownMerchant(me);
        if (m == null) {
            JSONObject rn = user(me).getJSONObject("realname");
            String name = rn == null ? null : !empty(rn.getString("sm_gongsi")) ? rn.getString("sm_gongsi") : rn.getString("sm_name");
            m = obj("fb_id", ++seq, "fb_rzlogo", "http://img.backend.example/p/logo_default.png",
                    "fb_rzname", empty(name) ? "商家" + me.substring(7) : name,
                    "fb_rzdlid", String.valueOf(Arrays.asList(KINDS).indexOf(kind) + 1), "fb_rzxlid", "",
                    "fb_rzsheng", rn == null ? "" : rn.getString("sm_sheng"), "fb_rzshi", rn == null ? "" : rn.getString("sm_shi"),
                    "fb_rzdizhi", "", "fb_rzlat", "", "fb_rzlot", "", "fb_rzjieshao", "", "fb_rzshouji", me, "fb_user", me,
                    "fb_rzfanwei", "", "imgs", new JSONArray());
            d.getJSONArray("merchants").add(0, m);
        }
        m.getJSONArray("imgs").add(0, item);
        return ok("发布成功", "发布成功");
    }

    private JSONObject ownMerchant(String me) {
        for (Object o : d.getJSONArray("merchants")) {
            if (me.equals(((JSONObject) o).getString("fb_user"))) return (JSONObject) o;
        }
        return null;
    }

    // ---- real-name and settle-in ----

    private JSONObject realName(String me) {
        if (me == null) return login();
        JSONObject rn = user(me).getJSONObject("realname");
        return ok(rn == null ? obj("sm_zhuangtai", "100") : rn, "成功");
    }

    private JSONObject submitRealName(JSONObject p, Map<String, byte[]> files, String me) {
        if (me == null) return login();
        JSONObject old = user(me).getJSONObject("realname");
        String state = old == null ? "100" : old.getString("sm_zhuangtai");
        if ("1".equals(state)) return err(400, "认证审核中，请勿重复提交");
        if ("2".equals(state)) return err(400, "您已通过实名认证");
        String type = p.getString("sm_type");
        if (!"1".equals(type) && !"2".equals(type)) return err(400, "认证类型不正确");
        String[][] required = {{"sm_name", "请输入真实名称"}, {"sm_chengshi", "请选择城市"}, {"sm_hangye", "请选择行业"},
                {"sm_shenfen", "请选择身份"}, {"sm_shouji", "请输入手机号"}, {"sm_weixin", "请输入微信号"}};
        for (String[] r : required) {
            if (empty(p.getString(r[0]))) return err(400, r[1]);
        }
        if ("2".equals(type) && empty(p.getString("sm_gongsi"))) return err(400, "请输入公司名称");
        if (!p.getString("sm_shouji").trim().matches("1\\d{10}")) return err(400, "手机号码输入有误");
        if (files.get("files1") == null) return err(400, "请上传身份证正面");
        if (files.get("files2") == null) return err(400, "请上传身份证反面");
        if ("2".equals(type) && files.get("files3") == null) return err(400, "请上传营业执照");
        JSONObject rn = new JSONObject(true);
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (e.getKey().startsWith("sm_")) rn.put(e.getKey(), String.valueOf(e.getValue()));
        }
        rn.put("sm_id", old != null && !empty(old.getString("sm_id")) ? old.getString("sm_id") : String.valueOf(++seq));
        rn.put("sm_sfzzm", store(files.get("files1")));
        rn.put("sm_sfzfm", store(files.get("files2")));
        if ("2".equals(type)) rn.put("sm_zhizhao", store(files.get("files3")));
        rn.put("sm_zhuangtai", "1");
        user(me).put("realname", rn);
        return ok(null, "提交成功，请等待审核");
    }

    private JSONObject ruzhuDic() {
        JSONObject r = d.getJSONObject("ruzhu");
        return ok(obj("cell0_dic", r.get("cell0_dic"), "cell7_dic", r.get("cell7_dic"), "cell17_dic", r.get("cell17_dic"),
                "cell_pay", r.get("cell_pay"), "cell11_dic", obj("pk_list", d.get("fanwei")),
                "cell2_dic", obj("list", d.get("categories"))), "成功");
    }

    private JSONObject ruzhuOrder(JSONObject p, Map<String, byte[]> files, String me) {
        if (me == null) return login();
        JSONObject c = category(p.get("fb_rzdlid"));
        String type = p.getString("fb_rztype");
        if (c == null || !("1".equals(type) || "2".equals(type))) return err(400, "请选择入驻类型");
        if (empty(p.getString("fb_rzname"))) return err(400, "请输入名称");
        if (p.getString("fb_rzshouji") == null || !p.getString("fb_rzshouji").matches("1\\d{10}")) return err(400, "请输入正确的手机号");
        if (empty(p.getString("fb_rzjieshao"))) return err(400, "请输入简介");
        String price = p.getString("fb_rzjiage");
        String field = "1".equals(type) ? "yprice" : "nprice";
        Set<String> prices = new HashSet<>();
        prices.add(c.getString("dl_" + field));
        for (Object s : c.getJSONArray("sublist")) prices.add(((JSONObject) s).getString("xl_" + field));
        if (empty(price) || "0".equals(price) || !prices.contains(price)) return err(400, "入驻价格不正确");
        String id = p.getString("fb_rzodid");
        if (empty(id) || !md5(id + "#KKK#" + price).equalsIgnoreCase(String.valueOf(p.get("md5key")))) return err(403, "订单校验失败");
        if (orders.containsKey(id)) return err(400, "订单号重复");
        if (files.get("files") == null) return err(400, "请上传店铺logo");
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (e.getKey().startsWith("fb_")) o.put(e.getKey(), String.valueOf(e.getValue()));
        }
        String subject = c.getString("dl_name") + ("1".equals(type) ? "月费" : "年费") + "入驻";
        o.putAll(obj("kind", "rz", "phone", me, "logo", store(files.get("files")), "amount", price, "subject", subject, "paid", false));
        orders.put(id, o);
        user(me).put("ruzhu", o);
        return ok(orderString(id, price, subject), "下单成功");
    }

    private void settle(JSONObject o) {
        String me = o.getString("phone");
        user(me).put("settled", true);
        JSONObject m = ownMerchant(me);
        if (m == null) {
            m = obj("fb_id", ++seq, "fb_user", me, "imgs", new JSONArray());
            d.getJSONArray("merchants").add(0, m);
        }
        m.putAll(obj("fb_rzlogo", o.getString("logo"), "fb_rzname", o.getString("fb_rzname"), "fb_rzdlid", o.getString("fb_rzdlid"),
                "fb_rzxlid", "", "fb_rzsheng", o.getString("fb_rzsheng"), "fb_rzshi", o.getString("fb_rzshi"),
                "fb_rzdizhi", o.getString("fb_rzdizhi"), "fb_rzlat", o.getString("fb_rzlat"), "fb_rzlot", o.getString("fb_rzlot"),
                "fb_rzjieshao", o.getString("fb_rzjieshao"), "fb_rzshouji", o.getString("fb_rzshouji"), "fb_rzfanwei", o.getString("fb_rzxlid")));
    }

    // ---- me, share ----

    private JSONObject wode(String me) {
        JSONObject o = (JSONObject) d.getJSONObject("wode").clone();
        if (me == null) {
            o.putAll(obj("text10", "未登录", "text11", "登录后查看认证状态", "text12", "", "text20", "我的收藏", "text21", "0", "text22", ""));
            return ok(o, "成功");
        }
        JSONObject rn = user(me).getJSONObject("realname");
        String sm = rn == null ? "100" : rn.getString("sm_zhuangtai");
        int unread = 0;
        for (Object m : d.getJSONArray("messages")) {
            unread += has(user(me), "read", ((JSONObject) m).getString("ms_id")) ? 0 : 1;
        }
        o.putAll(obj("text10", me.substring(0, 3) + "****" + me.substring(7),
                "text11", "实名认证：" + ("2".equals(sm) ? "已认证" : "1".equals(sm) ? "审核中" : "4".equals(sm) ? "未通过" : "未认证"),
                "text12", "商家入驻：" + (user(me).getBooleanValue("settled") ? "已入驻" : "未入驻"),
                "text20", "我的收藏", "text21", String.valueOf(list(user(me), "collects").size()),
                "text22", "未读消息 " + unread + " 条"));
        return ok(o, "成功");
    }

    private JSONObject share(JSONObject p) {
        JSONObject s = d.getJSONObject("share");
        String url = p.getString("shareUrl");
        boolean show = !empty(url);
        for (Object no : s.getJSONArray("noshare")) {
            show &= url == null || !url.contains(String.valueOf(no));
        }
        if (!show) return ok(obj("sh_show", "0"), "成功");
        return ok(obj("sh_show", "1", "sh_bartype", s.getString("sh_bartype"), "sh_barimg", s.getString("sh_barimg"),
                "sh_icon", s.getString("sh_icon"), "sh_url", url, "sh_title", s.getString("sh_title"), "sh_subtitle", s.getString("sh_subtitle")), "成功");
    }

    // ---- helpers ----

    private JSONObject user(String phone) {
        JSONObject users = d.getJSONObject("users");
        JSONObject u = users.getJSONObject(phone);
        if (u == null) {
            u = new JSONObject(true);
            users.put(phone, u);
        }
        return u;
    }

    private static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a;
    }

    private static boolean has(JSONObject u, String key, String value) {
        JSONArray a = u.getJSONArray(key);
        return a != null && a.contains(value);
    }

    private static void addTo(JSONObject u, String key, String value) {
        JSONArray a = list(u, key);
        if (!a.contains(value)) a.add(value);
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    private String store(byte[] bytes) {
        String name = (++seq) + ".png";
        uploads.put("/up/" + name, bytes);
        return IMG_UP + name;
    }

    private static List<Object> page(List<Object> all, JSONObject p) {
        int now = Math.max(1, intOf(p.get("pageNow"), 1));
        int count = Math.max(1, intOf(p.get("pageCount"), 10));
        long from = (long) (now - 1) * count;
        List<Object> out = new ArrayList<>();
        for (long i = from; i < Math.min(all.size(), from + count); i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    private static int intOf(Object v, int fallback) {
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean sameMoney(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String orderString(String id, String amount, String subject) {
        return "out_trade_no=" + id + "&total_amount=" + amount + "&subject=" + subject;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(Object obj, String msg) {
        JSONObject o = obj("status", 200, "msg", msg);
        if (obj != null) o.put("obj", obj);
        return o;
    }

    private static JSONObject err(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    private static JSONObject login() {
        return err(401, "请先登录");
    }

    // ---- multipart/form-data ----

    private static JSONObject multipart(byte[] body, String contentType, Map<String, byte[]> files) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new IllegalArgumentException("no boundary");
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int end = indexOf(body, next, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) files.put(name, content);
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        JSONObject p = fields.containsKey("UploadData") ? JSON.parseObject(fields.remove("UploadData")) : new JSONObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            p.putIfAbsent(e.getKey(), e.getValue());
        }
        return p;
    }

    private static String attr(String head, String name) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith(name + "=")) return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
