/*
 * Plain holder for one shelf book, with getters and setters only; path, now and ready match
 * columns of the shelf table, while name and title are display text.
 */
package com.calronix.vo;

/**
 * 书架上的一本书
 */
public class BookVo {
    private String path;
    // the name as the shelf cover shows it, wrapped and cut
    private String name;
    // the whole title
    private String title;
    /**
     * Same text as the shelf table's now column.
     */
    private String now;
    /**
     * Same meaning as the shelf table's ready column: 1 read, 0 unread.
     */
    private int ready;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public int getReady() {
        return ready;
    }

    public void setReady(int ready) {
        this.ready = ready;
    }
}
