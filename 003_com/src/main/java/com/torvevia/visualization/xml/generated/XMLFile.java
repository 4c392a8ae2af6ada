/*
 * Holds the schemaLocation and File attributes of a File element, read through an XmlReaderVersion
 * that supplies the underlying XmlReader. Each attribute is passed to the Migrationcvomroot
 * singleton's manageAttribute before it is stored, so migration logic sees every attribute with
 * the reader's version context. After the attributes, unmarshall skips content until one of
 * several end elements appears. The object can be written back through an XmlWriter, compared
 * field by field, or printed through Helper.
 */
package com.torvevia.visualization.xml.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;
import com.torvevia.visualization.xml.Migrationcvomroot;

/**
 * 
 * Generated class
 * 
 */

public class XMLFile {
  public String m_a_schemaLocation;
  public String m_a_File;

  /**
  * unmarshall
  *
  **/
  public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {

        // Reads the attributes while the reader is still on the start element; the loop below
        // moves it forward.
        processAttribute(readerVersion);

        // The loop ends at END_DOCUMENT or at the first end element named File, Def, CommonDef,
        // FeedsDef, DataSamplesDef, ScoringRules, Loc or Migration, whichever comes first. For
        // example, in <File><Def/></File> it stops at the end of Def. The reader is left on that
        // end event.
        while(readerVersion.getXmlReader().next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT) {
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("File"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("Def"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("CommonDef"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("FeedsDef"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("DataSamplesDef"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("ScoringRules"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("Loc"))) {
                break;
            }
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("Migration"))) {
                break;
            }
       } // while
}
  /**
   * processAttribute
   *
   * @param readerVersion
   *
   */
  public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
 
     for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++) {
         String lsPrefix = readerVersion.getXmlReader().getAttributePrefix(i);
         String lsName   = readerVersion.getXmlReader().getAttributeName(i);
         // Gives "xsi:schemaLocation" for prefix xsi and name schemaLocation, and just the name
         // when the prefix is null.
         String lsQName  = ((lsPrefix != null) ? lsPrefix : "") +
                           (((lsPrefix != null) && (lsName != null)) ? ":" : "") +
                           ((lsName != null) ? lsName : "");
         // The hook runs for every attribute, including those not stored below, and before any
         // field is assigned. It receives this object and the raw value.
         Migrationcvomroot.instance().manageAttribute(this, readerVersion, lsQName,readerVersion.getXmlReader().getAttributeValue(i));
         // Only these two exact qualified names are kept. A repeated attribute overwrites the
         // earlier value.
         if (lsQName.equals("xsi:schemaLocation")) {
             m_a_schemaLocation = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (lsQName.equals("File")) {
             m_a_File = readerVersion.getXmlReader().getAttributeValue(i);
         }

    }
  }
  /**
   * dump
   */
  public void dump() {
    // Helper.indent is raised for the printed lines and restored afterwards, so nested dumps line
    // up.
    Helper.indent++;
    Helper.print("XMLFile");
    Helper.print("schemaLocation", m_a_schemaLocation);
    Helper.print("File", m_a_File);
    Helper.println("XMLFile ");
    Helper.indent--;
  }
  

/**
 * marshall
 *
 * @param xw
 * 
 */
public  void marshall(XmlWriter xw) throws XmlException {

  // Only attributes are written here, so the element must already be open on the writer. Null
  // fields are omitted.
  if ( m_a_schemaLocation != null) {
	 xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", m_a_schemaLocation );
  }
  if ( m_a_File != null) {
	 xw.attribute( null, "File", m_a_File );
  }
  
}
  /**
   * @param o
   */
  public boolean equals(Object o) {

    XMLFile lobj = (XMLFile) o;
    // The reference test makes two nulls equal. Past it, a null field on this side means the other
    // is non-null, so the else branch returns false.
    if (m_a_schemaLocation != lobj.m_a_schemaLocation) {
      if (m_a_schemaLocation !=null) {
	if (!m_a_schemaLocation.equals(lobj.m_a_schemaLocation)) {  return false; }
      } else { return false; }
    }
    if (m_a_File != lobj.m_a_File) {
      if (m_a_File != null) {
	if (!m_a_File.equals(lobj.m_a_File)) {  return false; }
      } else { return false; }
    }

    return true;
  }
  
}
