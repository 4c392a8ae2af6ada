/*
 * Holds two flags, fixed in the constructor, saying whether page headers and whether page footers
 * are to be included.
 */
package com.dranetor.reports.formatter.formatter.paginator;

public class PageFormatterInitOptions {
   private boolean includeHeaders;
   private boolean includeFooters;

   public PageFormatterInitOptions(boolean includeHeaders, boolean includeFooters) {
      super();
      this.includeHeaders = includeHeaders;
      this.includeFooters = includeFooters;
   }

   public boolean getIncludeHeaders() {
      return this.includeHeaders;
   }

   public boolean getIncludeFooters() {
      return this.includeFooters;
   }
}
