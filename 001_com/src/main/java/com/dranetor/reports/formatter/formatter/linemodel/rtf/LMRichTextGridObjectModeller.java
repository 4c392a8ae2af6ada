/*
 * Models a grid object by walking its contents: addObject casts the object info to IFCMGridObject,
 * visits every label and then every value grid cell, and hands each child object of those contents
 * to the section modeller given at construction, so the grid is modelled only through its
 * children.
 */
package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.IGridObjectModeller;

public class LMRichTextGridObjectModeller implements IGridObjectModeller
{
    private final AbstractLMSectionModeller sectionModeller;

    public LMRichTextGridObjectModeller(AbstractLMSectionModeller sectionModeller)
    {
        this.sectionModeller = sectionModeller;
    }

    @Override
    public void addObject(IFCMObjectInfo objectInfo)
    {
        // The cast throws ClassCastException for any object info that is not a grid object.
        IFCMGridObject gridObject = (IFCMGridObject)objectInfo;
        IFCMObjectContents objectContents = null;
        IFCMObjectContents labelContents = null;
        int numLabels = gridObject.getLabelCount();
        int numGridCells = gridObject.getValueGridCellCount();
        // Labels are modelled before value cells, so the section modeller receives all label
        // children first.
        for (int i = 0; i < numLabels; i++)
        {
            labelContents = gridObject.getNthLabelByIndex(i);
            modelContents(labelContents);
        }
        
        for (int i = 0; i < numGridCells; i++)
        {
            objectContents = gridObject.getNthValueGridCellByIndex(i);
            modelContents(objectContents);
        }
    }
    
    private void modelContents(IFCMObjectContents content)
    {
        // model each child object through the section modeller
        for (IFCMObjectInfo objectInfo : content.getChildObjects())
        {
            this.sectionModeller.modelObject(objectInfo);
        }
    }
}
