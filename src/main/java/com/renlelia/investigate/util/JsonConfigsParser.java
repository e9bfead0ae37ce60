/*
 * Reads a JSON config from the asset whose path is stored in a string resource. JSON texts are
 * parsed into objects held in a static cache keyed by the full text. loadConfig fills the cache
 * and records the loaded text in currentJson; passing that text to parseRecordList reuses the
 * parsed object without parsing again. getJsonField parses its input each time and does not use
 * the cache.
 */
package com.renlelia.investigate.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.renlelia.investigate.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigsParser {
    /**
     * Keyed by the raw JSON text itself, so identical texts share one parsed object; entries are
     * never removed.
     */
    private static Map<String, JSONObject> jsonCache = new HashMap<>();

    /**
     * Text of the last config that parsed; left unchanged when parsing fails.
     */
    public static String currentJson;

    public static void loadConfig(Context context) {
        String path = context.getResources().getString(R.string.json_path);
        String json = readAsset(context, path);
        try {
            if (!jsonCache.containsKey(json)) {
                JSONObject jsonObject = new JSONObject(json);
                jsonCache.put(json, jsonObject);
            }

            currentJson = json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes, as UTF-8, the bytes that available() reports, read in a single call; returns null
     * if the asset cannot be opened.
     */
    private static String readAsset(Context context, String path) {
        String json = null;

        try {
            Resources resources = context.getResources();
            AssetManager assetManager = resources.getAssets();
            InputStream inputStream = assetManager.open(path);
            if (inputStream != null) {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                json = new String(buffer, "UTF-8");
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 取得配置文件的列表数据
     */
    public static List<Map<String, String>> parseRecordList(String json, String field, String[] keys) {
        // If the text does not parse, or an array element is not an object, the records collected
        // so far are returned, possibly none.
        List<Map<String, String>> map = null;

        try {
            map = new ArrayList<>();
            JSONObject jsonObject;
            if (!jsonCache.containsKey(json)) {
                jsonObject = new JSONObject(json);
                jsonCache.put(json, jsonObject);
            } else {
                jsonObject = jsonCache.get(json);
            }
            if (jsonObject == null) {
                return null;
            }
            // A missing or empty array gives an empty list.
            JSONArray list = jsonObject.optJSONArray(field);
            if (list != null && list.length() > 0) {
                for (int j = 0; j < list.length(); j++) {
                    JSONObject object = list.getJSONObject(j);
                    Map<String, String> mapItem = new HashMap<>();

                    String value = null;

                    // Each element becomes one map, with one entry per requested key and "" for a
                    // key the element lacks. An element is kept only if at least one key is
                    // present and no lookup throws. For example, with keys {a, b}, the element
                    // {b:1} is kept as {a:"", b:"1"}, while {c:1} is dropped.
                    for (String key : keys) {
                        try {
                            if (object.has(key)) {
                                value = object.getString(key);
                                mapItem.put(key, value);
                            } else {
                                mapItem.put(key, "");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            value = null;
                            break;
                        }
                    }
                    if (value != null) {
                        map.add(mapItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Returns "" when the text does not parse or lacks the field.
     */
    public static String getJsonField(String json, String field) {
        String result = "";

        try {
            JSONObject object = new JSONObject(json);
            if (object.has(field)) {
                result = object.getString(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
