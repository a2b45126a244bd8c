package e;

import java.util.Locale;

/** Stand-in for the HTTP library's media type: a parsed "type/subtype; params" string. */
public final class x {

  private final String text;
  private final String subtype;

  private x(String text, String subtype) {
    this.text = text;
    this.subtype = subtype;
  }

  /** Parses a content type such as "application/json; charset=utf-8". */
  public static x a(String text) {
    String mime = text.split(";", 2)[0].trim();
    int slash = mime.indexOf('/');
    return new x(text, slash < 0 ? "" : mime.substring(slash + 1).toLowerCase(Locale.ROOT));
  }

  /** The subtype, e.g. "json". */
  public String b() {
    return subtype;
  }

  @Override
  public String toString() {
    return text;
  }
}
