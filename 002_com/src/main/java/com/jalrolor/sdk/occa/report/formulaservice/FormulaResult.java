/*
 * Holds the outcome of a formula check: a value type, an integer options word and a lazily created
 * error collection. copyTo and hasContent cover all three. saveContents writes only the value type
 * and the errors, and only those two are read back, through readElement and createMember. Options
 * therefore survive copying but not an XML round trip.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaResult implements IClone, IXMLSerializable
{
   private FormulaErrors m_FormulaErrors = null;

   /**
    * Starts as unknown, so a result read from XML without a FormulaValueType element keeps that
    * value.
    */
   private FormulaValueType m_ValueType = FormulaValueType.unknown;
   private int m_Options = 0;

   /**
    * Makes a deep copy of another result; a null argument throws NullPointerException.
    */
   public FormulaResult(FormulaResult formulaResult)
   {
      formulaResult.copyTo(this, true);
   }

   public FormulaResult()
   {
   }


   public Object clone(boolean bDeep)
   {
      FormulaResult newResult = new FormulaResult();
      copyTo(newResult, bDeep);
      return newResult;
   }

   public void copyTo(Object obj, boolean bDeep)
   {
      FormulaResult result = null;

      if (obj == null)
      {
         throw new NullPointerException();
      }

      if (!(obj instanceof FormulaResult))
      {
         throw new ClassCastException();
      }

      result = (FormulaResult)obj;
      // The value type and options are copied as values. Only the error collection depends on
      // bDeep, and a shallow copy shares that collection with the source.
      result.setFormulaValueType(m_ValueType);

      if (m_FormulaErrors != null && bDeep)
      {
         result.setFormulaErrors((FormulaErrors)m_FormulaErrors.clone(bDeep));
      }
      else
      {
         result.setFormulaErrors(m_FormulaErrors);
      }

      result.setOptions(m_Options);
   }

   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map memberMap, boolean[] rgbNoDelete)
   {
      // The child is created from the attributes whatever the member name; only a non-null object
      // under FormulaErrors replaces the current collection.
      Object obj = ClassFactory.createObject(attributes, context, rgbNoDelete);
      if (memberName.equals("FormulaErrors"))
      {
         if (obj != null)
         {
            m_FormulaErrors = (FormulaErrors)obj;
         }
      }
      return obj;
   }

   public void startElement(String memberName, Map objectMap, Attributes attributes)
   {
   }

   public void endElement(String memberName, Map objectMap)
   {
   }

   public FormulaValueType getFormulaValueType()
   {
      return m_ValueType;
   }

   public int getOptions()
   {
      return m_Options;
   }

   /**
    * Never returns null: a missing collection is replaced by a fresh empty one, and that one is
    * kept.
    */
   public FormulaErrors getFormulaErrors()
   {
      if (m_FormulaErrors == null)
      {
         m_FormulaErrors = new FormulaErrors();
      }
      return m_FormulaErrors;
   }

   public boolean hasContent(Object o)
   {
      if (o == null)
      {
         return false;
      }

      if (!(o instanceof FormulaResult))
      {
         return false;
      }

      FormulaResult result = (FormulaResult)o;

      // The value type is compared with !=, that is by reference, and then the options are
      // compared as plain ints.
      if (m_ValueType != result.getFormulaValueType())
      {
         return false;
      }

      if (m_Options != result.getOptions())
      {
         return false;
      }

      // Both getters create empty error collections when missing, so a comparison can leave either
      // result holding an empty collection instead of null.
      if (!CloneUtil.hasContent(getFormulaErrors(), result.getFormulaErrors()))
      {
         return false;
      }
      return true;
   }

   public void readElement(String memberName, String memberValue, Attributes attributes, Map objectMap)
   {
      if (memberName.equals("FormulaValueType"))
      {
         // Every other text element is ignored here, options included.
         m_ValueType = FormulaValueType.from_string(memberValue);
      }
   }

   public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
      // The top-level form uses a fixed element name, while its header attributes are still
      // derived from the runtime class name.
      String elementName = "PriteRio.FormulaResult";
      xmlWriter.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(xmlWriter, context);
      xmlWriter.writeEndElement(elementName);
   }

   public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context) throws IOException
   {
      xmlWriter.writeStartObjectElement(elementName, "2", this, context);
      saveContents(xmlWriter, context);
      xmlWriter.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
      xmlWriter.writeEnumElement("FormulaValueType", m_ValueType, null);
      // The raw field is written, so a result whose errors were never touched passes null here.
      xmlWriter.writeObjectElement(m_FormulaErrors, "FormulaErrors", context);
   }

   public void setFormulaValueType(FormulaValueType valueType)
   {
      m_ValueType = valueType;
   }

   public void setOptions(int options)
   {
      m_Options = options;
   }

   /**
    * This setter is package-private, so outside this package the error collection can only be
    * reached through the getter or filled from XML.
    */
   void setFormulaErrors(FormulaErrors formulaErrors)
   {
      m_FormulaErrors = formulaErrors;
   }
}
