package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** This class implements a query node for a sub-query. It collects the
 *  columns that belong to the sub-query and builds its query adapter. */
class SubQueryNode extends QueryBase
{
    /** This data member contains a pointer to the parent node info. */
    protected QueryDefinition parentNode;
    /** The parent resolved when the adapter is built. */
    protected QueryDefinition resolvedParent;
    /** This data member contains a pointer to the built adapter, so
     *  repeated calls to the adapter method return the same instance. */
    protected QueryAdapter cachedAdapter;

    /** This data member holds the ordinals added to this node. */
    protected List ordinals;

    /** This data member holds the criteria passed to the adapter. It is
     *  null if no criteria were added. */
    protected QueryElement criteria;

    /** This data member holds the join type passed to the adapter. */
    protected JoinType joinType;

    /** This list will contain all columns of this node that were matched
     *  by matchColumns. */
    protected List matchedColumns;
    
    protected List sourceColumns;
    protected List queryColumns;
    
    protected List resultColumns;

    /** Identify the associated query group index. */
    protected int groupIndex;



    /********************************************//**
     * Construct a sub-query for the specified parent.
     * @param session provides access to the session context.
     * @param parent points to the encapsulated parent.
     * @param group holds the original group index.
     ***********************************************/
    SubQueryNode( QuerySession session, QueryDefinition parent, int group )
    {
        super( session );
        
        // The group index and parent are set from the arguments after the defaults; the parent may
        // be null.
        this.groupIndex = 0;
        this.sourceColumns = new ArrayList();
        this.queryColumns = new ArrayList();
        this.resultColumns  = new ArrayList();
        this.matchedColumns = new ArrayList();
        this.parentNode = null;
        this.resolvedParent = null;
        this.cachedAdapter = null;
        this.criteria = null;
        this.joinType = JoinType.NONE;
        this.ordinals = new ArrayList();
        this.parentNode = parent;
        this.groupIndex = group;
        return;
    }




    /********************************************//**
     * Verify whether any column has been matched to
     * the current node.
     * @return <B>true</B> if there are matched columns or 
     *    <B>false</B> otherwise.
     ***********************************************/
    boolean hasMatches()
    {
        return !this.matchedColumns.isEmpty();
    }




    /********************************************//**
     * This method is used to retrieve the associated parent
     *  query definition. The parent may be null.
     * @return the associated parent query definition.
     ***********************************************/
    QueryDefinition getParentNode()
    {
        return this.parentNode;
    }




    /********************************************//**
     * Returns the group index passed to the constructor.
     * @return the group index of the node.
     ***********************************************/
    int getGroupIndex()
    {
        return this.groupIndex;
    }

    List getMatchedColumns()
    {
        return this.matchedColumns;
    }
    
    List getSourceColumns()
    {
        return this.sourceColumns;
    }

    List getQueryColumns()
    {
        return this.queryColumns;
    }
    
    List getResultColumns()
    {
        return this.resultColumns;
    }

    QueryAdapter getCachedAdapter()
    {
        return this.cachedAdapter;
    }



    /********************************************//**
     * This method builds the query adapter for the 
     * matched columns. The value is only computed once
     * and re-returned for successive calls.
     * @return the query adapter for the sub query node.
     * @exception QueryEngineException 
     ***********************************************/
    QueryAdapter buildAdapter() throws QueryEngineException
    {
        // The adapter is built once; later changes to the matched columns, criteria or join type
        // do not reach it.
        if( this.cachedAdapter != null )
        {
            return this.cachedAdapter;
        }
        // Construct the adapter and add all matched columns to it.
        QueryAdapter adapter = new QueryAdapter( this.session );
        Iterator columns = this.matchedColumns.iterator();
        FieldRef column = null;
        while( columns.hasNext() )
        {
            column = (FieldRef)columns.next();
            // A null entry in the matched columns is reported as an unexpected error.
            if( column == null )
            {
                Assert.assertTrue( false );
                throw new 
                    QueryEngineException( 
                        QueryEngineResources.getFactory(), 
                        "UnexpectedQueryEngineError" );
            }
            adapter.addColumn( column );
        }
        
        // The database is taken from the last matched column. With no matched columns, column is
        // still null here and this is reported as an unexpected error.
        if( column == null || !( column.getOwner() instanceof CachedRecord ) )
        {
            Assert.assertTrue( false );
            throw new 
                QueryEngineException( 
                    QueryEngineResources.getFactory(), 
                    "UnexpectedQueryEngineError" );
        }
        // Set the database from the last column
        adapter.setDatabase( (CachedRecord)column.getOwner() );
        
        adapter.resolve();
        
        // Resolve the parent through a query builder.
        if ( this.parentNode != null )
        {
            QueryBuilder builder = 
                new QueryBuilder( this.session , false );
            builder.setParent( this.parentNode);
            builder.addColumns( this.matchedColumns );
            builder.addJoinColumns( this.matchedColumns );
            
            // The resolved parent is taken from the sub-query that the builder finds for the
            // matched columns, not from this node's own parent.
            SubQueryNode node = builder.findSubQuery( builder.groupColumns( this.matchedColumns ) );
            if ( node == null )
            {
                throw new 
                    QueryEngineException( 
                        QueryEngineResources.getFactory(), 
                        "UnexpectedQueryEngineError" );
            }
            this.resolvedParent = node.parentNode;
        }

        // Now set the parent, the criteria and the join type.
        adapter.setParent( this.resolvedParent);
        adapter.setCriteria( this.criteria );
        adapter.setJoinType( this.joinType );
        
        this.cachedAdapter = adapter;
        return this.cachedAdapter;
    }




