/*
 * Binds a parameter definition to an owner, its current values and its prompt constraints, and
 * serializes that bundle to XML. The owner is plain text read in readElement; definition, values
 * and constraints are nested objects created by ClassFactory in createMember and assigned by tag.
 * saveContents is shared by both save overloads and by subclasses, which call it before adding
 * their own elements.
 */
package com.dranetor.sdk.prompting.report;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.IValues;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * @exclude
 */
public class ParameterInstance implements IXMLSerializable {

    // local element names
    private static final String parameterInstanceTag = "CRParameterInstance";
    /**
     * These tags are private, so a subclass matches only its own tags and hands the rest up
     * through readElement.
     */
    private static final String ownerTag = "Owner";
    private static final String definitionTag = "Definition";
    private static final String valuesTag = "Values";
    private static final String constraintsTag = "Constraints";

    private String owner;
    private IParameter definition;
    private IValues values;
    private IPromptingUnitPromptConstraints constraints;

    public ParameterInstance() {
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public IParameter getDefinition() {
        return definition;
    }

    public void setDefinition(IParameter definition) {
        this.definition = definition;
    }

    public IValues getValues() {
        return values;
    }

    public void setValues(IValues values) {
        this.values = values;
    }

    public IPromptingUnitPromptConstraints getConstraints() {
        return constraints;
    }

    public void setConstraints(IPromptingUnitPromptConstraints constraints) {
        this.constraints = constraints;
    }

    /** IXMLSerializable */

    public void startElement(String name, Map externalDataMap, Attributes attribs) {
    }

    public void endElement(String name, Map externalDataMap) {
    }

    /**
     * Each member is created before the tag is checked; an object for an unknown tag is still
     * returned but not stored. Casting the result to the field type throws ClassCastException if
     * the document names a class of an unrelated type.
     */
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map externalDataMap, boolean keyRef[]) {
        Object result = ClassFactory.createObject(attribs, context, keyRef);
        if (name.equals(definitionTag)) {
            this.definition = (IParameter)result;
        } else if (name.equals(valuesTag)) {
            this.values = (IValues)result;
        } else if (name.equals(constraintsTag)) {
            this.constraints = (IPromptingUnitPromptConstraints)result;
        }
        return result;
    }

    /**
     * Only Owner is read as text; other names are ignored here, which is where unmatched tags from
     * BooleanParameterInstance end up.
     */
    public void readElement(String name, String data, Attributes attribs, Map externalDataMap) {
        if (name.equals(ownerTag)) {
            this.owner = data;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The element name is fixed to this class's tag, but the header attributes come from
        // getClass(), so they name the runtime class.
        writer.writeStartElement(parameterInstanceTag, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this
                .getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement(parameterInstanceTag);
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /**
     * Order is Owner, Definition, Values, Constraints; the casts require the stored objects to
     * implement IXMLSerializable, while null fields pass.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement(ownerTag, this.owner, null);
        writer.writeObjectElement((IXMLSerializable)definition, definitionTag, context);
        writer.writeObjectElement((IXMLSerializable)values, valuesTag, context);
        writer.writeObjectElement((IXMLSerializable)constraints, constraintsTag, context);
    }
}
