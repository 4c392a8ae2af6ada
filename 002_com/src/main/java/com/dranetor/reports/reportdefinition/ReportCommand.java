package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonCommand;

import org.apache.log4j.Priority;

/**
 * This class represents a command that can be performed using the document's command
 * facility (including undoing and redoing).
 */
public abstract class ReportCommand extends CommonCommand
{
    /**
     * The ReportDocument that this command applies to.
     */
    private final ReportDocument document;

    /**
     * This is setup so that all ReportCommand instances will have this logger as the
     * parent.
     */
    protected static final String baseCommandLoggerName =
      "com.dranetor.reports.reportdefinition.ReportCommand";

    /**
     * The log priority that commands should generally log at
     */
    protected static final Priority logPriority = Priority.DEBUG;

    /**
     * Constructor
     * @param document     The document to which the command should be applied.
     * @param loggerName   The name of a Log4j Logger instance invoke logging. It
     *                     should start with <code>baseCommandLoggerName</code>.
     */
    protected ReportCommand(ReportDocument document, String loggerName)
    {
        // Passing the logger name up lets each command log under its own logger. Names that start
        // with baseCommandLoggerName inherit that logger's settings.
        super(loggerName);
        this.document = document;
    }

    /**
     * Returns the section index of the target section.
     * @param section The Section object we'd like the index of.
     * @return The index.
     */
    protected int getSectionIndex(Section section)
    {
        int index = document.getReportDefinition().getSectionIndex(section);
        // A section that is not in the report yields -1. That is checked only when assertions are
        // enabled, and otherwise passes -1 through to the caller.
        assert (index != -1);
        return index;
    }

    /**
     * Return the Section object for the target section.
     * @param index Index
     * @return The Section object.
     */
    protected Section getSection(int index)
    {
        // -1 is rejected only when assertions are enabled. Any other out of range index fails in
        // the list lookup.
        assert (index != -1);

        return (Section)document.getReportDefinition().getSections().get(index);
    }

    /**
     * Returns the ReportDefinition object.
     * @return The ReportDefinition object.
     */
    protected ReportDefinition getReportDefinition()
    {
        return (ReportDefinition)document.getReportDefinition();
    }

    /**
     * Returns the ReportDocument object.
     * @return The ReportDocument object.
     */
    protected ReportDocument getDocument()
    {
        return document;
    }

    /**
     * Routine to convert a ReportObject to a ReportObjectReference.
     * @param object The ReportObject object for which to return the reference for.
     * @return The ReportObjectReference object.
     */
    protected ReportObjectReference getObjectReference(ReportObject object)
    {
        // A null object is caught only when assertions are enabled, and otherwise is handed to
        // objectToReference.
        assert (object != null);
        return getReportDefinition().objectToReference(object);

    }

    /**
     * Routine to convert a ReportObjectReference to a ReportObject.
     * @param reference The ReportObjectReference.
     * @return The ReportObject object.
     */
    protected ReportObject getObject(ReportObjectReference reference)
    {
        return getReportDefinition().referenceToObject(reference);
    }

    /**
     * Called before the command is performed.
     */
    @Override
    protected void setup()
    {
        super.setup();
    }

    /**
     * Called after both the command.perform() and command.undo()/command.redo().
     */
    @Override
    protected void dispose()
    {
        super.dispose();
    }

    /**
     * Called when the command is first performed.
     */
    @Override
    protected abstract void perform();

    /**
     * Called to undo this command.
     */
    @Override
    protected void undo()
    {
        super.undo();
    }

    /**
     * Called to redo this command
     */
    @Override
    protected void redo()
    {
        super.redo();
    }

}
