/*
 * Holds one message-centre entry as eight string fields with plain getters and setters: id, title,
 * text, link, creation time, read flag, notice type and an unread count.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A message of the message centre: title, text, link and read state.
 */
public class MessageDetails implements Serializable {
    private String messageId;
    private String title;
    private String message;
    private String url;
    private String createTime;
    /**
     * The read flag is a string, not a boolean, so callers compare its text with equals.
     */
    private String isRead;
    private String noticeType;
    /**
     * The unread count is kept as text; turning it into a number with Integer.parseInt throws
     * NumberFormatException when the value is null or not all digits.
     */
    private String unReadNum;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }
}
