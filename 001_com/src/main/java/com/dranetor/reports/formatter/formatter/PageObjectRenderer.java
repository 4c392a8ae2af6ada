/*
 * Renders report text objects, cross-tab cell text and formatted content objects onto a
 * caller-supplied Graphics2D, each public method holding the report document's thread guard for
 * its whole run and releasing it in a finally block. Text objects are looked up by name in the
 * report definition, laid out by a TextFormatter to the object's own width and height, and drawn
 * by a TextRenderer. The width of the first formatted line is returned so callers can use the
 * drawing for measurement. Formatted content objects paint themselves, but only when they are the
 * lightweight FCMObjectInfo type. Instances come only from the static create method.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.ThreadGuard;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.formatter.formatter.lightmodel.FCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.TextFormatter;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.Graphics2D;

/**
 * PageObjectRenderer
 * 
 * This class is responsible for rendering individual text objects as well as FCM
 * objects.
 * 
 */
public class PageObjectRenderer implements IPageObjectRenderer {

   private IReportDefinition reportDefinition;

   private final ThreadGuard threadGuard;

   private PageObjectRenderer(final IReportDefinition reportDefinition) {
      this.reportDefinition = reportDefinition;
      // The guard is read from the report document once, at construction, so every call on this
      // renderer locks the same guard.
      this.threadGuard = reportDefinition.getReportDocument().getThreadGuard();
   }

   public static IPageObjectRenderer create(final IReportDefinition reportDefinition) {
      PageObjectRenderer renderer = new PageObjectRenderer(reportDefinition);
      return renderer;
   }

   // See java doc for IPageObjectRenderer#renderTextObject(Graphics2D, String).
   @Override
   public int renderTextObject(final Graphics2D g2d, final String reportObjectName) {
      // Acquiring before the try means the finally block only releases a guard this call actually
      // holds.
      threadGuard.acquire();
      try {
         ReportObject ro = this.reportDefinition.getReportObject(reportObjectName);
         assert ro instanceof TextObject;
         // With assertions disabled, a name that resolves to a non-text object, or to nothing,
         // yields a width of 0 instead of a cast failure.
         if (ro instanceof TextObject) {
            return new Integer(renderText(g2d, (TextObject) ro));
         }
         else {
            return new Integer(0);
         }
      }
      finally {
         threadGuard.release();
      }
   }

   // See java doc for IPageObjectRenderer#renderCrossTabTextObject(Graphics2D,
   // String, String).
   @Override
   public int renderCrossTabTextObject(final Graphics2D g2d, final String cellElementName,
         final String crossTabObjectName) {
      threadGuard.acquire();
      try {
         ReportObject ro = this.reportDefinition.getReportObject(crossTabObjectName);
         assert ro instanceof CrossTabObject;
         if (ro instanceof CrossTabObject) {
            CrossTabObject crossTabObject = (CrossTabObject) ro;
            // The cast assumes the named cell element is a TextObject; with assertions disabled a
            // null result reaches renderText, which then returns 0.
            TextObject textObject = (TextObject) crossTabObject.findObjectByName(cellElementName);
            assert textObject != null;
            return renderText(g2d, textObject);
         }
         else {
            return 0;
         }
      }
      finally {
         threadGuard.release();
      }
   }

   /**
    * Common text rendering method for both TextObject or for text inside
    * CrossTabs.
    * 
    * @param g2d
    * @param textObject
    * @return the width of the first line of the first paragraph, or 0
    */
   private int renderText(final Graphics2D g2d, final TextObject textObject) {
      int width = 0;

      if (textObject != null) {
         final WorkerProgress workerProgress = textObject.getReportDefinition().getReportDocument().getWorkerProgress();
         // Cancellation is checked once before the layout work and again after it, before any
         // drawing.
         workerProgress.checkCancelled();

         TextFormatter textFormatter = new TextFormatter(textObject.getTextDefinition(), this.reportDefinition.getFontRenderContext(),
               workerProgress);

         int x = textObject.getX();
         int y = textObject.getY();

         final int maxObjHeight = 0;
         textFormatter.format(textObject.getWidth(), textObject.getHeight(), maxObjHeight, textObject.getObjectProperties());

         workerProgress.checkCancelled();

         FormattedTextDefinition fmtTextDef = textFormatter.getFormattedText();

         TextRenderer textRenderer = new TextRenderer(fmtTextDef);
         textRenderer.draw(g2d, textObject.getWidth(), textObject.getHeight(), 0, fmtTextDef.getLineCount());

         // Only the first line of the first paragraph sets the returned width; if either the
         // paragraph or the line comes back null, the width stays 0.
         FormattedParagraph fmtPara = fmtTextDef.getParagraph(0);

         if (fmtPara != null) {
            FormattedTextLine fmtTxtLine = fmtPara.getLine(0);
            if (fmtTxtLine != null) {
               width = fmtTxtLine.getWidth();
            }
         }
      }

      return width;
   }

   // See java doc for
   // IPageObjectRenderer#renderFCMObject(Graphics2D, IFCMObjectInfo)
   @Override
   public void renderFCMObject(final Graphics2D g2d, final IFCMObjectInfo fcmObjectInfo) {
      this.threadGuard.acquire();
      try {

         // Only FCMObjectInfo carries a formatted object that can paint itself; any other
         // implementation returns without drawing, and the finally block still releases the guard.
         if (!(fcmObjectInfo instanceof FCMObjectInfo)) {
            return;
         }

         FCMObjectInfo fcmObject = (FCMObjectInfo) fcmObjectInfo;

         fcmObject.getFormattedObject().paint(g2d);

      }
      finally {
         this.threadGuard.release();
      }
   }

}
