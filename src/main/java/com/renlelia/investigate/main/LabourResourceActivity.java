/*
 * Shows a paginated table of labour records, filtered by a region hierarchy (city, county, town,
 * village) and an optional date. Region choices come from cached JSON files in the cache
 * directory. The per-county town file is refreshed from the server only after a four-hour window
 * measured from lastFetchTime. Each server request carries an integer that matches the msg.what
 * case in onMessageReceived that handles its reply: 1 for a record page, 2 for one person, 3 and 4
 * for town and village lists. One reply array feeds both NameListAdapter (row number and name) and
 * DetailListAdapter (other columns), so the two lists show the same rows in the same order.
 * Changing any filter resets page to 1 and reloads.
 */
package com.renlelia.investigate.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.bean.Person;
import com.renlelia.investigate.util.FileUtils;
import com.renlelia.investigate.util.JsonConfigsParser;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.Cond_Select_ListView;
import com.renlelia.investigate.view.SyncHorizontalScrollView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 尚未转移就业农村劳动力登记
public class LabourResourceActivity extends ActivityBaseExt {
    private TextView dateView, provinceView, countyView, townView, villageView;
    private TextView pageView, emptyView;
    private ListView leftListView, rightListView;
    /**
     * One-based page number; each page holds 12 rows, so page 3 asks for start 24.
     */
    private int page = 1;
    /**
     * date stays "0" until a date is picked and is sent as is; the region ids stay null until a
     * stored or picked value fills them.
     */
    private String date = "0", cityId, countyId, townId, villageId;
    /**
     * Both hold seconds, not milliseconds. uptime mirrors the stored "uptime" preference;
     * lastFetchTime marks the start of the four-hour window that loadSubRegion checks.
     */
    private long lastFetchTime, uptime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setTitleWithContent("尚未转移就业农村劳动力登记", inflater.inflate(R.layout.by_new_labour, null));
        setTitleSize(16.0F);
        leftListView = findViewById(R.id.listView);
        rightListView = findViewById(R.id.listView2);
        dateView = findViewById(R.id.date);
        provinceView = findViewById(R.id.province);
        countyView = findViewById(R.id.county);
        townView = findViewById(R.id.town);
        villageView = findViewById(R.id.village);
        SyncHorizontalScrollView syncHorizontalScrollView1 = findViewById(R.id.scrollView0);
        SyncHorizontalScrollView syncHorizontalScrollView2 = findViewById(R.id.scrollView1);
        // Each scroll view is given the other, so the link is set in both directions.
        syncHorizontalScrollView1.setScrollView(syncHorizontalScrollView2);
        syncHorizontalScrollView2.setScrollView(syncHorizontalScrollView1);
        // The stored "uptime" must be numeric text, since Long.parseLong throws
        // NumberFormatException otherwise. The cache window starts from the last stored fetch
        // time, so a fetch 1000 seconds ago still counts as fresh.
        uptime=Long.parseLong(getStringValue("new_labour","uptime"));
        lastFetchTime=uptime;
        // Levels 0 to 3 are city, county, town and village. A stored name fixes that level: it is
        // shown and its id used, and the view gets no click handler. An empty name leaves the
        // level open to picking.
        if (!TextUtils.isEmpty(getStringValue("new_labour", "0location"))){
            provinceView.setText(getStringValue("new_labour", "0location"));
            cityId=getStringValue("new_labour", "0location_id");
        }else {
            bindClick(provinceView);
        }
        if (!TextUtils.isEmpty(getStringValue("new_labour", "1location"))){
            countyView.setText(getStringValue("new_labour", "1location"));
            countyId=getStringValue("new_labour", "1location_id");
        }else {
            bindClick(countyView);
        }
        if (!TextUtils.isEmpty(getStringValue("new_labour", "2location"))){
            townView.setText(getStringValue("new_labour", "2location"));
            townId=getStringValue("new_labour", "2location_id");
        }else {
            bindClick(townView);
        }
        if (!TextUtils.isEmpty(getStringValue("new_labour", "3location"))){
            villageView.setText(getStringValue("new_labour", "3location"));
            villageId=getStringValue("new_labour", "3location_id");
        }else {
            bindClick(villageView);
        }

