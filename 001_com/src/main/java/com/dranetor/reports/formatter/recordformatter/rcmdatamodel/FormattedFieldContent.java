/*
 * Base for record-content-model field content that wraps one formatted field object and presents
 * it both as simple text content and as a field object. The constructor unwraps the object's value
 * once and keeps it, so isNullValue reflects that unwrapped value rather than the raw one. Most
 * text, font, alignment and affix queries forward to the wrapped formatted object, and the field
 * definition model is built on first request and then cached.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.priterio.sdk.enums.AlignmentType;

abstract class FormattedFieldContent extends RCMContentBase implements IRCMSimpleTextContent, IRCMFieldObject
{
    private FormattedOtherFieldObject formattedObject;
    private CrystalValue value;
    private FieldDefinitionModel fieldDefinition;
    
    FormattedFieldContent( RCMContext context, FormattedOtherFieldObject fieldObject, final ValueType valueType ) {
        super( context );
        this.fieldDefinition = null;
        this.formattedObject = fieldObject;
        // Unwrapping happens only here, so a range value or an empty array leaves value null and
        // the content counts as a null value from then on.
        this.value = unwrapValue( this.formattedObject.getValue() );
        // With assertions enabled, a non-null unwrapped value must match the expected type
        // whenever one is given; passing null for valueType skips the check.
        assert this.value == null || null == valueType || this.value.getValueType() == valueType;
    }
    
    @Override
    final IFormattedObject getFormattedObject() {
        return this.getFieldObject();
    }
    
    final FormattedOtherFieldObject getFieldObject() {
        return this.formattedObject;
    }
    
    final CrystalValue getValue() {
        return this.value;
    }
    
    // Ranges give null; arrays give their first element, unwrapped in turn.
    static CrystalValue unwrapValue( CrystalValue value ) {
        if ( null == value ) {
            return null;
        }
        if ( value instanceof RangeValue ) {
            return null;
        }
        if ( value instanceof ArrayValue ) {
            // Example: an array whose first element is itself an array holding one string yields
            // that string after two recursive calls, while an empty array yields null.
            if ( ( ( ArrayValue )value ).getLength() > 0 ) {
                return unwrapValue( ( ( ArrayValue )value ).get( 0 ) );
            }
            else {
                return null;
            }
        }
        else {
            // Any other value, such as a plain scalar, is returned unchanged.
            return value;
        }
    }
    
    @Override
    public IFontInfo getFontInfo() {
        return this.getFieldObject().getFontInfo();
    }
    
    @Override
    public AlignmentType getHorizontalAlignment() {
        return this.getFieldObject().getAlignment();
    }
    
    @Override
    public AlignmentType getVerticalAlignment() {
        // Vertical alignment is fixed at the default and does not depend on the field object.
        return AlignmentType.defaultAligned;
    }
    
    @Override
    public final IRCMSimpleTextContent getSimpleContent() {
        // The content acts as its own simple content, so simple-text queries and field queries
        // reach the same instance.
        return this;
    }
    
    @Override
    public final IStringFormat getSimpleTextProperties() {
        return this.formattedObject.getStringFormat();
    }
    
    public IRCMFieldDefinition getFieldDefinition() {
        // Built on the first call from the definition of the field object held inside the
        // formatted object, then reused.
        if ( null == this.fieldDefinition ) {
            this.fieldDefinition = RCMContentBase.createFieldDefinition( this.getFieldObject().getFieldObject().getFieldDefinition() );
        }
        return this.fieldDefinition;
    }
    
    public IFieldFormat getFieldFormat() {
        return this.getFieldObject().getFieldFormat();
    }
    
    public boolean isNullValue() {
        return null == this.getValue();
    }
    
    public String getFixedLeft( final boolean b ) {
        return this.getFieldObject().getFixedLeft( b );
    }
    
    public String getFixedRight( final boolean b ) {
        return this.getFieldObject().getFixedRight( b );
    }
    
    public String getPrefix( final boolean b ) {
        return this.getFieldObject().getPrefix( b );
    }
    
    @Override
    public String getValueString() {
        return this.getFieldObject().getValueString();
    }
    
    public String getSuffix( final boolean b ) {
        return this.getFieldObject().getSuffix( b );
    }
}
