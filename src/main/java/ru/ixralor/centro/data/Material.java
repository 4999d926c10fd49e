/*
 * Serializable holder for a material: id, title, image URL and care description, filled through
 * setters.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;

/**
 * A material with its care description.
 */
public class Material implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String imageUrl;
    private String careDescription;

    /**
     * All fields stay at their defaults until set: 0 for the id, null for the strings.
     */
    public Material() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCareDescription(String careDescription) {
        this.careDescription = careDescription;
    }
}
