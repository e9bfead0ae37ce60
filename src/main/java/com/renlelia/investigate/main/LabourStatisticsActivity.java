/*
 * Shows one page of up to twelve labour records registered under the stored account, as two
 * side-by-side lists: a fixed name column and a horizontally scrolling detail table whose header
 * scrolls with it. loadList requests the current page, and onMessageReceived either fills both
 * lists from the same JSONArray or shows the empty text. The Previous and Next buttons change the
 * page counter and its label at once. shownPage remembers the page actually on screen, so a failed
 * request can roll the counter back. Both adapters index one array, so row N on the left and row N
 * on the right belong to the same record.
 */
package com.renlelia.investigate.main;

import android.content.Context;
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

import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.SyncHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabourStatisticsActivity extends ActivityBaseExt {

    /**
     * Left column of dates and names, filled by NameListAdapter.
     */
    private ListView nameList;
    /**
     * Right column of detail fields, filled by DetailListAdapter; its rows line up with nameList
     * by position.
     */
    private ListView detailList;
    private TextView emptyView;
    /**
     * 1-based page that was last requested; the page label shows this value.
     */
    private int page = 1;
    // The page whose rows the lists show. A failed request puts the counter back to it.
    private int shownPage = 1;
    private TextView pageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated table header is passed along with the title text.
        setTitleWithContent("本帐号登记农村劳动力情况", inflater.inflate(R.layout.view_labour_statistics_header, null));
        setTitleSize(16.0f);

        nameList = findViewById(R.id.list_detail_1);
        detailList = findViewById(R.id.list_detail_2);

        // keep both horizontal scroll views scrolling together
        SyncHorizontalScrollView headerScroll = findViewById(R.id.scroll_view_1);
        SyncHorizontalScrollView contentScroll = findViewById(R.id.scroll_view_2);
        headerScroll.setScrollView(contentScroll);
        contentScroll.setScrollView(headerScroll);

        // The first page is requested here, and its reply is handled by onMessageReceived.
        loadList();

        emptyView = findViewById(R.id.empty_text);

        bindClick(findViewById(R.id.btn_previous));
        bindClick(findViewById(R.id.btn_next));

        pageText = findViewById(R.id.page_text);
        pageText.setText("第" + page + "页");
    }

    /**
     * Requests the page held in page, at twelve records per page. start is (page - 1) * 12, so
     * page 3 asks for records from offset 24. The body is built by hand as comma-separated JSON
     * fields, and every value is sent as a quoted string, even the numbers. A progress indicator
     * is shown first, and each branch of onMessageReceived dismisses it.
     */
    private void loadList() {
        showProgress(this);
        String token = getStringValue("new_labour", "token");
        int begin = (page - 1) * 12;
        postRequestWithFlag("labor", "index", "get_info_list",
                "\"token\":\"" + token + "\"" +
                        ",\"start\":\"" + begin + "\"" +
                        ",\"count\":\"12\"", handler, 1, 0, true);
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                // Previous does nothing on page 1, so the counter never drops below 1.
                if (page > 1) {
                    page--;
                    loadList();
                    // The label changes before any reply arrives; a failure in case 0 puts it
                    // back.
                    pageText.setText("第" + page + "页");
                }
                break;
            case R.id.btn_next:
                // Next has no upper bound. Paging past the last record returns an empty array,
                // which case 1 shows as the empty text and accepts as the shown page; Previous
                // then steps back from there.
                page++;

                loadList();

                pageText.setText("第" + page + "页");
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // list data received
            case 1:
                Logger.debug("LabourStatisticsActivity", "json: " + msg.obj);
                // Any reply of this kind makes the requested page the shown one, even an empty or
                // non-array reply, so a later failure rolls back to it.
                shownPage = page;
                // A reply that is not a JSONArray is handled the same way as an empty list.
                if (msg.obj instanceof JSONArray) {
                    JSONArray list = (JSONArray) msg.obj;
                    if (list.length() > 0) {
                        dismissProgress();
                        nameList.setVisibility(View.VISIBLE);
                        detailList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // New adapters are built over the same array for each page, so both
                        // columns have the same row count.
                        nameList.setAdapter(new NameListAdapter(this, list));
                        detailList.setAdapter(new DetailListAdapter(this, list));
                    } else {
                        dismissProgress();
                        nameList.setVisibility(View.GONE);
                        detailList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dismissProgress();
                    nameList.setVisibility(View.GONE);
                    detailList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                break;
            // request failed
            case 0:
                // On failure the lists keep whatever they showed before, and the page counter
                // goes back to their page.
                dismissProgress();
                page = shownPage;
                pageText.setText("第" + page + "页");
                Logger.debug("LabourStatisticsActivity", msg.obj.toString());
                Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Left column adapter: binds the date and name of each record and makes visible name cells
     * clickable. Recycled rows keep their cells in an ItemView stored as the row view's tag.
     */
    private class NameListAdapter extends BaseAdapter {
        private JSONArray data;
        private LayoutInflater inflater;
        /**
         * Record of the row that was most recently bound or tapped; getView and the click listener
         * both use it.
         */
        private JSONObject selected;

        private NameListAdapter(Context context, JSONArray data) {
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.length();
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
            // A row is inflated only when there is no view to recycle, and its two cells are
            // looked up once and cached in the holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_labour_statistics, null);
                TextView dateView = convertView.findViewById(R.id.date);
                TextView nameView = convertView.findViewById(R.id.text2);

                itemView = new ItemView(dateView, nameView);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                // Throws JSONException if the element is not an object; the row is then returned
                // still showing whatever its recycled cells held.
                selected = data.getJSONObject(position);
                // The date is written only when the name is non-empty, else both cells are
                // blanked. At most the first 10 characters of register_time are shown (for example
                // the "yyyy-MM-dd" part); a missing time shows as empty.
                if (selected.has("name")) {
                    if (!TextUtils.isEmpty(selected.getString("name"))) {
                        String time = selected.isNull("register_time") ? "" : selected.getString("register_time");
                        itemView.dateView.setText(time.length() < 10 ? time : time.substring(0, 10));
                    } else {
                        itemView.dateView.setText("");
                    }
                    itemView.nameView.setText(selected.getString("name"));
                } else {
                    itemView.dateView.setText("");
                    itemView.nameView.setText("");
                }
                bindItemClick(itemView.nameView, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Only a visible cell gets the listener. The cell's own tag stores the row position, which
         * is separate from the row view's tag that holds the ItemView.
         */
        private void bindItemClick(View view, int position) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setTag(position);
                view.setOnClickListener(clickListener);
            }
        }

        /**
         * One listener serves every row; it reads the position from the tapped view's tag to find
         * that row's record.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selected = data.getJSONObject((Integer) v.getTag());
                    switch (v.getId()) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Holder for the two cells of a recycled left-column row.
         */
        class ItemView {
            private TextView dateView;
            private TextView nameView;

            private ItemView(TextView dateView, TextView nameView) {
                this.dateView = dateView;
                this.nameView = nameView;
            }
        }
    }

    /**
     * Right column adapter: ten detail fields per record. A missing key shows as empty, so a
     * reused row keeps nothing of another record.
     */
    private class DetailListAdapter extends BaseAdapter {
        private JSONArray data;
        private LayoutInflater inflater;
        private JSONObject selected;

        private DetailListAdapter(Context context, JSONArray data) {
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.length();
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
            ItemView itemView;
            // The ten cells are looked up once per inflated row and cached in the holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_labour_statistics_2, null);

                itemView = new ItemView();
                itemView.sexView = convertView.findViewById(R.id.sex);
                itemView.nationView = convertView.findViewById(R.id.nation);
                itemView.identityCardView = convertView.findViewById(R.id.identity_card);
                itemView.phoneView = convertView.findViewById(R.id.phone);
                itemView.addressView = convertView.findViewById(R.id.address);
                itemView.householdNameView = convertView.findViewById(R.id.household_name);
                itemView.householdIdCardView = convertView.findViewById(R.id.household_id_card);
                itemView.relationshipView = convertView.findViewById(R.id.relationship);
                itemView.degreeView = convertView.findViewById(R.id.degree);
                itemView.laborCapacityView = convertView.findViewById(R.id.labor_capacity);

                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                // Only this call can throw, when the element is not an object; optString does not
                // throw, so every object record fills all ten cells.
                selected = data.getJSONObject(position);
                itemView.sexView.setText(selected.optString("sex"));
                itemView.nationView.setText(selected.optString("nation"));
                itemView.identityCardView.setText(selected.optString("identity_card"));
                itemView.phoneView.setText(selected.optString("phone"));
                itemView.addressView.setText(selected.optString("household_address"));
                itemView.householdNameView.setText(selected.optString("household_name"));
                itemView.householdIdCardView.setText(selected.optString("household_identity_card"));
                itemView.relationshipView.setText(selected.optString("household_relationship"));
                itemView.degreeView.setText(selected.optString("degree"));
                itemView.laborCapacityView.setText(selected.optString("labor_capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ItemView {
            private TextView sexView;
            private TextView nationView;
            private TextView identityCardView;
            private TextView phoneView;
            private TextView addressView;
            private TextView householdNameView;
            private TextView householdIdCardView;
            private TextView relationshipView;
            private TextView degreeView;
            private TextView laborCapacityView;
        }
    }
}
