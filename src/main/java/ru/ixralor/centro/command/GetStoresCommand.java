/*
 * Loads the stores of a city, either from the server or from the local database. The city-only
 * constructor goes through a cache: when the device is online and CacheUtils asks for a reload, it
 * fetches the list, replaces the stored table and clears the flag; otherwise it returns the stored
 * rows. The constructor that also takes a product always asks the server and never touches the
 * database.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.GetStoresParser;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class GetStoresCommand extends BaseGetCommand<ArrayList<Store>> {

    /**
     * True only for the city-only constructor, and it selects the cached path in execute.
     */
    private boolean isGetAllStoresCommand;

    public GetStoresCommand(String city_id){
        super("stores");
        addParam("city_id", city_id);
        parser = new GetStoresParser();
        isGetAllStoresCommand = true;
    }

    public GetStoresCommand(String city_id, String product_id){
        super("stores");
        addParam("city_id", city_id);
        addParam("product_id", product_id);
        parser = new GetStoresParser();
        isGetAllStoresCommand = false;
    }

    @Override
    public CommandResult<ArrayList<Store>> execute(Context context)
            throws SQLException, IOException, InternetConnectionException,
            JSONException, TransportException, AuthenticationException,
            ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<Store>> result;
        if(isGetAllStoresCommand) {
            if(InternetConnectionUtil.hasInternetConnected(context) && CacheUtils.isStoresLoadNeed()) {
                result = super.execute(context);
                DBHelper helper = DBHelper.getInstance(context);
                // The table is cleared before the insert, so it ends up holding only the fresh
                // list. The flag is cleared last, so if any step throws, the next call fetches
                // again.
                helper.clearStores(helper.getConnectionSource());
                helper.getStoresDao().create(result.getData());
                CacheUtils.setStoresLoadNeed(false);
            } else {
                // This path is taken when offline or when the cache is fresh. It builds an OK
                // result from the database, and an empty table gives an empty list rather than an
                // error.
                result = new CommandResult<ArrayList<Store>>();
                ArrayList<Store> stores = new ArrayList<Store>(DBHelper.getInstance(context)
                        .getStoresDao().queryForAll());
                result.setData(stores);
                result.setCode(ErrorProcessor.OK);
            }
        } else {
            result = super.execute(context);
        }
        return result;
    }
}
