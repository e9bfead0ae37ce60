/*
 * Loads the JSON config and sets up OkGo with a 10-second connect timeout and three retries when
 * the process starts. firstRun lets MainActivity send its version check only once per process.
 */
package com.renlelia.investigate.init;

import android.app.Application;

import com.renlelia.investigate.util.JsonConfigsParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
	public static boolean firstRun = true;
	@Override
	public void onCreate() {
		super.onCreate();
		JsonConfigsParser.loadConfig(this);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(10, TimeUnit.SECONDS);
		OkGo.getInstance().init(this).setOkHttpClient(builder.build()).setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST).setCacheTime(-1L).setRetryCount(3);
	}
}
