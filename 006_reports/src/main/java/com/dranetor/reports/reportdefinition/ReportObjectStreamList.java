package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * A list that only accepts ConnectionTarget objects.
 */
class ReportObjectStreamList extends ArrayList
{
    public com.jalrolor.reports.reportdefinition.ReportObject getWrapper ( int index )
    {
        // The cast relies on both add overloads admitting only ConnectionTarget.
        return (com.jalrolor.reports.reportdefinition.ReportObject) this.get(index);
    }

    /**
     * Overrides ArrayList's add method to add only instances of
     * ConnectionTarget.  If the supplied parameter is not
     * an instance of ConnectionTarget, an
     * IllegalArgumentException is thrown.
     * @param o Object that the caller is trying to insert into this list
     * @return True (as specified by Collection.add)
     */
    public boolean add ( Object o )
    {
        // A null argument is rejected as well, since instanceof is false for null.
        if ( !(o instanceof com.jalrolor.reports.reportdefinition.ReportObject) )
            throw new IllegalArgumentException ( "Requires an object of type ReportObjectStreamWrapper" );
        else
            return super.add ( o );                
    }    

    /**
     * Overrides ArrayList's add method to add only instances of
     * ConnectionTarget.  If the supplied parameter is not
     * an instance of ConnectionTarget, an
     * IllegalArgumentException is thrown.
     * @param index Index to insert the supplied object at
     * @param o Object that the caller is trying to insert into this list
     */
    public void add( int index, Object o ) throws IllegalArgumentException
    {
        // This is the same check as the single-argument add. The type is checked before ArrayList
        // validates the index.
        if ( !(o instanceof com.jalrolor.reports.reportdefinition.ReportObject) )
            throw new IllegalArgumentException ( "Requires an object of type ReportObjectStreamWrapper" );
        else
            super.add ( index, o );        
    }
}
