/*
 * Exposes a cell grid as a list of rows plus per-column offsets and widths, both measured in
 * twips.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import java.util.List;

public interface ICMCellModel
{
    
    public List<? extends ICMCellRow> getRows();

    
    public List<? extends ICMColumnInfo> getColumnInformation();

    public interface ICMColumnInfo
    {
        
        public int getColumnOffsetInTwips();

        
        public int getColumnWidthInTwips();
    }
}
