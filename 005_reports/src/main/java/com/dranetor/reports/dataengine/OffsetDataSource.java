/*
 * Presents a window onto a delegate data source, shifting row and field indexes by the offset of a
 * group layout so that callers see rows numbered from zero. Many calls are forwarded unchanged to
 * the delegate. readRows, getValueAt, getSummary and the two summary builders add the layout
 * offset first, and readRows turns the delegate's answer back into window numbering and marks the
 * start and end of the window. The group layout comes from the row layout or, when that has none,
 * is found in the delegate and cached. createFrom reads the source from a stream, restoring its
 * row layout and locating its delegate through a second, older row layout.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.EventInfo;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.RowProvider;
import com.dranetor.reports.common.io.StreamException;
import com.dranetor.reports.common.io.StreamReader;
import com.dranetor.reports.common.io.StreamWriter;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ContainerPlacement;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SummaryDefinition;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.saveddata.SavedData;
import com.dranetor.reports.saveddata.SavedDataReader;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.CrossTabGrid;

import java.util.List;

class OffsetDataSource extends DataSource implements RowProvider
{
    /**
     * Group layout that defines the window; the public constructor sets it from the row layout,
     * and otherwise loadLayout fills it on first use.
     */
    private GroupLayout cachedLayout = null;

    /**
     * Used only by createFrom; deserialize sets the delegate afterwards.
     */
    private OffsetDataSource( ReportDefinition reportDefIn , RowLayout context , DefaultReportDefinition parentSummaryDefs )
    {
        super(reportDefIn, context, parentSummaryDefs);
    }

    /**
     * The report and the delegate source come from the given source, and the row layout's group
     * layout, which may be null, becomes the cache.
     */
    public OffsetDataSource( DataSource delegate , RowLayout context )
    {
        super(delegate.getReport(), context, delegate.getDelegateSource());

        this.cachedLayout = context.getGroupLayout();
        this.delegate = delegate;
    }

    @Override
    int getLocalRowCount()
    {
        // With no layout the window is treated as empty.
        GroupLayout layout = loadLayout();
        if ( layout == null )
        {
            return 0;
        }
        return layout.getRowCount();
    }

    @Override
    int getTotalRowCount()
    {
        // Returns the larger of the window size and the delegate's total; for example, 5 local
        // rows over a delegate total of 20 gives 20.
        int localRowCount = getLocalRowCount();
        int delegateRowCount = this.delegate.getTotalRowCount();
        return (localRowCount > delegateRowCount) ? localRowCount : delegateRowCount;
    }

    @Override
    int getCachedRowCount()
    {
        return getLocalRowCount();
    }

    @Override
    void setEnabled( boolean flag )
    {
        this.delegate.setEnabled(flag);
    }

    @Override
    FieldValueCache getCursorState()
    {
        return this.delegate.getCursorState();
    }

    @Override
    ReadState getState()
    {
        return this.delegate.getState();
    }

    @Override
    void applyState( ReadState.Action action )
    {
        this.delegate.applyState(action);
    }

    @Override
    void reset()
    {
        this.delegate.reset();
    }

    @Override
    com.dranetor.reports.totaller.CellFormat getSummary( int sourceIndex , int summaryIndex )
    {
        GroupLayout layout = loadLayout();
        if ( layout == null )
        {
            return null;
        }
        // The summary index is shifted into delegate numbering; for example, offset 10 and index 2
        // ask the delegate for summary 12, and the result is padded by the same offset.
        int layoutOffset = getLayoutOffset();
        int summaryRow = summaryIndex + layoutOffset;
        com.dranetor.reports.totaller.CellFormat cellFormat = this.delegate.getSummary(sourceIndex, summaryRow);
        if ( cellFormat != null )
        {
            cellFormat.withPadding(layoutOffset);
        }
        return cellFormat;
    }

    @Override
    com.dranetor.reports.totaller.CellFormat getSummaryForValue( IntPath value )
    {
        GroupLayout layout = loadLayout();
        if ( layout == null )
        {
            return null;
        }

        int layoutOffset = getLayoutOffset();
        // Unlike getSummary, the path is passed through without shifting; only the padding
        // reflects the offset.
        com.dranetor.reports.totaller.CellFormat cellFormat = this.delegate.getSummaryForValue(value);
        if ( cellFormat != null )
        {
            cellFormat.withPadding(layoutOffset);
        }
        return cellFormat;
    }

    @Override
    IntPath getValueAt( int row , int field )
    {
        // Only the field index is shifted by the layout offset; the row is passed as is.
        IntPath value = this.delegate.getValueAt(row, offsetIndex(field));

        return value;
    }

    @Override
    void applyTotal( IntPath value , ColorSink tc )
        throws com.dranetor.reports.totaller.TotallerException
    {
        this.delegate.applyTotal(value, tc);
    }

    @Override
    GroupLayout findLayout( IntPath value )
        throws DataEngineException
    {
        return this.delegate.findLayout(value);
    }

    @Override
    ReadState.Action resolveState( ReadState.Action.Kind rowAccess )
    {
        return this.delegate.resolveState(rowAccess);
    }

    @Override
    int readRows( int rowIndex , CursorState lowLevelVal , boolean entireValue , int maxRows , boolean amount )
        throws DataEngineException
    {
        // Only calls with amount set to true are handled here.
        CrystalAssert.assertTrue(amount);

        GroupLayout layout = loadLayout();

        // The window covers delegate rows offset through offset + layout row count - 1; rowCount
        // below holds the last relative row, not the count.
        int groupState = layout.getGroupState();
        int offset = layout.getOffset();
        int rowCount = layout.getRowCount() - 1;

        // For example, offset 10 and 5 layout rows give localMaxRows 14. A request for row 0 reads
        // delegate row 10. A request for row 5 maps to 15, which is past 14, so the state is
        // marked past end and 5 is returned unchanged.
        int readIndex = offsetIndex(rowIndex);
        int rowIndexIn = readIndex;
        int localMaxRows = offset + rowCount;
        lowLevelVal.setReadIndex(readIndex);
        if ( readIndex > localMaxRows )
        {
            lowLevelVal.setPastEnd(true);
            return rowIndex;
        }

        // get rows from delegate
        int nextIndex = this.delegate.readRows(readIndex, lowLevelVal, entireValue, localMaxRows, amount);
        if ( !entireValue )
        {
            // cannot return a row smaller than offset
            CrystalAssert.assertTrue(nextIndex >= offset);
        }
        // The delegate's answer is turned back into window numbering; for example, delegate row 13
        // with offset 10 becomes 3.
        lowLevelVal.setRowIndex(nextIndex - offset);

        int returnValue = nextIndex - offset;

        // Reading from the first row of the window marks the start; flat reports use start state 0
        // instead of the layout's group state.
        if ( rowIndexIn == offset )
        {
            lowLevelVal.setAtStart(true);
            if ( !getReport().isFlat() )
            {
                lowLevelVal.setStartState(groupState);
            }
            else
            {
                lowLevelVal.setStartState(0);
            }
        }

        // Reaching the window's last delegate row marks the end, with the same flat-report rule
        // for the end state.
        if ( nextIndex >= localMaxRows )
        {
            lowLevelVal.setAtEnd(true);
            if ( !getReport().isFlat() )
            {
                lowLevelVal.setEndState(groupState);
            }
            else
            {
                lowLevelVal.setEndState(0);
            }
        }
        return returnValue;
    }

    @Override
    boolean supports( ContainerPlacement requirement )
    {
        return this.delegate.supports(requirement);
    }

    @Override
    FieldKey getField( FieldKey key , int row )
        throws FormatException
    {
        return this.delegate.getField(key, row);
    }

    @Override
    List getList( ObjectSource sourceIn )
    {
        return this.delegate.getList(sourceIn);
    }

    @Override
    DataSource getDelegate()
    {
        return this.delegate;
    }

    @Override
    boolean isAtEnd()
    {
        return this.delegate.isAtEnd();
    }

    @Override
    void moveTo( int index , boolean amount )
        throws DataEngineException
    {
        this.delegate.moveTo(index, amount);
    }

    public void handleEvent( Object sender , EventInfo ev , Object param )
    {
    }

    /**
     * Returns the group layout of the row layout; when the row layout has none, it is looked up in the delegate and
     * stored on the row layout.
     */
    private GroupLayout loadLayout()
    {
        if ( this.cachedLayout != null )
        {
            return this.cachedLayout;
        }
        // On a cache miss the row layout's own group layout is tried first, and only if it has
        // none is the delegate searched by the row layout's path.
        RowLayout context = getRowLayout();
        this.cachedLayout = context.getGroupLayout();
        if ( this.cachedLayout == null )
        {
            IntPath tag = context.getPath();
            try
            {
                this.cachedLayout = this.delegate.findLayout(tag);
            }
            catch ( DataEngineException ex )
            {
                // A failed lookup yields null and leaves the cache empty, so the next call
                // searches again.
                return null;
            }
            context.setGroupLayout(this.cachedLayout);
        }
        return this.cachedLayout;
    }

    @Override
    protected CrossTabGrid buildSummary( int value , SummaryDefinition summaryDef , RecordCursor state , SummaryBuilder si )
        throws FormatException
    {
        // Both summary builders shift the index into delegate numbering before forwarding.
        return this.delegate.buildSummary(offsetIndex(value), summaryDef, state, si);
    }

    @Override
    protected CrossTabGrid buildSummaryBasic( int sourceIndex , SummaryDefinition summaryDef , SummaryBuilder si )
        throws DataEngineException
    {
        return this.delegate.buildSummaryBasic(offsetIndex(sourceIndex), summaryDef, si);
    }

    public int getLayoutOffset()
    {
        // Relies on loadLayout returning a layout.
        return loadLayout().getOffset();
    }

    int offsetIndex( int index )
    {
        return getLayoutOffset() + index;
    }

    DataInterface getDataInterface()
    {
        return this.delegate.getDataInterface();
    }

    @Override
    public ReportDefinition getReport()
    {
        return this.delegate.getReport();
    }

    @Override
    public void dispose()
        throws DataEngineException
    {
    }

    @Override
    public SavedData getSavedData()
    {
        // This source keeps no saved data of its own; save and load go to the delegate.
        return null;
    }

    @Override
    public void save( StreamWriter arw , IntPath tag , int filter , int rowLimit , int[] results )
        throws StreamException
    {
        this.delegate.save(arw, tag, filter, rowLimit, results);
    }

    @Override
    public void load( SavedDataReader ardr )
        throws DataEngineException
    {
        this.delegate.load(ardr);
    }

    @Override
    void setLocked( boolean b )
    {
        this.delegate.setLocked(b);
    }

    static OffsetDataSource createFrom( StreamReader ari , EncryptionKey key , ReportDefinition reportDef , RowLayout context , DefaultReportDefinition parentSummaryDefs )
        throws ReportException, StreamException
    {
        // The source is built without a delegate; deserialize sets one from the stream.
        OffsetDataSource ods = new OffsetDataSource(reportDef, context, parentSummaryDefs);
        ods.deserialize(ari, key, reportDef);
        return ods;
    }

    void deserialize( StreamReader ari , EncryptionKey key , ReportDefinition reportDef )
        throws ReportException, StreamException
    {
        // Header record: the base header, then a counted list of integers that are read and
        // discarded so the stream position stays correct.
        ari.beginRecord(52, 2304, 2);
        super.readHeader(ari, key);
        int count = ari.readCount();
        for ( int i = 0; i < count; i++ )
        {
            ari.readInteger();
        }
        ari.endRecord();

        // Two row layouts follow in order: the first becomes this source's row layout, and the
        // second identifies the delegate within the delegate source.
        RowLayout rowContext = RowLayout.read(ari, reportDef);
        setRowLayout(rowContext);

        RowLayout oldRowContext = RowLayout.read(ari, reportDef);
        try
        {
            DataSource oldDelegateSource = getDelegateSource().findDataSource(oldRowContext);
            CrystalAssert.assertTrue(oldDelegateSource != null);
            setDelegate(oldDelegateSource);
        }
        catch ( DataEngineException e )
        {
            // Lookup failures are wrapped so callers only see ReportException and StreamException.
            throw new ReportException(e);
        }

        // The empty closing record must still be consumed so the next reader starts at the right
        // position.
        ari.beginRecord(53, 2304, 2);
        ari.endRecord();

    }

}
