/*
 * Cross-tab style grid definition that derives group counts, levels and member displays from its
 * row and column element lists, and keeps a separate list of cell parameters. Group structure is
 * never stored: each count or level method rescans an element list and counts runs of consecutive
 * elements whose format points to the same group object. Cells are sized first and then filled in
 * place by loadCells. The conversions between row and column element types, and cell creation,
 * supply concrete objects to the superclass.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.SofaDimension;
import com.jalrolor.reports.reportdefinition.OlapGridCell;
import com.jalrolor.reports.reportdefinition.OlapGridRow;
import com.jalrolor.reports.reportdefinition.OlapGridRowColumnParameter;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.range.LevelRange;
import java.util.ArrayList;
import java.util.List;

public class ObjectParent extends com.jalrolor.reports.reportdefinition.GridObjectDefinition
{
    /**
     * Owner given at construction and returned by getParent as a PropertiesHolder.
     */
    private PlainPropertiesHolder parent = null;
    /**
     * Raw list of OlapGridRowColumnParameter entries; a slot may hold null until loadCells fills
     * it.
     */
    private List cells = new ArrayList();

    ObjectParent(PlainPropertiesHolder plainPropertiesHolder)
    {
        parent = plainPropertiesHolder;
    }

    void removeCell(int n)
    {
        // Hands the cell list and n to FieldMaskFactory.addNulls; loadCells later fills the list
        // at whatever size it has.
        FieldMaskFactory.addNulls(cells, n);
    }

    int getCellCount()
    {
        return cells.size();
    }

    OlapGridRowColumnParameter getCell(int index)
    {
        // Trips the assertion for a slot that has not been loaded yet.
        CrystalAssert.check(cells.get(index) != null);
        return (OlapGridRowColumnParameter) cells.get(index);
    }

    void loadCells(ITslvInputRecordArchive binaryReader, com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2) throws ArchiveException, ReportException
    {
        // Reads exactly getCellCount() parameters in order and overwrites existing slots; it never
        // adds entries, so the list must already have its final size.
        int count = getCellCount();
        for (int i = 0; i < count; i++)
        {
            OlapGridRowColumnParameter fieldRef = OlapGridRowColumnParameter.load(binaryReader, reportDocument2);
            CrystalAssert.check(fieldRef != null);
            cells.set(i, fieldRef);
        }
    }

    public PropertiesHolder getParent()
    {
        return parent;
    }

    private int countColumnGroupsUpTo(int n)
    {
        // Counts runs of same-group elements among indexes 0 to n, comparing group references by
        // identity. For groups A, A, B, B, C and n = 3 the result is 2; a group that comes back
        // after another (A, B, A) is counted again, giving 3.
        CrystalAssert.check(n >= 0 && n < columnElements.size());
        int count = 0;
        ReportObjectRef group;
        ReportObjectRef lastGroup = null;
        for (int i = 0; i <= n; i++)
        {
            OlapGridRow gridElt = (OlapGridRow) columnElements.get(i);
            CrystalAssert.check(gridElt != null);
            Format cellFormat = gridElt.getFormat();
            CrystalAssert.check(cellFormat != null);
            group = cellFormat.getGroup();
            if (group != lastGroup)
            {
                ++count;
                lastGroup = group;
            }
        }
        return count;
    }

    int getColumnGroupCount()
    {
        // Scans the whole list; with no column elements n becomes -1 and the range assertion in
        // countColumnGroupsUpTo fails.
        return countColumnGroupsUpTo(columnElements.size() - 1);
    }

    int getRowGroupCount()
    {
        return countRowGroupsUpTo(rowElements.size() - 1);
    }

    private int countRowGroupsUpTo(int n)
    {
        CrystalAssert.check(n >= 0 && n < rowElements.size());
        int count = 0;
        ReportObjectRef group;
        ReportObjectRef lastGroup = null;
        for (int i = 0; i <= n; i++)
        {
            ObjectReader rowElt = (ObjectReader) rowElements.get(i);
            CrystalAssert.check(rowElt != null);
            Format cellFormat = rowElt.getFormat();
            CrystalAssert.check(cellFormat != null);
            group = cellFormat.getGroup();
            if (group != lastGroup)
            {
                ++count;
                lastGroup = group;
            }
        }
        return count;
    }

    SofaDimension getRowGroupElement(int n)
    {
        // Walks backwards from the last row element, so group 0 here is the last run, not the
        // first as in getRowGroupLevel. For groups A, A, B, n = 0 returns the display of index 2
        // and n = 1 that of index 1; n beyond the run count returns null.
        SofaDimension memberDisplay = null;
        int count = 0;
        ReportObjectRef lastGroup = null;
        for (int i = rowElements.size(); i > 0; --i)
        {
            ObjectReader rowElt = (ObjectReader) rowElements.get(i - 1);
            ReportObjectRef group = rowElt.getFormat().getGroup();
            if (lastGroup != group)
            {
                if (count == n) return rowElt.getMemberDisplay();
                ++count;
                lastGroup = group;
            }
        }
        return memberDisplay;
    }

    SofaDimension getColumnGroupElement(int n)
    {
        SofaDimension memberDisplay = null;
        int count = 0;
        ReportObjectRef lastGroup = null;
        for (int i = columnElements.size(); i > 0; --i)
        {
            OlapGridRow gridElt = (OlapGridRow) columnElements.get(i - 1);
            ReportObjectRef group = gridElt.getFormat().getGroup();
            if (lastGroup != group)
            {
                if (count == n) return gridElt.getMemberDisplay();
                ++count;
                lastGroup = group;
            }
        }
        return memberDisplay;
    }

    protected int getRowLevelCount()
    {
        // Size of the level range of row group 0's member display (the last run), e.g. start 1 and
        // end 3 give 3. If reading the range throws, the assertion reports the message and start
        // and end stay 0, giving 1.
        SofaDimension memberDisplay = getRowGroupElement(0);
        int start = 0;
        int end = 0;
        try
        {
            LevelRange memberRange = memberDisplay.getLevelRange();
            start = memberRange.getStart(0);
            end = memberRange.getEnd(0);
        }
        catch (ReportDefinitionException2 e)
        {
            CrystalAssert.check(false, e.getMessage());
        }
        return end - start + 1;
    }

    protected int getColumnLevelCount()
    {
        // Same as getRowLevelCount, but for column group 0, the last run of column elements.
        SofaDimension memberDisplay = getColumnGroupElement(0);
        int start = 0;
        int end = 0;
        try
        {
            LevelRange memberRange = memberDisplay.getLevelRange();
            start = memberRange.getStart(0);
            end = memberRange.getEnd(0);
        }
        catch (ReportDefinitionException2 e)
        {
            CrystalAssert.check(false, e.getMessage());
        }
        return end - start + 1;
    }

    protected int getFirstExtent()
    {
        return computeFirstExtent();
    }

    protected int getSecondExtent()
    {
        return computeSecondExtent();
    }

    protected int countColumnGroupsAt(int n)
    {
        // Counts the elements at level n; each getColumnGroupLevel call rescans from index 0, so
        // the cost grows with the square of the list size.
        CrystalAssert.check(n < getColumnGroupCount());
        int count = 0;
        for (int i = 0; i < columnElements.size(); i++)
        {
            if (getColumnGroupLevel(i) == n) count++;
        }
        return count;
    }

    protected int countRowGroupsAt(int n)
    {
        CrystalAssert.check(n < getRowGroupCount());
        int count = 0;
        for (int i = 0; i < rowElements.size(); i++)
        {
            if (getRowGroupLevel(i) == n) count++;
        }
        return count;
    }

    protected int getColumnDimension()
    {
        return getColumnGroupCount();
    }

    protected int getRowDimension()
    {
        return getRowGroupCount();
    }

    protected int getColumnGroupLevel(int n)
    {
        // Zero-based level of element n: for groups A, A, B, element 2 has level 1.
        return countColumnGroupsUpTo(n) - 1;
    }

    protected int getRowGroupLevel(int n)
    {
        return countRowGroupsUpTo(n) - 1;
    }

    protected int findColumnGroupIndex(int n)
    {
        // Returns the index of the first element at level n, or the list size when none matches.
        CrystalAssert.check(n < getColumnGroupCount());
        int i;
        for (i = 0; i < columnElements.size(); i++)
        {
            if (getColumnGroupLevel(i) == n) break;
        }
        return i;
    }

    protected int findRowGroupIndex(int n)
    {
        CrystalAssert.check(n < getRowGroupCount());
        int i;
        for (i = 0; i < rowElements.size(); i++)
        {
            if (getRowGroupLevel(i) == n) break;
        }
        return i;
    }

    protected CompositeReportObject toColumnElement(com.jalrolor.reports.reportdefinition.GridColumn reportArea)
    {
        // Wraps an ObjectReader in a new OlapGridRow; toRowElement does the reverse wrapping.
        CrystalAssert.check(reportArea instanceof ObjectReader);
        ObjectReader rowElt = (ObjectReader) reportArea;
        return new OlapGridRow(rowElt);
    }

    protected com.jalrolor.reports.reportdefinition.GridColumn toRowElement(CompositeReportObject compositeReportObject)
    {
        CrystalAssert.check(compositeReportObject instanceof OlapGridRow);
        OlapGridRow gridElt = (OlapGridRow) compositeReportObject;
        return new ObjectReader(gridElt);
    }

    protected com.jalrolor.reports.reportdefinition.GridCell createCell(CompositeReportObject compositeReportObject, com.jalrolor.reports.reportdefinition.GridColumn reportArea, int n, int n2)
    {
        // The new cell belongs to this grid and is placed through placeCell at the given positions
        // before it is returned.
        OlapGridCell reportObjectBase = new OlapGridCell(this, compositeReportObject, reportArea);
        this.placeCell(reportObjectBase, compositeReportObject, reportArea, n, n2);
        return reportObjectBase;
    }

    FieldDefinition2 findField(String s)
    {
        // A lookup that resolves to a Format comes back wrapped in a FormulaFieldProxy; any other
        // result, including null, is returned unchanged.
        FieldDefinition2 fieldDefinition2 = super.findField(s);
        if (fieldDefinition2 instanceof Format)
        {
            return new FormulaFieldProxy(fieldDefinition2);
        }
        return fieldDefinition2;
    }
}
