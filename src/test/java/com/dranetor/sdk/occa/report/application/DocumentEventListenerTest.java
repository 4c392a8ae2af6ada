/*
 * Checks that the document event listener accepts a database-replaced change event from a
 * controller with no subreport, without throwing.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.dranetor.sdk.occa.report.data.Database;
import org.junit.jupiter.api.Test;

class DocumentEventListenerTest
{
    @Test
    void aReplacedDatabaseWithNoSubreportAttachedIsIgnored()
    {
        DatabaseControllerEvent event = new DatabaseControllerEvent(new DatabaseController(null), ChangeType2.KIND_5, -1,
                new Database(), null, null);
        assertDoesNotThrow(() -> new DocumentEventListener().onChanged(event));
    }
}
