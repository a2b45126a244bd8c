package f;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for the HTTP library's I/O buffer: bytes written in, read back as UTF-8 text. */
public class c_2 {

  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  public c_2 write(byte[] data) {
    bytes.write(data, 0, data.length);
    return this;
  }

  /** Reads the whole buffer as UTF-8 text. */
  public String t() {
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
