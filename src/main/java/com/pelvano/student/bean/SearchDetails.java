package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A choice of the lesson filter screen: its id and label.
 */
public class SearchDetails implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
