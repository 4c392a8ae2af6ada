/*
 * Round-trips formula variables through a record archive in memory. Three variables are written,
 * one each of global, shared and local scope, and are then read into a fresh manager. Only the
 * global and shared variables must come back, each with its value type.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;

import org.junit.jupiter.api.Test;

class ChildFormulaVariableManagerTest
{
    /** A report's formula variables are saved as records and loaded back; local ones are not recreated. */
    @Test
    void variablesReadBackFromTheirRecords() throws Exception
    {
        ChildFormulaVariableManager saved = new ChildFormulaVariableManager(null);
        saved.addVariable("total", FormulaVariable.Scope.GLOBAL, FormulaValueType.currency);
        saved.addVariable("label", FormulaVariable.Scope.SHARED, FormulaValueType.string);
        saved.addVariable("tmp", FormulaVariable.Scope.LOCAL, FormulaValueType.number);

        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        // The input archive below is opened with the same value, over the same in-memory file.
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        saved.writeVariables(out);
        // The output archive is closed before the file's input stream is opened to read the
        // records back.
        out.close();

        ChildFormulaVariableManager loaded = new ChildFormulaVariableManager(null);
        loaded.readVariables(new TslvInputRecordArchive(file.openInputStream(), 1792));

        // The count is two rather than three because the local variable "tmp" is not recreated;
        // the hasVariable check at the end confirms this.
        assertEquals(2, loaded.getNVariables());
        FormulaVariable total = loaded.getVariable("total", FormulaVariable.Scope.GLOBAL);
        // The value type comes back from the records and is not reset to a default: currency here,
        // string for the shared variable.
        assertEquals(FormulaValueType.currency, total.getFormulaValueType());
        FormulaVariable label = loaded.getVariable("label", FormulaVariable.Scope.SHARED);
        assertEquals(FormulaValueType.string, label.getFormulaValueType());
        assertTrue(loaded.hasVariable("total"));
        assertFalse(loaded.hasVariable("tmp"));
    }
}
