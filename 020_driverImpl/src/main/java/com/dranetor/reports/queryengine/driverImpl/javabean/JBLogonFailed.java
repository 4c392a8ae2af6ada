/*
 * Logon-failure exception for the JavaBean driver. Its four constructors pass their arguments
 * straight to LogonFailedException and differ only in whether substitution strings and a cause are
 * supplied.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class JBLogonFailed extends LogonFailedException
{
    public JBLogonFailed(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey)
    {
        super(RCI, debugInfo, resourcesFactory, resourceKey);
    }

    public JBLogonFailed(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey, Throwable cause)
    {
        super(RCI, debugInfo, resourcesFactory, resourceKey, cause);
    }

    public JBLogonFailed(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey, Object substitutionStrings)
    {
        super(RCI, debugInfo, resourcesFactory, resourceKey, substitutionStrings);
    }

    public JBLogonFailed(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey, Object substitutionStrings, Throwable cause)
    {
        super(RCI, debugInfo, resourcesFactory, resourceKey, substitutionStrings, cause);
    }
    /**
     * Returns false whichever constructor built the exception, so a failure of this type never
     * signals that logon credentials are required.
     */
    public boolean GetIsLogonRequired()
    {
        return false;
    }
}
