/*
 * Callback interface that takes three Properties sets and returns a boolean result.
 */
package com.dranetor.reports.queryengine.driver;

import java.util.Properties;

public interface UserLogonProvider
{
    public boolean getUserLogonInfo(Properties inputProperties, Properties info, Properties previousProperties);
}
