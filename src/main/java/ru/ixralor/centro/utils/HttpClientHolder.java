/*
 * Sends HTTP requests through one lazily built client and turns each outcome into either a
 * response body or one of three app exceptions. On first use getHttpClient builds the client with
 * plain and TLS socket schemes, a pooled connection manager and 20-second timeouts. request
 * executes the call, reads the body and then maps the status code. Connection failures,
 * authorization refusals and other non-2xx statuses therefore arrive as distinct exception types,
 * while any other I/O error passes through as IOException.
 */
package ru.ixralor.centro.utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.TransportException;

/**
 * One HTTP client shared by every command. A pooling connection manager lets commands on
 * different threads send requests at the same time.
 */
@SuppressWarnings("deprecation")
public class HttpClientHolder {

    /**
     * Used both as the connect timeout and as the socket read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    private static final String CHARSET = "UTF-8";

    private static HttpClient httpClient;

    private static synchronized HttpClient getHttpClient() {
        // The method is synchronized, so two first calls on different threads cannot build two
        // clients; every later call returns the same instance.
        if (httpClient == null) {
            // https goes through the older Scheme constructor, which also accepts the
            // SSLSocketFactory of the platform's own org.apache.http where that one is loaded.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(registry));
            HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MILLIS);
            httpClient = client;
        }
        return httpClient;
    }

    /**
     * Sends the request and returns the response body read as UTF-8. A server that cannot be
     * reached (unknown host, refused connection, timeout) gives InternetConnectionException,
     * status 401 or 403 gives AuthenticationException, and any other status outside 2xx gives
     * TransportException.
     */
    public static String request(HttpUriRequest request) throws IOException, InternetConnectionException,
            TransportException, AuthenticationException {
        HttpResponse response;
        try {
            response = getHttpClient().execute(request);
        } catch (UnknownHostException e) {
            throw new InternetConnectionException(e.toString(), e);
        } catch (ConnectException e) {
            throw new InternetConnectionException(e.toString(), e);
        } catch (InterruptedIOException e) {
            // InterruptedIOException covers socket and connect timeouts, so a 20-second stall
            // counts as having no connection.
            throw new InternetConnectionException(e.toString(), e);
        }

        int status = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        String body;
        try {
            // The body is read before the status is checked, because reading it to the end
            // consumes the entity and hands the pooled connection back even when an exception
            // follows. A response with no entity gives an empty string.
            body = entity != null ? EntityUtils.toString(entity, CHARSET) : "";
        } catch (InterruptedIOException e) {
            throw new InternetConnectionException(e.toString(), e);
        }

        // Checked before the general range test, so 401 and 403 never surface as
        // TransportException.
        if (status == 401 || status == 403) {
            throw new AuthenticationException(request.getURI() + ": " + response.getStatusLine());
        }
        if (status < 200 || status >= 300) {
            throw new TransportException(request.getURI() + ": " + response.getStatusLine());
        }
        return body;
    }
}
