/*
 * Sets the report's four margin formulas as a reversible command and turns web pagination on.
 * prepare records the current margin formulas and web pagination setting. execute delegates to
 * redo, which passes the four formula fields to the report definition and enables web pagination.
 * undo restores both recorded values and signals that the definition changed. Any of the four
 * formulas may be null as long as at least one is given.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command sets the margin formulas. Margin formulas are defined as separate formula fields.
 * <P>
 * Command is reversible.
 * 
 */
public class SetCustomMarginFormulasCommand extends ReportCommand 
{
    private static final String commandName = "SetCustomMarginFormulasCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Margin formulas as they were in prepare, restored as one object by undo.
     */
    private MarginFormulas oldFormulas;
    /**
     * New formula fields, each possibly null, passed unchanged to setMarginFormulas.
     */
    private FormulaFieldDefinition leftFormula, topFormula, rightFormula, bottomFormula;
    /**
     * Web pagination setting read in prepare, so undo can restore it even though redo always sets
     * it to true.
     */
    private boolean wasCustomMargins;

    static public Command create(ReportDocument reportDocument, 
        FormulaFieldDefinition left,
        FormulaFieldDefinition top,
        FormulaFieldDefinition right,
        FormulaFieldDefinition bottom)
    {

     // [logging]
        if (logger.isEnabled(logLevel))
        {
            final Object[] args = new Object[] {
                    "left margin =" + left,
                    "top margin =" + top,
                    "right margin = " + right,
                    "bottom margin =" + bottom 
            };

            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }
        
        // Requires a document and at least one non-null formula; this is checked only when
        // assertions are enabled.
        assert reportDocument != null &&
            // at least one formula
            ((left != null || top != null || right != null || bottom != null));

        //create command
        SetCustomMarginFormulasCommand command = new SetCustomMarginFormulasCommand(
            reportDocument,
            left,top,right,bottom);

        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    private SetCustomMarginFormulasCommand(ReportDocument reportDocument,
        FormulaFieldDefinition left,
        FormulaFieldDefinition top,
        FormulaFieldDefinition right,
        FormulaFieldDefinition bottom)
    {
        super(reportDocument, commandName);
        this.leftFormula = left;
        this.topFormula = top;
        this.rightFormula = right;
        this.bottomFormula = bottom;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * @see Command#prepare
     */
    @Override
    protected void prepare()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // undo relies on both values read here, so prepare has to run before any undo.
        oldFormulas = getReportDefinition().getMarginFormulas();
        wasCustomMargins = getReportDefinition().isWebPaginationSetting();
        
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    /**
     * @see Command#redo
     */
    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        ReportDefinitionModel report = getReportDefinition();
        report.setMarginFormulas(this.leftFormula, this.topFormula, this.rightFormula, this.bottomFormula);
        // Web pagination is switched on whenever these margin formulas are set, whatever its
        // earlier value.
        report.setWebPagination(true);
    }

    /**
     * @see Command#undo
     */
    @Override
    protected void undo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportDefinitionModel report = getReportDefinition();
        // Restores the earlier formulas as one object through the single-argument overload, not
        // the four-field form redo uses.
        report.setMarginFormulas(this.oldFormulas);
        report.setWebPagination(wasCustomMargins);
        // Notify everyone that the developer has changed (therefore is dirty).
        report.notifyChanged();

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }
}
