/*
 * Walks the two-step registration. Step 1 takes identity and place, by hand or from a card photo,
 * and passes them as Intent extras to step 2. Step 2 takes job and household details and submits
 * the record. The step 2 tests build that screen from stepTwoIntent, so they do not depend on step
 * 1 running first. keepLocation writes the place preferences that step 1 shows as already chosen,
 * submitted records are checked through ApiStandIn.records(), and the last test edits an existing
 * record through both steps.
 */
package com.renlelia.investigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.bean.Person;
import com.renlelia.investigate.init.MainActivity;
import com.renlelia.investigate.main.LabourBasicActivity;
import com.renlelia.investigate.main.LabourOCRActivity;
import com.renlelia.investigate.main.LabourResourceActivity;
import com.renlelia.investigate.util.FileUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

public class RegistrationTest extends AppTestBase {
    /**
     * The identity number of the new person; the hand-entry test expects no record to hold it, so
     * the existence check lets it through.
     */
    private static final String NEW_ID = "530103199001011234";

    private LabourOCRActivity openStepOne(String account) {
        MainActivity main = login(account);
        openMenu(main, 0);
        return next(main, LabourOCRActivity.class);
    }

    /** What a user chose on an earlier visit of step 1. */
    private static void keepLocation(Context context) {
        // Each row is a level key, its region id and its name, from city to village; town id
        // 530103011 is a prefix of village id 530103011201.
        String[][] kept = {{"shi", "530100", "昆明市"}, {"xian", "530103", "盘龙区"}, {"xiang", "530103011", "滇源街道"}, {"cun", "530103011201", "甸尾村委会"}};
        for (String[] level : kept) {
            // The keys become shi_id, shi_name and so on, up to cun_name, in the
            // labour_ocr_location preferences.
            ActivityBaseExt.saveStringPref(context, "labour_ocr_location", level[0] + "_id", level[1]);
            ActivityBaseExt.saveStringPref(context, "labour_ocr_location", level[0] + "_name", level[2]);
        }
    }

