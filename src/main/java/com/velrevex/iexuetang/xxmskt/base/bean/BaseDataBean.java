/*
 * Holds a typed list filled from a JSON field named list; getList returns null when that field was
 * absent.
 */
package com.velrevex.iexuetang.xxmskt.base.bean;

import java.util.List;

public class BaseDataBean<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
