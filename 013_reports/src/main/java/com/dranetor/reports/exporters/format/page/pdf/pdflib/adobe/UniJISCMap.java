/*
 * Provides one shared CMap instance backed by a properties table on the classpath. CMap reads that
 * table on first use and maps char codes through it.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.InputStream;

public class UniJISCMap extends CMap {
	
	String resourceName = "com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniJIS-UCS2-H.properties";

	private UniJISCMap() {
	}
	
	private static CMap instance = new UniJISCMap();

	public static CMap getInstance() {
		return instance;
	}


	/* (non-Javadoc)
	 * @see com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.CMap#openStream()
	 */
	protected InputStream openStream() {
		// The path is resolved from the classpath root. A missing resource leaves every code
		// mapped to itself.
		return getClass().getClassLoader().getResourceAsStream(resourceName);
	}

}
