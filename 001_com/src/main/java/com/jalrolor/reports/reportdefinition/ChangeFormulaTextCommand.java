package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.formulas.FormulaInfo.NullTreatment;
import com.jalrolor.reports.formulas.FormulaInfo.Syntax;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/***
 * Changes the text of Formula or CustomFunction formula text.
 */
public class ChangeFormulaTextCommand extends ReportCommand
{

    private static String commandName = "ChangeFormulaTextCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ChangeFormulaTextCommand.commandName);

    // Construct for a simple report formula
    /**
     * Creates a ChangeFormulaTextCommand
     * @param doc document to be affected by this command. Must not be null.
     * @param formula the Crystal Formula to be changed.
     * @param newFormulaText the new text for the formula.
     */
    public static Command createForFormula(final ReportDocument doc, final FormulaFieldDefinition formula, final String newFormulaText, final Syntax newSyntax,
        final NullTreatment newNullTreatment) throws InvalidArgumentException
    {
        // select the command name for this kind of formula
        final String commandName = formula.isReportFormula() ? "ChangeFormulaTextCommand" : "ChangeCustomFunctionTextCommand";

        if (logger.isEnabled(logLevel))
        {
            final Object[] parameters = { "formula=" + formula, "newText=" + CommandLogHelper.quote(newFormulaText), "newSyntax=" + newSyntax,
                "newNullTreatment=" + newNullTreatment };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, parameters);
        }

        Command command = createCommand(doc, formula, newFormulaText, newSyntax, newNullTreatment);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, doc, null);
        }
        return command;
    }

    // Construct for a custom function
    /**
     * Creates a ChangeFormulaTextCommand
     * @param doc document to be affected by this command. Must not be null.
     * @param customFunction the Custom Function to be changed.
     * @param newFormulaText the new text for the formula.
     */
    public static Command createForCustomFunction(final ReportDocument doc, final CustomFunctionFieldDefinition customFunction, final String newFormulaText,
        final Syntax newSyntax) throws InvalidArgumentException
    {
        final String commandName = "ChangeCustomFunctionTextCommand";
        if (logger.isEnabled(logLevel))
        {
            final Object[] parameters = { "customFunction=" + customFunction, "newText=" + CommandLogHelper.quote(newFormulaText), "newSyntax=" + newSyntax };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, parameters);
        }

        // Custom functions take no null treatment from the caller; they are always given
        // asExceptions.
        Command command = createCommand(doc, customFunction, newFormulaText, newSyntax, NullTreatment.asExceptions);

        if (logger.isEnabled(logLevel))
        {
            // Unlike createForFormula, the finished command is not passed to the second log call.
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, false, doc, null);
        }
        return command;
    }

    /*
     * Construct for an existing formula or custom function.
     */
    private static Command createCommand(final ReportDocument doc, final FormulaFieldDefinitionBase formula, final String newFormulaText, final Syntax newSyntax,
        final NullTreatment newNullTreatment) throws InvalidArgumentException
    {
        if (doc == null || formula == null || newFormulaText == null || newSyntax == null || newNullTreatment == null)
        {
            throw new InvalidArgumentException();
        }

        final FieldID fieldId = formula.getFieldID();
        // A formula without a field ID cannot be resolved later, so it is rejected up front.
        if (fieldId == null)
        {
            throw new InvalidArgumentException();
        }

        final String name = formula.isReportFormula() ? "ChangeFormulaTextCommand" : "ChangeCustomFunctionTextCommand";
        final ChangeFormulaTextCommand result = new ChangeFormulaTextCommand(name, doc, fieldId, newFormulaText, newSyntax, newNullTreatment);
        // Resolving the field at creation turns a missing formula into an InvalidArgumentException
        // before the command is returned.
        result.verifyField();
        return result;
    }

    /**
     * Create a ChangeFormulaTextCommand which changes the text of the supplied ReportDocument's Formula.
     * @param doc document to which this command will be attached. Must not be null.
     * @param fieldId Field ID of a formula or custom function in the document.
     * @param newFormulaText the new text for the formula.
     * @param newSyntax the new syntax for the formula.
     * @param newNullTreatment the new null treatment for the formula.
     */
    private ChangeFormulaTextCommand(final String newCommandName, final ReportDocument doc, final FieldID fieldId, final String newFormulaText, final Syntax newSyntax,
        final NullTreatment newNullTreatment)
    {

        super(doc, newCommandName);

        this.fieldId = fieldId;
        this.newText = newFormulaText;
        this.newSyntax = newSyntax;
        this.newNullTreatment = newNullTreatment;
    }

    /**
     * Locates our formula: throws if not found.
     */
    public void verifyField() throws InvalidArgumentException
    {
        try
        {
            getFormulaField();
        }
        catch (ReportModificationException e)
        {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * Gets latest formula with our fieldID. The version of the formula in the command might be out of date.
     */
    private FormulaFieldDefinitionBase getFormulaField() throws ReportModificationException
    {

        final ReportDefinition reportDefinition = getCurrentReportDefinition();
        final IFieldManager fieldManager = reportDefinition.getFieldManager();
        // The formula is resolved by ID each time because the definition object may have been
        // replaced since the command was created.
        final FormulaFieldDefinitionBase newFormula = (FormulaFieldDefinitionBase)fieldId.resolve(fieldManager);
        if (newFormula == null)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FailedToGetFieldFromFieldID");
        }
        return newFormula;
    }

    /**
     * Applies the changes specified in this command. The changes are applied to the latest formula with the saved field ID, and the old formula
     * text, syntax and null treatment are saved for a later undo.
     * @throws CrystalException
     */
    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, getCommandName(), this, true, getReportDocument());
        }
        final FormulaFieldDefinitionBase newFormula = getFormulaField();

        // save old formula text for later undo.
        oldText = newFormula.getFormulaText();
        oldSyntax = newFormula.getSyntax();
        oldNullTreatment = newFormula.getNullTreatment();
        getCurrentReportDefinition().setFormulaText(newFormula, newText, newSyntax, newNullTreatment);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, getCommandName(), this, false, getReportDocument());
        }
    }

    /**
     * Undoes the changes specified in this command.
     * @throws CrystalException
     */
    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, getCommandName(), this, true, getReportDocument());
        }
        final FormulaFieldDefinitionBase newFormula = getFormulaField();

        getCurrentReportDefinition().setFormulaText(newFormula, oldText, oldSyntax, oldNullTreatment);
        
        // Cleared after undo, since the next redo saves them again.
        oldText = null;
        oldSyntax = null;
        oldNullTreatment = null;
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, getCommandName(), this, false, getReportDocument());
        }
    }

    /**
     * Indicates whether this command can be undone.
     * @return true since this command is an undoable command.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Formula field to which changes are being applied
     */
    private final FieldID fieldId;
    // formula text being applied
    private final String newText;
    private final Syntax newSyntax;
    private final NullTreatment newNullTreatment;
    // formula text prior to change
    private String oldText = null;
    private Syntax oldSyntax = null;
    private NullTreatment oldNullTreatment = null;
}
