package e;

/** Stand-in for the HTTP library's response: status code and body. */
public final class ae {

  private final int code;
  private final af body;

  public ae(int code, af body) {
    this.code = code;
    this.body = body;
  }

  /** The HTTP status code. */
  public int code() {
    return code;
  }

  /** The body, or null. */
  public af h() {
    return body;
  }

  /** A builder that starts from this response. */
  public a_2 i() {
    return new a_2(this);
  }

  /** Builds a changed copy of a response. */
  public static final class a_2 {

    private final int code;
    private af body;

    a_2(ae response) {
      code = response.code;
      body = response.body;
    }

    /** Sets the body. */
    public a_2 a(af body) {
      this.body = body;
      return this;
    }

    /** Builds the response. */
    public ae a() {
      return new ae(code, body);
    }
  }
}
