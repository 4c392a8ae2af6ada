/*
 * Builds the list of column descriptions for an ADO XML schema, either from parsed AttributeType
 * elements or through addNew. Like the row list, it tracks the last entry created by parsing in
 * attributeType and forwards nested start and end events to it, so each datatype element reaches
 * the column it belongs to. Column lookups use the zero-based list index as the column number, and
 * getColumnXMLAttributes also uses that index to name the column. Writing is not supported, and
 * each save method throws InternalError.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Collection of "AttributeType" elements. It provides the XML attributes
 * of the row element and of each column's AttributeType and data type.
 */
class ADOXMLElementType extends ArrayList implements IADOXMLSerializable {
    
    /**
     * This is the last AttributeType created by parsing. addNew does not change it, so entries
     * added that way never receive forwarded events.
     */
    private ADOXMLAttributeType attributeType=null;
    private IADOXMLSerializable helper=null;
    
    private static final String NAME_ATTR="name";
    private static final String ROW_ELEMENT="row";
    
    public ADOXMLElementType() {
    }
    
    /**
     * Each call appends one column built directly, with its own ADOXMLDataType.
     */
    public void addNew(String name, String rsName, int maxLength, String varType, boolean isNullable){
        add(new ADOXMLAttributeType(name,rsName, maxLength, varType, isNullable));
    }

    @Override
    public Object createMember(String sName, Attributes attrs,
            XMLSerializationContext cxt, Map map, boolean[] rgfOutWasArray) {
        Object oChild = null;
        
        if (isAttributeTypeElement(sName)) {
            oChild = ADOXMLSerializationHelper.createADOXMLObject(
                    sName, helper);
            if (sName.equals("AttributeType") && oChild != null) {
                // The entry is appended and made current before it reads its attributes, so when
                // readElement throws IllegalArgumentException it stays in the list and still
                // receives the events that follow.
                add(oChild);
                attributeType = (ADOXMLAttributeType) oChild;
                attributeType.readElement(null, null, attrs, null);
            }
        }
        return oChild;
    }

    @Override
    public void endElement(String sName, Map map) {
        
        // The end of an AttributeType element and empty names are not forwarded, and nothing is
        // forwarded before the first entry exists.
        if (!isAttributeTypeElement(sName) && sName!=null && sName.length()>0 && attributeType !=null) {
            attributeType.endElement(sName, map);
        }
    }
    
    ADOXMLAttributeType getAttributeType(int colNum) {
        if (colNum > size())
            throw new IndexOutOfBoundsException();
        
        return (ADOXMLAttributeType) get(colNum);
    }
    
    public Properties getColumnXMLAttributes(int colNum) {
        if (colNum > size())
            throw new IndexOutOfBoundsException();
        
        // For column 2 this yields the name "C2" together with that entry's rs:name and
        // rs:nullable.
        return getAttributeType(colNum).getXMLAttributes(colNum);
    }
    
    public Properties getDatatypeXMLAttributes(int colNum) {
        if (colNum > size())
            throw new IndexOutOfBoundsException();
        
        // Throws NullPointerException if that entry has no data type yet.
        return getAttributeType(colNum).getDatatypeXMLAttributes();
    }
    
    /**
     * This method prepare and return "Row" element attributes 
     */
    public Properties getXMLAttributes() {
        Properties properties = new Properties();
        
        // Each call returns a new set holding only name=row.
        properties.setProperty(NAME_ATTR,ROW_ELEMENT);
        
        return properties;
    }
    
    static boolean isAttributeTypeElement(String name) {
        if (name.equals("AttributeType"))
            return true;
        
        return false;
    }

    @Override
    public void readElement(String uri, String name, Attributes attrs,
            Map map) {       
      // RS name & nullable attributes are read in the ADOXMLAttributeType class 
    }

    @Override
    public void save(XMLWriter xmlOut, XMLSerializationContext cxt)
            throws IOException {
      throw new InternalError();
      
    }

    @Override
    public void save(XMLWriter xmlOut, String strName,
            XMLSerializationContext cxt) throws IOException {
      throw new InternalError();
      
    }

    @Override
    public void saveContents(XMLWriter xmlOut, XMLSerializationContext cxt)
            throws IOException {
      throw new InternalError();     
    }

    @Override
    public void setHelper(IADOXMLSerializable helper) {
        this.helper = helper;        
    }

    @Override
    public void startElement(String sName, Map map, Attributes attrs) {

        // An AttributeType element creates a new entry; any other element, such as datatype, goes
        // to the current entry if one exists.
        if (isAttributeTypeElement(sName)) {
            createMember(sName, attrs, null, map, null);
        } else if (attributeType !=null) {
            attributeType.startElement(sName, map, attrs);
        }
    }
}
