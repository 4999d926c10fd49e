/*
 * Parses a server reply into a list of looks, each with id, title and image URL, kept in the order
 * of the data array. A false or missing success flag gives an empty list with code OK instead of
 * an error.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parses information received from server about
 * Collections (looks)
 *
 */
public class GetCollectionsParser implements Parser<ArrayList<Look>> {

    @Override
    public CommandResult<ArrayList<Look>> parse(String data) throws JSONException, ServiceException {
        CommandResult<ArrayList<Look>> result;
        result = new CommandResult<ArrayList<Look>>();
        JSONObject jso = new JSONObject(data);
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Look>());

        }
        else{
            ArrayList<Look> looks = new ArrayList<Look>();
            // getJSONArray throws if data is missing, so a successful reply must carry the array.
            JSONArray looksArray = jso.getJSONArray("data");
            for(int i = 0; i < looksArray.length(); i++) {
                JSONObject obj = looksArray.getJSONObject(i);
                Look look = new Look();
                // All three fields are required; one element without img fails the whole list with
                // JSONException.
                look.setId(obj.getLong("id"));
                look.setTitle(obj.getString("title"));
                look.setImageUrl(obj.getString("img"));
                looks.add(look);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(looks);
        }


        return result;
    }
}
