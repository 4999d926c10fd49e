/*
 * Catalog entity stored by OrmLite. Its subcategories are kept both as an OrmLite foreign
 * collection and as a plain list, which getSubcategories builds from that collection when only the
 * collection was filled.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A top-level catalog with its subcategories. The subcategories live in their own table and come
 * back with the catalog when it is read from the database.
 */
@DatabaseTable
public class Catalog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id = true makes the server's id the primary key; OrmLite does not generate it.
     */
    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "image")
    private String image;

    /**
     * Position in the server's list; "order" itself is an SQL keyword.
     */
    @DatabaseField(columnName = "sort_order")
    private int order;

    /**
     * Filled by OrmLite with the Subcategory rows whose catalog_id is this id.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Subcategory> subcategoriesCollection;

    /**
     * Not a database field, so only the collection is read back from the table. A catalog filled
     * through setSubcategories uses this list and never touches the collection.
     */
    private ArrayList<Subcategory> subcategories;

    public Catalog() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * A catalog read from the database has only the collection, so the list is built from it on
     * first use.
     */
    public List<Subcategory> getSubcategories() {
        // The list is built once and then cached: later changes to the collection are not seen,
        // and the same list instance is returned each time.
        if (subcategories == null) {
            subcategories = new ArrayList<Subcategory>(subcategoriesCollection);
        }
        return subcategories;
    }

    public void setSubcategories(ArrayList<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }
}
