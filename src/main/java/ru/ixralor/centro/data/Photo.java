/*
 * Serializable holder for a photo: its image paths in three sizes, the comment count, the owner
 * comment and the loaded comments.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo of a VK album in three sizes. Its caption, uploader, date and likes are kept as the
 * owner comment; the other comments are loaded later and stay null until then.
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String imagePathLow;
    private String imagePathMed;
    private String imagePathHigh;
    /**
     * Count reported for the photo as a whole and set on its own; it need not match the size of
     * comments, which may not be loaded yet.
     */
    private int commentsGlobalCount;
    /**
     * Null until setOwnerComment is called.
     */
    private Comment ownerComment;
    /**
     * The list is stored as given, so the caller's later changes to it show here too.
     */
    private ArrayList<Comment> comments;

    /**
     * A new photo has id 0, null paths and comments, and a count of 0.
     */
    public Photo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImagePathLow() {
        return imagePathLow;
    }

    public void setImagePathLow(String imagePathLow) {
        this.imagePathLow = imagePathLow;
    }

    public String getImagePathMed() {
        return imagePathMed;
    }

    public void setImagePathMed(String imagePathMed) {
        this.imagePathMed = imagePathMed;
    }

    public String getImagePathHigh() {
        return imagePathHigh;
    }

    public void setImagePathHigh(String imagePathHigh) {
        this.imagePathHigh = imagePathHigh;
    }

    public int getCommentsGlobalCount() {
        return commentsGlobalCount;
    }

    public void setCommentsGlobalCount(int commentsGlobalCount) {
        this.commentsGlobalCount = commentsGlobalCount;
    }

    public Comment getOwnerComment() {
        return ownerComment;
    }

    public void setOwnerComment(Comment ownerComment) {
        this.ownerComment = ownerComment;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
