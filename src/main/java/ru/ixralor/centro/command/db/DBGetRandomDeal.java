/*
 * Picks one stored deal at random and returns it in a CommandResult with code OK. The choice is
 * made by DealsDao.queryForRandom, which orders by SQL RANDOM() and keeps the first row. When no
 * deals are stored, the data is null.
 */
package ru.ixralor.centro.command.db;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;

import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.dao.DealsDao;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.DBHelper;

public class DBGetRandomDeal implements Command<Deal>{

	@Override
	public CommandResult<Deal> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
		final CommandResult<Deal> result = new CommandResult<Deal>();
		final DealsDao dealsDao = DBHelper.getInstance(context).getDealsDAO();
		// Nothing is cached, so two calls can return different deals.
		result.setData(dealsDao.queryForRandom());
		result.setCode(ErrorProcessor.OK);
		return result;
	}
}
