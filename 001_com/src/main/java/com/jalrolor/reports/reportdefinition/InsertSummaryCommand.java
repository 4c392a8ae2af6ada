package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Insert a new summary object.
 */
public class InsertSummaryCommand extends ReportCommand
{
    // Command name is for log messages
    private static String commandName = "InsertSummaryCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." +commandName);

    /**
     * The target is kept as a code, not as a Section. createFieldCommand resolves it through the
     * definition when prepare runs.
     */
    private SectionCode sectionCode;
    private FieldDefinition summarizedField;
    private SummaryOperation operation;

    private FieldDefinition secondSummarizedField;
    /**
     * This value and the next three are passed to createHierarchicalSummaryField unchanged. Only the
     * hierarchical flag is first mapped to its enum.
     */
    private int operationParameter;
    private int secondGroupLevel;
    private boolean isPercentageSummary;
    private boolean isHierarchicalSummary;

    private LogicalFont font;
    /**
     * Null until prepare computes it from the summarized field's object and font 0.
     */
    private TwipRect bounds;
    private String objectName;

    /**
     * Null until prepare has run. Undo and finish check for null, but redo calls it directly, so
     * prepare must come first.
     */
    private ReportCommand fieldCommand;

    /**
     * Create the command to insert a new summary object.
     *
     * @return A summary object.
     * @throws CrystalException
     */
    public static Command create(ReportDocument document,
                                 Section section,
                                 FieldDefinition summarizedField,
                                 SummaryOperation operation,
                                 FieldDefinition secondSummarizedField,
                                 int operationParameter,
                                 int secondGroupLevel,
                                 boolean isPercentageSummary,
                                 boolean isHierarchicalSummary,
                                 LogicalFont font,
                                 String objectName)
    throws CrystalException
    {
        // Log entering create method
        if (logger.isEnabled(logLevel))
        {
            Object[] logArguments =
                { "section=" + section,
                  "summarizedFieldDef=" + summarizedField,
                  "operation=" + operation,
                  "secondSummarizedField=" + secondSummarizedField,
                  "summaryOperationParameter=" + operationParameter,
                  "secondGroupLevel=" + secondGroupLevel,
                  "isPercentageSummary=" + isPercentageSummary,
                  "isHierarchicalSummary=" + isHierarchicalSummary,
                  "logicalFont=" + font,
                  "objectName=" + objectName };

            CommandLogHelper.logCreateCommand(logger, logLevel, 
                                              commandName, null,
                                              true, document, logArguments);
        }

        // Checked here because the section code is read before createForSection runs its own
        // checks.
        if (section == null)
            throw new InvalidArgumentException();

        // Create it.
        Command retval =
          createForSection(document, section.getSectionCode(),
                           summarizedField, operation,
                           secondSummarizedField,
                           operationParameter, secondGroupLevel,
                           isPercentageSummary, isHierarchicalSummary,
                           font, objectName);

        // Log leaving create method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, 
                                              commandName, retval, false, document, null);
        }

        return retval;
    }

    /**
     * Create the command to insert a new summary object.
     *
     * @return A summary object.
     * @throws CrystalException
     */
    public static Command createForSection(ReportDocument document,
                                           SectionCode sectionCode,
                                           FieldDefinition summarizedField,
                                           SummaryOperation operation,
                                           FieldDefinition secondSummarizedField,
                                           int operationParameter,
                                           int secondGroupLevel,
                                           boolean isPercentageSummary,
                                           boolean isHierarchicalSummary,
                                           LogicalFont font,
                                           String objectName)
    throws CrystalException
    {
        // Log entering create method
        if (logger.isEnabled(logLevel))
        {
            Object[] logArguments =
                { "sectionCode=" + sectionCode,
                  "summarizedFieldDef=" + summarizedField,
                  "operation=" + operation,
                  "secondSummarizedField=" + secondSummarizedField,
                  "summaryOperationParameter=" + operationParameter,
                  "secondGroupLevel=" + secondGroupLevel,
                  "isPercentageSummary=" + isPercentageSummary,
                  "isHierarchicalSummary=" + isHierarchicalSummary,
                  "logicalFont=" + font,
                  "objectName=" + objectName };

            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, null,
                                              true, document, logArguments);
        }

        // The assert covers three arguments. The explicit check below also rejects a null section
        // code.
        CrystalAssert.assertTrue(document != null &&
            summarizedField != null &&
            operation != null);

        // The checks below run in order, and the first failure wins. The percentage check requires
        // secondGroupLevel <= group number + 1. Example: in group 0, secondGroupLevel may be at
        // most 1. For the existence checks, with 3 groups, a group section must be group 0 to 2,
        // and secondGroupLevel may be 0 to 3.
        if (document == null || summarizedField == null ||
            operation == null || sectionCode==null)
            throw new InvalidArgumentException();

        // Is this for a group or report section?
        if (sectionCode.getAreaPairKind() != AreaPairKind.groupAreaPair
         && sectionCode.getAreaPairKind() != AreaPairKind.reportAreaPair)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "SummaryNeedsSectionToBeGroupOrReport");

        // Is the operation valid for the field?
        if (!SummaryOperation.getAvailableOperations(summarizedField).contains(operation))
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "InvalidOperation");


        // Is second field needed for this operation?
        if (secondSummarizedField == null && SummaryOperation.requiresSecondField(operation))
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "OperatorRequiresSecondField");

        // Is percentage summary allowed for this Operation?
        if (isPercentageSummary &&
          ( (!SummaryOperation.canDoPercentage(operation, summarizedField.isArrayType()))
             || (secondGroupLevel > (sectionCode.getGroupNumber() + 1))))
           throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                              "OperationCanNotDoPercent");

        // Validate the input parameters.
        ReportDefinition definition = document.getReportDefinition();

        // Does this group over which the summary is done exist?
        if (sectionCode.getAreaPairKind() == AreaPairKind.groupAreaPair)
          if (sectionCode.getGroupNumber() >= definition.getGroupCount())
             throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                                "GroupLevelDNE");

        // Is the second group level valid?
        if (secondGroupLevel>definition.getGroupCount())
          throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "GroupLevelDNE");

        // Create the command
        InsertSummaryCommand retval =
          new InsertSummaryCommand(document, sectionCode,
                            summarizedField, operation,
                            secondSummarizedField,
                            operationParameter,
                            secondGroupLevel, isPercentageSummary,
                            isHierarchicalSummary,
                            font, objectName);

        // A duplicate name fails at creation, before prepare builds the field command.
        retval.validateObjectName();

        // Log leaving create method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, 
                                              commandName, retval, false, document, null);
        }

        return retval;
    }

    /**
     * Constructor.
     */
    protected InsertSummaryCommand(ReportDocument document,
        SectionCode sectionCode,
        FieldDefinition summarizedField,
        SummaryOperation operation,
        FieldDefinition secondSummarizedField,
        int operationParameter,
        int secondGroupLevel,
        boolean isPercentageSummary,
        boolean isHierarchicalSummary,
        LogicalFont font,
        String objectName)
    {
        super(document, commandName);

        this.sectionCode = sectionCode;
        this.summarizedField = summarizedField;
        this.operation = operation;

        this.secondSummarizedField = secondSummarizedField;
        this.operationParameter = operationParameter;
        this.secondGroupLevel = secondGroupLevel;

        this.isPercentageSummary = isPercentageSummary;
        this.isHierarchicalSummary = isHierarchicalSummary;

        this.font = font;
        this.objectName = objectName;
    }

    /**
     * Get if the command can be undone.
     *
     * @return <code>true</code> if the command can be undone.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Validates the object name.
     * <p/>
     * Ensures the name does not duplicate another name within the scope
     * of the report definition.
     *
     * @throws InvalidArgumentException If the name is duplicate.
     */
    public void validateObjectName()
        throws InvalidArgumentException
    {
        // A null or empty name is never checked, so any number of summaries can be unnamed. A
        // non-empty name fails if the document already knows it.
        if (this.objectName != null && this.objectName.length() > 0 &&
          this.getReportDocument().lookupNamedObject(this.objectName) != null)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "ObjectNameIsDuplicate",
                                               this.objectName);
    }

    /**
     * Perform the command - do the work
     *
     * @throws CrystalException For any error during the operation
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        // Log entering perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this,
                                        true, this.getReportDocument());
        }

        // Create the summary object
        this.fieldCommand.redo();

        // Log leaving perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this,
                                        false, this.getReportDocument());
        }
    }

    /**
     * Prepares the command: computes the bounds of the new object and
     * creates the command that inserts the summary field.
     *
     * @throws CrystalException
     */
    @Override
    protected void prepare()
        throws CrystalException
    {
        // Log entering prepare method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel,
                                      commandName, this,
                                      true, this.getReportDocument());
        }

        // Retrieve the report definition
        ReportDefinition definition = this.getReportDocument().getReportDefinition();

        // Find the summarized database field object
        ReportObject dbObject = definition.getFieldObjectByDefinition(this.summarizedField);

        // Calculate the size of the new object
        int left = 0, right = 0;
        // With no object for the summarized field, left and right stay 0, giving a zero-width
        // rectangle. Example: an object at left 1440 with width 720 gives left 1440 and right
        // 2160.
        if (dbObject != null)
        {
            left = dbObject.getLeft();
            right = dbObject.getLeft() + dbObject.getBaseWidth();
        }
        int top = 0;
        int bottom = 0;
        // The height comes from font 0 of the definition, not from the font chosen for the object.
        // With no such font, bottom stays 0, like top.
        final LogicalFont font = definition.getLogicalFont(0);
        if (font != null)
            bottom = top + font.getSize();

        this.bounds = new TwipRect(left, top, right, bottom);

        // Create the command to insert the summary object
        this.fieldCommand = createFieldCommand();

        // The field command is built and prepared here, so redo, undo and finish only delegate to
        // it.
        this.fieldCommand.prepare();

        // Log leaving prepare method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel,
                                      commandName, this,
                                      false, this.getReportDocument());
        }
    }


    /**
     * Undo the effects of this command.
     *
     * @throws CrystalException For any error from the operation
     */
    @Override
    protected void undo()
        throws CrystalException
    {
        // Log entering undo method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel,
                                     commandName, this,
                                     true, this.getReportDocument());
        }

        // Undo the creation of the summary field.
        if (this.fieldCommand != null)
            this.fieldCommand.undo();

        // Log leaving undo method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel,
                                     commandName, this,
                                     false, this.getReportDocument());
        }
    }

    /**
     * Finishes the command.
     *
     * @throws CrystalException
     */
    @Override
    protected void finish()
        throws CrystalException
    {
        // Log entering finish method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel,
                                     commandName, this,
                                     true, this.getReportDocument());
        }

        // Finish the field command.
        if (this.fieldCommand != null)
            this.fieldCommand.finish();

        // Log leaving finish method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel,
                                     commandName, this,
                                     false, this.getReportDocument());
        }
    }

    /**
     * Create the sub-command to create a field object.
     *
     * @return A command to create a field object.
     * @throws InvalidArgumentException
     */
    private InsertFieldObjectCommand createFieldCommand()
        throws InvalidArgumentException
    {
        // Retrieve the report definition and its field manager
        ReportDefinition definition = this.getCurrentReportDefinition();
        // Resolves the code to the section that will hold the new object.
        final Section areaOrGroupHeader = definition.getSection(this.sectionCode);
        // The owning area pair is what createHierarchicalSummaryField receives. This runs during prepare, so
        // the summary field definition is created when the command is prepared, not in redo.
        final AreaPair sectionAreaPair = areaOrGroupHeader.getAreaPair();

        // Create a new summary field
        final SummaryFieldDefinition fieldDef =
                        definition.getFieldManager()
                            .createHierarchicalSummaryField(sectionAreaPair,
                                 this.summarizedField, this.operation,
                                 this.secondSummarizedField,
                                 this.operationParameter,
                                 isHierarchicalSummary ?
                                   SummaryFieldDefinitionBase.HierarchicalSummaryType.HIERARCHICAL :
                                   SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT,
                                 this.secondGroupLevel, this.isPercentageSummary);

        // Create a command to insert the field into the report definition.
        return (InsertFieldObjectCommand)
          InsertFieldObjectCommand.createNamedFieldObject(this.getReportDocument(), fieldDef,
                                                 this.font, areaOrGroupHeader,
                                                 this.bounds, false, Color.BLACK,
                                                 this.objectName);
    }
}
