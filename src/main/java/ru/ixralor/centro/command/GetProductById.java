/*
 * Requests one product from the "products" endpoint by id and city id, both sent as given strings,
 * and parses the reply into a single Product.
 */
package ru.ixralor.centro.command;

import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.parser.GetProductParser;

public class GetProductById extends BaseGetCommand<Product> {

    public GetProductById(String id, String cityId) {
        super("products");

        addParam("id", id);
        addParam("city_id", cityId);

        parser = new GetProductParser();
    }
}
