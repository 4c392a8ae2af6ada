/*
 * Holds the single File attribute of a FeedsSpec element. It reads the attribute from an
 * XmlReader, skips the element's content, and writes the attribute back either as StringBuffer
 * text or through an XmlWriter. equals compares the one field, and dump prints it through Helper.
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

public class XMLFeedsSpec {
  public String m_a_File;
  

  /**
  * unmarshall
  *
  **/
  public void unmarshall(XmlReader xr) throws XmlException {

        // Attributes are taken while the reader still sits on the start element, before the loop
        // calls next().
        processAttribute(xr);

        // Any content inside FeedsSpec is consumed unread. The loop stops at the first FeedsSpec
        // end element or at the end of the document.
        while(xr.next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT) {
         if ((xr.getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT) &&
            (xr.getName() != null && xr.getName().equals("FeedsSpec"))) {
               break;
             }   
       } // while
}
  /**
  * processAttribute
  *
  **/
  public void processAttribute(XmlReader xr) throws XmlException {
 
     for (int i = 0; i < xr.getAttributeCount(); i++) {
         String lsPrefix = xr.getAttributePrefix(i);
         String lsName   = xr.getAttributeName(i);
         // The prefix and name are joined with a colon only when both are present, so an
         // unprefixed attribute matches as plain "File".
         String lsQName  = ((lsPrefix != null) ? lsPrefix : "") +
                           (((lsPrefix != null) && (lsName != null)) ? ":" : "") +
                           ((lsName != null) ? lsName : "");
         // Any attribute other than File is ignored, and a repeated File keeps its last value.
         if (lsQName.equals("File")) {
             m_a_File = xr.getAttributeValue(i);
         }
    }
  }

  /**
   * dump
   */
  public void dump() {
    Helper.indent++;
    Helper.print("XMLFeedsSpec");
    Helper.print("File", m_a_File);
    Helper.println("XMLFeedsSpec ");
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
   if ( null != m_a_File) { 
      // Escaped so quotes or ampersands in the value keep the output well formed.
      lsb.append( "  File=\"" + escapeAttr(m_a_File) + "\"");
  }
  // Ends the start tag. The element name must already be in the buffer, and nothing is written
  // when File is null.
  lsb.append( ">");
  Helper.indent--;
}

private static String escapeAttr(String s) {
  // The ampersand goes first so that the &lt;, &gt; and &quot; produced afterwards are left
  // intact.
  return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}
  

/**
 * marshall
 *
 * @param xw
 * 
 */
public  void marshall(XmlWriter xw) throws XmlException {

  if ( m_a_File != null) {
	 // File has no namespace, so null is passed as the namespace argument.
	 xw.attribute( null, "File", m_a_File );
  }
  
}
  /**
   * @param o
   */
  public boolean equals(Object o) {

    XMLFeedsSpec lobj = (XMLFeedsSpec) o;
    if (m_a_File != lobj.m_a_File) {
      // Unequal when this field is null but the other one is set.
      if (m_a_File == null || !m_a_File.equals(lobj.m_a_File)) {  return false; }
    }

    return true;
  }
  
}
