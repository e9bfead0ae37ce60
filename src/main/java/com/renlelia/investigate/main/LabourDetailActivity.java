/*
 * Shows a paged, two-pane table of labour records fetched from a server. onCreate reads four
 * filter values from the launching Intent and pairs the two horizontal scroll views. It then calls
 * loadData, which posts the filtered request together with the handler. The reply comes back to
 * onMessageReceived, where what 1 carries the data and what 0 an error. One JSONArray reply feeds
 * both adapters: the left list shows a running row number and name, and the right list shows the
 * detail columns, so row i of each list describes the same record. The page field ties the request
 * offset, the page label and the row numbering together.
 */
package com.renlelia.investigate.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.SyncHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabourDetailActivity extends ActivityBaseExt {
    private ListView leftListView;
    private ListView rightListView;
    private TextView emptyView;
    private TextView pageView;

    /**
     * The four filter values are taken from the Intent extras once and sent unchanged with every
     * page request.
     */
    private String type;
    private String cityId;
    private String num;
    private String where;

    /**
     * One-based page number. The previous button never takes it below 1, and next has no upper
     * bound.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated title layout is passed to the base class as the title bar's content, beside
        // the title text and its size.
        View titleView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_assist, null);
        setTitleWithContent("详细信息", titleView);
        setTitleSize(16);

        leftListView = findViewById(R.id.listView);
        rightListView = findViewById(R.id.listView2);
        // Each scroll view is given the other as its partner, in both directions, so the pairing
        // is symmetric.
        SyncHorizontalScrollView scrollView1 = findViewById(R.id.horizontalScrollView1);
        SyncHorizontalScrollView scrollView2 = findViewById(R.id.horizontalScrollView2);
        scrollView1.setScrollView(scrollView2);
        scrollView2.setScrollView(scrollView1);
        type = getIntent().getStringExtra("type");
        cityId = getIntent().getStringExtra("city_id");
        where = getIntent().getStringExtra("where");
        num = getIntent().getStringExtra("num");
        // Each call starts from the current page, which is 1 here, so the first request asks for
        // rows 0 to 11.
        loadData();
        emptyView = findViewById(R.id.emptyView);
        bindClick(findViewById(R.id.previous));
        bindClick(findViewById(R.id.next));
        pageView = findViewById(R.id.page);
        pageView.setText("第" + page + "页");
    }

    /**
     * Shows the progress indicator before posting; every branch of onMessageReceived dismisses it
     * again.
     */
    private void loadData() {
        showProgress(this);
        // Requests one page of 12 rows: start is (page - 1) * 12, so page 3 asks for rows 24 to
        // 35. The body is a run of "key":"value" pairs with no outer braces, and each filter
        // value is quoted and escaped.
        postRequestWithFlag("labor", "index", "get_where_data", "\"token\":\"" + getStringValue("new_labour", "token") + "\",\"city_id\":" + JSONObject.quote(cityId) + ",\"type\":" + JSONObject.quote(type) +
                ",\"where\":" + JSONObject.quote(where) + ",\"num\":" + JSONObject.quote(num) + ",\"start\":\"" + (((page - 1) * 12) + "") + "\",\"count\":\"12" + "\"", handler, 1, 0, true);
    }

    @Override
    public void onClickView(View v) {
        // The label is changed right after loadData is called, without waiting for the reply, so
        // it shows the requested page even while that page is loading.
        switch (v.getId()) {
            case R.id.previous:
                if (page > 1) {
                    page--;
                    loadData();
                    pageView.setText("第" + page + "页");
                }
                break;
            case R.id.next:
                // Moving past the last page with data returns an empty array, which shows the
                // empty view; previous then returns to earlier pages.
                page++;
                loadData();
                pageView.setText("第" + page + "页");
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // The what codes match the two values passed to postRequestWithFlag in loadData.
        switch (msg.what) {
            case 1:
                Logger.debug("LabourDetailActivity", "json: " + msg.obj);
                // Only a non-empty JSONArray fills the lists. An empty array and any other reply
                // type both hide the two lists and show the empty view.
                if (msg.obj instanceof JSONArray) {
                    JSONArray arr = (JSONArray) msg.obj;
                    if (arr.length() > 0) {
                        dismissProgress();
                        leftListView.setVisibility(View.VISIBLE);
                        rightListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Both adapters are built over the same array object, so the two lists
                        // always have the same row count and order.
                        leftListView.setAdapter(new NameListAdapter(this, arr));
                        rightListView.setAdapter(new DetailListAdapter(this, arr));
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
            // Error reply: the payload is logged, a short toast is shown and the current lists are
            // left as they were.
            case 0:
                dismissProgress();
                Logger.debug("LabourDetailActivity", msg.obj.toString());
                Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Left pane adapter with one row per record, showing the overall row number and the name.
     */
    private class NameListAdapter extends BaseAdapter {

        private JSONArray items;
        /**
         * Holds only the record most recently bound; getView overwrites it on each call.
         */
        private JSONObject item;
        private LayoutInflater inflater;

        private NameListAdapter(Context context, JSONArray arr) {
            items = arr;
            inflater = LayoutInflater.from(context);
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
            // Inflates the row and caches its two TextViews in the view's tag once; a recycled row
            // reads them back from the tag instead of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_labour, null);
                itemView = new ItemView(convertView.findViewById(R.id.index), convertView.findViewById(R.id.text2));
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            try {
                item = items.getJSONObject(position);
                // The number counts across pages: position + 1 + (page - 1) * 12. For example,
                // position 0 on page 2 shows 13, which matches the start offset of 12 sent for
                // that page. It reads page when the row is bound, not when the adapter was built.
                itemView.indexView.setText("" + (position + 1 + (page - 1) * 12));
                // Sets empty text for a missing name so a recycled row does not keep the previous
                // record's name.
                if (item.has("name")) {
                    itemView.nameView.setText(item.getString("name"));
                } else {
                    itemView.nameView.setText("");
                }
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
     * Right pane adapter that fills ten detail columns per record from the same array, in the same
     * order as the left pane.
     */
    private class DetailListAdapter extends BaseAdapter {

        private JSONArray items;
        private JSONObject item;
        private LayoutInflater inflater;

        private DetailListAdapter(Context context, JSONArray arr) {
            items = arr;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same holder pattern as the name list, but here the ten views are looked up once and
            // assigned one by one after construction.
            ItemView itemView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_labour2, null);
                itemView = new ItemView();
                itemView.sexView = convertView.findViewById(R.id.sex);
                itemView.nationView = convertView.findViewById(R.id.nation);
                itemView.identityCardView = convertView.findViewById(R.id.identityCard);
                itemView.phoneView = convertView.findViewById(R.id.phone);
                itemView.householdAddressView = convertView.findViewById(R.id.householdAddress);
                itemView.householdNameView = convertView.findViewById(R.id.householdName);
                itemView.householdIdentityCardView = convertView.findViewById(R.id.householdIdentityCard);
                itemView.householdRelationshipView = convertView.findViewById(R.id.householdRelationship);
                itemView.degreeView = convertView.findViewById(R.id.degree);
                itemView.laborCapacityView = convertView.findViewById(R.id.laborCapacity);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            // An absent key shows as empty, so a reused row keeps nothing of another record.
            try {
                item = items.getJSONObject(position);
                // Each column reads its own fixed key in the record; the keys must match the names
                // the server uses in its reply.
                itemView.sexView.setText(item.optString("sex"));
                itemView.nationView.setText(item.optString("nation"));
                itemView.identityCardView.setText(item.optString("identity_card"));
                itemView.phoneView.setText(item.optString("phone"));
                itemView.householdAddressView.setText(item.optString("household_address"));
                itemView.householdNameView.setText(item.optString("household_name"));
                itemView.householdIdentityCardView.setText(item.optString("household_identity_card"));
                itemView.householdRelationshipView.setText(item.optString("household_relationship"));
                itemView.degreeView.setText(item.optString("degree"));
                itemView.laborCapacityView.setText(item.optString("labor_capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holder for the ten column views; its fields are set in getView right after it is
         * created.
         */
        class ItemView {
            private TextView sexView;
            private TextView nationView;
            private TextView identityCardView;
            private TextView phoneView;
            private TextView householdAddressView;
            private TextView householdNameView;
            private TextView householdIdentityCardView;
            private TextView householdRelationshipView;
            private TextView degreeView;
            private TextView laborCapacityView;
        }
    }
}
