/*
 * Removes products from the list in place. A product is dropped if its price is outside the
 * filter's minimum–maximum range (both ends inclusive), or if its subcatalog or catalog id differs
 * from the filter's subcategory or that subcategory's catalog. Nothing happens if either argument
 * is null.
 */
package ru.ixralor.centro.utils;

import java.util.List;

import ru.ixralor.centro.data.Filter;
import ru.ixralor.centro.data.Product;

public class FilterUtil {

    public static void filteringProduct(Filter filter, List<Product> productList) {

        if (filter != null && productList != null) {

            int maxPrice = filter.getMaxPrice();
            int minPrice = filter.getMinPrice();
            // The filter's subcategory and its catalog must be non-null, or this throws.
            long subcategoryId = filter.getSubcategory().getId();
            long catalogId = filter.getSubcategory().getCatalog().getId();

            for(int i = 0; i < productList.size(); i++) {

                Product product = productList.get(i);

                double price = product.getPrice().doubleValue();

                // The i-- after remove re-checks the same index, where the next element has
                // shifted. Example: removing index 2 makes the old element 3 the one tested at
                // index 2.
                if ((!(price <= maxPrice)) || !(price >= minPrice) ||
                        (product.getSubcatalogId() != subcategoryId || catalogId != product.getCatalogId()))
                        productList.remove(i--);
            }
        }
    }
}
