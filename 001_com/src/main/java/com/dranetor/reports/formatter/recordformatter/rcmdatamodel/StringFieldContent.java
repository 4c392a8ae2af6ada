/*
 * String field content that wraps its own formatted field in formatted text content on first
 * request and caches the result, so repeated calls share one instance.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;

class StringFieldContent extends RCMField implements IRCMStringField
{
    private FormattedTextContent formattedContent;
    
    StringFieldContent( final RCMObjectContext rcmContext, final FormattedOtherFieldObject formattedOtherFieldObject ) {
        // Declares string as the expected value type to the base class.
        super( rcmContext, formattedOtherFieldObject, ValueType.string );
        this.formattedContent = null;
    }
    
    public IRCMFormattedTextContent getFormattedContent() {
        if ( null == this.formattedContent ) {
            // The section context and this field's own formatted object back the text content.
            this.formattedContent = new FormattedTextContent( this.getSection(), this.getFormattedOtherField() );
        }
        return this.formattedContent;
    }
}
