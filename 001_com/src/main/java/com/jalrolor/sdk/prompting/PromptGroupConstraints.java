/*
 * An ordered list of prompt group constraints that is itself XML-serialisable, built on
 * ReportSDKVector. When reading, each object the XML layer creates under a Constraint element is
 * appended in document order. Saving walks the list and writes each entry under Constraint, so a
 * save followed by a read rebuilds the same sequence. The list has no text content of its own.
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

public class PromptGroupConstraints extends ReportSDKVector implements IPromptGroupConstraints, IXMLSerializable
{
   /**
    * Used both to recognise entries when reading and to name each entry when writing.
    */
   static final private String CONSTRAINT_TAG= "Constraint";
   public PromptGroupConstraints()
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
      final Object obj= ClassFactory.createObject(att,
                                                  xmlsc,
                                                  abool);
      // Only non-null objects under Constraint are appended. Objects under other tags are still
      // created and returned but are not added to the list.
      if ((s.equals(PromptGroupConstraints.CONSTRAINT_TAG)) && (obj != null))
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
    * The list has no text children; its contents arrive only through createMember.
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
      xmlw.writeStartElement("PromptGroupConstraints",
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement("PromptGroupConstraints");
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
      // The size is read once before the loop. Each entry must implement IXMLSerializable, or the
      // cast throws ClassCastException. An empty list writes no child elements.
      for (int i= 0, x= this.size(); i < x; i++)
      {
         final IXMLSerializable xmlsm=(IXMLSerializable)this.get(i);
         // Entries are written with the nested save form under the Constraint tag, which is the
         // tag createMember adds back when reading.
         xmlsm.save(xmlw,
                    PromptGroupConstraints.CONSTRAINT_TAG,
                    xmlsc);
      }
   }
}
