package e;

import java.nio.charset.StandardCharsets;

/** Stand-in for the HTTP library's request body: text with its media type. */
public final class ad {

  private final x contentType;
  private final byte[] content;

  private ad(x contentType, byte[] content) {
    this.contentType = contentType;
    this.content = content;
  }

  public static ad a(x contentType, String content) {
    return new ad(contentType, content.getBytes(StandardCharsets.UTF_8));
  }

  /** The content type. */
  public x a() {
    return contentType;
  }

  /** Writes the body into the buffer. */
  public void a(f.c_2 sink) {
    sink.write(content);
  }
}
