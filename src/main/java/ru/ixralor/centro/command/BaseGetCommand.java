/*
 * Builds a GET request by URL-encoding the accumulated params as UTF-8 and joining them to the
 * domain stored in preferences and the method path with a question mark.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class BaseGetCommand<T> extends BaseCommand<T> {

    protected final String method;

    public BaseGetCommand(String method) {
        this.method = method;
    }

    @Override
    HttpUriRequest getHttpRequest(Context context) {
        // For method "catalogs" and one param city_id=5, the URL ends in catalogs?city_id=5; with
        // no params it ends in a bare question mark.
        String getHttpParams = URLEncodedUtils.format(params, "utf-8");
        return new HttpGet(SharedPreferencesUtil.getDomain(context) + method + "?" + getHttpParams);
    }
}
