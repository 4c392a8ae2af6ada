/*
 * Adds a named formula field to a report document as an undoable command. The create method logs
 * its arguments, builds the command and rejects a name already taken by a formula field before
 * returning it. Later, perform adds the formula through the document model and applies an optional
 * value type, and undo removes whatever formula field then holds that name. No field reference is
 * kept, so the name is the only link between perform and undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.Objects;

public class NewFormulaCommand extends ReportCommand
{
    /**
     * Used both as the suffix of the logger name and as the command name passed to the base class.
     */
    private static String commandName = "NewFormulaCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private final String name;

    private final String text;
    private final FormulaInfo.Syntax syntax;
    private final FormulaInfo.NullTreatment nullTreatment;
    /**
     * May be null; a null value type leaves the field with whatever type addNewFormula gave it.
     */
    private final FormulaValueType valueType;


    /**
     * Same as the six-argument create with a null value type, so the model decides the formula's
     * value type.
     */
    public static ReportCommand create( ReportDocument document, String name, String text, 
            FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment )
    {
        return create(document, name, text, syntax, nullTreatment, null);
    }

    public static ReportCommand create( ReportDocument document, String name, String text, 
            FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, FormulaValueType valueType)
    {
        if( logger.isEnabled(ReportCommand.logLevel) )
        {
            // The value type is not among the logged arguments, and the text is logged through
            // CommandLogHelper.quote.
            Object[] args = new Object[] {
                    "name=" + name,
                    "text=" + CommandLogHelper.quote(text),
                    "syntax=" + syntax,
                    "nullTreatment=" + nullTreatment
            };

            CommandLogHelper.logCommand( logger, ReportCommand.logLevel, commandName, null, true, document, args );
        }

        // Text is not asserted and may be null.
        assert document != null && name != null && syntax != null && nullTreatment != null;

        NewFormulaCommand c = new NewFormulaCommand(document, name, text, syntax, nullTreatment, valueType);
        // Validation runs once, at creation, so a duplicate name throws GeneralException before
        // any command is returned; perform does not repeat this check.
        c.validate();

        if( logger.isEnabled(ReportCommand.logLevel) )
        {
            CommandLogHelper.logCommand( logger, ReportCommand.logLevel, commandName, c, false, document, null );
        }

        return c;

    }


    private NewFormulaCommand( ReportDocument document, String name, String text, FormulaInfo.Syntax syntax,
            FormulaInfo.NullTreatment nullTreatment, FormulaValueType valueType )
    {
        super( document, NewFormulaCommand. commandName );

        this.name = name;
        this.text = text;
        this.syntax = syntax;
        this.nullTreatment = nullTreatment;
        this.valueType = valueType;
    }


    /**
     * Checks only formula fields, through getFormulaFieldByName, so a field of another kind with
     * the same name does not block creation.
     */
    private void validate()
    {
        FormulaFieldDefinition field = getDocumentModel().getFieldManager().getFormulaFieldByName(name);

        if( field != null )
        {
            throw new GeneralException( "JRC00001274", "", ReportDefinitionResources.getFactory(), 
                    "FormulaFieldNameIsDuplicate", name );
        }
    }


    @Override
    protected void perform()
    {
        if( logger.isEnabled(ReportCommand.logLevel) )
            CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getDocument() );

        FormulaFieldDefinition field = getDocumentModel().addNewFormula(name, text, syntax, nullTreatment);

        // The value type is set after the field is created, so the model's default from
        // addNewFormula stays whenever valueType is null.
        if (valueType != null)
            field.setFormulaValueType(valueType);

        if( logger.isEnabled(ReportCommand.logLevel) )
            CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getDocument() );
    }


    @Override
    public boolean isUndoable()
    {
        return true;
    }


    @Override
    protected void undo()
    {
        if( logger.isEnabled(ReportCommand.logLevel) )
            CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, true, getDocument() );

        // Looks the formula up by name. If it is still present, the assertion checks that its
        // text, syntax and null treatment are still the values this command set, and it is removed.
        FormulaFieldDefinition field = getDocumentModel().getFieldManager().getFormulaFieldByName(name);
        CrystalAssert.ASSERT(field == null ||
                (Objects.equals(text, field.getFormulaText()) && syntax == field.getFormulaSyntax()  && nullTreatment == field.getNullTreatment() ));
        // Removal goes by the field found under the name, not by an identity saved during perform.
        getDocumentModel().removeFormula(field);

        if( logger.isEnabled(ReportCommand.logLevel) )
            CommandLogHelper.logUndo( logger,ReportCommand.logLevel, commandName, this, false, getDocument() );
    }
}
