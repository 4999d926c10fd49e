/*
 * Provides the look collection for a country from the server or the local database. With a
 * connection and the lookbook flag set in CacheUtils, it fetches "collection", replaces every
 * stored look and clears the flag. Otherwise it wraps all stored looks in an OK result.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetCollectionsParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetCollectionsCommand extends BaseGetCommand<ArrayList<Look>> {

    public GetCollectionsCommand(int countryId) {
        super("collection");
        addParam("country_id", String.valueOf(countryId));
        parser = new GetCollectionsParser();
    }

    @Override
    public CommandResult<ArrayList<Look>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<Look>> commandResult = null;
        // Both checks gate the network call; failing either falls back to the stored looks, which
        // may be an empty list.
        if(InternetConnectionUtil.hasInternetConnected(context)&& CacheUtils.isLookbookLoadNeed()){
            commandResult = super.execute(context);
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Clearing first keeps the table free of looks that the latest response no longer
            // contains.
            dbHelper.clearLooks(dbHelper.getConnectionSource());
            dbHelper.getLookDAO().create(commandResult.getData());
            // Done only after a successful insert, so an exception earlier keeps the flag set and
            // the next call fetches again.
            CacheUtils.setLookbookLoadNeed(false);
        }else{
            commandResult = new CommandResult<ArrayList<Look>>();
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Stored looks are returned in DAO order, without sorting or filtering by country.
            ArrayList<Look> lookbook = new ArrayList<Look>(dbHelper.getLookDAO().queryForAll());
            commandResult.setData(lookbook);
            commandResult.setCode(ErrorProcessor.OK);
        }
        return commandResult;
    }
}
