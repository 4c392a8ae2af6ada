/*
 * Command that inserts a placeholder cross-tab grid into a report section. The factories accept
 * only group, repeating or last sections and return null for any other section or a null argument.
 * The given point becomes both halves of the format state pair handed to ReportObjectCommand.
 * findTarget builds the cross-tab in the section at sectionIndex, adds one string formula field
 * named with the localized placeholder text, and lays out its cells.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.FormatStatePair;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class InsertGridPlaceholderCommand extends ReportObjectCommand
{
    public static CommandResult create(ReportDocument parent, com.jalrolor.reports.reportdefinition.Section sectionFormat, TwipPoint areaFormatState)
    {
        // Delegates with an empty label.
        return createWithLabel(parent, sectionFormat, areaFormatState, "");
    }

    public static CommandResult createWithLabel(ReportDocument parent, com.jalrolor.reports.reportdefinition.Section sectionFormat, TwipPoint areaFormatState, String label)
    {
        CrystalAssert.check(parent != null && sectionFormat != null && areaFormatState != null);
        if (parent == null || sectionFormat == null || areaFormatState == null)
            return null;
        // Other kinds of section give null rather than a command, so callers must check the
        // result.
        if (sectionFormat.isGroup() || sectionFormat.isRepeating() || sectionFormat.isLast())
            return new InsertGridPlaceholderCommand(parent, sectionFormat, areaFormatState, label);
        else
            return null;
    }

    private InsertGridPlaceholderCommand(ReportDocument parent, com.jalrolor.reports.reportdefinition.Section areaFormat, TwipPoint areaFormatState, String label)
    {
        super(parent, "InsertCrossTabObjectCommand", areaFormat, new FormatStatePair(areaFormatState, areaFormatState), label);
    }

    protected com.jalrolor.reports.reportdefinition.ReportObject findTarget() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.Section section = getFormatting(this.sectionIndex);
        CrystalAssert.check(section != null);
        CrossTabObject cto = CrossTabObject.create(section);
        com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver codec = (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)getDocument().getReportDefinition().getDefinitionRoot();
        // The field's name comes from the GRIDPLACEHOLDERLABEL resource for the document's locale,
        // so the placeholder text follows the report's language.
        cto.insertObjectWithLink(codec.createField(ReportDefinitionResources.loadString(getDefinitionDocument().getLocale(), "GRIDPLACEHOLDERLABEL"), com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.STRING), Comparator2.DEFAULT_OPERATION, null, 0);
        cto.layoutCells();
        return cto;
    }
}
