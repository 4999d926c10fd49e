/*
 * ORMLite DAO for Product rows in one table that serves subcategory browsing, a wishlist flagged
 * by is_wished, and a scanned history kept in last_seen. History and wishlist changes touch only
 * their own column of an existing row, so one product can be in both lists. A row stays in the
 * history while last_seen is at least 1, and deleteFromHistory takes it out by setting last_seen
 * to -1. clearProducts removes subcategory rows that belong to neither list.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.Product;

public class ProductDao extends BaseDaoImpl<Product, Long> {

	public ProductDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Product.class);
        
    }
	public void insertProduct(Product product) throws SQLException{
		// Inserts a new row or overwrites every column of an existing one, including is_wished and
		// last_seen.
		createOrUpdate(product);
	}
	/**
	 * An unknown id is ignored. Otherwise the passed object is also changed, and the -1 makes the
	 * row fail the scanned query and qualify for clearProducts unless wished.
	 */
	public void deleteFromHistory(Product product) throws SQLException{
		if(idExists(product.getId())){
			product.setLastSeen(-1L);
			updateLastSeenField(product);
		}
	}	
	/**
	 * For a stored id only last_seen is copied from the product, so the wishlist flag and other
	 * columns stay; an unknown product is inserted whole.
	 */
	public void insertIntoScannedProducts(Product product) throws SQLException{
		
		if(idExists(product.getId())){
			updateLastSeenField(product);	
		}else{
			create(product);
		}	
	}
	
	/**
	 * An existing row gets only is_wished from the product, so a product scanned earlier keeps its
	 * last_seen.
	 */
	public void insertIntoWishlist(Product product) throws SQLException{
		if(idExists(product.getId())){
			updateIsWishlistField(product);	
		}else{
			create(product);
		}
	}
	
	private boolean isInWishlist(Product product) throws SQLException{		
		QueryBuilder<Product, Long> queryBuilder = queryBuilder();
	   	queryBuilder.where().eq("is_wished", true).and().eq("id", product.getId());
	   	PreparedQuery<Product> preparedQuery = queryBuilder.prepare();
	   	List<Product> products = query(preparedQuery);
		return products.size()>0;
	}
	
	
	private boolean isInHistoryList(Product product) throws SQLException{		
		QueryBuilder<Product, Long> queryBuilder = queryBuilder();
	   	// A last_seen of 0 counts here, while queryForScannedProducts needs at least 1.
	   	queryBuilder.where().ge("last_seen", 0).and().eq("id", product.getId());
	   	PreparedQuery<Product> preparedQuery = queryBuilder.prepare();
	   	List<Product> products = query(preparedQuery);
		return products.size()>0;
	}	


	/**
	 * Updates only is_wished of the row with this id; when no row matches, nothing changes.
	 */
	private void updateIsWishlistField(Product product) throws SQLException{
		UpdateBuilder<Product, Long> updateBuilder = updateBuilder();
		updateBuilder.where().eq("id", product.getId());
		updateBuilder.updateColumnValue("is_wished", product.isWished());
		updateBuilder.update();
	}	
	private void updateLastSeenField(Product product) throws SQLException{
		UpdateBuilder<Product, Long> updateBuilder = updateBuilder();
		updateBuilder.where().eq("id", product.getId());
		updateBuilder.updateColumnValue("last_seen", product.getLastSeen());
		updateBuilder.update();
	}	
	
	public void updateProduct(Product product) throws SQLException
	{
		update(product);	
	}
	
	public void removeProduct(Product product) throws SQLException
	{
		delete(product);
	}
	
	public List<Product> queryForWishProducts() throws SQLException{		
		QueryBuilder<Product, Long> queryBuilder = queryBuilder();
	   	queryBuilder.where().eq("is_wished", true);
	   	PreparedQuery<Product> preparedQuery = queryBuilder.prepare();
		return query(preparedQuery);
	}
	
	public List<Product> queryForScannedProducts() throws SQLException{		
		QueryBuilder<Product, Long> queryBuilder = queryBuilder();
	   	// Requiring at least 1 leaves out both 0 and the -1 marker set by deleteFromHistory.
	   	queryBuilder.where().ge("last_seen", 1l);
	   	// Newest first, so the products of one day stay together under their date header.
	   	queryBuilder.orderBy("last_seen", false);
	   	PreparedQuery<Product> preparedQuery = queryBuilder.prepare();
		return query(preparedQuery);
	}
		
	public int clearProducts(long subcategoryId) throws SQLException{		
		DeleteBuilder<Product, Long> deleteBuilder = deleteBuilder();
		// Example: a product in this subcategory with is_wished false and last_seen -1 is deleted,
		// but one with last_seen 5 or is_wished true is kept. The return value is the deleted row
		// count.
		deleteBuilder.where().eq("subcatalog_id", subcategoryId).and().eq("is_wished", false).and().le("last_seen", 0);
		return deleteBuilder.delete();
	}
	
	public void create(List<Product> products) throws SQLException
	{
		for(Product p:products)
		{
			createIfNotExists(p);
		}
	}
	
	/**
	 * Pages through a subcategory's products by skipping startIndex rows and returning up to count
	 * rows. With the filter on, BETWEEN is inclusive, so minPrice 100 and maxPrice 500 keeps a
	 * price of 500. There is no ORDER BY, so the row order across pages is left to the database.
	 */
	public List<Product> queryForProductsByCatalog(long subcategoryId,int startIndex,int count,int maxPrice, int minPrice, boolean isFilterEnable) throws SQLException 
	{
		QueryBuilder<Product, Long> queryBuilder = queryBuilder();
		if(isFilterEnable){
		queryBuilder.where().eq("subcatalog_id", subcategoryId)
		.and().between("price", new BigDecimal(minPrice), new BigDecimal(maxPrice)); 
		}else{
			queryBuilder.where().eq("subcatalog_id", subcategoryId) ;
		}
		return queryBuilder.offset(startIndex).limit(count).query();
	}
	
}
