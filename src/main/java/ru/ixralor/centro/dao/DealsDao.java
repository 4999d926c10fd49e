/*
 * ORMLite DAO for Deal rows keyed by Long. It offers a bulk insert that skips ids already stored
 * and a query that returns one deal at random.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Deal;

public class DealsDao extends BaseDaoImpl<Deal, Long> {
	


	public DealsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Deal.class);
    }

	public void create(List<Deal> deals) throws SQLException
	{
		for(Deal d:deals)
		{
			createIfNotExists(d);
		}
	}
	
	public Deal queryForRandom() throws SQLException
	{
		
		QueryBuilder<Deal, Long> queryBuilder =queryBuilder();
		
		// RANDOM() goes into the SQL unchanged, and limit 1 makes the database return a single
		// row; queryForFirst then yields null on an empty table.
		queryBuilder.orderByRaw("RANDOM()").limit(1);
		PreparedQuery<Deal> preparedQuery=queryBuilder.prepare();
		return queryForFirst(preparedQuery);
	}
}
