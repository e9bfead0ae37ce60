/*
 * Robolectric tests of the login screen against ApiStandIn: the launcher target and form, a full
 * login that stores the session and region tree, special characters in the password, refused
 * logins, field checks before sending, and skipping the form when a token is already stored.
 */
package com.renlelia.investigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.TextView;

import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.init.LoginActivity;
import com.renlelia.investigate.init.MainActivity;
import com.renlelia.investigate.init.MyApplication;
import com.renlelia.investigate.util.FileUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void launcherShowsLoginForm() {
        // The launcher intent must name LoginActivity, and the application must be MyApplication.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renlelia.investigate");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("请登录授权账号", text(activity.getWindow().getDecorView(), R.id.activity_title));
        assertNotNull(activity.findViewById(R.id.province_layout));
        assertNotNull(activity.findViewById(R.id.login_account));
        assertNotNull(activity.findViewById(R.id.login_pwd));
        assertEquals("登录", text(activity.getWindow().getDecorView(), R.id.login_btn));
    }

    @Test
    public void loginStoresSessionAndRegionTree() throws Exception {
        // Logs in through the real form, so every stored value below comes from handling the
        // reply.
        MainActivity main = login(MANAGER);
        SharedPreferences prefs = main.getSharedPreferences("new_labour", Context.MODE_PRIVATE);
        // The token is checked only for its length of 32 characters.
        assertEquals(32, prefs.getString("token", "").length());
        assertEquals("530000", prefs.getString("province", ""));
        assertEquals("2", prefs.getString("user_perm", ""));
        assertEquals("http://regional.service.example/restapi.php", prefs.getString("api", ""));
        // uptime is stored in seconds, so it is compared with the current time divided by 1000,
        // allowing 60 s of drift.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(prefs.getString("uptime", ""))) < 60);
        // Region levels are stored by index, level 0 above level 1, each with a name key and an id
        // key.
        assertEquals("昆明市", prefs.getString("0location", ""));
        assertEquals("530100", prefs.getString("0location_id", ""));
        assertEquals("盘龙区", prefs.getString("1location", ""));
        assertEquals("530103", prefs.getString("1location_id", ""));
        Path city = main.getCacheDir().toPath().resolve("city.txt");
        // read back whole, with no trailing characters from a wider buffer
        assertEquals(new String(Files.readAllBytes(city), StandardCharsets.UTF_8), FileUtils.readFile(city.toString()));
        // city.txt maps each parent code to an array of child regions: the array under 530000
        // starts with the level-0 city, and the one under 530100 starts with its district.
        JSONObject tree = new JSONObject(FileUtils.readFile(city.toString()));
        assertEquals("昆明市", tree.getJSONArray("530000").getJSONObject(0).getString("name"));
        assertEquals("盘龙区", tree.getJSONArray("530100").getJSONObject(0).getString("name"));
    }

    @Test
    public void passwordWithQuoteAndBackslashLogsIn() {
        // The province field is then set directly, skipping the province dialog.
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_province)).setText("http://regional.service.example/restapi.php");
        type(login, R.id.login_account, "13800000003");
        // A quote and a backslash must survive into the request for the login to succeed and store
        // a token.
        type(login, R.id.login_pwd, "pa\"ss\\word");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(32, ActivityBaseExt.getStringPref(login, "new_labour", "token").length());
    }

    @Test
    public void wrongPasswordOrIncompleteReplyStoresNoToken() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_province)).setText("http://regional.service.example/restapi.php");
        type(login, R.id.login_account, MANAGER);
        type(login, R.id.login_pwd, "wrong");
        click(login, R.id.login_btn);
        // A refused password shows the error toast, stores no token and keeps the login screen
        // open.
        waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ActivityBaseExt.getStringPref(login, "new_labour", "token"));
        assertFalse(login.isFinishing());
        // a login reply without the province is no login either
        ShadowToast.reset();
        // Hands the handler a message with what 2 carrying a token and permission but no province;
        // it must be treated as a failure.
        login.onMessageReceived(Message.obtain(null, 2, new JSONObject("{\"token\":\"t\",\"user_perm\":\"2\"}")));
        assertEquals("出错了", ShadowToast.getTextOfLatestToast());
        assertEquals("", ActivityBaseExt.getStringPref(login, "new_labour", "token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeSending() {
        // Checks run in the order province, account, password; each click stops at the first empty
        // field, toasts, and starts nothing.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_btn);
        assertEquals("请选择省份！", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.login_province)).setText("http://regional.service.example/restapi.php");
        click(login, R.id.login_btn);
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, MANAGER);
        click(login, R.id.login_btn);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedTokenSkipsLoginScreen() {
        // A saved token makes LoginActivity finish at once and start MainActivity.
        ActivityBaseExt.saveStringPref(RuntimeEnvironment.getApplication(), "new_labour", "token", "kept");
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
