/*
 * Base for PDF /Action objects: writeContent wraps whatever a subclass's writeBody prints in a
 * dictionary opening with /Type /Action, so subclasses write only their own entries.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * Base class of PDF /Action objects.
 */
public abstract class PdfAction extends PdfObject
{
	private int flags = 0;
	
	public void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	public int getFlags()
	{
		return flags;
	}

	protected abstract void writeBody(PdfPrintStream stream, PdfObject context)
		throws PdfException;
		
	@Override
	protected void writeContent(PdfPrintStream stream, PdfObject context)
		throws PdfException
	{
		stream.print("<<\n/Type /Action\n");
		writeBody(stream, context);
		stream.print("\n>>");
	}
}
