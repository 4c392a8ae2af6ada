/*
 * Describes one pick-list column, with its display name, field identifier, value type and
 * visibility, and round-trips those four values through XML. Saving writes them as Name, FieldID,
 * ValueType and Visible, inside either a fixed root element or a caller-named element. Loading
 * receives each as text in readElement, which converts ValueType through ParameterValueType and
 * Visible through XMLConverter. The column has no child objects to build.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickListColumn implements IPromptPickListColumn, IXMLSerializable {
    private static final String nameKey = "Name";
    private static final String fieldIdKey = "FieldID";
    private static final String valueTypeKey = "ValueType";
    private static final String visibleKey = "Visible";
    /**
     * Defaults are the string value type and visible; name and field ID stay null until they are
     * set or read.
     */
    private ParameterValueType valueType = ParameterValueType.string;
    private String name;
    private String fieldId;
    private boolean visible = true;

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public String getName() {
        return this.name;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public void setName(String value) {
        this.name = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public String getFieldID() {
        return this.fieldId;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public void setFieldID(String value) {
        this.fieldId = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public ParameterValueType getValueType() {
        return this.valueType;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public void setValueType(ParameterValueType value) {
        this.valueType = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public boolean getVisible() {
        return this.visible;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListColumn
    public void setVisible(boolean value) {
        this.visible = value;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Root form: the header attributes are derived from the runtime class name.
        writer.writeStartElement("PromptPickListColumn", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PromptPickListColumn");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        // Nested form, used when PromptPickList saves each column as a Column element.
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement("Name", this.name, null);
        writer.writeTextElement("FieldID", this.fieldId, null);
        // The value type is written as an enum element and read back with
        // ParameterValueType.from_string.
        writer.writeEnumElement("ValueType", this.valueType, null);
        writer.writeBooleanElement("Visible", this.visible, null);
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void startElement(String name, Map context, Attributes attr) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void endElement(String name, Map context) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public Object createMember(String name, Attributes attr, XMLSerializationContext context, Map objectContext, boolean[] isCustomType) {
        // All four values are text leaves, so no child object is created.
        return null;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void readElement(String name, String value, Attributes attr, Map context) {
        // Unmatched tags are ignored and keep the current value.
        if (name.equals("Name")) {
            this.name = value;
        } else if (name.equals("FieldID")) {
            this.fieldId = value;
        } else if (name.equals("ValueType")) {
            this.valueType = ParameterValueType.from_string(value);
        } else if (name.equals("Visible")) {
            this.visible = XMLConverter.getBoolean(value);
        }
    }
}
