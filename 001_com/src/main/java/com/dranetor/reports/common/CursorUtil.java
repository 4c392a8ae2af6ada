package com.dranetor.reports.common;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class has various mehtods to handle different kinds of cursors.
 * Currently, we have zoom cursor.
 */
public class CursorUtil {
  /**
   * A static field that holds the zoom cursor.
   */
  public static Cursor zoomCursor;

  /**
   * The logger used for logging errors.
   */
  private static final Logger logger = LogManager.getLogger("com.dranetor.reports.common");

  /**
   * Initialize the different cursors for the component
   * 
   */
  static {
    Cursor tmpCursor = null;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // A size of 0x0 means the platform has no custom cursors. In a headless JVM this call throws
    // HeadlessException, which fails class initialization.
    Dimension bestZoomIconSize = toolkit.getBestCursorSize(32, 32);
    if (!bestZoomIconSize.equals(new Dimension(0, 0))) {
      // Zoom cursor
      ImageIcon zoomImageIcon = new ImageIcon("images/zoom32x32.gif");

      // check zoomImageIcon status
      if ((zoomImageIcon.getImageLoadStatus() & (MediaTracker.ERRORED | MediaTracker.ABORTED)) != 0) {
        // The image is read from a path relative to the working directory.
        logger.warn("Zoom cursor image not loaded.");
        zoomImageIcon = null;
      }
      if (zoomImageIcon != null) {
        // The hotspot (13, 13) is in the image's own pixel coordinates.
        tmpCursor = toolkit.createCustomCursor(zoomImageIcon.getImage(), new Point(13, 13),
            "Zoom Cursor");
      }
    }
    if (tmpCursor != null) {
      zoomCursor = tmpCursor;
    }
    else {
      // zoomCursor is never null once the class is initialized.
      zoomCursor = Cursor.getDefaultCursor();
    }
  }

}
