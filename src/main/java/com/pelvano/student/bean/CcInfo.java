/*
 * Data holder with no logic. It has two name/mobile pairs (cr and cc), a tel, a newHotId and a
 * reservationUrl, all Strings.
 */
package com.pelvano.student.bean;

public class CcInfo
{
    /**
     * The fields are package-private, so code in this package can read and write them without the
     * accessors. Each one stays null until it is set.
     */
    String crName;
    String crMobile;
    String ccName;
    String ccMobile;
    String tel;

    public String getNewHotId() {
        return newHotId;
    }

    public void setNewHotId(String newHotId) {
        this.newHotId = newHotId;
    }

    public String getReservationUrl() {
        return reservationUrl;
    }

    public void setReservationUrl(String reservationUrl) {
        this.reservationUrl = reservationUrl;
    }

    /**
     * These two fields are declared after their accessors, which makes no difference at runtime;
     * they are also null until set.
     */
    String newHotId;
    String reservationUrl;

    public String getCrName() {
        return crName;
    }

    public void setCrName(String crName) {
        this.crName = crName;
    }

    public String getCrMobile() {
        return crMobile;
    }

    public void setCrMobile(String crMobile) {
        this.crMobile = crMobile;
    }

    public String getCcName() {
        return ccName;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public String getCcMobile() {
        return ccMobile;
    }

    public void setCcMobile(String ccMobile) {
        this.ccMobile = ccMobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
