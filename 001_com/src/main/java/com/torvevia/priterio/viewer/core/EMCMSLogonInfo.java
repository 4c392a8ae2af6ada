package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.EncoderDecoder;

import java.io.IOException;
import java.util.Vector;

/**
 * Class representing the data required for log-on to a CMS.
 */
public class EMCMSLogonInfo extends EM_Object {

    private static final String CMS_NAME_KEY     = "apsname";
    private static final String AUTH_TYPE_KEY    = "apsauthtype";
    private static final String USER_KEY         = "apsuser";
    private static final String PASSWORD_KEY     = "apspassword";

	/**
	 * Checks if the specified string represents a CMS log-on info data member.
	 * @param info String representing log-on info.
	 * @return true if info is a string representing a CMS log-on info data member, false otherwise.
	 */
	public static boolean isOneOf(String info) {
        // Matches by prefix, ignoring case, so keys such as "APSUser1" also count.
        String lInfo = info.toLowerCase();
        return lInfo.startsWith(CMS_NAME_KEY) ||
            lInfo.startsWith(AUTH_TYPE_KEY) ||
            lInfo.startsWith(USER_KEY) ||
            lInfo.startsWith(PASSWORD_KEY);
	}

	private boolean    infoNeeded;
	private String     cmsName = "";
	/**
	 * Index into authTypes; it is not checked, so getAuthenticationType throws if it is out of
	 * range.
	 */
	private int        authTypeIndex;
	private String     userName = "";
	private String     password = "";
	private Vector     authTypes = new Vector();

	/**
	 * Checks if engine needs log-on information for this CMS.
	 * @return true If engine needs log-on information, false otherwise.
	 */
	public boolean needsInfo() {
		return infoNeeded;
	}

	/**
	 * Marks the fact that engine needs log-on information for this CMS.
	 * @param needsInfo true if engine needs log-on information, false otherwise.
	 */
	public void needsInfo(boolean needsInfo) {
		infoNeeded = needsInfo;
	}

	/**
	 * Gets the name of the CMS.
	 * @return Name of the CMS.
	 */
	public String getCMSName() {
		return cmsName;
	}

	/**
	 * Sets the name of the CMS.
	 * @param name Name of the CMS.
	 */
	public void setCMSName(String name) {
		cmsName = name;
	}

	/**
	 * Gets current authentication type.
	 * @return Current authentication type.
	 */
	public EMAuthenticationType getAuthenticationType() {
		// Throws ArrayIndexOutOfBoundsException when authTypes is empty or the index is past its
		// end.
		return (EMAuthenticationType)authTypes.elementAt(authTypeIndex);
	}

	/**
	 * Gets the vector of available authentication types.
	 * @return Vector of type @see com.torvevia.priterio.viewer.core.EMAuthenticationType.
	 */
	public Vector getAuthenticationTypes() {
		// Returns the live vector, so changes by callers affect this object.
		return authTypes;
	}

	/**
	 * Sets current authentication type from the list of available types.
	 * @param authTypeOffset Index of authentication type in the vector of authentication types.
	 */
	public void setAuthenticationType(int authTypeOffset) {
		authTypeIndex = authTypeOffset;
	}

	/**
	 * Sets the authentication type directly by the authentication type identifier.
	 * @param id Identifier of the authentication type.
	 */
	public void setAuthenticationType(String id) {
		// Case-insensitive lookup; an unknown id is appended and selected, so the index is always
		// valid afterwards.
		int size = authTypes.size();
		for (int i = 0; i < size; ++i) {
			if (((EMAuthenticationType)authTypes.elementAt(i)).getID().equalsIgnoreCase(id)) {
				authTypeIndex = i;
				return;
			}
		}
		authTypeIndex = size;
		authTypes.addElement(new EMAuthenticationType(id));

	}

	/**
	 * Gets log-on user name.
	 * @return User name or empty string if no user name is required.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets user name.
	 * @param userName User name or empty string if not required.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Gets user password.
	 * @return User password or empty string if no password is required.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets user password.
	 * @param password Password or empty string if no password is required.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public void setData(String key, String data) {
        String lKey = key.toLowerCase();
        // Prefix matching in this order; the user key must be tested after the auth-type key, and
        // unknown keys are ignored.
        if (lKey.startsWith(CMS_NAME_KEY))
            setCMSName(data);
        else if (lKey.startsWith(AUTH_TYPE_KEY))
            setAuthenticationType(data);
        else if (lKey.startsWith(USER_KEY))
            setUserName(data);
        else if (lKey.startsWith(PASSWORD_KEY))
            setPassword(data);
	}

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config){
		// The flag is set before reading, so it stays set even if the read fails.
		config.updatePEVersion(0x0800);
		infoNeeded = true;
		try {
			cmsName = record.readUTF8String();
			// This byte is read only to skip it.
			record.readUnsignedByte();
			// Read from the record before any types are added, so it may point past authTypes
			// until they arrive.
			authTypeIndex = record.readUnsignedByte();
			// The password is not in the record and keeps its earlier value.
			userName = record.readUTF8String();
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
		config.setCMSLogonInfo(this);
		return true;
	}

	/**
	 * Adds an authentication type to the list of available types.
	 * @param authType Authentication type.
	 */
	public void addAuthenticationType(EMAuthenticationType authType) {
		authTypes.addElement(authType);
	}

	/**
	 * Gets a string representation of the data members.
	 * @return String representation of the data members.
	 */
	public String toString() {
	    return toString(null);
    }	
    public String toString(EMPublicKey key) {
        StringBuffer buffer = new StringBuffer();
        
		if (cmsName.length() > 0)
			buffer.append(CMS_NAME_KEY).append('=').
                append(EncoderDecoder.encode(cmsName)).
                 append('&');
        
 		// The auth type is written only when types exist, which avoids an index error in
 		// getAuthenticationType.
 		if (authTypes.size() > 0)
 			buffer.append(AUTH_TYPE_KEY).append('=').
                append(EncoderDecoder.encode(getAuthenticationType().getID())).
                append('&');
        
		// User and password are always written, even when empty, after optional encryption with
		// the key (null key allowed by toString()).
		buffer.append(USER_KEY).append('=').append(EncoderDecoder.encode(EMPublicKey.encryptAndEncode(userName, key))).append('&');

		buffer.append(PASSWORD_KEY).append('=').
            append(EncoderDecoder.encode(EMPublicKey.encryptAndEncode(password, key)));

		return buffer.toString();
	}
}
