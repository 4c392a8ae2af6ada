/*
 * Builds the attribute set that marks the root element of a serialized object: the default and
 * prefixed XML Schema namespaces, the instance type and a fixed format version.
 */
package com.renrotor.prompting.objectmodel.common;

import java.util.Properties;

public class SerializationHelper
{
    public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    public static final String REPORT_NAMESPACE = "http://www.reportvendor.example/report";
    public static final String FORMAT_VERSION = "2";

    /**
     * Each call returns a new Properties, so a caller can add attributes without affecting other
     * callers.
     */
    public static Properties createTypeProperties(String type)
    {
        Properties typeProperties = new Properties();

        typeProperties.setProperty("xmlns", REPORT_NAMESPACE);
        typeProperties.setProperty("xmlns:xsi", XSI_NAMESPACE);
        typeProperties.setProperty("xmlns:xsd", XSD_NAMESPACE);
        typeProperties.setProperty("xsi:type", type);
        typeProperties.setProperty("version", FORMAT_VERSION);

        return typeProperties;
    }

}
