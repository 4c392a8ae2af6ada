/*
 * Keeps checkpoints of processing requests keyed by section instance, so processing can later
 * restart from the nearest earlier point. Requests enter through add. It records each one as an
 * end state, drops the previous detail checkpoint when a later detail arrives, keeps the first
 * request (index 0) as a start state too, and tracks the furthest request as last. findAt picks
 * the closest entry strictly before a position from either map, and falls back to first.
 * removeSection, recordLast and resetToLast prune or promote entries and set last again, so add
 * must already have recorded the first request.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.SortedMap;
import java.util.TreeMap;

class DataStateTracker
{

    /**
     * Both maps sort by section instance, so lastKey and headMap give the latest and the strictly
     * earlier checkpoints.
     */
    private SortedMap<SectionInstance, DataProcessorState> endStates = new TreeMap<SectionInstance, DataProcessorState>();
    private SortedMap<SectionInstance, DataProcessorState> startStates = new TreeMap<SectionInstance, DataProcessorState>();

    /**
     * Set once by the first add and never replaced; removeSection asserts it survives pruning.
     */
    private ProcessingRequest first = null;
    /**
     * Usually the request with the greatest position seen so far; it is set again after pruning.
     */
    private ProcessingRequest last = null;

    boolean hasFirst() {
        CrystalAssert.ASSERT( first == null == startStates.isEmpty() );
        return first != null;
    }
    ProcessingRequest getFirst() {
        CrystalAssert.ASSERT (first != null);
        return first;
    }
    boolean hasLast() {
        return last != null;
    }
    ProcessingRequest getLast() {
        CrystalAssert.ASSERT( last != null );
        return last;
    }

    void add ( ProcessingRequest request )
    {
        DataPosition position = request.getPosition();

        SectionInstance instance = position.getSectionInstance();

        // clear out old detail entries
        if ( request.isDetail() && endStates.size() > 1 )
        {
            if ( last != null && last.isDetail() &&
                 last.getPosition().compareTo( position ) < 0 )
            {
                CrystalAssert.ASSERT( endStates.get( (endStates.lastKey())) == last );
                endStates.remove( endStates.lastKey() );
                last = null;
            }
        }
        // Each section instance may hold only one end state, so a duplicate add trips this
        // assertion.
        CrystalAssert.ASSERT( !endStates.containsKey( instance ) );
        ((SortedMap) endStates).put( instance, request );

        // populate startState also
        if (first == null)
        {
            // The first checkpoint must sit at index 0, so findAt can always fall back to it.
            CrystalAssert.ASSERT( position.getIndex() == 0 );
            first = request;
            ((SortedMap) startStates).put( instance, request );
        }

        if ( last == null )
        {
            last = request;
        }
        else if ( last.getPosition().compareTo( position ) < 0 )
        {
            last = request;
        }
    }

    ProcessingRequest findAt( DataPosition position )
    {
        CrystalAssert.ASSERT( first != null );
        CrystalAssert.ASSERT( last != null );
        CrystalAssert.ASSERT( !endStates.isEmpty() || !startStates.isEmpty() );
        CrystalAssert.ASSERT( first.getPosition().compareTo( position ) <= 0 );

        // for both start and end : get the best applicable entry
        ProcessingRequest dps1 = findIn( startStates, position );
        ProcessingRequest dps2 = findIn( endStates, position );
        if ( dps1 == null )
            return dps2;
        else if ( dps2 == null )
            return dps1;

        // The later section instance wins; on a tie the end-state entry is returned.
        return ((dps1.getPosition().getSectionInstance().compareTo( dps2.getPosition().getSectionInstance() ) > 0 )
                ? dps1 : dps2);
    }

    private ProcessingRequest findIn( SortedMap map, DataPosition pos )
    {
        // headMap excludes its key, so an entry recorded at exactly this section instance is never
        // returned.
        SortedMap p = map.headMap( pos.getSectionInstance() );
        if ( p.isEmpty() )
            return first;

        ProcessingRequest dps = (ProcessingRequest) p.get( (p.lastKey()) );
        assert( dps != null );
        assert ( pos.getSectionInstance().compareTo( dps.getPosition().getSectionInstance() ) > 0 );
        return dps;
    }

    void removeSection(SectionInstance instance)
    {
        // Clears end states from instance.withNextLevel() onward; states before that bound
        // survive.
        clearFrom( endStates, instance );
        // Identity comparison: only the shared FIRST_INSTANCE object resets last to first.
        if (SectionInstance.FIRST_INSTANCE == instance)
        {
            last = first;
        }
        else
        {
            CrystalAssert.ASSERT( !endStates.isEmpty() );
            last = (ProcessingRequest) endStates.get( endStates.lastKey() );
            CrystalAssert.ASSERT( last != null );
        }
    }

    private void
            clearFrom( SortedMap<SectionInstance, DataProcessorState> map, SectionInstance instance )
    {

        if ( map.isEmpty()) return;

        // drop every entry after the given instance
        SortedMap<SectionInstance, DataProcessorState> newMap = map.tailMap( instance
                .withNextLevel() );

        // must not remove the first state !
        CrystalAssert.ASSERT( !newMap.containsValue( first ) );

        // The tail map is a view, so clearing it removes those entries from the backing map.
        newMap.clear();
    }

    void recordLast()
    {
        CrystalAssert.ASSERT( last != null );
        // The first request is already a start state, so nothing is added.
        if ( first == last )
            return;
        SectionInstance instance = last.getPosition().getSectionInstance();
        CrystalAssert.ASSERT( endStates.containsKey( instance ) );
        ((SortedMap) startStates).put( instance, last );
    }

    void resetToLast()
    {
        // Only last survives; start states are left untouched.
        endStates.clear();
        SectionInstance instance = last.getPosition().getSectionInstance();
        ((SortedMap) endStates).put( instance, last );
    }
}
