/*
 * Checks that a clone made with Index.clone owns its name, so renaming the copy leaves the
 * original index's name as it was.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IndexTest
{
    @Test
    void renamingAClonedIndexLeavesTheOriginalAlone()
    {
        Index index = new Index(new Table(new Session(), (Connection) null));
        index.setName("PK_Orders");

        Index copy = index.clone();
        copy.setName("PK_Copy");

        assertEquals("PK_Orders", index.getName());
    }
}
