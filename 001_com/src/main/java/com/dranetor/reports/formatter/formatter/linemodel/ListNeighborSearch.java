package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Collections;
import java.util.List;

/**
 * Finds the neighbors of an element in a collection.
 */
public class ListNeighborSearch
{
    public ListNeighborSearch()
    {
    }

    /**
     * Find the nearest element in a collection that is less than the given element.
     */
    public static <E extends Comparable<? super E>> ElementAndIndex<E> findFloor(List<E> col, E element, boolean strict)
    {
        if(col.size() == 0)
        {
            return new ElementAndIndex(null, -1);
        }

        // binarySearch returns the index of the element if found,
        // otherwise (-(insertion point) - 1); the insertion point may equal the list size
        int subscript = Collections.binarySearch(col, element);
        if(subscript < 0)
        {
            // Converts a miss into the insertion point, e.g. searching 5 in [2,4,6] gives -3,
            // which becomes index 2.
            subscript = -subscript - 1;
        }

        if(subscript > col.size())
        {
            CrystalAssert.ASSERT(false);
        }

        // The insertion point can equal the size when the element is larger than every entry; step
        // back to the last entry so that get stays in range.
        if(subscript == col.size())
        {
            subscript--;
        }

        //the subscript now points within the list
        E candidateElement = col.get(subscript);

        //In the non strict case, an equal element is accepted.
        if(!strict)  //we are searching for an element "prior" to the given element (Floor)
        {
            if(candidateElement.compareTo(element) <= 0)
            {
                return new ElementAndIndex(candidateElement, subscript);
            }
            else if(subscript > 0)
            {
                // The candidate is larger, and the list is sorted, so the previous entry is the
                // floor.
                return new ElementAndIndex(col.get(subscript - 1), subscript - 1);
            }
            else
            {
                return new ElementAndIndex(null, -1);
            }
        }
        else
        {
            //in the strict case: sub is a Floor candidate when sub.compareTo(element) < 0;
            //otherwise the floor candidate is col.get(sub - 1) (only if sub > 0)
            if(candidateElement.compareTo(element) < 0)
            {
                return new ElementAndIndex(candidateElement, subscript);
            }

            //decrement sub in order to find lesser elements
            subscript--;
            while(subscript >= 0)
            {
                E lesserCandidate = col.get(subscript);
                if(lesserCandidate.compareTo(element) < 0)
                {
                    return new ElementAndIndex(lesserCandidate, subscript);
                }
                subscript--;
            }
        }

        return new ElementAndIndex(null, -1);
    } //End FindFloor

    /**
     * Find the nearest element in a collection that is more than the given element.
     */
    public static <E extends Comparable<? super E>> ElementAndIndex<E> findCeiling(List<E> col, E element, boolean strict)
    {
        int subscript = Collections.binarySearch(col, element);
        if(subscript < 0)
        {
            subscript = -subscript - 1;
        }

        // The element is larger than every entry; an empty list also ends here, since its
        // insertion point is 0.
        if(subscript >= col.size())
        {
            return new ElementAndIndex(null, -1);
        }

        E candidateElement = col.get(subscript);
        if(!strict)
        {
            //definite ceiling
            if(candidateElement.compareTo(element) >= 0)
            {
                return new ElementAndIndex(candidateElement, subscript);
            }
            else
            {
                //should not happen: the search position is never below the given element
                CrystalAssert.ASSERT(false);
                return new ElementAndIndex(null, -1);
            }
        }
        else
        {
            //in the strict case, the binary search gives us an equal element or the first strict ceiling
            if(candidateElement.compareTo(element) > 0)
            {
                return new ElementAndIndex(candidateElement, subscript);
            }

            //search upward to find a strict ceiling.
            subscript++;
            while(subscript < col.size())
            {
                E nextElement = col.get(subscript);
                if(nextElement.compareTo(element) > 0)
                {
                    return new ElementAndIndex(nextElement, subscript);
                }
                subscript++;
            }
        }

        //no ceiling could be found
        return new ElementAndIndex(null, -1);
    } //End FindCeiling

    /**
     * index is -1 whenever element is null.
     */
    public static final class ElementAndIndex<T>
    {
        /**
         * Neighbor or null if not existant.
         */
        public T element;

        /**
         * position of the element in the list if existing
         */
        public int index;
        
        public ElementAndIndex(T element, int index)
        {
            this.element = element;
            this.index = index;
        }
    } //end ElementAndIndex

}
