/*
 * Holds a banner's image address, title, web link, link type and tid, with a getter and a setter
 * for each of these five fields. Being Serializable, it can be put into an Intent extra or a
 * Bundle as it is.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A home banner or ad slot: image, link, link type and article id.
 */
public class BannerInfo implements Serializable {
    private String imageAddress;
    private String title;
    private String webUrl;
    private String urlType;
    /**
     * A primitive int, so it reads 0 whenever it has not been set.
     */
    private int tid;

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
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
