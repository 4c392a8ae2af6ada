/*
 * Checks that Properties.setProperty splits a property list and skips entries that have no value.
 */
package com.dranetor.reports.queryengine.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.Session;
import org.junit.jupiter.api.Test;

/** A property list given as "name=value;name=value". */
class PropertiesTest {

    @Test
    void entriesWithoutValueAreSkipped() {
        Properties properties = new Properties(false);
        // The text splits into four entries. "Trace=" has an empty value and the ";;" gives an
        // empty entry, so both are dropped, leaving Server and Port. Port's 5432 is kept as a
        // StringValue.
        properties.setProperty("Server=db1;Trace=;;Port=5432", new Session());
        assertEquals(2, properties.size());
        assertEquals("db1", ((StringValue) properties.getByName("Server").getValue()).getString());
        assertEquals("5432", ((StringValue) properties.getByName("Port").getValue()).getString());
        assertNull(properties.getByName("Trace"));
    }
}
