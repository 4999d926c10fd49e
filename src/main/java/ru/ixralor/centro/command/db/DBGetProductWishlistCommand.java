/*
 * Reads every product flagged as wished from the local database and narrows the list with
 * FilterUtil according to the command's filter. The list is returned in a CommandResult with code
 * OK. The no-argument constructor leaves the filter null, and that null is passed to FilterUtil as
 * it is.
 */
package ru.ixralor.centro.command.db;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.data.Filter;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.FilterUtil;

public class DBGetProductWishlistCommand implements Command<ArrayList<Product>>{

	/**
	 * Criteria handed to FilterUtil.filteringProduct; null when built with the no-argument
	 * constructor.
	 */
	private Filter filter;
	
	public DBGetProductWishlistCommand() {
	}
	
	public DBGetProductWishlistCommand(Filter filter){
		this.filter = filter;
	}
	@Override
	public CommandResult<ArrayList<Product>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException {
		final CommandResult<ArrayList<Product>> result = new CommandResult<ArrayList<Product>>();
		final ProductDao productDAO = DBHelper.getInstance(context).getProductDao();
		ArrayList<Product> products = (ArrayList<Product>) productDAO.queryForWishProducts();
		// The same list object goes into the result, so filtering only takes effect by changing
		// this list in place.
		FilterUtil.filteringProduct(filter, products);
		result.setData(products);
		result.setCode(ErrorProcessor.OK);
		return result;
	}

}
