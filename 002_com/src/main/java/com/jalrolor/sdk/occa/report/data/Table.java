package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Information about a table used by a database connection
 */
public class Table implements IXMLSerializable, ITable,IClone {
    /**
     * Copy the properties from an ITable.
     * @param toClone table to be cloned
     */
    public Table(ITable toClone) {
        // Always copies deeply, so the new table shares no connection info, fields or attributes
        // with toClone.
        toClone.copyTo(this, true);
    }

    /**
     * default constructor.
     */
    public Table() {
    }

    /**
     * Get a deep copy of this object
     * @param deep if set to true all subobjects will be cloned as well
     * @return Object clone of this object
     */
    public Object clone(boolean deep) {
        Table clone = new Table();
        copyTo(clone, deep);
        return (clone);
    }

    /**
     * Copy the contents of this object to the pointed object
     * @param pointer object to be filled with the information of this object
     * @param deep if set to true all subobjects will be cloned as well
     */
    public void copyTo(Object pointer, boolean deep) {
        // Only an ITable can be filled; any other object throws ClassCastException.
        if ( pointer == null )
            throw ( new NullPointerException() );

        if ( !(pointer instanceof ITable) )
            throw ( new ClassCastException() );

        ITable toFill = (ITable)pointer;
        toFill.setAlias(m_Alias);
        toFill.setDescription(m_Description);
        toFill.setName(m_Name);
        toFill.setQualifiedName(m_QualifiedName);

        // clone connection info if necessary
        if ( ( m_ConnectionInfo != null ) && deep )
            toFill.setConnectionInfo((IConnectionInfo)m_ConnectionInfo.clone(deep));
        else
            toFill.setConnectionInfo(m_ConnectionInfo);

        // clone fields if necessary
        if ( ( m_Fields != null ) && deep )
            toFill.setDataFields((Fields)m_Fields.clone(deep));
        else
            toFill.setDataFields(m_Fields);

        // clone attributes if necessary
        if ( toFill instanceof Table ) {
            if ( ( m_attributes != null ) && deep )
                ((Table)toFill).setAttributes((PropertyBag) m_attributes.clone(deep));
            else
                ((Table)toFill).setAttributes(m_attributes);
        }
    }

	/**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String memberName, Attributes atts, XMLSerializationContext context, Map errors, boolean[] trusted) {
        // The object is created for every member name; names that are not recognised still return
        // the object but do not store it.
        Object obj = ClassFactory.createObject(atts, context, trusted);

        if ( memberName.equals(XML_Fields) ) {
            m_Fields = (Fields)obj;
        }
        else if ( memberName.equals(XML_Connection) ) {
            m_ConnectionInfo = (IConnectionInfo)obj;
        }
        else if ( memberName.equals(XML_Attributes) ) {
            m_attributes = (PropertyBag) obj;
        }

        return obj;
    }

	/**
     * @see IXMLSerializable#endElement(String, Map)
     */
    public void endElement(String textName, Map errors) {
        // Do nothing
    }

    /**
     * (Derived)
     */
    public String getAlias() {
        return m_Alias;
    }

    /**
     * Get the associated connection info object
     * @return IConnectionInfo object associated with the table
     */
    public IConnectionInfo getConnectionInfo() {
        // Created lazily, so this getter never returns null. It also changes the object, so saving
        // after a get writes an empty connection element.
        if ( m_ConnectionInfo == null )
            m_ConnectionInfo = new ConnectionInfo();
        return m_ConnectionInfo;
    }

    /**
     * Get the associated data fields.
     * @return Fields object associated with the table
     */
    public Fields getDataFields() {
        // Created lazily in the same way as the connection info; getDataFields never returns null.
        if ( m_Fields == null )
            m_Fields = new Fields();
        return m_Fields;
    }

    /**
     * (Derived)
     */
    public String getDescription() {
        return m_Description;
    }

    /**
     * Get the name of the table
     * @return String name of the table
     */
    public String getName() {
        return m_Name;
    }

    /**
     * Get the qualified name of the table
     * @return String qualified name of the table
     */
    public String getQualifiedName() {
        return m_QualifiedName;
    }

    /**
     * Get the attributes of this table
     * @return PropertyBag attributes of this table
     */
    public PropertyBag getAttributes() {
        return(m_attributes);
    }

