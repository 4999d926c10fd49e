/*
 * Asks the "geo" endpoint for the city at a location, sending latitude and longitude as decimal
 * strings under lat and long, and parses the reply into a single City.
 */
package ru.ixralor.centro.command;

import android.location.Location;

import ru.ixralor.centro.data.City;
import ru.ixralor.centro.parser.GetCityByLocationParser;

public class GetCityByLocationCommand extends BaseGetCommand<City> {
    public GetCityByLocationCommand(Location location) {
        super("geo");

        addParam("lat", String.valueOf(location.getLatitude()));
        addParam("long", String.valueOf(location.getLongitude()));

        parser = new GetCityByLocationParser();
    }
}
