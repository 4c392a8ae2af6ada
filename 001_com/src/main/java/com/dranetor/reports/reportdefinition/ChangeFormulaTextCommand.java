package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command for changing the text (formula text) of a formula field.
 * 
 */
public class ChangeFormulaTextCommand extends ReportCommand
{
    private static String commandName = "ChangeFormulaTextCommand";

    private static Logger log;

    static
    {
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

    /**
     * Data members for the old formulafield properties.
     */
    private String oldText = null;

    private FormulaInfo.Syntax oldSyntax = null;

    private FormulaInfo.NullTreatment oldNullTreatment = null;

    /**
     * Data members for the new formulafield properties.
     */
    final private String newText;

    final private FormulaInfo.Syntax newSyntax;
    final private FormulaInfo.NullTreatment newNullTreatment;

    /**
     * The field ID is kept instead of the definition, so each execute and undo resolves the field
     * anew.
     */
    final private FieldID fieldId;

    /**
     * Static factory method that is used by the public interface to
     * create instancess of this class. Old and new properties will be
     * extracted from the passed in parameters.
     */
    public static Command create( ReportDocument reportDocument,
                                  FormulaFieldDefinition formula,
                                  String newText,
                                  FormulaInfo.Syntax newSyntax,
                                  FormulaInfo.NullTreatment newNullTreatment
                                )
    {
        // Log this command.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            // Command Log Arguments
            Object[] commandLogArguments =
            {
                "formula=" + formula,
                "newText=" + CommandLogHelper.quote(newText),
                "newSyntax=" + newSyntax,
                "newNullTreatment=" + newNullTreatment
            };
            // Logged once before creation with the new values, and again after creation with the
            // built command.
            CommandLogHelper.logCommand(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                null,
                true,
                reportDocument,
                commandLogArguments);
        }
        Command cmd = createFromBase(reportDocument, formula, newText, newSyntax, newNullTreatment);

        // Log the result of created command.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            CommandLogHelper.logCommand(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                cmd,
                false,
                reportDocument,
                null);
        }

        return cmd;
    }

    /**
     * Takes the base formula type, so anything resolvable through its field ID can be targeted.
     */
    private static Command createFromBase( ReportDocument reportDocument,
        FormulaFieldDefinitionBase formula,
        String newText,
        FormulaInfo.Syntax newSyntax,
        FormulaInfo.NullTreatment newNullTreatment
        )
    {
        // Sanity checks
        assert (reportDocument != null && formula != null && newText != null && newSyntax != null && newNullTreatment != null);

        FieldID fieldId = formula.getFieldID();
        assert (fieldId != null);

        ChangeFormulaTextCommand cmd =
            new ChangeFormulaTextCommand(commandName, reportDocument, fieldId, newText, newSyntax, newNullTreatment);

        // check that the target formula can be found
        cmd.resolveTarget();

        return cmd;
    }

    /**
     * Private constructor. The calling method is responsible for ensuring
     * the parameters of this cammand are valid.
     */
    private ChangeFormulaTextCommand(String commandName,
                                     ReportDocument reportDocument,
                                     FieldID fieldId,
                                     String newText,
                                     FormulaInfo.Syntax newSyntax,
                                     FormulaInfo.NullTreatment newNullTreatment
                                    )
    {
        super(reportDocument, commandName);

        this.fieldId = fieldId;
        this.newText = newText;
        this.newSyntax = newSyntax;
        this.newNullTreatment = newNullTreatment;
    }

    /**
     * Checks that the target formula field can be resolved from its field ID.
     */
    /**
     * A command driven by another one checks its target before it runs: the formula must still be
     * found (resolveTarget throws otherwise).
     */
    protected void validate()
    {
        resolveTarget();
    }

    public void resolveTarget()
    {
        try                                     //getTargetField will throw a RME if the field is not found
        {                                       //but it should never not be found. Just in case change to IAE
            // An unresolvable field surfaces at creation as IllegalArgumentException, not later
            // during execute.
            getTargetField();
        }
        catch(ReportModificationException rme)
        {
            throw new IllegalArgumentException(rme);
        }
    }

    /**
     * Looks up the target formula field from its field ID.
     */
    private FormulaFieldDefinitionBase getTargetField() throws ReportModificationException
    {
        IFieldManager fieldMan = getReportDefinition().getFieldManager();
        // A null result is turned into a ReportModificationException rather than returned.
        FormulaFieldDefinitionBase fieldDef = (FormulaFieldDefinitionBase) fieldId.resolve(fieldMan);
        if (fieldDef == null)
        {
            throw new ReportModificationException("JRC00000942", "", ReportDefinitionResources.getFactory(),
                    "FailedToGetFieldFromFieldID");
        }

        return fieldDef;
    }

    //
    // Methods to perform and undo execution of this command, and to
    // report whether it is undoable.
    //
    @Override
    protected void execute()
    {
        try
        {
            // Log this command's execution.
            if (log.isEnabled(COMMAND_LOG_LEVEL) )
            {
                CommandLogHelper.logPerform(
                    log,
                    COMMAND_LOG_LEVEL,
                    commandName,
                    this,
                    true,
                    getDocument());
            }

            FormulaFieldDefinitionBase formula = getTargetField();

            // Old values are captured at each execute, so they match the formula just before this
            // change, including on redo.
            oldText = formula.getFormulaText();
            oldSyntax = formula.getFormulaSyntax();
            oldNullTreatment = formula.getNullTreatment();

            // Text, syntax and null treatment are updated together in one call.
            getReportDefinition().setFormulaText(formula, newText, newSyntax, newNullTreatment);

            // Log this command's execution.
            if (log.isEnabled(COMMAND_LOG_LEVEL) )
            {
                CommandLogHelper.logPerform(
                    log,
                    COMMAND_LOG_LEVEL,
                    commandName,
                    this,
                    false,
                    getDocument());
            }
        }
        catch (ReportModificationException rme)
        {
            // Checked failures are rethrown unchecked as GeneralException, keeping the cause.
            throw new GeneralException("JRC99999999", "", rme);
        }

    }

    @Override
    protected void undo()
    {
        try
        {
            // Log this command's undo.
            if (log.isEnabled(COMMAND_LOG_LEVEL) )
            {
                CommandLogHelper.logUndo(
                    log,
                    COMMAND_LOG_LEVEL,
                    commandName,
                    this,
                    true,
                    getDocument());
            }

            // The field is resolved again by ID, and the values saved by the last execute are
            // written back.
            getReportDefinition().setFormulaText(getTargetField(), oldText, oldSyntax, oldNullTreatment);

            // release old data
            oldText = null;
            oldSyntax = null;
            oldNullTreatment = null;

            // Log this command's execution.
            if (log.isEnabled(COMMAND_LOG_LEVEL) )
            {
                CommandLogHelper.logUndo(
                    log,
                    COMMAND_LOG_LEVEL,
                    commandName,
                    this,
                    false,
                    getDocument());
            }
        }
        catch (ReportModificationException rme)
        {
            throw new GeneralException("JRC99999999", "", rme);
        }
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }
}
