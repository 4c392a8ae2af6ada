/*
 * Describes a named group of prompts with a description and an LOVDS string, and converts it to
 * and from XML. The nested IPrompts is kept when the XML layer calls createMember with the Prompts
 * tag. The three strings are filled by readElement. Saving writes the prompts first and then the
 * strings. Both save forms share saveContents. Reading does not depend on element order, because
 * each callback dispatches on the element name.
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

public class PromptGroup implements IPromptGroup, IXMLSerializable
{
   private static final String NAME_TAG= "Name",
   DESCRIPTION_TAG= "Description",
   LOV_DS_TAG= "LOVDS",
   PROMPTS_TAG= "Prompts";
   /**
    * lovInfo is stored under the LOVDS tag, not a tag matching its own name. All three strings
    * default to null and stay null when their element is absent.
    */
   private String name= null,
   description= null,
   lovInfo= null;
   private IPrompts prompts= null;
   public PromptGroup()
   {
   }
/*          IPromptGroup      */
   public String getName()
   {
      return this.name;
   }
   public void setName(final String value)
   {
      this.name= value;
   }
   public String getDescription()
   {
      return this.description;
   }
   public void setDescription(final String value)
   {
      this.description= value;
   }
   public String getLOVInfo()
   {
      return this.lovInfo;
   }
   public void setLOVInfo(final String value)
   {
      this.lovInfo= value;
   }
   public IPrompts getPrompts()
   {
      return this.prompts;
   }
   public void setPrompts(final IPrompts value)
   {
      this.prompts= value;
   }
/*          IXMLSerializable      */
   public void startElement(final java.lang.String s,
                            final Map map,
                            final Attributes att)
   {
   }
   /**
    * Only an object created under Prompts is kept; objects under any other tag are built, returned
    * and not stored. The cast throws ClassCastException if the factory produced something other
    * than IPrompts.
    */
   public Object createMember(final java.lang.String s,
                              final Attributes att,
                              final XMLSerializationContext xmlsc,
                              final Map map,
                              final boolean[] abool)
   {
      Object obj= ClassFactory.createObject(att,
                                            xmlsc,
                                            abool);
      if (s.equals(PROMPTS_TAG))
      {
         this.prompts=(IPrompts)obj;
      }
      return obj;
   }
   /**
    * Nothing happens at element end: all state is set as each element is read or created.
    */
   public void endElement(final java.lang.String s,
                          final Map map)
   {
   }
   public void readElement(final java.lang.String s,
                           final java.lang.String s1,
                           final Attributes att,
                           final Map map)
   {
      // Unrecognised element names are ignored, leaving the field at its previous value.
      if (s.equals(NAME_TAG))
      {
         this.name= s1;
      }
      else if (s.equals(DESCRIPTION_TAG))
      {
         this.description= s1;
      }
      else if (s.equals(LOV_DS_TAG))
      {
         this.lovInfo= s1;
      }
   }
   public void save(final XMLWriter xmlw,
                    final XMLSerializationContext xmlsc) throws IOException
   {
      // Root form, with header attributes taken from the runtime class name; the nested form below
      // lets the caller name the element instead.
      xmlw.writeStartElement("PromptGroup",
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement("PromptGroup");
   }
   public void save(final XMLWriter xmlw,
                    final String s,
                    final XMLSerializationContext xmlsc) throws IOException
   {
      xmlw.writeStartObjectElement(s,
                                   "2",
                                   this,
                                   xmlsc);
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement(s);
   }
   public void saveContents(final XMLWriter xmlw,
                            final XMLSerializationContext xmlsc) throws IOException
   {
      // Prompts comes before the text elements in the output.
      xmlw.writeObjectElement((IXMLSerializable)this.prompts,
                              PROMPTS_TAG,
                              xmlsc);
      xmlw.writeTextElement(NAME_TAG,
                            this.name,
                            null);
      xmlw.writeTextElement(DESCRIPTION_TAG,
                            this.description,
                            null);
      xmlw.writeTextElement(LOV_DS_TAG,
                            this.lovInfo,
                            null);
   }
}
