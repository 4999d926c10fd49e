/*
 * Deletes the locally stored products of one subcategory that are neither wished nor in the
 * scanned history. It gets the ProductDao from the DBHelper singleton for the given context and
 * passes the work to clearProducts. The number of deleted rows is returned in a CommandResult with
 * code OK.
 */
package ru.ixralor.centro.command.db;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;

import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.utils.DBHelper;

public class DBClearProductBySubcategory implements Command<Integer>{

	/**
	 * Subcategory whose products are cleared; it is set only by the constructor.
	 */
	private long subcategoryId;

	public DBClearProductBySubcategory(long subcategoryId) {
		this.subcategoryId = subcategoryId;
	}

	@Override
	public CommandResult<Integer> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException {
		final CommandResult<Integer> result = new CommandResult<Integer>();
		final ProductDao productDao = DBHelper.getInstance(context).getProductDao();
		// Zero when no row matches; an SQLException propagates and no result is built.
		final Integer deleteCount = productDao.clearProducts(subcategoryId);
		result.setData(deleteCount);
		result.setCode(ErrorProcessor.OK);
		return result;
	}
}
