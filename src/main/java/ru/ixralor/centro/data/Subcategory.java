/*
 * Maps one subcategory row for OrmLite. The catalog field is a foreign reference, so only the
 * parent's id is written to catalog_id. When a row is loaded, the Catalog object carries that id
 * with its other fields left empty until refreshed.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A subcategory of a catalog. Its catalog column (catalog_id) links it to the parent row.
 */
@DatabaseTable
public class Subcategory implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "icon")
    private String icon;

    @DatabaseField(foreign = true, columnName = "catalog_id")
    private Catalog catalog;

    /**
     * OrmLite needs the no-argument constructor to build the rows it reads.
     */
    public Subcategory() {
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

    public void setImage(String image) {
        this.image = image;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }
}
