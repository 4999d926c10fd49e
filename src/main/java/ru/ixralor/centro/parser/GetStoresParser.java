/*
 * Parses a server reply into a list of stores with contact details, hours and coordinates, in data
 * array order. A false or missing success flag yields code OK and an empty list.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parser for information about stores received from server
 * as JSON string
 *
 */
public class GetStoresParser implements Parser<ArrayList<Store>> {

    @Override
    public CommandResult<ArrayList<Store>> parse(String data) throws JSONException, ServiceException {
        CommandResult<ArrayList<Store>> result;
        result = new CommandResult<ArrayList<Store>>();
        JSONObject jso = new JSONObject(data);
        if (!jso.optBoolean("success")) {
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Store>());

        } else {
            ArrayList<Store> stores = new ArrayList<Store>();

            JSONArray storesArray = jso.optJSONArray("data");
            for (int i = 0; i < storesArray.length(); i++) {
                JSONObject store = storesArray.getJSONObject(i);
                Store s = new Store();
                s.setId(store.getLong("id"));
                s.setTitle(store.optString("title"));
                // address, workTime, lat and longt are required and throw JSONException when
                // absent; title, underground, phone and image are optional.
                s.setAddress(store.getString("address"));
                s.setWorkTime(store.getString("workTime"));
                // Coordinates are read as doubles; getDouble also accepts a numeric string.
                s.setLat(store.getDouble("lat"));
                s.setLongt(store.getDouble("longt"));
                s.setUnderground(store.optString("underground"));
                s.setPhone(store.optString("phone"));
                s.setImage(store.optString("image"));
                // Distance starts at zero for every store since the reply carries no distance.
                s.setDistance(0.0f);

                stores.add(s);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(stores);
        }
        return result;
    }
}
