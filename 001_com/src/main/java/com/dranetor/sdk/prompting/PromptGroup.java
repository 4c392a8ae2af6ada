/*
 * Holds a named group of prompts with a description and an LOV string, and moves it to and from
 * XML. Reading goes through readElement for the three text tags and createMember for the Prompts
 * child list. Writing goes through either save overload into saveContents, which writes Prompts
 * first and then the text fields.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptGroup implements IPromptGroup, IXMLSerializable
{
   private static final String NAME_TAG = "Name";
   private static final String DESCRIPTION_TAG = "Description";
   /**
    * The LOVDS tag maps to the _lovInfo field and its getLOVInfo and setLOVInfo accessors.
    */
   private static final String LOV_DS_TAG = "LOVDS";
   private static final String PROMPTS_TAG = "Prompts";

   private String _name = null;
   private String _description = null;
   private String _lovInfo = null;
   private IPrompts _prompts = null;

   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      _name = name;
   }

   public String getDescription()
   {
      return _description;
   }

   public void setDescription(String description)
   {
      _description = description;
   }

   public IPrompts getPrompts()
   {
      return _prompts;
   }

   public void setPrompts(IPrompts prompts)
   {
      _prompts = prompts;
   }

   public String getLOVInfo()
   {
      return _lovInfo;
   }

   public void setLOVInfo(String lovInfo)
   {
      _lovInfo = lovInfo;
   }


   // realizing XMLSerializable
   public Object createMember(String tag, Attributes attribs, XMLSerializationContext ctx,
                               Map buffers, boolean[] retRefs)
   {
      // Every child is built by ClassFactory and returned, but only a Prompts child is kept; the
      // cast throws ClassCastException if that child does not implement IPrompts.
      Object res = ClassFactory.createObject(attribs, ctx, retRefs);
      if (tag.equals(PROMPTS_TAG))
      {
         _prompts = (IPrompts)res;
      }
      return res;
   }

   public void endElement(String tag, Map buffers)
   {
   }

   public void readElement(String tag, String val, Attributes attribs, Map buffers)
   {
      // Unknown tags are ignored, so fields whose tags are missing keep their null defaults.
      if (tag.equals(NAME_TAG))
      {
         _name = val;
      }
      else if (tag.equals(DESCRIPTION_TAG))
      {
         _description = val;
      }
      else if (tag.equals(LOV_DS_TAG))
      {
         _lovInfo = val;
      }
   }

   public void startElement(String tag, Map buffers, Attributes attribs)
   {
   }

   public void save(XMLWriter xw, XMLSerializationContext ctx) throws IOException
   {
      xw.writeStartElement("PromptGroup",
                           XMLSerializationHelper.getHeaderAttributes(
                              XMLConverter.getXMLFromClassName(this.getClass().getName())));

      saveContents(xw, ctx);
      xw.writeEndElement("PromptGroup");
   }

   public void save(XMLWriter xw, String name, XMLSerializationContext ctx) throws IOException
   {
      // Both overloads share saveContents, so a nested group and a top-level one carry the same
      // body.
      xw.writeStartObjectElement(name, "2", this, ctx);
      saveContents(xw, ctx);
      xw.writeEndElement(name);
   }

   public void saveContents(XMLWriter xw, XMLSerializationContext ctx) throws IOException
   {
      // Prompts is written before the text fields; readers that match by tag, as readElement and
      // createMember do, accept either order.
      xw.writeObjectElement((IXMLSerializable)_prompts, PROMPTS_TAG, ctx);
      xw.writeTextElement(NAME_TAG, _name, null);
      xw.writeTextElement(DESCRIPTION_TAG, _description, null);
      xw.writeTextElement(LOV_DS_TAG, _lovInfo, null);
   }
}
