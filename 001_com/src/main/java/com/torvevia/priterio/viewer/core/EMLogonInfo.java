package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.EncoderDecoder;
import com.dranetor.Utilities.EscStringTokenizer;
import com.dranetor.Utilities.StringUtil;

import java.io.IOException;

/**
 * Class representing log-on data for a particular report file or sub-report file.
 */
public class EMLogonInfo extends EM_Object {

    private static final String USER_KEY = "user";
    private static final String PASSWORD_KEY = "password";
    private static final String SERVER_PREFIX = "-";
    private static final String DOT_SEPARATOR = ".";
    private static final String AT_SEPARATOR = "@";
    
	/**
	 * Checks if the given string represents a log-on info data member. 
	 * @param info String to check.
	 * @return true if info represents a log-on data member, false otherwise.
	 */
	public static boolean isOneOf(String info) {
        String lInfo = info.toLowerCase();
		// Prefix match ignoring case, so "user", "User2" and "password-srv.db" all count.
		return lInfo.startsWith(USER_KEY) || lInfo.startsWith(PASSWORD_KEY);
	}

    /**
     * Parses the numeric suffix, e.g. "user3" gives 3; an empty or non-numeric suffix gives -1.
     */
    private static int parseIndex(String logon) {
        String l = logon.toLowerCase();
        try {
            if (l.startsWith(USER_KEY))
                return Integer.parseInt(logon.substring(USER_KEY.length()));
            else if (l.startsWith(PASSWORD_KEY))
                return Integer.parseInt(logon.substring(PASSWORD_KEY.length()));
        } catch (NumberFormatException e) {
        }
        return -1;
    }

	private boolean     infoNeeded;
	private String      serverName = "";
	private String      databaseName = "";
	private String      subreportName = "";
	private String      userId = "";
	private String      password = "";
	/**
	 * -1 means no numeric index, so the logon is identified by server and database instead.
	 */
	private int         index = -1;

    /**
     * Optional trailing strings; empty when the record lacks them.
     */
    private String extraInfo1 = "";
    private String extraInfo2 = "";

	public EMLogonInfo() {
	}

    /**
     * Log-on info based on logon string key and value.
     */
	public EMLogonInfo(String name, String data) {
		parseLogon(name, data);
	}

	/**
	 * Constructor for a set of log-on parameters pertaining to a particular log-on.
	 * @param serverName Log-on server name.
	 * @param databaseName Database name.
	 * @param subreportName Sub-report name
	 * @param userId Log-on user identifier.
	 */
	public EMLogonInfo(String serverName, String databaseName,
			String subreportName, String userId) {
		// Null arguments become empty strings so the length checks elsewhere never meet null.
		this.serverName = serverName;
		if (this.serverName == null)
			this.serverName = "";
		this.databaseName = databaseName;
		if (this.databaseName == null)
			this.databaseName = "";
		this.subreportName = subreportName;
		if (this.subreportName == null)
			this.subreportName = "";
		this.userId = userId;
		if (this.userId == null)
			this.userId = "";
		infoNeeded = true;
	}

	/**
	 * Checks if engine needs log-on information for this set of parameters.
	 * @return true If engine needs log-on information, false otherwise.
	 */
	public boolean needsInfo() {
		return infoNeeded;
	}

	/**
	 * Marks the fact that engine needs log-on information for this set of parameters.
	 * @param needsInfo true if engine needs log-on information, false otherwise.
	 */
	public void needsInfo(boolean needsInfo) {
		infoNeeded = needsInfo;
	}

	/**
	 * Gets the name of the server for this set of log-on parameters.
	 * @return Name of the server.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Gets the name of the database for this set of log-on parameters.
	 * @return Name of the database.
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	public String getUserID() {
		return userId;
	}

	public void setUserID(String userID) {
		userId = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSubreportName() {
		return subreportName;
	}

	/**
	 * Checks if the log-on is pertaining to a sub-report.
	 * @return true if the log-on is pertaining to a sub-report, false otherwise.
	 */
	public boolean isSubreportInfo() {
		return subreportName.length() > 0;
	}

	public int getIndex() {
		return index;
	}

