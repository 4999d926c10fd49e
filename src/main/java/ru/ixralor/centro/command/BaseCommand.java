/*
 * Supplies the shared request-and-parse path for commands. A subclass fills the params list
 * through addParam and supplies its HTTP request, then execute sends that request through
 * HttpClientHolder and hands the raw response string to whatever parser the subclass assigned.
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

public abstract class BaseCommand<T> implements Command<T> {

	protected static final String ROOT_URL = "http://shop.example/mobile/";
    protected static final String MOCK_ROOT_URL = "http://mockapi.example/api/v1/";
    /**
     * Set by each subclass constructor; execute depends on it to turn the response into a
     * CommandResult.
     */
    protected Parser<T> parser;

    /**
     * Called once per execute, so the request reflects whatever params exist at that moment.
     */
    abstract HttpUriRequest getHttpRequest(Context context);

	/**
	 * Parameters keep insertion order, and a repeated name is appended again rather than replaced.
	 */
	protected List<NameValuePair> params = new ArrayList<NameValuePair>();

	protected void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

    @Override
    public CommandResult<T> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException {

        String resp = HttpClientHolder.request(getHttpRequest(context));

        // When no parser was assigned, callers receive null instead of a result object.
        return parser != null ? parser.parse(resp) : null;
    }

}
