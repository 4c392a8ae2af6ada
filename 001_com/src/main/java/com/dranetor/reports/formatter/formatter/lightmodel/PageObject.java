/*
 * Presents a formatted column as a content-model page, and also as its own page attributes.
 * Page-only values are read only when the column is a FormattedPage: margins, orientation, page
 * numbers, first and last flags, and grid line positions. For any other column they come back as
 * null, 0, false or an empty array. The constructor marks non-page columns as not top-level
 * objects. getSize gives the area inside the margins for a real page, while getFullSize always
 * gives the column's minimum size.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;
import com.priterio.sdk.enums.PageOrientationType;

class PageObject
  extends ContainerObjectInfo
  implements IFCMPage, IFCMPageAttributes {
  /**
   * The wrapped column; whether it is a FormattedPage decides most answers below.
   */
  private final FormattedColumn formattedColumn;

  public PageObject(FormattedColumn formattedColumn,
                    final TwipPoint twipPoint,
                    final ILoggerService logger) {
    super(formattedColumn, twipPoint, logger);
    this.formattedColumn = formattedColumn;
    // Only a real page stays a top-level report object; any other column is flagged as nested.
    if (!(this.formattedColumn instanceof FormattedPage)) {
      this.setTopLevelReportObject(false);
    }
    if (this.logger.isEnabled(LogLevel.DEBUG)) {
      this.logger.logDebugMessage("FCM: page object is being created");
    }
  }

  public IFCMPageAttributes getPageAttributes() {
    // The same object serves as its own attributes, since it implements both interfaces.
    return this;
  }

  public Margins getPageMargins() {
    if (this.formattedColumn instanceof FormattedPage) {
      return ((FormattedPage) this.formattedColumn).getMargins();
    }
    else {
      return null;
    }
  }

  public PageOrientationType getPageOrientation() {
    if (this.formattedColumn instanceof FormattedPage) {
      return ((FormattedPage) this.formattedColumn).getOrientation();
    }
    else {
      return null;
    }
  }

  public int getPageNumber() {
    if (this.formattedColumn instanceof FormattedPage) {
      if (logger.isEnabled(LogLevel.DEBUG)) {
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: page object: vertical number is ").append(((FormattedPage) this.formattedColumn).getPageCount()));
      }
      // The vertical page number comes from the page's page count.
      return ( (FormattedPage) this.formattedColumn).getPageCount();
    }
    else {
      // Non-page columns log a warning and report page number 0.
      if (logger.isEnabled(LogLevel.WARNING)) {
        logger.logWarning("Couldn't get a page number");
      }
      return 0;
    }
  }

  public int getHorizontalPageNumber() {
    if (this.formattedColumn instanceof FormattedPage) {
      if (logger.isEnabled(LogLevel.DEBUG)) {
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: page object: horizontal number is ").append(((FormattedPage) this.formattedColumn).getHorizontalPageNumber()));
      }
      return ( (FormattedPage) this.formattedColumn).getHorizontalPageNumber();
    }
    else {
      if (logger.isEnabled(LogLevel.WARNING)) {
        logger.logWarning("Couldn't get a page number");
      }
      return 0;
    }
  }

  public boolean isSuppressed() {
    return false;
  }

  public TwipSize getSize() {
    if (this.formattedColumn instanceof FormattedPage) {
      final TwipSize size = this.formattedColumn.getMinimumSize();
      final Margins margins = ((FormattedPage) this.formattedColumn).getMargins();
      // The margins are subtracted from the minimum size. For example, a width of 12240 with left
      // and right margins of 720 each gives 10800.
      return new TwipSize(size.getWidth() - (margins.getLeft() + margins.getRight())
                          , size.getHeight() - (margins.getTop() + margins.getBottom()));
    }
    else {
      // Non-page columns report their preferred size, with no margins removed.
      return this.formattedColumn.getPreferredSize();
    }
  }

  public TwipSize getFullSize() {
    return this.formattedColumn.getMinimumSize();
  }

  public boolean isLastPage() {
    if (this.formattedColumn instanceof FormattedPage) {
      // A page counts as the last page once it is marked finished.
      return ( (FormattedPage) this.formattedColumn).isFinished();
    }
    else {
      return false;
    }
  }

  public boolean isFirstPage() {
    if (this.formattedColumn instanceof FormattedPage) {
      // Only page number 1 counts as the first page.
      return ( (FormattedPage) this.formattedColumn).getPageNumber() == 1;
    }
    else {
      return false;
    }
  }

  public int[] getPageLinePositions() {
    if (this.formattedColumn instanceof FormattedPage) {
      return ( (FormattedPage) this.formattedColumn).getGridLines();
    }
    else {
      // An empty array rather than null lets callers loop over the result without a check.
      return new int[0];
    }
  }

}
