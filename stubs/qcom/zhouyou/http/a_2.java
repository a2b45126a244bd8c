package qcom.zhouyou.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import qcom.zhouyou.http.exception.ApiException;
import qcom.zhouyou.http.i.g_2;
import qcom.zhouyou.http.model.ApiResult;
import qcom.zhouyou.http.model.HttpHeaders;

/**
 * Stand-in for the HTTP client: base URL, common headers and interceptors; each request runs on a
 * background thread through the interceptors, then the network interceptors, to the server with
 * OkHttp, and its outcome is handed to the callback on the main thread.
 */
public final class a_2 {

  private static final a_2 INSTANCE = new a_2();
  /**
   * Timeouts are fixed at 15 seconds, with no retry. EasyHttp itself defaults to 60-second
   * timeouts and retries a failed request three times.
   */
  private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
      .connectTimeout(15, TimeUnit.SECONDS)
      .readTimeout(15, TimeUnit.SECONDS)
      .writeTimeout(15, TimeUnit.SECONDS)
      .build();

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
    OkHttpClient.Builder builder = CLIENT.newBuilder();
    interceptors.forEach(builder::addInterceptor);
    networkInterceptors.forEach(builder::addNetworkInterceptor);
    OkHttpClient client = builder.build();
    Thread thread = new Thread(() -> {
      try {
        Request request = new Request.Builder().url(resolve(url)).headers(Headers.of(headers)).method(method, body).build();
        Response response = client.newCall(request).execute();
        ResponseBody responseBody = response.body();
        String text = responseBody == null ? "" : responseBody.string();
        if (debug) {
          Log.d(tag, method + " " + request.url() + " -> " + response.code() + " " + text);
        }
        if (!response.isSuccessful()) {
          throw new ApiException(response.code(), "HTTP " + response.code());
        }
        T result = new Gson().fromJson(text, resultType(proxy));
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
        // Every I/O or runtime failure becomes code -1 here. EasyHttp's ApiException instead sorts
        // failures into its own codes for network, timeout, parse errors and the like.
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

  /** Sees the error of every failed request. */
  public interface b_2 {
    void a(qcom.zhouyou.http.e.a_2 error);
  }
}
