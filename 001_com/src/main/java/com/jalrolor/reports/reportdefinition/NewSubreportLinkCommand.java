/*
 * Builds an undoable command that links a main-report field to a subreport parameter, creating
 * that parameter in the subreport when it does not exist yet. Validation checks that the link is
 * new and the main field exists. When the parameter already exists, it also checks that the
 * parameter's type suits both linked fields. Prepare decides whether a nested NewParameterCommand
 * is needed and, when a subreport field is given, a formula command that rewrites the subreport's
 * selection formula. The lifecycle methods then run the nested parameter command around the
 * inherited link steps, so the parameter is created before the link and removed after it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaInfo;

public class NewSubreportLinkCommand extends SubreportLinkCommand {

    // Created in prepare() when the subreport has no matching parameter yet.
    private NewParameterCommand parameterCommand;

    public static Command create(ReportDocument reportDocument, String str, FieldDefinition fieldDefinition, FieldDefinition fieldDefinition2, ReportDocument reportDocument2) throws InvalidArgumentException {
        // fieldDefinition2 is not checked here and may be null.
        if (reportDocument == null || str == null || fieldDefinition == null || reportDocument2 == null) {
            throw new InvalidArgumentException();
        }
        SubreportLinkCommand subreportLinkCommand = new NewSubreportLinkCommand(reportDocument, str, fieldDefinition, fieldDefinition2, reportDocument2);
        // This first validation runs before prepare has built any parameter command, so the
        // name-availability check is skipped at this point.
        subreportLinkCommand.validate();
        return subreportLinkCommand;
    }

    private NewSubreportLinkCommand(ReportDocument reportDocument, String str, FieldDefinition fieldDefinition, FieldDefinition fieldDefinition2, ReportDocument reportDocument2) {
        super(reportDocument, "NewSubreportLinkCommand", str, fieldDefinition, fieldDefinition2, reportDocument2);
    }

    @Override
    public void validate() throws InvalidArgumentException {
        super.validate();
        SubreportLinkCommand.Validator.validateLinkNotExists(this.subreportDocument.getReportDefinition(), getSubreportObject().getParameterLinks(), this.parameterName);
        SubreportLinkCommand.Validator.validateFieldExists(getReportDocument(), this.mainFieldId);
        ParameterFieldDefinition parameterField = getLinkParameter();
        // An existing parameter must match the types of both linked fields. A missing parameter is
        // created later with a type taken from the main field, so it needs no check here.
        if (parameterField != null) {
            FieldDefinition fieldDefinition = null;
            FieldDefinition fieldDefinition2 = null;
            // Either id may be null, and a null definition is passed on as is to
            // validateFieldTypes.
            if (this.mainFieldId != null) {
                fieldDefinition = getMainFieldManager().getFieldByID(this.mainFieldId);
            }
            if (this.subreportFieldId != null) {
                fieldDefinition2 = getSubreportFieldManager().getFieldByID(this.subreportFieldId);
            }
            SubreportLinkCommand.Validator.validateFieldTypes(parameterField, fieldDefinition);
            SubreportLinkCommand.Validator.validateFieldTypes(parameterField, fieldDefinition2);
        }
        // parameterCommand is set only by prepare, so this check runs on perform and redo and
        // confirms that the new parameter's name is still free.
        if (this.parameterCommand != null) {
            this.parameterCommand.checkNameAvailable();
        }
    }

    @Override
    protected void prepare() throws CrystalException {
        // Validation runs again because the documents may have changed since the command was
        // created.
        validate();
        // The selection formula is changed only together with a newly created parameter; linking
        // to an existing parameter leaves the formula as it is.
        if (getLinkParameter() == null) {
            this.parameterCommand = createParameterCommand();
            this.parameterCommand.prepare();
            // The formula command is built only when a subreport field id is set.
            if (this.subreportFieldId != null) {
                this.formulaTextCommand = createFormulaCommand();
            }
        }
        super.prepare();
    }

    /**
     * The first run, which CommandManager.execute calls after prepare: as redo, the parameter must
     * exist before SubreportLinkCommand.perform sets up the link that uses it.
     */
    @Override
    protected void perform() throws CrystalException {
        validate();
        if (this.parameterCommand != null) {
            this.parameterCommand.perform();
        }
        super.perform();
    }

    @Override
    protected void redo() throws CrystalException {
        validate();
        if (this.parameterCommand != null) {
            this.parameterCommand.redo();
        }
        super.redo();
    }

    @Override
    protected void undo() throws CrystalException {
        // Undo runs in the reverse order of redo: the link is removed before the parameter it
        // uses.
        super.undo();
        if (this.parameterCommand != null) {
            this.parameterCommand.undo();
        }
    }

    @Override
    protected void finish() throws CrystalException {
        if (this.parameterCommand != null) {
            this.parameterCommand.finish();
        }
        super.finish();
    }

    @Override
    protected void release() {
        if (this.parameterCommand != null) {
            this.parameterCommand.release();
            // The reference is nulled so a released command no longer reaches the nested one, and
            // later lifecycle calls skip it.
            this.parameterCommand = null;
        }
        super.release();
    }

    private ChangeFormulaTextCommand createFormulaCommand() throws InvalidArgumentException {
        FieldDefinition findField = getSubreportFieldManager().getFieldByID(this.subreportFieldId);
        ReportDefinition reportDefinition = this.subreportDocument.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        // A field evaluated in a group takes the link in the group selection formula; any other
        // field in the record selection formula (as DeleteSubreportLinkCommand removes it).
        FormulaFieldDefinition selectionFormula = findField.isEvaluatedInGroup() ? reportDefinition.getGroupSelectionFormula() : reportDefinition.getRecordSelectionFormula();
        CrystalAssert.assertTrue(selectionFormula != null);
        // The whole selection formula text is replaced with the result of formulaTextWithLink,
        // written in Crystal syntax and keeping the formula's own null treatment.
        return (ChangeFormulaTextCommand) ChangeFormulaTextCommand.createForFormula(this.subreportDocument, selectionFormula, formulaTextWithLink(selectionFormula, findField), FormulaInfo.Syntax.crystalSyntax, selectionFormula.getNullTreatment());
    }

    private NewParameterCommand createParameterCommand() throws InvalidArgumentException {
        // The same parameter name is passed for both string arguments of createTypedParameter.
        String str = this.parameterName;
        // The parameter type follows the main field's type; any numeric or floating type becomes
        // the general number type, as in ChangeSubreportLinkCommand.
        ValueType valueType = getMainFieldManager().getFieldByID(this.mainFieldId).getValueType();
        // Any numeric or floating main field gives a numberType parameter, while a non-numeric
        // type, such as a string, is kept as it is.
        if (valueType.isNumericOrFloating()) {
            valueType = ValueType.numberType;
        }
        // The link parameter belongs to the subreport (getLinkParameter looks it up there).
        return (NewParameterCommand) NewParameterCommand.createTypedParameter(this.subreportDocument, this.parameterName, str, valueType);
    }
}
