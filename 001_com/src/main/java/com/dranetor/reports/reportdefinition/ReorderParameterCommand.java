/*
 * Builds an undoable command that sets the order of the report's parameter fields to a
 * caller-supplied list of ids. The factory logs before and after construction when logging is
 * enabled, and the constructor stores the list and checks it. setup records the current ids in
 * field-manager order, and perform applies the new list through the field manager. undo applies
 * the recorded list, and validateOrder checks each list before use. setup must run before undo,
 * since originalOrder is only filled there.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reorder the parameter list
 */
public final class ReorderParameterCommand extends ReportCommand
{
    /**
     * The command name
     */
    private static final String commandName = "ReorderParameterCommand";

    /**
     * Log handle
     */
    private static Logger log=
            LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + ReorderParameterCommand.commandName);

    /**
     * The old order
      */
    private List<ParameterFieldID> originalOrder;

    /**
     * The new order
     */
    private final List<ParameterFieldID> newOrder;

    /**
     * Command Factory.
     *
     * @param targetOwner the Report the command applies to
     * @param newOrder the new list of parameters
     */
    public static Command create(ReportDocument targetOwner, List<ParameterFieldID> newOrder)
    {
        // The log message is built only when the level is enabled, so collectionToString runs only
        // then.
        if(log.isEnabled(ReorderParameterCommand.logLevel))
        {
            Object[] otherInputs = {"new parameter fields order =" +
                                    CommandLogHelper.collectionToString(newOrder)};
            CommandLogHelper.logCommand(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName,
                                  null, true, targetOwner, otherInputs);
        }

        // With assertions disabled these null checks do nothing, and a null list would instead
        // fail with a NullPointerException when validateOrder iterates it.
        assert targetOwner != null && newOrder != null;

        ReorderParameterCommand command = new ReorderParameterCommand(targetOwner, newOrder);

        if (ReorderParameterCommand.log.isEnabled(ReorderParameterCommand.logLevel))
        {
            CommandLogHelper.logCommand(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName,
                command, false, targetOwner, null);
        }

        return command;
    }

    /**
     * Constructor
     *
     * @param targetOwner the ReportDocument that is the owner of the report object
     * @param newOrder the new parameter order
     */
    private ReorderParameterCommand(ReportDocument targetOwner, List<ParameterFieldID> newOrder)
    {
        super(targetOwner, ReorderParameterCommand.commandName);

        // The caller's list is kept by reference, not copied, so changing it afterwards changes
        // what perform applies.
        this.newOrder = newOrder;

        // Validation needs the field manager, which is reached through the report definition set
        // up by the super constructor.
        this.validateOrder(this.newOrder);
    }

    /**
     * ReorderParameterCommand knows how to perform and undo itself properly.
     *
     * @return true
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Remember the old list for undo
     */
    @Override
    protected void setup()
    {
        if (log.isEnabled(ReorderParameterCommand.logLevel)) CommandLogHelper.logSetup(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName, this, true, getDocument());

        IFieldManager fm = this.getFieldManager();
        // A fresh list is built each time setup runs, so the recorded order is the one in effect
        // when setup is called.
        originalOrder = new ArrayList<ParameterFieldID>();
        for(ParameterFieldDefinition field : fm.getParameterFields())
        {
            originalOrder.add((ParameterFieldID) field.getFieldID());
        }

        if (log.isEnabled(ReorderParameterCommand.logLevel)) CommandLogHelper.logSetup(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName, this, false, getDocument());
    }

    /**
     * Implements the ReorderParameterCommand
     */
    @Override
    protected void perform()
    {
        if (log.isEnabled(ReorderParameterCommand.logLevel)) CommandLogHelper.logPerform(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName, this, true, getDocument());

        // The list is checked again because parameters may have been added or removed between
        // creation and this call.
        this.validateOrder(this.newOrder);

        FieldManagerBase fieldManager = (FieldManagerBase)this.getFieldManager();
        fieldManager.reorderParameterFields(this.newOrder);

        if (log.isEnabled(ReorderParameterCommand.logLevel)) CommandLogHelper.logPerform(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName, this, false, getDocument());
    }

    /**
     * Restore the list to the order before apply was called
     */
    @Override
    protected void undo()
    {
        if (log.isEnabled(ReorderParameterCommand.logLevel)) CommandLogHelper.logUndo(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName, this, true, getDocument());

        // undo relies on setup having filled originalOrder; a null list would throw here.
        this.validateOrder(this.originalOrder);

        FieldManagerBase fieldManager = (FieldManagerBase)this.getFieldManager();
        fieldManager.reorderParameterFields(this.originalOrder);

        if (log.isEnabled(ReorderParameterCommand.logLevel)) CommandLogHelper.logUndo(log, ReorderParameterCommand.logLevel, ReorderParameterCommand.commandName, this, false, getDocument());
    }

    /**
     * Get the field manager from the Report
     *
     * @return the field manager
     */
    private IFieldManager getFieldManager()
    {
        return this.getReportDefinition().getFieldManager();
    }

    /**
     * Sanity check
     *
     * @param order the list.
     */
    private void validateOrder(List<ParameterFieldID> order)
    {
        IFieldManager fieldManager = this.getFieldManager();
        // Both checks are Java assertions, so they only take effect when assertions are enabled;
        // otherwise the loop runs but checks nothing.
        assert order.size() == fieldManager.getParameterFieldCount();

        Iterator<ParameterFieldID> i = order.iterator();
        while(i.hasNext())
        {
            ParameterFieldID id = i.next();
            // A null result from resolve means the id names no parameter in this field manager,
            // and the message names it by getName.
            assert id.resolve(fieldManager) != null
                    : "parameter field: " + id.getName() + " does not exist in the field manager";
        }
    }
}
