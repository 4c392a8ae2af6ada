/*
 * Pairs two ObjectInGridFormatOptions, one for text objects and one for field labels. An instance
 * is built either from the two options directly or from another instance, and its setters can only
 * be called from inside this package.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Helper class to contain the formatting options being used by text and field label objects.
 */
public class TextandFieldLabelInGridFormat
{
    private ObjectInGridFormatOptions textFormat = null;
    private ObjectInGridFormatOptions fieldLabelFormat = null;

    /**
     * Builds a new options object from each of the source's two, so the new instance does not
     * share the source's options objects.
     */
    public TextandFieldLabelInGridFormat(TextandFieldLabelInGridFormat clone)
    {
        textFormat = new ObjectInGridFormatOptions(clone.textFormat);
        fieldLabelFormat = new ObjectInGridFormatOptions(clone.fieldLabelFormat);
    }

    /**
     * Keeps the passed references as they are, so changes later made through them are seen here
     * too.
     */
    public TextandFieldLabelInGridFormat(ObjectInGridFormatOptions txtFormat, ObjectInGridFormatOptions fldLblFormat)
    {
        textFormat = txtFormat;
        fieldLabelFormat = fldLblFormat;
    }

    public ObjectInGridFormatOptions getTextFormat()
    {
        return textFormat;
    }

    void setTextFormat(ObjectInGridFormatOptions format)
    {
        textFormat = format;
    }

    public ObjectInGridFormatOptions getFieldLabelFormat()
    {
        return fieldLabelFormat;
    }

    void setFieldLabelFormat(ObjectInGridFormatOptions format)
    {
        fieldLabelFormat = format;
    }
}
