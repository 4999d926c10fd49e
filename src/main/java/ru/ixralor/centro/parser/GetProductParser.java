/*
 * Parses a server reply describing one product into a Product, including its image URLs, price,
 * currency and recommended ids. Unlike the list parsers, a false or missing success flag is
 * reported as RESULT_NULL_ERROR with no data. The catalog and subcatalog ids come from the outer
 * data object, and the product fields come from its nested products object.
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
import ru.ixralor.centro.exception.VKAuthenticationException;

/**
 * Parser for information about product received from
 * server
 *
 */
public class GetProductParser implements Parser<Product> {

    @Override
    public CommandResult<Product> parse(String data) throws JSONException, ServiceException, VKAuthenticationException {
        CommandResult<Product> result;
        result = new CommandResult<Product>();
        JSONObject jso = new JSONObject(data);
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.RESULT_NULL_ERROR);

        }
        else{

            Product prod = new Product();



            // Here products is a single JSON object, not an array as in the catalog product list.
            JSONObject product_data = jso.getJSONObject("data");
            prod.setSubcatalogId(product_data.getLong("subcatalog_id"));
            prod.setCatalogId(product_data.getLong("catalog_id"));

            JSONObject product = product_data.getJSONObject("products");
            prod.setId(product.getLong("id"));
            // title is optional; thumbnail, img, price and currency are required.
            prod.setTitle(product.optString("title"));
            prod.setThumbnailUrl(product.getString("thumbnail"));

            ArrayList<String> images = new ArrayList<String>();
            JSONArray imagesArray = product.getJSONArray("img");
            for(int j = 0; j < imagesArray.length(); j++) {
                images.add(imagesArray.getString(j));
            }
            prod.setImagesUrls(images);

            // The price is rounded up to two decimals: 12.341 becomes 12.35, while 12.3 becomes
            // 12.30. BigDecimal.valueOf uses the double's string form, so a value like 12.34 stays
            // 12.34 instead of being pushed up by binary error.
            BigDecimal bd = BigDecimal.valueOf(product.getDouble("price")).setScale(2, BigDecimal.ROUND_CEILING);
            prod.setPrice(bd);

            prod.setCurrency(product.getString("currency"));

            ArrayList<Integer> recommendations = new ArrayList<Integer>();
            // An optional key; without it the list stays empty.
            JSONArray recommendationsArray = product.optJSONArray("recommendations");
            for(int j = 0; recommendationsArray != null && j < recommendationsArray.length(); j++) {
                recommendations.add(Integer.valueOf(recommendationsArray.getInt(j)));
            }
            prod.setRecommendations(recommendations);

            result.setCode(ErrorProcessor.OK);
            result.setData(prod);
        }
        return result;
    }
}
