package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState2;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class PageStart encapsulates the beginning of a page. It also holds the
 * starts of the following horizontal pages of the same page.
 */
public class PageStart implements PageLocation {

   /**
    * Position of the page in the data.
    */
   private final PageKey pageKey;

   /**
    * Formatting state at the start of the page.
    */
   private final FormatState2 formatterInfo;

   /**
    * Returned by getPageSize. Paginator2.getSectionIndex compares section locations against it.
    */
   private final IntPath context;

   /**
    * Horizontal page starts, keyed by horizontal page number.
    */
   private SortedMap horizontalStarts = null;

   /**
    * -1 means no horizontal limit. Otherwise, the limit is the last horizontal page.
    */
   private int horizontalLimit = -1;

   /**
    * -1 until set.
    */
   private int pageSpan = -1;

   /**
    * Creates a page start at <code>pageKey</code>.
    * @param pageKey
    * @param formatterInfo
    * @param context
    */
   public PageStart (PageKey pageKey, FormatState2 formatterInfo, IntPath context) {
      this.pageKey = pageKey;
      this.formatterInfo = formatterInfo;
      this.context = context;
   }

   public PageKey getSectionRange () {
      return pageKey;
   }

   public int getPageN () {
      // The key's page number counts from 0. Example: the initial key with 0 is page 1.
      return pageKey.getPageNumber () + 1;
   }

   public int getVerticalPageN () {
      // A PageStart is always horizontal page 1. Later horizontal pages are kept in
      // horizontalStarts.
      return 1;
   }

   public FormatState2 getHeaderArea () {
      return formatterInfo;
   }

   public FormatState2 getFormatInfo () {
      // The base start carries no format info here. Its format state is returned by getHeaderArea.
      return null;
   }

   public IntPath getPageSize () {
      return context;
   }

 /**
  * Returns this page start.
  */
   public PageStart getPageStart () {
      return this;
   }

   /**
    * Adds a horizontal page start. The first horizontal page is this start itself
    * and is not added.
    */
   public void addHorizontalStart (VerticalPageLocation location) {
      if (location == null) {
         throw new NullPointerException ();
      }

      if (location.getVerticalPageN () == 1) {
         return;
      }

      if (horizontalStarts == null) {
         // Created on first use. A TreeMap keeps the keys ordered, which findStartAtOrBefore needs
         // for headMap.
         horizontalStarts = new TreeMap ();
      }

      Integer horizontalPageN = new Integer (location.getVerticalPageN ());
      horizontalStarts.put (horizontalPageN, location);
   }

   /**
    * Returns the start of horizontal page <code>horizontalPageN</code>, or null if it is not known.
    */
   public PageLocation getStartAt (int horizontalPageN) {
      // Base Start.
      if (horizontalPageN == 1) {
         return this;
      }

      if (horizontalStarts == null) {
         return null;
      }

      Integer key = new Integer (horizontalPageN);
      return (VerticalPageLocation) horizontalStarts.get (key);
   }

   /**
    * Finds the start at or preceding a given horizontalPageN. Returns a page location.
    */
   public PageLocation findStartAtOrBefore (int horizontalPageN) {
      // Base Start.
      if (hasHorizontalLimit ()) {
         // A limit of 1 means there is no other horizontal page.
         if (horizontalLimit == 1) {
            return this;
         }
         if (horizontalPageN > horizontalLimit) {
            horizontalPageN = horizontalLimit;
         }
      }
      if (horizontalStarts == null || horizontalStarts.isEmpty ()) {
         return this;
      }

      Integer key = new Integer (horizontalPageN);
      PageLocation location = getStartAt (horizontalPageN);
      if (location != null) {
         return location;
      }

      // Find the latest key before this one.
      SortedMap tail = horizontalStarts.headMap (key);
      // headMap holds only keys below the requested one. Example: with starts at 2 and 4, a
      // request for 5 returns 4 and a request for 3 returns 2.
      if (tail.isEmpty ()) {
         CrystalAssert.check (false, "headMap.isEmpty ()");
         return this;
      }

      Object tailKey = tail.lastKey ();
      CrystalAssert.check (tailKey != null);
      return (PageLocation) tail.get (tailKey);
   }

   /**
    * Returns true if the last horizontal page of this page is known.
    */
   public boolean hasHorizontalLimit () {
      // -1 means no limit. Paginator2.formatPage sets the limit when a page has no further
      // horizontal split.
      return horizontalLimit != -1;
   }

   public int getHorizontalLimit () {
      return horizontalLimit;
   }

   public void setHorizontalLimit (int pageN) {
      horizontalLimit = pageN;
   }
   /**
    * @return Returns the pageSpan.
    */
   public int getPageSpan () {
      // -1 until Paginator2.formatPage first formats a horizontal page of this page.
      return pageSpan;
   }
   /**
    * @param pageSpan The pageSpan to set.
    */
   public void setPageSpan (int pageSpan) {
      this.pageSpan = pageSpan;
   }
}
