package com.velrevex.iexuetang.xxmskt.bean;

import com.velrevex.iexuetang.xxmskt.base.bean.BaseDataBean;

/**
 * Reply of get_course_list: {code, msg, data: {list: [...]}}.
 */
public class ResultLessonBean {

    private BaseDataBean<LessonBean> data;

    public BaseDataBean<LessonBean> getData() {
        return data;
    }
}
