package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * The command to insert a summary field into a ReportDefinition
 * @see Command
 */
public class InsertSummaryCommand extends ReportCommand
{
    private static String commandName = "InsertSummaryCommand";

    /**
     * These fields are not final because setup fills bounds and insertFieldCommand after
     * construction.
     */
    private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.InsertSummaryCommand");

    // The field style ID passed on to the inserted field object
    private String fieldStyleID = null;

    // The key for section to insert the field object into
    private SectionCode sectionCode;

    // The field definition corresponding to the field to summarize
    private FieldDefinition summarizedFieldDef;

    // The operation for the summary
    private SummaryOperation operation;

    // The second field to summarize (may be null)
    private FieldDefinition secondSummarizedField;

    // An optional parameter for certain summary operations
    private int summaryOperationParameter;

    // Percentile's Second Group level
    private int secondGroupLevel;

    // If the summary is a percentage summary
    private boolean isPercentageSummary;

    // If a summary sums up down a hierarchy
    private boolean isHierarchicalSummary;

    // Logical font used by the text field object
    private LogicalFont logfont;

    // Bounding rect of the object
    private TwipRect bounds;

    // Name associated with this summary
    private String objectName;

    // The internal InsertFieldObjectCommand that inserts the summary field object
    private ReportCommand insertFieldCommand;

