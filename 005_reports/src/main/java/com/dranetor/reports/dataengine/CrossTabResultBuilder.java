/*
 * Turns chart data into an AnalysisValueGrid of labelled rows, columns and values. buildResult
 * dispatches on the primary object kind of the section's chart data. Kind 0 replays detail records
 * through buildWithParameters, buildDetailChart and buildFromTotals. Kind 1 walks the group's
 * CellFormat tree through buildFromTotaller, which picks fillDefaults, fillFlatTable or
 * fillCrossTab. Kind 2 builds a CrossTabGrid and lets buildByType choose buildGrouped or
 * buildGridCells. findOrAddKey merges column labels and applyConditionalColor applies chart colour
 * conditions, while each layer wraps checked exceptions into the type its caller declares.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.AbstractReportObjectCollection;
import com.dranetor.reports.reportdefinition.ChartElement;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ColorCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.ValueGridCell;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.PositionKind2;
import com.dranetor.reports.reportdefinition.ChartDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.totaller.CellDisplay;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.GridLayout;
import com.dranetor.reports.totaller.PositionInfo;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summary.TotallerFactory;
import com.dranetor.reports.totaller.context.ReportSummaryManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so every result is derived only from the arguments and the objects reached
 * through them.
 */
class CrossTabResultBuilder
{
    /**
     * Returns null when case 1 finds no totaller or when case 2 gets no grid; a kind value outside
     * 0 to 2 throws IllegalArgumentException. FormatException and TotallerException are rethrown
     * wrapped in DataEngineException.
     */
    AnalysisValueGrid buildResult(
        AbstractArea area,
        FieldValue crossTabValue,
        RecordCursor rc,
        DataStream ds  ) throws DataEngineException
    {
        AnalysisValueGrid r = null;

        ReportObjectBase chartData = area.getSection().getChartData();
        PositionKind2 kind = chartData.getPrimaryObject();

        switch( kind.getValue() )
        {
            case 0:
            {
                // the values are calculated by reading the detail records.

                DataSource ds2 = crossTabValue.getDataSource();
                int ix = crossTabValue.getRowIndex();

                try
                {
                    r = buildWithParameters( ds2, ix, area, rc, ds );
                }
                catch( FormatException e )
                {
                    DataEngineException re = new DataEngineException( e );
                    throw re;
                }
            }
            break;

            case 1:
            {
                // the values come from the totaller of the chart's group.

                DataSource ds2 = crossTabValue.getDataSource();
                // Unlike cases 0 and 2, the record index here comes from the cursor's current
                // position rather than from crossTabValue.
                int ix = rc.getCurrentCursor().getIndex();
                int gx = chartData.getGroupIndex();
                CellFormat cf = ds2.getTotaller( gx, ix );
                // Returning here skips the break, so a group without a totaller yields no grid
                // instead of an empty one.
                if( cf == null )
                {
                    return null;
                }

                try
                {
                    r = buildFromTotaller( area, gx, cf );
                }
                catch( TotallerException e )
                {
                    DataEngineException re = new DataEngineException(e);
                    throw re;
                }
            }
            break;

            case 2:
            {
                // the values come from a cross-tab grid.

                CrossTabObject cto = ((ValueGridCell)chartData).getGroup();

                DataSource ds2 = crossTabValue.getDataSource();
                int ix = crossTabValue.getRowIndex();

                CrossTabGrid ref = null;
                try
                {
                    ref = ds2.createTotallerGrid( ix, cto, rc, ds );
                }
                catch( FormatException e )
                {
                    DataEngineException re = new DataEngineException(e);
                    throw re;
                }

                // buildByType passes a null grid through as a null result.
                r = buildByType( area, ref );
            }
            break;

            default:
            {
                throw new IllegalArgumentException();
            }
        }

        return r;
    }


