/*
 * Holds one column description read from an ADO XML schema: its name, its rs:name, its rs:nullable
 * flag and a nested ADOXMLDataType. When the parser reports a "datatype" element, startElement
 * creates that child through ADOXMLSerializationHelper and lets it read its own attributes; other
 * elements go on to the existing data type. The five-argument constructor sets the same state
 * directly. getXMLAttributes turns the column back into rs:nullable, rs:name and a generated name.
 * Writing is not supported, and each save method throws InternalError.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

class ADOXMLAttributeType extends ADOXMLSerializableBase {

    /**
     * Stays null until a datatype element is read or the five-argument constructor runs; while it
     * is null, the getters that need it throw NullPointerException.
     */
    private ADOXMLDataType dataType = null;

    private String name = null;

    private String rsName = null;

    private boolean nullable = false;

    private static final String NAME_ATTR = "name";

    private static final String RS_NAME_ATTR = "rs:name";

    private static final String RS_NULLABLE_ATTR = "rs:nullable";

    public ADOXMLAttributeType() {
    }

    public ADOXMLAttributeType(String name, String rsName,
            int maxLength, String varType, boolean isNullable) {
        
        dataType = new ADOXMLDataType(maxLength, varType);
        this.name = name;
        this.rsName = rsName;
        this.nullable = isNullable;
    }

    @Override
    public Object createMember(String sName, Attributes attrs,
            XMLSerializationContext cxt, Map map, boolean[] rgfOutWasArray) {
        Object oChild = null;
        if (isDatatypeElement(sName)) {
            oChild = ADOXMLSerializationHelper.createADOXMLObject(
                    sName, helper);
            // A null result from the factory is ignored, which leaves any earlier data type in
            // place.
            if (sName.equals("datatype") && oChild != null ) {
                dataType = (ADOXMLDataType) oChild;
                dataType.readElement(null, null, attrs, null);
            }
        }
        return oChild;
    }

    @Override
    public void endElement(String sName, Map map) {
        if (isDatatypeElement(sName)) {
        }
    }
    
    public Properties getDatatypeXMLAttributes() {
        if (dataType == null)
            throw new NullPointerException();
        
        return dataType.getXMLAttributes();
    }
    
    boolean isNullable() {
        return nullable;
    }

    public int getMaxLength_CanDeleteQuestionMark() {
        if (dataType == null)
            throw new NullPointerException();
        
        return dataType.getMaxLength();
    }

    public String getName() {
        return name;
    }

    String getRsName() {
        return rsName;
    }

    public String getVarType() {
        if (dataType == null)
            throw new NullPointerException();
        
        return dataType.getVarType();
    }

    public Properties getXMLAttributes(int colNum) {
        
        Properties properties = new Properties();
        
        // The value is the text "true" or "false".
        properties.setProperty(RS_NULLABLE_ATTR, new Boolean(isNullable()).toString());
        properties.setProperty(RS_NAME_ATTR, getRsName());
        // The stored name is not used here; the emitted name comes from the column number, so
        // column 3 yields "C3".
        properties.setProperty(NAME_ATTR, "C"+colNum);
        
        return properties;
    }

    /**
     * The comparison is case-sensitive, so "DataType" does not match, and a null name throws
     * NullPointerException.
     */
    static boolean isDatatypeElement(String name) {
        if (name.equals("datatype"))
            return true;
        return false;
    }

    @Override
    public void readElement(String uri, String name, Attributes attrs,
            Map map) {
        // Fewer than three attributes throw IllegalArgumentException. Any of the three named
        // attributes that is still absent reads as null, and Boolean.valueOf turns a null or
        // unrecognized rs:nullable value into false.
        if (attrs.getLength() < 3)
            throw new IllegalArgumentException();

        this.name = attrs.getValue(NAME_ATTR);
        this.rsName = attrs.getValue(RS_NAME_ATTR);
        this.nullable = Boolean.valueOf(attrs.getValue(RS_NULLABLE_ATTR));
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

        // A datatype element creates the child. Any other element is passed to the data type if
        // one exists and is otherwise ignored.
        if (isDatatypeElement(sName)) {
            createMember(sName, attrs, null, map, null);
        } else if (dataType != null) {
            dataType.startElement(sName, map, attrs);
        }
    }
}
