/*
 * OrmLite helper for the app's SQLite schema of nine entity tables: Product, Deal, Catalog,
 * Subcategory, City, Country, News, Look and Store. It creates the tables on first open and drops
 * and recreates them on a version change. It can also clear rows from all tables or from one group
 * of them. getInstance obtains the helper through OpenHelperManager, which hands out a shared,
 * managed helper, and stores the caller's Context, which only CatalogDao uses. Each DAO getter
 * builds its DAO on the helper's connection source the first time it is called and caches it in a
 * field, so later calls return the same object.
 */
package ru.ixralor.centro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.ixralor.centro.dao.CatalogDao;
import ru.ixralor.centro.dao.CityDao;
import ru.ixralor.centro.dao.CountryDao;
import ru.ixralor.centro.dao.DealsDao;
import ru.ixralor.centro.dao.LookDao;
import ru.ixralor.centro.dao.NewsDao;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.dao.StoresDao;
import ru.ixralor.centro.dao.SubcategoryDao;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.data.Country;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.data.Subcategory;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "centro_db.db";
    /**
     * Raising this number makes onUpgrade run, which drops every table and discards all stored
     * rows.
     */
    private static final int DATABASE_VERSION = 1;

    private ProductDao productDao;
    private DealsDao dealsDAO;
    private CatalogDao catalogDao;
    private SubcategoryDao subcategoryDao;
    private CityDao cityDao;
    private CountryDao countryDao;
    private NewsDao newsDao;
    private LookDao lookDao;
    private StoresDao storesDao;

    /**
     * Set only by getInstance, so a helper built directly through the constructor passes null to
     * CatalogDao.
     */
    private Context context;

    public static DBHelper getInstance(Context context) {

        DBHelper helper = OpenHelperManager.getHelper(context, DBHelper.class);
        // Overwritten on each call, so the shared helper holds the latest caller's Context; a
        // CatalogDao already cached keeps the Context it was built with.
        helper.context = context;

        return helper;
    }

    public DBHelper(Context context) {

        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        // onCreate cannot throw SQLException, so a failure is rethrown unchecked and opening the
        // database fails; tables created before the failure stay in place.
        try {
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Deal.class);
            TableUtils.createTable(connectionSource, Catalog.class);
            TableUtils.createTable(connectionSource, Subcategory.class);
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, Country.class);
            TableUtils.createTable(connectionSource, News.class);
            TableUtils.createTable(connectionSource, Look.class);
            TableUtils.createTable(connectionSource, Store.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {

        // Drop-then-create ignores oldVer and newVer: any version change wipes all data rather
        // than migrating it.
        removeAllTables(connectionSource);

        onCreate(database, connectionSource);
    }

    public void removeAllTables(ConnectionSource connectionSource) {
        try {
            // The final argument true ignores errors, so dropping a table that does not exist does
            // not throw.
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, Deal.class, true);
            TableUtils.dropTable(connectionSource, Subcategory.class, true);
            TableUtils.dropTable(connectionSource, Catalog.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.dropTable(connectionSource, Look.class, true);
            TableUtils.dropTable(connectionSource, Store.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes rows but keeps the schema, and failures are only printed. If clearing Product
     * throws, the remaining tables are skipped. Each per-table helper catches its own errors, so a
     * failure inside one of them does not stop the next.
     */
    public void clearAllTables(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, Product.class);
            this.clearCatalogs(connectionSource);
            this.clearDeals(connectionSource);
            this.clearCountry(connectionSource);
            this.clearCity(connectionSource);
            this.clearNews(connectionSource);
            this.clearLooks(connectionSource);
            this.clearStores(connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearCatalogs(ConnectionSource connectionSource) {
        try {
            // Subcategory rows are cleared before Catalog rows; if that first call throws, Catalog
            // is left unchanged.
            TableUtils.clearTable(connectionSource, Subcategory.class);
            TableUtils.clearTable(connectionSource, Catalog.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearDeals(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, Deal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearCountry(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, Country.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearCity(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, City.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearNews(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, News.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearLooks(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, Look.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearStores(ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, Store.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ProductDao getProductDao() throws SQLException {
        // Built on the first call and reused afterwards; a SQLException from the DAO constructor
        // reaches the caller.
        if (this.productDao == null)
            this.productDao = new ProductDao(getConnectionSource());

        return this.productDao;
    }

    public DealsDao getDealsDAO() throws SQLException {
        if (this.dealsDAO == null)
            this.dealsDAO = new DealsDao(getConnectionSource());

        return this.dealsDAO;
    }

    public CatalogDao getCatalogDao() throws SQLException {
        // Unlike the other DAOs, CatalogDao also receives the Context stored by getInstance.
        if (this.catalogDao == null)
            this.catalogDao = new CatalogDao(getConnectionSource(), this.context);

        return this.catalogDao;
    }

    public SubcategoryDao getSubcategoryDao() throws SQLException {
        if (this.subcategoryDao == null)
            this.subcategoryDao = new SubcategoryDao(getConnectionSource());

        return this.subcategoryDao;
    }

    public CityDao getCityDao() throws SQLException {
        if (this.cityDao == null)
            this.cityDao = new CityDao(getConnectionSource());

        return this.cityDao;
    }

    public CountryDao getCountryDao() throws SQLException {
        if (this.countryDao == null)
            this.countryDao = new CountryDao(getConnectionSource());

        return this.countryDao;
    }

    public NewsDao getNewsDAO() throws SQLException {
        if (this.newsDao == null)
            this.newsDao = new NewsDao(getConnectionSource());

        return this.newsDao;
    }

    public LookDao getLookDAO() throws SQLException {
        if (this.lookDao == null) lookDao = new LookDao(getConnectionSource());

        return this.lookDao;
    }

    public StoresDao getStoresDao() throws SQLException {
        if (this.storesDao == null)
            this.storesDao = new StoresDao(getConnectionSource());

        return this.storesDao;
    }
}