    /**
     * Sets data members from logon string and data.
     */
	private void parseLogon(String logon, String data) {
		// Resets identification fields; userId and password are kept so a second key can fill the
		// other one.
		serverName = "";
		databaseName = "";
		subreportName = "";
		index = -1;
        
		// With no '-' before any '@', the form is "user<index>[@subreport]", e.g. "user2@Sub" gives
		// index 2 and subreport "Sub".
		int dashIndex = logon.indexOf(SERVER_PREFIX);
		int atIndex = logon.indexOf(AT_SEPARATOR);
		if (atIndex >= 0 && atIndex < dashIndex)
			dashIndex = -1;
		if (dashIndex < 0) {
			EscStringTokenizer esc = new EscStringTokenizer(logon, AT_SEPARATOR);
			if (esc.hasMoreTokens()) {
				logon = esc.nextToken();
				subreportName = StringUtil.unescapeChars(esc.restOfString());
			}
			index = parseIndex(logon);
		}
		else {
			// With '-', the form is "user-server.database[@subreport]"; the index stays -1 here.
			EscStringTokenizer esc = new EscStringTokenizer(logon.substring(dashIndex + 1), DOT_SEPARATOR);
			if (esc.hasMoreTokens()) {
				serverName = StringUtil.unescapeChars(esc.nextToken());
				if (esc.hasMoreTokens()) {
					esc = new EscStringTokenizer(esc.restOfString(), AT_SEPARATOR);
					if (esc.hasMoreTokens()) {
						databaseName = StringUtil.unescapeChars(esc.nextToken());
						subreportName = StringUtil.unescapeChars(esc.restOfString());
					}
				}
			}
		}
        // The key prefix decides whether data is the user id or the password; other keys leave
        // both unchanged.
        String l = logon.toLowerCase();
        if (l.startsWith(USER_KEY))
            userId = data;
        else if (l.startsWith(PASSWORD_KEY))
            password = data;
	}

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config) {
		try {
			infoNeeded = record.readBoolean();
			serverName = record.readUTF8String();
			databaseName = record.readUTF8String();
			// Credentials are never in the record, so they are cleared here.
			userId = "";
			password = "";
			subreportName = record.readUTF8String();
			index = record.readUnsignedByte();

            // A failure in the optional strings is tolerated; only the earlier fields are
            // required.
            try {
                extraInfo1 = record.readUTF8String();
                extraInfo2 = record.readUTF8String();
                // Set only when both optional strings were present.
                config.updatePEVersion(0x0701);
            } catch (IOException e2) {
                // These strings may be absent from the record.
                extraInfo1 = "";
                extraInfo2 = "";
            }
            
		}
		catch (IOException e) {
			return false;
		}
		return init(config);
	}

	/**
	 * Initializes engine writer data.
	 * @param config Engine writer.
	 * @return Always true.
	 */
	public boolean init(EMWriter config) {
		config.addLogonInfo(this);
		return true;
	}

	public String toString() {
	    return toString(null);
    }

    public String toString(EMPublicKey key) {
        StringBuffer prefix = new StringBuffer();

        // Server-named logons use "-server.db", others the index, e.g. index 0 gives
        // "user0=...&password0=...".
        if (serverName.length() > 0) {
            prefix.append(SERVER_PREFIX);
            // Separators are escaped so that parseLogon can split the name again.
            prefix.append(StringUtil.escapeChars(serverName, DOT_SEPARATOR + AT_SEPARATOR));
            prefix.append(DOT_SEPARATOR);
            prefix.append(StringUtil.escapeChars(databaseName, AT_SEPARATOR));
        }
        else
            prefix.append(index);

        if (subreportName.length() > 0)
            prefix.append(AT_SEPARATOR).append(StringUtil.escapeChars(subreportName, ""));

        // The same encoded name is used for both keys so user and password pair up when parsed.
        String encodedName = EncoderDecoder.encode(prefix.toString());
        
        StringBuffer buffer = new StringBuffer();

        buffer.append(USER_KEY).append(encodedName).append('=');
        buffer.append(EncoderDecoder.encode(EMPublicKey.encryptAndEncode(userId, key)));
        buffer.append('&');
        buffer.append(PASSWORD_KEY).append(encodedName).append('=');
        buffer.append(EncoderDecoder.encode(EMPublicKey.encryptAndEncode(password, key)));

        return buffer.toString();
    }
}
