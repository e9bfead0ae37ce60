/*
 * Login screen. The user picks a province from a list the server supplies, the account and
 * password fields are checked, and the login goes through the regional API. In onMessageReceived,
 * a list reply opens a CityDialog. A login reply is stored under new_labour, requests the country
 * list and switches to MainActivity. That country-list reply is then cached to city.txt. A stored
 * token sends the user straight to MainActivity.
 */
package com.renlelia.investigate.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.util.FileUtils;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.CityDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActivityBaseExt {
    /**
     * These are the handler codes. Every request here passes 0x00 as its fail event, so any
     * failure lands in the same case.
     */
    private final int cityListWhat = 0x01, loginWhat = 0x02, countryListWhat = 0x03;
    private TextView provinceView, cityView;
    private EditText accountInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty token means an earlier login was saved. finish() does not return from
        // onCreate, so the setup below still runs.
        if (!TextUtils.isEmpty(getStringPref(this, "new_labour", "token"))) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        setTitleWithContent("请登录授权账号", ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_login, null));

        cityView = findViewById(R.id.login_city);
        provinceView = findViewById(R.id.login_province);
        accountInput = findViewById(R.id.login_account);
        passwordInput = findViewById(R.id.login_pwd);
        bindClick(findViewById(R.id.province_layout));
        bindClick(findViewById(R.id.login_btn));
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.province_layout:
                showProgress(this);
                postRequest("member", "index", "get_url", "", this.handler, cityListWhat, 0x00);
                break;
            case R.id.login_btn:
                String account = accountInput.getText().toString().trim(), password = passwordInput.getText().toString().trim();
                // The province is checked first, so while it is empty the account and password are
                // not checked.
                if (provinceView.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请选择省份！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(account)) {
                    Toast.makeText(LoginActivity.this, "账号不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressWithText(this, "登录中");
                    // JSONObject.quote escapes quotes and backslashes, so a password that contains
                    // a quote still parses. Braces are left out because postWithCallback adds
                    // them.
                    String params = "\"mobile\":" + JSONObject.quote(account) + ",\"password\":" + JSONObject.quote(password) + ",\"client\":\"Android\"";
                    postRequestWithFlag("login", "index", "do_labour_login", params, this.handler, loginWhat, 0x00, true);
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        switch (message.what) {
            case 0x00:
                // Failures of both requests arrive here. arg1 tells which request failed, but the
                // same toast is shown for both.
                dismissProgress();
                Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_SHORT).show();
                Logger.debug("LoginActivity", "error: " + message.obj);
                break;
            case cityListWhat:
                dismissProgress();
                // A successful get_url reply must carry a JSON array, or this cast throws.
                JSONArray data = (JSONArray) message.obj;
                Logger.debug("LoginActivity", "city --- json: " + data.toString());
                new CityDialog(this, cityView, provinceView, data);
                break;
            case loginWhat:
                JSONObject jsonObject = (JSONObject) message.obj;
                Logger.debug("LoginActivity: ", "login --- json: " + jsonObject.toString());
                HashMap<String, String> labour_data = new HashMap<>();
                // If any key read below is missing, a getString or getJSONArray call throws a
                // JSONException, which is caught below.
                try {
                    labour_data.put("token", jsonObject.getString("token"));
                    // api stores the province text the user chose, not a value from the reply.
                    labour_data.put("api", provinceView.getText().toString().trim());
                    labour_data.put("province", jsonObject.getString("province"));
                    labour_data.put("user_perm", jsonObject.getString("user_perm"));
                    labour_data.put("uptime", String.valueOf(System.currentTimeMillis() / 1000));

                    if (!TextUtils.isEmpty(jsonObject.getString("user_class_path")) && jsonObject.getJSONArray("user_location_path") != null) {
                        int size = jsonObject.getJSONArray("user_location_path").length();
                        if (size > 0) {
                            for (int j = 0; j < size; j++)
                                labour_data.put(j + "location", jsonObject.getJSONArray("user_location_path").get(j).toString());

                            // location_id entries are paired with parts 1..size of user_class_path
                            // split on commas, and part 0 is skipped. With size 2 and "p0,p1,p2",
                            // 1location_id gets p2 and 0location_id gets p1, so the path needs at
                            // least size+1 parts.
                            for (int j = size - 1, k = size; k >= 1; j--, k--)
                                labour_data.put(j + "location_id", jsonObject.getString("user_class_path").split(",")[k]);
                        }
                    }
                    // Because apply() updates memory at once, the province read back below already
                    // holds this reply's value.
                    saveMap("new_labour", labour_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An incomplete reply is no login: nothing is stored and the form stays.
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_SHORT).show();
                    break;
                }
                dismissProgress();
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                String param = "\"province\":\"" + getStringValue("new_labour", "province") + "\"";
                postRequestWithFlag("info", "index", "get_country_list", param, this.handler, countryListWhat, 0x00, true);

                // The country-list reply still comes to this handler after finish(), since nothing
                // here removes pending messages.
                startActivity(new Intent().setClass(this, MainActivity.class));
                finish();
                break;
            case countryListWhat:
                // The data's text form is written to city.txt in the cache directory, and the
                // result of writeString is logged.
                Logger.debug("LoginActivity", "isSave: " + FileUtils.writeString(message.obj.toString(), this.getCacheDir().getPath() + "/city.txt"));
                break;
        }
    }
}
