/*
 * Reads, writes, prints and compares a Bool property element, using the attribute fields and
 * DisableValues list inherited from XMLProperty plus its own list of nested properties. unmarshall
 * reads the start tag's attributes, then walks reader events to the element's closing tag,
 * building each Property child as the subtype named by its xsi:type and each DisableValues child,
 * with every event and attribute offered first to the MigrationSettingsDefinition hooks. marshall
 * writes the attributes, an xsi:type of Bool and then the children, so reading that output back as
 * a Property yields an XMLBool again.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLBool extends XMLProperty
{
   /**
    * Kept in document order; dump and marshall cast each item to XMLProperty, so anything added
    * must be one or they throw ClassCastException.
    */
   public ArrayList                          m_list_Property;  // XMLProperty >= 0 occurrences

   /**
    * An empty list lets dump, marshall and equals loop without null checks when no Property child
    * is read.
    */
   public XMLBool()
   {
      // Visibility stays null unless the attribute is present.
      m_a_Visibility = null;
      m_list_Property = new ArrayList();
   }

   /**
    * Expects the reader on this element's start tag, since attributes are read there before the
    * first next(). The loop stops at the first closing Bool or Property tag it meets, which is
    * this element's own because each child's unmarshall consumes its own closing tag; on
    * END_DOCUMENT it returns quietly with whatever was read.
    */
   public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
   {
      processAttribute(readerVersion);

   while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT
   && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null) || !readerVersion.getXmlReader().getName().equals("Bool"))
   && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null) || !readerVersion.getXmlReader().getName().equals("Property")))
   {
      // Text and other non-element events also reach the hook, and then reach the name checks here.
      // For those events getName may return null.
      String sNode = readerVersion.getXmlReader().getName();
      MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
      if ("Property".equals(sNode))
      {
         // The subtype comes from xsi:type. A missing type gives a plain XMLProperty. An unknown
         // type is skipped with its children and not stored.
         String sType = Helper.searchAttribute(readerVersion.getXmlReader(), "xsi:type");
         if (sType == null)
         {
            // The child is added before its unmarshall runs, so if that throws, the partly read
            // object is already in the list.
            XMLProperty obj = new XMLProperty();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("DynamicNode"))
         {
            XMLDynamicNode obj = new XMLDynamicNode();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("Color"))
         {
            XMLColor obj = new XMLColor();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("Bool"))
         {
            // A nested Bool re-enters this method on a new object; its loop ends at the nested
            // closing Property tag, and the outer loop's next() then moves past it.
            XMLBool obj = new XMLBool();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("PropertyRef"))
         {
            XMLPropertyRef obj = new XMLPropertyRef();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("Text"))
         {
            XMLText obj = new XMLText();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("Font"))
         {
            XMLFont obj = new XMLFont();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("MultiState"))
         {
            XMLMultiState obj = new XMLMultiState();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("ColorZones"))
         {
            XMLColorZones obj = new XMLColorZones();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("StateItem"))
         {
            XMLStateItem obj = new XMLStateItem();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("DoubleRange"))
         {
            XMLDoubleRange obj = new XMLDoubleRange();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("IntRange"))
         {
            XMLIntRange obj = new XMLIntRange();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("Callback"))
         {
            XMLCallback obj = new XMLCallback();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         else if (sType.equals("PropertyTemplate"))
         {
            XMLPropertyTemplate obj = new XMLPropertyTemplate();
            m_list_Property.add(obj);
            obj.unmarshall(readerVersion);
            continue;
         }
         XmlReaderState skip = new XmlReaderState(readerVersion.getXmlReader());
         while (skip.next());
         continue;
      }
      // Reached only for non-Property nodes.
      // m_list_DisableValues comes from the XMLProperty superclass.
      if ("DisableValues".equals(sNode))
      {
         // After the Property branch only DisableValues is handled; any other element, text or
         // whitespace event gets nothing beyond the hook.
         XMLDisableValues obj = new XMLDisableValues();
         m_list_DisableValues.add(obj);
         obj.unmarshall(readerVersion);
      }
   }
   }

   /**
    * Walks every attribute of the current start tag and stores the five it recognises; anything
    * else, xsi:type included, reaches only the hook.
    */
   public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
   {
      for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
      {
      String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
      String attName = readerVersion.getXmlReader().getAttributeName(i);
      // The colon appears only when both parts are non-null: prefix xsi with name type gives
      // xsi:type, a null prefix with Id gives Id, and prefix xsi with a null name gives xsi.
      String finalName = (prefixName != null ? prefixName : "") + ((prefixName != null && attName != null) ? ":" : "") + (attName != null ? attName : "");
      // Names match exactly and case-sensitively, so id or a prefixed Id is not stored.
      MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));      if (finalName.equals("Id"))
         m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
      else if (finalName.equals("Name"))
         m_a_Name = readerVersion.getXmlReader().getAttributeValue(i);
      else if (finalName.equals("Description"))
         m_a_Description = readerVersion.getXmlReader().getAttributeValue(i);
      else if (finalName.equals("Visibility"))
      {
         // A new object for each occurrence, non-null once the attribute appears whatever set
         // makes of the value.
         m_a_Visibility = new XMLVisibilityType();
         m_a_Visibility.set(readerVersion.getXmlReader().getAttributeValue(i));
      }
      else if (finalName.equals("DefaultValue"))
         m_a_DefaultValue = readerVersion.getXmlReader().getAttributeValue(i);
      }
   }

   /**
    * Prints the attributes and nested properties one indent level deeper and then restores the
    * indent; DisableValues children are not printed.
    */
   public void dump()
   {
      Helper.indent++;
      Helper.print("XMLBool");

      Helper.print("Id", m_a_Id);

      Helper.print("Name", m_a_Name);

      Helper.print("Description", m_a_Description);

      Helper.print("Visibility", m_a_Visibility);

      Helper.print("DefaultValue", m_a_DefaultValue);

      for (int i=0; i<m_list_Property.size(); i++)
         ((XMLProperty)m_list_Property.get(i)).dump();

      Helper.println("XMLBool ");
      Helper.indent--;
   }


   /**
    * Writes only this element's attributes and content; the caller starts and ends the element, as
    * this method does for each child. Null attributes are left out, so one absent on input stays
    * absent on output.
    */
   public void marshall(XmlWriter xw) throws XmlException
   {
      if (m_a_Id != null)
         xw.attribute(null, "Id", m_a_Id);

      if (m_a_Name != null)
         xw.attribute(null, "Name", m_a_Name);

      if (m_a_Description != null)
         xw.attribute(null, "Description", m_a_Description);

      if (m_a_Visibility != null)
         xw.attribute(null, "Visibility", m_a_Visibility.toString());

      if (m_a_DefaultValue != null)
         xw.attribute(null, "DefaultValue", m_a_DefaultValue);

      // Written every time, so when this is emitted as a Property child, reading it back
      // dispatches it to XMLBool.
      xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Bool");

      for (int i = 0; i < m_list_Property.size(); i++)
      {
         xw.startElement("Property");
         ((XMLProperty)m_list_Property.get(i)).marshall(xw);
         xw.endElement("Property");
      }

      // All DisableValues follow all Property children, so children that were interleaved on input
      // come out grouped.
      for (int i = 0; i < m_list_DisableValues.size(); i++)
      {
         xw.startElement("DisableValues");
         ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(xw);
         xw.endElement("DisableValues");
      }
   }

   public boolean equals(Object o)
   {
      if (!(o instanceof XMLBool))
         return false;
      XMLBool obj = (XMLBool)o;

      // Reference equality first handles the case where both sides are null. If only this side is
      // null, the fields differ.
      if (m_a_Id != obj.m_a_Id && (m_a_Id == null || !m_a_Id.equals(obj.m_a_Id)))
         return false;
      if (m_a_Name != obj.m_a_Name && (m_a_Name == null || !m_a_Name.equals(obj.m_a_Name)))
         return false;
      if (m_a_Description != obj.m_a_Description && (m_a_Description == null || !m_a_Description.equals(obj.m_a_Description)))
         return false;
      if (m_a_Visibility != obj.m_a_Visibility && (m_a_Visibility == null || !m_a_Visibility.equals(obj.m_a_Visibility)))
         return false;
      if (m_a_DefaultValue != obj.m_a_DefaultValue && (m_a_DefaultValue == null || !m_a_DefaultValue.equals(obj.m_a_DefaultValue)))
         return false;
      // Lists of different sizes differ; otherwise items are compared by index.
      // DisableValues are not compared.
      if (m_list_Property.size() != obj.m_list_Property.size())
         return false;
      // Items are compared by index with each item's own equals, so the same properties in another
      // order make the objects unequal.
      for (int i=0; i<m_list_Property.size(); i++)
      if (!m_list_Property.get(i).equals(obj.m_list_Property.get(i)))
         return false;

      return true;
   }

}
