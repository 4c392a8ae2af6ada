/*
 * Holds one constraint on prompt groups: a name, a description, a mandatory flag and a pair of
 * integer levels. It converts the constraint to and from XML. It has no nested objects, so reading
 * goes only through readElement, which maps the Name, Desc, Mandatory, From and To elements onto
 * the fields. saveContents writes the same five elements back in that order. Of the two save
 * forms, one writes a root PromptGroupConstraint element and the other writes an element named by
 * the caller.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptGroupConstraint implements IPromptGroupConstraint, IXMLSerializable
{
   private static final String NAME_TAG= "Name",
   DESC_TAG= "Desc",
   FROM_TAG= "From",
   TO_TAG= "To",
   MANDATORY_TAG= "Mandatory";
   /**
    * Name and description start as empty strings rather than null, and both levels start at -1. A
    * constraint read from XML without From or To keeps -1 in that level.
    */
   private String name= "",
   description= "";
   private boolean mandatory= false;
   private int startingLevel= -1,
   finishingLevel= -1;
   public PromptGroupConstraint()
   {
   }
/*          IPromptGroupConstraint      */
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
   public boolean getMandatory()
   {
      return this.mandatory;
   }
   public void setMandatory(final boolean value)
   {
      this.mandatory= value;
   }
   public int getStartingLevel()
   {
      return this.startingLevel;
   }
   public void setStartingLevel(final int value)
   {
      this.startingLevel= value;
   }
   public int getFinishingLevel()
   {
      return this.finishingLevel;
   }
   public void setFinishingLevel(final int value)
   {
      this.finishingLevel= value;
   }
/*          IXMLSerializable      */
   public void startElement(final java.lang.String s,
                            final Map map,
                            final Attributes att)
   {
   }
   /**
    * Returning null for every tag means no child object is ever built or attached for this class.
    */
   public Object createMember(final java.lang.String s,
                              final Attributes att,
                              final XMLSerializationContext xmlsc,
                              final Map map,
                              final boolean[] abool)
   {
      return null;
   }
   public void endElement(final java.lang.String s,
                          final Map map)
   {
   }
   public void readElement(final java.lang.String s,
                           final java.lang.String s1,
                           final Attributes att,
                           final Map map)
   {
      // Dispatch on the element name; unrecognised names are ignored. Mandatory is read with
      // getBooleanValue, and From and To with getInt.
      if (s.equals(NAME_TAG))
      {
         this.name= s1;
      }
      else if (s.equals(DESC_TAG))
      {
         this.description= s1;
      }
      else if (s.equals(MANDATORY_TAG))
      {
         this.mandatory= XMLConverter.getBooleanValue(s1);
      }
      else if (s.equals(FROM_TAG))
      {
         // From fills startingLevel and To fills finishingLevel. A constraint saved with
         // startingLevel 2 and finishingLevel 4 writes From and To elements that come back into
         // the same two fields.
         this.startingLevel= XMLConverter.getInt(s1);
      }
      else if (s.equals(TO_TAG))
      {
         this.finishingLevel= XMLConverter.getInt(s1);
      }
   }
   public void save(final XMLWriter xmlw,
                    final XMLSerializationContext xmlsc) throws IOException
   {
      // Root form, with header attributes taken from the runtime class name.
      xmlw.writeStartElement("PromptGroupConstraint",
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement("PromptGroupConstraint");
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
      xmlw.writeTextElement(NAME_TAG,
                            this.name,
                            null);
      xmlw.writeTextElement(DESC_TAG,
                            this.description,
                            null);
      // Mandatory is written before From and To, while readElement accepts them in any order.
      xmlw.writeBooleanElement(MANDATORY_TAG,
                               this.mandatory,
                               null);
      xmlw.writeIntElement(FROM_TAG,
                           this.startingLevel,
                           null);
      xmlw.writeIntElement(TO_TAG,
                           this.finishingLevel,
                           null);
   }
}
