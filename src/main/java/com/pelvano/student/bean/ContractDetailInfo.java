/*
 * Data holder for one contract's details: subject and grade names, lesson counts, status and type
 * codes, payment and gift flags, agreement data and a set of prices. It has only getters and
 * setters, with no validation and nothing linking one field to another.
 */
package com.pelvano.student.bean;

public class ContractDetailInfo
{

    /**
     * The class does not keep totalLessonCount, freeLessonCount, lessonCount and remainHours
     * consistent with each other. Each is set on its own and defaults to 0.
     */
    int totalLessonCount;
    String subjectName;
    String gradeName;
    String createdOn;
    /**
     * The status, paid, type and gift values are plain ints that default to 0 when not set. No
     * code here gives them meaning, so callers must interpret them.
     */
    int contractStatus;
    int isPaid;
    String applicationId;
    String agreeTime;
    /**
     * agreement and agreementUrl are separate Strings, and setting one does not change the other.
     */
    String agreement;
    String contractNo;
    int contractType;
    String validDate;
    int freeLessonCount;
    int hasGift;
    int lessonCount;

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    /**
     * This field is declared among the accessors but behaves like the other package-private
     * fields.
     */
    String agreementUrl;

    //合同总价
    String totalPrice;
    //单价
    String unitPrice;
    //优惠券价格
    String couponPrice;
    //实际支付总价
    String paidPrice;
    //优惠总计
    String discountPrice;
    //订单实际金额
    String actualPrice;
    //合同id
    int contractId;

    int remainHours;

    public int getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAgreeTime() {
        return agreeTime;
    }

    public void setAgreeTime(String agreeTime) {
        this.agreeTime = agreeTime;
    }

    public int getHasGift() {
        return hasGift;
    }

    public void setHasGift(int hasGift) {
        this.hasGift = hasGift;
    }

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getTotalLessonCount() {
        return totalLessonCount;
    }

    public void setTotalLessonCount(int totalLessonCount) {
        this.totalLessonCount = totalLessonCount;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public int getContractStatus() {
        return contractStatus;
    }

    public void setContractStatus(int contractStatus) {
        this.contractStatus = contractStatus;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getFreeLessonCount() {
        return freeLessonCount;
    }

    public void setFreeLessonCount(int freeLessonCount) {
        this.freeLessonCount = freeLessonCount;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public int getContractType() {
        return contractType;
    }

    public void setContractType(int contractType) {
        this.contractType = contractType;
    }

    public int getRemainHours() {
        return remainHours;
    }

    public void setRemainHours(int remainHours) {
        this.remainHours = remainHours;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getPaidPrice() {
        return paidPrice;
    }

    public void setPaidPrice(String paidPrice) {
        this.paidPrice = paidPrice;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

}
