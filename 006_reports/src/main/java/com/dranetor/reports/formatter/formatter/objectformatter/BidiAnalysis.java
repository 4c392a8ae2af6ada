package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.format.TextDirection;

import java.text.Bidi;
import java.util.ArrayList;

/**
 * Specialization of <code>BidiLayout</code> that uses the <code>java.text.Bidi</code>
 * class to calculate BIDI layout.
 */
final class BidiAnalysis extends BidiLayout {

    private Bidi bidi;

    public BidiAnalysis(String content, TextDirection textDir) {

        // Any direction other than LEFT_TO_RIGHT, including null, is analysed as right to left.
        int direction = textDir == TextDirection.LEFT_TO_RIGHT ?
                Bidi.DIRECTION_LEFT_TO_RIGHT : Bidi.DIRECTION_RIGHT_TO_LEFT;

        bidi = new Bidi(content, direction);
    }

    private BidiAnalysis(Bidi scoView) {
        bidi = scoView;
    }

    BidiLayout slice(int fromIndex, int toIndex)
    {
        // The slice gets its own Bidi built by createLineBidi for that range of this paragraph's
        // text.
        return new BidiAnalysis(bidi.createLineBidi(fromIndex, toIndex));
    }

    int count()
    {
        return bidi.getRunCount();
    }

    int nextBoundary(int start)
    {
        // start is a run index; the result is the character offset just past that run.
        return bidi.getRunLimit(start);
    }

    int precedingBoundary(int index)
    {
        return bidi.getRunLevel(index);
    }

    /**
     * Converts the given runs (which have logical order from
     * left to right for a left to right paragraph) into visual
     * order as defined by the Unicode bidi algorithm.
     * This works by producing an array viRuns, which indexes
     * access to runs in the order that they should appear.
     *
     * @param runs the logical ordered runs for a paragraph
     * @param viRuns the array to write the result order into.
     *                  Should be pre-sized to runs.length
     */
    static void adjustBreaks(ArrayList runs, int[] viRuns)
    {
        int size = runs.size();
        // Levels must be non-negative and fit a byte; byteValue keeps only the low 8 bits.
        byte[] levels = new byte[size];

        for (int i=0;i<size;i++)
        {
            TextRun run = (TextRun) runs.get(i);
            CrystalAssert.check(run.level >= 0, "Failed Assert: run.level >= 0");

            levels[i] = new Integer(run.level).byteValue();
        }

        Object[] vo = runs.toArray();
        // E.g. levels 0, 1, 1 give the order run 0, run 2, run 1.
        Bidi.reorderVisually(levels, 0, vo, 0, size);
        for (int i=0;i<vo.length;i++)
        {
            // indexOf finds the first equal run, so equal runs all map to the index of the first
            // one.
            viRuns[i] = runs.indexOf(vo[i]);
        }

    }

}
