package com.dranetor.reports.recordcontentmodel;

/**
 * Definition of a running total field.
 *
 */
public interface IRCMRunningTotalFieldDefinition extends IRCMSummaryFieldDefinitionBase
{

}
