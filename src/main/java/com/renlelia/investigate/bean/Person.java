/*
 * Holds one labour registration record as flat String fields, filled by fastjson from a reply
 * object and passed between screens as a Serializable Intent extra. Each field's @JSONField name
 * is the JSON key it is read from, so a Java field name can differ from its key, as idCard does
 * from identity_card. Every value, codes and counts included, stays a String, so code fields such
 * as jobStatus are compared as text, for example "1".equals(jobStatus). A key missing from the
 * reply leaves its field null. The getters return the fields unchanged and add no conversion.
 */
package com.renlelia.investigate.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 劳动力登记记录，由 labor/index/get_labor_info 的返回数据经 fastjson 填充，并通过 Intent 传递。
 */
public class Person implements Serializable {
    /**
     * Fixed at 1 so a Person put into an Intent extra reads back with the same class; every field
     * must stay Serializable, which String is, for putExtra to accept the object.
     */
    private static final long serialVersionUID = 1L;

    // 记录编号
    @JSONField(name = "puid")
    public String puid;
    @JSONField(name = "id")
    public String id;
    // 姓名
    @JSONField(name = "name")
    public String name;
    // 性别，显示文字
    @JSONField(name = "sex")
    public String sex;
    // 民族，显示文字
    @JSONField(name = "nation")
    public String nation;
    // 身份证号
    @JSONField(name = "identity_card")
    public String idCard;
    // 户籍地址
    @JSONField(name = "household_address")
    public String address;
    @JSONField(name = "phone")
    public String phone;
    // 是 / 否
    @JSONField(name = "is_poverty")
    public String poverty;
    // 文化程度代码
    @JSONField(name = "degree")
    public String degree;
    // 1 已转移，2 尚未转移
    @JSONField(name = "job_status")
    public String jobStatus;
    @JSONField(name = "industry")
    public String industry;
    /**
     * The region names under province_name and the codes under transfer_* are separate keys, so
     * setting one leaves the other as it was; nothing here checks that they agree.
     */
    @JSONField(name = "job_area_type")
    public String jobAreaType;
    // 转移就业地区名称
    @JSONField(name = "province_name")
    public String provinceName;
    @JSONField(name = "city_name")
    public String cityName;
    @JSONField(name = "county_name")
    public String countyName;
    // 转移就业地区代码
    @JSONField(name = "transfer_province")
    public String transferProvince;
    @JSONField(name = "transfer_city")
    public String transferCity;
    @JSONField(name = "transfer_county")
    public String transferCounty;
    @JSONField(name = "transfer_type")
    public String transferType;
    @JSONField(name = "org_transfer")
    public String orgTransfer;
    @JSONField(name = "annual_income")
    public String annualIncome;
    /**
     * Four separate transfer count slots, read from transfer_1_times to transfer_4_times; each is
     * kept on its own and none is summed or parsed here.
     */
    @JSONField(name = "transfer_1_times")
    public String transfer1Times;
    @JSONField(name = "transfer_2_times")
    public String transfer2Times;
    @JSONField(name = "transfer_3_times")
    public String transfer3Times;
    @JSONField(name = "transfer_4_times")
    public String transfer4Times;
    @JSONField(name = "employment_will")
    public String employmentWill;
    @JSONField(name = "employment_intension")
    public String employmentIntention;
    @JSONField(name = "need_help")
    public String needHelp;
    @JSONField(name = "train_will")
    public String trainWill;
    /**
     * train_job_1 and train_job_time_1 form one pair; the time field drops the 1 from its Java
     * name, so match the two by JSON key.
     */
    @JSONField(name = "train_job_1")
    public String trainJob1;
    @JSONField(name = "train_job_time_1")
    public String trainJobTime;
    /**
     * Head of household fields, read from the household_* keys and kept apart from the person's
     * own name and idCard.
     */
    @JSONField(name = "household_name")
    public String householdName;
    @JSONField(name = "household_identity_card")
    public String householdIdCard;
    @JSONField(name = "household_relationship")
    public String householdRelation;
    @JSONField(name = "labor_capacity")
    public String laborCapacity;
    /**
     * Three speciality slots, each from its numbered key; a slot whose key is absent stays null.
     */
    @JSONField(name = "speciality1")
    public String speciality1;
    @JSONField(name = "speciality2")
    public String speciality2;
    @JSONField(name = "speciality3")
    public String speciality3;
    /**
     * Two training entries, each a name and time pair read from train_1_* and train_2_*.
     */
    @JSONField(name = "train_1_name")
    public String train1Name;
    @JSONField(name = "train_1_time")
    public String train1Time;
    @JSONField(name = "train_2_name")
    public String train2Name;
    @JSONField(name = "train_2_time")
    public String train2Time;
    // 所在地区：市、县、乡、村
    @JSONField(name = "shi_id")
    public String shiId;
    /**
     * Each area level arrives as an id and name pair under its own keys.
     */
    @JSONField(name = "shi_name")
    public String shiName;
    @JSONField(name = "xian_id")
    public String xianId;
    @JSONField(name = "xian_name")
    public String xianName;
    @JSONField(name = "xiang_id")
    public String xiangId;
    @JSONField(name = "xiang_name")
    public String xiangName;
    @JSONField(name = "cun_id")
    public String cunId;
    @JSONField(name = "cun_name")
    public String cunName;

