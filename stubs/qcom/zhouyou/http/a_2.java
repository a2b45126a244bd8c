package qcom.zhouyou.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import qcom.zhouyou.http.exception.ApiException;
import qcom.zhouyou.http.i.g_2;
import qcom.zhouyou.http.model.ApiResult;
import qcom.zhouyou.http.model.HttpHeaders;

/**
 * Stand-in for the HTTP client: base URL, common headers and interceptors; each request runs on a
 * background thread through the interceptors, then the network interceptors, to the server over
 * HttpURLConnection (the HTTP library's request and response types, not its client), and its outcome
 * is handed to the callback on the main thread.
 */
public final class a_2 {

  private static final a_2 INSTANCE = new a_2();
  private static final int TIMEOUT_MILLIS = 15000;

  private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
  private final List<Interceptor> networkInterceptors = new CopyOnWriteArrayList<>();
  private final HttpHeaders commonHeaders = new HttpHeaders();
  private volatile String baseUrl;
  private volatile String tag = "EasyHttp";
  private volatile boolean debug;
  private volatile b_2 errorHook;

  /** Called once with the application; the client keeps nothing from it. */
  public static void a(Application application) {
  }

  public static a_2 a() {
    return INSTANCE;
  }

  /** Logs each call under the tag when debug is on. */
  public a_2 a(String tag, boolean debug) {
    this.tag = tag;
    this.debug = debug;
    return this;
  }

  /** Sets the base URL that request paths are resolved against. */
  public a_2 b(String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  /** Adds an interceptor; interceptors run in the order added. */
  public a_2 a(Interceptor interceptor) {
    interceptors.add(interceptor);
    return this;
  }

  /** Adds a network interceptor; these run after all the others, just before the server is called. */
  public a_2 b(Interceptor interceptor) {
    networkInterceptors.add(interceptor);
    return this;
  }

  /** Adds headers sent with every request; a name put again takes the new value, a null value is not sent. */
  public a_2 a(HttpHeaders headers) {
    synchronized (commonHeaders) {
      commonHeaders.putAll(headers);
    }
    return this;
  }

  /** Sets the hook that sees every failed request's error, after its own callback. */
  public a_2 a(b_2 errorHook) {
    this.errorHook = errorHook;
    return this;
  }

  /** A POST request to the path. */
  public static g_2 d(String url) {
    return new g_2(url);
  }

  /**
   * Sends the request in the background. A 2xx response's body is read as the proxy's envelope
   * type; an envelope that is ok hands its data to the callback, any other outcome an ApiException.
   */
  public <T extends ApiResult<R>, R> void enqueue(String method, String url, RequestBody body, qcom.zhouyou.http.c.b_2<T, R> proxy) {
    Map<String, String> headers;
    synchronized (commonHeaders) {
      headers = new LinkedHashMap<>(commonHeaders);
    }
    headers.values().removeIf(value -> value == null);
    List<Interceptor> chain = new ArrayList<>(interceptors);
    chain.addAll(networkInterceptors);
    Thread thread = new Thread(() -> {
      try {
        Request request = new Request.Builder().url(resolve(url)).headers(Headers.of(headers)).method(method, body).build();
        Response response = new Chain(chain, 0, request).proceed(request);
        if (response.code() < 200 || response.code() >= 300) {
          throw new ApiException(response.code(), "HTTP " + response.code());
        }
        ResponseBody responseBody = response.body();
        T result = new Gson().fromJson(responseBody == null ? "" : responseBody.string(), resultType(proxy));
        if (result == null) {
          throw new ApiException(-1, "empty response");
        }
        if (!result.isOk()) {
          throw new ApiException(result.getCode(), result.getMsg());
        }
        R data = result.getData();
        post(() -> proxy.getCallBack().a(data));
      } catch (ApiException error) {
        fail(proxy, error);
      } catch (IOException | RuntimeException error) {
        fail(proxy, new ApiException(-1, String.valueOf(error.getMessage())));
      }
    }, tag);
    thread.setDaemon(true);
    thread.start();
  }

  private void fail(qcom.zhouyou.http.c.b_2<?, ?> proxy, ApiException error) {
    if (debug) {
      Log.d(tag, "failed: " + error.getCode() + " " + error.getMessage());
    }
    post(() -> {
      proxy.getCallBack().a(error);
      b_2 hook = errorHook;
      if (hook != null) {
        hook.a(error);
      }
    });
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  private String resolve(String url) {
    String base = baseUrl;
    if (base == null || url.startsWith("http://") || url.startsWith("https://")) {
      return url;
    }
    return base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
  }

  private static Type resultType(Object proxy) {
    Type type = proxy.getClass().getGenericSuperclass();
    return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : ApiResult.class;
  }

  private Response send(Request request) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) request.url().url().openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      connection.setRequestMethod(request.method());
      Headers headers = request.headers();
      for (int i = 0; i < headers.size(); i++) {
        connection.setRequestProperty(headers.name(i), headers.value(i));
      }
      RequestBody body = request.body();
      if (body != null) {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        if (body.contentType() != null) {
          connection.setRequestProperty("Content-Type", body.contentType().toString());
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(buffer.readByteArray());
        }
      }
      int code = connection.getResponseCode();
      InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
      String text = in == null ? "" : read(in);
      if (debug) {
        Log.d(tag, request.method() + " " + request.url() + " -> " + code + " " + text);
      }
      String contentType = connection.getContentType();
      return new Response.Builder()
          .request(request)
          .protocol(Protocol.HTTP_1_1)
          .code(code)
          .message(String.valueOf(connection.getResponseMessage()))
          .body(ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), text))
          .build();
    } finally {
      connection.disconnect();
    }
  }

  private static String read(InputStream in) throws IOException {
    try (InputStream stream = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      for (int n; (n = stream.read(chunk)) != -1; ) {
        out.write(chunk, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  /** The part of the call from one interceptor on; the last link calls the server. */
  private final class Chain implements Interceptor.Chain {

    private final List<Interceptor> interceptors;
    private final int index;
    private final Request request;

    Chain(List<Interceptor> interceptors, int index, Request request) {
      this.interceptors = interceptors;
      this.index = index;
      this.request = request;
    }

    @Override
    public Request request() {
      return request;
    }

    @Override
    public Response proceed(Request next) throws IOException {
      if (index < interceptors.size()) {
        return interceptors.get(index).intercept(new Chain(interceptors, index + 1, next));
      }
      return send(next);
    }

    /** None: the server is called over HttpURLConnection. */
    @Override
    public Connection connection() {
      return null;
    }

    @Override
    public Call call() {
      throw new UnsupportedOperationException("no Call: the server is called over HttpURLConnection");
    }

    // The timeouts are fixed: each with... call returns the chain as it is.
    @Override
    public int connectTimeoutMillis() {
      return TIMEOUT_MILLIS;
    }

    @Override
    public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
      return this;
    }

    @Override
    public int readTimeoutMillis() {
      return TIMEOUT_MILLIS;
    }

    @Override
    public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
      return this;
    }

    @Override
    public int writeTimeoutMillis() {
      return TIMEOUT_MILLIS;
    }

    @Override
    public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
      return this;
    }
  }

  /** Sees the error of every failed request. */
  public interface b_2 {
    void a(qcom.zhouyou.http.e.a_2 error);
  }
}
