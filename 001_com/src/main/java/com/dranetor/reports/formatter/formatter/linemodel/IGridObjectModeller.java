package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

/**
 *
 * Interface for modelling grid objects into lines.
 *
 */
public interface IGridObjectModeller
{
   /**
    * Adds a single grid object, described by its object info, to the line model.
    */
   void addObject(IFCMObjectInfo objectInfo);
}
