/*
 * Holds one article's id, title and content as a plain value object, filled by the constructors
 * or, through the empty constructor, by snapshot mapping.
 */
package com.selratix.textie.utils.item;

/**
 * One article: its database id, title and markdown content.
 */
public class ArticleItem {

    private int id;
    private String title;
    private String content;

    /**
     * Used by DataSnapshot.getValue(ArticleItem.class).
     */
    public ArticleItem() {
    }

    public ArticleItem(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    /**
     * Leaves id at 0 until setId or a stored copy supplies one.
     */
    public ArticleItem(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
