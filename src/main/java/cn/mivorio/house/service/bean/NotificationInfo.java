package cn.mivorio.house.service.bean;

import java.io.Serializable;

/**
 * One system message: its text, or a page to show.
 */
public class NotificationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String url;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
