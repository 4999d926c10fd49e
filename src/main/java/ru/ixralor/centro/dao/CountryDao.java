/*
 * ORMLite DAO for Country rows keyed by Long. Its list create inserts each country only when its
 * id is not stored yet, leaving existing rows unchanged.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Country;

public class CountryDao extends BaseDaoImpl<Country, Long> {
	
	public CountryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Country.class);
    }

	public void create(List<Country> countries) throws SQLException
	{
		for(Country c:countries)
		{
		
			createIfNotExists(c);
		}
	}
}
