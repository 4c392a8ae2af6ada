/*
 * Formats a field object through the inherited field formatting, while an inner textual part lays
 * out and paints the field's formatted text. The inner part reads the outer object's formatted
 * value when it builds its text definition. For that reason format runs the field formatting first
 * and the text part second. Painting and state creation both go to the text part.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Graphics2D;
import java.util.List;

public class FormattedTextLayoutedOtherFieldObject extends FormattedOtherFieldObject {

    /**
     * Created in the constructor from the same states, field object and style as this object; it
     * does all the painting.
     */
    private LayoutedTextPart layoutedText;

    /**
     * An inner, non-static class, so it can read the enclosing field object's formatted value and
     * numeric type.
     */
    private class LayoutedTextPart extends AbstractFormattedTextualObject {

        private FieldProperties fieldProperties;

        final private FontColourProperties fontColour;

        private String text;

        LayoutedTextPart(FormattedObjectState startState, FormattedObjectState endState, FieldObject fieldObject, FormattingContext.FormattingContextStyle strings) {
            super(startState, endState, fieldObject, strings);
            this.fieldProperties = strings.getFieldProperties();
            this.fontColour = strings.getFontProperties();

        }

        @Override
        protected TextDefinition createTextDefinition(IRow dataSourceRow) throws GeneralException {

            // The text is cached on the first call that finds a formatted value. While the outer
            // value is still null, the method returns null and caches nothing, so a later call
            // tries again.
            if (text == null) {
                if (FormattedTextLayoutedOtherFieldObject.this.getFormattedValue() == null) {
                    return null;
                }

                text = FormattedTextLayoutedOtherFieldObject.this.getFormattedValue().getFormattedText();
            }

            StringFieldProperties stringFieldProperties = fieldProperties.getStringProperties();

            final AlignmentType paraAlignmentType = getObjectFormat().getHorAlignment();
            // Default alignment resolves by value type: a numeric field becomes right-aligned and
            // any other field left-aligned. An explicit alignment is kept as it is.
            AlignmentType alignmentType = paraAlignmentType == AlignmentType.defaultAligned ? (FormattedTextLayoutedOtherFieldObject.this.isNumericType() ? AlignmentType.right : AlignmentType.left) : paraAlignmentType;

            ParagraphFormat paragraphFormat = new ParagraphFormat(alignmentType, stringFieldProperties.getLineSpacingType(), stringFieldProperties.getLineSpacing(), stringFieldProperties.getFirstLineIndent(), stringFieldProperties.getLeftIndent(), stringFieldProperties.getRightIndent(), stringFieldProperties.getReadingOrderType());

            return TextDefinition.create(this.text, this.fontColour, stringFieldProperties.getCharacterSpacing(), paragraphFormat, null, stringFieldProperties.getTextInterpretationType());
        }

        @Override
        public int getMaxLineCount() {
            // The line limit comes from the field's string properties, not from the object.
            return this.fieldProperties.getStringProperties().getMaxLines();
        }
    }

    protected FormattedTextLayoutedOtherFieldObject(FormattedObjectState startState, FormattedObjectState endState, FieldObject fieldObject, IRow dataSourceRow, FormattingContext.FormattingContextStyle strings) {
        super(startState, endState, fieldObject, dataSourceRow, strings);
        this.layoutedText = new LayoutedTextPart(startState, endState, fieldObject, strings);
    }

    @Override
    public void format(IRow dataSourceRow, boolean hardLimit, List<ReportObject> property, TwipSize textsize) throws GeneralException {
        // The field formatting runs before the text part, whose text definition reads the
        // formatted value from this object.
        super.format(dataSourceRow, hardLimit, property, textsize);
        this.layoutedText.format(dataSourceRow, hardLimit, property, textsize);
    }

    @Override
    public void paint(Graphics2D graphics) {
        // Only the text part paints; the inherited paint is not called.
        this.layoutedText.paint(graphics);
    }

    @Override
    public FormattedObjectState createState(int commonGroupBand, boolean prevPage) throws CutOnGridAdornmentException {
        // Both states are created, but the field state is used only in the assertion that both
        // have the same class; the text state is returned.
        FormattedObjectState fieldState = super.createState(commonGroupBand, prevPage);
        FormattedObjectState textState = this.layoutedText.createState(commonGroupBand, prevPage);
        assert fieldState.getClass() == textState.getClass();
        return textState;
    }
}
