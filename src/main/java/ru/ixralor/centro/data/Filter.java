/*
 * Serializable holder for the filter choice: a price range and one subcategory.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;

/**
 * What the filter screen chose: one subcategory (with its catalog) and a price range.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Prices are whole ints, and both start at 0 until set.
     */
    private int minPrice;
    private int maxPrice;
    /**
     * Null until setSubcategory is called; the subcategory is kept as given.
     */
    private Subcategory subcategory;

    public Filter() {
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public Subcategory getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(Subcategory subcategory) {
        this.subcategory = subcategory;
    }
}
