/*
 * Section modeller for plain-text output, where vertical measures are whole LineHeight units and
 * the bottomLimit attribute acts as a right-hand cut-off. Objects whose left edge is at or past
 * that limit are skipped, and others are trimmed to it before layout. In-place subreports are
 * modelled section by section with a reused child modeller whose limit is the subreport's right
 * edge. finishSection runs the line algorithm, copies its lines to the page and pads the section
 * to its declared height.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory;
import com.dranetor.reports.formatter.formatter.linemodel.ILMTextualObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

import java.util.Iterator;
import java.util.Properties;

public class LMPlainTextSectionModeller extends AbstractLMSectionModeller {
   /**
    * Read from the LineHeight property when the instance is built; a missing or non-numeric value
    * makes Integer.parseInt throw NumberFormatException.
    */
   public final int lineHeight = Integer.parseInt(this.properties.getProperty("LineHeight"));

   public LMPlainTextSectionModeller(Properties properties, AbstractLMSectionModeller parent, ILineAlgorithm lineAlgorithm, ILMModellersFactory factory) {
      super(properties, parent, lineAlgorithm, factory);
   }

   @Override
   public LayoutUnit layoutTextObject(ILMTextualObjectModeller modeller, TwipRect rect, LMUserData userData, LayoutUnit unit) {
      CrystalAssert.ASSERT(modeller.getSectionModeller() == this);
      return this.layoutRect(rect, userData, unit);
   }

   @Override
   protected LayoutUnit layoutRect(TwipRect rect, LMUserData userData, LayoutUnit unit) {
      // Objects that start inside the width but run past the right limit (bottomLimit) are cut there.
      TwipRect clippedRect = rect;
      if (rect.getRight() > this.getModellingAttributes().bottomLimit) {
         // Example: with bottomLimit 5000, a rect from 4000 to 6000 is laid out from 4000 to 5000.
         clippedRect = rect.withRight(this.getModellingAttributes().bottomLimit);
      }

      return super.layoutRect(clippedRect, userData, unit);
   }

   @Override
   protected void loadSectionInfo() {
      super.loadSectionInfo();
      // Example with lineHeight 240: a height of 370 rounds up to 480, 350 rounds down to 240, and
      // 100 rounds to 0, which the next step lifts to one line.
      this.getSectionInfo().height = this.roundToLineHeight(this.getSectionInfo().height);
      if (this.getSectionInfo().height == 0) {
         this.getSectionInfo().height = this.lineHeight;
      }

   }

   @Override
   protected void modelInPlaceSubreport(IFCMObjectInfo objectInfo) {
      IFCMInPlaceSubreportObject subreport = (IFCMInPlaceSubreportObject)objectInfo;
      IFCMPage page = subreport.getPageContents();
      // The sub-modeller is created on first use and reused for every later subreport section.
      if (null == this.subModeller) {
         this.subModeller = this.modellersFactory.createSectionModeller(this.properties, this, this.lineAlgorithm, this.modellersFactory);
      }

      int width = objectInfo.getSize().getWidth();
      int rightEdge = objectInfo.getLocation().x + width;
      Iterator iterator = page.getChildObjects().iterator();

      while(iterator.hasNext()) {
         IFCMObjectInfo child = (IFCMObjectInfo)iterator.next();
         // Only section children are modelled; other page children are ignored.
         if (child instanceof IFCMSection) {
            IFCMSection section = (IFCMSection)child;
            // Each section starts with a reset, freshly initialised sub-modeller whose right
            // cut-off is the subreport's right edge.
            this.subModeller.reset();
            this.initSubModeller();
            this.subModeller.setBottomLimit(rightEdge);
            int sectionTop = section.getLocation().y;
            // If content already laid out reaches below the section's top, the overlap is passed
            // on as pending height; e.g. maxBottom 1200 and a section top of 960 give 240.
            int pendingHeight = this.getCurrentStatus().maxBottom - sectionTop;
            if (pendingHeight > 0) {
               this.subModeller.setPendingHeight(pendingHeight);
            }

            this.subModeller.modelSection(section);
            this.mergeSubModeller();
         }
      }

   }

   // Rounds to the nearest multiple of the line height.
   private final int roundToLineHeight(int value) {
      int remainder = value % this.lineHeight;
      // A remainder of exactly half the line height rounds down.
      return remainder > this.lineHeight / 2 ? value + this.lineHeight - remainder : value - remainder;
   }

   @Override
   protected boolean shouldModelObject(IFCMObjectInfo objectInfo) {
      CrystalAssert.ASSERT(!objectInfo.isSuppressed(), "aren't suppressed objects eliminated by FCM?");
      TwipRect rect = this.getObjectRect(objectInfo);
      // Objects starting at or beyond the right limit are dropped. Those starting before it are clipped
      // later in layoutRect.
      return rect.getLeft() < this.getModellingAttributes().bottomLimit;
   }

   /**
    * Graphic objects produce nothing in plain text, since this override adds no layout unit.
    */
   @Override
   protected void modelGraphicObject(IFCMGraphicObject graphicObject) {
   }

   @Override
   protected void finishSection() {
      // A section with no layout units adds no page lines and leaves lastHeight unchanged.
      if (0 == this.lineAlgorithm.getUnitCount()) {
         CrystalAssert.ASSERT(false);
      } else {
         CrystalAssert.ASSERT(!this.hasParent());
         this.lineAlgorithm.runStage(ILineAlgorithm.ModelStage.MS_GO_TILL_END);
         // The algorithm's lines are shifted by offsetTop so they sit at the section's place on
         // the page.
         this.lineAlgorithm.shiftLines(0, this.getModellingAttributes().offsetTop);
         this.pageLines.addAlgorithmLines(this.lineAlgorithm, this.getSectionInfo().backgroundColour, this.getSectionInfo().width);
         TwipRect finalBounds = this.lineAlgorithm.getFinalBounds();
         this.getModellingAttributes().lastHeight = finalBounds.getHeight();
         // Example: a declared height of 720 with content of 480 adds 240 of blank lines, and
         // lastHeight grows to match.
         int extraHeight = this.getSectionInfo().height - this.getModellingAttributes().lastHeight;
         if (extraHeight > 0) {
            // pad the section up to its declared height
            int extendFrom = this.getModellingAttributes().offsetTop + this.getSectionInfo().height;
            this.pageLines.addLine(extendFrom, extraHeight, this.getSectionInfo().backgroundColour);
            this.getModellingAttributes().lastHeight += extraHeight;
         }

      }
   }
}
