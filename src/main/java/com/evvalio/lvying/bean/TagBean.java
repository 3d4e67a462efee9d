/*
 * Tag with a long id and a display name, both public and mutable.
 */
package com.evvalio.lvying.bean;

/**
 * 作品标签
 */
public class TagBean {
    public long id;
    public String name;
}
