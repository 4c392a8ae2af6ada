package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Reorders all the area pairs on the report so that all the group area pairs
 * are sorted in the order the caller provides.  If some but not all group area pairs
 * are specified, then the return value is null and no changes are made to
 * any area pairs on the report.
 *
 *
 */
public class ReorderGroupAreaPairCommand extends ReportCommand3 {


    //the single argument, a list of Group Area Pair objects
    private final List groupAreaPairs;

    //the state we need to keep around for undo and redo
    private int[] newOrder;

    /**
     * Returns undoable command, if the arguments are valid.  Otherwise returns null.
     *
     * @param document The report to change.
     * @param groupAreaPairs The list of group area pairs to sort.
     * @return Undoable command, or null.
     */
    public static ReportCommand3 create(ReportDocument document,List groupAreaPairs)
    {
        // Refreshes the area pair list before counting group area pairs, so the count check uses
        // the document's current state.
        document.getAreaPairList().refresh();

        // check all arguments are valid
        Iterator it = groupAreaPairs.iterator();
        while (it.hasNext())
        {
            Object o = it.next();
            if (!(o instanceof AreaPair.GroupAreaPair))
                return null;
            // This tests membership in the argument list itself, so it always passes; duplicates
            // are not rejected here.
            if (!groupAreaPairs.contains(o))
                return null;
        }

        // Ensure argument contains all group area pairs.
        if (groupAreaPairs.size() != document.getAreaPairList().getGroupAreaPairCount())
            return null;

        return new ReorderGroupAreaPairCommand(document,groupAreaPairs);
    }

    /**
     * Constructs an ReorderGroupAreaPairCommand on a valid report with a valid
     * list.
     * @param document the report to modify
     * @param groupAreaPairs the list of group area pairs to use
     */
    private ReorderGroupAreaPairCommand(ReportDocument document, List groupAreaPairs)
    {
        super(document, "ReorderGroupAreaPairCommand");
        // Copies the list so later changes by the caller do not alter the order this command
        // applies.
        this.groupAreaPairs = new ArrayList(groupAreaPairs);
    }


    /**
     * Initialises the object so that it can be undone
     * and redone.  We "normalise" the group area pairs to the original list of
     * all group area pairs, and then store the orderings as an array
     * of integers.
     * @throws BaseException
     */
    public void prepare() throws BaseException
    {
        ReportDocument2 document = getDocument();
        int groupCount = document.getGroupAreaPairCount();
        com.dranetor.reports.common.diagnostics.Assertions.check(groupCount == groupAreaPairs.size());
        List orderedPairs = new ArrayList();
        for (int i=0; i<groupCount; ++i)
            orderedPairs.add(document.getGroupAreaPair(i));
        newOrder = new int[groupAreaPairs.size()];

        // create an array of indexes for the current position
        // of the list named groupAreaPairs
        for (int i=0; i<groupAreaPairs.size(); ++i)
        {
            // newOrder[i] is the current position of the pair that should end up at position i;
            // for example, swapping two groups gives {1, 0}.
            int index = orderedPairs.indexOf((AreaPair)groupAreaPairs.get(i));
            newOrder[i] = index;
        }
    }


    /**
     * Puts the group area pairs into the order recorded by prepare.
     * @throws BaseException
     */
    public void redo() throws BaseException
    {
        ReportDocument2 document = getDocument();

        // create an array of the correct size to hold the pairs while we reorder
        int count = document.getGroupAreaPairCount();
        AreaPair[] orderedPairs = new AreaPair[count];

        // reorder the pairs
        for (int i=0;i<count;++i)
        {
            // Reads the pairs in the current order, so redo is only right when applied to the
            // order that prepare saw or that undo restored.
            AreaPair.GroupAreaPair g = document.getGroupAreaPair(newOrder[i]);
            orderedPairs[i] = g;
        }

        //reorder the group area pairs on the report
        document.setGroupAreaPairs(orderedPairs);
    }


    /**
     * Places the group area pairs back in the order they had before prepare.
     * @throws BaseException
     */
    public void undo() throws BaseException
    {
        ReportDocument2 document = getDocument();

        // create an array of the correct size to hold the pairs while we reorder
        int count = document.getGroupAreaPairCount();
        AreaPair[] orderedPairs = new AreaPair[count];

        // reorder the pairs
        for (int i=0;i<count;++i)
        {
            AreaPair.GroupAreaPair g = document.getGroupAreaPair(i);
            // Writes each pair back to the position it came from, inverting redo: the pair now at
            // i returns to newOrder[i].
            orderedPairs[newOrder[i]] = g;
        }

        //reorder the group area pairs on the report
        document.setGroupAreaPairs(orderedPairs);
    }


    /**
     * Commands that reorder the area pairs can be undone.
     */
    public boolean canUndo() {
        return true;
    }
}
