package com.jalrolor.reports.common;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Simple class to hold customized cursors.  They should be added here as necessary.
 */
public class CursorUtil
{
   /**
    * The zoom cursor, or the default cursor if the zoom cursor could not be created.
    */
   public static Cursor zoomCursor;
   
   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.common"); //$NON-NLS-1$
 
   // set up the zoom cursor
   static 
   {
      Cursor cur = null;
      Toolkit kit = Toolkit.getDefaultToolkit();
      
      // A size of 0x0 means the platform does not support custom cursors.
      if (!kit.getBestCursorSize(32, 32).equals(new Dimension(0, 0)))
      {
          // try to load the image
          ImageIcon image = new ImageIcon("images/zoom32x32.gif");//$NON-NLS-1$
          
          // These are status bits, so either flag marks the load as failed.
          if ((image.getImageLoadStatus() & (MediaTracker.ABORTED | MediaTracker.ERRORED)) != 0 ) 
          {
             StringBuilder msg = new StringBuilder(136);
             msg.append("Zoom cursor image not loaded.");//$NON-NLS-1$
             logger.warn(msg.toString());
             image = null;
          }
          
          if (image != null) 
          {
              // Hotspot (13,13) is the click point within the 32x32 image.
              cur = kit.createCustomCursor(image.getImage(), new Point(13,13),"Zoom Cursor");//$NON-NLS-1$
          }
      }
      // if we get this far and the cursor is null then use the default
      if (cur != null) 
          zoomCursor = cur;
      else
          zoomCursor = Cursor.getDefaultCursor();
   }
}
