/*
 * Holds the schemaLocation and File attributes of a CommonDef element, reads them from an
 * XmlReader and writes them back as XML. unmarshall copies the attributes first, then advances the
 * reader past any content to the closing CommonDef tag. Output has two forms: attribute text
 * appended to a StringBuffer, or calls on an XmlWriter. equals compares the two fields, and dump
 * prints them through Helper one indent level deeper.
 */
package com.torvevia.visualization.xml.generated;

import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * 
 * Generated class
 * 
 */

public class XMLCommonDef {
  public String m_a_schemaLocation;
  public String m_a_File;

  /**
  * unmarshall
  *
  **/
  public void unmarshall(XmlReader xr) throws XmlException {

        // This must run before next() moves the reader off the start element, because the
        // attributes are read from the current event.
        processAttribute(xr);

        // Child content is skipped without being parsed. The loop ends at the first CommonDef end
        // element, or at END_DOCUMENT if there is none.
        while(xr.next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT) {
            if ((xr.getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
                 (xr.getName() !=null) && (xr.getName().equals("CommonDef"))) {
                break;
            }
       } // while
}
  /**
   * processAttribute
   *
   * @param xr
   *
   */
  public void processAttribute(XmlReader xr) throws XmlException {
 
     for (int i = 0; i < xr.getAttributeCount(); i++) {
         String lsPrefix = xr.getAttributePrefix(i);
         String lsName   = xr.getAttributeName(i);
         // Builds the name as prefix:name. For example, prefix "xsi" with name "schemaLocation"
         // gives "xsi:schemaLocation", and a null prefix gives just the name with no colon.
         String lsQName  = ((lsPrefix != null) ? lsPrefix : "") +
                           (((lsPrefix != null) && (lsName != null)) ? ":" : "") +
                           ((lsName != null) ? lsName : "");
         // Matching is on this exact qualified text. Attributes that match neither name are
         // ignored, and a repeated attribute keeps its last value.
         if (lsQName.equals("xsi:schemaLocation")) {
             m_a_schemaLocation = xr.getAttributeValue(i);
         }
         else if (lsQName.equals("File")) {
             m_a_File = xr.getAttributeValue(i);
         }

    }
  }
  /**
   * dump
   */
  public void dump() {
    Helper.indent++;
    Helper.print("XMLCommonDef");
    Helper.print("schemaLocation", m_a_schemaLocation);
    Helper.print("File", m_a_File);
    Helper.println("XMLCommonDef ");
    Helper.indent--;
  }
  /**
   * marshall
   *
   * @param lsb
   * 
   */
public  void marshall(StringBuffer  lsb) {
  Helper.indent++;
   if ( null != m_a_schemaLocation) { 
      // Values are escaped so quotes and markup characters stay inside the attribute.
      lsb.append( "  schemaLocation=\"" + escapeAttr(m_a_schemaLocation) + "\"");
  }
   if ( null != m_a_File) { 
      lsb.append( "  File=\"" + escapeAttr(m_a_File) + "\"");
  }
  // Closes the start tag after the attributes, so the element name must already be in the buffer.
  lsb.append( ">");
  Helper.indent--;
}

private static String escapeAttr(String s) {
  // The ampersand is replaced first so that entities added by the later replacements are not
  // escaped again. For example, a"b becomes a&quot;b.
  return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}
  

/**
 * marshall
 *
 * @param xw
 * 
 */
public  void marshall(XmlWriter xw) throws XmlException {

  if ( m_a_schemaLocation != null) {
	 // Only schemaLocation is written in the schema-instance namespace; File is written with a
	 // null namespace.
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

    XMLCommonDef lobj = (XMLCommonDef) o;
    // The reference check lets two null fields, or the same string, count as equal without calling
    // equals.
    if (m_a_schemaLocation != lobj.m_a_schemaLocation) {
      // Reached only when the references differ; a null field here with a non-null other field
      // returns false.
      if (m_a_schemaLocation == null || !m_a_schemaLocation.equals(lobj.m_a_schemaLocation)) {  return false; }
    }
    if (m_a_File != lobj.m_a_File) {
      if (m_a_File == null || !m_a_File.equals(lobj.m_a_File)) {  return false; }
    }

    return true;
  }
  
}
