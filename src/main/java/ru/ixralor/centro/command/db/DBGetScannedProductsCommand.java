/*
 * Returns the scanned-products history, newest first, in a CommandResult with code OK. The list
 * comes from ProductDao.queryForScannedProducts, which keeps only rows with last_seen of at least
 * 1. Products taken out of the history by deleteFromHistory have last_seen set to -1, so they are
 * left out.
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
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.utils.DBHelper;

public class DBGetScannedProductsCommand implements Command<ArrayList<Product>>{

	@Override
	public CommandResult<ArrayList<Product>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException {
		final CommandResult<ArrayList<Product>> result = new CommandResult<ArrayList<Product>>();
		final ProductDao productDAO = DBHelper.getInstance(context).getProductDao();
		// The DAO's List is cast to ArrayList to fit the declared result type; it is empty when
		// nothing has been scanned.
		result.setData((ArrayList<Product>) productDAO.queryForScannedProducts());
		result.setCode(ErrorProcessor.OK);
		return result;
	}

}
