/*
 * Repaints the given Swing panel whenever an image reports loading progress, and always returns
 * true, which under the ImageObserver contract asks for further updates.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

class ImageWatcher implements ImageObserver
{

  ImageWatcher(SectionFormatterBase p_sectionFormatterBase, JPanel p_panel)
  {
    super();
    this.formatter = p_sectionFormatterBase;
    this.panel = p_panel;
  }

  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
  {
    panel.repaint();
    return true;
  }

  JPanel panel;

  final SectionFormatterBase formatter;

}
