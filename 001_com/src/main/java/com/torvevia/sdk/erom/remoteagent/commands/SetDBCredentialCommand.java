package com.torvevia.sdk.erom.remoteagent.commands;

import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Keeps database logon details as named entries in a PropertyBag input under the SET_DB_CREDENTIAL
 * id.
 */
public  class SetDBCredentialCommand extends CommandWrapper
{
    //////////////////////////////////////
    // Constants for command input
    /////////////////////////////////////
    public static final String CMD_IN_CONNID    = "CID";
    /**
     * These short keys are the bag's wire names, and the sender and the receiver must use the same
     * ones.
     */
    public static final String CMD_IN_SERVERNAME = "SVR";
    public static final String CMD_IN_DBNAME = "DBN";
    public static final String CMD_IN_USERNAME   = "USR";
    public static final String CMD_IN_PASSWORD   = "PWD";

    /**
     * Constructor. Creates a command from an existing command (generally
     * of the same type, but need not be).
     * @param command
     */
    public SetDBCredentialCommand(Command command)
    {
        // Reads whatever input the given command holds; when that input is not a PropertyBag,
        // every named getter returns null.
        super(command);
    }

    /**
     * Constructor. Creates a command from an existing propertybag.
     * @param input
     */
    public SetDBCredentialCommand(PropertyBag input)
    {
        // A null bag is replaced so that the named setters always have somewhere to store their
        // values.
        super(CommandID.SET_DB_CREDENTIAL,
            (input != null) ? input : new PropertyBag());
    }

    /**
     * Constructor. Creates a command with an empty propertybag input.
     */
    public SetDBCredentialCommand()
    {
        this(new PropertyBag());
    }

    /**
     * Constructor. Creates the command with the specified credentials.
     * @param conn
     */
    public SetDBCredentialCommand(IConnectionInfo conn)
    {
        this();
        if (conn != null)
        {
            // The connection ID is never filled from conn, so getConnectionID stays null unless
            // the bag already holds it.
            setInputValue(CMD_IN_SERVERNAME, getServerName(conn));
            setInputValue(CMD_IN_DBNAME, getDBName(conn));
            setInputValue(CMD_IN_USERNAME, conn.getUserName());
            // The password is kept in plain form inside the input bag.
            setInputValue(CMD_IN_PASSWORD, conn.getPassword());
        }
    }

    /**
     * @return connection server name
     */
    public String getServerName()
    {
        // The value must be a String or null, or this cast throws ClassCastException.
        return (String)getInputValue(CMD_IN_SERVERNAME);
    }

    /**
     * @return database name
     */
    public String getDBName()
    {
        return (String)getInputValue(CMD_IN_DBNAME);
    }

    /**
     * @return connection ID
     */
    public String getConnectionID()
    {
        return (String)getInputValue(CMD_IN_CONNID);
    }

    /**
     * @return user name
     */
    public String getUsername()
    {
        return (String)getInputValue(CMD_IN_USERNAME);
    }

    /**
     * @return password
     */
    public String getPassword()
    {
        return (String)getInputValue(CMD_IN_PASSWORD);
    }

    /**
     * @return IConnectionInfo object
     */
    public IConnectionInfo getConnectionInfo()
    {
        // Always rebuilds an SQL-kind connection using only the generic attribute names, whatever
        // kind the source connection was.
        IConnectionInfo connInfo = new ConnectionInfo();
        connInfo.setKind(ConnectionInfoKind.SQL);
        PropertyBag attr = new PropertyBag();
        attr.putStringValue("Server Name", getServerName());
        attr.putStringValue("Database Name", getDBName());
        connInfo.setAttributes(attr);
        connInfo.setUserName(getUsername());
        connInfo.setPassword(getPassword());
        return connInfo;
    }

    //////////////////////////////////////////////////////////////////////////////
    /**
     * Utility function. Returns the server name
     * of the given connection.
     * @param conn
     * @return server name or null
     */
    //////////////////////////////////////////////////////////////////////////////
    public static String getServerName(IConnectionInfo conn)
    {
        if (conn != null)
        {
            PropertyBag attrBag = conn.getAttributes();
            ConnectionInfoKind connType = conn.getKind();
            if (attrBag != null && connType != null)
            {
                // Connections of kind value 5 keep their server under a QE_ attribute name, while
                // every other kind uses "Server Name".
                if (connType.value() == 5)
                    return attrBag.getStringValue("QE_ServerDescription");
                else
                    return attrBag.getStringValue("Server Name");
            }
        }
        // Returns null when the connection, its attributes or its kind is missing.
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////
    /**
     * Utility function. Returns the database
     * name of the given connection.
     * @param conn
     * @return database name or null
     */
    //////////////////////////////////////////////////////////////////////////////
    public static String getDBName(IConnectionInfo conn)
    {
        if (conn != null)
        {
            PropertyBag attrBag = conn.getAttributes();
            ConnectionInfoKind connType = conn.getKind();
            if (attrBag != null && connType != null)
            {
                // Picks the database name attribute by the same kind-5 rule used for the server
                // name.
                if (connType.value() == 5)
                    return attrBag.getStringValue("QE_DatabaseName");
                else
                    return attrBag.getStringValue("Database Name");
            }
        }
        return null;
    }






}
