package com.pridelor.libbase.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import e.ac;
import e.ae;
import e.w;

/**
 * Adds the parameters that putAppLanguage puts to the query of every request.
 */
public abstract class ParamInterceptor<T> implements w {

    public abstract TreeMap<String, String> putAppLanguage(TreeMap<String, String> paramTreeMap);

    @Override
    public ae intercept(w.a_2 chain) throws IOException {
        ac request = chain.a();
        StringBuilder url = new StringBuilder(request.a());
        for (Map.Entry<String, String> param : putAppLanguage(new TreeMap<>()).entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
        }
        return chain.a(request.f().a(url.toString()).d());
    }
}
