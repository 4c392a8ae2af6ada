/*
 * Three-part version number ordered by major, then minor, then build; the two-argument constructor
 * sets build to 0. DEFAULT and CURRENT are separate objects holding the same 11.0.0, so compareTo
 * returns 0 between them.
 */
package com.dranetor.reports.common;

public class Version implements Comparable
{
    private int major;
    private int minor;
    private int build;
    public static final Version DEFAULT;
    public static final Version CURRENT;
    
    public Version(final int major, final int minor, final int build) {
        this.initialize(major, minor, build);
    }
    
    public Version(final int major, final int minor) {
        this.initialize(major, minor, 0);
    }
    
    private final void initialize(final int major, final int minor, final int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }
    
    /**
     * The first differing field decides: 11.0.5 against 11.1.0 returns -1 at the minor step. A
     * non-Version argument throws ClassCastException.
     */
    public final int compareTo(final Object o) {
        final Version version = (Version)o;
        if (this.major < version.major) {
            return -1;
        }
        if (this.major > version.major) {
            return 1;
        }
        if (this.minor < version.minor) {
            return -1;
        }
        if (this.minor > version.minor) {
            return 1;
        }
        if (this.build < version.build) {
            return -1;
        }
        if (this.build > version.build) {
            return 1;
        }
        return 0;
    }
    
    public int getMajor() {
        return this.major;
    }
    
    public int getMinor() {
        return this.minor;
    }
    
    public int getBuild() {
        return this.build;
    }
    
    static {
        DEFAULT = new Version(11, 0, 0);
        CURRENT = new Version(11, 0, 0);
    }
}
