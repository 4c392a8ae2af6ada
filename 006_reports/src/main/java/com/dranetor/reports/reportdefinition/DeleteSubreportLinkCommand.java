/*
 * A subreport link command that deletes a named link. The constructor passes null for the two
 * middle arguments of the base constructor and at once builds the replacement formula into
 * nestedLayout. buildFormula walks from the field manager section through its report objects
 * container and the link's field definition to the entry with that id and its default field. If
 * any step finds nothing, the result is null. Otherwise the text returned by removeFieldClause for
 * the chosen element and field becomes a selection LinkFormula.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.FormulaInfo;

public class DeleteSubreportLinkCommand extends SubreportLinkCommand
{
    private DeleteSubreportLinkCommand(ReportDocument var1, String var2, ReportDocument var3)
    {
        super(var1, "DeleteSubreportLinkCommand", var2, null, null, var3);
        this.nestedLayout = this.buildFormula();
    }

    public static CommandResult create(ReportDocument var0, String var1, ReportDocument var2)
    {
        // Null arguments trip the assertion, and create then returns null.
        Assertions.check(var0 != null && var1 != null && var2 != null);
        return var0 != null && var1 != null && var2 != null ?
                new DeleteSubreportLinkCommand(var0, var1, var2) : null;
    }

    private LinkFormula buildFormula()
    {
        Section var1 = this.getFieldManager();
        if (var1 == null)
        {
            return null;
        }
        else
        {
            SectionContainer var2 = var1.getReportObjects();
            Assertions.check(var2 != null);
            SubreportLink var3 = this.getFieldDef();
            if (var3 == null)
            {
                return null;
            }
            else
            {
                FormulaEntry var4 = var2.findEntry(var3.getId());
                if (var4 == null)
                {
                    return null;
                }
                else
                {
                    FieldDefinition2 var5 = var4.getDefaultField();
                    if (var5 == null)
                    {
                        return null;
                    }
                    else
                    {
                        ReportDocument2 var6 = this.owner2.getReportDefinition();
                        Assertions.check(var6 != null);

                        // Integer-kind fields use the document's formula list, and any other field
                        // uses the formula root. The same element also supplies the syntax for the
                        // new formula.
                        BoxElement var7 = var5.isIntKind() ? var6.getFormulaList() :
                                var6.getFormulaRoot();
                        String var8 = this.removeFieldClause(var7, var5);
                        return (LinkFormula)LinkFormula.create(this.owner2, var7,
                                var8, FormulaInfo.Kind.SELECTION, var7.getFormulaSyntax());
                    }
                }
            }
        }
    }
}
