package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * The command to change a subreport link
 * <p/>
 * It stores the argument for the operation and the data for undoing this operation.
 */
public class ChangeSubreportLinkCommand extends SubreportLinkCommand
{
    // The command restoring the formula of the previous formula field
    private LinkFormula m_previousLinkFormula;

    //-------------------------------------------------------------------------------
    // Static Creation method(s)
    //-------------------------------------------------------------------------------
    /**
     * Factory method to create the ReportCommand of type ChangeSubreportLinkCommand with the specified
     * parameters, or null if parameters are invalid.
     *
     * @param reportDocument the report document to be modified
     * @param subreportLink the SubreportLink to be modifed
     * @param field the mainreport field used for the link
     * @param oldField the original mainreport field used for the link
     * @param subReportDoc the subreport document to be connected
     */
    public static CommandResult create(final ReportDocument reportDocument,
        final SubreportLink subreportLink,
        final FieldDefinition2 field,
        final FieldDefinition2 oldField,
        final ReportDocument subReportDoc)
    {
        Assertions.assertTrue((reportDocument != null) && (subreportLink != null) && (field != null) && (subReportDoc != null));

        // Repeats the assertion so that, when assertions are off, bad arguments still return null.
        if ((reportDocument != null) && (subreportLink != null) && (field != null) && (subReportDoc != null))
        {
            final CommandResult command =
                    new ChangeSubreportLinkCommand(reportDocument, subreportLink, field, oldField, subReportDoc);
            return command;
        }
        else
        {
            return null;
        }
    }

    //-----------------------------------------------------------------------------------
    // Construction
    // The only way to create this command is with the static creation method
    //-----------------------------------------------------------------------------------
    /**
     * Private ctor
     */
    private ChangeSubreportLinkCommand(final ReportDocument reportDocument,
        final SubreportLink subreportLink,
        final FieldDefinition2 field,
        final FieldDefinition2 oldField,
        final ReportDocument subReportDoc)
    {
        super(reportDocument, "ChangeSubreportLinkCommand", subreportLink.getLinkId(), field, oldField, subReportDoc);
        // Builds the formula commands at once, from the state when the command is constructed.
        updateLinkFormulas(oldField);
    }

    public void dispose()
    {
        if (m_previousLinkFormula != null)
        {
            // Dispose of the extra formula command before the base class cleans up.
            m_previousLinkFormula.dispose();
            m_previousLinkFormula = null;
        }
        super.dispose();
    }

    /**
     * Rebuilds the link formulas for the given field.
     */
    private void updateLinkFormulas(final FieldDefinition2 field)
    {
        m_previousLinkFormula = null;
        m_linkFormula = null;

        Section section = getSection();
        if (section == null)
        {
            return;
        }

        SectionContainer sc = section.getSectionContainer();
        Assertions.assertTrue(sc != null);

        SubreportLink sl = getSubreportLink();
        Assertions.assertTrue(sl != null);

        // Find the old formula
        FormulaEntry oldEntry = sc.findEntry(sl.getEntryName());

        if (oldEntry == null)
        {
            return;
        }

        FieldDefinition2 oldFieldDef = oldEntry.getField();

        // If the old and new fields are the same, don't bother doing anything
        if (oldFieldDef == field)
        {
            return;
        }

        ReportDocument2 reportDoc = reportDocument.getDocumentInfo();
        Assertions.assertTrue(reportDoc != null);

        FormulaField oldFormulaField;

        if (field == null)
        {
            // no new field: rebuild the formula from the old field only
            oldFormulaField = oldFieldDef.isDoType() ? reportDoc.getCrossFormulaField() : reportDoc.getFormulaField();

            final String formulaText = buildFormulaText(oldFormulaField, oldFieldDef);

            m_linkFormula = (LinkFormula)LinkFormula.create(reportDocument,
                    oldFormulaField,
                    formulaText,
                    FormulaInfo.FormulaType.STANDARD,
                    oldFormulaField.getName());

            return;
        }

        // Get the formula field that holds the new field
        FormulaField newFormulaField = field.isDoType() ? reportDoc.getCrossFormulaField() : reportDoc.getFormulaField();

        String oldFormulaText = "";

        if (oldFieldDef != null)
        {
            // Get the formula field that holds the old formula
            oldFormulaField = oldFieldDef.isDoType() ? reportDoc.getCrossFormulaField() : reportDoc.getFormulaField();

            oldFormulaText = buildFormulaText(oldFormulaField, oldFieldDef);

            // if the formula field changed, keep a command for the old formula field as well and
            // continue from the text of the new formula field
            if (newFormulaField != oldFormulaField)
            {
                m_previousLinkFormula = (LinkFormula)LinkFormula.create(reportDocument,
                        oldFormulaField,
                        oldFormulaText,
                        FormulaInfo.FormulaType.STANDARD,
                        oldFormulaField.getName());
                oldFormulaText = newFormulaField.getText();
            }
        }

        // Now, append the new text to the old, or to blank text if there was no old formula
        if (oldFormulaText.equals("") == false)
        {
            // Joins the clauses; for example, existing text A becomes "A\nand\n{new} = {link}".
            oldFormulaText += "\nand\n";
        }
        String formulaTxt = oldFormulaText + field.getBracedName() + " = " + sl.getBracedName();

        m_linkFormula = (LinkFormula)LinkFormula.create(reportDocument,
                newFormulaField,
                formulaTxt,
                FormulaInfo.FormulaType.STANDARD,
                newFormulaField.getName());
    }

    public void redo() throws ReportCommandException
    {
        if (m_previousLinkFormula != null)
        {
            // The previous formula is applied before the base redo and undone after the base undo,
            // so the steps undo in reverse order.
            m_previousLinkFormula.redo();
        }
        super.redo();
    }

    public void undo() throws ReportCommandException
    {
        super.undo();

        if (m_previousLinkFormula != null)
        {
            m_previousLinkFormula.undo();
        }
    }

    public void finish() throws ReportCommandException
    {
        if (m_previousLinkFormula != null)
        {
            m_previousLinkFormula.finish();
        }
        super.finish();
    }
}
