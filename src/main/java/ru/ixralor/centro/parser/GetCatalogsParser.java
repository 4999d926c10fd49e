/*
 * Turns a server JSON reply into a list of catalogs, each holding its subcategories. As a side
 * effect it stores the reply's price range and currency in shared preferences. A reply whose
 * success flag is false or absent yields an empty list with code OK rather than an error. On
 * success the price values are written first, then the data array is walked in order, building
 * each catalog and then its nested subcategories.
 */
package ru.ixralor.centro.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.data.Subcategory;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

/**
 * Used for JSON response parsing received from
 * Server contains information about Catalogs
 *
 */
public class GetCatalogsParser implements Parser<ArrayList<Catalog>> {

	/**
	 * Needed only for the SharedPreferencesUtil writes in the success branch.
	 */
	private Context context;

    /**
     * Constructor.
     * You need to specify context instance in order
     * to save some information about current total minimal
     * price, maximal price and current displayed currency
     * to {@link ru.ixralor.centro.utils.SharedPreferencesUtil}
     *
     * @param context current{@link android.content.Context Context}
     */
    public GetCatalogsParser(Context context) {
		this.context = context;
	}

    @Override
    public CommandResult<ArrayList<Catalog>> parse(String data) throws JSONException, ServiceException {
        CommandResult<ArrayList<Catalog>> result;
        result = new CommandResult<ArrayList<Catalog>>();
        JSONObject jso = new JSONObject(data);
        // optBoolean gives false for a missing key, so a reply without success counts as no data.
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Catalog>());

        }
        else{
            ArrayList<Catalog> output = new ArrayList<Catalog>();

            // Written one at a time before any catalog is read; if minPrice or currency is
            // missing, getInt or getString throws after the earlier values were already stored.
            SharedPreferencesUtil.putMaxPrice(context, jso.getInt("maxPrice"));
            SharedPreferencesUtil.putMinPrice(context, jso.getInt("minPrice"));
            SharedPreferencesUtil.putCurrency(context, jso.getString("currency"));

            JSONArray catalogs = jso.optJSONArray("data");
            for(int i = 0; i<catalogs.length(); i++){
                JSONObject catalog = catalogs.getJSONObject(i);
                Catalog cat = new Catalog();
                cat.setId(catalog.getLong("id"));
                cat.setTitle(catalog.getString("title"));
                cat.setImage(catalog.optString("img"));
                // Order is the catalog's position in the reply array, so index 0 comes first.
                cat.setOrder(i);

                ArrayList<Subcategory> subcats = new ArrayList<Subcategory>();

                JSONArray subcatalogs = catalog.getJSONArray("subcategories");
                for(int j = 0; j<subcatalogs.length(); j++){
                    JSONObject subcatalog = subcatalogs.getJSONObject(j);
                    Subcategory subcat = new Subcategory();
                    subcat.setId(subcatalog.getLong("id"));
                    subcat.setTitle(subcatalog.getString("title"));
                    subcat.setImage(subcatalog.optString("img"));
                    subcat.setIcon(subcatalog.optString("icon"));
                    // Back-reference: each subcategory points at the catalog it was built under.
                    subcat.setCatalog(cat);

                    subcats.add(subcat);
                }

                cat.setSubcategories(subcats);

                output.add(cat);
            }

            result.setCode(ErrorProcessor.OK);
            result.setData(output);
        }


        return result;
    }
}
