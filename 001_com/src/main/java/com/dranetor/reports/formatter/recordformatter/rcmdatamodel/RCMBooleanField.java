/*
 * Exposes a formatted boolean field through IRCMBooleanField. The value is the field value held by
 * RCMField, which is constructed with ValueType.bool. The format properties come from the
 * formatted field's boolean format.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.reportdefinition.IBooleanFormat;

class RCMBooleanField extends RCMField implements IRCMBooleanField
{

    RCMBooleanField(RCMObjectContext objectContext,
               FormattedOtherFieldObject fieldObject)
    {
        super(objectContext, fieldObject, ValueType.bool);
    }

    /**
    * @return    {@link IBooleanFormat} properties
    */
    public IBooleanFormat booleanProperties()
    {
        return getFormattedOtherField().getBooleanFormat();
    }

    private BooleanValue getBooleanValue()
    {
        // The cast throws ClassCastException if the stored field value is not a BooleanValue.
        return (BooleanValue)getFieldValue();
    }
    
    /**
    * Retrieves the content of the field
    *
    * @return    <code>true</code> if the field contains <code>true</code>, <code>false</code> otherwise
    */
    public boolean getValue()
    {
        return getBooleanValue().getBoolean();
    }

}