    /**
     * Check that an ITable object contains the same information
     * as this one
     * @param other object to be compared
     * @return true if the objects hold the same information
     */
    public boolean hasContent(Object other) {
        boolean equal = true;

        if ( other == null ) {
            equal = false;
        }
        else if ( !(other instanceof ITable) ) {
            equal = false;
        }
        else {
            ITable otherTable = (ITable)other;
            // Alias, name and qualified name are compared without regard to case, while the
            // description must match exactly.
            if ( !( CloneUtil.equalStringsIgnoreCase( m_Alias,
                                                      otherTable.getAlias() )) )
                equal = false;
            else if ( !( CloneUtil.equalStrings( m_Description,
                                                 otherTable.getDescription() )) )
                equal = false;
            else if ( !( CloneUtil.equalStringsIgnoreCase( m_Name,
                                                           otherTable.getName() )) )
                equal = false;
            else if ( !( CloneUtil.equalStringsIgnoreCase( m_QualifiedName,
                                                           otherTable.getQualifiedName() )) )
                equal = false;
            else if ( !( CloneUtil.hasContent( getConnectionInfo(),
                                               otherTable.getConnectionInfo() )) )
                equal = false;
            else if ( !( CloneUtil.hasContent( getDataFields(),
                                               otherTable.getDataFields() )) )
                equal = false;
            else if ( ( other instanceof Table ) &&
                      !( CloneUtil.hasContent( getAttributes(),
                                               ((Table)other).getAttributes() ) ) )
                equal = false;
        }

        return ( equal );
    }

	/**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String attrName, String attrValue, Attributes atts, Map errors) {
        // Element names are matched case sensitively and must be the same as the names written in
        // saveContents. Names that are not known are ignored.
        if ( attrName.equals("Name") ) {
            m_Name = attrValue;
        }
        else if ( attrName.equals("QualifiedName") ) {
            m_QualifiedName = attrValue;
        }
        else if ( attrName.equals("Alias") ) {
            m_Alias = attrValue;
        }
        else if ( attrName.equals("Description") ) {
            m_Description = attrValue;
        }
    }

	/**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.Table",
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.Table");
    }

	/**
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save(XMLWriter writer, String elName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(elName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elName);
    }

    /**
     * Write the contents in a serialize operation. This is
     *  utility method to prevent code duplication.
     * @param writer XMLWriter to be used
     * @param context XMLSerializationContext being used
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement("Name", m_Name, null);
        writer.writeTextElement("QualifiedName", m_QualifiedName, null);
        writer.writeTextElement("Description", m_Description, null);
        writer.writeTextElement("Alias", m_Alias, null);
        // The cast is needed because IConnectionInfo is not an IXMLSerializable; an implementation
        // that is not serializable throws ClassCastException here.
        writer.writeObjectElement((IXMLSerializable)m_ConnectionInfo, XML_Connection, context);
        writer.writeObjectElement(m_Fields, XML_Fields, context);
        writer.writeObjectElement(m_attributes, XML_Attributes, context);
    }

    /**
     * (Derived)
     */
    public void setAlias(String value) {
        m_Alias = value;
    }

    /**
     * Set the associated connection info object
     * @param value associated ConnectionInfo object
     */
    public void setConnectionInfo(IConnectionInfo value) {
        m_ConnectionInfo = value;
    }

    /**
     * Set the associated data fields
     * @param value associated data fields object
     */
    public void setDataFields(Fields value) {
        m_Fields = value;
    }

    /**
     * (Derived)
     */
    public void setDescription(String value) {
        m_Description = value;
    }

    /**
     * Set the name of the table.
     * @param value name of the table
     */
    public void setName(String value) {
        m_Name = value;
    }

    /**
     * Set the qualified name of the table.
     * @param value qualified name of the table
     */
    public void setQualifiedName(String value) {
        m_QualifiedName = value;
    }

    /**
     * Set the attributes of this table
     * @param value PropertyBag attributes of this table
     */
    public void setAttributes(PropertyBag value) {
        m_attributes = value;
    }

	/**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String textName, Map errors, Attributes atts) {
        // Do nothing
    }

    // Private members
    private String m_Name = null;
    private String m_QualifiedName = null;
    private String m_Description = null;
    private String m_Alias = null;
    private IConnectionInfo m_ConnectionInfo = null;
    private Fields m_Fields = null;
    private PropertyBag m_attributes = null;

    // XML tags specific to this object
    protected static final String XML_Fields = "Fields";
    /**
     * These tags are shared by createMember and saveContents, so changing one changes both reading
     * and writing.
     */
    protected static final String XML_Connection = "ConnectionInfo";
    protected static final String XML_Attributes = "Attributes";
}
