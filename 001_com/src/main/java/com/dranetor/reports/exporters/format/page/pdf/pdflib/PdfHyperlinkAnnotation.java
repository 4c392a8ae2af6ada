/*
 * A link annotation whose body writes /Subtype /Link and, when a URI action is set, an /A entry
 * written through the action's writeReference.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

public class PdfHyperlinkAnnotation extends PdfAnnotation
{
    PdfURIAction uriAction;

    public PdfHyperlinkAnnotation(PdfURIAction uri)
    {
        this.uriAction = uri;
    }

    @Override
    protected void writeAnnotationBody(PdfPrintStream p, PdfObject inDoc)
        throws PdfException
    {
        p.print("/Subtype /Link\n");
        if (null != this.uriAction)
        {
            p.print("/A");
            p.print(" ");
            this.uriAction.writeReference(p);
        }

    }
}
