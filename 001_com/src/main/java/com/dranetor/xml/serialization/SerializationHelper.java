package com.dranetor.xml.serialization;

import java.util.Properties;

public class SerializationHelper {
	public static final String XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XMLSCHEMA = "http://www.w3.org/2001/XMLSchema";
	public static final String XMLSCHEMA_REPORT = "http://www.vendor.example/report";
	public static final String VERSION = "2";

	/**
	 * Builds the attributes for a root element: the default namespace, the xsi and xsd prefixes,
	 * the given xsi:type and the format version. Being a Properties table, the result carries no
	 * attribute order.
	 */
	public static Properties getHeaderAttributes(String classType) {
		Properties properties = new Properties();
		properties.setProperty("xmlns", XMLSCHEMA_REPORT);
		properties.setProperty("xmlns:xsi", XMLSCHEMA_INSTANCE);
		properties.setProperty("xmlns:xsd", XMLSCHEMA);
		properties.setProperty("xsi:type", classType);
		properties.setProperty("version", VERSION);
		return properties;
	}

}
