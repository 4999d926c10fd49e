/*
 * Parses a server reply listing the products of one catalog section into Product objects. The
 * outer data object holds the catalog and subcatalog ids once, and they are copied onto every
 * product parsed from its products array. A false or missing success flag gives code OK with an
 * empty list.
 */
package ru.ixralor.centro.parser;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parser for information about products in catalog received
 * from server as JSON string
 *
 */
public class GetProductsByCatalogParser implements Parser<ArrayList<Product>> {

    @Override
    public CommandResult<ArrayList<Product>> parse(String data) throws JSONException, ServiceException {
        CommandResult<ArrayList<Product>> result;
        result = new CommandResult<ArrayList<Product>>();
        JSONObject jso = new JSONObject(data);
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Product>());

        }
        else{
        	ArrayList<Product> output = new ArrayList<Product>();
        	
        	JSONObject product_data = jso.getJSONObject("data");
        	// Read before the loop, so a reply lacking either id fails even when products is
        	// empty.
        	long subcatalogId = product_data.getLong("subcatalog_id");
        	long catalogId = product_data.getLong("catalog_id");
        	
            JSONArray products = product_data.getJSONArray("products");
            for(int i = 0; i<products.length(); i++){
                JSONObject product = products.getJSONObject(i);
                Product prod = new Product();
                prod.setId(product.getLong("id"));
                prod.setTitle(product.optString("title"));
                // thumbnail, img, price and currency are required per product; one bad element
                // throws JSONException for the whole list.
                prod.setThumbnailUrl(product.getString("thumbnail"));
                
                ArrayList<String> images = new ArrayList<String>();
                JSONArray imagesArray = product.getJSONArray("img");
                for(int j = 0; j < imagesArray.length(); j++) {
                	images.add(imagesArray.getString(j));
                }
                prod.setImagesUrls(images);
                
                BigDecimal bd = BigDecimal.valueOf(product.getDouble("price"));
                // Rounded down to two decimals, for example 12.349 becomes 12.34; the
                // single-product parser rounds up instead, so the same price can show one cent
                // apart.
                bd = bd.setScale(2, BigDecimal.ROUND_FLOOR);
                prod.setPrice(bd);
                
                prod.setCurrency(product.getString("currency"));
                
                ArrayList<Integer> recommendations = new ArrayList<Integer>();
                // An optional key; a product without it gets an empty list.
                JSONArray recommendationsArray = product.optJSONArray("recommendations");
                // The null check in the loop condition makes a missing key skip the loop.
                for(int j = 0; recommendationsArray != null && j < recommendationsArray.length(); j++) {
                	recommendations.add(Integer.valueOf(recommendationsArray.getInt(j)));
                }
                prod.setRecommendations(recommendations);
                // Every product in this reply gets the same catalog and subcatalog ids.
                prod.setSubcatalogId(subcatalogId);
                prod.setCatalogId(catalogId);
                
                output.add(prod);
            }

            result.setCode(ErrorProcessor.OK);
            result.setData(output);
        }


        return result;
    }
}
