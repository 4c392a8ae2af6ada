/*
 * Provides one shared CMap instance backed by a classpath properties table. The CMap base class
 * opens it through openStream on the first mapChar call and maps codes from it.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.InputStream;

/**
 * Encode using UniCNS-UCS2-H CMap.
 */
public class UniCNSCMap extends CMap {

	String resourceName = "com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniCNS-UCS2-H.properties";

	private UniCNSCMap() {}
	
	private static UniCNSCMap instance = new UniCNSCMap();

	public static CMap getInstance() {
		return instance;
	}


	/* (non-Javadoc)
	 * @see com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.CMap#openStream()
	 */
	protected InputStream openStream() {
		// The path is resolved from the classpath root. If the resource is missing, this returns
		// null, and CMap then leaves every code unmapped.
		return getClass().getClassLoader().getResourceAsStream(resourceName);
	}

}
