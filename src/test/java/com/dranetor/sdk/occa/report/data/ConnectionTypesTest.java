/*
 * Checks that copying a connection type list makes new member objects with the same content.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectionTypesTest {

    @Test
    void theCopyConstructorCopiesEachMember() {
        ConnectionTypes source = new ConnectionTypes();
        source.add(new ConnectionType("Sales", "crdb_odbc.dll", "ODBC"));

        ConnectionTypes copy = new ConnectionTypes(source);

        assertEquals(1, copy.size());
        // A distinct object with equal content shows the member was copied, not shared.
        assertNotSame(source.get(0), copy.get(0));
        assertTrue(source.get(0).hasContent(copy.get(0)));
    }
}
