package com.dranetor.reports.reportdefinition;

/**
 * Command that sets properties of a drawing object.
 */
public class SetDrawingObjectPropertiesCommand extends ChangeObjectCommand
{
    private boolean oldFlag;
    private boolean newFlag;
    private boolean oldBoxFlag;
    private boolean newBoxFlag;


    /**
     * Creates a command that will change properties of a line object
     * @param report the report for which the command will be executed
     * @param lineObject the object that is to be changed
     * @param fixedSize determines whether the line is fixed size
     * @return a Command
     */
    public static ReportCommand create(
        ReportDocument report,
        LineObject lineObject,
        boolean fixedSize)
    {
        // Line objects pass false for the box flag. The flag has no effect because prepare, redo
        // and undo touch it only on BoxObject instances.
        assert report != null &&
            lineObject != null;

        // create the command
        ChangeObjectCommand command = new SetDrawingObjectPropertiesCommand(
            report, lineObject, fixedSize, false);
        // Checks that the target exists before the command is returned, so a missing object fails
        // at creation rather than on redo.
        command.validateTargetExists();
        return command;
    }

    /**
     * Creates a command that will change properties of a box object
     * @param report the report for which the command will be executed
     * @param boxObject the object that is to be changed
     * @param fixedSize determines whether the box is fixed size
     * @param boxFlag the new box flag
     * @return a Command
     */
    public static ReportCommand create(
        ReportDocument report,
        BoxObject boxObject,
        boolean fixedSize, boolean boxFlag)
    {
        assert report != null &&
            boxObject != null;

        // create the command
        ChangeObjectCommand command = new SetDrawingObjectPropertiesCommand(
            report, boxObject, fixedSize, boxFlag);
        command.validateTargetExists();
        return command;
    }

    /**
     * Constructor
     * @param reportDoc the report for which the command will be executed
     * @param object the object that is to be modified
     * @param newSize determines whether the object is fixed size
     * @param boxFlag the new box flag, used for box objects only
     */
    private SetDrawingObjectPropertiesCommand(ReportDocument reportDoc, DrawingObject object, boolean newSize, boolean boxFlag)
    {
        super(reportDoc, "SetDrawingObjectPropertiesCommand", object);
        this.newFlag = newSize;
        this.newBoxFlag = boxFlag;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Records the state of the target object before the change
     * @see Command#prepare
     */
    @Override
    protected void prepare()
    {
        // Remember the old state of the object so it can be undone
        DrawingObject object = (DrawingObject)getTargetObject();
        this.oldFlag = object.isFixedSize();

        // For non-box objects oldBoxFlag keeps its default of false and is never read.
        if(object instanceof BoxObject) {
            this.oldBoxFlag = ((BoxObject)object).getEnabled();
        }
    }

    /**
     * Changes the fixed-size/relative state of the object
     * @see Command#redo
     */
    @Override
    protected void redo()
    {
        // change the fixed-size property

        DrawingObject object = (DrawingObject)getTargetObject();
        object.setFixedSize(this.newFlag);

        if(object instanceof BoxObject) {
            ((BoxObject)object).setEnabled(this.newBoxFlag);
        }

        ReportDocument reportDocument = getDocument();
        // The document is marked modified on both redo and undo, since either direction changes
        // the object.
        reportDocument.setModified(true);
    }


    /**
     * Restores the fixed-size/relative state of the object
     * @see Command#undo
     */
    @Override
    protected void undo()
    {
        // Restore the fixed-size property

        DrawingObject object = (DrawingObject)getTargetObject();
        object.setFixedSize(this.oldFlag);

        if(object instanceof BoxObject) {
            ((BoxObject)object).setEnabled(this.oldBoxFlag);
        }

        ReportDocument reportDocument = getDocument();
        reportDocument.setModified(true);
    }
}
