package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A homework attachment: file name, type suffix and the URL to show or download it.
 */
public class FileInfo implements Serializable {
    private String fileName;
    private String suffix;
    private String showImageUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getShowImageUrl() {
        return showImageUrl;
    }

    public void setShowImageUrl(String showImageUrl) {
        this.showImageUrl = showImageUrl;
    }
}
