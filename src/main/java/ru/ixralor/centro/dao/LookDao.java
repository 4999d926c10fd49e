/*
 * ORMLite DAO for Look rows keyed by Long. create(List) adds each look only if its id is absent,
 * so stored rows keep their values.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Look;

public class LookDao extends BaseDaoImpl<Look, Long> {

	public LookDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Look.class);
    }

	public void create(List<Look> looks) throws SQLException
	{
		for(Look look:looks)
		{
			createIfNotExists(look);
		}
	}
}
