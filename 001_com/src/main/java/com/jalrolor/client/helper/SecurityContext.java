/*
 * Holds a user's logon identity for a report request: credentials, server name, token, a rights
 * bit mask, a locale, a client version and an ordered list of integer group ids. It is filled
 * through setters or, when read from XML, one element at a time through readElement. Both save
 * methods write through saveContents, so element names there and in readElement must stay matched.
 * copyTo pushes every field into another ISecurityContext through its setters, and clone runs
 * copyTo on a fresh instance. hasContent compares two contexts field by field.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class SecurityContext implements IXMLSerializable, IClone,
        ISecurityContext {
	private int clientVersion = 0;

	private String token = null;

	private String userName = null;

	/**
	 * The server cluster name or the machine name where the report is processed.
	 */
	private String serverName = null;

	private String password = null;

	/**
	 * Defaults to UserRight._allRights, which is -1 and so has every flag bit set until a setter
	 * or a UserRights element replaces it.
	 */
	private int userRights = UserRight._allRights;

	private Locale locale = null;

	private String authentication = null;

	/**
	 * Holds Integer objects, one per group id, in insertion order with duplicates kept; it is only
	 * appended to or trimmed by index, never replaced.
	 */
	private ArrayList userGroups = new ArrayList();

	/**
	 * The constructor
	 */
	public SecurityContext() {
	}
	/**
	 * Add a <code>UserGroup</code> to the context.
	 * @param userGroup <code>UserGroup</code>.
	 */
	public void addUserGroup(int userGroup) {
		// No duplicate check, so adding 7 twice gives a count of 2.
		userGroups.add(new Integer(userGroup));
	}
	public Object clone(boolean deep) {
		// The fresh instance starts with no groups, so the appends in copyTo reproduce this
		// context's group list exactly.
		SecurityContext clonedObject = new SecurityContext();
		this.copyTo(clonedObject, deep);
		return clonedObject;
	}
	public void copyTo(Object dst, boolean deep) {
		// Both checks run before any field is written, so a rejected target is left unchanged.
		if (dst == null)
			throw new NullPointerException();
		if (!(dst instanceof ISecurityContext))
			throw new ClassCastException();
		ISecurityContext iSecurityContext = (ISecurityContext) dst;
		iSecurityContext.setAuthentication(this.authentication);
		iSecurityContext.setPassword(this.password);
		iSecurityContext.setServerName(this.serverName);
		iSecurityContext.setToken(this.token);
		iSecurityContext.setUserName(this.userName);
		// UI locale is deep copy.
		if (locale != null && deep)
			iSecurityContext.setLocale((Locale) getLocale()
					.clone());
		else
			iSecurityContext.setLocale(locale);
		// Groups go through addUserGroup, which on a SecurityContext appends, so a target that
		// already has groups keeps them in front: copying [4] into a target holding [1] gives
		// [1,4].
		for (int i = 0; i < userGroups.size(); i++)
			iSecurityContext.addUserGroup(((Integer) userGroups.get(i))
					.intValue());
		iSecurityContext.setClientVersion(clientVersion);
		iSecurityContext.setUserRights(userRights);
	}
	/**
	 * Returns null for every child, so no nested objects are built; all content arrives as text
	 * through readElement.
	 */
	public Object createMember(String localName, Attributes attributes,
			XMLSerializationContext context, Map namespaceContext,
			boolean[] createdObject) {
		return null;
	}
	public void endElement(String localName, Map namespaceContext) { // Empty.
	}
	public String getAuthentication() {
		return authentication;
	}
	public int getClientVersion() {
		return clientVersion;
	}
	public Locale getLocale() {
		return locale;
	}
	public String getPassword() {
		return password;
	}
	public String getServerName() {
		return serverName;
	}
	public String getToken() {
		return token;
	}
	public int getUserGroup(int index) {
		return ((Integer) userGroups.get(index)).intValue();
	}
	public int getUserGroupCount() {
		return userGroups.size();
	}
	public String getUserName() {
		return userName;
	}
	public int getUserRights() {
		return userRights;
	}
	/**
	 * Compares rights, version, authentication, locale, user name, password, token, server name
	 * and user groups. Groups are checked as a prefix, so extra groups here are
	 * ignored. For example, this [1,2,3] against other [1,2] gives true, but this [1] against
	 * other [1,2] gives false.
	 */
	public boolean hasContent(Object secContext) {
		if (secContext == null)
			return false;
		if (!(secContext instanceof ISecurityContext))
			return false;
		ISecurityContext iSecurityContext = (ISecurityContext) secContext;
		if (this.userRights != iSecurityContext.getUserRights())
			return false;
		if (this.clientVersion != iSecurityContext.getClientVersion())
			return false;
		if (!CloneUtil.equalStrings(this.authentication, iSecurityContext
				.getAuthentication()))
			return false;
		if (!CloneUtil.equalObjects(this.locale, iSecurityContext
				.getLocale()))
			return false;
		if (!CloneUtil.equalStrings(this.userName, iSecurityContext
				.getUserName()))
			return false;
		if (!CloneUtil.equalStrings(this.password, iSecurityContext
				.getPassword()))
			return false;
		if (!CloneUtil.equalStrings(this.token, iSecurityContext.getToken()))
			return false;
		if (!CloneUtil.equalStrings(this.serverName, iSecurityContext.getServerName()))
			return false;
		int count = iSecurityContext.getUserGroupCount();
		if (userGroups.size() < count)
			return false;
		for (int i = 0; i < count; i++)
			if (((Integer) userGroups.get(i)).intValue() != iSecurityContext
					.getUserGroup(i))
				return false;
		return true;
	}

    public void readElement(String localName, String str, Attributes attributes, Map namespaceContext)
    {
        // Each UserGroupId appends one id, so reading into a context that already has groups adds
        // to them. Names not tested, such as the UserGroupIds wrapper, are ignored. Password text
        // goes through decryptPassword, the counterpart of the encryptPassword call in
        // saveContents.
        if (localName.equals("UserGroupId"))
        {
            int deserialized = XMLConverter.getInt(str);
            userGroups.add(new Integer(deserialized));
        }
        else if (localName.equals("Authentication"))
            this.authentication = str;
        else if (localName.equals("ServerName"))
            this.serverName = str;
        else if (localName.equals("UserName"))
            this.userName = str;
        else if (localName.equals("Password"))
            this.password = PasswordEncryptHelper.decryptPassword(str);
        else if (localName.equals("Token"))
            this.token = str;
        else if (localName.equals("UserRights"))
            this.userRights = XMLConverter.getInt(str);
        else if (localName.equals("LocaleID"))
            this.locale = LocaleID.from_int(XMLConverter.getInt(str)).toLocale();
        else if (localName.equals("ClientVersion"))
            this.clientVersion = XMLConverter.getInt(str);
    }

    public void removeUserGroup(int index)
    {
        // The int argument selects ArrayList.remove(int), so this removes by position:
        // removeUserGroup(0) drops the first group even when no group has id 0.
        userGroups.remove(index);
    }

	public void save(XMLWriter writer, XMLSerializationContext context)
			throws IOException {
		// Root form: the element carries the header attributes from XMLSerializationHelper, with
		// xsi:type taken from this class's name.
		writer.writeStartElement("CrystalAnalysis.SecurityContext",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(this.getClass().getName())));
		this.saveContents(writer, context);
		writer.writeEndElement("CrystalAnalysis.SecurityContext");
	}

	public void save(XMLWriter writer, String localName,
			XMLSerializationContext context) throws IOException {
		// Nested form: the caller chooses the element name, and writeStartObjectElement receives
		// VERSION and this object instead of the header used by the root form.
		writer.writeStartObjectElement(localName, XMLSerializationHelper.VERSION,
				this, context);
		this.saveContents(writer, context);
		writer.writeEndElement(localName);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context)
			throws IOException {
		// Each name written here must match a branch in readElement, or a save followed by a load
		// loses that value.
		writer.writeTextElement("Authentication", this.authentication, null)
				;
		writer.writeTextElement("ServerName", this.serverName, null);
		writer.writeTextElement("UserName", this.userName, null);
		// Do not reveal password in clear text.
		writer.writeTextElement("Password", PasswordEncryptHelper
				.encryptPassword(this.password), null);
		writer.writeTextElement("Token", this.token, null);
		writer.writeIntElement("UserRights", this.userRights, null);
		// The locale is stored as a numeric LocaleID and is turned back into a Locale through
		// LocaleID.from_int when read.
		writer.writeIntElement("LocaleID", new LocaleID(locale).value(), null);
		// Ids are nested under UserGroupIds; on read only the inner UserGroupId elements are
		// handled, one append each.
		writer.writeStartElement("UserGroupIds", new Properties());
		if (userGroups != null) {
			for (int i = 0, size = userGroups.size(); i < size; i++) {
				Integer userGroup = (Integer) userGroups.get(i);
				writer.writeIntElement("UserGroupId", userGroup, null);
			}
		}
		writer.writeEndElement("UserGroupIds");
		writer.writeIntElement("ClientVersion", clientVersion, null);
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserRights(int userRights) {
		this.userRights = userRights;
	}

	public void startElement(String localName, Map namespaceContext,
			Attributes attributes) {
	}
}
