/*
 * Stores a grid line's settings (rotation, line style, color, enabled flag) and serializes them in
 * two archive formats. The setters keep one rule in both directions: a non-zero rotation may exist
 * only with the single line style. setRotation forces the style to singleLine, and setLineStyle
 * zeroes the rotation and reports it. save/load write and read the four values in a fixed order as
 * plain fields. saveRecord/loadRecord write the same fields inside one typed record. In that
 * format rotation is a 32-bit int, rather than the unsigned 16-bit value used by save/load. equals
 * and hashCode compare all four values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

public class LineInGridObjectOptions
{

    public LineInGridObjectOptions()
    {
        rotation = 0;
        lineStyle = LineStyle.singleLine;
        color = Color.black;
        enabled = true;
    }

    public LineInGridObjectOptions(int rotation, LineStyle lineStyle, Color color, boolean enabled)
    {
        // Each field is set to its default first and then overwritten by the argument. The
        // setters' clamping and style rule are not applied here.
        this.rotation = 0;
        this.lineStyle = LineStyle.singleLine;
        this.color = Color.black;
        this.enabled = true;
        this.rotation = rotation;
        this.lineStyle = lineStyle;
        this.color = color;
        this.enabled = enabled;
    }

    LineInGridObjectOptions(LineInGridObjectOptions old)
    {
        rotation = 0;
        lineStyle = LineStyle.singleLine;
        color = Color.black;
        enabled = true;
        rotation = old.rotation;
        lineStyle = old.lineStyle;
        // The copy gets its own Color object, built from the old color's RGB value, instead of
        // sharing the reference.
        color = new Color(old.color.getRGB());
        enabled = old.enabled;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other == this)
            return true;
        if(other == null || getClass() != other.getClass())
        {
            return false;
        } else
        {
            LineInGridObjectOptions otherOptions = (LineInGridObjectOptions)other;
            // The styles are compared by identity as enum constants, and the colors with
            // Color.equals.
            return lineStyle == otherOptions.lineStyle && color.equals(otherOptions.color) && rotation == otherOptions.rotation && enabled == otherOptions.enabled;
        }
    }

    @Override
    public int hashCode()
    {
        int result = 19;
        result = 37 * result + lineStyle.intValue();
        result = 37 * result + color.hashCode();
        result = 37 * result + rotation;
        // enabled maps to 0 and disabled to 1. Either mapping agrees with equals as long as it is
        // used consistently.
        result = 37 * result + (enabled ? 0 : 1);
        return result;
    }

    public int getRotation()
    {
        return rotation;
    }

    void setRotation(int rotation)
    {
        this.rotation = rotation;
        // The value is clamped to 0..360. For example, 400 becomes 360 and -5 becomes 0.
        if(this.rotation < 0)
            this.rotation = 0;
        if(this.rotation > 360)
            this.rotation = 360;
        // With the style set to dottedLine, setRotation(90) keeps 90 and switches the style to
        // singleLine.
        if(this.rotation != 0 && lineStyle != LineStyle.singleLine)
            lineStyle = LineStyle.singleLine;
    }

    public LineStyle getLineStyle()
    {
        return lineStyle;
    }

    /**
     * The width of the line: the value kept as rotation (clamped to 0..360, non-zero only with
     * the single line style).
     */
    public int getWidth()
    {
        return rotation;
    }

    /**
     * The line style, as getLineStyle.
     */
    public LineStyle getStyle()
    {
        return lineStyle;
    }

    /**
     * Returns true only when the new style forced rotation back to 0. Setting singleLine, or any
     * style while the rotation is already 0, returns false.
     */
    boolean setLineStyle(LineStyle lineStyle)
    {
        boolean changed = false;
        this.lineStyle = lineStyle;
        if(rotation != 0 && this.lineStyle != LineStyle.singleLine)
        {
            rotation = 0;
            changed = true;
        }
        return changed;
    }

    public Color getColor()
    {
        return color;
    }

    void setColor(Color color)
    {
        this.color = color;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Whether the line is shown: the enabled flag.
     */
    public boolean isVisible()
    {
        return enabled;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void save(IOutputArchive archive)
        throws SaveLoadException, ArchiveException
    {
        // Writing rotation as unsigned 16-bit relies on the 0..360 range that setRotation keeps.
        archive.storeInt16u(rotation);
        archive.storeEnum(lineStyle.intValue());
        archive.storeColour(color);
        archive.storeBoolean(enabled);
    }

    void load(IInputArchive archive)
        throws ArchiveException, SaveLoadException
    {
        // The read order must match save exactly: rotation, style, color, enabled.
        rotation = archive.loadInt16u();
        lineStyle = LineStyle.fromInt(archive.loadEnum());
        color = archive.loadColour();
        enabled = archive.loadBoolean();
    }

    void saveRecord(ITslvOutputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        // The record header numbers must match those expected by loadRecord.
        archive.startRecord(8686, 3072, 1);
        archive.storeInt32(rotation);
        archive.storeEnum(lineStyle.intValue());
        archive.storeColour(color);
        archive.storeBoolean(enabled);
        archive.endRecord();
    }

    void loadRecord(ITslvInputRecordArchive archive, int firstRecordType)
        throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(8686, 3072, firstRecordType);
        rotation = archive.loadInt32();
        lineStyle = LineStyle.fromInt(archive.loadEnum());
        color = archive.loadColour();
        enabled = archive.loadBoolean();
        // Any fields a later writer appended to the record are skipped, so the archive is
        // positioned at the next record.
        archive.skipRestOfRecord();
    }

    private static final int MAX_ROTATION = 360;
    private int rotation;
    private LineStyle lineStyle;
    private Color color;
    private boolean enabled;
}
