/*
 * Base for Robolectric tests that drive the app's screens as a user does. Before each test it
 * starts ApiStandIn, clears its state, routes plain HTTP to it through the JVM proxy properties
 * and turns off the first-run flag. Helpers start activities, follow started intents, fill and
 * click views, and pick from dialogs, spinners and wheels. waitFor runs the main looper until
 * replies handled on other threads have landed, and login chains these steps into the full sign-in
 * flow and returns the opened MainActivity.
 */
package com.renlelia.investigate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renlelia.investigate.init.LoginActivity;
import com.renlelia.investigate.init.MainActivity;
import com.renlelia.investigate.init.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;

/**
 * Starts the API stand-in and points the code's host names at it; helpers that act as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Accounts and the shared password that ApiStandIn accepts; MANAGER and CLERK differ in
     * permissions, as the menu tests show.
     */
    protected static final String MANAGER = "13800000001", CLERK = "13800000002", PASSWORD = "123456";

    @Before
    public void startApi() throws Exception {
        // The returned port becomes the proxy port below.
        int port = ApiStandIn.start(0);
        ApiStandIn.reset();
        // HTTP clients that honour these properties send each request to this local port, whatever
        // host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Keeps the version check from running on login; tests of it set the flag back to true.
        MyApplication.firstRun = false;
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds with a 20 ms sleep each, about ten seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            // Queued main-thread work runs first, so handlers posted by network threads have run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the one
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Logs in through the login screen as a user does and returns the menu it opens. */
    protected MainActivity login(String account) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.province_layout);
        // The province dialog and its list may not exist right after the click, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city_dialog_list) != null);
        ListView provinces = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city_dialog_list);
        provinces.performItemClick(null, 0, 0);
        type(login, R.id.login_account, account);
        type(login, R.id.login_pwd, PASSWORD);
        click(login, R.id.login_btn);
        // Waits for both the login screen to finish and city.txt to appear in the cache, so the
        // region tree is saved before tests read it.
        waitFor(() -> login.isFinishing() && login.getCacheDir().toPath().resolve("city.txt").toFile().exists());
        return next(login, MainActivity.class);
    }

    /** Opens a menu item of the grid. */
    protected static void openMenu(MainActivity main, int position) {
        // Without a layout pass the grid has no child views to click.
        layout(main.findViewById(R.id.gridView));
        ViewGroup grid = main.findViewById(R.id.gridView);
        assertTrue(grid.getChildAt(position).findViewById(R.id.linear_item).performClick());
    }

    /** Picks the row with this text in the latest selection dialog and confirms it. */
    protected static void pickInDialog(String row) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.level_one_list_view) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.level_one_list_view);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.list_title).equals(row)) {
                // The row is selected first and then the submit button confirms it; one idle pass
                // then runs the resulting callbacks.
                list.performItemClick(list.getChildAt(i), i, i);
                ((Button) dialog.findViewById(R.id.list_submit)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + row);
    }

    /** Sets the columns of the latest wheel picker and confirms. */
    protected static void pickWheel(int... values) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !wheels(ShadowAlertDialog.getLatestAlertDialog()).isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> columns = wheels(dialog);
        for (int i = 0; i < values.length; i++) {
            // A negative value leaves that column as it was; pickWheel(-1, 3) changes only the
            // second column.
            if (values[i] >= 0) {
                columns.get(i).setValue(values[i]);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<NumberPicker> wheels(Dialog dialog) {
        List<NumberPicker> found = new ArrayList<>();
        // Searches the whole window depth-first, so index i is the i-th NumberPicker in view
        // order.
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Chooses an item of a MaterialSpinner as a user does. */
    protected static void choose(Activity activity, int spinner, int item) {
        click(activity, spinner);
        // clickOnItem fires the spinner dialog's item listener for that index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list-like view so its rows exist as children, as a drawn screen would. */
    protected static void layout(View view) {
        // Exactly 1080 wide and at most 4000 tall; the layout is made at least 2000 tall so rows
        // get created even if the view measured shorter.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 2000));
    }

    protected static boolean progressGone() {
        // Looks only at the latest dialog of any kind; true when none was shown or it has been
        // closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }
}
