/*
 * Checks MaskBase.isValidString against masks built from placeholder characters, literal
 * separators, backslash-escaped literals and case markers. It also checks that password masks and
 * an empty mask accept any text.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MaskBaseTest {

    @Test
    void placeholdersLiteralsAndLeftoverRequiredPositions() {
        assertTrue(MaskBase.isValidString("000-LL", "123-ab"));
        assertFalse(MaskBase.isValidString("000-LL", "12a-ab"));
        assertFalse(MaskBase.isValidString("000-LL", "123-a"), "a required letter is left over");
        assertTrue(MaskBase.isValidString("0099", "12"), "optional digits may be left out");
        assertFalse(MaskBase.isValidString("00", "123"), "text longer than the mask");
        // A backslash makes the next mask character a literal, so only an A in the first place
        // passes.
        assertTrue(MaskBase.isValidString("\\A0", "A5"));
        assertFalse(MaskBase.isValidString("\\A0", "B5"));
        // After > the letter must be upper case and after < lower case, so ab fails on its first
        // letter.
        assertTrue(MaskBase.isValidString(">L<L", "Ab"));
        assertFalse(MaskBase.isValidString(">L<L", "ab"));
        assertTrue(MaskBase.isValidString("9?", "1_"), "an optional position takes an underscore after the first");
        // The same underscore in the first place, before the 9, is rejected.
        assertFalse(MaskBase.isValidString("?9", "_1"));
    }

    @Test
    void passwordAndEmptyMasksAcceptAnything() {
        assertTrue(MaskBase.isPasswordMask("PASSWORD"));
        assertTrue(MaskBase.isPasswordMask("*"));
        assertFalse(MaskBase.isPasswordMask("000"));
        assertTrue(MaskBase.isValidString("password", "anything at all"));
        assertTrue(MaskBase.isValidString("", "x"));
    }
}
