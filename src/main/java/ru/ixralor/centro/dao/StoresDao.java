/*
 * ORMLite DAO for Store rows keyed by Long. Its bulk create adds each store only when its id is
 * missing, so existing rows stay as they are.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Store;

public class StoresDao extends BaseDaoImpl<Store, Long> {
	
	public StoresDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Store.class);
    }
	
	public void create(List<Store> stores) throws SQLException
	{
		for(Store store:stores)
		{
			createIfNotExists(store);
		}
	}

}
