/*
 * Serializable data holder for one contract order. It has lesson counts, remaining hours, subject
 * id and name, contract id, teacher name, an order price stored as a String, and a shared student
 * id.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * Because it implements Serializable, it can go into an Intent extra or a Bundle. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or removing
 * fields changes it.
 */
public class ContractOrderInfo implements Serializable
{
    /**
     * lessonCount and realLessonCount are two separate counts set on their own. Like the other
     * ints, they default to 0.
     */
    int        lessonCount;
    int        subjectFId;
    String     subjectName;
    int        remainHours;
    int        contractId;
    int        realLessonCount;
    String teacherName;
    /**
     * orderPrice is a String, so any arithmetic on it needs parsing by the caller.
     */
    String orderPrice;

    String shareStuId;

    public String getOrderPrice()
    {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice)
    {
        this.orderPrice = orderPrice;
    }

    public int getLessonCount()
    {
        return lessonCount;
    }

    public void setLessonCount(int lessonCount)
    {
        this.lessonCount = lessonCount;
    }

    public int getSubjectFId()
    {
        return subjectFId;
    }

    public void setSubjectFId(int subjectFId)
    {
        this.subjectFId = subjectFId;
    }

    public String getSubjectName()
    {
        return subjectName;
    }
    public void setSubjectName(String subjectName)
    {
        this.subjectName = subjectName;
    }

    public int getRemainHours()
    {
        return remainHours;
    }

    public void setRemainHours(int remainHours)
    {
        this.remainHours = remainHours;
    }

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public int getRealLessonCount()
    {
        return realLessonCount;
    }

    public void setRealLessonCount(int realLessonCount)
    {
        this.realLessonCount = realLessonCount;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getShareStuId() {
        return shareStuId;
    }

    public void setShareStuId(String shareStuId) {
        this.shareStuId = shareStuId;
    }
}
