package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * <p>Description: contains a bidi run record.
 * A bidi run  is a contiguous sequence of characters all of <br>
 * the same bidi embedding level.  <br>
 */
public final class RunInfo
{

    /** char offset in text at which run (segment) starts (index into char array doesn't account for de-embedding) */
    public final int offset;

    /**length of run */
    public final int length;

    /** the bidi embedding level of the run.  <br>
     * EVEN levels designate LTR   <br>
     * ODD  levels designate RTL <br>
     */
    public final int bidiLevel;

    /** index of the line containing the run */
    public final int lineIndex;

    /** primarily convenience member to represent rtl info */
    public final boolean isRightToLeft;

    /** text runs (see textRun): index of the paragraph element the run takes its text from, -1 otherwise */
    public final int elementIndex;

    /** text runs: index in the element's text of the run's first character */
    public final int start;

    /** same as start */
    public final int startOffset;

    /** same as start */
    public final int indexInElement;

    /** text runs: the run is one tab character */
    public final boolean isTab;

    /** text runs: the run stands for an inline field (not text of a text element) */
    public final boolean isField;

    /** text runs: position of the decimal point in the run, -1 for none */
    public final int decimalPointPos;

    /** text runs: the run reaches the end of its element's text */
    private boolean terminated = true;

    /** Creates a run record <br>
     * @param offset index of de-embedded first character of run in the text array
     * @param length length of the run before de-embedding (number of characters in run)
     * @param lineIndex index of the line containing the run
     * @param preDeEmbeddingRitctRightToLeft whether the run is right to left
     * @param lvl the bidi embedding level of the run
     */
    public RunInfo( int offset, int length, int lineIndex, boolean preDeEmbeddingRitctRightToLeft, int lvl)
    {
      this.offset = offset;
      this.length = length;
      this.lineIndex = lineIndex;
      // Stored as given, not derived from lvl, so it can disagree with isLeftToRight().
      this.isRightToLeft = preDeEmbeddingRitctRightToLeft;
      this.bidiLevel = lvl;
      this.elementIndex = -1;
      this.start = offset;
      this.startOffset = offset;
      this.indexInElement = offset;
      this.isTab = false;
      this.isField = false;
      this.decimalPointPos = -1;
    }

    private RunInfo(int length, int elementIndex, int indexInElement, boolean isTab, int decimalPointPos, boolean isField)
    {
      this.offset = indexInElement;
      this.length = length;
      this.lineIndex = -1;
      this.isRightToLeft = false;
      this.bidiLevel = 0;
      this.elementIndex = elementIndex;
      this.start = indexInElement;
      this.startOffset = indexInElement;
      this.indexInElement = indexInElement;
      this.isTab = isTab;
      this.isField = isField;
      this.decimalPointPos = decimalPointPos;
    }

    /** Creates a text run of a paragraph: length characters of element elementIndex from indexInElement
     * (one tab character when isTab); it is left to right, at bidi level 0.
     */
    public static RunInfo textRun(int length, int elementIndex, int indexInElement, boolean isTab, int decimalPointPos)
    {
      return new RunInfo(length, elementIndex, indexInElement, isTab, decimalPointPos, false);
    }

    /** Marks whether the run reaches the end of its element's text; returns this run. */
    RunInfo terminatedIf(boolean reachesElementEnd)
    {
      this.terminated = reachesElementEnd;
      return this;
    }

    public boolean isTerminated()
    {
      return terminated;
    }

    /** Returns true if the run is ltr. <br>
     * @return true if the bidi level is even
     */
    public boolean isLeftToRight()
    {
      // Levels 0 and 2 are left to right and level 1 is right to left. A negative odd level yields
      // -1 here and also counts as right to left.
      return bidiLevel % 2 == 0;
    }


}
