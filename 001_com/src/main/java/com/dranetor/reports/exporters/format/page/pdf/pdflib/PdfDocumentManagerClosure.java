/*
 * Declares an empty class with no members, visible only within this package.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

class PdfDocumentManagerClosure {}
