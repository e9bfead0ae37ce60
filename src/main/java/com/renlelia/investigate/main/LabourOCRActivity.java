/*
 * Collects the identity and home-location fields of a labour-transfer registration and hands them
 * to LabourBasicActivity. The fields are filled by hand, from an ID-card photo read by the OCR
 * SDK, or from a Person passed in for editing. Chosen city, county, town and village ids and names
 * live in the "labour_ocr_location" store, which all four pickers read and write; picking a city
 * or county clears every level below it. Region lists come from cache files (city.txt and
 * town<countyId>.txt) or from requests whose replies reach onMessageReceived by flag: 2 refreshes
 * city.txt, 3 and 4 go to handleRegionResponse, and 5 is the ID-card duplicate check that gates
 * the next step.
 */
package com.renlelia.investigate.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.bean.Person;
import com.renlelia.investigate.util.FileUtils;
import com.renlelia.investigate.util.JsonConfigsParser;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.Cond_Select_ListView;
import com.renlelia.investigate.view.MaterialSpinner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabourOCRActivity extends ActivityBaseExt {
    private EditText nameEdit;
    private MaterialSpinner sexSpinner;
    private TextView nationText;
    private EditText identityCardEdit;
    private EditText addressEdit;
    private EditText clanEdit;
    private TextView shiText;
    private TextView xianText;
    private TextView xiangText;
    private TextView cunText;
    /**
     * Id of the nation last picked in the nation dialog. It is passed to that dialog on the next
     * open, and picking the same id again changes nothing.
     */
    private String nationName = "";
    /**
     * Code sent as the "nation" extra. The nation dialog sets it from the picked id, padded to two
     * characters, and updateNationCode sets it from a nation name.
     */
    private String nationCode = "";
    /**
     * Spinner choices. openBasicActivity sends "1" for the first one and "2" for anything else.
     */
    private List<String> sexOptions = new LinkedList<>(Arrays.asList("男", "女"));
    /**
     * Record being edited, taken from the launching intent. It is null for a new registration, and
     * that decides between the two duplicate-check paths.
     */
    private Person person;
    /**
     * Seconds timestamp last stored under new_labour/uptime. It is sent as "uptime" when village
     * lists are requested after the cache window has passed.
     */
    private long uptime;
    /**
     * Seconds timestamp that starts the four-hour window in loadVillageList. It moves on every
     * list reply, including a "flat" 0 reply that leaves uptime unchanged.
     */
    private long lastFetchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_labour_ocr, null);
        setTitleWithContent("农村劳动力转移就业登记表", contentView);
        setTitleSize(16);

        // 这里改为你在百度AI开放平台创建应用后获得的AK和SK
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 获取token成功
            }

            @Override
            public void onError(OCRError error) {
                // 获取token失败
                error.printStackTrace();
                Toast.makeText(LabourOCRActivity.this, "AK，SK方式获取token失败", Toast.LENGTH_SHORT).show();
                Logger.debug("LabourOCRActivity", "msg: " + error.getMessage());
            }
        }, getApplicationContext(),  "YOUR_API_KEY", "YOUR_SECRET_KEY");

        // The stored value must parse as a decimal count of seconds. lastFetchTime starts equal to
        // it, so a fresh screen uses the cache only within four hours of the last stored fetch.
        uptime = Long.parseLong(getStringValue("new_labour", "uptime"));
        lastFetchTime = uptime;

        // 初始化控件
        nameEdit = findViewById(R.id.labour_ocr_name);
        sexSpinner = findViewById(R.id.labour_ocr_sex);
        nationText = findViewById(R.id.labour_ocr_nation);
        identityCardEdit = findViewById(R.id.labour_ocr_id_card);
        addressEdit = findViewById(R.id.labour_ocr_address);
        shiText = findViewById(R.id.labour_ocr_shi);
        xianText = findViewById(R.id.labour_ocr_xian);
        xiangText = findViewById(R.id.labour_ocr_xiang);
        cunText = findViewById(R.id.labour_ocr_cun);
        clanEdit = findViewById(R.id.labour_ocr_clan);

        // The spinner text can also be set directly (for example from OCR or an edited Person), so
        // its value is not limited to these two items.
        sexSpinner.setItems(sexOptions);

        // These are the views whose ids onClickView switches on, plus the camera button.
        bindClick(findViewById(R.id.labour_ocr_take_photo));
        bindClick(findViewById(R.id.labour_ocr_next));
        bindClick(findViewById(R.id.labour_ocr_nation));
        bindClick(findViewById(R.id.labour_ocr_shi));
        bindClick(findViewById(R.id.labour_ocr_xian));
        bindClick(findViewById(R.id.labour_ocr_xiang));
        bindClick(findViewById(R.id.labour_ocr_cun));

        // Restoring saved location first lets loadIntentData overwrite it with an edited Person's
        // location, because that method runs after this one.
        restoreLocation();

        loadIntentData();
    }

    /**
     * Each level uses the same rule. A saved name under labour_ocr_location wins; otherwise the
     * fixed location from new_labour ("0location" for city through "3location" for village) is
     * shown. In the fallback only the id is copied into labour_ocr_location, not the name, so the
     * fallback runs again on each launch until a name is saved.
     */
    private void restoreLocation() {
        if (!TextUtils.isEmpty(getStringValue("labour_ocr_location","shi_name"))) {
            shiText.setText(getStringValue("labour_ocr_location","shi_name"));
        } else if (TextUtils.isEmpty(getStringValue("labour_ocr_location","shi_name"))
                && !TextUtils.isEmpty(getStringValue("new_labour","0location"))) {
            shiText.setText(getStringValue("new_labour","0location"));

            Map<String,String> map = new HashMap<>();
            map.put("shi_id", getStringValue("new_labour","0location_id"));
            saveMap("labour_ocr_location", map);
        }

        if (!TextUtils.isEmpty(getStringValue("labour_ocr_location","xian_name"))) {
            xianText.setText(getStringValue("labour_ocr_location","xian_name"));
        } else if (TextUtils.isEmpty(getStringValue("labour_ocr_location","xian_name"))
                && !TextUtils.isEmpty(getStringValue("new_labour","1location"))) {
            xianText.setText(getStringValue("new_labour","1location"));

            Map<String,String> map = new HashMap<>();
            map.put("xian_id", getStringValue("new_labour","1location_id"));
            saveMap("labour_ocr_location", map);
        }

        if (!TextUtils.isEmpty(getStringValue("labour_ocr_location","xiang_name"))) {
            xiangText.setText(getStringValue("labour_ocr_location","xiang_name"));
        } else if (TextUtils.isEmpty(getStringValue("labour_ocr_location","xiang_name"))
                && !TextUtils.isEmpty(getStringValue("new_labour","2location"))) {
            xiangText.setText(getStringValue("new_labour","2location"));

            Map<String,String> map = new HashMap<>();
            map.put("xiang_id", getStringValue("new_labour","2location_id"));
            saveMap("labour_ocr_location", map);
        }

        if (!TextUtils.isEmpty(getStringValue("labour_ocr_location","cun_name"))) {
            cunText.setText(getStringValue("labour_ocr_location","cun_name"));
        } else if (TextUtils.isEmpty(getStringValue("labour_ocr_location","cun_name"))
                && !TextUtils.isEmpty(getStringValue("new_labour","3location"))) {
            cunText.setText(getStringValue("new_labour","3location"));

            Map<String,String> map = new HashMap<>();
            map.put("cun_id", getStringValue("new_labour","3location_id"));
            saveMap("labour_ocr_location", map);
        }
    }

    /**
     * An edited Person takes priority. Otherwise the OCR-style extras are used, but only when a
     * non-empty "name" extra is present; with neither, the form stays as restoreLocation left it.
     */
    private void loadIntentData() {
        person = (Person) getIntent().getSerializableExtra("new_labour_person");

        if (person != null) {
            // 返回填充原始数据
            shiText.setText(emptyIfNull(person.getShiName()));
            // Ids and names are saved even when empty, so an edited record replaces any restored
            // location.
            Map<String,String> map = new HashMap<>();
            map.put("shi_id", emptyIfNull(person.getShiId()));
            map.put("shi_name", emptyIfNull(person.getShiName()));
            xianText.setText(emptyIfNull(person.getXianName()));
            map.put("xian_id", emptyIfNull(person.getXianId()));
            map.put("xian_name", emptyIfNull(person.getXianName()));
            xiangText.setText(emptyIfNull(person.getXiangName()));
            map.put("xiang_id", emptyIfNull(person.getXiangId()));
            map.put("xiang_name", emptyIfNull(person.getXiangName()));
            cunText.setText(emptyIfNull(person.getCunName()));
            map.put("cun_id", emptyIfNull(person.getCunId()));
            map.put("cun_name", emptyIfNull(person.getCunName()));
            saveMap("labour_ocr_location", map);

            nameEdit.setText(emptyIfNull(person.getName()));
            sexSpinner.setText(emptyIfNull(person.getSex()));
            nationText.setText(emptyIfNull(person.getNation()));
            // The nation name is resolved to its code here so that nationCode is right even if the
            // nation picker is never opened.
            updateNationCode(emptyIfNull(person.getNation()));
            identityCardEdit.setText(emptyIfNull(person.getIdCard()));
            addressEdit.setText(emptyIfNull(person.getAddress()));

        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            // OCR识别返回填充识别的信息
            nameEdit.setText(emptyIfNull(getIntent().getStringExtra("name")));
            sexSpinner.setText(emptyIfNull(getIntent().getStringExtra("sex")));
            nationText.setText(emptyIfNull(getIntent().getStringExtra("nation")));
            updateNationCode(emptyIfNull(getIntent().getStringExtra("nation")));
            identityCardEdit.setText(emptyIfNull(getIntent().getStringExtra("identity_card")));
            addressEdit.setText(emptyIfNull(getIntent().getStringExtra("household_address")));
        }
    }

    /**
     * Turns both null and "" into "", so setText and saveMap never receive null.
     */
    private String emptyIfNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            // 下一步
            case R.id.labour_ocr_next:
                // Checks run in this order: name format, card format, then every required field
                // non-empty. Address and clan are optional and are not checked.
                if (!isChineseName(nameEdit.getText().toString())) {
                    Toast.makeText(this, "姓名格式不正确", Toast.LENGTH_SHORT).show();
                } else if (!isIdCard(identityCardEdit.getText().toString())) {
                    Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(shiText.getText())
                        && !TextUtils.isEmpty(xianText.getText())
                        && !TextUtils.isEmpty(xiangText.getText())
                        && !TextUtils.isEmpty(cunText.getText())
                        && !TextUtils.isEmpty(nameEdit.getText())
                        && !TextUtils.isEmpty(sexSpinner.getText())
                        && !TextUtils.isEmpty(nationText.getText())
                        && !TextUtils.isEmpty(identityCardEdit.getText())) {
                    {
                        // On an edited record, an unchanged card number skips the server duplicate
                        // check and goes straight on. A changed number needs confirmation first.
                        if (person != null) {
                            if (identityCardEdit.getText().toString().equals(person.getIdCard())) {
                                openBasicActivity();

                            } else {
                                // 返回 身份先改了 身份证查重
                                new AlertDialog.Builder(this)
                                        .setTitle("信息确认")
                                        .setMessage("您登记的身份证号码已改变,是否继续?")
                                        .setCancelable(false)
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The body is a list of quoted key/value pairs with
                                                // no outer braces, built by concatenation. It
                                                // carries the edited record's puid, and the reply
                                                // arrives with flag 5.
                                                postRequestWithFlag("labor", "index",
                                                        "get_identity_card",
                                                        "\"token\":" + "\""
                                                                + getStringValue("new_labour",
                                                                "token")
                                                                + "\","
                                                                + "\"puid\":" + "\""
                                                                + person.getPuid() +"\","
                                                                + "\"identity_card\":" + "\""
                                                                + identityCardEdit.getText().toString()
                                                                +"\"",
                                                        handler, 5, 0, true);
                                            }
                                        }).setNegativeButton("否", null).show();
                            }
                        } else {
                            // 新增
                            postRequestWithFlag("labor", "index",
                                    "get_identity_card",
                                    "\"token\":" + "\""
                                            + getStringValue("new_labour", "token")
                                            + "\","
                                            + "\"puid\":" + "\"0\","
                                            + "\"identity_card\":" + "\""
                                            + identityCardEdit.getText().toString() + "\"",
                                    handler, 5, 0, true);
                        }
                    }
                } else {
                    // Reached when both format checks pass but a location level, sex or nation is
                    // still empty.
                    Toast.makeText(this, "必要信息填写不完整,请继续填写", Toast.LENGTH_SHORT).show();
                }
                break;

            // 拍照识别
            case R.id.labour_ocr_take_photo:
                // The camera writes the photo to the FileUtils picture path. Request code 102 is
                // matched in onActivityResult, which reads the photo back from that same path.
                Intent intent = new Intent(LabourOCRActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        FileUtils.getPicFile(getApplication()).getAbsolutePath());
                intent.putExtra("contentType",
                        "IDCardFront");
                startActivityForResult(intent, 102);
                break;

            // 选择省市县
            case R.id.labour_ocr_shi: {
                // 选择市
                if (TextUtils.isEmpty(getStringValue("new_labour", "0location"))) {
                    // The city picker acts only when new_labour has no fixed city. With city.txt
                    // cached, it lists the province's children from the file; without it, a
                    // server-backed list is built and city.txt is requested at the same time.
                    File cityFile = new File(getCacheDir().getPath() + "/city.txt");
                    if (cityFile.exists()) {
                        showCityPicker(getStringValue("new_labour", "province"), shiText, "shi_id", "shi_name");
                    } else {
                        // This list's entries come from get_city_child_list for the stored
                        // province.
                        String param = "\"city_id\":" + "\"" + getStringValue("new_labour",
                                "province") + "\"";
                        new Cond_Select_ListView(this, new Cond_Select_ListView
                                .Param("所在地区", "info", "index", "get_city_child_list",
                                param, "", true),
                                new Cond_Select_ListView
                                        .ICallback() {

                            @Override
                            public void onSelected(String id, String name,
                                                   JSONObject extraData) {
                                // A new city invalidates county, town and village, so their ids
                                // and texts are cleared before the city is saved.
                                saveString("labour_ocr_location", "xian_id", "");
                                saveString("labour_ocr_location", "xiang_id", "");
                                saveString("labour_ocr_location", "cun_id", "");

                                xianText.setText("");
                                xiangText.setText("");
                                cunText.setText("");

                                shiText.setText(name);
                                Map<String,String> map = new HashMap<>();
                                map.put("shi_id", id);
                                map.put("shi_name", name);
                                saveMap("labour_ocr_location", map);
                            }

                        }, false);
                    // The reply comes back with flag 2, and onMessageReceived writes it to
                    // city.txt. Later opens then take the cached branch above.
                    postRequestWithFlag("info", "index",
                            "get_country_list",
                            "\"province\":" + (
                                    "\"" + getStringValue(
                                            "new_labour", "province"
                                    ) + "\""),
                            handler, 2, 0,
                            true);
                    }
                }
            }
            break;

            // Counties are the children of the chosen city id in city.txt. Nothing happens when
            // new_labour fixes the county, and a toast is shown when no city id is saved yet.
            case R.id.labour_ocr_xian:
                if (TextUtils.isEmpty(getStringValue("new_labour", "1location"))) {
                    if (TextUtils.isEmpty(getStringValue("labour_ocr_location", "shi_id"))) {
                        Toast.makeText(this, "请先选择市", Toast.LENGTH_SHORT).show();
                    } else {
                        // 选择县
                        showCityPicker(getStringValue("labour_ocr_location", "shi_id"),
                                xianText, "xian_id", "xian_name");
                    }
                }
                break;

            case R.id.labour_ocr_xiang:
                // Towns need a saved county id. Towns and villages for one county share one cache
                // file, town<countyId>.txt.
                if (TextUtils.isEmpty(getStringValue("new_labour", "2location"))) {
                    if (TextUtils.isEmpty(getStringValue("labour_ocr_location", "xian_id"))) {
                        Toast.makeText(this, "请先选择县区", Toast.LENGTH_SHORT).show();
                    } else {
                        // 选择乡
                        File townFile = new File(getCacheDir().getPath() + "/town"
                                + getStringValue("labour_ocr_location", "xian_id") + ".txt");
                        // Without a cache file, uptime "0" asks for the full list. The flag 3
                        // reply is handled by handleRegionResponse and also creates the file.
                        if (!townFile.exists()) {
                            // 无本地缓存 请求 乡镇列表
                            // info/index/get_village_list  county	县区id
                            // uptime 乡镇缓存的更新的时间戳 0表示没缓存
                            postRequestWithFlag("info", "index",
                                    "get_village_list",
                                    "\"county\":" + "\""
                                            + getStringValue("labour_ocr_location", "xian_id")
                                            + "\"," + "\"uptime\":" + "\"0\"",
                                    handler, 3, 0,
                                    true);
                        } else {
                            // With a cache file, loadVillageList decides between the cache and a
                            // refresh request.
                            loadVillageList(xiangText, "xiang_id", "xiang_name", 3, "xian_id");
                        }
                    }
                }
                break;

            // Villages are looked up in the same county file, keyed by the chosen town id, and any
            // request uses flag 4.
            case R.id.labour_ocr_cun:
                if (TextUtils.isEmpty(getStringValue("new_labour", "3location"))) {
                    if (TextUtils.isEmpty(getStringValue("labour_ocr_location", "xiang_id"))) {
                        Toast.makeText(this, "请先选择乡镇", Toast.LENGTH_SHORT).show();
                    } else {
                        // 选择村
                        loadVillageList(cunText, "cun_id", "cun_name", 4, "xiang_id");
                    }
                }
                break;

            // 选择民族
            case R.id.labour_ocr_nation:
                // The nation list is the "Nation" field of the loaded config JSON, parsed as an
                // array. If it is not array text, the JSONException is printed and no dialog
                // appears.
                String nationStr = JsonConfigsParser.getJsonField(JsonConfigsParser.currentJson,
                        "Nation");

                try {
                    new Cond_Select_ListView(this, new Cond_Select_ListView
                            .Param("选择民族", "", "", "",
                            "", nationName), new Cond_Select_ListView.ICallback() {

                        @Override
                        public void onSelected(String id, String name,
                                               JSONObject extraData) {
                            // Only a different id updates state. For example, id "1" gives
                            // nationCode "01" and id "12" stays "12".
                            if (!id.equals(nationName)) {
                                nationName = id;
                                nationCode = nationName.length() < 2 ? "0" + nationName : nationName;

                                nationText.setText(name);
                            }
                        }

                    }, true, new JSONArray(nationStr)).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    // 打开录入个人基本信息
    private void openBasicActivity() {
        // Location ids come from the labour_ocr_location store, not from the text views, so a
        // shown name without a saved id is sent as an empty id.
        Intent intent = new Intent(LabourOCRActivity.this,
                LabourBasicActivity.class);
        intent.putExtra("name", nameEdit.getText().toString().trim());
        // For example, "男" gives "1", and "女" or any OCR gender text other than "男" gives "2".
        intent.putExtra("sex",
                sexSpinner.getText().toString().equals("男") ? "1" : "2");
        intent.putExtra("nation", nationCode);
        intent.putExtra("identity_card", identityCardEdit.getText().toString().trim());
        intent.putExtra("household_address", addressEdit.getText().toString().trim());
        intent.putExtra("zu", clanEdit.getText().toString().trim());

        intent.putExtra("city_id",
                getStringValue("labour_ocr_location", "shi_id"));
        intent.putExtra("county_id",
                getStringValue("labour_ocr_location", "xian_id"));
        intent.putExtra("town_id",
                getStringValue("labour_ocr_location", "xiang_id"));
        intent.putExtra("village_id",
                getStringValue("labour_ocr_location", "cun_id"));
        // The Person is forwarded only when editing, so the next screen receives the same record.
        if (person != null) {
            intent.putExtra("new_labour_person", person);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in_2, R.anim.activity_out_2);
        // finish() runs after the transition, so this form leaves the back stack once the next
        // screen opens.
        finish();

    }

    // 弹出市县选择列表
    private void showCityPicker(String parentId, final TextView view,
                                final String idKey, final String nameKey) {
        // Reads the region tree from city.txt, which the flag 2 reply writes, and shows the
        // children of parentId. Picking any entry resets county, town and village, since those depend
        // on the level above.
        try {
            // city.txt holds one JSON object keyed by parent id. The value for parentId is parsed
            // as the array of children. For example, the province id yields its cities, and a city
            // id yields its counties.
            String cate = JsonConfigsParser.getJsonField(FileUtils.readFile(getCacheDir().getPath()
                            + "/city.txt"),
                    parentId);
            new Cond_Select_ListView(this, new Cond_Select_ListView
                    .Param("所在地区", "", "", "", "", "", true),
                    new Cond_Select_ListView
                            .ICallback() {

                        @Override
                        public void onSelected(String id, String name,
                                               JSONObject extraData) {

                            // Clearing happens before saveMap, so for a county pick the cleared
                            // xian_id is then replaced by the new one. Only the levels below the
                            // chosen one stay empty.
                            saveString("labour_ocr_location", "xian_id", "");
                            saveString("labour_ocr_location", "xiang_id", "");
                            saveString("labour_ocr_location", "cun_id", "");

                            xianText.setText("");
                            xiangText.setText("");
                            cunText.setText("");

                            view.setText(name);
                            Map<String,String> map = new HashMap<>();
                            map.put(idKey, id);
                            map.put(nameKey, name);
                            saveMap("labour_ocr_location", map);
                        }

                    }, true, new JSONArray(cate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载乡镇，村列表
    private void loadVillageList(final TextView target, final String idKey, final String nameKey,
                                 int msgType, String parentIdKey) {
        // 判断从哪儿加载列表  缓存或网络
        long nowTime = System.currentTimeMillis();
        // The window is 4 × 3600 = 14400 seconds. For example, with lastFetchTime 1000000, a call
        // at 1010000 s is 10000 s later and reads the cache, while one at 1015000 s is 15000 s
        // later and sends a request.
        if (nowTime / 1000 - lastFetchTime < 4 * 3600) {
            Logger.debug("LabourOCRActivity", "本地");
            try {
                // 获取乡镇列表
                String category = JsonConfigsParser.getJsonField(FileUtils.readFile(getCacheDir().getPath()
                                + "/town" + getStringValue("labour_ocr_location", "xian_id") + ".txt"),
                        getStringValue("labour_ocr_location", parentIdKey));
                // 本地乡镇列表不为空
                if (!TextUtils.isEmpty(category)) {
                    // The dialog is built from the cached array for that parent, so no request is
                    // made within the window.
                    new Cond_Select_ListView(this,
                            new Cond_Select_ListView.Param("所在地区",
                                    "", "", "", "", "", true),
                            new Cond_Select_ListView.ICallback() {
                                @Override
                                public void onSelected(String id, String name, JSONObject extraData) {
                                    target.setText(name);
                                    Map<String,String> map = new HashMap<>();
                                    map.put(idKey, id);
                                    map.put(nameKey, name);
                                    saveMap("labour_ocr_location", map);

                                    // A new town makes the shown village stale, so its text is
                                    // cleared. Picking a village clears nothing.
                                    if (idKey.equals("xiang_id")) cunText.setText("");
                                }
                            }, true,
                            new JSONArray(category));
                } else {
                    // An empty or missing entry for the parent id means that parent has no
                    // children in the cache.
                    if (idKey.equals("xiang_id")) {
                        Toast.makeText(this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                    } else if (idKey.equals("cun_id")) {
                        Toast.makeText(this, "无子级村", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("LabourOCRActivity", "网络");

            // 网络请求
            postRequestWithFlag("info", "index",
                    "get_village_list",
                    "\"county\":" + "\""
                            + getStringValue("labour_ocr_location", "xian_id")
                            + "\","
                            + "\"uptime\":" + "\"" + uptime + "\"",
                    handler, msgType, 0,
                    true);
        }
    }

    // 解析乡镇，村列表
    private void handleRegionResponse(Message msg, final TextView view,
                                      final String idKey, final String nameKey,
                                      String parentIdKey) {
        // Handles replies for flag 3 (towns) and flag 4 (villages). idKey and nameKey name where
        // the choice is stored; parentIdKey names the parent id used to look up the cached array.
        JSONObject jsonObject = (JSONObject) msg.obj;

        // The reply's "flat" field selects one of three cases: a new object list, "0" meaning use
        // the cache, or an empty array.
        Logger.debug("json", "jsonObject: " + jsonObject);
        try {
            if (jsonObject.getString("flat").equals("1")
                    && jsonObject.get("list") instanceof JSONObject) {

                // Storing the time and then reading it back keeps the uptime field equal to the
                // stored value, and restarts the four-hour window.
                saveString("new_labour", "uptime",
                        String.valueOf(System.currentTimeMillis() / 1000));
                uptime = Long.parseLong(getStringValue("new_labour", "uptime"));
                lastFetchTime = uptime;

                JSONObject list = jsonObject.getJSONObject("list");
                // The children of the chosen parent are picked out of the whole-county object. A
                // missing key throws a JSONException, which is caught below, and no dialog is
                // shown.
                JSONArray category = list.getJSONArray(getStringValue("labour_ocr_location",
                        parentIdKey));
                new Cond_Select_ListView(this,
                        new Cond_Select_ListView.Param("所在地区",
                                "", "", "", "", "", true),
                        new Cond_Select_ListView.ICallback() {
                            @Override
                            public void onSelected(String id, String name, JSONObject extraData) {
                                view.setText(name);
                                Map<String,String> map = new HashMap<>();
                                map.put(idKey, id);
                                map.put(nameKey, name);
                                saveMap("labour_ocr_location", map);

                                if (idKey.equals("xiang_id")) cunText.setText("");
                            }
                        }, true,
                        category);

                // Only the "list" object is cached, in the same keyed shape that loadVillageList
                // and the "flat" 0 branch read back.
                FileUtils.writeString(list.toString(), getCacheDir().getPath()
                        + "/town" + getStringValue("labour_ocr_location", "xian_id") + ".txt");

            } else if (jsonObject.getString("flat").equals("0")) { // 不加载列表
                // Only the window restarts here, not the stored uptime, so the next refresh after
                // four hours still sends the older timestamp.
                lastFetchTime = System.currentTimeMillis() / 1000;

                // 判断看是查询哪级联动  乡镇 或 村
                String category = JsonConfigsParser.getJsonField(FileUtils.readFile(getCacheDir().getPath()
                                + "/town" + getStringValue("labour_ocr_location", "xian_id") + ".txt"),
                        getStringValue("labour_ocr_location", parentIdKey));

                // Shows the cached children in the same way as loadVillageList, using the file
                // written by an earlier "flat" 1 reply.
                if (!TextUtils.isEmpty(category)) {
                    new Cond_Select_ListView(this,
                            new Cond_Select_ListView.Param("所在地区",
                                    "", "", "", "", "", true),
                            new Cond_Select_ListView.ICallback() {
                                @Override
                                public void onSelected(String id, String name, JSONObject extraData) {
                                    view.setText(name);
                                    Map<String,String> map = new HashMap<>();
                                    map.put(idKey, id);
                                    map.put(nameKey, name);
                                    saveMap("labour_ocr_location", map);

                                    if (idKey.equals("xiang_id")) cunText.setText("");
                                }
                            }, true,
                            new JSONArray(category));
                } else {
                    if (idKey.equals("xiang_id")) {
                        Toast.makeText(this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                    } else if (idKey.equals("cun_id")) {
                        Toast.makeText(this, "无子级村", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (jsonObject.getString("flat").equals("1")
                    && jsonObject.get("list") instanceof JSONArray
                    && jsonObject.getJSONArray("list").length() == 0) { // 加载列表 然 列表为空

                // An empty array means the county has no lower-level entries at all, so the
                // message depends on which level was asked for.
                if (idKey.equals("xiang_id")) {
                    Toast.makeText(this, "无子级乡镇", Toast.LENGTH_SHORT).show();
                } else if (idKey.equals("cun_id")) {
                    Toast.makeText(this, "无子级村", Toast.LENGTH_SHORT).show();
                }

                // 写乡镇空列表 并更新缓存时间戳
                FileUtils.writeString(msg.obj.toString(), getCacheDir().getPath()
                        + "/town" + getStringValue("labour_ocr_location", "xian_id") + ".txt");

                saveString("new_labour", "uptime",
                        String.valueOf(System.currentTimeMillis() / 1000));
                uptime = Long.parseLong(getStringValue("new_labour", "uptime"));
                lastFetchTime = uptime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // msg.what is the flag passed to postRequestWithFlag. Flag 0 carries a String message, and
        // the other flags carry the reply.
        switch (msg.what) {
            case 0:
                Toast.makeText(getApplicationContext(), (String) msg.obj,
                        Toast.LENGTH_SHORT).show();
                break;
            // 市区列表
            case 2:
                // 更新市县区列表 到 本地缓存
                FileUtils.writeString(msg.obj.toString(), getCacheDir().getPath()
                        + "/city.txt");

                // Flag 2 only refreshes city.txt. No picker opens, so the user picks from the
                // cache on the next tap.
                break;

            // 乡镇列表
            case 3:
                handleRegionResponse(msg, xiangText, "xiang_id", "xiang_name", "xian_id");
                break;

            // 村列表
            case 4:
                handleRegionResponse(msg, cunText, "cun_id", "cun_name", "xiang_id");
                break;

            // Reached from both the new-record path and the edit path with a changed number.
            case 5: // 身份证查重
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    // Only "0" means the number is not registered yet and lets the form proceed.
                    // Any other value keeps the user on this screen to correct it.
                    if (jsonObject.getString("is_exist").equals("0")) {
                        openBasicActivity();

                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("信息确认")
                                .setMessage("您登记的身份证号码已存在,请修改")
                                .setCancelable(false)
                                .setPositiveButton("好", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used for the camera. A cancelled capture is ignored.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            String contentType = data.getStringExtra("contentType");
            // The photo path is recomputed from FileUtils rather than read from the result, which
            // relies on it matching the outputFilePath given in onClickView.
            String filePath = FileUtils.getPicFile(getApplicationContext()).getAbsolutePath();
            if (!TextUtils.isEmpty(contentType)) {
                // The progress shown here is dismissed in the recognition callbacks. Nothing is
                // recognized when contentType is missing.
                showProgressWithText(this, "识别中");
                if ("IDCardFront".equals(contentType)) {
                    recognizeIdCard("front", filePath);
                } else if ("IDCardBack".equals(contentType)) {
                    recognizeIdCard("back", filePath);
                }
            }
        }
    }

    /**
     * The side string and file are passed to the OCR SDK, and the result listener fills the form
     * fields directly.
     */
    private void recognizeIdCard(final String idCardSide, final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));

        // 设置身份证正反面
        param.setIdCardSide(idCardSide);

        // 设置方向检测
        param.setDetectDirection(true);

        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // Each recognized field overwrites what the user typed, and the location fields
                // are untouched.
                if (result != null) {
                    dismissProgress();
                    nameEdit.setText(result.getName().toString());
                    // 设置到最后
                    nameEdit.setSelection(result.getName().toString().length());

                    sexSpinner.setText(result.getGender().toString());
                    // The ethnic name gets "族" appended before it is shown and before its code is
                    // looked up. The lookup therefore compares against Nation names that carry
                    // that suffix.
                    nationText.setText(result.getEthnic().toString() + "族");
                    updateNationCode(result.getEthnic().toString() + "族");
                    identityCardEdit.setText(result.getIdNumber().toString());
                    addressEdit.setText(result.getAddress().toString());
                }
            }

            @Override
            public void onError(OCRError error) {
                dismissProgress();
                // On failure the progress is dismissed and the fields keep their earlier values.
                Toast.makeText(LabourOCRActivity.this, "拍照识别出错,请选择本地图片识别",
                        Toast.LENGTH_SHORT).show();
                Logger.debug("LabourOCRActivity", "error: " + error.getMessage());
            }
        });
    }

    // 设置民族代码
    private void updateNationCode(String nationName) {
        // Scans every Nation record and compares its name with the given text exactly. If several
        // records match, the last one wins, and with no match nationCode keeps its previous value.
        List<Map<String, String>> category = JsonConfigsParser.parseRecordList
                (JsonConfigsParser.currentJson,
                        "Nation", new String[]{"id",
                                "name"});

        if (category != null && category.size() > 0) {
            for (Map<String, String> record : category) {
                if (record.get("name").equals(nationName)) {
                    nationCode = record.get("id");
                }
            }
        }
    }
}
