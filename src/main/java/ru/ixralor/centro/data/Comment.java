/*
 * Serializable data holder for a photo comment: id, date, text, likes count, author and the photo
 * it belongs to.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;

/**
 * A VK comment on a photo. The date is in Unix seconds.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long date;
    private String content;
    private int likesCount;
    /**
     * Null unless setAuthor is called; getAuthor returns it as set.
     */
    private User author;
    /**
     * Link back to the commented photo, set only through setPhoto.
     */
    private Photo photo;

    /**
     * Fields start at their defaults: 0 for the id, date and likes, null for the text, author and
     * photo.
     */
    public Comment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }
}
