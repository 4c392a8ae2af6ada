/*
 * Lookup contract over UniqueNamedElement instances, names and integer indexes.
 */
package com.dranetor.reports.common;

public interface PointLookup
{
    boolean accepts(final UniqueNamedElement element);
    
    boolean supports(final UniqueNamedElement element);
    
    Object lookup(final String name);
    
    int indexOf(final int index);
}