    /********************************************//**
     * This method adds the specified criteria tree to
     *  the criteria of the sub-query.
     * @param criteria the criteria tree that is added.
     * @exception QueryEngineException 
     ***********************************************/
    void addCriteria( QueryElement criteria )
        throws QueryEngineException
    {
        if( this.criteria == null )
        {
            // The first criteria are stored as given; each later one is joined with the existing
            // tree in a new element whose source is FLAG_OBJ_1, with the older tree on the left.
            this.criteria = criteria;
        }
        else
        {
            // Combine the two criteria in a new node.
            QueryElement node = this.session.createElement();
            node.setSource(BindFlags.FLAG_OBJ_1 );
            node.setLeftOperand( this.criteria );
            node.setRightOperand( criteria );
            this.criteria = node;
        }
        return;
    }




    /********************************************//**
     * This method sets the join type for the current 
     * node.
     * @param type the join type. 
     ***********************************************/
    void setJoinType( JoinType type )
    {
        this.joinType = type;
        return;
    }
    /** This method returns the join type information for the node.
     *  @return the associated join type.
     *  @see #setJoinType */
    JoinType getJoinType()
    {
        return this.joinType;
    }
    
    void addOrdinal( int ordinal )
    {
        this.ordinals.add( new Integer( ordinal ) );
    }
    
    List getOrdinals()
    {
        return this.ordinals;
    }

    /********************************************//**
     * This method adds every query column of this node
     * that occurs in the specified list to the matched
     * columns. If the parent's join type is COMPUTED, a
     * column also matches when a listed column has the
     * same owner.
     * @param columns the list of columns to match.
     * @return <B>true</B> if at least one column could 
     * be matched or <B>false</B> otherwise.
     ***********************************************/
    boolean matchColumns( List columns )
    {
        boolean retVal = false;

        boolean allowComputed = false;
        JoinType joinType = JoinType.NONE;
        if( this.parentNode != null )
        {
            joinType = this.parentNode.getGroup();
        }
        // With a COMPUTED parent group, a query column also matches any listed column that has the
        // same non-null owner, not only the identical object.
        if( joinType == JoinType.COMPUTED )
        {
            allowComputed = true;
        }
        
        Iterator entries = this.queryColumns.iterator();
        FieldRef entry;
        boolean found;
        while( entries.hasNext() )
        {
            entry = (FieldRef)entries.next();
            
            // look for this column (entry) in the passed in columns
            ColumnGroup group = entry.getOwner();
            found = false;
            Iterator checkEntries = columns.iterator();
            while( checkEntries.hasNext() && !found )
            {
                FieldRef checkEntry = (FieldRef)checkEntries.next();
                // Columns are compared by identity, not equals.
                if( entry == checkEntry )
                {
                    found = true;
                }
                if( allowComputed &&
                    group != null &&
                    checkEntry.getOwner() == group )
                {
                    found = true;
                }
            }
            
            if( found )
            {
                // A column is added only once, even if matchColumns runs several times with
                // overlapping lists.
                if( !this.matchedColumns.contains( entry ) )
                {
                    this.matchedColumns.add( entry );
                }
                retVal = true;
            }
        }
        return retVal;
    }
}
