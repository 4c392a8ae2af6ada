/*
 * Checks that a font table entry is written as one closed brace group, and that
 * RtfStringBuffer.writeLine escapes text only when asked.
 */
package com.dranetor.reports.exporters.format.page.rtf.fonttable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.exporters.format.page.rtf.layout.RtfStringBuffer;
import org.junit.jupiter.api.Test;

class Font2Test {

    @Test
    void fontTableEntryIsOneClosedGroup() throws Exception {
        Font2 font = new Font2(Font2.FontFamily.SWISS, 0, 2, "Arial");
        // The callback given to accept returns 3, and the entry is then written with \f3, so the
        // font's number comes from that callback.
        font.accept(f -> 3);
        RtfStringBuffer out = new RtfStringBuffer("test");
        font.writeTo(out);
        assertEquals("{\\f3\\fswiss\\fcharset0\\fprq2 Arial;}", out.getBuffer().toString());
        assertEquals(0, out.getPosition());
    }

    @Test
    void writeLineEscapesOnlyWhenAsked() throws Exception {
        RtfStringBuffer out = new RtfStringBuffer("test");
        // The first line is written unchanged. In the second line, with escaping on, the hyphen
        // becomes \_ and the space becomes \~. The two lines are joined with no separator.
        out.writeLine("a {b}\\-1", false);
        out.writeLine("-1 234", true);
        assertEquals("a {b}\\-1\\_1\\~234", out.getBuffer().toString());
    }
}
