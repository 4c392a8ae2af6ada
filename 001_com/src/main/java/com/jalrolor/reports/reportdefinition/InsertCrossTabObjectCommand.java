/*
 * Builds a report command that inserts a new cross-tab object into a group section, the report
 * header or the report footer. create checks the arguments and the section kind, builds the
 * command with a zero-size rectangle at the insert point, and validates the name. The overridden
 * validateName also caps the number of cross-tabs in the report. createObject creates the
 * cross-tab in the section resolved from the stored index. It then adds a placeholder summary
 * based on a reserved formula with a localised label, and lays the grid out.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertCrossTabObjectCommand extends InsertObjectCommand {
    private static String commandName = "InsertCrossTabObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    private InsertCrossTabObjectCommand(ReportDocument reportDocument, Section section, TwipPoint insertPoint, String objectName) {
        // The content rectangle has both corners at the insert point, so it has zero width and
        // height.
        super(reportDocument, commandName, section, new TwipRect(insertPoint, insertPoint), objectName);
    }

    public static Command create(ReportDocument document, Section section, TwipPoint insertPoint) throws CrystalException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"section=" + section, "insertPoint=" + insertPoint};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, argObjects);
        }
        // Delegates with an empty object name.
        Command result = create(document, section, insertPoint, "");
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result, false, document, null);
        }
        return result;
    }

    public static Command create(ReportDocument document, Section section, TwipPoint insertPoint, String objectName) throws CrystalException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"section=" + section, "insertPoint=" + insertPoint, "objectName=" + objectName};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, argObjects);
        }
        CrystalAssert.assertTrue(document != null && section != null && insertPoint != null);
        if (document == null || section == null || insertPoint == null) {
            throw new InvalidArgumentException();
        }
        // For example, a section that is not a group section, report header or report footer
        // throws, with "CrossTab" as the message argument.
        if (!(section.isGroupSection() || section.isReportHeader() || section.isReportFooter())) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "CrossTab");
        }
        InsertObjectCommand result = new InsertCrossTabObjectCommand(document, section, insertPoint, objectName);
        // Runs the overridden check below, so both the name rule and the cross-tab count limit
        // apply before the command is returned.
        result.validateName();
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result, false, document, null);
        }
        return result;
    }

    @Override
    public void validateName() throws InvalidArgumentException {
        // The name check runs first, so a bad name is reported before the count limit.
        super.validateName();
        // The count is read from the current report definition: a count of 255 passes, and 256 or
        // more throws "TooManyCrossTabs".
        if (getCurrentReportDefinition().getCrossTabCount() > 255) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "TooManyCrossTabs");
        }
    }

    @Override
    protected ReportObject createObject() throws CrystalException {
        Section section = getSection(this.sectionIndex);
        CrystalAssert.assertTrue(section != null);
        CrossTabObject crossTab = CrossTabObject.createCrossTab(section);
        // The document gives access to the field manager, which creates the reserved formula
        // labelled with the locale's "GRIDPLACEHOLDERLABEL" string.
        ReportDocument reportDocument = getReportDocument();
        // A new cross-tab starts with a placeholder summary
        crossTab.addSummary(((FieldDefinitionArchiver) reportDocument.getReportDefinition().getFieldManager()).createFormulaField(ReportDefinitionResources.loadString(getCurrentReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FormulaFieldDefinitionBase.FormulaType.reservedFormula), SummaryOperation.placeHolder, null, 0);
        // Lays the grid out after the placeholder summary is added, so the new object starts with
        // its summary in place.
        crossTab.layoutGrid();
        return crossTab;
    }
}
