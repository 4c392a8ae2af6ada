package com.dranetor.reports.reportdefinition;

public class FindTextOptions
  extends FindTextOptionsBase  {

  // Constructors
  public  FindTextOptions(boolean matchCase, boolean wholeWords, boolean searchBackward, boolean includeFormulas) {
    // The formula option is stored here. The other three options go to the base class.
    super(matchCase, wholeWords, searchBackward);
    this.includeFormulas = includeFormulas;
  }

  public  FindTextOptions(boolean matchCase, boolean wholeWords, boolean searchBackward) {
    super(matchCase, wholeWords, searchBackward);
    // Without the fourth argument, formulas are not searched.
    this.includeFormulas = false;
  }

  /**
   * Unlike the base class options, this field is neither final nor set only once, so any code can
   * change it.
   */
  public boolean includeFormulas;

  /**
   * True when a search starts anew rather than continuing from the last match.
   */
  public boolean freshSearch;
}
