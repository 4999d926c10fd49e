/*
 * OrmLite entity for a news item with its id, title, image URL, HTML text and page URL; it has the
 * same columns as Deal.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A news item with its picture, HTML text and web page.
 */
@DatabaseTable
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key taken as given, not generated; two items with the same id map to the same row.
     */
    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    /**
     * HTML text.
     */
    @DatabaseField(columnName = "description")
    private String description;

    /**
     * Web page address of the item, separate from the picture's imageUrl.
     */
    @DatabaseField(columnName = "url")
    private String url;

    /**
     * OrmLite builds rows through this no-argument constructor.
     */
    public News() {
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
