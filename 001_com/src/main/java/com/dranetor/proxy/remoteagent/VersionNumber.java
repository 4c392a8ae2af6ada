package com.dranetor.proxy.remoteagent;

/**
 * Provides various version information.
 */
public final class VersionNumber
{
    private static final int FALLBACK_VERSION = 0x02003003;

    /**
     * Complete encoded version; use getMajor, getMinor and getBuild
     * to retrieve parts of the version.
     */
    public static final int CURRENT_VERSION = FALLBACK_VERSION;

    /**
     * Bits 24 to 27 hold the major, 12 to 23 the minor and 0 to 11 the build. The top four bits
     * are ignored. For example, 0x01002005 gives major 1, minor 2, build 5.
     */
    private static final int MAJOR_MASK = 0x0F000000;
    private static final int MINOR_MASK = 0x00FFF000;
    private static final int BUILD_MASK = 0x00000FFF;


    public static int getMinor(int version)
    {
        return (version & MINOR_MASK) >> 12;
    }


    public static int getBuild(int version)
    {
        return version & BUILD_MASK;
    }


    public static int getMajor(int version)
    {
        return (version & MAJOR_MASK) >> 24;
    }
}
