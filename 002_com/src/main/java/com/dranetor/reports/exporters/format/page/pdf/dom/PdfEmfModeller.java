package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfUnsupportedImageFormatException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.formattedcontentmodel.IFCMChartObject;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * Class to convert an EMF stream into PDF
 *
 */
class PdfEmfModeller
{
    /**
     * Reference to the document manager
     */
    private PdfDocumentManager manager;
    /**
     * Reference to the image modeller
     */
    private PdfImageModeller imageModeller;

    /**
     * Constructor.
     * @param manager PdfDocumentManager Document manager
     * @param imageModeller PdfImageModeller Image modeller
     */
    PdfEmfModeller(PdfDocumentManager manager,
                   PdfImageModeller imageModeller)
    {
        this.manager = manager;
        this.imageModeller = imageModeller;
    }

    /**
     * Draw EMF image (from bytes)
     * @param page PdfPage PDF Page to write to
     * @param emfInBytes byte[] EMF image data in bytes
     * @param coordinates java.awt.geom.Rectangle2D Destination rectangle
     * @param log ILoggerService Logger
     */
    public void draw(PdfPage page,
                     byte[] emfInBytes,
                     Rectangle2D coordinates, ILoggerService log) throws PdfException {
        Metafile metafile;
        try {
            metafile = new Metafile(emfInBytes);

            PdfEmfGraphics2D pdfEmfGraphics2D = new PdfEmfGraphics2D(page,
                    manager, imageModeller, log);

            // move the origin to the destination position
            page.moveTo(coordinates.getX(), -coordinates.getY());

            // The box is truncated to whole units, so 100.9 x 50.4 becomes 100 x 50. The metafile
            // is stretched separately in x and y to fill it, so its aspect ratio is not kept. The
            // translation above stays on the page CTM after this method returns.
            metafile.renderAnisotropically
                    (pdfEmfGraphics2D, new Rectangle(0, 0, (int) coordinates.getWidth(), (int)coordinates.getHeight()));
        } catch (IOException ioe) {
            log.logThrowable("Could not convert Metafile",ioe);
            // Any IOException from parsing or rendering the bytes is logged and then reported as
            // an unsupported image format. The IOException itself is not passed into the new
            // exception.
            throw new PdfUnsupportedImageFormatException("JRC00003694");
        }
    }

    /**
     * Draw EMF image (from metafile dump)
     * @param page PdfPage PDF Page to write to
     * @param metafile Metafile Metafile
     * @param coordinates java.awt.geom.Rectangle2D Destination rectangle
     * @param log ILoggerService Logger
     */
    public void draw(PdfPage page,
                     Metafile metafile,
                     Rectangle2D coordinates, ILoggerService log) throws PdfException {

        // This overload takes an already parsed metafile, so it has no IOException handling of its
        // own.
        PdfEmfGraphics2D pdfEmfGraphics2D = new PdfEmfGraphics2D(page,
                    manager, imageModeller, log);

        // move the origin to the destination position
        page.moveTo(coordinates.getX(), -coordinates.getY());

        metafile.renderAnisotropically
                (pdfEmfGraphics2D, new Rectangle(0, 0, (int) coordinates.getWidth(), (int)coordinates.getHeight()));
    }

    /**
     * Same 96 per inch figure that PdfImageModeller uses when rasterising metafiles.
     */
    final int CHART_REDERING_RESOLUTION = 96;
    /**
     * draw native chart object - render directly to PDF context
     * @param page PdfPage PDF Page to write to
     * @param iChartObject IFCMChartObject
     * @param coordinates java.awt.geom.Rectangle2D Destination rectangle
     * @param log ILoggerService Logger
     * @throws PdfException
     */
    public void draw(PdfPage page,
                     IFCMChartObject iChartObject,
                     Rectangle2D coordinates, ILoggerService log) throws PdfException {
        PdfEmfGraphics2D pdfEmfGraphics2D = new PdfEmfGraphics2D(page,
                   manager, imageModeller, log);

        // move the origin to the destination position
        page.moveTo(coordinates.getX(), -coordinates.getY());
        // Only the origin comes from the coordinates here. The chart draws itself at the fixed
        // resolution with no minimum line width, and the width and height of the destination are
        // not used.
        iChartObject.renderObject(pdfEmfGraphics2D, CHART_REDERING_RESOLUTION, 0.0);
    }
}
