/*
 * Feeds rich text that contains a table style destination to TextDefinition.create, and checks
 * that only the plain text before it survives.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dranetor.reports.common.FontManager;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class RichTextImporterTest
{
    @Test
    void tableStyleDestinationWithNoBraceOpeningAfterItIsStripped()
    {
        ParagraphFormat format = new ParagraphFormat(AlignmentType.left, LineSpacingType.multiple, 1, 0, 0, 0, ReadingOrderType.leftToRightOrder);
        // The preemptive timeout stops and fails the test after ten seconds if parsing never
        // returns. The null FontManager is cast so that the intended FontColourProperties
        // constructor is chosen.
        TextDefinition td = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> TextDefinition.create(
                "{\\rtf1 Hello{\\*\\ts11 Normal Table;}}", new FontColourProperties((FontManager) null), 0, format, null, TextInterpretationType.rtf));
        // trim drops any whitespace around the result, so only the word itself is compared.
        assertEquals("Hello", td.getText().trim());
    }
}
