/*
 * Returns the country list from the server or the local database. An online call while CacheUtils
 * marks countries as needing a load fetches "countries", replaces the stored table and clears the
 * flag. Any other call reads every stored country into an OK result.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.data.Country;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetCountriesParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetCountriesCommand extends BaseGetCommand<ArrayList<Country>> {

    public GetCountriesCommand(){
        super("countries");
        parser = new GetCountriesParser();
    }

    @Override
    public CommandResult<ArrayList<Country>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<Country>> commandResult = null;
        // Network access needs both a live connection and the load flag; otherwise the stored
        // table is used even if empty.
        if(InternetConnectionUtil.hasInternetConnected(context)&& CacheUtils.isCountryLoadNeed()){
            commandResult = super.execute(context);
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Removing old rows first ensures the table reflects only this response.
            dbHelper.clearCountry(dbHelper.getConnectionSource());
            dbHelper.getCountryDao().create(commandResult.getData());
            // Reached only when fetch and insert both succeed; a thrown exception keeps the flag
            // set so a later call retries.
            CacheUtils.setCountryLoadNeed(false);
        }else{
            commandResult = new CommandResult<ArrayList<Country>>();
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Copies the DAO's list into an ArrayList to match the result type.
            ArrayList<Country> countries = new ArrayList<Country>(dbHelper.getCountryDao().queryForAll());
            commandResult.setData(countries);
            commandResult.setCode(ErrorProcessor.OK);
        }
        return commandResult;
    }
}
