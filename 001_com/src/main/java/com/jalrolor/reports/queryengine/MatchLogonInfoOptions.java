/*
 * A single public boolean option, false until a caller sets it.
 */
package com.jalrolor.reports.queryengine;

public class MatchLogonInfoOptions
{
    public boolean matchCredentials = false;
}