    /**
     * Build a value grid from a "non-cross-tab"
     * summary.
     */
    public AnalysisValueGrid buildFromTotaller( AbstractArea area, int group, CellFormat root ) throws TotallerException
    {
        // A null root gives no grid at all, not an empty grid.
        if( root == null )
        {
            return null;
        }

        // get the Section item for the chart
        ChartElement section = area.getSection();
        AbstractReportObjectCollection roco = (AbstractReportObjectCollection) section.getChartData();
        int count = roco.getObjectCount();

        AnalysisValueGrid vg = AnalysisValueGrid.create( area );
        // The fill methods below write rows, column labels and values into a one-dimensional grid;
        // the assertion checks the created grid matches that shape before anything is filled.
        CrystalAssert.assertTrue( vg.getDimension() == 1 );

        int ix = group;
        boolean modified = roco.getModified();

        if( modified )
        {
            // the default / empty chart state.
            fillDefaults( vg, section, root );
            return vg;
        }
        else if( roco.getSubObjectTotal() == 0 && modified == false )
        {
            return null;    // this chart is empty
        }
        else
        {
            // ix2 is the group index plus the collection's kind, so the flat layout is chosen when
            // kind is 1 or when the first child has no children. Example: group 2, kind 1 gives
            // ix2 3, and 2 == 3 - 1, so flat. Kind 2 gives ix2 4; if the first child has 3
            // children, the cross-tab path runs.
            int ix2 = ix + roco.getKind();
            // Only the first child is inspected, so root must have at least one child on this
            // path.
            CellFormat cf = root.getChild( 0 );
            CrystalAssert.assertTrue( cf != null);
            int r2 = cf.getLevel();
            if( ix == ix2 - 1 || r2 == 0 )
            {
                // each point represents a possibly different object
                // of the chart.
                fillFlatTable( vg, section, root );
            }
            else
            {
                // we have a cross-tab case.
                // there is a grid which is two levels deep.

                fillCrossTab( vg, section, root );
            }
        }

        return vg;
    }

    /**
     * Root's children become rows and their children become columns, merged by label across rows.
     * Each report object is a depth slice, so each value lands at (column, row, object). The grid
     * starts with one column, and findOrAddKey grows it as new labels appear.
     */
    private void fillCrossTab( AnalysisValueGrid vg, ChartElement section, CellFormat root ) throws TotallerException
    {
        AbstractReportObjectCollection roco = (AbstractReportObjectCollection) section.getChartData();
        int count = roco.getObjectCount();
        boolean multiSeries = section.isMultiSeries();

        int subs = roco.getSubObjectTotal();
        CrystalAssert.assertTrue( subs == 2);

        int columnSize = root.getLevel();
        int objectSize = count;

        // Starting at -1 lets column 0 be coloured. Afterwards only an index above every coloured
        // one is coloured, so each column gets a colour only when its label first appears.
        // Example: row 0 has labels A and B at indices 0 and 1, leaving labelCount at 1. Row 1 has
        // B and C: B (1) is skipped and C (2) is coloured.
        int labelCount = -1;

        // The first argument is the column-label count and the second the row count, as in
        // fillFlatTable.
        vg.setSize( 1, columnSize );
        vg.setDepth( objectSize );

        for( int ix = 0; ix < columnSize; ix++ )
        {
            CellFormat cf = root.getChild( ix );
            CrystalAssert.assertTrue(cf != null);
            String dh = cf.getLabel();

            vg.setRowLabel( ix, dh );
            if( subs == 1 && multiSeries )
            {
                applyConditionalColor( cf, vg, ix, true );
            }

            int y = cf.getLevel();
            int index = 0;
            for( int ix2 = 0; ix2 < y; ix2++ )
            {
                CellFormat cf2 = cf.getChild( ix2 );
                String lbl =  cf2.getLabel();

                CrystalAssert.assertTrue( roco.getSubObjectTarget(1) != null);

                {
                    // Only the very first sub-entry of the whole table fills the preset column 0
                    // without a search.
                    boolean firstTime = ( ix == 0 && ix2 == 0 );
                    index = findOrAddKey( firstTime, index, vg, lbl );
                }

                // color each column label only once
                if( multiSeries && index > labelCount )
                {
                    applyConditionalColor( cf2, vg, index, false );
                    labelCount = index;
                }

                // Values are read per report object, filling every depth slice of this column and
                // row.
                for( int ix3 = 0; ix3 < objectSize; ix3++ )
                {
                    ReportObject ro = roco.getObject( ix3 );
                    Value value = cf2.getValue( ro );
                    vg.setValue( index, ix, ix3, value );
                }
            }
        }
    }

