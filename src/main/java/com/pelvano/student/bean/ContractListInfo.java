/*
 * Holds one contract of a list, with a getter and a setter for each of its nine fields. Being
 * Serializable, it can be carried in Intent extras.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A contract of the contract lists, filled by Gson from the server's items.
 */
public class ContractListInfo implements Serializable {
    /**
     * contractId and isTry have the same types that ContractDetailActivity reads from its
     * contractId and isTry extras, so they can be passed to it as they are.
     */
    private int contractId;
    private String isTry;
    private String contractNo;
    private String subjectName;
    private String gradeName;
    /**
     * As a primitive int, this count reads 0 when unset, as does contractStatus.
     */
    private int lessonCount;
    /**
     * The price is kept as a String; ContractDetailActivity parses its own price strings with
     * Double.parseDouble, which throws on text that is not a number.
     */
    private String totalPrice;
    private int contractStatus;
    private String createdOn;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getIsTry() {
        return isTry;
    }

    public void setIsTry(String isTry) {
        this.isTry = isTry;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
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
}
