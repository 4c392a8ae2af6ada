/*
 * Holds a rotation angle, a text orientation, a colour and an enabled flag. The setters keep a
 * non-zero angle and a non-default orientation from coexisting: setAngle resets the orientation,
 * and setOrientation zeroes the angle. Both persistence pairs, writeXml/readFrom and
 * writeBinary/readBinary, use the same field order of angle, orientation code, colour and enabled
 * flag. The readers assign fields directly without applying those setter rules.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formatting.TextOrientation;

import java.awt.Color;

public class RotationProperties
{
    private static final int MAX_ANGLE = 360;
    /**
     * The defaults are angle 0, DEFAULT orientation, black and enabled.
     */
    private int angle = 0;
    private TextOrientation orientation = TextOrientation.DEFAULT;
    private Color color = Color.black;
    private boolean enabled = true;

    RotationProperties()
    {
    }

    RotationProperties(int i, TextOrientation textorientation, Color color1, boolean flag)
    {
        angle = i;
        orientation = textorientation;
        color = color1;
        enabled = flag;
    }

    RotationProperties(RotationProperties rotationproperties)
    {
        angle = rotationproperties.angle;
        orientation = rotationproperties.orientation;
        // The colour is rebuilt from its packed RGB value rather than shared by reference.
        color = new Color(rotationproperties.color.getRGB());
        enabled = rotationproperties.enabled;
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
        {
            return true;
        }
        if(obj != null && getClass() == obj.getClass())
        {
            RotationProperties rotationproperties = (RotationProperties)obj;
            // Two instances are equal only when all four fields match. hashCode mixes the same
            // four, with enabled adding 0 when true and 1 when false.
            return orientation == rotationproperties.orientation && color.equals(rotationproperties.color) && angle == rotationproperties.angle && enabled == rotationproperties.enabled;
        } else
        {
            return false;
        }
    }

    public int hashCode()
    {
        return 37 * (37 * (37 * (37 * 19 + orientation.getCode()) + color.hashCode()) + angle) + (enabled ? 0 : 1);
    }

    // Only assigns locals; has no effect.
    static void copyRefs(RotationProperties rotationproperties, RotationProperties rotationproperties1)
    {
        RotationProperties rotationproperties2 = rotationproperties;
        RotationProperties rotationproperties3 = rotationproperties1;
        RotationProperties rotationproperties4 = rotationproperties2;
    }

    public int getAngle()
    {
        return angle;
    }

    void setAngle(int i)
    {
        angle = i;
        // The angle is clamped to 0..360, so -10 becomes 0 and 400 becomes 360.
        if(angle < 0)
        {
            angle = 0;
        }
        if(angle > 360)
        {
            angle = 360;
        }
        // A non-zero angle wins over orientation: angle 45 with a non-default orientation resets
        // the orientation to DEFAULT.
        if(angle != 0 && orientation != TextOrientation.DEFAULT)
        {
            orientation = TextOrientation.DEFAULT;
        }
    }

    public TextOrientation getOrientation()
    {
        return orientation;
    }

    boolean setOrientation(TextOrientation textorientation)
    {
        boolean flag = false;
        orientation = textorientation;
        // Here orientation wins. With angle 45, a non-default orientation zeroes the angle and
        // returns true; DEFAULT keeps the angle and returns false.
        if(angle != 0 && orientation != TextOrientation.DEFAULT)
        {
            flag = true;
            angle = 0;
        }
        return flag;
    }

    public Color getColor()
    {
        return color;
    }

    void setColor(Color color1)
    {
        color = color1;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public void writeXml(ITslvOutputRecordArchive xmlwriter)
        throws ReportException, ArchiveException
    {
        // readFrom reads in this exact order, so both methods must change together.
        xmlwriter.storeInt16s(angle);
        xmlwriter.storeInt32(orientation.getCode());
        xmlwriter.storeColour(color);
        xmlwriter.storeBoolean(enabled);
    }

    void readFrom(ITslvInputRecordArchive reportdatareader)
        throws ArchiveException, ReportException
    {
        angle = reportdatareader.loadInt16s();
        orientation = TextOrientation.fromCode(reportdatareader.loadInt32());
        color = reportdatareader.loadColour();
        enabled = reportdatareader.loadBoolean();
    }

    void writeBinary(ITslvOutputRecordArchive binarywriter)
        throws ReportException, ArchiveException
    {
        // Record 325 wraps the same four fields. readBinary takes the record's third argument from
        // the caller and skips any bytes after the enabled flag.
        binarywriter.startRecord(325, 1792, 1);
        binarywriter.storeInt16s(angle);
        binarywriter.storeInt32(orientation.getCode());
        binarywriter.storeColour(color);
        binarywriter.storeBoolean(enabled);
        binarywriter.endRecord();
    }

    void readBinary(ITslvInputRecordArchive binaryreader, int i)
        throws ReportException, ArchiveException
    {
        binaryreader.loadRecord(325, 1792, i);
        angle = binaryreader.loadInt16s();
        orientation = TextOrientation.fromCode(binaryreader.loadInt32());
        color = binaryreader.loadColour();
        enabled = binaryreader.loadBoolean();
        binaryreader.skipRestOfRecord();
    }
}
