/*
 * Models a report cross-tab object as a thin layer over a CrossTabGrid kept in the inherited grid
 * field, passing header, cell, field and summary queries through to that grid. Its settings live
 * in the grid's options object, cast to ParagraphFlags, and several differently named
 * getter/setter pairs here read and write the same flag. The static factories build the grid, wrap
 * it, link it back as owner and then append one null column and one null row. There are two
 * persistence routes: the record archive (writeObject, then readCrossTab, readFields and
 * readChildren) and a body stream (writeBody and readBody); both readers call initModel first.
 * Layout sizes come from header cell sizes plus border thicknesses from getStyleValue, which
 * zeroes some borders depending on the flags; shrink-to-fit adds offsets in resizeToFit and
 * layoutCells.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.List;
import java.util.Set;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.WriteException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.serialization.XmlReader;

/**
 * Summary:
 * The 2D CrossTab Grid object
 */
public class ReportField extends ReportGridBase implements CrossTabObject
{

    /** internal name of case*/
    static final String CROSS_TAB_NAME = "CrossTab";
    //
    // constructors
    //

    /**
     * Create the CrossTab area.
     */
    ReportField(Formatting fmt)
    {
        // Installs no grid; readCrossTab uses this constructor and relies on readFields calling
        // initModel before any grid accessor runs.
        super(fmt);

    }

    /**
     * Create the CrossTab area.
     */
    ReportField(Formatting fmt, FormatOptions fmtColl, AdornmentProperties chp)
    {
        // Passes the formatting, options and adornment properties to the base unchanged and, like
        // the constructor above, creates no grid itself.
        super(fmt, fmtColl, chp);

    }

    //
    // public interface
    //

    public short getHeightValue()
    {

        return getBorderStyle();
    }

    /**
     * With more than one row the result is false and no field is examined; otherwise subobject 0
     * decides, and only an operation code of 19 gives true.
     */
    public boolean hasOnlyGroupSummary()
    {

        if (getRowCount() > 1)
        {

            return false;
        }

        FieldDefinition fld = getSubobject(0);
        // This check guards the SummaryField cast below: subobject 0 must report isSpecial, and
        // the cast still assumes its concrete type is SummaryField.
        CrystalAssert.check(fld.isSpecial());

        return ((SummaryField)fld).getOperation().getCode() == 19;
    }

    //
    // implementational interface
    //
    public FontColourProperties getOwnerSection()
    {

        // Only the first row group counts, and list elements are cast to FormatHolder; a null or
        // empty row group list yields null instead of an exception.
        List sec = getCrossTabGrid().getCrossTabOptions().getRowGroups();

        if (sec != null && sec.size() > 0)
        {

            return ((FormatHolder)sec.get(0)).getProperties();
        }
        else
        {

            return null;
        }

    }

    protected String getCaseLabel()
    {

        return CROSS_TAB_NAME;
    }

    protected int getDoLabel()
    {

        return 8;
    }

    /**
     * Create the CrossTab area.
     */
    ReportField(Formatting fmt, CrossTabGrid cbl)
    {
        super(fmt, cbl);

        // Registering the bookmark and allocating its id both need a report; with getReport
        // returning null neither happens, and borderStyle keeps whatever the base constructor
        // left.
        ReportDocument2 rpt = getReport();
        if (rpt != null)
        {

            rpt.addBookmark(this);
        }

        // The bookmark id is kept in borderStyle, which getHeightValue returns; allocation happens
        // only when rpt is not null.
        if (rpt != null)
        {
            this.borderStyle = rpt.allocateBookmarkId(this);
        }
        // objectFormat must already be set by the base constructor; it is replaced by the result
        // of duplicate(true) before initializeFormat runs, so initialization works on that
        // replacement.
        CrystalAssert.check(this.objectFormat != null);
        objectFormat = objectFormat.duplicate(true);

        // initializeFormat is skipped entirely when no formatting was supplied.
        if (fmt != null)
        {

            this.initializeFormat();
        }

    }

    public void reset()
    {

        // The removal notice goes out first, while the bookmark and the base state are still in
        // place; super.reset runs only at the end.
        notifyChange(com.dranetor.reports.common.ObjectKey.REMOVED);

        ReportDocument2 rpt = getReport();
        if (rpt != null)
        {

            rpt.removeBookmark(this);
        }

        // isLoaded asks the grid, so a grid must be installed at this point; only when the grid is
        // not valid, and the report has a document handler, does this object become that handler's
        // source.
        if (!isLoaded())
        {

            if (rpt != null)
            {

                ReportDocumentHandler drs = rpt.getReportRoot().getDocumentHandler();
                if (drs != null)
                {

                    drs.setSource(this);
                }

            }

        }

        super.reset();
    }

    public boolean supportsGrouping()
    {

        return true;
    }


    //
    // implemetational interface
    //

    /**
     * Summary:
     * Return the Grid model
     *
     */
    CrossTabGrid getCrossTabGrid()
    {

        // A plain cast of the inherited grid field: a grid of another type throws
        // ClassCastException, and an unset grid gives null, which is why nearly every caller
        // asserts non-null.
        return (CrossTabGrid) this.grid;
    }

    /**
     * Summary:
     * Add an object to this area.
     */
    void addRowObject(FieldDefinition fld)
    {
        CrossTabGrid cbl = getCrossTabGrid();

        CrystalAssert.check(cbl != null);

        // A row object is passed to the grid's appendColumn, while addColumnObject below uses
        // appendRow; this class's row and column names map to the grid's opposite terms.
        cbl.appendColumn(fld);
    }

    void addColumnObject(FieldDefinition fld)
    {
        CrossTabGrid cbl = getCrossTabGrid();

        CrystalAssert.check(cbl != null);

        cbl.appendRow(fld);
    }

