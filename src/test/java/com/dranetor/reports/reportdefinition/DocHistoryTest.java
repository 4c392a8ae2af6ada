/*
 * Checks how DocHistory groups its save records. Two saves from the same environment land in one
 * group that holds the OS name and the print engine. A save that follows a loaded group lacking
 * some of those items starts a group of its own.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DocHistoryTest
{
    @Test
    void savesFromTheSameEnvironmentShareOneGroup() throws Exception
    {
        DocHistory history = new DocHistory();
        // A new history reports no print engine until a save has been recorded.
        assertNull(history.getPrintEngine());

        history.recordSave(null);
        history.recordSave(null);

        assertEquals(1, history.getGroups().size());
        DocHistoryGroup group = history.getGroups().get(0);
        // The group records the running JVM's "os.name" property.
        assertEquals(System.getProperty("os.name"), group.findItem("OS").getValue());
        assertEquals(group.findItem("Print Engine").getValue(), history.getPrintEngine());
        // logHistory is called only to show that it runs after saves without throwing.
        history.logHistory("test");
    }

    @Test
    void aSaveAfterALoadedGroupLackingAnItemAddsItsOwnGroup() throws Exception
    {
        DocHistory history = new DocHistory();
        DocHistoryGroup older = new DocHistoryGroup();
        // The loaded group has only a saved date and a build version, with no OS or print engine
        // entries to compare against.
        older.addEntry("Saved Date", "2001.01.01 00:00:00 UTC");
        older.addEntry("Build Version", "12.2.212.1374");
        history.addGroup(older);

        history.recordSave(null); // before: NullPointerException comparing the missing print engine

        assertEquals(2, history.getGroups().size());
    }
}
