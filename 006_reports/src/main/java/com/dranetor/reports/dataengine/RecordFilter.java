/*
 * Pairs the section position just before a page footer with the one just after a page header,
 * which PageRange reads to mark a page break.
 */
package com.dranetor.reports.dataengine;

public class RecordFilter {
   private SectionPosition beforeFooter = SectionPosition.LAST;
   private SectionPosition afterHeader = SectionPosition.LAST;

   /**
    * Both positions are required; a null for either throws NullPointerException, so the LAST
    * defaults never survive construction.
    */
   public RecordFilter(SectionPosition positionBeforePageFooter, SectionPosition positionAfterPageHeader) {
      if (positionBeforePageFooter != null && positionAfterPageHeader != null) {
         this.beforeFooter = positionBeforePageFooter;
         this.afterHeader = positionAfterPageHeader;
      } else {
         throw new NullPointerException();
      }
   }

   public String toString() {
      return "Page break: position before PF: " + this.beforeFooter.toString() + ", position after PH: " + this.afterHeader.toString();
   }

   public SectionPosition getBeforeFooter() {
      return this.beforeFooter;
   }

   public SectionPosition getAfterHeader() {
      return this.afterHeader;
   }
}
