/*
 * Reorders a report's group area pairs as an undoable command. create rejects null arguments,
 * copies the client's list and validates it against the report definition. prepare validates again
 * and turns the list into groupOrder, and redo and undo move pairs by those indexes. groupOrder is
 * the only state the three share, so prepare must run before either, and undo expects the
 * definition still to be in the order redo left.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReorderGroupAreaPairCommand
extends ReportCommand
{
    private static String commandName = "ReorderGroupAreaPairCommand";
    /**
     * The logger name extends the base ReportCommand logger name with the command name, so in
     * log4j it sits below that logger.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    private final List reorderGroupAreaPairList;
    /**
     * Filled by prepare: groupOrder[i] is the index, in the order prepare saw, of the pair that
     * goes to position i.
     */
    private int[] groupOrder;


    /**
     * Logs only when logLevel is enabled. A list that does not match the definition makes validate
     * throw InvalidArgumentException, so any command returned has passed one check.
     */
    public static ReportCommand create(ReportDocument reportDocument, List reorderGroupAreaPairList)
        throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] parms =
            {
                "groupAreaPairList=" + CommandLogHelper.collectionToString(reorderGroupAreaPairList)
            };

            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, parms);
        }

        if (reportDocument == null || reorderGroupAreaPairList == null)
            throw new InvalidArgumentException();

        ReorderGroupAreaPairCommand command = new ReorderGroupAreaPairCommand(reportDocument, reorderGroupAreaPairList);
        command.validate();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    private ReorderGroupAreaPairCommand(ReportDocument reportDocument, List reorderGroupAreaPairList)
    {
        super(reportDocument, commandName);
        // Copied so later changes to the caller's list do not change what this command applies.
        this.reorderGroupAreaPairList = new ArrayList(reorderGroupAreaPairList);
    }



    //Method to check whether the input that we recieve from client is valid
    public void validate()
    throws InvalidArgumentException
    {
        //compare the group area pair list with the one in engine. The two should equal the same number
        if (this.reorderGroupAreaPairList.size() != getCurrentReportDefinition().getGroupCount())
        {
            throw new InvalidArgumentException();
        }

        //compare each individual group area pair
        List engineGroupAreaPairList = getCurrentReportDefinition().getGroupAreaPairs();
        // Together with the size check, this requires every pair the definition holds to appear in
        // the client's list.
        if (!this.reorderGroupAreaPairList.containsAll(engineGroupAreaPairList))
        {
            throw new InvalidArgumentException();
        }
    }

    @Override
    protected void prepare()
        throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        }

        // Checks again against the definition as it stands when prepare runs, not as it was at
        // create.
        validate();

        //Record the sequence in which the group area pairs get sent down from client
        ReportDefinition reportDefinition = getCurrentReportDefinition();
        int groupCout = reportDefinition.getGroupCount();

        //Since we will call groupAreaPairs.indexOf(pair[i]), the number of elements in this list must
        //equal the number in this.reorderGroupAreaPairList
        CrystalAssert.assertTrue(groupCout == this.reorderGroupAreaPairList.size());

        // Snapshot of the current order, so indexOf below maps each pair to its present index.
        List groupAreaPairs = new ArrayList();
        for (int i=0; i < groupCout; i++)
            groupAreaPairs.add(reportDefinition.getGroupAreaPair(i));

        this.groupOrder = new int[this.reorderGroupAreaPairList.size()];
        for (int i=0; i < this.reorderGroupAreaPairList.size(); i++)
        {
            AreaPair ap = (AreaPair)this.reorderGroupAreaPairList.get(i);

            //Find out where the group area pair is in this group area pair list
            //like Group0->footer0, Group1->footer1, etc
            int groupNumber = groupAreaPairs.indexOf(ap);
            // Example: with current pairs [p0, p1, p2] and client list [p2, p0, p1], groupOrder
            // becomes [2, 0, 1].
            this.groupOrder[i] = groupNumber;
        }


        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void redo()
        throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getReportDocument());
        }

        ReportDefinition reportDefinition = getCurrentReportDefinition();
        int groupCount = reportDefinition.getGroupCount();
        AreaPair[] pairs = new AreaPair[groupCount];

        for (int i=0; i < groupCount; i++)
        {
            // With groupOrder [2, 0, 1] and order [p0, p1, p2], this builds [p2, p0, p1].
            AreaPair.GroupAreaPair ap = reportDefinition.getGroupAreaPair(this.groupOrder[i]);
            pairs[i] = ap;
        }

        reportDefinition.setGroupAreaPairs(pairs);


        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    //Method to undo the group area pair reorder command
    @Override
    protected void undo()
    throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }

        ReportDefinition reportDefinition = getCurrentReportDefinition();
        int groupCount = reportDefinition.getGroupCount();
        AreaPair[] pairs = new AreaPair[groupCount];

        for (int i=0; i < groupCount; i++)
        {
            AreaPair.GroupAreaPair ap = reportDefinition.getGroupAreaPair(i);
            // Inverts redo by sending the pair now at i back to groupOrder[i]. From [p2, p0, p1]
            // with [2, 0, 1] this sets pairs[2]=p2, pairs[0]=p0, pairs[1]=p1, which is the
            // original order.
            pairs[this.groupOrder[i]] = ap;
        }

        reportDefinition.setGroupAreaPairs(pairs);


        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

}
