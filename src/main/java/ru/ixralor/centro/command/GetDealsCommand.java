/*
 * Serves deals for a city from the server or the local database. An online call while CacheUtils
 * flags deals as stale fetches "deals", replaces the stored deals and clears the flag. Any other
 * call returns all stored deals with an OK code.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetDealsParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetDealsCommand extends BaseGetCommand<ArrayList<Deal>> {

    /**
     * The city id is sent exactly as given, since it arrives already as a string.
     */
    public GetDealsCommand(String cityId) {
        super("deals");
        addParam("city_id", cityId);
        parser = new GetDealsParser();
    }

    @Override
    public CommandResult<ArrayList<Deal>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<Deal>> commandResult;
        // Requires connectivity and the stale flag together; otherwise the stored deals are
        // returned, possibly an empty list.
        if(InternetConnectionUtil.hasInternetConnected(context)&& CacheUtils.isDealsLoadNeed()){
            commandResult = super.execute(context);
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Clearing before the insert drops deals missing from the new response.
            dbHelper.clearDeals(dbHelper.getConnectionSource());
            dbHelper.getDealsDAO().create(commandResult.getData());
            // Runs after a successful insert only, so any exception above leaves the flag set for
            // the next attempt.
            CacheUtils.setDealsLoadNeed(false);
        }else{
            commandResult = new CommandResult<ArrayList<Deal>>();
            DBHelper dbHelper = DBHelper.getInstance(context);
            ArrayList<Deal> deals = new ArrayList<Deal>(dbHelper.getDealsDAO().queryForAll());
            commandResult.setData(deals);
            commandResult.setCode(ErrorProcessor.OK);
        }
        return commandResult;
    }
}
