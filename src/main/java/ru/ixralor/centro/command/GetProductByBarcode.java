/*
 * Looks up products by barcode within a city through the "products" endpoint. It reuses the
 * catalog products parser, so the answer is a list rather than a single product.
 */
package ru.ixralor.centro.command;

import java.util.ArrayList;

import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.parser.GetProductsByCatalogParser;

public class GetProductByBarcode extends BaseGetCommand<ArrayList<Product>> {

	public GetProductByBarcode(String barcode, int city_id) {
        super("products");

        addParam("barcode", barcode);
        addParam("city_id", String.valueOf(city_id));

        parser = new GetProductsByCatalogParser();
	}
}
