/*
 * Shows the rural labour transfer summary. On create it picks the account's region id from the
 * new_labour preferences, posts labor/index/get_work_data with the token and that id, and fills a
 * ListView from the JSONArray reply, one row of title and num per entry. Tapping a row opens
 * LabourDetailActivity with that row's type, where and num plus the region id. rows must hold the
 * same array the adapter was built from, since a click position indexes it directly.
 */
package com.renlelia.investigate.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农村劳动力转移就业情况表：每行一个统计项和人数，点击一行打开 LabourDetailActivity 查看对应的人员。
 */
public class LabourWorkActivity extends ActivityBaseExt {
    private ListView listView;
    /**
     * Sent as city_id when no region level is stored.
     */
    private String cityId = "0";
    /**
     * Empty until the reply arrives, then replaced whole; clicks read it by list position.
     */
    private JSONArray rows = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setTitleWithContent("农村劳动力转移就业情况表", listView);
        setTitleSize(16.0F);
        // the finest fixed level of the account, or "0" for all
        for (int i = 3; i >= 0; i--) {
            // Keys run from "3location_id" down to "0location_id"; with 0location_id 530100 and
            // 1location_id 530103 stored and levels 2 and 3 empty, the loop stops at i = 1 and
            // cityId becomes 530103.
            if (!TextUtils.isEmpty(getStringValue("new_labour", i + "location_id"))) {
                cityId = getStringValue("new_labour", i + "location_id");
                break;
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getJSONObject and getString throw when the row or one of the three keys is
                    // missing.
                    JSONObject row = rows.getJSONObject(position);
                    Intent intent = new Intent(LabourWorkActivity.this, LabourDetailActivity.class);
                    intent.putExtra("type", row.getString("type"));
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("where", row.getString("where"));
                    intent.putExtra("num", row.getString("num"));
                    startActivity(intent);
                } catch (JSONException e) {
                    // The click is then dropped and no screen starts.
                    e.printStackTrace();
                }
            }
        });
        // Dismissed in both reply cases below.
        showProgress(this);
        postRequestWithFlag("labor", "index", "get_work_data", "\"token\":\"" + getStringValue("new_labour", "token") + "\",\"city_id\":\"" + cityId + "\"", handler, 1, 0, true);
    }

    @Override
    public void onClickView(View view) {
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 0:
                dismissProgress();
                Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
                Logger.debug("LabourWorkActivity", String.valueOf(msg.obj));
                break;
            case 1:
                dismissProgress();
                Logger.debug("LabourWorkActivity", "json: " + msg.obj);
                // Stored before the adapter is built, so click positions and rows stay in step.
                rows = (JSONArray) msg.obj;
                List<Map<String, String>> data = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    Map<String, String> item = new HashMap<>();
                    // optString gives an empty string for a missing key, so such a row shows blank
                    // text instead of failing.
                    item.put("title", row.optString("title"));
                    item.put("num", row.optString("num"));
                    data.add(item);
                }
                listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
                        new String[]{"title", "num"}, new int[]{android.R.id.text1, android.R.id.text2}));
                break;
        }
    }
}
