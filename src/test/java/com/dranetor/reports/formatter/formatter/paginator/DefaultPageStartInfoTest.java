/*
 * Tests how a main page start resolves a horizontal page number to a stored horizontal page start;
 * the helper builds a main page at the data start with the given stored pages and page count.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.reports.dataengine.DataPosition;
import org.junit.jupiter.api.Test;

class DefaultPageStartInfoTest
{
   private static DefaultPageStartInfo pageWithHorizontalPages(int count, int... stored)
   {
      DefaultPageStartInfo main = new DefaultPageStartInfo(DataPosition.startPosition, null, null);
      for (int n : stored)
      {
         main.addHorizontalPage(new HorizontalPageStartInfo(main, n, null));
      }
      main.setHorizontalPageCount(count);
      return main;
   }

   @Test
   void resolvesHorizontalPageToExactOrNearestLowerStoredPage()
   {
      DefaultPageStartInfo main = pageWithHorizontalPages(5, 2, 4);

      assertSame(main, main.getPageStartInfo(1));
      // Page 3 is not stored, so the nearest lower stored page, 2, answers.
      assertEquals(2, main.getPageStartInfo(3).getHorizontalPageN());
      assertEquals(4, main.getPageStartInfo(4).getHorizontalPageN());
      // beyond the count: clamped to page 5, answered by stored page 4
      assertEquals(4, main.getPageStartInfo(7).getHorizontalPageN());
      assertSame(main, main.getPageStartInfo(7).getMainPageStart());
   }

   @Test
   void singleHorizontalPageAlwaysAnswersMainPage()
   {
      DefaultPageStartInfo main = pageWithHorizontalPages(1, 2);

      // With a page count of 1, the main page answers any number, even one that has a stored page,
      // and the main page itself counts as page 1.
      assertSame(main, main.getPageStartInfo(2));
      assertEquals(1, main.getHorizontalPageN());
   }
}
