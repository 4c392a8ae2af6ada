/*
 * Object information that also holds child objects and drawing objects, each given as a list.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.util.List;

public interface IFCMObjectContents extends IFCMObjectInfo
{
    public abstract List<IFCMObjectInfo> getChildObjects();

    public abstract List<IFCMDrawingObject> getDrawingObjects();
}
