package com.velrevex.iexuetang.xxmskt.pojo;

public final class Enums {

    /**
     * 广告类型: 课程 course, 视频 video, 网页 web page, 默认 anything else.
     */
    public enum AdType { 课程, 视频, 网页, 默认 }
}
