/*
 * Turns the collected parameters into a GET request on the VK method URL.
 */
package ru.ixralor.centro.command;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class VKGetBaseCommand<T> extends VKBaseCommand<T> {

    protected final String method;

    public VKGetBaseCommand(String method){
        super();
        this.method = method;
    }

    @Override
    HttpUriRequest getHttpRequest() {
        // Values are percent-encoded as UTF-8 and joined with '&'. For example, method photos.get
        // with aid=7 and extended=1 gives VK_ROOT_URL + "photos.get?aid=7&extended=1".
        String getHttpParams = URLEncodedUtils.format(params, "utf-8");
        return new HttpGet(VK_ROOT_URL + method +  "?" + getHttpParams);
    }
}
