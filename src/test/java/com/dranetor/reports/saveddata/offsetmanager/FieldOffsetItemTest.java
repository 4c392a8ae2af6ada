/*
 * Two FieldOffsetItems built with the same arguments must collapse into one HashSet entry, which
 * needs equals and hashCode to agree.
 */
package com.dranetor.reports.saveddata.offsetmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class FieldOffsetItemTest
{
    @Test
    void equalItemsAreOneEntryOfAHashSet()
    {
        assertEquals(1, new HashSet<>(List.of(new FieldOffsetItem(null, 8, 2), new FieldOffsetItem(null, 8, 2))).size());
    }
}
