/*
 * Pages through the products of a catalog and subcatalog for a city, optionally bounded by price.
 * Both constructors build the query parameters and also keep paging, subcatalog and price values
 * in fields for the offline path. Online, execute always queries the server and writes the parsed
 * products to the local table. Offline, it asks ProductDao for the stored page that matches the
 * same subcatalog, paging and filter settings.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetProductsByCatalogParser;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetProductsByCatalogCommand extends BaseGetCommand<ArrayList<Product>> {
    /**
     * Kept for the offline query; the request parameters carry the same values separately.
     */
    private int offset;
    private int limit;
    private long subcatalogId;
    private int minPrice;
    private int maxPrice;
    /**
     * True only after the price-bounded constructor runs. Otherwise minPrice and maxPrice stay 0
     * and the DAO is told not to filter by price.
     */
    private boolean isFilterEnable;
	
	/**
	 * Unfiltered page: offset 20 with limit 10 asks for items 21 to 30, the third page of ten.
	 */
	public GetProductsByCatalogCommand(long catalogId, long subcatalogId, int cityId, int offset, int limit) {
		super("products");
		
		addParam("city_id", String.valueOf(cityId));
		addParam("catalog_id", String.valueOf(catalogId));
		addParam("subcatalog_id", String.valueOf(subcatalogId));
		addParam("offset", String.valueOf(offset));
		addParam("limit", String.valueOf(limit));
		
		parser = new GetProductsByCatalogParser();
        isFilterEnable = false;
        this.subcatalogId = subcatalogId;
        this.offset = offset;
        this.limit = limit;
	}

    /**
     * Same query with min_price and max_price added; both bounds are sent as given, without
     * comparing them.
     */
    public GetProductsByCatalogCommand(long catalogId, long subcatalogId, int cityId, int minPrice, int maxPrice, int offset, int limit) {
        super("products");

        addParam("city_id", String.valueOf(cityId));
        addParam("catalog_id", String.valueOf(catalogId));
        addParam("subcatalog_id", String.valueOf(subcatalogId));
        addParam("min_price", String.valueOf(minPrice));
        addParam("max_price", String.valueOf(maxPrice));
        addParam("offset", String.valueOf(offset));
        addParam("limit", String.valueOf(limit));

        parser = new GetProductsByCatalogParser();
        isFilterEnable = true;
        this.subcatalogId = subcatalogId;
        this.offset = offset;
        this.limit = limit;
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;
    }

    @Override
    public CommandResult<ArrayList<Product>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {

        ProductDao productDAO = DBHelper.getInstance(context).getProductDao();
        CommandResult<ArrayList<Product>> commandResult = null;
        // No cache flag applies here, so an online call always reaches the server.
        if(InternetConnectionUtil.hasInternetConnected(context)){
            commandResult = super.execute(context);
            // No table clear comes before this insert, unlike the list commands that reset their
            // table first.
            productDAO.create(commandResult.getData());
        }else{
            // offline: serve the cached products for this subcatalog
            commandResult = new CommandResult<ArrayList<Product>>();
            // The DAO receives maxPrice before minPrice, and catalogId is not passed, so the
            // offline page is selected by subcatalog, paging and price filter.
            ArrayList<Product> products = new ArrayList<Product>(productDAO.queryForProductsByCatalog(subcatalogId, offset, limit, maxPrice, minPrice, isFilterEnable));
            commandResult.setData(products);
            commandResult.setCode(ErrorProcessor.OK);
        }
        return commandResult;
    }
}
