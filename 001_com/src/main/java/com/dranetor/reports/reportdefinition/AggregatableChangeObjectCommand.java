package com.dranetor.reports.reportdefinition;

/**
 * A change to one report object that can also run as one step of an aggregate change (the same
 * change applied to several objects, or a change made by a larger command).
 * <p>
 * The command manager calls setup, then perform; undo and redo follow. Setup runs prepare and then
 * finishPrepare. The default prepare runs the preparation steps in this order: validate,
 * prepareSetup, preparePerform, captureOldState, saveUndoState, prepareUndo, collectProperties,
 * and, for an aggregate step only, skipAggregation. A subclass overrides the steps it needs (or
 * prepare itself); perform runs performCommand unless the subclass overrides perform or execute,
 * undo runs undoCommand unless the subclass overrides undo, and redo checks the command again with
 * revalidate before it performs it again. Release drops the state kept for undo through dispose.
 */
public abstract class AggregatableChangeObjectCommand extends ChangeObjectCommand
{
    private final boolean aggregate;

    /**
     * @param reportDocument affected report document.
     * @param commandName name of this command.
     * @param reportObject affected report object.
     * @param isAggregate whether the command runs as a step of an aggregate change.
     */
    AggregatableChangeObjectCommand(ReportDocument reportDocument, String commandName, ReportObject reportObject, boolean isAggregate)
    {
        super(reportDocument, commandName, reportObject);
        this.aggregate = isAggregate;
    }

    public final boolean isAggregate()
    {
        return this.aggregate;
    }

    @Override
    protected void setup()
    {
        prepare();
        finishPrepare();
    }

    @Override
    protected void prepare()
    {
        validate();
        prepareSetup();
        preparePerform();
        captureOldState();
        saveUndoState();
        prepareUndo();
        collectProperties();
        if (this.aggregate)
        {
            skipAggregation();
        }
    }

    /**
     * Throws when the command cannot run on the report as it is now.
     */
    void validate()
    {
    }

    /**
     * Checks the command again before a redo; the report may have changed since setup.
     */
    void revalidate()
    {
    }

    void prepareSetup()
    {
    }

    void preparePerform()
    {
    }

    /**
     * Reads what undo restores.
     */
    void captureOldState()
    {
    }

    /**
     * Saves what undo restores.
     */
    void saveUndoState()
    {
    }

    void prepareUndo()
    {
    }

    /**
     * Gathers the properties that undo restores.
     */
    void collectProperties()
    {
    }

    /**
     * The extra preparation of an aggregate step.
     */
    void skipAggregation()
    {
    }

    /**
     * The last step of setup, after prepare.
     */
    void finishPrepare()
    {
    }

    @Override
    protected void execute()
    {
        performCommand();
    }

    /**
     * The change itself, for subclasses that do not override perform or execute.
     */
    protected void performCommand()
    {
        super.execute();
    }

    @Override
    protected void undo()
    {
        undoCommand();
    }

    /**
     * Reverts the change, for subclasses that do not override undo.
     */
    protected void undoCommand()
    {
        super.undo();
    }

    @Override
    protected void redo()
    {
        revalidate();
        super.redo();
    }

    @Override
    void release()
    {
        dispose();
        super.release();
    }

    /**
     * Drops the state kept for undo.
     */
    protected void dispose()
    {
    }
}
