/*
 * Builds and drives the root of a cross-tab totaller tree. It holds the cross-tab subtotal info
 * and context, and creates the first row group node as its child through createChildNode, which
 * the base initialize calls. When the cross-tab has columns, it also keeps a separate header
 * collection in groupChild. Records enter through fetchValues, which drops any record failing a
 * group option and passes the rest to both the row tree and the header collection. After
 * totalling, finish applies values, and fillCells and the clear methods walk both children against
 * a CrossTabGrid.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

class CrossTabRootNode extends AbstractTotallerNode
{
    private CrossTabSubtotalInfo subtotalInfo = null;

    private GroupLevel groupChild = null;

    private AbstractTotaller context = null;
    /**
     * Upper bound asserted for each group option index read in fetchValues; an index equal to or
     * above it fails the assert.
     */
    private static int MAX_INDEX = 0xFFFF;

    /* ******************
     * Constructor
     ******************/

    private CrossTabRootNode( CrossTabSubtotalInfo subtotalInfo )
    {
        super( null, null ); // no support formula for the root node

        this.subtotalInfo = subtotalInfo;
    }

    static CrossTabRootNode create( CrossTabSubtotalInfo subtotalInfo )
    {
        return new CrossTabRootNode( subtotalInfo );
    }

    /* ******************
     * Mutator
     ******************/

    void init( AbstractTotaller ctx )
    {
        CrystalAssert.assertTrue( ctx != null );
        // The context must be set before super.initialize(), because initialize calls
        // createChildNode, which passes getContext() to the new CrossTabGroupNode; swapping these
        // lines would hand that node a null context.
        this.context = ctx;

        super.initialize();

        if ( getCrossTabInfo().getCrossTab().getNumColumns() > 0 )
        {
            // set up headers if we have them
            CrossTabGroupSubtotalInfo crossTabGroupSubtotalInfo = getCrossTabInfo().getGroupSubtotal( getCrossTabInfo().getCrossTab().getNumRows() );

            CrystalAssert.assertTrue( crossTabGroupSubtotalInfo != null );

            groupChild = new CrossTabRowCollection( ctx, crossTabGroupSubtotalInfo, this );
        }
    }

    @Override
    GroupLevel createChildNode()
    {
        CrossTabGroupNode groupLevel = null;
        // NB if there are no rows, we should not have a child node!
        int localLevel = getDepth();
        // A child exists only when there are rows and getGroupCount2 exceeds this node's depth;
        // otherwise it is null, so getChildCount returns 0 and findNode and findNodeByPath throw
        // IllegalArgumentException.
        if ( getCrossTabInfo().getCrossTab().getNumRows() != 0 && getCrossTabInfo().getCrossTab().getGroupCount2() > localLevel )
        {
            CrossTabGroupSubtotalInfo groupSubtotalInfo = getCrossTabInfo().getGroupSubtotal( localLevel );

            groupLevel = new CrossTabGroupNode( getContext(), groupSubtotalInfo, this );
        }

        return groupLevel;
    }

    /* ******************
     * Accessor
     ******************/

    @Override
    public AbstractTotaller getContext()
    {
        return context;
    }

    @Override
    public TotallerInfo getTotallerInfo()
    {
        return subtotalInfo.getTotallerInfo();
    }

    @Override
    public SubtotalInfo getSubtotalInfo()
    {
        return subtotalInfo;
    }

    @Override
    GroupLevel createNode()
    {
        return null; // none for the root node
    }

    /** Returns the CrossTabTotallerInfo for this group
     * 
     * @return the cross-tab totaller info
     */
    @Override
    CrossTabTotallerInfo getCrossTabInfo()
    {
        return subtotalInfo.getCrossTabInfo();
    }

    @Override
    String getGroupName() throws TotallerException
    {
        return "";
    }

    /**
     * Returns the depth of the first row group plus one for the root.
     */
    int getGroupDepth()
    {
        int count = 0;
        // The first group's total count plus one for the root; a total count of 3 gives 4, and no
        // row groups gives 1.
        CrossTabGroupNode firstGroup = (CrossTabGroupNode)getChildNode();
        if ( firstGroup != null )
            count = firstGroup.getTotalCount();
        count += 1;

        return count;
    }

    int getColumnCount()
    {
        int count = 0;
        if ( groupChild != null )
        {
            CrossTabRowCollection header = (CrossTabRowCollection)groupChild;
            // Column count is the header's base index plus one for the root, so with no header
            // collection it is 1.
            count = header.getBaseIndex();
        }
        return count + 1;
    }

    void clearSummaryCells( CrossTabGrid vg )
    {
        if ( groupChild != null )
        {
            CrossTabRowCollection header = (CrossTabRowCollection)groupChild;
            header.clearRows( vg, 0 /* top level */);
        }
    }

    /**
     * Reset summary cells related to group fields.
     */
    void clearGroupCells( CrossTabGrid vg )
    {
        CrossTabGroupNode firstGroupChild = (CrossTabGroupNode)getChildNode();
        if ( firstGroupChild != null )
            firstGroupChild.clearRows( vg, 0 ); // top level
    }

    void finish() throws TotallerException
    {
        CrossTabGroupNode firstGroupChild = (CrossTabGroupNode)getChildNode();
        if ( firstGroupChild != null )
            firstGroupChild.applyValues( this );

        // The header collection is applied differently depending on whether row groups exist:
        // without them it is treated as a CrossTabGroupNode with this node as parent, otherwise as
        // a CrossTabRowCollection with no parent.
        if ( groupChild != null )
        {
            if ( firstGroupChild == null )
                ( (CrossTabGroupNode)groupChild ).applyValues( this );
            else
                ( (CrossTabRowCollection)groupChild ).applyValues( null /* parent */);
        }
    }

    /* Sets the cell owners: the header collection first, then the root's own
     * last cell, then the first group node. */
    void fillCells( CrossTabGrid vg ) throws TotallerException
    {
        MutableInteger yIndex = new MutableInteger();
        MutableInteger xIndex = new MutableInteger();

        // process header collection
        if ( groupChild != null )
        {
            // Header cells are written starting from the last grid row. The root then owns the
            // bottom-right cell, and row groups start at row 0 in the last column, with the header
            // collection passed in.
            yIndex.value = vg.getRowCount() - 1;
            ( (CrossTabGroupNode)groupChild ).writeGroupCells( vg, null, yIndex, xIndex );
        }

        // Link the last cell to this node
        vg.setCellOwner( vg.getRowCount() - 1, vg.getColumnCount() - 1, this );

        CrossTabGroupNode firstGroupChild = (CrossTabGroupNode)getChildNode();
        if ( firstGroupChild != null )
        {
            xIndex.value = vg.getColumnCount() - 1;
            yIndex.value = 0;

            firstGroupChild.writeGroupCells( vg, (CrossTabRowCollection)groupChild, yIndex, xIndex );
        }
    }

    /**
     * Overridden to avoid totalling records that do not match the row/column criteria
     */
    @Override
    public void fetchValues( IFetchFieldValues recordValues, GroupListener visitor ) throws TotallerException
    {
        // Each index in the subtotal info names a set of group options, and the record must match
        // every one. The first non-match returns at once, so neither super.fetchValues nor the
        // header collection sees the record. A FieldFetchException is rethrown as a
        // TotallerException.
        for ( int i = 0; i < subtotalInfo.getIndexCount(); i++ )
        {
            boolean okToInclude = true;

            CrossTabObject cto = getCrossTabInfo().getCrossTab();
            final int ix = subtotalInfo.getIndex( i );
            CrystalAssert.assertTrue( ix < MAX_INDEX );
            IGroupOptions groupOptions = cto.getGroupOptionsDefault( ix );
            try
            {
                okToInclude = groupOptions.hasValues( recordValues );
                if ( !okToInclude )
                {
                    // at least one field is a non-match: don't total this record
                    return;
                }
            }
            catch ( FieldFetchException e )
            {
                throw new TotallerException( TotallerResources.getFactory(), "Failed to filterUnspecifiedValues", e );
            }
        }

        // pass the notification down the tree
        super.fetchValues( recordValues, visitor );
        // The header collection gets the record after the row tree, so each accepted record is
        // totalled in both.
        if ( groupChild != null )
        {
            groupChild.addRecord( recordValues, visitor );
        }
    }

    @Override
    public void setRecordNumber( MutableInteger recordNumber, GroupListener visitor )
    {
        // This no-op means the base version, which recurses into the child level and closes
        // groups, never runs from the cross-tab root.
        ; // Nothing
    }

    @Override
    public void computeIndex( MutableInteger recordIndex, MutableInteger sortRecordIndex )
    {
        // This no-op skips the base index pass, so the root's page and sort indices and count stay
        // unchanged and its summaries are not reset here.
        ; // Nothing
    }
}
