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
