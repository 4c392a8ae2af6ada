/*
 * Holds HTML prompting feedback as three strings: a context handle, a context and values. It
 * always reports its format as html. saveContents writes them as ContextHandle, Context and Values
 * text elements, and readElement reads those tags back and ignores others. It has no nested
 * objects, so createMember returns null.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingHTMLFeedback implements IPromptingHTMLFeedback, IXMLSerializable
{
   public String getFormat()
   {
      // The format is a constant rather than a field, so it is not saved or read with the other
      // members.
      return "html";
   }

   public String getContextHandle ()
   {
      return this.contextHandle;
   }

   public void setContextHandle (String contextHandle)
   {
      this.contextHandle = contextHandle;
   }

   public String getValues ()
   {
      return this.values;
   }

   public void setValues (String values)
   {
      this.values = values;
   }

   public String getContext ()
   {
      return this.context;
   }

   public void setContext (String context)
   {
      this.context = context;
   }

   public Object createMember (String tag, Attributes attributes, XMLSerializationContext context, Map members, boolean[] allow)
   {
      return null;
   }

   public void endElement (String tag, Map members) {}

   public void readElement (String tag, String value, Attributes attributes, Map members)
   {
      if (tag.equals(tagContextHandle))
      {
         this.contextHandle = value;
      }
      else if (tag.equals(tagContext))
      {
         this.context = value;
      }
      else if (tag.equals(tagValues))
      {
         this.values = value;
      }
   }

   public void save (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // This is the top-level form: it writes its own root element with header attributes taken
      // from this class's XML name.
      writer.writeStartElement(tagPromptingHtmlFeedback, com.jalrolor.client.helper.XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement(tagPromptingHtmlFeedback);
   }

   public void save (XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      // This is the nested form, where the caller supplies the element tag.
      writer.writeStartObjectElement(tag, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeTextElement(tagContextHandle, this.contextHandle, null);
      writer.writeTextElement(tagContext, this.context, null);
      writer.writeTextElement(tagValues, this.values, null);
   }

   public void startElement (String tag, Map members, Attributes attributes) {}

   /**
    * All three fields start null until a setter or readElement assigns them.
    */
   private String contextHandle;

   private String values;

   private String context;

   private static final String tagPromptingHtmlFeedback = "PromptingHTMLFeedback";
   private static final String tagContextHandle = "ContextHandle";
   private static final String tagContext = "Context";
   private static final String tagValues = "Values";
}
