/*
 * Uses a small subclass that accepts only strings to check that CollectionBase rejects other types
 * and null, removes by index, and refuses adds and removes once it is set read-only.
 */
package com.dranetor.reports.common.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CollectionBaseTest
{
    private static class Names extends CollectionBase<Object>
    {
        @Override
        protected boolean isValidObjectType(Object object)
        {
            // Only this check is supplied by the subclass; a false result is what makes the add of
            // an Integer below throw ClassCastException.
            return object instanceof String;
        }
    }

    @Test
    void takesOnlyAcceptedItemsAndHonoursReadOnly()
    {
        Names names = new Names();
        names.add("a");
        names.add("b");
        assertThrows(ClassCastException.class, () -> names.add(Integer.valueOf(1)));
        // null fails with IllegalArgumentException rather than ClassCastException.
        assertThrows(IllegalArgumentException.class, () -> names.add(null));
        assertEquals("b", names.remove(1));
        names.setReadOnly(true);
        assertThrows(UnsupportedOperationException.class, () -> names.add("c"));
        assertThrows(UnsupportedOperationException.class, () -> names.remove("a"));
        // Both blocked calls left the content unchanged, so only a remains.
        assertEquals("[a]", names.toString());
    }
}
