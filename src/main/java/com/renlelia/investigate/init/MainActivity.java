/*
 * Shows the app's home screen as a three-column grid of six menu entries, each opening another
 * screen, with entries 1 to 3 opening only when the stored user_perm value is "2". Logout and the
 * one-time version check are sent with postRequestWithFlag using flags 1 and 2, and
 * onMessageReceived handles codes 1, 2 and 0 in matching branches. Logout clears the stored
 * session and location values and returns to the login screen. The version check can offer a new
 * package; download progress goes to a notification prepared in onCreate, and the file is
 * installed only if its package name and signatures match this app's.
 */
package com.renlelia.investigate.init;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.main.LabourJobActivity;
import com.renlelia.investigate.main.LabourNumActivity;
import com.renlelia.investigate.main.LabourOCRActivity;
import com.renlelia.investigate.main.LabourResourceActivity;
import com.renlelia.investigate.main.LabourStatisticsActivity;
import com.renlelia.investigate.main.LabourWorkActivity;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.MyGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityBaseExt {
	private final int typeCode = 2;
	/**
	 * Each row is a title and subtitle shown on two lines. The row index is the grid position, so
	 * it must line up with menuIcons and with the cases in the click switch.
	 */
	private String[][] menuLabels = new String[][]{
			{"农村劳动力转", "移就业登记表"},
			{"尚未转移就业农", "村劳动力登记册"},
			{"已转移就业农村", "劳动力登记册"},
			{"农村劳动力转", "移就业情况表"},
			{"农村劳动力每", "月登记情况"},
			{"本帐号登记农村", "劳动力情况"},
	};
	/**
	 * Built once in onCreate and later updated by the download progress callback, so they are set
	 * before any download can start.
	 */
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.activity_main, null);
		setTitleWithContent("劳动力资源系统", content);
		showRightButton("退出", clickListener);
		MyGridView gridView = findViewById(R.id.gridView);
		gridView.setNumColumns(3);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The grid size comes only from menuLabels. A row without an icon at the same
				// index in menuIcons makes getView throw on that position.
				return menuLabels.length;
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				GridViewHolder holder = null;
				// A recycled view already carries its holder in its tag, so the child lookups run
				// only when a view is first inflated.
				if (convertView == null) {
					convertView = View.inflate(MainActivity.this, R.layout.gridview_main, null);
					holder = new GridViewHolder();
					holder.icon = convertView.findViewById(R.id.grid_icon);
					holder.title = convertView.findViewById(R.id.grid_title);
					holder.subtitle = convertView.findViewById(R.id.grid_sub_title);
					holder.container = convertView.findViewById(R.id.linear_item);
					convertView.setTag(holder);
				} else {
					holder = (GridViewHolder) convertView.getTag();
				}
				holder.icon.setImageResource(menuIcons[position]);
				holder.title.setText(menuLabels[position][0]);
				holder.subtitle.setText(menuLabels[position][1]);
				// The listener is set again on every bind because a recycled view can move to a
				// new position. Each listener captures the final position it was bound with.
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The permission is read at click time, so a changed stored value takes
						// effect without rebuilding the grid.
						String perm = getStringValue("new_labour","user_perm");
						// Positions 1 to 3 check the permission and positions 0, 4 and 5 do not.
						// For example, with perm "1", tapping position 2 shows the no-permission
						// toast and starts nothing.
						switch (position) {
							case 0:
								startActivity(intent.setClass(MainActivity.this, LabourOCRActivity.class));
								break;
							case 1:
								if (perm.equals("2")) {
									startActivity(intent.setClass(MainActivity.this, LabourResourceActivity.class));
								} else {
									Toast.makeText(MainActivity.this,"无权限,请授权后查看",Toast.LENGTH_SHORT).show();
								}
								break;
							case 2:
								if (perm.equals("2")) {
									startActivity(intent.setClass(MainActivity.this, LabourJobActivity.class));
								} else {
									Toast.makeText(MainActivity.this,"无权限,请授权后查看",Toast.LENGTH_SHORT).show();
								}
								break;
							case 3:
								if (perm.equals("2")) {
									startActivity(intent.setClass(MainActivity.this, LabourWorkActivity.class));
								} else {
									Toast.makeText(MainActivity.this,"无权限,请授权后查看",Toast.LENGTH_SHORT).show();
								}
								break;
							case 4:
								startActivity(intent.setClass(MainActivity.this, LabourNumActivity.class));
								break;
							case 5:
								startActivity(intent.setClass(MainActivity.this, LabourStatisticsActivity.class));
						}

					}
				});
				return convertView;
			}
		});
		// Both branches build the same RemoteViews, starting at 0% on a bar whose maximum is 100.
		// Only the way the Notification is built differs by API level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setupNotification();
		}else{
			setupLegacyNotification();
		}
		// Ask the server for the current app version once per process
		if (MyApplication.firstRun) {
			// The body is a JSON fragment built by string concatenation from the app_version
			// resource with its first two characters removed, plus platform "1". Flag 2 sends the
			// reply to case 2 of onMessageReceived.
			postRequestWithFlag("login", "index", "get_sys_config","\"app_version\":\"" + getResources().getString(R.string.app_version).substring(2) +"\", \"platform\":\"1\"", handler, 2, 0, true);
			MyApplication.firstRun = false;
		}
	}

	/**
	 * Used below Jelly Bean, where the fields of a bare Notification are assigned directly.
	 */
	private void setupLegacyNotification(){
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(MainActivity.this.getPackageName(), R.layout.notification_upgrade);
		notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.tickerText = "正在升级下载";
		notification.contentView = remoteViews;
		notification.icon = R.drawable.ic_stat_name;
		remoteViews.setTextViewText(R.id.rate,"下载中....0%");
		remoteViews.setProgressBar(R.id.progress,100,0,false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setupNotification(){
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(MainActivity.this.getPackageName(), R.layout.notification_upgrade);
		notification = new Notification.Builder(MainActivity.this).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_stat_name).setContentText("下载中...")
				.setContentTitle("下载").setWhen(System.currentTimeMillis())
				.setTicker("正在升级下载").setContent(remoteViews).build();
		remoteViews.setTextViewText(R.id.rate,"下载中....0%");
		remoteViews.setProgressBar(R.id.progress,100,0,false);
	}

	@Override
	public void onClickView(View v) {
		switch (v.getId()){
			case R.id.activity_right:
				// Sends the stored token; flag 1 routes the reply to the logout branch.
				postRequestWithFlag("login", "index", "login_out","\"token\":\"" + getStringValue("new_labour", "token") +"\"", handler, 1, 0, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
			case 1:
				// Session and location keys are overwritten with empty strings, and uptime with
				// "0", rather than removed. Both editors use apply, which writes in the
				// background.
				SharedPreferences sp = getSharedPreferences("new_labour", MODE_PRIVATE);
				SharedPreferences ocr_sp = getSharedPreferences("labour_ocr_location", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				SharedPreferences.Editor ocrEditor = ocr_sp.edit();
				editor.putString("token","");
				editor.putString("user_perm","");
				editor.putString("uptime","0");
				editor.putString("user_class_path","");
				editor.putString("0location","");
				editor.putString("0location_id","");
				editor.putString("1location","");
				editor.putString("1location_id","");
				editor.putString("2location","");
				editor.putString("2location_id","");
				editor.putString("3location","");
				editor.putString("3location_id","");
				ocrEditor.putString("shi_name","");
				ocrEditor.putString("shi_id","");
				ocrEditor.putString("xian_name","");
				ocrEditor.putString("xian_id","");
				ocrEditor.putString("xiang_name","");
				ocrEditor.putString("xiang_id","");
				ocrEditor.putString("cun_name","");
				ocrEditor.putString("cun_id","");
				editor.apply();
				ocrEditor.apply();
				Toast.makeText(MainActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
				// Finishing before starting LoginActivity keeps this screen off the back stack
				// after logout.
				finish();
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				break;
			case 2:
				JSONObject json = (JSONObject) msg.obj;
				Logger.debug("MainActivity","version --- json: " + json.toString());
				try {
					// getString throws JSONException when app_url is absent, and that is caught
					// below. An empty URL means no update, so no dialog is shown.
					if (!TextUtils.isEmpty(json.getString("app_url"))) {
						final String appUrl = json.getString("app_url");
						new AlertDialog.Builder(this)
								.setTitle("发现新版本")
								.setMessage("下载升级吗？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										OkGo.get(appUrl).a(appUrl)
												.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
												// Kept in this app's own cache, which no other app can write,
												// so the file checked below is the one installed.
												.execute(new FileCallback(getCacheDir().getPath(), "laodongli.apk") {
													@Override
													public void a(Progress progress) {
														// The int cast truncates toward zero. The result
														// feeds the 0–100 bar and the percentage text.
														int rate = (int)(progress.f * 100);
														notification.contentView.setTextViewText(R.id.rate,"下载中...." + rate +"%");
														notification.contentView.setProgressBar(R.id.progress,100,rate,false);
														// Reusing id 1 replaces the same notification on
														// each update. cancel(1) removes it once the file
														// has arrived.
														notificationManager.notify(1, notification);
													}

													@Override
													public void a(Response<File> response) {
														notificationManager.cancel(1);
														// Uses the same directory and file name that were
														// given to FileCallback, so this is the downloaded
														// file.
														File apk = new File(getCacheDir(), "laodongli.apk");
														// A package that fails the check is deleted, so no
														// unchecked file is left readable.
														if (!hasSameSignature(apk)) {
															apk.delete();
															Toast.makeText(MainActivity.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
															return;
														}
														// The installer runs as another app: it may read the checked
														// file, but only this app can write it.
														apk.setReadable(true, false);
														Intent intent = new Intent(Intent.ACTION_VIEW);
														intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
														startActivity(intent);
														// Ends the whole process right after the installer
														// is launched, so no stale instance keeps running
														// during the upgrade.
														System.exit(0);
													}
												});
									}
								})
								.setNegativeButton("否", null)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(MainActivity.this,"出错啦",Toast.LENGTH_SHORT).show();
				Logger.debug("MainActivity","error: " + msg.obj);
				break;
		}
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has a signature array equal element by element to the installed one. A
	 * parse failure gives a null archive and a result of false. NameNotFoundException also gives
	 * false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Field initializers run at construction, so this array is filled before onCreate even though
	 * it is declared later. Its order must match menuLabels.
	 */
	private int[] menuIcons = new int[]{
			R.mipmap.labour_icon_export,
			R.mipmap.labour_icon_edit,
			R.mipmap.labour_icon_desc,
			R.mipmap.labour_icon_edit1,
			R.mipmap.labour_icon_percent,
			R.mipmap.labour_icon_finance,
	};
	/**
	 * Caches the four child views of one grid cell and is stored in that cell's tag.
	 */
	private class GridViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
		LinearLayout container;
	}
}
