package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class is used to represent a logical collection of connection attributes.
 * It encapsulates a driver name, server type, and description.
 */
public class ConnectionType implements IClone,IXMLSerializable
{
    // The driver name associated with this connection type.
    private String driverName   = "";

    // The server type associated with this connection type.
    private String serverType   = "";

    // The description of this connection type.
    private String description = "";

    // Serialization strings
    private static final String TYPE_ELEMENT = "PriteRio.ConnectionType";
    private static final String DRIVER_NAME_ELEMENT = "DriverName";
    private static final String DESCRIPTION_ELEMENT = "Description";
    private static final String SERVER_TYPE_ELEMENT = "ServerType";

    /**
     * Constructs a connection type with the specified description, driver name,
     * and server type.
     *
     * @param description
     * (a <code>java.lang.String</code>)
     *
     * @param driverName    The driver name
     * (a <code>java.lang.String</code>)
     *
     * @param serverType    The server type
     * (a <code>java.lang.String</code>)
     */
    public ConnectionType(String description,String driverName,String serverType)
    {
         // Null values are accepted here and by the setters, even though the fields start as empty
         // strings.
         this.description = description;
         this.driverName = driverName;
         this.serverType = serverType;
    }

    /**
     * Gets the description for this connection type.
     *
     * @return the description for this connection type
     * (a <code>java.lang.String</code>)
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Sets the description for this connection type.
     *
     * @param description   The description for this connection type
     * (a <code>java.lang.String</code>)
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Gets the driver name for this type of connection.
     *
     * @return the driver name for this type of connection
     * (a <code>java.lang.String</code>)
     */
    public String getDriverName()
    {
        return this.driverName;
    }

    /**
     * Sets the driver name for this type of connection.
     *
     * @param driverName   The driver name for this type of connection
     * (a <code>java.lang.String</code>)
     *
     */
    public void setDriverName(String driverName)
    {
        this.driverName = driverName;
    }

    /**
     * Gets the server type for this type of connection.
     *
     * @return the server type for this type of connection
     * (a <code>java.lang.String</code>)
     */
    public String getServerType()
    {
        return this.serverType;
    }

    /**
     * Sets the server type for this type of connection.
     *
     * @param serverType   The server type for this type of connection
     * (a <code>java.lang.String</code>)
     */
    public void setServerType(String serverType)
    {
        this.serverType = serverType;
    }

    ///////////////////////////////////////////////////////////////////////////
    // IClone members
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new <code>Connection</code> and copies this object into it.
     *
     * @return       the new object
     * (a <code>Object</code>)
     *
     */
    public Object clone(boolean bDeep)
    {
        // Returns a Connection, not a ConnectionType, and copyTo below accepts only ConnectionType
        // targets.
        Connection c = new Connection();
        this.copyTo(c,bDeep);
        return c;
    }

    /**
     * Copies the current object to the target object.  The type of the target object is
     * checked at runtime.
     *
     */
    public void copyTo(Object obj, boolean bDeep)
    {
        // Make sure there is something to copy into.
        if (obj == null)
        {
           throw new NullPointerException();
        }

        // Make sure the object is of the correct type.
        if (!(obj instanceof ConnectionType))
        {
           throw new ClassCastException();
        }

        // Cast to the right type.
        ConnectionType type = (ConnectionType)obj;

        // Copy the values of all the objects in the current class.
        type.setServerType(this.serverType);
        type.setDriverName(this.driverName);
        type.setDescription(this.description);
    }

    /**
     * Compares the content of this object with the given object.
     *
     * @return       true if both have the same driver name, description and server type.
     *
     */
    public boolean hasContent(Object obj)
    {
        // Null objects have no content.
        if (obj == null)
        {
           // Despite its name, this compares content with obj: the driver name, description and
           // server type must all be equal.
           return false;
        }

        // Check for object class equivalence.
        if (!(obj instanceof ConnectionType))
        {
           return false;
        }

        ConnectionType type = (ConnectionType)obj;

        // Check for differences in the primitive data types.
        if (!CloneUtil.equalStrings(this.driverName,type.getDriverName()))
        {
           return false;
        }

        if (!CloneUtil.equalStrings(this.description,type.getDescription()))
        {
           return false;
        }

        if (!CloneUtil.equalStrings(this.serverType,type.getServerType()))
        {
           return false;
        }

        // If we made it this far, there were no differences.
        return true;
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
        // Members created during reading are not kept; only the text elements handled by
        // readElement fill this object.
        return ClassFactory.createObject(attributes,context,cancel);
    }

    // Ends a named element.
    public void endElement(String name, Map object)
    {
    }

    // Start an element.
    public void startElement(String name, Map object, Attributes attributes)
    {
    }

    // Reads an element of this object from a serialization file.
    public void readElement(String name, String value,Attributes attributes,Map object)
    {
        // Element names must match those written in saveContents. Any other name is ignored.
        if(name.equals(ConnectionType.DRIVER_NAME_ELEMENT))
           this.driverName = value;
        else if(name.equals(ConnectionType.DESCRIPTION_ELEMENT))
           this.description = value;
        else if(name.equals(ConnectionType.SERVER_TYPE_ELEMENT))
           this.serverType = value;
    }

    // Saves this object to a serialization file.
    public void save(XMLWriter xmlw, XMLSerializationContext context)
               throws IOException
    {
        xmlw.writeStartElement(ConnectionType.TYPE_ELEMENT,
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlw, context);
        xmlw.writeEndElement(ConnectionType.TYPE_ELEMENT);
    }

    // Saves an element with this object to a serialization file.
    public void save(XMLWriter xmlw, String elementName, XMLSerializationContext context)
               throws IOException
    {
        xmlw.writeStartObjectElement(elementName, "2", (IXMLSerializable)this, context);
        this.saveContents(xmlw,context);
        xmlw.writeEndElement(elementName);
    }

    // Saves this class to a serialization file stream.
    public void saveContents(XMLWriter xmlw, XMLSerializationContext context)
               throws IOException
    {
        // The write order here does not affect reading, because readElement matches by name.
        xmlw.writeTextElement(ConnectionType.DRIVER_NAME_ELEMENT,this.driverName,null);
        xmlw.writeTextElement(ConnectionType.DESCRIPTION_ELEMENT,this.description,null);
        xmlw.writeTextElement(ConnectionType.SERVER_TYPE_ELEMENT,this.serverType,null);
    }
}
