/*
 * Parses a server reply into a list of news items with id, title, image, description and optional
 * URL, kept in data array order. When success is false or absent, the result is code OK with an
 * empty list rather than an error.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;

/**
 * Parser for news received from the server
 *
 */
public class GetNewsParser implements Parser<ArrayList<News>> {

	@Override
	public CommandResult<ArrayList<News>> parse(String data) throws JSONException, ServiceException, VKAuthenticationException {
        JSONObject jso = new JSONObject(data);
        CommandResult<ArrayList<News>> result = new CommandResult<>();
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<News>());
        }
        else {
            ArrayList<News> newsArray = new ArrayList<News>();
            // getJSONArray throws JSONException if a successful reply has no data array.
            JSONArray jsonNews = jso.getJSONArray("data");
            for(int i = 0; i < jsonNews.length(); i++) {
                JSONObject obj = jsonNews.getJSONObject(i);
                News news = new News();
                news.setId(obj.getLong("id"));
                news.setTitle(obj.getString("title"));
                news.setImageUrl(obj.getString("img"));
                news.setDescription(obj.getString("description"));
                // Only url may be missing; optString does not throw, while the other four fields
                // throw through their get calls.
                news.setUrl(obj.optString("url"));
                newsArray.add(news);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(newsArray);
        }


        return result;    
        
    }

}
