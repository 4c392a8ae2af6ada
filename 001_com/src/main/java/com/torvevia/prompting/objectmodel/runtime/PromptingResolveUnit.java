/*
 * Pairs a prompting unit with the values fetched for its prompts and saves both as XML. The values
 * live in a PropertyBag keyed by each UUID's string form. setPromptsValues converts the keys to
 * strings, and getPromptsValues parses them back into a new HashMap on every call. On save, the
 * bag goes under "PromptsValues" and the unit under "ResolvePromptingUnit", and on load
 * createMember assigns the objects built for those two elements.
 */
package com.torvevia.prompting.objectmodel.runtime;

import com.torvevia.prompting.internal.PropertyBag;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

/**
 * The default implementation of {@link IPromptingResolveUnit}.
 */
public class PromptingResolveUnit implements IPromptingResolveUnit, IXMLSerializable
{
    /**
     * Element names shared by saveContents and createMember, so a saved unit loads back into the
     * same fields.
     */
    private static final String promptsValuesElement = "PromptsValues";

    private static final String resolvePromptingUnitElement = "ResolvePromptingUnit";

    private IPromptingUnit promptingUnit = null;

    /**
     * Null until setPromptsValues runs or a load assigns it; getPromptsValues iterates it directly
     * and needs it to be set.
     */
    private PropertyBag<String, IPromptValueList> promptsValues = null;

    public PromptingResolveUnit() {}

    public PromptingResolveUnit(IPromptingUnit promptingUnit)
    {
        this.promptingUnit = promptingUnit;
    }

    public IPromptingUnit getPromptingUnit()
    {
        return promptingUnit;
    }

    /**
     * Returns a fresh map, so changes made to it do not reach the bag. Every key must be a UUID
     * string, or UUID.fromString throws IllegalArgumentException.
     */
    public Map<UUID, IPromptValueList> getPromptsValues()
    {
        Map<UUID, IPromptValueList> temp = new HashMap<UUID, IPromptValueList>();
        for (Map.Entry<String, IPromptValueList> e : promptsValues.entrySet())
        {
            temp.put(UUID.fromString(e.getKey()), e.getValue());
        }

        return temp;
    }

    /**
     * Replaces the whole bag rather than merging into it. UUID.toString gives the 36-character
     * canonical form, which UUID.fromString in getPromptsValues parses back to an equal UUID.
     */
    public void setPromptsValues(Map<UUID, IPromptValueList> promptsValuesToSet)
    {
        promptsValues = new PropertyBag<String, IPromptValueList>();
        for (Map.Entry<UUID, IPromptValueList> e : promptsValuesToSet.entrySet())
        {
            this.promptsValues.put(e.getKey().toString(), e.getValue());
        }
    }

    /**
     * ClassFactory builds an object for every child element, and the two names are checked
     * separately; the cast to PropertyBag is unchecked, so a different object under PromptsValues
     * would fail only later.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext, Map<Object, Object> objectMap, boolean[] isContainedObject)
    {
        Object value = ClassFactory.createObject(attributes, xmlContext, isContainedObject);
        if (elementName.equals(promptsValuesElement))
        {
            this.promptsValues = (PropertyBag<String, IPromptValueList>)value;
        }
        // The "ResolvePromptingUnit" element is read here and restores the prompting unit
        // written by saveContents.
        if (elementName.equals(resolvePromptingUnitElement))
        {
            this.promptingUnit = (IPromptingUnit)value;
        }

        return value;
    }

    public void endElement(String elementName, Map<Object, Object> objectMap) {}

    public void readElement(String elementName, String elementValue, Attributes attributes, Map<Object, Object> objectMap) {}

    /**
     * Writes a root element tagged from the class name, with header attributes, wrapping the bag
     * and the unit.
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
        saveContents(writer, xmlContext);
        writer.writeEndElement(tag);
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        // Writes the values bag and the prompting unit.
        writer.writeObjectElement(this.promptsValues, promptsValuesElement, xmlContext);
        writer.writeObjectElement(this.promptingUnit, resolvePromptingUnitElement, xmlContext);
    }

    public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes) {}
}
