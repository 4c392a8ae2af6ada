package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * A rendition dictionary that plays one media clip. Type 0 is a media rendition (/S /MR), which
 * names its clip under /C; type 1 is a selector rendition (/S /SR).
 */
public class PdfRendition extends PdfObject
{
    public static final int MEDIA_RENDITION = 0;
    public static final int SELECTOR_RENDITION = 1;

    private final int renditionType;
    private PdfMediaClip mediaClip;

    public PdfRendition(int renditionType)
    {
        this.renditionType = renditionType;
    }

    public void setMediaClip(PdfMediaClip mediaClip)
    {
        this.mediaClip = mediaClip;
    }

    @Override
    void release()
    {
        this.mediaClip = null;
    }

    @Override
    protected void writeContent(PdfPrintStream ps, PdfObject parent) throws PdfException
    {
        ps.print("<</Type /Rendition\n");
        ps.print(SELECTOR_RENDITION == this.renditionType ? "/S /SR\n" : "/S /MR\n");
        if (null != this.mediaClip)
        {
            ps.print("/C ");
            this.mediaClip.writeReference(ps);
            ps.print("\n");
        }
        ps.print(">>");
    }
}
