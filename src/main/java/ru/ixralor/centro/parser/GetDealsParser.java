/*
 * Parses a server reply into a list of deals with id, title, image, description and link, in data
 * array order. When success is false or missing, the result is code OK with an empty list.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parser for information about deals
 * received from server
 *
 */
public class GetDealsParser implements Parser<ArrayList<Deal>> {

	@Override
	public CommandResult<ArrayList<Deal>> parse(String data) throws JSONException, ServiceException {
        JSONObject jso = new JSONObject(data);
        CommandResult<ArrayList<Deal>> result = new CommandResult<>();
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Deal>());
        }
        else {
            ArrayList<Deal> deals = new ArrayList<Deal>();
            // getJSONArray throws JSONException when a successful reply lacks the data array.
            JSONArray dealsArray = jso.getJSONArray("data");
            for(int i = 0; i < dealsArray.length(); i++) {
                JSONObject obj = dealsArray.getJSONObject(i);
                Deal deal = new Deal();
                deal.setId(obj.getLong("id"));
                deal.setTitle(obj.getString("title"));
                deal.setImageUrl(obj.getString("img"));
                deal.setDescription(obj.getString("description"));
                // url is the only optional field and optString does not throw for it, while a
                // missing id, title, img or description aborts the parse.
                deal.setUrl(obj.optString("url"));
                deals.add(deal);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(deals);
        }
		return result;
	}

}
