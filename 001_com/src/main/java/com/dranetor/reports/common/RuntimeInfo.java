package com.dranetor.reports.common;

/**
 * Facts about the Java runtime the reports run on.
 */
public final class RuntimeInfo
{
    private static final boolean regexSupported = hasClass("java.util.regex.Pattern");

    private RuntimeInfo()
    {
    }

    /**
     * Whether the runtime holds java.util.regex, so String.replaceAll and similar can be used.
     */
    public static boolean supportsRegex()
    {
        return regexSupported;
    }

    private static boolean hasClass(String name)
    {
        try {
            Class.forName(name);
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        catch (LinkageError e) {
            return false;
        }
    }
}
