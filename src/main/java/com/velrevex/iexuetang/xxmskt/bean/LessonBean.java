/*
 * Lesson id and name; with no setters, a JSON parser fills these fields.
 */
package com.velrevex.iexuetang.xxmskt.bean;

public class LessonBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
