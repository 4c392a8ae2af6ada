package com.dranetor.sdk.occa.report.definition;

/**
 *
 * Properties of a page area.
 */
public interface IPageAreaFormat extends IAreaFormat
{
  /*
   * Restrict alloc./printing of Page Footer to avoid overwriting of objects in ongoing group sections
   */
  boolean getEnableReserveMinimumPageFooter();
  /**
   * Restricts how the page footer is allocated and printed so it does not overwrite objects in
   * group sections that are still running.
   */
  void setEnableReserveMinimumPageFooter(boolean p);

}
