/*
 * Base for VK API calls. Subclasses fill params in their constructors, set a parser and supply the
 * HTTP request. execute sends that request through the shared HttpClientHolder and passes the raw
 * response text to the parser.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.Parser;
import ru.ixralor.centro.utils.HttpClientHolder;

abstract public class VKBaseCommand<T> implements Command<T> {

    public static final String OWNER_ID = "20623271";
    protected static final String PARAM_NAME_OWNER_ID = "owner_id";
    /**
     * VK API reads a negative owner_id as a community rather than a user, so every command that
     * sends this value targets that community.
     */
    protected static final String PARAM_VALUE_OWNER_ID = "-" + OWNER_ID;
    protected static final String VK_ROOT_URL = "https://api.vk.com/method/";

    /**
     * Kept in insertion order, which is also the order they take in the request.
     */
    protected List<NameValuePair> params;

    protected Parser<T> parser;

    public VKBaseCommand(){
        params = new ArrayList<NameValuePair>();
    }

    @Override
    public CommandResult<T> execute(Context context)
            throws SQLException, IOException, InternetConnectionException,
            JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {
        String response = HttpClientHolder.request(getHttpRequest());
        // With no parser the method returns null instead of a CommandResult, so the caller gets no
        // code either.
        return parser != null ? parser.parse(response) : null;
    }

    protected void addParam(String name, String value){
        params.add(new BasicNameValuePair(name, value));
    }

    abstract HttpUriRequest getHttpRequest();

}
