/*
 * Holds RTF document defaults: headers, footers and embedded images on, and 1440 twips to the
 * inch.
 */
package com.dranetor.reports.exporters.format.page.rtf;

public class RtfDocumentSettings {
	private boolean includeHeaders = true;
	private boolean includeFooters = true;	
	private boolean embedImages = true;
	
	private int twipsPerInch = 1440;

}
