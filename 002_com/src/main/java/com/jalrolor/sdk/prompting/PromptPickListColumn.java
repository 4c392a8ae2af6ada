/*
 * Describes one pick-list column through four plain get/set properties: a display name, a field
 * identifier, a value type and a visibility flag. saveContents writes them as the Name, FieldID,
 * ValueType and Visible elements, and readElement maps the same names back onto the fields, so a
 * saved column reloads with the same values. The column has no child objects, so createMember
 * returns null.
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

public class PromptPickListColumn implements IPromptPickListColumn, IXMLSerializable
{
   private static final String XML_PICKLISTCOL_NAME = "Name";
   private static final String XML_PICKLISTCOL_FIELDID = "FieldID";
   private static final String XML_PICKLISTCOL_VALUETYPE = "ValueType";
   private static final String XML_PICKLISTCOL_VISIBLE = "Visible";

   /**
    * Defaults for a new column are the string value type and visible. Name and field ID stay null
    * until they are set or loaded.
    */
   private ParameterValueType m_valueType =
      ParameterValueType.string;
   private String m_name;
   private String m_fieldID;
   private boolean m_visible = true;

   public PromptPickListColumn()
   {
   }

   public String getName()
   {
      return m_name;
   }

   public void setName(String aNewName)
   {
      m_name = aNewName;
   }

   public String getFieldID()
   {
      return m_fieldID;
   }

   public void setFieldID(String fieldID)
   {
      m_fieldID = fieldID;
   }

   public ParameterValueType getValueType()
   {
      return m_valueType;
   }

   public void setValueType(ParameterValueType newType)
   {
      m_valueType = newType;
   }

   public boolean getVisible()
   {
      return m_visible;
   }

   public void setVisible(boolean newVisible)
   {
      m_visible = newVisible;
   }

   public Object createMember(String strName, Attributes attrs,
            XMLSerializationContext aContext, Map aRecon, boolean[] bLoaded) { return null; }
   public void endElement(String strName, Map aRecon)
   {
   }

   public void readElement(
         String strName,
         String strValue,
         Attributes attrs,
         Map aRecon)
   {
      // Each element name is matched on its own, and unknown names are ignored. A missing element
      // leaves the default in place, so XML with no Visible element loads as visible.
      if (strName.equals(XML_PICKLISTCOL_NAME))
      {
         m_name = strValue;
      }
      else if (strName.equals(XML_PICKLISTCOL_FIELDID))
      {
         m_fieldID = strValue;
      }
      else if (strName.equals(XML_PICKLISTCOL_VALUETYPE))
      {
         m_valueType = ParameterValueType.from_string(strValue);
      }
      else if (strName.equals(XML_PICKLISTCOL_VISIBLE))
      {
         m_visible = XMLConverter.getBoolean(strValue);
      }
   }

   public void save(XMLWriter wtr, XMLSerializationContext aContext) throws IOException
   {
      // Top-level form: a PromptPickListColumn root element with header attributes taken from the
      // class name. PromptPickList uses the other overload and names each element Column.
      wtr.writeStartElement("PromptPickListColumn",
         XMLSerializationHelper.getHeaderAttributes(
         XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(wtr, aContext);
      wtr.writeEndElement("PromptPickListColumn");
   }

   public void save(XMLWriter wtr, String strNodeName, XMLSerializationContext aContext)
         throws IOException
   {
      wtr.writeStartObjectElement(strNodeName, "2", this, aContext);
      saveContents(wtr, aContext);
      wtr.writeEndElement(strNodeName);
   }

   public void saveContents(XMLWriter wtr, XMLSerializationContext aContext)
      throws IOException
   {
      // Writes the same four element names that readElement accepts, in a fixed order.
      wtr.writeTextElement(XML_PICKLISTCOL_NAME, m_name, null);
      wtr.writeTextElement(XML_PICKLISTCOL_FIELDID, m_fieldID, null);
      wtr.writeEnumElement(XML_PICKLISTCOL_VALUETYPE, m_valueType, null);
      wtr.writeBooleanElement(XML_PICKLISTCOL_VISIBLE, m_visible, null);
   }

   public void startElement(String strName, Map aRecon, Attributes attrs) { }
}