    /**
     * Summary:
     * Insert an object before the given index
     */
    void insertObject(FieldDefinition fld, int idx)
    {
        // Uses the base grid's insert with no cast and no null check, so a missing grid gives a
        // NullPointerException here.
        this.grid.insert(fld, idx);
    }
    /**
     * Summary:
     * Insert an object on the given line before the given index
     */

    void insertObjectWithLink(FieldDefinition fld, GridColumn op,
                              FieldDefinition pct, int lin)
    {

        // Defaults the summary to NOT_PERCENTAGE with an operation parameter of 0.
        insertObjectWithLinkAndStyle(fld, op, pct, lin,
                                     SummaryFieldBase.CrossTabSummaryType.NOT_PERCENTAGE, (short)0);
    }
    /*
    ** Summary:
    ** Insert an object on the given line before the given index
    */
    void insertObjectWithLinkAndStyle(FieldDefinition fld, GridColumn op,
                                      FieldDefinition pct, int lin, SummaryFieldBase.CrossTabSummaryType percentageType, short operationParameter)
    {
        // get the cross-tab grid
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        // All arguments pass through unchanged; lin picks the line the summary is added on.
        cbl.addSummary(fld, op, pct, lin, percentageType, operationParameter);
    }
    /*
    ** Summary:
    ** Close the grid to inserts and removes;
    */
    void closeGrid()
    {
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        // After refreshCrossTab the grid is expected to report itself valid; if it does not, the
        // assertion below fails and nothing further is done.
        cbl.refreshCrossTab();

        if (!isLoaded())
        {

            // never should get here
            CrystalAssert.check(false);
        }


    }

    /**
     * Summary:
     * Return the overall span of the grid
     */

    public int getIndex()
    {

        // Returns the grid's total span; collectReferences walks the same count of column fields.
        CrossTabGrid cbg = getCrossTabGrid();
        CrystalAssert.check(cbg != null);
        return cbg.getTotalSpan();
    }

    /**
     * Summary:
     * Return the switched headers
     */

    public GroupSettings getRowAt(int wid)
    {
        // Same as getObjectAt with switchIt fixed to true.
        return getObjectAt(wid, true);
    }

    public GroupSettings getObjectAt(int hgt, boolean switchIt)
    {

        return getCrossTabGrid().getAdjacentField(hgt, switchIt);
    }

