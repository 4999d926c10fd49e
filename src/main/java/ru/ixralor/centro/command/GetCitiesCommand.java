/*
 * Returns the city list from the server or from the local database. An online call made while
 * CacheUtils flags cities as stale fetches the "cities" endpoint, replaces the stored rows and
 * clears the flag. Any other call builds an OK result from all stored cities.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.data.City;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetCitiesParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetCitiesCommand extends BaseGetCommand<ArrayList<City>> {

    public GetCitiesCommand(){
        super("cities");
        parser = new GetCitiesParser();
    }

    @Override
    public CommandResult<ArrayList<City>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<City>> commandResult = null;
        // Needs both a connection and the stale flag; otherwise the cached table is used, even
        // when it is still empty.
        if(InternetConnectionUtil.hasInternetConnected(context)&& CacheUtils.isCityLoadNeed()){
            commandResult = super.execute(context);
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Wiping the table first keeps only the newest server list stored.
            dbHelper.clearCity(dbHelper.getConnectionSource());
            dbHelper.getCityDao().create(commandResult.getData());
            // Cleared after the insert, so a thrown request or database error leaves the flag set
            // for a retry.
            CacheUtils.setCityLoadNeed(false);
        }else{
            commandResult = new CommandResult<ArrayList<City>>();
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Unlike catalogs, no sort is applied, so cities arrive in the order queryForAll
            // yields them.
            ArrayList<City> cities = new ArrayList<City>(dbHelper.getCityDao().queryForAll());
            commandResult.setData(cities);
            commandResult.setCode(ErrorProcessor.OK);
        }
        return commandResult;
    }
}