    @Test
    public void stepOneByHandOpensStepTwo() {
        LabourOCRActivity ocr = openStepOne(CLERK);
        type(ocr, R.id.labour_ocr_name, "张三");
        // Sex index 0 is expected to travel as "1" in the extras below.
        choose(ocr, R.id.labour_ocr_sex, 0);
        click(ocr, R.id.labour_ocr_nation);
        pickInDialog("彝族");
        click(ocr, R.id.labour_ocr_shi);
        pickInDialog("昆明市");
        click(ocr, R.id.labour_ocr_xian);
        pickInDialog("盘龙区");
        click(ocr, R.id.labour_ocr_xiang);
        pickInDialog("阿子营街道");
        // Picking a town caches the county's towns in a file named after county id 530103.
        File towns = new File(ocr.getCacheDir(), "town530103.txt");
        assertTrue(towns.exists());
        // within four hours the second pick reads the county's file at once, without asking
        click(ocr, R.id.labour_ocr_xiang);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.level_one_list_view);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog lists 2 towns, which is what that county's cached file gives.
        assertEquals(2, list.getAdapter().getCount());
        pickInDialog("滇源街道");
        click(ocr, R.id.labour_ocr_cun);
        pickInDialog("甸尾村委会");
        assertEquals("甸尾村委会", text(ocr.getWindow().getDecorView(), R.id.labour_ocr_cun));
        type(ocr, R.id.labour_ocr_id_card, NEW_ID);
        type(ocr, R.id.labour_ocr_address, "云南省昆明市盘龙区甸尾村8号");
        type(ocr, R.id.labour_ocr_clan, "3");
        click(ocr, R.id.labour_ocr_next);
        // Next runs the identity number check on the server before finishing, as the taken-number
        // test shows, so the test waits for isFinishing before reading the started intent.
        waitFor(ocr::isFinishing);
        Intent step2 = shadowOf(ocr).getNextStartedActivity();
        assertEquals(LabourBasicActivity.class.getName(), step2.getComponent().getClassName());
        assertEquals("张三", step2.getStringExtra("name"));
        assertEquals("1", step2.getStringExtra("sex"));
        // The nation picked as 彝族 travels as code 07, and the place travels as four ids rather
        // than names.
        assertEquals("07", step2.getStringExtra("nation"));
        assertEquals(NEW_ID, step2.getStringExtra("identity_card"));
        assertEquals("云南省昆明市盘龙区甸尾村8号", step2.getStringExtra("household_address"));
        assertEquals("3", step2.getStringExtra("zu"));
        assertEquals("530100", step2.getStringExtra("city_id"));
        assertEquals("530103", step2.getStringExtra("county_id"));
        assertEquals("530103011", step2.getStringExtra("town_id"));
        assertEquals("530103011201", step2.getStringExtra("village_id"));
    }

    @Test
    public void staleVillageListOffersTheTownsVillages() {
        keepLocation(RuntimeEnvironment.getApplication());
        login(CLERK);
        // more than four hours since the region lists were fetched
        ActivityBaseExt.saveStringPref(RuntimeEnvironment.getApplication(), "new_labour", "uptime", "0");
        LabourOCRActivity ocr = start(LabourOCRActivity.class);
        click(ocr, R.id.labour_ocr_cun);
        pickInDialog("中所村委会");
        // The pick is written straight into the kept place, so cun_id changes from keepLocation's
        // 530103011201 to 530103011202.
        assertEquals("530103011202", ActivityBaseExt.getStringPref(ocr, "labour_ocr_location", "cun_id"));
    }

    @Test
    public void stepOneRefusesBadNameAndTakenIdNumber() {
        keepLocation(RuntimeEnvironment.getApplication());
        LabourOCRActivity ocr = openStepOne(CLERK);
        type(ocr, R.id.labour_ocr_name, "Tom");
        type(ocr, R.id.labour_ocr_id_card, NEW_ID);
        click(ocr, R.id.labour_ocr_next);
        // This is asserted without waiting, so the name check must run on the click itself, before
        // any request.
        assertEquals("姓名格式不正确", ShadowToast.getTextOfLatestToast());
        type(ocr, R.id.labour_ocr_name, "李明");
        choose(ocr, R.id.labour_ocr_sex, 0);
        click(ocr, R.id.labour_ocr_nation);
        pickInDialog("汉族");
        // This number belongs to an existing record, so the server's check reports it as taken.
        type(ocr, R.id.labour_ocr_id_card, "530103197001101000");
        click(ocr, R.id.labour_ocr_next);
        // The dialog appears only after the asynchronous check returns, so the test polls for a
        // showing dialog with exactly this message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "您登记的身份证号码已存在,请修改".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(ocr.isFinishing());
        // No intent was started, so step 2 was never opened.
        assertNull(shadowOf(ocr).getNextStartedActivity());
    }

    @Test
    public void stepOneByPhotoFillsTheCard() throws Exception {
        keepLocation(RuntimeEnvironment.getApplication());
        LabourOCRActivity ocr = openStepOne(CLERK);
        // The file at the photo path is written before the photo button is pressed, so the card
        // data the form is filled from is already there; ethnic is given as 彝 and must show as 彝族.
        FileUtils.writeString("{\"name\":\"王芳\",\"gender\":\"女\",\"ethnic\":\"彝\",\"id_number\":\"530103198502021240\",\"address\":\"云南省昆明市盘龙区中所村2号\"}",
                FileUtils.getPicFile(ocr).getAbsolutePath());
        click(ocr, R.id.labour_ocr_take_photo);
        Intent camera = shadowOf(ocr).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(FileUtils.getPicFile(ocr).getAbsolutePath(), camera.getStringExtra("outputFilePath"));
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // The camera screen's result code and data are handed back to step 1 as its activity
        // result.
        shadowOf(ocr).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        View form = ocr.getWindow().getDecorView();
        waitFor(() -> text(form, R.id.labour_ocr_name).equals("王芳"));
        assertEquals("女", text(form, R.id.labour_ocr_sex));
        assertEquals("彝族", text(form, R.id.labour_ocr_nation));
        assertEquals("530103198502021240", text(form, R.id.labour_ocr_id_card));
        assertEquals("云南省昆明市盘龙区中所村2号", text(form, R.id.labour_ocr_address));
        click(ocr, R.id.labour_ocr_next);
        waitFor(ocr::isFinishing);
        // The short ethnic name still maps to nation code 07, the same as picking 彝族 by hand.
        assertEquals("07", shadowOf(ocr).getNextStartedActivity().getStringExtra("nation"));
    }

    private static Intent stepTwoIntent(Activity from) {
        // These extras are the ones stepOneByHandOpensStepTwo asserts step 1 sends.
        return new Intent(from, LabourBasicActivity.class).putExtra("name", "张三").putExtra("sex", "1")
                .putExtra("nation", "07").putExtra("identity_card", NEW_ID).putExtra("household_address", "云南省昆明市盘龙区甸尾村8号")
                .putExtra("zu", "3").putExtra("city_id", "530100").putExtra("county_id", "530103")
                .putExtra("town_id", "530103011").putExtra("village_id", "530103011201");
    }

    @Test
    public void stepTwoSubmitsTheRecord() {
        MainActivity main = login(MANAGER);
        LabourBasicActivity basic = Robolectric.buildActivity(LabourBasicActivity.class, stepTwoIntent(main)).setup().get();
        // lv_ccst is hidden until a job status is chosen; index 0 shows it and keeps lv_others
        // hidden.
        assertEquals(View.GONE, basic.findViewById(R.id.lv_ccst).getVisibility());
        choose(basic, R.id.sp_job_status, 0);
        assertEquals(View.VISIBLE, basic.findViewById(R.id.lv_ccst).getVisibility());
        assertEquals(View.GONE, basic.findViewById(R.id.lv_others).getVisibility());
        choose(basic, R.id.sp_poverty, 1);
        choose(basic, R.id.sp_labor_capacity, 1);
        choose(basic, R.id.sp_industry, 2);
        choose(basic, R.id.sp_job_area_type, 3);
        click(basic, R.id.tv_degree);
        pickInDialog("大学本科");
        click(basic, R.id.tv_training_1_time);
        // Wheel indexes count from 1950: 70 gives 2020, month index 4 is May and day index 19 is
        // the 20th.
        pickWheel(2020 - 1950, 4, 19);
        assertEquals("2020-05-20", text(basic.getWindow().getDecorView(), R.id.tv_training_1_time));
        click(basic, R.id.tv_province);
        // Only the third wheel gets an index here, 2, which the assertion shows as 官渡区 under 云南省
        // 昆明市.
        pickWheel(-1, -1, 2);
        View form = basic.getWindow().getDecorView();
        assertEquals("云南省 昆明市 官渡区", text(form, R.id.tv_province) + " " + text(form, R.id.tv_city) + " " + text(form, R.id.tv_county));
        // The count taken before submitting lets the test prove that exactly one record was added.
        int before = ApiStandIn.records().size();
        type(basic, R.id.et_phone, "12345");
        click(basic, R.id.btn_finish);
        // A five-digit phone number is refused with a toast, and the form stays open.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(basic, R.id.et_phone, "13912345678");
        click(basic, R.id.btn_finish);
        waitFor(basic::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> records = ApiStandIn.records();
        assertEquals(before + 1, records.size());
        JSONObject record = records.get(records.size() - 1);
        // The server stores the mobile of the session the token belongs to, so the record names
        // the manager.
        assertEquals(MANAGER, record.getString("account"));
        assertEquals("张三 1 07 " + NEW_ID + " 13912345678", record.getString("name") + " " + record.getString("sex") + " "
                + record.getString("nation") + " " + record.getString("identity_card") + " " + record.getString("phone"));
        // Spinner indexes become codes: job status 0 gives 1, labour capacity 1 gives 2, industry
        // 2 gives 3 and area type 3 gives 4, while poverty index 1 gives 1; 大学本科 gives degree 31.
        assertEquals("31 1 1 2 3 4", record.getString("degree") + " " + record.getString("is_poverty") + " " + record.getString("job_status")
                + " " + record.getString("labor_capacity") + " " + record.getString("industry") + " " + record.getString("job_area_type"));
        // The transfer area is sent as the ids 530000 530100 530111 for the three names shown.
        assertEquals("530000 530100 530111", record.getString("transfer_province") + " " + record.getString("transfer_city") + " " + record.getString("transfer_county"));
        assertEquals("2020-05-20", record.getString("train_1_time"));
        // village comes from the intent's village_id, since step 2 has no place pick of its own.
        assertEquals("530103011201", record.getString("village"));
    }

    @Test
    public void stepTwoRequiresTheFieldsOfTheChosenStatus() {
        MainActivity main = login(MANAGER);
        LabourBasicActivity basic = Robolectric.buildActivity(LabourBasicActivity.class, stepTwoIntent(main)).setup().get();
        type(basic, R.id.et_phone, "13912345678");
        click(basic, R.id.btn_finish);
        // With only the phone filled in, the required fields are incomplete.
        assertEquals("必要信息填写不完整,请继续填写", ShadowToast.getTextOfLatestToast());
        click(basic, R.id.tv_degree);
        pickInDialog("初中");
        choose(basic, R.id.sp_poverty, 0);
        choose(basic, R.id.sp_job_status, 1);
        // Resetting the toasts means the next assertion must see a new toast; without the reset,
        // the same text left by the first submit would pass on its own.
        ShadowToast.reset();
        click(basic, R.id.btn_finish);
        // Job status index 1 needs its own fields, employment will and intention, so the form is
        // still incomplete.
        assertEquals("必要信息填写不完整,请继续填写", ShadowToast.getTextOfLatestToast());
        choose(basic, R.id.sp_employment_will, 1);
        choose(basic, R.id.sp_employment_intentiion, 0);
        type(basic, R.id.et_household_name, "Li");
        click(basic, R.id.btn_finish);
        assertEquals("户主姓名格式不正确", ShadowToast.getTextOfLatestToast());
        // An empty household name passes, so the next toast can only come from the household
        // identity number.
        type(basic, R.id.et_household_name, "");
        type(basic, R.id.et_household_id_card, "123");
        click(basic, R.id.btn_finish);
        assertEquals("户主身份证格式不正确", ShadowToast.getTextOfLatestToast());
        // None of the refusals may close the form.
        assertFalse(basic.isFinishing());
    }

    @Test
    public void stepTwoBackReturnsToStepOneWithTheIdentity() {
        MainActivity main = login(MANAGER);
        LabourBasicActivity basic = Robolectric.buildActivity(LabourBasicActivity.class, stepTwoIntent(main)).setup().get();
        click(basic, R.id.btn_back);
        LabourOCRActivity ocr = next(basic, LabourOCRActivity.class);
        View form = ocr.getWindow().getDecorView();
        // Sex "1" shows as 男 and nation 07 as 彝族, so step 1 maps the codes back to names.
        assertEquals("张三 男 彝族 " + NEW_ID, text(form, R.id.labour_ocr_name) + " " + text(form, R.id.labour_ocr_sex) + " "
                + text(form, R.id.labour_ocr_nation) + " " + text(form, R.id.labour_ocr_id_card));
    }

    @Test
    public void editingARecordUpdatesIt() {
        MainActivity main = login(MANAGER);
        keepLocation(main);
        openMenu(main, 1);
        LabourResourceActivity register = next(main, LabourResourceActivity.class);
        ListView names = register.findViewById(R.id.listView);
        waitFor(() -> names.getAdapter() != null);
        // ListView creates its child views only on layout, so without this getChildAt(0) has no
        // row to return.
        layout(names);
        assertEquals("王丽", text(names.getChildAt(0), R.id.text2));
        // Clicking the name text, not the row itself, opens step 1 for that record.
        assertTrue(names.getChildAt(0).findViewById(R.id.text2).performClick());
        // Step 1 is not started at once on the click, so the test waits until a started intent is
        // waiting.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        LabourOCRActivity ocr = next(register, LabourOCRActivity.class);
        View form = ocr.getWindow().getDecorView();
        assertEquals("王丽 女 汉族 530103197102111011", text(form, R.id.labour_ocr_name) + " " + text(form, R.id.labour_ocr_sex) + " "
                + text(form, R.id.labour_ocr_nation) + " " + text(form, R.id.labour_ocr_id_card));
        // The place comes from the record, 中所村委会, not from keepLocation's 甸尾村委会.
        assertEquals("昆明市 盘龙区 滇源街道 中所村委会", text(form, R.id.labour_ocr_shi) + " " + text(form, R.id.labour_ocr_xian) + " "
                + text(form, R.id.labour_ocr_xiang) + " " + text(form, R.id.labour_ocr_cun));
        click(ocr, R.id.labour_ocr_next);
        LabourBasicActivity basic = next(ocr, LabourBasicActivity.class);
        form = basic.getWindow().getDecorView();
        assertEquals("13900000002 初中 否 尚未转移就业 技能劳动力", text(form, R.id.et_phone) + " " + text(form, R.id.tv_degree) + " "
                + text(form, R.id.sp_poverty) + " " + text(form, R.id.sp_job_status) + " " + text(form, R.id.sp_labor_capacity));
        // lv_others shows because the record's job status is not transferred.
        assertEquals(View.VISIBLE, basic.findViewById(R.id.lv_others).getVisibility());
        assertEquals("是 本地就业 是", text(form, R.id.sp_employment_will) + " " + text(form, R.id.sp_employment_intentiion) + " " + text(form, R.id.sp_need_help));
        int before = ApiStandIn.records().size();
        type(basic, R.id.et_phone, "13700000002");
        click(basic, R.id.btn_finish);
        waitFor(basic::isFinishing);
        // The count stays the same because the submission carries the record's puid, so the server
        // changes that record instead of adding one.
        assertEquals(before, ApiStandIn.records().size());
        // Index 1 is the record with puid 2 in the server's order.
        JSONObject record = ApiStandIn.records().get(1);
        // Only the phone was changed; village and employment_intension keep the values stored for
        // this record.
        assertEquals("2 13700000002 530103011202 2", record.getString("puid") + " " + record.getString("phone") + " "
                + record.getString("village") + " " + record.getString("employment_intension"));
        // the next registration shows the place whose ids it keeps
        form = start(LabourOCRActivity.class).getWindow().getDecorView();
        // The edited record's place has become the kept place, replacing what keepLocation wrote.
        assertEquals("滇源街道 中所村委会", text(form, R.id.labour_ocr_xiang) + " " + text(form, R.id.labour_ocr_cun));
        // a record whose job status was never recorded opens with both sections hidden
        Person unset = new Person();
        // A Person that has only an id carries no job status, so step 2 must hide both sections.
        unset.id = "2";
        basic = Robolectric.buildActivity(LabourBasicActivity.class, stepTwoIntent(main).putExtra("new_labour_person", unset)).setup().get();
        assertEquals(View.GONE, basic.findViewById(R.id.lv_ccst).getVisibility());
        assertEquals(View.GONE, basic.findViewById(R.id.lv_others).getVisibility());
    }
}
