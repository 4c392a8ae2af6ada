/*
 * Adapts a formatted field's string properties to the text-object model. The constructor passes
 * the field's formatted definition to the base class. createTextContent supplies an inner
 * FieldTextProperties that reads value, font, string format and alignment from the same properties
 * object, and that content caches the alignment once it is resolved.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedFieldStringProperties;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.priterio.sdk.enums.AlignmentType;

class FormattedFieldTextAdapter extends RCMAbstractFormattedTextObject
{
    /**
     * getFormattedObject casts this to IFormattedObject, so the object passed in must implement
     * both interfaces.
     */
    private final IFormattedFieldStringProperties properties;
    
    FormattedFieldTextAdapter(final DataContext dataContext, final IFormattedFieldStringProperties properties) {
        super(dataContext, properties.getFormattedDefinition());
        this.properties = properties;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return (IFormattedObject)this.properties;
    }
    
    @Override
    boolean isStringField() {
        // isStringField and isFormattedStringFieldObject use the same instanceof test, so both
        // give the same answer.
        return this.properties instanceof FormattedStringFieldObject;
    }
    
    @Override
    RCMAbstractFormattedTextObject.TextContent createTextContent() {
        return new FieldTextProperties();
    }
    
    @Override
    public boolean isFormattedStringFieldObject() {
        return this.properties instanceof FormattedStringFieldObject;
    }
    
    public boolean isSimpleContent() {
        // Other fields are always simple; any other properties object is simple only when it has
        // no formatted definition.
        return this.properties instanceof FormattedOtherFieldObject || null == this.properties.getFormattedDefinition();
    }
    
    private class FieldTextProperties extends RCMAbstractFormattedTextObject.TextContent
    {
        private AlignmentType cachedAlignment;
        
        FieldTextProperties() {
            this.cachedAlignment = null;
        }
        
        public String getValueString() {
            final String valueString = FormattedFieldTextAdapter.this.properties.getValueString();
            // A null value string becomes the empty string, so callers need no null check.
            return (null == valueString) ? "" : valueString;
        }
        
        public IFontInfo getFontInfo() {
            return FormattedFieldTextAdapter.this.properties.getFontInfo();
        }
        
        // Uses the first paragraph's alignment, falling back to the field's own alignment.
        public AlignmentType getHorizontalAlignment() {
            // The cache only holds once a non-null alignment is found; if both sources give null,
            // the lookup runs again on the next call.
            if (null == this.cachedAlignment) {
                final TextDefinition d = FormattedFieldTextAdapter.this.getTextDefinition();
                if (null != d && d.paragraphCount() > 0) {
                    this.cachedAlignment = d.getParagraph(0).getAlignment();
                }
                // Example: a first paragraph aligned defaultAligned counts as no alignment, so the
                // field's own horizontal alignment replaces it.
                if (null != FormattedFieldTextAdapter.this.properties && (null == this.cachedAlignment || AlignmentType.defaultAligned == this.cachedAlignment)) {
                    this.cachedAlignment = FormattedFieldTextAdapter.this.properties.getHorizontalAlignment();
                }
            }
            return this.cachedAlignment;
        }
        
        public IStringFormat getSimpleTextProperties() {
            return FormattedFieldTextAdapter.this.properties.getStringFormat();
        }
    }
}