    /**
     * A null from any getter means fastjson set no value for that key; callers must handle it
     * before comparing or displaying.
     */
    public String getPuid() {
        return puid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoverty() {
        return poverty;
    }

    public String getDegree() {
        return degree;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String getIndustry() {
        return industry;
    }

    public String getJobAreaType() {
        return jobAreaType;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getTransferProvince() {
        return transferProvince;
    }

    public String getTransferCity() {
        return transferCity;
    }

    public String getTransferCounty() {
        return transferCounty;
    }

    public String getTransferType() {
        return transferType;
    }

    public String getOrgTransfer() {
        return orgTransfer;
    }

    public String getAnnualIncome() {
        return annualIncome;
    }

    public String getTransfer1Times() {
        return transfer1Times;
    }

    public String getTransfer2Times() {
        return transfer2Times;
    }

    public String getTransfer3Times() {
        return transfer3Times;
    }

    public String getTransfer4Times() {
        return transfer4Times;
    }

    public String getEmploymentWill() {
        return employmentWill;
    }

    public String getEmploymentIntention() {
        return employmentIntention;
    }

    public String getNeedHelp() {
        return needHelp;
    }

    public String getTrainWill() {
        return trainWill;
    }

    public String getTrainJob1() {
        return trainJob1;
    }

    public String getTrainJobTime() {
        return trainJobTime;
    }

    public String getHouseholdName() {
        return householdName;
    }

    public String getHouseholdIdCard() {
        return householdIdCard;
    }

    public String getHouseholdRelation() {
        return householdRelation;
    }

    public String getLaborCapacity() {
        return laborCapacity;
    }

    public String getSpeciality1() {
        return speciality1;
    }

    public String getSpeciality2() {
        return speciality2;
    }

    public String getSpeciality3() {
        return speciality3;
    }

    public String getTrain1Name() {
        return train1Name;
    }

    public String getTrain1Time() {
        return train1Time;
    }

    public String getTrain2Name() {
        return train2Name;
    }

    public String getTrain2Time() {
        return train2Time;
    }

    public String getShiId() {
        return shiId;
    }

    public String getShiName() {
        return shiName;
    }

    public String getXianId() {
        return xianId;
    }

    public String getXianName() {
        return xianName;
    }

    public String getXiangId() {
        return xiangId;
    }

    public String getXiangName() {
        return xiangName;
    }

    public String getCunId() {
        return cunId;
    }

    public String getCunName() {
        return cunName;
    }
}
