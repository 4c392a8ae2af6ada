/*
 * Callback that receives a page number, the page total and a printing flag.
 */
package com.torvevia.priterio.viewer.core;

public interface PrintObserver
{
  public void printingPage(int pageNo, int totalPages, boolean printing);
}
