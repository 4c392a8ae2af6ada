package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.assertions.Assert;

/*** JoinImpl describes a field and its sort order.
*/
public class JoinImpl extends QueryBase implements RowsetSource, Dependent
{
    /**
    * The field to sort on.
    */
    protected ColumnDefinition field = null;

    /**
    * Indicates if this should be an ascending sort.
    */
    protected boolean ascending = true;


    /**
     * Constructor. 
     */
    public JoinImpl(QuerySession session)
    {
        super(session);
    }

    /**
     * Constructor that takes the fields you want to set. 
     */
    public JoinImpl(QuerySession session, ColumnDefinition field, boolean ascending)
    {
        this(session);
        this.field = field;
        this.ascending = ascending;
    }

    // ----------------------//
    // P U B L I C S E T T E R S //
    // ----------------------//

    /**
    * Return the field that we are sorting on.
    */
    public ColumnDefinition getField()
    {
        return this.field;
    }

    /**
    * Set the field that we are sorting on.
    */
    public void setField( ColumnDefinition field )
        throws QueryEngineException
    {
        // No Dependent check is made here; that is enforced only when the sort order is visited or
        // written.
        this.field = field;
    }

    /**
    * See if this field is being sorted in ascending or decending order.
    */
    public boolean isAscending() { return this.ascending; }

    /**
    * Set whether this fileld is being ordered in ascending or decending order.
    */
    public void setAscending( boolean isAscending ) { this.ascending = isAscending; }

    /**
     * RowsetSource's names for the sorted field and its direction: the column is the field,
     * addColumn sets it, and the buffered flag is the ascending flag.
     */
    public ColumnDefinition getColumn() { return getField(); }

    public void addColumn( ColumnDefinition column ) throws QueryEngineException { setField( column ); }

    public boolean isBuffered() { return isAscending(); }

    public void setBuffered( boolean flag ) { setAscending( flag ); }

    // -----------------------------------//
    // I N T E R N A L M E T H O D S      //
    // -----------------------------------//

    /**
     * Registers the dependency on the sorted field with the tracker.
     * @param tracker Must be type DependencyTracker
     */
    public void accept(Object tracker)
        throws GeneralException, ArchiveException, QueryEngineException
    {
        DependencyTracker deps = (DependencyTracker) tracker;

        // A null field passes this check and is still handed to addDependency. A non-null field
        // must be Dependent to be persisted.
        if ( this.field != null && ! ( this.field instanceof Dependent ) )
            throw new GeneralException( QueryEngineResources.getFactory(),
                                       "ObjectCannotBePersisted" );

        deps.addDependency( this, (Dependent) this.field );
    }

    /**
     * Writes this sort order to the tracker's archive.
     * @param tracker Must be type DependencyTracker
     */
    public synchronized void serialize(Object tracker)
        throws GeneralException, ArchiveException, QueryEngineException
    {
        DependencyTracker deps = (DependencyTracker) tracker;
        ITslvOutputRecordArchive writer = deps.getOwner();

        // Write the record header for this sort order
        //
        writer.startRecord( QueryConstants.sortFieldKind,
                                           2304,
                                           4,
                                           deps.indexOf( this ) );

        // Index 0 stands for no field; readFields maps 0 back to null.
        int myIndex = 0;

        if ( this.field != null )
        {
            // Checked again here because setField may have replaced the field after accept ran.
            if ( ! ( this.field instanceof Dependent ) )
                throw new GeneralException( QueryEngineResources.getFactory(),
                                           "ObjectCannotBePersisted" );

            myIndex = deps.indexOf( this.field );
        }

        writer.storeInt32( "Field",
                                      myIndex );

        writer.storeBoolean( "Ascending", this.ascending);

        writer.endRecord();
    }


    /**
     * <code>readSortOrder</code> is a helper method when you don't have the tag already, and only
     * want to create the parameter if a tag matches. This also ensures that the xxxxReadFields are
     * not public.
     * @param session the query session
     */
     static JoinImpl readSortOrder( QuerySession session, LoadContext context,
                                                        ITslvInputRecordArchive reader )
        throws GeneralException, ArchiveException, QueryEngineException
    {
        JoinImpl sortOrder = new JoinImpl( session );

        sortOrder.readFields( context, reader );
        return sortOrder;
    }

    /**
     * Read this object's fields into memory. Subclasses which read this object should themselves
     * make sure that the mark is valid and has registered with the load context. This should call
     * the superclass' implementation <b>first</b> in order to keep the read logic complete.
     */
    synchronized void readFields( LoadContext context,
                                  ITslvInputRecordArchive reader )
                                      throws GeneralException, ArchiveException, QueryEngineException
    {
        // Get the new mark
        //
        RecordInfo info = reader.loadRecord( QueryConstants.sortFieldKind );

        context.addItem( this, info.objectId );

        // Get the field and resolve the object
        //
        int fieldIndex = reader.loadInt32( "Field" );

        if ( fieldIndex != 0 )
        {
            // The referenced item must already be in the context and must be a ColumnDefinition. A
            // missing item trips the assertion, and a wrong type fails the cast.
            this.field = (ColumnDefinition) context.getItem( fieldIndex );

            Assert.assertTrue( this.field != null );
        }

        // Read in the ascending flag
        //
        this.ascending = reader.loadBoolean( "Ascending" );

        reader.skipRestOfRecord();
    }

    /**
     * @see Dependent#isModified
     */
    public boolean isModified()
    {
        // Always reports unmodified; setModified below ignores its argument.
        return false;
    }

    /**
     * @see Dependent#setModified
     */
    public void setModified( boolean modifiedState )
    {
    }
}
