/*
 * Reads a measure-values container from an XML stream, writes it back, prints it for debugging and
 * compares two instances. unmarshall first takes the attributes of the current start element
 * through processAttribute, then advances the reader to the matching end tag, passing each event
 * to the migration hook and reading any nested clientInfoHolder. marshall writes the same
 * attributes plus an xsi:type of MeasureValues and the optional clientInfoHolder child. It leaves
 * the enclosing start and end tags to the caller.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * Measure-values data container read from and written to XML. The xsi:type written in marshall is
 * "MeasureValues".
 */
public class XMLMeasureValues extends XMLDataContainer {
   /**
    * aggregable, minScale and maxScale keep false, 0 and 0 unless their attributes are read, and
    * marshall always writes them, so an attribute missing from the input comes back out with that
    * default.
    */
   public boolean m_a_aggregable = false;
   public double m_a_minScale;
   public double m_a_maxScale;

   public XMLMeasureValues() {
      // Created up front so processAttribute can set m_a_Id.id, and marshall and equals can read
      // it, without a null check.
      m_a_Id = new RefObject();
   }

   public void unmarshall(XmlReaderVersion rv) throws XmlException {
      // Attributes must be read before the first next() call, because next() moves the reader off
      // the start element that carries them.
      processAttribute(rv);

      // Each pass advances one event. The loop stops at end of document or at an end tag named
      // MeasureValues, DataContainer or dataContainer, so the element may be closed under any of
      // these names.
      while (rv.getXmlReader().next() != XmlEventType.END_DOCUMENT
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("MeasureValues"))
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("DataContainer"))
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("dataContainer"))) {
         String sNode = rv.getXmlReader().getName();

         // The hook sees every event, including ones with no name, before the handling below.
         Migrationdataexchangedef.instance().manageNode(this, rv, sNode);

         if (sNode != null) {
            if (sNode.equals("clientInfoHolder")) {
               // A later clientInfoHolder replaces an earlier one, so only the last is kept; its
               // unmarshall consumes events up to its own end tag before this loop resumes.
               m_clientInfoHolder = new XMLClientInfoHolder();
               m_clientInfoHolder.unmarshall(rv);
            }
         }
      }

   }

   public void processAttribute(XmlReaderVersion rv) throws XmlException {
      for(int index = 0; index < rv.getXmlReader().getAttributeCount(); ++index) {
         String prefix = rv.getXmlReader().getAttributePrefix(index);
         String name = rv.getXmlReader().getAttributeName(index);
         // Prefix and name are joined with a colon only when both exist: prefix xsi and name type
         // give xsi:type, while no prefix gives just the name, which is what the branches below
         // match.
         String attributeName = (new StringBuffer()).append(prefix != null ? prefix : "").append(prefix != null && name != null ? ":" : "").append(name != null ? name : "").toString();
         Migrationdataexchangedef.instance().manageAttribute(this, rv, attributeName, rv.getXmlReader().getAttributeValue(index));
         if (attributeName.equals("aggregable")) {
            // Boolean parsing gives true only for the text true in any letter case; any other
            // text, such as 1 or yes, gives false.
            this.m_a_aggregable = new Boolean(rv.getXmlReader().getAttributeValue(index));
         } else if (attributeName.equals("minScale")) {
            // Only the exact text INF maps to positive infinity. Other text is parsed as a double,
            // so 2.5 gives 2.5, and text that does not parse throws NumberFormatException.
            this.m_a_minScale = rv.getXmlReader().getAttributeValue(index).equals("INF") ? Double.POSITIVE_INFINITY : new Double(rv.getXmlReader().getAttributeValue(index));
         } else if (attributeName.equals("maxScale")) {
            this.m_a_maxScale = rv.getXmlReader().getAttributeValue(index).equals("INF") ? Double.POSITIVE_INFINITY : new Double(rv.getXmlReader().getAttributeValue(index));
         } else if (attributeName.equals("format")) {
            this.m_a_format = rv.getXmlReader().getAttributeValue(index);
         } else if (attributeName.equals("title")) {
            this.m_a_title = rv.getXmlReader().getAttributeValue(index);
         } else if (attributeName.equals("Id")) {
            this.m_a_Id.id = rv.getXmlReader().getAttributeValue(index);
         }
      }

   }

   public void dump() {
      Helper.indent++;
      Helper.print("XMLMeasureValues");
      Helper.print("aggregable", this.m_a_aggregable);
      Helper.print("minScale", this.m_a_minScale);
      Helper.print("maxScale", this.m_a_maxScale);
      Helper.print("format", this.m_a_format);
      Helper.print("title", this.m_a_title);
      Helper.print("Id", this.m_a_Id);
      Helper.println("XMLMeasureValues ");
      Helper.indent--;
   }

   public void marshall(XmlWriter ow) throws XmlException {
      if (this.m_a_format != null) {
         ow.attribute((String)null, "format", this.m_a_format);
      }

      if (this.m_a_title != null) {
         ow.attribute((String)null, "title", this.m_a_title);
      }

      ow.attribute((String)null, "Id", this.m_a_Id.id);
      ow.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "MeasureValues");
      ow.attribute((String)null, "aggregable", this.m_a_aggregable);
      ow.attribute((String)null, "minScale", this.m_a_minScale);
      ow.attribute((String)null, "maxScale", this.m_a_maxScale);
      // The child element comes after every attribute, because attributes belong to the start tag
      // that the caller has already opened.
      if (this.m_clientInfoHolder != null) {
         ow.startElement("clientInfoHolder");
         this.m_clientInfoHolder.marshall(ow);
         ow.endElement("clientInfoHolder");
      }

   }

   /**
    * Casts without a type check, so a non-XMLMeasureValues argument throws ClassCastException. Ids
    * are compared by value.
    */
   public boolean equals(Object o) {
      XMLMeasureValues tmp = (XMLMeasureValues)o;
      if (this.m_a_format == tmp.m_a_format || (this.m_a_format != null && this.m_a_format.equals(tmp.m_a_format))) {
         if (this.m_a_title == tmp.m_a_title || (this.m_a_title != null && this.m_a_title.equals(tmp.m_a_title))) {
            if (this.m_a_Id.id == null ? tmp.m_a_Id.id != null : !this.m_a_Id.id.equals(tmp.m_a_Id.id)) {
               return false;
            } else if (this.m_a_aggregable != tmp.m_a_aggregable) {
               return false;
            } else if (this.m_a_minScale != tmp.m_a_minScale) {
               return false;
            } else {
               return this.m_a_maxScale == tmp.m_a_maxScale;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
}
