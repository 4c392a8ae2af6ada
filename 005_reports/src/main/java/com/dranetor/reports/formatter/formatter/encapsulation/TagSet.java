/*
 * Holds two fixed groups of nine tag numbers, each giving tags for report, page and group headers
 * and footers, detail, field and section. The private constructor limits instances to defaultTags
 * and alternateTags.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

public final class TagSet {
   public final int reportHeaderTag;
   public final int reportFooterTag;
   public final int pageHeaderTag;
   public final int pageFooterTag;
   public final int groupHeaderTag;
   public final int groupFooterTag;
   public final int detailTag;
   public final int fieldTag;
   public final int sectionTag;
   /**
    * The arguments follow the constructor's order, so here detailTag is 95, fieldTag 35 and
    * sectionTag 36.
    */
   public static final TagSet defaultTags = new TagSet(30, 31, 34, 37, 32, 33, 95, 35, 36);
   public static final TagSet alternateTags = new TagSet(97, 98, 102, 108, 99, 100, 101, 103, 104);

   private TagSet(int reportHeaderTag, int reportFooterTag, int pageHeaderTag, int pageFooterTag, int groupHeaderTag, int groupFooterTag, int detailTag, int fieldTag, int sectionTag) {
      this.reportHeaderTag = reportHeaderTag;
      this.reportFooterTag = reportFooterTag;
      this.pageHeaderTag = pageHeaderTag;
      this.pageFooterTag = pageFooterTag;
      this.groupHeaderTag = groupHeaderTag;
      this.groupFooterTag = groupFooterTag;
      this.detailTag = detailTag;
      this.fieldTag = fieldTag;
      this.sectionTag = sectionTag;
   }
}
