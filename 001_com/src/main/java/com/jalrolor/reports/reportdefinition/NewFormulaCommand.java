/*
 * Undoable report command that adds a named formula field. create rejects null required arguments
 * and a name already used by a formula, then returns the command. redo adds the formula with its
 * text, syntax and null treatment, and sets a value type when one was given. undo finds the
 * formula by name and removes it. Each stage is logged when the shared command log level is
 * enabled.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.util.Objects;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewFormulaCommand extends ReportCommand
{
    private static String CLASS_NAME;
    private static Logger LOGGER;
    private final String name;
    private final String text;
    private final FormulaInfo.Syntax syntax;
    private final FormulaInfo.NullTreatment nullTreatment;
    private final FormulaValueType valueType;
    
    /**
     * Shorter form with no value type, so redo leaves whatever type addFormulaField gives the new
     * field.
     */
    public static Command create(final ReportDocument reportDocument, final String name, final String text, final FormulaInfo.Syntax syntax, final FormulaInfo.NullTreatment nullTreatment) throws InvalidArgumentException {
        return create(reportDocument, name, text, syntax, nullTreatment, null);
    }
    
    public static ReportCommand create(final ReportDocument reportDocument, final String name, final String text, final FormulaInfo.Syntax syntax, final FormulaInfo.NullTreatment nullTreatment, final FormulaValueType formulaValueType) throws InvalidArgumentException {
        if (NewFormulaCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            // The value type is not part of the logged arguments.
            final Object[] array = { "name=" + name, "text=" + CommandLogHelper.quote(text), "syntax=" + syntax, "nullTreatment=" + nullTreatment };
            CommandLogHelper.logCreateCommand(NewFormulaCommand.LOGGER, ReportCommand.logLevel, NewFormulaCommand.CLASS_NAME, null, true, reportDocument, array);
        }
        // Text is not checked, so a null formula text is accepted; a null document, name, syntax
        // or null treatment gives an InvalidArgumentException with no message.
        if (reportDocument != null && name != null && syntax != null && nullTreatment != null) {
            final NewFormulaCommand newFormulaCommand = new NewFormulaCommand(reportDocument, name, text, syntax, nullTreatment, formulaValueType);
            // Checked at creation, so a name already used by a formula fails here with that name
            // in the error.
            newFormulaCommand.validate();
            if (NewFormulaCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
                CommandLogHelper.logCreateCommand(NewFormulaCommand.LOGGER, ReportCommand.logLevel, NewFormulaCommand.CLASS_NAME, newFormulaCommand, false, reportDocument, null);
            }
            return newFormulaCommand;
        }
        throw new InvalidArgumentException();
    }
    
    private NewFormulaCommand(final ReportDocument reportDocument, final String name, final String text, final FormulaInfo.Syntax syntax, final FormulaInfo.NullTreatment nullTreatment, final FormulaValueType valueType) {
        super(reportDocument, NewFormulaCommand.CLASS_NAME);
        this.name = name;
        this.text = text;
        this.syntax = syntax;
        this.nullTreatment = nullTreatment;
        this.valueType = valueType;
    }
    
    /**
     * Public, so it can be called again later; it checks the name only against the formulas that
     * exist at the time of the call.
     */
    public void validate() throws InvalidArgumentException {
        if (this.getCurrentReportDefinition().getFieldManager().getFormulaFieldByName(this.name) != null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", this.name);
        }
    }
    
    @Override
    protected void redo() throws CrystalException {
        if (NewFormulaCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(NewFormulaCommand.LOGGER, ReportCommand.logLevel, NewFormulaCommand.CLASS_NAME, this, true, this.getReportDocument());
        }
        // The returned definition is kept so the value type can be set on the same field.
        final FormulaFieldDefinition definition = this.getCurrentReportDefinition().addFormulaField(this.name, this.text, this.syntax, this.nullTreatment);
        // Null, as from the five-argument create, leaves the type that addFormulaField set.
        if (this.valueType != null) {
            definition.setValueType(this.valueType);
        }
        if (NewFormulaCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(NewFormulaCommand.LOGGER, ReportCommand.logLevel, NewFormulaCommand.CLASS_NAME, this, false, this.getReportDocument());
        }
    }
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (NewFormulaCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(NewFormulaCommand.LOGGER, ReportCommand.logLevel, NewFormulaCommand.CLASS_NAME, this, true, this.getReportDocument());
        }
        // Looked up by name, since the command keeps no reference to the field it added; the
        // result is null if no formula has that name.
        final FormulaFieldDefinition definition = this.getCurrentReportDefinition().getFieldManager().getFormulaFieldByName(this.name);
        // Any formula still present under this name must match the text, syntax and null treatment
        // this command added, and is removed. The value type is not compared.
        CrystalAssert.assertTrue(definition == null || (Objects.equals(this.text, definition.getFormulaText()) && this.syntax == definition.getSyntax() && this.nullTreatment == definition.getNullTreatment()));
        // Removes the formula from the report definition current at undo time.
        this.getCurrentReportDefinition().removeFormula(definition);
        if (NewFormulaCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(NewFormulaCommand.LOGGER, ReportCommand.logLevel, NewFormulaCommand.CLASS_NAME, this, false, this.getReportDocument());
        }
    }
    
    static {
        // The logger name extends the ReportCommand logger name with this class name, so its level
        // can be configured for this command alone.
        NewFormulaCommand.CLASS_NAME = "NewFormulaCommand";
        NewFormulaCommand.LOGGER = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + NewFormulaCommand.CLASS_NAME);
    }
}
