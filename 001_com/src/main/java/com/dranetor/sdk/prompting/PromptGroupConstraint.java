/*
 * Holds one named constraint with a description, a mandatory flag and a starting and finishing
 * level, and writes it to and reads it from XML through the IXMLSerializable callbacks. Both save
 * overloads wrap the same saveContents body. One writes under a fixed element name with header
 * attributes derived from the class name; the other writes under a caller-chosen name through
 * writeStartObjectElement. On load, each leaf element arrives as text in readElement, which
 * matches it by tag and converts it to a boolean or int. The object has no children of its own to
 * build.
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

public class PromptGroupConstraint implements IPromptGroupConstraint, IXMLSerializable {
    private static final String nameKey = "Name";
    private static final String descKey = "Desc";
    private static final String fromKey = "From";
    private static final String toKey = "To";
    private static final String mandatoryKey = "Mandatory";
    /**
     * Name and description start as empty strings rather than null, so a fresh instance saves
     * empty text elements.
     */
    private String name = "";
    private String description = "";
    private boolean mandatory = false;
    /**
     * Both levels start at -1 and are saved that way if never set; nothing here checks the
     * starting level against the finishing level.
     */
    private int startingLevel = -1;
    private int finishingLevel = -1;

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public String getName() {
        return this.name;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public void setName(String name) {
        this.name = name;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public String getDescription() {
        return this.description;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public void setDescription(String value) {
        this.description = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public boolean getMandatory() {
        return this.mandatory;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public void setMandatory(boolean value) {
        this.mandatory = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public int getStartingLevel() {
        return this.startingLevel;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public void setStartingLevel(int value) {
        this.startingLevel = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public int getFinishingLevel() {
        return this.finishingLevel;
    }

    @Override // com.dranetor.sdk.prompting.IPromptGroupConstraint
    public void setFinishingLevel(int value) {
        this.finishingLevel = value;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Root form: the header attributes come from the XML name mapped from this object's
        // runtime class name, so a subclass saves its own type name here.
        writer.writeStartElement("PromptGroupConstraint", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PromptGroupConstraint");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        // Nested form, used when a parent collection saves this object under its own element name;
        // every serializable class in this package passes the same "2" here.
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Written in the order Name, Desc, Mandatory, From, To; readElement matches by tag, so
        // reading back does not depend on this order.
        writer.writeTextElement("Name", this.name, null);
        writer.writeTextElement("Desc", this.description, null);
        writer.writeBooleanElement("Mandatory", this.mandatory, null);
        writer.writeIntElement("From", this.startingLevel, null);
        writer.writeIntElement("To", this.finishingLevel, null);
    }

    /**
     * No work at element boundaries: all state arrives as text through readElement.
     */
    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void startElement(String name, Map context, Attributes attr) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void endElement(String name, Map context) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public Object createMember(String name, Attributes attr, XMLSerializationContext context, Map objectContext, boolean[] isCustomType) {
        // No child element is built as an object here, since all five values are leaves.
        return null;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void readElement(String name, String value, Attributes attr, Map context) {
        // Tags not listed are ignored and leave the field at its current value; From and To map to
        // the starting and finishing level.
        if (name.equals("Name")) {
            this.name = value;
        } else if (name.equals("Desc")) {
            this.description = value;
        } else if (name.equals("Mandatory")) {
            this.mandatory = XMLConverter.getBooleanValue(value);
        } else if (name.equals("From")) {
            this.startingLevel = XMLConverter.getInt(value);
        } else if (name.equals("To")) {
            this.finishingLevel = XMLConverter.getInt(value);
        }
    }
}
