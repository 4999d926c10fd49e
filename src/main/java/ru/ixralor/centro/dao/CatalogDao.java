/*
 * ORMLite DAO for Catalog rows keyed by Long. It adds a bulk insert that also stores each
 * catalog's subcategories. The Context kept from construction is used to reach the DBHelper
 * singleton and its SubcategoryDao.
 */
package ru.ixralor.centro.dao;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.utils.DBHelper;

public class CatalogDao extends BaseDaoImpl<Catalog, Long> {
	
	private Context context;

	public CatalogDao(ConnectionSource connectionSource,Context context) throws SQLException {
        super(connectionSource, Catalog.class);
        this.context = context;
    }
	
	public void create(List<Catalog> catalogs) throws SQLException
	{
		SubcategoryDao subcategoryDAO=DBHelper.getInstance(context).getSubcategoryDao();
		for(Catalog c:catalogs)
		{
			// An existing catalog id is skipped, yet its subcategories are still passed on, and
			// SubcategoryDao likewise skips ids it already holds.
			createIfNotExists(c);
			subcategoryDAO.create(c.getSubcategories());
		}
	}
}
