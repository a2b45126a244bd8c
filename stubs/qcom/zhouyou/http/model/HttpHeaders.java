package qcom.zhouyou.http.model;

import java.util.LinkedHashMap;

/** Stand-in for the HTTP client's header set: names to values, in the order they were put. */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
