/*
 * Exercises UndoManager with a unit that changes a shared int cell. When performed, the unit
 * registers its inverse on the manager, so doing, undoing and redoing each push the opposite step
 * onto the other stack. The tests cover plain undo and redo, a group opened with beginUndoUnit and
 * closed with endUndoUnit, and the empty and disabled cases.
 */
package com.jalrolor.undomanager;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import org.junit.jupiter.api.Test;

class UndoManagerTest {

    /** Adds delta to a shared cell; doing it records the opposite step, as commands do. */
    static final class AddUnit implements IUndoUnit {
        /**
         * A one-element array shared by every unit in a test, so each inverse changes the same
         * value.
         */
        final int[] cell;
        final int delta;
        String description;

        AddUnit(int[] cell, int delta, String description) {
            this.cell = cell;
            this.delta = delta;
            this.description = description;
        }

        public String getDescription() { return description; }
        public void getUnitType(String unit, int id) { }
        public void onNextAdd() { }
        public void setDescription(String d) { description = d; }

        public void performDo(IUndoManager manager) {
            cell[0] += delta;
            // The inverse keeps the same description, which is why both the undo and the redo side
            // report "add two". For example, doing +2 on 5 gives 7 and records -2.
            manager.add(new AddUnit(cell, -delta, description));
        }
    }

    @Test
    void undoAndRedoMoveStepsBetweenStacks() throws ReportSDKException {
        int[] cell = {0};
        UndoManager manager = new UndoManager();
        new AddUnit(cell, 5, "add five").performDo(manager);
        new AddUnit(cell, 2, "add two").performDo(manager);
        assertEquals(7, cell[0]);
        assertEquals("add two", manager.getLastUndoDescription());

        // With null, one step is undone: the -2 unit runs, the cell goes from 7 to 5, and that
        // unit's +2 inverse becomes the last redo unit.
        manager.undoTo(null);
        assertEquals(5, cell[0]);
        assertEquals("add two", manager.getLastRedoDescription());

        // Redo runs +2 and brings the cell back to 7, after which nothing is left to redo.
        manager.redoTo(null);
        assertEquals(7, cell[0]);
        assertNull(manager.getLastRedoUnit());

        // Undoing down to the first step replays both, newest first.
        manager.undoTo(manager.getLastUndoUnit());
        manager.undoTo(null);
        assertEquals(0, cell[0]);
        assertNull(manager.getLastUndoUnit());
    }

    @Test
    void groupIsOneStepAndRollbackUndoesIt() throws ReportSDKException {
        int[] cell = {0};
        UndoManager manager = new UndoManager();
        manager.beginUndoUnit("group");
        new AddUnit(cell, 1, "a").performDo(manager);
        new AddUnit(cell, 10, "b").performDo(manager);
        // Passing true keeps the group as one entry named "group". Undoing that entry reverses
        // both inner steps, taking the cell from 11 back to 0.
        manager.endUndoUnit(true);
        assertEquals("group", manager.getLastUndoDescription());

        manager.undoTo(null);
        assertEquals(0, cell[0]);
        assertNull(manager.getLastUndoUnit());

        manager.beginUndoUnit("dropped");
        new AddUnit(cell, 3, "c").performDo(manager);
        // Passing false drops the open group. Per the asserts, the cell goes from 3 back to 0 and
        // nothing reaches the undo stack.
        manager.endUndoUnit(false);
        assertEquals(0, cell[0]);
        assertNull(manager.getLastUndoUnit());
    }

    @Test
    void undoOnEmptyStackFailsAndDisabledManagerRefuses() {
        UndoManager manager = new UndoManager();
        // Undoing with nothing recorded throws ReportSDKException instead of doing nothing.
        assertThrows(ReportSDKException.class, () -> manager.undoTo(null));
        manager.enable(false);
        // Once disabled, the manager refuses add with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> manager.add(new AddUnit(new int[1], 1, "x")));
    }
}
