/*
 * Holds the student's profile as seventeen string fields with plain getters and setters, for the
 * screens that show and edit it. Nothing is parsed or checked here, so every value reads back
 * exactly as set, or as null before it is set.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * The student's profile as the personal screens show and edit it.
 */
public class PersonInfo implements Serializable {
    /**
     * The avatar is held only as a string reference, and no image is loaded or cached by this
     * bean.
     */
    private String headPic;
    private String name;
    private String nickName;
    private String sex;
    /**
     * The grade comes as a display name plus a separate id, and the two setters are independent,
     * so updating one leaves the other as it was.
     */
    private String grade;
    private String gradeId;
    /**
     * The wished-for curriculum is a single string, and this class does not split it into several
     * subjects.
     */
    private String hopeCurriculum;
    /**
     * The free-text address is separate from the province, city and district fields below, and
     * setting one never fills in the others.
     */
    private String address;
    /**
     * Each region level is stored as a name and an id side by side; an edit has to set both, since
     * neither setter derives the other.
     */
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String district;
    private String districtId;
    /**
     * The two binding flags are strings rather than booleans, so a check compares their text with
     * equals.
     */
    private String isQQBind;
    private String isWXBind;
    /**
     * The invite code is stored as given, with no trimming or case change.
     */
    private String inviteCode;

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getHopeCurriculum() {
        return hopeCurriculum;
    }

    public void setHopeCurriculum(String hopeCurriculum) {
        this.hopeCurriculum = hopeCurriculum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getIsQQBind() {
        return isQQBind;
    }

    public void setIsQQBind(String isQQBind) {
        this.isQQBind = isQQBind;
    }

    public String getIsWXBind() {
        return isWXBind;
    }

    public void setIsWXBind(String isWXBind) {
        this.isWXBind = isWXBind;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
