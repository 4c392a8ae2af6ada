package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaInfo;

/**
 * Links a main-report field to a subreport, creating a matching subreport parameter and, when a
 * subreport field is given, a formula change when no parameter exists yet.
 */
public class NewSubreportLinkCommand extends SubreportLinkCommand {

    // Created in prepare() when the subreport has no matching parameter yet.
    private NewParameterCommand parameterCommand;

    public static Command create(ReportDocument reportDocument, String str, FieldDefinition fieldDefinition, FieldDefinition fieldDefinition2, ReportDocument reportDocument2) throws InvalidArgumentException {
        // The subreport field may be null; the other arguments may not.
        if (reportDocument == null || str == null || fieldDefinition == null || reportDocument2 == null) {
            throw new InvalidArgumentException();
        }
        SubreportLinkCommand subreportLinkCommand = new NewSubreportLinkCommand(reportDocument, str, fieldDefinition, fieldDefinition2, reportDocument2);
        subreportLinkCommand.validate();
        return subreportLinkCommand;
    }

    private NewSubreportLinkCommand(ReportDocument reportDocument, String str, FieldDefinition fieldDefinition, FieldDefinition fieldDefinition2, ReportDocument reportDocument2) {
        super(reportDocument, "NewSubreportLinkCommand", str, fieldDefinition, fieldDefinition2, reportDocument2);
    }

    @Override
    public void validate() throws InvalidArgumentException {
        super.validate();
        SubreportLinkCommand.Validator.validateDocument(this.mainDocument.getReportDefinition(), getSubreportLink().getFields(), this.linkName);
        SubreportLinkCommand.Validator.validateField(getReportDocument(), this.mainField);
        // When the parameter already exists, both linked fields must be compatible with it.
        ParameterFieldDefinition parameterField = getParameterField();
        if (parameterField != null) {
            FieldDefinition fieldDefinition = null;
            FieldDefinition fieldDefinition2 = null;
            if (this.mainField != null) {
                fieldDefinition = this.mainField.findField(getMainFieldKey());
            }
            if (this.subreportField != null) {
                fieldDefinition2 = this.subreportField.findField(getSubreportFieldKey());
            }
            SubreportLinkCommand.Validator.validateLinkField(parameterField, fieldDefinition);
            SubreportLinkCommand.Validator.validateLinkField(parameterField, fieldDefinition2);
        }
        // The parameter command exists only after prepare, so on later validations its name is
        // checked again for a clash.
        if (this.parameterCommand != null) {
            this.parameterCommand.checkNameAvailable();
        }
    }

    @Override
    protected void prepare() throws CrystalException {
        // Validates before deciding whether a parameter has to be created, so an invalid link adds
        // nothing.
        validate();
        if (getParameterField() == null) {
            this.parameterCommand = createParameterCommand();
            this.parameterCommand.prepare();
            if (this.subreportField != null) {
                this.formulaCommand = createFormulaCommand();
            }
        }
        super.prepare();
    }

    @Override
    protected void redo() throws CrystalException {
        // Validation runs again because the document may have changed since prepare.
        validate();
        if (this.parameterCommand != null) {
            // The parameter must exist before super.redo sets up the link that uses it.
            this.parameterCommand.redo();
        }
        super.redo();
    }

    @Override
    protected void undo() throws CrystalException {
        // Undo runs in reverse order to redo: the link is removed first, then the parameter it
        // depends on.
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
        // The reference is dropped after release so that a second release does nothing.
        if (this.parameterCommand != null) {
            this.parameterCommand.release();
            this.parameterCommand = null;
        }
        super.release();
    }

    private ChangeFormulaTextCommand createFormulaCommand() throws InvalidArgumentException {
        FieldDefinition findField = getSubreportFieldKey().findField(this.subreportField);
        ReportDefinition reportDefinition = this.mainDocument.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        // A formula subreport field picks the selection formula; any other field picks the formula
        // field.
        FormulaFieldDefinition selectionFormula = findField.isFormulaField() ? reportDefinition.getSelectionFormula() : reportDefinition.getFormulaField();
        CrystalAssert.assertTrue(selectionFormula != null);
        return (ChangeFormulaTextCommand) ChangeFormulaTextCommand.createForFormula(this.mainDocument, selectionFormula, buildFormulaText(selectionFormula, findField), FormulaInfo.Syntax.crystalSyntax, selectionFormula.getNullTreatment());
    }

    private NewParameterCommand createParameterCommand() throws InvalidArgumentException {
        String str = this.linkName;
        // The parameter type follows the main field's SQL expression type; a type that cannot be a
        // parameter is replaced by the fallback parameter type.
        ValueType valueType = getReportDefinition2().getSQLExpressionFields().getFieldFor(this.mainField).getValueType();
        if (valueType.isUnsupportedParameterType()) {
            valueType = ValueType.fallbackParameterType;
        }
        return (NewParameterCommand) NewParameterCommand.createTypedParameter(this.mainDocument, this.linkName, str, valueType);
    }
}
