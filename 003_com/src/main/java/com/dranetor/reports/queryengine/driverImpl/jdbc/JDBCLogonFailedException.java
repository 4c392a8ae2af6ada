/*
 * Signals a failed logon in the JDBC driver layer. Each constructor passes its message ID, text,
 * resource factory, resource ID, optional arguments and cause straight to LogonFailedException.
 * The override answers that a logon is required.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class JDBCLogonFailedException extends LogonFailedException
{
    /**
     * Constant behind GetIsLogonRequired; because it is static final and true, every instance of
     * this exception gives the same answer.
     */
    public static final boolean logonIsRequired = true;
    
    public JDBCLogonFailedException(String messageID, String message, CrystalResourcesFactory factory, String resourceID)
    {
        super(messageID, message, factory, resourceID);
    }

    public JDBCLogonFailedException(String messageID, String message, CrystalResourcesFactory factory, String resourceID, Throwable e)
    {
        super(messageID, message, factory, resourceID, e);
    }

    public JDBCLogonFailedException(String messageID, String message, CrystalResourcesFactory factory, String resourceID, Object arguments)
    {
        super(messageID, message, factory, resourceID, arguments);
    }

    public JDBCLogonFailedException(String messageID, String message, CrystalResourcesFactory factory, String resourceID, Object arguments,
            Throwable e)
    {
        super(messageID, message, factory, resourceID, arguments, e);
    }

    /**
     * This variant takes an existing CrystalException and its message text instead of a resource
     * factory and resource ID.
     */
    public JDBCLogonFailedException(String messageID, String crystalExceptionMessage, CrystalException e)
    {
        super(messageID, crystalExceptionMessage, e);
    }

    @Override
    public boolean GetIsLogonRequired()
    {
        return logonIsRequired;
    }
}
