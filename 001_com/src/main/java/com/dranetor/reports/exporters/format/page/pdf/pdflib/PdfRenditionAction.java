package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * A rendition action (/S /Rendition): runs operation /OP (0 = play) of its rendition on the
 * screen annotation /AN that shows it.
 */
public class PdfRenditionAction extends PdfAction
{
    private int operation;
    private int screenOperation;
    private PdfRendition rendition;
    private PdfScreenAnnotation screenAnnotation;

    public void setOperation(int operation)
    {
        this.operation = operation;
    }

    /** The operation asked of the screen annotation; kept with the action, not written. */
    public void setScreenOperation(int screenOperation)
    {
        this.screenOperation = screenOperation;
    }

    public void setRendition(PdfRendition rendition)
    {
        this.rendition = rendition;
    }

    public void setScreenAnnotation(PdfScreenAnnotation screenAnnotation)
    {
        this.screenAnnotation = screenAnnotation;
    }

    @Override
    protected void writeBody(PdfPrintStream ps, PdfObject context) throws PdfException
    {
        ps.print("/S /Rendition\n");
        ps.print("/OP ");
        ps.emit(this.operation);
        ps.print("\n");
        if (null != this.rendition)
        {
            ps.print("/R ");
            this.rendition.writeReference(ps);
            ps.print("\n");
        }
        if (null != this.screenAnnotation)
        {
            ps.print("/AN ");
            this.screenAnnotation.writeReference(ps);
        }
    }

    @Override
    void release()
    {
        this.rendition = null;
        this.screenAnnotation = null;
    }
}