    /**
     * On the first call the label is written into the given slot. After that the passed index is
     * ignored and the label is looked up, and a new column is appended only when the label is
     * absent. The same label in different rows therefore shares one column. Example: rows with
     * [Q1, Q2] and [Q2, Q3] give Q1 at 0, Q2 at 1 and Q3 at 2.
     */
    private int findOrAddKey( boolean firstTime, int index, AnalysisValueGrid vg, String findMe )
    {
        if( firstTime )
        {
            vg.setColumnLabel( index, findMe );
        }
        else
        {
            index = vg.indexOfLabel( findMe );
            if( index == -1 )
            {
                index = vg.getLabelCount();
                vg.setLabelCount( index + 1 );
                vg.setColumnLabel( index, findMe );
            }
        }
        return index;
    }

    /**
     * Gives one column per report object and one row per child of root. The cell at (object, row)
     * is the child's value for that object.
     */
    private void fillFlatTable( AnalysisValueGrid vg, ChartElement section, CellFormat root ) throws TotallerException
    {
        AbstractReportObjectCollection roco = (AbstractReportObjectCollection) section.getChartData();
        int count = roco.getObjectCount();

        int xsize = root.getLevel();
        int ysize = count;

        vg.setSize( ysize, xsize );

        boolean multiSeries = section.isMultiSeries();
        int ix;
        //-----------------------------------------------------
        // populate series labels
        // if we are "by group" then try to get a display title off the
        // summarized field.
        //-----------------------------------------------------
        int subs = roco.getSubObjectTotal();
        for( ix = 0; ix < count; ix++ )
        {
            ReportObject ro = roco.getObject( ix );
            String name = ro.getName();

            // For a LEFT_VALUE collection whose object has its sort flag set, the column is
            // labelled with the summarized field's name instead of the object's own name.
            if( (roco.getPrimaryObject() == PositionKind2.LEFT_VALUE) && ((GroupSection)roco).getSortFlag(ix) )
            {
                CellValue cv = ro.getSummarizedField();
                CrystalAssert.assertTrue(cv != null);
                name = cv.getName();
            }
            vg.setColumnLabel( ix, name );
        }

        for( ix = 0; ix < xsize; ix++ )
        {
            CellFormat cf = root.getChild( ix );
            CrystalAssert.assertTrue( cf!=null );
            String dh = cf.getLabel();

            vg.setRowLabel( ix, dh );
            // Rows are coloured only for a multi-series chart with exactly one sub-object.
            if( subs == 1 && multiSeries )
            {
                applyConditionalColor( cf, vg, ix, true );
            }

            for( int ix2 = 0; ix2 < ysize; ix2++ )
            {
                ReportObject ro = roco.getObject( ix2 );
                Value value = cf.getValue( ro );
                vg.setCellValue( ix2, ix, value );
            }
        }
    }


    /**
     * Builds a single row with an empty label and one column per report object. The values are
     * read from root itself, which the assertion requires to have no children.
     */
    private void fillDefaults( AnalysisValueGrid vg, ChartElement section, CellFormat root ) throws TotallerException
    {
        AbstractReportObjectCollection roco = (AbstractReportObjectCollection) section.getChartData();
        int count = roco.getObjectCount();

        // Build the default display: a single row holding
        // the value of each object.
        boolean modified = roco.getModified();

        CrystalAssert.assertTrue(modified);

        int xsize = root.getLevel();
        int ysize = count;

        if( modified )
        {
            vg.setSize( ysize, 1 );

            CrystalAssert.assertTrue( xsize == 0 );

            vg.setRowLabel( 0, "" );

            int ix2;
            for( ix2 = 0; ix2 < ysize; ix2++ )
            {
                ReportObject ro = roco.getObject(ix2);
                vg.setCellValue( ix2, 0, root.getValue( ro ) );
                vg.setColumnLabel( ix2, ro.getName() );
            }

            return;
        }

    }

