/*
 * Wraps a graphic object for the line model: getGraphicObject casts the stored content-model
 * object back to IFCMGraphicObject, and applyLayout takes its bounds from a layout unit, then
 * copies that unit's user data only when the unit carries some.
 */
package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedlinemodel.ILMGraphicObject;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMObject;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

public class LMGraphicObject extends AbstractLMObject implements ILMGraphicObject
{

    /*
     * (non-Javadoc)
     *
     * @see com.dranetor.reports.formattedlinemodel.ILMGraphicObject#getGraphicObject()
     */
    @Override
    public IFCMGraphicObject getGraphicObject()
    {
        // The cast throws ClassCastException if the stored object is not a graphic object.
        return (IFCMGraphicObject) getIFCMObject();
    }

    /**
     * Apply the specified layout to this graphic object.
     * @param unit  the layout of the graphic object
     */
    @Override
    public void applyLayout(LayoutUnit unit)
    {
        setLayoutBounds(unit);
        // A unit without user data still sets the bounds; only the copy is skipped.
        LMUserData userData = unit.getUserData();
        if (userData != null)
        {
            copyUserData(userData);
        }
    }
}
