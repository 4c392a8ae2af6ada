/*
 * A PropertiesHolder subclass that adds no members of its own.
 */
package com.dranetor.reports.reportdefinition;

class PlainPropertiesHolder extends PropertiesHolder
{
}
