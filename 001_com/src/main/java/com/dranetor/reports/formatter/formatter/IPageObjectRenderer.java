package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

import java.awt.Graphics2D;

/**
 * Renders report objects onto a caller's Graphics2D instead of a page, mainly so text can be
 * measured.
 */
public interface IPageObjectRenderer {

   /**
    * Renders a <code>TextObject</code> onto the specified graphics and not the page.
    * Useful for measurements.
    * 
    * @param g2d The <code>Graphics2D</code> object.
    * 
    * @param reportObjectName The name of the object in the main report to match.
    * 
    * @return The width of the rendered text.
    */
   public int renderTextObject(Graphics2D g2d, String reportObjectName);

   /**
    * Renders a Cross-tab Text component (contained in a Cross-tab Object) onto the
    * specified graphics and not the page. Useful for measurements.
    * 
    * @param g2d The <code>Graphics2D</code> object.
    * 
    * @param cellElementName The name of the cell object in the cross-tab construct to
    *           match.
    * 
    * @param crossTabObjectName The name of the cross-tab object in the main report to
    *           match.
    * 
    * @return The width of the rendered text.
    */
   public int renderCrossTabTextObject(Graphics2D g2d, String cellElementName, String crossTabObjectName);

   /**
    * Draws a formatted content model object onto the given graphics.
    */
   public void renderFCMObject(Graphics2D g2d, IFCMObjectInfo fcmObjectInfo);
}
