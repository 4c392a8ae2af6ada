/*
 * Presents a formatted field's string properties as formatted text content that is also a field
 * object. Its behaviour branches on the concrete kind of the properties: string field objects
 * supply resolved text and suppress newlines, while other field objects supply display text and
 * count as simple content. The inner FieldTextProperties class, created through
 * createSimpleContent, reads the same properties through the outer instance. The field definition
 * model and the inner horizontal alignment are both computed on first request and then cached.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedFieldStringProperties;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.priterio.sdk.enums.AlignmentType;

class FormattedTextContent extends RCMAbstractFormattedTextObject implements IRCMFieldObject
{
    private final IFormattedFieldStringProperties properties;
    private RCMFieldDefinition fieldDefinition;
    
    FormattedTextContent( final RCMObjectContext context, final IFormattedFieldStringProperties properties ) {
        // The text definition comes from the properties, so the superclass holds the same
        // definition that isSimpleContent and the alignment lookup later check for null.
        super( context, properties.getTextDefinition() );
        this.properties = properties;
        this.fieldDefinition = null;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return ( IFormattedObject )this.properties;
    }
    
    @Override
    RCMAbstractFormattedTextObject.SimpleTextContent createSimpleContent() {
        return new FieldTextProperties();
    }
    
    @Override
    public boolean isFormattedStringFieldObject() {
        return this.properties instanceof FormattedStringFieldObject;
    }
    
    @Override
    public boolean isSimpleContent() {
        // Content is simple for other field objects, or when there is no text definition at all; a
        // string field object that has a text definition is not simple.
        return this.properties instanceof FormattedOtherFieldObject || null == this.properties.getTextDefinition();
    }
    
    @Override
    boolean isNewlineSuppressed() {
        return this.properties instanceof FormattedStringFieldObject;
    }
    
    public IFieldFormat getFieldFormat() {
        return this.properties.getFieldObject().getFieldProperties();
    }
    
    public IFontInfo getFontInfo() {
        return this.properties.getFieldObject().getFontColourProperties();
    }
    
    public AlignmentType getHorizontalAlignment() {
        return this.properties.getAlignment();
    }
    
    public AlignmentType getVerticalAlignment() {
        return null;
    }
    
    public boolean isNullValue() {
        // String field objects count as null when their resolved text is null; otherwise the
        // properties are treated as another field object and count as null when its non-special
        // value unwraps to null.
        return ( this.properties instanceof FormattedStringFieldObject ) ? ( ( ( FormattedStringFieldObject )this.properties ).getResolvedText() == null ) : ( null == RCMField.unwrapValue( ( ( FormattedOtherFieldObject )this.properties ).getNonSpecialValue() ) );
    }
    
    public IRCMFieldDefinition getFieldDefinition() {
        if ( null == this.fieldDefinition ) {
            this.fieldDefinition = RCMFormattedBase.createFieldDefinition( this.properties.getFieldObject().getFieldDefinition() );
        }
        return this.fieldDefinition;
    }
    
    private class FieldTextProperties extends RCMAbstractFormattedTextObject.SimpleTextContent
    {
        /**
         * Cached alignment; it stays null until computed and is computed again while it remains
         * null.
         */
        private AlignmentType horizontalAlignment;
        
        FieldTextProperties() {
            this.horizontalAlignment = null;
        }
        
        @Override
        public String getValueString() {
            // A field's value text: a string field's own text, another field's display text (the
            // getText both inherit is the object's overridden text).
            final String s = ( FormattedTextContent.this.properties instanceof FormattedStringFieldObject ) ? ( ( FormattedStringFieldObject )FormattedTextContent.this.properties ).getResolvedText()
                    : ( FormattedTextContent.this.properties instanceof FormattedOtherFieldObject ) ? ( ( FormattedOtherFieldObject )FormattedTextContent.this.properties ).getDisplayText()
                    : FormattedTextContent.this.properties.getText();
            // A null text becomes the empty string, so callers always get a non-null value string.
            return ( null == s ) ? "" : s;
        }
        
        @Override
        public IFontInfo getFontInfo() {
            return FormattedTextContent.this.properties.getFontInfo();
        }
        
        // Taken from the first text element; falls back to the field's own alignment when unset or default.
        @Override
        public AlignmentType getHorizontalAlignment() {
            if ( null == this.horizontalAlignment ) {
                final TextDefinition definition = FormattedTextContent.this.getTextDefinition();
                // Only the first paragraph is consulted; a missing definition, or one with no
                // paragraphs, leaves the alignment unset.
                if ( null != definition && definition.paragraphCount() > 0 ) {
                    this.horizontalAlignment = definition.getParagraph( 0 ).getAlignment();
                }
                // Example: a first paragraph set to defaultAligned is replaced by the properties'
                // alignment, while an explicit paragraph alignment takes precedence over it.
                if ( null != FormattedTextContent.this.properties && ( null == this.horizontalAlignment || AlignmentType.defaultAligned == this.horizontalAlignment ) ) {
                    this.horizontalAlignment = FormattedTextContent.this.properties.getAlignment();
                }
            }
            return this.horizontalAlignment;
        }
        
        @Override
        public IStringFormat getSimpleTextProperties() {
            return FormattedTextContent.this.properties.getStringFormat();
        }
    }
}
