/*
 * init switches on the AppCacheFlags storage flag that QLog.log checks, so later log() lines go
 * straight to android.util.Log. It then posts true to spStatus on the application's view model for
 * whoever observes it.
 */
package com.pridelor.libbase.privacy;

import android.content.Context;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.cache.AppCacheFlags;

/**
 * After consent, allows storage: the cached logs are replayed and the startup stats reported.
 */
public class PrivacyManager {

    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The flag is set before the post, so observers woken by spStatus already find storage on.
        // The application context must be a LibBaseApplication, or the cast below throws.
        AppCacheFlags.getInstance().setSpEnabled(true);
        ((LibBaseApplication) context.getApplicationContext()).getAppViewModel().spStatus.postValue(true);
    }
}
