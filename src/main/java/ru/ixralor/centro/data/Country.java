/*
 * OrmLite entity for a country: id, name and the domain of its shop server, compared by id and
 * shown by name.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A country and the domain of its shop server. Countries are equal when their ids are, and show
 * as their name.
 */
@DatabaseTable
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Bare host name, such as shop.example.
     */
    @DatabaseField(columnName = "domain")
    private String domain;

    public Country() {
    }

    /**
     * Gives a country with only an id, which equals any country with that id.
     */
    public Country(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Country)) {
            return false;
        }
        return id == ((Country) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones: ids below 2^31 hash to themselves, and
        // 4294967297, whose halves are both 1, hashes to 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Null until setName is called.
        return name;
    }
}
