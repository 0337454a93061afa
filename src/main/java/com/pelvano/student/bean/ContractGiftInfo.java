/*
 * Data holder for a contract gift and its delivery. It has a gift id and text, a numeric status
 * with a separate description, a memo, the recipient's name, phone and address split into
 * province, city, district and street, and a logistics company and tracking number.
 */
package com.pelvano.student.bean;

public class ContractGiftInfo
{
    String giftId;
    String giftInfo;
    /**
     * giftStatus and giftStatusDesc are set separately, so nothing keeps the number and the text
     * in agreement.
     */
    int giftStatus;
    String giftStatusDesc;
    /**
     * The recipient address is stored as separate parts (province, city, district, address) with
     * no combined form. A caller that needs a full address must join them.
     */
    String rcvCity;
    String rcvAddress;
    String rcvTel;
    /**
     * The logistics number and company are plain Strings that stay null until set.
     */
    String logisticsNo;
    String logisticsCo;
    String rcvDistrict;
    String rcvName;
    String rcvProvince;
    String giftMemo;

    public String getGiftMemo() {
        return giftMemo;
    }

    public void setGiftMemo(String giftMemo) {
        this.giftMemo = giftMemo;
    }

    public String getGiftStatusDesc() {
        return giftStatusDesc;
    }

    public void setGiftStatusDesc(String giftStatusDesc) {
        this.giftStatusDesc = giftStatusDesc;
    }

    public String getRcvCity() {
        return rcvCity;
    }

    public void setRcvCity(String rcvCity) {
        this.rcvCity = rcvCity;
    }

    public String getRcvAddress() {
        return rcvAddress;
    }

    public void setRcvAddress(String rcvAddress) {
        this.rcvAddress = rcvAddress;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public void setLogisticsNo(String logisticsNo) {
        this.logisticsNo = logisticsNo;
    }

    public String getLogisticsCo() {
        return logisticsCo;
    }

    public void setLogisticsCo(String logisticsCo) {
        this.logisticsCo = logisticsCo;
    }

    public String getRcvTel() {
        return rcvTel;
    }

    public void setRcvTel(String rcvTel) {
        this.rcvTel = rcvTel;
    }

    public String getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(String giftInfo) {
        this.giftInfo = giftInfo;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getRcvDistrict() {
        return rcvDistrict;
    }

    public void setRcvDistrict(String rcvDistrict) {
        this.rcvDistrict = rcvDistrict;
    }

    public String getRcvName() {
        return rcvName;
    }

    public void setRcvName(String rcvName) {
        this.rcvName = rcvName;
    }

    public String getRcvProvince() {
        return rcvProvince;
    }

    public void setRcvProvince(String rcvProvince) {
        this.rcvProvince = rcvProvince;
    }
}
