package e;

/** Stand-in for the HTTP library's response body: the text the server sent. */
public final class af {

  private final String content;

  private af(String content) {
    this.content = content;
  }

  /** Creates a body; the text is kept as it is, whatever its media type. */
  public static af a(x contentType, String content) {
    return new af(content);
  }

  /** The body as a string. */
  public String g() {
    return content;
  }
}
