package com.jalrolor.reports.queryengine.util;

/**
 * Reads variables of the process environment (e.g. ODBCINI).
 */
public final class EnvironmentVariables
{
    private EnvironmentVariables()
    {
    }

    /**
     * @return the value of the environment variable, or null when it is not set
     */
    public static String getenv(String name)
    {
        return System.getenv(name);
    }
}
