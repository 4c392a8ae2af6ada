package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.RowsetColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used to wrap a hierarchy of rowsets into a single rowset
 */
class HierarchicalRowset extends RowsetBase
{
    /** 
     * Main rowset of hierarchy
     */
    private IRowset sourceRowset = null;
    
    /**
     * Map of information on each rowset in the hierarchy
     */
    private Map<IRowset, RowsetInfo> childInfos = null;
    
    
    
    /////////////////////////////////
    //
    //  construct helpers
    //
    
    public HierarchicalRowset(Session session, IRowset sourceRowset, boolean ownsSource)
    {
        // The wrapper itself has no query; open state, query text and columns all come from the
        // source rowset and its children.
        super(session);
        
        this.sourceRowset = sourceRowset;
        // ownsSource is kept by the base class; closeSource only closes the source rowset, and
        // only when it is not null.
        this.ownsSource = ownsSource;
    }
    
    protected void closeSource() throws QueryEngineException
    {
        if (this.sourceRowset != null)
        {
            sourceRowset.close();
        }
    }        
    
    
    
    //////////////////////////////////////
    //
    //  query capability overloads
    //
    
    boolean canMovePrevLast()
    {
        // we can't move back or to the last row
        return false;
    }
    
    /**
     * Indicates if this rowset type is scrollable
     */
    boolean supportsBackward()
    {
        return false;
    }
    
    /**
     * Recurses the rowset tree and gets column info for each rowset
     */
    void collectColumns(IRowset rowset, List<IRowsetColumn> allColumns) throws QueryEngineException
    {
        // get local columns
        allColumns.addAll(rowset.getColumns());
        
        // recurse send to children
        for (IRowset child : rowset.getChildRowsets())
        {
            // Depth-first, parent before children, so a parent's columns come ahead of its
            // children's in the combined list, and siblings follow their getChildren order.
            this.collectColumns(child, allColumns);
        }        
    }
    
    /**
     * Recurses the rowset tree and gets parameter info for each rowset
     */
    void collectParameters(IRowset rowset, List<IParameterValue> allParameters) throws QueryEngineException
    {
        // get local parameters
        allParameters.addAll(rowset.getParameterValues());
        
        // recurse send to children
        for (IRowset child : rowset.getChildRowsets())
        {
            // Same depth-first order as collectColumns, so parameters line up with the rowset tree
            // in the same way.
            this.collectParameters(child, allParameters);
        }        
    }
            
    void closeAll() throws QueryEngineException
    {
        // A null source means there is nothing open, so closing is a no-op rather than an error.
        if (this.sourceRowset == null)
        {
            return;
        }
        
        // close all children recursively
        this.closeRowset(sourceRowset);    
    }
    
    // move overloads
    
