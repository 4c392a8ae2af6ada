/*
 * Read-only summary field definition exposing the summary operation and type, the one or two
 * fields it summarizes, an integer operation parameter, and its formula form, redeclared from the
 * field definition interface.
 */
package com.dranetor.reports.recordcontentmodel;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;

/**
 * <code>IRCMSummaryFieldDefinitionBase</code>.
 */
public interface IRCMSummaryFieldDefinitionBase extends IRCMFieldDefinition
{
   /**
    * @return the formula form of the field
    */
   @Override
   public String getFormulaForm();

   public SummaryOperation getSummaryOperation ();
   public SummaryFieldDefinitionBase.SummaryType getSummaryType ();
   public IRCMFieldDefinition getSummarizedField();
   public IRCMFieldDefinition getSecondSummarizedField();
   public int getSummaryOperationParameter();
}
