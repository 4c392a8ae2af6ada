/*
 * Holds a data source's user name, password, kind and a lazily created attribute bag, and copies,
 * compares and converts them to and from XML. Reading XML sends each child element through
 * readElement (UserName, Password, Kind) or createMember (Attributes), and saveContents writes the
 * same four children, encrypting the password on the way out and decrypting it on the way in.
 * copyTo is the single copy path: the copying constructor and clone both go through it, and deep
 * decides whether the attribute bag is cloned or shared. isMatch decides whether two connection
 * infos point at the same source by comparing kind-specific attribute keys through matchStrings
 * and matchDatabaseDlls. Both helpers accept missing values when the compareUserNamePassword flag
 * is false.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.PasswordEncryptHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Simple implementation of <code>IConnectionInfo</code>.
 */
public class ConnectionInfo
   implements IXMLSerializable, IXMLSerializationOptions, IConnectionInfo, IClone
{
    //serialized
    private String           password   = null;
    private String           userName   = null;
    /**
     * Stays null until getAttributes, setAttributes, copyTo or deserialization sets it; isMatch,
     * getServerName and getDatabaseName read the field directly, so a bag that was never created
     * makes isMatch return false.
     */
    private PropertyBag      attributes = null;
    /**
     * Starts as unknown and can never become null, because setKind refuses null and from_string
     * throws rather than returning null; this lets isMatch call kind.value() without a null check.
     */
    private ConnectionInfoKind kind      = ConnectionInfoKind.unknown;

    private static final String LOCAL_XML_FILE = "Local XML File";
    private static final String LOCAL_XML_SCHEMA_FILE = "Local XML Schema File";

    // Creates a ConnectionInfo instance from an IConnectionInfo interface.
    public ConnectionInfo(IConnectionInfo other)
    {
        // Makes a deep copy: the other object's copyTo pushes its values through this object's
        // setters, and a null argument throws NullPointerException.
        other.copyTo(this,true);
    }

    // Creates a ConnectionInfo instance initialized with default values.
    public ConnectionInfo()
    {}

    ///////////////////////////////////////////////////////////////////////////
    // IConnectionInfo members
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Gets the connection information attributes for the various connection
     * properties, for example, "Server Type".
     *
     * @return the connection information attributes
     * (a <code>PropertyBag</code>)
     *
     */
    public PropertyBag getAttributes()
    {
        // Initialize if required
        if (this.attributes == null)
        {
           // Creating the bag here means that calling a getter changes state: afterwards copyTo
           // and saveContents see an empty bag instead of null.
           this.attributes = new PropertyBag();
        }

        return this.attributes;
    }

    /**
     * Gets the connection information kind, such as SQL. See <code>ConnectionInfoKind</code>
     * for details.
     *
     * @return the connection information kind
     * (a <code>ConnectionInfoKind</code>)
     *
     * @see ConnectionInfoKind
     *
     */
    public ConnectionInfoKind getKind()
    {
        return this.kind;
    }

    /**
     * Gets the database password.
     *
     * @return the password
     * (a <code>java.lang.String</code>)
     *
     */
    public java.lang.String getPassword()
    {
        return this.password;
    }

    /**
     * Gets the user name for the data source.
     *
     * @return the user name
     * (a <code>java.lang.String</code>)
     *
     */
    public java.lang.String getUserName()
    {
        return this.userName;
    }

    /**
     * Assigns attributes of this <code>ConnectionInfo</code> to another.
     *
     * @param target   The object to be initialized with attributes.
     * @param deep     <code>true</code> if the attributes are to be cloned.
     */
    public void copyTo(Object target, boolean deep)
    {
        // Check for null
        if (target == null)
        {
           // Null targets and targets that are not IConnectionInfo are rejected before anything is
           // written, so a failed call leaves the target unchanged.
           throw new NullPointerException();
        }

        // Make sure target is what we want
        if (!(target instanceof IConnectionInfo))
        {
           throw new ClassCastException();
        }

        IConnectionInfo targetConnectionInfo = (IConnectionInfo) target;

        // Copy values
        targetConnectionInfo.setPassword(this.password);
        targetConnectionInfo.setUserName(this.userName);
        targetConnectionInfo.setKind(this.kind);

        // Check for and deep copy a PropertyBag
        if (this.attributes != null && deep)
        {
           // With deep true the target gets its own clone of the bag, so later edits made through
           // either object stay separate.
           PropertyBag temp = (PropertyBag)this.attributes.clone(deep);
           targetConnectionInfo.setAttributes(temp);
        }
        else
        {
           // When deep is false, or the bag is null, the target receives the same reference (or
           // null), so edits to the bag through one object are seen by the other.
           targetConnectionInfo.setAttributes(this.attributes);
        }
    }

    /**
     * Sets the connection information attributes for the various connection
     * properties, for example, "Server Type".
     *
     * @param attributes
     * (a <code>PropertyBag</code>)
     *
     */
    public void setAttributes(PropertyBag attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Sets the connection information kind, such as SQL.  See
     * <code>ConnectionInfoKind</code> for details.
     *
     * @param kind
     * (a <code>ConnectionInfoKind</code>)
     *
     * @see ConnectionInfoKind
     *
     */
    public void setKind(ConnectionInfoKind kind)
    {
        // Refusing null keeps kind always one of the seven ConnectionInfoKind instances that
        // isMatch, getServerName and getDatabaseName switch on.
        if (kind == null)
        {
           throw new IllegalArgumentException();
        }

        this.kind = kind;
    }

    /**
     * Sets the database's password.
     *
     * @param password
     * (a <code>java.lang.String</code>)
     *
     */
    public void setPassword(java.lang.String password)
    {
        this.password = password;
    }

    /**
     * Sets the user name for the data source.
     *
     * @param userName
     * (a <code>java.lang.String</code>)
     *
     */
    public void setUserName(java.lang.String userName)
    {
        this.userName = userName;
    }

    ///////////////////////////////////////////////////////////////////////////
    // IClone members
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates a clone.
     *
     * @param deep    <code>true</code> if cloned attributes are also cloned.
     */
    public Object clone(boolean deep)
    {
        // Builds an empty instance and fills it through copyTo, so clone and copyTo cannot drift
        // apart; deep true also clones the attribute bag.
        ConnectionInfo connectioninfo = new ConnectionInfo();
        this.copyTo(connectioninfo,deep);
        return connectioninfo;
    }

    /**
     * Does this object have any content?
     */
    public boolean hasContent(Object obj)
    {
        // Check for null
        if (obj == null)
        {
           return false;
        }

        // Check for correct type
        if (!(obj instanceof IConnectionInfo))
        {
           return false;
        }

        // The result is true only when the other object has an equal password, the same kind and
        // an equal user name, and CloneUtil.hasContent accepts both attribute bags.
        IConnectionInfo connectionInfo = (IConnectionInfo) obj;

        // Check for simple datatype differences
        if (!CloneUtil.equalStrings(this.password,connectionInfo.getPassword()))
        {
           return false;
        }

        // Kinds are compared by identity, which is sound because ConnectionInfoKind only exposes
        // seven shared instances.
        if (this.kind != connectionInfo.getKind())
        {
           return false;
        }

        if (!CloneUtil.equalStrings(this.userName,connectionInfo.getUserName()))
        {
           return false;
        }

        // Check for object differences
        return CloneUtil.hasContent(this.getAttributes(),connectionInfo.getAttributes());
    }

    ///////////////////////////////////////////////////////////////////////////
    // IXMLSerializable members
    ///////////////////////////////////////////////////////////////////////////

    // Creates a new object during deserialization.
    public Object createMember(String name,
                                     Attributes attributes,
                                     XMLSerializationContext context,
                                     Map object,
                                     boolean[] cancel)
    {
        // The framework builds the child from its XML attributes; only the child named Attributes
        // is kept, as the bag, and any other child is returned without being stored.
        Object createdMember = ClassFactory.createObject(attributes,context,cancel);

        if(name.equals("Attributes"))
        {
            this.attributes = (PropertyBag) createdMember;
        }

        return createdMember;
    }

    // Ends a named element.
    public void endElement(String name, Map object)
    {
    }

    // Reads an element of this object from a serialization file.
    public void readElement(String name, String value,Attributes attributes,Map object)
    {
        // UserName and Kind are stored as read, Password is stored after decryption, and element
        // names not listed here are ignored.
        if(name.equals("UserName"))
           this.userName = value;
        else if(name.equals("Password"))
        this.password = PasswordEncryptHelper.decryptPassword(value);
        else if(name.equals("Kind"))
           this.kind = ConnectionInfoKind.from_string(value);
    }

    // Saves this object to a serialization file.
    public void save(XMLWriter xmlw, XMLSerializationContext context)
               throws IOException
    {
        // Writes a top-level element whose header attributes are derived from this class's name;
        // its body is the same as in the named-element form below.
        xmlw.writeStartElement(
                             "PriteRio.ConnectionInfo",
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlw, context);
        xmlw.writeEndElement("PriteRio.ConnectionInfo");
    }

    // Saves an element with this object to a serialization file.
    public void save(XMLWriter xmlw, String elementName, XMLSerializationContext context)
               throws IOException
    {
        // Writes this object as a child element whose name the caller chooses; both save forms get
        // their body from saveContents.
        xmlw.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(xmlw,context);
        xmlw.writeEndElement(elementName);
    }

    // Saves this class to a serialization file stream.
    public void saveContents(XMLWriter xmlw, XMLSerializationContext context)
               throws IOException
    {
        // Children are written in the order UserName, Password, Attributes, Kind; readElement and
        // createMember pick children out by name.
        xmlw.writeTextElement("UserName",this.userName,null);
        // The password is encrypted here and decrypted again in readElement.
        xmlw.writeTextElement("Password",PasswordEncryptHelper.encryptPassword(this.password),null);
        xmlw.writeObjectElement((IXMLSerializable)this.attributes,"Attributes",context);
        xmlw.writeEnumElement("Kind", this.kind,null);
    }

    // Start an element.
    public void startElement(String name, Map object,Attributes attributes)
    {
    }

    /**
     * Identical objects are not written out again during serialization.
     */
    public boolean skipWritingIdenticalObject() {
        return true;
    }

    /**
     * Checks whether the target connection info refers to the same data source.
     * When <code>compareUserNamePassword</code> is <code>false</code>, missing
     * values on either side are treated as matching.
     */
    public boolean isMatch(IConnectionInfo target,boolean compareUserNamePassword) {

        // Runs in three stages: both attribute bags must exist, kinds that differ get a loose
        // cross-kind check, and equal kinds are compared key by key in the switch below. The user
        // name and password fields are never read here; compareUserNamePassword only decides
        // whether a missing or empty value counts as a match.
        ConnectionInfoKind mykind = kind;
        ConnectionInfoKind targetkind = target.getKind();

        PropertyBag myproperties = attributes;
        PropertyBag targetproperties = target.getAttributes();
        // Only this object's field is tested, so a ConnectionInfo whose bag was never created
        // fails here; a ConnectionInfo target, by contrast, returns a new empty bag from
        // getAttributes.
        if (myproperties == null || targetproperties == null){
            return false;        
        }

        if (mykind != targetkind){
            
            // Different kinds can never match exactly.
            if (compareUserNamePassword){
                return false;
            }

            // The kind-aware getters pair SQL's Server Type with CRQE's QE_DatabaseType, Server
            // Name with QE_ServerDescription, and Database Name with QE_DatabaseName.
            String serverType = null;
            String serverName = null;
            String databaseName = null;

            String targetServerType = null;
            String targetServerName = null;
            String targetDatabaseName = null; 
    
            // Only SQL/CRQE pairs and unknown kinds are compared by their common properties
            if (mykind == ConnectionInfoKind.SQL && targetkind == ConnectionInfoKind.CRQE ||
                    targetkind == ConnectionInfoKind.SQL && mykind == ConnectionInfoKind.CRQE ||
                    mykind == ConnectionInfoKind.unknown || targetkind == ConnectionInfoKind.unknown)
            {
                // For an unknown kind every getter returns null, and matchStrings with false
                // counts null as a match, so an unknown kind matches any other kind whenever both
                // bags exist.
                serverType = this.getServerTypeValue(mykind, myproperties);
                targetServerType = this.getServerTypeValue(targetkind, targetproperties);
                serverName = this.getServerNameValue(mykind, myproperties);
                targetServerName = this.getServerNameValue(targetkind, targetproperties);
                databaseName = this.getDatabaseNameValue(mykind, myproperties);
                targetDatabaseName = this.getDatabaseNameValue(targetkind, targetproperties);

            } else {
                // Any other pair of different kinds, for example query against DBFile, never
                // matches.
                return false;
            } 
            // All three comparisons are loose, so only two present values that differ beyond case
            // reject the pair. Example: SQL Server Name "Alpha" against CRQE QE_ServerDescription
            // "ALPHA" passes, while "Alpha" against "Beta" fails.
            if ( matchStrings(serverType,targetServerType,false) == false) {
                return false;
            }
            if ( matchStrings(serverName,targetServerName,false) == false) {
                return false;
            }
            if ( matchStrings(databaseName,targetDatabaseName,false) == false) {
                return false;
            }

            return true;
        }


        String serverType = null;
        String targetServerType = null;
        String serverName = null;
        String targetServerName = null;
        String libdll = null;
        String targetLibdll = null;
        // From here on the kinds are equal; unknown falls through to default and never matches,
        // even against another unknown.
        switch (mykind.value())
        {
            // SQL first compares four base keys under the flag, then adds key groups chosen from
            // this side's Server Type prefix or Database DLL name only; the target's values play
            // no part in choosing the groups.
            case ConnectionInfoKind._SQL :
                
                // serverType
                serverType = (String)myproperties.get("Server Type");
                targetServerType = (String)targetproperties.get("Server Type");
                if ( matchStrings(serverType,targetServerType,compareUserNamePassword) == false) {
                    return false;
                }

                // serverName
                serverName = (String)myproperties.get("Server Name");
                targetServerName = (String)targetproperties.get("Server Name");
                if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                    return false;
                }

                // Database Name
                serverName = (String)myproperties.get("Database Name");
                targetServerName = (String)targetproperties.get("Database Name");
                if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                    return false;
                }
               // Database DLL
               libdll = (String)myproperties.get("Database DLL");
               targetLibdll = (String)targetproperties.get("Database DLL");
               // Unlike matchStrings, matchDatabaseDlls also treats a leading p2 and pd as equal.
               if ( matchDatabaseDlls(libdll,targetLibdll,compareUserNamePassword) == false) {                        
                    return false;
                }

               // The prefix test is case-sensitive and the DLL test ignores case; the groups are
               // not exclusive, so a JDBC Server Type combined with crdb_xml.dll checks both the
               // JDBC and the XML groups.
               if ( (serverType!=null && serverType.startsWith("JDBC"))
                   || (libdll!=null && libdll.equalsIgnoreCase("crdb_jdbc.dll")))
               {

                  // Database Class Name
                  serverName = (String)myproperties.get("Database Class Name");
                     targetServerName = (String)targetproperties.get("Database Class Name");

                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }

                      // Connection URL
                      serverName = (String)myproperties.get("Connection URL");
                      targetServerName = (String)targetproperties.get("Connection URL");
                  if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                      return false;
                  }
               }

               if ( (serverType!=null && serverType.startsWith("Javabean")) 
                  || (libdll!=null && libdll.equalsIgnoreCase("crdb_javabeans.dll")))
               {
                   //Data Source Type
                   serverName = (String)myproperties.get("Data Source Type");
                   targetServerName = (String)targetproperties.get("Data Source Type");
                   if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                       return false;
                   }

                   // POJO Package Name
                  serverName = (String)myproperties.get("POJO Package Name");
                     targetServerName = (String)targetproperties.get("POJO Package Name");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }

                     // POJO Class Name
                  serverName = (String)myproperties.get("POJO Class Name");
                     targetServerName = (String)targetproperties.get("POJO Class Name");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }

                     // POJO Project Name
                  serverName = (String)myproperties.get("POJO Project Name");
                     targetServerName = (String)targetproperties.get("POJO Project Name");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }

                     // POJO Type Path
                  serverName = (String)myproperties.get("POJO Type Path");
                     targetServerName = (String)targetproperties.get("POJO Type Path");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }
               }

               if ( (serverType!=null && serverType.startsWith("XML")) 
                  || (libdll!=null && libdll.equalsIgnoreCase("crdb_xml.dll")))
               {
                    //Convert Mulitivalue to Table
                    serverName = myproperties.getStringValue("Convert Mulitivalue to Table");
                    targetServerName = targetproperties.getStringValue("Convert Mulitivalue to Table");
                    if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                        return false;
                    }

                   // WS-Security File Location
                  serverName = (String)myproperties.get("WS-Security File Location");
                     targetServerName = (String)targetproperties.get("WS-Security File Location");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }

                     // Local XML File
                  serverName = (String)myproperties.get("Local XML File");
                     targetServerName = (String)targetproperties.get("Local XML File");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }

                     // Local XML Schema File
                  serverName = (String)myproperties.get("Local XML Schema File");
                     targetServerName = (String)targetproperties.get("Local XML Schema File");
                     if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                         return false;
                     }  
               }
                   
                // Reaching this point means every applicable key passed.
                return true;
                
            case ConnectionInfoKind._query :
            case ConnectionInfoKind._metaData :
                // Query and metaData match on URI alone, and always strictly (case aside) whatever
                // the flag says, so a missing URI is not accepted automatically.
                serverType = (String)myproperties.get("URI");
                targetServerType = (String)targetproperties.get("URI");
                if ( matchStrings(serverType,targetServerType,true) == false) {
                    return false;
                }
                return true;

            case ConnectionInfoKind._DBFile :
                serverType = (String)myproperties.get("URI");
                targetServerType = (String)targetproperties.get("URI");
                if ( matchStrings(serverType,targetServerType,true) == false) {
                    return false;
                }

                // DBFile adds a strict DLL comparison to the strict URI check; the p2/pd rewrite
                // still applies.
                libdll = (String)myproperties.get("Database DLL");
                targetLibdll = (String)targetproperties.get("Database DLL");
                if ( matchDatabaseDlls(libdll,targetLibdll,true) == false) {
                    return false;
                }
                
                return true;
            
            case ConnectionInfoKind._CRQE :
                // For CRQE only the DLL comparison follows the flag; the three QE_ keys below are
                // always compared loosely, so a value absent on either side is accepted.
                libdll = (String)myproperties.get("Database DLL");
                targetLibdll = (String)targetproperties.get("Database DLL");
                if ( matchDatabaseDlls(libdll,targetLibdll,compareUserNamePassword) == false) {
                    return false;
                }
                
                libdll = (String)myproperties.get("QE_DatabaseType");
                targetLibdll = (String)targetproperties.get("QE_DatabaseType");
                if ( matchStrings(libdll,targetLibdll,false) == false) {
                    return false;
                }

                libdll = (String)myproperties.get("QE_ServerDescription");
                targetLibdll = (String)targetproperties.get("QE_ServerDescription");
                if ( matchStrings(libdll,targetLibdll,false) == false) {
                    return false;
                }

                libdll = (String)myproperties.get("QE_DatabaseName");
                targetLibdll = (String)targetproperties.get("QE_DatabaseName");
                if ( matchStrings(libdll,targetLibdll,false) == false) {
                    return false;
                }
                
