/*
 * Robolectric tests of the main menu after a real login: the six grid items and which ones a clerk
 * may open, logout clearing the session, and the first-run version check with a newer and with the
 * same version.
 */
package com.renlelia.investigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.init.LoginActivity;
import com.renlelia.investigate.init.MainActivity;
import com.renlelia.investigate.init.MyApplication;
import com.renlelia.investigate.main.LabourNumActivity;
import com.renlelia.investigate.main.LabourOCRActivity;
import com.renlelia.investigate.main.LabourStatisticsActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

public class MainActivityTest extends AppTestBase {

    @Test
    public void menuShowsSixItemsAndGuardsTheRegisters() {
        // CLERK lacks the permission for items 1 to 3, which toast and start nothing; items 0, 4
        // and 5 open their screens.
        MainActivity main = login(CLERK);
        GridView grid = main.findViewById(R.id.gridView);
        layout(grid);
        assertEquals(6, grid.getChildCount());
        ViewGroup first = (ViewGroup) grid.getChildAt(0);
        assertEquals("农村劳动力转", text(first, R.id.grid_title));
        assertEquals("移就业登记表", text(first, R.id.grid_sub_title));
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.mipmap.labour_icon_export, shadowOf(((ImageView) first.findViewById(R.id.grid_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("本帐号登记农村", text(grid.getChildAt(5), R.id.grid_title));
        for (int item = 1; item <= 3; item++) {
            ShadowToast.reset();
            openMenu(main, item);
            assertEquals("无权限,请授权后查看", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Indexed by grid position; the null entries are the refused items, which the loop below
        // skips.
        Class<?>[] open = {LabourOCRActivity.class, null, null, null, LabourNumActivity.class, LabourStatisticsActivity.class};
        for (int item : new int[]{0, 4, 5}) {
            openMenu(main, item);
            assertEquals(open[item].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSession() {
        MainActivity main = login(MANAGER);
        String token = ActivityBaseExt.getStringPref(main, "new_labour", "token");
        assertEquals("退出", text(main.getWindow().getDecorView(), R.id.activity_title_right_text));
        // The right title button logs out; the test then waits until MainActivity finishes.
        click(main, R.id.activity_right);
        waitFor(main::isFinishing);
        SharedPreferences prefs = main.getSharedPreferences("new_labour", Context.MODE_PRIVATE);
        // Logout writes empty strings and uptime "0" instead of removing the keys, so the null
        // defaults here never apply.
        assertEquals("", prefs.getString("token", null));
        assertEquals("", prefs.getString("user_perm", null));
        assertEquals("0", prefs.getString("uptime", null));
        assertEquals("", prefs.getString("0location_id", null));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);
        // the stand-in no longer accepts the ended token
        ActivityBaseExt.saveStringPref(main, "new_labour", "token", token);
        // Restoring the old token and opening a screen that requests data must end in the error
        // toast.
        start(LabourStatisticsActivity.class);
        waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionIsDownloadedAndRefusedWhenNotThisApp() {
        // A latest version of 1.1.0 with firstRun true makes login run the update check and offer
        // the download.
        ApiStandIn.latestVersion = "1.1.0";
        MyApplication.firstRun = true;
        MainActivity main = login(MANAGER);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        // The check clears firstRun, so it does not run again.
        assertFalse(MyApplication.firstRun);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The downloaded package fails verification: the toast shows, no file is left in the cache
        // or on external storage, and no install activity starts.
        waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // the package went only to the app's own cache, never to shared storage
        assertFalse(new File(main.getCacheDir(), "laodongli.apk").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "hzg99").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sameVersionAsksNothing() {
        MyApplication.firstRun = true;
        login(MANAGER);
        // the reply has been handled once MainActivity has logged it
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith("version")));
        // With the same version the latest dialog is absent or not showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
