/*
 * Holds a VK account or community. It has no OrmLite annotations, so it is not stored in a table,
 * but it is Serializable. The prefix set through setPrefix decides whether getUserUrl points at a
 * person or a community page. Equality and hashing use the id alone, as in Product.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;

/**
 * A VK user, or a community when the prefix is "club". Users are equal when their ids are.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String VK_URL = "https://vk.com/";

    private long id;
    private String firstName;
    private String lastName;
    private String imageUrl;
    /**
     * Defaults to "id", the person form; set "club" for a community before calling getUserUrl.
     */
    private String prefix = "id";

    public User() {
    }

    public User(long id) {
        // Names, image and prefix keep their defaults: null, null, null and "id".
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The VK page, e.g. https://vk.com/id1 for a user or https://vk.com/club1 for a community.
     */
    public String getUserUrl() {
        return VK_URL + prefix + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        return id == ((User) o).id;
    }

    @Override
    public int hashCode() {
        // Same folding as Product.hashCode, so equal ids hash alike.
        return (int) (id ^ (id >>> 32));
    }
}
