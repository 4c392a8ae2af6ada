/*
 * Checks RotationProperties in two ways. writeBinary followed by readBinary on an in-memory
 * archive restores the angle, orientation, colour and enabled flag. The setters keep a non-zero
 * angle and a non-default orientation from holding at once.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.common.formatting.TextOrientation;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class RotationPropertiesTest
{
    /** Rotation settings are stored as record 325 and read back with the same orientation instance. */
    @Test
    void settingsReadBackFromTheirRecord() throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        new RotationProperties(90, TextOrientation.DEFAULT, Color.red, false).writeBinary(out);
        out.close();

        // The target starts with values unlike the written ones, so each assertion shows that
        // readBinary replaced them.
        RotationProperties loaded = new RotationProperties(0, TextOrientation.fromCode(2), Color.black, true);
        loaded.readBinary(new TslvInputRecordArchive(file.openInputStream(), 1792), 1792);
        assertEquals(90, loaded.getAngle());
        // assertSame rather than assertEquals: the read must give back the shared DEFAULT instance
        // itself.
        assertSame(TextOrientation.DEFAULT, loaded.getOrientation());
        assertEquals(Color.red, loaded.getColor());
        assertFalse(loaded.isEnabled());
    }

    /** A non-default orientation and a non-zero angle exclude each other; angles clamp to 0..360. */
    @Test
    void angleAndOrientationExcludeEachOther()
    {
        RotationProperties rotation = new RotationProperties(45, TextOrientation.DEFAULT, Color.black, true);
        // Setting a non-default orientation returns true and drops the angle from 45 to 0.
        assertTrue(rotation.setOrientation(TextOrientation.fromCode(1)));
        assertEquals(0, rotation.getAngle());

        // 400 is past the upper bound, so the angle becomes 360 and the orientation falls back to
        // DEFAULT.
        rotation.setAngle(400);
        assertEquals(360, rotation.getAngle());
        assertSame(TextOrientation.DEFAULT, rotation.getOrientation());
        // Asking for DEFAULT while it is already the orientation returns false.
        assertFalse(rotation.setOrientation(TextOrientation.DEFAULT));
    }
}
