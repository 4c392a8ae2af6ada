package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

/**
 * A simple class with just a static method that does nothing.
 * It is meant to stay unobfuscated.
 */
public class PdfPreserveMe {
	public PdfPreserveMe() {
		super();
	}

	/**
	 * Has no effect; the local string is never read or returned.
	 */
	public static void doNothing() {
		String i_do_nothing = "I do nothing, but I need be stay unobfuscated!";
	}

}
