package com.pelvano.library.model.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a recorded lesson's track file: type teacher/student (a message), coursewareAddress (image paths) or uploadpic (an uploaded picture).
 */
public class RecordItem implements Serializable {

    private String type;
    private String message;
    private List<String> coursewarePaths;
    private String uploadPicPath;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getCoursewarePaths() {
        return coursewarePaths;
    }

    public void setCoursewarePaths(List<String> coursewarePaths) {
        this.coursewarePaths = coursewarePaths;
    }

    public String getUploadPicPath() {
        return uploadPicPath;
    }

    public void setUploadPicPath(String uploadPicPath) {
        this.uploadPicPath = uploadPicPath;
    }
}
