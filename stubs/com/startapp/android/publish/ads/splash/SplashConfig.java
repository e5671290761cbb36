/*
 * Stand-in for the StartApp ad SDK's splash settings, which can't be reached here.
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }
}
