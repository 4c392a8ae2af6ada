/*
 * Holds a constraint's name, description, mandatory flag and a starting and finishing level, and
 * moves them to and from XML as flat text elements. Reading relies on readElement alone, because
 * createMember returns null and builds no nested objects. saveContents writes the five values
 * under the same names readElement matches, so a saved constraint reads back with the same values.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptGroupConstraint implements IPromptGroupConstraint, IXMLSerializable
{
   /**
    * These names appear again as literals in readElement and saveContents, so a rename must change
    * every place to keep the two in step.
    */
   private static final String nameKey = "Name";
   private static final String descKey = "Desc";
   private static final String fromKey = "From";
   private static final String toKey = "To";
   private static final String mandatoryKey = "Mandatory";
   /**
    * A constraint read from XML with no Name or Desc element keeps these empty strings, not null.
    */
   private String name = "";
   private String description = "";
   private boolean mandatory = false;
   /**
    * Both levels start at -1 and keep that value when the XML lacks From or To. For example,
    * reading only From with text 2 gives starting level 2 and finishing level -1.
    */
   private int startingLevel = -1;
   private int finishingLevel = -1;

    public String getName()
    {
        return this.name;
    }
    public void setName(String value)
    {
        this.name = value;
    }

    public String getDescription()
    {
        return this.description;
    }
    public void setDescription(String value)
    {
        this.description = value;
    }

    public boolean getMandatory()
    {
        return this.mandatory;
    }
    public void setMandatory(boolean value)
    {
        this.mandatory = value;
    }

    public int getStartingLevel()
    {
        return this.startingLevel;
    }
    public void setStartingLevel(int value)
    {
        this.startingLevel = value;
    }

    public int getFinishingLevel()
    {
        return this.finishingLevel;
    }
    public void setFinishingLevel(int value)
    {
        this.finishingLevel = value;
    }

    public void startElement(String name, Map keyTypeMapping, Attributes attribs)
    {
    }

    public Object createMember(String name, Attributes attribs, XMLSerializationContext serializationContext, Map keyTypeMapping, boolean[] createdByFactory)
    {
        return null;
    }

    public void endElement(String name, Map keyTypeMapping) {
    }

    public void readElement(String name, String content, Attributes attribs, Map keyTypeMapping) {
        if (name.equals("Name"))
        {
            this.name = content;
        }
        else if (name.equals("Desc"))
        {
            this.description = content;
        }
        else if (name.equals("Mandatory"))
        {
            // XMLConverter turns the Mandatory text into a boolean, the counterpart of
            // writeBooleanElement in saveContents.
            this.mandatory = XMLConverter.getBooleanValue(content);
        }
        else if (name.equals("From"))
        {
            // From fills the starting level and To fills the finishing level. Each text is parsed
            // as an int by XMLConverter.
            this.startingLevel = XMLConverter.getInt(content);
        }
        else if (name.equals("To"))
        {
            this.finishingLevel = XMLConverter.getInt(content);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String namespace = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(namespace, SerializationHelper.createTypeProperties(namespace));
        saveContents(writer, context);
        writer.writeEndElement(namespace);
    }

    public void save(XMLWriter writer, String tag, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // Writes Name, Desc, Mandatory, From and To. readElement matches each element by name
        // alone, so reading does not depend on this order.
        writer.writeTextElement("Name", this.name, null);
        writer.writeTextElement("Desc", this.description, null);
        writer.writeBooleanElement("Mandatory", this.mandatory, null);
        writer.writeIntElement("From", this.startingLevel, null);
        writer.writeIntElement("To", this.finishingLevel, null);
    }
}
