// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): the handle of a running request.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private final String url;

    public HttpHandler(String url) {
        this.url = url;
    }
}
