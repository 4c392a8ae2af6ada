/*
 * Validates and builds an undoable command that adds a summary field object to a group or report
 * section. The createSummary factories check the section kind, the operation against the field's
 * value type, the second-field and percentage rules, the group levels and the object name before
 * any command is returned. prepare computes the object bounds from the summarized field's placed
 * object and the default font, then builds and prepares an InsertFieldObjectCommand for a new
 * hierarchical summary field definition. execute, undo and redo all forward to that inner command,
 * so prepare must run before execute.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.AreaPairKind;

import java.awt.Color;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertSummaryCommand extends ReportCommand
{
    private static String commandName = "InsertSummaryCommand";
    private static Logger logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private SectionCode sectionCode;  // Identifies ordinal section code 
    private FieldDefinition summarizedField;  // Identifies summarized field 
    private SummaryOperation operation;  // Identifies operation to be performed 
    private FieldDefinition secondSummarizedField;  // Identifies secondSummarizedField 
    private int summaryOperationParameter;  // Used for summary operations which take a parameter 
    /**
     * Checked against the section's group index for percentages and against the number of groups,
     * then passed on to the summary field definition.
     */
    private int secondGroupLevel;
    private boolean percentage;  // Lets operation know it needs to compute percentages 
    private boolean hierarchical;  // Lets operation know it should compute a hierarchial summary 
    private LogicalFont logicalFont;  // Identifies Log Font 
    private TwipRect bounds;  // Identifies location of summary 
    private String objectName;  // Identifies name of object 
    /**
     * Assigned only in prepare; undo and redo skip it while it is still null, but execute does
     * not.
     */
    private ReportCommand fieldCommand;  // Used to create the field command 

    /**
     * Rejects a null section with IllegalArgumentException, then delegates to the SectionCode
     * overload using the section's code. Both overloads log, so a single call writes two pairs of
     * log entries.
     */
    public static Command createSummary(ReportDocument document, Section section, FieldDefinition summarizedField,
                                                SummaryOperation operation, FieldDefinition secondSummarizedField, int summaryOperationParameter,
                                                int secondGroupLevel, boolean percentage, boolean hierarchical, LogicalFont logicalFont, String objectName)
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object args[] = new Object[]{"section=" + section, "summarizedFieldDef=" + summarizedField, "operation=" + operation, "secondSummarizedField=" + secondSummarizedField, "summaryOperationParameter=" + summaryOperationParameter, "secondGroupLevel=" + secondGroupLevel, "isPercentageSummary=" + percentage, "isHierarchicalSummary=" + hierarchical, "logicalFont=" + logicalFont, "objectName=" + objectName, };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
        }
        if (section == null)
        {
            throw new IllegalArgumentException();
        }
            Command command = createSummary(document, section.getSectionCode(), summarizedField,
                                            operation, secondSummarizedField, summaryOperationParameter,
                                            secondGroupLevel, percentage, hierarchical, logicalFont, objectName);

            if (logger.isEnabled(logLevel))
            {
                CommandLogHelper.logCommand(logger, logLevel, commandName, command,
                               false, document,
                               (Object[])null);
            }

        return command;
    }

    public static Command createSummary(ReportDocument document, SectionCode sectionCode, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondSummarizedField, int summaryOperationParameter, int secondGroupLevel, boolean percentage, boolean hierarchical, LogicalFont logicalFont, String objectName)
    {
        if (logger.isEnabled(logLevel))
        {
            Object args[] = new Object[]{"sectionCode=" + sectionCode, "summarizedFieldDef=" + summarizedField, "operation=" + operation, "secondSummarizedField=" + secondSummarizedField, "summaryOperationParameter=" + summaryOperationParameter, "secondGroupLevel=" + secondGroupLevel, "isPercentageSummary=" + percentage, "isHierarchicalSummary=" + hierarchical, "logicalFont=" + logicalFont, "objectName=" + objectName, };
            CommandLogHelper.logCommand(logger, logLevel, commandName,
                                                       null, true, document, args);
        }

        // These checks apply only when assertions are enabled; secondSummarizedField and
        // logicalFont are not checked here.
        assert document != null && summarizedField != null && operation != null && sectionCode != null;

        // Make sure we're in the right section
        if (sectionCode.getAreaPairKind() != AreaPairKind.group && sectionCode.getAreaPairKind() != AreaPairKind.report)
        {
            throw new GeneralException("JRC00001224", "",
                                      ReportDefinitionResources.getFactory(),
                                      "SummaryNeedsSectionToBeGroupOrReport");
        }

        // Verify that this operation is valid for these types
        // Fields evaluated while printing records cannot be summarized (no global operations).
        java.util.Set validOps = SummaryOperation.getApplicableOperations(summarizedField.getValueType(),
                !summarizedField.isEvaluatedWhilePrintingRecords());

        if (!validOps.contains(operation))
        {
            throw new GeneralException("JRC00001225", "",
                                      ReportDefinitionResources.getFactory(),
                                      "InvalidOperation");
        }

        // As defined, this operation requires a second field definition
        if (secondSummarizedField == null && SummaryOperation.requiresSecondField(operation))
        {
            throw new GeneralException("JRC00001226", "",
                                      ReportDefinitionResources.getFactory(),
                                      "OperatorRequiresSecondField");
        }

        // percentage requires an operation that can compute percentages and a reachable group level
        if ((percentage && (!SummaryOperation.canComputePercentage(operation,
                summarizedField.getValueType()) ||
                            (secondGroupLevel > (sectionCode.getGroupIndex() + 1)))))
        {
            throw new GeneralException("JRC00001227", "",
                                      ReportDefinitionResources.getFactory(),
                                      "OperationCanNotDoPercent");
        }

            ReportDefinitionModel rptDefModel = document.
                                                getReportDefinition();

        // Verify that group section is in range
        if ( sectionCode.getAreaPairKind() == AreaPairKind.group &&
            sectionCode.getGroupIndex() >= ReportHelper.getGroupAreaPairs(rptDefModel).size()
            )
        {
            throw new GeneralException("JRC00001228",
                                      "", ReportDefinitionResources.getFactory(),
                                      "GroupLevelDNE");
        }

        // secondGroupLevel may equal the group count but not exceed it, so with 2 groups a level
        // of 2 passes and 3 fails.
        if (secondGroupLevel >
            ReportHelper.getGroupAreaPairs(rptDefModel).size())
        {
            throw new GeneralException("JRC00001229",
                                      "", ReportDefinitionResources.getFactory(),
                                      "GroupLevelDNE");
        }

            InsertSummaryCommand insertSummaryCommand = new InsertSummaryCommand(
                    document, sectionCode, summarizedField, operation,
                    secondSummarizedField, summaryOperationParameter,
                    secondGroupLevel, percentage, hierarchical,
                    logicalFont,
                    objectName);

            // Runs on the built command, so a duplicate name fails before the command is returned
            // or logged.
            insertSummaryCommand.checkObjectName();

            if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, insertSummaryCommand,
                               false, document, (Object[])null);
        }

        return insertSummaryCommand;
        }

            /**
             * Only stores the arguments; bounds and fieldCommand stay null until prepare.
             */
            protected InsertSummaryCommand(ReportDocument document, SectionCode sectionCode,
                                               FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondSummarizedField,
                                               int summaryOperationParameter, int secondGroupLevel, boolean percentage, boolean hierarchical,
                                               LogicalFont logicalFont, String objectName)
    {
        super(document, commandName);
        this.sectionCode = sectionCode;
        this.summarizedField = summarizedField;
        this.operation = operation;
        this.secondSummarizedField = secondSummarizedField;
        this.summaryOperationParameter = summaryOperationParameter;
        this.secondGroupLevel = secondGroupLevel;
        this.percentage = percentage;
        this.hierarchical = hierarchical;
        this.logicalFont = logicalFont;
        this.objectName = objectName;
    }

            /**
             * Always reports true, since the command inserts a new object.
             */
            public boolean isNewObject()
    {
        return true;
    }

    /**
     * A null or empty name skips the lookup; any other name already used by an object in the
     * document throws ObjectNameIsDuplicate with that name.
     */
    private void checkObjectName()
    {
        if (this.objectName != null && this.objectName.length() > 0 &&
            this.getDocument().getObjectByName(this.objectName) != null
            )
        {
            throw new GeneralException("JRC00001230", "",
                                      ReportDefinitionResources.getFactory(),
                                      "ObjectNameIsDuplicate",
                                      this.objectName);
        }
    }

    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this,
                               true,getDocument());
        }

        // prepare must have run first, because fieldCommand is assigned only there.
        this.fieldCommand.execute();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this,
                               false, getDocument());
        }
    }

    @Override
    protected void prepare()
    {

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this,
                               true, getDocument());
        }

        ReportDefinitionModel model =
            this.getDocument().getReportDefinition();

        // The object that already shows the summarized field supplies the summary's left and right
        // edges.
        ReportObject field = model.findFieldObject(this.summarizedField);

        int fieldLeft = 0;
        int fieldTop = 0;
        int fieldRight = 0;
        int fieldBottom = 0;

        // With no such object, left and right both stay 0, which gives a zero-width rectangle.
        if (field != null)
        {
            fieldLeft = field.getX();
            fieldRight = field.getX() + field.getWidth();
        }

        LogicalFont defaultFont = model.getFont(0);

        // The height comes from the size of the model's font 0; with no font, top and bottom stay
        // 0. For example, a field object at x=1440 with width 2000 and a font size of 200 gives
        // bounds (1440, 0, 3440, 200).
        if (defaultFont != null)
        {
            fieldTop = 0;
            fieldBottom = defaultFont.getSize();
        }

        this.bounds = new TwipRect(fieldLeft, fieldTop, fieldRight,
                                   fieldBottom);
        // bounds must be set before createFieldCommand, which passes it to the inner command; that
        // command is then prepared right away.
        this.fieldCommand = this.createFieldCommand();

        this.fieldCommand.prepare();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this,
                               false, getDocument());
        }
    }

    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this,
                                                   true, getDocument());
        }
        // This guard makes undo or redo before prepare do nothing.
        if (this.fieldCommand != null)
        {
            this.fieldCommand.redo();
        }
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this,
                                                       false, getDocument());
        }
    }

    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this,
                                                   true, getDocument());
        }
        if (this.fieldCommand != null)
        {
            this.fieldCommand.undo();
        }
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this,
                                                       false, getDocument());
        }
    }

    /**
     Creates the command that inserts the summary field object.
     @return the field insertion command
     */
            private InsertFieldObjectCommand createFieldCommand()
     {

        // Resolves the section from sectionCode at prepare time, creates the summary field
        // definition on that section's area pair, and wraps it in a named field insertion command.
        ReportDefinitionModel model = this.getModel();
        Section section = model.getSectionByCode(this.sectionCode);
        AreaPair areaPair = section.getAreaPair();
        // hierarchical selects ACROSS_HIERARCHY, otherwise NO_HIERARCHY; secondGroupLevel and
        // percentage go along with the operation, fields and parameter.
        SummaryFieldDefinition summaryFieldDef =
        model.getSummaryFieldDefinitions().createHierarchicalSummaryField(areaPair,
                                                             this.summarizedField,
                                                             this.operation,
                                                             this.secondSummarizedField,
                                                             this.
                                                             summaryOperationParameter,
                                                             this.hierarchical ? HierarchicalSummaryType.
                                                             ACROSS_HIERARCHY :
                                                             HierarchicalSummaryType.
                                                             NO_HIERARCHY,
                                                             this.secondGroupLevel,
                                                             this.percentage);

        // Passes the computed bounds, the chosen font and name, false and Color.black to the
        // field-object factory, and casts its Command result to InsertFieldObjectCommand.
        return (InsertFieldObjectCommand) InsertFieldObjectCommand.
                                           createNamedFieldObject(this.getDocument(),
                                             summaryFieldDef,
                                             this.logicalFont, section,
                                             this.bounds, false, Color.black, this.objectName);
     }

}
