/*
 * Drives the five list screens reached from menu items 1 to 5 after a manager login and checks the
 * rows they show. It covers paging, the town, village and date filters, derived cells, and how
 * rows that lack keys bind. Row counts first wait for the page reply, then read the list adapters
 * directly. The reused and lackingRowShowsEmpty helpers feed a made-up two-row page through
 * onMessageReceived to test binding into a recycled view. villageOfFixedTownLongAfter reopens a
 * register with preferences written beforehand.
 */
package com.renlelia.investigate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.base.IActivityBase;
import com.renlelia.investigate.init.MainActivity;
import com.renlelia.investigate.main.LabourDetailActivity;
import com.renlelia.investigate.main.LabourJobActivity;
import com.renlelia.investigate.main.LabourNumActivity;
import com.renlelia.investigate.main.LabourResourceActivity;
import com.renlelia.investigate.main.LabourStatisticsActivity;
import com.renlelia.investigate.main.LabourWorkActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class RegistersTest extends AppTestBase {

    private <T extends Activity> T openMenuItem(int item, Class<T> type) {
        MainActivity main = login(MANAGER);
        openMenu(main, item);
        return next(main, type);
    }

    /** Waits for the reply of the page just asked for, then gives the row count (0: empty view). */
    private static int rows(Activity activity, int list, int empty) {
        waitFor(AppTestBase::progressGone);
        // The empty view decides first: while it is visible the answer is 0, whatever count the
        // adapter reports.
        return activity.findViewById(empty).getVisibility() == View.VISIBLE ? 0 : ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    private static String cell(Activity activity, int list, int row, int id) {
        ListView view = activity.findViewById(list);
        ListAdapter adapter = view.getAdapter();
        // Passing null as convertView makes the adapter build a fresh row, so the text comes only
        // from the data at that position.
        return text(adapter.getView(row, null, view), id);
    }

    /** A list row with every key the registers read, less the ones named. */
    private static JSONObject row(String... removed) throws JSONException {
        // Only these five keys carry values, and the loop below sets every other key to an empty
        // string, so each key is present but blank.
        JSONObject row = new JSONObject().put("name", "李明").put("register_time", "2025-01-05 09:30:00")
                .put("identity_card", "530103197001101000").put("labor_capacity", "1").put("industry", "1");
        for (String key : new String[]{"puid", "is_poverty", "household_relationship", "sex", "birthday", "household_address", "nation",
                "degree", "job_area_type", "speciality", "org_transfer", "transfer_1_times", "annual_income", "enterprise_location",
                "enterprise_income", "train_1_name", "train_2_name", "employment_intension", "need_help", "train_job_1",
                "train_job_time_1", "phone", "household_name", "household_identity_card"}) {
            row.put(key, "");
        }
        // A key removed here is absent rather than empty, which is the case the binding code must
        // handle apart from a blank value.
        for (String key : removed) {
            row.remove(key);
        }
        return row;
    }

    /** Shows a page of a full row and the given one, and binds the latter into the former's views, as a scrolled list reuses them. */
    private static View reused(Activity activity, int list, JSONObject second) throws JSONException {
        ((IActivityBase) activity).onMessageReceived(Message.obtain(null, 1, new JSONArray().put(row()).put(second)));
        ListView view = activity.findViewById(list);
        // Row 0's view is passed as convertView for row 1, so every field row 1 lacks must be
        // overwritten; a value left over from the full row, such as its name, would fail the
        // empty-text checks.
        return view.getAdapter().getView(1, view.getAdapter().getView(0, null, view), view);
    }

    /** A row lacking its name and id number shows them empty, and a null labour capacity as no category. */
    private static void lackingRowShowsEmpty(Activity register, int names, int details, int idCard, int capacity) throws JSONException {
        // name and identity_card are removed outright while labor_capacity is kept as JSON null,
        // so both a missing key and a null value are covered.
        JSONObject lacking = row("name", "identity_card").put("labor_capacity", JSONObject.NULL);
        assertEquals("", text(reused(register, names, lacking), R.id.text2));
        View cells = reused(register, details, lacking);
        // Concatenating both cells and comparing the result with "" asserts that each cell is
        // empty.
        assertEquals("", text(cells, idCard) + text(cells, capacity));
    }

    /**
     * Opens the register again with the account's town fixed and the region lists past four hours old
     * but still current: the village pick reads the county's file.
     */
    private static void villageOfFixedTownLongAfter(Activity register, int list, int empty, String village) {
        ActivityBaseExt.saveStringPref(register, "new_labour", "2location", "滇源街道");
        ActivityBaseExt.saveStringPref(register, "new_labour", "2location_id", "530103011");
        // uptime is in seconds: current milliseconds divided by 1000, minus 5 × 3600 = 18000
        // seconds, gives five hours before now.
        ActivityBaseExt.saveStringPref(register, "new_labour", "uptime", String.valueOf(System.currentTimeMillis() / 1000 - 5 * 3600));
        // A new activity is started so that it reads the preferences just written rather than the
        // state of the open register.
        Activity later = start(register.getClass());
        // Five rows is the count for the fixed town alone, the same as after picking that town in
        // the filter tests.
        assertEquals(5, rows(later, list, empty));
        click(later, R.id.village);
        pickInDialog(village);
        assertEquals(3, rows(later, list, empty));
    }

    @Test
    public void notTransferredRegisterPagesAndFilters() throws Exception {
        LabourResourceActivity register = openMenuItem(1, LabourResourceActivity.class);
        // The second page is expected to be empty, and going back with last must restore the same
        // 7 rows.
        assertEquals(7, rows(register, R.id.listView, R.id.empty));
        assertEquals("1 王丽", cell(register, R.id.listView, 0, R.id.text1) + " " + cell(register, R.id.listView, 0, R.id.text2));
        assertEquals("否 女 汉族 初中 技能劳动力 是", cell(register, R.id.listView2, 0, R.id.col_poverty) + " "
                + cell(register, R.id.listView2, 0, R.id.col_sex) + " " + cell(register, R.id.listView2, 0, R.id.col_nation) + " "
                + cell(register, R.id.listView2, 0, R.id.col_degree) + " " + cell(register, R.id.listView2, 0, R.id.col_capacity) + " "
                + cell(register, R.id.listView2, 0, R.id.col_need_help));
        click(register, R.id.next);
        assertEquals(0, rows(register, R.id.listView, R.id.empty));
        assertEquals("第2页", text(register.getWindow().getDecorView(), R.id.page));
        click(register, R.id.last);
        assertEquals(7, rows(register, R.id.listView, R.id.empty));
        click(register, R.id.town);
        pickInDialog("滇源街道");
        assertEquals(5, rows(register, R.id.listView, R.id.empty));
        click(register, R.id.village);
        pickInDialog("中所村委会");
        // Town and then village narrow the 7 rows to 5 and then to 3.
        assertEquals(3, rows(register, R.id.listView, R.id.empty));
        // a new town drops the village of the old one
        click(register, R.id.town);
        pickInDialog("阿子营街道");
        // 2 is the new town's whole count, so the village picked under the old town no longer
        // filters.
        assertEquals(2, rows(register, R.id.listView, R.id.empty));
        click(register, R.id.next);
        assertEquals(0, rows(register, R.id.listView, R.id.empty));
        click(register, R.id.date);
        // Wheel indexes count from zero: year index 2025 - 1990 = 35 from 1990, month index 5 is
        // June and day index 9 is the 10th, giving 2025-06-10.
        pickWheel(2025 - 1990, 5, 9);
        assertEquals("2025-06-10", text(register.getWindow().getDecorView(), R.id.date));
        // Picking a date sends the list back to page 1, even though page 2 was showing before.
        assertEquals("第1页", text(register.getWindow().getDecorView(), R.id.page));
        assertEquals(1, rows(register, R.id.listView, R.id.empty));
        assertEquals("杨敏", cell(register, R.id.listView, 0, R.id.text2));
        lackingRowShowsEmpty(register, R.id.listView, R.id.listView2, R.id.col_id_card, R.id.col_capacity);
        villageOfFixedTownLongAfter(register, R.id.listView, R.id.empty, "中所村委会");
    }

    @Test
    public void transferredRegisterFiltersByVillage() throws Exception {
        LabourJobActivity register = openMenuItem(2, LabourJobActivity.class);
        assertEquals(7, rows(register, R.id.labour_list, R.id.tip_empty));
        // 1970-01-10 is digits 7 to 14 of an 18-digit identity number such as 530103197001101000:
        // 1970, then 01, then 10.
        assertEquals("李明 是 1970-01-10 第一产业", cell(register, R.id.labour_list, 0, R.id.text2) + " "
                + cell(register, R.id.detail_list, 0, R.id.poverty) + " " + cell(register, R.id.detail_list, 0, R.id.birth) + " "
                + cell(register, R.id.detail_list, 0, R.id.industry));
        click(register, R.id.town);
        pickInDialog("滇源街道");
        assertEquals(5, rows(register, R.id.labour_list, R.id.tip_empty));
        click(register, R.id.village);
        pickInDialog("甸尾村委会");
        assertEquals(3, rows(register, R.id.labour_list, R.id.tip_empty));
        click(register, R.id.town);
        pickInDialog("阿子营街道");
        // The new town again drops the village filter, so the count is that town's full 2.
        assertEquals(2, rows(register, R.id.labour_list, R.id.tip_empty));
        click(register, R.id.page_down);
        assertEquals(0, rows(register, R.id.labour_list, R.id.tip_empty));
        click(register, R.id.date);
        pickWheel(2025 - 1990, 5, 9);
        // After the date pick only the page label is checked here, not the rows.
        assertEquals("第1页", text(register.getWindow().getDecorView(), R.id.current_page_index));
        lackingRowShowsEmpty(register, R.id.labour_list, R.id.detail_list, R.id.id_number, R.id.labour_force);
        villageOfFixedTownLongAfter(register, R.id.labour_list, R.id.tip_empty, "甸尾村委会");
    }

    @Test
    public void situationTableOpensItsDetail() throws Exception {
        LabourWorkActivity table = openMenuItem(3, LabourWorkActivity.class);
        // The table list has no id lookup here and is read as the first child of the content
        // layout.
        ListView list = (ListView) ((android.view.ViewGroup) table.findViewById(R.id.activity_content_layout)).getChildAt(0);
        // The adapter is absent until the table data is bound, so the test waits for it before
        // building rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("农村劳动力总数 14", text(list.getAdapter().getView(0, null, list), android.R.id.text1) + " "
                + text(list.getAdapter().getView(0, null, list), android.R.id.text2));
        assertEquals("已转移就业 7", text(list.getAdapter().getView(1, null, list), android.R.id.text1) + " "
                + text(list.getAdapter().getView(1, null, list), android.R.id.text2));
        // Position 0 is the total row, so its detail lists every record of the area.
        list.performItemClick(null, 0, 0);
        LabourDetailActivity detail = next(table, LabourDetailActivity.class);
        assertEquals(12, rows(detail, R.id.listView, R.id.emptyView));
        click(detail, R.id.next);
        assertEquals(2, rows(detail, R.id.listView, R.id.emptyView));
        // Page 2 numbers on from page 1: its first row shows 13 after 12 rows, and 12 + 2 = 14
        // matches the total row.
        assertEquals("13", cell(detail, R.id.listView, 0, R.id.index));
        assertEquals("", text(reused(detail, R.id.listView, row("name")), R.id.text2));
    }

    @Test
    public void monthlyRegistrationsForAPickedYear() {
        LabourNumActivity months = openMenuItem(4, LabourNumActivity.class);
        waitFor(() -> ((ListView) months.findViewById(R.id.right)).getAdapter() != null);
        // The left column already holds the twelve month labels before any year is picked.
        assertEquals(12, ((ListView) months.findViewById(R.id.left)).getAdapter().getCount());
        click(months, R.id.year);
        // Year wheel index 10 counts from 2015, giving 2025.
        pickWheel(2025 - 2015);
        assertEquals("2025年", text(months.getWindow().getDecorView(), R.id.year));
        // Waiting until row 1's total reads 1, a value the 2025 data sets, makes sure the picked
        // year's reply is shown before any cell is read.
        waitFor(() -> cell(months, R.id.right, 1, R.id.total).equals("1"));
        // Each entry is total, poor, transferred and not transferred for January to July; July is
        // all zero.
        String[] expected = {"1 1 1 0", "1 0 0 1", "1 0 1 0", "1 1 0 1", "1 0 1 0", "1 0 0 1", "0 0 0 0"};
        for (int month = 0; month < expected.length; month++) {
            assertEquals(expected[month], cell(months, R.id.right, month, R.id.total) + " " + cell(months, R.id.right, month, R.id.poor) + " "
                    + cell(months, R.id.right, month, R.id.transfer) + " " + cell(months, R.id.right, month, R.id.not_transfer));
        }
        assertEquals("1月", cell(months, R.id.left, 0, R.id.month));
    }

    @Test
    public void accountRegistrationsPageByTwelve() throws Exception {
        LabourStatisticsActivity list = openMenuItem(5, LabourStatisticsActivity.class);
        assertEquals(12, rows(list, R.id.list_detail_1, R.id.empty_text));
        // The date cell shows only the date part of register_time, 2025-01-05 from 2025-01-05
        // 09:30:00.
        assertEquals("2025-01-05 李明", cell(list, R.id.list_detail_1, 0, R.id.date) + " " + cell(list, R.id.list_detail_1, 0, R.id.text2));
        assertEquals("530103197001101000", cell(list, R.id.list_detail_2, 0, R.id.identity_card));
        click(list, R.id.btn_next);
        // This account's 14 records give 12 rows on page 1 and 2 rows on page 2.
        assertEquals(2, rows(list, R.id.list_detail_1, R.id.empty_text));
        assertEquals("第2页", text(list.getWindow().getDecorView(), R.id.page_text));
        click(list, R.id.btn_previous);
        assertEquals(12, rows(list, R.id.list_detail_1, R.id.empty_text));
        View nameless = reused(list, R.id.list_detail_1, row("name"));
        // Removing only the name is expected to blank both the date cell and the name cell.
        assertEquals("", text(nameless, R.id.date) + text(nameless, R.id.text2));
        assertEquals("", text(reused(list, R.id.list_detail_2, row("identity_card")), R.id.identity_card));
        // A JSON null register_time must bind as an empty date rather than leave the full row's
        // date in place.
        assertEquals("", text(reused(list, R.id.list_detail_1, row().put("register_time", JSONObject.NULL)), R.id.date));
    }
}
