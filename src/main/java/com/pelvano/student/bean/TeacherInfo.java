/*
 * Data holder for a teacher's profile: id, nickname, grade and subject ids and names, teaching
 * experience, personal tags and a head picture. It also has a toString for debugging.
 */
package com.pelvano.student.bean;

import java.util.List;

public class TeacherInfo {

    private int id;
    /**
     * The ids are kept as Strings next to their display names, and nothing here keeps the two in
     * agreement.
     */
    private String gradeIds;
    private String nickName;
    private String gradeName;
    private String subjectIds;
    private String subjectName;
    private String teachExperience;
    /**
     * The tag list is stored and returned by reference, so changes made by a caller show up here.
     */
    private List<String> personalTag;
    private String headPicture;

    public List<String> getPersonalTag() {
        return personalTag;
    }

    public void setPersonalTag(List<String> personalTag) {
        this.personalTag = personalTag;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeIds() {
        return gradeIds;
    }

    public void setGradeIds(String gradeIds) {
        this.gradeIds = gradeIds;
    }


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSubjectIds() {
        return subjectIds;
    }

    public void setSubjectIds(String subjectIds) {
        this.subjectIds = subjectIds;
    }


    public String getTeachExperience() {
        return teachExperience;
    }

    public void setTeachExperience(String teachExperience) {
        this.teachExperience = teachExperience;
    }


    @Override
    public String toString() {
        // toString joins four fields into one line. For example, nickName "A", id 7, gradeName
        // "G3" and subjectName "Math" give "A ; 7 G3 ; Math". Any unset String shows as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(nickName + " ; " + id + " " + gradeName + " ; " + subjectName);
        return sb.toString();
    }
}
