/*
 * Holds one entry of a teacher's list of today's lessons: ids, grade and subject names, type and
 * status codes, start and end time strings, second counters, student appraisal text and a
 * display-only isUnfold flag. Every field is public and also has a get/set pair. Each setter is
 * named "set" plus the capitalized field name, so BaseModel.setAttrributeValue can fill it by
 * name.
 */
package com.pelvano.libs.business.models.teacherModel;

import java.io.Serializable;

/**
 * Serializable, so a whole entry can be passed as a serialized value.
 */
public class TodayLessonInfo  implements Serializable{
    //课堂id
    public int lessonId;
    //年纪名称
    public String gradeName;
    //课程内容
    public String title;
    //课堂类型
    public int lessonType;
    //科目名称
    public String subjectName;
    //课程状态
    public int lessonStatus;
    //是否有课件
    public int hasDoc;
    //剩余课时
    public int remaining;
    //课程关键字
    public String keywords;
    //开始时间
    public String startTime;
    //结束时间
    public String endTime;
    //距离课程结束状态变化的秒数
    public int afterSecond;
    //距离时段变化时间
    public int beforeSecond;
    //时段总时间
    public int lessonSecondCount;
    //学生是否上传评价
    public String studentAppraiseType ;
    //学生评价内容
    public String studentAppraises;
    //是否有回放视频;0:没有,1:有 ,
    public int hasRecord;
    //学生名称
    public String studentName;

    //是否展开
    public boolean isUnfold;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getLessonStatus() {
        return lessonStatus;
    }

    public void setLessonStatus(int lessonStatus) {
        this.lessonStatus = lessonStatus;
    }

    public String getStudentAppraiseType() {
        return studentAppraiseType;
    }

    public void setStudentAppraiseType(String studentAppraiseType) {
        this.studentAppraiseType = studentAppraiseType;
    }

    public String getStudentAppraises() {
        return studentAppraises;
    }

    public void setStudentAppraises(String studentAppraises) {
        this.studentAppraises = studentAppraises;
    }

    public int getHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(int hasRecord) {
        this.hasRecord = hasRecord;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getLessonId() {
        return lessonId;
    }

    /**
     * setAttrributeValue(info, "lessonId", 12) reaches this setter and needs an Integer value,
     * since the parameter is int.
     */
    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public int getHasDoc() {
        return hasDoc;
    }

    public void setHasDoc(int hasDoc) {
        this.hasDoc = hasDoc;
    }

    public int getLessonType() {
        return lessonType;
    }

    public void setLessonType(int lessonType) {
        this.lessonType = lessonType;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Named getIsUnfold, not isUnfold, so the getter and setter share the "IsUnfold" stem.
     */
    public boolean getIsUnfold() {
        return isUnfold;
    }

    /**
     * Through setAttrributeValue, the attribute name "isUnfold" maps here and the value must be a
     * Boolean.
     */
    public void setIsUnfold(boolean isUnfold) {
        this.isUnfold = isUnfold;
    }

    public int getBeforeSecond() {
        return beforeSecond;
    }

    /**
     * Like afterSecond and lessonSecondCount, this is a plain int with no range check, so negative
     * or zero values are stored as given.
     */
    public void setBeforeSecond(int beforeSecond) {
        this.beforeSecond = beforeSecond;
    }


    public int getLessonSecondCount() {
        return lessonSecondCount;
    }

    public void setLessonSecondCount(int lessonSecondCount) {
        this.lessonSecondCount = lessonSecondCount;
    }

    public int getAfterSecond() {
        return afterSecond;
    }

    /**
     * Kept next to beforeSecond and lessonSecondCount; the class does no arithmetic between them
     * and leaves it to callers.
     */
    public void setAfterSecond(int afterSecond) {
        this.afterSecond = afterSecond;
    }
}
