/*
 * Checks what a CrystalException reports when it wraps a CrystalRuntimeException: the message
 * comes from inside the wrapped exception, while the identifier stays the outer one.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class CrystalExceptionWrapTest
{
    @Test
    void wrappedRuntimeExceptionGivesItsMessageAndStaysTheCause()
    {
        CrystalRuntimeException inner =
            new CrystalRuntimeException("RC1", "Place", new IOException("disk full"));
        CrystalException outer = new CrystalException("RC2", "Outer", inner) { };
        // The message is the innermost IOException's text, not "Outer" or "Place".
        assertEquals("disk full", outer.getMessage());
        assertSame(inner, outer.getCause());
        assertEquals("RC2", outer.getRootCauseIdentifier());
        assertSame(inner, outer.findCause(CrystalRuntimeException.class));

        CrystalRuntimeException keyed = new CrystalRuntimeException("RC1", "Place", null, "SomeKey");
        // When the inner exception has no cause to take text from, its key becomes the message.
        assertEquals("SomeKey", new CrystalException("RC2", "Outer", keyed) { }.getMessage());
    }
}
