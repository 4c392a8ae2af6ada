package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Information about the join between two tables
 */
public class TableJoin implements IXMLSerializable, ITableJoin,IClone {
    /**
     * Copy the fields of another ITableJoin.
     * @param toClone tableJoin to be cloned
     */
    public TableJoin(ITableJoin toClone) {
        // Always copies deeply, so the field links are not shared with toClone.
        toClone.copyTo(this, true);
    }

    /**
     * default constructor.
     */
    public TableJoin() {
    }

    /**
     * Get a deep copy of this object
     * @param deep if set to true all subobjects will be cloned as well
     * @return Object clone of this object
     */
    public Object clone(boolean deep) {
        TableJoin clone = new TableJoin();
        copyTo(clone, deep);
        return (clone);
    }

    /**
     * Copy the contents of this object to the pointed object
     * @param pointer object to be filled with the information of this object
     * @param deep if set to true all subobjects will be cloned as well
     */
    public void copyTo(Object pointer, boolean deep) {
        if ( pointer == null )
            throw ( new NullPointerException() );

        // Only an ITableJoin can be filled; any other object throws ClassCastException.
        if ( !(pointer instanceof ITableJoin) )
            throw ( new ClassCastException() );

        ITableJoin toFill = (ITableJoin)pointer;
        toFill.setSourceTableAlias(m_SourceTableAlias);
        toFill.setTargetTableAlias(m_TargetTableAlias);

        // clone if necessary
        if ( ( m_FieldLinks != null ) && deep )
            toFill.setFieldLinks((FieldLinks)m_FieldLinks.clone(deep));
        else
            toFill.setFieldLinks(m_FieldLinks);

        // The join operator is copied after the links. A target whose setter rejects null, as this
        // class's does, throws here only if the operator was null.
        toFill.setJoinOperator(m_JoinOperator);
        toFill.setEnforceJoin(m_EnforceJoin);
    }

	/**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String memberName, Attributes atts, XMLSerializationContext context, Map errors, boolean[] trusted) {
        Object obj = ClassFactory.createObject(atts, context, trusted);

        // A null created object is skipped, so an existing FieldLinks value is kept.
        if ( memberName.equals("FieldLinks") && (obj != null) ) {
            m_FieldLinks = (FieldLinks)obj;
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
     * Get the join operator
     * @return TableJoinOperator operator on which the join is constructed
     */
    public TableJoinOperator getJoinOperator() {
        return m_JoinOperator;
    }

    /**
     * Get the field links used to join the tables
     * @return FieldLinks field links used to join the tables
     */
    public FieldLinks getFieldLinks() {
        // Created lazily; this getter never returns null, and saving after a get writes an empty
        // links element.
        if ( m_FieldLinks == null )
            m_FieldLinks = new FieldLinks();
        return m_FieldLinks;
    }

    /**
     * Get the alias of the source table
     * @return String alias of the source table
     */
    public String getSourceTableAlias() {
        return m_SourceTableAlias;
    }

    /**
     * Get the enforce join flag
     * @return TableJoinEnforced enforcement of the join
     */
    public TableJoinEnforced getEnforceJoin() {
        return m_EnforceJoin;
    }

    /**
     * Get the alias of the target table
     * @return String alias of the target table
     */
    public String getTargetTableAlias() {
        return m_TargetTableAlias;
    }

    /**
     * Check that an ITableJoin object contains the same information
     * as this one
     * @param other object to be compared
     * @return true if the objects hold the same information
     */
    public boolean hasContent(Object other) {
        boolean equal = true;

        if ( other == null ) {
            equal = false;
        }
        else if ( !(other instanceof ITableJoin) ) {
            equal = false;
        }
        else {
            ITableJoin otherTableJoin = (ITableJoin)other;
            // The enumeration types hand out shared constant instances, so comparing references is
            // enough to test for equality.
            if ( m_JoinOperator != otherTableJoin.getJoinOperator() )
                equal = false;
            else if ( m_EnforceJoin != otherTableJoin.getEnforceJoin() )
                equal = false;
            else if ( !( CloneUtil.equalStringsIgnoreCase( m_SourceTableAlias,
                                                           otherTableJoin.getSourceTableAlias() )) )
                equal = false;
            else if ( !( CloneUtil.equalStringsIgnoreCase( m_TargetTableAlias,
                                                           otherTableJoin.getTargetTableAlias() )) )
                equal = false;
            else if ( !( CloneUtil.hasContent( getFieldLinks(),
                                               otherTableJoin.getFieldLinks() )) )
                equal = false;
        }

        return ( equal );
    }

	/**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String attrName, String attrValue, Attributes atts, Map errors) {
        if ( attrName.equals("SourceTableAlias") ) {
            m_SourceTableAlias = attrValue;
        }
        else if ( attrName.equals("TargetTableAlias") ) {
            m_TargetTableAlias = attrValue;
        }
        else if ( attrName.equals("JoinOperator") ) {
            // An unknown operator or enforcement string throws from from_string while reading, and
            // is not recorded in errors.
            m_JoinOperator = TableJoinOperator.from_string(attrValue);
        }
        else if ( attrName.equals("EnforceJoin") ) {
            m_EnforceJoin = TableJoinEnforced.from_string(attrValue);
        }
    }

	/**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.TableJoin",
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.TableJoin");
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
        writer.writeTextElement("SourceTableAlias", m_SourceTableAlias, null);
        writer.writeTextElement("TargetTableAlias", m_TargetTableAlias, null);
        writer.writeEnumElement("JoinOperator", m_JoinOperator, null);
        writer.writeEnumElement("EnforceJoin", m_EnforceJoin, null);
        writer.writeObjectElement(m_FieldLinks, "FieldLinks", context);
    }

    /**
     * (Derived)
     */
    public void setJoinOperator(TableJoinOperator value) {
        // Null is rejected so the operator always holds a value that writeEnumElement can write;
        // setEnforceJoin accepts null.
        if ( value == null )
            throw ( new IllegalArgumentException() );
        m_JoinOperator = value;
    }

    /**
     * Set the field links used to join the tables
     * @param value field links used to join the tables
     */
    public void setFieldLinks(FieldLinks value) {
        m_FieldLinks = value;
    }

    /**
     * Set the alias of the source table
     * @param value alias of the source table
     */
    public void setSourceTableAlias(String value) {
        m_SourceTableAlias = value;
    }

    /**
     * Set the enforce join flag
     * @param value enforcement of the join
     */
    public void setEnforceJoin(TableJoinEnforced value) {
        m_EnforceJoin = value;
    }

    /**
     * Set the alias of the target table
     * @param value alias of the target table
     */
    public void setTargetTableAlias(String value) {
        m_TargetTableAlias = value;
    }

	/**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String textName, Map errors, Attributes atts) {
        // Do nothing
    }

    // Private members
    private String m_SourceTableAlias = null;
    private String m_TargetTableAlias = null;
    private FieldLinks m_FieldLinks = null;
    /**
     * Defaults used when the XML leaves out JoinOperator or EnforceJoin.
     */
    private TableJoinOperator m_JoinOperator = TableJoinOperator.innerJoin;
    private TableJoinEnforced m_EnforceJoin = TableJoinEnforced.notEnforced;
}
