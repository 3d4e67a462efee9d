/*
 * Event object posted on the bus, told apart only by its integer id.
 */
package com.evvalio.lvying.bean;

/**
 * 带整型 id 的通用事件（2：关闭主页面，3：已认证）
 */
public class BaseBus {
    private int id;

    public BaseBus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
