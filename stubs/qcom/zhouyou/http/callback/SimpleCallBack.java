/*
 * Passes the client's data to onSuccess and its errors, wrapped as ApiException where needed, to
 * onError.
 */
package qcom.zhouyou.http.callback;

import qcom.zhouyou.http.c.g_2;
import qcom.zhouyou.http.exception.ApiException;

/** Stand-in for the HTTP client's simple callback under its plain names. */
public abstract class SimpleCallBack<T> extends g_2<T> {

  public abstract void onSuccess(T data);

  public abstract void onError(ApiException error);

  @Override
  public final void a(T data) {
    onSuccess(data);
  }

  @Override
  public final void a(qcom.zhouyou.http.e.a_2 error) {
    onError(error instanceof ApiException ? (ApiException) error : new ApiException(error.getCode(), error.getMessage()));
  }
}
