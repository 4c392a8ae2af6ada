/*
 * Adapts formatted textual objects to the text-object model. The constructor forwards the object's
 * formatted definition to the base class. The inner TextObjectProperties reads the value string
 * from the object and derives font and alignment from the first paragraph of the text definition.
 * String formatting is not per object: every instance returns one shared StringFieldProperties
 * built in the static initializer.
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

final class FormattedTextualObjectAdapter extends RCMAbstractFormattedTextObject
{
    /**
     * Created once and shared by all instances, so any change to it would show in every adapter of
     * this kind.
     */
    private static final IStringFormat defaultTextProperties;
    private final AbstractFormattedTextualObject textualObject;
    
    FormattedTextualObjectAdapter(final DataContext dataContext, final AbstractFormattedTextualObject abstractFormattedTextualObject) {
        super(dataContext, abstractFormattedTextualObject.getFormattedDefinition());
        this.textualObject = abstractFormattedTextualObject;
    }
    
    // Simple when the text consists of exactly one paragraph with one element.
    public boolean isSimpleContent() {
        // Example: one paragraph with two elements gives false, as does a text with zero
        // paragraphs.
        return 1 == this.getTextDefinition().paragraphCount() && 1 == this.getTextDefinition().getParagraph(0).getElements().size();
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return this.textualObject;
    }
    
    @Override
    boolean isStringField() {
        // Textual objects are never treated as string fields, whatever their content.
        return false;
    }
    
    @Override
    RCMAbstractFormattedTextObject.TextContent createTextContent() {
        return new TextObjectProperties();
    }
    
    static {
        defaultTextProperties = new StringFieldProperties(true);
    }
    
    private class TextObjectProperties extends RCMAbstractFormattedTextObject.TextContent
    {
        private AlignmentType cachedAlignment;
        
        TextObjectProperties() {
            this.cachedAlignment = null;
        }
        
        public String getValueString() {
            return FormattedTextualObjectAdapter.this.textualObject.getText2();
        }
        
        // Font of the first element of the first paragraph, if there is one.
        public IFontInfo getFontInfo() {
            // Both checks guard the get(0) calls below: an empty text or an empty first paragraph
            // yields null instead of an index error.
            if (FormattedTextualObjectAdapter.this.getTextDefinition().paragraphCount() < 1 || FormattedTextualObjectAdapter.this.getTextDefinition().getParagraph(0).getElements().size() < 1) {
                return null;
            }
            return ((ParagraphElement)FormattedTextualObjectAdapter.this.getTextDefinition().getParagraph(0).getElements().get(0)).getFontInfo();
        }
        
        // Uses the first paragraph's alignment, falling back to the object's own alignment.
        public AlignmentType getHorizontalAlignment() {
            // Caching works as in the field adapter: a null result is recomputed on the next call,
            // and a first-paragraph alignment of defaultAligned falls through to the object's own
            // alignment.
            if (null == this.cachedAlignment) {
                final TextDefinition d = FormattedTextualObjectAdapter.this.getTextDefinition();
                if (d.paragraphCount() > 0) {
                    this.cachedAlignment = d.getParagraph(0).getAlignment();
                }
                if (null != FormattedTextualObjectAdapter.this.textualObject && (null == this.cachedAlignment || AlignmentType.defaultAligned == this.cachedAlignment)) {
                    this.cachedAlignment = FormattedTextualObjectAdapter.this.textualObject.getHorizontalAlignment();
                }
            }
            return this.cachedAlignment;
        }
        
        public IStringFormat getSimpleTextProperties() {
            return FormattedTextualObjectAdapter.defaultTextProperties;
        }
    }
}
