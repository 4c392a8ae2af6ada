/*
 * Holds two compile-time boolean flags, both true; the private constructor prevents any instance.
 */
package com.jalrolor.reports;

public class Config {
    public static final boolean verboseLogging = true;
    public static final boolean strictMode = true;
    
    private Config() {}
}
