/*
 * Loads the catalog list for a city, either from the server or from the local database. When the
 * device is online and CacheUtils reports that a reload is due, it fetches through the base GET
 * path, replaces the stored catalogs with the parsed ones and clears the flag. Otherwise it reads
 * every stored catalog and sorts them by their order value.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetCatalogsParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetCatalogsCommand extends BaseGetCommand<ArrayList<Catalog>> {

	public GetCatalogsCommand(Context context,int cityId) {
		super("catalogs");
		addParam("city_id", String.valueOf(cityId));
		parser = new GetCatalogsParser(context);
	}

	@Override
	public CommandResult<ArrayList<Catalog>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
		CommandResult<ArrayList<Catalog>> commandResult = null;
		// Both conditions must hold to reach the network. Offline, or once the flag is cleared,
		// the stored copy is returned even if it is empty.
		if(InternetConnectionUtil.hasInternetConnected(context)&& CacheUtils.isCatalogsLoadNeed()){
			commandResult = super.execute(context);
			DBHelper dbHelper = DBHelper.getInstance(context);
			// Clearing before the insert leaves the table holding only the latest server list
			// rather than a union with earlier loads.
			dbHelper.clearCatalogs(dbHelper.getConnectionSource());
			dbHelper.getCatalogDao().create(commandResult.getData());
			// Reset only after the write succeeds. If the request or the insert throws, the flag
			// stays set and the next call retries.
			CacheUtils.setCatalogsLoadNeed(false);
		}else{
			commandResult = new CommandResult<ArrayList<Catalog>>();
			DBHelper dbHelper = DBHelper.getInstance(context);
			ArrayList<Catalog> catalogs = new ArrayList<Catalog>(dbHelper.getCatalogDao().queryForAll());
            Collections.sort(catalogs, new Comparator<Catalog>() {
                @Override
                public int compare(Catalog catalog, Catalog catalog2) {
                    // Sorts ascending by order: catalogs with order 1 and 3 compare as -2, so
                    // order 1 comes first.
                    return catalog.getOrder() - catalog2.getOrder();
                }
            });
            commandResult.setData(catalogs);
            commandResult.setCode(ErrorProcessor.OK);
		}
		return commandResult;
	}

}
