/*
 * Provides news for a country from the server or the local database. An online call while
 * CacheUtils reports news as needing a load fetches "news", replaces every stored item and clears
 * the flag. Any other call wraps all stored news in an OK result.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.data.News;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetNewsParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetNewsCommand extends BaseGetCommand<ArrayList<News>> {

    public GetNewsCommand(int countryId) {
        super("news");
        addParam("country_id", String.valueOf(countryId));
        parser = new GetNewsParser();
    }

    @Override
    public CommandResult<ArrayList<News>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<News>> commandResult = null;
        // Both the connection check and the flag must pass; otherwise stored news is returned,
        // even an empty set.
        if (InternetConnectionUtil.hasInternetConnected(context) && CacheUtils.isNewsLoadNeed()) {
            commandResult = super.execute(context);
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Wiping the table first keeps only the items from this response.
            dbHelper.clearNews(dbHelper.getConnectionSource());
            dbHelper.getNewsDAO().create(commandResult.getData());
            // Set after the insert, so a failure earlier keeps the flag true and the next call
            // retries.
            CacheUtils.setNewsLoadNeed(false);
        } else {
            commandResult = new CommandResult<ArrayList<News>>();
            DBHelper dbHelper = DBHelper.getInstance(context);
            // Stored news is neither sorted nor filtered by country here.
            ArrayList<News> news = new ArrayList<News>(dbHelper.getNewsDAO().queryForAll());
            commandResult.setData(news);
            commandResult.setCode(ErrorProcessor.OK);
        }
        return commandResult;
    }
}
