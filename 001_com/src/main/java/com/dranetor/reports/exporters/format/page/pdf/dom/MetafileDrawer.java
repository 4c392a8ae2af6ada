/*
 * Draws a metafile image onto a PDF page. drawMetafile parses the image bytes, moves the page's
 * current point to the target bounds, and replays the metafile through a PdfGraphics2D built from
 * the stored document manager and image modeller. An IOException from parsing or rendering is
 * logged as a warning and rethrown as an unsupported-image-format exception.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfUnsupportedImageFormatException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

class MetafileDrawer {

  MetafileDrawer(PdfDocumentManager owner,  PdfImageModeller imageModeller) {
    documentManager = owner;
    this.imageModeller = imageModeller;
  }

  public void drawMetafile(PdfPage currentPage, byte[] imageImage,
      Rectangle2D bounds, ILoggerService ls) throws PdfException {
    Metafile metafile;

    try {
      metafile = new Metafile(imageImage);
      PdfGraphics2D callback = new PdfGraphics2D(currentPage, documentManager,
          imageModeller, ls);
      // The y coordinate is negated before moving. Rendering then uses a rectangle at 0,0 whose
      // width and height are cast to int, which drops fractions, so a width of 10.9 becomes 10.
      currentPage.moveTo(bounds.getX(), -bounds.getY());
      metafile.renderAnisotropically(callback,
          new Rectangle(0, 0, (int)bounds.getWidth(), (int)bounds.getHeight()));
    } catch (IOException e) {
      ls.logWarning("Could not convert Metafile");
      throw new PdfUnsupportedImageFormatException("JRC00003694");
    }
  }

  private PdfDocumentManager documentManager;
  private PdfImageModeller imageModeller;

}