    /**
     * Build a value grid from a list of display
     * items.
     */
    public AnalysisValueGrid buildFromList( AbstractArea area, ArrayList items ) throws TotallerException
    {
        AnalysisValueGrid vg = AnalysisValueGrid.create( area );

        ChartElement section = vg.getArea().getSection();
        // This path requires the chart data to be a GroupSection, unlike buildFromTotaller, which
        // accepts any collection.
        GroupSection roco = (GroupSection) section.getChartData();
        int size = items.size();
        int count = roco.getObjectCount();

        vg.setSize( count, size );
        vg.prepareRows();

        boolean multiSeries = section.isMultiSeries();
        // Colour storage is prepared only for multi-series charts, the only case that calls
        // setColor below.
        if( multiSeries ) vg.prepareColors();

        int ix;

        for( ix = 0; ix < count; ix++ )
        {
            ReportObject report = roco.getObject( ix );
            if( report != null )
            {
                vg.setColumnLabel( ix, report.getName() );
            }
        }

        for( ix = 0; ix < size; ix++ )
        {
            CellDisplay cd = (CellDisplay)items.get( ix );
            String label = cd.getText();
            vg.setRowLabel( ix, label );

            if( multiSeries )
            {
                // this will allow a non-continuous set of
                // colors in one chart, based on the
                // conditions on the sorted and grouped
                // field.

                Color color = cd.getColor();
                // Items without a colour leave their row uncoloured, so the colours in one chart
                // can be non-continuous.
                if( color != null )
                {
                    vg.setColor( ix, true, color );
                }
            }

            for( int ix2 = 0; ix2 < count; ix2++ )
            {
                // Values are fetched by object position, so item values must be in the same order
                // as the collection's objects.
                Value value = cd.getValue( ix2 );
                vg.setCellValue( ix2, ix, value );
            }
        }

        return vg;
    }

    /**
     * Returns false when the area is not a GraphObject, has no chart definition, or has no
     * condition list. Otherwise it tries each condition in order, first against the cell label.
     * For a single-object collection with sortFlag set, it then tries the cell's value for that
     * object. The first colour found is stored for the series and true is returned.
     */
    boolean applyConditionalColor( CellFormat cf, AnalysisValueGrid vg, int series, boolean sortFlag ) throws TotallerException
    {
        AbstractArea rhd = vg.getArea();
        if( rhd == null )
        {
            return false;
        }

        GraphObject go = null;
        if( rhd instanceof GraphObject )
            go = (GraphObject) rhd;

        // see if the chart defines the colors.
        if( go == null )
        {
            return false;
        }

        ChartDefinition def = go.getGraphDefinition();
        List colorConditions = null;
        if( def != null )
        {
            colorConditions = def.getGridList();
        }

        if( colorConditions == null )
            return false;

        ReportObjectBase chartData = vg.getArea().getSection().getChartData();
        CrystalAssert.assertTrue(chartData instanceof AbstractReportObjectCollection);
        AbstractReportObjectCollection decl = (AbstractReportObjectCollection)chartData;

        int subs = decl.getSubObjectCount();
        CrystalAssert.assertTrue( subs >= 1 );

        CellValue conditionField = null;

        // With one sub-object the conditions test its target; with more than one, they test the
        // second target.
        if( subs == 1 )
        {
            conditionField = decl.getSubObjectTarget( 0 );
        }
        else
        {
            conditionField = decl.getSubObjectTarget( 1 );
        }

        CrystalAssert.assertTrue( conditionField != null );
        Color color = null;

        int count = decl.getObjectCount();

        ReportObject ro = null;
        Value obj = null;

        // The label is wrapped once, so every condition compares against the same StringValue.
        StringValue sdg = StringValue.fromString( cf.getLabel() );

        int condCount = colorConditions.size();
        int index = 0;
        for( index = 0; index < condCount; index++ )
        {
            ColorCondition cond = (ColorCondition) colorConditions.get( index );

            color = cond.colorFor( conditionField, sdg );
            if( color != null )
                break;


            if( cf != null && count == 1 && sortFlag )
            {
                // couldn't find it by label, so try by value

                ro = decl.getObject( 0 );
                // A missing object or value ends the whole search with false, even if later
                // conditions were not tried.
                if( ro == null ) return false;

                obj = cf.getValue( ro );
                if( obj == null )
                    return false;

                CellValue field = ro;
                // When the primary kind value is 0 and the first object's sort flag is set, the
                // value is matched against the summarized field rather than the object.
                if( decl.getPrimaryObject().getValue() == 0 )
                {
                    CrystalAssert.assertTrue( decl instanceof GroupSection );
                    if( ((GroupSection)decl).getSortFlag( 0 ) )
                    {
                        field = ro.getSummarizedField();
                    }
                }

                color = cond.colorFor( field, obj );
                if( color != null )
                    break;
            }
        }

        if( color != null )
        {
            // sortFlag is passed on to setColor together with the series index, so the same flag
            // chooses both the value match above and how the colour is stored.
            vg.setColor( series, sortFlag, color );
            return true;
        }
        return false;
    }

