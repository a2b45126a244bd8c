package qcom.zhouyou.http.exception;

/** Stand-in for the HTTP client's API exception under its plain name; the client raises these. */
public class ApiException extends qcom.zhouyou.http.e.a_2 {

  public ApiException(int code, String message) {
    super(code, message);
  }
}
