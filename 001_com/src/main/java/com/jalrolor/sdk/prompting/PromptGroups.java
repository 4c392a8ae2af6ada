/*
 * An ordered list of prompt groups that is XML-serialisable, built on ReportSDKVector. Reading
 * appends each non-null object created under a PromptGroup element, in document order. Saving
 * writes every entry back under that same tag through the entry's nested save form. The two sides
 * mirror each other, so round trips keep order and count.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptGroups extends ReportSDKVector implements IPromptGroups, IXMLSerializable
{
   private static final String PROMPT_GROUP_TAG= "PromptGroup";
   public PromptGroups()
   {
   }
/*          IXMLSerializable      */
   public void startElement(final java.lang.String s,
                            final Map map,
                            final Attributes att)
   {
   }
   public Object createMember(final java.lang.String s,
                              final Attributes att,
                              final XMLSerializationContext xmlsc,
                              final Map map,
                              final boolean[] abool)
   {
      Object obj= ClassFactory.createObject(att,
                                            xmlsc,
                                            abool);
      // Objects created under any tag other than PromptGroup are returned to the caller but not
      // added to the list.
      if ((s.equals(PROMPT_GROUP_TAG)) && (obj != null))
      {
         this.add(obj);
      }
      return obj;
   }
   public void endElement(final java.lang.String s,
                          final Map map)
   {
   }
   /**
    * Text children are ignored; the list is filled only through createMember.
    */
   public void readElement(final java.lang.String s,
                           final java.lang.String s1,
                           final Attributes att,
                           final Map map)
   {
   }
   public void save(final XMLWriter xmlw,
                    final XMLSerializationContext xmlsc) throws IOException
   {
      // Root form, with header attributes derived from the runtime class name.
      xmlw.writeStartElement("PromptGroups",
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement("PromptGroups");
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
      // The size is taken once at the start. Each entry must implement IXMLSerializable or the
      // cast throws ClassCastException. An empty list writes an element with no children.
      for (int i= 0, x= this.size(); i < x; i++)
      {
         final IXMLSerializable xmlsm=(IXMLSerializable)this.get(i);
         xmlsm.save(xmlw,
                    PROMPT_GROUP_TAG,
                    xmlsc);
      }
   }
}
