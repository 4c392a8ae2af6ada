package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.MultipleCommandsSetupPerformTogether;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaInfo;

public class FormatFieldObjectCommand extends MultipleCommandsSetupPerformTogether
{
    /**
     * Creates a Command to format a field object on a report.
     * @param report The Report containing the field
     * @param ffh The field to format
     * @return The format field command.  Null if a required argument is null.
     */
    public static com.jalrolor.reports.common.Command create(ReportDocument report, com.jalrolor.reports.reportdefinition.FieldObject ffh, com.jalrolor.reports.reportdefinition.ReportObjectProperties fo, AdornmentProperties ap, com.jalrolor.reports.reportdefinition.FieldProperties fcp, FontColourProperties op, com.jalrolor.reports.reportdefinition.ReportPartBookmark olp)
    {
        // Asserts and also returns null, so a missing argument fails softly when assertions are
        // off. olp may be null.
        CrystalAssert.check(report != null && ffh != null && fo != null && ap != null && fcp != null && op != null);
        if(report == null || ffh == null || fo == null || ap == null || fcp == null || op == null){
            return null;
        }
        // Hyperlink options are rewritten first so that FormatObjectCommand receives the updated
        // formula.
        com.jalrolor.reports.reportdefinition.ReportObjectProperties newFO = prepareFormula(ffh, fo);
        return new FormatFieldObjectCommand(report, ffh, newFO, ap, fcp, op, olp);
    }


    private static com.jalrolor.reports.reportdefinition.ReportObjectProperties prepareFormula(com.jalrolor.reports.reportdefinition.ReportObject ffh, com.jalrolor.reports.reportdefinition.ReportObjectProperties fo)
    {
        // if this is a hyperlink to field value, then we need to build the formula based on the field.
        com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType linkType = fo.getHyperlinkType();
        if (linkType == com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType.websiteFieldValue || linkType == com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType.emailFieldValue)
        {
            FieldDefinition2 basis = ffh.getFieldDefinition();
            String fieldString;
            // A group name links to its condition field, a summary to the field it
            // summarises, and anything else to its own braced name.
            if (basis instanceof com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition)
            {
                FieldDefinition2 cond = ((com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition)basis).findConditionField();
                fieldString = cond.getBracedName();
            }
            else if (basis instanceof com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)
            {
                fieldString = ((com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)basis).getSummarizedField().getBracedName();
            }
            else
            {
                fieldString = basis.getBracedName();
            }

            // if it's an email, we should prefix the field string with "mailto:" so the user doesn't have to
            if (fieldString.length() > 0 && linkType == com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType.emailFieldValue)
            {
                // For example, a field {T.F} becomes "mailto:" & {T.F}. An empty name gets no
                // prefix.
                fieldString = "\"mailto:\" & " + fieldString;
            }
            // set the field as a formula if not set already
            com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition fa = fo.getHyperlinkTextFormula();
            if (fa == null)
            {
                fa = ffh.getDocument().getReportDefinition().getDefinitionRoot().createFormulaAttribute("???",
                        com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.FORMULA, FormulaFieldDefinition.ValueKind.string, ReportObjectProperty.HyperlinkText, basis, null);
            }
            // if the thing that the formula needs to point to needs updating, then do it.
            if (!fa.getFormulaText().equals(fieldString))
            {
                fa.setFormulaText(fieldString, FormulaInfo.Syntax.DEFAULT);
                CrystalAssert.check(fa.isValid());
                fo = fo.withHyperlinkTextFormula((FormulaFieldDefinition) fa);
            }
        }
        return fo;
    }


    /**
     * Constructor
     */
    private FormatFieldObjectCommand(ReportDocument report, com.jalrolor.reports.reportdefinition.FieldObject ffh, com.jalrolor.reports.reportdefinition.ReportObjectProperties fo, AdornmentProperties ap, com.jalrolor.reports.reportdefinition.FieldProperties fcp, FontColourProperties op, com.jalrolor.reports.reportdefinition.ReportPartBookmark olp)
    {
        super(report, "FormatFieldObjectCommand");

        // Each sub-command is added only when its factory returns one. Field properties come
        // first, then font colour, then format.
        CommandResult c = ChangeFieldPropertiesCommand.create(report, ffh, fcp);
        if (c != null)
        {
            addCommand(c);
        }
        c = ChangeFontColourPropertiesCommand.create(report, ffh, op);
        if (c != null)
        {
            addCommand(c);
        }
        c = FormatObjectCommand.create(report, ffh, fo, ap, olp);
        if (c != null)
        {
            addCommand(c);
        }
    }


    public void prepare()  throws CrystalException
    {
        CrystalAssert.check(getStatus() == 3);
    }
}
