/*
 * Builds one shared zoom cursor when the class is first initialised and stores it in zoomCursor,
 * set at that point to either the custom cursor or the platform default.
 */
package com.dranetor.reports.common;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class ZoomCursor {
   public static Cursor zoomCursor = null;
   private static final Logger logger = Logger.getLogger( "com.dranetor.reports.common" );

   public ZoomCursor() {
   }

   static {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      // A 0 × 0 best size means the toolkit supports no custom cursors, so the image is not loaded
      // at all.
      Dimension toolKitcursor = toolkit.getBestCursorSize( 32, 32 );
      Cursor cursor = null;
      Dimension noCustomCursor = new Dimension( 0, 0 );
      if ( !toolKitcursor.equals( noCustomCursor ) ) {
         // The path is a file path resolved against the working directory; an aborted or failed
         // load is logged and leads to the default cursor.
         ImageIcon imageIcon = new ImageIcon( "images/zoom32x32.gif" );
         int status = imageIcon.getImageLoadStatus();
         boolean aborted = ( status & MediaTracker.ABORTED ) != 0;
         boolean errored = ( status & MediaTracker.ERRORED ) != 0;
         if ( aborted || errored ) {
            logger.warn( "Zoom cursor image not loaded." );
            imageIcon = null;
         }
         if ( imageIcon != null ) {
            // The hot spot sits at pixel (13, 13) of the image.
            cursor = toolkit.createCustomCursor( imageIcon.getImage(), new Point( 13, 13 ), "Zoom Cursor" );
         }
      }
      if ( cursor != null ) {
         zoomCursor = cursor;
      }
      else {
         zoomCursor = Cursor.getDefaultCursor();
      }
   }
}
