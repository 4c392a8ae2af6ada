/*
 * Models a text object paragraph by paragraph. After the type and suppression checks, it asks the
 * subclass for each paragraph's info through createParagraphInfo and passes both to
 * modelParagraph, in paragraph order. TextLineInfo and ParagraphInfo are plain holders that
 * subclasses fill: the first with per-line metrics, the second with per-paragraph spacing, indents
 * and alignment.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.priterio.sdk.enums.AlignmentType;

import java.util.Properties;

public abstract class AbstractTextObjectModeller extends AbstractObjectModeller
{
    protected IFCMTextObject textObject;
    
    public AbstractTextObjectModeller(final Properties properties, final AbstractLMSectionModeller abstractLMSectionModeller) {
        super(properties, abstractLMSectionModeller);
        this.textObject = null;
    }
    
    @Override
    protected void reset() {
        super.reset();
        this.textObject = null;
    }
    
    @Override
    protected void modelObject() {
        // A non-text object here is a routing error; it is reported through the assertion call and
        // skipped without a cast.
        if (!(this.textualObject instanceof IFCMTextObject)) {
            CrystalAssert.ASSERT(false, "Shouldn't go to textobjectmodeller if not text object");
            return;
        }
        this.textObject = (IFCMTextObject)this.textualObject;
        // A suppressed text object is skipped entirely, so it produces no layout units.
        if (this.textObject.isSuppressed()) {
            return;
        }
        // The paragraph count is read once before the loop; each paragraph gets fresh info from
        // createParagraphInfo before modelParagraph sees it.
        for (int paragraphCount = this.textObject.getParagraphCount(), i = 0; i < paragraphCount; ++i) {
            final IFCMTextParagraph textParagraphByIndex = this.textObject.getTextParagraphByIndex(i);
            this.modelParagraph(textParagraphByIndex, this.createParagraphInfo(textParagraphByIndex));
        }
    }
    
    protected abstract ParagraphInfo createParagraphInfo(final IFCMTextParagraph p0);
    
    protected abstract void modelParagraph(final IFCMTextParagraph p0, final ParagraphInfo p1);
    
    public static final class TextLineInfo
    {
        public int baseline;
        public int ascent;
        public int descent;
        public int leading;
        public int lineHeight;
        public boolean endOfParagraph;
        public int width;
        public boolean tooNarrow;
        public int tabUnitCount;
        
        /**
         * width, tooNarrow and tabUnitCount are not set here and keep the Java defaults of 0 and
         * false.
         */
        public TextLineInfo() {
            this.baseline = 0;
            this.ascent = 0;
            this.descent = 0;
            this.leading = 0;
            this.lineHeight = 0;
            this.endOfParagraph = false;
        }
    }
    
    public static final class ParagraphInfo
    {
        public int topSpacing;
        public int leftIndent;
        public int rightIndent;
        public int bottomSpacing;
        public AlignmentType alignment;
        public int lineCount;
        public int firstLineIndent;
        
        /**
         * Alignment defaults to defaultAligned; lineCount and firstLineIndent keep the default 0.
         */
        public ParagraphInfo() {
            this.topSpacing = 0;
            this.leftIndent = 0;
            this.rightIndent = 0;
            this.bottomSpacing = 0;
            this.alignment = AlignmentType.defaultAligned;
        }
    }
}
