/*
 * Checks the English number words: a group below a thousand is spelled without "and", hyphenating
 * tens with units but not teens, and zero gives the empty string.
 */
package com.dranetor.reports.formulas.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumberWordFormatterTest {

    @Test
    void spellsEnglishGroupsWithHyphenatedTensAndTeens() {
        assertEquals("three hundred forty-two", NumberWordFormatter.englishBelowThousand(342));
        assertEquals("one hundred fifteen", NumberWordFormatter.englishBelowThousand(115));
        assertEquals("seven", NumberWordFormatter.englishBelowThousand(7));
        assertEquals("", NumberWordFormatter.englishBelowThousand(0));
    }

    @Test
    void joinsScaledGroupsFromTheHighestAndSkipsEmptyOnes() {
        String[] groups = {"forty-two", "", "two"};
        // Groups run lowest first, so "two" is the millions and the empty thousands group is
        // skipped; 3 is the group count, the suffix goes at the end, and true adds "negative" in
        // front.
        assertEquals("negative two million forty-two / 1",
                NumberWordFormatter.englishScaledWords(groups, " / 1", 3, true));
    }
}
