/*
 * Holds the version, Library, Class and language attributes of a Loader element, read through an
 * XmlReaderVersion. Each attribute goes first to the Migrationcvomroot singleton's manageAttribute
 * and is then stored in the matching field. unmarshall then consumes the element's content up to
 * the closing Loader tag. The four fields can be written through an XmlWriter, compared one by
 * one, or printed through Helper.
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

public class XMLLoader {
  public String m_a_version;
  public String m_a_Library;
  public String m_a_Class;
  public String m_a_language;

  /**
  * unmarshall
  *
  **/
  public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {

        // Attributes are only available while the reader is on the start element, so they are
        // processed before next() is called.
        processAttribute(readerVersion);

        // Nested content is read past without being parsed. The loop stops at the first Loader end
        // element, or at the end of the document if none appears.
        while(readerVersion.getXmlReader().next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT) {
            if ((readerVersion.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (readerVersion.getXmlReader().getName() !=null) && (readerVersion.getXmlReader().getName().equals("Loader"))) {
                break;
            }
       } // while
}
  /**
  * processAttribute
  *
  **/
  public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
 
     for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++) {
         String lsPrefix = readerVersion.getXmlReader().getAttributePrefix(i);
         String lsName   = readerVersion.getXmlReader().getAttributeName(i);
         // Joins the prefix and name with a colon only when both exist; otherwise the single
         // present part is used.
         String lsQName  = ((lsPrefix != null) ? lsPrefix : "") +
                           (((lsPrefix != null) && (lsName != null)) ? ":" : "") +
                           ((lsName != null) ? lsName : "");
         // Called for every attribute, known or not, before it is stored. The hook therefore sees
         // values that the branches below ignore.
         Migrationcvomroot.instance().manageAttribute(this, readerVersion, lsQName,readerVersion.getXmlReader().getAttributeValue(i));
         // Matching is case-sensitive on the exact qualified name, and the last occurrence of a
         // repeated name wins.
         if (lsQName.equals("version")) {
             m_a_version = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (lsQName.equals("Library")) {
             m_a_Library = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (lsQName.equals("Class")) {
             m_a_Class = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (lsQName.equals("language")) {
             m_a_language = readerVersion.getXmlReader().getAttributeValue(i);
         }

    }
  }
  /**
   * dump
   */
  public void dump() {
    // The indent is raised for the four lines and lowered at the end, leaving Helper.indent as it
    // was.
    Helper.indent++;
    Helper.print("XMLLoader");
    Helper.print("version", m_a_version);
    Helper.print("Library", m_a_Library);
    Helper.print("Class", m_a_Class);
    Helper.print("language", m_a_language);
    Helper.println("XMLLoader ");
    Helper.indent--;
  }
  

/**
 * marshall
 *
 * @param xw
 * 
 */
public  void marshall(XmlWriter xw) throws XmlException {

  // Null fields are skipped, so absent attributes stay absent on output. All four are written with
  // no namespace, in a fixed order.
  if ( m_a_version != null) {
	 xw.attribute( null, "version", m_a_version );
  }
  if ( m_a_Library != null) {
	 xw.attribute( null, "Library", m_a_Library );
  }
  if ( m_a_Class != null) {
	 xw.attribute( null, "Class", m_a_Class );
  }
  if ( m_a_language != null) {
	 xw.attribute( null, "language", m_a_language );
  }
  
}
  /**
   * @param o
   */
  public boolean equals(Object o) {

    XMLLoader lobj = (XMLLoader) o;
    // The same pattern repeats for each field. Equal references or two nulls pass, a null on this
    // side against a value fails, and otherwise String.equals decides.
    if (m_a_version != lobj.m_a_version) {
      if (m_a_version != null) {
	if (!m_a_version.equals(lobj.m_a_version)) {  return false; }
      } else { return false; }
    }
    if (m_a_Library != lobj.m_a_Library) {
      if (m_a_Library != null) {
	if (!m_a_Library.equals(lobj.m_a_Library)) {  return false; }
      } else { return false; }
    }
    if (m_a_Class != lobj.m_a_Class) {
      if (m_a_Class != null) {
	if (!m_a_Class.equals(lobj.m_a_Class)) {  return false; }
      } else { return false; }
    }
    if (m_a_language != lobj.m_a_language) {
      if (m_a_language != null) {
	if (!m_a_language.equals(lobj.m_a_language)) {  return false; }
      } else { return false; }
    }

    return true;
  }
  
}