    /**
     * Alignment values 0 and 1 build grouped grids (horizontal, then vertical), and 2 and 3 build
     * plain grid cells in the same order. Value 4 has no grid and returns null, and any other
     * value fails the assertion.
     */
    private AnalysisValueGrid buildByType( AbstractArea area, CrossTabGrid ref ) throws DataEngineException
    {
        if( ref == null )
            return null;

        ReportObjectBase base = area.getSection().getChartData();
        switch( ((ValueGridCell)base).getAlignment().getValue() )
        {
            case 0:
            {
                return buildGrouped( area, ref, false );
            }

            case 1:
            {
                return buildGrouped( area, ref, true );
            }

            case 2:
            {
                return buildGridCells( area, ref, false );
            }

            case 3:
            {
                return buildGridCells( area, ref, true );
            }

            case 4:
            {
                break;  // no grid for this value
            }

            default:
            {
                CrystalAssert.assertTrue(false);   // impossible value
            }
        }
        return null;
    }


    /**
     * Get an AnalysisValueGrid which represents the
     * generic ValueGridCell/CrossTabGrid pair.
     *
     * If the ValueGridCell is swappable, every group entry
     * becomes a row and its sub-entries become the columns.
     * Otherwise the grid cells are used directly.
     */
    private AnalysisValueGrid buildGrouped( AbstractArea area, CrossTabGrid ref, boolean vertical ) throws DataEngineException
    {
        AnalysisValueGrid r = null;

        ReportObjectBase base = area.getSection().getChartData();
        ValueGridCell vg = (ValueGridCell) base;
        CrossTabObject target = vg.getGroup();
        CellValue summary = vg.getSelected();

        int ix;
        int ix2;

        // Only a swappable cell uses the grouped layout; otherwise the grid cells are used
        // directly.
        if( vg.isSwappable() )
        {
            List records = ref.getCells( vertical, 1 );
            int count = records.size();
            if( count > 0 )
            {
                r = AnalysisValueGrid.create( area );
                // The grid starts with one column slot, which findOrAddKey fills first and then
                // extends.
                r.setSize( 1, count );

                for( ix = 0; ix < count; ix++ )
                {
                    PositionInfo pi = (PositionInfo) records.get( ix );
                    int ix3 = pi.getRow();

                    try
                    {
                        r.setRowLabel( ix, getGroupLabel( target, ref, pi, vertical ) );

                        int index = 0;

                        // The entry's index is used as its number of sub-entries, and withIndex
                        // derives each sub-entry in turn.
                        int max = pi.getIndex();

                        for( ix2 = 0; ix2 < max; ix2++ )
                        {
                            PositionInfo pi2 = pi.withIndex(ix2);
                            int ix4 = pi2.getRow();
                            boolean firstTime = ix2 == 0 && ix == 0;

                            index = findOrAddKey( firstTime, index, r, getGroupLabel( target, ref, pi2, vertical ) );
                            // Each value is the summary read from the last column or last row at
                            // the sub-entry's position.
                            Value value = getCornerCell( ref, ix4, vertical ).readValue( summary );
                            r.setCellValue( index, ix, value );
                        }
                    }
                    catch( FormatException e )
                    {
                        DataEngineException re = new DataEngineException( e );
                        throw re;
                    }
                }
            }
        }
        else
        {
            r = buildGridCells( area, ref, vertical );
        }

        return r;
    }


