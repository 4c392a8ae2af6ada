/*
 * Holds one list-of-values column (name, qualifier, value type, length, attribute flags, extra
 * info and a UUID) and moves it to and from XML through the serialization callbacks. On load, the
 * reader hands each leaf element's text to readElement, which routes it by element name to one
 * field; saveContents writes those same element names, so saved output reads back into the same
 * state. Either save overload wraps saveContents in an outer element, and clone and copyTo
 * duplicate the state. hasContent compares two fields value by value.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVField implements ILOVField
{

    private static final String FIELD_ELEMENT = "LOVField";
    private static final String NAME_ELEMENT = "Name";
    private static final String UUID_ELEMENT = "UUID";
    private static final String DESC_ELEMENT = "Desc";
    private static final String QUALIFIER_ELEMENT = "Qualifer";
    private static final String TYPE_ELEMENT = "Type";
    private static final String LENGTH_ELEMENT = "Length";
    private static final String ATTRIBUTES_ELEMENT = "Attributes";
    private static final String ADDITIONAL_INFO_ELEMENT = "AddionalInfo";
    
    /**
     * Defaults are empty text, string type, length 256 and no attribute flags, so a field built in
     * code or read from XML that lacks an element keeps these values.
     */
    protected String m_name = "";
    /**
     * A fresh random UUID per instance; readElement or setUUID replaces it when one is known.
     */
    private UUID uuid = UUID.randomUUID();
    protected String m_description = "";
    protected String m_qualifier = "";
    protected PromptValueType m_type = PromptValueType.string;
    protected int m_length = 256;
    protected int m_attributes = 0;
    protected String m_additionalInfo = "";
    /**
     * Element name used to wrap the field in save; saveContents also writes it under the
     * "LOVField" text element, so a reload restores the wrapper name.
     */
    protected String m_objectTypeName = FIELD_ELEMENT;
    
    
    public String getName() {
        return m_name;
    }
    
    public void setName(String newName) {
        m_name = newName;
    }
    
    public UUID getUUID() {
        return uuid;
    }
    
    public void setUUID(UUID theUUID) {
        uuid = theUUID;
    }
    
    public String getDescription() {
        return m_description;
    }
    
    public void setDescripiton(String newDescription) {
        m_description = newDescription;
    }
    
    /**
     * The unique name is the formula form, so two fields with equal qualifier and name share a
     * unique name.
     */
    public String getUniqueName() {
        return getFormulaForm();
    }
    
    /**
     * Braces around qualifier, a dot, then name: qualifier "Customer" and name "City" give
     * "{Customer.City}"; an empty qualifier gives "{.City}".
     */
    public String getFormulaForm() {
        return "{" + m_qualifier + "." + m_name + "}";
    }
    
    public String getQualifier() {
        return m_qualifier;
    }
    
    public void setQualifier(String newQualifier) {
        m_qualifier = newQualifier;
    }
    
    public PromptValueType getValueType() {
        return m_type;
    }
    
    public void setValueType(PromptValueType type) {
        m_type = type;
    }
    
    
    public int getLength() {
        return m_length;
    }
    
    public void setLength( int len) {
        m_length = len;
    }
    
    public int getAttributes() {
        return m_attributes;
    }
    
    public void setAttributes( int att) {
        m_attributes = att;
    }
    
    
    /**
     * A field has no child objects, so it never creates members and returns null for any element.
     */
    @Override
	public Object createMember(String elementName, Attributes attributes,
			                           XMLSerializationContext context,
			                           Map<Object, Object> objectState, boolean[] outForwardToData) {

        return null;
    }
    
    @Override
	public void startElement(String elementName, Map<Object, Object> objectState,
			                        Attributes attributes) {

    }
    
    @Override
	public void endElement(String elementName, Map<Object, Object> objectState) {
    }
    
    @Override
	public void readElement(String elementName, String elementValue,
			                       Attributes attributes, Map<Object, Object> objectState) {
        // Element names not listed here are ignored, leaving the current value; a malformed UUID
        // string makes UUID.fromString throw IllegalArgumentException.
        if(elementName.equals(NAME_ELEMENT))         
            m_name = elementValue;
        else if(elementName.equals(UUID_ELEMENT))         
            uuid = UUID.fromString(elementValue);
        else if(elementName.equals(DESC_ELEMENT))         
            m_description = elementValue;
        else if(elementName.equals(QUALIFIER_ELEMENT))         
            m_qualifier = elementValue;
        else if(elementName.equals(TYPE_ELEMENT))         
            m_type = PromptValueType.from_string(elementValue);
        else if(elementName.equals(LENGTH_ELEMENT))         
            m_length = XMLConverter.getInt(elementValue);
        else if(elementName.equals(ATTRIBUTES_ELEMENT))         
            m_attributes = XMLConverter.getInt(elementValue);
        else if(elementName.equals(ADDITIONAL_INFO_ELEMENT))         
            m_additionalInfo = elementValue;
        else if(elementName.equals(FIELD_ELEMENT))         
            m_objectTypeName = elementValue;
    }
    
    
    /**
     * Top-level form: the wrapper is named by m_objectTypeName, and its header attributes come
     * from the XML name derived from the runtime class name.
     */
    @Override
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String altName = com.dranetor.xml.serialization.XMLConverter.getXMLFromClassName(getClass().getName());
        Properties headerAttributes = SerializationHelper.getHeaderAttributes(altName); 
        writer.writeStartElement(m_objectTypeName, headerAttributes);
        saveContents(writer, context);
        writer.writeEndElement(m_objectTypeName);
    }
    
    /**
     * Nested form used when a field is saved inside a parent element (LOVObject writes each field
     * under "LOVFields"); the writer records object version "2" along with this object.
     */
    @Override
	public void save(XMLWriter writer, String elementName,
			                XMLSerializationContext context) throws IOException {
        String kObjectVersion = "2";
        writer.writeStartObjectElement(elementName, kObjectVersion, this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }
    
    /**
     * Writes each member in a fixed order with the element names that readElement matches; the
     * UUID is written with toString, the form that UUID.fromString reads back.
     */
    @Override
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement(NAME_ELEMENT, m_name, null);
        writer.writeTextElement(UUID_ELEMENT, uuid.toString(), null);
        writer.writeTextElement(DESC_ELEMENT, m_description, null);
        writer.writeTextElement(QUALIFIER_ELEMENT, m_qualifier, null);
        writer.writeEnumElement(TYPE_ELEMENT, m_type, null);
        writer.writeIntElement(LENGTH_ELEMENT, m_length, null);
        writer.writeIntElement(ATTRIBUTES_ELEMENT, m_attributes, null);
        writer.writeTextElement(ADDITIONAL_INFO_ELEMENT, m_additionalInfo, null);
        writer.writeTextElement(FIELD_ELEMENT, m_objectTypeName, null);
    }
    
    
    /**
     * Always builds a plain LOVField, whatever the runtime class, and fills it through copyTo.
     */
    @Override
	public Object clone(boolean deepCopy) {
        Object newObj = new LOVField();
        copyTo(newObj, deepCopy);
        return newObj;
    }
    
    
    /**
     * Copies every member by reference whatever deepCopy says; strings, the UUID and the enum are
     * immutable, so the copy cannot change through the original. The cast throws
     * ClassCastException if the target is not a LOVField.
     */
    @Override
	public void copyTo(Object newObject, boolean deepCopy) {
        LOVField newField = (LOVField) newObject;
        newField.m_name = m_name;
        newField.uuid = uuid != null ? uuid : null;
        newField.m_description = m_description;
        newField.m_qualifier = m_qualifier;
        newField.m_type = m_type;
        newField.m_length = m_length;
        newField.m_attributes = m_attributes;
        newField.m_additionalInfo = m_additionalInfo;
        newField.m_objectTypeName = m_objectTypeName;
    }
    
    
    /**
     * Returns false for null or any non-LOVField. The UUID is part of the comparison, so two
     * fields built separately with equal values still differ unless one was cloned or copied from
     * the other.
     */
    @Override
	public boolean hasContent(Object object) {
        if (!(object instanceof LOVField)) {
            return false; 
        }
        LOVField testObj = (LOVField) object;
        if(!CloneUtil.equalStrings(m_name, testObj.m_name))
        	return false;
        if(! CloneUtil.equalObjects(uuid, testObj.uuid))
        	return false;
        if(!CloneUtil.equalStrings(m_description, testObj.m_description))
        	return false;
        if(!CloneUtil.equalStrings(m_qualifier, testObj.m_qualifier))
        	return false;
        if(m_type != testObj.m_type)
        	return false;
        if( m_length != testObj.m_length)
        	return false;
        if(m_attributes != testObj.m_attributes)
        	return false;
        if(!CloneUtil.equalStrings(m_additionalInfo, testObj.m_additionalInfo))
        	return false;
        if(!CloneUtil.equalStrings(m_objectTypeName, testObj.m_objectTypeName))
        	return false;
        return true;
    }

}
