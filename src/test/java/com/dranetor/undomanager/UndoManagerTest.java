/*
 * Exercises an undo manager with a unit that writes an int into a one-element array and, when
 * performed, first adds to the manager a unit holding the value it overwrites. The tests cover
 * undo and redo order, the redo history being dropped on a new add, failures on an empty or
 * disabled manager, and a manager that still records units after endUndoUnit(false) throws.
 */
package com.dranetor.undomanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import org.junit.jupiter.api.Test;

class UndoManagerTest {

    /** Sets a value back to what it was, and records the change it makes so it can be reversed. */
    static final class SetValue implements IUndoUnit {
        final int[] holder;
        final int value;
        String description = "set";

        SetValue(int[] holder, int value) { this.holder = holder; this.value = value; }

        public void performDo(IUndoManager manager) throws ReportSDKException {
            // Adds the reverse step before writing, so it holds the value about to be lost: with
            // holder at 3 and value 2, this adds SetValue(holder, 3) and then writes 2.
            manager.add(new SetValue(holder, holder[0]));
            holder[0] = value;
        }
        public String getDescription() { return description; }
        public void setDescription(String d) { description = d; }
        public void getUnitType(String type, int option) { }
        public void onNextAdd() { }
    }

    @Test
    void undoThenRedoRestoresEachValueAndANewEditDropsTheRedoHistory() throws Exception {
        int[] holder = {1};
        UndoManager manager = new UndoManager();
        // Each add holds the value before the edit that follows it, so holder goes 1, 2, 3 with
        // two undo steps recorded.
        manager.add(new SetValue(holder, 1));
        holder[0] = 2;
        manager.add(new SetValue(holder, 2));
        holder[0] = 3;

        // Undo performs the last unit, writing 2; the units its performDo adds are what the later
        // redo uses to return from 1 to 2.
        manager.undoTo(null);
        assertEquals(2, holder[0]);
        manager.undoTo(null);
        assertEquals(1, holder[0]);
        manager.redoTo(null);
        assertEquals(2, holder[0]);

        // A new add after the redo must leave nothing to redo, and undoing it returns to the 2
        // recorded here.
        manager.add(new SetValue(holder, 2));
        holder[0] = 5;
        assertNull(manager.getLastRedoUnit());
        manager.undoTo(null);
        assertEquals(2, holder[0]);
    }

    @Test
    void undoingWithNothingRecordedFailsAndADisabledManagerRefusesUnits() {
        UndoManager manager = new UndoManager();
        assertThrows(ReportSDKException.class, () -> manager.undoTo(null));
        manager.enable(false);
        assertThrows(UnsupportedOperationException.class, () -> manager.add(new SetValue(new int[1], 0)));
    }

    @Test
    void aFailedRollbackLeavesTheManagerRecordingLaterEdits() throws Exception {
        UndoManager manager = new UndoManager();
        manager.beginUndoUnit("edit");
        // With a null holder, performDo throws NullPointerException when it reads holder[0], which
        // is what endUndoUnit(false) is expected to surface.
        manager.add(new SetValue(null, 0));
        assertThrows(NullPointerException.class, () -> manager.endUndoUnit(false));

        // After that failure, a plain add must still become the last undo unit, with the default
        // description.
        manager.add(new SetValue(new int[1], 0));
        assertEquals("set", manager.getLastUndoDescription());
    }
}
