/*
 * Describes one resolve unit: a name, a prompt group reference string, and an embedded prompt
 * group object. The two strings are read as element text in readElement. The group is built in
 * createMember, and saveContents writes all three back under the same element names.
 * PromptingResolveUnits stores these units and looks them up by name and group reference.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResolveUnit implements IPromptingResolveUnit, IXMLSerializable
{
    private static final String PROMPTING_RESOLVE_UNIT_ELEMENT = "PromptingResolveUnit";
    private static final String NAME_ELEMENT = "Name";
    private static final String PG_REF_ELEMENT = "PGRef";
    private static final String PROMPT_GROUP_ELEMENT = "PromptGroup";
    private String name;
    private String promptGroupRef;
    private IPromptGroup promptGroup;
    
    /**
     * Sets every field to null explicitly, which is also the Java default. A unit read from XML
     * without a Name or PGRef element keeps null there.
     */
    public PromptingResolveUnit() {
        this.name = null;
        this.promptGroupRef = null;
        this.promptGroup = null;
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public void setName(final String name) {
        this.name = name;
    }
    
    @Override
    public String getPromptGroupRef() {
        return this.promptGroupRef;
    }
    
    @Override
    public void setPromptGroupRef(final String promptGroupRef) {
        this.promptGroupRef = promptGroupRef;
    }
    
    @Override
    public IPromptGroup getPromptGroup() {
        return this.promptGroup;
    }
    
    @Override
    public void setPromptGroup(final IPromptGroup promptGroup) {
        this.promptGroup = promptGroup;
    }
    
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        // ClassFactory builds the child from its attributes. Only a PromptGroup element is stored,
        // and it must implement IPromptGroup or the cast throws ClassCastException. The object is
        // returned in every case.
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        if (s.equals("PromptGroup")) {
            this.promptGroup = (IPromptGroup)object;
        }
        return object;
    }
    
    @Override
    public void endElement(final String s, final Map map) {
    }
    
    @Override
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        // The reference is stored under the short element name PGRef, which must match the name
        // that saveContents writes.
        if (s.equals("Name")) {
            this.name = s2;
        }
        else if (s.equals("PGRef")) {
            this.promptGroupRef = s2;
        }
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The top-level form, using a fixed root tag with header attributes from the runtime class
        // name.
        xmlWriter.writeStartElement("PromptingResolveUnit", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PromptingResolveUnit");
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The nested form, used when PromptingResolveUnits writes each entry under the element
        // name Unit.
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeTextElement("Name", this.name, null);
        xmlWriter.writeTextElement("PGRef", this.promptGroupRef, null);
        // The prompt group must also implement IXMLSerializable for this cast to succeed.
        xmlWriter.writeObjectElement((IXMLSerializable)this.promptGroup, "PromptGroup", xmlSerializationContext);
    }
}
