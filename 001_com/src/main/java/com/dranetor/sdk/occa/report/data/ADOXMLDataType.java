/*
 * Holds the dt:type and dt:maxLength of one column's datatype element, either read from its
 * attributes or set by the constructor, and turns them back into a Properties set. The element has
 * no child elements, so createMember always returns null and startElement never creates anything.
 * Writing is not supported, and each save method throws InternalError.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

class ADOXMLDataType extends ADOXMLSerializableBase {
    
    private String varType = null;
    /**
     * Stays 0 when dt:maxLength is absent from the parsed attributes.
     */
    private int maxLength = 0;
    
    private static final String TYPE_ATTR="dt:type";
    private static final String MAX_LENGTH_ATTR = "dt:maxLength";
    
    public ADOXMLDataType() {
    }

    public ADOXMLDataType(int maxLength, String varType) {
        this.maxLength = maxLength;
        this.varType = varType;
    }

    @Override
    public Object createMember(String sName, Attributes attrs,
            XMLSerializationContext cxt, Map map, boolean[] rgfOutWasArray) {
        return null;
    }

    @Override
    public void endElement(String sName, Map map) {
    }
    
    int getMaxLength() {
        return maxLength;
    }

    public String getVarType() {
        // A null type is replaced by the empty string and stored, so later calls and
        // getXMLAttributes never see null.
        if (varType == null)
            varType="";
        return varType;
    }
    
    public Properties getXMLAttributes() {  
        Properties properties = new Properties();
        
        // The length is written as decimal text, so maxLength 255 gives "255".
        properties.setProperty(MAX_LENGTH_ATTR, new Integer(getMaxLength()).toString());
        properties.setProperty(TYPE_ATTR, getVarType());
         
         return properties;
    }
    
    // a data type element has no child elements
    static boolean isChildElement(String name) {        
        return false;
    }

    @Override
    public void readElement(String uri, String name, Attributes attrs,
            Map map) {
        // Fewer than two attributes throw IllegalArgumentException. Even then dt:type can be
        // absent, and it is stored as null.
        if (attrs.getLength() < 2)
            throw new IllegalArgumentException();
        
        this.varType = attrs.getValue(TYPE_ATTR);
        String maxLengthStr = attrs.getValue(MAX_LENGTH_ATTR);
        // Only a present dt:maxLength overwrites the field; otherwise the earlier value, 0 by
        // default, is kept.
        if (maxLengthStr != null) {
            this.maxLength = XMLConverter.getInt(maxLengthStr);
        }
        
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
    public void startElement(String sName, Map map, Attributes attrs) {

       if (isChildElement(sName)) {
            createMember(sName, attrs, null, map, null);
        } 
    }    
}
