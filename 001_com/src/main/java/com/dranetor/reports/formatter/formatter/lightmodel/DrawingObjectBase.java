package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;

/**
 * Defines common drawing object functionality for the API.
 */
abstract class DrawingObjectBase extends BaseReportObject implements IFCMDrawingObject
{
    /**
     * Constructs the base interface for a drawing object.
     *
     * @param object The wrapped formatted drawing object
     * @param offset Position relative to page start
     * @param logger The logger service used
     */
    public DrawingObjectBase(FormattedDrawingObject object, TwipPoint offset, ILoggerService logger)
    {
        // Location and size handling come from BaseReportObject.
        super(object, offset, logger);
    }

    /**
     * Checks the object has clipping applied.
     *
     * @see IFCMDrawingObject
     *
     * @return true if the object is clipped; false otherwise.
     */
    @Override
    public boolean isClipped(){
        // A null stored type means the clipping has not been set yet.
        ClippingType clippingType = getStoredClippingType();
        // When the type is unset, None is stored as the default and then read back. After this
        // call the stored type is no longer null.
        if (null != clippingType){
            // if the field has any clipping type except none then it is cropped
            if (clippingType != ClippingType.None)
                return true;
            else
                return false;
        } else { // the clipping type is not known

            // set the clipping type to none
            setClippingType(ClippingType.None);

            // check again to see if it has changed to something else
            if (getStoredClippingType() != ClippingType.None)
                return true;
            else
                return false;
        }
    }

    /**
     * Returns the top-left corner location of the drawing object bounding rectangle.
     *
     * @see IFCMDrawingObject
     *
     * @return A twip point object
     */
    @Override
    public TwipPoint getFullRectLocation()
    {
        // The bounding rectangle starts at the object's own location. No frame or shadow offset is
        // applied here.
        return getLocation();
    }


}
