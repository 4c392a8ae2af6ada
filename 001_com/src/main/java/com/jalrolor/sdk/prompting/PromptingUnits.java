/*
 * Collects prompting units in a ReportSDKVector together with a free-form user data string, and
 * reads and writes them as XML. Each non-null object built for a Unit child is appended by
 * createMember, and readElement keeps the UserData text. saveContents wraps the units in a Units
 * element, saves each one with the Unit tag, and then writes UserData. find selects a unit by
 * name, by prompt group reference, or by both.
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

public class PromptingUnits extends ReportSDKVector implements IPromptingUnits, IXMLSerializable
{
   private static final String USER_DATA_TAG = "UserData";
   private static final String UNIT_TAG = "Unit";

   /**
    * Starts null and is written through writeTextElement after the Units element.
    */
   private String userData = null;


   /**
    * Casts the entry to IPromptingUnit, so a stored object of another type throws
    * ClassCastException here.
    */
   private IPromptingUnit getUnit(int idx)
   {
      return (IPromptingUnit)get(idx);
   }

   public String getUserData()
   {
      return userData;
   }

   public void setUserData(String userDataVal)
   {
      userData = userDataVal;
   }

   /**
    * Each non-empty argument acts as a filter, and a null or empty argument is ignored. When both
    * are empty, null is returned without searching. For example, find("A", null) returns the first
    * unit named A whatever its PGRef, while find("A", "G") needs both values to match exactly, so
    * a unit named A with a null PGRef is skipped. Null entries are skipped, and the first match in
    * index order wins.
    */
   public IPromptingUnit find(String unitName, String promptGroupRef)
   {
      int nNameLen = (unitName != null) ? unitName.length() : 0;
      int nPGLen = (promptGroupRef != null) ? promptGroupRef.length() : 0;
      if (nNameLen == 0 && nPGLen == 0)
      {
         return null;
      }

      for (int i=0, cnt=size(); i<cnt; i++)
      {
         IPromptingUnit pu = (IPromptingUnit)get(i);
         if (pu == null)
         {
            continue;
         }
         if (nNameLen > 0)
         {
            String name = pu.getName();
            if (name == null || !name.equals(unitName))
            {
               continue;
            }
         }
         if (nPGLen > 0)
         {
            String potentialRef = pu.getPromptGroupRef();
            if (potentialRef == null || !potentialRef.equals(promptGroupRef))
            {
               continue;
            }
         }
         return pu;
      }
      return null;
   }

   /**
    * Non-null objects built for Unit children are appended in document order. Objects for any
    * other tag are returned but not kept.
    */
   public Object createMember(String strElement, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strElement.equals(UNIT_TAG))
      {
         if (child != null)
         {
            add(child);
         }
      }
      else if (strElement.equals(UNIT_TAG))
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
    * Only UserData text is stored. The units themselves come in through createMember.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
      if (strElement.equals(USER_DATA_TAG))
      {
         userData = contents;
      }
   }

   /**
    * The element name is the XML name derived from the runtime class name, and it is used for the
    * header attributes and the closing tag.
    */
   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      String strElementName = XMLConverter.getXMLFromClassName(getClass().getName());
      writer.writeStartElement(strElementName, XMLSerializationHelper.getHeaderAttributes(strElementName));

      saveContents(writer,context );
      writer.writeEndElement(strElementName);
   }

   /**
    * Nested form: the parent chooses the tag, and the body matches the standalone save.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(elementName);
   }

   /**
    * The Units wrapper has no attributes, and the units inside it are written in index order. Each
    * entry is cast to IPromptingUnit and then to IXMLSerializable, so every stored element must
    * implement both. UserData is written last, outside the wrapper.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      // start units collection
      writer.writeStartElement("Units", null);

      // write all units
      for (int i=0, cnt=size(); i<cnt; i++)
      {
         ((IXMLSerializable) getUnit(i)).save(writer, UNIT_TAG, context);
      }

      // end units collection
      writer.writeEndElement("Units");

      // save user data
      writer.writeTextElement(USER_DATA_TAG, userData, null);
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

}
