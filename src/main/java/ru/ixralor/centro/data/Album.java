/*
 * Serializable data holder for a photo album's id, title, description, size and cover image path.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;

/**
 * A VK photo album with its cover image.
 */
public class Album implements Serializable {

    /**
     * Fixed so that serialized albums stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String description;
    private int size;
    private String imagePath;

    /**
     * The no-argument constructor leaves every field at its default: 0 for the id and size, null
     * for the strings.
     */
    public Album() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
