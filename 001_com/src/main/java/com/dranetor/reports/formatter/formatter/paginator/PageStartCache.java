/*
 * Indexes page-start records by the number of the page they start (getNextPageNumber), in a sorted
 * map so lookups can fall back to the nearest earlier entry. setFirstPage must be called once,
 * with the record for page 1, before appendPage or either find method. lastPage tracks the entry
 * with the highest number added. findPage and findPageForPath return the closest cached start
 * before the target, by number or by group path. The map is thinned on the 130th append, and on
 * every 130th append after that.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class PageStartCache {
   /**
    * The TreeMap ordering is what lets findPage use headMap for its nearest-earlier fallback.
    */
   private SortedMap<Integer, DefaultPageStartInfo> pagesByNumber = new TreeMap<>();
   private DefaultPageStartInfo firstPage = null;
   private DefaultPageStartInfo lastPage = null;
   /**
    * Appends since the last prune; it counts up to 129 and is reset to 0 when a prune runs.
    */
   private int appendCount = 0;
   private static final int MAX_APPENDS = 128;
   private static final int PAGE_BUCKET_SIZE = 256;
   private static final int HEAD_KEEP = 16;
   private static final int TAIL_KEEP = 16;
   private static final int MAX_SPACING_BUCKETS = 20;

   public boolean hasPages() {
      // The first page and a non-empty map go together, because setFirstPage is the only way the
      // first entry is added.
      assert this.firstPage == null == this.pagesByNumber.isEmpty();

      return this.firstPage != null;
   }

   public void setFirstPage(DefaultPageStartInfo page) {
      assert this.firstPage == null;

      // The first record must start page 1, so the page-1 shortcut in findPage returns the right
      // entry.
      assert page.getNextPageNumber() == 1;

      this.firstPage = page;
      this.addPage(page);
   }

   private void addPage(DefaultPageStartInfo page) {
      assert page != null;

      int pageNumber = page.getNextPageNumber();
      ((SortedMap)this.pagesByNumber).put(pageNumber, page);
      // lastPage only moves forward. When a record has the same number as the current last one,
      // the map entry is replaced but lastPage keeps the older object.
      if (this.lastPage == null || this.lastPage.getNextPageNumber() < pageNumber) {
         this.lastPage = page;
      }

   }

   void appendPage(DefaultPageStartInfo page) {
      assert this.firstPage != null;

      // Every so many appends the cache is thinned out
      if (this.appendCount > 128) {
         // Trace: calls 1 to 129 raise the count from 0 to 129, so call 130 prunes and then adds
         // its page.
         this.prunePages();
         this.appendCount = 0;
      } else {
         ++this.appendCount;
      }

      this.addPage(page);
   }

   DefaultPageStartInfo getPage(int pageNumber) {
      return this.pagesByNumber.get(pageNumber);
   }

   // Returns the cached page start at or closest before the given page number
   DefaultPageStartInfo findPage(int pageNumber) {
      assert this.firstPage != null;

      assert this.lastPage != null;

      assert !this.pagesByNumber.isEmpty();

      // Reached only when assertions are disabled; the caller then receives null.
      if (this.pagesByNumber.isEmpty()) {
         return null;
      } else if (pageNumber == 1) {
         return this.firstPage;
      } else if (pageNumber >= this.lastPage.getNextPageNumber()) {
         return this.lastPage;
      } else {
         DefaultPageStartInfo page = this.pagesByNumber.get(pageNumber);
         if (page != null) {
            return page;
         } else {
            // headMap is strictly below the key, so with cached pages 1, 40 and 80, a request for
            // 60 yields the page-40 record.
            SortedMap headMap = this.pagesByNumber.headMap(pageNumber);
            if (headMap.isEmpty()) {
               // Reached only for numbers below every key, such as 0 or negative values.
               return this.firstPage;
            } else {
               Object lastKey = headMap.lastKey();

               assert lastKey != null;

               return (DefaultPageStartInfo)headMap.get(lastKey);
            }
         }
      }
   }

   DefaultPageStartInfo findPageForPath(GroupPath path) {
      assert this.firstPage != null;

      assert this.lastPage != null;

      assert !this.pagesByNumber.isEmpty();

      GroupPath firstPath = this.firstPage.getGroupPath();
      if (firstPath != null && path.compareTo(firstPath) <= 0) {
         return this.firstPage;
      } else {
         GroupPath lastPath = this.lastPage.getGroupPath();
         // The last page is a shortcut only when its path is below the root level (group level
         // above 0).
         if (lastPath != null && lastPath.getGroupLevel() > 0 && path.compareTo(lastPath) >= 0) {
            return this.lastPage;
         } else {
            DefaultPageStartInfo previous = null;
            Iterator iterator = this.pagesByNumber.values().iterator();

            while(iterator.hasNext()) {
               DefaultPageStartInfo page = (DefaultPageStartInfo)iterator.next();
               GroupPath pagePath = page.getGroupPath();
               if (pagePath != null) {
                  // An equal path also stops the scan, so the page before it is returned. With
                  // paths A (page 1), C (page 40) and E (page 80), a target of C returns page 1.
                  // Records with a null path are skipped.
                  if (path.compareTo(pagePath) <= 0) {
                     return previous == null ? this.firstPage : previous;
                  }

                  previous = page;
               }
            }

            // No cached path is at or beyond the target, so the last record that has a path is
            // returned.
            return previous == null ? this.firstPage : previous;
         }
      }
   }

   // Drops surplus entries, keeping the first and last pages and an evenly spaced sample in between
   private void prunePages() {
      int size = this.pagesByNumber.size();
      // At or below 288 entries nothing is removed.
      if (size <= 288) {
         return;
      } else {
         assert this.firstPage != null;

         assert this.lastPage != null;

         int toRemove = size - 288;
         int firstNumber = this.pagesByNumber.firstKey();
         int lastNumber = this.pagesByNumber.lastKey();
         // Spacing is the page range divided by 256, rounded up and capped at 20. For keys 1 to
         // 1000 it is (999 + 255) / 256 = 4.
         int spacing = Math.min(20, (lastNumber - firstNumber + 256 - 1) / 256);
         if (spacing <= 1) {
            return;
         } else {
            int lastKept = firstNumber;
            Iterator iterator = this.pagesByNumber.keySet().iterator();

            while(true) {
               while(iterator.hasNext()) {
                  int pageNumber = (Integer)iterator.next();
                  assert pageNumber <= lastNumber;

                  boolean keep = false;
                  // Pages numbered below 16 (an absolute number, not relative to the first key)
                  // and those within 16 of the last key are always kept. lastKept starts at the
                  // first key and moves only when a page is kept for spacing.
                  if (pageNumber < 16) {
                     keep = true;
                  } else if (pageNumber >= lastNumber - 16) {
                     keep = true;
                  } else if (pageNumber - lastKept >= spacing) {
                     keep = true;
                     lastKept = pageNumber;
                  }

                  // Once enough have been removed every remaining entry survives. Keys 1 to 400
                  // give spacing 2 and 112 removals: 17, 19, … up to 239 go, leaving 288.
                  if (toRemove == 0) {
                     keep = true;
                  }

                  if (!keep) {
                     iterator.remove();
                     --toRemove;
                  }
               }

               return;
            }
         }
      }
   }
}
