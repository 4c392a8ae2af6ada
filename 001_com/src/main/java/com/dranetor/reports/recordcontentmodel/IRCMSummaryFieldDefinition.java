/*
 * Read-only summary field definition that adds its summary kind and area pair to the base summary
 * accessors.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

/**
 * <code>IRCMSummaryFieldDefinition</code>.
 */
public interface IRCMSummaryFieldDefinition extends IRCMSummaryFieldDefinitionBase
{
   public SummaryFieldDefinition.SummaryKind getSummaryKind ();

   public AreaPair getAreaPair();
}
