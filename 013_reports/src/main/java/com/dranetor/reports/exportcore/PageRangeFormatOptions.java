/*
 * Stores a list of page ranges as separate properties, one for each index, plus a count property
 * kept alongside them. Writing a range and writing the count are separate calls, so callers keep
 * the two in step. copyFrom and resetPageRanges use the count to decide which indexed keys exist.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportinterface.ICommonPageExportFormatOptions;
import com.dranetor.reports.exportinterface.IPageRange;

/**
 * 
 * This class provides an abstraction for accessing common page export format
 * options.
 */
public class PageRangeFormatOptions extends FormatOptionsBase implements ICommonPageExportFormatOptions {

  /**
   * Range n is stored under this prefix followed by n, so index 2 uses the key "pageRange2".
   */
  public static final String PAGE_RANGE = "pageRange";

  public static final String PAGE_RANGE_COUNT = "pageRangeCount";

  /**
   * Stores a (0,0) range at index 0 while the count stays 0, so that entry sits outside the
   * counted ranges.
   */
  public PageRangeFormatOptions() {
    super();
    // init all format property values to default values
    setPageRangeCount(0);
    setNthPageRange(new PageRange(0, 0), 0);
  }

  /**
   * Starts from an empty map instead of the defaults, then fills it from the argument through
   * copyFrom.
   */
  public PageRangeFormatOptions(PageRangeFormatOptions newProperties) {
    super();
    copyFrom(newProperties);
  }

  public void copyFrom(FormatOptionsBase newProperties) {
    // reset all page ranges before copying
    this.resetPageRanges();
    if (newProperties instanceof PageRangeFormatOptions) {
      // Each source index below this count must hold a range, because setNthPageRange throws
      // NullPointerException for a null range. The PageRange objects copied are shared, and their
      // fields are final.
      int count = ((PageRangeFormatOptions) newProperties).getPageRangeCount();
      // make sure the page range count get copied
      this.setPageRangeCount(count);
      // copy one range at a time
      PageRange range = null;
      for (int i = 0; i < count; i++) {
        String propertyName = PAGE_RANGE + i;
        range = ((PageRangeFormatOptions) newProperties).getPageRange(propertyName);
        this.setNthPageRange(range, i);
      }

    }
  }

  /**
   * Retrieves the Nth page range.
   * <p>
   * 
   * @return Nth page range.
   */
  public IPageRange getNthPageRange(int pageRangeNum) {
    String propertyName = PAGE_RANGE + pageRangeNum;
    return getPageRange(propertyName);
  }

  /**
   * The count is not updated here, so a range written at or beyond getPageRangeCount is ignored by
   * copyFrom and resetPageRanges until the count is raised.
   */
  public void setNthPageRange(IPageRange range, int pageRangeNum) {

    String propertyName = PAGE_RANGE + pageRangeNum;

    // convert other IPageRange implementations to PageRange
    if (!(range instanceof PageRange)) {
      // Other IPageRange implementations are copied into a PageRange so that getPageRange can cast
      // the stored value. A null range throws NullPointerException on this line.
      range = new PageRange(range.getStartValue(), range.getEndValue());
    }
    setPageRange(propertyName, (PageRange) range);
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG)) {
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("CommonPageExportFormatOptions.setNThPageRange   index=")
            .append(pageRangeNum).append("  value=").append(range));
      }
    }
  }

  public int getPageRangeCount() {
    // When the count property is absent, getIntProperty returns 0.
    return getIntProperty(PAGE_RANGE_COUNT);
  }

  public void setPageRangeCount(int count) {
    setIntProperty(PAGE_RANGE_COUNT, count);
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG)) {
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("CommonPageExportFormatOptions.setPageRangeCount  value=")
            .append(count));
      }
    }
  }

  /**
   * Clears all page ranges.
   * <p>
   */
  public void resetPageRanges() {
    int index = 0;
    // Only keys below the current count are removed. A count of 3 removes pageRange0 to
    // pageRange2, but a range stored at index 3 or above stays in the map.
    int upperBound = getIntProperty(PAGE_RANGE_COUNT);
    StringBuffer sb = null;
    for (; index < upperBound; index++) {
      sb = new StringBuffer();
      sb.append(PAGE_RANGE).append(index);
      removeFormatProperty(sb.toString());
    }

    setPageRangeCount(0);
    if (logger != null)
      logger.logDebugMessage("CommonPageExportFormatOptions.resetPageRanges()");
  }

  FormatOptionsBase newInstance() {
    return new PageRangeFormatOptions();
  }

  /**
   * Only the counts are compared, not the range values, so bit 1 is the only flag that can be set.
   * For example, counts 2 and 3 give a modCount of 1, and equal counts give 0.
   */
  void updateModCount(FormatOptionsBase options) {
    PageRangeFormatOptions commonPageOptions = (PageRangeFormatOptions) options;
    int newModCount = 0;
    // flag a changed page range count
    if (this.getPageRangeCount() != commonPageOptions.getPageRangeCount())
      newModCount |= 1;

    this.setModCount(newModCount);
  }
}
