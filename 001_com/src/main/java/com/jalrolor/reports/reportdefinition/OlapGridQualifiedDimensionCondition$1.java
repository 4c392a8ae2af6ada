/*
 * Empty package-private class that declares no fields, methods or behavior.
 */
package com.jalrolor.reports.reportdefinition;

class OlapGridQualifiedDimensionCondition$1
{
}
