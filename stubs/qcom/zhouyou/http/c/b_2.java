package qcom.zhouyou.http.c;

import qcom.zhouyou.http.model.ApiResult;

/**
 * Stand-in for the HTTP client's callback proxy: made as an anonymous subclass so that the
 * response envelope's type T can be read from it; hands the envelope's data to the callback.
 */
public abstract class b_2<T extends ApiResult<R>, R> {

  private final g_2<R> callBack;

  public b_2(g_2<R> callBack) {
    this.callBack = callBack;
  }

  public g_2<R> getCallBack() {
    return callBack;
  }
}
