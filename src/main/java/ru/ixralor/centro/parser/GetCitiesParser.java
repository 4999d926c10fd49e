/*
 * Parses a server reply into a list of cities with id, name and country id. A false or missing
 * success flag produces an empty list with code OK; otherwise every element of the data array
 * becomes one City in array order.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parses cities from JSON string
 *
 */
public class GetCitiesParser implements Parser<ArrayList<City>> {

    @Override
    public CommandResult<ArrayList<City>> parse(String data) throws JSONException, ServiceException {
        CommandResult<ArrayList<City>> result;
        result = new CommandResult<ArrayList<City>>();
        JSONObject jso = new JSONObject(data);
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<City>());

        }
        else{
            ArrayList<City> output = new ArrayList<City>();

            JSONArray cities = jso.optJSONArray("data");

            for(int i = 0; i<cities.length(); i++){
            	JSONObject obj = cities.getJSONObject(i);
            	City city = new City();
            	// id, name and country_id are required; a missing key throws JSONException and
            	// aborts the whole parse rather than skipping the city.
            	city.setId(obj.getInt("id"));
            	city.setName(obj.getString("name"));
            	city.setCountryId(obj.getLong("country_id"));
            	output.add(city);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(output);
        }


        return result;
    }
}
