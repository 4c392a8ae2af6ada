/*
 * Stores only a character count for a part of a line and reports it as a single run that starts at
 * 0; the graphics context is ignored.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

class TextSegment extends FormatLinePart
{
    int length;

    public TextSegment(String text, com.dranetor.reports.common.text.GraphicsContext gC)
    {
        this.length = text.length();
    }

    private TextSegment(int length)
    {
        this.length = length;
    }

    // creates the segment covering the given character range
    FormatLinePart copyRange(int startChar, int endCharAfterSplitPoint)
    {
        // The new segment's length is the width of the range; for example, startChar 3 and
        // endCharAfterSplitPoint 7 give length 4.
        return new TextSegment(endCharAfterSplitPoint - startChar);
    }

    int getRunCount()
    {
        return 1;
    }

    int getRunLength(int n)
    {
        com.jalrolor.reports.common.asserts.CrystalAssert.check(n == 0);
        return length;
    }

    int getRunStart(int n)
    {
        return 0;
    }
}
