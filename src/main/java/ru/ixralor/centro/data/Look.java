/*
 * OrmLite entity for a look: id, title and image URL, with toString giving the URL.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A look from the collections (lookbook): a titled picture.
 */
@DatabaseTable
public class Look implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is the primary key, taken as given rather than generated.
     */
    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * The same URL is what LooksAdapter loads into the grid cell and what toString returns.
     */
    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    /**
     * OrmLite needs this no-argument constructor for rows read from the table.
     */
    public Look() {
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

    /**
     * The image URL: LookListFragment collects the looks' strings as the URLs to open.
     */
    @Override
    public String toString() {
        return imageUrl;
    }
}
