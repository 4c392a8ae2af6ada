/*
 * Writes the body of a rich media annotation from two optional settings, the file spec and the
 * flash variables, both set before writing and dropped by release. The settings and activation are
 * always written, but the content dictionary only gets assets, a configuration and parameters when
 * a file spec is set; otherwise it stays empty.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.util.Map;

/**
 * A rich media annotation (PDF 1.7 extension level 3) that plays a Flash asset. The file spec is
 * the single asset; the flash variables are passed as name=value pairs joined by '&amp;'. The
 * content is activated when the page becomes visible.
 */
public class PdfRichMediaAnnotation extends PdfAnnotation
{
    private PdfFileSpec fileSpec;
    private Map<String, String> flashVars;

    public void setFileSpec(PdfFileSpec fileSpec)
    {
        this.fileSpec = fileSpec;
    }

    public void setFlashVars(Map<String, String> flashVars)
    {
        this.flashVars = flashVars;
    }

    @Override
    public void release()
    {
        this.fileSpec = null;
        this.flashVars = null;
        super.release();
    }

    @Override
    protected void writeAnnotationBody(PdfPrintStream out, PdfObject context) throws PdfException
    {
        out.print("/Subtype /RichMedia\n");
        out.print("/RichMediaSettings <</Type /RichMediaSettings /Activation <</Type /RichMediaActivation /Condition /PV>> >>\n");
        out.print("/RichMediaContent <</Type /RichMediaContent\n");
        if (null != this.fileSpec)
        {
            out.print("/Assets <</Names [");
            // A file spec without a file name is listed as "asset". The same spec is referenced
            // twice: as the named asset and as the instance's asset.
            String name = (null != this.fileSpec.fileName) ? this.fileSpec.fileName.getValue() : "asset";
            new PdfString(name).writeContent(out, context);
            out.print(" ");
            this.fileSpec.writeReference(out);
            out.print("]>>\n");
            out.print("/Configurations [<</Type /RichMediaConfiguration /Subtype /Flash /Instances [<</Type /RichMediaInstance /Subtype /Flash /Asset ");
            this.fileSpec.writeReference(out);
            if (null != this.flashVars && !this.flashVars.isEmpty())
            {
                StringBuilder vars = new StringBuilder();
                // Pairs follow the map's iteration order, with keys and values appended as they
                // stand; an ordered map of a=1 and b=2 gives "a=1&b=2".
                for (Map.Entry<String, String> entry : this.flashVars.entrySet())
                {
                    if (vars.length() > 0)
                    {
                        vars.append('&');
                    }
                    vars.append(entry.getKey()).append('=').append(entry.getValue());
                }
                out.print(" /Params <</Type /RichMediaParams /FlashVars ");
                // Written through PdfString with the context, so it becomes an encrypted hex
                // string when the context has an encryption session.
                new PdfString(vars.toString()).writeContent(out, context);
                out.print(">>");
            }
            // Closes, in order, the instance dictionary, the Instances array, the configuration
            // dictionary and the Configurations array.
            out.print(">>]>>]\n");
        }
        out.print(">>");
    }
}
