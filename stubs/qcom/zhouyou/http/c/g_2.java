package qcom.zhouyou.http.c;

/** Stand-in for the HTTP client's simple callback: the request's data, or its error. */
public abstract class g_2<T> {

  /** The request failed. */
  public abstract void a(qcom.zhouyou.http.e.a_2 error);

  /** The request succeeded with this data. */
  public abstract void a(T data);
}