    /**
     * Returns the cell at the last column (vertical) or
     * the last row of ref for the given index.
     */
    private FieldKey getCornerCell( CrossTabGrid ref, int ix, boolean vertical )
    {
        int axis = 0;

        if( vertical )
        {
            return ref.getCell( ref.getColumnCount()-1, ix );
        }

        return ref.getCell( ix, ref.getRowCount()-1 );
    }


    /**
     * In a vertical layout the indices are passed in the given order, and otherwise they are
     * swapped, so callers can always pass them in one order.
     */
    private FieldKey getCellAt( CrossTabGrid ref, int ix, int ix2, boolean vertical )
    {
        if( vertical )
        {
            return ref.getCell( ix, ix2 );
        }
        return ref.getCell( ix2, ix );
    }

    /**
     * Reads the label from the cell at the entry's row, passing -1 for the other index. The value
     * read is selected by the index of the entry's sub-position for target. A null value gives an
     * empty label, and a non-string value fails the StringValue cast.
     */
    private String getGroupLabel( CrossTabObject target, CrossTabGrid ref, PositionInfo pi, boolean vertical ) throws FormatException
    {
        int index = pi.getRow();

        FieldKey ck;

        if( vertical )
        {
            ck = ref.getCell( -1, index );
        }
        else
        {
            ck = ref.getCell( index, -1 );
        }

        StringValue label = (StringValue) ck.readValue( pi.getSubPosition( target ).getIndex().getValue() );
        String r = "";
        if( label != null )
        {
            r = label.getString();
        }

        return r;
    }


    /**
     * Picks cells along axis 1 for a swappable cell and along axis 0 otherwise.
     */
    private List getGroupList( CrossTabGrid ref, boolean swappable, boolean vertical )
    {
        int axis = 0;

        if( swappable )
        {
            axis++;
        }

        return ref.getCells( vertical, axis );
    }

    /**
     * Rows come from the axis-1 cells in the given orientation, and columns come from the cells of
     * the opposite orientation. Column labels are merged by findOrAddKey, and each point is the
     * summary read at the [row, column] pair. Returns null when there are no row cells.
     */
    private AnalysisValueGrid buildGridCells( AbstractArea area, CrossTabGrid ref, boolean vertical ) throws DataEngineException
    {
        AnalysisValueGrid r = null;

        ReportObjectBase base = area.getSection().getChartData();
        ValueGridCell vg = (ValueGridCell) base;
        CrossTabObject target = vg.getGroup();
        CellValue summary = vg.getSelected();

        boolean swappable = vg.isSwappable();

        List groupCells = ref.getCells( vertical, 1 );
        boolean inverse = !vertical;
        List summaryCells = getGroupList( ref, swappable, inverse );

        int ix;
        int ix2;

        int max = groupCells.size();
        int max2 = summaryCells.size();

        // every point is defined by the pair [row, column].

        if( max > 0 )
        {
            r = AnalysisValueGrid.create( area );
            r.setSize( 1, max );

            for( ix = 0; ix < max; ix++ )
            {
                PositionInfo pi = (PositionInfo) groupCells.get( ix );
                // The row is saved here because pi is reused below for the column entries.
                int row = pi.getRow();
                try
                {
                    r.setRowLabel( ix, getGroupLabel( target, ref, pi, vertical ) );

                    int index = 0;

                    for( ix2 = 0; ix2 < max2; ix2++ )
                    {
                        pi = (PositionInfo) summaryCells.get( ix2 );
                        int row2 = pi.getRow();

                        boolean firstTime = ix2 == 0 && ix == 0;
                        // Column labels are read with the inverse orientation, matching the list
                        // the columns were taken from.
                        index = findOrAddKey( firstTime, index, r, getGroupLabel( target, ref, pi, inverse ) );
                        // The column's row is passed first and getCellAt reorders the pair for
                        // horizontal layouts.
                        FieldKey ca = getCellAt( ref, row2, row, vertical );
                        Value vo  = ca.readValue( summary );
                        r.setCellValue( index, ix, vo );
                    }
                }
                catch( FormatException e )
                {
                    DataEngineException re = new DataEngineException( e );
                    throw re;
                }
            }
        }

        return r;
    }

