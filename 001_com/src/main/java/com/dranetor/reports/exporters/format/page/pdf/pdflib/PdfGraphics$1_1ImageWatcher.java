/*
 * Image observer that repaints its panel on each image update. It always returns true, which under
 * the ImageObserver contract asks for further updates.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

class PdfGraphics$1_1ImageWatcher implements ImageObserver {

   JPanel panel;
   final PdfGraphics outer;

   PdfGraphics$1_1ImageWatcher(PdfGraphics graphics, JPanel panel) {
      this.outer = graphics;
      this.panel = panel;
   }

   @Override
   public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      this.panel.repaint();
      return true;
   }
}
