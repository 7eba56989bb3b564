package com.velrevex.iexuetang.xxmskt.pojo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One entry of a class list, with the arguments that open it; travels in EXTRA_DATA_LIST.
 */
public class ClassDataItem implements Serializable {

    private final String name;
    private final HashMap<String, String> args = new HashMap<>();

    public ClassDataItem(String name) {
        this.name = name;
    }

    public void putArg(String key, String value) {
        args.put(key, value);
    }

    public String getName() {
        return name;
    }
}
