/*
 * Checks the group container's shape bookkeeping: a shape added to a child group is found again by
 * its id, and the patriarch's FSP flags mark it as a group patriarch.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class GroupShapeContainerTest
{
    @Test
    void childGroupFindsItsShapeById()
    {
        GroupShapeContainer root = new GroupShapeContainer(null, null);
        // The root is opened before children or a patriarch are added to it, in both tests.
        root.open();
        GroupShapeContainer child = root.addChildGroup();
        PatriarchContainer shape = child.addShape(1025);
        assertSame(shape, child.getShapeById(1025));
    }

    @Test
    void patriarchIsAGroupShapeNotADeletedOne()
    {
        GroupShapeContainer root = new GroupShapeContainer(null, null);
        root.open();
        // 1024 is the shape id given to the patriarch.
        root.createPatriarch(1024);
        // FSP flags fGroup (1), fChild (2), fPatriarch (4), fDeleted (8): a group patriarch
        assertEquals(1 | 4, root.getPatriarch().getFlags() & 0xF);
    }
}