        // The first page loads with whatever region ids were stored and date "0".
        loadLabourPage();

        emptyView = findViewById(R.id.empty);
        bindClick(findViewById(R.id.date));
        bindClick(findViewById(R.id.last));
        bindClick(findViewById(R.id.next));
        pageView = findViewById(R.id.page);
        pageView.setText("第" + page + "页");
    }

    /**
     * The most specific region id that is set becomes "city_id": village, then town, then county,
     * then city, else "0". For example, with only cityId and countyId set, countyId is sent.
     */
    private void loadLabourPage() {
        showProgress(this);
        String id = "0";
        if (!TextUtils.isEmpty(villageId)) {
            id = villageId;
        } else if (!TextUtils.isEmpty(townId)) {
            id = townId;
        } else if (!TextUtils.isEmpty(countyId)) {
            id = countyId;
        } else if (!TextUtils.isEmpty(cityId)) {
            id = cityId;
        }
        // The body is a JSON fragment built by concatenation; start is (page - 1) * 12 and count
        // is always 12. The reply comes back as msg.what 1.
        postRequestWithFlag("labor", "liber", "not_transfer_liber",
                "\"token\":\"" + getStringValue("new_labour", "token") + "\""
                        + ",\"city_id\":\"" + id
                        + "\",\"date\":\"" + date
                        + "\",\"start\":\"" + ((page - 1) * 12)
                        + "\",\"count\":\"" + 12 + "\"",
                handler, 1, 0, true);
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.date:
                DatePicker picker = new DatePicker(this);
                picker.d(true);
                picker.a(true);
                picker.c(ConvertUtils.a(this, 20.0F));
                picker.c(1990, 1, 1);
                picker.d(2027, 12, 31);
                picker.e(2017, 1, 1);
                picker.a(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void a(String year, String month, String day) {
                        // The picked parts are joined as "year-month-day" and become the date
                        // filter. page returns to 1 so the new filter starts from its first row.
                        dateView.setText(year + "-" + month + "-" + day);
                        date = dateView.getText().toString().trim();
                        page = 1;
                        loadLabourPage();
                        pageView.setText("第" + page + "页");
                    }
                });
                picker.n();
                break;
            case R.id.province:// 选择省，市
                // The top-level picker lists the entries under the stored "province" value in
                // city.txt; "shi_id" makes the choice set cityId.
                showRegionPicker(getStringValue("new_labour", "province"), provinceView, "shi_id");
                break;
            case R.id.county:
                // A county can only be picked after a city, because its entries are read from
                // city.txt under cityId.
                if (!TextUtils.isEmpty(cityId))
                    showRegionPicker(cityId, countyView, "xian_id");
                else Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
                break;
            case R.id.town:// 选择县，乡
                if (!TextUtils.isEmpty(countyId)) {
                    // With no town file cached for this county, the list is fetched from the
                    // server with uptime 0 in place of the stored uptime; the reply is handled as
                    // msg.what 3.
                    if (!new File(getCacheDir().getPath() + "/town" + countyId + ".txt").exists()) {
                        postRequestWithFlag("info", "index", "get_village_list", "\"county\":\"" + countyId + "\",\"uptime\":\"" + 0 + "\"", handler, 3, 0, true);
                    } else {
                        loadSubRegion(townView, "xiang_id", 3, countyId);
                    }
                } else {
                    Toast.makeText(this, "请先选择县区", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.village:
                // Villages are read from the same per-county town file, looked up under townId
                // rather than countyId, and replies arrive as msg.what 4.
                if (!TextUtils.isEmpty(townId))
                    loadSubRegion(villageView, "cun_id", 4, townId);
                else Toast.makeText(this, "请先选择乡镇", Toast.LENGTH_SHORT).show();
                break;
            case R.id.last:
                // The guard keeps page at 1 or above.
                if (page > 1) {
                    page--;
                    loadLabourPage();
                    pageView.setText("第" + page + "页");
                }
                break;
            case R.id.next:
                // There is no upper bound. Past the last page the server's reply decides what
                // shows, and an empty array brings up the empty view.
                page++;
                loadLabourPage();
                pageView.setText("第" + page + "页");
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            default:
                break;
            case 0:
                // msg.obj is cast to String here, so an error reply must carry text or the cast
                // throws.
                dismissProgress();
                Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_SHORT).show();
                Logger.debug(this.getClass().getSimpleName(), (String) msg.obj);
                break;
            case 1:
                Logger.debug(this.getClass().getSimpleName(), "json: " + msg.obj);
                // Only a non-empty JSONArray shows the lists, and the same array goes to both
                // adapters so rows line up. An empty array or any other reply type shows the empty
                // view instead. Every branch dismisses the progress shown by loadLabourPage.
                if (msg.obj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray.length() > 0) {
                        dismissProgress();
                        leftListView.setVisibility(View.VISIBLE);
                        rightListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        leftListView.setAdapter(new NameListAdapter(this, jsonArray));
                        rightListView.setAdapter(new DetailListAdapter(this, jsonArray));
                    } else {
                        dismissProgress();
                        leftListView.setVisibility(View.GONE);
                        rightListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dismissProgress();
                    leftListView.setVisibility(View.GONE);
                    rightListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                Logger.debug(this.getClass().getSimpleName(), "person: " + msg.obj);
                JSONObject jsonObject = (JSONObject) msg.obj;
                Intent intent = new Intent();
                // The JSON object is turned into text and parsed into Person. Person must be
                // Serializable or Parcelable for this putExtra overload to compile.
                Person person = JSON.parseObject(jsonObject.toString(), Person.class);
                intent.putExtra("new_labour_person", person);
                startActivity(intent.setClass(this, LabourOCRActivity.class));
                break;
            case 3:
                // Town replies look up entries under countyId and village replies under townId;
                // both read and write the file named after countyId.
                handleSubRegionResult(msg, townView, "xiang_id", countyId);
                break;
            case 4:
                handleSubRegionResult(msg, villageView, "cun_id", townId);
                break;
        }
    }

    /**
     * Reads city.txt and takes the field under id through JsonConfigsParser.getJsonField. That
     * text must parse as a JSONArray; otherwise the JSONException is printed and no picker
     * appears.
     */
    private void showRegionPicker(String id, final TextView tv, final String idName) {
        try {
            String json = FileUtils.readFile(getCacheDir().getPath() + "/city.txt");
            json = JsonConfigsParser.getJsonField(json, id);
            new Cond_Select_ListView(this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                @Override
                public void onSelected(final String id, final String content, JSONObject json) {
                    // Any pick here invalidates every lower level, so county, town and village ids
                    // and labels are cleared first. When a county is being picked, countyId is set
                    // again just below.
                    countyId = "";
                    townId = "";
                    villageId = "";
                    countyView.setText("");
                    townView.setText("");
                    villageView.setText("");
                    tv.setText(content);
                    // Only "shi_id" updates cityId; every other idName, in practice "xian_id",
                    // updates countyId.
                    if (idName.equals("shi_id")) {
                        cityId = id;
                    } else countyId = id;
                    page = 1;
                    loadLabourPage();
                    pageView.setText("第" + page + "页");
                }
            }, true, new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a town or village picker from cache while the window is open, otherwise asks the
     * server. For example, lastFetchTime 3000 seconds ago is under 14400 and reads the file, while
     * 20000 seconds ago sends a request tagged with handlerId.
     */
    private void loadSubRegion(final TextView tv, final String idName, int handlerId, final String id) {
        // the cached town list is used for four hours before asking the server again
        if (System.currentTimeMillis() / 1000 - lastFetchTime < 3600 * 4) {
            Logger.debug(this.getClass().getSimpleName(), "本地");
            try {
                // The file is always the one named after countyId; id picks the entry inside it,
                // countyId for towns and townId for villages.
                String json = FileUtils.readFile(getCacheDir().getPath() + "/town" + countyId + ".txt");
                json = JsonConfigsParser.getJsonField(json, id);
                // An empty entry means no children. Only "xiang_id" and "cun_id" produce a
                // message; any other idName does nothing.
                if (!TextUtils.isEmpty(json)) {
                    new Cond_Select_ListView(this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                        @Override
                        public void onSelected(final String id, final String content, JSONObject json) {
                            tv.setText(content);
                            // Choosing a town clears the village label and id, since they
                            // belonged to the previous town.
                            if (idName.equals("xiang_id")) {
                                townId = id;
                                villageView.setText("");
                                villageId = "";
                            } else {
                                villageId = id;
                            }
                            // A new town or village changes the filter, so the list restarts at
                            // page 1.
                            page = 1;
                            loadLabourPage();
                            pageView.setText("第" + page + "页");
                        }
                    }, true, new JSONArray(json));
                } else if (idName.equals("xiang_id")) {
                    Toast.makeText(this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                } else if (idName.equals("cun_id")) {
                    Toast.makeText(this, "无子级村", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug(this.getClass().getSimpleName(), "网络");
            // The stored uptime is sent here, unlike the first town fetch in onClickView, which
            // sends 0.
            postRequestWithFlag("info", "index", "get_village_list", "\"county\":\"" + countyId + "\",\"uptime\":\"" + uptime + "\"", handler, handlerId, 0, true);
        }
    }

    /**
     * Handles the town or village list reply, branching on "flat". "1" with an object "list" is
     * fresh data: it stores the current time in seconds as uptime, shows the entries under id, and
     * caches the whole list as the county's town<countyId>.txt. "0" reuses that cache file. "1"
     * with an array "list" is treated as having no children only when the array is empty; a
     * non-empty array does nothing.
     */
    private void handleSubRegionResult(Message msg, final TextView tv, final String idName, final String id) {
        JSONObject jsonObject = (JSONObject) msg.obj;
        Logger.debug("json", "jsonObject: " + jsonObject);
        try {
            // A reply without "flat" or "list" throws JSONException, which the catch below prints,
            // and nothing is shown.
            if (jsonObject.getString("flat").equals("1") && jsonObject.get("list") instanceof JSONObject) {
                // Taken first: a list without id throws before the window restarts, so the next
                // pick asks again instead of reading a file that was never written.
                JSONArray jsonArray = jsonObject.getJSONObject("list").getJSONArray(id);
                // The current second is saved, then read back, so uptime, lastFetchTime and the
                // stored value all hold the same number.
                saveString("new_labour", "uptime", String.valueOf((System.currentTimeMillis() / 1000)));
                uptime=Long.parseLong(getStringValue("new_labour","uptime"));
                lastFetchTime = uptime;
                new Cond_Select_ListView(this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                    @Override
                    public void onSelected(final String _id, final String content, JSONObject json) {
                        tv.setText(content);
                        if (idName.equals("xiang_id")) {
                            townId = _id;
                            villageView.setText("");
                            villageId = "";
                        } else {
                            villageId = _id;
                        }
                        page = 1;
                        loadLabourPage();
                        pageView.setText("第" + page + "页");
                    }
                }, true, jsonArray);
                // The whole "list" object is cached, not only the array for id, so later town and
                // village lookups for this county read from one file.
                FileUtils.writeString(jsonObject.getJSONObject("list").toString(),
                        getCacheDir().getPath() + "/town" + countyId + ".txt");
            } else if (jsonObject.getString("flat").equals("0")) {
                // "0" starts a new window without writing, so the existing file is trusted for
                // another four hours.
                lastFetchTime = System.currentTimeMillis() / 1000;
                String json = FileUtils.readFile(getCacheDir().getPath() + "/town" + countyId + ".txt");
                json = JsonConfigsParser.getJsonField(json, id);
                // As in loadSubRegion, an empty entry becomes a "no children" message for towns or
                // villages.
                if (!TextUtils.isEmpty(json)) {
                    new Cond_Select_ListView(this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                        @Override
                        public void onSelected(final String _id, final String content, JSONObject json) {
                            tv.setText(content);
                            if (idName.equals("xiang_id")) {
                                townId = _id;
                                villageView.setText("");
                                villageId = "";
                            } else {
                                villageId = _id;
                            }
                            page = 1;
                            loadLabourPage();
                            pageView.setText("第" + page + "页");
                        }
                    }, true, new JSONArray(json));
                } else if (idName.equals("xiang_id")) {
                    Toast.makeText(this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                } else if (idName.equals("cun_id")) {
                    Toast.makeText(this, "无子级村", Toast.LENGTH_SHORT).show();
                }
            } else if (jsonObject.getString("flat").equals("1") && jsonObject.get("list") instanceof JSONArray) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray.length() == 0) {
                    if (idName.equals("xiang_id")) {
                        Toast.makeText(this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                    } else if (idName.equals("cun_id")) {
                        Toast.makeText(this, "无子级村", Toast.LENGTH_SHORT).show();
                    }
                    // Here the entire reply, not just "list", is written to the cache file, and
                    // the window restarts as in the first branch.
                    FileUtils.writeString(msg.obj.toString(),
                            getCacheDir().getPath() + "/town" + countyId + ".txt");
                    saveString("new_labour", "uptime", String.valueOf((System.currentTimeMillis() / 1000)));
                    uptime=Long.parseLong(getStringValue("new_labour","uptime"));
                    lastFetchTime = uptime;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "1" gives 是, empty text gives an empty string, and any other text, such as "0" or "null",
     * gives 否.
     */
    private String formatYesNo(String s) {
        String result = "";
        if (TextUtils.isEmpty(s)) {
            result = "";
        } else if (s.equals("1")) {
            result = "是";
        } else {
            result = "否";
        }
        return result;
    }

    /**
     * Codes 1 to 5 map to labour categories, and any other number or non-numeric text (such as
     * "null") to an empty string.
     */
    private String formatLaborCapacity(String s) {
        String result = "";
        // isDigitsOnly rejects signs, so "-1" gives an empty string. A digit string beyond int
        // range still passes this check and makes parseInt throw NumberFormatException, which is
        // not caught here.
        if (TextUtils.isEmpty(s) || !TextUtils.isDigitsOnly(s)) {
            result = "";
        } else {
            switch (Integer.parseInt(s)) {
                default:
                    break;
                case 1:
                    result = "普通劳动力";
                    break;
                case 2:
                    result = "技能劳动力";
                    break;
                case 3:
                    result = "部分丧失劳动力";
                    break;
                case 4:
                    result = "无劳动力";
                    break;
                case 5:
                    result = "在校生";
                    break;
            }
        }
        return result;
    }

    /**
     * The left column shows a running row number and the person's name, which opens that person's
     * details when tapped. currentItem is shared by getView and the click listener and simply
     * holds the last record touched.
     */
    private class NameListAdapter extends BaseAdapter {
        private JSONArray items;
        private LayoutInflater inflater;
        private JSONObject currentItem;

        private NameListAdapter(Context context, JSONArray items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only visible views get a listener. The tag stores the row position, which the listener
         * uses to find the record in items.
         */
        private void bindClickTag(View view, int tag) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setTag(tag);
                view.setOnClickListener(clickListener);
            }
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // A new row view is inflated only when none is recycled. Its holder is kept as the tag
            // so later binds skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.by_new_labour_item, null);
                itemView = new ItemView(convertView.findViewById(R.id.text1), convertView.findViewById(R.id.text2));
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            try {
                currentItem = items.getJSONObject(position);
                // Numbers continue across pages: position 0 on page 2 shows 13.
                itemView.indexView.setText((position + 1 + ((page - 1) * 12)) + "");
                if (currentItem.has("name")) {
                    itemView.nameView.setText(currentItem.getString("name"));
                    // A present name is drawn blue and underlined to mark it as tappable.
                    itemView.nameView.setTextColor(Color.parseColor("#13b7f4"));
                    itemView.nameView.setPaintFlags(itemView.nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    itemView.nameView.setText("");
                }
                bindClickTag(itemView.nameView, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The tag holds the row position set in bindClickTag. Only the name view
                    // (text2) sends a request; it asks for that record's details by "puid", and
                    // the reply arrives as msg.what 2. A record without "puid" throws
                    // JSONException, which is printed, and nothing is sent.
                    currentItem = items.getJSONObject((int) view.getTag());
                    switch (view.getId()) {
                        default:
                            break;
                        case R.id.text2:
                            postRequestWithFlag("labor", "index", "get_labor_info",
                                    "\"token\":\"" + getStringValue("new_labour", "token") + "\""
                                            + ",\"puid\":\"" + currentItem.getString("puid") + "\"",
                                    handler, 2, 0, true);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Holder for the two text views of one left-column row, kept as the row view's tag.
         */
        class ItemView {
            private TextView indexView, nameView;

            private ItemView(TextView indexView, TextView nameView) {
                this.indexView = indexView;
                this.nameView = nameView;
            }
        }
    }

    /**
     * Right list: the remaining columns for the same rows, in the same order as NameListAdapter.
     */
    private class DetailListAdapter extends BaseAdapter {
        private JSONArray items;
        private LayoutInflater inflater;
        private JSONObject currentItem;

        private DetailListAdapter(Context context, JSONArray items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder for the fifteen column views of one right-column row, filled once when the row is
         * inflated.
         */
        class ItemView {
            private TextView povertyView, relationshipView, sexView, idCardView, addressView, nationView, degreeView,
                    capacityView, train1View, train2View, specialityView, intentionView,
                    needHelpView, trainJobView, trainTimeView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.by_new_labour_item2, null);
                itemView = new ItemView();
                itemView.povertyView = convertView.findViewById(R.id.col_poverty);
                itemView.relationshipView = convertView.findViewById(R.id.col_relationship);
                itemView.sexView = convertView.findViewById(R.id.col_sex);
                itemView.idCardView = convertView.findViewById(R.id.col_id_card);
                itemView.addressView = convertView.findViewById(R.id.col_address);
                itemView.nationView = convertView.findViewById(R.id.col_nation);
                itemView.degreeView = convertView.findViewById(R.id.col_degree);
                itemView.capacityView = convertView.findViewById(R.id.col_capacity);
                itemView.train1View = convertView.findViewById(R.id.col_train1);
                itemView.train2View = convertView.findViewById(R.id.col_train2);
                itemView.specialityView = convertView.findViewById(R.id.col_speciality);
                itemView.intentionView = convertView.findViewById(R.id.col_intention);
                itemView.needHelpView = convertView.findViewById(R.id.col_need_help);
                itemView.trainJobView = convertView.findViewById(R.id.col_train_job);
                itemView.trainTimeView = convertView.findViewById(R.id.col_train_time);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            try {
                // A missing key shows as empty, so a reused row keeps nothing of another record.
                currentItem = items.getJSONObject(position);
                // Poverty status and need for help go through formatYesNo, and labour capacity
                // codes through formatLaborCapacity; the other fields are shown as sent.
                itemView.povertyView.setText(formatYesNo(currentItem.optString("is_poverty")));
                itemView.relationshipView.setText(currentItem.optString("household_relationship"));
                itemView.sexView.setText(currentItem.optString("sex"));
                itemView.idCardView.setText(currentItem.optString("identity_card"));
                itemView.addressView.setText(currentItem.optString("household_address"));
                itemView.nationView.setText(currentItem.optString("nation"));
                itemView.degreeView.setText(currentItem.optString("degree"));
                itemView.capacityView.setText(formatLaborCapacity(currentItem.optString("labor_capacity")));
                itemView.train1View.setText(currentItem.optString("train_1_name"));
                itemView.train2View.setText(currentItem.optString("train_2_name"));
                itemView.specialityView.setText(currentItem.optString("speciality"));
                itemView.intentionView.setText(currentItem.optString("employment_intension"));
                itemView.needHelpView.setText(formatYesNo(currentItem.optString("need_help")));
                itemView.trainJobView.setText(currentItem.optString("train_job_1"));
                itemView.trainTimeView.setText(currentItem.optString("train_job_time_1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
