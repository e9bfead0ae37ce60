/*
 * Stand-in for the app's REST API (http://primary.service.example/v5/restapi.php and
 * http://regional.service.example/restapi.php), which can't be had here. A small working server:
 * it keeps the accounts, regions and app version of its seed files (stubs/api/seed), the records
 * the app submits, and computes every reply from them. Requests reach it through the JVM's
 * http.proxyHost / http.proxyPort, so the code's host names stay as they are.
 *
 * On its own: mvn -B -q test-compile org.codehaus.mojo:exec-maven-plugin:3.6.4:java
 *     -Dexec.classpathScope=test -Dexec.mainClass=apistandin.ApiStandIn -Dexec.args=8080
 */
package apistandin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiStandIn {
    private static final Path SEED = Paths.get("stubs/api/seed");
    private static final Path ASSETS = Paths.get("src/main/assets");
    /** Yes/no fields: submitted as 0/1, shown as 否/是 in a record's detail. */
    private static final String[] YES_NO = {"is_poverty", "org_transfer", "employment_will", "need_help", "train_will"};
    /** Rows of the transfer situation table: title, the field they count, its value. */
    private static final String[][] WORK_ROWS = {
            {"农村劳动力总数", "all", ""}, {"已转移就业", "job_status", "1"}, {"尚未转移就业", "job_status", "2"},
            {"贫困劳动力", "is_poverty", "1"}, {"第一产业", "industry", "1"}, {"第二产业", "industry", "2"},
            {"第三产业", "industry", "3"}, {"本乡镇内", "job_area_type", "1"}, {"乡外县内", "job_area_type", "2"},
            {"县外省内", "job_area_type", "3"}, {"省外国内", "job_area_type", "4"}, {"国外", "job_area_type", "5"}};

    private static HttpServer server;
    /** The newest app version this server offers, and the package file it serves for it. */
    public static String latestVersion;
    private static String packageFile;
    private static JSONArray accounts;
    private static JSONObject regions;
    private static List<JSONObject> records;
    private static final Map<String, JSONObject> sessions = new HashMap<>();
    private static final Set<String> provinceIds = new HashSet<>();
    /** Region, nation, degree and transfer-area names by id. */
    private static final Map<String, String> names = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on 127.0.0.1:" + server.getAddress().getPort()
                + "; point http.proxyHost / http.proxyPort at it");
    }

    /** Starts the server once, on the port given (0: any free port), and returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ApiStandIn::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Reloads the seed files: records, sessions and version go back to what they hold. */
    public static synchronized void reset() throws IOException {
        accounts = JSON.parseArray(read(SEED.resolve("accounts.json")));
        regions = JSON.parseObject(read(SEED.resolve("regions.json")));
        records = JSON.parseArray(read(SEED.resolve("records.json")), JSONObject.class);
        JSONObject app = JSON.parseObject(read(SEED.resolve("app.json")));
        latestVersion = app.getString("version");
        packageFile = app.getString("package");
        sessions.clear();
        names.clear();
        provinceIds.clear();
        for (Object province : regions.getJSONArray("provinces")) {
            provinceIds.add(((JSONObject) province).getString("id"));
            names.put(((JSONObject) province).getString("id"), ((JSONObject) province).getString("name"));
        }
        for (Object children : regions.getJSONObject("children").values()) {
            for (Object area : (JSONArray) children) {
                names.put(((JSONObject) area).getString("id"), ((JSONObject) area).getString("name"));
            }
        }
        JSONObject config = JSON.parseObject(read(ASSETS.resolve("config/configs.json")));
        for (String list : new String[]{"Nation", "Degree"}) {
            for (Object item : config.getJSONArray(list)) {
                names.put(list + ((JSONObject) item).getString("id"), ((JSONObject) item).getString("name"));
            }
        }
        for (Object province : JSON.parseArray(read(ASSETS.resolve("local_config/city.json")))) {
            addAreaNames((JSONObject) province);
        }
    }

    /** The records kept now, as this server holds them. */
    public static synchronized List<JSONObject> records() {
        return new ArrayList<>(records);
    }

    private static void addAreaNames(JSONObject area) {
        names.put("area" + area.getString("areaId"), area.getString("areaName"));
        for (String key : new String[]{"cities", "counties"}) {
            if (area.containsKey(key)) {
                for (Object child : area.getJSONArray(key)) {
                    addAreaNames((JSONObject) child);
                }
            }
        }
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/download/" + packageFile)) {
            body = Files.readAllBytes(SEED.resolve(packageFile));
            type = "application/vnd.android.package-archive";
        } else if (path.endsWith("/restapi.php")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply;
            synchronized (ApiStandIn.class) {
                reply = dispatch(query.get("module") + "/" + query.get("controller") + "/" + query.get("action"), params);
            }
            body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject dispatch(String action, Map<String, String> p) {
        switch (action) {
            case "member/index/get_url": {
                JSONArray list = new JSONArray();
                for (Object province : regions.getJSONArray("provinces")) {
                    JSONObject item = new JSONObject();
                    item.put("name", ((JSONObject) province).getString("name"));
                    item.put("url", "http://regional.service.example/restapi.php");
                    list.add(item);
                }
                return reply(200, "ok", list);
            }
            case "login/index/do_labour_login":
                for (Object item : accounts) {
                    JSONObject account = (JSONObject) item;
                    if (account.getString("mobile").equals(p.get("mobile")) && account.getString("password").equals(p.get("password"))) {
                        String token = UUID.randomUUID().toString().replace("-", "");
                        sessions.put(token, account);
                        JSONObject data = new JSONObject();
                        data.put("token", token);
                        for (String key : new String[]{"province", "user_perm", "user_class_path", "user_location_path"}) {
                            data.put(key, account.get(key));
                        }
                        return reply(200, "登录成功", data);
                    }
                }
                return reply(401, "账号或密码错误", "");
            case "login/index/get_sys_config": {
                JSONObject data = new JSONObject();
                data.put("app_url", compareVersions(latestVersion, p.getOrDefault("app_version", "")) > 0
                        ? "http://regional.service.example/download/" + packageFile : "");
                return reply(200, "ok", data);
            }
            case "info/index/get_country_list": {
                String province = p.getOrDefault("province", "");
                if (!children(province).isEmpty()) {
                    return reply(200, "ok", twoLevels(province));
                }
                return reply(404, "没有该省份的地区数据", "");
            }
            case "info/index/get_city_child_list":
                return reply(200, "ok", children(p.getOrDefault("city_id", "")));
            case "info/index/get_village_list": {
                JSONObject data = new JSONObject();
                long uptime = p.getOrDefault("uptime", "").matches("\\d+") ? Long.parseLong(p.get("uptime")) : 0;
                boolean stale = uptime < regions.getLongValue("updated");
                data.put("flat", stale ? "1" : "0");
                if (stale) {
                    String county = p.getOrDefault("county", "");
                    data.put("list", children(county).isEmpty() ? new JSONArray() : twoLevels(county));
                }
                return reply(200, "ok", data);
            }
            default:
                break;
        }
        JSONObject account = sessions.get(p.getOrDefault("token", ""));
        if (account == null) {
            return reply(403, "登录已失效，请重新登录", "");
        }
        switch (action) {
            case "login/index/login_out":
                sessions.remove(p.get("token"));
                return reply(200, "退出成功", "");
            case "labor/index/get_identity_card": {
                JSONObject data = new JSONObject();
                data.put("is_exist", "0");
                for (JSONObject record : records) {
                    if (record.getString("identity_card").equals(p.get("identity_card")) && !record.getString("puid").equals(p.get("puid"))) {
                        data.put("is_exist", "1");
                    }
                }
                return reply(200, "ok", data);
            }
            case "labor/index/base_info": {
                JSONObject record = "0".equals(p.get("puid")) ? new JSONObject() : find(p.get("puid"));
                if (record == null) {
                    return reply(404, "没有该记录", "");
                }
                if (record.isEmpty()) {
                    record.put("puid", String.valueOf(records.stream().mapToInt(r -> r.getIntValue("puid")).max().orElse(0) + 1));
                    record.put("account", account.getString("mobile"));
                    record.put("register_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    records.add(record);
                }
                for (Map.Entry<String, String> field : p.entrySet()) {
                    if (!field.getKey().matches("token|puid|sig|timestamp")) {
                        record.put(field.getKey(), field.getValue());
                    }
                }
                JSONObject data = new JSONObject();
                data.put("puid", record.getString("puid"));
                return reply(200, "提交成功", data);
            }
            case "labor/index/get_labor_info": {
                JSONObject record = find(p.get("puid"));
                return record == null ? reply(404, "没有该记录", "") : reply(200, "ok", detail(record));
            }
            case "labor/liber/not_transfer_liber":
            case "labor/liber/transfer_liber": {
                List<JSONObject> found = new ArrayList<>();
                String status = action.endsWith("not_transfer_liber") ? "2" : "1";
                for (JSONObject record : records) {
                    if (status.equals(record.getString("job_status")) && inRegion(record, p.get("city_id"))
                            && ("0".equals(p.get("date")) || record.getString("register_time").startsWith(p.get("date")))) {
                        found.add(record);
                    }
                }
                return reply(200, "ok", page(found, p));
            }
            case "labor/index/get_info_list": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject record : records) {
                    if (account.getString("mobile").equals(record.getString("account"))) {
                        found.add(record);
                    }
                }
                return reply(200, "ok", page(found, p));
            }
            case "labor/index/get_data_year": {
                String year = p.getOrDefault("year", "").isEmpty()
                        ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : p.get("year");
                String[] classPath = account.getString("user_class_path").split(",");
                JSONArray months = new JSONArray();
                for (int month = 1; month <= 12; month++) {
                    int total = 0, poor = 0, transfer = 0, notTransfer = 0;
                    for (JSONObject record : records) {
                        if (record.getString("register_time").startsWith(year + String.format("-%02d", month))
                                && inRegion(record, classPath[classPath.length - 1])) {
                            total++;
                            poor += "1".equals(record.getString("is_poverty")) ? 1 : 0;
                            transfer += "1".equals(record.getString("job_status")) ? 1 : 0;
                            notTransfer += "2".equals(record.getString("job_status")) ? 1 : 0;
                        }
                    }
                    JSONObject counts = new JSONObject();
                    counts.put("total", total);
                    counts.put("poor", poor);
                    counts.put("trainsfer", transfer);
                    counts.put("not_trainsfer", notTransfer);
                    months.add(counts);
                }
                return reply(200, "ok", months);
            }
            case "labor/index/get_work_data": {
                JSONArray rows = new JSONArray();
                for (String[] row : WORK_ROWS) {
                    JSONObject item = new JSONObject();
                    item.put("title", row[0]);
                    item.put("type", row[1]);
                    item.put("where", row[2]);
                    item.put("num", String.valueOf(matching(p.get("city_id"), row[1], row[2]).size()));
                    rows.add(item);
                }
                return reply(200, "ok", rows);
            }
            case "labor/index/get_where_data":
                return reply(200, "ok", page(matching(p.get("city_id"), p.get("type"), p.get("where")), p));
            default:
                return reply(404, "未知接口: " + action, "");
        }
    }

    private static JSONArray children(String id) {
        JSONArray children = regions.getJSONObject("children").getJSONArray(id);
        return children == null ? new JSONArray() : children;
    }

    /** The children of a region and of each child, keyed by parent id. */
    private static JSONObject twoLevels(String parent) {
        JSONObject levels = new JSONObject();
        levels.put(parent, children(parent));
        for (Object child : children(parent)) {
            String id = ((JSONObject) child).getString("id");
            levels.put(id, children(id));
        }
        return levels;
    }

    private static JSONObject find(String puid) {
        for (JSONObject record : records) {
            if (record.getString("puid").equals(puid)) {
                return record;
            }
        }
        return null;
    }

    /** Region "0" or the province holds every record; any other id holds the records at or under it. */
    private static boolean inRegion(JSONObject record, String id) {
        if (id == null || id.equals("0") || provinceIds.contains(id)) {
            return true;
        }
        for (String level : new String[]{"city", "county", "town", "village"}) {
            if (id.equals(record.getString(level))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> matching(String cityId, String type, String where) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) {
            if (inRegion(record, cityId) && ("all".equals(type) || where != null && where.equals(record.getString(type)))) {
                found.add(record);
            }
        }
        return found;
    }

    /** One page of list rows: every key the lists read; coded and yes/no fields stay codes. */
    private static JSONArray page(List<JSONObject> found, Map<String, String> p) {
        int start = Integer.parseInt(p.getOrDefault("start", "0")), count = Integer.parseInt(p.getOrDefault("count", "12"));
        JSONArray rows = new JSONArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            JSONObject record = found.get(i), row = new JSONObject();
            for (String key : new String[]{"puid", "name", "register_time", "identity_card", "phone", "household_address",
                    "household_name", "household_identity_card", "household_relationship", "is_poverty", "labor_capacity",
                    "train_1_name", "train_2_name", "employment_intension", "need_help", "train_job_1", "train_job_time_1",
                    "job_area_type", "industry", "org_transfer", "transfer_1_times", "annual_income",
                    "enterprise_location", "enterprise_income"}) {
                row.put(key, text(record, key));
            }
            row.put("sex", sexName(record));
            row.put("nation", names.getOrDefault("Nation" + text(record, "nation"), ""));
            row.put("degree", names.getOrDefault("Degree" + text(record, "degree"), ""));
            row.put("speciality", String.join(" ", text(record, "speciality1"), text(record, "speciality2"), text(record, "speciality3")).trim());
            String id = text(record, "identity_card");
            row.put("birthday", id.length() == 18 ? id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14) : "");
            rows.add(row);
        }
        return rows;
    }

    /** A record as the app's Person reads it: shown text for sex, nation and yes/no, names beside ids. */
    private static JSONObject detail(JSONObject record) {
        JSONObject person = new JSONObject(new HashMap<>(record));
        person.put("id", record.getString("puid"));
        person.put("sex", sexName(record));
        person.put("nation", names.getOrDefault("Nation" + text(record, "nation"), ""));
        for (String key : YES_NO) {
            person.put(key, text(record, key).isEmpty() ? "" : "1".equals(record.getString(key)) ? "是" : "否");
        }
        String[][] levels = {{"shi", "city"}, {"xian", "county"}, {"xiang", "town"}, {"cun", "village"}};
        for (String[] level : levels) {
            person.put(level[0] + "_id", text(record, level[1]));
            person.put(level[0] + "_name", names.getOrDefault(text(record, level[1]), ""));
        }
        for (String area : new String[]{"province", "city", "county"}) {
            person.put(area + "_name", names.getOrDefault("area" + text(record, "transfer_" + area), ""));
        }
        return person;
    }

    private static String sexName(JSONObject record) {
        return "1".equals(record.getString("sex")) ? "男" : "2".equals(record.getString("sex")) ? "女" : "";
    }

    private static String text(JSONObject record, String key) {
        String value = record.getString(key);
        return value == null ? "" : value;
    }

    /** Compares dotted version numbers part by part; a part that is not a number counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }
}
