package qcom.zhouyou.http.i;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import qcom.zhouyou.http.a_2;
import qcom.zhouyou.http.c.b_2;
import qcom.zhouyou.http.model.ApiResult;

/** Stand-in for the HTTP client's POST request: a path and a JSON body, sent by the client. */
public class g_2 {

  private final String url;
  private String json = "";

  public g_2(String url) {
    this.url = url;
  }

  /** Sets the body, sent as application/json. */
  public g_2 b(String json) {
    this.json = json;
    return this;
  }

  /** Sends the request; its data or error reaches the proxy's callback on the main thread. */
  public <T extends ApiResult<R>, R> void a(b_2<T, R> proxy) {
    a_2.a().enqueue("POST", url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json), proxy);
  }
}