    /**
     * Positions the stream at record ix of the area's containing area and builds the detail chart
     * from there. Only if that succeeds does it advance the stream one record. TotallerException
     * and DataEngineException are rethrown wrapped in FormatException.
     */
    protected AnalysisValueGrid buildWithParameters(
        DataSource ds,
        int ix,
        AbstractArea area,
        RecordCursor rc,
        DataStream str
        ) throws FormatException
    {
        AnalysisValueGrid r = null;

        try
        {
            str.seekRecord( area.getContainingAreaIndex(), ix );

            try
            {
                r = buildDetailChart( ds, area, str, area.getReportContext() );
            }
            catch( TotallerException e )
            {
                FormatException ex = new FormatException(e);
                throw ex;
            }

            str.advanceRecord();
        }
        catch( DataEngineException e )
        {
            FormatException de = new FormatException( e );
            throw de;
        }

        return r;
    }

    // build a chart for the detail section by feeding
    // every remaining record of the stream into a detail totaller.
    private AnalysisValueGrid buildDetailChart(
        DataSource ds,
        AbstractArea area,
        DataStream str,
        ReportDefinition def
        ) throws TotallerException
    {
        // The data source is used directly when it is a CrossTabDataSource. Otherwise its owner is
        // used and must be one, after asserting that the source has state. A missing grid layout
        // or totaller gives a null result before any records are read.
        ReportSummaryManager rsm = ReportSummaryManager.create( area, def );
        GridLayout summary = null;

        CrossTabDataSource pds = null;
        if( ds instanceof CrossTabDataSource )
        {
            pds = (CrossTabDataSource)ds;
        }
        else
        {
            CrystalAssert.assertTrue( ds.hasState() );
            pds = (CrossTabDataSource)ds.getOwner();
        }

        if( pds != null )
        {
            GridLayout gl = pds.getGridLayout();
            if( gl == null )
            {
                return null;
            }

            summary = TotallerFactory.createDetailTotallerFrom( rsm, gl, pds );
        }

        if( summary == null )
        {
            return null;
        }

        try
        {
            // Consumes the stream to its end. Any CrystalException is replaced by a
            // TotallerException with a fixed message, and the original is not attached.
            while( str.hasMoreRecords() )
            {
                summary.addRecord( str );
            }
        }
        catch( CrystalException e )
        {
            // Any CrystalException while adding records is replaced by a TotallerException with a
            // fixed message, and the original is not attached.
            throw new TotallerException( TotallerResources.getFactory(), "failed to calculateDetailChartValueGrid"/*#Non AutoTrans*/ );
        }

        // clear the cache
        summary.clear();

        // Group 0 is used whenever the layout has no section list.
        return buildFromTotals( summary, 0, 0, area );
    }

    /**
     * Uses buildFromList when the layout has a section list, and otherwise uses the totaller at
     * section (0, 0). orientation and fov are not read here.
     */
    public AnalysisValueGrid buildFromTotals(
        GridLayout grid,
        int orientation,
        int fov,
        AbstractArea area ) throws TotallerException
    {
        AnalysisValueGrid chartValues = null;

        ArrayList sectionList = grid.getSections();
        if( sectionList != null )
        {
            chartValues = buildFromList( area, sectionList );   // now translate all of the CD objects into a grid
        }
        else
        {
            chartValues = buildFromTotaller( area, 0, grid.getSection( 0, 0 ) );
        }

        return chartValues;
    }
}
