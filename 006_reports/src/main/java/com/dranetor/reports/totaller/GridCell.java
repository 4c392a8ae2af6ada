/*
 * Declares a cell of totals that is bound to a ChangeContext, started, attached to a cursor with
 * TotalsFlags, and built into a TotalsSink from a GroupPath. It hands out Totaller entries by
 * count, by position or by group path. It builds a Grid of totals for a range against a
 * CrossTabObject, tells whether it lies in a range, and writes its data to an output archive
 * through evaluate.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.totaller.summaries.GroupTree2;

import java.util.ArrayList;

public interface GridCell
{
    GroupTree2 getSettings();

    void apply(boolean pre, GroupPath value);

    void bind(ChangeContext ctx)
            throws TotallerException;

    void start()
            throws TotallerException;

    void attach(int _cursor, TotalsFlags flags)
            throws TotallerException;

    boolean isInRange(int first, int _last);

    void build(GroupPath fv, TotalsSink ct)
            throws TotallerException;

    Grid createTotals(int first, int _last, CrossTabObject ctd)
            throws TotallerException;

    Totaller getTotal(int geo, int _count);

    Totaller getTotalAt(int _geo, int _count, int index);

    Totaller getTotalFor(GroupPath fv);

    GroupPath getArea(int first, int _last);

    /**
     * Writes through a ITslvOutputRecordArchive and declares ArchiveException instead of
     * TotallerException.
     */
    void evaluate(ITslvOutputRecordArchive bw, GroupPath fv, int _last, int _count, int[] _geo, boolean index)
            throws ArchiveException;

    int getCount();

    FormatterException getStream();

    ArrayList getEntries();

    void finish();
}
