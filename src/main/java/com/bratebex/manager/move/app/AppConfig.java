/*
 * Process-wide mutable settings: the distribution channel and a flag that gates interstitial ads.
 */
package com.bratebex.manager.move.app;

public final class AppConfig {
    public static String channel = "googleplay";
    public static Boolean adEnabled = true;
}
