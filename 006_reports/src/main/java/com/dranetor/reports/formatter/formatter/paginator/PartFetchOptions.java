/*
 * Immutable value object describing how a part is fetched: a container count, a search direction,
 * an optional bookmark and a page number. Its equals and hashCode let it serve, inside
 * ReportPartFormatter2's PartKey, as part of a cache key.
 */
package com.dranetor.reports.formatter.formatter.paginator;

public class PartFetchOptions
{
  public final int containerCountInPage;
  public final boolean searchForward;
  public final String bookmark;
  public final int pageNumber;
  
  public PartFetchOptions(int containerCountInPage, boolean searchForward, String bookmark, int pageNumber)
  {
    this.containerCountInPage = containerCountInPage;
    this.searchForward = searchForward;
    this.bookmark = bookmark;
    this.pageNumber = pageNumber;
  }
  
  public boolean equals(Object obj)
  {
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    PartFetchOptions other = (PartFetchOptions)obj;
    



    // A null bookmark equals only another null bookmark; non-null bookmarks compare with
    // String.equals.
    if ((this.bookmark == null) && (other.bookmark != null)) {
      return false;
    }
    if ((this.bookmark != null) && (this.bookmark.equals(other.bookmark) == false)) {
      return false;
    }
    return (this.containerCountInPage == other.containerCountInPage) && (this.searchForward == other.searchForward) && (this.pageNumber == other.pageNumber);
  }
  



  public int hashCode()
  {
    int hashCode = 17;
    
    hashCode = hashCode * 37 + this.containerCountInPage;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    hashCode = hashCode * 37 + (this.searchForward ? 1231 : 1237);
    hashCode = hashCode * 37 + this.pageNumber;
    // A null bookmark adds nothing to the hash, which stays consistent with equals since two null
    // bookmarks compare equal.
    if (this.bookmark != null) {
      hashCode = hashCode * 37 + this.bookmark.hashCode();
    }
    return hashCode;
  }
  
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    
    result.append("containerCountInPage (").append(this.containerCountInPage).append("), ");
    
    result.append("searchForward (").append(this.searchForward).append("), ");
    
    result.append("pageNumber (").append(this.pageNumber).append("), ");
    
    result.append("bookmark (").append(this.bookmark).append(")");
    
    return result.toString();
  }
}
