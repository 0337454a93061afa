/*
 * Describes one recommended item for display: an image address, a title, a target link, a link
 * type string and a numeric id, all read and written through plain accessors.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A recommended activity: image, link, link type and article id.
 */
public class Recommend implements Serializable {
    private String imageUrl;
    private String title;
    private String webUrl;
    private String urlType;
    /**
     * Unlike the string fields, which start as null, tid is a primitive int, so a Recommend whose
     * id was never set reports 0.
     */
    private int tid;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }
}
