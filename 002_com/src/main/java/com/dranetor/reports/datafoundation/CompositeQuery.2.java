package com.dranetor.reports.datafoundation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFSQLExpressionField;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.OpenState;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.ChildLookupOrder;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.IRowsetColumn;
import com.dranetor.reports.queryengine.IRowsetHierarchy;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.RecordReader;
import com.dranetor.reports.queryengine.RowsetColumn;
import com.dranetor.reports.queryengine.RowsetException;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.RowsetColumns;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CompositeQuery implements IDFQuery
{
    private boolean isEmpty;

    /**
     * Holds the tree of query nodes. Every lookup returns null or an empty collection while no
     * root is set.
     */
    static class CompositeQueryInfo
    {
        /** the root query node -- the node that will be executed first */
        private QueryNode rootQueryNode;

        /**
         * returns the query node that is used to compute values for the specified connection
         * @param connection connection to find the query node for
         * @param queryNode query node to search in (or null to search beginning at the root)
         * @return the query node, or null if none found
         */
        QueryNode getQueryNodeForConnection(IDFConnection connection, QueryNode queryNode)
        {
            if (rootQueryNode == null)
                return null;
            
            if (queryNode == null)
                queryNode = rootQueryNode;
            
            // Connections are matched by identity, not by equals().
            if (queryNode.getConnection() == connection)
                return queryNode;
            
            // Depth-first search in child order; the first node found wins, even if other nodes
            // use the same connection.
            Iterator iter = queryNode.getChildNodes().iterator();
            while (iter.hasNext())
            {
                QueryNode childNode = (QueryNode) iter.next();
                // A null child is asserted against and then skipped, so the search continues with
                // its siblings.
                if (childNode == null)
                    CrystalAssert.ASSERT(false);
                else
                {
                    QueryNode foundNode = getQueryNodeForConnection(connection, childNode);
                    if (foundNode != null)
                        return foundNode;
                }
            }
            return null;
        }
        
        /**
         * returns the query nodes that are used to compute values for the specified table
         * @param table table to find the query nodes for
         * @return the query nodes, or an empty collection if none found
         */
        Collection<QueryNode> getQueryNodesForTable(ITable table)
        {
            if (rootQueryNode == null)
                return Collections.emptyList();
            else
                return rootQueryNode.findQueryNodesForTable(table);
        }

        /**
         * Returns a single node for the table, searched from the root.
         */
        QueryNode getQueryNodeForTable(IDFTable table)
        {
            if (rootQueryNode == null)
                return null;
            else
                return rootQueryNode.findQueryNodeForTable(table);
        }
        
        /**
         * returns the query nodes that are used to compute values for the specified field
         * @param field field to find the query nodes for
         * @return the query nodes, or an empty collection if none found
         */
        Collection<QueryNode> getQueryNodesForField(IField field)
        {
            if (field == null)
                return Collections.emptyList();
            
            // the field for a query node is always one of the parameters
            if (field instanceof IParameter)
            {
                ITable table = ((IParameter)field).getTable();
                if (table != null)
                    return getQueryNodesForTable(table);
            }
            else
                assert(false) : "Expecting an IParmeter";
                
            return Collections.emptyList();
        }
        
        /**
         * returns the query node that is used to compute values for the specified field
         * @param field field to find the query node for
         * @return the query node, or null if none found
         */
        QueryNode getQueryNodeForField(IField field)
        {
            if (field == null)
                return null;
            else if (field instanceof IDFField)
                return getQueryNodeForTable(((IDFField)field).getTable());
            else if (field instanceof IDFSQLExpressionField)
                return getQueryNodeForConnection(((IDFTable)((IDFSQLExpressionField)field).getTables().get(0)).getConnection(), null);
            
            return null;
        }
        
        /**
         * returns the query node that is used to compute values for all the specified fields,
         * or null if there isn't one that covers all the fields.
         * @param rangeInfo range info whose fields to find the query node for
         * @return the query node, or null if none found
         */
        QueryNode getQueryNodeForRangeInfo(RangeInfoNode rangeInfo)
        {
            if (rangeInfo == null)
                return null;
            
            List<IField> rangeFields = new ArrayList<IField>();
            RangeInfoNode.GetRangeInfoFields(rangeInfo, rangeFields, false);
            if (rangeFields.size() == 0)
                return null;
            
            // Every range field must resolve to the same query node. Fields on node N and N give
            // N, while fields on N and M give null.
            QueryNode curQueryNode = null;
            Iterator<IField> iter = rangeFields.iterator();
            while (iter.hasNext())
            {
                IField field = iter.next();
                QueryNode fieldQueryNode = getQueryNodeForField(field);
                if (curQueryNode == null)
                    curQueryNode = fieldQueryNode;
                else if (curQueryNode != fieldQueryNode)
                    return null;
            }
            
            return curQueryNode;
        }
    }



    /**
     * helper class to hold information about a rowset and all its children
     */
    static class RowsetInfo
    {
        /** all the rowset's children, linked or unlinked */
        List<IRowset> allChildRowsets = new ArrayList<IRowset>();     
        
        /** all the rowset's children that are linked to it */
        List<IRowset> linkedChildRowsets = new ArrayList<IRowset>();
        
        /** all the rowset's children that aren't linked to it */
        List<IRowset> unlinkedChildRowsets = new ArrayList<IRowset>();
        
        /** how to lookup child rowsets */
        ChildLookupOrder childLookupOrder = ChildLookupOrder.allCombinations;
        
        /** the current active child rowset index (for the case childLookupOrder == oneAtATime) */
        int activeChildIndex = 0;
        
        /** flag for the case childLookupOrder == allAtOnce_BackwardCompatible -- true if the second record has been read */
        boolean secondRecordReadForAllAtOnce = false;
        
        /** set of rowsets that should repeat a record for the case childLookupOrder == allAtOnce_BackwardCompatible */ 
        Set<IRowset> rowsetsRepeatingFirstRecord = new HashSet<IRowset>();
        
        int getNChildRowsets() { return allChildRowsets.size(); }
        int getNLinkedChildRowsets() { return linkedChildRowsets.size(); }
        int getNUnlinkedChildRowsets() { return unlinkedChildRowsets.size(); }
        
        /**
         * resets the counters in the rowsetInfo struct 
         */
        void reset()
        {
            // -1 marks that no linked child is active; restartChildren() always resets before it
            // uses the info.
            activeChildIndex = -1;
            secondRecordReadForAllAtOnce = false;
            rowsetsRepeatingFirstRecord.clear();
        }
        
        /**
         * returns whether to repeat the first record in the current rowset
         */
        boolean repeatFirstRecord(IRowset rowset)
        {
            return rowsetsRepeatingFirstRecord.contains(rowset);
        }
                        
    }


    /**
     * a composite query can contain a heirarchy of records, making
     * it difficult for us to consider the possition of the rowset
     * as a whole.  So, we provide this class which aggregates
     * all the individual query positions for the heirarchy.
     */
    static class CompositeRowset extends RowsetBase
    {
        /** the root rowset -- this is the rowset that will be executed first */
        private IRowset rootRowset = null;
        
        /** map of IRowset->RowsetInfo */
        private Map<IRowset, RowsetInfo> rowsetToInfoMap = null;
        
        
        public CompositeRowset(CompositeQuery compositeQuery, IRowset theRootRowset, boolean isCaseSensitiveStringData)
        {
            this.rootRowset = theRootRowset;
            this.caseSensitiveStringData = isCaseSensitiveStringData;
        }
        /**
         * closes the rowset
         * @exception QueryEngineException if an error occurs in the rowset
         */
        protected void closeRowset() throws QueryEngineException
        {
            if (rootRowset != null)
                rootRowset.close();
        }

        /**
         * returns whether we can move backwards or not
         */
        boolean canMoveBackwards()
        {
            // A composite rowset is forward-only, and it does not support bookmarks.
            return false;
        }
        
        /**
         * returns whether we support bookmarks or not
         */
        boolean bookmarksSupported() { return false; }

        /**
         * reads the next record
         * @return true if we are positioned on the next positions, false if not
         * @exception QueryEngineException if an error occurs in the rowset
         */
        boolean readNextRecord(boolean ignoreDoOuterJoinSettings) throws QueryEngineException
        {
            // quick sanity check
            if (rootRowset == null)
                return false;
                
            // we dont support moving backwards
            if (!ignoreDoOuterJoinSettings)
            {
                // Only a call with ignoreDoOuterJoinSettings true is accepted; any other call
                // raises this error.
                throw new RowsetException("JRC00000664", "", QueryEngineResources.getFactory(),"MovePrevLastNotSupported"); 
            }
            
            // True lets the children advance before the root moves to its next record.
            return moveNextCompositeRecord(rootRowset, true);
        }

        /**
         * moves to before-first on the rowset
         * @exception QueryEngineException if an error occurs in the rowset
         */
        void moveBeforeFirst() throws QueryEngineException
        {
            // quick sanity check
            if (rootRowset == null)
                return;
          
            moveBeforeFirstCompositeRecord(rootRowset);
        }

        
        void moveBeforeFirstCompositeRecord(IRowset rowset) throws QueryEngineException
        {
            ((RowsetBase)rowset).invalidate();
            rowset.beforeFirst();            
        }
        
        /**
         * Returns false only when no record of this rowset has an acceptable set of children.
         * Rejected records are skipped through moveNextCompositeRecord().
         */
        boolean moveFirstCompositeRecord(IRowset rowset) throws QueryEngineException
        {
            ((RowsetBase)rowset).invalidate();
            
            // move to the first record
            boolean bFoundFirstRecord = rowset.first();
            if (!bFoundFirstRecord)
                return false;
            
            // now move to children
            if (!restartChildren(rowset))
                // if there are no records in the children, keep reading records
                // until we do find one
                return moveNextCompositeRecord(rowset, false);
            
            return true;
        }
        
        /**
         * Parent and children form a nested loop: children advance fastest, and the parent
         * advances only when the children are exhausted. For parent rows p1,p2 with two child rows
         * each: p1c1, p1c2, p2c1, p2c2. Passing false always advances this rowset itself.
         */
        boolean moveNextCompositeRecord(IRowset rowset, boolean ignoreDoOuterJoinSettings) throws QueryEngineException
        {
            // already at end?
            if (rowset.isAfterLast())
                return false;
                       
            // read the next record -- if we have children, move to the next
            // child record.  If that fails (i.e. we are at the end of the
            // list of child records, move to the next record at this level.
            if (!ignoreDoOuterJoinSettings || rowset.isBeforeFirst() || rowset.getChildRowsets().isEmpty() || !readNextRecordFromChildren(rowset)) 
            {
                // keep trying to move forward in rowset until we find a problem-free record
                do           
                {
                    // now, move down to the first child record (which might fail, in which case
                    // we try again -- if this rowset has no children, it succeeds on the first pass).
                    // Note that we don't use a second level of recursion because it might blow the stack,
                    // so we just keep looping here until we get something.
                    if (!rowset.next())
                        return false;
                }
                while (!restartChildren(rowset));
            }
            
            return true;
        }
        
        /**
         * Returns whether the current parent record has an acceptable set of child records. It
         * throws if the rowset is not in the tree built from the root. reset() must run first so
         * that per-parent state from the previous record does not leak.
         */
        boolean restartChildren(IRowset rowset) throws QueryEngineException
        {
            RowsetInfo rowsetInfo = fetchInfoForRowset(rowset);
            if (rowsetInfo == null)
                throw new QueryEngineException("JRC00000665", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            rowsetInfo.reset();
            
            // no children?
            if (rowsetInfo.getNChildRowsets() == 0)
                return true;
            
            // move to the first record in all unlinked set of chilren -- if any of 
            // these fail, set child to a null record; if this is an outer join, keep
            // going, if it isn't return failure
            Iterator iter = rowsetInfo.unlinkedChildRowsets.iterator();
            while (iter.hasNext())
            {
                IRowset unlinkedChildRowset = (IRowset) iter.next();
                if (!moveFirstCompositeRecord(unlinkedChildRowset))
                {
                    if (doOuterJoin(rowset, unlinkedChildRowset))
                        setNullRecord(unlinkedChildRowset);
                    else
                        return false;
                }
            }
            
            // if there are no linked children, just return success now
            if (rowsetInfo.getNLinkedChildRowsets() == 0)
                return true;
            
            // for this case, move every linked child to its first record -- if one
            // fails, set it to a null record for an outer join, otherwise return failure
            if ( (rowsetInfo.childLookupOrder == ChildLookupOrder.allCombinations) || (rowsetInfo.getNLinkedChildRowsets() == 1) )
            {
                boolean bRet = true;
                iter = rowsetInfo.linkedChildRowsets.iterator();
                while (iter.hasNext())
                {
                    IRowset linkedChildRowset = (IRowset)iter.next();
                    if (!moveFirstCompositeRecord(linkedChildRowset))
                    {
                        if (doOuterJoin(rowset, linkedChildRowset))
                            setNullRecord(linkedChildRowset);
                        else
                            return false;
                    }
                }                            
                return bRet;
            }

            // All children are read in an un-ordered fashion, meaning that they
            // can appear in any order (and nulls can be in between or at the end --
            // this is obviously a very expensive way to run queries!).  So, all
            // we do here is move each reader to its first record (or a null record)
            // and let readNextRecordFromChildren() read the rest
            else if ( (rowsetInfo.childLookupOrder == ChildLookupOrder.allAtOnce) ||
                      (rowsetInfo.childLookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible) )
            {
                boolean bRet = false;
                
                Iterator /*<IRowset>*/ iterator = rowsetInfo.linkedChildRowsets.iterator();
                while (iterator.hasNext())
                {
                    IRowset linkedChildRowset = (IRowset)iterator.next();

                    // move to the first record -- if that fails, set the child rowset to a null record;
                    // we return true if any rowset can read a record
                    if (moveFirstCompositeRecord(linkedChildRowset))
                        bRet = true;
                    else
                    {
                        setNullRecord(linkedChildRowset);
                        if (doOuterJoin(rowset, linkedChildRowset))
                            bRet = true;
                    }
                }
                return bRet;
            }
            
            // activeChildIndex points to one child at a time.  Move all children
            // to a null record; then move to first on each child in turn; 
            // the first child that finds a record becomes the active child
            // and we return true.
            else if (rowsetInfo.childLookupOrder == ChildLookupOrder.oneAtATime)
            {
                // move all children to a null record
                iter = rowsetInfo.linkedChildRowsets.iterator();
                while (iter.hasNext())
                {
                    IRowset linkedChildRowset = (IRowset) iter.next();
                    setNullRecord(linkedChildRowset);
                }
                
                boolean bRet = false;
                // -1 means no linked child has a record. readNextRecordFromChildren() then returns
                // false straight away.
                rowsetInfo.activeChildIndex = -1;
                int i=0;
                iter = rowsetInfo.linkedChildRowsets.iterator();
                while (iter.hasNext())
                {
                    // move the child rowset to the first record
                    IRowset linkedChildRowset = (IRowset) iter.next();
                    ((IRowsetHierarchy)linkedChildRowset).invalidate();
                    if (moveFirstCompositeRecord(linkedChildRowset))
                    {
                        rowsetInfo.activeChildIndex = i;
                        return true;
                    }
                    
                    // no record in this child, set it to a null record
                    setNullRecord(linkedChildRowset);

                    if (doOuterJoin(rowset, linkedChildRowset))
                        bRet = true;

                    i++;
                }
                // No child had records; accept the parent with all-null children only if at least
                // one of them is outer-joined.
                return bRet;
            }
            
            // Any other lookup order is unsupported.
            CrystalAssert.ASSERT(false);
            throw new RowsetException("JRC00000666", "", QueryEngineResources.getFactory(),"UnrecognizedChildLookupType");
        }
        
        /**
         * Returns true when some child advanced, so the parent keeps its current record. False
         * means the children are exhausted and the parent must advance.
         */
        boolean readNextRecordFromChildren(IRowset rowset) throws QueryEngineException
        {
            // first read -- move to first on all children
            if (rowset.isBeforeFirst())
                return moveFirstCompositeRecord(rowset);

            // let the children read the next record from their current location
            RowsetInfo rowsetInfo = fetchInfoForRowset(rowset);
            if (rowsetInfo == null)
                throw new QueryEngineException("JRC00000667", "", QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");

            // no children -- move on to the next parent
            if (rowsetInfo.getNChildRowsets() == 0)
                return true; 
            
            // try to read the next record from the unlinked children
            // of the current rowset (if a child cant read any more 
            // records, we need to move to the first record
            int i=0;
            // Unlinked children advance like odometer digits, the first one fastest. If one moves
            // forward we are done; if not, it is rewound to its first record and the next child
            // gets a turn. For unlinked children U1 {a,b} and U2 {x,y} this yields (a,x), (b,x),
            // (a,y), (b,y).
            Iterator iter = rowsetInfo.unlinkedChildRowsets.iterator();
            while (iter.hasNext())
            {
                IRowset unlinkedRowset = (IRowset)iter.next();
                if (moveNextCompositeRecord(unlinkedRowset, true))
                    return true;
                    
                // The last unlinked child is rewound only when linked children follow it.
                // Otherwise a false return makes the parent advance, and restartChildren() rewinds
                // every child anyway.
                if ( (i != rowsetInfo.getNUnlinkedChildRowsets()-1) ||
                     (rowsetInfo.getNLinkedChildRowsets() != 0) )
                {
                    if (!moveFirstCompositeRecord(unlinkedRowset))
                    {
                        if (doOuterJoin(rowset, unlinkedRowset))
                            setNullRecord(unlinkedRowset);
                        else
                        {
                            // A child that had records for this parent now finds none and is not
                            // outer-joined.
                            CrystalAssert.ASSERT(false);
                        }
                    }
                }                    
                i++;
            }
             

            // first child moves to the next record -- if this didn't work, both
            // the original parent rowset and the first child are moved back via
            // moveFirstCompositeRecord (waterfall affect in restartChildren()), which
            // will move us back to the start of this list Now... we step through
            // each subsequent child and try to read a record in them, but if one
            // isnt successful, we move on to the next child.
            if (rowsetInfo.childLookupOrder == ChildLookupOrder.allCombinations || rowsetInfo.getNLinkedChildRowsets() == 1)
            {
                i = 0;
                iter = rowsetInfo.linkedChildRowsets.iterator();
                while (iter.hasNext())
                {
                    IRowset linkedRowset = (IRowset)iter.next();
                    if (moveNextCompositeRecord(linkedRowset, true))
                        return true;

                    if (i != rowsetInfo.getNLinkedChildRowsets()-1)
                    {
                        if (!moveFirstCompositeRecord(linkedRowset))
                        {
                            if (doOuterJoin(rowset, linkedRowset))
                                setNullRecord(linkedRowset);
                            else
                            {
                                CrystalAssert.ASSERT(false);
                            }
                        }
                    }
                    i++;
                }
                return false;
            }

            // all the children are read in an unordered fashion (i.e. fully nested loop
            // join -- expensive!) so, we just read a record from each child.  The nulls
            // are handled via restartChildren(), which will set them to a null record
            // if any of the children rowsets fail
            else if (rowsetInfo.childLookupOrder == ChildLookupOrder.allAtOnce || rowsetInfo.childLookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible)
            {
                boolean bReadAnyRecord = false;
                Iterator /*<IRowset>*/ iterator = rowsetInfo.linkedChildRowsets.iterator();
                while (iterator.hasNext())
                {
                    IRowset rowsetToAddToParent = (IRowset)iterator.next();

                    // ignore child rowsets that are empty
                    if (rowsetToAddToParent.isAfterLast())
                        continue;

                    // if we backwards-compatibly return the first record, then read the
                    // *second* record
                    if ((rowsetInfo.childLookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible) &&
                        (rowsetInfo.repeatFirstRecord(rowsetToAddToParent)))
                    {
                        continue;
                    }
                    else if (moveNextCompositeRecord(rowsetToAddToParent, true))
                        bReadAnyRecord = true;
                    else
                    {
                        // support legacy behavior -- the first time we run out of records, we actually
                        // restart the rowset and return it's first record again.  After this happens once,
                        // *that* rowset will not allow anything more.
                        if ((rowsetInfo.childLookupOrder == ChildLookupOrder.allAtOnce_BackwardCompatible) &&
                            (!rowsetInfo.secondRecordReadForAllAtOnce))
                        {
                            if (moveFirstCompositeRecord(rowsetToAddToParent))
                            {
                                rowsetInfo.rowsetsRepeatingFirstRecord.add(rowsetToAddToParent);
                                continue;
                            }
                        }

                        // no more records in this child, set it to a null record
                        setNullRecord(rowsetToAddToParent);
                    }
                }

                if (bReadAnyRecord)
                {
                    // Once any child has advanced, a child that runs out from now on gets a null
                    // record rather than its first record again.
                    rowsetInfo.secondRecordReadForAllAtOnce = true;
                    return true;
                }
            }
            
            // active child index points to one child at a time.  When a child reaches
            // the end of data, move to the first record of the next one
            else if (rowsetInfo.childLookupOrder == ChildLookupOrder.oneAtATime)
            {
                // if there are no linked rowsets, just return failure now
                if (rowsetInfo.activeChildIndex == -1)
                    return false;

                // sanity check on array size
                if (rowsetInfo.activeChildIndex >= rowsetInfo.getNLinkedChildRowsets())
                {
                    // The index must stay inside the linked list; going past it means the state is
                    // inconsistent.
                    CrystalAssert.ASSERT(false);
                    throw new RowsetException("JRC00000668", "", QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
                }

                // try to read the next record on the current active child
                IRowset linkChildRowset = (IRowset)rowsetInfo.linkedChildRowsets.get(rowsetInfo.activeChildIndex);
                if (moveNextCompositeRecord(linkChildRowset, true))
                    return true;

                // we get here, go to the next child (if there is one)
                setNullRecord(linkChildRowset);

                // Children that turn out empty are nulled and skipped. activeChildIndex ends equal
                // to the linked child count when none is left.
                rowsetInfo.activeChildIndex++;
                for(; rowsetInfo.activeChildIndex < rowsetInfo.getNLinkedChildRowsets(); rowsetInfo.activeChildIndex++)
                {
                    linkChildRowset = (IRowset) rowsetInfo.linkedChildRowsets.get(rowsetInfo.activeChildIndex);

                    // move the child rowset to the first record
                    ((IRowsetHierarchy)linkChildRowset).invalidate();
                    if (moveFirstCompositeRecord(linkChildRowset))
                    {
                        return true;
                    }

                    // no record in this child, set it to a null record
                    setNullRecord(linkChildRowset);
                }
            }
            
            else
            {
                CrystalAssert.ASSERT(false);
                throw new RowsetException("JRC00000669", "", QueryEngineResources.getFactory(),"UnrecognizedChildLookupType");
            }
            
            // Reached when the allAtOnce modes read nothing or oneAtATime ran out of children; the
            // parent must advance.
            return false;
        }

        /**
         * moves to the after-last record
         * @exception QueryEngineException if an error occurs in the rowset
         */
        void moveAfterLast() throws QueryEngineException
        {
            // Moving to after-last is not supported on a composite rowset.
            throw new RowsetException("JRC00000670", "", QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }

        /**
         * gets the value for the specified column
         * @param col column to get the value for
         * @return the column value
         * @exception QueryEngineException if an error occurs in the rowset
         */
        public CrystalValue fetchColumnValue(RowsetColumn col) throws QueryEngineException
        {
            // not expected to be called on a composite rowset
            CrystalAssert.ASSERT(false);
            // Values are read from the member rowsets, not through the composite.
            return null;
        }

        /**
         * cancels the rowset -- does nothing here
         * @exception QueryEngineException if an error occurs in the rowset
         */
        public void cancel() throws QueryEngineException
        {
        }

        /**
         * returns the state of the rowset
         * @return the state of the rowset
         * @exception QueryEngineException if an error occurs in the rowset
         */
        public OpenState getState() throws QueryEngineException

        {
            return rootRowset == null ? OpenState.closed : rootRowset.getState();
        }

        /**
         * returns the collection of columns for this rowset
         * @return the collection of columns for this rowset
         * @exception QueryEngineException if an error occurs in the rowset
         */
        public ICollectionBase<IRowsetColumn> getColumns() throws QueryEngineException
        {
            // gather all the columns into one listing
            List<IRowsetColumn> rowsetColumnList = new ArrayList<IRowsetColumn>();
            // Columns are gathered depth-first, so a parent's columns come before those of its
            // children, in child order.
            addColumnsFromRowset(rootRowset, rowsetColumnList);
            
            RowsetColumns columns = new RowsetColumns();
            // The collection must be writable while it is filled; it is returned read-only.
            columns.setReadOnly(false);
            columns.addAll(rowsetColumnList);
            columns.setReadOnly(true);
            return columns;
        }

        /**
         * returns the collection of parameter output values for this rowset
         * @return the collection of parameter output values for this rowset
         * @exception QueryEngineException if an error occurs in the rowset
         */
        public Collection<IParameterValue> getParameterOutputValues() throws QueryEngineException
        {
            // gather all the parameter output values into one listing
            List<IParameterValue> paramOutputValues = new ArrayList<IParameterValue>();
            // Output parameter values are collected in the same depth-first order as the columns.
            addParameterValuesFromRowset(rootRowset, paramOutputValues);

            ParameterValues paramOutputValuesColl = new ParameterValues();
            paramOutputValuesColl.setReadOnly(false);
            paramOutputValuesColl.addAll(paramOutputValues);
            paramOutputValuesColl.setReadOnly(true);
            return paramOutputValuesColl;
        }

        /**
         * returns the rowset name
         * @return the rowset name
         */
        public String getName()
        {
            return rootRowset == null ? "" : rootRowset.getName();
        }

        /**
         * sets the rowset name
         * @exception QueryEngineException if an error occurs in the rowset
         */
        public void setName(String newName) throws QueryEngineException
        {
            if (rootRowset != null)
                rootRowset.setName(newName);
        }

        
        /**
         * returns the table represented by this rowset
         * @exception QueryEngineException if an error occurs on the rowset column
         */
        public ITable buildTableForRowset(Object underlyingTableScratchAreaEntryKey) throws QueryEngineException
        {
            // The key is ignored, and every call builds a new Table.
            return new Table(null, null, this, null);
        }
        

        //
        // helper methods 
        //
        
        void addColumnsFromRowset(IRowset rowset, List<IRowsetColumn> rowsetColumnList) throws QueryEngineException
        {
            // add columns
            rowsetColumnList.addAll(rowset.getColumns());
            
            // now add children recursively
            Iterator iter = rowset.getChildRowsets().iterator();
            while (iter.hasNext())
            {
                IRowset childRowset = (IRowset) iter.next();
                addColumnsFromRowset(childRowset, rowsetColumnList);
            }
        }
        
        void addParameterValuesFromRowset(IRowset rowset, List<IParameterValue> paramOutputValues) throws QueryEngineException
        {
            // add parameters
            Iterator iterParamOutputValues = rowset.getParameterOutputValues().iterator();
            while (iterParamOutputValues.hasNext())
            {
                IParameterValue curOutputValue = (IParameterValue) iterParamOutputValues.next();
                paramOutputValues.add(curOutputValue);
            }

            // now traverse children
            Iterator iter = rowset.getChildRowsets().iterator();
            while (iter.hasNext())
            {
                IRowset childRowset = (IRowset) iter.next();
                addParameterValuesFromRowset(childRowset, paramOutputValues);
            }
        }

        /**
         * A missing parent or child counts as an outer join, so the caller nulls the child instead
         * of rejecting the parent.
         */
        boolean doOuterJoin(IRowset parentRowset, IRowset childRowset)
        {
            // sanity check
            if ((childRowset == null) || (parentRowset == null))
                return true;
            
            return ((RowsetBase)childRowset).getDoOuterJoinWithParent();
        }
        
        void setNullRecord(IRowset rowset) throws QueryEngineException
        {
            // initialize to a null record
            ((RowsetBase)rowset).useNullRecord();
        }
        
        /**
         * The info map is built once, on first use, from the whole tree under the root. Rowsets
         * added to the tree later are not seen, and a rowset outside the tree gives null.
         */
        RowsetInfo fetchInfoForRowset(IRowset rowset) throws QueryEngineException
        {
            // initialize the rowset info cache if hasn't already been done
            if (rowsetToInfoMap == null)
            {
                rowsetToInfoMap = new HashMap<IRowset, RowsetInfo>();
                if (rootRowset != null)
                    AddInfoForRowset(rootRowset, rowsetToInfoMap);
            }
            
            return (RowsetInfo) rowsetToInfoMap.get(rowset);
        }
        
        /**
         * Builds one RowsetInfo per rowset, recursively. A child counts as linked when it has
         * parent rowset links. The linked and unlinked lists keep the child order, which sets the
         * odometer order used when reading.
         */
        static void AddInfoForRowset(IRowset rowset, Map<IRowset, RowsetInfo> rowsetToInfoMap) throws QueryEngineException
        {
            // create the rowset info struct
            RowsetInfo rowsetInfo = new RowsetInfo();
            
            // add all the children to the struct
            Iterator iter = rowset.getChildRowsets().iterator();
            while (iter.hasNext())
            {
                IRowset childRowset = (IRowset) iter.next();
                boolean childIsLinked = ((RowsetBase)childRowset).getParentRowsetLinks() != null;

                rowsetInfo.allChildRowsets.add(childRowset);
                if (childIsLinked)
                    rowsetInfo.linkedChildRowsets.add(childRowset);
                else
                    rowsetInfo.unlinkedChildRowsets.add(childRowset);
                
            }
            
            rowsetInfo.childLookupOrder = ((RowsetBase)rowset).getChildLookupOrder();
            
            // The parent is registered before its children; every rowset in the tree ends up in
            // the map.
            rowsetToInfoMap.put(rowset, rowsetInfo);
            
            // recursively add all the children
            iter = rowset.getChildRowsets().iterator();
            while (iter.hasNext())
            {
                IRowset childRowset = (IRowset) iter.next();
                AddInfoForRowset(childRowset, rowsetToInfoMap);
            }
        }
    }

    /**
     * Rowset implementation used by CompositeQuery
     */
    static class Rowset extends RowsetBase
    {
        /** the query node for this rowset */
        private QueryNode queryNode;

        /** the object used to read records from the database */
        private RecordReader recordReader = null;

        /** the map used to hold the records when caching the rowset */
        private Map<List<CrystalValue>, List<IRow>> rowMap = null;

        /** true if the rowset supports moving backward */
        private boolean restartable = false;

        /** the unique name used to identify the rowset */
        private String rowsetName = "";

        /** range info used by query to determine index seek range */
        private RangeInfoNode queryRangeInfo = null;

        /** rowset column collection */
        private RowsetColumns rowsetColumns = new RowsetColumns();

        /** true if the column bindings have been set to this particular record reader */
        private boolean validColumnBindings = false;

        /** the list of output parameter values */
        private ParameterValues paramOutputValues = new ParameterValues();

        /** the current state of the rowset */
        private OpenState state = OpenState.closed;

        /** the command text used to open the rowset */
        private String commandText = null;

        /** the table that represents this rowset */
        private Table rowsetTable = null;
        
        /** do we have to fetch values in sequence -- i.e. column by column of the record (some databases require fetching columns of the same record in sequence) */
        private boolean mustFetchValuesInSequence = false;
        
        /** used for logging */
        private static final Logger QELogger = Logger.getLogger("com.dranetor.reports.queryengine.Rowset");


        /**
         * constructor
         */
        public Rowset(QueryNode queryNode) throws QueryEngineException
        {
            this.queryNode = queryNode;

            // A null query node is asserted against and rejected before any of its settings are
            // read.
            if (queryNode == null)
            {
                CrystalAssert.ASSERT(false);
                throw new CrystalIllegalArgumentException("JRC00004255");
            }

            queryRangeInfo = queryNode.getRangeInfo();
            buildColumnsFromQueryNode();

            // Query types 3 to 6 can restart; 2 and 7 cannot. Any other type asserts and is
            // treated as not restartable.
            switch (queryNode.getQueryType().value())
            {
                case 2:
                case 7:
                    restartable = false;
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    restartable = true;
                    break;

                default:
                    CrystalAssert.ASSERT(false);
                    restartable = false;
                    break;
            }
            
            caseSensitiveStringData = queryNode.getQueryOptions().caseSensitiveStringData;
            
            // do we have to fetch columns in sequence (i.e. some databases allow
            // jumping around when getting the values of a single column, but others
            // require getting them in sequence)
            mustFetchValuesInSequence = CompositeQuery.isCapabilitySupported(queryNode.getConnection(), DatabaseInfoType.fetchValuesSequentially); 
        }

        /**
         * returns whether we can move backwards or not
         */
        boolean canMoveBackwards()
        {
            return true;
        }
        
        /**
         * returns whether we support bookmarks or not
         */
        boolean bookmarksSupported() { return true; }

        /**
         * restarts the rowset at the before-first position
         */
        void moveBeforeFirst() throws QueryEngineException
        {
            // Position 0 returns without restarting.
            if (position == 0)
                return;

            restart(true);

            // Bindings are set up again only when they no longer match the reader and the rowset
            // is open.
            if (validColumnBindings == false && isOpen())
            {
                setupColumnBindings();
            }
        }

        /**
         * restarts the rowset at the after-last position
         */
        void moveAfterLast() throws QueryEngineException
        {
            if (position == 0x7FFFFFF6)
                return;

            restart(false);

            if (validColumnBindings == false)
            {
                setupColumnBindings();
            }
        }

    }
}
