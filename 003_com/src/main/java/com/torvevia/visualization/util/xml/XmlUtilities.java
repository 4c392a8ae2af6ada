package com.torvevia.visualization.util.xml;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * A class of static utilities for working with xml.
 */
public final class XmlUtilities 
{

  // No construction
  private XmlUtilities()
  {
  }

  
  /**
   * Serialises the object into an in-memory string. The charset given to the writer is only
   * recorded for getEncoding and for the declaration written by startDocument; characters go
   * straight into the StringWriter unencoded.
   */
  public static String toString(IXmlWriteable writable)
  {
    StringWriter buffer = new StringWriter();
    try
    {
      XmlWriter writer = new XmlWriter(buffer, Charset.forName("UTF-16"));
      writable.writeXml(writer);
    }
    catch (XmlException xe)
    {
      // Converts the checked XmlException into VisualizationInternalException, so callers of this
      // helper never have to handle XmlException.
      throw new VisualizationInternalException(xe);
    }
    // Returns whatever the object wrote. This method never calls endDocument or close, so the
    // result is only a complete document if writeXml itself finishes it.
    return buffer.toString();
  }
  
  /**
   * Helper method that returns the value of the attribute with the given namespace
   * and name. If the attribute is missing then an {@link XmlValidationException} is
   * thrown.
   * 
   * @param reader
   * @param attribNS
   * @param attribName
   * @return the value of the required attribute
   * @throws XmlValidationException
   */
  public static String getRequiredAttribute(XmlReader reader, String attribNS, String attribName)
    throws XmlValidationException 
  {
    String value = reader.getAttributeValue(attribNS, attribName);
    // Only a missing attribute (null) is rejected. An attribute that is present but empty is
    // returned as the empty string.
    if (value==null) {
        throw new XmlValidationException(
          "Missing required attribute \""+attribName+"\" in "+reader.getName(), reader, null); 
    }
    return value;
  }
  
}
