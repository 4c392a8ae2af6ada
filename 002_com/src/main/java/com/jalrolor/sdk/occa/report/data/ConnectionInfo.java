/*
 * Holds the logon details of a data connection: user name, password, the kind of connection and a
 * property bag of connection attributes, plus a separate detail bag. The fields round-trip through
 * XML. saveContents writes the user name, the password (passed through PasswordEncryptHelper), the
 * attributes and the kind, and readElement and createMember restore them. isMatch decides whether
 * two connections point at the same data source by comparing kind-specific attribute keys, in a
 * strict mode or a lenient mode where missing or empty values act as wildcards. The kind is never
 * null: constructors start at unknown, setKind rejects null and readElement only stores what
 * from_string returns.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ConnectionInfo implements IXMLSerializable, IXMLSerializationOptions, IConnectionInfo, IClone {
    private String m_UserName;
    private String m_Password;
    private PropertyBag m_Attributes;
    private ConnectionInfoKind m_ConnectionKind;
    /**
     * Detail attributes take no part in copyTo, hasContent, isMatch or the XML contents; only
     * their own getter and setter touch them.
     */
    private PropertyBag m_DetailAttributes;

    /**
     * Resets every field first, then lets the source copy into this object with deep set. As a
     * result the attribute bag is cloned rather than shared.
     */
    public ConnectionInfo(IConnectionInfo info) {
        this.m_Password = null;
        this.m_UserName = null;
        this.m_Attributes = null;
        this.m_ConnectionKind = ConnectionInfoKind.unknown;
        this.m_DetailAttributes = null;
        info.copyTo(this, true);
    }

    public ConnectionInfo() {
        this.m_Password = null;
        this.m_UserName = null;
        this.m_Attributes = null;
        this.m_ConnectionKind = ConnectionInfoKind.unknown;
        this.m_DetailAttributes = null;
    }

    public Object clone(boolean deep) {
        ConnectionInfo copy = new ConnectionInfo();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * Password, user name and kind are copied as they are. The attribute bag is cloned only when
     * deep is true and the bag exists; otherwise the target shares this object's bag reference or
     * receives null. Detail attributes are left untouched on the target.
     */
    public void copyTo(Object target, boolean deep) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof IConnectionInfo)) {
            throw new ClassCastException();
        } else {
            IConnectionInfo info = (IConnectionInfo)target;
            info.setPassword(this.m_Password);
            info.setUserName(this.m_UserName);
            info.setKind(this.m_ConnectionKind);
            if (this.m_Attributes != null && deep) {
                info.setAttributes((PropertyBag)this.m_Attributes.clone(deep));
            } else {
                info.setAttributes(this.m_Attributes);
            }

        }
    }

    /**
     * Every member element is built by ClassFactory from its attributes. Only the one named
     * Attributes is kept, as the attribute bag, and the returned object is what the parser then
     * fills.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
        Object member = ClassFactory.createObject(attributes, context, flags);
        if (name.equals("Attributes"))
        {
            this.m_Attributes = (PropertyBag)member;
        }

        return member;
    }

    public void endElement(String name, Map map) {
    }

    /**
     * Lazily creates an empty bag, so callers such as hasContent, and isMatch for the other side,
     * never see null from here.
     */
    public PropertyBag getAttributes() {
        if (this.m_Attributes == null) {
            this.m_Attributes = new PropertyBag();
        }

        return this.m_Attributes;
    }

    public ConnectionInfoKind getKind() {
        return this.m_ConnectionKind;
    }

    public String getPassword() {
        return this.m_Password;
    }

    public String getUserName() {
        return this.m_UserName;
    }

    /**
     * Compares password, kind, user name and attributes in that order and stops at the first
     * difference. Reading attributes through getAttributes creates empty bags on both sides if
     * they were missing.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IConnectionInfo)) {
            return false;
        } else {
            IConnectionInfo info = (IConnectionInfo)other;
            if (!CloneUtil.equalStrings(this.m_Password, info.getPassword())) {
                return false;
            } else if (this.m_ConnectionKind != info.getKind()) {
                return false;
            } else if (!CloneUtil.equalStrings(this.m_UserName, info.getUserName())) {
                return false;
            } else if (!CloneUtil.hasContent(this.getAttributes(), info.getAttributes())) {
                return false;
            } else return true;
        }
    }

    /**
     * Reverses saveContents: the password text goes through decryptPassword, and an unrecognised
     * Kind text makes from_string throw IndexOutOfBoundsException. Element names not listed here
     * are ignored; the attribute bag arrives through createMember instead.
     */
    public void readElement(String name, String value, Attributes attributes, Map map) {
        if (name.equals("UserName"))
        {
            this.m_UserName = value;
        }
        else if (name.equals("Password"))
        {
            this.m_Password = PasswordEncryptHelper.decryptPassword(value);
        }
        else if (name.equals("Kind"))
        {
            this.m_ConnectionKind = ConnectionInfoKind.from_string(value);
        }

    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.ConnectionInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ConnectionInfo");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement("UserName", this.m_UserName, (String)null);
        // The password is passed through encryptPassword before writing, matching the
        // decryptPassword call in readElement.
        writer.writeTextElement("Password", PasswordEncryptHelper.encryptPassword(this.m_Password), (String)null);
        writer.writeObjectElement(this.m_Attributes, "Attributes", context);
        writer.writeEnumElement("Kind", this.m_ConnectionKind, (String)null);
    }

    public void setAttributes(PropertyBag attributes) {
        this.m_Attributes = attributes;
    }

    /**
     * Rejecting null keeps the kind usable by isMatch, which calls value() on it without a check.
     */
    public void setKind(ConnectionInfoKind kind) {
        if (kind == null) {
            throw new IllegalArgumentException();
        } else {
            this.m_ConnectionKind = kind;
        }
    }

    public void setPassword(String password) {
        this.m_Password = password;
    }

    public void setUserName(String userName) {
        this.m_UserName = userName;
    }

    public void startElement(String name, Map map, Attributes attributes) {
    }

    public boolean skipWritingIdenticalObject() {
        return true;
    }

    /**
     * Returns false at once unless both attribute bags exist. This side is read from the field, so
     * a ConnectionInfo whose attributes were never set or created never matches. With equal kinds,
     * each kind compares its own keys and passes strict through to most comparisons. With
     * different kinds, only the lenient mode can succeed.
     */
    public boolean isMatch(IConnectionInfo info, boolean strict) {
        ConnectionInfoKind kind = this.m_ConnectionKind;
        ConnectionInfoKind otherKind = info.getKind();
        PropertyBag attributes = this.m_Attributes;
        PropertyBag otherAttributes = info.getAttributes();
        if (attributes != null && otherAttributes != null) {
            if (kind != otherKind) {
                if (strict) {
                    return false;
                } else {
                    String databaseName = null;
                    String otherDatabaseName = null;
                    String serverType = null;
                    String otherServerType = null;
                    String serverName = null;
                    String otherServerName = null;
                    // Differing kinds only match for SQL vs. CRQE or when either kind is unknown
                    if ((kind != ConnectionInfoKind.SQL || otherKind != ConnectionInfoKind.CRQE) && (otherKind != ConnectionInfoKind.SQL || kind != ConnectionInfoKind.CRQE) && kind != ConnectionInfoKind.unknown && otherKind != ConnectionInfoKind.unknown) {
                        return false;
                    } else {
                        // The kind-specific getters map SQL and CRQE onto shared roles (server
                        // type, server name, database name) and return null for other kinds, which
                        // the lenient comparison treats as a wildcard. Example: an SQL Server Name
                        // of db1 against a CRQE QE_ServerDescription of DB1 passes, because the
                        // comparison ignores case.
                        serverType = getServerType(kind, attributes);
                        otherServerType = getServerType(otherKind, otherAttributes);
                        serverName = getServerName(kind, attributes);
                        otherServerName = getServerName(otherKind, otherAttributes);
                        databaseName = getDatabaseName(kind, attributes);
                        otherDatabaseName = getDatabaseName(otherKind, otherAttributes);
                        if (!equalStringsIgnoreEmpty(serverType, otherServerType, false)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty(serverName, otherServerName, false)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty(databaseName, otherDatabaseName, false)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            } else {
                // Equal kinds: the cases follow ConnectionInfoKind values, 1 SQL, 2 query, 3
                // metaData, 4 DBFile, 5 CRQE, 6 OLAP. Unknown falls to the default and never
                // matches, even against another unknown.
                switch (kind.value()) {
                    case 1:
                        String sqlServerType = (String)attributes.get("Server Type");
                        if (!equalStringsIgnoreEmpty(sqlServerType, (String)otherAttributes.get("Server Type"), strict)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("Server Name"), (String)otherAttributes.get("Server Name"), strict)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("Database Name"), (String)otherAttributes.get("Database Name"), strict)) {
                            return false;
                        } else {
                            String dllName = (String)attributes.get("Database DLL");
                            if (!isEqualDatabaseDllName(dllName, (String)otherAttributes.get("Database DLL"), strict)) {
                                return false;
                            } else {
                                // The extra JDBC checks are triggered by this side's values only:
                                // a Server Type beginning with JDBC, or a Database DLL named
                                // crdb_jdbc.dll in any case.
                                if (sqlServerType != null && sqlServerType.startsWith("JDBC") || dllName != null && dllName.equalsIgnoreCase("crdb_jdbc.dll")) {
                                    if (!equalStringsIgnoreEmpty((String)attributes.get("Database Class Name"), (String)otherAttributes.get("Database Class Name"), strict)) {
                                        return false;
                                    }

                                    if (!equalStringsIgnoreEmpty((String)attributes.get("Connection URL"), (String)otherAttributes.get("Connection URL"), strict)) {
                                        return false;
                                    }
                                }

                                return true;
                            }
                        }
                    case 2:
                    case 3:
                        // Query and metaData connections match on URI alone. The URI is always
                        // compared strictly, case-insensitively and with no empty-value wildcard,
                        // whatever strict says.
                        return equalStringsIgnoreEmpty((String)attributes.get("URI"), (String)otherAttributes.get("URI"), true);
                    case 4:
                        // DBFile needs both the URI and the DLL name to match, also strictly
                        // regardless of the flag.
                        if (!equalStringsIgnoreEmpty((String)attributes.get("URI"), (String)otherAttributes.get("URI"), true)) {
                            return false;
                        } else {
                            return isEqualDatabaseDllName((String)attributes.get("Database DLL"), (String)otherAttributes.get("Database DLL"), true);
                        }
                    case 5:
                        if (!isEqualDatabaseDllName((String)attributes.get("Database DLL"), (String)otherAttributes.get("Database DLL"), strict)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("QE_DatabaseType"), (String)otherAttributes.get("QE_DatabaseType"), false)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("QE_ServerDescription"), (String)otherAttributes.get("QE_ServerDescription"), false)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("QE_DatabaseName"), (String)otherAttributes.get("QE_DatabaseName"), false)) {
                            return false;
                        } else {
                            PropertyBag logonProperties = (PropertyBag)attributes.get("QE_LogonProperties");
                            PropertyBag otherLogonProperties = (PropertyBag)otherAttributes.get("QE_LogonProperties");
                            // Strict mode needs the logon property bags to be equal as whole
                            // objects. Lenient mode checks only IDs found in both bags and accepts
                            // when either bag is missing. Example: this bag {A=1,B=2} and other
                            // {A=1,C=3} compare only A, so they match.
                            if (strict) {
                                return CloneUtil.equalObjects(logonProperties, otherLogonProperties);
                            } else if (logonProperties != null && otherLogonProperties != null) {
                                IStrings propertyIDs = logonProperties.getPropertyIDs();
                                int count = propertyIDs.size();

                                // Only properties present in both bags are compared
                                for(int i = 0; i < count; ++i)
                                {
                                    String propertyID = propertyIDs.getString(i);
                                    if (propertyID != null && otherLogonProperties.containsKey(propertyID) && !CloneUtil.equalObjects(logonProperties.get(propertyID), otherLogonProperties.get(propertyID))) {
                                        return false;
                                    }
                                }

                                return true;
                            } else {
                                return true;
                            }
                        }
                    case 6:
                        // OLAP compares server name, database name and connection string under the
                        // caller's strict flag.
                        if (!equalStringsIgnoreEmpty((String)attributes.get("Server Name"), (String)otherAttributes.get("Server Name"), strict)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("Database Name"), (String)otherAttributes.get("Database Name"), strict)) {
                            return false;
                        } else if (!equalStringsIgnoreEmpty((String)attributes.get("Connection String"), (String)otherAttributes.get("Connection String"), strict)) {
                            return false;
                        } else {
                            return true;
                        }
                    default:
                        return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * In lenient mode a null or empty value on either side matches anything, so "" against "x" is
     * true. In strict mode, or when both have text, the strings are compared ignoring case through
     * CloneUtil.
     */
    private static boolean equalStringsIgnoreEmpty(String first, String second, boolean strict) {
        if (!strict) {
            if (first == null || second == null) {
                return true;
            }

            if (first.length() == 0 || second.length() == 0) {
                return true;
            }
        }

        return CloneUtil.equalStringsIgnoreCase(first, second);
    }

    /**
     * Applies the same lenient wildcard rule, then compares names ignoring case after rewriting a
     * leading lowercase p2 to pd on each side. Example: p2abc.dll becomes pdabc.dll and matches
     * PDABC.DLL, while P2abc.dll is not rewritten because the prefix check is case-sensitive.
     * Names shorter than two characters, or a null in strict mode, go to CloneUtil's
     * case-insensitive comparison.
     */
    private static boolean isEqualDatabaseDllName(String first, String second, boolean strict) {
        if (!strict) {
            if (first == null || second == null) {
                return true;
            }

            if (first.length() == 0 || second.length() == 0) {
                return true;
            }
        }

        if (first != null && second != null && first.length() >= 2 && second.length() >= 2) {
            StringBuilder firstName = new StringBuilder(first);
            StringBuilder secondName = new StringBuilder(second);
            // Treat a "p2" prefix as equivalent to "pd"
            if (first.charAt(0) == 'p' && first.charAt(1) == '2')
            {
                firstName.replace(1, 2, "d");
            }

            if (second.charAt(0) == 'p' && second.charAt(1) == '2')
            {
                secondName.replace(1, 2, "d");
            }

            return firstName.toString().equalsIgnoreCase(secondName.toString());
        }
        else
        {
            return CloneUtil.equalStringsIgnoreCase(first, second);
        }
    }

    /**
     * Used only by the lenient cross-kind branch of isMatch. Like getServerType and
     * getDatabaseName, it maps SQL and CRQE to their own keys and returns null for every other
     * kind.
     */
    private static String getServerName(ConnectionInfoKind kind, PropertyBag bag) {
        switch (kind.value()) {
            case 1:
                return bag.getStringValue("Server Name");
            case 5:
                return bag.getStringValue("QE_ServerDescription");
            default:
                return null;
        }
    }

    /**
     * Supplies the server-type role, Server Type for SQL and QE_DatabaseType for CRQE; other kinds
     * give null and so act as a wildcard.
     */
    private static String getServerType(ConnectionInfoKind kind, PropertyBag bag) {
        switch (kind.value()) {
            case 1:
                return bag.getStringValue("Server Type");
            case 5:
                return bag.getStringValue("QE_DatabaseType");
            default:
                return null;
        }
    }

    /**
     * Supplies the database-name role, Database Name for SQL and QE_DatabaseName for CRQE; other
     * kinds give null.
     */
    private static String getDatabaseName(ConnectionInfoKind kind, PropertyBag bag) {
        switch (kind.value()) {
            case 1:
                return bag.getStringValue("Database Name");
            case 5:
                return bag.getStringValue("QE_DatabaseName");
            default:
                return null;
        }
    }

    public PropertyBag getDetailAttributes() {
        return this.m_DetailAttributes;
    }

    public void setDetailAttributes(PropertyBag detailAttributes) {
        this.m_DetailAttributes = detailAttributes;
    }
}
