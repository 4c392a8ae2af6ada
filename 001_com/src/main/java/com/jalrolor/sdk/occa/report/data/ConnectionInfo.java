/*
 * Holds the user name, password, kind and attribute bag that describe a data connection, and
 * decides whether two such descriptions refer to the same source. Loading fills the fields from
 * XML elements and passes the password through decryptPassword. Saving writes the fields back with
 * the password passed through encryptPassword, so the field holds the decrypted form rather than
 * the stored text. isMatch chooses a comparison by kind and relies on the private helpers
 * matchStrings, matchNames and the per-kind key lookups. copyTo, clone and hasContent cover
 * copying and value comparison.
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

public class ConnectionInfo
  implements IXMLSerializable, IXMLSerializationOptions, IConnectionInfo, IClone
{
  private String password = null;
  private String userName = null;
  private PropertyBag attributes = null;
  /**
   * Never null: setKind rejects null, and from_string either returns one of the constants or
   * throws.
   */
  private ConnectionInfoKind kind = ConnectionInfoKind.unknown;
  private PropertyBag detailAttributes = null;
  
  public ConnectionInfo(IConnectionInfo other)
  {
    // Deep copy from the source, so the attribute bag is cloned rather than shared whenever the
    // source has one.
    other.copyTo(this, true);
  }
  
  public ConnectionInfo() {}
  
  public Object clone(boolean deep)
  {
    ConnectionInfo o = new ConnectionInfo();
    copyTo(o, deep);
    return o;
  }
  
  public void copyTo(Object o, boolean deep)
  {
    if (null == o) {
      throw new NullPointerException();
    }
    if (!(o instanceof IConnectionInfo)) {
      throw new ClassCastException();
    }
    IConnectionInfo o2 = (IConnectionInfo)o;
    
    o2.setPassword(this.password);
    o2.setUserName(this.userName);
    
    o2.setKind(this.kind);
    // With deep set and a bag present, the target gets its own clone. Otherwise both objects hold
    // the same bag instance, or both hold null.
    if ((null != this.attributes) && (deep)) {
      o2.setAttributes((PropertyBag)this.attributes.clone(deep));
    } else {
      o2.setAttributes(this.attributes);
    }
  }
  
  public Object createMember(String elementName, Attributes attrib, XMLSerializationContext ctx, Map unresolveObjects, boolean[] pbUnknownMember)
  {
    // Every child element becomes whatever object ClassFactory builds from its attributes. Only
    // the Attributes child is kept, and it must be a PropertyBag or the cast throws.
    Object obj = ClassFactory.createObject(attrib, ctx, pbUnknownMember);
    if (elementName.equals("Attributes")) {
      this.attributes = ((PropertyBag)obj);
    }
    return obj;
  }
  
  public void endElement(String elementName, Map unreadObjects) {}
  
  public PropertyBag getAttributes()
  {
    if (null == this.attributes) {
      this.attributes = new PropertyBag();
    }
    return this.attributes;
  }
  
  public ConnectionInfoKind getKind()
  {
    return this.kind;
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public String getUserName()
  {
    return this.userName;
  }
  
  public boolean hasContent(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IConnectionInfo)) {
      return false;
    }
    IConnectionInfo o = (IConnectionInfo)obj;
    if (!CloneUtil.equalStrings(this.password, o.getPassword())) {
      return false;
    }
    if (this.kind != o.getKind()) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.userName, o.getUserName())) {
      return false;
    }
    // getAttributes lazily creates an empty bag on this object, so calling hasContent can leave
    // attributes non-null even if it was null before.
    if (!CloneUtil.hasContent(getAttributes(), o.getAttributes())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String elementName, String elementContent, Attributes attrib, Map unreadObjects)
  {
    if (elementName.equals("UserName")) {
      this.userName = elementContent;
    } else if (elementName.equals("Password")) {
      // The XML holds the encrypted text; the field receives the decrypted result.
      this.password = PasswordEncryptHelper.decryptPassword(elementContent);
    } else if (elementName.equals("Kind")) {
      // Text that from_string does not recognise throws IndexOutOfBoundsException and aborts the
      // read.
      this.kind = ConnectionInfoKind.from_string(elementContent);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeStartElement("PriteRio.ConnectionInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));saveContents(writer, ctx);writer.writeEndElement("PriteRio.ConnectionInfo");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, ctx);saveContents(writer, ctx);writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeTextElement("UserName", this.userName, null);
    // Mirrors readElement: the password is encrypted only on its way out, and the field itself is
    // left unchanged.
    String encPass = PasswordEncryptHelper.encryptPassword(this.password);
    writer.writeTextElement("Password", encPass, null);
    writer.writeObjectElement(this.attributes, "Attributes", ctx);
    writer.writeEnumElement("Kind", this.kind, null);
  }
  
  public void setAttributes(PropertyBag attribs)
  {
    this.attributes = attribs;
  }
  
  public void setKind(ConnectionInfoKind kind)
  {
    if (null == kind) {
      throw new IllegalArgumentException();
    }
    this.kind = kind;
  }
  
  public void setPassword(String pw)
  {
    this.password = pw;
  }
  
  public void setUserName(String userName)
  {
    this.userName = userName;
  }
  
  public void startElement(String elementName, Map readObjects, Attributes attrib) {}
  
  public boolean skipWritingIdenticalObject()
  {
    return true;
  }
  
  /**
   * Returns false when either attribute bag is null. With equal kinds, the switch compares the
   * attributes that kind uses. With different kinds, partial mode fails at once and full mode only
   * tries the cross-kind path. The partial flag makes most checks stricter, not looser: in full
   * mode a null or empty value on either side counts as a match, while in partial mode the values
   * must be equal ignoring case.
   */
  public boolean isMatch(IConnectionInfo ci, boolean partial)
  {
    ConnectionInfoKind myKind = this.kind;
    ConnectionInfoKind ciKind = ci.getKind();
    
    PropertyBag myAttributes = this.attributes;
    PropertyBag ciAttributes = ci.getAttributes();
    // Reads this.attributes directly instead of through getAttributes, so a bag that was never set
    // on this side makes the match fail.
    if ((myAttributes == null) || (ciAttributes == null)) {
      return false;
    }
    if (myKind != ciKind)
    {
      if (partial) {
        return false;
      }
      
      String myServerType = null;
      String ciServerType = null;
      String myServerName = null;
      String ciServerName = null;
      String myDbName = null;
      String ciDbName = null;
      // Only a SQL/CRQE pair, or a pair where either side is unknown, can match across kinds. Each
      // side's server type, server name and database name are looked up under its own kind's keys
      // and compared leniently. Example: this side unknown, other side SQL: every lookup for
      // unknown returns null, null matches anything in full mode, so the result is true.
      if ((((myKind == ConnectionInfoKind.SQL) && (ciKind == ConnectionInfoKind.CRQE)) || ((ciKind == ConnectionInfoKind.SQL) && (myKind == ConnectionInfoKind.CRQE))) || (myKind == ConnectionInfoKind.unknown) || (ciKind == ConnectionInfoKind.unknown))
      {
        myServerType = getServerType(myKind, myAttributes);
        ciServerType = getServerType(ciKind, ciAttributes);
        myServerName = getServerName(myKind, myAttributes);
        ciServerName = getServerName(ciKind, ciAttributes);
        myDbName = getDatabaseName(myKind, myAttributes);
        ciDbName = getDatabaseName(ciKind, ciAttributes);
        if (!matchStrings(myServerType, ciServerType, false)) {
          return false;
        }
        if (!matchStrings(myServerName, ciServerName, false)) {
          return false;
        }
        if (!matchStrings(myDbName, ciDbName, false)) {
          return false;
        }
        return true;
      }
      // Any other pair of different kinds, such as query against OLAP, never matches.
      return false;
    }
    // The case labels are ConnectionInfoKind codes: 1 SQL, 2 query, 3 metaData, 4 DBFile, 5 CRQE,
    // 6 OLAP. Two unknown kinds reach the final return false.
    switch (myKind.value())
    {
    case 1: 
      String myServerType = (String)myAttributes.get("Server Type");
      String ciServerType = (String)ciAttributes.get("Server Type");
      if (!matchStrings(myServerType, ciServerType, partial)) {
        return false;
      }
      if (!matchStrings((String)myAttributes.get("Server Name"), (String)ciAttributes.get("Server Name"), partial))
      {
        return false;
      }
      if (!matchStrings((String)myAttributes.get("Database Name"), (String)ciAttributes.get("Database Name"), partial))
      {
        return false;
      }
      String myDatabaseDLL = (String)myAttributes.get("Database DLL");
      if (!matchNames(myDatabaseDLL, (String)ciAttributes.get("Database DLL"), partial)) {
        return false;
      }
      // Only this side's server type or DLL decides whether the class name and connection URL are
      // also compared; the other side's values play no part in that choice.
      if (((null != myServerType) && (myServerType.startsWith("JDBC"))) || ((null != myDatabaseDLL) && (myDatabaseDLL.equalsIgnoreCase("crdb_jdbc.dll"))))
      {
        if (!matchStrings((String)myAttributes.get("Database Class Name"), (String)ciAttributes.get("Database Class Name"), partial))
        {
          return false;
        }
        if (!matchStrings((String)myAttributes.get("Connection URL"), (String)ciAttributes.get("Connection URL"), partial))
        {
          return false;
        }
      }
      return true;
    case 2: 
    case 3: 
      String myURI = (String)myAttributes.get("URI");
      String ciURI = (String)ciAttributes.get("URI");
      // URIs are always compared strictly, with partial forced to true, whatever the caller asked.
      return matchStrings(myURI, ciURI, true);
    case 4: 
      // Both the URI and the DLL are compared strictly here, regardless of the caller's partial
      // flag.
      if (!matchStrings((String)myAttributes.get("URI"), (String)ciAttributes.get("URI"), true)) {
        return false;
      }
      return matchNames((String)myAttributes.get("Database DLL"), (String)ciAttributes.get("Database DLL"), true);
    case 5: 
      if (!matchNames((String)myAttributes.get("Database DLL"), (String)ciAttributes.get("Database DLL"), partial)) {
        return false;
      }
      // Database type, server description and database name are always compared leniently, with
      // partial forced to false, while the DLL follows the caller's flag.
      if (!matchStrings((String)myAttributes.get("QE_DatabaseType"), (String)ciAttributes.get("QE_DatabaseType"), false))
      {
        return false;
      }
      if (!matchStrings((String)myAttributes.get("QE_ServerDescription"), (String)ciAttributes.get("QE_ServerDescription"), false))
      {
        return false;
      }
      if (!matchStrings((String)myAttributes.get("QE_DatabaseName"), (String)ciAttributes.get("QE_DatabaseName"), false))
      {
        return false;
      }
      PropertyBag myLogonProps = (PropertyBag)myAttributes.get("QE_LogonProperties");
      
      PropertyBag ciLogonProps = (PropertyBag)ciAttributes.get("QE_LogonProperties");
      // In partial mode the two logon bags must be equal as whole objects, as
      // CloneUtil.equalObjects decides.
      if (partial) {
        return CloneUtil.equalObjects(myLogonProps, ciLogonProps);
      }
      // In full mode only keys present in both bags are compared, and a missing bag on either side
      // counts as a match. Example: this side {A=1, B=2}, other side {A=1, C=3}: A agrees and B
      // has no counterpart, so the result is true.
      if ((null != myLogonProps) && (null != ciLogonProps))
      {
        IStrings myLogonIDs = myLogonProps.getPropertyIDs();
        int myCount = myLogonIDs.size();
        for (int i = 0; i < myCount; i++)
        {
          String myLogonID = myLogonIDs.getString(i);
          if ((null != myLogonID) && 
            (ciLogonProps.containsKey(myLogonID)) && 
            (!CloneUtil.equalObjects(myLogonProps.get(myLogonID), ciLogonProps.get(myLogonID)))) {
            return false;
          }
        }
        return true;
      }
      return true;
    case 6: 
      // OLAP compares server name, database name and connection string, all under the caller's
      // partial flag.
      if (!matchStrings((String)myAttributes.get("Server Name"), (String)ciAttributes.get("Server Name"), partial))
      {
        return false;
      }
      if (!matchStrings((String)myAttributes.get("Database Name"), (String)ciAttributes.get("Database Name"), partial))
      {
        return false;
      }
      if (!matchStrings((String)myAttributes.get("Connection String"), (String)ciAttributes.get("Connection String"), partial))
      {
        return false;
      }
      return true; }
    return false;
  }
  
  /**
   * In full mode a null or empty value on either side acts as a wildcard; otherwise, and always in
   * partial mode, CloneUtil.equalStringsIgnoreCase decides. Example: ("", "db1", false) is true,
   * while ("SALES", "sales", true) goes to the helper.
   */
  private static boolean matchStrings(String myStr, String ciStr, boolean partial)
  {
    if (!partial) {
      if ((null == myStr) || (null == ciStr)) {
        return true;
      }
      if ((myStr.length() == 0) || (ciStr.length() == 0)) {
        return true;
      }
    }
    return CloneUtil.equalStringsIgnoreCase(myStr, ciStr);
  }
  
  // Compares names case-insensitively, treating a leading "p2" the same as "pd".
  private static boolean matchNames(String name1, String name2, boolean partial)
  {
    if (!partial) {
      if ((null == name1) || (null == name2)) {
        return true;
      }
      if ((name1.length() == 0) || (name2.length() == 0)) {
        return true;
      }
    }
    // Values shorter than two characters, and null values in partial mode, skip the prefix rewrite
    // and go straight to the helper.
    if ((null == name1) || (null == name2) || (name1.length() < 2) || (name2.length() < 2)) {
      return CloneUtil.equalStringsIgnoreCase(name1, name2);
    }
    StringBuilder n1 = new StringBuilder(name1);
    StringBuilder n2 = new StringBuilder(name2);
    // The prefix test is case-sensitive, so only a lowercase p is rewritten, although the final
    // compare ignores case. Example: "p2x.dll" becomes "pdx.dll" and equals "PDX.DLL", but
    // "P2x.dll" is left alone and does not.
    if ((name1.charAt(0) == 'p') && (name1.charAt(1) == '2')) {
      n1.replace(1, 2, "d");
    }
    if ((name2.charAt(0) == 'p') && (name2.charAt(1) == '2')) {
      n2.replace(1, 2, "d");
    }
    return n1.toString().equalsIgnoreCase(n2.toString());
  }
  
  /**
   * Maps the SQL and CRQE kinds to the key that holds the server name. Every other kind gives
   * null, which the lenient cross-kind match treats as a wildcard.
   */
  private static String getServerName(ConnectionInfoKind kind, PropertyBag attrs)
  {
    switch (kind.value())
    {
    case 1: 
      return attrs.getStringValue("Server Name");
    case 5: 
      return attrs.getStringValue("QE_ServerDescription");
    }
    return null;
  }
  
  /**
   * Same kind-to-key mapping as getServerName, here for the server type.
   */
  private static String getServerType(ConnectionInfoKind kind, PropertyBag attrs)
  {
    switch (kind.value())
    {
    case 1: 
      return attrs.getStringValue("Server Type");
    case 5: 
      return attrs.getStringValue("QE_DatabaseType");
    }
    return null;
  }
  
  /**
   * Same kind-to-key mapping as getServerName, here for the database name.
   */
  private static String getDatabaseName(ConnectionInfoKind kind, PropertyBag attrs)
  {
    switch (kind.value())
    {
    case 1: 
      return attrs.getStringValue("Database Name");
    case 5: 
      return attrs.getStringValue("QE_DatabaseName");
    }
    return null;
  }
  
  public PropertyBag getDetailAttributes()
  {
    return this.detailAttributes;
  }
  
  public void setDetailAttributes(PropertyBag attribs)
  {
    this.detailAttributes = attribs;
  }
}
