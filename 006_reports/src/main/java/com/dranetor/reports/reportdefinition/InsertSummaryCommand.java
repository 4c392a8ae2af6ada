/*
 * Inserts a summary field into a report as an undoable command. prepare works out bounds from the
 * summarized field's current horizontal extent and the first context's height, and execute reads
 * those bounds, so prepare runs first. execute has the document factory build the summary, then
 * takes the first unused secondary section of the chosen area or creates a new one. It then builds
 * an InsertFieldObjectCommand, prepares it and runs it. undo and redo are passed on to that inner
 * command.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportBounds;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.reportdefinition.SummaryScope.ScopeType;
import java.awt.Color;

public class InsertSummaryCommand extends ReportCommand3
{
    //~ Instance fields --------------------------------------------------------

    private int areaIndex;
    private FieldDefinition2 summarizedField;
    private Comparator2 operation;
    private FieldDefinition2 secondaryField;
    private int secondaryIndex;
    private int operationParameter;
    private boolean percentage;
    private boolean secondScope;
    private ReportContext reportContext;
    /**
     * Filled in by prepare and handed to the inner insert command by execute; it stays null until
     * prepare runs.
     */
    private ReportBounds bounds;
    /**
     * Set only by execute; undo and redo do nothing while it is null.
     */
    private CommandResult insertCommand;

    //~ Static fields/initializers ---------------------------------------------
    
    private static final int DEFAULT_CODE = 6;

    //~ Constructors -----------------------------------------------------------

    public static CommandResult create(
        ReportDefinition reportDefinition,
        int areaIndex,
        FieldDefinition2 field,
        Comparator2 operation,
        FieldDefinition2 secondaryField,
        int secondaryIndex,
        int operationParameter,
        boolean percentage,
        boolean secondScope,
        ReportContext reportContext)
    {
        // Static factory that only forwards to the protected constructor and returns the command
        // as a CommandResult.
        return new InsertSummaryCommand(reportDefinition, areaIndex, field, operation, secondaryField, 
            secondaryIndex, operationParameter, percentage, secondScope, reportContext);
    }

    protected InsertSummaryCommand(
        ReportDefinition reportDefinition,
        int areaIndex,
        FieldDefinition2 field,
        Comparator2 operation,
        FieldDefinition2 secondaryField,
        int secondaryIndex,
        int operationParameter,
        boolean percentage,
        boolean secondScope,
        ReportContext reportContext)
    {
        super(reportDefinition, "InsertSummaryCommand");

        this.areaIndex = areaIndex;
        this.summarizedField = field;
        this.operation = operation;
        this.secondaryField = secondaryField;
        this.secondaryIndex = secondaryIndex;
        this.operationParameter = operationParameter;
        this.percentage = percentage;
        this.secondScope = secondScope;
        this.reportContext = reportContext;
    }

    //~ Methods ----------------------------------------------------------------

    // Indicates whether or not the command is undoable.
    public boolean canUndo()
    {
        return true;
    }

    // creates the summary and runs the insert field object command
    public void execute() throws ReportCommandException
    {
        ReportDocument2 document = this.getDocument();
        AreaPair area;
        // areaIndex is 1-based. With five areas, areaIndex 3 picks getArea(2), while 0 or any
        // value above five falls back to the default area.
        if (areaIndex == 0 || this.areaIndex > document.getAreaCount())
            area = document.getDefaultArea();
        else
            area = document.getArea(this.areaIndex - 1);

        // Create the summary
        SummaryField2 summaryField = document.getFactory().createSummary(
            area,
            this.summarizedField, 
            this.operation, 
            this.secondaryField,
            this.secondaryIndex, 
            this.secondScope ? ScopeType.SECOND : ScopeType.FIRST,
            this.operationParameter,
            this.percentage);

        // Find an unused section.
        Formatting formatting = null;
        int count = area.getSecondaryCount();
        // Each used section resets formatting to null, so after the loop it is non-null only if an
        // unused section was found. Sections used, unused, used stop at index 1, and with no
        // sections the loop never runs.
        for (int i = 0; i < count; i++) {
            formatting = area.getSecondarySectionAt(i);
            if (formatting.isUsed()) {
                formatting = null;
            } else {
                break;
            }
        }
        
        // When every secondary section is in use, a new one is created with (false, 0) and
        // registered with the document before the field is placed in it.
        if (formatting == null) {
            formatting = area.createSection(false, 0);
            document.addFormatting(formatting);
        }

        // Insert the summary field.
        this.insertCommand =
            InsertFieldObjectCommand.createFieldObject(
                this.getReportDefinition(),
                summaryField,
                this.reportContext,
                formatting,
                this.bounds,
                false,
                Color.BLACK);

        // run the command
        this.insertCommand.prepare();
        // The inner command is prepared and executed at once and kept in insertCommand for undo
        // and redo.
        this.insertCommand.execute();
    }

    public void prepare() throws ReportCommandException
    {
        ReportDocument2 document = this.getReportDefinition().getDocument();
        
        // A null target means the summarized field has no place in the report yet, which leaves
        // left and right at 0.
        ConnectionTarget target = document.findTarget(this.summarizedField);
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;

        // If the summarized field already has a spot in the report, take its horizontal extent.
        if (target != null)
        {
            // For example, a target at left 100 with width 50 gives left 100 and right 150, so the
            // summary spans the same columns.
            left = target.getLeft();
            right = target.getLeft() + target.getWidth();
        }
        else
        {
            // spotSize is not used further
            long spotSize = 12 + this.summarizedField.getValueSize();
        }

        // Take the height from the first context, if there is one.
        ReportContext context = document.getContext(0);
        // Without a first context, top and bottom both stay 0 and the bounds have zero height.
        if (context != null)
        {
            top = 0;
            // For example, a context height of 200 combined with the target above gives bounds
            // (100, 0, 150, 200).
            bottom = context.getHeight();
        }

        // ReportBounds takes left, top, right and bottom in that order.
        this.bounds = new ReportBounds(left, top, right, bottom);
    }

    // Undoes this command.
    public void undo() throws ReportCommandException
    {
        // An undo before execute, or after execute failed before creating the inner command, does
        // nothing.
        if (this.insertCommand != null)
            this.insertCommand.undo();
    }

    // redoes this command
    public void redo() throws ReportCommandException
    {
        if (this.insertCommand != null)
            this.insertCommand.redo();
    }
}
