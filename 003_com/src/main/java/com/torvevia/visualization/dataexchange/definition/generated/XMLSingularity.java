/*
 * Reads, writes, dumps and compares a singularity entry. It adds a label to the title, type,
 * visibility, container references and client info inherited from XMLGraphDataInfo. unmarshall
 * reads the attributes of the current start element first, then advances until a Singularity,
 * GraphDataInfo or graphDataInfo end tag. Along the way it adds one XMLDataContainerRef per
 * dataContainerRef element and keeps the last clientInfoHolder. marshall writes the attributes
 * with an xsi:type of Singularity, then the container refs, then clientInfoHolder. It leaves the
 * outer tags to the caller.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLSingularity extends XMLGraphDataInfo {
   public String m_a_label;

   public XMLSingularity() {
      // type -1 and visible false serve as defaults until attributes arrive. marshall always
      // writes both, so an entry read without them is written out with type -1 and visible false.
      this.m_a_type = -1;
      this.m_a_visible = false;
   }

   public void unmarshall(XmlReaderVersion rv) throws XmlException {
      processAttribute(rv);

      // The element may be closed under any of three names; any of those end tags, or end of
      // document, ends the loop.
      while (rv.getXmlReader().next() != XmlEventType.END_DOCUMENT
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("Singularity"))
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("GraphDataInfo"))
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("graphDataInfo"))) {
         String sNode = rv.getXmlReader().getName();

         Migrationdataexchangedef.instance().manageNode(this, rv, sNode);

         // A null name matches neither branch and is skipped.
         if ("dataContainerRef".equals(sNode)) {
            // Added before it reads its own content, so a failure inside its unmarshall leaves the
            // partly read ref in the list.
            XMLDataContainerRef obj = new XMLDataContainerRef();
            this.m_list_dataContainerRef.add(obj);
            obj.unmarshall(rv);
         } else if (sNode != null) {
            if (sNode.equals("clientInfoHolder")) {
               // Each clientInfoHolder replaces the previous one, so only the last is kept.
               this.m_clientInfoHolder = new XMLClientInfoHolder();
               this.m_clientInfoHolder.unmarshall(rv);
            }
         }
      }

   }

   public void processAttribute(XmlReaderVersion rv) throws XmlException {
      for(int index = 0; index < rv.getXmlReader().getAttributeCount(); ++index) {
         String prefix = rv.getXmlReader().getAttributePrefix(index);
         String name = rv.getXmlReader().getAttributeName(index);
         // With a prefix, such as xsi with name type, the key becomes xsi:type. That key does not
         // match the plain type branch, so only an unprefixed type attribute sets m_a_type.
         String attributeName = (new StringBuffer()).append(prefix != null ? prefix : "").append(prefix != null && name != null ? ":" : "").append(name != null ? name : "").toString();
         Migrationdataexchangedef.instance().manageAttribute(this, rv, attributeName, rv.getXmlReader().getAttributeValue(index));
         if (attributeName.equals("label")) {
            this.m_a_label = rv.getXmlReader().getAttributeValue(index);
         } else if (attributeName.equals("title")) {
            this.m_a_title = rv.getXmlReader().getAttributeValue(index);
         } else if (attributeName.equals("type")) {
            // Integer parsing accepts only whole decimal numbers: 3 gives 3 and -1 gives -1, while
            // text such as 2.5 throws NumberFormatException.
            this.m_a_type = new Integer(rv.getXmlReader().getAttributeValue(index));
         } else if (attributeName.equals("visible")) {
            // True only for the text true in any letter case; anything else gives false.
            this.m_a_visible = new Boolean(rv.getXmlReader().getAttributeValue(index));
         }
      }

   }

   public void dump() {
      Helper.indent++;
      Helper.print("XMLSingularity");
      Helper.print("label", this.m_a_label);
      Helper.print("title", this.m_a_title);
      Helper.print("type", this.m_a_type);
      Helper.print("visible", this.m_a_visible);
      Helper.println("XMLSingularity ");
      Helper.indent--;
   }

   public void marshall(XmlWriter ow) throws XmlException {
      if (this.m_a_title != null) {
         ow.attribute((String)null, "title", this.m_a_title);
      }

      ow.attribute((String)null, "type", this.m_a_type);
      ow.attribute((String)null, "visible", this.m_a_visible);
      ow.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Singularity");
      if (this.m_a_label != null) {
         ow.attribute((String)null, "label", this.m_a_label);
      }

      // Container refs come before clientInfoHolder, and both come after every attribute, which
      // belongs to the start tag the caller has opened.
      for(int i = 0; i < this.m_list_dataContainerRef.size(); ++i) {
         ow.startElement("dataContainerRef");
         ((XMLDataContainerRef)this.m_list_dataContainerRef.get(i)).marshall(ow);
         ow.endElement("dataContainerRef");
      }

      if (this.m_clientInfoHolder != null) {
         ow.startElement("clientInfoHolder");
         this.m_clientInfoHolder.marshall(ow);
         ow.endElement("clientInfoHolder");
      }

   }

   /**
    * Any other type, or null, is unequal, and m_a_type and m_a_visible are compared with !=. The
    * inherited dataContainerRef list is not compared.
    */
   public boolean equals(Object o) {
      if (!(o instanceof XMLSingularity)) {
         return false;
      }
      XMLSingularity tmp = (XMLSingularity)o;
      if (this.m_a_title == tmp.m_a_title || (this.m_a_title != null && this.m_a_title.equals(tmp.m_a_title))) {
         if (this.m_a_type != tmp.m_a_type) {
            return false;
         } else if (this.m_a_visible != tmp.m_a_visible) {
            return false;
         } else {
            return this.m_a_label == tmp.m_a_label || (this.m_a_label != null && this.m_a_label.equals(tmp.m_a_label));
         }
      } else {
         return false;
      }
   }
}
