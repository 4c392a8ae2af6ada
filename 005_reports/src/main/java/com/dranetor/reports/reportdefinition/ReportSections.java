/*
 * Gives indexed access to sections: the count, the CellValue at an index, and that section's
 * value, which may throw FormatException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;

public interface ReportSections extends FieldKey
{
    int getSectionCount();
    
    CellValue getSection(final int p0);
    
    Value getSectionValue(final int p0) throws FormatException;
}
