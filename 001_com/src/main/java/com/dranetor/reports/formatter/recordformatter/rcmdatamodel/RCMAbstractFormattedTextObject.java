package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMTextElement;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextParagraph;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

/**
 * Common base class for text objects.
 */
abstract class RCMAbstractFormattedTextObject
    extends
        RCMFormattedBase
    implements
        IRCMFormattedTextContent,
        IRCMTextObject

{

    /**
     * Variable for the text definition for the text object.
     */
    private TextDefinition textDefinition;
    
    /**
     * The simple content 
     */
    private SimpleTextContent simpleContent;

    /**
     * A private logger service object.
     */
    private static final ILoggerService log = new LoggerServiceProvider();

    /**
     * Creates the text object.
     * @param objectContext An RCM object context.
     * @param formattedTextObject The formatted text definition, may be null.
     */
    RCMAbstractFormattedTextObject(RCMObjectContext objectContext,
                            FormattedTextDefinition formattedTextObject)
    {
        super(objectContext);
        // A null formatted text leaves the definition null. getTextParagraphByIndex then logs an
        // error and returns null.
        this.textDefinition = (null == formattedTextObject)
            ? null
            : formattedTextObject.getTextDefinition();
        this.simpleContent = null;
    }

    /**
     * Create a {@link SimpleTextContent} instance for this text object
     * @return
     *          A {@link SimpleTextContent} instance for this text object
     */
    abstract SimpleTextContent createSimpleContent();
    
    /**
     * Returns the text definition.
     * @return the text definition.
     */
    TextDefinition getTextDefinition()
    {
        return textDefinition;
    }
    

    /**
     * Returns false for all text objects
     */
    @Override
    public boolean isFormattedStringFieldObject()
    {
        // Always false for every subclass of this base.
        return false;
    }
    
    /**
     * @return the content part
    **/ 
    @Override
    public IRCMFormattedTextContent getFormattedContent()
        throws CrystalException
    {
        // The object serves as its own formatted content.
        return this;
    }
    

    // ==========================================================
    // SimpleTextContent
    // ==========================================================
    /**
     * Return the {@link SimpleTextContent} instance for this text object
     */
    @Override
    public IRCMSimpleTextContent getSimpleContent()
    {
        // Created by the subclass on first use and reused afterwards.
        if (null == this.simpleContent)
        {
            this.simpleContent = createSimpleContent(); 
        }
        
        return this.simpleContent;
    }
    
    /**
     * Defines behavior for the different types of text content
     */
    abstract class SimpleTextContent
        implements
            IRCMSimpleTextContent
    {
        /**
         * Defaults to an empty string
         */
        @Override
        public String getPrefix(boolean forDisplay)
        {
            // These empty defaults apply unless a subclass overrides them; forDisplay is ignored.
            return "";  //default to ""
        }
        
        /**
         * Defaults to an empty string
         */
        @Override
        public String getSuffix(boolean forDisplay)
        {
            return "";  //default to ""
        }
        
        /**
         * Defaults to an empty string
         */
        @Override
        public String getFixedLeft(boolean forDisplay)
        {
            return "";  //default to ""
        }
        
        /**
         * Defaults to an empty string
         */
        @Override
        public String getFixedRight(boolean forDisplay)
        {
            return "";  //default to ""
        }
        
        /**
         * Uses the default vertical alignment
         */
        @Override
        public AlignmentType getVerticalAlignment()
        {
            // Vertical alignment is not read from the definition.
            return AlignmentType.defaultAligned;
        }

    } //end of SimpleTextContent

    /**
     * Determines whether or not to strip the newline (if any) from the last paragraph
     * @return
     *              true if we should strip the newline,
     *              false otherwise
     */
    abstract boolean isNewlineSuppressed();
    
    // ==========================================================
    // IRCMTextObject methods 
    // ==========================================================
    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTextObject#getTextParagraphByIndex(int)
     */
    @Override
    public IRCMTextParagraph getTextParagraphByIndex(final int index)
    {
        // Checking the level first avoids building the message when debug logging is off. The
        // shared buffer is cleared before each use.
        if (log.isEnabled(LogLevel.DEBUG))
        {
            log.logDebugMessage(
                log.getSharedStringBuffer()
                    .getClearedBuffer()
                    .append("RCM: text object: getting a paragraph with index ")
                    .append(index)
                );
        }

        if (this.textDefinition == null)
        {
            if (log.isEnabled(LogLevel.ERROR))
            {
                log.logError(
                    log.getSharedStringBuffer()
                        .getClearedBuffer()
                        .append("RCM: text object: couldn't get text definition")
                    );
            }

            return null;
        }

        // A missing paragraph is logged as an error and yields null.
        Paragraph paragraph = this.textDefinition.getParagraph(index);
        if (paragraph != null)
        {
            // The last paragraph is detected by index. For example, with 3 paragraphs, index 2 is
            // last.
            return new RCMTextParagraph(paragraph, index == getParagraphCount() - 1);
        }
        else
        {
            if (log.isEnabled(LogLevel.ERROR))
            {
                log.logError(
                    log.getSharedStringBuffer()
                    .getClearedBuffer()
                    .append("RCM: text object: couldn't get text paragraph")
                );
            }

            return null;
        }
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTextObject#getParagraphCount()
     */
    @Override
    public int getParagraphCount()
    {
        // A missing text definition counts as zero paragraphs.
        return (this.textDefinition == null) ? 0 : this.textDefinition.paragraphCount();
    }

    
    /**
     * The text paragraph implementation, offering a collection of text elements.
     */
    protected class RCMTextParagraph
        implements
            IRCMTextParagraph
    {
        /**
         * The paragraph definition.
         */
        private final Paragraph paragraph;
        
        /**
         * Is this the last paragraph?
         */
        private final boolean isLast;

        /**
         * Creates a text paragraph.
         */
        RCMTextParagraph(final Paragraph paragraph, final boolean isLast)
        {
            this.paragraph = paragraph;
            this.isLast = isLast;
        }

        /**
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getNElements()
         */
        @Override
        public int getNElements()
        {
            return this.paragraph.getElements().size();
        }

        /**
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getNthElement(int)
         */
        @Override
        public IRCMTextElement getNthElement(final int i)
        {
            // Only the last element of a paragraph that is not the last one is flagged. For
            // example, with two paragraphs of three elements each, only element 2 of paragraph 0
            // is flagged. The final paragraph never gets the trailing newline.
            return new RCMTextElement(this.paragraph.getElements().get(i), 
                    !isLast && i == getNElements() - 1);
        }

        /**
         * Returns the multiple line spacing, or 0 if the spacing is not of type multiple.
         */
        public double getMultipleLineSpacing()
        {
            double multipleLineSpacing;
            if (this.paragraph.getLineSpacingType() == LineSpacingType.multiple)
            {
                // The stored value is scaled by 65536. For example, 98304 gives 1.5.
                multipleLineSpacing = ((double)this.paragraph.getLineSpacing()) / 65536.; 
            }
            else
            {
                multipleLineSpacing = 0.;
            }

            return multipleLineSpacing;
        }

        /**
         * Returns the exact line spacing, or 0 if the spacing is not of type exact.
         */
        public int getExactLineSpacing()
        {
            int exactLineSpacing;
            if (this.paragraph.getLineSpacingType() == LineSpacingType.exact)
            {
                // The exact spacing is returned unscaled, unlike the multiple spacing.
                exactLineSpacing = this.paragraph.getLineSpacing();
            }
            else
            {
                exactLineSpacing = 0;
            }

            return exactLineSpacing;
        }

        /**
         * Returns the line spacing type.
         */
        public LineSpacingType getLineSpacingType()
        {
            return this.paragraph.getLineSpacingType();
        }

        /**
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getReadingOrder()
         */
        @Override
        public ReadingOrderType getReadingOrder()
        {
            return this.paragraph.getReadingOrder();
        }

        /**
         * Returns the first line indent.
         */
        public int getFirstLineIndent()
        {
            return this.paragraph.getFirstLineIndent();
        }

        /**
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getLeftIndent()
         */
        @Override
        public int getLeftIndent()
        {
            return this.paragraph.getLeftIndent();
        }

        /**
         * Returns the space after the paragraph.
         */
        public int getSpaceAfter()
        {
            return this.paragraph.getSpaceAfter();
        }

        /**
         * Returns the number of tab stops.
         */
        public int getTabStopCount()
        {
            if (log.isEnabled(LogLevel.DEBUG))
            {
                log.logDebugMessage(
                    log.getSharedStringBuffer()
                        .getClearedBuffer()
                        .append("RCM: text paragraph: number of tab stops is ")
                        .append(this.paragraph.getTabStopCount())
                    );
            }

            return this.paragraph.getTabStopCount();
        }

        /**
         * Returns the position of the tab stop with the given index.
         */
        public int getTabStop(final int i)
        {
            if (log.isEnabled(LogLevel.DEBUG))
            {
                log.logDebugMessage(
                    log.getSharedStringBuffer()
                        .getClearedBuffer()
                        .append("RCM: text paragraph: getting a tab stop with index ")
                        .append(i)
                    );
            }

            // The index is passed straight to the paragraph without a range check.
            return this.paragraph.getTabStop(i).getPosition();
        }

        /**
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getHorizontalAlignment()
         */
        @Override
        public AlignmentType getHorizontalAlignment()
        {
            return this.paragraph.getAlignment();
        }

        /**
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getVerticalAlignment()
         */
        @Override
        public AlignmentType getVerticalAlignment()
        {
            // Always the default value; the paragraph's own setting is not read here.
            return AlignmentType.defaultAligned;
        }

        /**
         * The text element implementation, offering information about its font and the text run.
         */
        public class RCMTextElement implements IRCMTextElement
        {
            /**
             * The paragraphElement definition.
             */
            final ParagraphElement element;
            final boolean isLastInParagraph;

            /**
             * Creates a text element.
             */
            RCMTextElement(ParagraphElement element, boolean isLastInPara)
            {
                this.element = element;
                this.isLastInParagraph = isLastInPara;
            }

            /**
             * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getFont()
             */
            @Override
            public IFontInfo getFont()
            {
                IFontInfo font = null;
                
                // Only TextElement carries a font and text. Other element kinds give a null font
                // and an empty run.
                if (this.element instanceof TextElement)
                {
                    font = this.element.getFontColourProperties();
                }

                return font;
            }

            /**
             * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getTextRun()
             */
            @Override
            public String getTextRun()
            {
                String textRun = "";
                
                if (this.element instanceof TextElement)
                {
                    textRun = ((TextElement)this.element).getText();
                    // The newline goes after the element's text, and isNewlineSuppressed is
                    // consulted on every call.
                    if (this.isLastInParagraph && !isNewlineSuppressed())
                    {
                        textRun = textRun + "\n";
                    }
                }

                return textRun;
            }
        }
    }
    
}
