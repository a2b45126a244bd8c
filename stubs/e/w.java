package e;

import java.io.IOException;

/** Stand-in for the HTTP library's interceptor: sees each request and its response on the way. */
public interface w {

  ae intercept(a_2 chain) throws IOException;

  /** The rest of the call, from one interceptor on. */
  interface a_2 {

    /** The request as it stands. */
    ac a();

    /** Hands the request on and returns its response. */
    ae a(ac request) throws IOException;
  }
}
