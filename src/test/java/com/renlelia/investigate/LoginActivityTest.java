package com.renlelia.investigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renlelia.investigate.init.LoginActivity;
import com.renlelia.investigate.init.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renlelia.investigate");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("请登录授权账号", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
        assertNotNull(activity.findViewById(R.id.province_layout));
        assertNotNull(activity.findViewById(R.id.login_account));
        assertNotNull(activity.findViewById(R.id.login_pwd));
        assertNotNull(activity.findViewById(R.id.login_btn));
    }
}