    public int getColumnNumber()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);
        return cbl.getColumnHeaderSpan();
    }

    public int getRowNumber()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);
        return cbl.getRowHeaderSpan();
    }

    public CompositeReportObject getRowAtIndex(int index)
    {
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        // getRowAtIndex returns a column cell and getColumnAtIndex below returns a row cell,
        // matching the swapped mapping of the add methods.
        return cbl.getColumnCell(index);
    }

    public ReportArea getColumnAtIndex(int index)
    {
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        return cbl.getRowCell(index);
    }

    public GroupSettings getColumnAt(int col)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);
        return cbl.getColumnField(col);
    }

    public GroupSettings getGroupRowAt(int row)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);
        return cbl.getRowField(row);
    }

    public void collectReferences(Set vct, DependencyCollector co)
    {
        super.collectReferences(vct, co);
        // The caller's includeText value is saved so that forcing it true affects only the grid's
        // fields; it is put back even when includeFields is false.
        boolean inText = co.includeText;

        // include text while collecting the grid's fields
        co.includeText = true;
        if (co.includeFields)
        {

            CrossTabGrid grid = (CrossTabGrid)this.grid;
            for (int i = 0; i < grid.getTotalSpan(); i++)
            {

                // Visits one column field per index below the total span; when includeFields is
                // false, no grid field adds references.
                grid.getNextColumnField(i).addReferences(vct, co);
            }
        }
        co.includeText = inText;
    }

    boolean isCollapsed()
    {
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);
        // The same duplicate check that writeObject asserts must be false before it writes
        // anything.
        return cbl.hasDuplicateFields();
    }

    void reset2()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);
        cbl.resetSummaryState();
    }

    void initModel()
    {
        // Builds a fresh grid from default ParagraphFlags, replacing any grid already installed;
        // unlike create, it sets no flags and appends no null column or row, so readBody appends
        // them itself.
        ParagraphFlags chp = new ParagraphFlags();

        CrystalAssert.check(chp != null);

        // setup the components
        CrossTabGrid cbl = new CrossTabGrid(chp);

        CrystalAssert.check(cbl != null);

        cbl.setOwner(this);
        // setup cross-tab
        setGrid(cbl);
    }

    FieldDefinition getCellField(int idx)
    {
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        return cbl.getCellFormula(idx);
    }

    //
    // static interface
    //


    /**
     * Summary:
     * Create a CrossTab area with a correct default set of values.
     */
    static ReportField create(Formatting fmt)
    {

        // Rejects the call before anything is built when the report part already has 255 or more
        // lines; a null fmt or report part fails here with NullPointerException.
        if (fmt.getReportPart().getLineCount() >= 255)
        {
            throw new IllegalArgumentException();
        }

        // build models
        ParagraphFlags chp = new ParagraphFlags();
        // Both flags are cleared explicitly; getStyleValue only zeroes borders when one of them is
        // true, so new cross-tabs start with all border thicknesses from the base.
        chp.setHidden(false);
        chp.setKeepTogether(false);

        CrystalAssert.check(chp != null);

        // setup the components
        CrossTabGrid cbl = new CrossTabGrid(chp);

        CrystalAssert.check(cbl != null);

        // build panel
        ReportField crp = new ReportField(fmt, cbl);

        CrystalAssert.check(crp != null);

        // The owner can only be linked once the ReportField exists, so the grid and its wrapper
        // are connected in two steps.
        cbl.setOwner(crp);

        // we assumme these values
        cbl.appendColumn(null);
        // readBody adds item lists with appendColumn and field sections with appendRow; these two
        // calls create index 0 in each of those lists, which the setters below then clear.
        cbl.appendRow(null);


        // The layout style is set to the vertical type without saving positions; afterwards the
        // header field and format holder of field section 0 and item list 0 are set to null.
        crp.setLayoutStyle(FieldGridArrangement.ArrangementType.VERTICAL_TYPE, false);

        // set the starting values
        ((FieldObjectSection)cbl.getFieldSection(0)).setHeaderField(null);
        ((FieldObjectSection)cbl.getFieldSection(0)).setFormatHolder((FormatHolder)null);
        ((SectionItemList)cbl.getItemList(0)).setFormatHolder((FormatHolder)null);
        ((SectionItemList)cbl.getItemList(0)).setHeaderField(null);
        return crp;
    }
    /**
     * Summary:
     * Create a CrossTab area from the given options and field lists.
     */
    static ReportField createWithLists(Formatting fmt, ParagraphFlags chp, List aob, List spec, List cas)
    {

        // Same line-count limit as create; unlike create, it uses the caller's flags as they are
        // and sets neither a layout style nor start values.
        if (fmt.getReportPart().getLineCount() >= 255)
        {

            throw new IllegalArgumentException();
        }
        if (chp == null)
        {

            throw new IllegalArgumentException();
        }

        // setup the components
        CrossTabGrid cbl = new CrossTabGrid(chp);
        CrystalAssert.check(cbl != null);

        // build panel
        ReportField crp = new ReportField(fmt, cbl);
        CrystalAssert.check(crp != null);

        cbl.setOwner(crp);

        ObjectFormatInfo ops = cbl.getCrossTabOptions();
        CrystalAssert.check(ops != null);
        // Each list replaces the matching option only when it is non-empty, so an empty list keeps
        // the grid's default; a null list fails on size() with NullPointerException.
        if (aob.size() > 0)
        {

            ops.setRowGroups(aob);
        }
        if (spec.size() > 0)
        {

            ops.setColumnGroups(spec);
        }
        if (cas.size() > 0)
        {

            ops.setSummaries(cas);
        }

        // we assumme these values
        cbl.appendColumn(null);
        // The same leading null column and row that create appends.
        cbl.appendRow(null);

        return crp;
    }

    void finishLayout()
    {
        CrossTabGrid cbl = (CrossTabGrid)this.grid;

        CrystalAssert.check(cbl != null);

        cbl.hasUnsetSummaries();
    }

    public int getMaxRows()
    {
        CrossTabGrid cbl = (CrossTabGrid)this.grid;

        CrystalAssert.check(cbl != null);

        ObjectFormatInfo chp = cbl.getCrossTabOptions();

        CrystalAssert.check(chp != null);
        // With the can-grow option the content height is used; otherwise the width left after the
        // drawn column header cells and their dividing lines is computed.
        if (chp.isCanGrow())
        {

            return computeContentHeight();
        }
        else
        {

            // compute the number of drawn row object
            int tw = this.totalWidth;

            int offset = 0;
            int lines = 0;
            // table, areas and groups
            int num = cbl.getColumnHeaderSpan();
            // The last column header index is excluded, so a span of 0 or 1 leaves offset and
            // lines at 0 and the result is totalWidth.
            for (int i = 0; i < (num - 1); i++)
            {

                if (cbl.getColumnCell(i).getOptions().isDrawn())
                {

                    offset += cbl.getColumnCell(i).getSize();
                    lines++;
                }
            }

            // Example: totalWidth 5000, span 3, cells 0 and 1 drawn with sizes 1000 and 800, line
            // thickness 20: 5000 - (1800 + 2 * 20) = 3160.
            return tw - (offset + lines *
                         getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES));
        }

    }

    int computeContentHeight()
    {
        // size keeps the largest single contribution seen so far, not a sum over the lists; num
        // counts only the lists that contributed.
        int size = 0;
        int num = 0;
        CrossTabGrid cbl = (CrossTabGrid)this.grid;

        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();

        CrystalAssert.check(chp != null);

        // Add up size of area and cells
        for (int i = 0; i < cbl.getItemListCount(); i++)
        {

            CompositeReportObject cx = cbl.getItemList(i);

            int thgt = 0;

            // List 0 counts through its label size and only while the hidden flag is false; the
            // other lists count through their size while not suppressed.
            if (i == 0)
            {

                if (!chp.getHidden())
                {

                    thgt = cx.getLabelSize();
                    num++;
                }

            }
            else if (!cx.getOptions().isSuppressed())
            {

                thgt = cx.getSize();
                num++;
            }

            // add spacing to the height
            int spacing = chp.getSpacing();

            // Uses the running num at this point, so spacing grows with each contributing list.
            // Example with spacing 10: label 200 gives 200, next size 300 gives 310, a suppressed
            // list is skipped, and a size of 250 gives 270, which is less than 310; the result
            // before borders is 310.
            if (num > 0 && thgt > 0 && (thgt + (spacing * (num - 1)) > size))
            {

                size = thgt + (spacing * (num - 1));
            }

        }

        // add row label borders in
        size += getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_LEFT_BORDER) +
                getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_RIGHT_BORDER);

        // For layout style 0 with shrink to fit, the height of item 0 in list 0 and one vertical
        // line are added; lst must hold items.
        if (chp.getShrinkToFit() && getLayoutStyle().getValue() == 0)
        {
            SectionItemList lst = (SectionItemList)cbl.getItemList(0);

            CrystalAssert.check(lst.hasItems());

            size += lst.getItemHeight(0) +
                    getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES);
        }

        return size;
    }

    public int getRowTotal()
    {

        // Mirrors getMaxRows across the other axis: totalHeight minus the drawn row header cells
        // and one horizontal line each, with the last row header excluded.
        CrossTabGrid cbl = (CrossTabGrid)this.grid;

        CrystalAssert.check(cbl != null);

        // compute the number of drawn column object
        int th = this.totalHeight;

        int offset = 0;
        int lines = 0;
        // table, areas and groups
        int num = cbl.getRowHeaderSpan();
        for (int i = 0; i < (num - 1); i++)
        {

            if (cbl.getRowCell(i).getOptions().isDrawn())
            {

                offset += cbl.getRowCell(i).getSize();
                lines++;
            }
        }

        // Example: totalHeight 3000, span 2, cell 0 drawn with size 400, line thickness 15: 3000 -
        // (400 + 15) = 2585.
        return th - (offset + lines * getStyleValue(
                         LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_HORIZONTAL_LINES));

    }

    /**
     * Summary:  This is used by the display layer to draw the caption.
     *
     * @return The string for the content
     */
    public String getCaption()
    {
        // A null or empty base caption is swapped for the localized default, which is also stored
        // as the override name, so this getter changes state.
        String value = super.getCaption();
        if ((value == null) || value.equals(""))
        {

            // if not provided by client use the localized default
            value = getLocalizedString("CROSSTABCAPITAL");
            this.setOverrideName(value);
        }
        return value;
    }


    public int indexOf(ReportObject obj)
    {
        CrossTabGrid cbl = (CrossTabGrid)this.grid;

        CrystalAssert.check(cbl != null);

        return cbl.indexOfCell(obj);
    }

    boolean isAutoSized()
    {
        CrossTabGrid cbl = (CrossTabGrid)this.grid;

        CrystalAssert.check(cbl != null);



        return cbl.hasPendingCells();
    }

    public int getStyleValue(LineMetricKind.CrossTabBorderLocation typ)
    {

        CrossTabGrid cbg = (CrossTabGrid)this.grid;
        CrystalAssert.check(cbg != null);

        ParagraphFlags chp = (ParagraphFlags) cbg.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Starts from the base thickness; locations outside the two case groups below always keep
        // it.
        int thk = super.getStyleValue(typ);

        // suppress borders
        switch (typ.getIndex())
        {
        // Zeroed only while the hidden flag is set and neither the row-label nor the cell
        // horizontal border is present; example: hidden true with no such border turns a base
        // value of 20 into 0.
        case 1:
        case 13:
        case 18:
        case 19:
            if (chp.getHidden() &&
                !chp.hasBorder(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_HORIZONTAL_LINES) &&
                !chp.hasBorder(LineMetricKind.CrossTabBorderLocation.CELLS_HORIZONTAL_LINES))
            {

                thk = 0;
            }

            break;
        // Same rule driven by the keepTogether flag and the two vertical borders; getMaxRows,
        // getRowTotal, computeContentHeight and layoutCells all see the zeroed values.
        case 6:
        case 12:
        case 16:
        case 17:

            if (chp.getKeepTogether() &&
                !chp.hasBorder(LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_VERTICAL_LINES) &&
                !chp.hasBorder(LineMetricKind.CrossTabBorderLocation.CELLS_VERTICAL_LINES))
            {

                thk = 0;
            }

            break;
        }

        return thk;
    }

    boolean resizeToFit(ConnectionTarget tf, Extent extSize)
    {
        // When the base reports the resize handled, the method returns true at once and skips
        // everything below, including layoutCells.
        boolean stck = super.resizeToFit(tf, extSize);

        if (!stck)
        {
            CrossTabGrid cbg = (CrossTabGrid)this.grid;
            CrystalAssert.check(cbg != null);

            ParagraphFlags chp = (ParagraphFlags) cbg.getCrossTabOptions();
            CrystalAssert.check(chp != null);

            // Nothing changes without shrink to fit; stck then stays false, layoutCells is not
            // called and false is returned.
            if (chp.getShrinkToFit())
            {

                int gap_y = 0;
                int gap_x = 0;

                // compact the table
                int i;
                FieldObjectSection gly = null;
                SectionItemList gls = null;
                int j = 0;

                // the section holding the resized object and its index there
                int hitIndex = 0;
                SectionItemList hitList = null;
                FieldObjectSection hitSection = null;

                // In layout style 0 the row sections are searched for tf; break leaves only the
                // inner loop, so a later match in another section overwrites the hit and gaps.
                if (cbg.getCrossTabStyle().getValue() == 0)
                {
                    for (i = 0; i < getRowSectionCount(); i++)
                    {
                        gls = (SectionItemList)getRow(i);
                        int sz = gls.getItemCount();
                        for (j = 0; j < sz; j++)
                        {
                            TextObject2 obj = gls.getItem(j);
                            CrystalAssert.check(obj != null);

                            // The gaps are the requested position minus the object's current one;
                            // example: object X 100, requested X 400 gives gap_x 300.
                            if (obj.equals(tf))
                            {
                                stck = true;
                                hitList = gls;
                                hitIndex = j;

                                gap_y = extSize.getY() - obj.getPositionY();
                                gap_x = extSize.getX() - obj.getPositionX();

                                break;
                            }
                        } // for j
                    }

                    // resize whole row, in fact the whole grid
                    if (stck && gap_x != 0)
                    {
                        // A width change sets the X position of items in every row section to the
                        // requested X; the inner bound is getRowCount, not that section's item
                        // count.
                        int beg = getRowSectionCount();

                        // enlarge the grid in width
                        for (int cnt = 0; cnt < beg; cnt++)
                        {
                            gls = (SectionItemList)getRow(cnt);

                            // go over all objects in the row
                            int und = getRowCount();
                            // getItem(n) runs for every n below getRowCount, so each row section
                            // needs at least that many items.
                            for (int n = 0; n < und; n++)
                            {
                                TextObject2 obj = gls.getItem(n);

                                obj.setPositionX(extSize.getX());
                            }

                        }

                    }

                    // resize one object
                    if (stck && gap_y != 0)
                    {
                        // A height change grows only the hit object, fetched from element 0 of the
                        // hit section at the hit index.
                        ElementContainer elm = (ElementContainer) hitList.getElement(0);
                        ConnectionTarget obj = elm.getObjectAt(hitIndex);
                        Extent newSize = obj.getExtent();
                        newSize.grow(0, gap_y);
                        // The resize runs as the argument of CrystalAssert.check, so it always
                        // runs; the check only flags a false result.
                        CrystalAssert.check(hitList.resizeObject(obj, newSize));
                    }
                }

                // Layout style 1 mirrors style 0 with the axes swapped: the hit field gets wider,
                // and every column's fields move to the requested Y.
                if (cbg.getCrossTabStyle().getValue() == 1)
                {

                    for (i = 0; i < getColumnCount(); i++)
                    {
                        gly = (FieldObjectSection)getColumn(i);
                        int ez = gly.getFieldCount();
                        for (j = 0; j < ez; j++)
                        {

                            TextObject2 obj = gly.getField(j);

                            CrystalAssert.check(obj != null);

                            if (obj.equals(tf))
                            {

                                stck = true;
                                hitSection = gly;
                                hitIndex = j;

                                gap_y = extSize.getY() - obj.getPositionY();
                                gap_x = extSize.getX() - obj.getPositionX();

                                break;

                            }
                        }

                    }

                    // first enclarge the cell to fit the content
                    if (stck && gap_x != 0)
                    {
                        // Grows only the width of the matched object, leaving its height
                        // unchanged.
                        ElementContainer elm = (ElementContainer) hitSection.getElement(0);
                        ConnectionTarget obj = elm.getObjectAt(hitIndex);
                        Extent newSize = obj.getExtent();
                        newSize.grow(gap_x, 0);
                        CrystalAssert.check(hitSection.resizeObject(obj, newSize));
                    }

                    // resize all columns (adjust columns to new y size)
                    if (stck && gap_y != 0)
                    {
                        // Every column is moved, and each must hold at least getRowCount fields.
                        int bez = getColumnCount();
                        for (i = 0; i < bez; i++)
                        {

                            gly = (FieldObjectSection)getColumn(i);
                            int se = getRowCount();
                            for (j = 0; j < se; j++)
                            {

                                TextObject2 obj = gly.getField(j);
                                obj.setPositionY(extSize.getY());
                            }
                        }
                    }
                }
            }
            // Cells are laid out again only when this method itself found tf.
            if (stck)
            {
                layoutCells();
            }
        }

        return stck;

    }

    void layoutCells()
    {
        // The base layout runs first, so the shrink-to-fit offsets below are added on top of the
        // totals it produced.
        super.layoutCells();

        CrossTabGrid cbl = getCrossTabGrid();

        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();

        // Without shrink to fit only the cell positions are recomputed and no offset is added.
        if (chp.getShrinkToFit())
        {

            SectionItemList lst = null;
            if (getRowSectionCount() > 0)
            {

                lst = (SectionItemList) getRow(0);
            }

            FieldObjectSection gly = null;
            if (getColumnCount() > 0)
            {

                gly = (FieldObjectSection) getColumn(0);
            }

            int dx, dy;
            dx = dy = 0;
            switch(getLayoutStyle().getValue())
            {
                case 0:
                    if (lst != null && lst.hasItems())
                    {

                        dx += lst.getItem(0).getPositionX() + 2 *
                              (lst.getPadding() + lst.getBorderWidth()) +
                              getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES);
                    }

                    break;

                case 1:
                    if (gly != null && gly.hasFields())
                    {

                        dy += gly.getField(0).getPositionY() + 2 *
                              (gly.getPadding() + gly.getBorderWidth()) +
                              getStyleValue(LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_HORIZONTAL_LINES);
                    }

                    break;
            }

            // position is rebuilt, not edited in place, and the same offsets are added to
            // totalWidth and totalHeight.
            position = new com.dranetor.reports.common.TwipSize(position.width + dx,
                        position.height + dy);

            totalWidth += dx;
            totalHeight += dy;

        }

        // Runs in every case, after any offsets have been added.
        layoutCellPositions();
    }

    public boolean isClipped()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads the keepTogether flag, the same flag that setAutoResize writes, that controls the
        // second border group in getStyleValue, and that is stored second by writeObject.
        return chp.getKeepTogether();
    }

    public boolean isRepeated()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads the hidden flag, which setHasTotals writes and which getStyleValue and
        // computeContentHeight also consult.
        return chp.getHidden();
    }

    void setAutoResize(boolean val)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setKeepTogether(val);
    }

    void setHasTotals(boolean val)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setHidden(val);
    }

    Color getRowColor()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        // Reads field section 0 and, in getColumnColor, item list 0; both exist only after the
        // null row and column appended by create, createWithLists or readBody.
        return cbl.getFieldSection(0).getBackgroundColor();
    }

    void setRowColor(Color clr)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        cbl.getFieldSection(0).setBackgroundColor(clr);
    }

    Color getColumnColor()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        return cbl.getItemList(0).getBackgroundColor();
    }

    void setColumnColor(Color clr)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        cbl.getItemList(0).setBackgroundColor(clr);
    }

    public int getOffsetX()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        return cbl.getOffsetX();
    }

    int getRowHeightCount()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        return cbl.getRowHeightCount();
    }

    int getColumnWidthCount()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        return cbl.getColumnWidthCount();
    }

    int getNoIndex()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads the flags' line index, which noop writes; writeObject stores it as a signed 16-bit
        // value and readFields defaults it to -1.
        return chp.getLineIndex();
    }

    void noop(int col)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setLineIndex(col);
    }

    int getTopOffset()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads the flags' column index, which setLeftOffset writes; the same 16-bit storage and
        // -1 default apply.
        return chp.getColumnIndex();
    }
    void setLeftOffset(int offset)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setColumnIndex(offset);
    }

    boolean isSorted2()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads borderTop, the flag setNested writes; readFields also turns a true value into the
        // row grand total cell border, which these setters do not do.
        return chp.getBorderTop();
    }

    void setNested(boolean val)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setBorderTop(val);
    }

    boolean isNested()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads borderBottom, written by setShowTotals and tied by readFields to the row grand
        // total label border.
        return chp.getBorderBottom();
    }

    void setShowTotals(boolean val)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setBorderBottom(val);
    }


    boolean isShowTotals()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads borderLeft, written by setShowSubtotals and tied by readFields to the column grand
        // total cell border.
        return chp.getBorderLeft();
    }

    void setShowSubtotals(boolean val)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setBorderLeft(val);
    }

    boolean isShowSubtotals()
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // Reads borderRight, written by setShowGrandTotals and tied by readFields to the column
        // grand total label border.
        return chp.getBorderRight();
    }

    void setShowGrandTotals(boolean val)
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        chp.setBorderRight(val);
    }

    FieldGridArrangement.ArrangementType getLayoutStyle()
    {

        CrystalAssert.check(getCrossTabGrid() != null);
        // The same style that resizeToFit reads straight from the grid; computeContentHeight and
        // layoutCells compare its value with 0 and 1.
        return getCrossTabGrid().getCrossTabStyle();
    }

    void setLayoutStyle(FieldGridArrangement.ArrangementType val, boolean savepos)
    {

        CrystalAssert.check(getCrossTabGrid() != null);
        // savepos is passed straight to the grid; create passes false.
        getCrossTabGrid().setCrossTabStyle(val, savepos);
    }

    public boolean isLoaded()
    {

        CrossTabGrid cg = getCrossTabGrid();
        CrystalAssert.check(cg != null);
        // Validity comes from the grid alone; reset and closeGrid branch on it.
        return cg.isValidCrossTab();
    }

    void writeObject(ITslvOutputRecordArchive ds, ReportDocument2 rpt) throws
            com.dranetor.reports.common.ReportException,
            com.dranetor.reports.common.serialization.ArchiveException
    {

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        // A grid reporting duplicate fields must not be written.
        CrystalAssert.check(!cbl.hasDuplicateFields());

        // Inside the record, the base object comes before the extended flags, which readFields
        // reads back in the same order.
        ds.startRecord(185, 1792, 2);
        super.writeObject(ds, rpt);

        ParagraphFlags cl = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(cl != null);
        // write the extended object body
        ds.storeBoolean(cl.getHidden());
        ds.storeBoolean(cl.getKeepTogether());
        // Both indexes are written as signed 16-bit values, so they must fit that range.
        ds.storeInt16s(cl.getLineIndex());
        ds.storeInt16s(cl.getColumnIndex());
        ds.storeBoolean(cl.getBorderTop());
        ds.storeBoolean(cl.getBorderBottom());
        ds.storeBoolean(cl.getBorderLeft());
        ds.storeBoolean(cl.getBorderRight());
        ds.storeBoolean(cl.getShrinkToFit());
        // readFields reads the values after the first two booleans only while the record still has
        // bytes, so new values can go only at the end of this record.
        ds.endRecord();

        // write format
        super.writeFormatData(ds, rpt);

        // This empty trailing record is what readFields consumes after the children.
        ds.startRecord(186, 1792, 0);
        ds.endRecord();

    }

    static ConnectionTarget readCrossTab(ITslvInputRecordArchive ds, ReportDocument2 rpt, Formatting fmt) throws
            com.dranetor.reports.common.ReportException,
            com.dranetor.reports.common.serialization.ArchiveException
    {

        // Built without a grid and without a bookmark id; readFields installs the grid and adds
        // the bookmark.
        ReportField cli = new ReportField(fmt);

        CrystalAssert.check(cli != null);

        // On either exception the error is logged, the half-read object is reset, and the same
        // exception is rethrown.
        try
        {

            cli.readFields(ds, fmt, rpt, null);
        }
        catch (com.dranetor.reports.common.serialization.ArchiveException ex)
        {
            ExceptionLog.logError(ex);
            cli.reset();
            throw ex;
        }
        catch (ReportException ex)
        {
            ExceptionLog.logError(ex);
            cli.reset();
            throw ex;
        }

        // Every subobject is cast to SummaryFieldBase; each whose operation is NONE is passed to
        // setCaseIndex.
        int cnt = cli.getRowCount();
        if (cnt > 1)
        {

            // cnt also bounds the loop, so each match shortens it; example: cnt 3 with a match at
            // 0 leaves cnt 2, and only indexes 0 and 1 are checked.
            for (int i = 0; i < cnt; i++)
            {

                SummaryFieldBase sf = (SummaryFieldBase) cli.getSubobject(i);
                if (sf.getOperation() == GridColumn.NONE)
                {

                    cli.setCaseIndex(i);
                    cnt--;
                }
            }
        }

        return cli;
    }

    void readFields(ITslvInputRecordArchive ds, Formatting fmt, ReportDocument2 rpt, AreaLoader.GroupAreaPair pair) throws ReportException,
            com.dranetor.reports.common.serialization.ArchiveException
    {

        // Replaces any grid, so the reads below always fill a fresh model.
        initModel();

        // table body
        super.readObject(ds, rpt);

        // cell format mask
        boolean hid = ds.loadBoolean();
        // The two leading booleans are always present; everything after them is optional.
        boolean kep = ds.loadBoolean();

        int idx = -1;
        int lid = -1;
        boolean top = false;
        boolean bot = false;
        boolean lef = false;
        boolean rit = false;
        boolean shr = false;

        // line and column headers
        int attr = ds.getNBytesLeftInRecord();
        // Each optional value is loaded only while the record has bytes left; a record that ends
        // after the two booleans leaves idx and lid at -1 and every later flag false.
        if (attr > 0)
        {

            idx = ds.loadInt16s();

        }
        attr = ds.getNBytesLeftInRecord();
        if (attr > 0)
        {

            lid = ds.loadInt16s();

        }
        // borders
        attr = ds.getNBytesLeftInRecord();
        // One check guards all four border booleans, so the record must hold either none or all
        // four of them.
        if (attr > 0)
        {

            // get the values
            top = ds.loadBoolean();
            bot = ds.loadBoolean();
            lef = ds.loadBoolean();
            rit = ds.loadBoolean();
        }
        attr = ds.getNBytesLeftInRecord();
        if (attr > 0)
        {

            shr = ds.loadBoolean();
        }
        // Any trailing bytes beyond the known values are skipped, so the next read starts at the
        // next record.
        ds.skipRestOfRecord();

        // copy into cbl
        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        CrystalAssert.check(chp != null);

        // The values go to the grid only after the whole record has been read, so an exception
        // above leaves the fresh options unchanged.
        chp.setHidden(hid);
        chp.setKeepTogether(kep);
        chp.setLineIndex(idx);
        chp.setColumnIndex(lid);
        chp.setBorderTop(top);
        chp.setBorderBottom(bot);
        chp.setBorderLeft(lef);
        chp.setBorderRight(rit);
        chp.setShrinkToFit(shr);

        // add in borders
        LineMetricKind nls = chp.getLineMetrics();
        // Only true flags set a border, mapping top, bottom, left and right to the row cell, row
        // label, column cell and column label grand total borders; false values leave the line
        // metrics as they are.
        if (top)
        {
            nls.setBorder(LineMetricKind.CrossTabBorderLocation.ROW_GRAND_TOTAL_CELL, true);
        }
        if (bot)
        {
            nls.setBorder(LineMetricKind.CrossTabBorderLocation.ROW_GRAND_TOTAL_LABEL, true);
        }
        if (lef)
        {
            nls.setBorder(LineMetricKind.CrossTabBorderLocation.COLUMN_GRAND_TOTAL_CELL, true);
        }
        if (rit)
        {
            nls.setBorder(LineMetricKind.CrossTabBorderLocation.COLUMN_GRAND_TOTAL_LABEL, true);
        }

        // child objects
        readChildren(ds, fmt, rpt, pair);

        // Expects the trailing record that writeObject closes with and ignores its contents.
        ds.loadRecord(186, 1792, 101);
        ds.skipRestOfRecord();

        CrystalAssert.check(rpt != null);

        // The bookmark is added here because the constructor used by readCrossTab adds none; rpt
        // must be non-null.
        rpt.addBookmark(this);

        // Runs after the children are read, so the layout uses the loaded sections.
        this.layoutCells();
    }

    //
    // xml persistence
    //
    public void writeBody(ITslvOutputRecordArchive xs) throws ReportException,
            ArchiveException, WriteException
    {
        // The body runs in this order: column fields, row fields, layout style, summaries, item
        // lists, field sections, cells, then five option values.
        super.writeBody(xs);

        CrossTabGrid cbl = getCrossTabGrid();

        // write columns
        int num = cbl.getColumnHeaderSpan();
        // Each count is written as a signed 16-bit value before its elements.
        xs.storeInt16s(num);
        for (int i = 0; i < num; i++)
        {

            GroupSettings nxt = cbl.getColumnField(i);
            nxt.getFieldDefinition().writeXml(xs);
        }

        // write rows
        num = cbl.getRowHeaderSpan();
        // Row fields follow the column fields and are counted by the grid's row header span.
        xs.storeInt16s(num);
        for (int i = 0; i < num; i++)
        {

            GroupSettings nxt = cbl.getRowField(i);
            nxt.getFieldDefinition().writeXml(xs);
        }

        // layout style
        num = getLayoutStyle().getValue();
        // The style value is written as one unsigned byte.
        xs.storeInt8u(num);

        // write summaries
        num = cbl.getSummaryCount();
        // Each summary writes its summarized field, operation code, a zero byte, an optional
        // secondary field behind a presence flag, the operation parameter, the cross-tab type code
        // and the secondary index.
        xs.storeInt16s(num);
        for (int i = 0; i < num; i++)
        {

            SummaryField sub = (SummaryField) cbl.getSummary(i);
            FieldDefinition field = sub.getSummarizedField();
            field.writeXml(xs);

            // write the summary type
            xs.storeInt8u(sub.getOperation().getCode());
            // A zero byte takes up the slot that readBody skips.
            xs.storeInt8u(0);

            // write percent lines
            FieldDefinition line = sub.getSecondaryField();
            boolean hasLine = (line != null);
            xs.storeBoolean(hasLine);
            if (hasLine)
            {

                line.writeXml(xs);
            }

            // write percent lines
            xs.storeInt16s(sub.getOperationParameter());

            // The type code is written as an unsigned byte, so it must fit 0 to 255.
            int operation = (int)sub.getCrossTabType().getCode();
            xs.storeInt8u(operation);

            xs.storeInt16s(sub.getSecondaryIndex());
        }

        // write cell entries
        int wid = cbl.getItemListCount();
        // The item-list count here also bounds the outer loop of the cell writes below.
        xs.storeInt16s(wid);

        for (int i = 0; i < wid; i++)
        {
            cbl.getItemList(i).writeXml(xs);
        }

        // write cell entries
        int hgt = getColumnCount();
        // This count comes from this object's getColumnCount rather than from the grid's field
        // sections, and it bounds both the section loop and the inner cell loop.
        xs.storeInt16s(hgt);

        for (int i = 0; i < hgt; i++)
        {
            cbl.getFieldSection(i).writeXml(xs);
        }

        // write proxies
        for (int i = 0; i < wid; i++)
        {
            // Cells are written grouped by item list, each followed by one cell per field section
            // index.
            for (int j = 0; j < hgt; j++)
            {
                cbl.getCell(i, j).writeXml(xs);
            }
        }

        // Only five option values are written here: hidden, keepTogether, both indexes and
        // shrinkToFit.
        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();

        xs.storeBoolean(chp.getHidden());
        xs.storeBoolean(chp.getKeepTogether());
        xs.storeInt16s(chp.getLineIndex());
        xs.storeInt16s(chp.getColumnIndex());
        xs.storeBoolean(chp.getShrinkToFit());
    }

    void readBody(XmlReader ds, ReportObjectContainer holder) throws
            com.dranetor.reports.common.serialization.ArchiveException,
            ReportException
    {

        // Starts from a fresh grid, so the null column and row appends below are the first
        // entries.
        initModel();

        CrystalAssert.check(holder instanceof Formatting);

        // let the base do its job
        super.readBody(ds, holder);

        // The formula context of the owning report part parses every field stream read below.
        Formatting of = this.containerRef.getFormatting();
        ReportPartDocument pdoc = of.getReportPart();
        FormulaContext cf = pdoc.getFormulaContext();

        // read column fields
        int num = ds.loadInt16s();
        CrossTabGrid cbl = getCrossTabGrid();
        // A null column is appended before the stored ones, matching the leading null entry the
        // factories create.
        cbl.appendColumn(null);
        for (int i = 0; i < num; i++)
        {

            FieldDefinition fld = cf.readFieldFromStream(ds, of);
            cbl.appendColumn(fld);
        }

        // read row fields
        num = ds.loadInt16s();
        // Rows get the same leading null entry before the stored row fields.
        cbl.appendRow(null);
        for (int i = 0; i < num; i++)
        {

            FieldDefinition fld = cf.readFieldFromStream(ds, of);
            cbl.appendRow(fld);
        }

        // read layout style
        num = ds.loadInt8u();
        // The stored byte is turned back into a style without saving positions.
        cbl.setCrossTabStyle(FieldGridArrangement.ArrangementType.fromValue(num), false);

        // read in the summaries
        num = ds.loadInt16s();
        // Each summary is rebuilt from its stored field, operation, one skipped byte, an optional
        // percentage field, a 16-bit location, a type byte and a 16-bit parameter, then added
        // through addSummary.
        for (int i = 0; i < num; i++)
        {

            // read summary field
            FieldDefinition fld = cf.readFieldFromStream(ds, of);
            // read column op
            GridColumn op = GridColumn.fromCode(ds.loadInt8u());

            // skip flags
            ds.loadInt8u();

            // read percent field
            boolean line = ds.loadBoolean();
            FieldDefinition pct = null;
            if (line)
            {

                pct = cf.readFieldFromStream(ds, of);
            }

            // read subobject screen location
            int loc = ds.loadInt16s();
            // The type is read between the two 16-bit values.
            SummaryFieldBase.CrossTabSummaryType percentageType = SummaryFieldBase.CrossTabSummaryType.fromCode(ds.loadInt8u());

            // read extended flags
            short param = ds.loadInt16s();

            // set value onto cross-tab
            cbl.addSummary(fld, op, pct, loc, percentageType, param);
        }



        // read cell objects
        int hgt = ds.loadInt16s();
        // When the stored count is larger, exactly one column is appended, however large the
        // difference is.
        if (hgt > cbl.getItemListCount())
        {

            cbl.appendColumn(null);
        }
        for (int i = 0; i < hgt; i++)
        {

            cbl.getItemList(i).readXml(ds);
        }

        int wid = ds.loadInt16s();
        // The same single append applies to field sections, this time through appendRow.
        if (wid > cbl.getFieldSectionCount())
        {

            cbl.appendRow(null);
        }

        for (int i = 0; i < wid; i++)
        {

            cbl.getFieldSection(i).readXml(ds);
        }

        // read proxy objects
        for (int i = 0; i < hgt; i++)
        {
            for (int j = 0; j < wid; j++)
            {

                // Cells are read in the same grouping the writer uses: by item list, then by field
                // section.
                cbl.getCell(i, j).readXml(ds);
            }
        }

        ParagraphFlags chp = (ParagraphFlags) cbl.getCrossTabOptions();
        // The final five values must appear in the order writeBody stores them.
        chp.setHidden(ds.loadBoolean());
        chp.setKeepTogether(ds.loadBoolean());
        chp.setLineIndex((int)ds.loadInt16s());
        chp.setColumnIndex((int)ds.loadInt16s());

        // default for shrink to fit
        chp.setShrinkToFit(ds.loadBoolean());
    }

    protected void readChildren(ITslvInputRecordArchive bds, Formatting form,
                                ReportDocument2 ctl, AreaLoader.GroupAreaPair pair) throws
            ReportException,
            com.dranetor.reports.common.serialization.ArchiveException
    {

        // The title comes first, then field sections, item lists and cell containers, matching the
        // order they follow in the archive.
        super.readTitle(bds, ctl, form);

        CrossTabGrid cbl = getCrossTabGrid();
        CrystalAssert.check(cbl != null);

        // read in rows
        int num = cbl.getFieldSectionCount();
        // Counts come from the grid's current lists, so these must already have the right number
        // of slots; each slot is replaced and nothing is added.
        for (int i = 0; i < num; i++)
        {

            FieldObjectSection row = FieldObjectSection.read(bds,
                    cbl, pair);

            CrystalAssert.check(row != null);

            // register it
            cbl.getFieldSections().set(i, row);
        }

        // read in columns
        num = cbl.getItemListCount();
        // Item lists are replaced in the same way, each read against the same grid and pair.
        for (int i = 0; i < num; i++)
        {

            SectionItemList clm = SectionItemList.read(bds, cbl, pair);
            cbl.getItemLists().set(i, clm);
        }

        // read in cell containers
        num = cbl.getContainerCount();
        // Each container read is asserted non-null before it replaces slot i.
        for (int i = 0; i < num; i++)
        {

            ElementContainer rf = ElementContainer.read(bds, ctl, form, cbl);

            CrystalAssert.check(rf != null);

            // register it
            cbl.getContainers().set(i, rf);
        }

    }
}
