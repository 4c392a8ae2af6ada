/*
 * Keeps the pages that share one first page number, in the order of their horizontal page numbers.
 * addPage and getPage use the same binary search, so the list stays sorted and holds at most one
 * page per horizontal page number.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import java.util.ArrayList;

class PageSequence {
   private int firstPageNumber;
   private ArrayList<FormattedPage> pages;
   private static final int INITIAL_SIZE = 1;
   private static final int EXPECTED_PAGES = 10;

   /**
    * The first page fixes the sequence's page number; pages added later are not checked against
    * it.
    */
   public PageSequence(FormattedPage page) {
      this.firstPageNumber = page.getPageNumber();
      this.pages = new ArrayList<>(1);
      this.pages.add(page);
   }

   public int getFirstPageNumber() {
      return this.firstPageNumber;
   }

   // Inserts the page in sub-page order; a page whose sub-page index is already present is ignored.
   public void addPage(FormattedPage page) {
      this.pages.ensureCapacity(10);
      int subPageIndex = page.getHorizontalPageNumber();
      // A result of -1 means the list is empty, so the page is appended. Otherwise the probed page
      // decides: an equal number drops the new page, a smaller one puts it after, a larger one
      // before. With pages 1 and 3, adding 2 probes 1, then 3 at index 1, and inserts there.
      int index = this.findPageIndex(subPageIndex);
      if (index == -1) {
         this.pages.add(page);
      } else {
         int foundIndex = this.pages.get(index).getHorizontalPageNumber();
         if (foundIndex != subPageIndex) {
            if (foundIndex < subPageIndex) {
               ++index;
            }

            this.pages.add(index, page);
         }
      }

   }

   /**
    * Returns null when no page has this number, since the search then stops on a neighbour.
    */
   public FormattedPage getPage(int subPageIndex) {
      int index = this.findPageIndex(subPageIndex);
      if (index != -1) {
         FormattedPage page = this.pages.get(index);
         if (page.getHorizontalPageNumber() == subPageIndex) {
            return page;
         }
      }

      return null;
   }

   // Binary search; returns the matching index or the last probed one, -1 if there are no pages.
   private int findPageIndex(int subPageIndex) {
      if (this.pages.isEmpty()) {
         return -1;
      } else {
         int low = 0;
         int high = this.pages.size() - 1;
         int middle = -1;

         while(low <= high) {
            middle = (low + high) / 2;
            int current = this.pages.get(middle).getHorizontalPageNumber();
            if (current < subPageIndex) {
               low = middle + 1;
            } else {
               if (current <= subPageIndex) {
                  break;
               }

               high = middle - 1;
            }
         }

         return middle;
      }
   }
}
