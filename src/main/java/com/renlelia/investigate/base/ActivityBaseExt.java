/*
 * Base activity for screens that share one layout: a title bar, a back area that closes the
 * screen, and a content area where subclasses add their own view. Subclasses supply
 * onMessageReceived and onClickView. Clicks on views passed to bindClick go to onClickView.
 * Replies from postRequest or postRequestWithFlag come back as Messages on the activity's handler,
 * which calls onMessageReceived. It also holds SharedPreferences string helpers, input format
 * checks and one progress-dialog slot that showProgress fills and dismissProgress closes.
 */
package com.renlelia.investigate.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.renlelia.investigate.R;
import com.renlelia.investigate.http.HttpResponse;
import com.renlelia.investigate.http.OkHttp_Utils;

import java.util.Map;
import java.util.regex.Pattern;

public abstract class ActivityBaseExt extends FragmentActivity implements IActivityBase {
    protected LinearLayout contentLayout, backLayout;
    /**
     * This Handler is created with no Looper argument while the activity is constructed on the
     * main thread, so it binds to that thread's Looper and network replies are handled where views
     * may be touched.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message message) {
            onMessageReceived(message);
        }
    };
    private TextView titleView;
    private ACProgressFlower progressDialog;
    /**
     * One listener is shared by every view passed to bindClick, so onClickView must branch on the
     * view, for example by its id.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickView(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below exist only after this layout is set, so subclasses must call
        // super.onCreate before setTitleWithContent or showRightButton.
        setContentView(R.layout.activity_base);

        contentLayout = findViewById(R.id.activity_content_layout);
        backLayout = findViewById(R.id.activity_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(R.id.activity_title);
    }

    protected void showRightButton(String title, View.OnClickListener onClickListener) {
        TextView rightTextView = findViewById(R.id.activity_title_right_text);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(title);

        RelativeLayout rightButton = findViewById(R.id.activity_right);
        // The listener goes on the RelativeLayout container rather than the text, so a tap
        // anywhere in that area counts.
        rightButton.setOnClickListener(onClickListener);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setTitleWithContent(String title, View subLayout) {
        this.titleView.setText(title);
        // Views are appended to whatever contentLayout already holds, so calling this twice adds
        // both; a null subLayout changes only the title.
        if (subLayout != null)
            this.contentLayout.addView(subLayout);
    }

    //为控件绑定监听事件
    protected void bindClick(View view) {
        view.setOnClickListener(this.clickListener);
    }

    /**
     * 向服务器请求数据。（子类可以直接调用）
     * module 模块
     * controller 控制器
     * action 接口动作
     * params  参数
     * handler handler处理返回的消息
     * successEvent 成功后发送message的标识
     * failEvent 失败后发送message的标识
     */
    public static void postRequest(final String module, final String controller, final String action, String params, final Handler handler, final int successEvent, final int failEvent) {
        OkHttp_Utils.requestApi(module, controller, action, params, new HttpResponse() {
            @Override
            public void onResult(int code, String msg, Object obj) {
                Message message = new Message();
                // Only code 200 counts as success. The local codes 291 and 0 from OkHttp_Utils go
                // to the fail event, and so does any other server code: a reply with code 400
                // arrives with what=failEvent, obj=msg and arg2=400.
                if (code == 200) {
                    //请求数据成功。
                    message.what = successEvent;
                    message.obj = obj;
                } else {
                    //失败
                    message.what = failEvent;
                    //msg为错误信息
                    message.obj = msg;
                    //arg1记录成功标识，arg2记录返回码
                    message.arg1 = successEvent;
                    message.arg2 = code;
                }
                // Posting the message, rather than calling onMessageReceived directly, moves the
                // result onto the handler's thread.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 向服务器请求数据。（子类可以直接调用）
     * module 模块
     * controller 控制器
     * action 接口动作
     * params  参数
     * handler handler处理返回的消息
     * successEvent 成功后发送message的标识
     * failEvent 失败后发送message的标识
     */
    public static void postRequestWithFlag(final String module, final String controller, final String action, String params, final Handler handler, final int successEvent, final int failEvent, boolean yn) {
        // The Message layout is the same as in postRequest, but the call goes through
        // requestYnApi, which uses another host and no version segment.
        OkHttp_Utils.requestYnApi(module, controller, action, params, new HttpResponse() {
            @Override
            public void onResult(int code, String msg, Object obj) {
                Message message = new Message();
                if (code == 200) {
                    //请求数据成功。
                    message.what = successEvent;
                    message.obj = obj;
                } else {
                    //失败
                    message.what = failEvent;
                    //msg为错误信息
                    message.obj = msg;
                    //arg1记录成功标识，arg2记录返回码
                    message.arg1 = successEvent;
                    message.arg2 = code;
                }
                handler.sendMessage(message);
            }
        }, yn);
    }

    /**
     * 用于存储或者缓存少量数据
     * context 上下文
     * save_key  getSharedPreferences第一个参数、即xml文件的名字
     * key 键
     * value 值
     */
    public static void saveStringPref(Context context, String save_key, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences(save_key, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 取出XML里的值。key中的值指定：如果key不存在,则返回""。
     * context 上下文
     * save_key  getSharedPreferences第一个参数、即xml文件的名字
     * key 键
     */
    public static String getStringPref(Context context, String save_key, String key) {
        // Because a missing key yields an empty string, callers test the result with
        // TextUtils.isEmpty, which also treats a stored empty value as absent.
        return context.getSharedPreferences(save_key, MODE_PRIVATE).getString(key, "");
    }

    protected void saveString(String save_key, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(save_key, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected void saveMap(String save_key, Map<String, String> map) {
        SharedPreferences.Editor editor = getSharedPreferences(save_key, MODE_PRIVATE).edit();
        // All entries go into one editor and are applied together; a key that already exists is
        // overwritten.
        for (String key : map.keySet()) {
            editor.putString(key, map.get(key));
        }
        editor.apply();
    }

    protected String getStringValue(String save_key, String key) {
        return getSharedPreferences(save_key, MODE_PRIVATE).getString(key, "");
    }

    public static String buildKey(String model, String action, String record, String field) {
        // The four parts are joined with '@', so ("a","b","c","d") gives "a@b@c@d".
        return model + "@" + action + "@" + record + "@" + field;
    }

    public boolean isChineseName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            // Only characters in U+4E00–U+9FA5 are accepted, so any letter, digit, space or middle
            // dot makes the result false.
            return Pattern.matches("^[\\u4e00-\\u9fa5]+$", name);
        }
    }

    public boolean isIdCard(String IdCard) {
        if (TextUtils.isEmpty(IdCard)) {
            return false;
        } else {
            // The first pattern takes the 15-digit form: a nonzero digit, seven digits, a month up
            // to 12, a day up to 31, then three digits. The second takes the 18-digit form, with a
            // four-digit year and a final digit or X/x.
            return Pattern.matches(
                    "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", IdCard) ||
                    Pattern.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$", IdCard);
        }
    }

    public void showProgress(Context context) {
        // Each call builds a new dialog and replaces the field, so dismissProgress closes only the
        // most recent one.
        this.progressDialog = new ACProgressFlower.Builder(context)
                .d(100)
                .a(-1)
                .c(4)
                .a("加载中")
                .e(19)
                .f(10)
                .b(Color.DKGRAY)
                .a();
        this.progressDialog.show();
    }

    public void showProgressWithText(Context context, String string) {
        this.progressDialog = new ACProgressFlower.Builder(context)
                .d(100)
                .a(-1)
                .c(4)
                .a(string)
                .e(19)
                .f(10)
                .b(Color.DKGRAY)
                .a();
        this.progressDialog.show();
    }

    public void dismissProgress() {
        // The null check lets this be called before any dialog has been shown.
        if (this.progressDialog != null)
            this.progressDialog.dismiss();
    }


    /**
     * 判断手机号码
     */
    public static boolean isPhoneNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // Eleven digits in all: a three-digit prefix from the listed ranges, then eight
            // digits. A number starting 138 matches; one starting 16 does not.
            return str.matches("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|(147))\\d{8}$");
        }
    }
}
