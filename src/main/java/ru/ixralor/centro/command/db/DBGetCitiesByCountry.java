/*
 * Loads the cities stored for one country and returns them in a CommandResult with code OK. The
 * country id is set at construction through setCountryId and may be replaced with the setter
 * before execute runs. execute reads it through getCountryId and passes it to
 * CityDao.getCitiesByCountryId, using the ProductDao-style DBHelper singleton for the context.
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
import ru.ixralor.centro.dao.CityDao;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.DBHelper;

public class DBGetCitiesByCountry implements Command<ArrayList<City>>{

	private long countryId;
	
	public DBGetCitiesByCountry(long countryId){
		setCountryId(countryId);
	}
	
	@Override
	public CommandResult<ArrayList<City>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
		final CommandResult<ArrayList<City>> result = new CommandResult<ArrayList<City>>();
		final CityDao cityDao = DBHelper.getInstance(context).getCityDao();
		// The DAO returns a List, which is cast to ArrayList to match the command's result type;
		// with no matching country_id the list is empty.
		result.setData((ArrayList<City>) cityDao.getCitiesByCountryId(getCountryId()));
		result.setCode(ErrorProcessor.OK);
		return result;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

}
