/*
 * Holds one reference to a data container, given by the dataContainerId attribute. unmarshall
 * reads the attributes of the current start element, then discards every event up to a
 * MeasureValuesRef or measureValuesRef end tag, so any nested content is ignored. marshall writes
 * only the id attribute and leaves the enclosing tags to the caller, as XMLMeasureValuesGroup
 * does.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLMeasureValuesRef {
   /**
    * Created with the object so processAttribute and marshall can use its id field without a null
    * check.
    */
   public RefObject m_a_dataContainerId = new RefObject();

   public void unmarshall(XmlReaderVersion rv) throws XmlException {
      // Must run before the loop, because next() leaves the start element whose attributes are
      // being read.
      processAttribute(rv);

      // skip everything up to the closing element
      while (rv.getXmlReader().next() != XmlEventType.END_DOCUMENT
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("MeasureValuesRef"))
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("measureValuesRef"))) {
      }

   }

   public void processAttribute(XmlReaderVersion rv) throws XmlException {
      for(int index = 0; index < rv.getXmlReader().getAttributeCount(); ++index) {
         String prefix = rv.getXmlReader().getAttributePrefix(index);
         String name = rv.getXmlReader().getAttributeName(index);
         String attributeName = (new StringBuffer()).append(prefix != null ? prefix : "").append(prefix != null && name != null ? ":" : "").append(name != null ? name : "").toString();
         // The hook receives each attribute, whether known or not, before the dataContainerId
         // branch runs.
         Migrationdataexchangedef.instance().manageAttribute(this, rv, attributeName, rv.getXmlReader().getAttributeValue(index));
         if (attributeName.equals("dataContainerId")) {
            this.m_a_dataContainerId.id = rv.getXmlReader().getAttributeValue(index);
         }
      }

   }

   public void dump() {
      Helper.indent++;
      Helper.print("XMLMeasureValuesRef");
      Helper.print("dataContainerId", this.m_a_dataContainerId);
      Helper.println("XMLMeasureValuesRef ");
      Helper.indent--;
   }

   public void marshall(XmlWriter ow) throws XmlException {
      // Written on every call, with no null test on the id.
      ow.attribute((String)null, "dataContainerId", this.m_a_dataContainerId.id);
   }

   public boolean equals(Object o) {
      XMLMeasureValuesRef tmp = (XMLMeasureValuesRef)o;
      return this.m_a_dataContainerId != tmp.m_a_dataContainerId ? false : true;
   }
}
