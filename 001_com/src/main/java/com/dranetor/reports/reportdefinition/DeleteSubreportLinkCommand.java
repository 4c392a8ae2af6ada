package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Deletes one subreport link. If the linked parameter is a link parameter, it also deletes that
 * parameter and can rewrite the subreport's link formula.
 */
public class DeleteSubreportLinkCommand extends SubreportLinkCommand
{
    private DeleteParameterCommand2 parameterCommand = null;

    /**
     * Creates the command.
     * It DOES NOT call prepare() or perform() but it does call validate().
     */
    public static Command create(ReportDocument reportDocument, String subreportName,
                                 ReportDocument subreportDocument)
    {
        assert(reportDocument != null);
        assert(subreportName != null);
        assert(subreportDocument != null);

        DeleteSubreportLinkCommand cmd = new DeleteSubreportLinkCommand(reportDocument, subreportName, subreportDocument);
        cmd.validate();

        return cmd;
    }

    private DeleteSubreportLinkCommand(ReportDocument reportDocument, String subreportName,
                                       ReportDocument subreportDocument)
    {
        super(reportDocument, "DeleteSubreportLinkCommand", subreportName, null, null, subreportDocument);
    }

    @Override
    protected void cleanup()
    {
        // This command owns the parameter deletion, so it releases it before the base class
        // releases its own state.
        if (parameterCommand != null)
        {
            parameterCommand.cleanup();
            parameterCommand = null;
        }

        super.cleanup();
    }

    private ChangeFormulaTextCommand buildFormulaChange(FieldDefinition matchingSubreportFormula)
    {
        com.dranetor.reports.reportdefinition.ReportDefinitionModel reportDefinitionModel = getSubreportDocument().getReportDefinition();
        assert(reportDefinitionModel != null);

        // The matching subreport formula decides whether the primary or the secondary link formula
        // of the subreport (where NewSubreportLinkCommand adds the link) is rewritten.
        FormulaFieldDefinition subLinkFormula = matchingSubreportFormula.usesPrimaryLinkFormula()
                ? reportDefinitionModel.getPrimaryLinkFormula()
                : reportDefinitionModel.getSecondaryLinkFormula();

        String newFormulaText = removeLinkFromFormula(subLinkFormula, matchingSubreportFormula);

        // Returns null when the text would not change, so no empty formula edit is recorded.
        if (newFormulaText.equals(subLinkFormula.getFormulaText()))
            return null;
        else
            return (ChangeFormulaTextCommand) ChangeFormulaTextCommand.create(getSubreportDocument(), subLinkFormula, newFormulaText, FormulaInfo.Syntax.crystalSyntax, subLinkFormula.getNullTreatment());
    }

    @Override
    protected void validate()
    {
        super.validate();

        // This will validate that the passed in arguments to the ctor are valid.
        Validator.validateSubreportLink(getReportDocument().getReportDefinition(), getSubreportDocument().getFieldCollection(), getParameterField());

        // The parameter command is set only in initialize, so before that only the link itself is
        // validated.
        if (parameterCommand != null)
            parameterCommand.validate();
    }

    @Override
    protected void prepare()
    {
        validate();

        ParameterFieldDefinition parameterField = getParameterField();

        // The parameter deletion and the formula rewrite happen only for link parameters. Other
        // links are removed by the base class alone.
        if (parameterField.isLinkParameter())
        {
            parameterCommand = (DeleteParameterCommand2) DeleteParameterCommand2.ExistingFieldDeleteCommand.create(getSubreportDocument(), getParameterField().getName());

            FieldDefinition matchingSubreportFormula = getSubreportObject().getParameterLinks().findLinkItem(parameterField.getName()).getSecondaryField().getMatchingFormula();
            if (matchingSubreportFormula != null)
                super.formulaCommand = buildFormulaChange(matchingSubreportFormula);
        }

        super.prepare();
    }

    @Override
    protected void perform()
    {
        validate();

        super.perform();

        // The parameter is deleted after the link is removed. Its command is initialized here, not
        // in prepare.
        if (parameterCommand != null)
        {
            parameterCommand.initialize();
            parameterCommand.execute();
        }
    }

    @Override
    protected void undo()
    {
        // Runs in the reverse order of execute: the parameter command first, then the base class.
        if (parameterCommand != null)
            parameterCommand.undo();

        super.undo();
    }

    @Override
    protected void commit()
    {
        super.commit();

        if (parameterCommand != null)
            parameterCommand.commit();
    }
}
