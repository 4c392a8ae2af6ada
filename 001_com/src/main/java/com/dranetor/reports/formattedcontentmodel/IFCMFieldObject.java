/*
 * A textual object holding one field value, exposing its raw typed value, value type, numeric flag
 * and formatted strings, plus horizontal alignment and the laid-out text line.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.AlignmentType;

public interface IFCMFieldObject extends IFCMTextualObject
{
    public abstract AlignmentType getHorizontalAlignment();

    /**
     * Despite its name, returns the whole font information, not only a colour.
     */
    public abstract IFCMFontInfo getFontColour();

    public abstract IFCMTextLine getTextLine();

    public abstract boolean isNumeric();

    public abstract ValueType getValueType();

    public abstract CrystalValue getRawValue();

    public abstract String getWholeString();

    public abstract String getWholeFormattedStringValue();
}
