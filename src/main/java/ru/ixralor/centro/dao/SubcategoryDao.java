/*
 * ORMLite DAO for Subcategory rows keyed by Long. Its list create, also called by CatalogDao for
 * each catalog's subcategories, inserts only ids not yet stored and leaves existing rows
 * unchanged.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Subcategory;

public class SubcategoryDao extends BaseDaoImpl<Subcategory, Long> {

	public SubcategoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Subcategory.class);
    }

	public void create(List<Subcategory> subcategories) throws SQLException
	{
		for(Subcategory s:subcategories)
		{
			createIfNotExists(s);
		}
	}
}
