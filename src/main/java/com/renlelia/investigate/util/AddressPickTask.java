/*
 * Loads the province list from a bundled JSON asset on a background thread, then opens an address
 * picker over it, or reports an empty list through the callback. Up to three strings passed to
 * execute choose the initial province, city and county. The hide flags and the callback are read
 * only when the picker is built after loading, so they must be set before execute. A progress
 * dialog shown before loading is dismissed once the data arrives.
 */
package com.renlelia.investigate.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 描述：后台执行加载联动数据，并自动弹出省市地区选择窗口
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private Callback callback;
    /**
     * Initial selection; any level not passed to execute stays empty.
     */
    private String selectedProvince = "", selectedCity = "", selectedCounty = "";
    private boolean hideProvince = false, hideCounty = false;

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground starts; the user can cancel it.
        progressDialog = ProgressDialog.show(activity, null, "正在初始化数据...", true, true);
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        return loadAddressData(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Province> provinces) {
        showAddressPicker(provinces);
    }

    protected ArrayList<Province> loadAddressData(String... args) {
        if (args != null) {
            // No arguments, or more than three, leave all three selections empty.
            switch (args.length) {
                case 3:
                    selectedProvince = args[0];
                    selectedCity = args[1];
                    selectedCounty = args[2];
                    break;
                case 2:
                    selectedProvince = args[0];
                    selectedCity = args[1];
                    break;
                case 1:
                    selectedProvince = args[0];
                    break;
            }
        }
        ArrayList<Province> data = new ArrayList<>();
        String json = null;
        // Any failure to open or parse the asset is logged and gives an empty list, which leads to
        // onEmpty instead of a picker.
        try {
            InputStream stream = activity.getAssets().open("local_config/city.json");
            json = ConvertUtils.a(stream);
            data.addAll(JSON.parseArray(json, Province.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs on the UI thread after loading, and dismisses the dialog before either branch.
     */
    protected void showAddressPicker(ArrayList<Province> data) {
        progressDialog.dismiss();
        if (data.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, data);
            picker.a(hideProvince);
            picker.b(hideCounty);
            if (hideCounty) {
                //-->仅选择省市时，优化宽度
                picker.a(0.8f, 1.0f);
            } else if (hideProvince) {
                //-->仅选择市区时，优化宽度
                picker.a(1f, 0.8f);
            } else {
                //-->选择省市区时，优化宽度
                picker.a(0.8f, 1.0f, 1.0f);
            }
            picker.a(selectedProvince, selectedCity, selectedCounty);
            picker.a(callback);
            picker.n();
        } else {
            callback.onEmpty();
        }
    }

    /**
     * Adds the empty-data case to the picker's own selection listener.
     */
    public interface Callback extends AddressPicker.OnAddressPickListener {
        /**
         * 没有数据时的回调
         */
        void onEmpty();
    }

}
