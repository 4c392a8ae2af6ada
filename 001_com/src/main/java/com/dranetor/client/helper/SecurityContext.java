/*
 * Holds the login details of one session (user, server, password, token, authentication, title,
 * locale, a rights bit mask, a client version and an ordered list of integer group ids) and moves
 * them between objects and XML. Writing goes through either save overload, both of which wrap
 * saveContents in an element. Reading is driven by the XML serializer calling readElement once per
 * child element, which sets the matching field or appends a group id. copyTo and clone duplicate
 * the fields through the ISecurityContext setters. hasContent compares them, checking the group
 * list only as a leading match. The password is kept as given in memory; only its XML form passes
 * through PasswordEncryptHelper, on the way out and back in.
 */
package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Helper class that stores a security context and serializes it to and from XML.
 */
public class SecurityContext implements IXMLSerializable, IClone, ISecurityContext
{
	/**
	 * Zero until it is set or read from a ClientVersion element.
	 */
	private int clientVersion = 0;
	private String token = null;
	private String userName = null;
	private String serverName = null;
	private String password = null;
	/**
	 * Starts with every bit set (Integer.MAX_VALUE), so each UserRight flag from 0x01 to 0x40
	 * tests as enabled until rights are set or read.
	 */
	private int userRights = UserRight._allRights;
	/**
	 * Null by default; copyTo either shares it or clones it, depending on the deep flag.
	 */
	private Locale locale = null;
	private String authentication = null;
	/**
	 * Raw list of Integer ids kept in insertion order; addUserGroup, readElement and copyTo append
	 * to it, and removeUserGroup removes by position.
	 */
	private ArrayList userGroups = new ArrayList();
	/**
	 * Starts as an empty string rather than null, unlike the other string fields.
	 */
	private String rptInfoObjectTitle = "";

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#addUserGroup(int)
	 */
	public void addUserGroup(int groupId)
	{
		// Duplicates are not checked, so adding the same id twice stores it twice.
		userGroups.add(new Integer(groupId));
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#clone(boolean)
	 */
	public Object clone(boolean deep)
	{
		// A fresh instance has an empty group list, so the appending copy in copyTo leaves it with
		// exactly this object's groups.
		SecurityContext another = new SecurityContext();
		this.copyTo(another, deep);
		return another;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#copyTo(java.lang.Object, boolean)
	 */
	public void copyTo(Object target, boolean deep)
	{
		// A null target throws NullPointerException and a target that is not an ISecurityContext
		// throws ClassCastException, both before anything is written.
		if (target == null)
			throw new NullPointerException();
		if (!(target instanceof ISecurityContext))
			throw new ClassCastException();

		// Every value goes through the interface setters, so any ISecurityContext implementation
		// can receive the copy, not only this class.
		ISecurityContext another = (ISecurityContext)target;
		// first copy all the basic fields
		another.setAuthentication(this.authentication);
		another.setRptInfoObjectTitle(this.rptInfoObjectTitle);

		another.setPassword(this.password);
		another.setServerName(this.serverName);
		another.setToken(this.token);
		another.setUserName(this.userName);

		// let's handle the locale by ourselves.
		if (this.locale != null && deep)
		{
			// With deep set, the target gets its own Locale clone; otherwise both objects refer to
			// the same Locale instance, or both hold null.
			another.setLocale((Locale)this.getLocale().clone());
		}
		else
		{
			another.setLocale(this.locale);
		}

		// Groups are appended through addUserGroup, not replaced, so a target that already holds
		// groups keeps them; for example, target [1] receiving source [2,3] ends with [1,2,3].
		for (int i = 0; i < this.userGroups.size(); i++)
		{
			another.addUserGroup(((Integer)this.userGroups.get(i)).intValue());
		}

		another.setClientVersion(this.clientVersion);
		another.setUserRights(this.userRights);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
	 */
	public Object createMember(
		String memberQName,
		Attributes attributes,
		XMLSerializationContext context,
		Map params,
		boolean[] ownsObject)
	{
		// Returns null for every member name, so no child element is built as a nested object and
		// all content arrives as text through readElement.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#endElement(java.lang.String, java.util.Map)
	 */
	public void endElement(String memberQName, Map context)
	{
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getAuthentication()
	 */
	public String getAuthentication()
	{
		return authentication;
	}
	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getRptInfoObjectTitle()
	 */
	public String getRptInfoObjectTitle()
	{
		return this.rptInfoObjectTitle;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getClientVersion()
	 */
	public int getClientVersion()
	{
		return clientVersion;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getLocale()
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getPassword()
	 */
	public String getPassword()
	{
		return password;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getServerName()
	 */
	public String getServerName()
	{
		return serverName;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getToken()
	 */
	public String getToken()
	{
		return token;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getUserGroup(int)
	 */
	public int getUserGroup(int index)
	{
		// The index must lie in 0..getUserGroupCount()-1; otherwise the list throws
		// IndexOutOfBoundsException.
		return ((Integer)userGroups.get(index)).intValue();
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getUserGroupCount()
	 */
	public int getUserGroupCount()
	{
		return userGroups.size();
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getUserName()
	 */
	public String getUserName()
	{
		return userName;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#getUserRights()
	 */
	public int getUserRights()
	{
		return userRights;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#hasContent(java.lang.Object)
	 */
	public boolean hasContent(Object target)
	{
		// A null or non-ISecurityContext target yields false instead of throwing, unlike copyTo.
		if (target == null)
			return false;

		if (!(target instanceof ISecurityContext))
			return false;

		ISecurityContext another = (ISecurityContext)target;
		// first compare all the basic fields
		if (this.userRights != another.getUserRights())
			return false;

		if (this.clientVersion != another.getClientVersion())
			return false;

		if (!CloneUtil.equalStrings(this.authentication, another.getAuthentication()))
			return false;

		if (!CloneUtil.equalObjects(this.locale, another.getLocale()))
			return false;

		if (!CloneUtil.equalStrings(this.rptInfoObjectTitle, another.getRptInfoObjectTitle()))
			return false;

		if (!CloneUtil.equalStrings(this.userName, another.getUserName()))
			return false;

		if (!CloneUtil.equalStrings(this.password, another.getPassword()))
			return false;

		if (!CloneUtil.equalStrings(this.token, another.getToken()))
			return false;

		if (!CloneUtil.equalStrings(this.serverName, another.getServerName()))
			return false;

		// The group check is one-sided: this object needs at least as many groups as the target,
		// and the target's groups must equal this object's first entries in order. With this
		// [3,5,7], a target of [3,5] gives true, a target of [5] gives false (3 versus 5 at index
		// 0), and a target of [3,5,7,9] fails on size.
		int glen = another.getUserGroupCount();
		if (this.userGroups.size() < glen) // we must at least have the same amount of user groups
		{
			return false;
		}
		for (int i = 0; i < glen; i++)
		{
			if (((Integer)this.userGroups.get(i)).intValue() != another.getUserGroup(i))
				return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
	 */
	public void readElement(
		String memberQName,
		String strElementText,
		Attributes attributes,
		Map context)
	{
		// Called once per child element with its text, so memberQName must not be null; names not
		// listed here are ignored without error.
		if (memberQName.equals("UserGroupId"))
		{
			// Each UserGroupId element appends one id, so groups come back in document order and
			// are added after any already in the list.
			int id = XMLConverter.getInt(strElementText);
			this.userGroups.add(new Integer(id));
		}
		else if (memberQName.equals("Authentication"))
		{
			this.authentication = strElementText;
		}
		else if (memberQName.equals("RptInfoObjectTitle"))
		{
			this.rptInfoObjectTitle = strElementText;
		}
		else if (memberQName.equals("ServerName"))
		{
			this.serverName = strElementText;
		}
		else if (memberQName.equals("UserName"))
		{
			this.userName = strElementText;
		}
		else if (memberQName.equals("Password"))
		{
			// The XML holds the encrypted form written by saveContents; it is decrypted here so
			// the field again holds the value that was saved.
			this.password = PasswordEncryptHelper.decryptPassword(strElementText);
		}
		else if (memberQName.equals("Token"))
		{
			this.token = strElementText;
		}
		else if (memberQName.equals("UserRights"))
		{
			this.userRights = XMLConverter.getInt(strElementText);
		}
		else if (memberQName.equals("LocaleID"))
		{
			int intVal = XMLConverter.getInt(strElementText);
			// The number written by saveContents is turned back into a Locale through LocaleID.
			this.locale = LocaleID.from_int(intVal).toLocale();
		}
		else if (memberQName.equals("ClientVersion"))
		{
			clientVersion = XMLConverter.getInt(strElementText);
		}
	}
	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#removeUserGroup(int)
	 */
	public void removeUserGroup(int index)
	{
		// The int argument selects ArrayList.remove(int), so this removes by position, not by
		// group id, and it throws when the index is out of range.
		this.userGroups.remove(index);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, XMLSerializationContext uri) throws IOException
	{
		// The class name, converted by XMLConverter, supplies the header attributes of the fixed
		// root element.
		String classNameWithSlash = XMLConverter.getXMLFromClassName(this.getClass().getName());
		writer.writeStartElement(
			"CrystalAnalysis.SecurityContext",
			XMLSerializationHelper.getHeaderAttributes(classNameWithSlash));
		// Both save overloads write the same contents; only the enclosing element differs.
		this.saveContents(writer, uri);
		writer.writeEndElement("CrystalAnalysis.SecurityContext");
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(
		XMLWriter writer,
		String tag,
		XMLSerializationContext uri)
		throws IOException
	{
		// Unlike the other overload, the element name comes from the caller, and
		// writeStartObjectElement produces the opening tag for this object.
		writer.writeStartObjectElement(
			tag,
			"2",
			this,
			uri);
		this.saveContents(writer, uri);
		writer.writeEndElement(tag);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext uri) throws IOException
	{
		// readElement matches children by name, so reading does not depend on the order in which
		// they are written here.
		writer.writeTextElement("Authentication", this.authentication, null);
		writer.writeTextElement(
			"RptInfoObjectTitle",
			this.rptInfoObjectTitle,
			null);
		writer.writeTextElement("ServerName", this.serverName, null);
		writer.writeTextElement("UserName", this.userName, null);

		// Only the encrypted password is written, never the in-memory value.
		String strEncryptedPassword = PasswordEncryptHelper.encryptPassword(this.password);
		writer.writeTextElement("Password", strEncryptedPassword, null);

		writer.writeTextElement("Token", this.token, null);
		writer.writeIntElement("UserRights", this.userRights, null);

		// The locale is stored as the integer from LocaleID, which readElement turns back into a
		// Locale.
		LocaleID locId = new LocaleID(this.locale);
		writer.writeIntElement("LocaleID", locId.value(), null);

		Properties attributes;

		attributes = new Properties();
		// Group ids sit inside a UserGroupIds wrapper that has no attributes; readElement has no
		// branch for the wrapper and handles each inner UserGroupId element.
		writer.writeStartElement("UserGroupIds", attributes);
		if (this.userGroups != null)
		{
			int ulen = this.userGroups.size();
			for (int i = 0; i < ulen; i++)
			{
				int id = ((Integer)this.userGroups.get(i)).intValue();
				writer.writeIntElement("UserGroupId", id, null);
			}
		}
		writer.writeEndElement("UserGroupIds");

		// ClientVersion is written last, after the group list is closed.
		writer.writeIntElement("ClientVersion", clientVersion, null);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setAuthentication(java.lang.String)
	 */
	public void setAuthentication(String authentication)
	{
		this.authentication = authentication;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setRptInfoObjectTitle(java.lang.String)
	 */
	public void setRptInfoObjectTitle(String rptInfoObjectTitle)
	{
		this.rptInfoObjectTitle = rptInfoObjectTitle;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setClientVersion(int)
	 */
	public void setClientVersion(int clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setLocale(java.util.Locale)
	 */
	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setPassword(java.lang.String)
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setServerName(java.lang.String)
	 */
	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}
	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setToken(java.lang.String)
	 */
	public void setToken(String token)
	{
		this.token = token;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setUserName(java.lang.String)
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#setUserRights(int)
	 */
	public void setUserRights(int userRights)
	{
		this.userRights = userRights;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.client.helper.ISecurityContext#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
	 */
	public void startElement(
		String memberQName,
		Map context,
		Attributes attributes)
	{
	}
}
