/*
 * Extends the field definition contract with one accessor that returns the text as a String.
 */
package com.dranetor.reports.recordcontentmodel;

public abstract interface IRCMSqlExpressionFieldDefinition
 extends IRCMFieldDefinition
{
 public abstract String getText();
}
