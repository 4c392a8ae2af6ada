/*
 * Checks that a group path written as text and read back keeps its items.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GroupPathTest {

    @Test
    void aSavedPathWhoseLaterItemHasABracketedQualifierReadsBackItemByItem() {
        GroupPath path = new GroupPath();
        path.add("Country");
        path.add("City[a/b]");

        GroupPath read = new GroupPath();
        // The slash inside the brackets must stay part of the second item, giving two items, not
        // three.
        read.fromString(path.toString());

        assertEquals(2, read.size());
        assertEquals("Country", read.get(0));
        assertEquals("City[a/b]", read.get(1));
        assertEquals(path.toString(), read.toString());
    }
}
