package e;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the HTTP library's request: method, URL, headers, body and tags. */
public final class ac {

  private final String method;
  private final String url;
  private final Map<String, String> headers;
  private final ad body;
  private final Map<Class<?>, Object> tags;

  public ac(String method, String url, Map<String, String> headers, ad body, Map<Class<?>, Object> tags) {
    this.method = method;
    this.url = url;
    this.headers = new LinkedHashMap<>(headers);
    this.body = body;
    this.tags = new HashMap<>(tags);
  }

  /** The method, "GET" or "POST". */
  public String b() {
    return method;
  }

  /** The URL. */
  public String a() {
    return url;
  }

  /** The header's value, or null. */
  public String a(String name) {
    return headers.get(name);
  }

  public Map<String, String> headers() {
    return headers;
  }

  /** The tag stored under the type, or null. */
  public <T> T a(Class<T> type) {
    return type.cast(tags.get(type));
  }

  /** The body, or null. */
  public ad d() {
    return body;
  }

  /** A builder that starts from this request. */
  public a_2 f() {
    return new a_2(this);
  }

  /** Builds a changed copy of a request. */
  public static final class a_2 {

    private String method;
    private String url;
    private final Map<String, String> headers;
    private ad body;
    private final Map<Class<?>, Object> tags;

    a_2(ac request) {
      method = request.method;
      url = request.url;
      headers = request.headers;
      body = request.body;
      tags = new HashMap<>(request.tags);
    }

    /** Sets a tag. */
    public <T> a_2 a(Class<? super T> type, T tag) {
      tags.put(type, tag);
      return this;
    }

    /** Sets the URL. */
    public a_2 a(String url) {
      this.url = url;
      return this;
    }

    /** Makes it a POST with this body. */
    public a_2 a(ad body) {
      this.method = "POST";
      this.body = body;
      return this;
    }

    /** Builds the request. */
    public ac d() {
      return new ac(method, url, headers, body, tags);
    }
  }
}
