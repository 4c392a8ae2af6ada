/*
 * Checks how an action buffer groups added actions into transactions: begin and end return the new
 * nesting level, nested transactions fold into the outermost one, and a transaction with no
 * actions leaves no record.
 */
package com.jalrolor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ActionBufferTest
{
    @Test
    void nestedTransactionsCoverTheActionsAddedWithinTheOutermost()
    {
        ActionBuffer buffer = new ActionBuffer();
        buffer.add("before");
        assertEquals(1, buffer.beginTransaction());
        buffer.add("a");
        assertEquals(2, buffer.beginTransaction());
        buffer.add("b");
        assertEquals(1, buffer.endTransaction());
        assertEquals(0, buffer.endTransaction());
        buffer.add("after");

        // Action indices: before is 0, a is 1, b is 2, after is 3, so only 1 and 2 fall in a
        // transaction, and both find the same outer transaction object.
        assertNull(buffer.findTransaction(0));
        TransactionInfo t = buffer.findTransaction(1);
        assertNotNull(t);
        assertSame(t, buffer.findTransaction(2));
        assertEquals(1, t.getStartIndex());
        assertEquals(2, t.getEndIndex());
        assertNull(buffer.findTransaction(3));
    }

    @Test
    void transactionWithoutActionsIsDropped()
    {
        ActionBuffer buffer = new ActionBuffer();
        buffer.add("x");
        buffer.beginTransaction();
        buffer.endTransaction();
        assertEquals(0, buffer.getNestingLevel());
        assertNull(buffer.findTransaction(0));
    }
}
