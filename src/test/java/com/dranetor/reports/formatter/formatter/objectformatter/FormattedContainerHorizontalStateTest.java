/*
 * Checks that a container's mustContinue follows its children: a child state built with TRUE as
 * its last argument makes the parent continue, and replacing that child under the same key with a
 * FALSE state clears it.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class FormattedContainerHorizontalStateTest {

    @Test
    void replacingContinuedChildClearsContinuation() {
        FormattedContainerHorizontalState parent = new FormattedContainerHorizontalState(0, null, new HashMap<>(), 0, null);
        parent.putState("child", new FormattedContainerHorizontalState(0, null, null, 0, Boolean.TRUE));
        assertTrue(parent.mustContinue());
        parent.putState("child", new FormattedContainerHorizontalState(0, null, null, 0, Boolean.FALSE));
        assertFalse(parent.mustContinue());
    }
}
