package qcom.zhouyou.http;

import qcom.zhouyou.http.model.HttpHeaders;

/** Stand-in for the HTTP client under its plain name: the same client as qcom.zhouyou.http.a_2. */
public final class EasyHttp {

  private static final EasyHttp INSTANCE = new EasyHttp();

  public static EasyHttp getInstance() {
    return INSTANCE;
  }

  /** Adds headers sent with every request. */
  public EasyHttp addCommonHeaders(HttpHeaders headers) {
    a_2.a().a(headers);
    return this;
  }
}
