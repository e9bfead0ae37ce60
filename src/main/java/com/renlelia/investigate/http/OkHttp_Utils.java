/*
 * Sends form-posted API requests and turns every outcome into one onResult call. requestApi and
 * requestYnApi build the URL from module, controller and action, then call postWithCallback.
 * postWithCallback merges the sig and timestamp fields with the caller's params, logs them with
 * the password masked, and posts them through OkGo. A reply is passed on only if it is a JSON
 * object with code, msg and data; otherwise the callback gets code 291.
 */
package com.renlelia.investigate.http;

import android.text.TextUtils;

import com.renlelia.investigate.util.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttp_Utils {

    /**
     * Only requestApi puts this version into its path.
     */
    private static String apiVersion = "v5";

    private static void postWithCallback(String httpUrl, String params, final Callback_HttpRequest callback) {

        //生成时间戳和校验串
        long timestamp = System.currentTimeMillis() / 1000;

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("sig", "xxx");
        postParams.put("timestamp", String.valueOf(timestamp));

        //params为不带花括号的JSON键值对
        if (!TextUtils.isEmpty(params)) {
            try {
                // Wrapping the params in braces makes "mobile":"x","client":"Android" a JSON
                // object whose pairs become the form fields mobile=x and client=Android. getString
                // turns non-string values into text, and a caller key named sig or timestamp
                // replaces the one set above.
                JSONObject jsonObject = new JSONObject("{" + params + "}");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    postParams.put(k, jsonObject.getString(k));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed params string ends the call here with code 291, before anything is
                // sent.
                callback.onResult(291, "请求参数格式不对", null);
                return;
            }
        }

        Logger.debug("OkHttp_Utils", "httpUrl=" + httpUrl);
        Iterator<String> iterator = postParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Only the value under the exact key password is masked, and only in the log; it is
            // still sent unchanged.
            String value = "password".equals(key) ? "******" : postParams.get(key);
            Logger.debug("OkHttp_Utils", "key: " + key + " value: " + value);
        }

        OkGo.<String>b(httpUrl)
                .a(3)
                .a(postParams, new boolean[0])
                .a(httpUrl + params.replace("\"", ""))
                .a(CacheMode.REQUEST_FAILED_READ_CACHE)
                .a(1000 * 3600L)
                .a(new StringCallback() {
                    @Override
                    public void a(Response<String> response) {
                        try {
                            String body = response.a();
                            JSONObject jsonObject = new JSONObject(body);
                            // All three keys must be present; a reply that lacks data is reported
                            // as 291 even if it has code and msg.
                            if (jsonObject.has("code") && jsonObject.has("msg") && jsonObject.has("data")) {
                                callback.onResult(jsonObject.getInt("code"), jsonObject.getString("msg"), jsonObject.get("data"));
                            } else {
                                callback.onResult(291, "返回的数据格式不对", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(291, "返回的数据格式不对", null);
                        }
                    }

                    @Override
                    public void b(Response<String> response) {
                        super.b(response);
                        // The body is parsed exactly as in a, so the callback cannot tell which
                        // method delivered it.
                        try {
                            String body = response.a();
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.has("code") && jsonObject.has("msg") && jsonObject.has("data")) {
                                callback.onResult(jsonObject.getInt("code"), jsonObject.getString("msg"), jsonObject.get("data"));
                            } else {
                                callback.onResult(291, "返回的数据格式不对", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(291, "返回的数据格式不对", null);
                        }
                    }

                    @Override
                    public void c(Response<String> response) {
                        super.c(response);
                        // Code 0 is never 200, so ActivityBaseExt routes it to the fail event.
                        callback.onResult(0, "无可用网络！", null);
                    }
                });
    }

    // 拼接接口地址并发起请求
    public static void requestApi(String module_name, String controller_name, String action_name, String params, Callback_HttpRequest callback) {
        // The parts are joined unencoded: member, index and get_url give
        // restapi.php?module=member&controller=index&action=get_url.
        String api_url = "http://primary.service.example/" + apiVersion + "/restapi.php?module=" + module_name + "&controller=" + controller_name + "&action=" + action_name;
        postWithCallback(api_url, params, callback);
    }

    public static void requestYnApi(String module_name, String controller_name, String action_name, String params, Callback_HttpRequest callback, boolean debug) {
        String api_url = "http://regional.service.example/restapi.php?module=" + module_name + "&controller=" + controller_name + "&action=" + action_name;
        postWithCallback(api_url, params, callback);
    }
}
