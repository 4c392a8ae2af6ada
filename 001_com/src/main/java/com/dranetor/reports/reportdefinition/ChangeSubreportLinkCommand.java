/*
 * Changes which main-report field feeds a subreport parameter link, as one undoable command. Setup
 * builds up to three child commands: a parameter edit when the question's value type no longer
 * fits the new host field, and formula text edits that move the link condition within or between
 * the subreport's record and group selection formulas. Perform runs the parameter edit, then this
 * class's formula edit, then the superclass step, and undo runs the same steps in reverse. Setup
 * must come before perform, since the children are only created there, and cleanup releases them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;

public class ChangeSubreportLinkCommand extends SubreportLinkCommand
{
    
    // stuff specific to change link
    private ChangeFormulaTextCommand formulaCommand = null;

    /**
     * Holds the question retype created in setup; stays null when the question is not a link
     * parameter or the old and new value types are compatible.
     */
    private EditParameterCommand parameterCommand = null;
    
    // factory
    public static Command create(ReportDocument rd, ParameterFieldDefinition question, FieldDefinition oldHost, FieldDefinition newHost, ReportDocument remoteReportDefinitionDoc)
    {
        // Checked only when assertions are enabled; newHost is not among the checked arguments.
        assert rd != null && question != null && oldHost != null && remoteReportDefinitionDoc != null;
        SubreportLinkCommand subreportlinkcommand = new ChangeSubreportLinkCommand(rd, question, oldHost, newHost, remoteReportDefinitionDoc);
        // Validation runs at creation, so a broken link or missing main field fails here, before
        // setup.
        subreportlinkcommand.validate();
        return subreportlinkcommand;
    }

    private ChangeSubreportLinkCommand(ReportDocument rd, ParameterFieldDefinition question, FieldDefinition oldHost, FieldDefinition newHost, ReportDocument remoteDoc)
    {
        super(rd, "ChangeSubreportLinkCommand", question.getName(), oldHost, newHost, remoteDoc);
    }

    // Undo Mgmt
    @Override
    protected void cleanup()
    {
        // Children are cleaned and nulled before the superclass cleanup, so a second cleanup call
        // skips them.
        if (this.parameterCommand != null)
        {
            this.parameterCommand.cleanup();
            this.parameterCommand = null;
        }
        if (this.formulaCommand != null)
        {
            this.formulaCommand.cleanup();
            this.formulaCommand = null;
        }
        super.cleanup();
    }

    // link specific helpers

    private void updateLinkFormulas(FieldDefinition newHost)
    {
        // This class's formulaCommand shadows the superclass field of the same name, and both are
        // reset so a repeated setup keeps nothing from an earlier run. Only the branch where the
        // two hosts use different formulas fills this.formulaCommand (the removal); every other
        // branch fills only super.formulaCommand.
        this.formulaCommand = null;
        super.formulaCommand = null;
        SubreportObject sro = getSubreportObject();
        if (sro == null)
            return;   // nothing to do - no subreport object
        ParameterLinkObject sublink = sro.getParameterLinks();
        assert sublink != null;
        // The old host is read from the subreport's current link item, not taken from the factory
        // argument.
        FieldDefinition oldHost = sublink.findLinkItem(getParameterField().getName()).getSecondaryField();
        if (oldHost == newHost)
            return;   // nothing to do - no change in host
        ReportDefinitionModel catalog = subreportDocument.getDefinitionModel();
        assert catalog != null;
        FormulaFieldDefinition oldHostFormula = null;
        FormulaFieldDefinition newHostFormula = null;
        if (oldHost != null)
            oldHostFormula = oldHost.isGroupLevel() ? catalog.getGroupSelectionFormula() : catalog.getRecordSelectionFormula();
        if (newHost != null)
            newHostFormula = newHost.isGroupLevel() ? catalog.getGroupSelectionFormula() : catalog.getRecordSelectionFormula();
        if (newHost == null)
        {
            // only remove the link from the old host formula
            String replaceText = removeLinkFromFormula(oldHostFormula, oldHost);
            // When the rewritten text equals the current text no command is created, so perform
            // and undo skip that formula.
            super.formulaCommand = replaceText.equals(oldHostFormula.getFormulaText()) ? null : (ChangeFormulaTextCommand) ChangeFormulaTextCommand.create(subreportDocument, oldHostFormula, replaceText, FormulaInfo.Syntax.crystalSyntax, oldHostFormula.getNullTreatment());
        }
        else
        if (oldHost == null)
        {
            // only add the link to the new host formula
            String replaceText = addLinkToFormula(newHostFormula, newHost);
            super.formulaCommand = replaceText.equals(newHostFormula.getFormulaText()) ? null : (ChangeFormulaTextCommand) ChangeFormulaTextCommand.create(subreportDocument, newHostFormula, replaceText, FormulaInfo.Syntax.crystalSyntax, newHostFormula.getNullTreatment());
        }
        else
        if (newHostFormula != oldHostFormula)
        {
            // do old host first, new host second
            // remove from old host formula and add to new host formula
            String replaceText = removeLinkFromFormula(oldHostFormula, oldHost);
            // The old-host removal goes into this class's field, which perform runs before
            // super.perform; the addition goes into the superclass field.
            this.formulaCommand = replaceText.equals(oldHostFormula.getFormulaText()) ? null : (ChangeFormulaTextCommand) ChangeFormulaTextCommand.create(subreportDocument, oldHostFormula, replaceText, FormulaInfo.Syntax.crystalSyntax, oldHostFormula.getNullTreatment());
            String removeText = addLinkToFormula(newHostFormula, newHost);
            super.formulaCommand = removeText.equals(newHostFormula.getFormulaText()) ? null : (ChangeFormulaTextCommand) ChangeFormulaTextCommand.create(subreportDocument, newHostFormula, removeText, FormulaInfo.Syntax.crystalSyntax, newHostFormula.getNullTreatment());
        }
        else
        {
            // both hosts use the same formula
            String replaceText = replaceLinkInFormula(newHostFormula, oldHost, newHost);
            // With one shared formula a single replace edits the link in place, giving one formula
            // command instead of two.
            super.formulaCommand = replaceText.equals(newHostFormula.getFormulaText()) ? null : (ChangeFormulaTextCommand) ChangeFormulaTextCommand.create(subreportDocument, newHostFormula, replaceText, FormulaInfo.Syntax.crystalSyntax, newHostFormula.getNullTreatment());
        }
    }
    
    private static EditParameterCommand createParameterCommand(ParameterFieldDefinition question, FieldDefinition newHost, ReportDocument rd)
    {
        // Every numeric type collapses to ValueType.number, so the recreated parameter never takes
        // a narrower numeric type from the host field.
        ValueType newVT = newHost.getValueType();
        if (newVT.isNumber())
            newVT = ValueType.number;
        return (EditParameterCommand)EditParameterCommand.createDefaultParameter(rd, question, question.getName(), newVT);
    }

    // BaseCommand abstract methods
    
    @Override
    protected void validate()
    {
        super.validate();
        Validator.validateParameterLink(subreportDocument.getDefinitionModel(), getSubreportObject().getParameterLinks(), parameterName);
        // the main report field the link now takes its value from
        Validator.validateFieldExists(getReportDocument(), mainFieldId);
    }

    @Override
    protected void setup()
    {
        validate();
        ParameterFieldDefinition question = getParameterField();
        assert question != null;
        ValueType questionVT = question.getValueType();
        IFieldManager fm = getMainFieldManager();
        assert fm != null;
        FieldDefinition newHost = fm.findField(mainFieldId);
        assert newHost != null;
        ValueType newVT = newHost.getValueType();
        // Two numeric types count as compatible even when they differ, so only a mismatch
        // involving a non-numeric type rebuilds the question; e.g. a numeric question moved to a
        // non-numeric field is recreated with that field's type.
        boolean compatibleValueTypes = questionVT == newVT || questionVT.isNumber() && newVT.isNumber();
        if (question.isLinkParameter() && !compatibleValueTypes)
        {
            // fixup question
            this.parameterCommand = createParameterCommand(question, fm.findField(mainFieldId), subreportDocument);
            // The child is set up inside this command's setup, because perform and redo later call
            // it with no further setup.
            this.parameterCommand.setup();
        }
        IFieldManager fm2 = getSubreportFieldManager();
        assert fm2 != null;
        // The formula rewrite uses the subreport field found by subreportFieldId; if that lookup
        // gives null, updateLinkFormulas only removes the link from the old host formula.
        updateLinkFormulas(fm2.findField(subreportFieldId));
        // The superclass setup runs last, after both children exist.
        super.setup();
    }

    @Override
    protected void perform()
    {
        // Validation repeats on each perform, so a missing main field or broken link stops the
        // command before any child runs.
        validate();
        if (this.parameterCommand != null)
            this.parameterCommand.perform();
        if (this.formulaCommand != null)
            this.formulaCommand.perform();
        super.perform();
    }

    @Override
    protected void undo()
    {
        // Undo mirrors perform in reverse: superclass step first, then the formula edit, then the
        // parameter edit, so each step is undone against the state it produced.
        super.undo();
        if (this.formulaCommand != null)
            this.formulaCommand.undo();
        if (this.parameterCommand != null)
            this.parameterCommand.undo();
    }

    @Override
    protected void redo()
    {
        // Redo follows the same order as perform.
        if (this.parameterCommand != null)
            this.parameterCommand.redo();
        if (this.formulaCommand != null)
            this.formulaCommand.redo();
        super.redo();
    }

}
