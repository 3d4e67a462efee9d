/*
 * Plain id-and-name pair with getters and setters. The id is an int, so values above
 * Integer.MAX_VALUE cannot be held.
 */
package com.evvalio.lvying.bean;

/**
 * 我的模板（景区统计选择模板用）
 */
public class ScenicModelBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
