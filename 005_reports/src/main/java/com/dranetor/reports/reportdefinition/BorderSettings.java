/*
 * Holds one border's rotation angle, fill mode, colour and visibility. The package-private setters
 * keep two rules: the angle stays within 0 to MAX_ANGLE, and a nonzero angle never sits alongside
 * a non-default fill mode. setAngle gives way by resetting the fill mode, and setFillMode by
 * resetting the angle. writeTo and readFrom store the four fields as one archive record in a fixed
 * order, so the two methods must change together.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

public class BorderSettings {
    /**
     * Upper bound that setAngle clamps to; the lower bound is 0.
     */
    private static final int MAX_ANGLE = 360;
    private int angle = 0;
    private com.dranetor.reports.common.format.FillMode fillMode = com.dranetor.reports.common.format.FillMode.DEFAULT;
    private Color color = Color.black;
    private boolean visible = true;
    
    BorderSettings() {
    }
    
    BorderSettings(int angle, com.dranetor.reports.common.format.FillMode fillMode, Color color, boolean visible) {
        this.angle = angle;
        this.fillMode = fillMode;
        this.color = color;
        this.visible = visible;
    }
    
    /**
     * Copy constructor; the colour is rebuilt from props' packed ARGB value rather than reusing
     * props.color, and a null colour in props throws NullPointerException here.
     */
    BorderSettings(BorderSettings props) {
        this.angle = props.angle;
        this.fillMode = props.fillMode;
        this.color = new Color(props.color.getRGB());
        this.visible = props.visible;
    }
    
    /**
     * Equality requires the exact same runtime class, so a subclass instance never equals a
     * BorderSettings; colours are compared with Color.equals, which compares the packed ARGB
     * value.
     */
    public boolean equals(Object other) {
        boolean result = false;

        if (other == this) {
            result = true;
        }
        else if ((other == null) || (this.getClass() != other.getClass())) {
            result = false;
        }
        else 
        {
            BorderSettings that = (BorderSettings) other;

            result = (this.fillMode == that.fillMode
                && this.color.equals(that.color)
                && this.angle == that.angle
                && this.visible == that.visible);
        }
        return result;
    }

    static void assignPair(BorderSettings first, BorderSettings last) {
        final BorderSettings prev = first;
        final BorderSettings p2 = last;
        final BorderSettings p3 = prev;
    }
    
    /* Angle of a rotated border */
    public int getAngle() {
        return this.angle;
    }
    
    /**
     * Clamps first, then enforces the fill rule on the clamped value: -30 becomes 0 and leaves the
     * fill mode alone, while 400 becomes 360 and, being nonzero, forces the fill mode back to
     * DEFAULT.
     */
    void setAngle(int value) {
        this.angle = value;
        if (this.angle < 0) {
            this.angle = 0;
        }
        if (this.angle > MAX_ANGLE) {
            this.angle = MAX_ANGLE;
        }
        // A rotated border uses the default fill mode.
        if (this.angle != 0) {
            if (fillMode != com.dranetor.reports.common.format.FillMode.DEFAULT) {
                fillMode = com.dranetor.reports.common.format.FillMode.DEFAULT;
            }
        }
    }

    /* Fill mode */
    public com.dranetor.reports.common.format.FillMode getFillMode() {
        return this.fillMode;
    }
    
    /**
     * The new fill mode is always stored. Returns true only when a rotation was discarded to keep
     * the rule: with angle 45, a non-default mode sets angle to 0 and returns true, while DEFAULT
     * leaves angle at 45 and returns false.
     */
    boolean setFillMode(com.dranetor.reports.common.format.FillMode value) {
        boolean isDirty = false;
        this.fillMode = value;
        if (angle != 0) {
            if (fillMode != com.dranetor.reports.common.format.FillMode.DEFAULT) {
                isDirty = true;
                angle = 0;
            }
        }
        return isDirty;
    }

    /* Border Color */
    public Color getColor() {
        return this.color;
    }
    
    void setColor(Color value) {
        this.color = value;
    }

    /* Is Visible */
    public boolean isVisible() {
        return this.visible;
    }
    
    void setVisible(boolean value) {
        this.visible = value;
    }
    
    /**
     * Field order here (angle as a short, fill-mode code, colour, visibility) must match readFrom
     * exactly; endRecord closes the record that writeOpcode opened.
     */
    void writeTo(com.dranetor.reports.common.archive.ITslvOutputRecordArchive stream) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.io.ReadException {
        stream.writeOpcode(0x145, 0x700, 1);
        stream.writeShort(angle);
        stream.writeEnumCode(fillMode.getCode());
        stream.writeColor(color);
        stream.writeBoolean(visible);
        stream.endRecord();
    }

    /**
     * Values are stored as read, without the clamping or fill-mode rule that the setters apply;
     * skipRestOfRecord consumes any bytes left in the record after these four fields, so a longer
     * record still leaves the stream at the next record.
     */
    void readFrom(com.dranetor.reports.common.archive.ITslvInputRecordArchive stream, int nClassVersion) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.io.ReadException {
        stream.readOpcode(0x145, 0x700, nClassVersion);
        angle = stream.readShort();
        fillMode = com.dranetor.reports.common.format.FillMode.fromCode(stream.readEnumCode());
        color = stream.readColor();
        visible = stream.readBoolean();
        stream.skipRestOfRecord();
    }
}
