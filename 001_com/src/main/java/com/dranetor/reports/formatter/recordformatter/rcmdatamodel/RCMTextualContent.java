/*
 * Presents a formatted text object as record content built from its text definition. When the
 * object is simple content, TextContentProperties supplies the text, the font of the first element
 * of the first paragraph, and the first paragraph's alignment, falling back to the text object's
 * own alignment. All instances share one static default string format.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.priterio.sdk.enums.AlignmentType;

final class RCMTextualContent extends RCMAbstractFormattedTextObject {

    /**
     * The formatted object that was used to create this abstract contents.
     */
    private final AbstractFormattedTextualObject textObject;

    /**
     * This is how we expose the properties for the simple text contents.
     */
    private class TextContentProperties extends SimpleTextContent {
        private AlignmentType horizontalAlignment = null;

        TextContentProperties() {
            super();
        }

        /**
         * Text comes from the text object's definition text, not from joining the paragraphs.
         */
        public String getValueString() {
            return textObject.getDefinitionText();
        }

        public IFontInfo getFontInfo() {
            // Both counts are checked, so a definition with no paragraphs, or a first paragraph
            // with no elements, returns null instead of failing on an index.
            if (getTextDefinition().paragraphCount() >= 1 && getTextDefinition().getParagraph(0).getElements().size() >= 1) {
                return getTextDefinition().getParagraph(0).getElements().get(0).getFontColourProperties();
            }

            return null;
        }

        public AlignmentType getHorizontalAlignment() {

            // the alignment is computed once and cached.
            if (null == horizontalAlignment) {

                // Example: if the first paragraph is defaultAligned or there are no paragraphs,
                // the text object's alignment is used. A null result is not cached, so it is
                // recomputed on each call.
                TextDefinition textDefinition = getTextDefinition();
                if (textDefinition.paragraphCount() > 0) {
                    horizontalAlignment = textDefinition.getParagraph(0).getAlignment();
                }

                // if no paragraph alignment, use the TextObject's value instead.
                if (null != textObject && (null == horizontalAlignment || AlignmentType.defaultAligned == horizontalAlignment)) {
                    horizontalAlignment = textObject.getAlignment();
                }
            }

            return horizontalAlignment;
        }

        public IStringFormat getSimpleTextProperties() {
            return defaultStringFormat;
        }
    }


    /**
     * A single instance is shared by every RCMTextualContent and returned for each simple-text
     * request.
     */
    private static final IStringFormat defaultStringFormat = new StringFieldProperties(true);

    RCMTextualContent(RCMObjectContext section, AbstractFormattedTextualObject textObject) {
        super(section, textObject.getTextDefinition());
        this.textObject = textObject;
    }

    public boolean isSimpleContent() {
        // True only for exactly one paragraph holding exactly one element; two paragraphs, or one
        // paragraph with two elements, give false.
        return 1 == getTextDefinition().paragraphCount() && 1 == getTextDefinition().getParagraph(0).getElements().size();
    }

    @Override
    protected IFormattedObject getFormattedObject() {
        return textObject;
    }

    @Override
    SimpleTextContent createSimpleContent() {
        return new TextContentProperties();
    }

    @Override
    boolean isNewlineSuppressed() {
        // Newlines are never suppressed for this content.
        return false;
    }
}
