package qcom.zhouyou.http.model;

/** Stand-in for the HTTP client's response envelope: {"code", "msg", "data"}, code 0 meaning success. */
public class ApiResult<T> {

  private int code;
  private String msg;
  private T data;

  public int getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  public T getData() {
    return data;
  }

  public boolean isOk() {
    return code == 0;
  }
}
