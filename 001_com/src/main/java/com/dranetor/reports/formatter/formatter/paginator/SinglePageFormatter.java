/*
 * Formats one physical page with the inherited column-formatting loop, using a FormattedPage as
 * the column it fills, starting from the page number, horizontal page number and states in the
 * given start info. The page footer's height is held back from other content, and an overflow can
 * become a page break recorded in the format context. When formatting ends, finishFormatting sizes
 * or shrinks the page and works out where the next vertical and horizontal pages start. It then
 * marks the page complete or finalized, adds lines, boxes and watermarks, and lays out the
 * horizontal pages. Callers read the results through getFormattedPage, getNextPageStart,
 * getNextHorizontalPageStart and hasPageBreak.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.KeycodeManager;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.PageBreakPosition;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedContainerHorizontalState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedRow;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportColumnFormatter;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.WatermarkTextObject;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SinglePageFormatter extends ReportColumnFormatter {
   private static final Logger logger;
   private final IPageStartInfo startInfo;
   private final boolean omitHeader;
   private final boolean canInsertPageBreak;
   private final PageLayout pageLayout;
   /**
    * Start of the next vertical page; a value given to the constructor is kept, otherwise
    * finishFormatting builds one when data remains after this page.
    */
   private DefaultPageStartInfo pageBreakState = null;
   private final FormattedPage formattedPage;
   private boolean pageBreakInserted = false;
   /**
    * Start of the next horizontal page; if none is given, finishFormatting creates one while
    * horizontal state remains, and the page is finalized only if this stays null.
    */
   private IPageStartInfo nextPageStartInfo = null;
   /**
    * Height held back for the page footer, worked out once in the constructor.
    */
   private final int headerHeight;
   /**
    * Shared by all instances and created on first use in addWatermarks.
    */
   private static LogicalFont watermarkFont;

   public SinglePageFormatter(ReportFormatInfoBase formatInfo, IObjectFormatter formatter, IPageStartInfo startInfo, DefaultPageStartInfo pageBreakState, IPageStartInfo nextPageStartInfo, boolean formatFlag, boolean omitHeader, boolean canInsertPageBreak, boolean layoutFlag, boolean renderFlag) throws FormulaException {
      // The options take the page number, horizontal page number, column state and horizontal
      // state from the start info, so formatting resumes where that page starts.
      super(formatter, formatter.createOptions(formatInfo, formatter.getPrintableSize(), formatFlag, startInfo.getPageNumber(), startInfo.getHorizontalPageN(), startInfo.getColumnState(), startInfo.getHorizontalState(), true, layoutFlag, new ArrayList(), renderFlag), 0);
      CrystalAssert.ASSERT(formatter != null ? !formatter.ignoresPaging() : true, "SinglePageFormatter's ObjectFormatter must NOT ignore paging!");
      this.startInfo = startInfo;
      this.pageBreakState = pageBreakState;
      this.omitHeader = omitHeader;
      this.canInsertPageBreak = canInsertPageBreak;
      TwipSize pageSize = formatter.getPageSize();
      Margins margins = formatter.getMargins();
      PageOrientationType orientation = formatter.getPageOrientation();
      this.pageLayout = new PageLayout(pageSize, margins);
      this.formattedPage = new FormattedPage(startInfo.getColumnState(), startInfo.getHorizontalState(), startInfo.getPageNumber(), startInfo.getHorizontalPageN(), pageSize, margins, orientation);
      // The inherited column now refers to the page, so objects placed by the inherited loop land
      // on it.
      super.column = this.formattedPage;
      this.headerHeight = this.computeHeaderHeight();
      this.nextPageStartInfo = nextPageStartInfo;
   }

   DefaultPageStartInfo getNextPageStart() {
      return this.pageBreakState;
   }

   IPageStartInfo getNextHorizontalPageStart() {
      return this.nextPageStartInfo;
   }

   FormattedPage getFormattedPage() {
      return this.formattedPage;
   }

   boolean hasPageBreak() {
      return this.pageBreakInserted;
   }

   /**
    * Marks the formatting as finished before it starts: the page is formatted as the last one
    * (PageFormatter: no records are left for it).
    */
   void setPendingLastPage(boolean pendingLastPage) {
      this.setFinished(pendingLastPage);
   }

   @Override
   protected void finishFormatting() throws GeneralException {
      assert this.formattedPage != null;
      // The page gets the printable size before the inherited finish step runs.
      this.formattedPage.setSize(this.pageLayout.getPrintableSize());
      super.finishFormatting();
      // When the context shrinks pages to content and the content is shorter than the printable
      // height, the full height becomes top and bottom margins plus content height, width kept;
      // margins of 720 and content of 5000 give 6440.
      if (this.formattedPage.getPreferredSize().getHeight() < this.pageLayout.getPrintableSize().getHeight() && this.options.formatContext.shrinksPageToContent()) {
         TwipSize shrunkSize = new TwipSize(this.formattedPage.getFullSize().cx, this.formattedPage.getMargins().getBottom() + this.formattedPage.getMargins().getTop() + this.formattedPage.getPreferredSize().cy);
         this.formattedPage.replaceSizeKeepingWidth(shrunkSize);
      }

      assert this.formattedPage.getFullSize().getWidth() <= this.pageLayout.getFullWidth() : "Failed Assert: formattedPage.getFullSize ().getWidth () <= fullPageSize.getWidth ()";
      assert this.formattedPage.getFullSize().getHeight() <= this.pageLayout.getFullHeight() : "Failed Assert: formattedPage.getFullSize ().getHeight () <= fullPageSize.getHeight ()";
      // The start info records the page's final full size.
      this.startInfo.setPageSize(this.formattedPage.getFullSize());
      if (this.options.fixedHeight) {
         this.pageLayout.fitToPageWidth(this.formattedPage);
      }

      assert !this.isAtPlaceholder() || !this.options.newPage : "Failed Assert: !interruptedByPlaceholder || !options.minimal";
      // A next-page start is built only when data remains, none was passed in and the page did not
      // stop at a placeholder. It resumes after the page's last data position with the inherited
      // break state and the deepest group path on the page.
      if (!this.isFinished() && this.pageBreakState == null && !this.isAtPlaceholder()) {
         DataPosition lastPosition = this.formattedPage.getPosition(false);
         assert lastPosition != null && lastPosition.isValid() : "Failed Assert: lastNonPageFooterSection != null && lastNonPageFooterSection.isValid ()";

         GroupPath groupPath = this.findDeepestGroupPath(this.formattedPage);
         this.pageBreakState = new DefaultPageStartInfo(lastPosition, super.breakState, groupPath);
      }

      if (this.nextPageStartInfo == null && super.horizontalState != null) {
         // The next horizontal page shares this page's main page start and takes the next
         // horizontal page number.
         this.nextPageStartInfo = new HorizontalPageStartInfo(this.startInfo.getMainPageStart(), this.startInfo.getHorizontalPageN() + 1, super.horizontalState);
      }

      if (this.isFinished()) {
         this.formattedPage.markComplete();
      }

      if (this.nextPageStartInfo == null) {
         this.formattedPage.markFinalized();
      }

      // Lines, boxes and watermarks are added only when the options' newPage flag is off.
      if (!this.options.newPage) {
         this.finishPage();
      }

      // Example: printable width 10800 and page width 25000 give (25000 + 10799) / 10800 = 3
      // horizontal pages; a width of exactly 10800 gives 1.
      int pageWidth = this.pageLayout.getPrintableSize().cx;
      int startOffset = 0;
      boolean lastPage = false;
      // number of printable page widths needed to hold the content, rounded up
      int pageCount = (this.formattedPage.getWidth() + pageWidth - 1) / pageWidth;
      // With fixed height, the children are copied once for each extra width, and the page is last
      // only if it spans one width. Otherwise it is last when formatting is not incremental and no
      // horizontal page follows, and layout starts at the kept state's offset if there is one.
      if (this.options.fixedHeight) {
         this.formattedPage.replicateChildren(pageCount - 1, pageWidth);
         lastPage = pageCount <= 1;
      } else {
         if (!this.options.isIncremental() && this.nextPageStartInfo == null) {
            lastPage = true;
         }

         if (this.options.keepState != null) {
            startOffset = this.options.keepState.getOffset();
         }
      }

      this.formattedPage.updateLayout(lastPage, pageWidth, startOffset);
      // Empty children are removed only from pages without fixed height.
      if (!this.options.fixedHeight) {
         this.formattedPage.removeEmptyChildren();
      }
   }

   /**
    * Returns the greatest group path, by compareTo, of any section in the tree. A section without
    * a path counts as the root path, as do non-container objects and empty containers; on ties the
    * earlier child wins.
    */
   private GroupPath findDeepestGroupPath(IFormattedObject formattedObject) {
      if (formattedObject instanceof FormattedSection) {
         GroupPath sectionPath = ((FormattedSection)formattedObject).getGroupPath();
         return sectionPath != null ? sectionPath : GroupPath.ROOT_GROUP_PATH;
      } else if (!(formattedObject instanceof FormattedObjectContainer)) {
         return GroupPath.ROOT_GROUP_PATH;
      } else {
         GroupPath deepestPath = GroupPath.ROOT_GROUP_PATH;
         FormattedObjectContainer container = (FormattedObjectContainer)formattedObject;

         for (IFormattedObject child : container.getChildren()) {
            GroupPath childPath = this.findDeepestGroupPath(child);
            if (childPath != null && childPath.compareTo(deepestPath) > 0) {
               deepestPath = childPath;
            }
         }

         return deepestPath;
      }
   }

   @Override
   protected IFormattedObject formatObjectAt(DataPosition position, ObjectFormattingResults results) throws GeneralException {
      // With no height left and nothing yet on the page, no object could ever be placed, so
      // formatting fails here.
      if (super.currentMaxSize.getHeight() <= 0 && this.formattedPage.getChildCount() == 0) {
         throw new GeneralException("JRC00002262", "", FormatterResources.getFactory(), "PageAreaTooLarge");
      } else {
         return super.formatObjectAt(position, results);
      }
   }

   @Override
   protected boolean isBreakAllowed() {
      return false;
   }

   @Override
   protected void onObjectAdded(IFormattedObject formattedObject) {
      // Only objects with a non-empty data position are passed to the inherited handling.
      DataPosition position = formattedObject.getDataPosition(true);
      if (position != null && !position.isEmpty()) {
         super.onObjectAdded(formattedObject);
      }

   }

   @Override
   protected void insertVerticalBreak() throws GeneralException {
      // Overflow can be handled only if some data precedes the current and rollback positions (the
      // report header before the page header of the first page), or the page stops at a
      // placeholder. Otherwise even an empty page cannot hold the content.
      if (!this.formatter.getCurrentPosition().isAtPageStart() && (!this.getBreakPosition().isAtPageStart() || this.formattedPage.getDataPosition(true).isReportHeader()) || this.isAtPlaceholder()) {
         super.insertVerticalBreak();
         // A rollback, where the break position differs from the current position, is expected
         // only when this formatter may insert page breaks.
         boolean needToRollback = !this.getBreakPosition().equals(this.formatter.getCurrentPosition());
         assert !needToRollback || this.canInsertPageBreak : "Failed Assert: !needToRollback || canInsertPageBreak";
         // The page is marked suspended whether or not a break record is applied.
         super.suspended = true;
         if (this.canInsertPageBreak) {
            // The break spans from the rollback record to the record the overflow stopped at (the last
            // fit position; the formatter itself is back at the rollback record). It is added to the
            // format context so later passes break at the same place.
            PageBreakPosition breakPosition = new PageBreakPosition(this.getBreakPosition().getSectionInstance(), this.getLastFitPosition().getSectionInstance());
            this.formatter.applyPageBreak(breakPosition);
            this.pageBreakInserted = true;
            if (logger.isDebugEnabled()) {
               logger.debug("#### Page break inserted " + breakPosition.toString());
            }
         }
      } else {
         throw new GeneralException("JRC00002263", "", FormatterResources.getFactory(), "PageAreaTooLarge");
      }
   }

   /**
    * A page with no data position at all is not at a placeholder; only an empty position counts.
    */
   private boolean isAtPlaceholder() {
      DataPosition position = this.formattedPage.getDataPosition(true);
      return position != null && position.isEmpty();
   }

   private int computeHeaderHeight() {
      // Zero when omitHeader is set and the report's printing is not suppressed; otherwise the
      // page footer height below.
      if (this.omitHeader && !this.getReportDefinition().isPrintSuppressed()) {
         return 0;
      } else {
         Area area = this.getReportDefinition().getAreaByCode(AreaCode.pageFooter);
         // The height reserved at the page bottom is the page footer's; a report without a page
         // footer area reserves no height.
         return area == null ? 0 : area.getRequiredHeight();
      }
   }

   @Override
   protected TwipSize computeMaxSize() {
      TwipSize baseSize = super.computeMaxSize();
      TwipSize availableSize;
      // The page footer phase gets exactly the footer height. Other phases get the rest, which
      // never goes below zero, so the footer's room stays free below them. Example: base 15000 and
      // footer 1440 leave 13560.
      if (this.formatter.getCurrentPosition().isPageFooter()) {
         availableSize = new TwipSize(baseSize.getWidth(), this.headerHeight);
      } else {
         int remainingHeight = baseSize.getHeight() - this.headerHeight;
         if (remainingHeight < 0) {
            remainingHeight = 0;
         }

         availableSize = new TwipSize(baseSize.getWidth(), remainingHeight);
      }

      return availableSize;
   }

   @Override
   protected DataPosition getContainerEndPosition() {
      // The end position depends on whether the page stopped at a placeholder.
      return super.container.getEndPosition(this.isAtPlaceholder());
   }

   @Override
   public void setSuspended(boolean suspended) {
      super.setSuspended(suspended);
   }

   protected boolean allowsPartialObjects() {
      return false;
   }

   @Override
   protected void finalizeHorizontalState() {
      super.finalizeHorizontalState();
      // Any remaining horizontal state is then applied to the container, which must accept it as a
      // FormattedContainerHorizontalState.
      if (super.horizontalState != null) {
         super.container.applyState((FormattedContainerHorizontalState)super.horizontalState);
      }

   }

   // Walks the children from last to first looking for a section that starts at least 200 twips above the bottom limit.
   private FormattedSection findSection(FormattedObjectContainer container, SectionSearchResult searchResult, int top, int left, int bottomLimit) {
      // Offsets add up through the recursion, so childTop is measured from the page top; a section
      // at top 15700 against a limit of 15840 has only 140 left and is skipped. Areas, columns and
      // rows are searched inside, and other objects are passed over. On the way back, each area
      // level overwrites the recorded area, parent and position, so the outermost area on the path
      // is kept.
      for (int index = container.getChildCount() - 1; index >= 0; index--) {
         IFormattedObject child = container.getChild(index);
         TwipPoint offset = container.getChildOffset(child);
         int childTop = top + offset.y;
         int childLeft = left + offset.x;
         if (child instanceof FormattedArea) {
            FormattedSection found = this.findSection((FormattedObjectContainer)child, searchResult, childTop, childLeft, bottomLimit);
            if (found != null) {
               searchResult.area = (FormattedObjectContainer)child;
               searchResult.container = container;
               searchResult.areaTop = childTop;
               searchResult.areaLeft = childLeft;
               return found;
            }
         } else if (!(child instanceof FormattedColumn) && !(child instanceof FormattedRow)) {
            if (child instanceof FormattedSection) {
               FormattedSection section = (FormattedSection)child;
               if (bottomLimit - childTop >= 200) {
                  searchResult.section = section;
                  return section;
               }
            }
         } else {
            FormattedSection found = this.findSection((FormattedObjectContainer)child, searchResult, childTop, childLeft, bottomLimit);
            if (found != null) {
               return found;
            }
         }
      }

      return null;
   }

   /**
    * The licence marking of a finished page: when the engine's keycode carries the watermark
    * flag, or when no valid keycode was found (KeycodeManager keeps none that fails its checks),
    * the page gets one watermark per printable page width it spans. The page is this formatter's
    * column, so the column width is the printable width; the count is the number of printable
    * widths, rounded up, as finishFormatting counts them for the horizontal pages. Before that the
    * page's lines and boxes are laid over its sections, as a subreport's column gets them.
    */
   private void finishPage() throws GeneralException {
      this.formatLinesAndBoxes();
      KeycodeManager.KeycodeInfo keycodeInfo = Engine.getDefault().getKeycodeManager().getKeycodeInfo();
      if (keycodeInfo == null || keycodeInfo.hasWatermark()) {
         int columnWidth = this.pageLayout.getPrintableSize().cx;
         int watermarkCount = (this.formattedPage.getWidth() + columnWidth - 1) / columnWidth;
         this.addWatermarks(this.formattedPage, columnWidth, watermarkCount);
      }
   }

   // Stretches the lowest suitable section to the page bottom and places watermark text objects in it.
   private void addWatermarks(FormattedPage page, int columnWidth, int watermarkCount) throws GeneralException {
      // An empty page, or one without a suitable section, gets no watermark.
      if (page.getChildCount() != 0) {
         Object unusedSection = null;
         Object unusedArea = null;
         int pageHeight = page.getHeight();
         SectionSearchResult searchResult = new SectionSearchResult();
         FormattedSection section = this.findSection(page, searchResult, 0, 0, pageHeight);
         FormattedArea area = (FormattedArea)searchResult.area;
         int textLeft;
         if (section == null) {
            return;
         }

         // The area is stretched so its bottom meets the page bottom, and the section's height
         // becomes the area's height minus the section's offset in it.
         area.setHeight(pageHeight - searchResult.areaTop);
         section.setHeight(area.getHeight() - area.getChildOffset(section).y);
         int sectionWidth = section.getWidth();
         int watermarkSpacing;
         // Watermarks are spaced by the smaller of the column width and the section width.
         if (columnWidth < sectionWidth) {
            watermarkSpacing = columnWidth;
         } else {
            watermarkSpacing = sectionWidth;
         }

         if (watermarkFont == null) {
            watermarkFont = this.getReportDefinition().getFontManager().getLogicalFont("Arial", LogicalFont.Family.SWISS, LogicalFont.Pitch.DEFAULT, 200, false, false, false, 400);
         }

         TwipSize textSize = null;
         Color backgroundColour = section.getBackgroundColour();
         Color textColour;
         // Text is white on a black background and black otherwise, including when the section has
         // no background colour.
         if (backgroundColour == null) {
            textColour = Color.black;
         } else if (backgroundColour.equals(Color.black)) {
            textColour = Color.white;
         } else {
            textColour = Color.black;
         }

         for(int index = 0; index < watermarkCount; ++index) {
            TextObject watermark = WatermarkTextObject.create(section.getSection(), watermarkFont, textColour);
            if (textSize == null) {
               // The text is measured once with the first watermark's font, and that size is
               // reused for the rest.
               textSize = watermark.getFontColourProperties().getFont().getStringSize(WatermarkTextObject.watermarkText.toCharArray(), 0, WatermarkTextObject.watermarkText.length());
            }

            watermark.setSize(textSize);
            // Each watermark ends 100 twips short of the right edge of its own spacing slot and
            // sits on the section bottom, both clamped at zero. With spacing 10800 and text width
            // 3000, the first starts at 7700 and the second at 18500.
            textLeft = watermarkSpacing * (index + 1) - textSize.getWidth() - 100;
            int textTop = section.getHeight() - textSize.getHeight();
            if (textLeft < 0) {
               textLeft = 0;
            }

            if (textTop < 0) {
               textTop = 0;
            }

            watermark.setPosition(new TwipPoint(textLeft, textTop));
            // Each watermark is formatted on its own and added as a child of the section.
            FormattedTextObject formattedWatermark = (FormattedTextObject)FormattedReportObject.create(null, null, watermark, null, null);
            formattedWatermark.format(null, false, null, null);
            section.addChild(formattedWatermark);
         }

      }
   }

   static {
      // The logger is named after the package.
      logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.paginator");
      watermarkFont = null;
   }

   /**
    * Filled by findSection: section is set for any section found, while area, its parent container
    * and its top and left are set only when the section lies inside a FormattedArea.
    */
   private final class SectionSearchResult {
      FormattedObjectContainer section;
      FormattedObjectContainer area;
      FormattedObjectContainer container;
      int areaTop;
      int areaLeft;
   }
}
