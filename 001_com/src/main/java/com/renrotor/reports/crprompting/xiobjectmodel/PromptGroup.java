/*
 * Holds a group of prompts with its name, description, LOV URI and CUID, and moves it to and from
 * XML. When reading, nested objects arrive through createMember and plain text values through
 * readElement. Both save methods open an element and hand off to saveContents, which writes the
 * prompts before the text elements. The CUID is random when an object is built and is replaced if
 * the XML supplies one.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class PromptGroup implements IPromptGroup
{
   /**
    * Element names for the XML form. readElement and saveContents use the same strings as
    * literals, so a rename has to change every place to keep reading and writing in step.
    */
   private static final String nameKey = "Name";
   private static final String descriptionKey = "Description";
   private static final String lovdsKey = "LOVDS";
   private static final String promptsKey = "Prompts";
   private static final String cuidKey = "CUID";
   private String name = null;
    private String description = null;
   private String lovUri = null;
   private IPrompts prompts = null;
   private UUID cuid = null;

    public String getDescription() {return this.description;}
    public void setDescription(String value) {this.description = value;}

    public PromptGroup() {
        // Gives each new group an identity up front, so cuid is never null: the reader paths only
        // store a UUID instance or the result of UUID.fromString.
        this.cuid = UUID.randomUUID();
    }

    public String getName()	{ return this.name; }
    public void setName(String value) {	this.name = value; }
    public IPrompts getPrompts() { return this.prompts; }
    public void setPrompts(IPrompts value) { this.prompts = value; }
    public String getLOVURI() { return this.lovUri; }
    public void setLOVURI(String value) { this.lovUri = value; }
    public UUID getCUID() { return this.cuid; }

    public void startElement(String name, Map keyTypeMapping, Attributes attribs) { }

    /**
     * Prompts arrive as factory-built objects, so they are taken here; a text CUID is taken in
     * readElement.
     */
    public Object createMember(String name, Attributes attribs, XMLSerializationContext serializationContext, Map keyTypeMapping, boolean[] createdByFactory)
   {
       Object obj = ClassFactory.createObject(attribs, serializationContext, createdByFactory);
       // The object is cast without a check, so a Prompts element whose factory result is not an
       // IPrompts throws ClassCastException.
       if (name.equals("Prompts"))
           this.prompts = ((IPrompts)obj);
       else if (name.equals("CUID") && obj instanceof UUID) {
           this.cuid = ((UUID) obj);
       }
       return obj;
   }

    public void endElement(String name, Map keyTypeMapping) {
    }

    public void readElement(String name, String content, Attributes attribs, Map keyTypeMapping) {
       if (name.equals("Name"))
       {
           this.name = content;
       }
       else if (name.equals("Description"))
       {
           this.description = content;
       }
       else if (name.equals("LOVDS"))
       {
           this.lovUri = content;
       }
       else if (name.equals("CUID"))
       {
           // UUID.fromString throws IllegalArgumentException on malformed text before the
           // assignment, so the earlier CUID stays in place.
           this.cuid = UUID.fromString(content);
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
       // Prompts go out before the text elements. The LOVDS element carries lovUri, under the same
       // name readElement maps back to it, and the CUID is written last as its string form.
       writer.writeObjectElement(this.prompts, "Prompts", context);

       writer.writeTextElement("Name", this.name, null);
       writer.writeTextElement("Description", this.description, null);
       writer.writeTextElement("LOVDS", this.lovUri, null);

       writer.writeTextElement("CUID", this.cuid.toString(), null);
   }
}
