/*
 * Formats an in-place subreport object on a report page. create reads any earlier state and, when
 * a data formatter exists, moves the subreport's data cursor back to the recorded break or checks
 * whether pages remain. It then formats the subreport's frame, sizes it and sets up a column
 * formatter for the contents. prepareFormat formats that column and fits the frame to it. It then
 * records a FormattedSubreportStateObject when the subreport must continue on a later page, or a
 * horizontal state when its width was capped. Finally it lays out the column by how many page
 * widths the subreport needs. No column exists when no data formatter is given.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.PageBreakPosition;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SubreportObjectFormatter extends BaseObjectFormatter {
   /**
    * The object this formatter produces. createObject and getFormattedObject both return it.
    */
   private final FormattedInPlaceSubreportObject inPlaceSubreport;
   private final IObjectFormatter formatter;
   /**
    * Null exactly when the data formatter is null. Otherwise it formats the subreport's contents
    * as a column.
    */
   private final ReportColumnFormatter columnFormatter;
   private final SubreportObject subreport;

   public static SubreportObjectFormatter create(IRow row, ObjectFormatter objectFormatter, ObjectFormattingOptions options, SubreportObject subreport, DataPosition dataPos) throws GeneralException {
      // When set, hiddenState must be a FormattedSubreportStateObject. Its inner state carries on
      // into the new frame.
      FormattedSubreportStateObject previousState = (FormattedSubreportStateObject)options.hiddenState;
      FormattedObjectState nextState = previousState == null ? null : previousState.getInnerState();
      FormattedObjectState horzState = getContainerState(options);
      ReportFormatInfoBase objectFormatInfo = options.getSubreportFormatInfo(subreport);
      boolean allowPaging = false;
      int recIncr = 1;
      boolean needBreak = false;
      DataPosition breakAfterPos;
      FormattedSubreportStateObject sub;
      PageBreakPosition prevBreak;
      if (options.hiddenState != null) {
         CrystalAssert.ASSERT(!objectFormatter.isIgnoringPaging(), "To have a vertical state, the object formatter should not be ignoring paging.");
         sub = (FormattedSubreportStateObject)options.hiddenState;
         prevBreak = sub.getPageBreakPosition();
         // A state without a break position gives nothing to resume from, so the column is later
         // marked complete.
         if (prevBreak == null) {
            needBreak = true;
         } else {
            breakAfterPos = new DataPosition(prevBreak.getPositionBeforePageFooter(), sub.getRecordNumber());
            // The state holds the subreport's page number of the part shown; the data resumes on the
            // next one, e.g. page 1 recorded means formatting resumes with the rows of page 2.
            recIncr = sub.getRecordNumber() + 1;
            if (objectFormatter != null) {
               // resume the subreport's data where the previous page stopped
               objectFormatter.handlePageBreak(prevBreak, sub.getRecordNumber());
               objectFormatter.seekPosition(breakAfterPos);
               // With no room on the page, the column is marked complete and formats no data.
               needBreak = !objectFormatter.hasRoomOnPage();

               if (!needBreak && !objectFormatter.hasPendingObjects()) {
                  DataPosition brokenPos = objectFormatter.getCurrentPosition();
                  // These checks hold only when data remains: the cursor must land in the section
                  // where the break said to resume and on the page after the one shown.
                  CrystalAssert.ASSERT(brokenPos.getSectionInstance().equals(prevBreak.getPositionAfterPageHeader()));
                  CrystalAssert.ASSERT(brokenPos.getPageNumber() == recIncr);
               }
            }
         }
      } else if (objectFormatter != null) {
         // Without an earlier state, the column is marked complete when the subreport has no more
         // pages.
         needBreak = !objectFormatter.hasMorePages();
      }

      // The list goes first to format and then to createOptions, so whatever format gathers in it
      // reaches the column's options.
      ArrayList allSpecialVarFieldDefinitions = new ArrayList();
      FormattingContext.SubreportObjectProperties properties = new FormattingContext.SubreportObjectProperties(subreport, row);
      FormattedInPlaceSubreportObject inPlaceSubreport = new FormattedInPlaceSubreportObject(nextState, horzState, subreport, properties, dataPos);
      inPlaceSubreport.format(row, options.newPage, allSpecialVarFieldDefinitions, null);
      // Both sizes come from the frame, so format must run before them.
      int subreportWidth = computeWidth(options, inPlaceSubreport);
      int subreportHeight = computeHeight(options, inPlaceSubreport);
      ObjectFormattingOptions ouOptions = objectFormatter == null ? null : objectFormatter.createOptions(objectFormatInfo, new TwipSize(subreportWidth, subreportHeight), options.newPage, recIncr, options.depth, nextState, horzState, options.isCollapsed(), allowPaging, subreport.getWidth(), allSpecialVarFieldDefinitions, options.isDetail);
      SubreportObjectFormatter f = new SubreportObjectFormatter(objectFormatter, options, ouOptions, subreport, inPlaceSubreport);
      if (needBreak) {
         f.columnFormatter.setComplete(true);
      }

      return f;
   }

   private static int computeWidth(ObjectFormattingOptions options, FormattedInPlaceSubreportObject inPlaceSubreport) {
      int width = inPlaceSubreport.getWidth();
      if (options.fixedHeight) {
         return width;
      } else {
         // A horizontal continuation drops the width already shown, then the result is capped at
         // the maximum width. For example, 20000 minus 9000 gives 11000, which becomes 9000 under
         // a 9000 limit.
         if (isHorizontalState(options.keepState)) {
            width -= options.keepState.getOffset();
         }

         if (width > options.getMaxWidth()) {
            width = options.getMaxWidth();
         }

         return width;
      }
   }

   private static int computeHeight(ObjectFormattingOptions options, FormattedInPlaceSubreportObject inPlaceSubreport) {
      FormattedObjectState horzState = options.keepState;
      if (isHorizontalState(horzState)) {
         // A horizontal continuation reuses the height recorded for the first slice.
         return ((FormattedContainerHorizontalState)horzState).getHeight();
      } else {
         int availHeight = options.getMaxHeight();
         // A non-expanding subreport uses its unshown height when that fits. For example, height
         // 3000 with 1000 already shown gives 2000 below an available height of 5000. Otherwise
         // the available height minus the bottom adornment margin is used, and never less than 0.
         if (!inPlaceSubreport.getReportObjectProperties().isExpand()) {
            int sdHeight = subreportHeight(options, inPlaceSubreport.getSubreportObject());
            if (sdHeight < availHeight) {
               return sdHeight;
            }
         }

         int height = availHeight - inPlaceSubreport.getAdornmentMargins().getBottom();
         if (height < 0) {
            height = 0;
         }

         return height;
      }
   }

   private static int subreportHeight(ObjectFormattingOptions options, SubreportObject subreport) {
      int height = subreport.getHeight();
      if (options.hiddenState != null) {
         // Subtracts the part shown on earlier pages.
         height -= options.hiddenState.getOffset();
      }

      return height;
   }

   private static FormattedObjectState getContainerState(ObjectFormattingOptions options) {
      FormattedObjectState state = options.keepState;
      if (!isHorizontalState(state)) {
         state = null;
      }

      return state;
   }

   private static boolean isHorizontalState(FormattedObjectState state) {
      return state instanceof FormattedContainerHorizontalState;
   }

   private SubreportObjectFormatter(IObjectFormatter objectFormatter, ObjectFormattingOptions options, ObjectFormattingOptions copyOptions, SubreportObject subreport, FormattedInPlaceSubreportObject inPlaceSubreport) {
      super(options);
      this.inPlaceSubreport = inPlaceSubreport;
      this.subreport = subreport;
      this.formatter = objectFormatter;
      if (objectFormatter == null) {
         this.columnFormatter = null;
      } else {
         // The column formatter is built from the options createOptions made for the subreport,
         // with index 0.
         this.columnFormatter = new SubreportColumnFormatter(objectFormatter, copyOptions, 0);
      }

   }

   private static int getUsableWidth(IReportDefinition reportDef) {
      TwipSize frame = reportDef.getPageSize();
      Margins margins = reportDef.getMargins();
      // The page width of the subreport's definition minus its left and right margins.
      return frame.cx - (margins.getLeft() + margins.getRight());
   }

   @Override
   protected void prepareFormat() throws GeneralException {
      FormattedColumn column = null;
      if (this.columnFormatter != null) {
         ObjectFormattingResults colFormatResults = new ObjectFormattingResults();
         // A null column is passed on to setContainingColumn when there is no column formatter.
         column = (FormattedColumn)this.columnFormatter.format(colFormatResults);
         this.columnFormatter.formatLinesAndBoxes();
      }

      this.inPlaceSubreport.setContainingColumn(column);
      // adjustForColumn returns true only when the frame's width was capped to the column's
      // maximum.
      boolean shrunk = this.adjustForColumn(column);
      boolean expand = this.inPlaceSubreport.getReportObjectProperties().isExpand();
      int maxHeight = this.columnFormatter != null ? this.columnFormatter.options.getMaxHeight() : computeHeight(this.options, this.inPlaceSubreport);
      PageBreakPosition breakPos = null;
      // The condition groups as (expand and forced) or (unshown height above maxHeight).
      if (expand && this.columnFormatter != null && this.columnFormatter.isForced() || subreportHeight(this.options, this.subreport) > maxHeight) {
         int recIncr = this.columnFormatter.options.sectionIndex;
         if (this.columnFormatter != null && this.columnFormatter.isForced()) {
            // A subreport that placed no record moves whole to the next page (as SubreportColumnFormatter
            // tells an empty column); one that did goes on there from the break.
            if (column.findLastDataPositionFiltered(false, false) == null || this.columnFormatter.getBreakPosition() == null) {
               this.suppressed = true;
               return;
            }

            // Without a last-fit position, the assertion fails and no state is recorded.
            if (this.columnFormatter.getLastFitPosition() == null) {
               CrystalAssert.ASSERT(false, "Postion after page break in subreport formatter is null.");
               return;
            }

            // The break runs from the break position's section to the last section that fitted.
            // The page number is taken from the break position.
            SectionInstance startSection = this.columnFormatter.getBreakPosition().getSectionInstance();
            SectionInstance stopSection = this.columnFormatter.getLastFitPosition().getSectionInstance();
            breakPos = new PageBreakPosition(startSection, stopSection);
            recIncr = this.columnFormatter.getBreakPosition().getPageNumber();
         } else {
            // A subreport that is too tall, without a forced break, is cut to the available height
            // and continues from the state below.
            this.inPlaceSubreport.setHeight(maxHeight);
         }

         // The state records the height shown, the earlier vertical state, the page number, the
         // break and the column's own state.
         this.state = new FormattedSubreportStateObject(this.inPlaceSubreport.getBounds().getHeight(), this.options.hiddenState, recIncr, breakPos, (FormattedContainerStateObject)this.columnFormatter.state);
      } else if (this.hasPendingPageBreak()) {
         // A pending break with no data placed in the column suppresses the subreport on this
         // page.
         if (column.findLastDataPositionFiltered(false, false) == null) {
            this.suppressed = true;
            return;
         }

         // The break runs from the column's first data position to where the data cursor now
         // stands.
         SectionInstance startSection = column.findDataPosition(false, false).getSectionInstance();
         SectionInstance stopSection = this.formatter.getCurrentPosition().getSectionInstance();
         breakPos = new PageBreakPosition(startSection, stopSection);
         this.state = new FormattedSubreportStateObject(this.inPlaceSubreport.getBounds().getHeight(), this.options.hiddenState, this.columnFormatter.options.sectionIndex, breakPos, (FormattedContainerStateObject)this.columnFormatter.state);
      }

      if (this.columnFormatter != null && shrunk) {
         FormattedContainerStateObject colState = (FormattedContainerStateObject)this.columnFormatter.horizontalState;
         // The column's object states are copied into a new map for the subreport's horizontal
         // state. That state is then applied back to the column.
         Map manySections = new HashMap();
         if (colState != null) {
            manySections.putAll(colState.getObjectStates());
         }

         this.horizontalState = new FormattedContainerHorizontalState(this.inPlaceSubreport.getWidth(), this.inPlaceSubreport.getLeftState(), manySections, this.inPlaceSubreport.getHeight(), null);
         FormattedContainerHorizontalState horState = (FormattedContainerHorizontalState)this.horizontalState;
         horState.setEndPosition(column.getEndPosition(true));
         column.applyState((FormattedContainerStateObject)this.horizontalState);
      }

      if (column != null) {
         int usableWidth = getUsableWidth(this.subreport.getSubreportDefinition());
         int extraSpace = 0;
         int requiredPages;
         if (this.options.fixedHeight) {
            // The number of page widths is rounded up. For example, a width of 25000 with a usable
            // width of 11000 gives (25000 + 10999) / 11000 = 3. A fixed height uses the formatted
            // column's width. Otherwise the subreport object's width is used, with the kept
            // horizontal offset as extra space.
            requiredPages = (column.getWidth() + usableWidth - 1) / usableWidth;
         } else {
            requiredPages = (this.subreport.getWidth() + usableWidth - 1) / usableWidth;
            extraSpace = this.options.keepState == null ? 0 : this.options.keepState.getOffset();
         }

         boolean singleColumn = requiredPages <= 1;
         column.updateLayout(singleColumn, usableWidth, extraSpace);
         // Empty children are removed only when the column's options are not fixed height.
         if (!this.columnFormatter.options.fixedHeight) {
            column.removeEmptyChildren();
         }
      }

   }


    /** This formatter's object is the one it keeps, built in prepareFormat. */
    @Override
    protected FormattedObject createObject() {
        return getFormattedObject();
    }

   @Override
   protected FormattedObject getFormattedObject() {
      return this.inPlaceSubreport;
   }

   @Override
   protected boolean hasState() {
      // A pending page break also counts as state, so a subreport with rows left is carried to the
      // next page.
      if (super.hasState()) {
         return true;
      } else {
         return this.hasPendingPageBreak();
      }
   }

   /**
    * True when an expanding subreport's data cursor moved onto a later page of the subreport than
    * the one this column formats (a break found before), or
    * past the end position of the horizontal page being continued, so rows remain for a later page.
    */
   protected boolean hasPendingPageBreak() {
      if (this.columnFormatter != null && this.inPlaceSubreport.getReportObjectProperties().isExpand()) {
         // For example, a column formatting page 2 while the cursor stands on page 3 returns true.
         if (this.formatter.getCurrentPosition().getPageNumber() > this.columnFormatter.options.sectionIndex) {
            return true;
         }

         if (this.columnFormatter.options.keepState instanceof FormattedContainerHorizontalState) {
            FormattedContainerHorizontalState horState = (FormattedContainerHorizontalState)this.columnFormatter.options.keepState;
            // Without an end position, only the page-number check applies.
            if (horState.getEndPosition() != null) {
               return this.formatter.getCurrentPosition().compareTo(horState.getEndPosition()) > 0;
            }
         }
      }

      return false;
   }

   private boolean adjustForColumn(FormattedColumn column) throws GeneralException {
      // A non-null column exists only when columnFormatter is set, which the dereference below
      // relies on.
      if (column != null) {
         int columnHeight = column.getBounds().getHeight();
         // The frame takes the column's height when it is shorter than the column or taller than
         // the column's maximum height. For example, a 3000-high frame in a 4500-high column
         // becomes 4500.
         if (this.inPlaceSubreport.getHeight() < columnHeight || this.inPlaceSubreport.getHeight() > this.columnFormatter.options.getMaxHeight()) {
            this.inPlaceSubreport.setHeight(columnHeight);
         }

         if (!this.options.fixedHeight) {
            int maxWidth = this.columnFormatter.options.getMaxWidth();
            // The width is capped only when the maximum is positive. A zero or negative maximum
            // leaves the width unchanged and returns false.
            if (this.inPlaceSubreport.getWidth() > maxWidth && maxWidth > 0) {
               this.inPlaceSubreport.setWidth(maxWidth);
               return true;
            }
         }
      }

      return false;
   }

   private static class SubreportColumnFormatter extends ReportColumnFormatter {
      public SubreportColumnFormatter(IObjectFormatter formatter, ObjectFormattingOptions options, int index) {
         super(formatter, options, index);
      }

      @Override
      protected boolean canPageBreakBefore(IFormattedObject obj) {
         // No page break is allowed before any object until the column holds some data position. A
         // subreport that has placed no record therefore never breaks within itself.
         return this.column.findLastDataPositionFiltered(false, false) == null ? false : super.canPageBreakBefore(obj);
      }
   }
}
