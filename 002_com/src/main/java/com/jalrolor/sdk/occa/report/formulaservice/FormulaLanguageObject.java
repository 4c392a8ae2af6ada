/*
 * A formula-language object that carries only a name, with copying, structural comparison and XML
 * reading and writing of that name. FormulaLanguageFunctionObject extends copyTo, hasContent and
 * saveContents by calling these first, so its Name element is written before its collections.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageObject implements IFormulaLanguageObject, IClone, IXMLSerializable
{
   private static final String TAG_NAME = "Name";

   protected String     m_Name;

   /**
    * The formula field fills this object through its own deep copyTo, so a null field throws
    * NullPointerException.
    */
   public FormulaLanguageObject(IFormulaField field)
   {
      field.copyTo(this, true);
   }

   public FormulaLanguageObject()
   {
   }

   public String getName()
   {
      return m_Name;
   }
   public void setName(String name)
   {
      m_Name = name;
   }

   public Object clone(boolean bDeep)
   {
      FormulaLanguageObject newObject  = new FormulaLanguageObject();
      copyTo(newObject, bDeep);
      return newObject;
   }
   /**
    * Only the name is copied, and the deep flag has no effect here because the name is the only
    * state.
    */
   public void copyTo(Object obj, boolean bDeep)
   {

      if (obj == null)
      {
         throw new NullPointerException();
      }

      if (!(obj instanceof FormulaLanguageObject))
      {
         throw new ClassCastException();
      }

      FormulaLanguageObject toObject = (FormulaLanguageObject)obj;

      toObject.setName(m_Name);
   }

   /**
    * Comparison is by name only, through CloneUtil.equalStrings, so any IFormulaLanguageObject
    * with the same name matches, including one of a different class.
    */
   public boolean hasContent(Object o)
   {
      if (o == null)
      {
         return false;
      }

      if (!(o instanceof IFormulaLanguageObject))
      {
         return false;
      }

      IFormulaLanguageObject iFlObject = (IFormulaLanguageObject)o;

      if (!CloneUtil.equalStrings(m_Name, iFlObject.getName()))
      {
         return false;
      }

      return true;
   }

   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map memberMap, boolean[] rgbNoDelete)
   {
      // Returns null for every member name because this class has no child objects;
      // FormulaLanguageFunctionObject overrides it to build its collections.
      return null;
   }

   public void startElement(String memberName, Map objectMap, Attributes attributes)
   {
   }

   public void endElement(String memberName, Map objectMap)
   {
   }

   public void readElement(String memberName, String memberValue, Attributes attributes, Map objectMap)
   {
      // Only the Name element is taken; any other text element is ignored here.
      if (memberName.equals(TAG_NAME))
      {
         m_Name = memberValue;
      }
   }

   public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context) throws IOException
   {
      xmlWriter.writeStartObjectElement(elementName, "2", this, context);
      saveContents(xmlWriter, context);
      xmlWriter.writeEndElement(elementName);
   }

   public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
      String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
      xmlWriter.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
      saveContents(xmlWriter, context);
      xmlWriter.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
      // The tag is the same constant that readElement checks, which keeps writing and reading in
      // step.
      xmlWriter.writeTextElement(TAG_NAME, m_Name, null);
   }
}
