/*
 * Parses a page-range value such as 1-3,7 into a PageRange holding one SinglePageRange per
 * comma-separated part, plus the lowest and highest page named. A blank value or 0 means all
 * pages. A malformed part throws IllegalExportPropertyValueException with one of three message
 * keys, chosen by the kind of error. Ranges are neither sorted nor merged.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public final class PageRangeParser
{
   public static final class SinglePageRange implements Comparable<SinglePageRange>
   {

      public SinglePageRange(final int i_start, final int i_end)
      {
         this.start = i_start;
         this.end = i_end;
      }

      public int getStart()
      {
         return this.start;
      }

      public int getEnd()
      {
         return this.end;
      }

      public boolean contains(final int i_pageIndex)
      {
         return i_pageIndex <= this.end && i_pageIndex >= this.start;
      }

      @Override
      public int compareTo(final SinglePageRange o)
      {
         // Orders by start only, so [2-3] and [2-8] compare as 0 even though equals tells them
         // apart.
         return this.start < o.start ? -1 : this.start > o.start ? 1 : 0;
      }

      @Override
      public boolean equals(final Object o)
      {
         return o instanceof SinglePageRange && this.start == ((SinglePageRange)o).start && this.end == ((SinglePageRange)o).end;
      }

      @Override
      public int hashCode()
      {
         int result = 17;
         // For [2-5]: 37*17+2 = 631, then 37*631+5 = 23352.
         result = 37 * result + start;
         result = 37 * result + end;
         return result;
      }

      @Override
      public String toString()
      {
         if (this.start == this.end)
         {
            return "[" + this.start + "]";
         }
         return "[" + this.start + "-" + this.end + "]";
      }

      private int start;
      private int end;
   }


   public static final class PageRange
   {
      private void addRange(final SinglePageRange i_range)
      {
         this.ranges.add(i_range);
         // Widens the bounds. The starting field values, Integer.MAX_VALUE - 1 and
         // Integer.MIN_VALUE + 1, guarantee that the first range sets both.
         if (this.minPage > i_range.start)
         {
            this.minPage = i_range.start;
         }
         if (this.maxPage < i_range.end)
         {
            this.maxPage = i_range.end;
         }
      }

      private void setAllPages()
      {
         // No ranges are stored in this mode, so contains answers from allPages alone.
         this.minPage = 1;
         this.maxPage = Integer.MAX_VALUE - 1;
         this.allPages = true;
      }

      private void normalizeBounds()
      {
         // A value made only of commas yields no ranges. The bounds are then reset so min and max
         // read 0, and contains is false for every page.
         if (0 == this.ranges.size())
         {
            this.maxPage = 0;
            this.minPage = 0;
         }
      }

      public boolean isAllPages()
      {
         return this.allPages;
      }

      public int getMinPage()
      {
         return this.minPage;
      }

      public int getMaxPage()
      {
         return this.maxPage;
      }

      public boolean contains(final int i_pageIndex)
      {
         // In all-pages mode every page from 1 up counts, while 0 and negative pages fall through
         // to the empty range list and give false.
         if (this.allPages && i_pageIndex > 0)
         {
            return true;
         }
         for (SinglePageRange r : this.ranges)
         {
            if (r.contains(i_pageIndex))
            {
               return true;
            }
         }
         return false;
      }

      public List<SinglePageRange> getRanges()
      {
         return Collections.unmodifiableList(this.ranges);
      }

      @Override
      public String toString()
      {
         return this.ranges.toString();
      }

      private List<SinglePageRange> ranges = new ArrayList<SinglePageRange>();
      private int minPage = Integer.MAX_VALUE - 1;
      private int maxPage = Integer.MIN_VALUE + 1;
      private boolean allPages = false;
   }

   public static PageRange parse(final String i_value)
      throws IllegalExportPropertyValueException
   {
      PageRange result = new PageRange();

      String s = i_value.trim();
      // The value 0 means all pages only when it is the whole trimmed value; a 0 inside a list is
      // rejected per part.
      if (s.length() == 0 || s.compareTo("0") == 0)
      {
         result.setAllPages();
         return result;
      }
      String delimter = ",";
      // StringTokenizer skips empty tokens, so 1,,3 gives two parts. Parts are not trimmed: in 1,
      // 3 the part " 3" fails to parse and is rejected.
      StringTokenizer tokenizer = new StringTokenizer(s, delimter, false);

      while (tokenizer.hasMoreTokens())
      {
         String singleRangeSpec = tokenizer.nextToken();
         result.addRange(parseSingleRange(singleRangeSpec));
      }
      result.normalizeBounds();
      return result;
   }

   private static SinglePageRange parseSingleRange(final String i_value)
      throws IllegalExportPropertyValueException
   {
      // locate dash
      int pos = i_value.indexOf("-");
      // A leading dash, as in -5, is rejected before any parsing.
      if (pos == 0)
      {
         throw new IllegalExportPropertyValueException("JRC00003647", "",        //Dash not allowed at beginning of string
                                                       "com.torvevia.priterio.exporter.pageRange", i_value);
      }
      else if (pos > 0)
      {
         String startStr = i_value.substring(0, pos);
         // Splits at the first dash, so 3-5-7 leaves 5-7 as the end, which fails to parse.
         String endStr = i_value.substring(pos + 1);
         int start = 0;
         int end = 0;
         try
         {
            start = Integer.parseInt(startStr);
            end = Integer.parseInt(endStr);
         }
         catch (RuntimeException e)
         {
         }
         // A parse failure leaves 0, so unparsable and non-positive numbers share this rejection.
         if (start <= 0 || end <= 0)
         {
            throw new IllegalExportPropertyValueException("JRC00003648", "",    //Invalid Number for range
                                                          "com.torvevia.priterio.exporter.pageRange", i_value);
         }
         // Reversed ranges are accepted and swapped, so 9-4 becomes [4-9].
         if (end < start)
         {
            int temp = start;
            start = end;
            end = temp;
         }
         return new SinglePageRange(start, end);
      }
      else
      {
         int value = 0;
         try
         {
            value = Integer.parseInt(i_value);
         }
         catch (RuntimeException e)
         {
         }
         if (value <= 0)
         {
            throw new IllegalExportPropertyValueException("JRC00003649", "",    //Invalid Number for page
                                                          "com.torvevia.priterio.exporter.pageRange", i_value);
         }
         // A single page n becomes the range [n-n].
         return new SinglePageRange(value, value);
      }
   }
}
