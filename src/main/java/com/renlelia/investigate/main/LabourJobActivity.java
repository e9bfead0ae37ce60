/*
 * An Android screen that shows a paged register of labour records, 12 per page, filtered by a
 * picked date and by a four-level region chain. onCreate restores region names and ids from the
 * "new_labour" store and makes only the unset levels clickable. It then calls loadPage, whose
 * reply comes back as message 1 in onMessageReceived. That one JSONArray feeds both
 * NameListAdapter and DetailListAdapter, so their rows line up. The region pickers set cityId,
 * countyId, townId or villageId, clear the lower levels and reload from page 1. Town and village
 * lists come from a per-county cache file or from a request answered as message 3 or 4.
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

public class LabourJobActivity extends ActivityBaseExt {

    /**
     * One-based page number. loadPage turns it into the offset (page - 1) * 12, so page 3 asks for
     * start 24, and NameListAdapter uses the same formula to number its rows.
     */
    private int page = 1;
    private TextView pageView;
    private TextView dateView;
    /**
     * Sent as "0" until a date is picked; after that it holds the picker's "year-month-day" text
     * taken back from dateView.
     */
    private String date = "0";
    private TextView provinceView;
    private TextView cityView;
    private TextView townView;
    private TextView villageView;
    /**
     * Region ids from top to bottom of the chain: the top picker sets cityId, the next sets
     * countyId, then townId and villageId. Null or empty means unset, and loadPage sends the
     * deepest one that is set.
     */
    private String cityId;
    private String countyId;
    private String townId;
    private String villageId;
    /**
     * uptime is a seconds value kept in the "new_labour" store and sent with town list requests
     * made after the four-hour window. cacheTime is the seconds value pickSubRegion measures that
     * window from. The two move together except on a flat "0" reply, which moves only cacheTime.
     */
    private long uptime;
    private long cacheTime;

    private ListView labourList;
    private ListView detailList;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setTitleWithContent("已转移就业农村劳动力登记册", inflater.inflate(R.layout.labour_job_head_bar, null));
        setTitleSize(16.0F);

        labourList = findViewById(R.id.labour_list);
        detailList = findViewById(R.id.detail_list);

        dateView = findViewById(R.id.date);
        provinceView = findViewById(R.id.province);
        cityView = findViewById(R.id.city);
        townView = findViewById(R.id.town);
        villageView = findViewById(R.id.village);

        // cacheTime starts equal to the stored uptime, so the cache window counts from the last
        // stored refresh rather than from the start of this screen.
        uptime = Long.parseLong(getStringValue("new_labour", "uptime"));
        cacheTime = uptime;

        // A stored name fixes its level: the name and id are shown and no click is bound, so that
        // view never opens a picker. Only levels without a stored name get bindClick. Stored level
        // 0 fills cityId, level 1 countyId, level 2 townId and level 3 villageId.
        if (!TextUtils.isEmpty(getStringValue("new_labour", "0location"))) {
            provinceView.setText(getStringValue("new_labour", "0location"));
            cityId = getStringValue("new_labour", "0location_id");
        } else {
            bindClick(provinceView);
        }

        if (!TextUtils.isEmpty(getStringValue("new_labour", "1location"))) {
            cityView.setText(getStringValue("new_labour", "1location"));
            countyId = getStringValue("new_labour", "1location_id");
        } else {
            bindClick(cityView);
        }

        if (!TextUtils.isEmpty(getStringValue("new_labour", "2location"))) {
            townView.setText(getStringValue("new_labour", "2location"));
            townId = getStringValue("new_labour", "2location_id");
        } else {
            bindClick(townView);
        }

        if (!TextUtils.isEmpty(getStringValue("new_labour", "3location"))) {
            villageView.setText(getStringValue("new_labour", "3location"));
            villageId = getStringValue("new_labour", "3location_id");
        } else {
            bindClick(villageView);
        }

        SyncHorizontalScrollView scrollView1 = findViewById(R.id.scroll_view1);
        SyncHorizontalScrollView scrollView2 = findViewById(R.id.scroll_view2);
        // Each scroll view is given the other one, linking the name side and the detail side in
        // both directions.
        scrollView1.setScrollView(scrollView2);
        scrollView2.setScrollView(scrollView1);

        loadPage();

        emptyView = findViewById(R.id.tip_empty);

        // The date and the two paging controls are clickable whatever region levels were restored.
        bindClick(findViewById(R.id.date));
        bindClick(findViewById(R.id.page_up));
        bindClick(findViewById(R.id.page_down));
        pageView = findViewById(R.id.current_page_index);
        pageView.setText("第" + page + "页");
    }

    /**
     * Shows progress and posts one list request, using the current region filter, date and page.
     */
    private void loadPage() {
        showProgress(this);
        // the most specific selected region is used as the filter
        String userCityLocation = "0";
        // Example: with cityId and countyId set and townId and villageId empty, countyId is sent.
        // If no level is set, "0" is sent.
        if (TextUtils.isEmpty(villageId)) {
            if (TextUtils.isEmpty(townId)) {
                if (TextUtils.isEmpty(countyId)) {
                    if (!TextUtils.isEmpty(cityId))
                        userCityLocation = cityId;
                } else {
                    userCityLocation = countyId;
                }
            } else {
                userCityLocation = townId;
            }
        } else {
            userCityLocation = villageId;
        }

        // The fields are built as a comma-joined list of quoted pairs. For page 2 they carry start
        // "12" and count "12". The page size 12 here must match the row numbering in
        // NameListAdapter.getView.
        String json = "\"token\":\"" + getStringValue("new_labour", "token") + "\",\"city_id\":\"" + userCityLocation + "\",\"date\":\"" + date + "\",\"start\":\"" + ((page - 1) * 12) + "\",\"count\":\"" + 12 + "\"";
        // The flag 1 matches case 1 in onMessageReceived, where the rows are shown.
        postRequestWithFlag("labor", "liber", "transfer_liber", json, handler, 1, 0, true);
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            // Choosing a date resets page to 1 before reloading, so the filter never keeps a page
            // index from the previous result.
            case R.id.date:
                DatePicker picker = new DatePicker(this);
                picker.d(true);
                picker.a(true);
                picker.c(ConvertUtils.a(this, 20f));
                picker.c(1990, 1, 1);
                picker.d(2027, 12, 31);
                picker.e(2017, 1, 1);
                picker.a(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void a(String year, String month, String day) {
                        dateView.setText(year + "-" + month + "-" + day);
                        date = dateView.getText().toString().trim();
                        page = 1;
                        loadPage();
                        pageView.setText("第" + page + "页");
                    }
                });
                picker.n();
                break;
            // The top level reads its list from city.txt under the stored "province" value. A
            // choice sets cityId.
            case R.id.province:
                pickRegion(getStringValue("new_labour", "province"), provinceView, "shi_id");
                break;
            // The second level needs cityId and looks up city.txt under it. Its "xian_id" key
            // makes pickRegion set countyId.
            case R.id.city:
                if (TextUtils.isEmpty(cityId))
                    Toast.makeText(LabourJobActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
                else
                    pickRegion(cityId, cityView, "xian_id");
                break;
            case R.id.town:
                if (TextUtils.isEmpty(countyId))
                    Toast.makeText(LabourJobActivity.this, "请先选择县区", Toast.LENGTH_SHORT).show();
                else {
                    // The town and village lists are cached in one file per county, named "town"
                    // plus countyId.
                    File file = new File(this.getCacheDir().getPath() + "/town" + countyId + ".txt");
                    if (!file.exists()) {
                        // With no file for this county yet, the request sends uptime 0 instead of
                        // the stored value. The reply comes back as message 3 and goes to
                        // handleSubRegionResponse.
                        ActivityBaseExt.postRequestWithFlag("info", "index", "get_village_list", "\"county\":\"" + countyId + "\",\"uptime\":\"" + 0 + "\"", handler, 3, 0, true);
                    } else {
                        // When the file exists, pickSubRegion still goes to the network once the
                        // four-hour window has passed.
                        pickSubRegion(townView, "xiang_id", 3, countyId);
                    }
                }
                break;
            case R.id.village:
                if (TextUtils.isEmpty(townId))
                    Toast.makeText(LabourJobActivity.this, "请先选择乡镇", Toast.LENGTH_SHORT).show();
                else {
                    // Villages are looked up by townId in the same county file that was used to
                    // pick the town.
                    pickSubRegion(villageView, "cun_id", 4, townId);
                }
                break;
            case R.id.page_up:
                // Page up stops at page 1. Page down below checks no upper limit.
                if (page > 1) {
                    --page;
                    loadPage();
                    pageView.setText("第" + page + "页");
                }
                break;
            case R.id.page_down:
                ++page;
                loadPage();
                pageView.setText("第" + page + "页");
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // Error reply: progress is dismissed, the payload is logged and a short error toast is
            // shown.
            case 0:
                dismissProgress();
                Logger.debug("LabourJobActivity", msg.obj.toString());
                Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
                break;
            // Only a non-empty JSONArray shows the lists. An empty array or a reply of any other
            // type hides both lists and shows emptyView. Both adapters get the same array, so row
            // i on each side is the same record.
            case 1: {
                Logger.debug("LabourJobActivity", "json: " + msg.obj);
                if (msg.obj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray.length() > 0) {
                        dismissProgress();
                        labourList.setVisibility(View.VISIBLE);
                        detailList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        labourList.setAdapter(new NameListAdapter(this, jsonArray));
                        detailList.setAdapter(new DetailListAdapter(this, jsonArray));
                    } else {
                        dismissProgress();
                        labourList.setVisibility(View.GONE);
                        detailList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dismissProgress();
                    labourList.setVisibility(View.GONE);
                    detailList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Reply to tapping a name, sent with flag 2 from NameListAdapter. The JSONObject is
            // converted with fastjson into a Person and passed as an extra to LabourOCRActivity.
            case 2:
                Logger.debug("LabourJobActivity", "person: " + msg.obj);
                JSONObject personObject = (JSONObject) msg.obj;
                Intent intent = new Intent();
                intent.putExtra("new_labour_person", JSON.parseObject(personObject.toString(), Person.class));
                startActivity(intent.setClass(this, LabourOCRActivity.class));
                break;
            // Sub-region replies: 3 carries towns looked up by countyId, and 4 carries villages
            // looked up by townId.
            case 3:
                handleSubRegionResponse(msg, townView, "xiang_id", countyId);
                break;
            case 4:
                handleSubRegionResponse(msg, villageView, "cun_id", townId);
                break;
            default:
                break;
        }
    }

    /**
     * Name column: each row shows a running number across pages and, when present, the record's
     * name styled as a tappable link that fetches that person's details.
     */
    private class NameListAdapter extends BaseAdapter {
        private JSONArray items;
        private LayoutInflater inflater;
        /**
         * currentItem is shared by getView and the click listener. The listener reloads it from
         * the tapped view's tag, so it does not matter which row was drawn last.
         */
        private JSONObject currentItem;

        private NameListAdapter(Context context, JSONArray items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * One listener serves every row. The row position travels in the name view's tag as an
         * Integer.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    currentItem = items.getJSONObject((Integer) v.getTag());
                    switch (v.getId()) {
                        case R.id.text2: {
                            // Posts the tapped record's puid with the stored token. The reply
                            // arrives as message 2.
                            ActivityBaseExt.postRequestWithFlag("labor", "index", "get_labor_info", "\"token\":\"" + getStringValue("new_labour", "token") + "\",\"puid\":\"" + currentItem.getString("puid") + "\"", handler, 2, 0, true);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * A view that is not visible gets neither a tag nor a listener.
         */
        private void bindClickTag(View view, int position) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setTag(position);
                view.setOnClickListener(itemClickListener);
            }
        }

        @Override
        public int getCount() {
            return items.length();
        }

        /**
         * getItem and getItemId are not used for lookups. Rows read their data from items by
         * position.
         */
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
            // Holder pattern: the ItemView lives in the row root's tag, while the position goes
            // into nameView's own tag, so the two tags never collide.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.labour_job_list_item, null);
                TextView indexView = convertView.findViewById(R.id.text1);
                TextView nameView = convertView.findViewById(R.id.text2);
                itemView = new ItemView(indexView, nameView);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                currentItem = items.getJSONObject(position);
                // Example: position 0 on page 2 shows 0 + 1 + 12 = 13.
                itemView.indexView.setText("" + (position + 1 + (page - 1) * 12));
                if (currentItem.has("name")) {
                    itemView.nameView.setText(currentItem.getString("name"));
                    itemView.nameView.setTextColor(Color.parseColor("#13b7f4"));
                    // The underline is added to the paint's other flags.
                    itemView.nameView.setPaintFlags(itemView.nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    itemView.nameView.setText("");
                }
                // The tag is rewritten on every bind, so a reused row always points at the record
                // it now shows.
                bindClickTag(itemView.nameView, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ItemView {
            private TextView indexView;
            private TextView nameView;

            private ItemView(TextView indexView, TextView nameView) {
                this.indexView = indexView;
                this.nameView = nameView;
            }
        }
    }

    /**
     * Scrolling detail columns, in the same row order as NameListAdapter.
     */
    private class DetailListAdapter extends BaseAdapter {

        private JSONArray items;
        private LayoutInflater inflater;
        private JSONObject currentItem;

        private DetailListAdapter(Context context, JSONArray items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // As in NameListAdapter, lookups bypass getItem and go straight to items.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // The holder is filled once per inflated row with all 19 detail views, and reused rows
            // take it back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.labour_job_detail_item, null);
                itemView = new ItemView();
                itemView.povertyView = convertView.findViewById(R.id.poverty);
                itemView.relationshipView = convertView.findViewById(R.id.relationship);
                itemView.sexView = convertView.findViewById(R.id.sex);
                itemView.birthdayView = convertView.findViewById(R.id.birth);
                itemView.identityCardView = convertView.findViewById(R.id.id_number);
                itemView.householdAddressView = convertView.findViewById(R.id.address);
                itemView.nationView = convertView.findViewById(R.id.nation);
                itemView.degreeView = convertView.findViewById(R.id.degree);
                itemView.laborCapacityView = convertView.findViewById(R.id.labour_force);
                itemView.jobAreaTypeView = convertView.findViewById(R.id.job_kind);
                itemView.industryView = convertView.findViewById(R.id.industry);
                itemView.specialityView = convertView.findViewById(R.id.special);
                itemView.orgTransferView = convertView.findViewById(R.id.organize_move);
                itemView.transferTimesView = convertView.findViewById(R.id.move_count);
                itemView.annualIncomeView = convertView.findViewById(R.id.x_year_annual_income);
                itemView.enterpriseLocationView = convertView.findViewById(R.id.company_city);
                itemView.enterpriseIncomeView = convertView.findViewById(R.id.current_income);
                itemView.train1View = convertView.findViewById(R.id.train1);
                itemView.train2View = convertView.findViewById(R.id.train2);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                // A missing key shows as empty, so a reused row keeps nothing of another record.
                currentItem = items.getJSONObject(position);
                // Four fields pass through formatters: is_poverty and org_transfer through
                // formatYesNo, labor_capacity through formatLabourCapacity, and industry through
                // formatIndustry. The rest are shown as sent.
                itemView.povertyView.setText(formatYesNo(currentItem.optString("is_poverty")));
                itemView.relationshipView.setText(currentItem.optString("household_relationship"));
                itemView.sexView.setText(currentItem.optString("sex"));
                itemView.birthdayView.setText(currentItem.optString("birthday"));
                itemView.identityCardView.setText(currentItem.optString("identity_card"));
                itemView.householdAddressView.setText(currentItem.optString("household_address"));
                itemView.nationView.setText(currentItem.optString("nation"));
                itemView.degreeView.setText(currentItem.optString("degree"));
                itemView.laborCapacityView.setText(formatLabourCapacity(currentItem.optString("labor_capacity")));
                itemView.jobAreaTypeView.setText(currentItem.optString("job_area_type"));
                itemView.industryView.setText(formatIndustry(currentItem.optString("industry")));
                itemView.specialityView.setText(currentItem.optString("speciality"));
                itemView.orgTransferView.setText(formatYesNo(currentItem.optString("org_transfer")));
                itemView.transferTimesView.setText(currentItem.optString("transfer_1_times"));
                itemView.annualIncomeView.setText(currentItem.optString("annual_income"));
                itemView.enterpriseLocationView.setText(currentItem.optString("enterprise_location"));
                itemView.enterpriseIncomeView.setText(currentItem.optString("enterprise_income"));
                itemView.train1View.setText(currentItem.optString("train_1_name"));
                itemView.train2View.setText(currentItem.optString("train_2_name"));
            } catch (JSONException e) {
                // Only getJSONObject can throw here. The row then keeps whatever text it had
                // before.
                e.printStackTrace();
            }

            return convertView;
        }

        class ItemView {
            private TextView povertyView;
            private TextView relationshipView;
            private TextView sexView;
            private TextView birthdayView;
            private TextView identityCardView;
            private TextView householdAddressView;
            private TextView nationView;
            private TextView degreeView;
            private TextView laborCapacityView;
            private TextView jobAreaTypeView;
            private TextView industryView;
            private TextView specialityView;
            private TextView orgTransferView;
            private TextView transferTimesView;
            private TextView annualIncomeView;
            private TextView enterpriseLocationView;
            private TextView enterpriseIncomeView;
            private TextView train1View;
            private TextView train2View;
        }
    }

    /**
     * Reads city.txt from the cache directory, takes the field named by city, and shows it as a
     * list. A choice clears countyId, townId, villageId and the three lower texts before setting
     * the target's text, so the target keeps its new name even when it is cityView. With key
     * "xian_id", countyId is cleared and then set to the picked id, while cityId is kept.
     */
    private void pickRegion(String city, final TextView target, final String key) {
        try {
            String cityJson = FileUtils.readFile(this.getCacheDir().getPath() + "/city.txt");
            cityJson = JsonConfigsParser.getJsonField(cityJson, city);
            new Cond_Select_ListView(this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                @Override
                public void onSelected(String id, String name, JSONObject clickedItem) {
                    countyId = "";
                    townId = "";
                    villageId = "";
                    cityView.setText("");
                    townView.setText("");
                    villageView.setText("");
                    target.setText(name);
                    if (key.equals("shi_id"))
                        cityId = id;
                    else
                        countyId = id;
                    // Every region change restarts at page 1 and reloads.
                    page = 1;
                    loadPage();
                    pageView.setText("第" + page + "页");
                }
            }, true, new JSONArray(cityJson));
        } catch (JSONException e) {
            // If the field is not a JSON array, no picker is shown and the filter stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Example of the cache window: with cacheTime 1000, a pick at second 15000 is 14000 seconds in
     * and reads the file, while a pick at second 15400 is past 14400 and posts a request. The file
     * is always the county's file, and id picks the entry: countyId for towns, townId for
     * villages.
     */
    private void pickSubRegion(final TextView target, final String key, final int msgType, String id) {
        // the cached town list is used for four hours after the last refresh
        if (System.currentTimeMillis() / 1000 - cacheTime < 14400L) {
            Logger.debug("LabourJobActivity", "本地");
            try {
                String jsonString = FileUtils.readFile(this.getCacheDir().getPath() + "/town" + countyId + ".txt");
                jsonString = JsonConfigsParser.getJsonField(jsonString, id);
                // An empty lookup means the chosen level has no children, and a toast names the
                // level.
                if (!TextUtils.isEmpty(jsonString))
                    new Cond_Select_ListView(this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                        @Override
                        public void onSelected(String id, String name, JSONObject clickedItem) {
                            target.setText(name);
                            // Choosing a town clears the village, because a village id only makes
                            // sense under its town. Choosing a village sets villageId alone.
                            if (key.equals("xiang_id")) {
                                townId = id;
                                villageView.setText("");
                                villageId = "";
                            } else {
                                villageId = id;
                            }
                            page = 1;
                            loadPage();
                            pageView.setText("第" + page + "页");
                        }
                    }, true, new JSONArray(jsonString));
                else {
                    if (key.equals("xiang_id"))
                        Toast.makeText(LabourJobActivity.this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                    else if (key.equals("cun_id"))
                        Toast.makeText(LabourJobActivity.this, "无子级村", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("LabourJobActivity", "网络");
            // The request carries the stored uptime, and its reply comes back under msgType, 3 or
            // 4, to handleSubRegionResponse.
            ActivityBaseExt.postRequestWithFlag("info", "index", "get_village_list", "\"county\":\"" + countyId + "\",\"uptime\":\"" + uptime + "\"", handler, msgType, 0, true);
        }
    }

    /**
     * Handles three reply shapes. flat "1" with an object list is a fresh set of lists, flat "0"
     * reuses the cached file, and flat "1" with an array list handles an empty result. Any other
     * shape does nothing.
     */
    private void handleSubRegionResponse(Message msg, final TextView target, final String key, String id) {
        JSONObject jsonObject = (JSONObject) msg.obj;
        Logger.debug("json", "jsonObject: " + jsonObject);
        try {
            if (jsonObject.getString("flat").equals("1") && (jsonObject.get("list") instanceof JSONObject)) {
                // getJSONArray throws if the list has no array under id. The catch then skips the
                // new uptime, the picker and the cache write below, so the next pick asks again.
                JSONArray array = jsonObject.getJSONObject("list").getJSONArray(id);
                // The current time in seconds is stored as the new uptime and read back, so the
                // field and the store agree. cacheTime is set equal, which starts a new four-hour
                // window.
                saveString("new_labour", "uptime", String.valueOf(System.currentTimeMillis() / 1000));
                uptime = Long.parseLong(getStringValue("new_labour", "uptime"));
                cacheTime = uptime;
                new Cond_Select_ListView(LabourJobActivity.this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                    @Override
                    public void onSelected(String id, String name, JSONObject clickedItem) {
                        target.setText(name);
                        if (key.equals("xiang_id")) {
                            townId = id;
                            villageView.setText("");
                            villageId = "";
                        } else {
                            villageId = id;
                        }
                        page = 1;
                        loadPage();
                        pageView.setText("第" + page + "页");
                    }
                }, true, array);
                // The file is written only after the picker was built from the same list. It is
                // the county's file, which pickSubRegion reads for both levels.
                FileUtils.writeString(jsonObject.getJSONObject("list").toString(), getCacheDir().getPath() + "/town" + countyId + ".txt");
            } else if (jsonObject.getString("flat").equals("0")) {
                // Only cacheTime is refreshed here. uptime and the stored value stay as they were,
                // so the next request still carries the older uptime.
                cacheTime = System.currentTimeMillis() / 1000;
                // Rebuilds the picker from the county's cached file, looked up by id exactly as in
                // pickSubRegion.
                String subRegionString = FileUtils.readFile(getCacheDir().getPath() + "/town" + countyId + ".txt");
                String subSubRegionString = JsonConfigsParser.getJsonField(subRegionString, id);
                // An empty lookup gives the same no-children toast as pickSubRegion.
                if (!TextUtils.isEmpty(subSubRegionString))
                    new Cond_Select_ListView(LabourJobActivity.this, new Cond_Select_ListView.Param("所在地区", "", "", "", "", "", true), new Cond_Select_ListView.ICallback() {
                        @Override
                        public void onSelected(String id, String name, JSONObject clickedItem) {
                            target.setText(name);
                            if (key.equals("xiang_id")) {
                                townId = id;
                                villageView.setText("");
                                villageId = "";
                            } else {
                                villageId = id;
                            }
                            page = 1;
                            loadPage();
                            pageView.setText("第" + page + "页");
                        }
                    }, true, new JSONArray(subSubRegionString));
                else {
                    if (key.equals("xiang_id"))
                        Toast.makeText(LabourJobActivity.this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                    else if (key.equals("cun_id"))
                        Toast.makeText(LabourJobActivity.this, "无子级村", Toast.LENGTH_SHORT).show();
                }
            } else if (jsonObject.getString("flat").equals("1") && (jsonObject.get("list") instanceof JSONArray)) {
                // Only an empty array is handled. The whole reply is written as the county file
                // and the uptime is stamped, so later picks read the file for four hours. A
                // non-empty array does nothing.
                if (jsonObject.getJSONArray("list").length() == 0) {
                    if (key.equals("xiang_id"))
                        Toast.makeText(LabourJobActivity.this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                    else if (key.equals("cun_id"))
                        Toast.makeText(LabourJobActivity.this, "无子级村", Toast.LENGTH_SHORT).show();
                    FileUtils.writeString(msg.obj.toString(), getCacheDir().getPath() + "/town" + countyId + ".txt");
                    saveString("new_labour", "uptime", String.valueOf(System.currentTimeMillis() / 1000));
                    uptime = Long.parseLong(getStringValue("new_labour", "uptime"));
                    cacheTime = uptime;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "1" maps to the yes label and any other non-empty text maps to the no label, so a JSON null,
     * which optString gives as "null", shows no. Empty text shows nothing.
     */
    private String formatYesNo(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            return content.equals("1") ? "是" : "否";
        }
    }

    /**
     * Codes 1 to 5 map to labels, and any other number, or text that is not a number (such as
     * "null"), gives "".
     */
    private String formatLabourCapacity(String content) {
        String res = "";
        // The isDigitsOnly check keeps signs and letters away from parseInt. For example, "-1"
        // gives "", while "3" gives the third label.
        if (TextUtils.isEmpty(content) || !TextUtils.isDigitsOnly(content))
            res = "";
        else
            switch (Integer.parseInt(content)) {
                case 1:
                    res = "普通劳动力";
                    break;
                case 2:
                    res = "技能劳动力";
                    break;
                case 3:
                    res = "部分丧失劳动力";
                    break;
                case 4:
                    res = "无劳动力";
                    break;
                case 5:
                    res = "在校生";
                    break;
                default:
                    break;
            }
        return res;
    }

    /**
     * Codes 1 to 3 map to labels, and any other number or non-numeric text gives "", as in
     * formatLabourCapacity.
     */
    private String formatIndustry (String content) {
        String res = "";
        // The same guard as formatLabourCapacity: "2" gives the second label, and "0" or "abc"
        // gives "".
        if (TextUtils.isEmpty(content) || !TextUtils.isDigitsOnly(content))
            res = "";
        else
            switch (Integer.parseInt(content)) {
                case 1:
                    res = "第一产业";
                    break;
                case 2:
                    res = "第二产业";
                    break;
                case 3:
                    res = "第三产业";
                    break;
                default:
                    break;
            }
        return res;
    }
}
