/*
 * Data holder for one coupon: its amount, minimum spend, two condition texts, group id and name,
 * grade name, expiry, coupon id, user id and a status.
 */
package com.pelvano.student.bean;

public class RedPacketInfo
{
    String      gradeName;
    /**
     * amount and minMoney are ints, unlike the String prices in the contract classes. They default
     * to 0 until set.
     */
    int         amount;
    /**
     * condition1 and condition2 are separate Strings that this class never combines or checks.
     */
    String      condition1;
    int         couponGroup;
    String      condition2;
    String      couponGroupName;
    int         minMoney;
    String      validEnd;
    int         couponId;
    int         userId;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    /**
     * status is declared among the accessors. It is a plain int with no meaning given here, and it
     * defaults to 0.
     */
    int status;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCondition1() {
        return condition1;
    }

    public void setCondition1(String condition1) {
        this.condition1 = condition1;
    }

    public int getCouponGroup() {
        return couponGroup;
    }

    public void setCouponGroup(int couponGroup) {
        this.couponGroup = couponGroup;
    }

    public String getCondition2() {
        return condition2;
    }

    public void setCondition2(String condition2) {
        this.condition2 = condition2;
    }

    public String getCouponGroupName() {
        return couponGroupName;
    }

    public void setCouponGroupName(String couponGroupName) {
        this.couponGroupName = couponGroupName;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
