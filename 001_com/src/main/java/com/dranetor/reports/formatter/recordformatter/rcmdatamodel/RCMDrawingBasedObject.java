/*
 * Base for record content objects backed by a formatted drawing object: subclasses supply the
 * drawing object, and getFormattedObject hands it to RCMFormattedBase as the object to read.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

abstract class RCMDrawingBasedObject extends RCMFormattedBase
{

    protected RCMDrawingBasedObject(RCMObjectContext objectContext)
    {
        super(objectContext);
    }

    protected abstract FormattedDrawingObject getDrawingObject();

    protected IFormattedObject getFormattedObject()
    {
        return getDrawingObject();
    }

}
