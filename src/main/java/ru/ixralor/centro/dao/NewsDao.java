/*
 * ORMLite DAO for News rows keyed by Long. create(List) inserts each item only when its id is not
 * yet stored, leaving existing rows untouched.
 */
package ru.ixralor.centro.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.ixralor.centro.data.News;

public class NewsDao extends BaseDaoImpl<News, Long> {
	
	public NewsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, News.class);
    }
	public void create(List<News> newses) throws SQLException
	{
		for(News d:newses)
		{
			createIfNotExists(d);
		}
	}
}
