/*
 * Builds the attribute set for a root element: the reportNamespace default namespace, the xsi and
 * xsd prefix bindings, the given xsi:type and version "2". Each call returns a new Properties
 * object. A null xsiType makes setProperty throw NullPointerException.
 */
package com.jalrolor.xml.serialization;

import java.util.Properties;

public class SerializationHelper
{
  public static final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String xsdNamespace = "http://www.w3.org/2001/XMLSchema";
  public static final String reportNamespace = "http://www.dranetor.com/report";
  public static final String version = "2";
  
  public SerializationHelper() {}
  
  public static Properties createTypeProperties(String xsiType)
  {
    Properties p = new Properties();
    p.setProperty("xmlns", "http://www.dranetor.com/report");
    p.setProperty("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    
    p.setProperty("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
    
    p.setProperty("xsi:type", xsiType);
    p.setProperty("version", "2");
    return p;
  }
}
