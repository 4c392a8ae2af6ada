/*
 * Checks that the page-start cache finds the start for a page number or a group path, either
 * exactly or as the nearest earlier one. Each test builds starts with the page helper, puts the
 * first one in through setFirstPage and appends later ones in ascending page order, then queries.
 * The exact lookup returns null on a miss, while the find lookups fall back to an earlier start or
 * to the last one.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.reportdefinition.SectionCode;
import org.junit.jupiter.api.Test;

class PageStartCacheTest
{
   /** A page start whose next page number is the given one (its position's page number plus one). */
   private static DefaultPageStartInfo page(int nextPageNumber, GroupPath path)
   {
      // Every start shares the same section instance, so in these tests starts differ only by page
      // number and group path.
      DataPosition position = new DataPosition(new SectionInstance(0, SectionCode.NONE, 0), nextPageNumber - 1);
      return new DefaultPageStartInfo(position, null, path);
   }

   @Test
   void findsExactOrNearestEarlierPageStart()
   {
      PageStartCache cache = new PageStartCache();
      assertFalse(cache.hasPages());
      DefaultPageStartInfo first = page(1, null);
      // The first start goes in through setFirstPage, and the later ones are appended in ascending
      // page order.
      cache.setFirstPage(first);
      cache.appendPage(page(5, null));
      cache.appendPage(page(9, null));

      assertTrue(cache.hasPages());
      // getPage needs an exact match, so 6 (between 5 and 9) yields null. findPage(7) instead
      // falls back to the start for page 5.
      assertEquals(5, cache.getPage(5).getNextPageNumber());
      assertNull(cache.getPage(6));
      assertEquals(5, cache.findPage(7).getNextPageNumber());
      // findPage(1) must return the very object given to setFirstPage.
      assertSame(first, cache.findPage(1));
      // past the last cached start: the last one
      assertEquals(9, cache.findPage(20).getNextPageNumber());
   }

   @Test
   void findsPageBeforeFirstStartWithLaterGroupPath()
   {
      PageStartCache cache = new PageStartCache();
      cache.setFirstPage(page(1, null));
      cache.appendPage(page(5, new GroupPath(new int[] {1})));
      cache.appendPage(page(9, new GroupPath(new int[] {3})));

      // Path {2} lies between {1} and {3}, so the search settles on the start with path {1}, page
      // 5. Path {4} lies past {3} and gives page 9.
      assertEquals(5, cache.findPageForPath(new GroupPath(new int[] {2})).getNextPageNumber());
      assertEquals(9, cache.findPageForPath(new GroupPath(new int[] {4})).getNextPageNumber());
   }

   @Test
   void aPathBeforeEveryCachedPathFindsTheFirstPageWhenItHasNoPath()
   {
      PageStartCache cache = new PageStartCache();
      DefaultPageStartInfo first = page(1, null);
      cache.setFirstPage(first);
      cache.appendPage(page(5, new GroupPath(new int[] {1})));
      cache.appendPage(page(9, new GroupPath(new int[] {3})));

      // Path {0} sorts before every cached path, so the result is the first start, whose path is
      // null.
      assertSame(first, cache.findPageForPath(new GroupPath(new int[] {0})));
   }
}
