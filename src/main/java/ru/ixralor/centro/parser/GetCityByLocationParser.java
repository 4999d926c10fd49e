/*
 * Reuses the city list parser and keeps only the first city of the reply.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parses information about city and returns
 * first item in array
 *
 */
public class GetCityByLocationParser implements Parser<City> {

    @Override
    public CommandResult<City> parse(String data) throws JSONException, ServiceException {
        CommandResult<City> result = new CommandResult<City>();

        GetCitiesParser parser = new GetCitiesParser();
        ArrayList<City> cities = parser.parse(data).getData();
        // With an empty list, for example when success is false, no data is set and setCode is not
        // called here.
        if(cities.size()>0){
        	result.setData(cities.get(0));
        }
        return result;
    }
}
