/*
 * News item with a numeric id, author, source, title, photo and content text.
 */
package com.evvalio.lvying.bean;

public class News {

    public int id;
    public String authorName;
    public String content;
    public String source;
    public String photo;
    public String title;
}
