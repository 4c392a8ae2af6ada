package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.PictureFormat;

/**
 * Changes the picture format of a graphic object, keeping the previous format so the change can be
 * undone.
 */
public class SetPicturePropertiesCommand extends ChangeObjectCommand
{
    private PictureFormat originalFormat;
    private PictureFormat newFormat;

    /**
     * Creates a command that sets all properties of a picture.
     * @param document The report document that contains the picture to change.
     * @param targetObject The picture whose format to change.
     * @param pictureFormat The new format of the picture. 
     * @return A SetPicturePropertiesCommand object.
     */
    public static ReportCommand create(ReportDocument document, GraphicObject targetObject, PictureFormat pictureFormat)
    {
        assert document != null && targetObject != null && pictureFormat != null;

        ChangeObjectCommand command = new SetPicturePropertiesCommand(document, targetObject, pictureFormat);
        // Checks the target object before the command is handed out, so a missing target fails at
        // creation rather than at perform.
        command.validateTargetExists();
        return command;
    }

    private SetPicturePropertiesCommand(ReportDocument document, GraphicObject targetObject, PictureFormat pictureFormat)
    {
        super(document, "SetPicturePropertiesCommand", targetObject);
        newFormat = pictureFormat;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void setup()
    {
        // Read at setup time, so undo returns to the format current when the command ran.
        originalFormat = ((GraphicObject)getTargetObject()).getPictureFormat();
    }

    /** Sets the grapic object's new format. */
    @Override
    protected void perform()
    {
        applyFormat(newFormat);
    }

    /** Restores the grapic object's original format. */
    @Override
    protected void undo()
    {
        applyFormat(originalFormat);
    }

    /**
     * Shared by perform and undo so both apply a format by the same path.
     */
    private void applyFormat(PictureFormat pictureFormat)
    {
        ((GraphicObject)getTargetObject()).setPictureFormat(pictureFormat);
    }
}
