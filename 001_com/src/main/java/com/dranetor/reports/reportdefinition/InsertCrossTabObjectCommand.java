/*
 * Builds commands that add a crosstab object to a group, report header or report footer section.
 * Both static factories log their arguments, check the section kind, construct the command and
 * validate its name at once. createCrossTabObject simply delegates to createNamedCrossTabObject
 * with an empty name. createObject then supplies the object itself: a default crosstab in the
 * stored section, seeded with one placeholder summary and laid out.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Create new Crosstab Object.
 */
public class InsertCrossTabObjectCommand extends InsertObjectCommand {
    
    /**
     * Used both as the logger name suffix and as the command name handed to the base constructor,
     * so log output and the command carry the same label.
     */
    private static String commandName = "InsertCrossTabObjectCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
       

    /**
     * Unnamed variant; all checks happen in createNamedCrossTabObject, so with logging on the
     * begin and end entries appear from both factories.
     */
    public static Command createCrossTabObject(ReportDocument reportDocument,
            Section section, TwipPoint insertPoint) {
        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"section="+section, "insertPoint="+insertPoint};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        // The empty name is passed on unchanged; any naming rule is left to validateObjectName.
        String objectName = "";
        Command command = createNamedCrossTabObject(reportDocument,
             section, insertPoint, objectName);
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, command, false /* atEnd */, reportDocument, null);
        }        
        return command;
    }

    public static Command createNamedCrossTabObject(ReportDocument reportDocument,
            Section section, TwipPoint insertPoint, String objectName) {
        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"section="+section, "insertPoint="+insertPoint, "objectName="+objectName};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        // Effective only with assertions enabled; otherwise a null section fails with a
        // NullPointerException at the section-kind check below.
        assert reportDocument != null && section != null && insertPoint != null;

        // only support crosstabs in group sections, report header, or report footer
        if (!(section.isGroupSection() || section.isReportHeaderSection() || section.isReportFooterSection())) {
            // Any other section kind stops the insert here, before a command is constructed.
            throw new GeneralException("JRC00001178", "",
                ReportDefinitionResources.getFactory(), 
                "InsertOnlyInGroupSectionOrReportHeaderFooters",
                "CrossTab");
        }  

        // The insertion point becomes a zero-size rectangle with both corners on that point; the
        // crosstab's real extent comes from updateLayout in createObject.
        InsertCrossTabObjectCommand command = new InsertCrossTabObjectCommand(reportDocument,
            section, insertPoint, objectName);
        // Validation runs at creation, so a failed inherited name check or the crosstab limit
        // throws from the factory rather than at execution.
        command.validateObjectName();
            
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, command, false /* atEnd */, reportDocument, null);
        }        
        return command;
    }

    private InsertCrossTabObjectCommand(ReportDocument reportDocument, Section section,
            TwipPoint insertPoint, String objectName) {
        super(reportDocument, commandName, section, new TwipRect(insertPoint, insertPoint),
            objectName);
    }

    @Override
    protected void validateObjectName() {
        // Base checks run first; the count test then throws TooManyCrossTabs only when
        // getNCrossTabObjects exceeds 255, so with 255 present one more is still accepted, and
        // with 256 it is refused.
        super.validateObjectName();

        if (getReportDefinition().getNCrossTabObjects() > 255) {
            throw new GeneralException("JRC00001179", "",
                ReportDefinitionResources.getFactory(), "TooManyCrossTabs");
        }
    }
    
    @Override
    protected ReportObject createObject() {

        // The section is fetched again through the inherited sectionIndex rather than held as a
        // reference; the assert guards against the index no longer resolving.
        Section section = getSection(sectionIndex);
        CrystalAssert.ASSERT(section != null);
        // The fresh crosstab gets one summary built from a new grid-placeholder formula field
        // labelled with the localized GRIDPLACEHOLDERLABEL string, using the PLACE_HOLDER
        // operation with no second field and parameter 0, and is then laid out.
        CrossTabObject crossTabObject = CrossTabObject.createDefault(section);
        
        // add the default place holder
        crossTabObject.addSummary(
            this.getReportDocument().getReportDefinition().getFieldManager().
                createFormulaField(ReportDefinitionResources.loadString(
                    getReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"),
                    FormulaType.gridPlaceholderFormula),
            SummaryOperation.PLACE_HOLDER, /*field1*/ null,
            /*opParam*/ 0);
        
        // update the cross tab's layout
        crossTabObject.updateLayout();
        // Only the object is built and returned here; this method does not add it to the section
        // itself.
        return crossTabObject;
    }
}
