/*
 * Holds a named group of measure-value references and calculations, read from and written to XML.
 * unmarshall takes the groupName attribute, then walks events until a MeasureValuesGroup or
 * measureValuesGroup end tag. It builds one child object per measureValuesRef or calculation
 * element and lets each child read its own content. marshall writes groupName, then wraps each
 * child in its own tags, all refs first and calculations second. Interleaved input is therefore
 * written back grouped by kind. equals compares the name and both lists position by position.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLMeasureValuesGroup {
   public String m_a_groupName;
   /**
    * Raw lists: entries here are XMLMeasureValuesRef and entries in the next list are
    * XMLCalculation. dump and marshall cast them back, so an entry of another type makes those
    * casts throw ClassCastException.
    */
   public ArrayList m_list_measureValuesRef = new ArrayList();
   public ArrayList m_list_calculation = new ArrayList();

   public void unmarshall(XmlReaderVersion rv) throws XmlException {
      processAttribute(rv);

      while (rv.getXmlReader().next() != XmlEventType.END_DOCUMENT
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("MeasureValuesGroup"))
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("measureValuesGroup"))) {
         String sNode = rv.getXmlReader().getName();

         Migrationdataexchangedef.instance().manageNode(this, rv, sNode);

         // An unnamed event matches neither branch and is skipped.
         if ("measureValuesRef".equals(sNode)) {
            XMLMeasureValuesRef obj = new XMLMeasureValuesRef();
            // The child is added before it is read, so if its unmarshall throws, the list already
            // holds the partly read child.
            this.m_list_measureValuesRef.add(obj);
            obj.unmarshall(rv);
         } else if ("calculation".equals(sNode)) {
            XMLCalculation obj = new XMLCalculation();
            this.m_list_calculation.add(obj);
            obj.unmarshall(rv);
         }
      }

   }

   public void processAttribute(XmlReaderVersion rv) throws XmlException {
      for(int index = 0; index < rv.getXmlReader().getAttributeCount(); ++index) {
         String prefix = rv.getXmlReader().getAttributePrefix(index);
         String name = rv.getXmlReader().getAttributeName(index);
         String attributeName = (new StringBuffer()).append(prefix != null ? prefix : "").append(prefix != null && name != null ? ":" : "").append(name != null ? name : "").toString();
         Migrationdataexchangedef.instance().manageAttribute(this, rv, attributeName, rv.getXmlReader().getAttributeValue(index));
         if (attributeName.equals("groupName")) {
            this.m_a_groupName = rv.getXmlReader().getAttributeValue(index);
         }
      }

   }

   public void dump() {
      Helper.indent++;
      Helper.print("XMLMeasureValuesGroup");
      Helper.print("groupName", this.m_a_groupName);

      // Each child's dump raises the indent again, so children print one level below the group
      // header.
      for(int i = 0; i < this.m_list_measureValuesRef.size(); ++i) {
         ((XMLMeasureValuesRef)this.m_list_measureValuesRef.get(i)).dump();
      }

      for(int i = 0; i < this.m_list_calculation.size(); ++i) {
         ((XMLCalculation)this.m_list_calculation.get(i)).dump();
      }

      Helper.println("XMLMeasureValuesGroup ");
      Helper.indent--;
   }

   public void marshall(XmlWriter ow) throws XmlException {
      if (this.m_a_groupName != null) {
         ow.attribute((String)null, "groupName", this.m_a_groupName);
      }

      for(int i = 0; i < this.m_list_measureValuesRef.size(); ++i) {
         // XMLMeasureValuesRef.marshall writes only its attribute, so the tags around it must be
         // written here.
         ow.startElement("measureValuesRef");
         ((XMLMeasureValuesRef)this.m_list_measureValuesRef.get(i)).marshall(ow);
         ow.endElement("measureValuesRef");
      }

      for(int i = 0; i < this.m_list_calculation.size(); ++i) {
         ow.startElement("calculation");
         ((XMLCalculation)this.m_list_calculation.get(i)).marshall(ow);
         ow.endElement("calculation");
      }

   }

   /**
    * Lists of different sizes are unequal; otherwise their elements are compared in order.
    */
   public boolean equals(Object o) {
      XMLMeasureValuesGroup tmp = (XMLMeasureValuesGroup)o;
      // Checking sizes first keeps the index loops below inside both lists.
      if (this.m_list_measureValuesRef.size() != tmp.m_list_measureValuesRef.size() || this.m_list_calculation.size() != tmp.m_list_calculation.size()) {
         return false;
      }
      if (this.m_a_groupName == tmp.m_a_groupName || (this.m_a_groupName != null && this.m_a_groupName.equals(tmp.m_a_groupName))) {
         for(int i = 0; i < this.m_list_measureValuesRef.size(); ++i) {
            // Element equality dispatches to each entry's own equals, XMLMeasureValuesRef or
            // XMLCalculation.
            if (!this.m_list_measureValuesRef.get(i).equals(tmp.m_list_measureValuesRef.get(i))) {
               return false;
            }
         }

         for(int i = 0; i < this.m_list_calculation.size(); ++i) {
            if (!this.m_list_calculation.get(i).equals(tmp.m_list_calculation.get(i))) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
