/*
 * Keeps an ordered list of prompt constraints in a ReportSDKVector and serializes it as a series
 * of Constraint elements. createMember appends each non-null object built for a Constraint child,
 * so list order follows document order. saveContents writes the entries back in index order under
 * the same tag. find looks up an entry by prompt name.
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

public class PromptingUnitPromptConstraints extends ReportSDKVector implements IPromptingUnitPromptConstraints, IXMLSerializable
{
   private static final String PROMPTING_UNIT_PROMPT_CONSTRAINTS_TAG = "PromptingUnitPromptConstraints";
   private static final String CONSTRAINT_TAG = "Constraint";

   /**
    * Only non-null objects built for Constraint children are appended. Objects for other tags are
    * returned but not added.
    */
   public Object createMember(String strElement, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strElement.equals(CONSTRAINT_TAG))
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
    * This list has no text children to keep, so the body is empty.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement(PROMPTING_UNIT_PROMPT_CONSTRAINTS_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer,context );
      writer.writeEndElement(PROMPTING_UNIT_PROMPT_CONSTRAINTS_TAG);
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(elementName);
   }

   /**
    * Each entry is cast to IXMLSerializable and saved with the Constraint tag. A null entry throws
    * NullPointerException, and an entry that does not implement the interface throws
    * ClassCastException.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      for(int i=0, cnt=size(); i<cnt; i++)
      {
         ((IXMLSerializable) get(i)).save(writer, CONSTRAINT_TAG, context);
      }
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

   /**
    * A null argument and null entry names are both compared as the empty string, so find(null)
    * returns the first entry whose prompt name is null or empty. Matching is exact and
    * case-sensitive. The first match in index order wins, and null is returned when nothing
    * matches. Each entry is cast to IPromptingUnitPromptConstraint.
    */
   public IPromptingUnitPromptConstraint find(String promptName)
   {
      String strName = (promptName == null) ? "" : promptName;
      for (int i=0, cnt=size(); i<cnt; i++)
      {
         IPromptingUnitPromptConstraint pc = (IPromptingUnitPromptConstraint)get(i);
         // Null entries are skipped, so entries after them are still checked.
         if (pc == null)continue;
         String name = pc.getPromptName();
         name = (name == null) ? "" : name;
         if (name.equals(strName))
            return pc;
      }
      return null;
   }

}
