/*
 * Keeps an ordered list of prompts in a ReportSDKVector and serializes each one as a Prompt
 * element. createMember appends each non-null object built for a Prompt child, so the list follows
 * document order. saveContents writes the entries back in index order.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Prompts extends ReportSDKVector implements IPrompts, IXMLSerializable
{
   private static final String PROMPT_TAG = "Prompt";

   /**
    * Objects built for tags other than Prompt, and null objects, are returned but not added to the
    * list.
    */
   public Object createMember(String strElement, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strElement.equals(PROMPT_TAG))
      {
         if (child != null)
         {
            add(child);
         }
      }
      return child;
   }

   public void endElement(String strElement, Map mapChars)
   {
   }

   /**
    * No text children are kept. The list is filled only through createMember.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
   }

   /**
    * The standalone element uses the Prompt tag, which is also the tag of each entry. Its header
    * attributes come from the XML name derived from the class.
    */
   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement(PROMPT_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, context );
      writer.writeEndElement(PROMPT_TAG);
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(elementName);
   }

   /**
    * Each entry is cast to IPrompt and then to IXMLSerializable, so every entry must implement
    * both or saving throws ClassCastException.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      for (int i=0, cnt=size(); i<cnt; i++)
      {
         IPrompt prompt = (IPrompt)get(i);
         ((IXMLSerializable) prompt).save(writer, PROMPT_TAG, context);
      }
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

}
