/*
 * Holds one courseware document as a plain serializable bean: a name, an id and the list of its
 * page ids, each read and written through a matching getter and setter with no checks.
 */
package com.pelvano.student.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A courseware document and the ids of its pages.
 */
public class CoursewareList implements Serializable {
    private String docName;
    private String docId;
    /**
     * The setter stores the caller's list reference and the getter returns it, so edits to that
     * list show up here; it stays null until set.
     */
    private List<String> childDocId;

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public List<String> getChildDocId() {
        return childDocId;
    }

    public void setChildDocId(List<String> childDocId) {
        this.childDocId = childDocId;
    }
}
