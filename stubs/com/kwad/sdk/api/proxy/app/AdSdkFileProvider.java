package com.kwad.sdk.api.proxy.app;

import androidx.core.content.FileProvider;

/** Stand-in for the ad SDK's file provider: a plain FileProvider; the app only names its class. */
public class AdSdkFileProvider extends FileProvider {
}