    /**
     * This method creates all the Commands required to insert a new field into a ReportDefinition.
     * @param document ReportDocument to operate on.
     * @param section Section to insert the summary into.
     * @param summarizedFieldDef FieldDefinition representing the field FieldObject being summarized
     * @param operation SummaryOperation representing the operation to perform for this summary.
     * @param secondSummarizedField
     * @param summaryOperationParameter
     * @param secondGroupLevel
     * @param isPercentageSummary
     * @param isHierarchicalSummary
     * @param logfont LogicalFont to be assigned to the FieldObject of this SummaryField
     * @param objectName the name to use for this summary object, can be null.
     * @return The Command that will perform the requested action.
     */
    static public Command CreateCommand(ReportDocument document, Section section,
                                        FieldDefinition summarizedFieldDef, SummaryOperation operation,
                                        FieldDefinition secondSummarizedField, int summaryOperationParameter,
                                        int secondGroupLevel, boolean isPercentageSummary, boolean isHierarchicalSummary,
                                        LogicalFont logfont, String objectName)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params = { "section=" + section, "summarizedFieldDef=" + summarizedFieldDef,
                                "operation=" + operation, "secondSummarizedField=" + secondSummarizedField,
                                "summaryOperationParameter=" + summaryOperationParameter,
                                "secondGroupLevel=" + secondGroupLevel,
                                "isPercentageSummary=" + isPercentageSummary,
                                "isHierarchicalSummary=" + isHierarchicalSummary, "logicalFont=" + logfont,
                                "objectName=" + objectName };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, params);
        }

        // Only this overload rejects a null section with an exception; the SectionCode overload
        // relies on an assertion.
        if (section == null)
        {
            throw new CrystalIllegalArgumentException("JRC00004412");
        }

        Command cmd = CreateCommand(document, section.getSectionCode(), summarizedFieldDef, operation,
                                    secondSummarizedField, summaryOperationParameter, secondGroupLevel,
                                    isPercentageSummary, isHierarchicalSummary, logfont, objectName);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, document, null);
        }

        return cmd;
    }

    /**
     * This method creates all the Commands required to insert a new field into a ReportDefinition.
     * This version of the method uses the SectionCode to refer to the section that will contain
     * the new summary field object.
     * @param document ReportDocument to operate on.
     * @param sectionCode SectionCode used to locate the section that will contain the new summary
     * field object.
     * @param summarizedFieldDef FieldDefinition representing the field FieldObject being summarized
     * @param operation SummaryOperation representing the operation to perform for this summary.
     * @param secondSummarizedField
     * @param summaryOperationParameter
     * @param secondGroupLevel
     * @param isPercentageSummary
     * @param isHierarchicalSummary
     * @param logfont LogicalFont to be assigned to the FieldObject of this SummaryField
     * @param objectName name of the summary object
     * @return The Command that will perform the requested action.
     */
    static public Command CreateCommand(ReportDocument document, SectionCode sectionCode,
                                        FieldDefinition summarizedFieldDef, SummaryOperation operation,
                                        FieldDefinition secondSummarizedField, int summaryOperationParameter,
                                        int secondGroupLevel, boolean isPercentageSummary, boolean isHierarchicalSummary,
                                        LogicalFont logfont, String objectName)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params = { "sectionCode=" + sectionCode, "summarizedFieldDef=" + summarizedFieldDef,
                                "operation=" + operation, "secondSummarizedField=" + secondSummarizedField,
                                "summaryOperationParameter=" + summaryOperationParameter,
                                "secondGroupLevel=" + secondGroupLevel,
                                "isPercentageSummary=" + isPercentageSummary,
                                "isHierarchicalSummary=" + isHierarchicalSummary, "logicalFont=" + logfont,
                                "objectName=" + objectName };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, params);
        }

        // Check input values
        assert(document != null && summarizedFieldDef != null && operation != null && sectionCode != null);

        // Summaries may only be placed in group or report header and footer sections; a page or
        // details section is rejected.
        if (sectionCode.getAreaPairKind() != AreaPairKind.group &&
           sectionCode.getAreaPairKind() != AreaPairKind.report)
        {
            String resName = "SummaryNeedsSectionToBeGroupOrReport";
            throw new GeneralException("JRC00001224", "", ReportDefinitionResources.getFactory(), resName);
        }

        // also need to check the operator's compatibility
        if (!SummaryOperation.getValidOperations(summarizedFieldDef.getBaseValueType(),
                                                 summarizedFieldDef.isRecurringField()).contains(operation))
        {
            String resName = "InvalidOperation";
            throw new GeneralException("JRC00001225", "", ReportDefinitionResources.getFactory(), resName);
        }

        // an operation that needs a second summarized field cannot be done without one
        if ((secondSummarizedField == null) && SummaryOperation.requiresSecondSummarizedField(operation))
        {
            String resName = "OperatorRequiresSecondField";
            throw new GeneralException("JRC00001226", "", ReportDefinitionResources.getFactory(), resName);
        }

        // a percentage is rejected for operations that cannot do one,
        // or when the second group level is out of range
        if (isPercentageSummary &&
            ((!SummaryOperation.canDoPercentage(operation, summarizedFieldDef.isNumericField()))
              || (secondGroupLevel > (sectionCode.getGroupN() + 1))))
        {
            String resName = "OperationCanNotDoPercent";
            throw new GeneralException("JRC00001227", "", ReportDefinitionResources.getFactory(), resName);
        }

        // Make sure the groups exist, if field is being inserted into a group
        IReportDefinition reportDef = document.getReportDefinition();
        // If the section is a group section, make sure that the group exists
        if (sectionCode.getAreaPairKind() == AreaPairKind.group &&
           sectionCode.getGroupN() >= ReportHelper.getGroupAreaPairs(reportDef).size())
        {
            String resName = "GroupLevelDNE";
            throw new GeneralException("JRC00001228", "", ReportDefinitionResources.getFactory(), resName);
        }
        // Do we have enough groups for the secondGroupLevel
        if (secondGroupLevel > ReportHelper.getGroupAreaPairs(reportDef).size())
        {
            String resName = "GroupLevelDNE";
            throw new GeneralException("JRC00001229", "", ReportDefinitionResources.getFactory(), resName);
        }

        InsertSummaryCommand cmd = new InsertSummaryCommand(document, sectionCode, summarizedFieldDef,
                                                            operation, secondSummarizedField,
                                                            summaryOperationParameter, secondGroupLevel,
                                                            isPercentageSummary, isHierarchicalSummary, logfont, objectName);

        // validate the preconditions
        cmd.validate();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, document, null);
        }

        return cmd;
    }

    /**
     * Protected Constructor
     *
     * @see InsertSummaryCommand#CreateCommand
     */
    protected InsertSummaryCommand(ReportDocument document, SectionCode sectionCode,
                                   FieldDefinition summarizedFieldDef, SummaryOperation operation,
                                   FieldDefinition secondSummarizedField, int summaryOperationParameter,
                                   int secondGroupLevel, boolean isPercentageSummary, boolean isHierarchicalSummary,
                                   LogicalFont logfont, String objectName)
    {
        super(document, commandName);
        this.sectionCode = sectionCode;
        this.summarizedFieldDef = summarizedFieldDef;
        this.operation = operation;
        this.secondSummarizedField = secondSummarizedField;
        this.summaryOperationParameter = summaryOperationParameter;
        this.secondGroupLevel = secondGroupLevel;
        this.isPercentageSummary = isPercentageSummary;
        this.isHierarchicalSummary = isHierarchicalSummary;
        this.logfont = logfont;
        this.objectName = objectName;
    }

    /**
     * @return whether this command can undo itself
     */
    public boolean canUndo()
    {
        return true;
    }

    /** validate internal state.
     * Called when the command is created.
     */
    private void validate()
    {
        // check whether the object name given by user is duplicated
        if (objectName != null && objectName.length() > 0)
        {
            if (getDocument().lookupNamedObject(objectName) != null)
            {
                String resName = "ObjectNameIsDuplicate";
                // replaces {0} placeholder with arg: objectName.
                throw new GeneralException("JRC00001230", "", ReportDefinitionResources.getFactory(), resName, objectName);
            }
        }
    }

    /**
     * Performs the main action of this command
     */
    protected void perform()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        }

        // inserts the field object
        insertFieldCommand.perform();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Gets the FieldObject referenced by the InsertFieldObjectCommand in insertFieldCommand.
     */
    protected FieldObject getFieldObject()
    {
        // get the FieldObject instance from the ObjectReference in the InsertFieldObjectCommand
        FieldObject fieldObj = (FieldObject) getObject(((InsertFieldObjectCommand) insertFieldCommand).objectRef);
        return fieldObj;
    }

    /**
     * 1. Compute the bounds of the summary field object.
     * 2. create an InsertFieldObjectCommand for the summary field.
     * 3. Calls the setup method of the InsertFieldObjectCommand.
     */
    protected void setup()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogSetup(logger, logPriority, commandName, this, true, getDocument());
        }

        // need the width of the object that the summary is being placed next to
        // so that you know where to place the summary.
        ReportDefinition reportDef = (ReportDefinition) getDocument().getReportDefinition();
        ReportObject object = reportDef.getFieldObjectByDefinition(summarizedFieldDef);
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // If the summarized field has no object in the report, left and right stay 0 and the
        // summary gets zero width.
        if (object != null)
        {
            left = object.getXOffsetInSection();
            right = object.getXOffsetInSection() + object.getWidth();
        }
        LogicalFont reportDefFont = reportDef.getDefaultFont(0);
        if (reportDefFont != null)
        {
            top = 0;
            // The height is one default font size, measured from the top of the section.
            bottom = reportDefFont.getSize();
        }

        // bounds of the summary field object within the section
        this.bounds = new TwipRect(left, top, right, bottom);

        // Create the InsertFieldObjectCommand and call its setup method
        insertFieldCommand = createInternalCommand();
        // Setup of the inner command must run here, because perform and redo only delegate to it.
        insertFieldCommand.setup();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogSetup(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Undo the change done by INSERT SUMMARY by undoing the field object insertion.
     */
    protected void undo()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, true, getDocument());
        }
        // undo insertion of the field object
        if (insertFieldCommand != null)
        {
            insertFieldCommand.undo();
        }
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Redo the field object insertion.
     */
    protected void redo()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogRedo(logger, logPriority, commandName, this, true, getDocument());
        }
        // redo whatever was undone
        if (insertFieldCommand != null)
        {
            insertFieldCommand.redo();
        }
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogRedo(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Creates the InsertFieldObjectCommand used to insert the <code>SummaryField</code>. This method
     * is used only by <code>InsertSummaryCommand</code> class.
     */
    private InsertFieldObjectCommand createInternalCommand()
    {
        // First, create the SummaryField for the insert
        ReportDefinition reportDef = getReportDefinition();

        // Need an area pair
        Section section = reportDef.getSection(sectionCode);
        AreaPair areapair = section.getAreaPair();

        // Get the SummaryField for this summary
        SummaryFieldDefinition summaryField = reportDef.getFieldManager().getSummaryField(
            areapair, summarizedFieldDef, operation, secondSummarizedField, summaryOperationParameter,
            ((isHierarchicalSummary) ? HierarchicalSummaryType.sumAcrossHierarchy : HierarchicalSummaryType.none),
            secondGroupLevel, isPercentageSummary);

        // the command that inserts the summary field object
        InsertFieldObjectCommand insertFieldObjectCmd = (InsertFieldObjectCommand) InsertFieldObjectCommand.CreateCommand(
            getDocument(), summaryField, logfont, section, bounds, false, Color.BLACK, objectName);
        // The style ID must be set before this method runs during setup; a later setFieldStyleID
        // call does not reach the inner command.
        insertFieldObjectCmd.setFieldStyleID(this.fieldStyleID);
        return insertFieldObjectCmd;
    }

    /**
     * Sets the field style ID passed on to the inserted field object.
     */
    public void setFieldStyleID(String styleID)
    {
        this.fieldStyleID = styleID;
    }

}