    boolean moveToPrevious(boolean first) throws QueryEngineException
    {
        // With no source there is no row to move to, so this reports no row instead of throwing.
        if (this.sourceRowset == null)
        {
            return false;
        }
        
        // The hierarchy is forward only (fetchNext passes its direction here): a forward move
        // takes the next combined row, and stepping back one row is rejected.
        if (first == false)
        {
            // can't do last
            throw new RowsetException("JRC00000664", "",
                QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }
        
        // rewind
        return this.seekNext(sourceRowset, true);
    }

    /** Rewinds the source rowset; the next fetch then reads the hierarchy's first row. */
    void doMoveFirst() throws QueryEngineException
    {
        if (this.sourceRowset != null)
        {
            this.sourceRowset.close();
        }
    }

    /**
     * The hierarchy reads forward only: every fetch is moveToPrevious(true), which steps the
     * children on under the current source row before the source row itself moves.
     */
    boolean fetchNext(boolean forward) throws QueryEngineException
    {
        return this.moveToPrevious(forward);
    }
    
    /**
     * There is no end to jump to without reading every row of every child, so moving to the last
     * row is never supported.
     */
    void doMoveLast() throws QueryEngineException
    {
        // can't do last
        throw new RowsetException("JRC00000670", "",
            QueryEngineResources.getFactory(), "MovePrevLastNotSupported");        
    }

    CrystalValue readColumnValue(RowsetColumn col) throws QueryEngineException
    {
        // SHOULD NEVER HIT HERE BECAUSE WE OVERRIDE ALL THE METHODS THAT CALL
        // INTO HERE
        CrystalAssert.ASSERT(false);
        // Reached only if a caller bypasses the overridden move and value methods; the assert
        // marks that path as an error in debug builds.
        return null;
    }   
    
    
    ///////////////////////////////////////
    //
    //  rowset core methods
    //    
    
    // overrloads of rowset methods
    
    public void doOpen() throws QueryEngineException
    {
        // nothing to do here
    }
    
    public OpenState getOpenState() throws QueryEngineException
    {
        if (this.sourceRowset == null)
        {
            return OpenState.CLOSED;
        }

        return this.sourceRowset.getOpenState();
    }

    public ICollectionBase<IRowsetColumn> getColumns() throws QueryEngineException
    {
        // collect all columns from the rowsets
        ArrayList columns = new ArrayList();
        // A null source is not checked here, so calling this with no source fails inside
        // collectColumns.
        this.collectColumns(this.sourceRowset, columns);
        
        // return as collection
        RowsetColumns columnColl = new RowsetColumns();
        // The collection is opened for writing only long enough to fill it, then handed back
        // read-only so callers cannot change the combined column list.
        columnColl.setReadOnly(false);
        columnColl.addAll(columns);
        columnColl.setReadOnly(true);
        return columnColl;
    }

    @Override
    public Collection<IParameterValue> getParameterValues() throws QueryEngineException
    {
        // collect all parameter values from the rowsets
        ArrayList allValues = new ArrayList();
        // Like getColumns, this relies on a non-null source rowset.
        this.collectParameters(this.sourceRowset, allValues);
        
        // return as a collection
        ParameterValues values = new ParameterValues();
        // Adding goes through ParameterValues.add, so two children with the same owner and name
        // (case-insensitive) keep one entry that holds the later value.
        values.setReadOnly(false);
        values.addAll(allValues);
        values.setReadOnly(true);
        return values;
    }

    /** The wrapper has no name of its own: it is the source rowset's. */
    public String getName()
    {
        return this.sourceRowset == null ? "" : this.sourceRowset.getName();
    }

    public void setName(String name) throws QueryEngineException
    {
        if (this.sourceRowset != null)
        {
            this.sourceRowset.setName(name);
        }
    }

    public String getQueryText()
    {
        // this rowset text has no meaning - return text from source rowset
        if (this.sourceRowset == null)
        {
            return "";
        }
        else
        {
            return ((Rowset) this.sourceRowset).getCommandText();
        }
    }

    public void setQueryText(String queryText) throws QueryEngineException 
    {
        // push this on to the source rowset
        if (this.sourceRowset != null)
        {
            ((Rowset) this.sourceRowset).setCommandText(queryText);    
        }
    }

    /**
     * The table wraps this combined rowset, not the source, so it sees the columns of the whole
     * tree.
     */
    public ITable asTable(Object callerHelper) throws QueryEngineException
    {
        // return this as a table
        return new Table(this.session, null, this, null);
    }
    
    // other helper members
    
    void closeRowset(IRowset rowset) throws QueryEngineException
    {
        // first get back to the correct pos:
        // move through all rows getting all child rows of each one
        // this will put each rowset in the correct state
        ((IRowsetHierarchy) rowset).restorePosition();
        
        // now close in the correct direction
        rowset.close();
    }
    

    /**
     * Move next function for a particular rowset, skipping over any
     *  parent/child linked results
     */
    boolean moveNextRowset(IRowset rowset) throws QueryEngineException
    {
        // first get back to the correct pos:
        // move through all rows getting all child rows of each one
        // this will put each rowset in the correct state
        ((IRowsetHierarchy)rowset).restorePosition();
        
        // restorePosition must come first; otherwise the forward step (IRowSet.hasPrevious) and
        // the child checks read a rowset still left where the last pass stopped.
        if (rowset.hasPrevious() == false)
        {
            // can't move next on this rowset
            return false;
        }
        else if (this.processChildren(rowset))
        {
            // all tidied up
            return true;
        }
        else
        {
            // re-call this one - recurse will cope with any additional 'children'
            //  and return the next 'associate'
            return this.seekNext(rowset, false);
        }       
    }
    
    /**
     * get back to the next main rowset (i.e. one with a parent)
     */
    boolean seekNext(IRowset rowset, boolean placeholder) throws QueryEngineException
    {
        // isAtEnd is checked before anything else so a finished rowset never calls moveNext again.
        if (rowset.isAtEnd())
        {
            // rowset is at end
            return false;
        }
        else
        {
            // On the first move of a non-joined rowset, the current parent row may still have
            // child rows left, so these are used before the parent moves on.
            if (placeholder == true
                && ((IRowsetHierarchy) rowset).areChildrenJoined() == false
                && rowset.getChildRowsets().isEmpty() == false)
            {
                // for first moves, try children before moving on 
                if (tryChildren(rowset))
                {
                    return true;
                }
            }
            // must keep moving next until we exit
            while (((IRowsetHierarchy) rowset).moveNext())
            {
                // A parent row is skipped when a required child has no matching rows, so this loop
                // can pass over several parent rows.
                if (this.processChildren(rowset))
                {
                    // got a valid row (with all its children)
                    return true;
                }
            }
            // moved all the way to the end without finding anything
            return false;
        }
    }
    
    /**
     * process the child rows of a given parent row to determine the next parent row to 
     *  move to
     *  this function is recursed (so children of children are properly handled)
     */
    boolean processChildren(IRowset parent) throws QueryEngineException
    {
        // Every branch except allCombinations and a single link relies on this default to mean "no row" when
        // no child produces or allows one.
        boolean toReturn = false;
        
        // get the info structure
        RowsetChildInfo info = this.getChildInfo(parent);
        // getChildInfo builds the map for the whole tree on its first call, so a miss means this
        // rowset is not in the source's tree.
        if (info == null)
        {
            // shouldn't hit here - should be in case failed earlier
            throw new QueryEngineException("JRC00000665", "",
                QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        
        // initialize
        info.reset();
        
        // 1. check we have something to do
        
        // if no child rowsets then exit fast
        if (info.getChildCount() == 0)
        {
            // A leaf rowset always accepts its current row.
            return true;
        }
        
        // 2. do unlinked children  (no ordering)
        for (IRowset rowset : info.unlinkedChildren)
        {
            // An unlinked child that runs out wraps round to its start when it is optional. When
            // it is required and empty, the parent row is rejected.
            if (this.moveNextRowset(rowset) == false)
            {
                // check if we can move to this rowset
                if (this.canEnterChild(parent, rowset))
                {
                    // reset rows iterator for next move
                    this.resetRowset(rowset);
                }
                else
                {
                    // this is the end of the roader - return false
                    return false;
                }
            }
        }

        // 3. do linked children
        
        // if no linked rowsets then exit here
        if (info.getLinkedCount() == 0)
        {
            // Only unlinked children exist and all of them were handled, so the parent row stands.
            return true;
        }
        
        // With a single link, allAtOnce and oneAtATime behave the same as allCombinations, so that case takes this
        // simpler path.
        if (info.lookupOrder == ChildLookupOrder.allCombinations
            || info.getLinkedCount() == 1)
        {
            // just do in order
            toReturn = true;
            for (IRowset rowset : info.linkedChildren)
            {
                if (this.moveNextRowset(rowset) == false)
                {
                    // check if we can move to this rowset
                    if (this.canEnterChild(parent, rowset))
                    {
                        // reset rows iterator for next move
                        this.resetRowset(rowset);
                    }
                    else
                    {
                        // this is the end of the road - return false
                        return false;
                    }
                }
            }
        }
        else if (info.lookupOrder == ChildLookupOrder.allAtOnce
            || info.lookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible)
        {
            // set them all at the end
            // seek for the first matching record

            for (IRowset rowset : info.linkedChildren)
            {
                // Under allAtOnce, every linked child is stepped even after one succeeds, so that all of
                // them advance together. One hit, or an optional child at its end, is enough to
                // accept the row.
                if (this.moveNextRowset(rowset))
                {
                    // we have a new row in at least one rowset
                    toReturn = true;
                }
                else
                {
                    // reset rows iterator for next match
                    this.resetRowset(rowset);
                                                   
                    // check if we can return if we can't carry on looking
                    if (this.canEnterChild(parent, rowset))
                    {
                        // return true and continue checking all rows, to set all to the next
                        toReturn = true;
                    }
                }
            }
        }
        else if (info.lookupOrder == ChildLookupOrder.oneAtATime)
        {
            // reset all linked rowsets first
            for (IRowset rowset : info.linkedChildren)
            {
                // Every linked child is reset before the scan so that a child after the winning
                // one never keeps an older position.
                this.resetRowset(rowset);
            }

            // reset info value
            info.currentIndex = -1;
            
            // stop at the first linked rowset that has a row
            int nextRowsetIndex = 0;
            for (IRowset rowset : info.linkedChildren)
            {
                // reset the rowset to the start
                ((IRowsetHierarchy) rowset).restorePosition();
                // The first linked child that yields a row wins, and its index is saved so
                // tryChildren can carry on from it. For example, if children 0 and 1 are empty and
                // child 2 has a row, currentIndex becomes 2.
                if (this.moveNextRowset(rowset))
                {
                    // record was moved correctly - remember which one
                    info.currentIndex = nextRowsetIndex;
                    return true;
                }

                // reset rows iterator
                this.resetRowset(rowset);                                    

                // check if we can return if we can't carry on looking
                if (this.canEnterChild(parent, rowset))
                {
                    toReturn = true;
                }
                // The index counts every linked child, including the ones that were skipped, so it
                // matches positions in linkedChildren.
                nextRowsetIndex++;
            }
        }
        else
        {
            // Each ChildLookupOrder value has to be handled above; a new value added without a
            // branch lands here.
            CrystalAssert.ASSERT(false);
            throw new RowsetException("JRC00000666", "", QueryEngineResources.getFactory(),
                "UnrecognizedChildLookupType");
        }
        
        return toReturn;
    }
    
    /**
     * Gets all child records of a rowset
     */
    boolean tryChildren(IRowset parent) throws QueryEngineException
    {
        // Joined children come back in the parent's own rows, so moving the parent is the only
        // step needed.
        if (((IRowsetHierarchy) parent).areChildrenJoined())
        {
            // children are all linked so are effectively read as one below
            return this.moveNextRowset(parent);
        }
        
        RowsetChildInfo info = this.getChildInfo(parent);
        if (info == null)
        {
            // shouldn't hit here - should be in case failed earlier
            throw new QueryEngineException("JRC00000667", "",
                QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        
        if (info.getChildCount() == 0)
        {
            // there are no child rows in the tree - this row is OK
            return true;
        }
        
        // 2. do unlinked children  (no ordering)
        int childPos = 0;
        for (IRowset rowset : info.unlinkedChildren)
        {
            // first see if we can get any more child rows
            if (seekNext(rowset, true))
            {
                // first one with a row - return
                return true;
            }

            // Every unlinked child except the last is moved forward again so the next call sees a
            // fresh position. The last one is moved only when linked children still follow it.
            if (childPos != (info.getUnlinkedCount() - 1) || info.getLinkedCount() != 0)
            {
                // not the last rowset - go forward again
                if (this.moveNextRowset(rowset) == false)
                {
                    // check if we can move to this rowset
                    if (this.canEnterChild(parent, rowset))
                    {                
                        // reset rows iterator for next move
                        this.resetRowset(rowset);
                    }
                    else
                    {
                        // THIS SHOULD NEVER HAPPEN
                        CrystalAssert.ASSERT(false);
                    }
                }
            }
            childPos++;
        }
        
        // 3. do linked children

        if (info.lookupOrder == ChildLookupOrder.allCombinations
            || info.getLinkedCount() == 1)
        {
            // just do in order
            childPos = 0;
            for (IRowset rowset : info.linkedChildren)
            {
                // first see if we can get any more child rows
                if (seekNext(rowset, true))
                {
                    // first one with a row - return
                    return true;
                }

                // Same rule for linked children: the last one is left where it is for the caller
                // to move.
                if (childPos != (info.getLinkedCount() - 1))
                {
                    // not the last rowset - go forward again
                    if (this.moveNextRowset(rowset) == false)
                    {
                        // check if we can move to this rowset
                        if (this.canEnterChild(parent, rowset))
                        {
                            // reset rows iterator for next move
                            this.resetRowset(rowset);
                        }
                        else
                        {
                            // THIS SHOULD NEVER HAPPEN
                            CrystalAssert.ASSERT(false);
                        }
                    }
                }
                childPos++;
            }
        }
        else if (info.lookupOrder == ChildLookupOrder.allAtOnce
            || info.lookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible)
        {
            // This is set when any linked child gives a row. Under allAtOnce_BackwardCompatible the advanced flag
            // then stops further side moves until the info is reset.
            boolean toReturn = false;

            // set them all at the end
            // seek for the first matching record
            for (IRowset rowset : info.linkedChildren)
            {
                // check if we are at the end of this rowset
                if (rowset.isAtEnd())
                {
                  // yes can't do anything here
                    continue;
                }

                // Under allAtOnce_BackwardCompatible, a child already moved in this pass is not moved twice.
                if (info.lookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible
                    && info.hasMoved(rowset))
                {
                  // already handled - skip it
                    continue;
                }

                if (seekNext(rowset, true))
                {
                  // record was moved correctly
                    toReturn = true;
                }
                else if (info.lookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible && !info.advanced )
                {
                    // move on, but don't update the state if we are at the end of the rowset
                    if (moveNextRowset(rowset))
                    {
                            // remember who we moved
                            info.movedChildren.add(rowset);
                    }
                    else
                    {
                        // reset row iterator
                        this.resetRowset(rowset);
                    }
                }
                else
                {
                    // reset rows iterator
                    this.resetRowset(rowset);
                }
            }

            // The advanced flag is set only when a row was found, so the sideways moves above
            // happen once for each parent row.
            if (toReturn)
            {
                // Now set the advanced flag
                    info.advanced = true;
                // finished
                return true;
            } 
        }
        else if (info.lookupOrder == ChildLookupOrder.oneAtATime)
        {
            // if someone is already at end of file, exit here since that is
            //  also end of file for the hierarchy
            if (info.currentIndex == -1)
            {
                // currentIndex is -1 when processChildren found no linked child with a row, and
                // that ends the rows for this parent.
                return false;
            }
                
            // An index past the end means the saved state no longer matches the child list.
            if (info.currentIndex >= info.getLinkedCount())
            {
                CrystalAssert.ASSERT(false);
                throw new RowsetException("JRC00000668", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            
            // get the linked rowset we want to use to step to the next
            IRowset rowset = info.linkedChildren.get(info.currentIndex);
            
            // first call next to check at the rowset that we have
            if (seekNext(rowset, true))
            {
                // true if it's there
                return true;
            }
            else
            {
                // reset rows iterator
                this.resetRowset(rowset);
            }
            
            // then try to go to the following rowsets...
            info.currentIndex++;
            // Later children start from their first row and not from a kept position, because each
            // one is read only after the one before it is exhausted.
            while (info.currentIndex < info.getLinkedCount())
            {
                // subsequent rowsets will return their FIRST row
                //  so just get that row
                IRowset nextSet = info.linkedChildren.get(info.currentIndex);
                ((IRowsetHierarchy) nextSet).restorePosition();
                if (this.moveNextRowset(nextSet))
                {
                    // got a row!
                    return true;
                }
                else
                {
                    // no row - reset rows iterator
                    this.resetRowset(nextSet);
                    // and move ahead a table
                    info.currentIndex++;
                }
            }
        }
        else
        {
            CrystalAssert.ASSERT(false);
            throw new RowsetException("JRC00000669", "", QueryEngineResources.getFactory(),
                "UnrecognizedChildLookupType");            
        }

        // no more rows found
        return false;
    }
    
    /**
     * A null parent or child never blocks a move. Otherwise a child with no rows blocks its parent
     * row unless the child is optional.
     */
    boolean canEnterChild(IRowset parent, IRowset child)
    {
        // if either is null, allow to move
        if (child == null || parent == null)
        {
            return true;
        }
        return ((IRowsetHierarchy)child).isOptional();
    }

    void resetRowset(IRowset rowset) throws QueryEngineException
    {    
        // cast to special interface
        ((IRowsetHierarchy)rowset).reset();
    }
    
    /**
     * Gets the rowset info object for a particular rowset.
     * The infos for the whole hierarchy are built on the first call.
     */
    RowsetChildInfo getChildInfo(IRowset rowset) throws QueryEngineException
    {
        // for top level must create all info
        // for later levels can pick up automatically
        if (this.childInfos == null)
        {
            // create the map
            this.childInfos = new HashMap<IRowset, RowsetInfo>();
            
            // recursively add infos for all rowsets in hierarchy
            if (sourceRowset != null)
            {
                // Info for every rowset is built in one pass on first use, so later lookups for
                // any level in the tree are only map reads.
                HierarchicalRowset.buildChildInfos(this.sourceRowset, this.childInfos);
            }
        }
        
        // the map should have everything in there - just return the info
        // and return
        return (RowsetChildInfo)this.childInfos.get(rowset);        
    }
    
    
    
    //////////////////////////////////////
    //
    //  helper methods
    //    
    


    // static methods

    /**
     * Recurses the rowset tree and sets up a map of all child info data
     */
    static void buildChildInfos(IRowset rowset, 
        Map<IRowset, RowsetInfo> childInfos) throws QueryEngineException
    {
        // for each rowset, create an info object
        RowsetChildInfo info = new RowsetChildInfo();
        
        for (IRowset child : rowset.getChildRowsets())
        {
            // A child counts as linked only when it has a parent link; such children are stepped
            // by the lookup order, while unlinked ones are always stepped one by one.
            boolean linked = ((IRowsetHierarchy)child).getParentLink() != null;
            
            // always add to main array  (to ensure unlinked/linked are in correct order)
            info.allChildren.add(child);
            
            if (linked)
            {
                info.linkedChildren.add(child);
            }
            else
            {
                info.unlinkedChildren.add(child);
            }
        }
        // set lookup order
        info.lookupOrder = ((IRowsetHierarchy)rowset).getLookupOrder();

        // put in map
        ((Map) childInfos).put(rowset, info);

        // recursively get child infos also
        for (IRowset child : rowset.getChildRowsets())
        {
            // The parent's info is stored before its children are visited, so the map holds every
            // rowset in the tree after one call from the root.
            HierarchicalRowset.buildChildInfos(child, childInfos);
        }        
    }
}
