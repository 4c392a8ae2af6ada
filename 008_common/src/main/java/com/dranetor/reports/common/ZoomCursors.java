/*
 * Builds one shared zoom cursor when the class loads, turning a 32×32 image into a custom cursor
 * with its hotspot at (13, 13). The default cursor is used instead when the toolkit reports no
 * custom cursor size or the image fails to load.
 */
package com.dranetor.reports.common;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class ZoomCursors {
    public static Cursor zoomCursor;
    private static final Logger logger;

    static {
        logger = Logger.getLogger("com.dranetor.reports.common");
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dimension = toolkit.getBestCursorSize(32, 32);
        Cursor cursor = null;

        // A best size of 0×0 means the toolkit offers no custom cursors.
        if (!dimension.equals(new Dimension(0, 0))) {
            Object imageIcon = new ImageIcon("images/zoom32x32.gif");
            // Bits 2 and 4 are MediaTracker.ABORTED and ERRORED, and either one makes the image
            // unusable.
            if ((((ImageIcon) imageIcon).getImageLoadStatus() & 6) != 0) {
                logger.warn("Zoom cursor image not loaded.");
                imageIcon = null;
            }

            if (imageIcon != null) {
                cursor = toolkit.createCustomCursor(((ImageIcon) imageIcon).getImage(), new Point(13, 13), "Zoom Cursor");
            }
        }

        if (cursor != null) {
            zoomCursor = cursor;
        } else {
            zoomCursor = Cursor.getDefaultCursor();
        }

    }
}
