/*
 * Shows and submits a registration form for one person's rural labour and job-transfer details.
 * onCreate reads identity and area values from the launching Intent, binds the widgets, fills the
 * spinners and then calls populateForm, which preloads a Person passed under new_labour_person
 * when there is one. A job-status spinner switches between two exclusive sections: one for people
 * already transferred into work and one for people not yet transferred. On finish, onClickView
 * validates fields in a fixed order, then submitForm builds the request body by hand and posts it.
 * onMessageReceived closes the screen on success or shows the error text on failure.
 */
package com.renlelia.investigate.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.bean.Person;
import com.renlelia.investigate.util.AddressPickTask;
import com.renlelia.investigate.util.JsonConfigsParser;
import com.renlelia.investigate.util.Logger;
import com.renlelia.investigate.view.Cond_Select_ListView;
import com.renlelia.investigate.view.MaterialSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabourBasicActivity extends ActivityBaseExt {

    /**
     * Identity values copied from the launching Intent extras; they are not editable here and are
     * sent unchanged by submitForm. sex and nation hold codes, which the back button turns into
     * display text.
     */
    private String personName, sex, nation, identityCard, householdAddress;
    /**
     * Group and area ids, also from Intent extras, sent as group, city, county, town and village
     * in submitForm.
     */
    private String group, cityId, countyId, townId, villageId;

    private EditText phoneEdit, householdNameEdit, householdIdCardEdit, householdRelationEdit;
    private EditText speciality1Edit, speciality2Edit, speciality3Edit;
    private EditText train1NameEdit, train2NameEdit, annualIncomeEdit;
    private EditText transfer1TimesEdit, transfer2TimesEdit, transfer3TimesEdit, transfer4TimesEdit;
    private EditText trainJob1Edit;
    private TextView trainJobTimeText, degreeText, train1TimeText, train2TimeText;
    private TextView provinceText, cityText, countyText;
    private LinearLayout farmingLayout, otherJobLayout;
    private MaterialSpinner povertySpinner, laborCapacitySpinner,
            jobStatusSpinner, industrySpinner, jobAreaTypeSpinner,
            employmentWillSpinner, employmentIntentionSpinner, transferTypeSpinner,
            orgTransferSpinner, needHelpSpinner, trainWillSpinner;

    /**
     * Yes/no spinners submit their raw position, so 否 sends 0 and 是 sends 1.
     */
    private List<String> yesNoOptions = new LinkedList<>(Arrays.asList("否", "是"));
    /**
     * The coded lists from here down submit position plus one, so 技能劳动力 at index 1 is sent as 2,
     * and populateForm subtracts one when loading a stored code.
     */
    private List<String> laborCapacityOptions = new LinkedList<>(Arrays.asList("普通劳动力", "技能劳动力", "部分丧失劳动力", "无劳动力", "在校生"));
    /**
     * Position 0 is the transferred state (sent as 1) and position 1 the not-yet-transferred state
     * (sent as 2); the selection listener and the finish checks both rely on this order.
     */
    private List<String> jobStatusOptions = new LinkedList<>(Arrays.asList("处于转移就业状态", "尚未转移就业"));
    private List<String> industryOptions = new LinkedList<>(Arrays.asList("第一产业", "第二产业", "第三产业"));
    private List<String> jobAreaOptions = new LinkedList<>(Arrays.asList("本乡镇内", "乡外县内", "县外省内", "省外国内", "国外"));
    private List<String> employmentIntentionOptions = new LinkedList<>(Arrays.asList("在家务农", "本地就业", "县内转移就业", "省内县外就业", "跨省就业", "自主创业"));
    private List<String> transferTypeOptions = new LinkedList<>(Arrays.asList("有序输出", "帮带和自发输出", "创业"));

    /**
     * Degree code chosen in the dialog or loaded from person; an empty value means nothing was
     * chosen and blocks submission.
     */
    private String degreeCode = "";
    /**
     * Area ids of the transfer destination, kept apart from the names shown in provinceText,
     * cityText and countyText. They are set by the address picker or loaded from person, and are
     * sent empty if neither happened.
     */
    private String transferProvince = "", transferCity = "", transferCounty = "";

    /**
     * Record passed in the Intent, or null when a new person is being entered; its id becomes puid
     * on submit, and the back button forwards it again.
     */
    private Person person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.labour_act_basic, null);
        setTitleWithContent("农村劳动力转移就业登记表", contentView);
        setTitleSize(16f);
        // Each extra is read once here; a missing extra leaves its field null, and jsonText later
        // sends that as the text null.
        personName = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("sex");
        nation = getIntent().getStringExtra("nation");
        identityCard = getIntent().getStringExtra("identity_card");
        householdAddress = getIntent().getStringExtra("household_address");
        group = getIntent().getStringExtra("zu");
        cityId = getIntent().getStringExtra("city_id");
        countyId = getIntent().getStringExtra("county_id");
        townId = getIntent().getStringExtra("town_id");
        villageId = getIntent().getStringExtra("village_id");

        phoneEdit = findViewById(R.id.et_phone);
        degreeText = findViewById(R.id.tv_degree);
        povertySpinner = findViewById(R.id.sp_poverty);
        jobStatusSpinner = findViewById(R.id.sp_job_status);

        householdNameEdit = findViewById(R.id.et_household_name);
        householdIdCardEdit = findViewById(R.id.et_household_id_card);
        householdRelationEdit = findViewById(R.id.et_household_relation);
        laborCapacitySpinner = findViewById(R.id.sp_labor_capacity);
        speciality1Edit = findViewById(R.id.et_sp_1);
        speciality2Edit = findViewById(R.id.et_sp_2);
        speciality3Edit = findViewById(R.id.et_sp_3);
        train1NameEdit = findViewById(R.id.et_training_1_name);
        train1TimeText = findViewById(R.id.tv_training_1_time);
        train2NameEdit = findViewById(R.id.et_training_2_name);
        train2TimeText = findViewById(R.id.tv_training_2_time);

        // 已转移就业人员
        farmingLayout = findViewById(R.id.lv_ccst);
        industrySpinner = findViewById(R.id.sp_industry);
        jobAreaTypeSpinner = findViewById(R.id.sp_job_area_type);
        provinceText = findViewById(R.id.tv_province);
        cityText = findViewById(R.id.tv_city);
        countyText = findViewById(R.id.tv_county);
        transferTypeSpinner = findViewById(R.id.sp_transfer_type);
        orgTransferSpinner = findViewById(R.id.sp_org_transfer);
        annualIncomeEdit = findViewById(R.id.et_annual_income);
        transfer1TimesEdit = findViewById(R.id.et_1_times);
        transfer2TimesEdit = findViewById(R.id.et_2_times);
        transfer3TimesEdit = findViewById(R.id.et_3_times);
        transfer4TimesEdit = findViewById(R.id.et_4_times);

        // 尚未转移就业人员
        otherJobLayout = findViewById(R.id.lv_others);
        employmentWillSpinner = findViewById(R.id.sp_employment_will);
        employmentIntentionSpinner = findViewById(R.id.sp_employment_intentiion);
        needHelpSpinner = findViewById(R.id.sp_need_help);
        trainWillSpinner = findViewById(R.id.sp_train_will);
        trainJob1Edit = findViewById(R.id.et_training_job_1);
        trainJobTimeText = findViewById(R.id.tv_training_job_time_1);

        // Both sections start hidden and appear only once a job status is chosen by the user or
        // loaded in populateForm.
        farmingLayout.setVisibility(View.GONE);
        otherJobLayout.setVisibility(View.GONE);

        povertySpinner.setItems(yesNoOptions);
        laborCapacitySpinner.setItems(laborCapacityOptions);
        jobStatusSpinner.setItems(jobStatusOptions);
        industrySpinner.setItems(industryOptions);
        jobAreaTypeSpinner.setItems(jobAreaOptions);
        employmentWillSpinner.setItems(yesNoOptions);
        employmentIntentionSpinner.setItems(employmentIntentionOptions);
        transferTypeSpinner.setItems(transferTypeOptions);
        orgTransferSpinner.setItems(yesNoOptions);
        needHelpSpinner.setItems(yesNoOptions);
        trainWillSpinner.setItems(yesNoOptions);

        // Position 0 shows the transferred section and any other position shows the other one.
        // Fields in the hidden section keep their values and submitForm still sends them.
        jobStatusSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position == 0) {
                    farmingLayout.setVisibility(View.VISIBLE);
                    otherJobLayout.setVisibility(View.GONE);
                } else {
                    otherJobLayout.setVisibility(View.VISIBLE);
                    farmingLayout.setVisibility(View.GONE);
                }
            }
        });

        // Every view bound here has a matching case in onClickView.
        bindClick(findViewById(R.id.btn_back));
        bindClick(findViewById(R.id.btn_finish));
        bindClick(findViewById(R.id.tv_degree));
        bindClick(findViewById(R.id.tv_training_1_time));
        bindClick(findViewById(R.id.tv_training_2_time));
        bindClick(findViewById(R.id.tv_province));
        bindClick(findViewById(R.id.tv_city));
        bindClick(findViewById(R.id.tv_county));
        bindClick(findViewById(R.id.tv_training_job_time_1));

        // Runs last so that loaded values and section visibility override the hidden defaults set
        // above.
        populateForm();
    }

    private void populateForm() {
        // The person extra is read here rather than in onCreate; with no extra, the form stays
        // empty and person stays null.
        person = (Person) getIntent().getSerializableExtra("new_labour_person");
        if (person != null) {
            phoneEdit.setText(nullToEmpty(person.getPhone()));
            // The label comes from the Degree config lookup, while the raw code goes into
            // degreeCode so a loaded record passes the finish check without reopening the dialog.
            degreeText.setText(getDegreeName(nullToEmpty(person.getDegree())));
            degreeCode = nullToEmpty(person.getDegree());
            // A result of -1 (empty stored value) matches neither branch and leaves the spinner
            // with no selection.
            int poverty = yesNoToIndex(person.getPoverty());
            if (poverty == 0) {
                povertySpinner.setSelectedIndex(0);
            } else if (poverty == 1) {
                povertySpinner.setSelectedIndex(1);
            }
            // The stored job status is an integer string, or empty when never recorded. A value of
            // 1 opens the transferred section and 2 opens the not-yet-transferred section. Any
            // other number, or none, leaves both sections hidden and skips their fields.
            int status = TextUtils.isEmpty(person.getJobStatus()) ? 0 : Integer.parseInt(person.getJobStatus());
            if (status == 1) {
                jobStatusSpinner.setSelectedIndex(0);
                farmingLayout.setVisibility(View.VISIBLE);
                otherJobLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(person.getIndustry())) {
                    // Stored codes are one-based: industry 2 selects index 1 (第二产业), and a stored
                    // 0 is clamped to index 0. Non-numeric text makes parseInt throw
                    // NumberFormatException.
                    int index = Integer.parseInt(person.getIndustry()) - 1;
                    if (index < 0) {
                        industrySpinner.setSelectedIndex(0);
                    } else {
                        industrySpinner.setSelectedIndex(index);
                    }
                }
                if (!TextUtils.isEmpty(person.getJobAreaType())) {
                    int index = Integer.parseInt(person.getJobAreaType()) - 1;
                    if (index < 0) {
                        jobAreaTypeSpinner.setSelectedIndex(0);
                    } else {
                        jobAreaTypeSpinner.setSelectedIndex(index);
                    }
                }

                // Names are shown and ids are kept separately, so a loaded record submits its
                // original ids unless the picker is opened again.
                provinceText.setText(nullToEmpty(person.getProvinceName()));
                transferProvince = nullToEmpty(person.getTransferProvince());
                cityText.setText(nullToEmpty(person.getCityName()));
                transferCity = nullToEmpty(person.getTransferCity());
                countyText.setText(nullToEmpty(person.getCountyName()));
                transferCounty = nullToEmpty(person.getTransferCounty());
                if (!TextUtils.isEmpty(person.getTransferType())) {
                    // Stored 0 and 1 both select index 0, while 3 selects index 2 (创业).
                    int transferType = Integer.parseInt(person.getTransferType());
                    if (transferType == 0) {
                        transferTypeSpinner.setSelectedIndex(0);
                    } else {
                        transferTypeSpinner.setSelectedIndex(transferType - 1);
                    }
                }
                int orgTransfer = yesNoToIndex(person.getOrgTransfer());
                if (orgTransfer == 0) {
                    orgTransferSpinner.setSelectedIndex(0);
                } else if (orgTransfer == 1) {
                    orgTransferSpinner.setSelectedIndex(1);
                }
                annualIncomeEdit.setText(nullToEmpty(person.getAnnualIncome()));
                transfer1TimesEdit.setText(nullToEmpty(person.getTransfer1Times()));
                transfer2TimesEdit.setText(nullToEmpty(person.getTransfer2Times()));
                transfer3TimesEdit.setText(nullToEmpty(person.getTransfer3Times()));
                transfer4TimesEdit.setText(nullToEmpty(person.getTransfer4Times()));
            } else if (status == 2) {
                // Status 2 repeats what the listener's else branch does, showing only the
                // not-yet-transferred section.
                jobStatusSpinner.setSelectedIndex(1);
                farmingLayout.setVisibility(View.GONE);
                otherJobLayout.setVisibility(View.VISIBLE);
                int employWill = yesNoToIndex(person.getEmploymentWill());
                if (employWill == 0) {
                    employmentWillSpinner.setSelectedIndex(0);
                } else if (employWill == 1) {
                    employmentWillSpinner.setSelectedIndex(1);
                }
                if (!TextUtils.isEmpty(person.getEmploymentIntention())) {
                    // Same one-based rule: intention 6 selects 自主创业 at index 5.
                    int index = Integer.parseInt(person.getEmploymentIntention()) - 1;
                    if (index < 0) {
                        employmentIntentionSpinner.setSelectedIndex(0);
                    } else {
                        employmentIntentionSpinner.setSelectedIndex(index);
                    }
                }
                int needHelp = yesNoToIndex(person.getNeedHelp());
                if (needHelp == 0) {
                    needHelpSpinner.setSelectedIndex(0);
                } else if (needHelp == 1) {
                    needHelpSpinner.setSelectedIndex(1);
                }
                int trainWill = yesNoToIndex(person.getTrainWill());
                if (trainWill == 0) {
                    trainWillSpinner.setSelectedIndex(0);
                } else if (trainWill == 1) {
                    trainWillSpinner.setSelectedIndex(1);
                }
                trainJob1Edit.setText(nullToEmpty(person.getTrainJob1()));
                trainJobTimeText.setText(nullToEmpty(person.getTrainJobTime()));
            }
            // The fields below belong to neither section and load whatever the job status is.
            householdNameEdit.setText(nullToEmpty(person.getHouseholdName()));
            householdIdCardEdit.setText(nullToEmpty(person.getHouseholdIdCard()));
            householdRelationEdit.setText(nullToEmpty(person.getHouseholdRelation()));
            if (!TextUtils.isEmpty(person.getLaborCapacity())) {
                // Labor capacity 5 selects 在校生 at index 4; 0 is clamped to index 0.
                int index = Integer.parseInt(person.getLaborCapacity()) - 1;
                if (index < 0) {
                    laborCapacitySpinner.setSelectedIndex(0);
                } else {
                    laborCapacitySpinner.setSelectedIndex(index);
                }
            }
            speciality1Edit.setText(nullToEmpty(person.getSpeciality1()));
            speciality2Edit.setText(nullToEmpty(person.getSpeciality2()));
            speciality3Edit.setText(nullToEmpty(person.getSpeciality3()));
            train1NameEdit.setText(nullToEmpty(person.getTrain1Name()));
            train1TimeText.setText(nullToEmpty(person.getTrain1Time()));
            train2NameEdit.setText(nullToEmpty(person.getTrain2Name()));
            train2TimeText.setText(nullToEmpty(person.getTrain2Time()));
        }
    }

    /**
     * Returns an empty string for both null and empty input, so the setText callers never receive
     * null.
     */
    private String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Maps 是 to 1, any other non-empty text (for example 否) to 0, and null or empty to -1, which
     * the callers treat as no selection.
     */
    private int yesNoToIndex(String yesOrNo) {
        return !TextUtils.isEmpty(yesOrNo) ? yesOrNo.equals("是") ? 1 : 0 : -1;
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Goes back to LabourOCRActivity with the identity data and any loaded person,
                // then finishes this screen so it does not stay on the back stack.
                Intent intent = new Intent();
                intent.setClass(this, LabourOCRActivity.class);
                if (person != null) {
                    intent.putExtra("new_labour_person", person);
                }
                intent.putExtra("name", personName);
                // Only code 1 becomes 男 and any other code becomes 女. The nation code becomes its
                // display name through the Nation config, or an empty string when no record
                // matches.
                intent.putExtra("sex", sex.equals("1") ? "男" : "女");
                intent.putExtra("nation", getNationName(nation));
                intent.putExtra("identity_card", identityCard);
                intent.putExtra("household_address", householdAddress);
                startActivity(intent);
                overridePendingTransition(R.anim.not_move, R.anim.out_to_right);
                finish();
                break;
            case R.id.btn_finish:

                // Checks run in order and stop at the first failure: degree, poverty and job
                // status are required; then the fields the chosen section requires; then the phone
                // format; then household name, ID card and relation, each checked only when filled
                // in.
                if (TextUtils.isEmpty(degreeCode)
                        || TextUtils.isEmpty(povertySpinner.getText())
                        || TextUtils.isEmpty(jobStatusSpinner.getText())) {

                    Toast.makeText(LabourBasicActivity.this,
                            "必要信息填写不完整,请继续填写", Toast.LENGTH_SHORT).show();

                } else if (!TextUtils.isEmpty(jobStatusSpinner.getText())
                        && jobStatusSpinner.getSelectedIndex() == 0
                        && (TextUtils.isEmpty(industrySpinner.getText())
                        || TextUtils.isEmpty(jobAreaTypeSpinner.getText()))) {

                    Toast.makeText(LabourBasicActivity.this,
                            "必要信息填写不完整,请继续填写", Toast.LENGTH_SHORT).show();

                } else if (!TextUtils.isEmpty(jobStatusSpinner.getText())
                        && jobStatusSpinner.getSelectedIndex() == 1
                        && (TextUtils.isEmpty(employmentWillSpinner.getText())
                        || TextUtils.isEmpty(employmentIntentionSpinner.getText()))) {

                    Toast.makeText(LabourBasicActivity.this,
                            "必要信息填写不完整,请继续填写", Toast.LENGTH_SHORT).show();

                } else if (!isPhoneNumber(phoneEdit.getText().toString())) {
                    Toast.makeText(LabourBasicActivity.this,
                            "手机号码格式不正确", Toast.LENGTH_SHORT).show();

                } else if (!TextUtils.isEmpty(householdNameEdit.getText().toString())
                        && !isChineseName(householdNameEdit.getText().toString())) {
                    Toast.makeText(LabourBasicActivity.this,
                            "户主姓名格式不正确", Toast.LENGTH_SHORT).show();

                } else if (!TextUtils.isEmpty(householdIdCardEdit.getText().toString())
                        && !isIdCard(householdIdCardEdit.getText().toString())) {
                    Toast.makeText(LabourBasicActivity.this,
                            "户主身份证格式不正确", Toast.LENGTH_SHORT).show();

                } else if (!TextUtils.isEmpty(householdRelationEdit.getText().toString())
                        && !isChineseName(householdRelationEdit.getText().toString())) {
                    Toast.makeText(LabourBasicActivity.this,
                            "户主关系格式不正确", Toast.LENGTH_SHORT).show();

                } else {
                    // The progress indicator stays up until onMessageReceived dismisses it. A
                    // person with no loaded record is submitted with puid 0.
                    showProgress(this);
                    if (person != null) {
                        submitForm(person.getId());
                    } else {
                        submitForm("0");
                    }
                }
                break;
            case R.id.tv_degree:
                // Reads the Degree array from the current JSON config. A malformed array throws
                // JSONException, which is printed, and the dialog is not shown.
                String degreeJson = JsonConfigsParser.getJsonField(JsonConfigsParser.currentJson, "Degree");
                Cond_Select_ListView listDegreeDialog = null;
                try {
                    listDegreeDialog = new Cond_Select_ListView(this, new Cond_Select_ListView.Param("选择文化程度",
                            "", "", "", "", degreeCode), new Cond_Select_ListView.ICallback() {
                        @Override
                        public void onSelected(String key, String value, JSONObject other) {
                            // 文化程度代码最小取 31
                            int newKey = 31;
                            // Example: key 20 is raised to 31, while key 35 is kept as 35. The key
                            // must be numeric, or parseInt throws.
                            if (Integer.parseInt(key) > newKey) newKey = Integer.parseInt(key);
                            degreeCode = newKey + "";
                            // The label shows the chosen value even when the stored code was
                            // raised to 31.
                            degreeText.setText(value);
                        }
                    }, true, new JSONArray(degreeJson));
                    listDegreeDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_training_1_time:
                // Each date field opens its own picker, and the result is written only into that
                // field's TextView.
                showDatePicker(train1TimeText);
                break;

            case R.id.tv_training_2_time:
                showDatePicker(train2TimeText);
                break;

            case R.id.tv_training_job_time_1:
                showDatePicker(trainJobTimeText);
                break;

            // The three area views fall through to one shared picker, so tapping any of them
            // replaces all three names and all three ids together.
            case R.id.tv_province:
                // 转移就业省
            case R.id.tv_city:
                // 转移就业市
            case R.id.tv_county:
                // 转移就业县
                AddressPickTask addressPicker = new AddressPickTask(this);
                addressPicker.setHideProvince(false);
                addressPicker.setHideCounty(false);
                addressPicker.setCallback(new AddressPickTask.Callback() {
                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onAddressPicked(Province province, City city, County county) {
                        provinceText.setText(province.getAreaName());
                        cityText.setText(city.getAreaName());
                        countyText.setText(county.getAreaName());
                        transferProvince = province.getAreaId();
                        transferCity = city.getAreaId();
                        transferCounty = county.getAreaId();
                    }
                });
                // The same three fixed names are passed every time the picker opens, whatever was
                // picked before.
                addressPicker.execute("云南", "昆明", "盘龙");
                break;
        }
    }

    /**
     * Builds the body by string concatenation, one key/value pair per field and without outer
     * braces. Every free-text value passes through jsonText so quotes and backslashes stay
     * escaped, and spinner fields go through spinnerValue, which sends an empty string when
     * nothing is selected. onMessageReceived handles what values 1 and 0, the two numbers passed
     * after handler.
     */
    private void submitForm(String puid) {
        // Fields from both sections are always sent, whatever the job status, so hidden fields may
        // carry values from an earlier selection or a loaded record. address and household_address
        // both carry householdAddress.
        postRequestWithFlag("labor", "index", "base_info",
                "\"token\":\"" + jsonText(getStringPref(this, "new_labour", "token")) +
                        "\",\"puid\":\"" + jsonText(puid) +
                        "\",\"name\":\"" + jsonText(personName) +
                        "\",\"sex\":\"" + jsonText(sex) +
                        "\",\"nation\":\"" + jsonText(nation) +
                        "\",\"identity_card\":\"" + jsonText(identityCard) +
                        "\",\"phone\":\"" + jsonText(phoneEdit.getText().toString()) +
                        "\",\"is_poverty\":\"" + spinnerValue(povertySpinner, false) +
                        "\",\"degree\":\"" + jsonText(degreeCode) +
                        "\",\"city\":\"" + jsonText(cityId) +
                        "\",\"county\":\"" + jsonText(countyId) +
                        "\",\"town\":\"" + jsonText(townId) +
                        "\",\"village\":\"" + jsonText(villageId) +
                        "\",\"group\":\"" + jsonText(group) +
                        "\",\"address\":\"" + jsonText(householdAddress) +
                        "\",\"household_address\":\"" + jsonText(householdAddress) +
                        "\",\"household_name\":\"" + jsonText(householdNameEdit.getText().toString()) +
                        "\",\"household_relationship\":\"" + jsonText(householdRelationEdit.getText().toString()) +
                        "\",\"household_identity_card\":\"" + jsonText(householdIdCardEdit.getText().toString()) +
                        "\",\"labor_capacity\":\"" + spinnerValue(laborCapacitySpinner, true) +
                        "\",\"speciality1\":\"" + jsonText(speciality1Edit.getText().toString()) +
                        "\",\"speciality2\":\"" + jsonText(speciality2Edit.getText().toString()) +
                        "\",\"speciality3\":\"" + jsonText(speciality3Edit.getText().toString()) +
                        "\",\"train_1_name\":\"" + jsonText(train1NameEdit.getText()) +
                        "\",\"train_1_time\":\"" + jsonText(train1TimeText.getText()) +
                        "\",\"train_2_name\":\"" + jsonText(train2NameEdit.getText()) +
                        "\",\"train_2_time\":\"" + jsonText(train2TimeText.getText()) +
                        "\",\"job_status\":\"" + spinnerValue(jobStatusSpinner, true) +
                        "\",\"industry\":\"" + spinnerValue(industrySpinner, true) +
                        "\",\"transfer_province\":\"" + jsonText(transferProvince) +
                        "\",\"transfer_city\":\"" + jsonText(transferCity) +
                        "\",\"transfer_county\":\"" + jsonText(transferCounty) +
                        "\",\"transfer_type\":\"" + spinnerValue(transferTypeSpinner, true) +
                        "\",\"org_transfer\":\"" + spinnerValue(orgTransferSpinner, false) +
                        "\",\"annual_income\":\"" + jsonText(annualIncomeEdit.getText()) +
                        "\",\"job_area_type\":\"" + spinnerValue(jobAreaTypeSpinner, true) +
                        "\",\"transfer_1_times\":\"" + jsonText(transfer1TimesEdit.getText()) +
                        "\",\"transfer_2_times\":\"" + jsonText(transfer2TimesEdit.getText()) +
                        "\",\"transfer_3_times\":\"" + jsonText(transfer3TimesEdit.getText()) +
                        "\",\"transfer_4_times\":\"" + jsonText(transfer4TimesEdit.getText()) +
                        "\",\"employment_will\":\"" + spinnerValue(employmentWillSpinner, false) +
                        "\",\"employment_intension\":\"" + spinnerValue(employmentIntentionSpinner, true) +
                        "\",\"need_help\":\"" + spinnerValue(needHelpSpinner, false) +
                        "\",\"train_will\":\"" + spinnerValue(trainWillSpinner, false) +
                        "\",\"train_job_1\":\"" + jsonText(trainJob1Edit.getText()) +
                        "\",\"train_job_time_1\":\"" + jsonText(trainJobTimeText.getText()) + "\"",
                handler, 1, 0, true);
    }

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes, and the substring drops
     * those outer quotes so the result fits between the quotes already in the body. Example: a"b
     * becomes a\"b. String.valueOf turns null into the text null and turns Editable or
     * CharSequence values into plain strings.
     */
    private String jsonText(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The pick listener joins year, month and day with hyphens, using the strings exactly as the
     * picker passes them, and writes the result into the given view.
     */
    private void showDatePicker(final TextView timeTextView) {
        DatePicker picker = new DatePicker(this);
        picker.d(true);
        picker.a(true);
        picker.c(ConvertUtils.a(this, 20f));
        picker.c(1950, 1, 1);
        picker.d(2027, 12, 31);
        picker.e(2017, 1, 1);
        picker.a(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void a(String year, String month, String day) {
                timeTextView.setText(year + "-" + month + "-" + day);
            }
        });
        picker.n();
    }

    /**
     * Returns an empty string when the spinner shows no text; otherwise it returns the position,
     * plus one when addOne is set. Example: jobStatus at index 1 gives 2 with addOne, and poverty
     * at 是 gives 1 without it.
     */
    private String spinnerValue(MaterialSpinner spinner, boolean addOne) {
        if (TextUtils.isEmpty(spinner.getText().toString())) {
            return "";
        }
        if (addOne) {
            return "" + (spinner.getSelectedIndex() + 1);
        } else {
            return "" + spinner.getSelectedIndex();
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Only what values 1 and 0 are handled; any other message is ignored.
        switch (msg.what) {
            case 1:
                dismissProgress();
                Toast.makeText(LabourBasicActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                // Success closes the form without returning a result to the caller.
                finish();
                break;
            case 0:
                dismissProgress();
                // Failure keeps the form open for another try, and msg.obj must be non-null here
                // because toString is called on it.
                Logger.debug("LabourBasicActivity", msg.obj.toString());
                Toast.makeText(LabourBasicActivity.this, "提交失败 --- " + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Scans every Degree record and keeps the name of the last one whose id equals code. Returns
     * an empty string when nothing matches or the config yields no records.
     */
    private String getDegreeName(String code) {
        String name = "";
        List<Map<String, String>> records =
                JsonConfigsParser.parseRecordList(JsonConfigsParser.currentJson, "Degree", new String[]{"id", "name"});
        if (records != null && records.size() > 0) {
            for (Map<String, String> record : records) {
                name = record.get("id").equals(code) ? record.get("name") : name;
            }
        }
        return name;
    }

    /**
     * Same lookup run against the Nation records, used only when returning to the OCR screen.
     */
    private String getNationName(String code) {
        String name = "";
        List<Map<String, String>> records =
                JsonConfigsParser.parseRecordList(JsonConfigsParser.currentJson, "Nation", new String[]{"id", "name"});
        if (records != null && records.size() > 0) {
            for (Map<String, String> record : records) {
                name = record.get("id").equals(code) ? record.get("name") : name;
            }
        }
        return name;
    }
}
