/*
 * Declares a data engine type that adds no members to GridCursor.
 */
package com.dranetor.reports.dataengine;

class ExtendedDataEngine extends GridCursor
{
}