//              QE_LogonProperties
                PropertyBag myLogonProps = (PropertyBag)myproperties.get("QE_LogonProperties");
                PropertyBag targetLogonProps = (PropertyBag)targetproperties.get("QE_LogonProperties");
         
                // With the flag true, the whole nested logon bags must be equal by
                // CloneUtil.equalObjects, and the method returns that result.
                if (compareUserNamePassword) {
                    return CloneUtil.equalObjects(myLogonProps, targetLogonProps);
                }

                // With the flag false, only keys present in both bags are compared and keys held
                // by one side only are ignored. Example: {A=1,B=2} against {A=1,C=3} matches,
                // while {A=1} against {A=2} does not.
                if (myLogonProps != null && targetLogonProps != null){
                    // Only properties present on both sides have to be equal
                    IStrings propertyIDs = myLogonProps.getPropertyIDs();
                    int count = propertyIDs.size();
                    for (int i = 0; i < count; i++) {
                        String propertyID = propertyIDs.getString(i);
                        if (propertyID != null && targetLogonProps.containsKey(propertyID)
                                && !CloneUtil.equalObjects(myLogonProps.get(propertyID), targetLogonProps.get(propertyID))) {
                            return false;
                        }
                    }
                    return true;
                }

                // With the flag false, a missing logon bag on either side is accepted.
                return true;

            case ConnectionInfoKind._OLAP :
                // OLAP compares Server Name, Database Name and Connection String, each under the
                // flag.
                serverName = (String)myproperties.get("Server Name");
                targetServerName = (String)targetproperties.get("Server Name");
                if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                    return false;
                }

                serverName = (String)myproperties.get("Database Name");
                targetServerName = (String)targetproperties.get("Database Name");
                if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                    return false;
                }

                serverName = (String)myproperties.get("Connection String");
                targetServerName = (String)targetproperties.get("Connection String");
                if ( matchStrings(serverName,targetServerName,compareUserNamePassword) == false) {
                    return false;
                }

                return true;
    
            default :
                // Only unknown reaches this branch.
                return false;
        }
        
        
    }

    // Compares two strings ignoring case.
    // With compareUserNamePassword == true both values must be equal.
    // With compareUserNamePassword == false a null or empty value on
    // either side also counts as a match.
    private static boolean matchStrings(String target1,String target2,boolean compareUserNamePassword) {
        if (compareUserNamePassword == false)
        {
            if (target1 == null || target2 == null){
                return true;
            }
            
            if (target1.length() == 0 || target2.length() == 0){
                return true;
            }
        }
      // This line is reached with the flag true or with two non-empty values. Example with the
      // flag false: (null, "x") and ("", "x") return true early, while ("abc", "ABD") reaches here
      // and fails.
      return CloneUtil.equalStringsIgnoreCase(target1, target2);
    }

    // Compares two database DLL names like matchStrings, treating a
    // leading "p2" as "pd".
    private static boolean matchDatabaseDlls(String target1,String target2,boolean compareUserNamePassword) {
        if (compareUserNamePassword == false)
        {
            if (target1 == null || target2 == null){
                return true;
            }
            
            if (target1.length() == 0 || target2.length() == 0){
                return true;
            }
        }
        
        // The prefix rewrite is tried only when both names have at least two characters; shorter
        // or null values fall back to the plain case-insensitive comparison at the end.
        if (target1 != null && target2 != null && target1.length() >= 2 && target2.length() >= 2){
            StringBuffer myBuffer = new StringBuffer(target1);
            StringBuffer targetBuffer = new StringBuffer(target2);
    
            // Only a lowercase p followed by 2 is rewritten, turning the second character into d.
            // Example: p2abc.dll becomes pdabc.dll and equals PDabc.DLL ignoring case, but
            // P2abc.dll is left unchanged and does not match pdabc.dll.
            if (target1.charAt(0) == 'p' && target1.charAt(1) == '2'){
                myBuffer.replace(1,2,"d");
            }
      
            if (target2.charAt(0) == 'p' && target2.charAt(1) == '2'){
                targetBuffer.replace(1,2,"d");
          }
      
            return myBuffer.toString().equalsIgnoreCase(targetBuffer.toString());
        }
        return CloneUtil.equalStringsIgnoreCase(target1, target2);
    }

    // "Server Name" for SQL, "QE_ServerDescription" for CRQE
    private static String getServerNameValue(ConnectionInfoKind kind,PropertyBag properties) {
        // Returns null for every kind except SQL and CRQE; on the cross-kind path of isMatch, that
        // null counts as a match.
        switch (kind.value()) {
        case ConnectionInfoKind._SQL:
            return properties.getStringValue("Server Name");
        case ConnectionInfoKind._CRQE:
            return properties.getStringValue("QE_ServerDescription");
        }
        return null;
    }
    
    // "Server Type" for SQL, "QE_DatabaseType" for CRQE
    private static String getServerTypeValue(ConnectionInfoKind kind,PropertyBag properties) {
        // Follows the same rule as getServerNameValue: only SQL and CRQE give a value.
        switch (kind.value()) {
        case ConnectionInfoKind._SQL:
            return properties.getStringValue("Server Type");
        case ConnectionInfoKind._CRQE:
            return properties.getStringValue("QE_DatabaseType");
        }
        return null;
    }
    
    // "Database Name" for SQL, "QE_DatabaseName" for CRQE
    private static String getDatabaseNameValue(ConnectionInfoKind kind,PropertyBag properties) {
        switch (kind.value()) {
        case ConnectionInfoKind._SQL:
            return properties.getStringValue("Database Name");
        case ConnectionInfoKind._CRQE:
            return properties.getStringValue("QE_DatabaseName");
        }
        return null;
    }

    public String getServerName() {
        // Reads the field rather than getAttributes, so no bag is created; returns null when there
        // is no bag or when the kind is neither SQL nor CRQE.
        return attributes == null ? null : getServerNameValue(kind,attributes);
    }
    
    public String getDatabaseName() {
        return attributes == null ? null : getDatabaseNameValue(kind,attributes);
    }
    
    /**
     * Kept outside the rest of the state: copyTo, clone, hasContent, isMatch and the XML methods
     * never touch it, so it is not carried into a copy and not written to XML.
     */
    private PropertyBag detailAttributes = null;
    
    public PropertyBag getDetailAttributes(){
        return detailAttributes;
    }
    
    public void setDetailAttributes(PropertyBag details){
        detailAttributes = details;
    }

}
