package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * The report objects a command gathers to act on together, such as the objects of a section that
 * DeleteSectionCommand and DeleteGroupAreaPairCommand clear through ClearMultipleObjectCommand.
 */
class ObjectCollection extends ArrayList<ReportObject>
{
}
