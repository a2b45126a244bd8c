package com.hjq.b;

import java.util.Locale;

/** Stand-in for the app-language library's listener: told when the app's or the system's language changes. */
public interface f_2 {

  /** The app's language changed. */
  void a(Locale oldLocale, Locale newLocale);

  /** The system's language changed. */
  void b(Locale oldLocale, Locale newLocale);
}
