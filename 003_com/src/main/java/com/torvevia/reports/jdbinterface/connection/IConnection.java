package com.torvevia.reports.jdbinterface.connection;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.List;

/**
 * Base interface for connections in this package, extended by IAttach, IConnectionMetadata and
 * IConnectionUI. Logon properties travel as ParameterInfo lists, and LogonOptions picks the
 * ForSave or ForLogon set.
 */
public interface IConnection
{
    /** Opens the connection for logon */
    public void Open() throws DBException;

    /** Closes the connection */
    public void Close();

    /**
     * Returns the current logon properties of the connection.
     * @param options <code>ForSave</code> or <code>ForLogon</code>
     */
    public List<ParameterInfo> GetLogonProperties(LogonOptions options);

   /**
    * Sets the logon properties of the connection.
    * @param properties a list of the user specified connection properties
    */
    public void SetLogonProperties(List<ParameterInfo> properties);

    /**
     * Determines whether connection matches the passed connection.
     * @param conn the connection to compare with
     * @param matchPassword true if password should be matched
     * @return true iff connection matches
     */
    public boolean Matches(IConnection conn, boolean matchPassword) throws DBException;

    /** Returns the server alias of the connection. */
    public String GetAlias();

    /** Sets the server alias of the connection */
    public void SetAlias(String alias);
}
