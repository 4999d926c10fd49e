/*
 * Parses a server reply into a list of countries, each with id, name and domain, in data array
 * order. A false or missing success flag yields an empty list with code OK.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Country;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;

/**
 * Parser for information about countries received from
 * the server
 *
 */
public class GetCountriesParser  implements Parser<ArrayList<Country>>  {

    @Override
    public CommandResult<ArrayList<Country>> parse(String data) throws JSONException, ServiceException, VKAuthenticationException {
        CommandResult<ArrayList<Country>> result;
        result = new CommandResult<ArrayList<Country>>();
        JSONObject jso = new JSONObject(data);
        // optBoolean treats an absent success key as false.
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Country>());

        }
        else{
            ArrayList<Country> output = new ArrayList<Country>();

            JSONArray countries = jso.optJSONArray("data");

            for(int i = 0; i<countries.length(); i++){
            	JSONObject obj = countries.getJSONObject(i);
            	Country country = new Country();
            	// id is read with getInt, so it must fit in an int; name and domain are also
            	// required, and any missing key throws JSONException for the whole reply.
            	country.setId(obj.getInt("id"));
            	country.setName(obj.getString("name"));
            	country.setDomain(obj.getString("domain"));
            	output.add(country);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(output);
        }


        return result;
    }
}
