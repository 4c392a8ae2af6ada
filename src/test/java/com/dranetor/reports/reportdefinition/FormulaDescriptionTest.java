/*
 * Checks that two formula descriptions differing only in name are equal and hash alike, so a
 * HashSet holding one reports that it contains the other.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.formulas.FormulaInfo;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class FormulaDescriptionTest
{
    @Test
    void descriptionsDifferingOnlyInNameAreOneKeyOfAHashSet()
    {
        FormulaDescription first = new FormulaDescription("total", "1 + 1", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions);
        FormulaDescription second = new FormulaDescription("sum", "1 + 1", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions);
        assertEquals(first, second);

        Set<FormulaDescription> set = new HashSet<>();
        set.add(first);
        // HashSet finds the bucket by hashCode before calling equals, so equal objects with
        // different hashes would not be found.
        assertTrue(set.contains(second)); // before: the name changed the hash
    }
}
