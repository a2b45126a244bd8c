package com.hjq.b;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app-language library: the app's language is the one last set (kept in
 * SharedPreferences) or, when none is set, the system's; it is put onto the resources of the
 * contexts handed in.
 */
public final class e_2 {

  private static final String PREFS = "app_language";
  private static final String KEY = "language";
  private static final List<f_2> listeners = new CopyOnWriteArrayList<>();
  private static Application application;
  private static Locale systemLocale;

  private e_2() {
  }

  /** Starts the library and watches the system's language. */
  public static void a(Application app) {
    application = app;
    systemLocale = b();
    app.registerComponentCallbacks(new ComponentCallbacks() {
      @Override
      public void onConfigurationChanged(Configuration newConfig) {
        Locale oldLocale = systemLocale;
        Locale newLocale = b();
        if (!newLocale.equals(oldLocale)) {
          systemLocale = newLocale;
          for (f_2 listener : listeners) {
            listener.b(oldLocale, newLocale);
          }
        }
      }

      @Override
      public void onLowMemory() {
      }
    });
  }

  /** Puts the app's language, if one is set, onto the context; returns the context to attach. */
  public static Context a(Context context) {
    Locale locale = saved(context);
    if (locale != null) {
      apply(context.getResources(), locale);
    }
    return context;
  }

  /** The app's language. */
  public static Locale a() {
    Locale locale = application == null ? null : saved(application);
    return locale != null ? locale : b();
  }

  /** The system's language. */
  public static Locale b() {
    return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
  }

  /** Whether the app follows the system's language (none set). */
  public static boolean c() {
    return application == null || saved(application) == null;
  }

  /** Sets the app's language and puts it onto the context and its application. */
  public static void a(Context context, Locale locale) {
    Locale saved = saved(context);
    Locale oldLocale = saved != null ? saved : b();
    prefs(context).edit().putString(KEY, locale.toLanguageTag()).apply();
    apply(context.getResources(), locale);
    apply(context.getApplicationContext().getResources(), locale);
    if (!locale.equals(oldLocale)) {
      for (f_2 listener : listeners) {
        listener.a(oldLocale, locale);
      }
    }
  }

  /** Adds a listener. */
  public static void a(f_2 listener) {
    listeners.add(listener);
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  private static Locale saved(Context context) {
    String tag = prefs(context).getString(KEY, null);
    return tag == null ? null : Locale.forLanguageTag(tag);
  }

  private static void apply(Resources resources, Locale locale) {
    Configuration config = new Configuration(resources.getConfiguration());
    config.setLocale(locale);
    resources.updateConfiguration(config, resources.getDisplayMetrics());
  }
}
