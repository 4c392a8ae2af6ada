package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * This class is used by ObjectFormatter classes to return information to
 * the initiating formatter.  It's used rather than a simple return value
 * or simple reference argument because working with a variable number of
 * outgoing values becomes a major pain.
 *
 */
public final class ObjectFormattingResults
{
  /**
   * If !overflowed and formattedObject != null, this is the formatted object
   * that has been placed on the section.  Normally, most objects defer
   * actually placing the object on the section until completion and if
   * they success, they return a value in this field and no value in the done
   * field.
   * If overflowed is true, this field contains the object that has been
   * partly or completely formatted and requires continuation before placing
   * on the section.
   * If done is true, overflowed is false and this field can be ignored.
   */
  public FormattedObjectState formattedState;

  /**
   * If a value is set, indicates this is a nested IF.FO which has overflowed
   */
  public boolean nested;

  /**
   * Tells if the object has written itself onto the section.
   */
  public boolean done;

  /**
   * Tells whether the object was able to fit itself completely onto the
   * section or not
   */
  public boolean overflowed;

  /**
   * Tells whether the object thinks that it is done doing what needs to be
   * done to it. For example, table classes needs to know if it has no more
   * data to draw
   */
  public boolean finished;

  /**
   * When set after formatting has finished (call to formatObject), it gives
   * information on the last FormattedState output by formatObject. This is
   * useful for information such as knowing which row is the last one that
   * was processed by a table and so forth.
   */
  public FormattedObjectState lastState;

  /**
   * When set before formatting (call to formatObject), it gives
   * information on the positions on a page where formatting can start. This is
   * useful mainly for table related object where a row can be drawn in two
   * encapsulation/format record. The first one would set the position
   * on the last row drawn and the second one the first row drawn. When there
   * is only one piece, only one position is set.
   */
  public SectionPositionTracker.PositionPair extraInfo;

  /** State of the formatter that made the object (copied by BaseObjectFormatter). */
  public FormattedObjectState state = null;

  /** State the formatter cached for reuse. */
  public FormattedObjectState cachedState = null;

  /** State to continue from, horizontally, on the next page. */
  public FormattedObjectState continuedHorizontalObjectState = null;

  /** Whether the object repeats (on each page it spans). */
  public boolean hasRepeat = false;

  /** Whether the object was suppressed. */
  public boolean suppressed = false;

  /** Whether the object is the same as the previous one (duplicate suppression). */
  public boolean sameAsPrevious = false;

  /** Whether a page break was forced by the object. */
  public boolean forcedBreak = false;

  /** Whether the object must be rolled back to keep it together. */
  public boolean rollbackForKeepTogether = false;

  /** Whether formatting stopped at a placeholder. */
  public boolean interruptedByPlaceholder = false;

  /** Whether the section is underlayed below the following ones. */
  public boolean isUnderlayed = false;

  /**
   * The state the object goes on from after a page break (its formatter's state; a container's
   * break state); null when the object ends here.
   */
  public FormattedObjectState pendingBreak = null;

  /**
   * The state an object continues from on the next page.
   */
  public FormattedObjectState continuedObjectState = null;

  /**
   * The state the formatter created for the object (e.g. a subreport's).
   */
  public FormattedObjectState createdState = null;

  /**
   * The child's state kept for continuing its container on the next horizontal page.
   */
  public FormattedObjectState childData = null;

  /**
   * Set when the formatted object is a repeated header.
   */
  public boolean repeatHeader = false;

  /**
   * The data positions a repeating container repeats over, passed up to the parent container.
   */
  public DataPositionRange repeatRange = null;

  /**
   * Set by a child that ends the formatting of its container.
   */
  public boolean stopFormatting = false;

  /**
   * Whether the object stopped: a section that does not fit the room it was offered is left
   * unformatted and marked suppressed (SectionFormatter), or the object goes on on the next page
   * (pendingBreak); its container then breaks after it.
   */
  public boolean isStopped()
  {
    return suppressed || pendingBreak != null;
  }

  /**
   * Every field starts cleared, so hasOutput() is false until a formatter sets done or
   * formattedState.
   */
  public ObjectFormattingResults()
  {
    super();
    formattedState = null;
    nested = false;
    done = false;
    overflowed = false;
    finished = false;
    lastState = null;
    extraInfo = null;
  }

  /**
   * Returns whether the object has written itself completely (done = true)
   * or formattedState contains a valid value that needs to be checked up on
   * later.
   *
   */
  public boolean hasOutput()
  {
    // Either condition is enough. done counts even with no formattedState, and a non-null
    // formattedState counts while overflowed. finished is not consulted.
    return done || formattedState != null;
  }
}
// eof.
