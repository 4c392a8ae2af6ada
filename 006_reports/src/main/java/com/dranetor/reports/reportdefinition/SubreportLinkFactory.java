/*
 * Compound command that links a subreport: it creates an empty parameter named after the link,
 * plus a link formula that ANDs an equality between the linked field and that parameter onto the
 * existing formula text. The constructor prepares both parts. execute and redo run the parameter
 * command before the superclass command, and undo reverses that order, so the parameter exists
 * before the link is applied and is removed only after the link is undone.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaInfo;

public class SubreportLinkFactory extends SubreportLinkCommand
{
    /**
     * Nested parameter-creation command; disposeBindings sets it to null, after which execute,
     * undo and redo cannot run.
     */
    private NewParameterCommand subreportLink;

    public static CommandResult create(ReportDocument reportDocument, String s, FieldDefinition2 fieldDefinition2, FieldDefinition2 fieldDefinition3, ReportDocument reportDocument2)
    {
        // Beyond the assertion, a null document, name, first field or target document makes create
        // return null instead of a command. fieldDefinition3 must also be non-null, because
        // buildLinkFormula calls methods on it.
        CrystalAssert.check(reportDocument != null && s != null && fieldDefinition2 != null && reportDocument2 != null);
        if (reportDocument == null || s == null || fieldDefinition2 == null || reportDocument2 == null)
        {
            return null;
        }
        CrystalAssert.check(reportDocument.getReportDefinition() != null);
        return new SubreportLinkFactory(reportDocument, s, fieldDefinition2, fieldDefinition3, reportDocument2);
    }

    private SubreportLinkFactory(ReportDocument reportDocument, String s, FieldDefinition2 fieldDefinition2, FieldDefinition2 fieldDefinition3, ReportDocument reportDocument2)
    {
        // The superclass constructor runs first; buildLinkFormula and createSubreportLink then use
        // the inherited owner2 and fieldName.
        super(reportDocument, "NewSubreportLinkCommand", s, fieldDefinition2, fieldDefinition3, reportDocument2);
        this.subreportLink = this.createSubreportLink(s, fieldDefinition2);
        this.nestedLayout = this.buildLinkFormula(fieldDefinition3);
    }

    public void disposeBindings()
    {
        // Releases the nested command's bindings before the superclass releases its own.
        this.subreportLink.disposeBindings();
        this.subreportLink = null;
        super.disposeBindings();
    }

    private LinkFormula buildLinkFormula(FieldDefinition2 fieldDefinition2)
    {
        // Uses the formula list for int-kind fields and the formula root otherwise, then appends
        // the equality. Empty existing text yields only "{field} = " plus the wrapped parameter
        // name, while text T yields T, a line "and", and the equality on its own line. The result
        // is cast to LinkFormula.
        ReportDocument2 reportDefinition = this.owner2.getReportDefinition();
        CrystalAssert.check(reportDefinition != null);
        FormulaField formulaField = (fieldDefinition2.isIntKind()) ? reportDefinition.getFormulaList() : reportDefinition.getFormulaRoot();
        CrystalAssert.check(formulaField != null);
        String s = "";
        if (formulaField != null) s = formulaField.getFormulaText();
        String s2 = s;
        if (!s2.equals("")) s2 = s2 + "\nand\n";
        s2 = s2 + fieldDefinition2.getBracedName() + " = " + SubreportLink.wrapInBraces(this.fieldName);
        return (LinkFormula) LinkFormula.create(this.owner2, formulaField, s2, FormulaInfo.Syntax.STANDARD, formulaField.getFormulaKind());
    }

    private NewParameterCommand createSubreportLink(String s, FieldDefinition2 fieldDefinition2)
    {
        // The parameter uses s for both of its names and takes the value type of the linked field.
        return (NewParameterCommand) NewParameterCommand.createEmptyParameter(this.owner2, s, s, fieldDefinition2.getValueType());
    }

    public void execute() throws CrystalException
    {
        this.subreportLink.execute();
        super.execute();
    }

    public void undo() throws CrystalException
    {
        // Runs in reverse of execute, so the link is removed before its parameter.
        super.undo();
        this.subreportLink.undo();
    }

    public void redo() throws CrystalException
    {
        this.subreportLink.redo();
        super.redo();
    }
}
