/*
 * Describes how one report part is fetched: a container count, a search direction, an optional
 * bookmark and a page number, all public and final. equals and hashCode compare all four fields
 * and treat two null bookmarks as equal, so ReportPartsFormatter uses instances inside its
 * page-cache keys.
 */
package com.dranetor.reports.formatter.formatter.paginator;

public class ReportPartFetchOptions {
   public final int containerCountInPage;
   public final boolean searchForward;
   public final String bookmark;
   public final int pageNumber;

   public ReportPartFetchOptions(int containerCountInPage, boolean searchForward, String bookmark, int pageNumber) {
      super();
      this.containerCountInPage = containerCountInPage;
      this.searchForward = searchForward;
      this.bookmark = bookmark;
      this.pageNumber = pageNumber;
   }

   @Override
   public boolean equals(Object o) {
      if (o != null && this.getClass() == o.getClass()) {
         ReportPartFetchOptions other = (ReportPartFetchOptions)o;
         // A null bookmark matches only another null bookmark; a non-null one is compared with
         // String.equals.
         if (this.bookmark == null && other.bookmark != null) {
            return false;
         } else if (this.bookmark != null && !this.bookmark.equals(other.bookmark)) {
            return false;
         } else {
            return this.containerCountInPage != other.containerCountInPage ? false : this.searchForward == other.searchForward && this.pageNumber == other.pageNumber;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Uses the 17/37 multiply-and-add scheme, with 1231 and 1237 for true and false as
      // Boolean.hashCode does. A null bookmark adds nothing, which keeps the hash consistent with
      // equals.
      int hash = 17;
      hash = 37 * hash + this.containerCountInPage;
      hash = 37 * hash + (this.searchForward ? 1231 : 1237);
      hash = 37 * hash + this.pageNumber;
      if (this.bookmark != null) {
         hash = 37 * hash + this.bookmark.hashCode();
      }

      return hash;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("containerCountInPage (" + this.containerCountInPage + "), ");
      builder.append("searchForward (" + this.searchForward + "), ");
      builder.append("pageNumber (" + this.pageNumber + "), ");
      builder.append("bookmark (" + this.bookmark + ")");
      return builder.toString();
   }
}
