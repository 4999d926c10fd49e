/*
 * OrmLite entity for a city: id, name and the id of its country, compared by id and shown by name.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A city of a country. Cities are equal when their ids are, and show as their name.
 */
@DatabaseTable
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "country_id")
    private long countryId;

    public City() {
    }

    /**
     * Makes a city with only an id, which is enough for equals and hashCode, since both look at
     * the id alone.
     */
    public City(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof City)) {
            return false;
        }
        return id == ((City) o).id;
    }

    @Override
    public int hashCode() {
        // Returns the int id itself, so two cities with the same id share a hash, as equals
        // requires.
        return id;
    }

    @Override
    public String toString() {
        // Null until setName is called.
        return name;
    }
}
