/*
 * Holds a page's full size and optional margins, and derives the printable size from them.
 * fitToPageWidth widens a page whose content is wider than one printable width. It rounds the
 * width up to whole printable widths, stores the breaks between them as grid lines, and resizes
 * the page while keeping its height.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class PageLayout {
   private final TwipSize fullSize;
   private final Margins margins;

   PageLayout(TwipSize fullSize, Margins margins) {
      this.fullSize = fullSize;
      this.margins = margins;
   }

   int getFullWidth() {
      return this.fullSize.getWidth();
   }

   int getFullHeight() {
      return this.fullSize.getHeight();
   }

   Margins getMargins() {
      return this.margins;
   }

   // Widens the page to a whole number of printable widths when its content is wider than one page.
   void fitToPageWidth(FormattedPage formattedPage) {
      // The page must already fit within the full page height; only its width is changed.
      CrystalAssert.ASSERT(formattedPage.getHeight() <= this.fullSize.getHeight(), "Failed Assert: formattedPage.getHeight () <= fullPageSize.getHeight ()");
      if (formattedPage.getWidth() > this.getPrintableSize().getWidth()) {
         // Example: printable width 10800 and content 25000 give 2 with a remainder, so 3 widths
         // and a new width of 32400 plus both margins.
         int pageMultiples = formattedPage.getWidth() / this.getPrintableSize().getWidth();
         if (formattedPage.getWidth() % this.getPrintableSize().getWidth() != 0) {
            ++pageMultiples;
         }

         int newWidth = pageMultiples * this.getPrintableSize().getWidth();
         if (this.margins != null) {
            newWidth += this.margins.getLeft() + this.margins.getRight();
         }

         // pageMultiples is at least 2 here, which meets the assert in computePageBreaks.
         int[] pageBreaks = this.computePageBreaks(pageMultiples);
         formattedPage.setGridLines(pageBreaks);
         formattedPage.resize(new TwipSize(newWidth, formattedPage.getFullSize().getHeight()));
      }

   }

   /**
    * The first break is the left margin plus one printable width, and each later one is a
    * printable width further on; margin 720, width 10800 and three pages give 11520 and 22320.
    */
   private int[] computePageBreaks(int pageMultiples) {
      CrystalAssert.ASSERT(pageMultiples > 1, "Failed Assert: pageMultiples > 1");
      int[] pageBreaks = new int[pageMultiples - 1];
      int position = 0;

      for(int index = 0; index < pageMultiples - 1; ++index) {
         if (index == 0) {
            position += (this.margins != null ? this.margins.getLeft() : 0) + this.getPrintableSize().getWidth();
         } else {
            position += this.getPrintableSize().getWidth();
         }

         pageBreaks[index] = position;
      }

      return pageBreaks;
   }

   /**
    * Without margins this returns the full size itself; otherwise each call builds a new size with
    * the margins taken off both axes.
    */
   TwipSize getPrintableSize() {
      if (this.margins == null) {
         return this.fullSize;
      } else {
         int printableWidth = this.fullSize.getWidth() - (this.margins.getLeft() + this.margins.getRight());
         int printableHeight = this.fullSize.getHeight() - (this.margins.getTop() + this.margins.getBottom());
         return new TwipSize(printableWidth, printableHeight);
      }
   }
}
