/*
 * Checks that insertTableLinkAt and insertTableJoinAt put an item at the given index of a two-item
 * list and return that index. With index -1, the item is appended and the index it ended up at is
 * returned.
 */
package com.jalrolor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalrolor.sdk.occa.report.data.FieldLinks;
import com.jalrolor.sdk.occa.report.data.TableJoin;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.data.TableLink;
import com.jalrolor.sdk.occa.report.data.TableLinks;
import org.junit.jupiter.api.Test;

class DatabaseControllerInsertAtTest {

    /**
     * Each join gets its own empty FieldLinks.
     */
    private static TableJoin join() {
        TableJoin join = new TableJoin();
        join.setFieldLinks(new FieldLinks());
        return join;
    }

    @Test
    void undoneRemovalGoesBackToItsIndex() {
        DatabaseController controller = new DatabaseController(null);
        // Undoing the removal of the first of three links puts it back first, not last (before: appended, index 2).
        TableLinks links = new TableLinks();
        links.add(new TableLink());
        links.add(new TableLink());
        TableLink link = new TableLink();
        // With two links present, index 0 makes the new link first and the call returns 0.
        assertEquals(0, controller.insertTableLinkAt(links, 0, link));
        assertSame(link, links.get(0));

        TableJoins joins = new TableJoins();
        joins.add(join());
        joins.add(join());
        TableJoin restored = join();
        // Index 1 of two joins places the restored join between them, leaving three joins.
        assertEquals(1, controller.insertTableJoinAt(joins, 1, restored));
        assertSame(restored, joins.get(1));
        // An index out of range still appends.
        assertEquals(3, controller.insertTableJoinAt(joins, -1, join()));
    }
}
