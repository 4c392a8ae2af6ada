package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;

/**
 *
 * Interface for creating a line modeller for text/field objects.
 *
 */
public interface ILMTextualObjectModeller
{
   /**
    * @return associated section modeller
    */
   AbstractLMSectionModeller getSectionModeller();

   /**
    * Add a textual object to the model
    */
   void modelTextualObject(IFCMTextualObject textObject);

}
