/*
 * Builds an undoable command that copies cross-tab settings from a ParagraphFlags snapshot onto a
 * cross-tab object. The static factory is the only way to construct it, and the constructor builds
 * the command's own ParagraphFlags from the caller's source. It also registers the cross-tab with
 * the SerializedObjectCommand base as the owner. prepareModification later reads every value from
 * that snapshot and writes it to the owner through its setters.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;

import java.awt.Color;

public class ChangeCrossTabFormatting extends SerializedObjectCommand {
   /**
    * Snapshot built from the caller's flags at construction; prepareModification reads from this
    * object, not from the source passed to create.
    */
   protected ParagraphFlags formatting;

   /**
    * Returns the command typed as a CommandResult; the private constructor forces all creation
    * through here.
    */
   public static CommandResult create(ReportDocument document, CrossTabObject crossTab, ParagraphFlags source) {
      return new ChangeCrossTabFormatting(document, crossTab, source);
   }

   /**
    * The name string passed to the base identifies the command type, and crossTab becomes the
    * owner returned by getOwner2.
    */
   private ChangeCrossTabFormatting(ReportDocument document, CrossTabObject crossTab, ParagraphFlags source) {
      super(document, "ChangeCrossTabFormatting", crossTab);
      this.formatting = new ParagraphFlags(source);
   }

   /**
    * Reads all values first, then applies them, so the cross-tab receives a complete set taken
    * from one snapshot. The cast assumes the owner set in the constructor is a CrossTabObject.
    */
   protected void prepareModification() {
      CrossTabObject crossTab = (CrossTabObject)this.getOwner2();
      int columnIndex = this.formatting.getColumnIndex();
      int topOffset = this.formatting.getTopOffset();
      boolean hasBorder = this.formatting.getHasBorder();
      boolean hasShadow = this.formatting.getHasShadow();
      boolean borderLeft = this.formatting.getBorderLeft();
      boolean borderRight = this.formatting.getBorderRight();
      boolean hasHeader = this.formatting.getHasHeader();
      boolean borderTop = this.formatting.getBorderTop();
      boolean borderBottom = this.formatting.getBorderBottom();
      Color background = this.formatting.getBackground();
      LineMetricKind lineMetric = this.formatting.getLineMetric();
      boolean hasFooter = this.formatting.getHasFooter();
      boolean hasGroup = this.formatting.getHasGroup();
      boolean showHeader = this.formatting.getShowHeader();
      boolean showFooter = this.formatting.getShowFooter();
      int lineIndex = this.formatting.getLineIndex();
      int rowIndex = this.formatting.getRowIndex();
      boolean wrapText = this.formatting.getWrapText();
      boolean hidden = this.formatting.getHidden();
      boolean hasSpacing = this.formatting.getHasSpacing();
      boolean hasGrid = this.formatting.getHasGrid();
      boolean keepTogether = this.formatting.getKeepTogether();
      // The pairing of getters to setters is fixed here: columnIndex feeds setLeftOffset, the
      // left, right, top and bottom border flags feed setShowSubtotals, setShowGrandTotals,
      // setNested and setShowTotals, hidden feeds setHasTotals, and keepTogether feeds
      // setAutoResize.
      crossTab.setLeftOffset(columnIndex);
      crossTab.setTopOffset(topOffset);
      crossTab.setHasBorder(hasBorder);
      crossTab.setHasShadow(hasShadow);
      crossTab.setShowSubtotals(borderLeft);
      crossTab.setShowGrandTotals(borderRight);
      crossTab.setHasHeader(hasHeader);
      crossTab.setNested(borderTop);
      crossTab.setShowTotals(borderBottom);
      crossTab.setBackground(background);
      crossTab.setLineMetric(lineMetric);
      crossTab.setHasFooter(hasFooter);
      crossTab.setHasGroup(hasGroup);
      crossTab.setShowHeader(showHeader);
      crossTab.setShowFooter(showFooter);
      crossTab.setLineIndex(lineIndex);
      crossTab.setRowIndex(rowIndex);
      crossTab.setWrapText(wrapText);
      crossTab.setHasTotals(hidden);
      crossTab.setHasSpacing(hasSpacing);
      crossTab.setHasGrid(hasGrid);
      crossTab.setAutoResize(keepTogether);
   }

   /**
    * Always reports the command as undoable.
    */
   public boolean isUndoable() {
      return true;
   }
}
