/*
 * Category of templates with a name, description text, picture path and sort order in seq.
 */
package com.evvalio.lvying.bean;

public class TemplateCategory {

    public long id;
    public String name;
    public String detailed;
    public String picPath;
    public String createTime;
    public String updateTime;
    public int seq;
}
