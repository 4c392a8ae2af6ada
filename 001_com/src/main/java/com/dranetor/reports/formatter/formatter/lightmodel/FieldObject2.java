/*
 * Adapts a formatted field into the content model's field interface, answering most queries
 * straight from the wrapped FormattedOtherFieldObject. The text line is built lazily on the first
 * request from the first paragraph of the field's text definition, then cached for later calls.
 * Clipping is decided by one of two paths. isClipped makes a rough character-count estimate, and
 * getClippingType measures the trimmed display text with AWT font metrics. Both first check for a
 * clipping type already stored in the base class and store the one they derive, so whichever runs
 * first settles the answer for both.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;

class FieldObject2
    extends BaseReportObject
    implements IFCMFieldObject {

    /**
     * The same object also goes to the base class; keeping it here as its concrete type gives the
     * field-specific getters without casts.
     */
    private final FormattedOtherFieldObject formattedField;
    /**
     * Cache for getTextLine. It stays null while the field has no text definition, so that case is
     * checked again on every call.
     */
    private IFCMTextLine textLine = null;

    public FieldObject2(final FormattedOtherFieldObject formattedField, final TwipPoint position, final ILoggerService logger) {
        super(formattedField, position, logger);
        this.formattedField = formattedField;
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage("FCM: field object is being created");
        }
    }

    public java.lang.String getStringValue() {
        return this.formattedField.getRawText();
    }

    public String getWholeFormattedStringValue() {
        return this.formattedField.getWholeFormattedStringValue();
    }

    public IFCMTextLine getTextLine() {
        if (logger.isEnabled(LogLevel.DEBUG)) {
            logger.logDebugMessage("FCM: field object: getting text line");
        }
        if (this.textLine == null) {
            final FormattedTextDefinition def = this.formattedField.getTextDefinition();
            if (def == null) {
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage("FCM: field object: formatted text definition is null");
                }
                // Null is returned without caching, so a later call retries once a definition
                // exists.
                return null;
            }
            //only the first paragraph of the text definition is used
            final FormattedParagraph para = def.getParagraph(0);
            // Built from the field, its first paragraph and this object's position, and kept so
            // later calls return the same line.
            this.textLine = FCMTextObject.createTextLine(this.formattedField, para, this.position, logger);
        }
        return this.textLine;
    }

    /**
     * Cheap estimate that needs no Graphics2D; it is used only when no clipping type has been
     * stored yet.
     */
    public boolean isClipped() {
        ClippingType type = this.getStoredClippingType();
        if (null != type) {
            return (type != ClippingType.None);
        }

        boolean horizontallyClipped = false;
        boolean verticallyClipped = false;
        final int fontSize = this.formattedField.getFontInfo().getFontSize();
        // Every character is counted as one font size wide. For example, 3 prefix + 5 value + 2
        // suffix characters at font size 10 give 100, so the field is horizontally clipped when
        // its width is below 100.
        horizontallyClipped = (((this.formattedField.getPrefixLength() + this.formattedField.getValueLength() + this.formattedField.getSuffixLength() + this.formattedField.getLeadingLength() + this.formattedField.getTrailingLength())) * fontSize) > this.getSize().cx;
        // The field is vertically clipped when the font size alone exceeds the object's height.
        verticallyClipped = fontSize > this.getSize().cy;
        // Both clipped maps to Full, only vertical to Vertical, only horizontal to Horizontal, and
        // neither to None.
        if (verticallyClipped && horizontallyClipped) {
            this.setClippingType(ClippingType.Full);
        }
        else if (verticallyClipped) {
            this.setClippingType(ClippingType.Vertical);
        }
        else if (horizontallyClipped) {
            this.setClippingType(ClippingType.Horizontal);
        }
        else {
            this.setClippingType(ClippingType.None);
        }
        // The stored value is read back so the result matches what later calls will see.
        type = this.getStoredClippingType();
        return (type != ClippingType.None);
    }

    /**
     * The Graphics2D is only used when no clipping type is stored yet, since it is needed for font
     * metrics.
     */
    public ClippingType getClippingType(final Graphics2D g) {
        ClippingType type = this.getStoredClippingType();
        if (null != type) {
            return type;
        }

        final FontMetrics fm = g.getFontMetrics(this.formattedField.getFontInfo().getFont().getFont());
        // Surrounding whitespace is trimmed so padding does not count toward the measured width.
        final String w = this.formattedField.getDisplayText().trim();
        final LineMetrics m = fm.getLineMetrics(w, g);
        // The text height is ascent plus descent; line leading is not included.
        final float height = m.getAscent() + m.getDescent();
        final int width = fm.stringWidth(w);

        final TwipSize sizeSpecifiedInFieldDef = this.formattedField.getFieldSize();
        // The specified field size in twips is converted to points before comparing it with the
        // measured text, for example 1440 twips wide becomes 72 points.
        final double specifiedWidthInPoints = Twip.TwipsToPoints(sizeSpecifiedInFieldDef.cx);
        final double specifiedHeightInPoints = Twip.TwipsToPoints(sizeSpecifiedInFieldDef.cy);

        boolean horizontalClip = false;
        boolean verticalClip = false;
        // The test is strict, so text exactly as wide as the field still fits.
        if (width > specifiedWidthInPoints) {
            horizontalClip = true;
        }
        // For example, a field 12 points high accepts text up to 13 points tall before it counts
        // as vertically clipped.
        if (height > specifiedHeightInPoints + 1) { //one point of tolerance on the height
            verticalClip = true;
        }

        if (verticalClip && horizontalClip) {
            this.setClippingType(ClippingType.Full);
        }
        else if (verticalClip) {
            this.setClippingType(ClippingType.Vertical);
        }
        else if (horizontalClip) {
            this.setClippingType(ClippingType.Horizontal);
        }
        else {
            this.setClippingType(ClippingType.None);
        }

        type = this.getStoredClippingType();
        return type;
    }

    /**
     * Returns the horizontal alignment.
     *
     * @return AlignmentType
     */
    public AlignmentType getHorizontalAlignment() {
        final AlignmentType specifiedAlignment = this.formattedField.getObjectFormat().getHorAlignment();
        // A defaultAligned setting resolves to right for numeric fields and left for all others;
        // any explicit alignment is returned unchanged.
        final AlignmentType defaultAlignment;
        if (this.formattedField.isNumericType()) {
            defaultAlignment = AlignmentType.right;
        }
        else {
            defaultAlignment = AlignmentType.left;
        }
        if (specifiedAlignment.equals(AlignmentType.defaultAligned)) {
            return defaultAlignment;
        }
        else {
            return specifiedAlignment;
        }
    }

    public boolean isNumeric() {
        return this.formattedField.isNumericType();
    }

    /**
     * Returns the font information, including the colour.
     *
     * @return IFCMFontInfo
     */
    public IFCMFontInfo getFontColour() {
        // A new FontInfo wrapper is created on every call, giving access to the colour as well as
        // the other font attributes.
        return new FontInfo(this.formattedField.getFontInfo());
    }

    public CrystalValue getRawValue() {
        return this.formattedField.getNonSpecialValue();
    }

    public String getWholeString() {
        return this.formattedField.getDisplayText();
    }

    public ValueType getValueType() {
        return this.formattedField.getValueType();
    }

    public boolean isSuppressed() {
        // A field that is not enabled reports itself as suppressed.
        return (!this.formattedField.isEnabled());
    }

    public int getMaxNumberOfTextLines() {
        // Only textual formatted objects carry a line limit; any other kind reports 0.
        if (this.formattedObject instanceof AbstractFormattedTextualObject) {
            return ( (AbstractFormattedTextualObject) this.formattedObject).getMaxLineCount();
        }
        return 0;
    }

}
