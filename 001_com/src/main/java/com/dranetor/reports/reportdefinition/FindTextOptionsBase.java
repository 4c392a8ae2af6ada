/*
 * Holds three search flags, set once by a protected constructor that subclasses such as
 * FindTextOptions call.
 */
package com.dranetor.reports.reportdefinition;

public class FindTextOptionsBase 
 {

  // Constructors
  protected  FindTextOptionsBase(boolean matchCase, boolean wholeWords, boolean searchBackward) {
    this.matchCase = matchCase;
    this.wholeWords = wholeWords;
    this.searchBackward = searchBackward;
  }

  /**
   * Final fields, so these flags cannot change after construction.
   */
  public final boolean matchCase;
  public final boolean wholeWords;
  public final boolean searchBackward;
}
