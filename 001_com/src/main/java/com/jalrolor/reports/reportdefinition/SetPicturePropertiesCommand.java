/*
 * Sets the picture format (cropping and scaling) of a graphic object as an undoable report
 * command. create builds the command and checks that the target exists. prepare records the
 * object's current format, redo applies the new one, and undo puts the recorded one back. undo
 * relies on prepare having run; otherwise it passes the unset, null original format.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.PictureFormat;

/**
 * Changes the picture format (cropping and scaling) of a graphic object, keeping the previous
 * format so the change can be undone.
 */
public class SetPicturePropertiesCommand extends ChangeObjectCommand
{
    private PictureFormat originalFormat;
    private PictureFormat newFormat;

    public static ReportCommand create(ReportDocument document, GraphicObject targetObject, PictureFormat pictureFormat) throws InvalidArgumentException
    {
        // Nulls are caught only by this assertion, so with assertions disabled a null reaches the
        // constructor unchecked.
        assert document != null && targetObject != null && pictureFormat != null;

        ChangeObjectCommand command = new SetPicturePropertiesCommand(document, targetObject, pictureFormat);
        // The check lives here rather than in the private constructor, so create is the only way
        // to obtain the command and a missing target surfaces as the declared
        // InvalidArgumentException.
        command.checkTargetExists();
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
    protected void prepare() throws CrystalException
    {
        super.prepare();
        // The format is read after super.prepare so undo has the value to restore; the cast
        // assumes the resolved object is still a GraphicObject.
        originalFormat = ((GraphicObject)getReportObject()).getPictureFormat();
    }

    @Override
    protected void redo() throws CrystalException
    {
        ((GraphicObject)getReportObject()).setPictureFormat(newFormat);
    }

    @Override
    protected void undo() throws CrystalException
    {
        ((GraphicObject)getReportObject()).setPictureFormat(originalFormat);
    }
}
