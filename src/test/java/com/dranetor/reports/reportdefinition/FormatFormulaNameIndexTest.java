package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatFormulaNameIndexTest
{
    @Test
    void theAdornmentDrawingTypeIndexIsTheSharedOne()
    {
        // before: no case for 94, an assertion (or a new, unequal instance on each call)
        FormatFormulaNameIndex index = FormatFormulaNameIndex.forValue(FormatFormulaNameIndex.adornmentDrawingTypeId);
        assertSame(index, FormatFormulaNameIndex.forValue(94));
        assertEquals("adornmentDrawingType", index.toString());
    }

    @Test
    void aTightVerticalFormatFormulaIsABorderFormula()
    {
        // before: 46 fell to the default, an assertion (or GENERAL)
        assertEquals(FormatFormulaClassification.BORDER,
                FormatFormulaFieldDefinition.classify(FormatFormulaNameIndex.tightVertical));
    }
}
