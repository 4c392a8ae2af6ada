/*
 * Holds a versioned list of color highlighters that can be read from XML, written back, dumped and
 * compared. unmarshall reads the version attribute, then advances until a SessionDictionary end
 * tag or end of document. It creates an XMLColorHighlighter for each colorHighlighter element and
 * lets that object consume its own events. marshall writes version when set and wraps each
 * highlighter in colorHighlighter tags, in list order.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLSessionDictionary {
   public String m_a_version;
   /**
    * Raw list whose entries dump and marshall cast to XMLColorHighlighter.
    */
   public ArrayList m_list_colorHighlighter = new ArrayList();

   public void unmarshall(XmlReaderVersion rv) throws XmlException {
      processAttribute(rv);

      // Only the capitalised SessionDictionary end tag stops the loop. Every other end tag is
      // skipped, so if that tag is absent, reading runs on to end of document.
      while (rv.getXmlReader().next() != XmlEventType.END_DOCUMENT
         && (rv.getXmlReader().getEventType() != XmlEventType.END_ELEMENT
            || rv.getXmlReader().getName() == null
            || !rv.getXmlReader().getName().equals("SessionDictionary"))) {
         String sNode = rv.getXmlReader().getName();

         // Every event reaches the hook, even those the branch below ignores.
         Migrationdataexchangedef.instance().manageNode(this, rv, sNode);

         // A nameless event does not match and is skipped.
         if ("colorHighlighter".equals(sNode)) {
            XMLColorHighlighter obj = new XMLColorHighlighter();
            // Added before its content is read, so a failure inside its unmarshall still leaves it
            // in the list.
            this.m_list_colorHighlighter.add(obj);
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
         if (attributeName.equals("version")) {
            this.m_a_version = rv.getXmlReader().getAttributeValue(index);
         }
      }

   }

   public void dump() {
      Helper.indent++;
      Helper.print("XMLSessionDictionary");
      Helper.print("version", this.m_a_version);

      for(int i = 0; i < this.m_list_colorHighlighter.size(); ++i) {
         ((XMLColorHighlighter)this.m_list_colorHighlighter.get(i)).dump();
      }

      Helper.println("XMLSessionDictionary ");
      Helper.indent--;
   }

   public void marshall(XmlWriter ow) throws XmlException {
      // A null version writes no attribute, so reading that output back gives a null version
      // again.
      if (this.m_a_version != null) {
         ow.attribute((String)null, "version", this.m_a_version);
      }

      for(int i = 0; i < this.m_list_colorHighlighter.size(); ++i) {
         ow.startElement("colorHighlighter");
         ((XMLColorHighlighter)this.m_list_colorHighlighter.get(i)).marshall(ow);
         ow.endElement("colorHighlighter");
      }

   }

   /**
    * Lists of different sizes are unequal; otherwise their elements are compared in order.
    */
   public boolean equals(Object o) {
      XMLSessionDictionary tmp = (XMLSessionDictionary)o;
      // The size check keeps the index loop below inside both lists.
      if (this.m_list_colorHighlighter.size() != tmp.m_list_colorHighlighter.size()) {
         return false;
      }
      if (this.m_a_version == tmp.m_a_version || (this.m_a_version != null && this.m_a_version.equals(tmp.m_a_version))) {
         for(int i = 0; i < this.m_list_colorHighlighter.size(); ++i) {
            if (!this.m_list_colorHighlighter.get(i).equals(tmp.m_list_colorHighlighter.get(i))) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
