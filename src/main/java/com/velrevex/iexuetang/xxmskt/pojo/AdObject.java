/*
 * Ad record whose id, name and type are fixed at construction; the course, video, web and image
 * fields and the enabled flag are set afterwards. It has no getters, and SPHelper turns it into
 * JSON through Gson, which reads the fields directly.
 */
package com.velrevex.iexuetang.xxmskt.pojo;

/**
 * The stored ad, kept by SPHelper.saveAD.
 */
public class AdObject {

    private final String id;
    private final String name;
    private final Enums.AdType type;
    private String courseID;
    private String videoUrl;
    private String webUrl;
    private String imageURL;
    /**
     * false until setEnable is called.
     */
    private boolean enable;

    public AdObject(String id, String name, Enums.AdType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
