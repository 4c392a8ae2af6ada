/*
 * SummaryHolder subclass that adds nothing; all behaviour is inherited.
 */
package com.dranetor.reports.dataengine;

class DefaultSummaryHolder extends SummaryHolder
{
}
