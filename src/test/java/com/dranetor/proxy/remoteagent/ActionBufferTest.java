/*
 * Checks how an ActionBuffer groups buffered actions into transactions. Nested begins share one
 * outermost range, and a begin-end pair with no actions leaves no range. Stub actions write their
 * lifecycle calls into a list, so call order can be compared as strings.
 */
package com.dranetor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ActionBufferTest
{
    /**
     * Stub action with no request or response; each lifecycle call logs its verb and its name.
     */
    private static IRequestAction action(List<String> log, String name)
    {
        return new IRequestAction() {
            public RequestBase getRequest() { return null; }
            public RequestBase getResponse() { return null; }
            public void execute() { log.add("execute " + name); }
            public void cancel() { log.add("cancel " + name); }
            public void complete() { log.add("complete " + name); }
        };
    }

    @Test
    void outermostTransactionCoversNestedActionsAndEmptyOnesAreDropped() throws Exception
    {
        List<String> log = new ArrayList<String>();
        ActionBuffer buffer = new ActionBuffer();
        buffer.add(action(log, "before"));
        // Begin and end return the nesting depth after the call, so the calls here give 1, then 2,
        // then 1, then 0.
        assertEquals(1, buffer.beginTransaction());
        buffer.add(action(log, "a"));
        assertEquals(2, buffer.beginTransaction());
        buffer.add(action(log, "b"));
        assertEquals(1, buffer.endTransaction());
        assertEquals(0, buffer.endTransaction());
        buffer.beginTransaction();
        buffer.endTransaction();

        assertNull(buffer.findTransaction(0));
        TransactionInfo t = buffer.findTransaction(1);
        assertSame(t, buffer.findTransaction(2));
        assertEquals(1, t.getStartIndex());
        assertEquals(2, t.getEndIndex());
        assertNull(buffer.findTransaction(3));

        buffer.executeActions(1);
        assertEquals(List.of("complete before", "complete a"), log);
    }
}
