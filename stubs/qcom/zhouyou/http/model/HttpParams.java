package qcom.zhouyou.http.model;

import java.util.LinkedHashMap;

/** Stand-in for the HTTP client's request parameters: names to values, in the order they were put. */
public class HttpParams extends LinkedHashMap<String, String> {
}
