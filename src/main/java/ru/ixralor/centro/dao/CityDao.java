/*
 * ORMLite DAO for City rows keyed by Long, with a lookup of cities by country and a bulk insert.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.City;

public class CityDao extends BaseDaoImpl<City, Long> {

	public CityDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, City.class);
    }

	
	public List<City> getCitiesByCountryId(long countryId) throws SQLException
	{
		 QueryBuilder<City, Long> queryBuilder =queryBuilder();
		 // Matches on the raw column name country_id, which must stay in step with the City
		 // table's column.
		 queryBuilder.where().eq("country_id", countryId);
		 PreparedQuery<City> preparedQuery=queryBuilder.prepare();
		 return query(preparedQuery);
	}
	
	/**
	 * Each city is inserted only if its id is absent; a stored row keeps its old values and is not
	 * updated.
	 */
	public void create(List<City> cities) throws SQLException
	{
		for(City c:cities)
		{
		
			createIfNotExists(c);
		}
	}
}
