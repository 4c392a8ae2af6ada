package com.dranetor.reports.exportcore;

import com.dranetor.reports.exportinterface.IPageRange;

/**
 * 
 * A range of pages from a start page to an end page.
 */
public class PageRange implements IPageRange {

  /**
   * start page
   */
  private final int startPage;

  /**
   * end page
   */
  private final int endPage;

  /**
   * Creates a page range.
   * 
   * @param start
   *          the start page.
   * @param end
   *          the end page.
   */
  public PageRange(int start, int end) {
    // No order between start and end is enforced, and negative values are accepted.
    this.startPage = start;
    this.endPage = end;
  }

  public static PageRange create(int start, int end) {
    return new PageRange(start, end);
  }

  /**
   * A single page, with start and end both equal to start; createSingle(4) gives 4..4.
   */
  public static PageRange createSingle(int start) {
    return new PageRange(start, start);
  }

  public int getStartValue() {
    return this.startPage;
  }

  public int getEndValue() {
    return this.endPage;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    // The classes must match exactly, so a subclass or another IPageRange with the same pages is
    // not equal.
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }
    PageRange pr2 = (PageRange) obj;
    if (startPage != pr2.getStartValue())
      return false;
    if (endPage != pr2.getEndValue())
      return false;
    return true;
  }

  public int hashCode() {
    return 31 * startPage + endPage;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("startPage=").append(startPage);
    buf.append(" endPage=").append(endPage);
    return buf.toString();
  }
}
