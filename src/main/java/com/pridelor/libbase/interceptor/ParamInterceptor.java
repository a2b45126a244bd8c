/*
 * OkHttp interceptor that rewrites each request's URL to add extra query parameters, then passes
 * the new request down the chain.
 */
package com.pridelor.libbase.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the parameters that putAppLanguage puts to the query of every request.
 */
public abstract class ParamInterceptor<T> implements Interceptor {

    /**
     * Receives a fresh, empty TreeMap and returns the parameters to add. Whatever the subclass
     * puts in comes out in key order.
     */
    public abstract TreeMap<String, String> putAppLanguage(TreeMap<String, String> paramTreeMap);

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder url = new StringBuilder(request.url().toString());
        for (Map.Entry<String, String> param : putAppLanguage(new TreeMap<>()).entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
        }
        return chain.proceed(request.newBuilder().url(url.toString()).build());
    }
}
