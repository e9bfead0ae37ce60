/*
 * Shows, for a chosen year, one row per month of rural labour registration counts: total, poor,
 * transferred and not transferred. A request for the year's data is sent at creation with an empty
 * year, and again with the chosen year whenever one is picked from the underlined year label. The
 * reply arrives in onMessageReceived. A JSONArray rebuilds a fixed 12-row month column beside a
 * data column, matched by index. Any other reply hides the table and shows the empty view.
 */
package com.renlelia.investigate.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.SyncHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabourNumActivity extends ActivityBaseExt implements OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private ScrollView scrollView;
    private ListView monthList;
    private ListView dataList;
    /**
     * Starts true and is cleared once a move gesture reaches the bottom of the scroll content; no
     * shown code sets it back.
     */
    private boolean bottomReached = true;
    private TextView emptyView;
    private String[] yearArray;
    private TextView yearText;
    /**
     * Labels for the left column; its length of 12 also fixes the row count of the data column.
     */
    private String[] monthArray = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and handed to the title bar as its custom content.
        View customBar = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.labour_top_bar_view, null);
        setTitleWithContent("农村劳动力每月登记情况", customBar);
        setTitleSize(16.0F);
        monthList = findViewById(R.id.left);
        dataList = findViewById(R.id.right);

        SyncHorizontalScrollView scrollView1 = findViewById(R.id.scrollView1);
        SyncHorizontalScrollView scrollView2 = findViewById(R.id.scrollView2);
        // Each horizontal scroller is given the other, in both directions, so the link is
        // symmetric.
        scrollView1.setScrollView(scrollView2);
        scrollView2.setScrollView(scrollView1);

        // An empty year is sent as the initial request.
        requestYearData("");

        scrollView = findViewById(R.id.scrollView);
        yearText = findViewById(R.id.year);
        yearText.setTextColor(Color.parseColor("#13b7f4"));
        yearText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        swipeLayout = findViewById(R.id.swipeToLoadLayout);
        // Both swipe gestures are switched off, so the load-more listener registered below is not
        // reached by swiping while this holds.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);
        scrollView.setOnTouchListener(new TouchListenerImpl());
        emptyView = findViewById(R.id.empty);

        initYears();
        bindClick(findViewById(R.id.year));
    }

    // Selectable years run from 2015 up to two years after the current one
    private void initYears() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String nowYear = formatter.format(new Date(System.currentTimeMillis()));
        yearText.setText(nowYear + "年");
        int startYear = 2015;
        // Worked example: with a current year of 2024 the array gets 2024 - 2015 + 3 = 12 slots,
        // filled with 2015 through 2026. The length and the loop bound use the same +3, so every
        // slot is filled.
        yearArray = new String[Integer.parseInt(nowYear) - startYear + 3];
        for (int i = 0; startYear < Integer.parseInt(nowYear) + 3; i++, startYear++) {
            yearArray[i] = startYear + "";
        }
    }

    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_MOVE is examined.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    // The bottom is reached when the scroll offset plus the visible height equals
                    // the measured height of the single child; the test is exact equality, so an
                    // overshoot of one pixel does not count.
                    if (scrollY + height == scrollView.getChildAt(0).getMeasuredHeight()) {
                        if (bottomReached) {
                            bottomReached = false;
                        }
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }
    }

    @Override
    public void onLoadMore() {
        // Waits 1500 ms and then repeats the empty-year request, the same one onCreate sends.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestYearData("");
            }
        }, 1500);
    }

    private void requestYearData(String year) {
        // The progress shown here is dismissed in both the 1 and the 0 branch of
        // onMessageReceived.
        showProgress(this);
        // The body is a hand-built fragment of JSON pairs: the token read from the "new_labour"
        // store and the year, which is inserted as given, so an empty string asks for the default
        // year.
        postRequestWithFlag("labor", "index", "get_data_year", "\"token\":\"" + getStringValue("new_labour", "token") + "\"," +
                "\"year\":\"" + year + "\"", handler, 1, 0, true);
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.year:
                OptionPicker picker = new OptionPicker(this, yearArray);
                picker.d(true);
                picker.c(ConvertUtils.a(this, 20.0F));
                picker.a(1);
                picker.c(true);
                picker.b(13);
                picker.a(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void a(int optionsItem, String code) {
                        // The label is updated before the reply arrives, so it shows the picked
                        // year even if that request fails.
                        yearText.setText(code + "年");
                        requestYearData(code);
                    }
                });
                picker.n();
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1:
                // Clears any load-more indicator whether or not the data turns out usable.
                swipeLayout.setLoadingMore(false);
                dismissProgress();
                Logger.debug("LabourNumActivity", "json: " + msg.obj);
                // Only an array is treated as data; an object, null or any other type falls to the
                // empty-view branch.
                if (msg.obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) msg.obj;
                    swipeLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Fresh adapters are made on every reply, so no state carries over from the
                    // previous year's table.
                    monthList.setAdapter(new MonthListAdapter(this, monthArray));
                    dataList.setAdapter(new DataListAdapter(this, array));
                } else {
                    swipeLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                dismissProgress();
                // The error toast leaves the current table and empty view as they were.
                Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
                // Assumes the error payload is a String; any other type would throw here.
                Logger.debug("LabourNumActivity", (String) msg.obj);
                break;
        }
    }

    private class MonthListAdapter extends BaseAdapter {

        private String[] months;
        private LayoutInflater inflater;

        private MonthListAdapter(Context context, String[] months) {
            this.months = months;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return months.length;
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
            // View-holder pattern: the month TextView is found once per inflated row and kept in
            // the tag for recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.labour_item_month, null);
                itemView = new ItemView(convertView.findViewById(R.id.month));
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            itemView.monthText.setText(months[position]);
            return convertView;
        }

        class ItemView {
            private TextView monthText;

            private ItemView(TextView monthText) {
                this.monthText = monthText;
            }
        }
    }

    private class DataListAdapter extends BaseAdapter {

        private JSONArray rows;
        private LayoutInflater inflater;

        private DataListAdapter(Context context, JSONArray rows) {
            this.rows = rows;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes from the month labels, not from the reply, so both columns
            // always have 12 rows and stay aligned. With a 3-element reply, rows 4 to 12 are
            // blank, and elements past the twelfth are never shown.
            return monthArray.length;
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId carries row data; getView reads the JSONArray
            // directly.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // The four count views are looked up only when a row is first inflated and are reused
            // through the tag afterwards.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.labour_item2, null);
                itemView = new ItemView();
                itemView.totalText = convertView.findViewById(R.id.total);
                itemView.poorText = convertView.findViewById(R.id.poor);
                itemView.transferText = convertView.findViewById(R.id.transfer);
                itemView.notTransferText = convertView.findViewById(R.id.not_transfer);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                // A month missing from rows, or a missing key, shows as empty, so a recycled view
                // keeps nothing of another row.
                JSONObject jsonObject = position < rows.length() ? rows.getJSONObject(position) : new JSONObject();
                itemView.totalText.setText(jsonObject.optString("total"));
                itemView.poorText.setText(jsonObject.optString("poor"));
                // The keys are read exactly as spelled, so a reply using other names shows blanks
                // in these two columns.
                itemView.transferText.setText(jsonObject.optString("trainsfer"));
                itemView.notTransferText.setText(jsonObject.optString("not_trainsfer"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Plain holder of the four count views, filled in by getView rather than by a constructor.
         */
        class ItemView {
            private TextView totalText;
            private TextView poorText;
            private TextView transferText;
            private TextView notTransferText;
        }
    }
}
