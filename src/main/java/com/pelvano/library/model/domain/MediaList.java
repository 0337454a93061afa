/*
 * Serializable bean for one media file of a lesson document page, identified by lesson, document
 * and page ids, with file URL, media and file types, and a selection mark. getListFromId narrows a
 * full list to one page's entries by matching all three ids.
 */
package com.pelvano.library.model.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A media file (audio/video) attached to a page of a lesson document.
 */
public class MediaList implements Serializable {

    private String docName;
    private String lessonId;
    private String docId;
    private String pageId;
    private String fileUrl;
    private String mediaType;
    private String fileType;
    /**
     * Selection mark; false on a new instance until setSelect changes it.
     */
    private boolean select;

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /** The media of one page: those of the lesson, document and page number given. */
    public static List<MediaList> getListFromId(List<MediaList> all, String lessonId, String docId, String pageId) {
        // Always a new list, never null: it is empty when nothing matches, and the matches keep
        // their order from all.
        List<MediaList> list = new ArrayList<MediaList>();
        for (MediaList media : all) {
            // The arguments are the receivers of equals, so a null lessonId, docId or pageId
            // argument throws NullPointerException, while a null id on an entry only fails to
            // match. all itself must not be null.
            if (lessonId.equals(media.getLessonId()) && docId.equals(media.getDocId())
                    && pageId.equals(media.getPageId())) {
                list.add(media);
            }
        }
        return list;
    }
}
